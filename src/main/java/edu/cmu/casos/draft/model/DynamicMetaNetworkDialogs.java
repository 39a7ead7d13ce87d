/*
 * Modal okay/cancel dialogs that collect choices for editing a dynamic meta-network: changing a
 * keyframe's date, transforming keyframes, aggregating, adding a delta and assigning a date range.
 * Each constructor builds its controls, lays them out and centres the dialog on its owner frame.
 * The caller shows the dialog and then reads the results through its getters.
 * ChangeKeyframeDateDialog needs initialize to be called first, because its date listener reads
 * the meta-matrix that initialize stores. CreateDeltaDialog checks the chosen date when OK is
 * pressed and stays open until the date is usable.
 */
package edu.cmu.casos.draft.model;

import edu.cmu.casos.OraUI.OverTimeWindow.components.AggregationComponent;
import edu.cmu.casos.OraUI.mainview.MatrixTransformWindow;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.ButtonLabeledComponent;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.Utils.dialogs.OkayCancelDialog;
import edu.cmu.casos.draft.algorithms.AggregationAlgorithm;
import edu.cmu.casos.gui.controls.date.DateControls;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IDeltaMetaNetwork;

import java.awt.Frame;
import java.util.Date;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class DynamicMetaNetworkDialogs
{

	/**
	 * Lets the user move a keyframe to a new date. If another keyframe already sits at the chosen
	 * date, a warning appears with radio options for replacing, uniting or intersecting the two.
	 */
	public static class ChangeKeyframeDateDialog extends OkayCancelDialog
	{
		/**
		 * Stays null until initialize is called, so a date change before that would fail inside
		 * the listener.
		 */
		private MetaMatrix metaMatrix;
		private final DateControls.MetaDateControl dateControl = DateControls.MetaDateControl.createInstance();
		private final ButtonPanel buttonPanel = new ButtonPanel();
		private final JLabel warningLabel = new JLabel("", UIManager.getIcon("OptionPane.warningIcon"), JLabel.CENTER);
		private final JComponent mergeKeyframeOptions;

		public ChangeKeyframeDateDialog(Frame mainFrame)
		{
			super(mainFrame, true);
			setTitle("Change Keyframe Date");
			setBounds(0, 0, 450, 350);

			dateControl.setEnabledButtons(false);
			dateControl.addListener(new DateControls.DateControlListener()
			{
				public void dateChanged(MetaDate metaDate)
				{
					// Picking the keyframe's own date is no conflict, so the merge options are
					// hidden; any other date is checked against the existing keyframe dates.
					if (metaDate.equals(metaMatrix.getDate()))
					{
						enableMergeKeyframeOptionButtons(false);
					} else
						checkIfDateExists(metaDate);
				}
			});

			WindowUtils.VerticalBoxPanel northPanel = new WindowUtils.VerticalBoxPanel();
			northPanel.alignLeft("<html>Select a new date:");
			northPanel.strut(3);
			northPanel.alignLeft(dateControl);
			setNorthComponent(northPanel);

			// The warning icon and the option panel share one wrapper, so hiding the wrapper hides
			// both together.
			mergeKeyframeOptions = WindowUtils.wrapLeft(warningLabel, 3, buttonPanel);
			// Starts hidden because the control opens on the keyframe's current date, which never
			// conflicts.
			enableMergeKeyframeOptionButtons(false);
			setCenterComponent(mergeKeyframeOptions);
			setLocationRelativeTo(mainFrame);
		}

		protected void checkIfDateExists(MetaDate metaDate)
		{
			// Options are shown and enabled only when the dynamic meta-matrix already has a
			// keyframe at this date.
			enableMergeKeyframeOptionButtons(metaMatrix.getDynamicMetaMatrix().isKeyframeDate(metaDate));
		}

		private void enableMergeKeyframeOptionButtons(boolean isEnabled)
		{
			buttonPanel.enableOptionButtons(isEnabled);
			mergeKeyframeOptions.setVisible(isEnabled);
		}

		/**
		 * Must be called before the dialog is shown; it loads the keyframe's current date into the
		 * control as the starting value.
		 */
		public void initialize(MetaMatrix metaMatrix)
		{
			this.metaMatrix = metaMatrix;
			dateControl.setMetaDate(metaMatrix.getDate());
		}

		public MetaDate getMetaDate()
		{
			return dateControl.getMetaDate();
		}

		/**
		 * Only meaningful when the merge options were shown; otherwise it returns whichever button
		 * is still selected, REPLACE unless the user changed it earlier.
		 */
		public DynamicMetaMatrixFactory.KeyframeDateChangeOption getChangeMethod()
		{
			return buttonPanel.getChangeMethod();
		}

		class ButtonPanel extends WindowUtils.VerticalBoxPanel
		{
			/**
			 * Button labels come from the enum's toString. REPLACE starts selected, so one choice
			 * is always set even if the user never touches the group.
			 */
			private final JRadioButton replaceKeyframeButton = new JRadioButton(DynamicMetaMatrixFactory.KeyframeDateChangeOption.REPLACE.toString(), true);
			private final JRadioButton unionKeyframeButton = new JRadioButton(DynamicMetaMatrixFactory.KeyframeDateChangeOption.UNION.toString());
			private final JRadioButton intersectKeyframeButton = new JRadioButton(DynamicMetaMatrixFactory.KeyframeDateChangeOption.INTERSECT.toString());

			ButtonPanel()
			{
				ButtonGroup buttonGroup = new ButtonGroup();
				buttonGroup.add(replaceKeyframeButton);
				buttonGroup.add(unionKeyframeButton);
				buttonGroup.add(intersectKeyframeButton);

				alignLeft("<html>Keyframe already exists - select an option:");
				strut(3);
				alignLeft(replaceKeyframeButton);
				alignLeft(unionKeyframeButton);
				alignLeft(intersectKeyframeButton);
			}

			public DynamicMetaMatrixFactory.KeyframeDateChangeOption getChangeMethod()
			{
				// INTERSECT and UNION are tested explicitly; any other state, including the
				// initial one, maps to REPLACE.
				if (intersectKeyframeButton.isSelected())
					return DynamicMetaMatrixFactory.KeyframeDateChangeOption.INTERSECT;
				else if (unionKeyframeButton.isSelected())
					return DynamicMetaMatrixFactory.KeyframeDateChangeOption.UNION;
				else
					return DynamicMetaMatrixFactory.KeyframeDateChangeOption.REPLACE;
			}

			private void enableOptionButtons(boolean isEnabled)
			{
				replaceKeyframeButton.setEnabled(isEnabled);
				unionKeyframeButton.setEnabled(isEnabled);
				intersectKeyframeButton.setEnabled(isEnabled);
			}
		}
	}

	/**
	 * Collects matrix-transform parameters to apply to every keyframe of the dynamic meta-network.
	 */
	public static class TransformDialog extends OkayCancelDialog
	{
		private final Frame owner;
		private final DynamicMetaNetwork dynamicMetaNetwork;
		private final MatrixTransformWindow.TabbedPane tabbedPane = new MatrixTransformWindow.TabbedPane();

		public TransformDialog(Frame owner, DynamicMetaNetwork dynamicMetaNetwork)
		{
			super(owner, true);
			this.owner = owner;
			this.dynamicMetaNetwork = dynamicMetaNetwork;
			setTitle("Transform");
			layoutControls();
			setLocationRelativeTo(owner);
		}

		public void setVisible(boolean isVisible)
		{
			// Hiding passes straight through. Showing first checks that there is at least one
			// keyframe; with none, it reports an error and marks the dialog cancelled without
			// opening it, so the caller sees a cancellation.
			if (!isVisible)
			{
				super.setVisible(isVisible);
			}else if (dynamicMetaNetwork == null || dynamicMetaNetwork.getKeyframeCount() == 0)
			{
				JOptionPane.showMessageDialog(owner,
						"<html>There are no Keyframe meta-networks to transform.", "Cannot Transform", JOptionPane.ERROR_MESSAGE);
				setCancelled(true);
			} else
			{
				// The first keyframe serves as the template for filling the parameter tabs.
				tabbedPane.populate((MetaMatrix) dynamicMetaNetwork.getKeyframeList().get(0));
				super.setVisible(isVisible);
			}
		}

		/**
		 * Read by the caller after the dialog closes to get the chosen transform parameters.
		 */
		public MatrixTransformWindow.TabbedPane getParameterPane()
		{
			return tabbedPane;
		}

		private void layoutControls()
		{
			Box northPanel = Box.createVerticalBox();
			northPanel.add(WindowUtils.alignLeft("<html>This will transform each Keyframe in the dynamic-meta-network according to the parameters selected below."));
			northPanel.add(WindowUtils.alignLeft(tabbedPane));
			setNorthComponent(northPanel);
			pack();
		}
	}

	/**
	 * Wraps a date-based aggregation component together with a choice to keep empty aggregated
	 * periods.
	 */
	public static class AggregateDialog extends OkayCancelDialog
	{
		private final AggregationComponent aggregateComponent;
		private final JCheckBox includeEmptyMetaNetworks = new JCheckBox("Include empty aggregated meta-networks", true);

		public AggregateDialog(Frame mainFrame)
		{
			super(mainFrame, true);
			aggregateComponent = new AggregationComponent();
			aggregateComponent.setUseDates(true);
			setTitle("Aggregate");
			layoutControls();
			setLocationRelativeTo(mainFrame);
		}

		public boolean isAggregate()
		{
			return aggregateComponent.isAggregate();
		}

		public AggregationAlgorithm.DateParameters getAggregationParameters()
		{
			// The cast expects date parameters, which matches setUseDates(true) in the
			// constructor. The checkbox state is copied onto the parameters on every call.
			AggregationAlgorithm.DateParameters parameters = (AggregationAlgorithm.DateParameters) aggregateComponent.getAggregationParameters();
			parameters.setIncludeEmptyPeriods(isIncludeEmptyMetaNetworks());
			return parameters;
		}

		private boolean isIncludeEmptyMetaNetworks()
		{
			return includeEmptyMetaNetworks.isSelected();
		}

		private void layoutControls()
		{
			Box northPanel = Box.createVerticalBox();
			northPanel.add(WindowUtils.alignLeft(aggregateComponent));
			northPanel.add(Box.createVerticalStrut(20));
			northPanel.add(WindowUtils.alignLeft(includeEmptyMetaNetworks));
			setNorthComponent(northPanel);
			pack();
		}

	}

	/**
	 * Chooses the date for a new delta: either the last delta's date stepped forward by a chosen
	 * increment, or a custom date.
	 */
	public static class CreateDeltaDialog extends OkayCancelDialog
	{
		private final DynamicMetaNetwork dynamicMetaMatrix;
		private ButtonLabeledComponent<JRadioButton, JComboBox> incrementControl;
		private ButtonLabeledComponent<JRadioButton, DateControls.BasicDateControl> customDateControl;
		/**
		 * The result. It is set by createDate when OK is validated, or by setDate, and read
		 * through getDate.
		 */
		private Date date;

		public CreateDeltaDialog(Frame mainFrame, DynamicMetaNetwork dynamicMetaMatrix)
		{
			super(mainFrame, true);
			setTitle("Create a New Delta");
			this.dynamicMetaMatrix = dynamicMetaMatrix;
			createControls();
			layoutControls();
			setLocationRelativeTo(mainFrame);
		}

		public Date getDate()
		{
			return date;
		}

		/**
		 * Also puts the date into the custom-date control, but does not change which radio button
		 * is selected.
		 */
		public void setDate(MetaDate date)
		{
			this.date = date;
			customDateControl.getComponent().setMetaDate(date);
		}

		private void createControls()
		{
			incrementControl = new ButtonLabeledComponent<>(new JRadioButton("Add a delta after the last one by one "), new JComboBox(MetaDateUtils.DateIncrementOption.values()));
			customDateControl = new ButtonLabeledComponent<>(new JRadioButton("Custom date:"), DateControls.BasicDateControl.createInstance());

			// With no deltas there is nothing to step forward from, so the increment choice is
			// disabled and the custom date is preselected; otherwise the increment choice starts
			// selected.
			if (getLastDeltaDate() == null)
			{
				incrementControl.setEnabled(false);
				customDateControl.setSelected(true);
			} else
				incrementControl.setSelected(true);
			ButtonGroup group = new ButtonGroup();
			group.add(incrementControl.getButton());
			group.add(customDateControl.getButton());
		}

		private void layoutControls()
		{
			setCancelButtonText("Cancel");
			Box northPanel = Box.createVerticalBox();
			northPanel.setBorder(new TitledBorder("Select a date"));
			northPanel.add(Box.createVerticalStrut(5));
			northPanel.add(WindowUtils.alignLeft(incrementControl));
			northPanel.add(Box.createVerticalStrut(5));
			northPanel.add(WindowUtils.alignLeft(customDateControl));
			northPanel.add(Box.createVerticalStrut(5));
			setNorthComponent(northPanel);
			setValidateListener(new OkayCancelDialog.ValidateListener()
			{
				// Runs when OK is pressed: it computes the date from the selected option and then
				// accepts it only if it is usable. On rejection it shows a message and returns
				// false, so the dialog stays open for another choice.
				public boolean validate()
				{
					createDate();
					if (isValidNewDate(date))
					{
						setVisible(false);
						return true;
					} else
					{
						JOptionPane.showMessageDialog(CreateDeltaDialog.this, "<html>A delta with the specified date already exits.<br><br>Please choose another.");
						return false;
					}
				}
			});
			pack();
		}

		/**
		 * Takes the date of the last entry in the delta list, or null when the list is empty.
		 */
		Date getLastDeltaDate()
		{
			int deltaCount = dynamicMetaMatrix.getDeltaList().size();
			if (deltaCount > 0)
				return ((IDeltaMetaNetwork) dynamicMetaMatrix.getDeltaList().get(deltaCount - 1)).getDate();
			else return null;
		}

		MetaDateUtils.DateIncrementOption getIncrementOption()
		{
			return (MetaDateUtils.DateIncrementOption) incrementControl.getComponent().getSelectedItem();
		}

		protected void createDate()
		{
			// The increment branch steps from the last delta date; this option starts selected
			// only when such a date exists.
			if (incrementControl.isSelected())
				date = MetaDateUtils.incrementDate(getLastDeltaDate(), getIncrementOption());
			else            // custom
				date = customDateControl.getComponent().getMetaDate();
		}

		/**
		 * Rejects a null date and any date that already holds a delta. For example, if a delta
		 * already exists at the incremented date, this returns false and the validate step keeps
		 * the dialog open.
		 */
		protected boolean isValidNewDate(Date date)
		{
			if (date == null)
				return false;
			else if (!dynamicMetaMatrix.isDeltaDate(date))        // invalid if there is a delta at this date
				return true;
			else
				return false;
		}
	}

	/**
	 * Asks for a start date and a step so the caller can give each meta-network its own date,
	 * starting at getInitialDate and advancing with getNextDate.
	 */
	public static class CreateDateRangeDialog extends OkayCancelDialog
	{
		private DateControls.BasicDateControl initialDateControl;
		private JComboBox dateIncrementControl;

		public CreateDateRangeDialog(Frame owner)
		{
			super(owner, true);
			setTitle("Create Date Range");
			createControls();
			layoutControls();
			setLocationRelativeTo(owner);
		}

		private void createControls()
		{
			initialDateControl = DateControls.BasicDateControl.createInstance();
			dateIncrementControl = new JComboBox(MetaDateUtils.DateIncrementOption.values());
		}

		private void layoutControls()
		{
			Box northPanel = Box.createVerticalBox();
			northPanel.add(WindowUtils.alignLeft("<html>Select an initial date and a date increment.<br>Each meta-network will be given a new date."));
			northPanel.add(Box.createVerticalStrut(8));
			northPanel.add(WindowUtils.alignLeft(new LabeledComponent("Initial date:", initialDateControl)));
			northPanel.add(Box.createVerticalStrut(8));
			northPanel.add(WindowUtils.alignLeft(new LabeledComponent("Increment by:", dateIncrementControl)));
			northPanel.add(Box.createVerticalStrut(8));
			setNorthComponent(northPanel);
			pack();
		}

		public Date getInitialDate()
		{
			return initialDateControl.getMetaDate();
		}

		public MetaDateUtils.DateIncrementOption getDateIncrementOption()
		{
			return (MetaDateUtils.DateIncrementOption) dateIncrementControl.getSelectedItem();
		}

		/**
		 * Moves the given date forward by one step of the currently selected increment. The combo
		 * box is read on each call, so the step used is whatever is selected at that moment.
		 */
		public Date getNextDate(Date date)
		{
			return MetaDateUtils.incrementDate(date, getDateIncrementOption());
		}
	}
}
