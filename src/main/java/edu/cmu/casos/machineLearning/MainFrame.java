/*
 * Builds and shows a two-tab Swing window for machine-learning models: a Generation tab with a
 * settings panel for the chosen algorithm, and a Load/Run tab holding a training-data chooser. The
 * constructor lays out both tabs and then shows the frame. After that, an item listener on the
 * algorithm combo box swaps the settings panel kept in _subpanel. The tab strip is disabled once
 * both tabs are added.
 */
package edu.cmu.casos.machineLearning;

import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

public class MainFrame
{
	private JFrame _frame;
	private JPanel _gen_panel;
	private JPanel _load_and_run_panel;
	/**
	 * Holds the current algorithm settings panel on the Generation tab, which is replaced on each
	 * new selection; null only before the first panel is built or after an unrecognised item.
	 */
	private JPanel _subpanel;
	private JTabbedPane _tabbed_pane;
	private OraController _ora_controller;
	
	public MainFrame (OraController ora_controller) {
		_ora_controller = ora_controller;
		_frame = new JFrame();
		_gen_panel = new JPanel();
		_subpanel = null;
		_tabbed_pane = new JTabbedPane();
		SpringLayout springLayout = new SpringLayout();
		_gen_panel.setLayout(springLayout);
		_tabbed_pane.addTab("Generation", null, _gen_panel, "generate a model");
		_load_and_run_panel = create_load_and_run_panel(_ora_controller);
		_tabbed_pane.addTab("Load/Run", null, _load_and_run_panel, "load and run a model");
		_frame.add(_tabbed_pane);
		// With the tabbed pane disabled, the user cannot switch away from the Generation tab.
		_tabbed_pane.setEnabled(false);
		
		Dimension d = new Dimension(700, 750);
		_gen_panel.setMinimumSize(d);
		_frame.setMinimumSize(d);

		// Algorithm
		JTextField jtextfield = new JTextField("Algorithm:");
		// The Color(int) constructor reads this as a packed RGB value; the field is then made
		// read-only and borderless, so it serves as a label.
		jtextfield.setBackground(new Color(14344940));
		_gen_panel.add(jtextfield);
		jtextfield.setEditable(false);
		jtextfield.setBorder(BorderFactory.createEmptyBorder());
		MachineLearningUtils.add_constraint2("n", jtextfield, 30, "n", _gen_panel);
		MachineLearningUtils.add_constraint2("w", jtextfield, 20, "w", _gen_panel);
		Vector algs = new Vector();
		algs.add("decision tree");
		algs.add("random forest");
		JComboBox jcombobox = new JComboBox(algs);
    jcombobox.addItemListener(new AlgorithmItemChangeListener());
		_gen_panel.add(jcombobox);
		MachineLearningUtils.add_constraint2("n", jcombobox, 30, "n", _gen_panel);
		// The combo box uses the label's north offset (30) but a west offset of 90, against the
		// label's 20.
		MachineLearningUtils.add_constraint2("w", jcombobox, 90, "w", _gen_panel);
    jcombobox.setEnabled(true);
    // This first panel is built directly because the combo box already selected "decision tree"
    // when it was created, before the listener existed, so no event fires for it.
    _subpanel = new DecisionTreePanel(_ora_controller, _frame);
		_gen_panel.add(_subpanel);
		MachineLearningUtils.add_constraint2("n", _subpanel, 70, "n", _gen_panel);
		MachineLearningUtils.add_constraint2("w", _subpanel, 20, "w", _gen_panel);

		_frame.setVisible(true);
	}

	private class AlgorithmItemChangeListener implements ItemListener {
	  public void itemStateChanged(ItemEvent itemevent) {
			// Each change also fires DESELECTED for the old item; ignoring it means only one panel
			// is built per change.
			if (itemevent.getStateChange() == ItemEvent.SELECTED) {
        String selected_alg = (String) itemevent.getItem();
        if (selected_alg.equals("decision tree")) {
          if (_subpanel != null) {
            // The old panel is hidden before a new one is added to _gen_panel at the same offsets
            // (70 north, 20 west).
            _subpanel.setVisible(false);
            _subpanel = null;
          }
          _subpanel = new DecisionTreePanel(_ora_controller, _frame);
          _gen_panel.add(_subpanel);
          MachineLearningUtils.add_constraint2("n", _subpanel, 70, "n", _gen_panel);
          MachineLearningUtils.add_constraint2("w", _subpanel, 20, "w", _gen_panel);
          // The frame is already visible, so the panel added here needs a revalidate and repaint
          // before it is laid out and drawn.
          _gen_panel.revalidate();
          _gen_panel.repaint();
        } else if (selected_alg.equals("random forest")) {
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
          // Reached only for an item other than the two strings added in the constructor.
          _subpanel = null;
          _gen_panel.revalidate();
          _gen_panel.repaint();
        }
			}
		}
	}

	private JPanel create_load_and_run_panel (OraController ora_controller) {
		JPanel jpanel = new JPanel();
		jpanel.setLayout(new SpringLayout());

		Dimension d = new Dimension(700, 750);
		jpanel.setMinimumSize(d);

		// Select training data
		TrainingDataChooserPanel training_data_chooser_panel = 
			new TrainingDataChooserPanel(_ora_controller);
		jpanel.add(training_data_chooser_panel);
		// Zero offsets pin the chooser to the north-west corner of the tab.
		MachineLearningUtils.add_constraint2("n", training_data_chooser_panel, 0, "n", jpanel);
		MachineLearningUtils.add_constraint2("w", training_data_chooser_panel, 0, "w", jpanel);
		return jpanel;
	}
}
