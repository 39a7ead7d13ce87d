package edu.cmu.casos.gis.util;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;

/**
 * For each method of color aggregation, provide an enum entry that can be used
 * to apply the aggregation method.
 */
public enum ColorAggregator {

	/**
	 * Uses the voting of all colors to select the color that has the most
	 * votes, so to speak.
	 */
	MOST_VOTES {
		@Override
		public Color computeAggregateValue(Color[] colors) {
			// Null entries are skipped, and an empty or all-null array returns null. Colors are
			// compared by equals, and ties go to whichever color the HashMap yields first.
			Color color = null;
			int count = -1;
			HashMap<Color, Integer> occurrences = new HashMap<Color, Integer>();
			for (Color currentColor : colors) {
				if (currentColor != null) {
					Integer occurrence = occurrences.get(currentColor);
					if (occurrence == null) {
						occurrence = 0;
					}
					occurrences.put(currentColor, occurrence + 1);
				}
			}
			for (Iterator<Color> colorIterator = occurrences.keySet()
					.iterator(); colorIterator.hasNext();) {
				Color currentColor = colorIterator.next();
				int occurrence = occurrences.get(currentColor);
				if (occurrence > count) {
					count = occurrence;
					color = currentColor;
				}
			}

			return color;
		}

	};

	/**
	 * Each constant supplies its own rule. The array may contain nulls.
	 */
	public abstract Color computeAggregateValue(Color[] colors);
}
