/*
 * Modal Swing dialogs that collect a user's choices for operations on a dynamic meta-network:
 * resolving a keyframe date that already exists, transforming keyframes, aggregating by date,
 * creating a delta at a new date, and assigning a sequence of dates. Each dialog extends
 * OkayCancelDialog, builds and packs its controls in the constructor and centres on its parent.
 * Callers read the result through the dialog's getters once it has closed.
 * ChangeKeyframeDateDialog differs from the others because it shows itself from its own
 * constructor.
 */
package edu.cmu.casos.draft.model;

import edu.cmu.casos.OraUI.OverTimeWindow.components.AggregationComponent;
import edu.cmu.casos.OraUI.mainview.MatrixTransformWindow;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.ButtonLabeledComponent;
import edu.cmu.casos.Utils.controls.DateControls;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.Utils.dialogs.OkayCancelDialog;
import edu.cmu.casos.draft.algorithms.AggregationAlgorithm;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.Frame;
import java.util.Date;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

public class DynamicMetaNetworkDialogs {
    public static class ChangeKeyframeDateDialog extends OkayCancelDialog {
        /**
         * REPLACE starts selected and the three buttons share one ButtonGroup, so one option is
         * selected from the start; getChangeMethod falls back to REPLACE.
         */
        private final JRadioButton replaceKeyframeButton = new JRadioButton(DynamicMetaMatrixFactory.KeyframeDateChangeOption.REPLACE.toString(), true);
        private final JRadioButton unionKeyframeButton = new JRadioButton(DynamicMetaMatrixFactory.KeyframeDateChangeOption.UNION.toString());
        private final JRadioButton intersectKeyframeButton = new JRadioButton(DynamicMetaMatrixFactory.KeyframeDateChangeOption.INTERSECT.toString());

        public ChangeKeyframeDateDialog(java.awt.Frame parent, MetaMatrix mm, java.util.Date date) {
            super(parent, true);
            setTitle("Change Keyframe Date");
            setNorthComponent(WindowUtils.alignLeft("A keyframe with the date already exists. What would you like to do?"));
            // Put radio buttons in a group
            ButtonGroup buttons = new ButtonGroup();
            buttons.add(replaceKeyframeButton);
            buttons.add(unionKeyframeButton);
            buttons.add(intersectKeyframeButton);
            // Create the center component
            Box children = Box.createVerticalBox();
            children.add(Box.createVerticalStrut(5));
            children.add(replaceKeyframeButton);
            children.add(unionKeyframeButton);
            children.add(intersectKeyframeButton);
            setCenterComponent(WindowUtils.indentLeft(children, 25));
            pack();
            setLocationRelativeTo(parent);
            // The dialog is made visible inside the constructor, so callers never call setVisible
            // on it and read getChangeMethod after construction returns.
            setVisible(true);
        }

