/*
 * Base dialog that writes a generated graph, under an id typed by the user, into either a new
 * meta-matrix or one picked from the dataset's keyframe series. Callers must run initialize after
 * construction: it builds the shared controls, has the subclass lay them out, wires validation and
 * the Okay action, then fills the matrix selector. On Okay, validateControlState gates the run;
 * then computeButtonClicked resolves the target matrix, asks the subclass for the graph through
 * createOutputGraph, and either registers a new matrix with the dataset or signals a change on the
 * existing one.
 */
package edu.cmu.casos.ora.gui.mainview.graphgeneration;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.gui.controls.CreateNewOrSelectExistingMetaMatrixPanel;
import edu.cmu.casos.gui.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.MetaMatrixGuiUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Base dialog for generating a graph into a new or an existing meta-matrix
 */
public abstract class AbstractGraphGenerationDialog extends OkayCancelCasosDialog {

    protected final OraController oraController;
    protected CreateNewOrSelectExistingMetaMatrixPanel outputMetaMatrixSelector;
    protected JTextField outputGraphId;

    public AbstractGraphGenerationDialog(OraController oraController) {
        super(oraController.getOraFrame(), oraController.getPreferencesModel());
        this.oraController = oraController;
    }

    /**
     * Must be called once before the dialog is shown, because the controls used by reset, populate
     * and validation are created here rather than in the constructor. The Okay listener is wrapped
     * with BusyCursor so the frame shows a busy cursor while the graph is generated.
     */
    public void initialize() {
        createControls();
        layoutControls();
        super.setValidateListener(new ValidateListener() {
            @Override
            public boolean validate() {
                return validateControlState();
            }
        });
        super.addOkayButtonListener(BusyCursor.createActionListener(oraController.getOraFrame(), new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                computeButtonClicked();
            }
        }));
        populate();
    }

    @Override
    protected void setDefaultBounds() {
        setSize(500 , 400);
    }

    @Override
    public void reset() {
        // Depends on initialize having run, since outputMetaMatrixSelector is created there.
        super.reset();
        outputMetaMatrixSelector.reset();
    }

    protected void createControls() {
        outputMetaMatrixSelector = new CreateNewOrSelectExistingMetaMatrixPanel();
        outputMetaMatrixSelector.setInstructions("");
        outputGraphId = new JTextField("");
    }

    protected abstract void layoutControls();

    protected abstract void createOutputGraph(MetaMatrix outputMatrix, String graphId);

    protected void populate() {
        outputMetaMatrixSelector.populateControls(oraController.getDatasetModel().getKeyframeSeries().asList());
    }

    protected String getOutputGraphId() {
        return outputGraphId.getText();
    }

    protected boolean validateControlState() {
        // The network id is checked first, so an empty id is reported even when the target matrix
        // would also fail validation.
        if (StringUtils.isEmpty(getOutputGraphId())) {
            JOptionPane.showMessageDialog(this, "Please specify an output Network ID.", "No Network ID", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        // The id is checked against an existing matrix only when one is chosen; a brand-new matrix
        // has no networks for it to clash with.
        if (outputMetaMatrixSelector.isUseExistingMetaMatrix() &&
                !MetaMatrixGuiUtils.validateNetworkId(this, outputMetaMatrixSelector.getSelectedExistingMetaMatrix(), getOutputGraphId())) {
            return false;
        }
        return true;
    }

    protected void computeButtonClicked() {
        MetaMatrix outputMetaMatrix = getOrCreateOutputMetaMatrix();
        createOutputGraph(outputMetaMatrix, getOutputGraphId());
        // A new matrix is added to the dataset and the selector is repopulated so it can be picked
        // as an existing target next time. An existing matrix is already in the dataset, so only a
        // change event is fired.
        if (outputMetaMatrixSelector.isCreateNewMetaMatrix()) {
            oraController.getDatasetModel().add(outputMetaMatrix);
            populate();
        } else {
            outputMetaMatrix.fireChangeEvent();
        }
    }

    /**
     * The choice follows the selector's create-new flag; a new matrix takes the id typed in the
     * selector.
     */
    protected MetaMatrix getOrCreateOutputMetaMatrix() {
        MetaMatrix outputMetaMatrix;
        if (outputMetaMatrixSelector.isCreateNewMetaMatrix()) {
            outputMetaMatrix = new MetaMatrix(outputMetaMatrixSelector.getCreateNewId());
        } else {
            outputMetaMatrix = outputMetaMatrixSelector.getSelectedExistingMetaMatrix();
        }
        return outputMetaMatrix;
    }

}
