/*
 * Builds the first question page of the report selection wizard: six radio buttons, each of which,
 * when clicked, picks a SelectionType and installs the matching next page manager. A critical or
 * groups choice gets its own follow-up page manager. Every other choice goes to a
 * ReportSelectionLastPageManager that carries the chosen type. After the next page is swapped, the
 * dialog is asked to reset its page so the view picks up the change. The constructor and
 * resetWizardManager both clear the finishable flag on the dialog's shared wizard manager, so this
 * page never offers Finish.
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

public class ReportSelectionWhoPageManager extends WizardPageManager {
    /**
     * Raw list of meta-matrices, handed unchanged to whichever next page manager setSelectionType
     * creates.
     */
    private List metaMatrices;

    public class WhoPage extends JPanel {
		public WhoPage() {
			super();
			initUI();
		}

		private void initUI()
		{
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			add(new JLabel("Please select one of the following: "));
			add(Box.createVerticalStrut(5));
			final JRadioButton critical = new JRadioButton("Do you want to know about the critical actors?");
			final JRadioButton path = new JRadioButton("Do you want to find a path between actors?");
			final JRadioButton influence = new JRadioButton("Do you want to know who someone influences or can influence?");
			final JRadioButton missing = new JRadioButton("Do you want to know if there is possible missing data?");
			final JRadioButton groups = new JRadioButton("Do you want to know if there are groups?");
			final JRadioButton networkType = new JRadioButton("Do you want to know the type of network this is?");
			// The ButtonGroup keeps at most one question selected. No button starts selected, so
			// setSelectionType runs only after the user clicks one.
			ButtonGroup whoGroup = new ButtonGroup();
			whoGroup.add(critical);
			whoGroup.add(path);
			whoGroup.add(influence);
			whoGroup.add(missing);
			whoGroup.add(groups);
			whoGroup.add(networkType);
			add(critical);
			add(path);
			add(influence);
			add(missing);
			add(groups);
			add(networkType);

			
			critical.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					setSelectionType(ReportSelectorReportStyle.SelectionType.CRITICAL);
				}
			});

			path.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					setSelectionType(ReportSelectorReportStyle.SelectionType.PATH);
				}
			});

			influence.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					setSelectionType(ReportSelectorReportStyle.SelectionType.INFLUENCE);
				}
			});

			missing.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					setSelectionType(ReportSelectorReportStyle.SelectionType.MISSING);
				}
			});

			groups.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					setSelectionType(ReportSelectorReportStyle.SelectionType.GROUPS);
				}
			});

			networkType.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					setSelectionType(ReportSelectorReportStyle.SelectionType.NETWORKTYPE);
				}
			});

		}
    }

    private WhoPage page;

    private ReportSelectionWizardDialog wizardDialog;

    /**
     * The WhoPage is built before wizardDialog is stored. This works because its listeners read
     * wizardDialog only when a button is clicked, not during construction.
     */
    public ReportSelectionWhoPageManager(final OraController oraController,
			final String pageName, final WizardPageManager parentPageManager,
			final ReportSelectionWizardDialog wizardDialog, List matrices) {
    	super(oraController, pageName, parentPageManager);
        page = new WhoPage();
        this.wizardDialog = wizardDialog;
        this.metaMatrices = matrices;

        wizardDialog.getWizardManager().setFinishable(false);
	}


	/**
	 * Each call creates a new page manager, replacing the one from any earlier choice. For
	 * example, clicking the path button passes PATH, which falls through to the last-page branch
	 * carrying PATH. resetPage has to follow setNextPage so the wizard view is rebuilt after the
	 * next page has changed.
	 */
	protected void setSelectionType(final SelectionType selectionType) {
		if (selectionType == SelectionType.CRITICAL) {
			setNextPage(new ReportSelectionCriticalPageManager(oraController, "Critical", this, wizardDialog, metaMatrices));
		} else if (selectionType == SelectionType.GROUPS) {
			 setNextPage(new ReportSelectionGroupsPageManager(oraController, "groups", this, wizardDialog, metaMatrices));
		} else {
			this.setNextPage(new ReportSelectionLastPageManager(oraController, "other", this, wizardDialog, metaMatrices, selectionType));
		}
		wizardDialog.resetPage();
	}

	@Override
	public JComponent getPageComponent() {
		return page;
	}

	/**
	 * Finish and next clicks do nothing on this page, and clickFinish reports false.
	 */
	@Override
	public void finishActionPerformed() {

	}

	@Override
	public void clickNext() {

	}

	@Override
	public boolean clickFinish() {
		return false;
	}

	/**
	 * Restores this page's wizard state, which again leaves finishing disabled.
	 */
	@Override
	public void resetWizardManager() {
        wizardDialog.getWizardManager().setFinishable(false);
	}
}
