package edu.cmu.casos.parser;

import java.util.HashMap;

/**
 * Callback receiving information on the parse while it's running.
 */

public interface CasosParserCallBack {
	
	/**
	 * Returns a Boolean object, so an implementation may return null, and a caller that unboxes it
	 * would then throw.
	 */
	public Boolean getPersistSetting();
		
	/**
	 * This is the only add method with no parent argument.
	 */
	public Object addDynamicNetwork();	
	
	/**
	 * Implementations may return null, as CBDisplayParserCallBack does. A returned Object can't be
	 * assumed non-null when it is passed on as a parent.
	 */
	public Object addMetaMatrix(Object parentObj, String timePeriod, String fn);
	
	public Object addNodes(Object parentObj);
	
	public Object addNodeset(Object parentObj, String idAttr, String typeAttr);
	
	public Object addNode(Object parentObj, String idAttr);
	
	public Object addNetworks(Object parentObj);
	
	/**
	 * Every attribute arrives as a string, isDirected included. Any conversion is left to the
	 * implementation.
	 */
	public Object addGraph(Object paretnObj, String idAttr, String sourceAttr, String targetAttr, String isDirected);
	
	/**
	 * valueAttr and typeAttr are passed as read. updateEdgeValue can later replace the value on an
	 * edge object.
	 */
	public Object addEdge(Object parentObj, String sourceAttr, String targetAttr, String valueAttr, String typeAttr);
	
	public void updateEdgeValue(Object edgeObj, String valueAttr);
	
	public Object addProperty(Object parentObj, String nameAttr, String typeAttr, String valueAttr);

	/**
	 * Add plain message text without respect to it being a forward, reply etc.
	 * @param header
	 * @param msgText
	 */
	public void addMsgText(String header, String msgText);


	/**
	 * Add the new text of a message.
	 * @param header
	 * @param newText
	 */
	public void addNewText(String header, String newText);


	/**
	 * Add the forwarded text of a message.
	 * @param header
	 * @param forwardedText
	 */
	public void addForwardedText(String header, String forwardedText);
	
	
	/**
	 * Add the subject line text of a message.
	 * @param header
	 * @param subjectLineText
	 */
	public void addSubjectLineText(String header, String subjectLineText);
	
	/**
	 * A general parse error occured.
	 * 
	 * @param errorExplaination
	 */
	public void parseError(String errorExplaination);

	/**
	 * Parse has started collecting statistics on folder.
	 * 
	 * @param folderStats
	 */
	public void startStatistics(HashMap folderStats);

	
	/**
	 * Add the full raw message.
	 * 
	 * @param fullRawMsg
	 */
	public void addFullRawMsg(String fullRawMsg);

	/**
	 * Start the next message.
	 */
	public void startNextMsg();
	
	/**
	 * The parse has completed.
	 */
	public void completedParse();


	/**
	 * Show the DynetML string for this item.
	 * 
	 * @param dynetML
	 */
	public void addDynetMLString(String dynetML);
	
	
	/*
	 * Add an xml child to the parent xml object.
	 */
	public Object addXMLChild(Object parentObj, String tagName);

	
	/*
	 * Add an xml attribute to the parent xml object.
	 */
	public Object addXMLAttribute(Object parentObj, String name, String value);

}
