/*
 * Receives each parse event as a ParserCallBack and answers it by printing a short trace line to
 * standard output, or by doing nothing, without storing anything. Every method that returns a
 * handle returns null, so any parent or edge object passed back in later calls is also null.
 * Persistence is reported as off.
 */
package edu.cmu.casos.parser;

import java.util.HashMap;

/**
 * Model to receive output destined for it.  Default action is to be passed all the 
 * output and ignore it
 */
 class InternalParserCallBack extends ParserCallBack {
  
  /**
   * Always answers false, whatever the parse.
   */
  public Boolean getPersistSetting() {
	return false;
  }

  public void completedParse() { }

  /**
   * Prints a header line and then the whole string, so a large document goes entirely to the
   * console.
   */
  public void addDynetMLString(String dynetML) {
	System.out.println("Internal Add Dynetml String\n" + dynetML);
  }

  /**
   * The null String comes back typed as Object, so callers must accept a null handle.
   */
  public Object addDynamicNetwork() {
	String obj = null;
	System.out.println("Internal Add DynamicNetwork");
	return obj;
  }


  /**
   * timePeriod is joined with no separator, so "2005" prints as "Add MetaMatrix2005"; the parent
   * and id are not printed.
   */
  public Object addMetaMatrix(Object parent, String timePeriod, String id) {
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
	System.out.println("Add nodeset: " + idAttr + " type:" + typeAttr);
	return obj;
  }

  public Object addNode(Object parentObj, String id) {
	Object obj = null;
	System.out.println("Add node: " + id + " to nodeObj");
	return obj;
  }

  public Object addNetworks(Object parentObj) {
	Object obj = null;
	System.out.println("Add Network");
	return obj;
  }

  public Object addGraph(Object paretnObj,
		String id,
		String source,
		String target,
		String isDirected) {
	Object obj = null;
	// Only the id is printed; source, target and isDirected are ignored.
	System.out.println("Add Graph: " + id);
	return obj;
  }

  public Object addEdge(Object parentObj,
		String source,
		String target,
		String value,
		String type) {
	Object obj = null;
	// The value and type arguments are neither printed nor kept.
	System.out.println("Add Edge to graphObj from:" + source + " to:" + target);
	return obj;
  }

  /**
   * Empty, so an updated edge value is dropped.
   */
  public void updateEdgeValue(Object edgeObj, String value) {

  }

  public Object addProperty(Object parentObj,
		String name,
		String type,
		String value) {
	Object obj = null;
	System.out.println("Add property: " + name);
	return obj;
  }

  /**
   * Body text is dropped with no output, unlike new, forwarded and subject-line text.
   */
  public void addMsgText(String msgId, String msgText) {
  }

  public void addNewText(String msgId, String newText) {
	System.out.println("Add NEW TEXT FILE: " + newText);
  }

  public void addForwardedText(String msgId, String forwardedText) {
	System.out.println("Add FORWARDED TEXT FILE: " + forwardedText);
  }

  public void addSubjectLineText(String msgId, String subjectLineText) {
	System.out.println("Add SUBJECTLINE TEXT FILE: " + subjectLineText);
  }

  /**
   * Parse errors are swallowed with no output.
   */
  public void parseError(String errorExplaination) {
  }

  public void startStatistics(HashMap folderStats) {
  }

  public void addFullRawMsg(String fullRawMsg) { }

  public void startNextMsg() { }

  public Object addXMLChild(Object parentObj,String tagName) {
	Object obj = null;
		System.out.println("AddXMLChild: " + tagName);
	return obj;
  }
  public Object addXMLAttribute(Object parentObj,String name,String value) {
	Object obj = null;
		System.out.println("AddXMLAttribute: " + name);
	return obj;
  }
}
