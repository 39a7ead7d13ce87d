/*
 * Backs the wizard's last page, where the user chooses how rows are linked: exact matching on
 * attribute values, or a range match of chosen source and target values for one attribute. The two
 * radio buttons share a button group, so only one mode is selected at a time, and exact matching
 * is selected at start. The controller reads the mode and the predicates built by the matching
 * control. resetWizardManager fills both controls with the controller's current attribute columns
 * and enables Finish, and clickFinish runs the query and reports any failure in a dialog.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.matchquery;

import edu.cmu.casos.dataimport.table.TableColumn;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.wizard.WizardManager;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

public class MatchQuerySecondPageManager extends WizardPageManager
{
	MatchQueryController matchQueryController;
	protected WizardManager wizardManager;
	protected SecondPage secondPage;


	public MatchQuerySecondPageManager(OraController oraController,
			String  dataSourceName,
			WizardPageManager dataSourceTypeSelectionPageManager,
			WizardManager wizardManager, MatchQueryController matchQueryController)
	{
		super(oraController, dataSourceName, dataSourceTypeSelectionPageManager);
		this.wizardManager = wizardManager;
		this.matchQueryController = matchQueryController;
	}

	public boolean isEqualsPredicate()
	{
		return secondPage.exactMatchButton.isSelected();
	}

	public List<EqualsPredicate> getEqualsPredicateList()
	{
		return secondPage.exactMatchControl.createEqualsPredicates();
	}

	public boolean isRangePredicate()
	{
		return secondPage.rangeMatchButton.isSelected();
	}

	/**
	 * Null when no attribute is chosen; runQuery turns that into an error.
	 */
	public RangePredicate getRangePredicate()
	{
		return secondPage.rangeMatchControl.createRangePredicate();
	}


	/**
	 * Returns true only when the query ran. Any exception, such as a missing range attribute, is
	 * shown in an error dialog with its message.
	 */
	public boolean clickFinish()
	{
		try
		{
			//TODO: must ensure at least 1 set of equals matches/values is set. check to ensure range predicate is set.
			matchQueryController.runQuery();
			return true;
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(null, "Failed to execute the match query: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	public void clickNext()
	{
		//TODO: clickNext
	}

	public void finishActionPerformed()
	{
		clickFinish();
	}

	public void resetWizardManager()
	{
		// make sure the page exists before initializing it
		getPageComponent();
		// Reloads both controls from the current attribute columns on each call, so column choices
		// made on the first page show up here.
		secondPage.initialize();
		wizardManager.setFinishable(true);
	}

	public JComponent getPageComponent()
	{
		if (secondPage == null)
		{
			secondPage = new SecondPage();
		}
		return secondPage;
	}

	class SecondPage extends JPanel
	{
		protected JRadioButton exactMatchButton;
		protected ExactMatchControl exactMatchControl;

		protected JRadioButton rangeMatchButton;
		protected RangeMatchControl rangeMatchControl;

		public SecondPage()
		{

			// Must run before layoutControls, which adds the fields created here.
			createControls();
			layoutControls();
		}

		public void initialize()
		{
			List<TableColumn> columnList = matchQueryController.getColumnList();
			exactMatchControl.initialize(columnList);
			rangeMatchControl.initialize(columnList);
		}


		protected void createControls()
		{
			exactMatchButton = new JRadioButton("Link entities that have matching values for the attributes:", true);
			exactMatchControl = new ExactMatchControl();
			// The left inset indents each control under its radio button.
			exactMatchControl.setBorder(new EmptyBorder(0, 25, 0, 0));

			rangeMatchButton = new JRadioButton("Link entities that match the attribute values:");
			rangeMatchControl = new RangeMatchControl(matchQueryController);
			rangeMatchControl.setBorder(new EmptyBorder(0, 25, 0, 0));
		}


		protected void layoutControls()
		{
			Box vbox = Box.createVerticalBox();

			vbox.add(WindowUtils.alignLeft(exactMatchButton));
			vbox.add(WindowUtils.alignLeft(exactMatchControl));
			vbox.add(WindowUtils.alignLeft(rangeMatchButton));
			vbox.add(WindowUtils.alignLeft(rangeMatchControl));

			this.setLayout(new BorderLayout());
			this.add(vbox, BorderLayout.NORTH);

			new ButtonTriggerEnable(exactMatchButton).addReceiver(exactMatchControl);
			new ButtonTriggerEnable(rangeMatchButton).addReceiver(rangeMatchControl);

			ButtonGroup group = new ButtonGroup();
			group.add(exactMatchButton);
			group.add(rangeMatchButton);
		}
	}
}
