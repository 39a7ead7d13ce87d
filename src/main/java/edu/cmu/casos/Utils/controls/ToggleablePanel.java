/*
 * Shows one of two caller-supplied components next to a round toggle button, swapping between them
 * each time the button is pressed. The panel and its ToggleIcon each keep a collapsed flag;
 * expand() and collapse() update both flags and put the matching component into the content pane,
 * so the icon's chevrons follow the panel state. The button is drawn only through the icon, which
 * paints a white circle holding two stacked chevrons that point down when collapsed and up when
 * expanded. Construction ends in the collapsed state.
 */
package edu.cmu.casos.Utils.controls;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Provides a JPanel that has two states:  collapsed and expanded.
 *
 */
public class ToggleablePanel extends JPanel {
	/**
	 * Shared with the button as its icon; its collapsed flag is set only through expand() and
	 * collapse() below, which keeps the drawn chevrons matched to the panel state.
	 */
	private final ToggleIcon toggleIcon;
	private final JButton toggleButton;
    private boolean collapsed = true;
    /**
     * Holds at most one child at a time, in CENTER; every state change clears it with removeAll()
     * before adding the component for the new state.
     */
    private JPanel contentPane = new JPanel(new BorderLayout());

    private Component collapsedComponent;
    private Component expandedComponent;

    public ToggleablePanel(int size) {
        this(size, new JLabel("Collapsed"), new JLabel("Expanded"));
    }

    public ToggleablePanel(int size, Component collapsedComponent, Component expandedComponent) {
        toggleIcon = new ToggleIcon(size, this.collapsed);
        toggleButton = new JButton(toggleIcon);

        // Lays out left to right: the content pane, a 3 pixel gap, then a vertical box whose
        // trailing glue pins the button to the top edge.
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        this.add(contentPane);
        Box b = Box.createVerticalBox();
        b.add(toggleButton);
        b.add(Box.createGlue());
        add(Box.createHorizontalStrut(3));
        this.add(b);

        this.collapsedComponent = collapsedComponent;
        this.expandedComponent = expandedComponent;

        // Capping the button one pixel above the icon size stops BoxLayout from stretching it to
        // the row's height, so the circle keeps its size.
        toggleButton.setMaximumSize(new Dimension(toggleIcon.getIconWidth() + 1, toggleIcon.getIconHeight() + 1));
        toggleButton.setOpaque(false);
        toggleButton.setBorderPainted(false);
        toggleButton.setContentAreaFilled(false);
        toggleButton.setMargin(new Insets(0, 0, 0, 0));
        toggleButton.setFocusPainted(false);
        toggleButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                toggle();
            }
        });
        // Sets the starting state and adds the collapsed component; no revalidate is needed
        // because the panel is not yet displayed.
        collapse();
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public boolean isExpanded() {
        return !isCollapsed();
    }

    /**
     * The new component is shown only at the next collapse() or expand(), since contentPane is
     * refilled only there; the same holds for setExpandedComponent.
     */
    public void setCollapsedComponent(Component component) {
        this.collapsedComponent = component;
    }

    public void setExpandedComponent(Component component) {
        this.expandedComponent = component;
    }

    /**
     * Does not revalidate or repaint; toggle() does that, so a caller using expand() or collapse()
     * directly on a visible panel must refresh it.
     */
    public void expand() {
        collapsed = false;
        toggleIcon.expand();
        contentPane.removeAll();
        contentPane.add(expandedComponent, BorderLayout.CENTER);
    }

    public void collapse() {
        collapsed = true;
        toggleIcon.collapse();
        contentPane.removeAll();
        contentPane.add(collapsedComponent, BorderLayout.CENTER);
    }

    public void toggle() {
        if (collapsed) {
            expand();
        } else {
            collapse();
        }
        // The content pane's child has just changed, so the layout must be recomputed and the area
        // redrawn for the swap to show.
        revalidate();
        repaint();
    }

	/**
	 * Small demo that opens a 200 by 200 frame holding a panel with the default "Collapsed" and
	 * "Expanded" labels and a 30 pixel button.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.setSize(new Dimension(200,200));
        frame.getContentPane().add(new ToggleablePanel(30));
		frame.setVisible(true);
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	}

	/**
	 * Square icon whose width and height both equal size; its collapsed flag chooses the chevron
	 * direction at paint time.
	 */
	public static class ToggleIcon extends JComponent implements Icon {

		private boolean collapsed;
		private int size;

		public ToggleIcon(int size, boolean collapsed) {
			this.size = size;
			this.collapsed = collapsed;
		}

		public void collapse() { collapsed = true; }

        public void expand() { collapsed = false; }

        public void toggle() { collapsed = !collapsed; }

        protected void paintOvalAroundControls(Graphics g, int x, int y, int w, int h) {
            g.setColor(Color.white);
            g.fillOval(x, y, w, h);
            g.setColor(java.awt.Color.gray);
            g.drawOval(x,y,w,w);
        }

        /**
         * Centres a 6 by 3 chevron in the box and draws it twice, the second 4 pixels lower; for
         * size 30 that puts them at x 12, y 12 and y 16.
         */
        protected void paintChevronControls(boolean collapsed, Graphics g, int x, int y, int w, int h) {
            ChevronIcon chevron;
            // Collapsed draws downward chevrons (up is false); expanded draws upward ones.
            if (collapsed)
                chevron = new ChevronIcon(false);
            else
                chevron = new ChevronIcon(true);
            int chevronXStart = x + (w/2 - chevron.getIconWidth()/2);
            int chevronYStart = y + (h/2 - chevron.getIconHeight());
            chevron.paintIcon(this, g, chevronXStart, chevronYStart);
            chevronYStart += chevron.getIconHeight() + 1;
            chevron.paintIcon(this, g, chevronXStart, chevronYStart);
        }

        @Override
        public int getIconHeight() {
            return size;
        }

        @Override
        public int getIconWidth() {
            return size;
        }

        @Override
		public void paintIcon(Component component, Graphics g, int x, int y) {
			// Draws at the origin of the passed Graphics with the full size as width and height.
			paintExpandedControls(g, 0, 0, size, size);
		}

		protected void paintExpandedControls(Graphics g, int x, int y, int w, int h) {
			// Casts the Graphics to Graphics2D to set the antialiasing hint, then turns it off
			// again once the circle and chevrons are drawn.
			Graphics2D g2 = (Graphics2D) g;

			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

			paintOvalAroundControls(g, x, y, w, h);
			g.setColor(Color.black);
            paintChevronControls(collapsed, g, x, y, w, h);

			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
		}

		public class ChevronIcon implements Icon {
			boolean up = true;
			public ChevronIcon(boolean up) {
				this.up = up;
			}
			public int getIconHeight() { return 3; }
			public int getIconWidth() { return 6; }
			/**
			 * Up draws an apex at (x+3, y) with arms down to (x, y+3) and (x+6, y+3); down mirrors
			 * this, with the point at (x+3, y+3).
			 */
			public void paintIcon(Component c, Graphics g, int x, int y) {
				if (up) {
					g.drawLine(x+3, y, x, y+3);
					g.drawLine(x+3, y, x+6, y+3);
				} else {
					g.drawLine(x, y, x+3, y+3);
					g.drawLine(x+3, y+3, x+6, y);
				}
			}
		}
	}

}
