package edu.cmu.casos.script;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * GlassPane is a class that allows for the tricky drag duplication and positioning that must occur.
 * By providing a glass pane or surface to draw TasksButtons on which serve as an extra layer (actually the
 * top layer) on top of the rest of the components. Because of this layer, it is possible to draw TaskButtons
 * over components and still have them remain on top. Also, since mouse events don't go through the top
 * layer, it is possible to still see what's underneath.
 * 
 */
public class GlassPane extends JPanel {
    private static final Color DROP_INDICATOR_COLOR = new Color(0, 0, 0);
    private static final int DROP_INDICATOR_WIDTH = 6;
    private static final int DROP_INDICATOR_ARC_WIDTH = 10;
    private static final int DROP_INDICATOR_ARC_HEIGHT = 10;
    private TaskButton draggedTaskButton = null;
    private TagBlock draggedTagBlock = null;
    private Point positionOffset = null;
    private JTabbedPane tabbedPane = null;
    private JScrollPane tempScrollPane = null;
    private JPanel tempPanel = null;
    /**
     * True when the indicator sits on the nearest block's top edge, false when it sits on its
     * bottom edge.
     */
    private boolean topTrueBottomFalse = true; //needed to know where the drop will occur in component
    /**
     * Screen coordinates while the drop index is found, then changed to pane coordinates to place
     * the dragged image.
     */
    private int MouseX = 0;
    private int MouseY = 0;
    /**
     * -1 means the pointer is outside the scroll pane. Otherwise it is an insertion position from
     * 0 to the panel's component count.
     */
    private int dropIndex = -1;
    private int dropCoordinateX = 0;
    private int dropCoordinateY = 0;

    /**
     * FakeMouseHandler ignores every mouse event it receives, so that the
     * glass pane absorbs mouse events instead of letting them reach the
     * components underneath.
     * 
     * 
     */
    private class FakeMouseHandler implements MouseListener {
        @Override
        public void mouseClicked(MouseEvent e) {
        }

        @Override
        public void mouseEntered(MouseEvent e) {
        }

        @Override
        public void mouseExited(MouseEvent e) {
        }

        @Override
        public void mousePressed(MouseEvent e) {
        }

        @Override
        public void mouseReleased(MouseEvent e) {
        }
    }

    /**
     * Creates a GlassPane.
     * 
     * @param tabbedPane
     */
    GlassPane (JTabbedPane tabbedPane) {
        this.tabbedPane = tabbedPane;
        // Not opaque, so the components underneath stay visible during a drag.
        this.setOpaque(false);
        // A glass pane with a mouse listener receives the mouse events, so this empty handler
        // keeps them from reaching the components below.
        this.addMouseListener(new FakeMouseHandler());
    }

    /**
     * Sets the currently dragged TaskButton.
     * 
     * @param taskButton
     */
    public void setDraggedTaskButton (TaskButton taskButton) {
        draggedTaskButton = taskButton;
        // Only one item is dragged at a time. Setting one clears the other.
        draggedTagBlock = null;
    }

    /**
     * Sets the currently dragged TagBlock.
     * 
     * @param tagBlock
     */
    public void setDraggedTagBlock (TagBlock tagBlock) {
        draggedTagBlock = tagBlock;
        draggedTaskButton = null;
    }

    /**
     * Sets the point offset of where the drag took place relative to the clicked component. This is needed so that
     * when a component is dragged, you see not only it and the drop marker but you also see it in the position you
     * dragged it at rather than at the top-left corner of the component. So if the drop begins in the middle of the
     * component, it also provides a coherent feedback by displaying the component at that position.
     * 
     * @param point
     */
    public void setPositionOffset (Point point) {
        positionOffset = point;
    }

    /**
     * Gets the dragged TaskButton.
     * 
     * @return TaskButton or null
     */
    public TaskButton getDraggedTaskButton () {
        return draggedTaskButton;
    }

    /**
     * Gets the dragged TagBlock.
     * 
     * @return TagBlock or null
     */
    public TagBlock getDraggedTagBlock () {
        return draggedTagBlock;
    }

    /**
     * Gets the current drop index.
     * 
     * @return int
     */
    public int getDropIndex () {
        return dropIndex;
    }

    /**
     * Sets the current drop index.
     * 
     * @param index
     */
    public void setDropIndex (int index) {
        dropIndex = index;
    }

    /**
     * Clears the dragged components when the glass pane is hidden.
     * 
     * @param state
     */
    @Override
    public void setVisible (boolean state) {
        // Hiding the pane ends the drag, so later paints draw nothing.
        if (!state) {
            draggedTaskButton = null;
            draggedTagBlock = null;
        }

        super.setVisible(state);
    }

