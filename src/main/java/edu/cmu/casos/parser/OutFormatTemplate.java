package edu.cmu.casos.parser;

import edu.cmu.casos.parser.configuration.AnyNode;
import edu.cmu.casos.parser.configuration.Template;

import java.util.ArrayList;

/**
 * Output format that turns each parsed message into DynetML nodes and edges laid out by a
 * template, with nodesets and graphs taken from that template.
 */
public class OutFormatTemplate extends CasosParserFormatOut {
	
	Boolean wantCleanXML=true; // cleanup for XML: XML escape of &, <, >, ", '.
	
	// constructor

	public OutFormatTemplate(Template tp) {

		this.setTemplate(tp);
		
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
		// Holds the same date string as the line above; no reformatting to CCYYMMDD happens here.
		String dateCCYYMMDD = cleanXML(m.getDateString());
		String[] to   = cleanXML(m.getToStrings());
		String[] cc   = cleanXML(m.getCcStrings());
		String[] bcc  = cleanXML(m.getBccStrings());
        // The body is not passed through cleanXML, unlike the header fields, so it reaches
        // addMsgText unescaped.
        String body   = m.getTextString();
        String fullRawMsg = m.getFullRawMsg();

    String newBody = m.getValue("NEWBODY");
	String forwardedBody = m.getValue("FORWARDEDBODY");
		
		// send to DynetML
		
		// on the first record build the DynetML structure
		
		if (firstRecord) {
			// The structure has to exist before any node or edge is added, so it is built once, on
			// the first record only, and the flag is cleared right after.
			buildDynetMLStructure();
			firstRecord = false;
		}
        
		// add a node for the sender
		
		String fromId = addFullAgentNode("EAGENT", from);
		
		// add a node for the message - just one message per node for now
		
		addNode("EMAIL", msgId);
	
		// Properties are keyed by nodeset and node id, so they must follow the addNode call for
		// this message id.
		addNodeProperty("EMAIL", msgId, "subjectLine", "string", subject);
		addNodeProperty("EMAIL", msgId, "CCYYMMDD", "string", dateCCYYMMDD);
	
		// add an edge from the person who sent message to message
		
		addEdge("FROM", fromId, msgId, "1", "double");  // just one edge on each link for now
	
		// add an edge from the person who sent message to the subject
		
		addNode("SUBJECT", subject);   
		// The cleaned subject text is used as both a node id and an edge target, so two messages
		// with the same subject share one SUBJECT node.
		addEdge("eAgent2Subject",fromId,subject,"1", "double");
		// Kept apart from eAgent2Subject so sender links can be told from recipient links; each
		// recipient loop adds its own TO, CC or BCC variant.
		addEdge("eAgentFROM2Subject",fromId,subject,"1", "double");
		
        // TO, CC (include From), BCC (include from)
		
		for (int i = 0; i < to.length; i++) {
			// Recipients become EAGENT nodes keyed by address, so someone seen in several messages
			// maps to one node id.
			String id = addFullAgentNode("EAGENT", to[i]);
			addEdge("TO", msgId, id, "1", "double"); // just one edge on each link for now
			// Every recipient also gets a direct edge from the sender, whatever list they were on.
			addEdge("eAgent2eAgent",fromId,id,"1", "double");
			addEdge("eAgent2Subject",id,subject,"1", "double");
			addEdge("eAgentTO2Subject",id,subject,"1", "double");
		}
		for (int i = 0; i < cc.length; i++) {
			String id = addFullAgentNode("EAGENT", cc[i]);
			addEdge("CC", msgId, id, "1", "double"); // just one edge on each link for now
			addEdge("eAgent2eAgent",fromId,id,"1", "double");
			addEdge("eAgent2Subject",id,subject,"1", "double");
			addEdge("eAgentCC2Subject",id,subject,"1", "double");
		}
		for (int i = 0; i < bcc.length; i++) {
			String id = addFullAgentNode("EAGENT", bcc[i]);
			addEdge("BCC", msgId, id, "1", "double"); // just one edge on each link for now
			addEdge("eAgent2eAgent",fromId,id,"1", "double");
			addEdge("eAgent2Subject",id,subject,"1", "double");
			addEdge("eAgentBCC2Subject",id,subject,"1", "double");
		}
	
	// add the text of the msg as potential word count etc. - for now just one
	
		addMsgText(msgId, body);
		
	// add the extracted text of the msg as potential word count etc. - for now just one
	
		addNewText(msgId, newBody);
		
	// add the extracted text of the msg as potential word count etc. - for now just one
	
		addForwardedText(msgId, forwardedBody);

	// add the extracted text of the msg as potential word count etc. - for now just one
	
		addSubjectLineText(msgId, subject);
		// Unlike the text calls, the raw message is passed without a message id.
		addFullRawMsg(fullRawMsg);
	}

	// create DynetML from just input tables
	
	public void transformFromTablesXXXX( CasosParserFormatInAssembly inFormat) {
		
		// set out format data store to the incoming stuff
		this.tieOutFormatToDataStore(inFormat.getDataStore());
		// use the template as the output assembly map
		this.setAssemblyMap(this.tPlate);
		// set up the output structure
		this.buildDynetMLStructure();
		// for each network named in template
		ArrayList gNames = this.tPlate.getNetworkIdList(); 
		// Graphs are assembled before nodesets and their attributes, in template order.
		for (int i=0;i < gNames.size(); i++) {
			this.assembleGraph((String) gNames.get(i));
		};
		// for each nodeset named in template
		ArrayList<String> nsNames = this.tPlate.getNodeclassIdList(); 
		for (int i=0;i < nsNames.size(); i++) {
			this.assembleNodeset(nsNames.get(i));
			// add the node attributes of this nodeset
			ArrayList naNames = this.tPlate.getNodeclassPropertiesIdList(nsNames.get(i));
			for (int j=0;j < naNames.size(); j++) {
				this.assembleNodeAttribute(nsNames.get(i), (String) naNames.get(j));
			} // end for all nodeset attributes
		} // end for all nodesets
	}

	// builds the dynamic network, its nodesets and its graphs from the template
	public void buildDynetMLStructure () {
		
		// Order matters: dynamic network, then meta matrix, then the nodes container with its
		// nodesets, then the networks container with its graphs.
		this.addDynamicNetwork();
		this.addMetaMatrix(   "","");

			  this.addNodes();
		      ArrayList<String> nsNames = this.tPlate.getNodeclassIdList(); 
		      for (int i=0;i < nsNames.size(); i++) {
		    	  AnyNode nodeset = this.tPlate.getNodeclassById(nsNames.get(i));
		    	  this.addNodeset(nsNames.get(i),nodeset.getAttr("type"));
		      }

		      this.addNetworks();
		      ArrayList gNames = this.tPlate.getNetworkIdList();
		      for (int i=0;i < gNames.size(); i++) {
		    	  AnyNode graph = this.tPlate.getNetworkById((String) gNames.get(i));
		          this.addGraph((String) gNames.get(i),graph.getAttr("source"), graph.getAttr("target"), graph.getAttr("isDirected")); 
		      };


	}
	
      /**
       * Uses the address itself as the node id and returns it, so callers can link edges to it.
       */
      public String addFullAgentNode(String parentId, String addr) {
		
		addNode(parentId, addr);
		
		return(addr);
	}

	
}
