/*
 * Vertical list of recoding rows, each pairing a SinglePropertyRuleComponent condition with a
 * ValueField output value. The two lists stay index-aligned because adding and removing rows
 * change both together. setIdentities pushes the input attribute to every row. validateControls
 * checks conditions against the input type and outputs against the output type, and getRecodingMap
 * turns the rows, in order, into SingleArgumentRecoding objects. Every change to the rows rebuilds
 * the whole layout.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.attributes;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.mainview.recode.ValueField;
import edu.cmu.casos.ora.gui.matrixeditor.panel.attributes.RecodeOperation.SingleArgumentRecoding;

import info.clearthought.layout.TableLayout;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class SinglePropertyRuleList extends WindowUtils.VerticalFormPanel
{
	private final List<SinglePropertyRuleComponent> ruleControls=new ArrayList<SinglePropertyRuleComponent>();
	private final List<ValueField> valueControls=new ArrayList<ValueField>();
	private final JLabel inputAttributeLabel=new JLabel("");

	/**
	 * Placeholder identity, so rows added before setIdentities still have one to be populated
	 * with.
	 */
	private IPropertyIdentity inputIdentity=new PropertyIdentity("Attribute");

	/**
	 * Lower bound on the row count, enforced by removeLastControl.
	 */
	private int minimumControls=0;

	public SinglePropertyRuleList()
	{
		super(5, 5, TableLayout.FILL, TableLayout.PREFERRED, 0.2);

		layoutControls();
	}

	/**
	 * Raising the minimum adds rows until it is met; lowering it removes none.
	 */
	public void setMinimumControlCount(int count)
	{
		minimumControls=count;
		while(getControlCount()<minimumControls)
			addNewControl();
	}

	public int getMinimumControlCount()
	{
		return minimumControls;
	}

	/**
	 * A null identity is stored but leaves the label and existing rows unchanged; rows added
	 * afterwards are populated with null.
	 */
	public void setIdentities(IPropertyIdentity inputIdentity)
	{
		this.inputIdentity=inputIdentity;
		if(this.inputIdentity==null)
			return;

		this.inputAttributeLabel.setText("Rule for "+this.inputIdentity.getId()+":");
		for(SinglePropertyRuleComponent control : ruleControls)
			control.populate(inputIdentity);

		revalidate();
		repaint();
	}

	public int getControlCount()
	{
		return ruleControls.size();
	}

	public boolean isEmpty()
	{
		return getControlCount()==0;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		for(SinglePropertyRuleComponent control : ruleControls)
			control.setEnabled(enabled);
		for(ValueField control : valueControls)
			control.setEnabled(enabled);
	}

	public boolean validateControls(JComponent page, IPropertyIdentity outputIdentity)
	{
		boolean outputIsNumerical=outputIdentity.getType().isNumerical();

		for(int i=0; i<getControlCount(); i++)
		{
			if(!ruleControls.get(i).validateControls(page))
				return false;
			if(!valueControls.get(i).validateControls(page, outputIsNumerical))
				return false;
		}

		return true;
	}

	/**
	 * Returns an empty list without an output identity. Rows map to recodings in row order, which
	 * is the order RecodeController applies them in, so a later row's match overrides an earlier
	 * one.
	 */
	public List<SingleArgumentRecoding> getRecodingMap(IPropertyIdentity outputIdentity)
	{
		List<SingleArgumentRecoding> result=new ArrayList<SingleArgumentRecoding>();

		if(outputIdentity==null)
			return result;

		for(int i=0; i<getControlCount(); i++)
		{
			SinglePropertyRuleComponent ruleControl=ruleControls.get(i);

			// The output value is read as a number or as text according to the output attribute's
			// type, not the input's.
			Object outputValue=ComponentUtils.getValue(valueControls.get(i), outputIdentity.getType().isNumerical());
			result.add(new SingleArgumentRecoding(ruleControl.getRule(), outputValue));
		}

		return result;
	}

	public void addNewControl()
	{
		SinglePropertyRuleComponent ruleControl=new SinglePropertyRuleComponent();
		ruleControl.populate(inputIdentity);

		ruleControls.add(ruleControl);
		ValueField valueControl=new ValueField();
		valueControl.setAllowBlank(true);
		valueControls.add(valueControl);

		layoutControls();
	}

	public void removeLastControl()
	{
		// With a minimum of 1 and one row, i is 0, which is below 1, so the last row is kept.
		int i=getControlCount()-1;
		if(i<minimumControls)
			return;

		ruleControls.remove(i);
		valueControls.remove(i);
		layoutControls();
	}

	/**
	 * Adds a header row, then one row per index, with an arrow between the condition and its
	 * output.
	 */
	private void layoutControls()
	{
		super.removeAllRows();

		super.addRow(inputAttributeLabel, "", new JLabel("Recoded to:"));
		for(Integer i=0; i<getControlCount(); i++)
			super.addRow(ruleControls.get(i), "<html>&#x2192;", valueControls.get(i)); // &#x2192; = right arrow unicode
	}


}
