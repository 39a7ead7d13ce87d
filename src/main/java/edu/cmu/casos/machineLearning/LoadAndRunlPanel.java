/*
 * Lets the user pick a network that holds a stored model and a data network or data file, then
 * runs the model and shows its accuracy. Selection flows through two combo boxes. Choosing a model
 * enables the data selector, and each selection records a network name in a field that the run
 * later reads. The run button checks both names, then calls do_run. do_run resolves each side
 * either to a named network or to a file path typed or browsed into a hidden text field. It then
 * dispatches on the model network's "algorithm" property to the decision-tree or random-forest
 * routine in Algorithms, adds the result network to the dataset model and keeps its performance
 * properties. show_performance_results then draws those values in a box below the controls.
 */
package edu.cmu.casos.machineLearning;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

public class LoadAndRunlPanel extends JPanel {
    private JProgressBar run_progress_bar;
    private JComboBox<String> model_selector;
    private JComboBox<String> data_selector;
    private JButton run_button, cancel_button, close_button;
    JButton model_browse_button;
    JTextField model_file_path_txt;
    JButton data_browse_button;
    JTextField data_file_path_txt;
    /**
     * Both names start empty and are only set by the item listeners, which is what the run
     * button's guard relies on to know a selection has happened.
     */
    private String data_selection_network_name;
    private String model_selection_network_name;

    /**
     * Filled from the result network's properties by do_run and read by show_performance_results,
     * so they are only meaningful after a successful run.
     */
    private String result_correct_cnt, result_instance_cnt, result_percent_correct;
    /**
     * Remembers the last results box so the next run can remove it instead of stacking a second
     * box over it.
     */
    private JPanel shown_performance_panel;

    private JFrame _pframe;
    private OraController _ora_controller;

    public LoadAndRunlPanel(OraController ora_controller, JFrame pframe) {
        _ora_controller = ora_controller;
        _pframe = pframe;
        data_selection_network_name = "";
        model_selection_network_name = "";
        // The selection names are reset before init builds widgets, because the listeners attached
        // there write into those fields.
        init(this);
    }

