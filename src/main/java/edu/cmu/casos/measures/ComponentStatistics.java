/*
 * Sorts a list of component sizes into counts of size-1, size-2 and size-3 components, and feeds
 * every other size into an IncrementalStatistics accumulator. The getters and setters read and
 * overwrite those four results.
 */
package edu.cmu.casos.measures;

import edu.cmu.casos.measures.incremental.IncrementalStatistics;

public class ComponentStatistics {
	private Integer isolateCount;
	private Integer dyadCount;
	private Integer triadCount;
	private IncrementalStatistics largeComponentStats;

	/**
	 * Leaves all four fields null until the setters are called, unlike the counting constructor.
	 */
	public ComponentStatistics() {
	}

	public ComponentStatistics(int[] componentSizes) {
		// Counts start at zero, so a sizes array with nothing in it gives zeros and an empty
		// accumulator.
		this.triadCount = this.dyadCount = this.isolateCount = 0;
		largeComponentStats = new IncrementalStatistics();
		// For example, sizes {1,1,2,5,7} give 2 isolates, 1 dyad, 0 triads, and 5 and 7 added to
		// the large stats. Sizes 0 or below also reach the else branch.
		for (int i : componentSizes) {
			if (i == 1)
				this.isolateCount++;
			else if (i == 2)
				this.dyadCount++;
			else if (i == 3)
				this.triadCount++;
			else
				largeComponentStats.add(i);
		}
	}

	public Integer getIsolateCount() {
		return isolateCount;
	}

	public void setIsolateCount(Integer isolateCount) {
		this.isolateCount = isolateCount;
	}

	public Integer getDyadCount() {
		return dyadCount;
	}

	public void setDyadCount(Integer dyadCount) {
		this.dyadCount = dyadCount;
	}

	public Integer getTriadCount() {
		return triadCount;
	}

	public void setTriadCount(Integer triadCount) {
		this.triadCount = triadCount;
	}

	public IncrementalStatistics getLargeComponentStats() {
		return largeComponentStats;
	}

	public void setLargeComponentStats(IncrementalStatistics largeComponentStats) {
		this.largeComponentStats = largeComponentStats;
	}


}