    /**
     * Sets the drop index based on the current mouse location.
     */
    private void determineDropIndex () {
        int index = -1;
        // Assumes the selected tab is a JScrollPane whose view is a JPanel holding only TagBlocks.
        // Anything else fails the casts.
        tempScrollPane = (JScrollPane)tabbedPane.getComponentAt(tabbedPane.getSelectedIndex());
        tempPanel = ((JPanel)tempScrollPane.getViewport().getView());

        int topLeftX = 0;
        int topLeftY = 0;
        int bottomRightX = 0;
        int bottomRightY = 0;

        // Screen coordinates, to match the pointer position that MouseInfo reports.
        topLeftX = (int)tempScrollPane.getLocationOnScreen().getX();
        topLeftY = (int)tempScrollPane.getLocationOnScreen().getY();
        bottomRightX = topLeftX + (int)tempScrollPane.getSize().getWidth();
        bottomRightY = topLeftY + (int)tempScrollPane.getSize().getHeight();

        // Strict comparisons, so a pointer exactly on the pane's edge counts as outside and leaves
        // the index at -1.
        if (MouseX > topLeftX && MouseX < bottomRightX && MouseY > topLeftY && MouseY < bottomRightY) {
            TagBlock tempTagBlock = null;
            int minY = Integer.MAX_VALUE;
            // If the pointer is inside but no block is visible, the index stays 0.
            index = 0;

            for (int counter = 0; counter < tempPanel.getComponentCount(); counter++) {
                tempTagBlock = (TagBlock)tempPanel.getComponent(counter);

                // Hidden blocks are skipped but still counted, so the index is a position among
                // all children.
                if (tempTagBlock.isVisible()) {
                    topLeftX = (int)tempTagBlock.getLocationOnScreen().getX();
                    topLeftY = (int)tempTagBlock.getLocationOnScreen().getY();
                    // Uses preferred size, not current size, to find each block's edges.
                    bottomRightX = topLeftX + (int)tempTagBlock.getPreferredSize().getWidth();
                    bottomRightY = topLeftY + (int)tempTagBlock.getPreferredSize().getHeight();

                    // The nearest edge wins. Because the test is strict, a tie keeps the earlier
                    // edge. For example, a block at y 100 with height 20 and the pointer at 115:
                    // the top is 15 away and the bottom (120) is 5 away, so the index becomes
                    // counter + 1.
                    if (Math.abs(MouseY - topLeftY) < minY) {
                        index = counter;
                        minY = Math.abs(MouseY - topLeftY);
                        dropCoordinateX = topLeftX;	//leftmost position where drop indicator will appear
                        dropCoordinateY = topLeftY;	//vertical position where drop indicator will appear
                        topTrueBottomFalse = true;
                    }

                    if (Math.abs(MouseY - bottomRightY) < minY) {
                        index = counter + 1;
                        minY = Math.abs(MouseY - bottomRightY);
                        dropCoordinateX = topLeftX; //leftmost position where drop indicator will appear
                        dropCoordinateY = bottomRightY; //vertical position where drop indicator will appear
                        topTrueBottomFalse = false;
                    }
                }
            }
        }

        dropIndex = index;
    }

