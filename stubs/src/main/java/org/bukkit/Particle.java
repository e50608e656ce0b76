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

        public DustOptions(Color color, float size) {
            this.color = color;
        }

        /** The colour, which is what the dust shows. */
        @Override
        public String toString() {
            return "colour " + color;
        }
    }
}
