/*
 * Connects a component's cut, copy and paste to an editor panel through plain strings: the panel
 * builds the outgoing Transferable, and incoming string text goes to the panel's
 * pasteFromClipboard. The constructor puts TransferHandler's standard cut, copy and paste actions
 * into the component's ActionMap under their own names, so bindings to those names reach the
 * handler; it does not install itself, so the caller must still set it as the component's transfer
 * handler.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

// Only accepts string data.
public class EditorTransferHandler extends TransferHandler {
    public static final DataFlavor DATA_FLAVOR = DataFlavor.stringFlavor;

    private AbstractEditorPanel editorPanel;

    @SuppressWarnings("deprecation")
    public EditorTransferHandler(JComponent component, AbstractEditorPanel editorPanel) {
        this.editorPanel = editorPanel;
        ActionMap map = component.getActionMap();

        map.put(TransferHandler.getCutAction().getValue(Action.NAME), TransferHandler.getCutAction());
        map.put(TransferHandler.getCopyAction().getValue(Action.NAME), TransferHandler.getCopyAction());
        map.put(TransferHandler.getPasteAction().getValue(Action.NAME), TransferHandler.getPasteAction());
    }

    @SuppressWarnings("deprecation")
    protected Transferable createTransferable(JComponent component) {
        return editorPanel.createTransferable();
    }

    /**
     * Copy and cut are offered; a cut behaves as a copy and never removes data from the source.
     */
    public int getSourceActions(JComponent component) {
        return COPY_OR_MOVE;
    }

    public boolean canImport(TransferSupport transferSupport) {
        // Drops show where they will land; clipboard pastes pass through the same string-flavor
        // check.
        if (transferSupport.isDrop()) {
            transferSupport.setShowDropLocation(true);
        }
        // Check for String flavor
        if (!transferSupport.isDataFlavorSupported(DATA_FLAVOR)) {
            return false;
        }
        return true;
    }

    /**
     * Returns false when the data is not a string or reading it fails; read errors are printed and
     * swallowed, not thrown.
     */
    public boolean importData(TransferSupport transferSupport) {
        boolean success = false;

        if (canImport(transferSupport)) {

            String s = "";
            try {
                s = (String) transferSupport.getTransferable().getTransferData(DATA_FLAVOR);
                // Success is whatever the panel reports for handling the pasted text.
                success = editorPanel.pasteFromClipboard(s);
            } catch (UnsupportedFlavorException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return success;
    }
}
