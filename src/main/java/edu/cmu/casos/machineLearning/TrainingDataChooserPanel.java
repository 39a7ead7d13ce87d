/*
 * Lets the user pick training data in two steps: first a nodeset or graph in an OraNetworkJPanel,
 * then the column to predict from a table of its properties. A click in the network panel fires
 * one of two listeners. Each listener records the data name and click type, clears
 * predict_col_name, and swaps the right-hand panel for a freshly built table. A single click on a
 * table row encodes the chosen column into predict_col_name. The three String fields are the only
 * state shared between the listeners, the table handlers and get_training_data_name_and_type.
 * get_selected_net_info forwards to the network panel.
 */
package edu.cmu.casos.machineLearning;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

public class TrainingDataChooserPanel extends JPanel {
	private OraController _ora_controller;
	private OraNetworkJPanel net_panel;
	private JPanel _predict_col_config_panel;

	/**
	 * Holds the encoded column id; "" means no row has been chosen for the current source.
	 */
	private String predict_col_name;
	/**
	 * Left null until the first nodeset or graph click, since the constructor sets only
	 * predict_col_name.
	 */
	private String training_data_name;
	private String training_data_type;

	public TrainingDataChooserPanel(OraController controller) {
		this._ora_controller = controller;
		predict_col_name = "";
		_ora_controller = controller;

		setLayout(new SpringLayout());
		Dimension d = new Dimension(650, 350);
		setMinimumSize(d);
		setPreferredSize(d);

		{
			JTextField l = new JTextField("First, please select training data source:");
			l.setBackground(new Color(0xdae2ec));
			add(l);
			l.setEditable( false );
			l.setBorder( BorderFactory.createEmptyBorder() );
			MachineLearningUtils.add_constraint2("n", l, 10, "n", this);
			MachineLearningUtils.add_constraint2("w", l, 20, "w", this);
		}

		{
			net_panel = new OraNetworkJPanel(_ora_controller);
			add( net_panel );
			MachineLearningUtils.add_constraint2("n", net_panel, 40, "n", this);
			MachineLearningUtils.add_constraint2("w", net_panel, 20, "w", this);

			// Both listeners receive this panel so they can add the replacement table panel to it.
			net_panel.add_nodeset_click_listener( new myNodesetClickListener(this) );
			net_panel.add_graph_click_listener( new myGraphClickListener(this) );
		}

		// An empty placeholder sits at the spot the listeners later fill, so the first click
		// always has a panel to hide.
		_predict_col_config_panel = new JPanel();
		add( _predict_col_config_panel );
		MachineLearningUtils.add_constraint2("n", _predict_col_config_panel, 10, "n", this);
		MachineLearningUtils.add_constraint2("w", _predict_col_config_panel, 330, "w", this);

	}

	/**
	 * Rebuilds the right-hand panel for the nodeset clicked in net_panel.
	 */
	private class myNodesetClickListener implements OraNetworkJPanel.NodesetClickListener {
		private JPanel parent_panel;

		public myNodesetClickListener(JPanel parent_panel_) {
			this.parent_panel = parent_panel_;
		}

		/**
		 * Swaps the right-hand panel for one listing the clicked nodeset's properties.
		 * predict_col_name is cleared and stays empty until a new row is clicked.
		 */
		public void clicked(TreeMap<String, String> details) {
			String nodeset_name = details.get("nodeset_name");
			String dynamic_netname = details.get("dynamic_netname");
			String keyframe_netname = details.get("keyframe_netname");
			// The previous panel is hidden rather than removed, so only the newest one is visible
			// at that position.
			_predict_col_config_panel.setVisible(false);
			_predict_col_config_panel = null;

			predict_col_name = "";
			training_data_name = nodeset_name;
			// The click_type value travels unchanged through get_training_data_name_and_type to
			// createRandomForest as the training data type.
			training_data_type = details.get("click_type");
			_predict_col_config_panel = new_nodeset_predict_panel(parent_panel, dynamic_netname, keyframe_netname, nodeset_name);
			parent_panel.add( _predict_col_config_panel );
			MachineLearningUtils.add_constraint2("n", _predict_col_config_panel, 10, "n", parent_panel);
			MachineLearningUtils.add_constraint2("w", _predict_col_config_panel, 330, "w", parent_panel);

			// A component was added after layout, so revalidate is needed to lay it out; repaint
			// clears the hidden panel's pixels.
			parent_panel.revalidate();
			parent_panel.repaint();
		}
	}

