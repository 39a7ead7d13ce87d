/*
 * Holds a wizard view's title, subtitle and pages, copying the given pages into a new list in the
 * order passed.
 */
package edu.cmu.casos.Utils.dialogs;

import java.util.ArrayList;
import java.util.List;

class WizardView {
	public final String title;
	public final String subTitle;
	public final List<MultiplePageCasosDialog.Page> pageList;

	WizardView(String title, String subTitle, MultiplePageCasosDialog.Page... pages) {
		this.title = title;
		this.subTitle = subTitle;
		pageList = new ArrayList<MultiplePageCasosDialog.Page>();
		for (MultiplePageCasosDialog.Page page : pages) {
			pageList.add(page);
		}
	}
}
