package edu.cmu.casos.parser;

import edu.cmu.casos.parser.configuration.Template;

import java.util.HashMap;

/** 
 * OutputFormatDirectoryDynetMLTemplate out this is the first of the templates that responds
 * as if it were DynetML structures of the XML tree.  (Not the text files of that structure output as text)
 */
                                                              
public class OutFormatDirectoryDynetMLTemplate extends CasosParserFormatOut {

  Boolean wantCleanXML=true; 

  /**
   * Template fields are gathered into the input values map under fixed key names; note that
   * "NetworkFile" is read from the template field "networkFile".
   */
  public OutFormatDirectoryDynetMLTemplate(Template tp) {
	setTemplate(tp);
	HashMap startStats = new HashMap();
	// could use this to work thhrough document dependencies
	startStats.put("NetworkFile",tp.getFld("networkFile"));
	startStats.put("DocFullTextDir",tp.getFld("DocFullTextDir"));
	startStats.put("DocNewTextDir",tp.getFld("DocNewTextDir"));
	startStats.put("DocForwardedTextDir",tp.getFld("DocForwardedTextDir"));
	startStats.put("DocSubjectLineTextDir",tp.getFld("DocSubjectLineTextDir"));
	setInputValuesMap(startStats);
  }

  /**
   * Writes text files only; no network nodes or edges are built for this format.
   */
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
	
	
	
	// Only clears the first-record flag; this format has no DynetML structure to build.
	if (firstRecord) {
	  // nothing needed
	  // this particular out format emits files rather than one big dynetML
	  firstRecord=false;
	}
	
	
	// Each text is keyed by the cleaned message id, while the body texts themselves are passed
	// uncleaned.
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
	
  }

   public void buildDynetMLStructure() {
	// nothing to build for this template
   }

   /**
    * Returns the address unchanged as the id and adds no node.
    */
   public String addFullAgentNode(String parentId,String addr) {
	// for this variation no node is created; the address itself is the id
	
	return(addr);
   }
}