	/**
	 * Works like the nodeset listener, but builds a table of graph columns.
	 */
	private class myGraphClickListener implements OraNetworkJPanel.GraphClickListener {
		private JPanel parent_panel;

		public myGraphClickListener(JPanel parent_panel_) {
			this.parent_panel = parent_panel_;
		}

		public void clicked(TreeMap<String, String> details) {
			String graph_name = details.get("graph_name");
			String dynamic_netname = details.get("dynamic_netname");
			String keyframe_netname = details.get("keyframe_netname");
			_predict_col_config_panel.setVisible(false);
			_predict_col_config_panel = null;

			predict_col_name = "";
			training_data_name = graph_name;
			training_data_type = details.get("click_type");
			_predict_col_config_panel = new_graph_predict_panel(parent_panel, dynamic_netname, keyframe_netname, graph_name);
			parent_panel.add( _predict_col_config_panel );
			MachineLearningUtils.add_constraint2("n", _predict_col_config_panel, 10, "n", parent_panel);
			MachineLearningUtils.add_constraint2("w", _predict_col_config_panel, 330, "w", parent_panel);

			parent_panel.revalidate();
			parent_panel.repaint();
		}
	}

	// from GraphClickListener. Called when user clicks in the panel.
	private JPanel new_graph_predict_panel(JComponent parent_panel, String dynamic_netname, String keyframe_netname, String graph_name) {
		JPanel temp_panel = new JPanel();
		temp_panel.setLayout(new SpringLayout());
		Dimension d = new Dimension(450, 378);
		temp_panel.setMinimumSize(d);
		temp_panel.setPreferredSize(d);

		JTextField l = new JTextField("Second, please select data series to predict:");
		l.setBackground(new Color(0xdae2ec));
		temp_panel.add(l);
		l.setEditable( false );
		l.setBorder( BorderFactory.createEmptyBorder() );
		MachineLearningUtils.add_constraint2("n", l, 1, "n", temp_panel);

		Vector props = new Vector();

		// Resolves the clicked graph's owning keyframe network from the dynamic and keyframe names
		// in the click details.
		MetaMatrix keyframe_net = MachineLearningUtils.get_keyframe_net_by_name(dynamic_netname, keyframe_netname, this._ora_controller);

		// Properties of both endpoint nodesets are listed, with prefixes that the click handler
		// later uses to tell the sides apart.
		Nodeset src_nodeset = keyframe_net.getGraph(graph_name).getSourceNodeset();
		Nodeset dst_nodeset = keyframe_net.getGraph(graph_name).getTargetNodeset();

		Iterator itr = src_nodeset.getNodePropertyNames().iterator();
		while (itr.hasNext()) {
			props.add("Source nodeset property: " + (String)itr.next());
		}

		itr = dst_nodeset.getNodePropertyNames().iterator();
		while (itr.hasNext()) {
			props.add("Target nodeset property: " + (String)itr.next());
		}

		// These three fixed rows always follow the property rows and map to "src", "dst" and
		// "val".
		props.add("source node");
		props.add("target node");
		props.add("edge value");
		final Object[] predict_header = {"Predict"};
		final Object[][] rows;

		rows = new Object[props.size()][1];
		for (int i = 0; i < props.size(); i++)
			rows[i][0] = props.get(i);

		// Overriding isCellEditable keeps clicks as pure row selections, so the stored text always
		// matches rows[row][0].
		final JTable table = new JTable(rows, predict_header) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		table.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrollPane = new JScrollPane(table);
		table.setFillsViewportHeight(true);

		temp_panel.add(scrollPane);
		MachineLearningUtils.add_constraint2("n", scrollPane, 30, "n", temp_panel);

		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// In a double click, Swing delivers a click count of 1 first, so the selection is
				// still recorded.
				if (e.getClickCount() == 1) {
					JTable target = (JTable)e.getSource();
					String clicked_text;
					int row = target.getSelectedRow();
					// getSelectedRow returns -1 when nothing is selected; the click is then ignored.
					if (row < 0) return;

					clicked_text = rows[row][0].toString();
					// The exact matches are tested first; property rows carry a prefix, so they
					// cannot equal these fixed labels.
					if (clicked_text.equals("target node")) {
						predict_col_name = "dst";
					}
					else if (clicked_text.equals("source node")) {
						predict_col_name = "src";
					}
					else if (clicked_text.equals("edge value")) {
						predict_col_name = "val";
					}
					else if (-1 != clicked_text.indexOf("Target nodeset property: ")) {
						String prop_name;
						int text_begin = new String("Target nodeset property: ").length();
						prop_name = clicked_text.substring(text_begin);

						predict_col_name = "dectree_dst_ns_" + dst_nodeset.getId() + "_" + prop_name;
					}
					else if (-1 != clicked_text.indexOf("Source nodeset property: ")) {
						String prop_name;
						int text_begin = new String("Source nodeset property: ").length();
						prop_name = clicked_text.substring(text_begin);

						predict_col_name = "dectree_src_ns_" + src_nodeset.getId() + "_" + prop_name;
					}
					else {
						return;
					}
				}
			}
		});

		return temp_panel;
	}

	// from NodesetClickListener.
	private JPanel new_nodeset_predict_panel(JComponent parent_panel, String dynamic_netname, String keyframe_netname, String nodeset_name) {
		JPanel temp_panel = new JPanel();
		temp_panel.setLayout(new SpringLayout());
		Dimension d = new Dimension(450, 378);
		temp_panel.setMinimumSize(d);
		temp_panel.setPreferredSize(d);

		JTextField l = new JTextField("Second, please select data series to predict:");
		l.setBackground(new Color(0xdae2ec));
		temp_panel.add(l);
		l.setEditable( false );
		l.setBorder( BorderFactory.createEmptyBorder() );
		MachineLearningUtils.add_constraint2("n", l, 1, "n", temp_panel);

		Vector props = new Vector();

		MetaMatrix keyframe_net = MachineLearningUtils.get_keyframe_net_by_name(dynamic_netname, keyframe_netname, this._ora_controller);

		// Only one nodeset is involved, so its property names are listed without a prefix and
		// without the fixed src/dst/val rows.
		Nodeset src_nodeset = keyframe_net.getNodeset(nodeset_name);

		Iterator itr = src_nodeset.getNodePropertyNames().iterator();
		while (itr.hasNext()) {
			props.add((String)itr.next());
		}

		final Object[] predict_header = {"Predict"};
		final Object[][] rows;

		rows = new Object[props.size()][1];
		for (int i = 0; i < props.size(); i++)
			rows[i][0] = props.get(i);

		final JTable table = new JTable(rows, predict_header) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		table.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrollPane = new JScrollPane(table);
		table.setFillsViewportHeight(true);

		temp_panel.add(scrollPane);
		MachineLearningUtils.add_constraint2("n", scrollPane, 30, "n", temp_panel);

		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 1) {
					final Nodeset _nodeset = src_nodeset;
					JTable target = (JTable)e.getSource();
					int row = target.getSelectedRow();
					if (row < 0) return;
					// With a single property, that column would be both the prediction and the
					// only feature. The selection is cleared and predict_col_name stays "" from
					// the click reset, so Okay refuses to run.
					if (target.getRowCount() == 1) {
						target.clearSelection();
						JOptionPane.showMessageDialog(null,
							"Must use input data with at least two columns, one for prediction and one for training.\n" +
							"This nodeset only has one column: " + rows[row][0].toString() + ".",
							"Need more columns", JOptionPane.PLAIN_MESSAGE);
						return;
					}
					// The column is encoded as nodeset id, underscore, property name. For example,
					// nodeset "agent" and row "age" give "agent_age".
					predict_col_name = _nodeset.getId() + "_" + rows[row][0].toString();
				}
			}
		});

		return temp_panel;
	}

	/**
	 * The caller must pass an array with at least three slots. They receive the column, the data
	 * name and the data type, in that order.
	 */
	public void get_training_data_name_and_type(String[] select_item_name) {
		select_item_name[0] = this.predict_col_name;
		select_item_name[1] = this.training_data_name;
		select_item_name[2] = this.training_data_type;
	}
	/**
	 * Returns the network panel's current selection, which run_random_forest_algorithm reads as
	 * dynamic name then keyframe name.
	 */
	public Vector<String> get_selected_net_info() {
		return this.net_panel.get_selected_net_info();
	}
}
