/*
 * Builds the Random Forest setup panel: an embedded TrainingDataChooserPanel on top and three
 * integer fields (max depth, minimum instances per node, tree count) below it. The Okay handler
 * reads the prediction column, data name and data type from the chooser. It stops if no column is
 * chosen, and otherwise calls run_random_forest_algorithm. That method parses the fields, loads
 * the chosen keyframe network, and hands everything to Algorithms.createRandomForest, which
 * reports back through one-element arrays. When the returned flag is set, the new network is added
 * to the dataset model and Okay/Cancel give way to a lone Close button.
 */
package edu.cmu.casos.machineLearning;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

public class RandomForestPanel extends JPanel {
	private OraController _ora_controller;
	/**
	 * Cancel and Close only hide this frame; nothing here disposes it.
	 */
	private JFrame _pframe;
	private JButton _okay_b;
	private JButton _cancel_b;
	private JButton _close_b;

	private JTextField _text_entry_max_depth;
	private JTextField _text_entry_min_instances;
	private JTextField _text_entry_tree_cnt;

	/**
	 * The one chooser instance is read by both the Okay handler (column, name, type) and
	 * run_random_forest_algorithm (selected network names).
	 */
	private TrainingDataChooserPanel _training_data_chooser_panel;

	public RandomForestPanel(OraController controller, JFrame frame) {
		this._pframe = frame;
		this._ora_controller = controller;
		setLayout(new SpringLayout());
		Dimension d = null;

		// The parameter rows start at a north offset of 410, below the chooser's 350-pixel
		// preferred height.
		d = new Dimension(650, 700);
		setMinimumSize(d);
		setPreferredSize(d);

		this._training_data_chooser_panel = new TrainingDataChooserPanel(this._ora_controller);
		add( _training_data_chooser_panel );
		MachineLearningUtils.add_constraint2("n", _training_data_chooser_panel, 0, "n", this);
		MachineLearningUtils.add_constraint2("w", _training_data_chooser_panel, 0, "w", this);

		{
			JTextField l = new JTextField("Max Depth:");
			l.setBackground(new Color(0xdae2ec));
			add(l);
			l.setEditable( false );
			l.setBorder( BorderFactory.createEmptyBorder() );
			MachineLearningUtils.add_constraint2("n", l, 410, "n", this);
			MachineLearningUtils.add_constraint2("w", l, 20, "w", this);

			// The default of -1 is passed unchanged to createRandomForest; this panel gives it no
			// meaning of its own.
			_text_entry_max_depth = new JTextField("-1", 5);
			add(_text_entry_max_depth);
			// Only digits get through here; an empty field is reported by
			// run_random_forest_algorithm before any run starts.
			MachineLearningUtils.accept_integers_only( _text_entry_max_depth );
			MachineLearningUtils.add_constraint2("n", _text_entry_max_depth, 410, "n", this);
			MachineLearningUtils.add_constraint2("w", _text_entry_max_depth, 230, "w", this);
		}

		{
			JTextField l = new JTextField("Minimum Instances Per Node:");
			l.setBackground(new Color(0xdae2ec));
			add(l);
			l.setEditable( false );
			l.setBorder( BorderFactory.createEmptyBorder() );
			MachineLearningUtils.add_constraint2("n", l, 440, "n", this);
			MachineLearningUtils.add_constraint2("w", l, 20, "w", this);

			_text_entry_min_instances = new JTextField("0", 5);
			add(_text_entry_min_instances);
			MachineLearningUtils.accept_integers_only( _text_entry_min_instances );
			MachineLearningUtils.add_constraint2("n", _text_entry_min_instances, 440, "n", this);
			MachineLearningUtils.add_constraint2("w", _text_entry_min_instances, 230, "w", this);
		}

		{
			JTextField l = new JTextField("How many trees to build:");
			l.setBackground(new Color(0xdae2ec));
			add(l);
			l.setEditable( false );
			l.setBorder( BorderFactory.createEmptyBorder() );
			MachineLearningUtils.add_constraint2("n", l, 470, "n", this);
			MachineLearningUtils.add_constraint2("w", l, 20, "w", this);

			_text_entry_tree_cnt = new JTextField("1", 5);
			add(_text_entry_tree_cnt);
			MachineLearningUtils.accept_integers_only( _text_entry_tree_cnt );
			MachineLearningUtils.add_constraint2("n", _text_entry_tree_cnt, 470, "n", this);
			MachineLearningUtils.add_constraint2("w", _text_entry_tree_cnt, 230, "w", this);
		}

		/* Cancel button. */
		_cancel_b = new JButton("Cancel");
		add(_cancel_b);
		{
			MachineLearningUtils.add_constraint2("n", _cancel_b, 500, "n", this);
			MachineLearningUtils.add_constraint2("w", _cancel_b, 140, "w", this);
			// Hiding the frame leaves the chooser's selection and the field values in place.
			_cancel_b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					RandomForestPanel.this._pframe.setVisible(false);
				}
			});
		}

		/* Close button. */
		_close_b = new JButton("Close");
		add(_close_b);
		{
			MachineLearningUtils.add_constraint2("n", _close_b, 500, "n", this);
			MachineLearningUtils.add_constraint2("w", _close_b, 240, "w", this);
			_close_b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					RandomForestPanel.this._pframe.setVisible(false);
				}
			});
			// Close stays hidden until a run succeeds. It then replaces Okay and Cancel so that no
			// second run can be started from this panel.
			_close_b.setVisible(false);
		}

		/* Okay button. */
		_okay_b = new JButton("Okay");
		add(_okay_b);
		{
			MachineLearningUtils.add_constraint2("n", _okay_b, 500, "n", this);
			MachineLearningUtils.add_constraint2("w", _okay_b, 20, "w", this);

			_okay_b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					String predict_column  = "";
					String training_data_name = "";
					String training_data_type = "";
					// The chooser fills the slots in the order prediction column, training data
					// name, training data type.
					String[] train_data_param = new String[3];

					RandomForestPanel.this._training_data_chooser_panel.get_training_data_name_and_type( train_data_param );
					predict_column = train_data_param[0];
					training_data_name = train_data_param[1];
					training_data_type = train_data_param[2];

					// The chooser resets the column to "" whenever a new nodeset or graph is
					// clicked. This check therefore catches both "nothing clicked yet" and "new
					// source clicked but no row picked".
					if (null == predict_column || predict_column.equals("")) {
						JOptionPane.showMessageDialog(null, "Please select a column to predict.", "Incomplete", JOptionPane.PLAIN_MESSAGE);
						return;
					}

					// The chooser is disabled before the run. run_random_forest_algorithm enables
					// it again only when a field fails to parse.
					_training_data_chooser_panel.setEnabled(false);
					if ( run_random_forest_algorithm(predict_column, training_data_name, training_data_type) ) {
						_okay_b.setVisible(false);
						_cancel_b.setVisible(false);
						_close_b.setVisible(true);
					}
					return;
				}
			});
		}
	}

	/**
	 * Returns true only when createRandomForest sets rf_flag[0]. In that case decision_tree_net
	 * has already been added to the dataset model; otherwise an error dialog has been shown.
	 */
	public boolean run_random_forest_algorithm(String predict_column, String training_data_name, String training_data_type) {
		// Each one-element array is an output slot that createRandomForest writes into. Only
		// rf_flag is read back here.
		float[] all_raw_errors = new float[1];
		int[] tree_count = new int[1];
		int[] counted_example_length = new int[1];
		boolean[] rf_flag = new boolean[1];
		int max_depth, min_inst, tree_cnt;

		// Index 0 holds the dynamic network name and index 1 the keyframe name, matching the
		// argument order of get_keyframe_net_by_name.
		Vector selected_keyframe = _training_data_chooser_panel.get_selected_net_info();
		MetaMatrix keyframe_net = MachineLearningUtils.get_keyframe_net_by_name(
									(String)selected_keyframe.get(0),
									(String)selected_keyframe.get(1),
									this._ora_controller);

		// Starts empty and is filled by createRandomForest; it reaches the dataset model only on
		// success.
		MetaMatrix decision_tree_net = new MetaMatrix();


		// Starting at false means any path where the algorithm does not set the flag is reported
		// as a failure.
		rf_flag[0] = false;
		try {
			// parseInt throws on an empty field or on a value past the int range. For example,
			// "99999999999" fails here, so the user sees the dialog and no run starts.
			max_depth = Integer.parseInt(_text_entry_max_depth.getText());
			min_inst = Integer.parseInt(_text_entry_min_instances.getText());
			tree_cnt = Integer.parseInt(_text_entry_tree_cnt.getText());
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(null, "Please enter a whole number in each field.", "Incomplete", JOptionPane.PLAIN_MESSAGE);
			_training_data_chooser_panel.setEnabled(true);
			return false;
		}

		Algorithms.createRandomForest(rf_flag, all_raw_errors, tree_count, counted_example_length,
									  max_depth, min_inst, tree_cnt,
									  predict_column, decision_tree_net, keyframe_net,
									  training_data_name, training_data_type);

		if (rf_flag[0]) { // dynamic network with decision tree

			_ora_controller.getDatasetController();
			// The result network is added to the dataset model only after the success flag is
			// checked.
			_ora_controller.getDatasetModel().add(decision_tree_net);
			return true;
		}
		else { // failure
			JOptionPane.showMessageDialog(null, "An error occurred running RandomForest.", "Error", JOptionPane.PLAIN_MESSAGE);
			return false;
		}
	}
}
