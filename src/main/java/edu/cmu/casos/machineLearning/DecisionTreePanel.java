/*
 * Builds a dialog panel that collects decision-tree settings and runs the tree on a chosen
 * network. A TrainingDataChooserPanel supplies the column to predict, its type and options, and
 * the source network. Two integer fields supply a max depth and a minimum instance count per node.
 * Okay validates the column, locks the chooser and calls run_decision_tree_algorithm; that method
 * parses the fields, calls Algorithms.createDecisionTree and adds the resulting MetaMatrix to the
 * dataset model. On success the Okay and Cancel buttons give way to Close. Cancel and Close only
 * hide the owning frame.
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

/*
*
* Pops a little dialog window that asks for parameter details.
*
*/
public class DecisionTreePanel extends JPanel {
    private JFrame _pframe;
    private TrainingDataChooserPanel _training_data_chooser_panel;
    private JTextField _text_entry_max_depth, _text_entry_min_instances;
    private JButton _okay_b, _cancel_b, _close_b;
    private OraController _ora_controller;

    public DecisionTreePanel(final OraController ora_controller, final JFrame pframe) {
        _pframe = pframe;
        _ora_controller = ora_controller;
        // Each child is positioned purely by add_constraint2 offsets from this panel's edges, so
        // moving a widget means changing those offset numbers; there is no flow between
        // components.
        this.setLayout(new SpringLayout());

        // set a minimum size on this panel:
        Dimension dd = new Dimension(650, 700);
        this.setMinimumSize(dd);
        this.setPreferredSize(dd);

        // add a training data chooser panel:
        _training_data_chooser_panel = new TrainingDataChooserPanel(_ora_controller);
        this.add(_training_data_chooser_panel);
        MachineLearningUtils.add_constraint2("n", _training_data_chooser_panel, 0, "n", this);
        MachineLearningUtils.add_constraint2("w", _training_data_chooser_panel, 0, "w", this);

        // add the text boxes for max depth and minimum instances per-node:
        JTextField text_max_depth = new JTextField("Max Depth:");
        text_max_depth.setBackground(new Color(0xdae2ec));
        this.add(text_max_depth);
        text_max_depth.setEditable(false);
        text_max_depth.setBorder(BorderFactory.createEmptyBorder());
        MachineLearningUtils.add_constraint2("n", text_max_depth, 410, "n", this);
        MachineLearningUtils.add_constraint2("w", text_max_depth, 20, "w", this);
        // Starts at -1, and the minimum-instances field at 0; these values go to
        // createDecisionTree unchanged if the user leaves them alone.
        _text_entry_max_depth = new JTextField("-1", 5);
        this.add(_text_entry_max_depth);
        // Restricts typing to integers so parseInt in run_decision_tree_algorithm can read the
        // field; an empty field is reported there before any run starts.
        MachineLearningUtils.accept_integers_only(_text_entry_max_depth);
        MachineLearningUtils.add_constraint2("n", _text_entry_max_depth, 410, "n", this);
        MachineLearningUtils.add_constraint2("w", _text_entry_max_depth, 230, "w", this);

        JTextField text_min_instances = new JTextField("Minimum Instances Per Node:");
        text_min_instances.setBackground(new Color(0xdae2ec));
        this.add(text_min_instances);
        text_min_instances.setEditable(false);
        text_min_instances.setBorder(BorderFactory.createEmptyBorder());
        MachineLearningUtils.add_constraint2("n", text_min_instances, 440, "n", this);
        MachineLearningUtils.add_constraint2("w", text_min_instances, 20, "w", this);
        _text_entry_min_instances = new JTextField("0", 5);
        this.add(_text_entry_min_instances);
        MachineLearningUtils.accept_integers_only(_text_entry_min_instances);
        MachineLearningUtils.add_constraint2("n", _text_entry_min_instances, 440, "n", this);
        MachineLearningUtils.add_constraint2("w", _text_entry_min_instances, 230, "w", this);

        // add an okay button:
        _okay_b = new JButton("Okay");
        this.add(_okay_b);
        MachineLearningUtils.add_constraint2("n", _okay_b, 500, "n", this);
        MachineLearningUtils.add_constraint2("w", _okay_b, 20, "w", this);
        // Because this listener refers to _cancel_b and _close_b, those fields must be assigned
        // before any click, which the constructor does further down.
        _okay_b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                String predict_col_name = "";
                String predict_type = "";
                String predict_opts = "";
                String[] result = new String[3];
                // The chooser fills the array in place: slot 0 is the column to predict, slot 1
                // its type and slot 2 its options.
                _training_data_chooser_panel.get_training_data_name_and_type(result);
                predict_col_name = result[0];
                predict_type = result[1];
                predict_opts = result[2];

                if (predict_col_name == null || predict_col_name.equals("")) {
                    JOptionPane.showMessageDialog(null, "Please select a column to predict.", "Incomplete", JOptionPane.PLAIN_MESSAGE);
                } else {
                    // The chooser is locked before the run; only the number-parse failure path
                    // re-enables it, so after an algorithm error it stays disabled.
                    _training_data_chooser_panel.setEnabled(false);
                    if (run_decision_tree_algorithm(predict_col_name, predict_type, predict_opts)) {
                        // All three buttons sit on the same row at different horizontal offsets; a
                        // successful run swaps Okay/Cancel for Close, so the run cannot be
                        // launched twice from this panel.
                        _okay_b.setVisible(false);
                        _cancel_b.setVisible(false);
                        _close_b.setVisible(true);
                    }
                }
            }
        });

        // add a cancel button:
        _cancel_b = new JButton("Cancel");
        this.add(_cancel_b);
        MachineLearningUtils.add_constraint2("n", _cancel_b, 500, "n", this);
        MachineLearningUtils.add_constraint2("w", _cancel_b, 140, "w", this);
        _cancel_b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only hides the frame, so the panel and its field values survive if the same
                // frame is shown again.
                _pframe.setVisible(false);
            }
        });

        // add a close button:
        _close_b = new JButton("Close");
        this.add(_close_b);
        MachineLearningUtils.add_constraint2("n", _close_b, 500, "n", this);
        MachineLearningUtils.add_constraint2("w", _close_b, 240, "w", this);
        _close_b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                _pframe.setVisible(false);
            }
        });
        // Hidden until a successful run; it occupies its own offset (240) beside Cancel (140) and
        // Okay (20).
        _close_b.setVisible(false);
    }

    private boolean run_decision_tree_algorithm(String predict_col_name, String predict_type, String predict_opts) {
        // One-element arrays act as out-parameters that createDecisionTree can write into; only
        // success[0] is read afterward, and it is preset to false so that an untouched flag counts
        // as failure.
        float[] a_val = new float[1];
        int[] max_depth = new int[1];
        int[] min_ins_per_node = new int[1];
        boolean[] success = new boolean[1];

        // Element 0 is the network name and element 1 its detail; together they pick the source
        // MetaMatrix.
        Vector netInfo = _training_data_chooser_panel.get_selected_net_info();
        String netName = (String) netInfo.get(0);
        String netDetail = (String) netInfo.get(1);
        MetaMatrix dataNet = MachineLearningUtils.get_keyframe_net_by_name(netName, netDetail, _ora_controller);
        MetaMatrix resultNet = new MetaMatrix();
        success[0] = false;
        int max_depth_val, min_ins_val;
        try {
            max_depth_val = Integer.parseInt(_text_entry_max_depth.getText());
            min_ins_val = Integer.parseInt(_text_entry_min_instances.getText());
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(null, "Please enter a whole number in each field.", "Incomplete", JOptionPane.PLAIN_MESSAGE);
            // Unlocks the chooser so the user can correct the field and press Okay again;
            // returning false keeps the Okay and Cancel buttons visible.
            _training_data_chooser_panel.setEnabled(true);
            return false;
        }
        // The parsed field values are passed alongside the out-arrays; resultNet is filled in
        // place and is only used when the success flag comes back true.
        Algorithms.createDecisionTree(success, a_val, max_depth, min_ins_per_node, max_depth_val, min_ins_val, predict_col_name, resultNet, dataNet, predict_type, predict_opts);

        // A true return tells the Okay handler to switch to the Close button; false leaves the
        // dialog ready for another attempt.
        if (success[0]) {
            _ora_controller.getDatasetController();

            // make the new network appear in the MM:
            _ora_controller.getDatasetModel().add(resultNet);

            return true;
        } else {
            JOptionPane.showMessageDialog(null, "An error occurred running DecisionTree.", "Error", JOptionPane.PLAIN_MESSAGE);
            return false;
        }
    }
}
