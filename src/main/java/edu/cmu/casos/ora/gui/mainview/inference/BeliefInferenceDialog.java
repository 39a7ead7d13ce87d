/*
 * Lets the user pick a meta-network and run belief inference on it through an embedded
 * BeliefInferenceControl. One InferredBeliefLinks instance is shared with the control: choosing a
 * meta-matrix in the combo box passes it to the control, which sets it on the algorithm, and reset
 * clears both the algorithm and the selection. The selector's listener is attached only by
 * initialize, so selections made before then reach nothing. Close hides the dialog without
 * disposing it, so its state is kept for reuse.
 */
package edu.cmu.casos.ora.gui.mainview.inference;

import edu.cmu.casos.algorithms.InferredBeliefLinks;
import edu.cmu.casos.gui.controls.labeled.LabeledComponent;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class BeliefInferenceDialog extends CasosDialog
{
    private JComboBox<MetaMatrix> metaMatrixSelector;
    private BeliefInferenceControl control;
    private InferredBeliefLinks algorithm;
    private JButton closeButton;

    private OraController oraController;
    private ActionListener metaMatrixSelectorActionListener;


    public BeliefInferenceDialog(Window parent, OraController oraController)
    {
        // The preferences come from the OraController, so it must be non-null.
        super(parent, false, oraController.getPreferencesModel());
        this.oraController = oraController;
        this.setTitle("Generate Inferred Beliefs");

        createControls();
        layoutControls();
    }


    public void reset()
    {
        algorithm.reset();
        ComboBoxUtils.reset(metaMatrixSelector);
    }


    /**
     * Repopulating passes no matrix to the control; callers use setSelectedMetaMatrix afterwards,
     * which fires the reattached listener.
     */
    public void initialize(Iterable<MetaMatrix> matrices)
    {
        // The selection listener is disabled while the combo box
        // is repopulated, so that it does not fire for each change.
        metaMatrixSelector.removeActionListener(metaMatrixSelectorActionListener);

        // Set the data selection combo box values
        ComboBoxUtils.populate(metaMatrixSelector, matrices);

        // Re-enable the selection listener once all data is loaded.
        metaMatrixSelector.addActionListener(metaMatrixSelectorActionListener);
    }


    /** Sets the meta-matrix selected by the metaMatrixSelector. */
    public void setSelectedMetaMatrix(MetaMatrix metaMatrix)
    {
        // JComboBox fires its action listeners on setSelectedItem, so while the listener is
        // attached this initializes the control with the matrix.
        metaMatrixSelector.setSelectedItem(metaMatrix);
    }


    /** Gets the meta-matrix selected by the metaMatrixSelector. */
    public MetaMatrix getSelectedMetaMatrix()
    {
        // Returns null when nothing is selected.
        return (MetaMatrix) metaMatrixSelector.getSelectedItem();
    }


    ////////////////////////////////////////////////////////////////////////////////
    // CONTROLS


    private void createControls()
    {
        // The algorithm is created first because the control's constructor receives it and keeps
        // it.
        algorithm = new InferredBeliefLinks();
        metaMatrixSelector = new JComboBox<MetaMatrix>();
        control = new BeliefInferenceControl(oraController, algorithm);

        closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                // Hides instead of disposing, so reopening the dialog keeps the selection and the
                // entered thesauri.
                setVisible(false);
            }
        });

        // Built here but attached only in initialize; the null check covers a cleared selector.
        metaMatrixSelectorActionListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (getSelectedMetaMatrix() != null)
                {
                    control.initialize(getSelectedMetaMatrix());
                }
            }
        };
    }


    ////////////////////////////////////////////////////////////////////////////////
    // LAYOUT


    private void layoutControls()
    {
        // Places the selector on top with a 10-pixel gap below it, the inference tabs filling the
        // centre and the close button at the bottom right, all inside a 10-pixel margin.
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        Box selections = Box.createVerticalBox();
        selections.add(new LabeledComponent("Select a meta-network", metaMatrixSelector));
        selections.add(Box.createVerticalStrut(10));
        mainPanel.add(selections, BorderLayout.NORTH);
        mainPanel.add(control, BorderLayout.CENTER);

        Box closeBox = Box.createHorizontalBox();
        closeBox.add(WindowUtils.wrapRight(closeButton));
        mainPanel.add(closeBox, BorderLayout.SOUTH);
        this.getContentPane().add(mainPanel, BorderLayout.CENTER);
    }


    protected void setDefaultBounds()
    {
        setBounds(0, 0,600,600);
    }
}