    private void init(JPanel parent_panel) {
        parent_panel.setLayout(new SpringLayout());

        // set a minimum size on this panel:
        Dimension dd = new Dimension(650, 350);
        parent_panel.setMinimumSize(dd);
        parent_panel.setPreferredSize(dd);

        // add the instructions:
        MachineLearningUtils.simple_text_label("Please select a network from Ora that holds your model:", 10, 10, parent_panel);

        // make a list of the available networks:
        Vector<String> model_networks = get_model_network_list();

        // add the model selector to the panel:
        model_selector = new JComboBox<>(model_networks);
        // The listener only reacts to SELECTED events; the initial selection of the first entry
        // does not fire one, so the name stays empty until the user picks something.
        model_selector.addItemListener(new ModelChangeListener());
        parent_panel.add(model_selector);
        MachineLearningUtils.add_constraint2("n", model_selector, 30, "n", parent_panel);
        MachineLearningUtils.add_constraint2("w", model_selector, 30, "w", parent_panel);
        // Pinning the east edge as well as the west edge (30 to 270) fixes the combo box width
        // instead of letting it follow its content.
        MachineLearningUtils.add_constraint2("e", model_selector, 270, "w", parent_panel);

        // add crap to the right of the model_selector, allow the user to browse for model:
        model_file_path_txt = new JTextField("");
        parent_panel.add(model_file_path_txt);
        MachineLearningUtils.add_constraint2("n", model_file_path_txt, 30, "n", parent_panel);
        MachineLearningUtils.add_constraint2("s", model_file_path_txt, 55, "n", parent_panel);
        MachineLearningUtils.add_constraint2("w", model_file_path_txt, 330, "w", parent_panel);
        MachineLearningUtils.add_constraint2("e", model_file_path_txt, 650, "w", parent_panel);
        // Stays hidden until the disk entry is chosen; an empty path field is what later makes
        // do_run fall back to the selected network.
        model_file_path_txt.setVisible(false);

        model_browse_button = new JButton(new ImageIcon(OraConstants.IMAGE_FOLDER + "/open.png"));
        // The same handler class serves both the model and the data side; each instance writes
        // only into the path field it was built with.
        model_browse_button.addActionListener(new FileBrowseButtonHandler(model_file_path_txt));
        parent_panel.add(model_browse_button);
        MachineLearningUtils.add_constraint2("n", model_browse_button, 30, "n", parent_panel);
        MachineLearningUtils.add_constraint2("s", model_browse_button, 55, "n", parent_panel);
        MachineLearningUtils.add_constraint2("w", model_browse_button, 290, "w", parent_panel);
        MachineLearningUtils.add_constraint2("e", model_browse_button, 320, "w", parent_panel);
        model_browse_button.setVisible(false);

        JSeparator jsep = new JSeparator(JSeparator.HORIZONTAL);
        parent_panel.add(jsep);
        MachineLearningUtils.add_constraint2("n", jsep, 70, "n", parent_panel);
        MachineLearningUtils.add_constraint2("w", jsep, 30, "w", parent_panel);
        MachineLearningUtils.add_constraint2("e", jsep, 530, "w", parent_panel);

        // add the data selection stuff:
        MachineLearningUtils.simple_text_label("Data Selection:", 10, 90, parent_panel);

        // make a list of the available networks:
        Vector<String> data_networks = get_data_network_list();
        // The disk entry goes last, after the "none" placeholder was put first; with networks A
        // and B the list reads none, A, B, Load data from disk....
        data_networks.add("Load data from disk...");

        // add the data selector to the panel:
        data_selector = new JComboBox<>(data_networks);
        data_selector.addItemListener(new DataChangeListener());
        parent_panel.add(data_selector);
        MachineLearningUtils.add_constraint2("n", data_selector, 110, "n", parent_panel);
        MachineLearningUtils.add_constraint2("w", data_selector, 30, "w", parent_panel);
        MachineLearningUtils.add_constraint2("e", data_selector, 270, "w", parent_panel);
        // Disabled until a model is chosen; ModelChangeListener enables it, which enforces the
        // order model first, data second.
        data_selector.setEnabled(false);

        // add crap to the right of the data_selector, allow the user to browse for data:
        data_file_path_txt = new JTextField("");
        parent_panel.add(data_file_path_txt);
        MachineLearningUtils.add_constraint2("n", data_file_path_txt, 110, "n", parent_panel);
        MachineLearningUtils.add_constraint2("s", data_file_path_txt, 135, "n", parent_panel);
        MachineLearningUtils.add_constraint2("w", data_file_path_txt, 330, "w", parent_panel);
        MachineLearningUtils.add_constraint2("e", data_file_path_txt, 650, "w", parent_panel);
        data_file_path_txt.setVisible(false);

        data_browse_button = new JButton(new ImageIcon(OraConstants.IMAGE_FOLDER + "/open.png"));
        data_browse_button.addActionListener(new FileBrowseButtonHandler(data_file_path_txt));
        parent_panel.add(data_browse_button);
        MachineLearningUtils.add_constraint2("n", data_browse_button, 110, "n", parent_panel);
        MachineLearningUtils.add_constraint2("s", data_browse_button, 135, "n", parent_panel);
        MachineLearningUtils.add_constraint2("w", data_browse_button, 290, "w", parent_panel);
        MachineLearningUtils.add_constraint2("e", data_browse_button, 320, "w", parent_panel);
        data_browse_button.setVisible(false);

        JSeparator jsep2 = new JSeparator(JSeparator.HORIZONTAL);
        parent_panel.add(jsep2);
        MachineLearningUtils.add_constraint2("n", jsep2, 150, "n", parent_panel);
        MachineLearningUtils.add_constraint2("w", jsep2, 30, "w", parent_panel);
        MachineLearningUtils.add_constraint2("e", jsep2, 530, "w", parent_panel);

        // add a button to run the model:
        run_button = new JButton("run model");
        parent_panel.add(run_button);
        MachineLearningUtils.add_constraint2("n", run_button, 160, "n", parent_panel);
        MachineLearningUtils.add_constraint2("w", run_button, 430, "w", parent_panel);
        MachineLearningUtils.add_constraint2("e", run_button, 550, "w", parent_panel);
        // The listener receives the panel so the results box can be added to it after a run.
        run_button.addActionListener(new RunModelActionListener(parent_panel));

        // add a button to cancel the model run:
        cancel_button = new JButton("cancel run");
        parent_panel.add(cancel_button);
        MachineLearningUtils.add_constraint2("n", cancel_button, 160, "n", parent_panel);
        MachineLearningUtils.add_constraint2("w", cancel_button, 430, "w", parent_panel);
        MachineLearningUtils.add_constraint2("e", cancel_button, 550, "w", parent_panel);
        // Cancel has exactly the run button's bounds, so the two toggle visibility in the same
        // spot and only one is ever shown.
        cancel_button.setVisible(false);
        cancel_button.addActionListener(new CancelRunActionListener(parent_panel));

        // add a progress bar that indicates how things are going:
        run_progress_bar = new JProgressBar(0, 0);
        run_progress_bar.setValue(0);

        JSeparator jsep3 = new JSeparator(JSeparator.HORIZONTAL);
        parent_panel.add(jsep3);
        MachineLearningUtils.add_constraint2("n", jsep3, 200, "n", parent_panel);
        MachineLearningUtils.add_constraint2("w", jsep3, 30, "w", parent_panel);
        MachineLearningUtils.add_constraint2("e", jsep3, 530, "w", parent_panel);

        // add a close button:
        close_button = new JButton("Close");
        parent_panel.add(close_button);
        MachineLearningUtils.add_constraint2("n", close_button, 555, "n", parent_panel);
        MachineLearningUtils.add_constraint2("w", close_button, 430, "w", parent_panel);
        MachineLearningUtils.add_constraint2("e", close_button, 550, "w", parent_panel);
        close_button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                _pframe.setVisible(false);
            }
        });
    }

    private Vector<String> get_model_network_list() {
        Vector<String> all_networks = MachineLearningUtils.getNetList(_ora_controller);
        for (String nn : all_networks) {
        }

        // The "none" placeholder at index 0 is what the combo shows first; the item listeners
        // strip it on the first real selection, so it cannot be chosen again.
        all_networks.insertElementAt("none", 0);
        return all_networks;
    }

    private Vector<String> get_data_network_list() {
        Vector<String> all_networks = MachineLearningUtils.getNetList(_ora_controller);
        for (String nn : all_networks) {
        }
        all_networks.insertElementAt("none", 0);
        return all_networks;
    }

    // return true on success:
    private boolean do_run() {
        String model_path_name = "";
        MetaMatrix data_net = null;
        MetaMatrix model_net = null;
        String data_file_path = "";
        String model_file_path = "";

        // An empty path field means the named network is looked up. Otherwise the typed path is
        // passed on and data_net stays null, so the Algorithms routine receives either a network
        // or a path for each side.
        if (data_file_path_txt.getText().equals("")) {
            data_net = MachineLearningUtils.get_keyframe_net_by_name(data_selection_network_name, null, _ora_controller);
        } else {
            data_file_path = data_file_path_txt.getText();
        }

        if (model_file_path_txt.getText().equals("")) {
            model_net = MachineLearningUtils.get_keyframe_net_by_name(model_selection_network_name, null, _ora_controller);
        } else {
            model_file_path = model_file_path_txt.getText();
        }
        MetaMatrix result_net = new MetaMatrix();
        // The model network's "algorithm" property selects the routine; any other value, or a
        // missing one, returns false, which makes the run listener show its error dialog.
        if ("decision_tree".equals(model_net.getPropertyValue("algorithm")))
            Algorithms.loadAndRunDecisionTree(result_net, model_path_name, data_net, model_net, data_file_path, model_file_path);
        else if ("random_forest".equals(model_net.getPropertyValue("algorithm")))
            Algorithms.loadAndRunRandomForest(result_net, model_path_name, data_net, model_net, data_file_path, model_file_path);
        else {
            MachineLearningUtils.warning_dialog("unknown algorithm found in model network", "ERROR");
            return false;
        }

        // The result network is always added under the same id, so each run adds another network
        // named "ML Results" to the dataset model.
        result_net.setId("ML Results");
        _ora_controller.getDatasetModel().add(result_net);

        // grab the performance numbers and store for later usage:
        result_net.getNodeset(0);
        // These property values are kept as strings and shown verbatim in the results box.
        result_correct_cnt = result_net.getProperty("correct_cnt").getValue();
        result_instance_cnt = result_net.getProperty("instance_cnt").getValue();
        result_percent_correct = result_net.getProperty("percent_correct").getValue();

        return true;
    }

    /**
     * Shows a bordered box of results 250 px down in place of the one shown before, sized from the
     * parent's current width.
     */
    private void show_performance_results(JPanel parent_panel) {
        JPanel performance_panel = new JPanel();
        performance_panel.setLayout(new SpringLayout());
        // The width follows the parent at the time of the call; with the panel at its preferred
        // 650 px, the box is 550 px wide and 200 px tall.
        Dimension dd = new Dimension(parent_panel.getWidth() - 100, 200);
        performance_panel.setMinimumSize(dd);
        performance_panel.setPreferredSize(dd);
        MachineLearningUtils.simple_text_label("Performance:", 10, 10, performance_panel);
        MachineLearningUtils.simple_text_label("number of instances: ", 20, 30, performance_panel);
        MachineLearningUtils.simple_text_label(result_instance_cnt, 160, 30, performance_panel);
        MachineLearningUtils.simple_text_label("percent correct: ", 20, 50, performance_panel);
        MachineLearningUtils.simple_text_label(result_percent_correct, 160, 50, performance_panel);
        performance_panel.setBorder(BorderFactory.createLineBorder(Color.black));
        // The previous box is removed before the new one is added, so repeated runs show only the
        // latest results.
        if (shown_performance_panel != null) {
            parent_panel.remove(shown_performance_panel);
        }
        shown_performance_panel = performance_panel;
        parent_panel.add(performance_panel);
        MachineLearningUtils.add_constraint2("n", performance_panel, 250, "n", parent_panel);
        MachineLearningUtils.add_constraint2("w", performance_panel, 30, "w", parent_panel);
        // The box is added after the panel was laid out, so revalidate and repaint are needed for
        // SpringLayout to place it and for it to be drawn.
        parent_panel.revalidate();
        parent_panel.repaint();
    }

    private class CancelRunActionListener implements ActionListener {
        private JPanel parent_panel;

        public CancelRunActionListener(JPanel parent_panel) {
            this.parent_panel = parent_panel;
        }

        public void actionPerformed(ActionEvent e) {
            // Only restores the buttons and resets the bar; it does not interrupt do_run, which
            // has already finished by the time this event can be handled.
            cancel_button.setVisible(false);
            run_button.setVisible(true);
            run_progress_bar.setValue(0);
        }
    }

    private class RunModelActionListener implements ActionListener {
        private JPanel parent_panel;

        public RunModelActionListener(JPanel parent_panel) {
            this.parent_panel = parent_panel;
        }

        public void actionPerformed(ActionEvent e) {
            // Both names must have been set by a selection event; the model name alone is not
            // enough, since the data selector needs its own pick.
            if (data_selection_network_name.equals("") || model_selection_network_name.equals("")) {
                MachineLearningUtils.warning_dialog("Please select model and data networks", "warning");
                return;
            }

            // do_run runs on the event thread before this handler returns, so the button swap is
            // undone again before Swing repaints and Cancel is not seen during the run.
            run_button.setVisible(false);
            cancel_button.setVisible(true);
            if (do_run()) {
                show_performance_results(parent_panel);
            } else {
                MachineLearningUtils.warning_dialog("An error occured, running the model.", "Error");
            }
            run_button.setVisible(true);
            cancel_button.setVisible(false);
        }
    }

    private class DataChangeListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                data_selection_network_name = (String) e.getItem();
                // Once any real entry is picked, the "none" placeholder is removed; for example
                // [none, A, B, Load data from disk...] becomes [A, B, Load data from disk...]
                // after picking A.
                if (data_selector.getItemAt(0).equals("none")) {
                    data_selector.removeItem("none");
                }

                // The disk entry stores its label as the selection name too; do_run reads a file
                // only when the path field holds text.
                if (((String) e.getItem()).equals("Load data from disk...")) {
                    data_browse_button.setVisible(true);
                    data_file_path_txt.setVisible(true);
                } else {
                    data_browse_button.setVisible(false);
                    data_file_path_txt.setVisible(false);
                    data_file_path_txt.setText("");
                }

                // Switching away from the disk entry also clears the path text above, so a stale
                // file path cannot override the newly picked network.
                run_button.setEnabled(true);
            }
        }
    }

    private class ModelChangeListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                model_selection_network_name = (String) e.getItem();
                // The same removal as on the data side; picking B from [none, A, B] stores "B" and
                // leaves [A, B].
                if (model_selector.getItemAt(0).equals("none")) {
                    model_selector.removeItem("none");
                }

                if (((String) e.getItem()).equals("Load model from disk...")) {
                    model_browse_button.setVisible(true);
                    model_file_path_txt.setVisible(true);
                } else {
                    model_browse_button.setVisible(false);
                    model_file_path_txt.setVisible(false);
                    model_file_path_txt.setText("");
                }

                // The data selector is only unlocked after a model selection, which keeps
                // model-then-data as the required order.
                data_selector.setEnabled(true);
            }
        }
    }

    private class FileBrowseButtonHandler implements ActionListener {
        private JTextField _path_field;

        public FileBrowseButtonHandler(JTextField path_fld) {
            _path_field = path_fld;
        }

        public void actionPerformed(ActionEvent e) {
            JFileChooser fc = new JFileChooser(); //might start in the wrong dir, oh well.
            fc.setDialogTitle("load");
            // The path field changes only when the user approves a file; cancelling the chooser
            // leaves any earlier path in place.
            int returnVal = fc.showOpenDialog(null);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                _path_field.setText(fc.getSelectedFile().getPath());
            }
        }
    }
}
