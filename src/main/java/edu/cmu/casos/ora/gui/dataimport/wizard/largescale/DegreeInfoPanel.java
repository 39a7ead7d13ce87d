/*
 * Shows degree data for a large-scale graph and builds ego networks from the rows a user picks. A
 * node table sits beside a degree statistics panel and a quartile panel. initialize fills all
 * three from one degree array, int or float, and keeps the labels, while clear resets them. The
 * save and add buttons call back into createKeysetMetaMatrix with table indices, and the checkbox
 * state reaches them through isCombineItems. createKeysetMetaMatrix maps those indices to node
 * indices, reads the spinner radius and asks the controller's large-scale controller for a
 * unimodal ego network.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.largescale;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.swing.TitledSeparator;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.largescale.LargeScaleLabels;
import edu.cmu.casos.ora.gui.dataimport.wizard.largescale.keyset.DegreeInfoKeySetView;

import info.clearthought.layout.TableLayout;

import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class DegreeInfoPanel extends JPanel
{
    /**
     * Supplies the labels, file and graph info, edge traits, column info and large-scale
     * controller used to build ego networks; the same instance is handed to both buttons.
     */
    private final LargeScaleGuiController controller;
    private DegreeInfoKeySetView degreeTable;
    private StatisticsPanel statsPanel;
    private QuartilePanel quartilePanel;
    private JSpinner radiusSpinner;
    private JCheckBox combineItemsCheckbox;
    private SaveButton saveToFileButton;
    private AddToOraButton addToInterfaceButton;
    /**
     * Indexed by table index when naming a single ego network; set by either initialize overload
     * and reset to null by clear.
     */
    private String[] topNodeLabels;

    DegreeInfoPanel(LargeScaleGuiController controller)
    {
        // Two columns and two rows: the table fills the top-left cell, the form panel takes its
        // preferred width on the right, and the bottom row spans both columns.
        TableLayout layout = new TableLayout(new double[]{TableLayout.FILL, TableLayout.PREFERRED},
                                            new double[]{TableLayout.FILL, TableLayout.PREFERRED});
        layout.setVGap(10);
        layout.setHGap(10);
        setLayout(layout);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.controller = controller;
        this.degreeTable = new DegreeInfoKeySetView();
        statsPanel = new StatisticsPanel();
        this.quartilePanel = new QuartilePanel();
        add(this.degreeTable, "0,0");

        WindowUtils.VerticalBoxPanel formPanel = new WindowUtils.VerticalBoxPanel();
        formPanel.alignLeft("<html><b>Degree statistics:");
        formPanel.strut(5);
        formPanel.alignLeft(this.statsPanel);
        formPanel.strut(10);
        formPanel.alignLeft("<html><b>Quartiles:");
        formPanel.strut(5);
        formPanel.alignLeft(this.quartilePanel);

        // The "l,t" alignment pins the form panel to the top-left of its cell instead of
        // stretching it.
        add(formPanel, "1,0,l,t");

        // Radius starts at 1 and ranges from 0 to 100 in steps of 1.
        radiusSpinner = new JSpinner(new SpinnerNumberModel(1, 0, 100, 1));
        combineItemsCheckbox = new JCheckBox("Union ego networks", false);

        WindowUtils.VerticalBoxPanel radiusSpinnerPanel = new WindowUtils.VerticalBoxPanel();
        radiusSpinnerPanel.alignLeft("Radius of ego network:",radiusSpinner);
        radiusSpinnerPanel.alignLeft(combineItemsCheckbox);

        // Each single-item overload wraps its index in a one-element list, so single and list
        // requests share createKeysetMetaMatrix and its naming rule.
        this.saveToFileButton = new SaveButton(controller, this.degreeTable, "Save Ego Network(s) to File")
        {
            @Override
            protected String getFilename(Integer item)
            {
                // Only a suffix is returned, e.g. item 7 gives "-egonet-7.xml".
                return "-egonet-" + item.toString() + ".xml";
            }

            @Override
            protected MetaMatrix createMetaMatrix(Integer item)
            {
                return DegreeInfoPanel.this.createKeysetMetaMatrix(Arrays.asList(item));
            }

            @Override
            protected String getFilename(List<Integer> items)
            {
                // The list form returns one fixed suffix, unlike the per-index suffix of the
                // single form.
                return "-egonets.xml";
            }

            @Override
            protected MetaMatrix createMetaMatrix(List<Integer> items)
            {
                return DegreeInfoPanel.this.createKeysetMetaMatrix(items);
            }

            @Override
            protected boolean isCombineItems()
            {
                // The checkbox is read at call time, so toggling it takes effect without
                // rebuilding the button.
                return DegreeInfoPanel.this.combineItemsCheckbox.isSelected();
            }

        };
        // Builds networks the same way as the save button but offers no filename overrides.
        this.addToInterfaceButton = new AddToOraButton(controller, this.degreeTable, "Add Ego Network(s) to Ora")
        {
            @Override
            protected MetaMatrix createMetaMatrix(Integer item)
            {
                return DegreeInfoPanel.this.createKeysetMetaMatrix(Arrays.asList(item));
            }

            @Override
            protected MetaMatrix createMetaMatrix(List<Integer> items)
            {
                return DegreeInfoPanel.this.createKeysetMetaMatrix(items);
            }

            @Override
            protected boolean isCombineItems()
            {
                return DegreeInfoPanel.this.combineItemsCheckbox.isSelected();
            }
        };

        ButtonPanel buttonPanel = new ButtonPanel();
        buttonPanel.addButton(this.saveToFileButton);
        buttonPanel.addButton(this.addToInterfaceButton);


        WindowUtils.VerticalBoxPanel detailPanelBottom = new WindowUtils.VerticalBoxPanel();
        detailPanelBottom.add(new TitledSeparator());
        detailPanelBottom.strut(5);
        detailPanelBottom.alignLeft(WindowUtils.wrapLeft(radiusSpinnerPanel), WindowUtils.wrapRight(buttonPanel));

        add(detailPanelBottom, "0,1,1,1");
    }

    /**
     * Returns null when no labels are loaded or the controller throws; callers must handle null.
     * The table indices are turned into node indices before the ego network is built.
     */
    protected MetaMatrix createKeysetMetaMatrix(List<Integer> indices)
    {
        // The radius is read before the labels check, so the value in force when the button fires
        // is the one used.
        int radius = getRadius();

        LargeScaleLabels labels = this.controller.getLabels();
        MetaMatrix metaMatrix = null;
        if (labels != null)
        {
            try
            {
                // vertices keeps the order of indices; for example, indices [3, 7] gives
                // {getNodeIndex(3), getNodeIndex(7)}.
                int[] vertices = new int[indices.size()];
                int i = 0;
                for (Integer index : indices)
                {
                    vertices[i++] = this.degreeTable.getNodeIndex(index);
                }
                metaMatrix = this.controller.getLargeScaleController().createUnimodalEgoNetwork(
                    controller.getFileInfo(),
                    controller.getGraphInfo(),
                    controller.getGraphEdgeTraits(),
                    controller.getLargeScaleColumnInfoArray(),
                    labels, vertices, radius);
                if (metaMatrix != null)
                {
                    // A single item takes its label from topNodeLabels by table index, so
                    // initialize must have run; after clear that array is null and the exception
                    // is caught and printed.
                    if (indices.size() == 1)
                        metaMatrix.setId("Ego Network-" + this.topNodeLabels[indices.get(0)]);
                    else
                        metaMatrix.setId("Union Ego Network");
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return metaMatrix;

    }

    private int getRadius()
    {
        // The spinner model holds Integer values, so this cast matches the model.
        return ((Integer)this.radiusSpinner.getValue()).intValue();
    }

    /**
     * The table, statistics and quartile panels all receive the same degree array, and nodeIndices
     * goes to the table, whose getNodeIndex later supplies the vertices for ego networks.
     */
    public void initialize(int[] degree, int[] nodeIndices, String[] topNodeLabels)
    {
        this.degreeTable.initialize(degree, nodeIndices, topNodeLabels);
        this.statsPanel.initialize(degree);
        this.quartilePanel.initialize(degree);
        // The labels are kept for naming ego networks and must line up with the table rows.
        this.topNodeLabels = topNodeLabels;
    }

    /**
     * Float counterpart of the int overload, with identical steps and the same label bookkeeping.
     */
    public void initialize(float[] degree, int[] nodeIndices, String[] topNodeLabels)
    {
        this.degreeTable.initialize(degree, nodeIndices, topNodeLabels);
        this.statsPanel.initialize(degree);
        this.quartilePanel.initialize(degree);
        this.topNodeLabels = topNodeLabels;
    }

    /**
     * Empties all three views and drops the stored labels, leaving the panel as before any
     * initialize call.
     */
    public void clear()
    {
        this.degreeTable.clear();
        this.statsPanel.clear();
        this.quartilePanel.clear();
        this.topNodeLabels = null;
    }

    /**
     * Delegates to the table, so the bits' meaning and length follow the table's current contents.
     */
    public BitSet getSelectedNodeMask()
    {
        return this.degreeTable.getSelectedNodeMask();
    }
}
