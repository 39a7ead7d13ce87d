/*
 * Hosts a list of dialog pages with a navigation list and no button panel, and passes release,
 * dirty marking, refresh and validation on to every page that is a Page. Marking a page dirty
 * defers its refresh until updatePanels is called or the page is opened; then updatePanel runs and
 * the flag is cleared.
 */
package edu.cmu.casos.ora.gui.reports.panels.components;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.MultiplePageDialogPane;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageList;
import com.jidesoft.dialog.PageListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;

/**
 * A JIDE PageList provider for multiple dialog pages. The JIDE PageList shows a navigation bar on the left-hand side.
 * 
 */
public class PageListPanel extends MultiplePageDialogPane {
	
	public PageListPanel() {
		super(2);
		super.setPageList(new PageList());
	}
	
	/**
	 * Pages appear in the navigation list in the order they are added.
	 */
	public void addPage(Page page) {
		super.getPageList().append(page);
	}
	
	// no button panel
	public ButtonPanel createButtonPanel() {
		return null;
	}
	
	/**
	 * Pages that are not of type Page are skipped here and in the other loops.
	 */
	public void release() {
		for (int i=0; i<getPageList().getPageCount(); i++) {
			AbstractDialogPage page = getPageList().getPage(i);
			if (page instanceof PageListPanel.Page) {
				((PageListPanel.Page)page).release();
			}
		}
	}
	
	/**
	 * For each dirty page, reinitializes it, refreshes its content and clears the flag; clean
	 * pages are left untouched.
	 */
	public void updatePanels() {
		for (int i=0; i<getPageList().getPageCount(); i++) {
			AbstractDialogPage page = getPageList().getPage(i);
			if (page instanceof PageListPanel.Page && ((PageListPanel.Page)page).isDirty()) {
				page.initialize();
				((PageListPanel.Page)page).updatePanel();
				((PageListPanel.Page)page).setDirty(false);
			}
 		}
	}
	
	public void setDirty(boolean dirty) {
		for (int i=0; i<getPageList().getPageCount(); i++) {
			AbstractDialogPage page = getPageList().getPage(i);
			if (page instanceof PageListPanel.Page) {
				((PageListPanel.Page)page).setDirty(dirty);
			}
		}
	}
	
	/**
	 * Refreshes the shown page if it is dirty but leaves the flag set, so the page refreshes again
	 * when next opened or in updatePanels.
	 */
	public void updateCurrentPage() {
		AbstractDialogPage page = getPageList().getCurrentPage();
		if (page instanceof PageListPanel.Page && ((PageListPanel.Page)page).isDirty()) {
			((PageListPanel.Page)page).updatePanel();
		}
	}
	
    /**
     * Stops at the first failing page in list order and selects it so the user sees the problem;
     * returns true only if every Page passes.
     */
    public boolean validateUserInput() {
		for (int i=0; i<getPageList().getPageCount(); i++) {
			AbstractDialogPage page = getPageList().getPage(i);
			if (page instanceof PageListPanel.Page && !((PageListPanel.Page)page).validateUserInput()) {
				getPageList().setCurrentPage(page);
				return false;
			}
 		}
		return true;
    }
	
	/**
	 * A page for the JIDE PageList. This wrapper allows us to release memory for pages no longer visible.
	 * 
	 * @see MultiplePageDialogPane
	 * @see PageList
	 * 
	 */
	public static abstract class Page extends AbstractDialogPage {

		/**
		 * Set by the owner when the page's data has changed; cleared after each refresh.
		 */
		private boolean dirty = false;

		public Page(String s) {
			super(s);
		}

		public boolean isDirty() {
			return dirty;
		}

		public void setDirty(boolean dirty) {
			this.dirty = dirty;
		}

		/**
		 * Subclasses that override this must call it to keep the 8-pixel left border and the
		 * refresh-on-open listener.
		 */
		public void lazyInitialize() {
			setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
			addPageListener(new PageListener() {
				public void pageEventFired(PageEvent pageEvent) {
					// refresh a dirty page on this page event
					if (pageEvent.getID() == PageEvent.PAGE_OPENED && isDirty()) {
						updatePanel();
						setDirty(false);
					}
				}
			});
		}
		
		public abstract boolean validateUserInput();

		public abstract void updatePanel();

		public abstract void release();

		/**
		 * Shows an error-style message dialog with this page as its parent.
		 */
		protected void showMessageDialog(String title, String message) {
			JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
		}
	}
}
