/* Stand-in for the University of Maryland treemap library (edu.umd.cs.treemap), which no registry
 * serves: only the members the block map calls, doing the real squarified layout. */
package edu.umd.cs.treemap;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Comparator;

/** Squarified treemap: items, largest first, fill rows along the shorter side while that keeps the worst aspect ratio down. */
public class SquarifiedLayout implements MapLayout {
	public Rectangle2D.Double[] layout(final double[] sizes, Rectangle2D.Double bounds) {
		int n = sizes.length;
		Rectangle2D.Double[] out = new Rectangle2D.Double[n];
		Integer[] order = new Integer[n];
		double total = 0;
		for (int i = 0; i < n; i++) {
			order[i] = i;
			total += Math.max(0, sizes[i]);
		}
		Arrays.sort(order, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				return Double.compare(sizes[b], sizes[a]);
			}
		});
		double x = bounds.x, y = bounds.y, w = bounds.width, h = bounds.height;
		double scale = total > 0 ? (w * h) / total : 0;
		int start = 0;
		while (start < n) {
			double side = Math.min(w, h);
			int end = start + 1;
			double rowArea = Math.max(0, sizes[order[start]]) * scale;
			double worst = worst(sizes, order, start, end, rowArea, side, scale);
			while (end < n) {
				double nextArea = rowArea + Math.max(0, sizes[order[end]]) * scale;
				double nextWorst = worst(sizes, order, start, end + 1, nextArea, side, scale);
				if (nextWorst > worst) {
					break;
				}
				rowArea = nextArea;
				worst = nextWorst;
				end++;
			}
			double thick = side > 0 ? rowArea / side : 0;
			double pos = 0;
			for (int k = start; k < end; k++) {
				double len = rowArea > 0 ? Math.max(0, sizes[order[k]]) * scale / rowArea * side : 0;
				out[order[k]] = w >= h ? new Rectangle2D.Double(x, y + pos, thick, len) : new Rectangle2D.Double(x + pos, y, len, thick);
				pos += len;
			}
			if (w >= h) {
				x += thick;
				w -= thick;
			} else {
				y += thick;
				h -= thick;
			}
			start = end;
		}
		return out;
	}

	private static double worst(double[] sizes, Integer[] order, int start, int end, double rowArea, double side, double scale) {
		double max = 0;
		for (int k = start; k < end; k++) {
			double a = Math.max(0, sizes[order[k]]) * scale;
			if (a <= 0 || rowArea <= 0) {
				continue;
			}
			double ratio = Math.max(side * side * a / (rowArea * rowArea), rowArea * rowArea / (side * side * a));
			max = Math.max(max, ratio);
		}
		return max;
	}
}
