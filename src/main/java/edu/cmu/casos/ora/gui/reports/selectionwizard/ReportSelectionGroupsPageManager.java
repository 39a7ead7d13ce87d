/*
 * Wizard page for choosing a grouping algorithm, split under two headings: mutually exclusive
 * (Newman, CONCOR) and fuzzy (FOG). Selecting a radio button installs a new last-page manager for
 * that SelectionType as the next page, keeps Finish disabled and refreshes the dialog. In the last
 * page all three types lead to the same subGroup report.
 */
package edu.cmu.casos.ora.gui.reports.selectionwizard;

import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.reports.selectionwizard.ReportSelectorReportStyle.SelectionType;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

public class ReportSelectionGroupsPageManager extends WizardPageManager
{
	/**
	 * Created by a field initializer before the constructor body assigns wizardDialog; this works
	 * because the panel touches the manager's fields only from button listeners.
	 */
	private GroupsPage page = new GroupsPage();
	private List metaMatrices;
	private ReportSelectionWizardDialog wizardDialog;

	public ReportSelectionGroupsPageManager(OraController controller, String title, WizardPageManager parentPageManager,ReportSelectionWizardDialog wizardDialog, List metaMatrices)
	{
		super(controller, title, parentPageManager);
		this.wizardDialog = wizardDialog;
		this.metaMatrices = metaMatrices;
	}

	protected void setSelectionType(SelectionType selectionType)
	{
		// The new last page's constructor enables Finish, so disabling it on the next line must
		// follow this call.
		setNextPage(new ReportSelectionLastPageManager(oraController, "other", this, wizardDialog, metaMatrices, selectionType));
		wizardDialog.getWizardManager().setFinishable(false);
		// Refreshes the dialog after the next page has changed.
		wizardDialog.resetPage();
	}

	@Override
	public JComponent getPageComponent()
	{
		return page;
	}

	@Override
	public void finishActionPerformed()
	{
	}

	@Override
	public void clickNext()
	{
	}

	@Override
	public boolean clickFinish()
	{
		// Returning false means Finish has no effect here.
		return false;
	}

	@Override
	public void resetWizardManager()
	{
		wizardDialog.getWizardManager().setFinishable(false);
	}

	public class GroupsPage extends JPanel
	{
		public GroupsPage()
		{
			initUI();
		}

		private void initUI()
		{
			setBorder(new EmptyBorder(4,4,4,4));
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			JLabel instructionsLabel = new JLabel("Please choose from one of three grouping algorithms below.");
			add(instructionsLabel);
			add(Box.createVerticalStrut(6));

			// Indent the label text with non-breaking spaces
			final String nbsp="&nbsp;";
			// Four escaped non-breaking spaces are used because ordinary leading spaces would be
			// collapsed in an HTML label.
			String indent = nbsp+nbsp+nbsp+nbsp;
			JLabel nonfuzzyGroupsLabel = new JLabel("<html>"+indent+"Mutually-exclusive grouping algorithms:<br>"+indent+
					"(Each entity will be placed in one and only one group)");
			JLabel fuzzyGroupsLabel = new JLabel("<html>"+indent+"Fuzzy (overlapping) grouping algorithms:<br>"+indent+
					"(An entity can appear in multiple groups, with varying degrees of group membership)");

			add(nonfuzzyGroupsLabel);
			// A 30-pixel left inset (with 8 on top) places each button under its heading.
			EmptyBorder border = new EmptyBorder(8, 30, 0, 0);
			JRadioButton newmanButton = new JRadioButton("Newman");
			newmanButton.setBorder(border);
			JRadioButton concorButton = new JRadioButton("CONCOR");
			concorButton.setBorder(border);
			add(newmanButton);
			add(concorButton);

			add(Box.createVerticalStrut(6));
			add(fuzzyGroupsLabel);
			JRadioButton fogButton = new JRadioButton("FOG");
			fogButton.setBorder(border);
			add(fogButton);

			// Adds the buttons in a different order than the panel shows them; only membership
			// matters for exclusivity, so the order has no effect.
			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.add(newmanButton);
			buttonGroup.add(fogButton);
			buttonGroup.add(concorButton);

			// Each listener passes one fixed type: Newman to NEWMAN, FOG to FOG, CONCOR to CONCOR.
			newmanButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					setSelectionType(SelectionType.NEWMAN);
				}
			});
			fogButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					setSelectionType(SelectionType.FOG);
				}
			});
			concorButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					setSelectionType(SelectionType.CONCOR);
				}
			});
		}
	}
}
