package edu.cmu.casos.dataimport.trails;

/**
 * How the entries of a trail are ordered in time.
 */
public enum DateMode {
	/** By the order in which they were read. */
	ORDINAL,
	/** By the order in which they were read, with labels. */
	ORDINAL_LABELED,
	/** By time period label. */
	PERIOD,
	/** By time stamp. */
	TIMESTAMP
}
