/*
 * Builds a two-list transform dialog: the first list holds the meta-network selection page, and
 * the second holds nine transform pages that each turn their controls into a
 * TransformMetaMatrix.TaskList. The transform pages read the current selection back through
 * getSelectedMetaMatrixTypes and getSelectedMetaMatrixList, so the selection page has to be
 * populated before they open; dialogOpened does this. On Apply, the current page validates its
 * controls and builds its task list. The user is then asked whether to copy, and the dataset
 * controller runs the task list on the selected meta-networks, passing a copying factory or null.
 */
package edu.cmu.casos.ora.gui.mainview.transform;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.gui.dialogs.MultiplePagelistCasosDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.mainview.SelectMetaMatrixPage;

import java.awt.Component;
import java.util.List;

import javax.swing.JOptionPane;

public class MetaMatrixTransformDialog extends MultiplePagelistCasosDialog {
    private final SelectMetaMatrixPage selectMetaMatrixPage;
    private final TransformMetaMatrixPage transformMetaMatrixPage;
    private final TransformGraphsPage transformGraphsPage;
    private final TransformNodesetPropertiesPage transformNodesetPropertiesPage;
    private final RecodeEdgesPage recodeGraphsPage;
    private final SparsifyGraphPage backboneEdgesPage;
    private final ReducedFormPage reducedFormPage;
    private final DeltaOperationsPage deltaOperationsPage;
    private final LexisNexisPage lexisNexisPage;
    private final MiscellaneousPage miscellaneousPage;

    public MetaMatrixTransformDialog(OraFrame oraFrame) {
        super(oraFrame, 2);
        setTitle("Meta-Network Transform");
        // The selection page is built from the controller alone, while every transform page gets
        // this dialog so it can query the selection and reach the controller.
        this.selectMetaMatrixPage = new SelectMetaMatrixPage(oraFrame.getController());
        this.transformMetaMatrixPage = new TransformMetaMatrixPage(this);
        this.transformGraphsPage = new TransformGraphsPage(this);
        this.transformNodesetPropertiesPage = new TransformNodesetPropertiesPage(this);
        this.recodeGraphsPage = new RecodeEdgesPage(this);
        this.backboneEdgesPage = new SparsifyGraphPage(this);
        this.reducedFormPage = new ReducedFormPage(this);
        this.deltaOperationsPage = new DeltaOperationsPage(this);
        this.lexisNexisPage = new LexisNexisPage(this);
        this.miscellaneousPage = new MiscellaneousPage(this);

        // The selection page is added as its own list ahead of the transform pages, so the
        // transform pages can rely on a populated selection.
        addPageList("Select Meta-Networks", "Select the meta-networks to transform.", selectMetaMatrixPage);
        addPageList("Transform", "Select the page of transforms to run.",
                transformMetaMatrixPage,
                transformGraphsPage,
                transformNodesetPropertiesPage,
                recodeGraphsPage,
                backboneEdgesPage,
                reducedFormPage,
                deltaOperationsPage,
                lexisNexisPage,
                miscellaneousPage);
    }

    /**
     * Transform pages call this from pageOpened, so the types they show follow whatever the
     * selection page holds at that moment.
     */
    public UnionMetaMatrix.MetaMatrixUnionTypes getSelectedMetaMatrixTypes() {
        return selectMetaMatrixPage.getSelectedMetaMatrixTypes();
    }

    public List<MetaMatrix> getSelectedMetaMatrixList() {
        return selectMetaMatrixPage.getSelectedMetaMatrixList();
    }

    protected void dialogOpened() {
        super.dialogOpened();
        // The selection page is refilled on every opening after the superclass work, not once in
        // the constructor.
        selectMetaMatrixPage.populate();
    }

    /**
     * Returns the JOptionPane answer: YES asks for copies, NO transforms in place, CANCEL aborts.
     * Closing the prompt is answered as CANCEL.
     */
    public static int promptMakeCopy(Component parent) {
        int answer = JOptionPane.showConfirmDialog(parent,
                "<html>Make a copy of each meta-network before transforming?",
                "Transform Options",
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        // With this mapping, callers test one value to abort: closing the window yields
        // CLOSED_OPTION (-1), which becomes CANCEL_OPTION (2).
        return answer == JOptionPane.CLOSED_OPTION ? JOptionPane.CANCEL_OPTION : answer;
    }

    /**
     * Each copy comes from the MetaMatrix copy constructor, takes the given name as its id and is
     * added to the controller's dataset model before being returned.
     */
    public static TransformMetaMatrix.MetaMatrixFactory createTransformMetaMatrixFactory(final OraController instance) {
        return new TransformMetaMatrix.MetaMatrixFactory() {
            @Override
            public MetaMatrix copyMetaMatrix(MetaMatrix m, String copyName) {
                MetaMatrix metaMatrix = new MetaMatrix(m);
                metaMatrix.setId(copyName);
                instance.getDatasetModel().add(metaMatrix);
                return metaMatrix;
            }
        };
    }

    protected void applyClicked() {

        // The cast relies on the current page being one of the transform pages, all of which
        // implement ITransformPage.
        ITransformPage page = (ITransformPage) getCurrentPage();
        // A page that fails validation shows its own message, and Apply stops before any prompt or
        // task list is built.
        if (!page.validateControlState(dialogPane)) {
            return;
        }

        List<MetaMatrix> selectedMetaMatrixList = getSelectedMetaMatrixList();
        TransformMetaMatrix.TaskList list = page.getTransformTaskList();
        apply(selectedMetaMatrixList, list);
    }

    private void apply(List<MetaMatrix> selectedMetaMatrixList, TransformMetaMatrix.TaskList list) {

        int promptResponse = promptMakeCopy( this);
        if (promptResponse == JOptionPane.CANCEL_OPTION) {
            return;
        }

        // The factory stays null for a NO answer, which leaves the transform without a way to make
        // copies; only YES creates one.
        TransformMetaMatrix.MetaMatrixFactory factory = null;
        if (JOptionPane.YES_OPTION == promptResponse) {
            factory = createTransformMetaMatrixFactory(controller);
        }
        // This dialog is passed as the parent component for whatever the dataset controller shows
        // while transforming.
        controller.getDatasetController().transformMetaNetworks(this, getSelectedMetaMatrixList(), list, factory);
    }

    protected void closeClicked() {
    }

    @Override
    protected void setDefaultBounds() {
        setBounds(0, 0, 450, 600);
    }

    /**
     * MiscellaneousPage uses this to build its panel with the controller.
     */
    public OraController getOraController() {
        return controller;
    }
}
