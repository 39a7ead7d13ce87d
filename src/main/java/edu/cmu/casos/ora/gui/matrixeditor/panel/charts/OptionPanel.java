/*
 * A panel of chart options: a bin-count spinner limited to 1 to 50, a drop-down of check boxes
 * with one per given value (all checked at first) and a save button. Changing the spinner or any
 * check box notifies the change listeners, which read the new state through getBinCount and
 * getValuesToShow. Saving goes to the ChartController passed to the constructor, which also
 * supplies the preferences for the file chooser.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.charts;

import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.SplitButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class OptionPanel extends WindowUtils.VerticalBoxPanel {

    ChartController controller;
    ChangeListener changeListener;
    ItemListener itemListener;

    /**
     * The starting value of 2 is replaced by the constructor's binCount. The int arguments make
     * the values Integers, which getBinCount casts to.
     */
    JSpinner binCountSpinner = new JSpinner(new SpinnerNumberModel(2, 1, 50, 1));
    SplitButton valuesButton = new SplitButton("Select values to display");
    /**
     * Maps each value to its check box so getValuesToShow can report which values are checked.
     */
    Map<Float, JCheckBoxMenuItem> valuesMap = new HashMap<Float, JCheckBoxMenuItem>();
    JButton saveButton = new JButton("  Save  ");

    OptionPanel(final ChartController controller, Collection<Float> values, int binCount) {

        changeListener  = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                fireChange();
            }
        };

        itemListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                fireChange();
            }
        };

        binCountSpinner.setValue(binCount);
        binCountSpinner.addChangeListener(changeListener);

        valuesButton.setAlwaysDropdown(true);
        valuesButton.setShowPopupSameWidthAsButton(true);
        // Item events from the drop-down button also send a change notification.
        valuesButton.addItemListener(itemListener);

        // Every value starts checked, so getValuesToShow returns all of them until the user
        // unchecks some.
        for (Float value : values) {
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(CasosNumberFormat.format(value), true);
            item.addItemListener(itemListener);
            valuesMap.put(value, item);
            valuesButton.addMenuItem(item);
        }

        saveButton.setToolTipText("<html>Save the distribution values to a file.<br>" +
                "The filename suffix determines the file format.");
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	

                CasosFileChooser fileChooser = new CasosFileChooser(controller.getOraController().getPreferencesModel());
                // Saves only after the user approves a file, and shows the success message only
                // when the controller reports success.
                if (JFileChooser.APPROVE_OPTION == fileChooser.showSaveDialog(OptionPanel.this) && controller.save(OptionPanel.this, fileChooser.getSelectedFile())) {
                	JOptionPane.showMessageDialog(OptionPanel.this, "Values were saved successfully.", "Success", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });
        

        strut(10);
        alignLeft("Bins:", binCountSpinner, valuesButton, saveButton);
    }

    public int getBinCount() {
        return (Integer) binCountSpinner.getValue();
    }

    /**
     * Returns the checked values in HashMap order, which is unspecified, so callers must not rely
     * on it.
     */
    public List<Float> getValuesToShow() {
        List<Float> selected = new ArrayList<Float>();
        for (Map.Entry<Float, JCheckBoxMenuItem> entry : valuesMap.entrySet()) {
            if (entry.getValue().isSelected()) {
                selected.add(entry.getKey());
            }
        }
        return selected;
    }


    /**
     * Adds to the inherited listener list that fireChange reads.
     */
    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);               
    }

    /**
     * Calls every registered listener with a null event, so listeners must read the panel's state
     * and not the event.
     */
    protected void fireChange()
    {
        ChangeEvent is  = null;
        final ChangeListener[] listeners = listenerList.getListeners(ChangeListener.class);
        if (listeners != null)
        {
            for (ChangeListener listener : listeners)
            {
                listener.stateChanged(is);
            }
        }

    }

}
