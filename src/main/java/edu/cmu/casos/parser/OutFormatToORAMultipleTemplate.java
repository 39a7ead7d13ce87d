package edu.cmu.casos.parser;

import edu.cmu.casos.parser.configuration.Template;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Output format that builds no network itself and only forwards message text pieces and raw
 * messages to the callbacks.
 */
public class OutFormatToORAMultipleTemplate extends CasosParserFormatOut {
	
	Boolean wantCleanXML=true; // cleanup for XML: XML escape of &, <, >, ", '.
	
	// constructor

	public OutFormatToORAMultipleTemplate(Template tp) {

		this.setTemplate(tp);
		
	
		// Directory and file names from the template are handed on as start values; a key missing
		// from the template is passed along as whatever getFld returns.
		HashMap startStats = new HashMap();
		startStats.put("NetworkFile", tp.getFld("networkFile")); 
		startStats.put("DocFullTextDir", tp.getFld("DocFullTextDir")); 
		startStats.put("DocNewTextDir", tp.getFld("DocNewTextDir")); 
		startStats.put("DocForwardedTextDir", tp.getFld("DocForwardedTextDir")); 
		startStats.put("DocSubjectLineTextDir", tp.getFld("DocSubjectLineTextDir")); 

		this.setInputValuesMap(startStats);;
	}
	
	public void addRecord(msgObj m) {
		
		// caller is expected to set up the call back reference before adding records
		
		// starting a new message here of type m
		
		startNextMsg(m);
		
		// extract data items
		
		String msgId = cleanXML(m.getId());
		String from  = cleanXML(m.getFromString());
		String  subject  = cleanXML(m.getSubjectString());
		String  date     = cleanXML(m.getDateString());
		String dateCCYYMMDD = cleanXML(m.getDateString());
		String[] to   = cleanXML(m.getToStrings());
		String[] cc   = cleanXML(m.getCcStrings());
		String[] bcc  = cleanXML(m.getBccStrings());
        String body   = m.getTextString();
        String fullRawMsg = m.getFullRawMsg();
		
        String newBody = m.getValue("NEWBODY");
		String forwardedBody = m.getValue("FORWARDEDBODY");
		
		// Only clears the flag; no DynetML structure is built in this format.
		if (firstRecord) {
          firstRecord=false;
		}
        
		// add the text of the msg as potential word count etc. - for now just one
	
		addMsgText(msgId, body);
		
		// add the extracted text of the msg as potential word count etc. - for now just one
	
		addNewText(msgId, newBody);
		
		// add the extracted text of the msg as potential word count etc. - for now just one
	
		addForwardedText(msgId, forwardedBody);
		
		// add the extracted text of the msg as potential word count etc. - for now just one
	
		addSubjectLineText(msgId, subject);
		addFullRawMsg(fullRawMsg);
	}

	// create DynetML from just input tables
	
	public void transformFromTablesXXXX( CasosParserFormatInAssembly inFormat) {
		
		// set out format data store to the incoming stuff
		this.tieOutFormatToDataStore(inFormat.getDataStore());
		// use the template as the output assembly map
		this.setAssemblyMap(this.tPlate);

	}

	/**
	 * Left empty on purpose, so nothing in this format builds network structure.
	 */
	public void buildDynetMLStructure () {
	}
	
      /**
       * Adds no node; it only returns the address so the interface stays the same.
       */
      public String addFullAgentNode(String parentId, String addr) {
		
		return(addr);
	}

      /**
       * Only callbacks whose class is exactly HardFileParserCallBack are used; subclasses fail the
       * class comparison and are skipped.
       */
      public void wrapUpSendDynetToCallBack(CasosParserCallBack applicationCallBack) {
      
      	// caller is expected to have set the callback references before here

          Set keys = this.callBackReferences.keySet();
          Iterator iter = keys.iterator();

          while (iter.hasNext()){
           Object nextObj = iter.next();
           if (nextObj.getClass() == edu.cmu.casos.parser.HardFileParserCallBack.class) {
             HardFileParserCallBack cb = (HardFileParserCallBack) nextObj;

            // pass on the DynetML without its XML prolog

            applicationCallBack.addDynetMLString(cb.getXMLNoProlog());
           }
          }

      }
      
      /**
       * Sends the given string once for each matching file callback, so two such callbacks mean
       * two sends of the same string.
       */
      public void wrapUpSendDynetStringToCallBack(CasosParserCallBack applicationCallBack, String dynetML) {
      
          // if no callbacks no processing is required here

          Set keys = this.callBackReferences.keySet();
          Iterator iter = keys.iterator();

          while (iter.hasNext()){
           Object nextObj = iter.next();
           if (nextObj.getClass() == edu.cmu.casos.parser.HardFileParserCallBack.class) {
             HardFileParserCallBack cb = (HardFileParserCallBack) nextObj;

            applicationCallBack.addDynetMLString(dynetML);
           }
          }
      
      }
	
}
