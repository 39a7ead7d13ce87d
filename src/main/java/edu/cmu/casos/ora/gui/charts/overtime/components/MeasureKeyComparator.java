/*
 * Orders MeasureKey objects so that lists built from them come out in a stable order: keys compare
 * first by id, then by graph ids, then by nodeset ids, then by parameter count, and finally entry
 * by entry over the parameter maps. The nested StringArrayComparator ranks arrays by length before
 * comparing them element by element.
 */
package edu.cmu.casos.ora.gui.charts.overtime.components;

import edu.cmu.casos.dll.Measures.ComputeMeasuresResult.MeasureKey;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

/**
     * Use for sorting MeasureItems - tries for a consistent ordering for combo boxes.
     */
    class MeasureKeyComparator implements Comparator<MeasureKey> {

		final StringArrayComparator stringArrayComparator = new StringArrayComparator();

		public int compare(MeasureKey m1, MeasureKey m2) {
			int rval = 0;

			rval = m1.getId().compareTo(m2.getId());
			if (rval == 0) {
				rval = stringArrayComparator.compare(m1.graphIds, m2.graphIds);
			}
			if (rval == 0) {
				rval = stringArrayComparator.compare(m1.nodesetIds, m2.nodesetIds);
			}
			if (rval == 0) {
				// Fewer parameters sort first, so a key with one parameter precedes a key with
				// two, whatever the parameter names are.
				if (m1.parameters.size() < m2.parameters.size()) {
					rval = -1;
				} else if (m1.parameters.size() > m2.parameters.size()) {
					rval = 1;
				} else {
					if (!m1.parameters.isEmpty()) {
						// Entries are paired by iteration position, so the result depends on both
						// maps iterating their keys in the same order; values are compared by
						// their toString text.
						Iterator<Map.Entry<String, Object>> m1entries = m1.parameters.entrySet().iterator();
						Iterator<Map.Entry<String, Object>> m2entries = m2.parameters.entrySet().iterator();
						while (m1entries.hasNext()) {
							Map.Entry<String, Object> m1E = m1entries.next();
							Map.Entry<String, Object> m2E = m2entries.next();

							rval = m1E.getKey().compareTo(m2E.getKey());
							if (rval != 0) {
								break;
							}
							rval = m1E.getValue().toString().compareTo(m2E.getValue().toString());
							if (rval != 0) {
								break;
							}
						}
					}
				}
			}
			return rval;
		}

		class StringArrayComparator implements Comparator<String[]> {
				public int compare(String[] m1, String[] m2) {
					int rval = 0;

					// Length decides first: {"b"} sorts before {"a","a"} even though "a" comes
					// before "b".
					if (m1.length < m2.length) {
						rval = -1;
					} else if (m1.length > m2.length) {
						rval = 1;
					} else {
						for (int i = 0; i < m1.length; i++) {
							rval = m1[i].compareTo(m2[i]);
							if (rval != 0) {
								break;
							}
						}
					}
					return rval;
				}
			}
    }
