/*
 * A dialog page that wraps a delta editor, whose edits add or remove parts of the meta-networks.
 * It returns them as a task list with only deltaParameters filled in. pageOpened does nothing, and
 * validation accepts every control state.
 */
package edu.cmu.casos.ora.gui.mainview.transform;

import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;

import javax.swing.JComponent;
import javax.swing.JPanel;

class DeltaOperationsPage extends MultiplePageCasosDialog.ApplyPage implements ITransformPage {
    private MetaMatrixTransformDialog dialog;
    private DynamicMetaNetworkTransformDialog.DeltaEditorPanel contentPanel;

    DeltaOperationsPage(MetaMatrixTransformDialog dialog) {
    	this.dialog = dialog;
    	setTitle("Delta Operations");
    	setDescription("Add/Remove nodesets, nodes, networks, and links to the meta-networks.");
    }
    
	@Override
	public void pageOpened() {
	}

	@Override
    protected JPanel createContentPanel() {
		// The editor is kept in a field because getTransformTaskList reads it later. That means
		// createContentPanel must run before any task list is requested.
		contentPanel = new DynamicMetaNetworkTransformDialog.DeltaEditorPanel();
        return contentPanel;
    }

	@Override
    public TransformMetaMatrix.TaskList getTransformTaskList() {
        TransformMetaMatrix.TaskList tasks = new TransformMetaMatrix.TaskList();
        tasks.deltaParameters = contentPanel.getDelta(); 
        return tasks;
    }

	@Override
	public boolean validateControlState(JComponent component) {
		return true;
	}

}
