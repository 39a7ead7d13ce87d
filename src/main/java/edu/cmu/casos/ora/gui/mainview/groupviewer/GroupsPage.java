/*
 * A dialog page that shows the groups computed by the dialog's chosen algorithm and lets the user
 * pick the ones to extract. On opening, it takes the component info from the dialog, bounds the
 * spinner by the component count, and lists only the largest components. Each spinner change
 * recomputes that list. Because list rows are not component indices, itemToComponent maps each row
 * to its component, and getSelectedComponents translates the selections through it. pageOpened
 * relies on the spinner and views built in createContentPanel.
 */
package edu.cmu.casos.ora.gui.mainview.groupviewer;

import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.largescale.LargeScaleComponentInfo;
import edu.cmu.casos.measures.largescale.LargeScaleMeasures;
import edu.cmu.casos.ora.gui.dataimport.wizard.largescale.ComponentInfoSummaryPanel;
import edu.cmu.casos.ora.gui.dataimport.wizard.largescale.keyset.ComponentInfoKeySetView;

import info.clearthought.layout.TableLayout;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/*
 * Present raw Largescale Component Info
 */
public class GroupsPage extends MultiplePageCasosDialog.Page {
    private final MetaNetworkGroupDialog dialog;
    private ComponentInfoKeySetView keysetView;
    private ComponentInfoSummaryPanel summaryView;
    private LargeScaleComponentInfo componentInfo;
    /**
     * Maps a list row position to a component index. It is rebuilt on every updateView, so rows
     * from an older list must not be translated with it.
     */
    private int[] itemToComponent;
    private JSpinner componentCountSpinner;

    public GroupsPage(MetaNetworkGroupDialog dialog) {
        setTitle("Select Groups");
        this.dialog = dialog;
    }

    protected void pageOpened() {
        this.componentInfo = dialog.getComponentInfo();
        // The start value is min(25, count), within the range 1 to count. For example, 40
        // components start at 25 (range 1–40), while 10 components start at 10.
        componentCountSpinner.setModel(new SpinnerNumberModel(Math.min(25, componentInfo.componentCount), 1, this.componentInfo.componentCount, 1));
        updateView();
    }

    public boolean validateControlState() {
        if (keysetView.getSelectedItems().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please select one or more groups to extract.", "No Groups Selected",
                    JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }

    protected void updateView() {
        // Picks the indices of the largest entries in componentToSize, as many as the spinner
        // value.
        itemToComponent = LargeScaleMeasures.getIndicesOfTopValues(componentInfo.componentToSize, 4, getTopCount());
        // The graph edge traits are taken from the dialog afresh on every refresh.
        keysetView.initialize(componentInfo, dialog.getGraphEdgeTraits(), itemToComponent);
        summaryView.initialize(componentInfo.componentToSize);
    }

    private int getTopCount() {
        return (Integer) componentCountSpinner.getValue();
    }

    public List<Integer> getSelectedComponents() {
        List<Integer> componentList = new ArrayList<>();
        for (Integer item : keysetView.getSelectedItems()) {
            componentList.add(itemToComponent[item]);   // Map the selected item to its component slot.
        }
        return componentList;
    }

    protected JPanel createContentPanel() {
        this.componentCountSpinner = new JSpinner();
        // Each spin rebuilds the list, which discards the previous row mapping along with the
        // rows.
        componentCountSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateView();
            }
        });
        componentCountSpinner.setToolTipText("<html>The maximum number of groups listed.");
        summaryView = new ComponentInfoSummaryPanel("groups");
        keysetView = new ComponentInfoKeySetView();

        WindowUtils.VerticalBoxPanel rightPanel = new WindowUtils.VerticalBoxPanel();
        rightPanel.alignLeft(summaryView);
        rightPanel.strut(20);
        rightPanel.alignLeft("<html><b>Groups listed:");
        rightPanel.strut(3);
        rightPanel.alignLeft(componentCountSpinner);

        // Uses two columns: the group list fills the width, and the right column takes its
        // preferred width, anchored left and top by "l,t".
        TableLayout layout = new TableLayout(new double[]{TableLayout.FILL, TableLayout.PREFERRED}, new double[]{TableLayout.FILL});
        layout.setHGap(10);
        JPanel content = new JPanel(layout);
        content.add(keysetView, "0,0");
        content.add(rightPanel, "1,0,l,t");
        return content;
    }
}
