/*
 * A panel with start and end combo boxes of time slices and a skip spinner, used to restrict which
 * meta-networks the over-time window shows. Every combo action or spinner change goes through
 * fireChange, which hands this pane to parent.updateRestrictorParameters; the parent then reads
 * the values back through the interface getters. The enableEvents flag blocks those calls while
 * initialize repopulates the controls. The useDates flag decides both how slices are rendered and
 * whether the getters report dates or indexes.
 */
package edu.cmu.casos.OraUI.OverTimeWindow.components;

import edu.cmu.casos.OraUI.OverTimeWindow.OverTimeManager.ComputedMeasures;
import edu.cmu.casos.OraUI.OverTimeWindow.OverTimeManager.ComputedMeasures.Slice;
import edu.cmu.casos.OraUI.OverTimeWindow.OverTimeWindow;
import edu.cmu.casos.OraUI.OverTimeWindow.interfaces.IOverTimeRestrictorParameters;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RestrictionPane extends JPanel implements IOverTimeRestrictorParameters{
    private LabeledComponent<JComboBox<Slice>> startControl, endControl;
    private LabeledComponent<JSpinner> skipSpinner;
    private OverTimeWindow parent;
    /**
     * When true, the combos show formatted dates and the getters return dates with null indexes.
     * When false, the combos show labels and the getters return indexes with null dates.
     */
    private boolean useDates = true;
    /**
     * Cleared during initialize, because removing, adding and selecting combo items fire action
     * events that would otherwise push incomplete parameters to the parent.
     */
    private boolean enableEvents = true;

    public RestrictionPane(OverTimeWindow parent) {
        this.parent = parent;
        createControls();
        layoutControls();
    }

    private void createControls() {
        // controls to select the start and end dates
        startControl = new LabeledComponent<JComboBox<Slice>>("Start:", new JComboBox<Slice>());
        startControl.setToolTipText("Show only meta-networks after this (inclusive)");
        configureSelectorComboBox(startControl.getComponent());

        endControl = new LabeledComponent<JComboBox<Slice>>("End:", new JComboBox<Slice>());
        endControl.setToolTipText("Show only meta-networks before this (inclusive)");
        configureSelectorComboBox(endControl.getComponent());

        // controls to set skip
        skipSpinner = new LabeledComponent<JSpinner>("Skip:", new JSpinner());
        skipSpinner.getComponent().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) { fireChange(); }
        });
        skipSpinner.setToolTipText("Skip every X meta-networks");
    }

    /**
     * Passes this pane itself rather than copied values, so the parent sees the controls' state at
     * the moment it reads them.
     */
    private void fireChange() {
        if (isEnableEvents()) {
            parent.updateRestrictorParameters(this);
        }
    }

    private void layoutControls() {
        setLayout(new BorderLayout());
        setBorder(new EmptyBorder(10,10,10,10));

        // Select start and end dates
        Box p = Box.createHorizontalBox();
        p.setBorder(new TitledBorder(""));
        p.add(WindowUtils.alignLeft(startControl));
        p.add(Box.createHorizontalStrut(5));
        p.add(WindowUtils.alignLeft(skipSpinner));
        p.add(Box.createHorizontalStrut(5));
        p.add(WindowUtils.alignLeft(endControl));
        add(p, BorderLayout.NORTH);
    }


    private void configureSelectorComboBox(JComboBox<Slice> combo) {
        combo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { fireChange(); }
        });
        // Each slice is shown as a formatted date only when dates are in use and the slice has
        // one; otherwise its label is shown. A null value, such as the display of an empty combo,
        // keeps the default rendering.
        combo.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value != null) {
                    Slice slice = (Slice) value;
                    ((JLabel) c).setText(isUseDates() && slice.getDate() != null ? MetaMatrixFactory.PRETTY_DATE_FORMAT.format(slice.getDate()) : slice.getLabel());
                }
                return c;
            }
        });
    }

    public void initialize(ComputedMeasures netmeasures) {
        JComboBox<Slice> startBox = startControl.getComponent();
        JComboBox<Slice> endBox = endControl.getComponent();

        // Events stay off until the end of the method, so the parent is notified only after the
        // controls are fully rebuilt.
        setEnableEvents(false);
        endBox.removeAllItems();
        startBox.removeAllItems();

        // Returning here leaves enableEvents false, so control changes are not reported until a
        // later initialize call with data.
        if (netmeasures == null) return; // this should come after we clear the models above we don't want to set the model back to null

        useDates = parent.getManager().isUseDates();
        List<Slice> list = netmeasures.getSliceList();
        for (Slice d : list) {
            startBox.addItem(d);
            endBox.addItem(d);
        }

        // The default selection is the full range: the first slice through the last slice.
        startBox.setSelectedIndex(0);
        endBox.setSelectedIndex(list.size() - 1);

        // set reasonable range for skip
        int max = (int) Math.floor(netmeasures.size() / 2);
        // Replacing the model resets the skip to 0 within the range 0 to max, in steps of 1.
        skipSpinner.getComponent().setModel(new SpinnerNumberModel(0, 0, max, 1));
        setEnableEvents(true);
    }

    /*==========================================================*
     * Getters / Setters
     *==========================================================*/

    private boolean isEnableEvents() {
        return enableEvents;
    }

    private void setEnableEvents(boolean enableEvents) {
        this.enableEvents = enableEvents;
    }

    /*==========================================================*
     * IOverTimeRestrictorParameters interface
     *==========================================================*/
    @Override
    public boolean isUseDates() {
        return useDates;
    }

    @Override
    public Date getEndDate() {
        // The end date is returned only in date mode; in index mode this is null and getEndIndex
        // carries the value instead.
        return (isUseDates() ? ((Slice) endControl.getComponent().getSelectedItem()).getDate() : null);
    }

    @Override
    public Integer getEndIndex() {
        // Mirrors getEndDate: the index is returned only when dates are not in use.
        return (isUseDates() ? null : ((Slice) endControl.getComponent().getSelectedItem()).getIndex());
    }

    @Override
    public Date getStartDate() {
        return (isUseDates() ? ((Slice) startControl.getComponent().getSelectedItem()).getDate() : null);
    }

    @Override
    public Integer getStartIndex() {
        return (isUseDates() ? null : ((Slice) startControl.getComponent().getSelectedItem()).getIndex());
    }

    @Override
    public Integer getSkip() {
        // The cast holds because the spinner's model is a SpinnerNumberModel built from int
        // values.
        return (Integer) skipSpinner.getComponent().getValue();
    }

}
