/*
 * Builds Swing layouts from mixed argument lists, in which strings become labels, integers become
 * struts and components are added as they are. createHorizontalBox and createVerticalBox do that
 * conversion. wrap and align then place the resulting horizontal box inside a panel according to a
 * Location, and the alignX helpers set the horizontal alignment that a BoxLayout parent reads.
 * Further helpers fix sizes, push opacity or fonts down a component tree, and build border panels,
 * scroll panes and a read-only text dialog. VerticalBoxPanel stacks rows with these helpers, while
 * VerticalFormPanel appends rows to a TableLayout and keeps its own row counter in step with the
 * layout.
 */
package edu.cmu.casos.gui.util;

import edu.cmu.casos.gui.controls.ScrollablePanel;
import edu.cmu.casos.gui.dialogs.OkayCancelDialog;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class WindowUtils {

    /**
     * Placement used by wrap and align: wrap maps each value to a layout edge or centring, while
     * align acts only on CENTER, RIGHT and LEFT.
     */
    public enum Location {
        CENTER,
        RIGHT,
        LEFT,
        TOP
    }

    /**
     * Wraps a list of components in an original JComponent.
     *
     * @param location  How to align the components.
     * @param objects   List of components.
     *
     * @return The list of objects wrapped in a JComponent.
     */
    public static JComponent wrap(Location location, Object... objects) {
        // The panel is made transparent so the parent's background shows around the wrapped box.
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        return wrap(panel, location, objects);
    }

    /**
     * Each String becomes a JLabel, each Integer a strut that many pixels wide, and each Component
     * is added directly. A 3-pixel strut goes before every element after the first, except before
     * an Integer, which sets its own spacing. Example: ("Name:", field, 10, button) gives label,
     * field after 3px, a 10px strut, then 3px and button.
     */
    public static Box createHorizontalBox(Object... objects) {
        Box box = Box.createHorizontalBox();
        for(int i = 0; i < objects.length; i++) {
            boolean addSpace = i > 0;
            Object object = objects[i];
            Component component = null;
            if(object instanceof String) {
                component = new JLabel((String)object);
            } else if(object instanceof Integer) {
                component = Box.createHorizontalStrut((Integer)object);
                addSpace = false;
            } else if(object instanceof Component) {
                component = (Component)object;
            } else {
                // Values of any other type are reported on standard error.
                System.err.println("could not find the component");
            }

            if(addSpace) {
                box.add(Box.createHorizontalStrut(3));
            }

            box.add(component);
        }

        return box;
    }

    /**
     * Same conversion as createHorizontalBox but stacked top to bottom, with Integers becoming
     * vertical struts and 3-pixel vertical struts between the other elements; unknown types are
     * not reported here.
     */
    public static Box createVerticalBox(Object... objects) {
        Box box = Box.createVerticalBox();
        for(int i = 0; i < objects.length; i++) {
            boolean addSpace = i > 0;
            Object object = objects[i];
            Component component = null;
            if(object instanceof String) {
                component = new JLabel((String)object);
            } else if(object instanceof Integer) {
                component = Box.createVerticalStrut((Integer)object);
                addSpace = false;
            } else if(object instanceof Component) {
                component = (Component) object;
            }

            if(addSpace) {
                box.add(Box.createVerticalStrut(3));
            }

            box.add(component);
        }

        return box;
    }

    /**
     * The objects are first laid out in one horizontal box, and the location then picks the
     * panel's layout. RIGHT, LEFT and TOP pin the box to the east, west or north edge of a
     * BorderLayout, so it keeps its preferred width (or height for TOP) while the panel grows.
     * CENTER uses a FlowLayout, whose default centring keeps the box centred at its preferred
     * size.
     */
    private static JComponent wrap(JComponent panel, Location location, Object... objects) {
        Box box = createHorizontalBox(objects);

        switch(location) {
            case RIGHT:
                panel.setLayout(new BorderLayout());
                panel.add(box, BorderLayout.EAST);
                break;
            case CENTER:
                panel.setLayout(new FlowLayout());
                panel.add(box);
                break;
            case LEFT:
                panel.setLayout(new BorderLayout());
                panel.add(box, BorderLayout.WEST);
                break;
            case TOP:
                panel.setLayout(new BorderLayout());
                panel.add(box, BorderLayout.NORTH);
                break;
        }

        return panel;
    }

    /**
     * Unlike wrap, the panel's existing layout is kept and the box is added as one more child
     * after its alignmentX is set, which is what a BoxLayout panel such as VerticalBoxPanel uses.
     * The box, not the panel, is returned.
     */
    private static JComponent align(JComponent panel, Location location, Object... objects) {
        Box box = createHorizontalBox(objects);

        switch (location) {
            case RIGHT:
                panel.add(alignRight(box));
                break;
            case CENTER:
                panel.add(alignCenter(box));
                break;
            case LEFT:
                panel.add(alignLeft(box));
                break;
        }

        return box;
    }

    public static JComponent wrapTop(Object... objects) {
        return wrap(Location.TOP, objects);
    }

    /**
     * Centers a list of objects.
     *
     * @param objects   List of objects.
     *
     * @return A component containing the objects.
     */
    public static JComponent wrapCenter(Object... objects) {
        return wrap(Location.CENTER, objects);
    }


    public static JComponent wrapRight(Object... objects) {
        return wrap(Location.RIGHT, objects);
    }

    /**
     * Alignment 0 equals left alignment, so a BoxLayout parent puts the wrapped row flush left.
     */
    public static JComponent wrapLeft(Object... objects) {
        JComponent component = wrap(Location.LEFT, objects);
        component.setAlignmentX(0);
        return component;
    }

    public static JComponent alignLeft(JComponent panel, Object... objects) {
        return align(panel, Location.LEFT, objects);
    }

    public static JLabel alignLeft(String label) {
        return alignLeft(new JLabel(label));
    }

    /**
     * These setters return their argument typed as passed, so a call can be nested inside add or
     * assigned without a cast.
     */
    public static <T extends JComponent> T alignLeft(T component) {
        component.setAlignmentX(Component.LEFT_ALIGNMENT);
        return component;
    }

    public static <T extends JComponent> T alignCenter(T component) {
        component.setAlignmentX(Component.CENTER_ALIGNMENT);
        return component;
    }

    public static JComponent alignCenter(JComponent panel,  Object... objects) {
        return align(panel, Location.CENTER, objects);
    }

    public static <T extends JComponent> T alignRight(T component) {
        component.setAlignmentX(Component.RIGHT_ALIGNMENT);
        return component;
    }

    public static <T extends JComponent> T alignXByValue(T component, float value) {
        component.setAlignmentX(value);
        return component;
    }

    public static Box indentLeft(String label, int padding) {
        return indentLeft(new JLabel(label), padding);
    }

    /**
     * Both the component and the box are left-aligned so the row lines up with other left-aligned
     * children of a vertical BoxLayout; the leading strut of padding pixels makes the indent.
     */
    public static Box indentLeft(JComponent component, int padding) {
        component.setAlignmentX(Component.LEFT_ALIGNMENT);

        Box box = Box.createHorizontalBox();
        box.add(Box.createHorizontalStrut(padding));
        box.add(component);
        box.setAlignmentX(Component.LEFT_ALIGNMENT);
        return box;
    }

    public static JComponent fixSize(JComponent component, int width, int height) {
        return fixSize(component, new Dimension(width, height));
    }

    /**
     * Measures every button's text in the given font and gives all buttons one shared size: twice
     * the widest text by 1.5 times the tallest. Example: widest 40 px and tallest 12 px give 80 by
     * 18 for each button. Nothing changes when the graphics, the font or the render context is
     * null.
     */
    public static <T extends AbstractButton> void fixButtonSize(Graphics2D g, Font font, List<T> buttons) {
        if(g == null || font == null) {
            return;
        }

        FontRenderContext fontRenderContext = g.getFontRenderContext();
        if(fontRenderContext == null) {
            return;
        }

        int height = 0;
        int width = 0;
        for(AbstractButton button : buttons) {
            Rectangle2D bounds = font.getStringBounds(button.getText(), fontRenderContext);
            height = Math.max(height, (int) bounds.getHeight());
            width = Math.max(width, (int) bounds.getWidth());
        }

        // Stretch the height out by a factor of 1.5 and double the width
        Dimension dimension = new Dimension(width * 2, (int)(height * 1.5));

        for(AbstractButton button : buttons) {
            WindowUtils.fixSize(button, dimension);
        }
    }

    /**
     * Preferred, minimum and maximum are set equal so that layouts such as BoxLayout, which
     * stretch up to the maximum, keep the component at exactly this size.
     */
    public static JComponent fixSize(JComponent component, Dimension dimension) {
        component.setPreferredSize(dimension);
        component.setMinimumSize(dimension);
        component.setMaximumSize(dimension);
        return component;
    }

    /**
     * Recurses depth first through JComponent children only; a child that is a plain AWT component
     * is skipped together with its subtree.
     */
    public static <T extends JComponent> T setOpaqueRecursive(T component, boolean opaque) {
        component.setOpaque(opaque);
        for(int i = 0; i < component.getComponentCount(); i++) {
            if(component.getComponent(i) instanceof JComponent) {
                setOpaqueRecursive((JComponent) component.getComponent(i), opaque);
            }
        }

        return component;
    }

    public static void setFontRecursive(Component component, Font font) {
        // The identity check stops at a component that already holds this exact Font object, and
        // its descendants are then not visited.
        if(component.getFont() == font) {
            return;
        }

        component.setFont(font);

        if(component instanceof Container) {
            for(Component subcomponent : ((Container)component).getComponents()) {
                setFontRecursive(subcomponent, font);
            }
        }
    }

    /**
     * If the platform look and feel cannot be set, the exception is printed and the call returns
     * normally.
     */
    public static void setNativeLookAndFeel() {
        String className = UIManager.getSystemLookAndFeelClassName();
        try {
            UIManager.setLookAndFeel(className);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Buttons in one ButtonGroup are mutually exclusive: selecting one deselects the others.
     */
    public static ButtonGroup createButtonGroup(AbstractButton... buttons) {
        ButtonGroup buttonGroup = new ButtonGroup();
        for(AbstractButton button : buttons) {
            buttonGroup.add(button);
        }

        return buttonGroup;
    }

    public static JPanel createBorderPanel(Component north, Component center, Component south) {
        return createBorderPanel(north, center, south, 0, 0);
    }

    /**
     * A null argument leaves that region empty, letting the other regions take its space; hgap and
     * vgap are pixel gaps between regions.
     */
    public static JPanel createBorderPanel(Component north, Component center, Component south, int hgap, int vgap) {
        JPanel panel = new JPanel(new BorderLayout(hgap, vgap));
        if(north != null) {
            panel.add(north, BorderLayout.NORTH);
        }

        if(center != null) {
            panel.add(center, BorderLayout.CENTER);
        }

        if(south != null) {
            panel.add(south, BorderLayout.SOUTH);
        }

        panel.setOpaque(false);
        return panel;
    }

    public static JPanel createNorthPanel(Component component) {
        return createBorderPanel(component, null, null);
    }

    public static JPanel createCenterPanel(Component component) {
        return createBorderPanel(null, component, null);
    }

    public static JPanel createSouthPanel(Component component) {
        return createBorderPanel(null, null, component);
    }

    public static JScrollPane createScrollPane(JComponent component) {
        // Opacity is cleared through the whole tree, including the viewport and the wrapped
        // component, and the border removed, so the scroll pane blends into its parent.
        JScrollPane scrollPane = WindowUtils.setOpaqueRecursive(new JScrollPane(component), false);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        return scrollPane;
    }

    public static void showTextAreaDialog(Window owner, String tile, String message, String text) {
        // Application-modal, so setVisible at the end blocks the caller until the dialog is
        // closed.
        OkayCancelDialog dialog = new OkayCancelDialog(owner, Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setTitle(tile);

        VerticalBoxPanel verticalBoxPanel = new VerticalBoxPanel();
        verticalBoxPanel.alignLeft(message);
        verticalBoxPanel.strut(5);
        dialog.setNorthComponent(verticalBoxPanel);

        JTextArea areaTextArea = new JTextArea();
        areaTextArea.setEditable(false);
        areaTextArea.setText(text);
        // Moving the caret to 0 makes the scroll pane open at the start of the text rather than
        // its end.
        areaTextArea.setCaretPosition(0);

        dialog.setCenterComponent(new JScrollPane(areaTextArea));
        dialog.setSize(550, 450);
        // Only the OK button is shown, since the dialog is purely informational.
        dialog.setVisibleCancelButton(false);
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
    }

    /**
     * Without a Graphics, which is the case before the component is displayable, the height is
     * estimated as the font's point size plus alt; otherwise it is leading plus max ascent plus
     * max descent plus extra. Example: a 12-point font with alt 4 and no Graphics gives 16.
     */
    public static int getFontHeightMax(JComponent component, int alt, int extra) {
        Font font = component.getFont();
        int height = 0;
        if(component.getGraphics() == null) {
            height = font.getSize() + alt;
        } else {
            FontMetrics fontMetrics = component.getGraphics().getFontMetrics(font);
            height = fontMetrics.getLeading() + fontMetrics.getMaxAscent() + fontMetrics.getMaxDescent() + extra;
        }

        return height;
    }

    /**
     * Stacks children top to bottom with a Y-axis BoxLayout; each method appends through a
     * WindowUtils helper, so items appear in call order and left-aligned ones share the left edge.
     */
    public static class VerticalBoxPanel extends ScrollablePanel {

        public VerticalBoxPanel() {
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            this.setOpaque(false);
        }

        public void alignLeft(JComponent component) {
            this.add(WindowUtils.alignLeft(component));
        }

        public void indentLeft(JComponent component, int padding) {
            this.add(WindowUtils.indentLeft(component, padding));
        }

        public void indentLeft(String label, int padding) {
            this.add(WindowUtils.indentLeft(label, padding));
        }

        public void strut(int value) {
            this.add(Box.createVerticalStrut(value));
        }

        public void alignLeft(String label) {
            this.add(WindowUtils.alignLeft(label));
        }

        /**
         * Appends all the objects as one horizontal row through align.
         */
        public void alignLeft(Object... objects) {
            WindowUtils.alignLeft(this, objects);
        }

        public void alignCenter(Object... objects) {
            WindowUtils.alignCenter(this, objects);
        }
    }

    /**
     * Form on a TableLayout whose columns are fixed by initialize; each add call inserts a new row
     * at index rows and places its objects one per column. The no-argument constructor leaves
     * layout null, so initialize must run before rows are added or gaps set.
     */
    public static class VerticalFormPanel extends ScrollablePanel {
        /**
         * Each constant holds the suffix appended to a "column,row" constraint; ",l,t" asks
         * TableLayout for left and top alignment in the cell, ",c,t" for centre and top, and the
         * empty DEFAULT keeps TableLayout's fill behaviour.
         */
        public enum Location {
            DEFAULT(""),
            LEFT_TOP(",l,t"),
            CENTER_TOP(",c,t");

            String constraintString;
            Location(String constraintString) {
                this.constraintString = constraintString;
            }
        }

        private TableLayout layout;
        private int rows = 0;

        public VerticalFormPanel() {
            this.setOpaque(false);
        }

        public VerticalFormPanel(int horizontalGap, int verticalGap, double... preferredWidths) {
            this();
            this.initialize(horizontalGap, verticalGap, preferredWidths);
        }

        /**
         * Column sizes follow TableLayout rules (pixels, fractions of the free space, or
         * PREFERRED, MINIMUM and FILL); the row array starts empty because rows are inserted one
         * by one.
         */
        public void initialize(int horizontalGap, int verticalGap, double... preferredWidths) {
            layout = new TableLayout(preferredWidths, new double[]{});
            layout.setHGap(horizontalGap);
            layout.setVGap(verticalGap);
            this.setLayout(layout);
        }

        /**
         * Repeatedly removes the first row, relying on deleteRow to decrement the counter each
         * time.
         */
        public void removeAllRows() {
            while(rows > 0) {
                deleteRow(0);
            }
        }

        @Override
        public void setEnabled(boolean enabled) {
            for(Component component : getComponents()) {
                component.setEnabled(enabled);
            }
        }

        public void setVGap(int gap) {
            layout.setVGap(gap);
        }

        public void setHGap(int gap) {
            layout.setHGap(gap);
        }

        /**
         * Creates a row of preferred height where no alignment is given.
         */
        public void addRow(Object... objects) {
            addRowEx(TableLayout.PREFERRED, Location.DEFAULT, objects);
        }

        /**
         * The row takes the minimum height of its tallest component instead of the preferred one.
         */
        public void addRowMinimum(Object... objects) {
            addRowEx(TableLayout.MINIMUM, Location.DEFAULT, objects);
        }

        /**
         * Creates a row that fills the remaining space.
         */
        public void addRowFill(Object... objects) {
            addRowEx(TableLayout.FILL, Location.DEFAULT, objects);
        }

        /**
         * Creates a row and aligns it however the user likes.
         */
        public void addRowLocation(Location location, Object... objects) {
            addRowEx(TableLayout.PREFERRED, location, objects);
        }

        /**
         * The strut's height is gap minus the layout's horizontal gap, and no row is added when
         * that is zero or less. Example: gap 10 with a horizontal gap of 4 adds a 6-pixel strut
         * row.
         */
        public void strut(int gap) {
            int delta = gap - layout.getHGap();
            if(delta > 0) {
                this.addRow(Box.createVerticalStrut(delta));
            }
        }

        public void separator() {
            this.addRowSpan(TableLayout.FILL, new JSeparator());
        }

        /**
         * The size value becomes the new row's height rule. The constraint spans column 0 through
         * the last column within that row: with 3 columns and 2 earlier rows it reads "0,2,2,2".
         */
        public void addRowSpan(double width, Object c) {
            layout.insertRow(rows++, width);

            String rowString = String.valueOf(rows - 1);
            String bounds =  "0," + rowString + "," + String.valueOf(layout.getNumColumn() - 1) + "," + rowString;
            this.addComponent(c, bounds);
        }


        /**
         * Inserts an empty preferred-height row and advances the counter, so the next added row
         * goes below it.
         */
        public void insertRow() {
            layout.insertRow(rows++, TableLayout.PREFERRED);
        }

        /**
         * constraints needs an entry for every object. The row index is the counter before it was
         * advanced, and object i goes in column i; for example the second object of the third row
         * with LEFT_TOP gets "1,2,l,t".
         */
        public void addRow(double width, Location[] constraints, Object[] objects) {
            layout.insertRow(rows++, width);
            String rowString = String.valueOf(rows - 1);

            for(int i = 0; i < objects.length; i++) {
                Object object = objects[i];
                String constraint = String.valueOf(i) + "," + rowString;
                this.addComponent(object, constraint + constraints[i].constraintString);
            }
        }

        /**
         * Applies the same location to every cell of the row.
         */
        public void addRowEx(double width, Location location, Object... objects) {
            Location[] constraints = new Location[objects.length];
            Arrays.fill(constraints, location);
            this.addRow(width, constraints, objects);
        }

        /**
         * Strings become labels and JComponents are added as given; any other value, null
         * included, is skipped and leaves its cell empty.
         */
        private void addComponent(Object object, String constraint) {
            JComponent component = null;
            if(object instanceof String) {
                component = new JLabel((String)object);
            } else if(object instanceof JComponent) {
                component = (JComponent)object;
            }

            if(component != null) {
                this.add(component, constraint);
            }
        }

        /**
         * Only the layout's record of the component is dropped; the panel's own child list is left
         * as it is.
         */
        public void removeLayoutComponent(Component component) {
            layout.removeLayoutComponent(component);
        }

        /**
         * Deletes a row in the vertical panel
         */
        public void deleteRow(int index) {
            // An out-of-range index is ignored, and the counter then stays unchanged.
            if(index >= 0 && index < layout.getNumRow()) {
                layout.deleteRow(index);
                rows--;
            }
        }

        /**
         * Unlike removeAllRows, this loops on the layout's own row count and only afterwards
         * resets the counter, so the layout ends with no rows whatever the counter held.
         */
        public void clearRows() {
            while(layout.getNumRow() > 0) {
                layout.deleteRow(0);
            }

            rows = 0;
        }
    }
}
