/*
 * Builds the viewer's menu bar from the tagged-text menu definition under the "TaggedTextViewer"
 * name. It exposes three of its actions as fields, so the controller can read and set their
 * checked state.
 */
package edu.cmu.casos.taggedTextViewer;

import edu.cmu.casos.gui.CasosMenuManager;
import edu.cmu.casos.util.MenuBuilder;

public class TaggedTextViewerMenuManager extends CasosMenuManager<TaggedTextViewerController> {

	public MenuBuilder.CasosAction textModeOriginalMenu;
	public MenuBuilder.CasosAction textModeProcessedMenu;
	public MenuBuilder.CasosAction strikeThroughMenu;
	
	public TaggedTextViewerMenuManager(TaggedTextViewerController controller) {
		super(controller);
		
		createMenubar(TaggedTextViewerConstants.getTaggedTextViewerMenuFile(), "TaggedTextViewer");
		
		registerThings();
	}
	
	/**
	 * Each key must match an action name in the menu definition; the lookups run after
	 * createMenubar has built the bar.
	 */
	private void registerThings() {
		this.textModeOriginalMenu = menuBar.getAction("textModeOriginal");
		this.textModeProcessedMenu = menuBar.getAction("textModeProcessed");
		this.strikeThroughMenu = menuBar.getAction("strikeThrough");
	}

}
