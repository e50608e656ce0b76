package com.dalsavex;

import de.articdive.jnoise.generators.noisegen.opensimplex.FastSimplexNoiseGenerator;

/**
 * Seeded simplex noise for the Otherworld generator. Coordinates are multiplied by the scale,
 * and the same seed always gives the same noise, in [-1, 1].
 */
public class SimplexNoise {
    private final FastSimplexNoiseGenerator generator;
    private final double scale;

    public SimplexNoise(long seed, double scale) {
        this.generator = FastSimplexNoiseGenerator.newBuilder().setSeed(seed).build();
        this.scale = scale;
    }

    public double getNoise(double x, double y) {
        return generator.evaluateNoise(x * scale, y * scale);
    }

    public double getNoise(double x, double y, double z) {
        return generator.evaluateNoise(x * scale, y * scale, z * scale);
    }
}
