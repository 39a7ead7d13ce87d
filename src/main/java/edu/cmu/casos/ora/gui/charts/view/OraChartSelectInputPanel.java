/*
 * Builds the top step of the chart window: a label naming the meta-network, a nodeset combo box
 * and a checkbox for scaled values. init fills the combo box with the result's node classes sorted
 * by id and selects the first one. It then pushes that selection to the owning OraChartWindow
 * through setSelectedNodeset followed by update. Later combo box changes go through the same path.
 * A checkbox toggle goes through the window's setScaledMeasures, which stores the flag and runs
 * the window's update, so every chart tab is refreshed.
 */
package edu.cmu.casos.ora.gui.charts.view;

import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Supplies the top instructions and dropdown for selecting nodesets.
 */
public class OraChartSelectInputPanel extends JPanel implements ActionListener
{
    /**
     * Opens an HTML fragment; init appends the meta-network's string form, so Swing renders the
     * whole label as HTML.
     */
    private static final String INSTRUCTIONS_LABEL = "<html>Currently viewing measures for meta-network ";

    private final OraChartWindow chartWindow;

    private JLabel instructionsLabel;
    private JComboBox<Measures.ComputeMeasuresResult.NodeClass> nodesetComboBox;
    /**
     * Starts selected; each toggle only writes the new state to the window, which does the
     * rebuilding.
     */
    private final JCheckBox scaledMeasuresSelector = new JCheckBox("Show scaled measure values", true);

    public OraChartSelectInputPanel(OraChartWindow chartWindow)
    {
        super(new BorderLayout());
        this.chartWindow = chartWindow;
        createControls();
        layoutControls();
    }

    private void createControls()
    {
        instructionsLabel = new JLabel();
        nodesetComboBox = new JComboBox<>();
        // The panel listens to its own combo box; init detaches and reattaches this listener
        // around repopulation.
        nodesetComboBox.addActionListener(this);

        scaledMeasuresSelector.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                // setScaledMeasures stores the flag and calls the window's update, so one toggle
                // reloads every chart tab.
                chartWindow.setScaledMeasures(scaledMeasuresSelector.isSelected());
            }
        });
    }

    private void layoutControls()
    {
        setBorder(new EmptyBorder(0, 5, 5, 5));
        Box instructionsBox  = new Box(BoxLayout.Y_AXIS);

        // Instructions.
        instructionsBox.add(WindowUtils.alignLeft(instructionsLabel));
        instructionsBox.add(Box.createVerticalStrut(10));
        instructionsBox.add(WindowUtils.alignLeft("<html>Select a nodeset to view:"));
        instructionsBox.add(Box.createVerticalStrut(5));

        // Nodeset combo box.
        instructionsBox.add(WindowUtils.alignLeft(nodesetComboBox));
        instructionsBox.add(Box.createVerticalStrut(10));

        // Toggle for showing measures scaled or unscaled.
        instructionsBox.add(WindowUtils.alignLeft(scaledMeasuresSelector));

        // Add vertical spread.
        instructionsBox.add(Box.createVerticalStrut(10));
        // The whole box sits in the NORTH region, so the controls keep their preferred height at
        // the top of the panel.
        add(instructionsBox, BorderLayout.NORTH);
    }

    /**
     * Reset the instructions, nodeset list, and selection box.
     */
    public void init(MetaMatrix metaNetwork, Measures.ComputeMeasuresResult metaNetworkMeasures)
    {
        // Display the meta network in the instructions.
        instructionsLabel.setText(INSTRUCTIONS_LABEL + metaNetwork);
        // Remove the nodeset combo box action listeners so this doesn't cause update() to be called repeatedly.
        nodesetComboBox.removeActionListener(this);
        // Sorting a new ArrayList leaves the result's own node class collection in its original
        // order.
        ArrayList<Measures.ComputeMeasuresResult.NodeClass> nodeClassList = new ArrayList<>(metaNetworkMeasures.getNodeClasses());
        Collections.sort(nodeClassList, new Comparator<Measures.ComputeMeasuresResult.NodeClass>() {
            @Override
            public int compare(Measures.ComputeMeasuresResult.NodeClass nc1, Measures.ComputeMeasuresResult.NodeClass nc2) {
                // Orders node classes by the natural ordering of their ids, giving the combo box a
                // stable order.
                return nc1.id.compareTo(nc2.id);
            }
        });
        ComboBoxUtils.populate(nodesetComboBox, nodeClassList);
        // If the result has no node classes, no selection is made and update passes null to the
        // window.
        if (nodesetComboBox.getItemCount() > 0)
            nodesetComboBox.setSelectedIndex(0);
        // Reattached only after the list and selection are settled, so the explicit update below
        // is the single refresh.
        nodesetComboBox.addActionListener(this);
        nodesetComboBox.requestFocus();
        // Needed because the listener was detached when the first item was selected, so no event
        // refreshed the window.
        update();
    }

    /**
     * Overrides ActionListener.actionPerformed() to update when the user selects a different nodeset from the combo box.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        update();
    }


    /**
     * Updates the chart window for the newly selected nodeset.
     */
    private void update()
    {
        // getSelectedItem is null when the combo box is empty; the window's createMeasureList then
        // returns early.
        chartWindow.setSelectedNodeset((Measures.ComputeMeasuresResult.NodeClass)nodesetComboBox.getSelectedItem());
        chartWindow.update();
    }
}
