/*
 * Static helpers for building Swing layouts from mixed argument lists, in which a String becomes a
 * JLabel, an Integer becomes a strut of that many pixels and a Component is added as is.
 * createHorizontalBox and createVerticalBox perform that conversion; wrap places a horizontal box
 * in a transparent panel according to a Location, while align adds one to an existing container
 * with its X alignment set. The remaining helpers pin component sizes, set X alignment, indent,
 * build BorderLayout panels and, through VerticalBoxPanel, stack these pieces in a Y-axis panel.
 */
package edu.cmu.casos.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class WindowUtils {
    /**
     * The panel is non-opaque so the parent's background shows around the wrapped row.
     */
    public static JComponent wrap(Location loc, Object... args) {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        return wrap(panel, loc, args);
    }

    public static Box createHorizontalBox(Object... args) {
        Box box = Box.createHorizontalBox();

        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            // Consecutive items get a 3-pixel strut between them, but an Integer suppresses the
            // strut before itself; for ("A", 10, button) the box holds label, 10-pixel strut,
            // 3-pixel strut, button.
            boolean needsGlue = i > 0;
            Component c = null;
            if (arg instanceof String) {
                c = new JLabel((String) arg);
            } else if (arg instanceof Integer) {
                c = Box.createHorizontalStrut((Integer) arg);
                needsGlue = false;
            } else if (arg instanceof Component) {
                c = (Component) arg;
            } else {
                // Any other type leaves c null, and Container.add throws NullPointerException for
                // a null component.
                System.err.println("could not find the component");
            }
            if (needsGlue) {
                box.add(Box.createHorizontalStrut(3));
            }

            box.add(c);
        }

        return box;
    }

    /**
     * Stacks the given strings, struts and components in a vertical box.
     */
    public static Box createVerticalBox(Object... args) {
        Box box = Box.createVerticalBox();

        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            // Same spacing rule as the horizontal box, with vertical struts; an unsupported type
            // is not reported here.
            boolean needsGlue = i > 0;

            Component c = null;
            if (arg instanceof String) {
                c = new JLabel((String) arg);
            } else if (arg instanceof Integer) {
                c = Box.createVerticalStrut((Integer) arg);
                needsGlue = false;
            } else if (arg instanceof Component) {
                c = (Component) arg;
            }
            if (needsGlue) {
                box.add(Box.createVerticalStrut(3));
            }

            box.add(c);
        }

        return box;
    }


    public enum Location {
        CENTER,
        RIGHT,
        LEFT,
        TOP
    }

    /**
     * Replaces c's layout: CENTER uses a FlowLayout, which keeps the box at its preferred size and
     * centred, while the other locations pin it to one BorderLayout edge.
     */
    private static JComponent wrap(JComponent c, Location loc, Object... args) {


        Box box = WindowUtils.createHorizontalBox(args);


        switch (loc) {
            case RIGHT:
                c.setLayout(new BorderLayout());
                c.add(box, BorderLayout.EAST);
                break;
            case CENTER:
                c.setLayout(new FlowLayout());
                c.add(box);
                break;
            case LEFT:
                c.setLayout(new BorderLayout());
                c.add(box, BorderLayout.WEST);
                break;
            case TOP:
                c.setLayout(new BorderLayout());
                c.add(box, BorderLayout.NORTH);
                break;
        }

        return c;
    }

    /**
     * Adds the box to c with its X alignment set and returns the box, not c; TOP has no case here,
     * so for TOP the box is returned without being added.
     */
    private static JComponent align(JComponent c, Location loc, Object... args) {


        Box box = WindowUtils.createHorizontalBox(args);

        switch (loc) {
            case RIGHT:
                c.add(WindowUtils.alignRight(box));
                break;
            case CENTER:
                c.add(WindowUtils.alignCenter(box));
                break;
            case LEFT:
                c.add(WindowUtils.alignLeft(box));
                break;
        }

        return box;
    }


    public static JComponent wrapTop(Object... args) {
        return wrap(Location.TOP, args);
    }

    public static JComponent wrapCenter(Object... args) {
        return wrap(Location.CENTER, args);
    }

    public static JComponent wrapRight(Object... args) {
        return wrap(Location.RIGHT, args);
    }

    public static JComponent wrapLeft(Object... args) {
        // Left alignment on the panel itself lines it up with other left-aligned children of a
        // BoxLayout parent.
        JComponent c = wrap(Location.LEFT, args);
        c.setAlignmentX(Component.LEFT_ALIGNMENT);
        return c;
    }

    /**
     * Returns the newly added row rather than c.
     */
    public static JComponent alignLeft(JComponent c, Object... args) {


        return align(c, Location.LEFT, args);
    }

    public static JLabel alignLeft(String s) {
        return alignLeft(new JLabel(s));
    }

    public static <T extends JComponent> T alignLeft(T comp) {
        comp.setAlignmentX(Component.LEFT_ALIGNMENT);
        return comp;
    }

    public static <T extends JComponent> T alignCenter(T comp) {
        comp.setAlignmentX(Component.CENTER_ALIGNMENT);
        return comp;
    }

    public static JComponent alignCenter(JComponent c, Object... args) {
        return align(c, Location.CENTER, args);
    }

    public static <T extends JComponent> T alignRight(T comp) {
        comp.setAlignmentX(Component.RIGHT_ALIGNMENT);
        return comp;
    }

    /**
     * Swing reads alignment as a fraction from 0.0 (left) to 1.0 (right).
     */
    public static <T extends JComponent> T alignXByValue(T comp, float align) {
        comp.setAlignmentX(align);
        return comp;
    }


    public static Box indentLeft(String s, int indent) {
        return indentLeft(new JLabel(s), indent);
    }

    /**
     * Both comp and the returned box are left-aligned so indented rows line up under other
     * left-aligned children in a vertical BoxLayout.
     */
    public static Box indentLeft(JComponent comp, int indent) {
        comp.setAlignmentX(Component.LEFT_ALIGNMENT);
        Box box = Box.createHorizontalBox();
        box.add(Box.createHorizontalStrut(indent));
        box.add(comp);
        box.setAlignmentX(Component.LEFT_ALIGNMENT);
        return box;
    }

    public static JComponent fixSize(JComponent c, int width, int height) {
        return fixSize(c, new Dimension(width, height));
    }

    /**
     * Gives every button the same fixed size: twice the widest text width by 1.5 times the tallest
     * text height, each truncated to int; texts measuring 41.7 by 12.9 give 82 by 18 (41*2,
     * 12*1.5). Returns without change if g, font or the render context is null.
     */
    public static <T extends AbstractButton> void fixButtonSize(Graphics2D g, Font font, List<T> buttons) {
        int maxHeight = 0, maxWidth = 0;

        if (g == null || font == null) {
            return;
        }

        FontRenderContext frc = g.getFontRenderContext();
        if (frc == null) {
            return;
        }
        for (AbstractButton button : buttons) {
            // Calculate the bounds of each button's text
            Rectangle2D r = font.getStringBounds(button.getText(), frc);
            maxHeight = Math.max(maxHeight, (int) r.getHeight());
            maxWidth = Math.max(maxWidth, (int) r.getWidth());
        }

        // Use maximum width for all the buttons
        Dimension d = new Dimension(maxWidth * 2, (int) (maxHeight * 1.5));
        for (AbstractButton button : buttons) {
            WindowUtils.fixSize(button, d);
        }
    }

    /**
     * Setting preferred, minimum and maximum to the same value keeps layouts that honour these
     * bounds, such as BoxLayout, from stretching or shrinking c.
     */
    public static JComponent fixSize(JComponent c, Dimension d) {
        c.setPreferredSize(d);
        c.setMinimumSize(d);
        c.setMaximumSize(d);
        return c;
    }

    /**
     * Recurses depth-first through JComponent children only; a non-JComponent child and everything
     * under it keep their opacity.
     */
    public static JComponent setOpaqueRecursive(JComponent comp, boolean opaque) {
        comp.setOpaque(opaque);
        for (int i = 0; i < comp.getComponentCount(); i++) {
            if (comp.getComponent(i) instanceof JComponent) {
                setOpaqueRecursive((JComponent) comp.getComponent(i), opaque);
            }
        }
        return comp;
    }

    /**
     * On failure the stack trace is printed and the current look and feel stays in place.
     */
    public static void setNativeLookAndFeel() {
        String lafName = UIManager.getSystemLookAndFeelClassName();

        try {
            UIManager.setLookAndFeel(lafName);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ButtonGroup createButtonGroup(AbstractButton... buttons) {

        ButtonGroup bg = new ButtonGroup();
        for (AbstractButton button : buttons) {
            bg.add(button);
        }

        return bg;
    }

    public static JPanel createBorderPanel(Component northComp, Component centerComp, Component southComp) {
        return createBorderPanel(northComp, centerComp, southComp, 0, 0);
    }

    /**
     * Null arguments leave their region empty; gaps are in pixels and the panel is non-opaque.
     */
    public static JPanel createBorderPanel(Component northComp, Component centerComp, Component southComp, int widthGap, int heightGap) {
        JPanel panel = new JPanel(new BorderLayout(widthGap, heightGap));

        if (northComp != null) {
            panel.add(northComp, BorderLayout.NORTH);
        }

        if (centerComp != null) {
            panel.add(centerComp, BorderLayout.CENTER);
        }

        if (southComp != null) {
            panel.add(southComp, BorderLayout.SOUTH);
        }

        panel.setOpaque(false);
        return panel;
    }

    public static JPanel createNorthPanel(Component c) {
        return createBorderPanel(c, null, null);
    }

    public static JPanel createCenterPanel(Component c) {
        return createBorderPanel(null, c, null);
    }

    public static JPanel createSouthPanel(Component c) {
        return createBorderPanel(null, null, c);
    }

    /**
     * Transparent panel with a Y-axis BoxLayout; each helper appends a row built by the matching
     * WindowUtils method.
     */
    public static class VerticalBoxPanel extends JPanel {
        public VerticalBoxPanel() {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setOpaque(false);
        }

        public void alignLeft(JComponent c) {
            add(WindowUtils.alignLeft(c));
        }

        public void indentLeft(JComponent comp, int indent) {
            add(WindowUtils.indentLeft(comp, indent));
        }

        public void indentLeft(String s, int indent) {
            add(WindowUtils.indentLeft(s, indent));
        }

        /**
         * Adds a vertical strut, so strutWidth sets a height in pixels.
         */
        public void strut(int strutWidth) {
            add(Box.createVerticalStrut(strutWidth));
        }

        public void alignLeft(String s) {
            add(WindowUtils.alignLeft(s));
        }

        /**
         * Appends a left-aligned horizontal box of args via align.
         */
        public void alignLeft(Object... args) {
            WindowUtils.alignLeft(this, args);
        }

        /**
         * Appends a centre-aligned horizontal box of args via align.
         */
        public void alignCenter(Object... args) {
            WindowUtils.alignCenter(this, args);
        }

    }

}
