package edu.cmu.casos.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A set of helper functions for laying out and aligning Swing components.
 */
public class WindowUtils {
	/**
	 * Where align places the row of components inside its container.
	 */
	public enum Location {
		CENTER, RIGHT, LEFT, TOP
	}

	/**
	 * Returns a JComponent suitable for use as part of any Swing container
	 * using BorderLayout with the contents (Components) wrapped in Location
	 * form. Valid Location values are CENTER, RIGHT, LEFT, TOP
	 * </p>
	 * Use wrap() to make a raw JComponent with no borders (using a JPanel),
	 * thus making the container do all the alignment. Use align() if you have
	 * an existing JComponent and want to position it in the given Location.
	 */
	public static JComponent wrap(Location location, Object... components) {
		return wrap(createList(components), location);
	}

	public static JComponent wrap(List<Object> components, Location location) {
		JPanel p = new JPanel();
		p.setOpaque(false);
		return align(p, components, location);
	}

	/**
	 * Wraps the given components in a JComponent, aligned according to the
	 * given Location.<p/>
	 * If the components are a String, the String is turned into a JLabel.  
	 * If Integer, a horizontal strut of that width is inserted.
	 * 
	 * Returns the given JComponent alignment properties set.
	 */
	public static JComponent align(JComponent p, List<Object> components,
			Location location) {
		Box box = new Box(BoxLayout.X_AXIS);
		for (int i = 0; i < components.size(); i++) {
			Object o = components.get(i);
			// After the first item, each item gets a 3-pixel gap before it; an Integer strut
			// supplies its own gap instead.
			boolean separator = i > 0;
			Component c = null;

			if (o instanceof String)
				c = new JLabel((String) o);
			else if (o instanceof Integer) {
				c = Box.createHorizontalStrut((Integer) o);
				separator = false;
			} else if (o instanceof Component) {
				c = (Component) o;
			}
			if (separator)
				box.add(Box.createHorizontalStrut(3));
			// Objects that are not a String, Integer or Component leave c null, and adding null
			// throws.
			box.add(c);
		}

		// The old layout of p is replaced, but its existing children are not removed.
		switch (location) {
		case CENTER:
			p.setLayout(new FlowLayout());
			p.add(box); //defaults to CENTER alignment
			break;
		case LEFT:
			p.setLayout(new BorderLayout());
			p.add(box, BorderLayout.WEST);
			break;
		case RIGHT:
			p.setLayout(new BorderLayout());
			p.add(box, BorderLayout.EAST);
			break;
		case TOP:
			p.setLayout(new BorderLayout());
			p.add(box, BorderLayout.NORTH);
			break;
		}
	
		return p;
	}

	/**
	 * Copies into a new ArrayList so the list can be changed later.
	 */
	public static List<Object> createList(Object... list) {
		List<Object> components = new ArrayList<Object>();
		for (Object o : list)
			components.add(o);
		return components;
	}

	public static JComponent wrapTop(List<Object> components) {
		return wrap(components, Location.TOP);
	}

	public static JComponent wrapTop(Object... components) {
		return wrapTop(createList(components));
	}

	public static JComponent wrapCenter(List<Object> components) {
		return wrap(components, Location.CENTER);
	}

	public static JComponent wrapCenter(Object... components) {
		return wrapCenter(createList(components));
	}

	public static JComponent wrapRight(List<Object> components) {
		return wrap(components, Location.RIGHT);
	}

	public static JComponent wrapRight(Object... components) {
		return wrapRight(createList(components));
	}

	public static JComponent wrapLeft(Object... components) {
		return wrapLeft(createList(components));
	}

	public static JComponent wrapLeft(List<Object> components) {
		JComponent container = wrap(components, Location.LEFT);
		// Sets left alignment so the container lines up on the left inside a vertical BoxLayout.
		container.setAlignmentX(Component.LEFT_ALIGNMENT);
		return container;
	}

	/**
	 * Despite its name, this uses the location passed in and returns nothing.
	 */
	public static void alignLeft(JComponent p, Location location,
			Object... components) {
		align(p, createList(components), location);
	}

	public static JLabel alignLeft(String text) {
		return alignLeft(new JLabel(text));
	}

	public static <T extends JComponent> T alignLeft(T comp) {
		comp.setAlignmentX(Component.LEFT_ALIGNMENT);
		return comp;
	}

	public static <T extends JComponent> T alignCenter(T comp) {
		comp.setAlignmentX(Component.CENTER_ALIGNMENT);
		return comp;
	}

	public static <T extends JComponent> T alignRight(T comp) {
		comp.setAlignmentX(Component.RIGHT_ALIGNMENT);
		return comp;
	}

	public static <T extends JComponent> T alignXByValue(T comp, float value) {
		comp.setAlignmentX(value);
		return comp;
	}

	public static Box indentLeft(JComponent comp, int px) {
		comp.setAlignmentX(Component.LEFT_ALIGNMENT);
		Box box = Box.createHorizontalBox();
		box.add(Box.createHorizontalStrut(px));
		box.add(comp);
		box.setAlignmentX(Component.LEFT_ALIGNMENT);
		return box;
	}

	public static JComponent fixSize(JComponent comp, int width, int height) {
		return fixSize(comp, new Dimension(width, height));
	}

	/**
	 * Fix the size of a collection of Buttons so that the widths and heights
	 * are all the same, so when the buttons change their text, they do not
	 * effect the layout. Has no effect on objects other than Buttons.
	 * <p> 
	 * For this function to be effective, it must know the Font and Graphics2D
	 * that these buttons will use or have been using.
	 * 
	 * @param g
	 * 		the Graphics2D object used to get the FontRenderContext
	 * @param font
	 * 		the Font that the buttons must fit
	 * @param buttons
	 * 		the list of buttons (likely, of the same type)
	 */
	public static <T extends AbstractButton> void fixButtonSize(Graphics2D g, Font font, List<T> buttons) {
		if (g == null || font == null)
			return;
		FontRenderContext frc = g.getFontRenderContext();
		if (frc == null)	
			return;
		// Finds the largest text bounds among the buttons; each button's text must not be null.
		int height = 0;
		int width = 0;
		for	(T b : buttons) {
			Rectangle2D bounds = font.getStringBounds(b.getText(), frc);
			height = Math.max(height, (int) bounds.getHeight());
			width = Math.max(width, (int) bounds.getWidth());
		}
		// The shared size is twice the widest text and 1.5 times the tallest, e.g. text 40x12
		// gives 80x18.
		Dimension size = new Dimension(2 * width, (int) (height * 1.5));
		for	(T b : buttons)
			fixSize(b, size);
	}

	public static JComponent fixSize(JComponent comp, Dimension d) {
		// Setting preferred, minimum and maximum to the same size keeps layouts from stretching or
		// shrinking the component.
		comp.setPreferredSize(d);
		comp.setMinimumSize(d);
		comp.setMaximumSize(d);
		return comp;
	}

	public static void setOpaqueRecursive(JComponent panel, boolean opaque) {
		panel.setOpaque(opaque);
		for (int i = 0; i<panel.getComponentCount(); i++) {
			// Recurses only through JComponent children; plain AWT children and their subtrees are
			// skipped.
			if (panel.getComponent(i) instanceof JComponent)
				setOpaqueRecursive((JComponent) panel.getComponent(i), opaque);
		}
	}
	
	public static void setNativeLookAndFeel() {
		String className = UIManager.getSystemLookAndFeelClassName();
		try {
			UIManager.setLookAndFeel(className);
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
	}
}
