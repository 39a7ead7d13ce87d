package edu.cmu.casos.parser;

import edu.cmu.casos.parser.configuration.Template;

import java.util.HashMap;

/**
 * OutFormatDirectoryTemplate: This class is used when the user want to produce a directory tree of
 * output that is of hybrid: a tree hierarchy of output and wants to have the structure and output file names
 * specified as part of the input and output templates
 */
      
public class OutFormatDirectoryTemplate extends CasosParserFormatOut {

  Boolean wantCleanXML=true; 

  /**
   * Puts the same template fields under the same keys as the other directory template.
   */
  public OutFormatDirectoryTemplate(Template tp) {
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
   * Writes text files only: the body, new text, forwarded text and subject, each keyed by the
   * cleaned id, plus the full raw message.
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
	
	
	
	if (firstRecord) {
	  // nothing needed
	  // this particular out format emits files rather than one big dynetML
	  firstRecord=false;
	}
	
	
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
    * No node is created; the address itself serves as the id.
    */
   public String addFullAgentNode(String parentId,String addr) {
	// for this variation no node is created; the address itself is the id
	
	return(addr);
   }
}
