package edu.cmu.casos.OraUI.mainview.datasets.view.composer;

import edu.cmu.casos.OraUI.OraConstants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * The standard JButton does not allow for a split effect.
 * This is a JButton with all the bells and whistles of a JButton
 * but with a split that causes a POPUP menu to be visible.
 */
@SuppressWarnings("serial")
public class SplitButton extends JButton {
	private final JLabel icon;

	private final JLabel titleLabel;
	private final JLabel downArrow;
	private final JPopupMenu menu = new JPopupMenu();
	private boolean popupMenuOnly;
	private ActionListener popupMenuOnlyActionListener;
	private EventListener eventListener;

	public SplitButton(String title, ImageIcon icon) {
		super();
		this.icon = new JLabel(icon);
		this.downArrow = new JLabel(OraConstants.DOWN_ARROW, SwingConstants.RIGHT);
		this.titleLabel = new JLabel(title);
		this.popupMenuOnly = false;
		this.popupMenuOnlyActionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				displayPopupMenu();
			}
		};

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(this.icon);
		add(Box.createHorizontalStrut(4));
		add(titleLabel);
		add(Box.createHorizontalStrut(7));
		add(Box.createGlue());
		add(downArrow);
	}

	public SplitButton(String title) {
		this(title, null);
	}

	public void setEventListener(EventListener eventListener) {
		this.eventListener = eventListener;
	}

	public void clearEventListener() {
		this.eventListener = null;
	}

	public void setIcon(ImageIcon icon) {
		// The layout is a BoxLayout, so the WEST constraint has no effect and the new label is
		// added after the existing components.
		this.add(new JLabel(icon), BorderLayout.WEST);
	}

	public boolean isAlwaysDropdown() {
		return this.popupMenuOnly;
	}

	public void setAlwaysDropdown(boolean popupMenuOnly) {
		this.popupMenuOnly = popupMenuOnly;
		if (popupMenuOnly) {
			// Goes through super so the listener fires on a normal click of the whole button; the
			// overridden method would split clicks by area instead.
			super.addActionListener(this.popupMenuOnlyActionListener);
		} else {
			super.removeActionListener(this.popupMenuOnlyActionListener);
		}
	}

	public void clearMenuItems() {
		menu.removeAll();
	}

	public void addMenuItem(JMenuItem menuItem) {
		menu.add(menuItem);
	}

	public void addSeperator() {
		menu.addSeparator();
	}

	public void addMenuItem(Action action) {
		addMenuItem(new JMenuItem(action));
	}

	public void setEnabled(boolean b) {
		super.setEnabled(b);
		// Child labels are disabled as well, so the icon, title and arrow grey out with the
		// button.
		for (int i = 0; i < this.getComponentCount(); i++) {
			this.getComponent(i).setEnabled(b);
		}
	}

	@Override
	public void addActionListener(final ActionListener action) {
		// Each listener gets its own mouse listener; only a release over the enabled button counts,
		// and one over the arrow area opens the menu and never reaches the action. A null event is
		// passed to the action.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if (!isEnabled() || !contains(e.getPoint())) {
					return;
				}
				if (isWithinDownArrow(e)) {
					displayPopupMenu();
				} else {
					action.actionPerformed(null);
				}
			}
		});
	}

	private boolean isWithinButton(MouseEvent e) {
		// The arrow area is the arrow label's width plus the right margin plus 5 pixels, measured
		// from the right edge. For example, a 100 wide button with a 10 wide arrow and margin 10
		// starts the arrow area at x = 75.
		return e.getX() < (getWidth() - (downArrow.getWidth() + getMargin().right + 5));
	}

	private boolean isWithinDownArrow(MouseEvent e) {
		return !isWithinButton(e);
	}

	private void displayPopupMenu() {
		// The listener can refill the menu just before it is shown.
		if (eventListener != null) eventListener.createMenuItems();
		Dimension menuSize = menu.getPreferredSize();
		Dimension buttonSize = getSize();
		// The menu is made at least as wide as the button and opens directly below it.
		menu.setPopupSize(new Dimension(Math.max(buttonSize.width, menuSize.width), menuSize.height));
		menu.show(this, 0, buttonSize.height);
	}

	public interface EventListener {
		void createMenuItems();
	}

}