        public DynamicMetaMatrixFactory.KeyframeDateChangeOption getChangeMethod() {
            // Intersect is tested first, then union. Any other state, including the untouched
            // default, maps to REPLACE.
            if (intersectKeyframeButton.isSelected())
                return DynamicMetaMatrixFactory.KeyframeDateChangeOption.INTERSECT;

            else if (unionKeyframeButton.isSelected())
                return DynamicMetaMatrixFactory.KeyframeDateChangeOption.UNION;

            else
                return DynamicMetaMatrixFactory.KeyframeDateChangeOption.REPLACE;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static class TransformDialog extends OkayCancelDialog {
        private final Frame owner;
        private final DynamicMetaNetwork dynamicMetaNetwork;
        /**
         * Built empty here and filled with data only when the dialog is shown, in setVisible.
         */
        private final MatrixTransformWindow.TabbedPane tabbedPane = new MatrixTransformWindow.TabbedPane();

        public TransformDialog(Frame owner, DynamicMetaNetwork dynamicMetaNetwork) {
            super(owner, true);
            this.owner = owner;
            this.dynamicMetaNetwork = dynamicMetaNetwork;
            setTitle("Transform");
            layoutControls();
            setLocationRelativeTo(owner);
        }

        @Override
        public void setVisible(boolean visible) {
            // Hiding passes straight to the superclass; showing goes through the keyframe check
            // below.
            if (!visible)
                super.setVisible(visible);
            else {
                // With no network or zero keyframes, the dialog shows an error and marks itself
                // cancelled without ever appearing. Callers must check the cancelled state before
                // reading parameters.
                if (dynamicMetaNetwork == null || dynamicMetaNetwork.getKeyframeCount() == 0) {
                    String message = "<html>There are no Keyframe meta-networks to transform.";
                    JOptionPane.showMessageDialog(owner, message, "Cannot Transform", JOptionPane.ERROR_MESSAGE);
                    setCancelled(true);

                } else {
                    // The pane is repopulated from the first keyframe on every show, so its
                    // choices reflect that keyframe's current contents. The chosen parameters are
                    // then applied to every keyframe.
                    tabbedPane.populate((MetaMatrix) dynamicMetaNetwork.getKeyframeList().get(0));
                    super.setVisible(visible);
                }
            }
        }

        /**
         * Callers read the transform settings the user picked from this pane after the dialog
         * closes.
         */
        public MatrixTransformWindow.TabbedPane getParameterPane() {
            return tabbedPane;
        }

        private void layoutControls() {
            Box box = Box.createVerticalBox();
            box.add(WindowUtils.alignLeft("<html>This will transform each Keyframe in the dynamic-meta-network according to the parameters selected below."));
            box.add(WindowUtils.alignLeft(tabbedPane));
            setNorthComponent(box);
            pack();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static class AggregateDialog extends OkayCancelDialog {
        private final AggregationComponent aggregateComponent;
        /**
         * Checked by default, so empty aggregation periods are kept unless the user clears the
         * box.
         */
        private final JCheckBox includeEmptyMetaNetworks = new JCheckBox("Include empty aggregated meta-networks", true);

        public AggregateDialog(Frame owner) {
            super(owner, true);
            this.aggregateComponent = new AggregationComponent();
            // Date mode must be on because getAggregationParameters casts the component's
            // parameters to DateParameters.
            aggregateComponent.setUseDates(true);
            setTitle("Aggregate");
            layoutControls();
            setLocationRelativeTo(owner);
        }

        public boolean isAggregate() {
            return aggregateComponent.isAggregate();
        }

        public AggregationAlgorithm.DateParameters getAggregationParameters() {
            // The cast depends on setUseDates(true) in the constructor. The checkbox state is
            // written into the parameters on every call, so the returned object always matches the
            // current checkbox.
            AggregationAlgorithm.DateParameters params = (AggregationAlgorithm.DateParameters) aggregateComponent.getAggregationParameters();
            params.setIncludeEmptyPeriods(isIncludeEmptyMetaNetworks());
            return params;
        }

        private boolean isIncludeEmptyMetaNetworks() {
            return this.includeEmptyMetaNetworks.isSelected();
        }

        private void layoutControls() {
            Box box = Box.createVerticalBox();
            box.add(WindowUtils.alignLeft(aggregateComponent));
            box.add(Box.createVerticalStrut(20));
            box.add(WindowUtils.alignLeft(includeEmptyMetaNetworks));
            setNorthComponent(box);
            pack();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
/* Create a new delta meta-network at a specified date	*/

    public static class CreateDeltaDialog extends OkayCancelDialog  {
        private final DynamicMetaNetwork dynamicMetaMatrix;
        private ButtonLabeledComponent<JRadioButton, JComboBox> incrementControl;
        private ButtonLabeledComponent<JRadioButton, DateControls.BasicDateControl> customDateControl;
        /**
         * Stays null until the OK validation runs createDate or a caller uses setDate.
         */
        private Date date;	// date of new delta

        public CreateDeltaDialog(java.awt.Frame parent, DynamicMetaNetwork dmm) {
            super(parent, true);
            setTitle("Create a New Delta");
            this.dynamicMetaMatrix = dmm;
            createControls();
            layoutControls();
            setLocationRelativeTo(parent);
        }

        public Date getDate() {
            return date;
        }

        /**
         * Keeps the field and the custom date control in step. It needs createControls to have
         * run, which the constructor ensures.
         */
        public void setDate(Date date) {
            this.date = date;
            customDateControl.getComponent().setDate(date);
        }

        private void createControls() {
            incrementControl = new ButtonLabeledComponent<>(
                    new JRadioButton("Add a delta after the last one by one "),
                    new JComboBox(DynamicMetaMatrixFactory.DateIncrementOption.values()) );
            customDateControl = new ButtonLabeledComponent<>(
                    new JRadioButton("Custom date:"),
                    new DateControls.BasicDateControl() );
            // Without any delta there is nothing to increment from, so use the custom date selector
            if (getLastDeltaDate() == null) {
                incrementControl.setEnabled(false);
                customDateControl.setSelected(true);
            }
            else
                incrementControl.setSelected(true);
            // Put control's radio buttons in a group
            ButtonGroup buttons = new ButtonGroup();
            // The group makes the two options exclusive, so createDate reads its date from exactly
            // one source.
            buttons.add(incrementControl.getButton());
            buttons.add(customDateControl.getButton());
        }

        private void layoutControls() {
            setCancelButtonText("Cancel");
            Box box = Box.createVerticalBox();
            box.setBorder(new TitledBorder("Select a date"));
            box.add(Box.createVerticalStrut(5));
            box.add(WindowUtils.alignLeft(incrementControl));
            box.add(Box.createVerticalStrut(5));
            box.add(WindowUtils.alignLeft(customDateControl));
            box.add(Box.createVerticalStrut(5));
            setNorthComponent(box);
            // On OK, the date is rebuilt from whichever option is selected. The dialog closes only
            // if that date is new; otherwise it stays open so the user can pick again.
            setValidateListener(new ValidateListener() {
                public boolean validate() {
                    createDate();
                    // Make sure this is a new date
                    if (isValidNewDate(date)) {
                        // The dialog hides itself on success, so the caller resumes and can read
                        // getDate.
                        setVisible(false);
                        return true;
                    }
                    JOptionPane.showMessageDialog(CreateDeltaDialog.this, "<html>A delta with the specified date already exits.<br><br>Please choose another.");
                    return false;
                }
            } );
            pack();
        }

        /**
         * Returns the date of the last entry in the delta list, or null when the list is empty.
         * createControls uses the null to select the custom date option and disable the increment
         * control.
         */
        Date getLastDeltaDate() {
            Date date = null;
            int cnt = dynamicMetaMatrix.getDeltaList().size();
            if (cnt > 0)
                date = ((DeltaInterfaces.IDeltaMetaNetwork)dynamicMetaMatrix.getDeltaList().get(cnt-1)).getDate();
            return date;
        }

        /**
         * The combo holds every DateIncrementOption value. A JComboBox built from an array selects
         * the first item, so this is non-null while options exist.
         */
        DynamicMetaMatrixFactory.DateIncrementOption getIncrementOption() {
            return (DynamicMetaMatrixFactory.DateIncrementOption) incrementControl.getComponent().getSelectedItem();
        }

        protected void createDate() {
            // If incrementing is chosen, the new date is the last delta's date advanced by one
            // step of the selected option. The custom date is used otherwise. createControls
            // selects the custom option when no delta exists, so the increment path normally
            // starts from a real date.
            if (incrementControl.isSelected())	// increment by
                date = DynamicMetaMatrixFactory.incrementDate(getLastDeltaDate(), getIncrementOption());
            else
                date = customDateControl.getComponent().getDate();
        }

        protected boolean isValidNewDate(Date date) {
            // Two cases are rejected: a missing date, for example an empty custom control, and a
            // date that an existing delta already uses, checked through isDeltaDate. Anything else
            // counts as new.
            if (date == null)
                return false;
            if (dynamicMetaMatrix.isDeltaDate(date))
                return false;
            return true;
        }
    }

//////////////////////////////////////////////////////////////////////////////////////////////////////////
/**
 * Create a date range
 */
public static class CreateDateRangeDialog extends OkayCancelDialog {

    private DateControls.BasicDateControl initialDateControl;
    /**
     * Filled in createControls with every DateIncrementOption value. The first value is selected
     * by default.
     */
    private JComboBox dateIncrementControl;

    public CreateDateRangeDialog(Frame parent) {
        super(parent, true);
        setTitle("Create Date Range");
        createControls();
        layoutControls();
        setLocationRelativeTo(parent);
    }

    private void createControls() {
        initialDateControl = new DateControls.BasicDateControl();
        dateIncrementControl = new JComboBox(DynamicMetaMatrixFactory.DateIncrementOption.values());
    }

    private void layoutControls() {
        Box box = Box.createVerticalBox();
        box.add(WindowUtils.alignLeft(
                "<html>Select an initial date and a date increment.<br>" +
                        "Each meta-network will be given a new date."));
        box.add(Box.createVerticalStrut(8));
        box.add(WindowUtils.alignLeft(new LabeledComponent("Initial date:", initialDateControl)));
        box.add(Box.createVerticalStrut(8));
        box.add(WindowUtils.alignLeft(new LabeledComponent("Increment by:", dateIncrementControl)));
        box.add(Box.createVerticalStrut(8));
        setNorthComponent(box);
        pack();
    }

    /**
     * The start of the range, as it currently reads in the date control.
     */
    public Date getInitialDate() {
        return initialDateControl.getDate();
    }

    public DynamicMetaMatrixFactory.DateIncrementOption getDateIncrementOption() {
        return (DynamicMetaMatrixFactory.DateIncrementOption) dateIncrementControl.getSelectedItem();
    }

    /**
     * Advances the given date by one step of the selected increment. A caller can chain calls: d0
     * = getInitialDate(), d1 = getNextDate(d0), d2 = getNextDate(d1), and so on, giving one date
     * per meta-network.
     */
    public Date getNextDate(Date date) {
        return DynamicMetaMatrixFactory.incrementDate(date, getDateIncrementOption());
    }
}
}
