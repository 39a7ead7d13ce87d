package edu.cmu.casos.ora.gui.dataimport.wizard.largescale;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.largescale.LargeScaleComponentInfo;
import edu.cmu.casos.measures.largescale.LargeScaleMeasures;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.largescale.LargeScaleLabels;
import edu.cmu.casos.ora.gui.dataimport.wizard.largescale.keyset.ComponentInfoKeySetView;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Component panel showing a table of component information along with a
 * summary.
 */
public class LargeScaleComponentPanel extends LargeScalePanel {
    private JButton computeButton;
    private ComponentInfoKeySetView componentInfoTable;
    private ComponentInfoSummaryPanel summaryPanel;

    /**
     * Keeps track of the top components that fill the table. This array holds
     * the component value of the nth row in the table.
     */
    private int[] itemToComponent;

    private SaveButton saveToFileButton;
    private AddToOraButton addToInterfaceButton;

    LargeScaleComponentPanel(LargeScaleGuiController g) {
        super(g, "Components");
    }

    @Override
    public JPanel createContentPanel() {
        // button to recompute this section
        //
        computeButton = new JButton("Compute");
        // Compute only rebuilds the view from component info the controller already holds; it does
        // nothing when that info is missing.
        computeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {

                pullState();
            }
        });

        // component table
        //
        componentInfoTable = new ComponentInfoKeySetView();
        summaryPanel = new ComponentInfoSummaryPanel();

        // saves each selected component to its own file
        //
        saveToFileButton = new SaveButton(getController(), componentInfoTable, "Save selected components") {
            @Override
            protected String getFilename(Integer id) {
                // create a suitable file name
                //
                return "-component-" + id + ".xml";
            }

            @Override
            protected MetaMatrix createMetaMatrix(Integer id) {
                // create the metamatrix for the selected component
                //
                return createKeysetMetaMatrix(id);
            }

            // Both buttons return false from isCombineItems, so these list variants are not used
            // and return null.
            @Override
            protected String getFilename(List<Integer> ids) {
                return null;
            }

            @Override
            protected MetaMatrix createMetaMatrix(List<Integer> ids) {
                return null;
            }

            @Override
            protected boolean isCombineItems() {
                return false;
            }
        };

        // button to add the selected components to Ora
        //
        addToInterfaceButton = new AddToOraButton(getController(), componentInfoTable, "Add selected components to Ora") {
            @Override
            protected MetaMatrix createMetaMatrix(Integer id) {
                return createKeysetMetaMatrix(id);
            }

            @Override
            protected MetaMatrix createMetaMatrix(List<Integer> ids) {
                return null;
            }

            @Override
            protected boolean isCombineItems() {
                return false;
            }
        };

        // layout components
        //
        this.panel.add(computeButton, BorderLayout.NORTH);

        // table and summary side by side
        //
        TableLayout layout = new TableLayout(new double[] { TableLayout.FILL, TableLayout.PREFERRED }, new double[] { TableLayout.FILL });
        layout.setHGap(10);
        JPanel dividePanel = new JPanel(layout);
        dividePanel.add(componentInfoTable, "0,0");
        dividePanel.add(summaryPanel, "1,0,l,t");

        // All the panels together.
        //
        this.panel.add(dividePanel, BorderLayout.CENTER);

        // button panel shows the save and add buttons
        //
        ButtonPanel buttonPanel = new ButtonPanel();
        buttonPanel.addButton(saveToFileButton);
        buttonPanel.addButton(addToInterfaceButton);
        this.panel.add(WindowUtils.wrapCenter(buttonPanel), BorderLayout.SOUTH);

        return this.panel;
    }

    private MetaMatrix createKeysetMetaMatrix(Integer id) {
        LargeScaleComponentInfo componentInfo = getController().getComponentInfo();
        MetaMatrix metaMatrix = null;

        try {
            // get the component shown in the table row
            //
            int component = itemToComponent[id];

            LargeScaleLabels map = getController().getLabels();

            // create a unimodal graph restricted to the nodes of the component
            //
            metaMatrix = getController().getLargeScaleController().createUnimodalGraph(getController().getFileInfo(),
                getController().getGraphInfo().sourceNodeset,
                "network",
                getController().getGraphEdgeTraits(),
                getController().getLargeScaleColumnInfoArray(),
                map, componentInfo.getNodeMask(component));
            metaMatrix.setId(metaMatrix.getId() + "- Component " + id);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return metaMatrix;
    }

    // Number of top components shown in the table
    //
    public int getTopCount() {
        return 25;
    }

    @Override
    void pullState() {
        LargeScaleComponentInfo componentInfo = getController().getComponentInfo();
        if (componentInfo == null) {
            return;
        }

        int[] sizes = componentInfo.componentToSize;

        summaryPanel.initialize(sizes);
        // Entries are picked from the largest component sizes, up to the top count of 25; the
        // meaning of the argument 4 is set by LargeScaleMeasures.
        this.itemToComponent = LargeScaleMeasures.getIndicesOfTopValues(sizes, 4, getTopCount());
        componentInfoTable.initialize(componentInfo, getController().getGraphEdgeTraits(), this.itemToComponent);
    }

    @Override
    void clearState() {
        itemToComponent = null;

        if (componentInfoTable != null) {
            componentInfoTable.clear();
        }
    }

    @Override
    void pushState() {
    }

    @Override
    void stateChanged(LargeScaleGuiController.ChangeType c) {
        // Any controller change makes the component table out of date, so it is cleared instead of
        // recomputed; Compute rebuilds it.
        clearState();
    }
}
