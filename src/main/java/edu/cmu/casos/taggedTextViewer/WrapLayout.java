package edu.cmu.casos.taggedTextViewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

//
//  Java Wrap Layout
//
//  WrapLayout is a layout manager similar to the FlowLayout except that it
//  supports wrapping of components on multiple lines.
//
//  Both Panel and JPanel have a default FlowLayout.  The WrapLayout can be used
//  in the following ways:
//
//  1) You can specify the layout manager when building the panel:
//  JPanel p = new JPanel( new WrapLayout() );
//
//  2) You can use the default constructor and then specify the layout:
//  JPanel p = new JPanel();
//  p.setLayout( new WrapLayout() );
//
//  you would use one or the other, not both.
//
public class WrapLayout extends FlowLayout {
    public static int counter = 0;
    private Dimension preferredLayoutSize;


	/**
	 * Constructor with no alignment specified. It uses the default default
	 * alignment.
	 */
	public WrapLayout() {
	}

	/**
	 * Constructor using an alignment
	 * 
	 * @param align
	 *            {@value #LEFT}, {@value #CENTER} or {@value #RIGHT}
	 */
	public WrapLayout(int align) {
		super(align);
	}

	/**
	 * Constructor specifying the layout parameters.
	 * 
	 * @param align
	 *            alignment
	 * @param hgap
	 *            horizontal gap
	 * @param vgap
	 *            vertical gap
	 */
	public WrapLayout(int align, int hgap, int vgap) {
		super(align, hgap, vgap);
	}

	/**
	 * Returns the preferred dimension for the given target container using the current layout
	 * 
	 * @param target
	 *            Container used to obtain the current layout
	 * @return The preferred dimension of the container using the current layout
	 */
	@Override
	public Dimension preferredLayoutSize(Container target) {
		return layoutSize(target, true);
	}

	/**
	 * Returns the minimum dimension of the specified target container using the current layout
	 * 
	 * @param target
	 *            Container used to obtain the current layout
	 * @return The minimum dimension of the container using the current layout
	 */
	@Override
	public Dimension minimumLayoutSize(Container target) {
		Dimension minimum = layoutSize(target, false);
		// Trimmed the same way as the scroll-pane case so the minimum never holds the container at
		// its current width.
		minimum.width -= (getHgap() + 1);
		return minimum;
	}

	/**
	 * Using the current layout, return a new Dimension for the target container.
	 * 
	 * @param target
	 *            Container used to obtain a new Dimension
	 * @param preferred
	 *            Flag determining if the preferred size should be returned. It this is {@code false} the minimum size will be returned
	 * @return The dimension of the target container using the current layout
	 */
	private Dimension layoutSize(Container target, boolean preferred) {

		synchronized (target.getTreeLock()) {
			// Each row must fit with the width allocated to the containter.
			// When the container width = 0, the preferred width of the
			// container has not yet been calculated so lets ask for the maximum.

			int targetWidth = target.getSize().width;

			// A width of 0 means no layout yet, so one unbounded row is measured; for example,
			// three 50-wide parts with a gap of 5 give a row width of 160.
			if (targetWidth == 0)
				targetWidth = Integer.MAX_VALUE;

			int hgap = getHgap();
			int vgap = getVgap();
			Insets insets = target.getInsets();

			int horizontalInsetsAndGap = insets.left + insets.right + (hgap * 2);
			// Room for components is what is left after the left and right insets plus one gap on
			// each side.
			int maxWidth = targetWidth - horizontalInsetsAndGap;

			// Fit components into the allowed width

			Dimension dim = new Dimension(0, 0);
			int rowWidth = 0;
			int rowHeight = 0;

			int nmembers = target.getComponentCount();

			for (int i = 0; i < nmembers; i++) {
				Component m = target.getComponent(i);

				if (m.isVisible()) {
					Dimension d = preferred ? m.getPreferredSize() : m.getMinimumSize();

					// Can't add the component to current row. Start a new row.

					if (rowWidth + d.width > maxWidth) {
						addRow(dim, rowWidth, rowHeight);
						rowWidth = 0;
						rowHeight = 0;
					}

					// Add a horizontal gap for all components after the first

					if (rowWidth != 0) {
						// Gaps go only between components, so n components on a row add n-1 gaps.
						rowWidth += hgap;
					}

					rowWidth += d.width;
					rowHeight = Math.max(rowHeight, d.height);
				}
			}

			// Add the width and height of the last row
			addRow(dim, rowWidth, rowHeight);

			dim.width += horizontalInsetsAndGap;
			// Vertical insets plus one gap above and one below, matching the horizontal side.
			dim.height += insets.top + insets.bottom + vgap * 2;

			// When using a scroll pane or the DecoratedLookAndFeel we need to
			// make sure the preferred size is less than the size of the
			// target containter so shrinking the container size works
			// correctly. Removing the horizontal gap is an easy way to do this.

			Container scrollPane = SwingUtilities.getAncestorOfClass(JScrollPane.class, target);

			if (scrollPane != null && target.isValid()) {
				// Staying 1 pixel plus one gap narrower than the target lets a scroll pane shrink
				// the container instead of holding it at its current width.
				dim.width -= (hgap + 1);
			}

			// Counts every size calculation, preferred and minimum.
			counter++;
			return dim;
		}
	}

	/*
	 * A new row has been completed. Use the dimensions of this row to update the preferred size
	 * for the container.
	 * 
	 * @param dim update the width and height when appropriate
	 * 
	 * @param rowWidth the width of the row to add
	 * 
	 * @param rowHeight the height of the row to add
	 */
	private void addRow(Dimension dim, int rowWidth, int rowHeight) {
		dim.width = Math.max(dim.width, rowWidth);

		// A vertical gap goes only between rows, never above the first one.
		if (dim.height > 0) {
			dim.height += getVgap();
		}

		dim.height += rowHeight;
	}
}
