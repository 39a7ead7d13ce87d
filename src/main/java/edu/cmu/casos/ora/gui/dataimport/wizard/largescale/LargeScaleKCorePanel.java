/*
 * Wizard page that computes k-core statistics for the loaded large-scale graph and lets the user
 * save the chosen k-cores or add them to Ora as meta-networks. The Compute button runs pullState.
 * pullState clears the table, reads the spinner, combo and checkbox settings, has the controller
 * compute the statistics, and then fills the table from the controller's KCoreInfo. The save and
 * add buttons look up that same KCoreInfo by k and build one meta-network per selected k through
 * createKeysetMetaMatrix. Any controller change clears the table through stateChanged, so results
 * must be recomputed.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.largescale;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.largescale.DegreeType;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.largescale.LargeScaleLabels;
import edu.cmu.casos.ora.gui.dataimport.wizard.largescale.keyset.KCoreKeySetView;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class LargeScaleKCorePanel extends LargeScalePanel {
    private JButton computeButton;
    private KCoreKeySetView kcoreTable;
    private JSpinner initialKSpinner;
    private JSpinner incrementKSpinner;
    private JComboBox<DegreeType> degreeTypeComboBox;
    private JCheckBox useEdgeWeightsCheckbox;
    private JCheckBox computeKcoreComponentsCheckbox;
    private SaveButton saveToFileButton;
    private AddToOraButton addToInterfaceButton;

    LargeScaleKCorePanel(LargeScaleGuiController controller) {
        super(controller, "K-Cores");
    }

    @Override
    public JPanel createContentPanel() {
        computeButton = new JButton("Compute");
        // Every click reruns the whole pullState, so results always reflect the settings at the
        // moment of the click.
        computeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                pullState();

            }
        });
        kcoreTable = new KCoreKeySetView();
        // Shared upper bound for both spinners; both also have a minimum of 1, so neither can
        // reach zero or go negative.
        int maxK = 100000;
        initialKSpinner = new JSpinner(new SpinnerNumberModel(2, 1, maxK, 1));
        incrementKSpinner = new JSpinner(new SpinnerNumberModel(5, 1, maxK, 1));
        degreeTypeComboBox = new JComboBox<>(DegreeType.values());
        useEdgeWeightsCheckbox = new JCheckBox("Use link weights", false);
        computeKcoreComponentsCheckbox = new JCheckBox("Compute k-core component count", true);

        // Each k gets its own file, e.g. k = 3 gives the suffix "-3-core.xml", which SaveButton
        // appends to its directory-and-input-name prefix. isCombineItems returns false, so
        // SaveButton never calls the list overloads and their null results are never used.
        saveToFileButton = new SaveButton(getController(), kcoreTable, "Save selected k-cores") {
            protected String getFilename(final Integer k) {
                KCoreInfo.Entry entry = getController().getKcoreInfo().getEntry(k);
                return "-" + entry.k + "-core.xml";
            }

            protected String getFilename(final List<Integer> ks) {
                return null; // not used
            }

            protected MetaMatrix createMetaMatrix(Integer k) {
                return createKeysetMetaMatrix(k);
            }

            protected MetaMatrix createMetaMatrix(List<Integer> ks) {
                return null;  // not used
            }

            protected boolean isCombineItems() {
                return false;
            }
        };
        // Builds the same per-k meta-network as the save button, so a k-core added to Ora matches
        // the one saved to disk.
        addToInterfaceButton = new AddToOraButton(getController(), kcoreTable, "Add selected k-cores to Ora") {
            protected MetaMatrix createMetaMatrix(Integer k) {
                return createKeysetMetaMatrix(k);
            }

            protected MetaMatrix createMetaMatrix(List<Integer> ks) {
                return null;  // not used
            }

            protected boolean isCombineItems() {
                return false;
            }
        };

        WindowUtils.VerticalFormPanel form = new WindowUtils.VerticalFormPanel(5, 5, TableLayout.FILL);
        form.addRow(WindowUtils.wrapLeft("K initial:", initialKSpinner, 5, "K increment:", incrementKSpinner, 5, "Degree:", degreeTypeComboBox, useEdgeWeightsCheckbox));
        form.addRow(WindowUtils.wrapLeft(computeKcoreComponentsCheckbox));
        form.addRow(computeButton);

        panel.add(form, BorderLayout.NORTH);
        panel.add(kcoreTable, BorderLayout.CENTER);
        ButtonPanel jidePanel = new ButtonPanel();
        jidePanel.addButton(saveToFileButton);
        jidePanel.addButton(addToInterfaceButton);
        panel.add(WindowUtils.wrapCenter(jidePanel), BorderLayout.SOUTH);

        return panel;
    }

    /**
     * Builds the unimodal "network" graph of the source nodeset, restricted to the nodes in the
     * entry's nodeMask. It returns null when the controller has no labels, or when creation
     * throws; in that case the stack trace is only printed.
     */
    private MetaMatrix createKeysetMetaMatrix(Integer k) {
        KCoreInfo.Entry entry = getController().getKcoreInfo().getEntry(k);
        MetaMatrix mm = null;
        try {
            LargeScaleLabels labels = getController().getLabels();
            if (labels != null) {
                mm = getController().getLargeScaleController().createUnimodalGraph(
                        getController().getFileInfo(),
                        getController().getGraphInfo().sourceNodeset,
                        "network",
                        getController().getGraphEdgeTraits(),
                        getController().getLargeScaleColumnInfoArray(),
                        labels,
                        entry.nodeMask);

                // The k is appended to the graph id, e.g. an id X with k = 3 becomes "X-3-core".
                mm.setId(mm.getId() + "-" + entry.k + "-core");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mm;
    }

    /**
     * Both spinners use SpinnerNumberModel with Integer values, so these casts hold.
     */
    private int getInitialK() {
        return (Integer) initialKSpinner.getValue();
    }
    private int getIncrementK() {
        return (Integer) incrementKSpinner.getValue();
    }
    private boolean useEdgeWeights() {
        return useEdgeWeightsCheckbox.isSelected();
    }

    private boolean isComputeKcoreComponents() {
        return computeKcoreComponentsCheckbox.isSelected();
    }
    private DegreeType getDegreeType() {
        return (DegreeType) degreeTypeComboBox.getSelectedItem();
    }

    @Override
    public void pullState() {
        try {
            kcoreTable.clear();
            boolean isDirected = getController().getGraphEdgeTraits().directed;
            // For an undirected graph the combo is forced to OUT and then disabled, so only
            // directed graphs let the user choose the degree type passed to the computation.
            if (!isDirected) {
                degreeTypeComboBox.setSelectedItem(DegreeType.OUT);
            }

            degreeTypeComboBox.setEnabled(isDirected);

            // The computation runs synchronously on the calling thread, which is the Swing event
            // thread when it starts from the Compute button.
            getController().computeKCoreStatistics(getDegreeType(), useEdgeWeights(), getInitialK(), getIncrementK(), isComputeKcoreComponents());
            // The table is built from the controller's KCoreInfo, the object the save and add
            // buttons later read entries from by k.
            kcoreTable.initialize(getController().getKcoreInfo());
        } catch (Exception e) {
            // On failure the error is only printed; the table stays empty because it was cleared
            // first.
            e.printStackTrace();
        }
    }

    void pushState() {
    }

    /**
     * kcoreTable is only created in createContentPanel, so this guard keeps early change
     * notifications from reaching a null table.
     */
    void clearState() {
        if (isInitialized()) {
            kcoreTable.clear();
        }
    }

    /**
     * Every change type clears the results instead of recomputing them.
     */
    void stateChanged(LargeScaleGuiController.ChangeType type) {
        clearState();
    }
}
