/*
 * Builds a wizard panel with a tabbed pane. The "General Transformations" tab holds a
 * TransformParametersControl. The "Attribute Analysis" tab holds an AttributePartitionComponent
 * and a checkbox, and appears only when exactly one selected meta-network has node attributes.
 * onMetaMatrixSelection rebuilds the tabs, narrows the allowed operations by how many
 * meta-networks are selected, and stores the first selection's MetaMatrix in selectedOrg. Callers
 * then read the chosen options via getTransformParameters and getAddMatrices, and the partition
 * results via computeMetaMatrices, which reads selectedOrg, so a selection must come first.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.Updatable;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.AttributePartitionComponent;
import edu.cmu.casos.Utils.controls.TransformParametersControl;
import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * GUI class for selecting the set of transformations and relevant
 * parameters to apply to the selected meta-networks.
 */
public class TransformMatricesPanel extends AbstractReportPanel implements Updatable
{
    private TransformParametersControl transformParametersControl;
    private final MainPanel mainPanel;
    private AttributePartitionComponent attributePartitionComponent;
    /**
     * Set only by onMetaMatrixSelection when at least one item is selected; it is the meta-network
     * that computeMetaMatrices partitions.
     */
    private MetaMatrix selectedOrg;
    private JCheckBox addMatricesCheckBox;
    private JTabbedPane tabPane;
    private JPanel attributeAnalysisPanel;
    private JPanel generalTransformationsPanel;

    public TransformMatricesPanel(OldWizardMainPanel parent, GenerateReportsDialog owner, MainPanel mainPanel)
    {
        super(parent, owner);
        this.mainPanel = mainPanel;

        initUI();
    }


    
    @Override
    public void onMetaMatrixSelection(){
        // The tabs are cleared and rebuilt on every selection, so the attribute tab shows only
        // while the current selection qualifies.
        tabPane.removeAll();
        tabPane.addTab("General Transformations", generalTransformationsPanel);
        int size=getMetaMatrixSeries().size();
        TransformParameters tp = new TransformParameters(true);
        // For example, one selected meta-network drops CONFORM but keeps partition graphs; three
        // keep CONFORM and drop partition graphs; zero drop both.
        if (size < 2)
            tp.removeOperation(TransformParameters.Operation.CONFORM);
        if (size != 1)
            tp.removeOperation(TransformParameters.Operation.CREATE_ATTRIBUTE_PARTITION_GRAPHS);
        transformParametersControl.setEnabled(tp);

        // Reads the first selected item, if any, and casts it to DynamicMetaNetwork. This assumes
        // the selected items are of that type.
        if (mainPanel.metaMatrixSelector.getSelectedItems().isEmpty())
            return;
        // With an empty selection the early return above leaves selectedOrg at its previous value.
        selectedOrg = ((DynamicMetaNetwork)(mainPanel.metaMatrixSelector.getSelectedItems().get(0))).getMetaMatrix();
        boolean nodeAttributes = ! selectedOrg.getNodesetPropertyNames().isEmpty();

        // Both the control and the partition component are refilled from selectedOrg only here, so
        // they can hold stale data after a selection that fails this test.
        if ((size==1)&&nodeAttributes){
            tabPane.addTab("Attribute Analysis", attributeAnalysisPanel);
            transformParametersControl.populate(selectedOrg);
            attributePartitionComponent.populateNodesets(selectedOrg);
            // The partition component is filled, then cleared of any selection, before
            // nodesetSelected is called.
            attributePartitionComponent.deselectAll();
            attributePartitionComponent.nodesetSelected();
        }

    }


    public TransformParameters getTransformParameters()
    {
        return transformParametersControl.getParameters();
    }


    public TransformParametersControl getTransformControl()
    {
        return transformParametersControl;
    }


    private void initUI()
    {
        tabPane = new JTabbedPane();
        tabPane.setBorder(new EmptyBorder(5,5,5,5));

        attributeAnalysisPanel = new JPanel();
        attributeAnalysisPanel.setLayout(new BorderLayout());
        attributeAnalysisPanel.setBorder(new EmptyBorder(10,10,10,10));


        generalTransformationsPanel = new JPanel();
        generalTransformationsPanel.setLayout(new BorderLayout());
        generalTransformationsPanel.setBorder(new EmptyBorder(10,10,10,10));

        // Layout components.


        attributePartitionComponent = new AttributePartitionComponent(this);

        attributeAnalysisPanel.add(WindowUtils.alignLeft(attributePartitionComponent),BorderLayout.CENTER);

        addMatricesCheckBox = new JCheckBox("Add created partition meta-networks to the main interface");
        addMatricesCheckBox.setSelected(false);
        attributeAnalysisPanel.add(WindowUtils.alignLeft(addMatricesCheckBox),BorderLayout.SOUTH);




        // All nine operations are registered once here, and onMetaMatrixSelection disables CONFORM
        // or partition graphs per selection through setEnabled.
        TransformParameters tp = new TransformParameters();
        tp.addOperation(TransformParameters.Operation.BINARIZE);
        tp.addOperation(TransformParameters.Operation.FILTER_EDGES);
        tp.addOperation(TransformParameters.Operation.CONFORM);
        tp.addOperation(TransformParameters.Operation.CREATE_ATTRIBUTE_PARTITION_GRAPHS);
        tp.addOperation(TransformParameters.Operation.CREATE_UNION_GRAPHS);
        tp.addOperation(TransformParameters.Operation.SYMMETRIZE);
        tp.addOperation(TransformParameters.Operation.REMOVE_ISOLATES);
        tp.addOperation(TransformParameters.Operation.REMOVE_PENDANTS);
        tp.addOperation(TransformParameters.Operation.REMOVE_SELF_LOOPS);

        transformParametersControl = new TransformParametersControl(tp);

        generalTransformationsPanel.add(WindowUtils.alignLeft(transformParametersControl));

        setLayout(new BorderLayout());
        getContentPanel().add(tabPane, BorderLayout.CENTER);
        // Pressing the next button only calls the protected finishClicked hook, which here just
        // writes a trace line.
        getNextButton().addActionListener(new ActionListener(){
                    @Override
                    public void actionPerformed(ActionEvent e){
                        finishClicked();
                    }
        });
    }

    protected void finishClicked(){
        trace.out("finish button clicked");
    }


    /**
     * Every input is accepted, so this panel never blocks the wizard.
     */
    protected boolean validateUserInput()
    {
        return true;
    }


    /**
     * Part of the Updatable contract; it re-lays out and repaints after a component reports a
     * change.
     */
    public void update()
    {
        validate();
        repaint();
    }


    /**
     * Partitions selectedOrg, the meta-network stored by the last onMetaMatrixSelection call that
     * had a non-empty selection.
     */
    public List<MetaMatrix> computeMetaMatrices(){
        List<MetaMatrix> metaMatrices = attributePartitionComponent.compute(selectedOrg);
        return metaMatrices;
    }

   
    public boolean getAddMatrices(){
        return addMatricesCheckBox.isSelected();
    }
}
