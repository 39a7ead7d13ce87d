/*
 * Keeps an ordered list of strings, each with a date, and reads them as sliding windows of
 * dimension consecutive strings. A cursor marks the first unread string, and nothing is ever
 * removed from the lists. getNextEntry builds the window at the cursor without moving it, and
 * popNextEntry returns that same window and then moves the cursor on by one string. The date of
 * the first accepted push is kept as the trail start, and every window whose date matches it is
 * marked as a trail start.
 */
package edu.cmu.casos.dataimport.egotransition;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaDateUtils;

import java.util.ArrayList;
import java.util.List;

public class EgoDimensionQueue {

	private int dimension = 1;
	private List<String> queueStrings = new ArrayList<String>();
	private List<MetaDate> queueDates = new ArrayList<>();
	/**
	 * Only this cursor moves; the two lists grow with each push and stay index-aligned.
	 */
	private int queueIndex;

	private MetaDate trailStartDate;
	private EgoTransitionNode trailEndEntry;

	private StringBuilder stringBuilder = new StringBuilder();

	public int getDimension() {
		return dimension;
	}

	public void setDimension(int dimension) {
		this.dimension = dimension;
	}

	public EgoDimensionQueue() {
		startNewTrail();
	}

	public void startNewTrail() {
		trailStartDate = null;
		trailEndEntry = null;
	}

	public boolean hasNextLink() {
		// True when one more string than a window is queued, so both the next entry and the one
		// after it exist; e.g. dimension 2, index 0 and three strings gives 0+2+1 <= 3.
		return (queueIndex + dimension + 1) <= size();
	}

	public boolean hasNextNode() {
		// True when a whole window of dimension strings starts at the cursor.
		return (queueIndex + dimension) <= size();
	}

	public void push(String s,
					 MetaDate metaDate) {
		// Empty input is dropped along with its date, so the two lists stay the same length;
		// stored strings are trimmed.
		if (StringUtils.isNotEmpty(s)) {
			s = s.trim();
			this.queueStrings.add(s);
			this.queueDates.add(metaDate);

			// The first accepted push after construction or startNewTrail fixes the trail's start
			// date.
			if (this.trailStartDate == null) {
				this.trailStartDate = metaDate;
			}
		}
	}

	public EgoTransitionNode getNextEntry() {
		EgoTransitionNode entry = null;
		if (hasNextNode()) {
			// the entry id joins the next 'dimension' queued strings
			stringBuilder.setLength(0);
			for (int i = 0; i < getDimension(); ++i) {
				if (i > 0) {
					stringBuilder.append("");
				}
				stringBuilder.append(this.queueStrings.get(queueIndex + i));
			}
			String entryString = stringBuilder.toString();
			// The window takes the date of its first string.
			MetaDate date = this.queueDates.get(queueIndex);
			entry = new EgoTransitionNode(entryString, date);
			// Any window whose date equals the trail start date is marked, not only the first one,
			// as judged by MetaDateUtils.areEqual.
			entry.trailStart = MetaDateUtils.areEqual(this.trailStartDate, date);
		}
		return entry;
	}

	/**
	 * At the end of the data this returns null and leaves both the cursor and the last recorded
	 * entry unchanged.
	 */
	public EgoTransitionNode popNextEntry() {
		EgoTransitionNode entry = getNextEntry();
		if (entry != null) {
			++this.queueIndex;
			this.trailEndEntry = entry;
		}
		return entry;
	}

	public MetaDate getTrailStartDate() {
		return trailStartDate;
	}

	public EgoTransitionNode getTrailEndNode() {
		return trailEndEntry;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Dimension: " + dimension + "\r\n");
		sb.append("Strings: " + queueStrings.subList(queueIndex, size()) + "\r\n");
		sb.append("Dates:   " + queueDates.subList(queueIndex, size()) + "\r\n");
		return sb.toString();
	}

	private int size() {
		return this.queueStrings.size();
	}

	/**
	 * One window of the queue: its joined id, the date of its first string and its trail-start
	 * flag.
	 */
	public static class EgoTransitionNode {
		public String string;
		public MetaDate date;
		public boolean trailStart;

		EgoTransitionNode(final String s,
						  final MetaDate date) {
			this.string = s;
			this.date = date;
			this.trailStart = false;
		}

		@Override
		public String toString() {
			return new String("Node ID: " + string + ", date: " + date);
		}

		@Override
		public boolean equals(Object object) {
			if (object instanceof EgoTransitionNode) {
				EgoTransitionNode other = (EgoTransitionNode) object;
				return string.equals(other.string)
						&& MetaDateUtils.areEqual(date, other.date);
			}
			return false;
		}
	}

}
