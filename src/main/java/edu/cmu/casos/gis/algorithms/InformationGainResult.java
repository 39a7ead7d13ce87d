package edu.cmu.casos.gis.algorithms;

public class InformationGainResult {	
	public double entropy;
	public double maxEntropy;
	public double minEntropy;
	public double networkPriorProbability;

	/**
	 * If entropy is minEntropy, this returns 1. If entropy is maxEntropy, this returns 0. If entropy
	 * is dropped below minEntropy, this number grows greater than 1.
	 */
	public double fractionSaved() {
		// Divides by zero when maxEntropy equals minEntropy.
		return (maxEntropy - entropy) / (maxEntropy - minEntropy);
	}

	public double fractionLost() {
		// The complement of fractionSaved; the two always add up to 1 when the range is non-zero.
		return (entropy - minEntropy) / (maxEntropy - minEntropy);
	}

	public InformationGainResult() {
	}

	public InformationGainResult(double entropy, double maxEntropy, double minEntropy) {
		this.entropy = entropy;
		this.maxEntropy = maxEntropy;
		this.minEntropy = minEntropy;
	}
}
