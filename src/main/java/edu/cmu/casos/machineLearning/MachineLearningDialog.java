/*
 * Builds and shows a window with two tabs: a Generation tab, where a combo box picks a learning
 * algorithm and an options panel for that algorithm sits below it, and a Load/Run tab holding a
 * LoadAndRunlPanel. Every child of the Generation panel is placed with SpringLayout offsets
 * through MachineLearningUtils.add_constraint2. The constructor fills in the options panel for the
 * initially selected algorithm and makes the frame visible. Afterwards the inner item listener
 * swaps that panel each time the selection changes, sharing the _subpanel field with the
 * constructor.
 */
package edu.cmu.casos.machineLearning;

import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

public class MachineLearningDialog {

    private JFrame _frame;
    private JPanel _gen_panel, _load_model_panel;
    /**
     * The options panel now shown under the chooser; the constructor sets it and the listener
     * replaces it on each new selection.
     */
    private JPanel _subpanel;
    private JTabbedPane _tabbed_pane;
    private OraController _ora_controller;

    public MachineLearningDialog(OraController oraController) {
        _ora_controller = oraController;
        _frame = new JFrame();
        _gen_panel = new JPanel();
        _subpanel = null;

        _tabbed_pane = new JTabbedPane();
        SpringLayout _gen_panel_springLayout = new SpringLayout();
        _gen_panel.setLayout(_gen_panel_springLayout);
        _tabbed_pane.addTab("Generation", null, _gen_panel, "generate a model");

        // The Load/Run tab gets the same frame as its owner window.
        _load_model_panel = new LoadAndRunlPanel(_ora_controller, _frame);
        _tabbed_pane.addTab("Load/Run", null, _load_model_panel, "load and run a model");

        _frame.add(_tabbed_pane);

        // One 700 by 750 minimum is applied to both the Generation panel and the frame.
        Dimension d = new Dimension(700, 750);
        _gen_panel.setMinimumSize(d);
        _frame.setMinimumSize(d);

        JTextField algorithmittf;
        algorithmittf = new JTextField("Algorithm:");
        algorithmittf.setBackground(new Color(0xdae2ec));
        _gen_panel.add(algorithmittf);
        algorithmittf.setEditable(false);
        algorithmittf.setBorder(javax.swing.BorderFactory.createEmptyBorder());
        // The label's top edge sits 30 pixels below the panel's top and its left edge 20 pixels
        // in; the combo box below uses the same 30 but 90 pixels in, so both share one row.
        MachineLearningUtils.add_constraint2("n", algorithmittf, 30, "n", _gen_panel);
        MachineLearningUtils.add_constraint2("w", algorithmittf, 20, "w", _gen_panel);


        Vector<String> algoritms = new Vector<String>();
        algoritms.add("decision tree");
        algoritms.add("random forest");
        JComboBox comboBox_algorithms = new JComboBox(algoritms);
        comboBox_algorithms.addItemListener(new AlgorithmItemChangeListener());
        _gen_panel.add(comboBox_algorithms);
        MachineLearningUtils.add_constraint2("n", comboBox_algorithms, 30, "n", _gen_panel);
        MachineLearningUtils.add_constraint2("w", comboBox_algorithms, 90, "w", _gen_panel);
        comboBox_algorithms.setEnabled(true);


        /************ setup options for whichever algorithm is currently selected ******************/
        _subpanel = new DecisionTreePanel(_ora_controller, _frame);
        // A JComboBox built from a non-empty Vector shows its first item, "decision tree", as
        // selected, so building a DecisionTreePanel here keeps the options in step with the
        // chooser before any event fires. At 70 pixels from the top it sits below the row at 30.
        _gen_panel.add(_subpanel);
        MachineLearningUtils.add_constraint2("n", _subpanel, 70, "n", _gen_panel);
        MachineLearningUtils.add_constraint2("w", _subpanel, 20, "w", _gen_panel);


        // The frame is shown as soon as it is constructed, so callers need not call setVisible
        // first.
        _frame.setVisible(true);

    }

    public void reset() {

    }

    public void setVisible(Boolean visible) {
        _frame.setVisible(visible);
    }

    /*
     * Listens for changes to the algorithm JComboBox and swaps in the matching options panel
     */
    private class AlgorithmItemChangeListener implements ItemListener {

        // Only a newly selected item is acted on.
        public void itemStateChanged(ItemEvent evt) {
            // A selection change sends a DESELECTED event for the old item and a SELECTED event
            // for the new one; acting only on SELECTED builds exactly one new panel per change.
            if (evt.getStateChange() == ItemEvent.SELECTED) {
                String newAlgo = (String) evt.getItem();

                if (newAlgo.equals("decision tree")) {
                    if (_subpanel != null) {
                        // The previous panel is hidden and a new one is built, so values entered
                        // in the old options panel are not carried over.
                        _subpanel.setVisible(false);
                        _subpanel = null;
                    }
                    _subpanel = new DecisionTreePanel(_ora_controller, _frame);
                    _gen_panel.add(_subpanel);
                    MachineLearningUtils.add_constraint2("n", _subpanel, 70, "n", _gen_panel);
                    MachineLearningUtils.add_constraint2("w", _subpanel, 20, "w", _gen_panel);
                    // The panel is already on screen, so it must be laid out again for the new
                    // child's constraints to apply, then redrawn.
                    _gen_panel.revalidate();
                    _gen_panel.repaint();
                } else if (newAlgo.equals("random forest")) {
                    if (_subpanel != null) {
                        _subpanel.setVisible(false);
                        _subpanel = null;
                    }
                    _subpanel = new RandomForestPanel(_ora_controller, _frame);
                    _gen_panel.add(_subpanel);
                    MachineLearningUtils.add_constraint2("n", _subpanel, 70, "n", _gen_panel);
                    MachineLearningUtils.add_constraint2("w", _subpanel, 20, "w", _gen_panel);
                    _gen_panel.revalidate();
                    _gen_panel.repaint();
                } else {
                    _subpanel = null;
                    _gen_panel.revalidate();
                    _gen_panel.repaint();
                }
            }
        }
    }

}
