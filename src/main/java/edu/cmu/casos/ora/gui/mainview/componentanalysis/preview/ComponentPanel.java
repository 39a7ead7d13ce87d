/*
 * Page where the user checks the networks whose links define components and views the resulting
 * components in a key-set grid. Checking networks recomputes the components through the controller
 * and redraws the grid. Selecting grid entries sends the selected components back to the
 * controller. create must run before refresh, save or showOptionsDialog, because it builds every
 * control they use. save copies the definition networks, the adjacency networks and the
 * separate-meta-network flag into the data model.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis.preview;

import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.controls.itemselector.ItemSelector;
import edu.cmu.casos.gui.keyset.model.IKeySetSelectionListener;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.incremental.IncrementalGraphStatistics;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JPanel;

public class ComponentPanel extends IncrementalAnalysisPanel {
    private CheckboxItemSelector<IncrementalGraphStatistics> graphSelector;
    private KeySetComponentView keysetView;
    private ComponentOptionsDialog optionsDialog;

    public ComponentPanel(final IncrementalAnalysisController controller) {
        super(controller);
    }

    @Override
    public void create() {
        // Built once and kept, so its checkbox and checked networks carry over from one showing to
        // the next.
        optionsDialog = new ComponentOptionsDialog(getController().getParentWindow());
        graphSelector = new CheckboxItemSelector<IncrementalGraphStatistics>(BorderLayout.SOUTH);
        // Any change recomputes components from the full set of checked networks, not only from
        // the one toggled.
        graphSelector.addSelectionListener(new ItemSelector.SelectionListener<IncrementalGraphStatistics>() {
            @Override
            public void selectionChanged(IncrementalGraphStatistics selected) {
                recomputeComponents();
            }
        });


        keysetView = new KeySetComponentView();
        keysetView.setDataModel(controller.getDataModel());
        // Single-key and bulk events both resend the grid's whole current selection, so the
        // controller always gets the complete set.
        keysetView.addKeySetSelectionListener(new IKeySetSelectionListener<Integer>() {
            @Override
            public void keySetSelectionPerformed(Integer key, boolean selected) {
                updateSelection();
            }

            @Override
            public void keySetSelectionPerformed(Collection<Integer> key, boolean selected) {
                updateSelection();
            }
        });

        WindowUtils.VerticalBoxPanel left = new WindowUtils.VerticalBoxPanel();
        left.alignLeft("<html>Select the networks whose links will create components:");
        left.strut(5);
        left.alignLeft(graphSelector);

        // One full-height row with two columns: the network list takes its preferred width and the
        // key-set grid fills the rest.
        double[][] size = {{TableLayoutConstants.PREFERRED, TableLayoutConstants.FILL},
                {TableLayoutConstants.FILL}};
        TableLayout layout = new TableLayout(size);
        layout.setHGap(10);
        JPanel mainPanel = new JPanel(layout);
        mainPanel.add(left, "0,0");
        mainPanel.add(keysetView, "1,0");

        setControlPanel(mainPanel);
    }

    protected void updateSelection() {
        getController().setSelectedComponents(keysetView.getSelectedItems());
    }

    protected void recomputeComponents() {
        // Only the network ids go to the controller; with nothing checked it gets an empty list.
        List<String> selectedIds = new ArrayList<String>();
        for (IncrementalGraphStatistics graph : graphSelector.getSelectedItems()) {
            selectedIds.add(graph.getId());
        }
        getController().computeNodeComponents(selectedIds);
        keysetView.updateGrid();
    }

    @Override
    public void refresh() {
        // Only a dirty page rebuilds the list from the data model's selected networks and
        // recomputes; the dirty flag is cleared either way.
        if (isDirty()) {
            graphSelector.initialize(getDataModel().getSelectedGraphs(), false);
            recomputeComponents();
        }
        setDirty(false);
    }

    public KeySetComponentView getKeySetView() {
        return keysetView;
    }

    @Override
    public boolean showOptionsDialog() {
        // The candidates are recomputed before every showing, so networks now used for definition
        // are left out; the dialog's isOkay result is returned.
        optionsDialog.setPossibleAdjacentGraphs(getPossibleAdjacencyGraphs());
        optionsDialog.setLocationRelativeTo(getController().getParentWindow());
        optionsDialog.setVisible(true);
        return optionsDialog.isOkay();
    }

    @Override
    public void save() {
        getDataModel().setCreateSeparateComponentMetaNetworks(isCreateSeparateMetaNetworks());
        getDataModel().setComponentDefinitionGraphs(getDefinitionGraphs());
        getDataModel().setComponentAdjacencyGraphs(getAdjacencyGraphs());
    }

    public List<IncrementalGraphStatistics> getDefinitionGraphs() {
        return graphSelector.getSelectedItems();
    }

    public List<IncrementalGraphStatistics> getAdjacencyGraphs() {
        return optionsDialog.getSelectedGraphs();
    }

    public boolean isCreateSeparateMetaNetworks() {
        return optionsDialog.isCreateSeparateMetaNetworks();
    }

    private Collection<IncrementalGraphStatistics> getPossibleAdjacencyGraphs() {
        // Copies the possible networks so removeAll leaves the data model's collection untouched;
        // for example, possible A, B, C with B checked gives A and C.
        List<IncrementalGraphStatistics> graphs =
                new ArrayList<IncrementalGraphStatistics>(getDataModel().getPossibleGraphs());
        graphs.removeAll(getDefinitionGraphs());
        return graphs;
    }

}
