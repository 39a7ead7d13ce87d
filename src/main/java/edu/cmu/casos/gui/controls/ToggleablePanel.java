/*
 * A panel that shows either a collapsed or an expanded component inside a content pane, next to a
 * borderless icon button that switches between the two. A TableLayout puts the content pane in
 * cell 0,0 and the button in cell 1,0, anchored top-right. By default the content column fills the
 * space and the button column takes its minimum width. The panel starts collapsed. expand and
 * collapse swap the content pane's only child and update the ToggleIcon, while toggle also
 * revalidates and repaints. ToggleIcon draws a white square with a double chevron that points down
 * when collapsed and up when expanded.
 */
package edu.cmu.casos.gui.controls;

import info.clearthought.layout.TableLayout;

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

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ToggleablePanel extends JPanel {
    private final ToggleIcon toggleIcon;
    private final JButton toggleButton;
    /**
     * This must start true, because the ToggleIcon is built from this value before the constructor
     * calls collapse.
     */
    private boolean collapsed = true;
    private JPanel contentPane = new JPanel(new BorderLayout());
    private Component collapsedComponent;
    private Component expandedComponent;
    /**
     * The defaults are two columns (content FILL, button MINIMUM) and one row sized to its
     * preferred height. The same static array is passed to every panel that uses these defaults.
     */
    private static double[][] DefaultSizes = {{TableLayout.FILL, TableLayout.MINIMUM}, {TableLayout.PREFERRED}};

    public ToggleablePanel(int iconSize) {
        this(iconSize, new JLabel("Collapsed"), new JLabel("Expanded"));
    }
    
    public ToggleablePanel(int iconSize, Component collapsedComponent, Component expandedComponent) {
        this(iconSize, collapsedComponent, expandedComponent, DefaultSizes);
    }
    
    /**
     * sizes must define at least two columns and one row, because components are placed in cells
     * 0,0 and 1,0.
     */
    public ToggleablePanel(int iconSize, Component collapsedComponent, Component expandedComponent,
            double[][] sizes) {
        toggleIcon = new ToggleIcon(iconSize, collapsed);
        toggleButton = new JButton(toggleIcon);
        TableLayout tableLayout = new TableLayout(sizes);
        tableLayout.setHGap(3);
        setLayout(tableLayout);
        add(contentPane, "0,0");
        // The "r,t" part of the constraint right-aligns the button and anchors it to the top of
        // its cell.
        add(toggleButton, "1,0,r,t");
        
        this.collapsedComponent = collapsedComponent;
        this.expandedComponent = expandedComponent;
        
        // These settings strip the button's border, fill, margin and focus ring so that only the
        // ToggleIcon is drawn.
        toggleButton.setOpaque(false);
        toggleButton.setBorderPainted(false);
        toggleButton.setContentAreaFilled(false);
        toggleButton.setMargin( new Insets(0,0,0,0));
        toggleButton.setFocusPainted(false);
        toggleButton.setSize(iconSize, iconSize);
        toggleButton.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                toggle();
            }
        });
        // This puts collapsedComponent into the content pane, so the panel starts in the collapsed
        // state.
        collapse();
    }

    public void addToggleListener(ActionListener listener) {
        
    }
    
    public boolean isCollapsed() {
        return collapsed;
    }
    
    public boolean isExpanded() {
        return !isCollapsed();
    }
    
    /**
     * The setters only store the reference. The change appears at the next expand or collapse, so
     * replacing the collapsed component while collapsed keeps showing the old one until collapse
     * is called again.
     */
    public void setCollapsedComponent(Component component) {
        collapsedComponent = component;
    }
    
    public void setExpandedComponent(Component component) {
        expandedComponent = component;
    }
    
    /**
     * Unlike toggle, expand and collapse do not revalidate or repaint, so callers that use them on
     * a visible panel must do that themselves.
     */
    public void expand() {
        collapsed = false;
        toggleIcon.expand();
        // BorderLayout.CENTER holds one component, and removeAll clears out the component that was
        // shown before.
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
        }
        else {
            collapse();
        }
        revalidate();
        repaint();
    }
    
    /**
     * This demo uses the one-argument constructor, so it shows the placeholder "Collapsed" and
     * "Expanded" labels.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame();
        frame.setSize(new Dimension(200,200));
        final ToggleablePanel panel = new ToggleablePanel(30);
        
        frame.getContentPane().add(panel);
        frame.setVisible(true);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }
    
    /**
     * ToggleIcon keeps its own collapsed flag, which is separate from the panel's. The panel keeps
     * the two in step by calling expand and collapse; ToggleIcon.toggle flips only the icon's
     * flag.
     */
    public static class ToggleIcon extends JComponent implements Icon {
        private boolean collapsed;
        private int size;

        public ToggleIcon(int iconSize, boolean isCollapsed) {
            size = iconSize;
            collapsed = isCollapsed;
        }
        
        public void collapse() {
            collapsed = true;
        }
        
        public void expand() {
            collapsed = false;
        }
        
        public void toggle() {
            collapsed = !collapsed;
        }
        
        /**
         * This fills the given rectangle white and outlines it in gray. The outline uses width for
         * both sides.
         */
        protected void paintOvalAroundControls(Graphics g, int x, int y, int width,
                int height) {
            g.setColor(Color.white);
            g.fillRect(x, y, width, height);
            g.setColor(Color.gray);
            g.drawRect(x, y, width, width);
        }

        protected void paintChevronControls(boolean isCollapsed, Graphics g, int x, int y,
                int width, int height) {
            ChevronIcon chevronIcon;
            if (isCollapsed) {
                chevronIcon = new ChevronIcon(false);
            }
            else {
                chevronIcon = new ChevronIcon(true);
            }
            // Two chevrons are centred horizontally and stacked around the middle, one pixel
            // apart. For example, with size 30 the chevron is 6 wide and 3 high, so chevronX = 15
            // - 3 = 12, chevronY1 = 15 - 3 = 12 and chevronY2 = 12 + 3 + 1 = 16.
            int chevronX = x + (width / 2) - (chevronIcon.getIconWidth() / 2);
            int chevronY1 = y + (height / 2 - chevronIcon.getIconHeight());
            int chevronY2 = chevronY1 + chevronIcon.getIconHeight() + 1;

            chevronIcon.paintIcon(this, g, chevronX, chevronY1);
            chevronIcon.paintIcon(this, g, chevronX, chevronY2);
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
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // This paints from the graphics origin at the icon's own size, using neither the x and
            // y arguments nor the component.
            paintExpandedControls(g, 0, 0, this.size, this.size);
        }

        protected void paintExpandedControls(Graphics g, int x, int y, int width, int height) {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            // The colour is set to black after the square is drawn, so the chevrons are drawn in
            // black. Antialiasing is switched on for the drawing and set to off afterwards.
            paintOvalAroundControls(g, x, y, width, height);
            g.setColor(Color.black);
            paintChevronControls(collapsed, g, x, y, width, height);
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_OFF);
        }

        /**
         * This is an inner (non-static) class that reports a size of 6 by 3. Its two diagonal
         * lines span from x to x+6 and from y to y+3. When up is true the apex is at the top
         * centre (x+3, y); otherwise it is at the bottom centre.
         */
        public class ChevronIcon implements Icon {
            boolean up = true;

            public ChevronIcon(boolean up) {
                this.up = up;
            }

            @Override
            public int getIconHeight() {
                return 3;
            }

            @Override
            public int getIconWidth() {
                return 6;
            }

            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
                if (up) {
                    g.drawLine(x + 3, y, x, y + 3);
                    g.drawLine(x + 3, y, x + 6, y + 3);
                }
                else {
                    g.drawLine(x, y, x + 3, y + 3);
                    g.drawLine(x + 3, y + 3, x + 6, y);
                }
            }
        }
    }
}
