/*
 * Dialog that lets the user pick a meta-network from a combo box, then edit and run belief
 * inference on it through an embedded BeliefInferenceControl. The combo's action listener forwards
 * each non-null selection to the control, so initialize must fill the combo before a network can
 * be chosen. The Close button only hides the dialog, so the control, its thesauri and the
 * algorithm survive between showings.
 */
package edu.cmu.casos.OraUI.mainview.inferenceTool;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.algo.InferredBeliefLinks;
import edu.cmu.casos.metamatrix.MetaMatrix;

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
    OraController oraController;
    InferredBeliefLinks algorithm;
    JComboBox metaMatrixSelector;
    /**
     * Fires on every action event from the combo box, including those caused by
     * setSelectedMetaMatrix; a null selection, as with an empty combo, is ignored.
     */
    ActionListener metaMatrixSelectorActionListener = new ActionListener() {
        @Override public void actionPerformed(ActionEvent e)
        {
            if (getSelectedMetaMatrix() != null)
            {
                control.initialize(getSelectedMetaMatrix());
            }
        }
    };

    BeliefInferenceControl control;
    JButton closeButton;

    public BeliefInferenceDialog(Window owner, OraController controller)
    {
        super(owner,false,controller.getPreferencesModel());
        oraController = controller;
        setTitle("Generate Inferred Beliefs");
        createControls();
        layoutControls();
    }

    public void initialize(Iterable<MetaMatrix> metaNetworks)
    {
        // The listener is detached while the items are rebuilt, so that removing and adding items,
        // which can change the selection, does not reinitialize the control once per item.
        metaMatrixSelector.removeActionListener(metaMatrixSelectorActionListener);
        metaMatrixSelector.removeAllItems();
        for (MetaMatrix mm: metaNetworks)
        {
            metaMatrixSelector.addItem(mm);
        }
        metaMatrixSelector.addActionListener(metaMatrixSelectorActionListener);
    }

    public void setSelectedMetaMatrix(MetaMatrix selectedNetwork)
    {
        // JComboBox.setSelectedItem fires an action event, so this reaches the listener, which
        // initializes the control with whatever item ends up selected.
        metaMatrixSelector.setSelectedItem(selectedNetwork);
    }

    public MetaMatrix getSelectedMetaMatrix()
    {
        return (MetaMatrix)metaMatrixSelector.getSelectedItem();
    }

    private void createControls()
    {
        // One algorithm instance is created per dialog and shared with the control, which passes
        // it every meta-network and thesaurus run.
        algorithm = new InferredBeliefLinks();
        metaMatrixSelector = new JComboBox();
        control = new BeliefInferenceControl(oraController,algorithm);
        closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                setVisible(false);
            }
        });
    }

    private void layoutControls()
    {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        Box vb = Box.createVerticalBox();
        vb.add(new LabeledComponent("Select a meta-network", metaMatrixSelector));
        vb.add(Box.createVerticalStrut(10));
        mainPanel.add(vb,BorderLayout.NORTH);

        mainPanel.add(control,BorderLayout.CENTER);

        Box buttonsPanel = Box.createHorizontalBox();
        buttonsPanel.add(WindowUtils.wrapRight(closeButton));
        mainPanel.add(buttonsPanel,BorderLayout.SOUTH);

        getContentPane().add(mainPanel, BorderLayout.CENTER);
    }

    @Override
    protected void setDefaultBounds()
    {
        setBounds(0, 0, 600, 600);
    }
}
