package edu.cmu.casos.parser;

import edu.cmu.casos.parser.configuration.AnyNode;
import edu.cmu.casos.parser.configuration.Template;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
* OutFormatDynetMLTemplate:  This class is used when the user want to produce the DynetML xml 
* output format as specified in their input/output templates
*/
      
public class OutFormatDynetMLTemplate extends CasosParserFormatOut {
  // Note some of the run-time driver information is in the parent class (CasosParserFormatout)
  // The compiled template structure is from the class Template
  
  Boolean wantCleanXML=true; 

  /**
   * These input keys match those of the directory templates, so they share the same parent setup.
   */
  public OutFormatDynetMLTemplate(Template tp) {
	setTemplate(tp);
	HashMap startStats = new HashMap();
	// could use this to work through document dependencies
	startStats.put("NetworkFile",tp.getFld("networkFile"));
	startStats.put("DocFullTextDir",tp.getFld("DocFullTextDir"));
	startStats.put("DocNewTextDir",tp.getFld("DocNewTextDir"));
	startStats.put("DocForwardedTextDir",tp.getFld("DocForwardedTextDir"));
	startStats.put("DocSubjectLineTextDir",tp.getFld("DocSubjectLineTextDir"));
	setInputValuesMap(startStats);
  }

  /**
   * The structure is built here and again in addRecord on the first record, so with both paths the
   * structure calls run twice.
   */
  public void setUp() {  // called before the first call to addRecord()
  	super.setUp();  // call the common set up of the parent first
	buildDynetMLStructure();
  }   
  
  
  public void addRecord(msgObj m) {
	startNextMsg(m);

	// TEST ONLY.  Might not want to clean
	String msgId = cleanXML(m.getId());
	String from = cleanXML(m.getFromString());
	String subject = cleanXML(m.getSubjectString());
	String senderDomain = cleanXML(m.getDateString());

	String dateCCYYMMDD = cleanXML(m.getDateString());
	String[] to =  cleanXML(m.getToStrings());
	String[] cc = cleanXML(m.getCcStrings());
	String[] bcc = cleanXML(m.getBccStrings());
	String body = m.getTextString();
	String fullRawMsg = m.getFullRawMsg();
	String newBody = m.getValue("NEWBODY");
	String forwardedBody = m.getValue("FORWARDEDBODY");
	
	
	
	if (firstRecord) {
	  buildDynetMLStructure();
	  firstRecord=false;
	}
	
	// Build the main structural elements
	String fromId = addFullAgentNode("EAGENT",from);
	addNode("EMAIL",msgId);
	addNodeProperty("EMAIL",msgId, "subjectLine", "string", subject);
	addNodeProperty("EMAIL",msgId, "CCYYMMDD", "string", dateCCYYMMDD);

	// build out the edges visually "underlong" the document with the FROM TO CC BCC
	addEdge("FROM", fromId, msgId, "1", "double");
	
	// the subject line is being treated as a noun phrase to be extracted
	addNode("SUBJECT",subject);
	addEdge("eAgent2Subject", fromId,subject, "1", "double");
	addEdge("eAgentFROM2Subject", fromId,subject, "1", "double");
	
	// Each recipient list adds the same edge pattern with weight "1"; only the role edge name
	// changes between TO, CC and BCC.
	for (int i = 0; i < to.length; i++) {
	   String id = addFullAgentNode("EAGENT",to[i]);
	   addEdge("TO", msgId, id,  "1", "double");
	   addEdge("eAgent2eAgent", fromId, id,  "1", "double");
	   addEdge("eAgent2Subject", id, subject, "1", "double");
	   addEdge("eAgentTO2Subject", id, subject, "1", "double");
	}
	for (int i = 0; i < cc.length; i++) {
	   String id = addFullAgentNode("EAGENT",cc[i]);
	   addEdge("CC", msgId, id,  "1", "double");
	   addEdge("eAgent2eAgent", fromId, id,  "1", "double");
	   addEdge("eAgent2Subject", id, subject, "1", "double");
	   addEdge("eAgentCC2Subject", id, subject, "1", "double");
	}
	for (int i = 0; i < bcc.length; i++) {
	   String id = addFullAgentNode("EAGENT",bcc[i]);
	   addEdge("BCC", msgId, id,  "1", "double");
	   addEdge("eAgent2eAgent", fromId, id,  "1", "double");
	   addEdge("eAgent2Subject", id, subject, "1", "double");
	   addEdge("eAgentBCC2Subject", id, subject, "1", "double");
	}
	
	//use the message identifier as a key for indexing the text emails that will be held.
	
	
	addMsgText(msgId, body);
	addNewText(msgId,newBody);
	addForwardedText(msgId,forwardedBody);
	addSubjectLineText(msgId,subject);
	addFullRawMsg(fullRawMsg);
  }

