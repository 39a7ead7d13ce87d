/*
 * Groups a title, a subtitle and an ordered list of pages as one view of a multi-page dialog, with
 * an enabled flag that starts true. Validation and release are passed on to each page in list
 * order.
 */
package edu.cmu.casos.gui.dialogs;

import java.util.ArrayList;
import java.util.List;

class WizardView {
	boolean enabled;

	public final String title;
	public final String subTitle;
	public final List<MultiplePageCasosDialog.Page> pageList;

	WizardView(String title, String subTitle, MultiplePageCasosDialog.Page... pages) {
		this.title = title;
		this.subTitle = subTitle;
		this.enabled = true;

		pageList = new ArrayList<MultiplePageCasosDialog.Page>();

		// The varargs array is copied into a growable list, keeping page order. No pages gives an
		// empty list.
		for(MultiplePageCasosDialog.Page page : pages) {
			pageList.add(page);
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Stops at the first invalid page. An empty view counts as valid.
	 */
	public boolean validateControlState() {
		for(MultiplePageCasosDialog.Page page : pageList) {
			if(!page.validateControlState())
				return false;
		}

		return true;
	}

	public void release() {
		for(MultiplePageCasosDialog.Page page : pageList) {
			page.release();
		}
	}
}
