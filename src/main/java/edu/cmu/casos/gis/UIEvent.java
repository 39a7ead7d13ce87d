/*
 * An event whose source is a UIEventType, read back with getUIEvent and passed to
 * UIListener.uiChanged.
 */
package edu.cmu.casos.gis;

import java.util.EventObject;

public class UIEvent extends EventObject {

	public static final int LABELS_VISIBLE_CHANGED = 1;
	private static final long serialVersionUID = 1L;
	
	public UIEvent(UIEventType eventType){
		super(eventType);
	}
	
	public UIEventType getUIEvent(){
		return (UIEventType) super.getSource();
	}

}
