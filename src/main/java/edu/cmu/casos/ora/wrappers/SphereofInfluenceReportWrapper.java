/*
 * Converts a request's Properties into ego-network settings for the "egoNetwork" report, in order:
 * ego nodes from "egoParameter", the radius, visualization nodesets, then more ego nodes from the
 * file named by "soiFile". The comma workaround writes numbered keys back into the caller's
 * Properties, and the numbered loop reads them afterwards, so these two steps must keep their
 * order.
 */
package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.ora.gui.reports.DefaultReportStyle;
import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.util.FileUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

/**
 * @brief       Performs the Sphere of Influence analysis
 */

public class SphereofInfluenceReportWrapper extends AbstractORAReportOperation  {

    @Override
    public String getReportId() { return "egoNetwork"; }
    
    @Override
    protected void fillInReportParemeters(Properties p, ServiceReportStyle rs) throws SORASCSException { 
				   	
    	// nodes for which to grab an ego network
    	String egoParam = p.getProperty("egoParameter");
		if (egoParam != null) {
	    	String [] parts = null;
	    	// A comma after the first character selects one pair, so "a,b" gives
	    	// ParameterNode("a","b") and any further pieces are ignored. Otherwise "##" selects
	    	// items joined by "@@" in reversed order, so "x##S@@y##T" gives ("S","x") and
	    	// ("T","y"). A value with neither adds nothing.
	    	if (egoParam.indexOf(",") > 0) {
	    		parts = egoParam.split(",");
        		rs.addEgonetNode(new DefaultReportStyle.ParameterNode(parts[0], parts[1]));
	    	} else {
	    		if (egoParam.indexOf("##") > 0) {
	        		String [] egoNodes = egoParam.split("@@");
	        		for (int i = 0; i < egoNodes.length; i++) {
	        			parts = egoNodes[i].split("##");
	        			rs.addEgonetNode(new DefaultReportStyle.ParameterNode(parts[1], parts[0]));
	        		}
	        	}
	    	} 
		}
		
		// what distance from nodes to include? falls back to 1 if unparseable
		String egoRadius = p.getProperty("egoRadius");
		// An absent key leaves the radius untouched; a negative number parses and is stored as is.
		if (egoRadius != null) {
			try {
				rs.setSphereOfInfluenceRadius(Integer.valueOf(egoRadius));
			}catch(NumberFormatException nfe) {
				rs.setSphereOfInfluenceRadius(1);
			}
		}

		// set up the Nodesets for visualization
		
		// workaround: the parameter may arrive as a comma delimited entry
		// instead of numbered Nodesets, so split it into numbered entries.
		String egoVisParamStr = p.getProperty("nodesToVisualize");
		
		if(egoVisParamStr!=null) {
		    // For example "Agent,Org" becomes nodesToVisualize0=Agent and nodesToVisualize1=Org,
		    // replacing any keys already numbered that way.
		    String egoVisParamArr[] = egoVisParamStr.split(",");
	        for(int i=0;i<egoVisParamArr.length;i++){
   		       p.setProperty("nodesToVisualize"+i, egoVisParamArr[i]);
	        }
		}
		// end workaround
		
		int i = 0;
		List<DefaultReportStyle.ParameterNodeset> visNodes = new LinkedList<DefaultReportStyle.ParameterNodeset>();
		String egoVisParam = p.getProperty("nodesToVisualize" + i);
		while (egoVisParam != null) {
			String [] p2 = egoVisParam.split(",");
			DefaultReportStyle.ParameterNode paramNode = new DefaultReportStyle.ParameterNode();
			
			if (p2.length == 2) {
				paramNode.nodeset = new DefaultReportStyle.ParameterNodeset(p2[0], p2[1]);
				visNodes.add(paramNode.nodeset);
			} else if (p2.length == 1) {
				paramNode.nodeset = new DefaultReportStyle.ParameterNodeset(p2[0]);
				visNodes.add(paramNode.nodeset);
			}
			// The loop stops at the first missing index; entries with three or more parts are
			// skipped.
			egoVisParam = p.getProperty("nodesToVisualize" + ++i);
		}
		
		visNodes.forEach(rs::addSphereOfInfluencePictureNodeset);
		
		List<DefaultReportStyle.ParameterNode> nodes = new LinkedList<DefaultReportStyle.ParameterNode>();
		if (p.containsKey("soiFile")) {
			String soiFile = FileUtils.localizeFilename(p.getProperty("soiFile"),p);
			// Each line is id,nodeset, and the nodeset name fills both constructor arguments.
			// Nodes are gathered in full before any is added, so a failure partway through adds
			// none of the file's nodes.
			try (BufferedReader in = new BufferedReader(new FileReader(soiFile))) {
				String line;
				while ((line = in.readLine()) != null) {
					String [] split = line.split(",");
					DefaultReportStyle.ParameterNode paramNode = new DefaultReportStyle.ParameterNode();
					paramNode.id = split[0];
					DefaultReportStyle.ParameterNodeset p2 = new DefaultReportStyle.ParameterNodeset(split[1], split[1]);
					paramNode.nodeset = p2;
					nodes.add(paramNode);
				}
			} catch (Exception e) {
				throw new SORASCSException("Unable to read soiFile " + soiFile + ": " + e);
			}
		}
		for (DefaultReportStyle.ParameterNode n : nodes) {
			rs.addEgonetNode(n);
		}
	}
}
