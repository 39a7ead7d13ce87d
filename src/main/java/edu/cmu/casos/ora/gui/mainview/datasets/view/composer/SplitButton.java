package edu.cmu.casos.ora.gui.mainview.datasets.view.composer;

import edu.cmu.casos.ora.OraConstants;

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
 * SplitButton is a specialized button that looks like a JButton but has a second button which
 * when pressed, displays a popupmenu in which there can be multiple actions.
 */
public class SplitButton extends JButton {
    /**
     * Labels laid out inside the button; the popup is shown when the arrow region is released.
     */
    private final JLabel icon;
    private final JLabel titleLabel;
    private final JLabel downArrow;
    private final JPopupMenu menu = new JPopupMenu();
    private boolean popupMenuOnly;
    private ActionListener popupMenuOnlyActionListener;
    private EventListener eventListener;
    private boolean showPopupSameWidthAsButton = false;

    public SplitButton(String title, ImageIcon imgIcon) {
        this.icon = new JLabel(imgIcon);
        this.downArrow = new JLabel(OraConstants.DOWN_ARROW, SwingConstants.RIGHT);
        this.titleLabel = new JLabel(title);
        this.popupMenuOnly = false;
        this.popupMenuOnlyActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                displayPopupMenu();
            }
        };

        // Glue between title and arrow pushes the arrow to the right edge when the button is wider
        // than preferred.
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(icon);
        add(Box.createHorizontalStrut(4));
        add(titleLabel);
        add(Box.createHorizontalStrut(7));
        add(Box.createGlue());
        add(downArrow);
        // Caps the width at the preferred size computed from the labels added so far.
        setMaximumSize(getPreferredSize());
    }

    public SplitButton(String title) {
        this(title, null);
    }

    public boolean isShowPopupSameWidthAsButton() {
        return showPopupSameWidthAsButton;
    }

    public void setShowPopupSameWidthAsButton(boolean showPopupSameWidthAsButton) {
        this.showPopupSameWidthAsButton = showPopupSameWidthAsButton;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void clearEventListener() {
        eventListener = null;
    }

    public void setIcon(ImageIcon imgIcon) {
        // BorderLayout.WEST has no effect under the BoxLayout used here; the label is just
        // appended after the arrow.
        add(new JLabel(imgIcon), BorderLayout.WEST);
    }


    public boolean isAlwaysDropdown() {
        return popupMenuOnly;
    }

    /**
     * In dropdown-only mode a click anywhere opens the popup through the regular action event, in
     * addition to any mouse listeners added by addActionListener.
     */
    public void setAlwaysDropdown(boolean popupMenuOnly) {
        this.popupMenuOnly = popupMenuOnly;

        if (popupMenuOnly) {
            super.addActionListener(popupMenuOnlyActionListener);
        } else {
            super.removeActionListener(popupMenuOnlyActionListener);
        }
    }

    public void clearMenuItems() {
        menu.removeAll();
    }

    public int getMenuItemCount() {
        return menu.getComponentCount();
    }

    public void addMenuItem(JMenuItem item) {
        menu.add(item);
    }

    public void addSeparator() {
        menu.addSeparator();
    }

    public void addMenuItem(Action action) {
        addMenuItem(new JMenuItem(action));
    }

    /**
     * Enable this button and its components (i.e. icon, text and down arrow).
     */
    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        for (int i = 0; i < getComponentCount(); i++) {
            getComponent(i).setEnabled(b);
        }
    }

    /**
     * Add an action listener to this button. Here we don't delegate to the super class's
     * addActionListener because we do not want the ActionListener to be called when the user
     * clicks on the down arrow. Instead, we add a MouseAdapter to determine which region of
     * this button the user pressed and pass onto the appropriate ActionListener.
     */
    @Override
    public void addActionListener(final ActionListener a) {
        addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                if (!isEnabled() || !contains(e.getPoint())) {
                    // disabled, or pressed on the button and released elsewhere: nothing to do
                    return;
                }
                if (isWithinDownArrow(e)) {
                    // pressed down arrow: display the popup menu
                    displayPopupMenu();
                } else {
                    // pressed regular button: notify listener
                    a.actionPerformed(null);
                }
            }
        });
    }

    // The down arrow region spans the arrow, the right margin and 5 extra pixels.
    private boolean isWithinButton(MouseEvent e) {
        // Example: width 120, arrow 10, right margin 14 gives a button region of x < 91.
        return (e.getX() < getWidth() - (downArrow.getWidth() + getMargin().right + 5));
    }

    private boolean isWithinDownArrow(MouseEvent e) {
        return !isWithinButton(e);
    }

    private void displayPopupMenu() {
        // Lets the owner rebuild the items right before each display.
        if (this.eventListener != null)
            this.eventListener.createMenuItems();
        Dimension popupMenuSize = menu.getPreferredSize();
        Dimension buttonSize = getSize();
        if (isShowPopupSameWidthAsButton()) {
            // Never narrower than the button, but a wider menu keeps its own width.
            popupMenuSize = new Dimension(Math.max(buttonSize.width, popupMenuSize.width), popupMenuSize.height);
            menu.setPopupSize(popupMenuSize);
        }
        // Opens directly below the button, aligned with its left edge.
        menu.show(this, 0, buttonSize.height);
    }

    public interface EventListener {
        void createMenuItems();
    }
}
