/*
 * Provides the Miscellaneous page of the meta-network transform dialog. The page builds its
 * transform panel when its content is created, and refills it with the attribute ids of the
 * dialog's selected meta-network types each time the page opens. It then turns the panel's
 * settings into a task list. The panel must exist before pageOpened or getTransformTaskList runs,
 * because both read it without a null check.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.Utils.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.metamatrix.algorithms.TransformMetaMatrix;
import edu.cmu.casos.ora.gui.mainview.transform.DynamicMetaNetworkTransformDialog;

import javax.swing.JPanel;

/**
 * A page for miscellaneous transformations.
 */
class MiscellaneousPage extends MultiplePageCasosDialog.ApplyPage implements ITransformPage {


    /**
     * reference to main dialog
     */
    private MetaMatrixTransformDialog dialog;
    /**
     * Created in createContentPanel; it holds the user's settings, which pageOpened and
     * getTransformTaskList read.
     */
    private DynamicMetaNetworkTransformDialog.MiscTransformPanel contentPanel;


    MiscellaneousPage(MetaMatrixTransformDialog dialog) {
        this.dialog = dialog;

        this.setTitle("Miscellaneous");
        this.setDescription("Miscellaneous transformations.");
    }

    public void pageOpened() {
        // Reloaded on every open, so the attribute choices follow the selection currently made in
        // the main dialog.
        contentPanel.populate(dialog.getSelectedMetaMatrixTypes().getAttributeIds());
    }

    @Override
    protected JPanel createContentPanel() {

        contentPanel = new DynamicMetaNetworkTransformDialog.MiscTransformPanel(dialog.getOraController().getOraGuiController());
        return contentPanel;
    }

    public TransformMetaMatrix.TaskList getTransformTaskList() {
        TransformMetaMatrix.TaskList taskList = new TransformMetaMatrix.TaskList();
        // Only the miscellaneous part of the task list is filled in; every other field keeps the
        // default of a new TaskList. The panel's settings are copied into this task list's type.
        edu.cmu.casos.ora.gui.mainview.transform.TransformMetaMatrix.MiscParameters transform = contentPanel.getTransform();
        // The panel returns parameters of the GUI package's TransformMetaMatrix type, so each
        // enabled flag and value is copied field by field into the algorithm package's type. A
        // setting added to one type has no effect until it is also copied here.
        TransformMetaMatrix.MiscParameters parameters = new TransformMetaMatrix.MiscParameters();
        parameters.changeKeyframeIdsToDate.enabled = transform.changeKeyframeIdsToDate.enabled;
        parameters.changeKeyframeIdsToDate.value = transform.changeKeyframeIdsToDate.value;
        parameters.setImageFolderName.enabled = transform.setImageFolderName.enabled;
        parameters.setImageFolderName.value = transform.setImageFolderName.value;
        parameters.retainNodesByAttribute.enabled = transform.retainNodesByAttribute.enabled;
        // Nested values are copied member by member into the value object the new parameters
        // already hold, instead of sharing the panel's object.
        parameters.retainNodesByAttribute.value.nodesetType = transform.retainNodesByAttribute.value.nodesetType;
        parameters.retainNodesByAttribute.value.attributeId = transform.retainNodesByAttribute.value.attributeId;
        parameters.retainNodesByAttribute.value.attributeValue = transform.retainNodesByAttribute.value.attributeValue;
        parameters.removeProperties.enabled = transform.removeProperties.enabled;
        parameters.removeProperties.value.removeAllPropertiesFromAllNodesets = transform.removeProperties.value.removeAllPropertiesFromAllNodesets;
        parameters.removeProperties.value.removeOnlyThesePropertyIds = transform.removeProperties.value.removeOnlyThesePropertyIds;
        taskList.miscParameters = parameters;
        return taskList;
    }
}
