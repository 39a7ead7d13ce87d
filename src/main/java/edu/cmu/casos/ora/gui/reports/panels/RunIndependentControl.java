/*
 * A checkbox asking whether to run the report once per meta-network, next to a combo choosing how
 * those separate outputs are saved. SavePage puts it in one of three states: disabled (unchecked,
 * nothing editable), optional (unchecked but editable) or mandatory (checked and locked). Each
 * state also sets the checkbox value, so any earlier tick by the user is replaced whenever the
 * state is applied.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.IToolTipProvider;
import edu.cmu.casos.gui.util.WindowUtils;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

class RunIndependentControl extends WindowUtils.VerticalBoxPanel {
	final JCheckBox checkbox =  new JCheckBox("Run report once per meta-network", false);
	final JComboBox<Option> option = ComboBoxUtils.createToolTipComboBox(Option.values());

	/**
	 * Each option supplies the label shown in the combo and an HTML tooltip, through
	 * IToolTipProvider.
	 */
	enum Option implements IToolTipProvider {
		APPENDED_FILENAME( "Save to separate files", 
				"<html>Run the report separately for each meta-network.<br>" +
						"Save all reports to the selected folder, but<br>" +
						"append report filenames with the meta-network ID." ),

		SUB_DIRECTORY("Save to separate sub-directories",
				"<html>Run the report separately for each meta-network.<br>" +
						"Save each report to its own sub-directory of the selected folder.<br>" +
						"The sub-directories will be named by meta-network ID." );

		final String label;
		final String description;
		
		Option(String label, String description) {
			this.label = label;
			this.description = description;
		}

		@Override
		public String getToolTipText() {
			return description;
		}
		
		@Override
		public String toString() {
			return label;
		}

	}
	
	RunIndependentControl() {
		ButtonTriggerEnable.Create(checkbox, option);
		alignLeft(checkbox, Box.createGlue(), option);		
	}
	
	/**
	 * The checkbox is locked on, while the combo stays enabled so the user can still choose how
	 * the separate results are saved.
	 */
	public void setMandatory() {
		checkbox.setEnabled(false); 
		checkbox.setSelected(true);
		checkbox.setToolTipText(
				"<html>Multiple meta-networks are selected and the report accepts only one input.<br>" +
						"The report must be run multiple times, once for each meta-network.");
		option.setEnabled(true);
	}
	
	/**
	 * The checkbox is reset to unchecked, so the default is a single run over all selected
	 * meta-networks.
	 */
	public void setOptional() {
		checkbox.setEnabled(true);
		checkbox.setToolTipText(
				"<html>Check to run the report multiple times, once for each meta-network.<br>" +
			"Un-check to run the report once on all meta-networks for comparison analyses.");
		checkbox.setSelected(false);
		option.setEnabled(true);
	}
	
	/**
	 * Both the checkbox and the save option are greyed out, and isSelected reports false.
	 */
	public void setDisabled() {
		checkbox.setEnabled(false);
		checkbox.setSelected(false);
		checkbox.setToolTipText(
				"<html>Check to run the report multiple times, once for each meta-network.<br>" +
			"Un-check to run the report once on all meta-networks for comparison analyses.");
		option.setEnabled(false);
	}
	
	public boolean isSelected() {
		return checkbox.isSelected();
	}
	
	public Option getSaveOption() {
		return (Option) option.getSelectedItem();
	}
	
}