    /**
     * Draws the drop indicator and the dragging component.
     * 
     * @param graphics
     */
    @Override
    public void paintComponent (Graphics graphics) {
        // Antialiasing smooths the rounded indicator and the dragged image.
        RenderingHints renderingHints = new RenderingHints(
            RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON

        );
        Graphics2D g2 = (Graphics2D)graphics;
        g2.setRenderingHints(renderingHints);
        super.paintComponent(g2);

        BufferedImage draggedComponentImage = null;
        int topLeftY = 0;
        int bottomRightY = 0;

        if (draggedTaskButton != null) {
            draggedComponentImage = draggedTaskButton.getComponentImage();
        } else if (draggedTagBlock != null) {
            draggedComponentImage = draggedTagBlock.getComponentImage();
        } else {
            // With nothing dragged, nothing is drawn and the drop index is not recalculated.
            return;
        }

        // The drop index is recalculated on every repaint from the live pointer position.
        MouseX = (int)MouseInfo.getPointerInfo().getLocation().getX();
        MouseY = (int)MouseInfo.getPointerInfo().getLocation().getY();
        determineDropIndex();

        if (tempPanel != null && tempPanel.getComponentCount() > 0) {
            // Draws no indicator when the panel's only child is hidden.
            if (tempPanel.getComponentCount() != 1 || tempPanel.getComponent(0).isVisible()) {
                if (dropIndex >= 0) {
                    topLeftY = (int)tempScrollPane.getLocationOnScreen().getY();
                    bottomRightY = topLeftY + (int)tempScrollPane.getSize().getHeight();
                    // Centres the 6 px bar on the edge. An edge at y 120 gives a bar from 117 to
                    // 123.
                    dropCoordinateY = dropCoordinateY - DROP_INDICATOR_WIDTH / 2;

                    // Draws only when the bar's top lies strictly inside the scroll pane, above
                    // the horizontal scroll bar when that bar is shown.
                    if ((dropCoordinateY > topLeftY && dropCoordinateY < bottomRightY &&
                            !tempScrollPane.getHorizontalScrollBar().isVisible()) ||
                            (dropCoordinateY > topLeftY &&
                            dropCoordinateY < bottomRightY - tempScrollPane
                                    .getHorizontalScrollBar().getHeight() &&
                            tempScrollPane.getHorizontalScrollBar().isVisible())) {
                        int dropIndicatorWidth = DROP_INDICATOR_ARC_WIDTH;

                        // At the start of the list the bar matches the first block. At the end it
                        // matches the last block.
                        if (dropIndex == 0) {
                            dropIndicatorWidth = (int)tempPanel.getComponent(0).getPreferredSize().getWidth();
                        } else if (dropIndex == tempPanel.getComponentCount()) {
                            dropIndicatorWidth = (int)tempPanel.getComponent(dropIndex - 1).getPreferredSize().getWidth();
                        } else if (topTrueBottomFalse) {
                            dropIndicatorWidth = (int)tempPanel.getComponent(dropIndex).getPreferredSize().getWidth();

                            if (dropIndex + 1 < tempPanel.getComponentCount() &&
                                    dropIndicatorWidth < (int)tempPanel.getComponent(dropIndex + 1).getPreferredSize().getWidth()) {
                                dropIndicatorWidth = (int)tempPanel.getComponent(dropIndex + 1).getPreferredSize().getWidth();
                            }
                        } else {
                            // Below a block, the bar matches that block, widened to the next block
                            // if the next one is visible and wider.
                            dropIndicatorWidth = (int)tempPanel.getComponent(dropIndex - 1).getPreferredSize().getWidth();

                            if (dropIndicatorWidth < (int)tempPanel.getComponent(dropIndex).getPreferredSize().getWidth()) {
                                if (tempPanel.getComponent(dropIndex).isVisible()) {
                                    dropIndicatorWidth = (int)tempPanel.getComponent(dropIndex).getPreferredSize().getWidth();
                                }
                            }
                        }

                        // Capped at the scroll pane's width, minus the vertical scroll bar when
                        // shown. For example, a 350 px block in a 300 px pane with a 15 px bar
                        // gives 285.
                        if (dropIndicatorWidth > (int)tempScrollPane.getSize().getWidth()) {
                            dropIndicatorWidth = (int)tempScrollPane.getSize().getWidth();

                            if (tempScrollPane.getVerticalScrollBar().isVisible()) {
                                dropIndicatorWidth = dropIndicatorWidth - (int)tempScrollPane.getVerticalScrollBar().getSize().getWidth();
                            }
                        }

                        g2.setColor(DROP_INDICATOR_COLOR);
                        // Subtracting this pane's screen location turns screen coordinates into
                        // drawing coordinates.
                        g2.fillRoundRect(
                                dropCoordinateX - (int)this.getLocationOnScreen().getX(),
                                dropCoordinateY - (int)this.getLocationOnScreen().getY(), dropIndicatorWidth,
                                DROP_INDICATOR_WIDTH, DROP_INDICATOR_ARC_WIDTH, DROP_INDICATOR_ARC_HEIGHT

                        );
                    }
                }
            }
        }

        // Shifts by the grab offset so the image stays where it was grabbed. For example, pointer
        // (500,300), pane at (100,50), offset (20,10) gives (380,240). positionOffset must be set
        // before a dragged item is painted.
        MouseX = MouseX - (int)this.getLocationOnScreen().getX() - (int)positionOffset.getX();
        MouseY = MouseY - (int)this.getLocationOnScreen().getY() - (int)positionOffset.getY();

        // Drawn last so the dragged image appears over the indicator.
        g2.drawImage(draggedComponentImage, MouseX, MouseY, null);
    }
}
