/*
 * Provides a tabbed pane whose tabs each carry a small close button and can be renamed from a
 * right-click menu. Each tab's plain title is kept as the name of its component. updateTabTitles
 * redraws every title from those names and makes only the selected one bold through HTML; it runs
 * on every selection change and after a rename. A replacement tab UI left-aligns the labels,
 * installs a layout that places one close button inside the right edge of each tab, and listens
 * for mouse releases on the pane to show the rename menu.
 */
package edu.cmu.casos.OraUI.mainview;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicTabbedPaneUI;
import javax.swing.text.View;

public class JTabbedPaneWithButtons extends JTabbedPane
{

    /**
     * Owner frame for the rename input dialog.
     */
    private JFrame parent;

    public JTabbedPaneWithButtons(JFrame parent)
    {
        this.parent = parent;
        // The UI's layout is what registers the mouse listener on this pane, so installing the UI
        // also enables right-click renaming.
        setUI(new ReplacementTabbedUI());
        getModel().addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                updateTabTitles();
            }
        });
    }

    @Override
    public void addTab(String title, Component component)
    {
        // The component name is the source of truth for the title, since the displayed title may
        // be wrapped in HTML bold tags.
        component.setName(title); // Set alias of component for retrieval
        super.addTab(title, component);
    }
    
    private void updateTabTitles()
    {
        // Make selected tab bold
        int selectedIndex = getSelectedIndex();
        // Every title is rewritten, not just the newly selected one, so the previously selected
        // tab loses its bold.
        for (int i = 0; i < getTabCount(); i++) {
            String componentName = getComponentAt(i).getName();
            if (selectedIndex == i) {
                setTitleAt(getSelectedIndex(), "<html><b>"+componentName+"</b>");
            } else {
                setTitleAt(i, componentName);
            }
        }

    }

    class ReplacementTabbedUI extends BasicTabbedPaneUI implements MouseListener
    {

        /**
         * Overriding this method allows us to use a custom Layout Manager.
         * Overrides:
         * createLayoutManager in class javax.swing.plaf.basic.BasicTabbedPaneUI
         * Returns:
         * new LayoutManger.
         */
        @Override
        protected LayoutManager createLayoutManager()
        {
            return new CloseTabLayout();
        }

        /**
         * Calculates the area of the tab title's text.  Also calculates the
         * area of the tab icon (if one exists) and the tab itself.
         * Overrides:
         * layoutLabel in class javax.swing.plaf.basic.BasicTabbedPaneUI
         * Parameters:
         * tabPlacement - the position of tabs (top, right, left, bottom).
         * metrics - object used to determine the size of the rendered text.
         * title - the text that is rendered in the tab.
         * icon - the icon that is rendered in the tab.
         * tabRect - the area of the tab (text and icon and insets).
         * iconRect - the area of just the icon.
         * textRect - the area of just the text.
         * isSelected - whether or not the tab is selected.
         * Throws: 
         * None
         * 
         */
        @SuppressWarnings("deprecation")
        @Override
        protected void layoutLabel(int tabPlacement,
                FontMetrics metrics, int tabIndex,
                String title, Icon icon,
                Rectangle tabRect, Rectangle iconRect,
                Rectangle textRect, boolean isSelected)
        {
            // Text and icon origins are reset first because layoutCompoundLabel fills these
            // rectangles in afresh.
            textRect.x = textRect.y = iconRect.x = iconRect.y = 0;

            // The tab's HTML view is set as the pane's "html" property only around the layout
            // call, so layoutCompoundLabel measures the rendered HTML title; it is cleared again
            // right after.
            View v = getTextViewForTab(tabIndex);
            if (v != null) {
                tabPane.putClientProperty("html", v);
            }

            // The layout box starts 5 pixels right of the tab's left edge, and the label is
            // aligned LEFT rather than centered, leaving the right end of the tab free for the
            // close button.
            Rectangle rect = new Rectangle(tabRect.x + 5, tabRect.y, tabRect.width,
                    tabRect.height);

            SwingUtilities.layoutCompoundLabel(tabPane,
                    metrics, title, icon,
                    SwingUtilities.CENTER,
                    SwingUtilities.LEFT,
                    SwingUtilities.CENTER, SwingUtilities.TRAILING, rect,
                    iconRect, textRect, textIconGap);

            tabPane.putClientProperty("html", null);

            // The base UI's selection shifts are applied after layout, moving icon and text
            // together.
            int xNudge = getTabLabelShiftX(tabPlacement, tabIndex, isSelected);
            int yNudge = getTabLabelShiftY(tabPlacement, tabIndex, isSelected);
            iconRect.x += xNudge;
            iconRect.y += yNudge;
            textRect.x += xNudge;
            textRect.y += yNudge;
        }

        /**
         * Keeps a pool of close buttons that only grows; buttons beyond the tab count are taken
         * off the pane but kept for reuse.
         */
        class CloseTabLayout extends BasicTabbedPaneUI.TabbedPaneLayout
        {

            private static final int BUTTON_SIZE = 15;
            private List<JButton> closeButtons = new ArrayList<JButton>();
            public Component parentFrame;

            public CloseTabLayout()
            {
                super();
                // Registers the enclosing UI as the pane's mouse listener, which is how a
                // right-click reaches mouseReleased.
                tabPane.addMouseListener(ReplacementTabbedUI.this);
                tabPane.setToolTipText("Right-click to rename tab");
            }

            @Override
            public void layoutContainer(Container parent)
            {
                super.layoutContainer(parent);
                parentFrame = parent;
                // Buttons are created for new tab positions, and each one's action closes the tab
                // at the index it was created for, so button i always closes whatever tab sits at
                // position i.
                while (tabPane.getTabCount() > closeButtons.size()) {
                    closeButtons.add(new CloseButton(closeButtons.size()));
                }
                int i = 0;
                Rectangle rect = new Rectangle();
                for (i = 0; i < tabPane.getTabCount(); i++) {
                    rect = getTabBounds(i, rect);
                    JButton button = closeButtons.get(i);
                    button.setSize(BUTTON_SIZE, BUTTON_SIZE);
                    // Places the 15-pixel button with its right edge 10 pixels inside the tab's: a
                    // tab at x=100 with width 120 puts the button at x=195, ending at 210. The y
                    // offset centers it, for example (24 - 15) / 2 = 4 in a 24-pixel-high tab.
                    int x = rect.x + (rect.width - 10 - button.getWidth());
                    int y = rect.y + (rect.height - button.getHeight()) / 2;
                    button.setLocation(x, y);
                    // Because CloseButton is a UIResource, JTabbedPane adds it as a plain child
                    // rather than as a new tab.
                    tabPane.add(button);
                }
                // Here i equals the tab count, and any pooled buttons past it are taken off the
                // pane, as after a tab closes.
                while (i < closeButtons.size()) {
                    tabPane.remove(closeButtons.get(i));
                    i++;
                }
            }

            /**
             * The action performed when a tab's close button is pressed.
             *
             */
            class CloseButtonAction extends AbstractAction
            {

                int index;

                public CloseButtonAction(int index)
                {
                    super("X");
                    this.index = index;
                }

                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Removes by position, so it closes the tab currently at this index rather
                    // than a particular component.
                    tabPane.remove(index);
                }
            }

            /**
             * The instance of JButton must be custom made because we show
             * the border and turn the foreground red when the mouse is hovered
             * over the button, and hide the border with a black foreground otherwise.
             *
             */
            class CloseButton extends JButton implements UIResource
            {

                public CloseButton(int index)
                {
                    super(new CloseButtonAction(index));
                    setBorder(new LineBorder(Color.gray));
                    setBorderPainted(false);
                    setToolTipText("Close this tab");
                    setMargin(new Insets(2, 2, 2, 2));
                    addMouseListener(new MouseAdapter()
                    {
                        @Override
                        public void mouseEntered(MouseEvent e)
                        {
                            setBorderPainted(true);
                            setForeground(new Color(255, 0, 0));
                            repaint();
                        }

                        @Override
                        public void mouseExited(MouseEvent e)
                        {
                            setBorderPainted(false);
                            setForeground(new Color(0, 0, 0));
                            repaint();
                        }
                    });
                }

                @Override
                public void paint(Graphics g)
                {
                    final int pad = 4;
                    //border drawing
                    paintBorder(g);
                    //X drawing
                    int w = getWidth() - pad;
                    // For a 15-pixel button the lines run from 4 to 11 on both axes.
                    int h = getHeight() - pad;
                    int x = pad;
                    int y = pad;

                    // Make the "x" thicker than the default line width.
                    Graphics2D graphics2D = (Graphics2D) g;
                    graphics2D.setStroke(new BasicStroke(2));
                    g.drawLine(x, y, w, h);
                    g.drawLine(x, h, w, y);
                }
            }
        }
        

        // For MouseListener
        @Override
        public void mouseClicked(MouseEvent me)
        {
        }

        @Override
        public void mouseEntered(MouseEvent me)
        {
        }

        @Override
        public void mouseExited(MouseEvent me)
        {
        }

        @Override
        public void mousePressed(MouseEvent me)
        {
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
            // Only a popup-trigger release opens the menu, and only when it falls on an actual
            // tab.
            if (!e.isPopupTrigger()) {
                return;
            }
            int index = tabForCoordinate(JTabbedPaneWithButtons.this, e.getX(), e.getY());
            if (index < 0) {
                return;
            }
            JPopupMenu popupMenu = new JPopupMenu();
            JMenuItem menuItem = new JMenuItem("Rename Tab");
            menuItem.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent ae)
                {
                    renameTab(index);
                }
            });
            popupMenu.add(menuItem);
            popupMenu.show(JTabbedPaneWithButtons.this, e.getX(), e.getY());
        }

        /**
         * A cancelled dialog returns null and leaves the name alone. An accepted one renames the
         * component and redraws all titles, so the selected tab stays bold.
         */
        protected void renameTab(int index)
        {
            String title = getComponentAt(index).getName();
            String newTitle = JOptionPane.showInputDialog(parent, "Enter a new name for this tab.", title);
            if (newTitle == null) {
                return;
            }
            getComponentAt(index).setName(newTitle);
            updateTabTitles();
        }
    }
}
