/*
 * Builds the options page for recomputing or removing derived data: a format combo offering the
 * Twitter, citation and YouTube schemas, an operation combo, and a tab holding a checkbox list of
 * the chosen schema's derived networks. Choosing a format calls setSchema, which refills the
 * checkbox list from that schema, so the list follows the current format. The owning dialog reads
 * the user's choices through getSelectedSchema, getSelectedOperation and
 * getSelectedDerivedGraphIds once validateControlState has passed.
 */
package edu.cmu.casos.ora.gui.mainview.schema;

import edu.cmu.casos.dataimport.citations.CitationSchema;
import edu.cmu.casos.dataimport.schema.IDatasetSchema;
import edu.cmu.casos.dataimport.twitter.TwitterSchema;
import edu.cmu.casos.dataimport.youtube.YouTubeSchema;
import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.GraphInfo;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * This provides a list selector page for apply and apply panel.
 *
 *
 */
public class DatasetSchemaPage extends MultiplePageCasosDialog.ApplyPage {
    /**
     * Any selected item that is not an IDatasetSchema reads back as null through
     * getSelectedSchema.
     */
    private JComboBox<Object> schemaSelector;
    /**
     * Emptied and refilled by setSchema; it holds at most one tab, the derived network list.
     */
    private JTabbedPane tabbedPane;
    private JComboBox<Operation> operationSelector = ComboBoxUtils.createToolTipComboBox(Operation.values());
    /**
     * One selector is reused for every schema; setSchema reinitializes its items rather than
     * building a new one.
     */
    private CheckboxItemSelector<GraphInfo> derivedNetworkSelector;

    public DatasetSchemaPage() {
        setTitle("Derived Data");
    }

    protected JPanel createContentPanel() {

        JPanel mainPanel = new JPanel(new BorderLayout(10, 10));

        tabbedPane = new JTabbedPane();

        Object[] formatItems = {
                new TwitterSchema(),
                new CitationSchema(),
                new YouTubeSchema(),
        };
        schemaSelector = new JComboBox<Object>(ComboBoxUtils.createSelectItems(formatItems));
        schemaSelector.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent optionChanged) {
                // A change fires DESELECTED for the old item as well as SELECTED for the new one,
                // so reacting only to SELECTED rebuilds the list once per change.
                if (optionChanged.getStateChange() == ItemEvent.SELECTED) {
                    setSchema(getSelectedSchema());
                }
            }
        });
        // Must exist before the setSchema call at the end of this method, because that call fills
        // it.
        derivedNetworkSelector = new CheckboxItemSelector<GraphInfo>(BorderLayout.SOUTH);
        derivedNetworkSelector.setBorder(null);

        WindowUtils.VerticalBoxPanel north2 = new WindowUtils.VerticalBoxPanel();
        north2.alignLeft("<html>Select the format for the selected meta-networks:");
        north2.strut(3);
        north2.alignLeft(schemaSelector);
        north2.strut(10);
        north2.alignLeft("<html>Select the operation to perform on the networks:");
        north2.strut(3);
        north2.alignLeft(operationSelector);

        mainPanel.add(north2, BorderLayout.NORTH);

        WindowUtils.VerticalBoxPanel center2 = new WindowUtils.VerticalBoxPanel();
        center2.alignLeft("<html>Select the derived data to change:");
        center2.strut(5);
        center2.alignLeft(tabbedPane);

        mainPanel.add(center2, BorderLayout.CENTER);

        // initialize starting schema
        setSchema(getSelectedSchema());
        return mainPanel;
    }

    public boolean validateControlState() {
        // The format is checked first, so with no format the user sees only this message, even
        // though the derived list is also empty then.
        if (getSelectedSchema() == null) {
            JOptionPane.showMessageDialog(this, "Select a format.", "No FormatSelected", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // A format is chosen by this point, but no derived network is checked; apply is refused
        // until one is.
        if (getSelectedDerivedGraphIds().length == 0) {
            JOptionPane.showMessageDialog(this, "Select at least one derived network.", "No Derived Network Selected",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    public String[] getSelectedDerivedGraphIds() {
        List<String> graphIds = new ArrayList<String>();
        // Ids come out in the selector's order; with nothing checked the array has length 0, which
        // validateControlState rejects.
        for (GraphInfo graphMetaData : derivedNetworkSelector.getSelectedItems()) {
            graphIds.add(graphMetaData.id);
        }
        return graphIds.toArray(new String[0]);
    }

    public Operation getSelectedOperation() {
        return (Operation) operationSelector.getSelectedItem();
    }

    /**
     * The instanceof test also turns a null selection into null.
     */
    public IDatasetSchema getSelectedSchema() {
        return (schemaSelector.getSelectedItem() instanceof IDatasetSchema)
                ? ((IDatasetSchema) schemaSelector.getSelectedItem())
                        : null;
    }

    /**
     * Returns true if graph attributes are to be computed.
     */
    public boolean isComputeDerivedAttributes() {
        // Fixed at true, so the dialog always asks for attributes to be computed along with the
        // derived networks.
        return true;
    }

    public void setSchema(IDatasetSchema schema) {
        // Cleared before the null check, so a null schema leaves the pane with no tabs instead of
        // the previous schema's list.
        tabbedPane.removeAll();

        if (schema == null) {
            return;
        }

        // Reloads the checkbox items with this schema's derived graphs; the loop then gives each
        // item the schema's description as its tooltip.
        derivedNetworkSelector.initialize(schema.getDerivedGraphs());
        for (GraphInfo graphMetaData : derivedNetworkSelector.getItemList()) {

            String toolTip = schema.getDescription(graphMetaData);
            derivedNetworkSelector.setToolTip(graphMetaData, toolTip);
        }
        tabbedPane.addTab("Derived Networks", derivedNetworkSelector);
    }
}
