/*
 * Shows a row of start, skip and end controls that limit which meta-networks an over-time window
 * uses, and reports the current choice through the restrictor-parameter getters. Every control's
 * listener goes through fireChange, which hands this whole pane to
 * parent.updateRestrictorParameters unless events are switched off. initialize fills the combos
 * from computed measures with events off, and reads the date-or-index mode from the parent's
 * manager. The getters then cast the selected items to Date or Integer for that mode and return
 * null from the other pair.
 */
package edu.cmu.casos.OraUI.OverTimeWindow.components;

import edu.cmu.casos.OraUI.OverTimeWindow.OverTimeManager;
import edu.cmu.casos.OraUI.OverTimeWindow.OverTimeWindow;
import edu.cmu.casos.OraUI.OverTimeWindow.interfaces.IOverTimeRestrictorParameters;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RestrictionPane extends JPanel implements IOverTimeRestrictorParameters {
    private OverTimeWindow parent;
    /**
     * Starts true and is reset from the parent's manager on each initialize; it picks both the
     * list the combos hold and which getters return values.
     */
    private boolean useDates = true;

    private LabeledComponent<JComboBox> startControl;
    private LabeledComponent<JComboBox> endControl;
    private LabeledComponent<JSpinner> skipSpinner;

    /**
     * Gate for fireChange; it is off only during initialize, so refilling the controls does not
     * notify the parent.
     */
    private boolean enableEvents = true;

    public RestrictionPane(OverTimeWindow parent) {
        this.parent = parent;
        createControls();
        layoutControls();
    }

    private void createControls() {
        startControl = new LabeledComponent<JComboBox>("Start:", new JComboBox());
        startControl.setToolTipText("Show only meta-networks after this (inclusive)");
        // Any start selection change sends the full parameter set to the parent, not just the
        // start value.
        startControl.getComponent().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) { fireChange(); }
        });

        endControl = new LabeledComponent<JComboBox>("End:", new JComboBox());
        endControl.setToolTipText("Show only meta-networks before this (inclusive)");
        endControl.getComponent().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) { fireChange(); }
        });

        skipSpinner = new LabeledComponent<JSpinner>("Skip:", new JSpinner());
        // The spinner uses a ChangeListener, so each change of its value notifies the parent.
        skipSpinner.getComponent().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) { fireChange(); }
        });
        skipSpinner.setToolTipText("Skip every X meta-networks");
    }

    private void fireChange() {
        if (isEnableEvents()) {
            parent.updateRestrictorParameters(this);
        }
    }

    private void layoutControls() {
        setLayout(new BorderLayout());
        setBorder(new EmptyBorder(10,10,10,10));

        Box box = Box.createHorizontalBox();
        box.setBorder(new TitledBorder(""));

        box.add(WindowUtils.alignLeft(startControl));
        box.add(Box.createHorizontalStrut(5));
        box.add(WindowUtils.alignLeft(skipSpinner));
        box.add(Box.createHorizontalStrut(5));
        box.add(WindowUtils.alignLeft(endControl));
        add(box, BorderLayout.NORTH);

    }

    /**
     * Refills both combos from the measures and resets skip. Events stay off while doing so,
     * because removing, adding and selecting items fire action events that would otherwise push
     * half-filled parameters to the parent. An empty list leaves both combos without a selection.
     */
    public void initialize(OverTimeManager.ComputedMeasures measures) {
        JComboBox startCombo = startControl.getComponent();
        JComboBox endCombo = endControl.getComponent();

        setEnableEvents(false);
        endCombo.removeAllItems();
        startCombo.removeAllItems();

        // Read before the list is chosen, so the combo items and the getters use the same mode.
        useDates = parent.getManager().isUseDates();
        List list = isUseDates() ? measures.getDateList() : measures.getIndexList();
        for (Object item : list) {
            startCombo.addItem(item);
            endCombo.addItem(item);
        }
        if (!list.isEmpty()) {
            startCombo.setSelectedIndex(0);
            // Start takes the first item and end the last, so the full range is selected; with 5
            // items start is index 0 and end is index 4.
            endCombo.setSelectedIndex(list.size() - 1);
        }

        // Skip may reach at most half the measures, rounded down: 7 measures give a maximum of 3.
        int maxSkip = (int) Math.floor(measures.size()/2);
        // A fresh model also resets the skip value to 0, within 0 to maxSkip in steps of 1.
        skipSpinner.getComponent().setModel(new SpinnerNumberModel(0, 0, maxSkip, 1));
        // initialize itself makes no call to the parent; the parent is notified only on the next
        // change after this.
        setEnableEvents(true);
    }

    private boolean isEnableEvents() {
        return enableEvents;
    }

    private void setEnableEvents(boolean enableEvents) {
        this.enableEvents = enableEvents;
    }

    public boolean isUseDates() {
        return useDates;
    }

    public Date getEndDate() {
        // In date mode this is the selected item, or null when the combo is empty.
        return isUseDates() ? (Date) endControl.getComponent().getSelectedItem() : null;
    }
    public Integer getEndIndex() { return isUseDates() ? null : (Integer) endControl.getComponent().getSelectedItem();}
    public Date getStartDate() {
        return isUseDates() ? (Date) startControl.getComponent().getSelectedItem() : null;
    }
    public Integer getStartIndex() { return isUseDates() ? null : (Integer) startControl.getComponent().getSelectedItem();}

    /**
     * Both the spinner's default model and the one set in initialize hold Integer values.
     */
    public Integer getSkip()     { return (Integer) skipSpinner.getComponent().getValue();}
}
