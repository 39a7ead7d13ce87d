package edu.cmu.casos.wordcloud;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.util.List;

/**
 * Accepts files dropped on the word cloud and hands them to the controller to load.
 */
public class WordCloudDropListener extends DropTargetAdapter {
    private final WordCloudController controller;

    public WordCloudDropListener(WordCloudController controller) {
        this.controller = controller;
    }

    public void drop(DropTargetDropEvent event) {
        if (!event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            event.rejectDrop();
            return;
        }
        // The drop must be accepted before its transfer data is read.
        event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
        try {
            List files = (List) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            // The drop is completed before the files load, so the drag source is released without
            // waiting for the load.
            event.dropComplete(true);
            controller.handleDropList(files);
        } catch (Exception e) {
            event.dropComplete(false);
            e.printStackTrace();
        }
    }
}
