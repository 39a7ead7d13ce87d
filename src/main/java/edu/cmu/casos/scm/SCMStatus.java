/*
 * Carries one status update: whether to update or emphasize a label, the Minkowski power and
 * attenuation it reports, and optional chi-square statistics.
 */
package edu.cmu.casos.scm;

import edu.cmu.casos.measures.incremental.IncrementalStatistics;

public class SCMStatus {
    public enum Type {
        UPDATE_LABEL, EMPHASIZE_LABEL;
    }

    SCMStatus(Type type, double minkowsiPower, double attenuation, IncrementalStatistics statistics) {
        this.type = type;
        this.minkowsiPower = minkowsiPower;
        this.attenuation = attenuation;
        this.chiSquareStats = statistics;
    }
    /**
     * This form leaves chiSquareStats null.
     */
    SCMStatus(Type type, double minkowsiPower, double attenuation) {
        this(type, minkowsiPower, attenuation, null);
    }
    public Type type;
    public double minkowsiPower;
    public double attenuation;
    public IncrementalStatistics chiSquareStats;
}
