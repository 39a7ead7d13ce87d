package edu.cmu.casos.visualizer3d.org.wilmascope.global;

import java.util.Random;

/**
 * One random number generator shared by the program's random choices.
 */
public class RandomGenerator {
    /**
     * Unseeded, so starting positions differ between runs.
     */
    private static final Random random = new Random();

    public static Random getRandom() {
        return random;
    }
}
