// Stand-in for the Paper server API: an RGB colour.
package org.bukkit;

public final class Color {
    private final int red;
    private final int green;
    private final int blue;

    private Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public static Color fromRGB(int red, int green, int blue) {
        if ((red | green | blue) < 0 || red > 255 || green > 255 || blue > 255) {
            throw new IllegalArgumentException("Colour values must be 0 to 255");
        }
        return new Color(red, green, blue);
    }

    @Override
    public String toString() {
        // Prints #rrggbb, while Bukkit's own Color prints another form.
        return String.format("#%02x%02x%02x", red, green, blue);
    }
}
