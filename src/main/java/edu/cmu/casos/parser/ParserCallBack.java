package edu.cmu.casos.parser;

import java.util.HashMap;

/**
 * No-op callback whose add methods all return null, so callers must not count on a returned parent
 * object.
 */
public class ParserCallBack implements CasosParserCallBack {

  // for use as default callback when one is not specified

  // for now default is no persistence and all parent refs to null
  // you would override some of these methods to get back and do some work with the string
  
  
  /**
  *
  * Could be used on a setup attribute that sets up some internal variables to know what to do on a call back 
  *
  *
  * @return Boolean value indicating if want DynetML sent back as set of strings and held on output format 
  *         until parser ends (false) or want all calls to be passed through as made (true).
  */
  
  public Boolean getPersistSetting() { return false; }      // default value is read whole network then call back
  
  /**
  *
  * End of parse call back from parser. For example a parser listening on a call back could add something onto the 
  * file when the parse run completes normally.
  *
  *
  */
  
   public void completedParse() {}
  
  
  
   
   /**
  *
  * Return the dynetML string to a callback.
  *
  *
  * @param dynetML the dynetML String
  */
  public void addDynetMLString (String dynetML) {}
   
  /**
   * Returning null means any parent passed to later calls will be null as well.
   */
  public Object addDynamicNetwork() { Object obj = null; return(obj);}
  public Object addMetaMatrix(Object parent, String timePeriod, String id) { Object obj = null; return(obj); }
  public Object addNodes(Object parentObj) { Object obj = null; return(obj); }
  public Object addNodeset(Object parentObj, String idAttr, String typeAttr) { Object obj = null; return(obj); }
  public Object addNode(Object parentObj, String idAttr) { Object obj = null; return(obj); }
  public Object addNetworks(Object parentObj) { Object obj = null; return(obj); }
  public Object addGraph(Object paretnObj, String idAttr, String sourceAttr, String targetAttr, String isDirected ) { Object obj = null; return(obj); }
  public Object addEdge(Object parentObj, String sourceAttr, String targetAttr, String valueAttr, String typeAttr ) { Object obj = null; return(obj); }
  /**
   * Does nothing, so edge weights never change through this class.
   */
  public void updateEdgeValue(Object edgeObj, String valueAttr ) {}
  public Object addProperty(Object parentObj, String nameAttr, String typeAttr, String valueAttr ) { Object obj = null; return(obj); }
  public void addMsgText(String msgId, String msgText) {}
  public void addNewText(String msgId, String newText) {}
  public void addForwardedText(String msgId, String forwardedText) {}
  public void addSubjectLineText(String msgId, String subjectLineText) {}
  /**
   * Errors reported here are dropped silently.
   */
  public void parseError(String errorExplaination) {}
  public void startStatistics(HashMap folderStats) {}
  public void addFullRawMsg(String fullRawMsg) {}
  /**
   * Takes no message argument, unlike the startNextMsg call made from the output formats.
   */
  public void startNextMsg() {}
  public Object addXMLChild(Object parentObj, String tagName) { Object obj = null; return(obj); }
  public Object addXMLAttribute(Object parentObj, String name, String value) { Object obj = null; return(obj); }
  
}
