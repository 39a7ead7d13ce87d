/*
 * Turns request properties into immediate-impact settings on the report style. The
 * impactAnalysisType property picks a branch. Isolation gathers explicit nodes to remove from a
 * node file, numbered removeNodes entries and a removeNodesFile, then sets visualization options.
 * Replication reads a replication count and per-nodeset removal counts from the properties and a
 * file. Any other type leaves the style untouched.
 */
package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.ora.gui.reports.DefaultReportStyle;
import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Immediate impact report in two modes: isolation (remove listed nodes) or replication (random
 * removal counts per nodeset).
 */
public class ImmediateImpactReportWrapper extends AbstractORAReportOperation {

    @Override
    public String getReportId() { return "immediateImpact";}

    @Override
    protected void fillInReportParemeters(Properties properties, ServiceReportStyle rs) throws SORASCSException {
        String analysisType = properties.getProperty("impactAnalysisType", "isolation");
        // nodeFile lines are "<second>,<first>" and are stored reversed compared with removeNodes
        // entries.
        String nodeFile = properties.getProperty("nodeFile");
        // An absent nodeFile leaves nodeList null, so localizeFilename is not called and the file
        // step below is skipped.
        String nodeList = nodeFile == null ? null : FileUtils.localizeFilename(nodeFile, properties);

        if("isolation".equals(analysisType)) {

            List<DefaultReportStyle.ParameterNode> nodesToRemove = new LinkedList<DefaultReportStyle.ParameterNode>();
            if(nodeList!=null) {

                try {
                    BufferedReader in = new BufferedReader(new FileReader(new File(nodeList)));
                    String line;
                    while((line=in.readLine())!=null) {
                        String[] split = line.split(",");
                        // Lines without exactly one comma are skipped; any read error drops the
                        // remaining file silently.
                        if(split.length==2) {
                            // Worked example: the line "Agent, Bob" becomes ParameterNode("Bob",
                            // "Agent"), with both parts trimmed.
                            nodesToRemove.add(new DefaultReportStyle.ParameterNode(split[1].trim(), split[0].trim()));
                        }
                    }
                    in.close();
                } catch (Exception e) {
                    // errors reading the nodes file are ignored
                }
            }

            int i=0;
            // The ranked-entity parameters come from the same request and are set only in
            // isolation mode.
            rs.setIntelligenceRankedEntityParameters(CASOSParameterUtilities.getRankedEntityParameters(properties));
            // Scans removeNodes0, removeNodes1, ... until a missing or empty value; each needs a
            // comma or ArrayIndexOutOfBoundsException is thrown.
            String removeParam = properties.getProperty("removeNodes" + i, "");
            while(!"".equals(removeParam)) {
                String[] ntr = removeParam.split(",");
                // These values keep split order and are not trimmed, so "x, y" gives
                // ParameterNode("x", " y"), the reverse of a nodeFile line; fields after a second
                // comma are ignored.
                nodesToRemove.add(new DefaultReportStyle.ParameterNode(ntr[0], ntr[1]));

                // The pre-increment moves to the next index before the lookup, so a gap in the
                // numbering ends the scan.
                removeParam = properties.getProperty("removeNodes"+(++i), "");
            }

            String rnFileName = properties.getProperty("removeNodesFile", "");
            // Unlike nodeFile, a missing or unreadable removeNodesFile fails the request with
            // SORASCSException.
            if (!"".equals(rnFileName)) {
                rnFileName = FileUtils.localizeFilename(rnFileName, properties);
                try (BufferedReader in = new BufferedReader(new FileReader(new File(rnFileName)))) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        // Blank lines are skipped, but a non-blank line without a comma throws
                        // ArrayIndexOutOfBoundsException, which the IOException handler does not
                        // catch.
                        if (line.trim().isEmpty()) continue;
                        String[] ntr = line.split(",");
                        nodesToRemove.add(new DefaultReportStyle.ParameterNode(ntr[0], ntr[1]));
                    }
                } catch (FileNotFoundException e) {
                    // The message shows the raw property value, not the localized path.
                    throw new SORASCSException("File not found: " + properties.getProperty("removeNodesFile"));
                } catch (IOException e) {
                    throw new SORASCSException(e.getMessage());
                }
            }
            // The list holds nodeFile entries first, then removeNodes values, then removeNodesFile
            // lines; duplicates are kept.
            rs.setImmediateImpactIsolationNodes(nodesToRemove);

