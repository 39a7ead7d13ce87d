/*
 * Operation page for recoding one attribute: the user picks an input attribute and builds rules,
 * each mapping a condition on it to an output value. lazyInitialize lays out the controls and
 * wires the listeners. populate fills the input choices from a nodeset and pushes the selected
 * attribute into the rule list. getTransformParameters packages the input identity, the output
 * identity and the ordered recodings as a RECODE_SINGLE operation.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.attributes;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.keyset.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.ora.gui.matrixeditor.panel.attributes.RecodeOperation.SingleArgumentRecoding;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Select a rule for each output.
 */
public class SinglePropertyRulePanel extends AbstractOperationPanel
{
	private final JComboBox<IPropertyIdentity> inputPropertySelector=new JComboBox<IPropertyIdentity>();
	private final SinglePropertyRuleList listPanel=new SinglePropertyRuleList();
	private final JButton addButton=new JButton("Add rule");
	private final JButton removeButton=new JButton("Remove rule");

	public SinglePropertyRulePanel(PropertyTransformPanel controller)
	{
		super(controller);
	}

	public void lazyInitialize()
	{
		// Input controls
		WindowUtils.VerticalBoxPanel inputPanel=new WindowUtils.VerticalBoxPanel();
		inputPanel.alignLeft("Select an attribute to recode:");
		inputPanel.strut(5);
		inputPanel.alignLeft(inputPropertySelector);

		// Top buttons
		ButtonPanel buttonPanel=new ButtonPanel();
		buttonPanel.addButton(addButton);
		buttonPanel.addButton(removeButton);

		// Layout all the controls:
		add(inputPanel, BorderLayout.NORTH);
		add(WindowUtils.createBorderPanel(null, WindowUtils.createScrollPane(listPanel), WindowUtils.wrapCenter(buttonPanel)), BorderLayout.CENTER);

		// The list starts empty, so setting a minimum of 1 adds the first row. The count then
		// equals the minimum, which is why remove starts disabled.
		listPanel.setMinimumControlCount(1); // There should always be at least one recoding rule in the list, so disable the remove button here
		removeButton.setEnabled(false);

		addButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				listPanel.addNewControl();
				// Adding a row always leaves more than the minimum of one row, so removing becomes
				// possible.
				removeButton.setEnabled(true);
				revalidate();
				repaint();
			}
		});
		removeButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				listPanel.removeLastControl();
				// Once one row is left, a count of 1 is not above the minimum of 1, so remove is
				// disabled again.
				removeButton.setEnabled(listPanel.getControlCount()>listPanel.getMinimumControlCount());
				revalidate();
				repaint();
			}
		});

		// Any change of input attribute repopulates every rule row with the new attribute.
		inputPropertySelector.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				listPanel.setIdentities(getFirstInputIdentity());
			}
		});
	}

	/**
	 * Input choices are the entity ID followed by the nodeset's node attributes, while outputs are
	 * the attributes only. With a null nodeset, both lists are empty, the rule list receives a
	 * null identity and false is returned.
	 */
	public boolean populate(Nodeset nodeset)
	{
		// Get the set of possible input identities
		List<IPropertyIdentity> inputPropertyIdentities=new ArrayList<IPropertyIdentity>();

		if(nodeset!=null)
		{
			inputPropertyIdentities.add(KeySetNodeModel.ENTITY_ID);
			inputPropertyIdentities.addAll(nodeset.getNodeProperties().getPropertyIdentities());
		}
		ComboBoxUtils.populate(inputPropertySelector, inputPropertyIdentities);

		setOutputPropertyIdentities(nodeset!=null ? nodeset.getNodeProperties().getPropertyIdentities() : new ArrayList<IPropertyIdentity>());

		// Select the first input
		selectInputAttribute();

		// Return whether the panel was populated
		return inputPropertySelector.getItemCount()>0;
	}

	public boolean validateControlState(JComponent page)
	{
		// Output values are validated against the output identity held by the controller.
		if(!listPanel.validateControls(page, controller.getOutputPropertyIdentity()))
			return false;

		return true;
	}

	private void selectInputAttribute()
	{
		listPanel.setIdentities(getFirstInputIdentity());
	}

	public IPropertyIdentity getFirstInputIdentity()
	{
		return (IPropertyIdentity)inputPropertySelector.getSelectedItem();
	}

	public void setEnabled(boolean enabled)
	{
		addButton.setEnabled(enabled);
		removeButton.setEnabled(enabled);
		listPanel.setEnabled(enabled);
	}

	public List<SingleArgumentRecoding> getRecoding(IPropertyIdentity outputIdentity)
	{
		return listPanel.getRecodingMap(outputIdentity);
	}

	public PropertyTransformParameters getTransformParameters()
	{
		// The output identity is stored first so the recodings are built against the same identity
		// the parameters carry.
		PropertyTransformParameters result=new PropertyTransformParameters(PropertyTransformOperation.RECODE_SINGLE, getOutputPropertyIdentity());

		result.inputIdentities=new InputIdentities(getFirstInputIdentity());
		result.singleRecoding=getRecoding(result.outputIdentity);

		return result;
	}
}
