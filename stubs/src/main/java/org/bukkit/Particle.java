// Stand-in for the Paper server API: the particles the plug-in spawns, each with the data it takes.
package org.bukkit;

public enum Particle {
    DUST(DustOptions.class),
    PORTAL(Void.class);

    private final Class<?> dataType;

    Particle(Class<?> dataType) {
        this.dataType = dataType;
    }

    public Class<?> getDataType() {
        return dataType;
    }

    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }

        public Color getColor() {
            return color;
        }

        @Override
        public String toString() {
            return color + " size " + size;
        }
    }
}