  public void transformFromTablesXXXX(CasosParserFormatInAssembly inFormat) {
	// set up the connections between functions to assemble tables to dynetml and the dataStore
	tieOutFormatToDataStore(inFormat.getDataStore());
	setAssemblyMap(tPlate);
	
	// first build the structure.
	buildDynetMLStructure();
	
	// now for each operational object go through and add the actual detailed information
	
	// the graph names from the template drive the assembly
	ArrayList gNames = tPlate.getNetworkIdList();
	// Graphs are assembled before nodesets, in the order the template lists their ids.
	for (int i = 0; i < gNames.size(); i++) {
		assembleGraph((String)gNames.get(i));
	}
	
	ArrayList nsNames = tPlate.getNodeclassIdList();
	for (int i = 0; i < nsNames.size(); i++) {
	   assembleNodeset((String)nsNames.get(i));
	   
	  // now just need to go through all of the properties of mode set and then write the node attributes for it.
	   
	   ArrayList naNames = tPlate.getNodeclassPropertiesIdList((String)nsNames.get(i));
	   for (int j = 0; j < naNames.size(); j++) {
	   	 assembleNodeAttribute((String)nsNames.get(i), (String)naNames.get(j));
	   }
	}
   }

   /**
    * Parent elements must come first: the dynamic network, then the meta matrix, then nodes and
    * nodesets, then networks and graphs.
    */
   public void buildDynetMLStructure() {
	// need to build tree.  lowest level has to be there first
	
	addDynamicNetwork();
	AnyNode metaMatrixAnyNode = tPlate.getMetaMatrixAnyNode();
	// With no meta matrix in the template, a blank time period and the id "unspecified" are used.
	if (metaMatrixAnyNode != null) {
	  addMetaMatrix(metaMatrixAnyNode.getAttr("timePeriod"),metaMatrixAnyNode.getId());
	}
	else {
	  addMetaMatrix("","unspecified");
	}
	
	addNodes();
	
	// iterate through the nodesets of the template
	ArrayList nsNames = tPlate.getNodeclassIdList();
	for (int i = 0; i < nsNames.size(); i++) {
		AnyNode nodeset = tPlate.getNodeclassById((String)nsNames.get(i));
	  addNodeset((String)nsNames.get(i),nodeset.getAttr("type"));
	}
	
	addNetworks();
	
	// iterate through the graphs of the template
	ArrayList gNames = tPlate.getNetworkIdList();
	for (int i = 0; i < gNames.size(); i++) {
		AnyNode graph = tPlate.getNetworkById((String)gNames.get(i));
	  addGraph((String)gNames.get(i),graph.getAttr("source"),graph.getAttr("target"),graph.getAttr("isDirected") );
   }
   }

   /**
    * Adds the node under the parent class and returns the address, which is also the node id.
    */
   public String addFullAgentNode(String parentId,String addr) {
	//for this variation just create a node that is connected to higher level
	
	addNode(parentId,addr); // the eAgent is the nodeID
	return(addr);
   }
  
  public void wrapUpSendDynetToCallBack(CasosParserCallBack applicationCallBack) {
   Set keys = callBackReferences.keySet();
   Iterator iter = keys.iterator();  // get iterator over all entries
   while (iter.hasNext()) {   // for all dynetml drivers
	Object nextObj = iter.next();
	// The exact-class test skips subclasses of HardFileParserCallBack.
	if (nextObj.getClass() == HardFileParserCallBack.class) {
	  HardFileParserCallBack cb = (HardFileParserCallBack)nextObj;
	  applicationCallBack.addDynetMLString(cb.getXMLNoProlog());
	}
   }
 }
 
 /**
  * The same DynetML string is sent once for each HardFileParserCallBack present, so it can arrive
  * more than once or not at all.
  */
 public void wrapUpSendDynetStringToCallBack(CasosParserCallBack applicationCallBack,String dynetML) {
   Set keys = callBackReferences.keySet();
   Iterator iter = keys.iterator();  // get iterator over all entries
   while (iter.hasNext()) {   // for all dynetml drivers
	Object nextObj = iter.next();
	if (nextObj.getClass() == HardFileParserCallBack.class) {
	  HardFileParserCallBack cb = (HardFileParserCallBack)nextObj;
	   applicationCallBack.addDynetMLString(dynetML);
	}
   }
 }
 
}
