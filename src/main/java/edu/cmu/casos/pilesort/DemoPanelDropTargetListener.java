package edu.cmu.casos.pilesort;

import java.awt.Cursor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.JLayeredPane;

/**
 * Listener on the drop target
 *
 */
class DemoPanelDropTargetListener implements DropTargetListener {

    /**
     * The UI that this listener belongs to
     */
    protected final DemoRootPanel rootPanel;
    /**
     * The card pile container (if that is the drop target)
     */
    protected ContainerPanel container = null;
    /**
     * The all card pile panel (left side) if that is the drop target
     */
    protected JLayeredPane leftContainer = null;
    /**
     * Droppable cursor
     */
    private static final Cursor droppableCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);

    /**
     * Not droppable cursor
     */
    private static final Cursor notDroppableCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);

    /**
     * Construct this drop target listener
     *
     * @param sheet  The UI instance
     * @param container The container where dropped items go
     */
    public DemoPanelDropTargetListener(DemoRootPanel sheet, ContainerPanel container) {
        // Only one of container and leftContainer is set per instance; the other stays null, and
        // every handler below branches on which one it is.
        this.rootPanel = sheet;
        this.container = container;
    }

    /**
     * Construct this drop target listener
     *
     * @param sheet  The UI instance
     * @param lPane The container where dropped items go
     */
    public DemoPanelDropTargetListener(DemoRootPanel sheet, JLayeredPane lPane) {
        this.rootPanel = sheet;
        this.leftContainer = lPane;
    }

    /**
     * Enter the drop target
     *
     * @param dtde drag event
     */
    public void dragEnter(DropTargetDragEvent dtde) {
    }

    /**
     * Drag over event
     *
     * @param dtde drag event
     */
    public void dragOver(DropTargetDragEvent dtde) {

        // The cursor is compared first so repeated dragOver events do not call setCursor while it
        // is already the hand cursor.
        if (container != null &&
                !container.getCursor().equals(droppableCursor)) {
            container.setCursor(droppableCursor);
        } else if (leftContainer != null &&
                !leftContainer.getCursor().equals(droppableCursor)) {
            leftContainer.setCursor(droppableCursor);
        }
    }

    /**
     * Change in drop action
     *
     * @param dtde drag event
     */
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    /**
     * Drag has exited the drop target
     *
     * @param dte drag event
     */
    public void dragExit(DropTargetEvent dte) {
        if (container != null) {
            container.setCursor(Cursor.getDefaultCursor());
        } else if (leftContainer != null) {
            leftContainer.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Something was dropped on the container (either left side or an individual container
     *
     * @param dtde drag event
     */
    public void drop(DropTargetDropEvent dtde) {
        // The cursor is reset before the data is read so it is restored even when the drop turns
        // out to be ignored.
        if (container != null) {
            container.setCursor(Cursor.getDefaultCursor());
        } else if (leftContainer != null) {
            leftContainer.setCursor(Cursor.getDefaultCursor());
        }

        DataFlavor dragAndDropPanelFlavor = null;
        Object transferableObj = null;
        Transferable transferable = null;
        try {
            dragAndDropPanelFlavor = PileSortGUI.getDragAndDropPanelDataFlavor();
            transferable = dtde.getTransferable();
            dtde.getDropTargetContext();
            if (transferable.isDataFlavorSupported(dragAndDropPanelFlavor)) {
                // Any failure to read the data leaves transferableObj null, so the drop is
                // silently ignored below.
                transferableObj = dtde.getTransferable().getTransferData(dragAndDropPanelFlavor);
            }
        } catch (Exception ex) {
            System.out.println("Error in DemoPanelDropTargetListener");
        }

        if (transferableObj == null)
            return; //This was not a drop we were interested in

        // Dragging a pile itself moves only its top card; the card is added to the target before
        // removeLastCard so it is still readable while being copied.
        if (transferableObj instanceof ContainerPanel) {
            ContainerPanel droppedContainer = (ContainerPanel) transferableObj;
            //Dropped the top card of a pile
            dropCard(droppedContainer.getLastCardPanel());
            droppedContainer.removeLastCard();

        } else if (transferableObj instanceof GrabPanel) {

            GrabPanel grabPanel = (GrabPanel) transferableObj;
            // A grab drop moves every card, one at a time from the end of the source pile, so the
            // target receives them in reverse order. On the all pile each card is returned as a
            // fresh card, as for a single top card.
            ContainerPanel droppedContainer = grabPanel.containerPanel;
            CardPanel c = droppedContainer.getLastCardPanel();
            //Transfers all cards from the pile
            while (c != null) {
                dropCard(c);
                droppedContainer.removeLastCard();
                c = droppedContainer.getLastCardPanel();
            }

        } else {
            // Anything else is treated as a single card panel; the cast fails if the dropped
            // object is not a DragAndDropPanel.
            DragAndDropPanel droppedPanel = (DragAndDropPanel) transferableObj;
            Card c = droppedPanel.getLastCard();
            // A new CardPanel is built only as a key to find the matching entry in the in-memory
            // pile, so removal depends on CardPanel.equals matching on title and meta information.
            // If nothing matches, removed is null and stopTimer throws.
            CardPanel cP = new CardPanel(c.getTitle(), c.getMetaInformation());
            TimedCardPile inMemoryPanelList = this.rootPanel.getDragAndDropPanelsDemo().getCardPanels();
            CardPanel removed = inMemoryPanelList.removeCard(cP);
            removed.stopTimer();

            dropCard((CardPanel) droppedPanel);
        }

        // Layout is refreshed after every handled drop so both sides show the new card counts and
        // bounds.
        rootPanel.getDragAndDropPanelsDemo().relayout(); //update bound etc
    }

    /**
     * Adds the card to the target pile, or returns it to the all pile when the target is the all
     * pile.
     */
    private void dropCard(CardPanel card) {
        if (container != null) {
            container.addCard(card);
        } else { //dropping onto the all pile
            // The all pile gets a fresh card built from title, image path and meta information
            // rather than the panel itself.
            this.rootPanel.getDragAndDropPanelsDemo().returnCard(card.getTitle(), card.getImagePath(), card.getMetaInformation());
        }
    }
}
