/*
 * Gathers matrix-operation settings from the operation page and runs them against each selected
 * meta-network, then shows one combined result message. The meta-network page is populated every
 * time the dialog opens. Any networks passed to the second constructor preselect their
 * meta-networks at that point. The operation page reads the selected types back through
 * getSelectedMetaMatrixTypes, so the operands it offers depend on what the selection page holds.
 */
package edu.cmu.casos.ora.gui.mainview.algebra;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.gui.dialogs.MultiplePagelistCasosDialog;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.mainview.SelectMetaMatrixPage;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Dialog with two page lists, one for picking the meta-networks and one for the matrix operation;
 * Apply runs the operation on each selected meta-network.
 */
public class MatrixAlgebraDialog extends MultiplePagelistCasosDialog {
    private final SelectMetaMatrixPage selectMetaMatrixPage;
    private final MatrixOperationPage matrixOperationPage;
    /**
     * Filled by the second constructor before the dialog opens, and each meta-matrix appears in it
     * at most once.
     */
    private final List<MetaMatrix> initialSelection = new ArrayList<MetaMatrix>();

    public MatrixAlgebraDialog(OraFrame oraFrame) {
        super(oraFrame);
        setTitle("Matrix Algebra");
        selectMetaMatrixPage = new SelectMetaMatrixPage(oraFrame.getController());
        matrixOperationPage = new MatrixOperationPage(this);

        addPageList("Select Meta-Networks",
                "Select the meta-networks in which to perform algebraic operations.",
                selectMetaMatrixPage);
        addPageList("Matrix Operations",
                "Select a matrix operation to apply to each meta-network.",
                matrixOperationPage);
    }

    /**
     * The dialog opens with the meta-networks of the given networks selected.
     */
    public MatrixAlgebraDialog(OraFrame oraFrame, List<Graph> graphList) {
        this(oraFrame);
        for (Graph graph : graphList) {
            // Several graphs can share one meta-matrix, and the contains check keeps it from being
            // listed twice. For example, three graphs taken from two meta-networks give two
            // entries.
            if (!initialSelection.contains(graph.getMetaMatrix())) {
                initialSelection.add(graph.getMetaMatrix());
            }
        }
    }

    public UnionMetaMatrix.MetaMatrixUnionTypes getSelectedMetaMatrixTypes() {
        return selectMetaMatrixPage.getSelectedMetaMatrixTypes();
    }

    @Override
    protected void dialogOpened() {
        super.dialogOpened();
        // The list is repopulated on each open before the preselection is applied, and an empty
        // preselection leaves the page's selection untouched.
        selectMetaMatrixPage.populate();
        if (!initialSelection.isEmpty()) {
            selectMetaMatrixPage.select(initialSelection);
        }
    }

    @Override
    protected void applyClicked() {
        // Invalid input stops the run before any parameters are built; validateUserInput has
        // already shown the user its message.
        if (!matrixOperationPage.validateUserInput()) {
            return;
        }
        // One parameters object and one output id are built once and reused for every selected
        // meta-network.
        MatrixAlgebraController.RunParameters parameters = new MatrixAlgebraController.RunParameters(matrixOperationPage.getOperation());
        parameters.nodeset = matrixOperationPage.getInputNodeset();
        parameters.custom = matrixOperationPage.getParameters();
        parameters.graphIdList = matrixOperationPage.getInputGraphIdList();
        parameters.transposeList = matrixOperationPage.getTransposes();
        parameters.binarizeList = matrixOperationPage.getBinarized();
        parameters.weightList = matrixOperationPage.getWeights();
        String outputGraphId = matrixOperationPage.getOutputGraphId();

        boolean success = true;
        for (MetaMatrix metaMatrix : selectMetaMatrixPage.getSelectedMetaMatrixList()) {
            try {
                // The &= keeps success false once any run returns false, while later meta-networks
                // are still processed. For example, results true, false, true end as false.
                success &= MatrixAlgebraController.run(metaMatrix, parameters, outputGraphId);
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
        }
        // A single message covers all meta-networks, so it does not say which one failed.
        if (success) {
            JOptionPane.showMessageDialog(this, "The operation completed successfully.", "Complete",
                    JOptionPane.INFORMATION_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(this, "The operation could not be completed on every meta-network.",
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    protected void closeClicked() {
    }

    @Override
    protected void setDefaultBounds() {
        setBounds(0, 0, 450, 600);
    }
}
