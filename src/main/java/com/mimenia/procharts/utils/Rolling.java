/*
 * Holds a fixed ring of samples that add overwrites oldest first; getAverage divides by how many
 * are filled.
 */
package com.mimenia.procharts.utils;

/**
 * Mean of the last size values added.
 */
public class Rolling {
    private double[] samples;
    private int index = 0;
    private int count = 0;

    public Rolling(int size) {
        samples = new double[size];
    }

    public void add(double value) {
        samples[index] = value;
        index = (index + 1) % samples.length;
        if (count < samples.length) count++;
    }

    /**
     * 0 before the first value.
     */
    public double getAverage() {
        if (count == 0) return 0;
        double total = 0;
        for (int i = 0; i < count; i++) {
            total += samples[i];
        }
        // With size 3, adding 1, 2, 3, 4 leaves 4, 2, 3 and gives 3.
        return total / count;
    }
}
