/*
 * Keeps a vertical list of caller components, each wrapped in a row with a delete button that
 * removes that row when clicked. After every add or remove, updatedComponentPosition is called
 * with each remaining component and its index, then the panel is revalidated and repainted. In the
 * base class that hook is empty. An optional new button passed to the constructor sits under the
 * list; its listeners are managed here, but adding items is left to them. The class is not a
 * component itself: callers place the panel from getPanel.
 */
package edu.cmu.casos.Utils.controls;

import com.jidesoft.icons.IconsFactory;

import edu.cmu.casos.OraUI.OraConstants;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Easy way to maintain a list, but allow adding and deleting
 */
public class DeleteButtonPanel<T extends Component> {

    private final JPanel panel = new JPanel(new BorderLayout());
    private final Box box = Box.createVerticalBox();
    private String deleteButtonToolTipText = "Remove this item";
    /**
     * Null with the no-argument constructor, so the listener methods then do nothing.
     */
    private final JButton newButton;

    public DeleteButtonPanel() {
        panel.add(box, BorderLayout.NORTH);
        newButton = null;
    }

    public DeleteButtonPanel(JButton newButton) {
        this.newButton = newButton;
        // One filling column and two preferred-height rows: the list on top and the new button
        // below, centered horizontally and aligned to the top.
        double[][] size = new double[][]{{TableLayout.FILL}, {TableLayout.PREFERRED, TableLayout.PREFERRED}};
        JPanel p = new JPanel(new TableLayout(size));
        p.add(box, "0,0");
        p.add(newButton, "0,1,c,t");
        panel.add(p, BorderLayout.NORTH);
    }

    public void addNewButtonActionListener(ActionListener actionListener) {
        if (newButton != null) {
            newButton.addActionListener(actionListener);
        }
    }

    public void removeNewButtonActionListener(ActionListener actionListener) {
        if (newButton != null) {
            newButton.removeActionListener(actionListener);
        }
    }

    public void setDeleteButtonToolTipText(String deleteButtonToolTipText) {
        this.deleteButtonToolTipText = deleteButtonToolTipText;
    }

    public JPanel getPanel() {
        return panel;
    }

    /**
     * Returns the same component, so a caller can create and add it in one expression.
     */
    public T addComponent(T component) {
        box.add(new InnerPanel(component));
        revalidateAndRepaint();
        return component;
    }

    public int getComponentCount() {
        return box.getComponentCount();
    }

    /**
     * Empty hook, called with each component's current index after every add or remove.
     */
    public void updatedComponentPosition(T component, int index) {
    }

    public T getComponent(int index) {
        // The cast holds because addComponent is the only thing that adds to the box; an
        // out-of-range index throws from Container.getComponent.
        return ((InnerPanel) box.getComponent(index)).getUserComponent();
    }

    public List<T> getComponentList() {
        List<T> result = new ArrayList<T>();
        for (int i = 0; i < getComponentCount(); i++) {
            result.add(getComponent(i));
        }
        return result;
    }

    private void remove(InnerPanel p) {
        box.remove(p);
        revalidateAndRepaint();
    }

    private void revalidateAndRepaint() {
        // Indexes are renumbered from 0 each time, so after the middle of three rows is removed,
        // the remaining two get 0 and 1.
        int index = 0;
        for (T component : getComponentList()) {
            updatedComponentPosition(component, index++);
        }
        panel.revalidate();
        panel.repaint();
    }

    public static void main(String[] args) {
        JFrame frame = new JFrame("HelloWorldSwing");
        final DeleteButtonPanel<JLabel> outer = new DeleteButtonPanel<JLabel>(new JButton("Add a new one"));
        outer.addComponent(new JLabel("Sam Sample is writing this sentence to test hte length of the sentence."));
        outer.addComponent(new JLabel("Thomas"));
        outer.addComponent(new JLabel("Paul"));

        outer.addNewButtonActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                outer.addComponent(new JLabel("Johnny"));
            }
        });

        JPanel result = new JPanel(new BorderLayout());
        result.add(outer.getPanel(), BorderLayout.NORTH);
        frame.getContentPane().add(result);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    private class InnerPanel extends JPanel {

        private final T userComponent;
        private final JButton deleteButton = new DeleteButton();

        InnerPanel(T userComponent) {
            this.userComponent = userComponent;
            // The tooltip text is read when the row is built, so setDeleteButtonToolTipText
            // affects only rows added afterwards.
            deleteButton.setToolTipText(deleteButtonToolTipText);
            deleteButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Removes this row from the outer list, which then renumbers the rest.
                    DeleteButtonPanel.this.remove(InnerPanel.this);
                }
            });
            // The user component fills the width, then a 3-pixel gap, then the delete button at
            // its preferred size, aligned right and top.
            double[][] size = new double[][]{{TableLayout.FILL, 3, TableLayout.PREFERRED}, {TableLayout.FILL}};
            setLayout(new TableLayout(size));
            add(userComponent, "0,0");
            add(deleteButton, "2,0,r,t");
        }

        public T getUserComponent() {
            return userComponent;
        }
    }

    /**
     * An &quot;X&quot; that does nothing until some Listener is added.
     */
    public static class DeleteButton extends JButton {

        /**
         * Loaded once and shared by all delete buttons.
         */
        static final ImageIcon deleteIcon = new ImageIcon(OraConstants.IMAGE_FOLDER + "close_icon_16x16.png");

        public DeleteButton() {
            this(16);
        }

        public DeleteButton(int size) {
            // The icon is scaled to size by size, and the preferred size matches it, so the button
            // is no larger than its icon.
            super(IconsFactory.getScaledImage(null, deleteIcon, size, size));
            setPreferredSize(new Dimension(size, size));
            setBorderPainted(false);
            setContentAreaFilled(false);
            setFocusPainted(true);
        }
    }
}
