/*
 * A debugging callback that prints a short notice to standard output for most parse events. Every
 * method that would create a network element returns null. Any parent object later handed back by
 * the parser is therefore null. Edge value updates, plain message text, errors, statistics, raw
 * messages and message boundaries are accepted and ignored.
 */
package edu.cmu.casos.parser;

import java.util.HashMap;

public class CBDisplayParserCallBack extends ParserCallBack{
	
	/**
	 * Always false, reporting that parse results are not to be persisted.
	 */
	public Boolean getPersistSetting() {
		return false;
	}
	
	public void completedParse() {
		
	}
	
	public void addDynetMLString(String dynetML) {
		System.out.println("Add DynetML String:\n" + dynetML);
	}
	
	/**
	 * The null returned here becomes the parent passed to the next add calls.
	 */
	public Object addDynamicNetwork() {
		Object obj = null;
		System.out.println("Add DynamicNetwork");
		return obj;
	}
	
	
	/**
	 * The time period is appended with no separator, so "2005" prints as "Add MetaMatrix2005".
	 */
	public Object addMetaMatrix(Object parent, String timePeriod) {
		Object obj = null;
		System.out.println("Add MetaMatrix" + timePeriod);
		return obj;
	}
	
	public Object addNodes(Object parentObj) {
		Object obj = null;
		System.out.println("Add Nodes");
		return obj;
	}
	
	public Object addNodeset(Object parentObj, String idAttr, String typeAttr) {
		Object obj = null;
		System.out.println("Add nodeset: " + idAttr +" type:" + typeAttr );
		return obj;
	}
	
	public Object addNode(Object parentObj, String idAttr) {
		Object obj = null;
		System.out.println("Add node: " + idAttr +" to nodeObj");
		return obj;
	}
	
	public Object addNetworks(Object parentObj) {
		Object obj = null;
		System.out.println("Add Network");
		return obj;
	}
	
	public Object addGraph(Object paretnObj, String idAttr, String sourceAttr, String targetAttr, String isDirected) {
		Object obj = null;
		System.out.println("Add Graph: " + idAttr);
		return obj;
	}
	
	/**
	 * Only the endpoints are printed; the value and type are ignored.
	 */
	public Object addEdge(Object parentObj, String sourceAttr, String targetAttr, String valueAttr, String typeAttr) {
		Object obj = null;
		System.out.println("Add Edge to graphObj from:" + sourceAttr +" to:" + targetAttr);
		return obj;
	}
	
	/**
	 * Edge value updates are dropped without output.
	 */
	public void updateEdgeValue(Object edgeObj, String valueAttr)
	{
		
	}
	
	public Object addProperty(Object parentObj, String nameAttr, String typeAttr, String valueAttr) {
		Object obj = null;
		System.out.println("Add property: " + nameAttr+ "___" + valueAttr);
		return obj;
	}
	
	/**
	 * Plain message text is dropped, while new, forwarded and subject-line text are printed in
	 * full.
	 */
	public void addMsgText(String msgId, String msgText){
		
	}

	public void addNewText(String msgId, String newText){
		System.out.println("Add NEW TEXT FILE: " + newText);
	}

	public void addForwardedText(String msgId, String forwardedText){
		System.out.println("Add FORWARDED TEXT FILE: " + forwardedText);
	}

	public void addSubjectLineText(String msgId, String subjectLineText){
		System.out.println("Add SUBJECTLINE TEXT FILE: " + subjectLineText);
	}

	/**
	 * Parse errors are neither printed nor rethrown here.
	 */
	public void parseError(String errorExplaination) {
		
	}

	public void startStatistics(HashMap folderStats) {
		
	}

	public void addFullRawMsg(String fullRawMsg) {
		
	}

	public void startNextMsg () {
		
	}
	
	public Object addXMLChild(Object parentObj, String tagName) {
		Object obj = null;
		System.out.println("AddXMLChild: " + tagName);
		return obj;
	}

	/**
	 * Only the attribute name is printed, not its value.
	 */
	public Object addXMLAttribute(Object parentObj, String name, String value)
	{
		Object obj = null;
		System.out.println("AddXMLAttribute: " + name);
		return obj;		
	}
	
}
