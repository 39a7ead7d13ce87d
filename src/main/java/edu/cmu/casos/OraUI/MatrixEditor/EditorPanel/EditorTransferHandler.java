/*
 * Connects Swing's cut, copy, paste and drag-and-drop transfers to an editor panel. Outgoing
 * transfers carry the panel's tab-separated text of the selection, and incoming string data is
 * passed to the panel's paste routine. The constructor registers the handler's standard cut, copy
 * and paste actions in the component's action map under their own names, so bindings for those
 * names invoke them.
 */
package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class EditorTransferHandler extends TransferHandler {
    public static final DataFlavor DATA_FLAVOR = DataFlavor.stringFlavor;
    private AbstractEditorPanel editorPanel;

    public EditorTransferHandler(JComponent component, AbstractEditorPanel editorPanel) {
        this.editorPanel = editorPanel;
        ActionMap actionMap = component.getActionMap();
        actionMap.put(getCutAction().getValue(Action.NAME), getCutAction());
        actionMap.put(getCopyAction().getValue(Action.NAME), getCopyAction());
        actionMap.put(getPasteAction().getValue(Action.NAME), getPasteAction());
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        return editorPanel.createTransferable();
    }

    @Override
    public int getSourceActions(JComponent c) {
        // Copy and cut are accepted as source actions; cut behaves as copy since nothing is removed.
        return COPY_OR_MOVE;
    }

    @Override
    public boolean canImport(TransferSupport support) {
        // During a drop the drop location is shown; only string-flavoured data is accepted, so any
        // other content is refused.
        if (support.isDrop()) {
            support.setShowDropLocation(true);
        }
        if (!support.isDataFlavorSupported(DATA_FLAVOR)) {
            return false;
        }

        return true;
    }

    @Override
    public boolean importData(TransferSupport support) {
        boolean result = false;
        if (canImport(support)) {
            try {
                // String-flavoured data is delivered as a String, so it can be passed directly to
                // the paste routine. An exception while reading it is printed and leaves the
                // result false.
                String data = (String) support.getTransferable().getTransferData(DATA_FLAVOR);
                result = editorPanel.pasteFromClipboard(data);
            } catch (UnsupportedFlavorException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }
        return result;
    }
}
