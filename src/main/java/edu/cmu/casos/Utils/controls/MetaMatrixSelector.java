/*
 * Lets the user choose a destination: a new meta-network named in a text field, or an existing
 * MetaMatrix picked from a combo. The two radio buttons share a ButtonGroup, so only one can be
 * selected, and create-new starts selected. The constructor builds and then lays out the controls,
 * and populateControls fills the combo, enabling the use-existing option only for a non-empty
 * list. Callers read the choice through the is and get methods and can attach listeners to both
 * buttons and the combo.
 */
package edu.cmu.casos.Utils.controls;

import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.AbstractFormPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;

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

public class MetaMatrixSelector extends Box {
	static final String INSTRUCTIONS = "<html>Select a destination: a new Meta-Network, or adding to an existing Meta-Network.";

	private JLabel instructions;
	private List<MetaMatrix> metaMatrixList = new ArrayList<MetaMatrix>();
	private JRadioButton createNewButton;
	private JTextField createNewId;
	private JRadioButton useExistingButton;
	private JComboBox useExistingIds;

	/**
	 * createControls must run first, since layoutControls adds and wires the fields it creates.
	 */
	public MetaMatrixSelector() {
		super(BoxLayout.Y_AXIS);
		createControls();
		layoutControls();
	}

	public MetaMatrixSelector(List<MetaMatrix> metaMatrixList) {
		this();
		populateControls(metaMatrixList);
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

	public void setInstructions(String s) {
		instructions.setText(s);
	}

	public boolean isCreateNewMetaMatrix() {
		return createNewButton.isSelected();
	}

	public boolean isUseExistingMetaMatrix() {
		return useExistingButton.isSelected();
	}

	/**
	 * Null while create-new is selected; otherwise the combo's selection, which is null when the
	 * combo is empty.
	 */
	public MetaMatrix getSelectedExistingMetaMatrix() {
		return isCreateNewMetaMatrix() ? null : (MetaMatrix) useExistingIds.getSelectedItem();
	}

	public String getCreateNewId() {
		return createNewId.getText();
	}

	public void setCreateNewId(String id) {
		createNewId.setText(id);
	}

	private void createControls() {
		instructions = new JLabel(INSTRUCTIONS);

		createNewButton = new JRadioButton("Create a new meta-network with ID:", true);
		createNewId = new JTextField("Meta Network");

		useExistingIds = new JComboBox();

		useExistingButton = new JRadioButton("Add to the existing meta-network:", false);

		ButtonGroup group = new ButtonGroup();
		group.add(createNewButton);
		group.add(useExistingButton);
	}

	private void layoutControls() {
		add(WindowUtils.alignLeft(instructions));
		add(Box.createVerticalStrut(5));

		AbstractFormPanel panel = new AbstractFormPanel();
		panel.addButtonLabeledComponent(panel, createNewButton, createNewId);
		panel.addButtonLabeledComponent(panel, useExistingButton, useExistingIds);
		panel.setBorder(new EmptyBorder(0, 25, 0, 0));
		add(WindowUtils.alignLeft(panel));

		// The combo starts disabled, and is enabled only while "add to existing" is selected.
		useExistingIds.setEnabled(false);
		useExistingButton.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				useExistingIds.setEnabled(useExistingButton.isSelected());
			}
		});
		// At construction metaMatrixList is still the empty initial list, so use-existing starts
		// disabled until populateControls supplies items.
		useExistingButton.setEnabled(metaMatrixList.size() > 0);
	}

	/**
	 * The list must not be null. The prior selection is saved before removeAllItems and is
	 * restored only if use-existing was selected and the item is still in the new list; otherwise
	 * the combo keeps the first item added.
	 */
	public void populateControls(List<MetaMatrix> metaMatrixList) {
		this.metaMatrixList = metaMatrixList;

		MetaMatrix selected = getSelectedExistingMetaMatrix();
		useExistingIds.removeAllItems();
		for (MetaMatrix mn : metaMatrixList) {
			useExistingIds.addItem(mn);
		}

		if (null != selected && metaMatrixList.contains(selected)) {
			useExistingIds.setSelectedItem(selected);
		}

		useExistingButton.setEnabled(this.metaMatrixList.size() > 0);
	}
}
