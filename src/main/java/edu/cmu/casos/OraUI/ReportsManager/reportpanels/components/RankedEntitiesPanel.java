package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

/**
 * Configuration panel for parameters related to ranked entity tables.
 */
public class RankedEntitiesPanel extends JPanel {

    /**
     * Starting count in the spinner, which allows 1 to 500 in steps of 1.
     */
    private static int DEFAULT_SPINNER_VALUE = 10;
    private LabeledSpinnerComponent rankedEntitiesSpinner;
    private AttributeComponent attributeComponent;
    private JLabel attributeComponentLabel;
    /**
     * Never assigned in this class, so initialize selects a default only if something else sets
     * it.
     */
    private String defaultAttributeId;

    public RankedEntitiesPanel() {
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        rankedEntitiesSpinner = new LabeledSpinnerComponent("Select the number of ranked nodes to display:");
        rankedEntitiesSpinner.setModel(new SpinnerNumberModel(DEFAULT_SPINNER_VALUE, 1, 500, 1));
        add(WindowUtils.alignLeft(rankedEntitiesSpinner));
        add(Box.createVerticalStrut(8));

        attributeComponent = new AttributeComponent();
        attributeComponent.setEmptyBorder();
        attributeComponentLabel = new JLabel("Select an attribute and value to indicate critical nodes:");
        add(WindowUtils.alignLeft(attributeComponentLabel));
        add(WindowUtils.alignLeft(attributeComponent));

        this.setBorder(new TitledBorder("Ranked Entity Parameters"));
    }

    /**
     * Retrieves the number of ranked entities selected by the user.
     */
    public int getNumberOfRankedEntities() {
        // At least 1, given the spinner's lower bound.
        return rankedEntitiesSpinner.getValue();
    }

    public void setAttributeComponentVisible(boolean visible){
        attributeComponent.setVisible(visible);
        attributeComponentLabel.setVisible(visible);
    }

    /**
     * Retrieves the selected attribute ID.
     */
    public String getAttributeId() {
        return attributeComponent.getId();
    }

    /**
     * Retrieves the selected attribute value.
     */
    public String getAttributeValue() {
        return attributeComponent.getValue();
    }

    /**
     * Populates the named attributes and values from the input meta-matrices
     * and selects the default attribute, if one is set.
     * @param metaMatrixCollection
     */
    public void initialize (Iterable<MetaMatrix> metaMatrixCollection){
        // The attributes of every nodeset of the meta-matrices are offered.
        List<String> nodesetIds = new ArrayList<String>();
        for (MetaMatrix metaMatrix : metaMatrixCollection) {
            for (String nodesetId : metaMatrix.getNodesetIds()) {
                if (!nodesetIds.contains(nodesetId)) {
                    nodesetIds.add(nodesetId);
                }
            }
        }
        attributeComponent.populateControls(metaMatrixCollection, nodesetIds);
        if (defaultAttributeId != null)
            attributeComponent.setSelectedId(defaultAttributeId);
    }
}
