/*
 * Keeps one k-core of a square graph and deletes every other node of its source nodeset. The
 * dialog opens with an empty table. The Compute button runs the k-core statistics with the
 * parameters panel's settings and fills the table. The okay button is enabled only while the table
 * is initialized and has a selection; selection changes update it through the listener added in
 * initialize. On okay, nodes outside the first selected k-core's node mask are passed to the
 * shared confirm-and-delete prompt.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.components;

import edu.cmu.casos.gui.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.gui.keyset.model.IKeySetSelectionListener;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.dataimport.wizard.largescale.KCoreInfo;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;

/**
 * Retains the nodes of a selected k-core and deletes all other nodes.
 */
public class FilterNodesByKCoreDialog extends OkayCancelCasosDialog {
    private KCoreParametersPanel kcoreParametersPanel;
    private JButton computeButton;
    private KCoreKeySetView kcoreTable;
    public Graph graph;
    private KCoreInfo kcoreInfo;

    public FilterNodesByKCoreDialog(JFrame frame, boolean modal, PreferencesModel preferencesModel) {
        super(frame, modal, preferencesModel);
        setTitle("Filter Nodes by K-core");
        setOkayButtonText("Retain K-Core");
        initialize();
    }

    public void initialize() {
        addOkayButtonListener(BusyCursor.createActionListener(this, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                retainKCores();
            }
        }));
        this.kcoreTable = new KCoreKeySetView();
        this.kcoreTable.addKeySetSelectionListener(new IKeySetSelectionListener<Integer>() {
            @Override
            public void keySetSelectionPerformed(Integer key, boolean selected) {
                updateOkayButtonEnabled();
            }

            @Override
            public void keySetSelectionPerformed(Collection<Integer> keys, boolean selected) {
                updateOkayButtonEnabled();
            }
        });
        computeButton = new JButton("Compute");
        computeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                computeKCores();
            }
        });
        kcoreParametersPanel = new KCoreParametersPanel(computeButton);
        this.panel.add(kcoreParametersPanel, BorderLayout.NORTH);
        this.panel.add(kcoreTable, BorderLayout.CENTER);
    }

    protected void updateOkayButtonEnabled() {
        // Requires both conditions, so the button stays disabled before Compute has run and while
        // nothing is selected.
        super.setEnabledOkayButton(kcoreTable.isInitialized() && kcoreTable.getSelectedItems().size() > 0);
    }

    public void setVisible(Graph graph) {
        this.graph = graph;
        // A non-square graph returns without showing the dialog.
        if (!graph.isSquare()) return;
        kcoreParametersPanel.setGraph(graph);
        this.kcoreTable.clear();
        // Results from an earlier graph are discarded, so the user must press Compute again, and
        // the okay button is disabled until then.
        kcoreInfo = null;
        updateOkayButtonEnabled();
        super.setVisible(true);
    }

    private void computeKCores() {
        try {
            BusyCursor.set(this);
            // The table is cleared first, so a failed computation leaves it empty rather than
            // showing the previous results. Exceptions are printed and swallowed, and the finally
            // block always restores the cursor.
            this.kcoreTable.clear();
            kcoreInfo = KCoreController.computeKCoreStatistics(graph, kcoreParametersPanel.getParameters(), true);
            kcoreTable.initialize(kcoreInfo);
        } catch (Exception x) {
            x.printStackTrace();
        } finally {
            BusyCursor.clear(this);
        }
    }

    protected void retainKCores() {
        List<Integer> selectedKcores = kcoreTable.getSelectedItems();
        if (selectedKcores.isEmpty()) {
            return;
        }
        // Only the first selected k-core is used; if two rows are selected, the nodes of the
        // second one are not kept.
        Integer selectedKcore = selectedKcores.get(0);
        BitSet nodeMask = kcoreInfo.getEntry(selectedKcore).nodeMask;
        List<String> nodeIds = new ArrayList<String>();
        Nodeset nodes = this.graph.getSourceNodeset();
        for (int i = 0; i < nodes.size(); ++i) {
            // Nodes outside the k-core's mask are the ones deleted.
            if (!nodeMask.get(i)) {
                nodeIds.add(nodes.getNodeId(i));
            }
        }
        FilterNodesByComponentDialog.promptToDeleteNodes(this, nodes, nodeIds);
    }

    @Override
    protected void setDefaultBounds() {
        setBounds(0, 0, 500, 500);
    }

}
