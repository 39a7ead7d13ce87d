/*
 * Wizard page that asks which concern the user has and offers four exclusive radio buttons. Each
 * button maps to a SelectionType. A click builds a fresh last-page manager for that type, installs
 * it as the next page, and refreshes the dialog. Finish stays disabled while this page is shown,
 * so the user must move on with Next.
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

public class ReportSelectionCriticalPageManager extends WizardPageManager {
	/**
	 * Built by a field initializer, which runs before the constructor body, so wizardDialog is
	 * still null here; the panel only registers listeners, which read the fields later on a click.
	 */
	private CriticalPage page=new CriticalPage();
	private ReportSelectionWizardDialog wizardDialog;
	/**
	 * Raw list of the chosen meta-matrices, passed unchanged to whichever last page is created.
	 */
	private List metaMatrices;

	public ReportSelectionCriticalPageManager(OraController controller, String title, WizardPageManager parentPageManager,ReportSelectionWizardDialog wizardDialog, List metaMatrices) {
		super(controller, title, parentPageManager);
		this.wizardDialog=wizardDialog;
		this.metaMatrices=metaMatrices;

	}

	protected void setSelectionType(SelectionType selectionType) {
		// The new last page's constructor turns Finish on, so the next line must come after it to
		// switch Finish back off while this page is still showing.
		setNextPage(new ReportSelectionLastPageManager(oraController, "other", this,wizardDialog,metaMatrices, selectionType));
		wizardDialog.getWizardManager().setFinishable(false);
		// Called last, so the dialog picks up the next page that was just installed.
		wizardDialog.resetPage();
	}

	@Override
	public JComponent getPageComponent() {
		return page;
	}

	@Override
	public void finishActionPerformed() {

	}

	@Override
	public void clickNext() {


	}
	@Override
	public boolean clickFinish() {

		// Finish is never honoured from this page; the report runs from the last page.
		return false;
	}

	@Override
	public void resetWizardManager() {
		wizardDialog.getWizardManager().setFinishable(false);
	}

	public class CriticalPage extends JPanel {

		public CriticalPage() {
			initUI();
		}

		private void initUI() {
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			add(new JLabel("Are you concerned with: "));
			add(Box.createVerticalStrut(5));

			JRadioButton oneButton=new JRadioButton("Managing the group?");
			JRadioButton twoButton=new JRadioButton("Locating vulnerabilities?");
			JRadioButton threeButton=new JRadioButton("Seeing standard Social Network Analysis measures?");
			JRadioButton fourButton=new JRadioButton("Locating simmelian ties?");

			// The group makes the four choices exclusive; every click replaces any earlier next
			// page with a new one.
			ButtonGroup buttonGroup=new ButtonGroup();
			buttonGroup.add(oneButton);
			buttonGroup.add(twoButton);
			buttonGroup.add(threeButton);
			buttonGroup.add(fourButton);

			add(oneButton);
			add(twoButton);
			add(threeButton);
			add(fourButton);


			oneButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setSelectionType(SelectionType.MANAGEMENT);
				}
			});
			twoButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setSelectionType(SelectionType.INTEL);
				}
			});
			threeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					setSelectionType(SelectionType.NETWORK_ANALYSIS);
				}
			});
			fourButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					setSelectionType(SelectionType.SIMMELIAN);
				}
			});
		}
	}
}
