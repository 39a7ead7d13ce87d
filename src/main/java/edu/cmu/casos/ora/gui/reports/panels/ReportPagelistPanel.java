/*
 * A report panel that hosts wizard pages in a PageListPanel, with the page list on the left fifth
 * and the current page on the right four fifths. Pages are registered in order with addPage, and
 * the last one through addFinalPage, which builds the components. pageOrderList keeps the full
 * order, so a page hidden with addOrRemovePage comes back in its original position. Dirty state,
 * updates, validation and release are forwarded to the PageListPanel.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import com.jidesoft.dialog.PageList;

import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ReportPagelistPanel extends AbstractReportPanel {
	private final PageListPanel pageListPanel = new PageListPanel() {
		@Override
		protected JComponent setupContentPanel(JComponent leftPage, JComponent rightComponent) {
			TableLayout tableLayout = new TableLayout(new double[] { 0.20, 0.80 }, new double[] { TableLayout.FILL });
			
			JPanel contentPanel = new JPanel(tableLayout);
			if (leftPage != null)
				contentPanel.add(leftPage, "0,0");
			if (rightComponent != null)
				contentPanel.add(rightComponent, "1,0");
			return contentPanel;
		}
	};
	/**
	 * Every page ever added, in the order of adding, including pages currently removed from the
	 * visible page list.
	 */
	private final List<PageListPanel.Page> pageOrderList = new ArrayList<>();
	
	public ReportPagelistPanel(OldWizardMainPanel parentWizardPanel, Window parentFrame) {
		super(parentWizardPanel, parentFrame);
		getContentPanel().add(pageListPanel, BorderLayout.CENTER);
	}

	/**
	 * Add a page.
	 * @param page
	 */
	public void addPage(PageListPanel.Page page) {
		pageListPanel.addPage(page);
		pageOrderList.add(page);
	}
	
	/**
	 * Adds a page and initializes the panel contents. This is normally called with the last page.
	 * @param page
	 */
	public void addFinalPage(PageListPanel.Page page) {
		addPage(page);
		pageListPanel.initComponents();
	}
	
	public PageList getPageList() {
		return pageListPanel.getPageList();
	}
	
	@Override
	public void setDirty(boolean dirty) {
		super.setDirty(dirty);
		pageListPanel.setDirty(dirty);
	}

	@Override
	public void updatePanel() {
		pageListPanel.updatePanels();
	}
	
	public void updateCurrentPage() {
		pageListPanel.updateCurrentPage();
	}
	

	public boolean isPage(PageListPanel.Page page) {
		return getPageList().getIndexOf(page) >= 0;
	}

	/**
	 * Example: pages registered as A, B, C, D with only A and D shown. Showing C starts at index 2
	 * and steps back to B (hidden), then to A (shown), so C is inserted at A's position + 1,
	 * giving A, C, D. If no earlier page is shown, index ends at -1 and the page goes first.
	 */
	public void addOrRemovePage(PageListPanel.Page page, boolean show) {
		if (!show) {
			getPageList().remove(page);
		}
		else {
			// A page that is already shown is left where it is, so it is never listed twice.
			if (isPage(page))
				return;
			
			// insert after the nearest preceding page that is currently shown
			int index = pageOrderList.indexOf(page);
			while (--index >= 0) {
				if (isPage(pageOrderList.get(index))) {
					break;
				}
			}
			getPageList().insertElementAt(page, index >= 0 ? getPageList().getIndexOf(pageOrderList.get(index)) + 1 : 0);
		}
	}

	@Override
	protected boolean validateUserInput() {
		// The base class's checks run first, and the pages are validated only if those pass.
		if (!super.validateUserInput())
			return false;

		return pageListPanel.validateUserInput();
	}

	@Override
	public void release() {
		pageListPanel.release();
	}
}
