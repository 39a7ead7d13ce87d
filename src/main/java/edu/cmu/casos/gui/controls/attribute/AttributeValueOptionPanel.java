/*
 * Builds a vertical panel of option controls for how attribute values are grouped: one checkbox
 * adds a missing-value category, and another checkbox with a bin-count spinner turns on binning.
 * The constructor sets tooltips and makes the bin checkbox drive the spinner and its label, then
 * lays out only the controls for the given options, in array order. Callers read the settings
 * through useBins, getBinCount and isIncludeBlankAsCategory, and addChangeListener sends any
 * checkbox toggle or spinner change to one listener.
 */
package edu.cmu.casos.gui.controls.attribute;

import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeListener;

/**
 * A panel with checkboxes to control Attribute modifications.
 *
 */
public class AttributeValueOptionPanel extends WindowUtils.VerticalBoxPanel {

    // Controls
    protected JCheckBox includeBlankAsCategory = new JCheckBox("Show missing value category", false);
    protected JCheckBox binCheckBox = new JCheckBox("Bin continuous values into", false);
    /**
     * The spinner starts at 5 and is limited to 1 through 1000 in steps of 1, so getBinCount is at
     * least 1 whenever binning is on.
     */
    protected JSpinner binCountSpinner = new JSpinner(new SpinnerNumberModel(5, 1, 1000, 1));
    protected JLabel binsLabel = new JLabel("bins");

    /**
     * Set by layoutControls to a copy of its argument, or to an empty array when that argument is
     * null or empty.
     */
    protected AttributeValueOption[] options;

    public AttributeValueOptionPanel(AttributeValueOption[] values) {
        A: {
            this.includeBlankAsCategory.setToolTipText("<html>Click to show a [blank] category to indicate<br>when a node has no value for an attribute.");
            this.binCheckBox.setToolTipText("<html>Click to convert continuous values into categorical by using binning.<br>Un-click to scale and compare continuous values directly.");

            // Disable the spinner until the bin category is turned on
            ButtonTriggerEnable.Create(binCheckBox, binCountSpinner, binsLabel);
        }

        // Controls are attached only through layoutControls, so a control whose option is not
        // listed stays off the panel and keeps its unchecked default.
        layoutControls(values);
    }

    public void layoutControls(AttributeValueOption[] values) {
        // Removing everything first lets a second call, as AttributeValueTreePanel makes, replace
        // the layout instead of adding to it.
        removeAll();
        if (values == null || values.length == 0) {
            this.options = new AttributeValueOption[0];
            return;
        }

        // The copy keeps isOptionConfigured tied to this layout even if the caller later changes
        // its array.
        this.options = values.clone();

        int i = 0;
        for (AttributeValueOption option : values) {
            // A strut of 3 goes between items but not before the first: [INCLUDE_BLANK, USE_BINS]
            // gives the blank checkbox, a strut, then the bin row.
            if (i++ > 0) {
                super.strut(3);
            }

            switch (option) {
                case INCLUDE_BLANK:
                    super.alignLeft(includeBlankAsCategory);
                    break;
                case USE_BINS:
                    // The checkbox, spinner and "bins" label share one left-aligned row.
                    super.alignLeft(WindowUtils.wrapLeft(binCheckBox, binCountSpinner, binsLabel));
                    break;
            }
        }
    }

    public boolean isOptionConfigured(AttributeValueOption option) {
        if (this.options == null) {
            return false;
        }
        for (AttributeValueOption o : this.options) {
            if (o == option) {
                return true;
            }
        }
        return false;
    }

    /**
     * Item events fire on both select and deselect, and the listener then gets a null event, so it
     * must not read the event; spinner changes reach it with a real event.
     */
    public void addChangeListener(final ChangeListener l) {
        final ItemListener itemListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED
                        || e.getStateChange() == ItemEvent.DESELECTED) {
                    l.stateChanged(null);
                }
            }
        };
        this.includeBlankAsCategory.addItemListener(itemListener);
        this.binCheckBox.addItemListener(itemListener);
        this.binCountSpinner.addChangeListener(l);
    }

    public boolean useBins() {
        return this.binCheckBox.isSelected();
    }

    public int getBinCount() {
        // Gives 0 when binning is off, which AttributeValueTree uses as its no-binning value; the
        // cast holds because an int-built SpinnerNumberModel holds Integer values.
        return useBins() ? (Integer) binCountSpinner.getValue() : 0;
    }

    public boolean isIncludeBlankAsCategory() {
        return this.includeBlankAsCategory.isSelected();
    }
}