            // Showing all nodesets replaces the explicit nodesToVisualize list entirely.
            boolean showAll = Boolean.valueOf(properties.getProperty("showAllNodesets", "false"));
			if (showAll) {
				// This setter is only ever called with true; when showAll is false it is not
				// called, and the style keeps whatever value it already had.
				rs.setImmediateImpactShowAllNodesets(showAll);
			} else {
				i=0;
				String egoVisParam = properties.getProperty("nodesToVisualize"+i);
				List<DefaultReportStyle.ParameterNodeset> nodes = new LinkedList<DefaultReportStyle.ParameterNodeset>();
				while(egoVisParam!=null) {
					// A value made only of commas splits to an empty array and is dropped; an
					// empty value adds a nodeset with an empty name.
					String[] p = egoVisParam.split(",");
                    // Entries with more than one comma are dropped.
                    if(p.length==2)
					    nodes.add(new DefaultReportStyle.ParameterNodeset(p[0], p[1]));
                    else if(p.length==1)
                        nodes.add(new DefaultReportStyle.ParameterNodeset(p[0]));

					egoVisParam = properties.getProperty("nodesToVisualize"+(++i));
				}
				nodes.forEach(rs::addSphereOfInfluencePictureNodeset);
			}

            // Radius 0 turns the sphere of influence off; non-zero enables it with that radius.
            int soi = Integer.valueOf(properties.getProperty("egoRadius", "0"));
            // A negative radius also counts as non-zero, so "-2" enables the sphere with radius
            // -2.
            rs.setImmediateImpactVisualizeSphereOfInfluence(soi!=0);
            if(soi!=0) { rs.setImmediateImpactSphereOfInfluenceRadius(soi); }
        } else if("replication".equals(analysisType)) {
            // A non-numeric replications value throws NumberFormatException.
            int replications = Integer.valueOf(properties.getProperty("replications", "100"));
            rs.setImmediateImpactNumberOfReplications(replications);

            int i=0;
            // removeNodes0, removeNodes1, ... as "<nodeset>,<count>"; a repeated nodeset keeps the
            // last count, and file entries override properties.
            String removeNode = properties.getProperty("removeNodes"+(i++));
            Map<String, Integer> removeNodes = new HashMap<String, Integer>();
            while(removeNode!=null) {
                String[] p = removeNode.split(",");
                // Unlike isolation mode, only a missing key ends the scan, so an empty value
                // reaches p[1] and throws; "Agent,5" maps Agent to 5.
                removeNodes.put(p[0], Integer.valueOf(p[1]));
                removeNode = properties.getProperty("removeNodes"+(i++));
            }

            String rnFileName = properties.getProperty("removeNodesFile", "");
            if (!"".equals(rnFileName)) {
                rnFileName = FileUtils.localizeFilename(rnFileName, properties);
                try (BufferedReader in = new BufferedReader(new FileReader(new File(rnFileName)))) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        if (line.trim().isEmpty()) continue;
                        String[] ntr = line.split(",");
                        // A count that is not an integer throws NumberFormatException, which the
                        // IOException handler does not catch.
                        removeNodes.put(ntr[0], Integer.valueOf(ntr[1]));
                    }
                } catch (FileNotFoundException e) {
                    throw new SORASCSException("File not found: " + properties.getProperty("removeNodesFile"));
                } catch (IOException e) {
                    throw new SORASCSException(e.getMessage());
                }
            }
            // The map keeps one count per nodeset name and does not keep the order in which
            // entries were read.
            rs.setImmediateImpactNodesToRemove(removeNodes);

        }
    }
}
