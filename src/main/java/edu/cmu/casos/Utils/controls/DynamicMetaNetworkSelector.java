/*
 * Swing panel that lets the user send output either to a new meta-network, named in a text field,
 * or to one picked from a combo box of existing DynamicMetaNetwork objects. Two radio buttons
 * share a ButtonGroup, so at most one is selected, and create-new starts selected.
 * populateControls fills the list and the combo, optionally keeping only networks that report
 * meta-matrix emulation, and enables the existing-network radio only when something is left.
 * Callers read the choice through isCreateNewMetaMatrix, getCreateNewId and
 * getSelectedExistingMetaMatrix, and can attach listeners to both radios and the combo.
 */
package edu.cmu.casos.Utils.controls;

import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.AbstractFormPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;

import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class DynamicMetaNetworkSelector extends Box {
	static final String INSTRUCTIONS = "<html>Select a destination: a new Meta-Network, or adding to an existing Meta-Network.";

	private JLabel instructions;

	/**
	 * Networks offered in the combo, rebuilt by each populateControls call;
	 * getDynamicMetaNetworkList returns this same list object, not a copy.
	 */
	private List<DynamicMetaNetwork> dynamicMetaNetworkList = new ArrayList<DynamicMetaNetwork>();
	private JRadioButton createNewButton;
	private JTextField createNewId;

	private JRadioButton useExistingButton;
	private JComboBox useExistingIds;

	/**
	 * When true, which is the default, populateControls keeps only networks whose
	 * isMetaMatrixEmulation is true. The list-taking constructor populates before any setter can
	 * run, so it always filters; call setEmulationOnly and then populateControls to change that.
	 */
	private boolean emulationOnly = true;

	public DynamicMetaNetworkSelector() {
		super(BoxLayout.Y_AXIS);
		dynamicMetaNetworkList = new ArrayList<DynamicMetaNetwork>();
		createControls();
		layoutControls();
	}

	public DynamicMetaNetworkSelector(List<DynamicMetaNetwork> dynamicMetaMatrices) {
		this();
		populateControls(dynamicMetaMatrices);
	}

	public boolean isEmulationOnly() {
		return emulationOnly;
	}

	public void setEmulationOnly(boolean emulationOnly) {
		this.emulationOnly = emulationOnly;
	}

	public void addCreateNewActionListener(ActionListener listener) {
		createNewButton.addActionListener(listener);
	}

	public void addUseExistingButtonActionListener(ActionListener listener) {
		useExistingButton.addActionListener(listener);
	}

	public void addUseExistingActionListener(ActionListener listener) {
		useExistingIds.addActionListener(listener);
	}

	public void setInstructions(String instructions) {
		this.instructions.setText(instructions);
	}

	public boolean isCreateNewMetaMatrix() {
		return createNewButton.isSelected();
	}

	public boolean isUseExistingMetaMatrix() {
		return useExistingButton.isSelected();
	}

	/**
	 * Returns null whenever create-new is selected; otherwise it returns the combo's current item,
	 * which is also null when the combo is empty.
	 */
	public DynamicMetaNetwork getSelectedExistingMetaMatrix() {
		if (isCreateNewMetaMatrix()) {
			return null;
		} else
			return (DynamicMetaNetwork) useExistingIds.getSelectedItem();
	}

	public String getCreateNewId() {
		return createNewId.getText();
	}

	public void setCreateNewId(String id) {
		createNewId.setText(id);
	}

	/**
	 * Must run before layoutControls, which adds these components and attaches the item listener
	 * to them.
	 */
	private void createControls() {
		instructions = new JLabel(INSTRUCTIONS);

		createNewButton = new JRadioButton("Create a new meta-network with ID:", true);
		createNewId = new JTextField("Meta Network");

		useExistingIds = new JComboBox();
		useExistingButton = new JRadioButton("Add to the existing meta-network:", false);

		ButtonGroup g = new ButtonGroup();
		g.add(createNewButton);
		g.add(useExistingButton);
	}

	private void layoutControls() {

		this.add(WindowUtils.alignLeft(instructions));
		this.add(Box.createVerticalStrut(5));

		AbstractFormPanel pan = new AbstractFormPanel();
		pan.addButtonLabeledComponent(pan, createNewButton, createNewId);
		pan.addButtonLabeledComponent(pan, useExistingButton, useExistingIds);
		pan.setBorder(new EmptyBorder(0, 25, 0, 0));
		this.add(WindowUtils.alignLeft(pan));

		// The combo starts disabled, and is enabled only while "add to existing" is selected.
		useExistingIds.setEnabled(false);
		useExistingButton.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Fires on both select and deselect, so choosing create-new, which deselects this
				// radio through the group, disables the combo again.
				useExistingIds.setEnabled(useExistingButton.isSelected());
			}
		});
		// The list is still empty here, so the existing-network radio starts disabled until
		// populateControls adds at least one network.
		useExistingButton.setEnabled(dynamicMetaNetworkList.size() > 0);
	}

	public void populateControls(List<DynamicMetaNetwork> dynamicMetaMatrices) {
		dynamicMetaNetworkList.clear();
		if (isEmulationOnly()) {
			for (DynamicMetaNetwork metaMatrix : dynamicMetaMatrices) {
				if (metaMatrix.isMetaMatrixEmulation()) {
					this.dynamicMetaNetworkList.add(metaMatrix);
				}
			}
		} else {
			this.dynamicMetaNetworkList.addAll(dynamicMetaMatrices);
		}

		// Captured before the combo is cleared so the previous choice can be restored; it is null
		// when create-new is selected, and then the combo keeps its first added item as the
		// selection.
		DynamicMetaNetwork selected = getSelectedExistingMetaMatrix();

		this.useExistingIds.removeAllItems();
		for (DynamicMetaNetwork metaMatrix : this.dynamicMetaNetworkList) {
			this.useExistingIds.addItem(metaMatrix);
		}
		// Restored only if it passed the filter again; contains compares with equals.
		if (selected != null && this.dynamicMetaNetworkList.contains(selected)) {
			this.useExistingIds.setSelectedItem(selected);
		}
		this.useExistingButton.setEnabled(this.dynamicMetaNetworkList.size() > 0);

	}

	public List<DynamicMetaNetwork> getDynamicMetaNetworkList() {
		return this.dynamicMetaNetworkList;
	}
}
