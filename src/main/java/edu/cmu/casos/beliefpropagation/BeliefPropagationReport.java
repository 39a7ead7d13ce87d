/*
 * Builds text and HTML belief propagation reports for the agent and organization nodesets of a
 * meta-matrix. generateBeliefPropagationReport reads the settings from a report style and builds
 * one NodeBeliefTrend per node of the chosen nodesets. For each chosen belief node it calls run,
 * which stores that node and a fresh Friedkin propagation result. It then asks getReportText and
 * getReportHtml for a section per nodeset, and both read that stored state. They return null
 * before any run has succeeded, so run must come first. The finished HTML is written to a file,
 * and the results object returns only that file's name.
 */
package edu.cmu.casos.beliefpropagation;

import edu.cmu.casos.beliefpropagation.castlogic.CASTBeliefPropagation;
import edu.cmu.casos.beliefpropagation.friedkin.FriedkinBeliefPropagation;
import edu.cmu.casos.dll.Reports;
import edu.cmu.casos.gui.worker.UI_ProgressMonitor;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.reports.DefaultReportStyle;
import edu.cmu.casos.ora.gui.reports.ReportData;
import edu.cmu.casos.util.FileUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * Report of belief propagation over the agent and organization nodesets.
 *
 */
public class BeliefPropagationReport {


	/**
	 * Pairs a node with its susceptibility and influence probabilities, both 0.5 unless the second
	 * constructor supplies other values.
	 */
	public static class NodeBeliefTrend {
		private final OrgNode node;
		private double probSusceptible = 0.5;
		private double probInfluential = 0.5;

		public NodeBeliefTrend(OrgNode node) {
			this.node = node;
		}

		public NodeBeliefTrend(OrgNode node, double probSusceptible, double probInfluential) {
			this(node);
			this.probSusceptible = probSusceptible;
			this.probInfluential = probInfluential;
		}

		public OrgNode getNode() {
			return node;
		}

		/**
		 * For CAST, any value of 0.5 or more is reported as 0.0, e.g. the default 0.5 gives 0.0
		 * while 0.3 stays 0.3. FRIEDKIN always gets the stored value.
		 */
		public double getProbSusceptible(BeliefPropagationReport.Models model) {
			if (model == Models.CAST) {
				if (0.5 <= this.probSusceptible) {
					return 0.0;
				}
			}
			return probSusceptible;
		}

		public double getProbInfluential() {
			return probInfluential;
		}
	}

    private MetaMatrix metaMatrix;
    private List<NodeBeliefTrend> nodeBeliefTrendList = new ArrayList<>();
    private int numberOfRankedEntities = 10;

    private OrgNode beliefNode;

    private boolean enabledFriedkin = true;
    private FriedkinBeliefPropagation friedkinResult;
    private boolean enabledCast = true;
    private CASTBeliefPropagation castResult;

	/**
	 * Text form of the Belief nodeset type, which getBeliefNodeset uses to find the nodeset that
	 * holds belief nodes.
	 */
	public static final String BELIEF_TYPE = NodesetType.Belief.toString();

	public boolean isEnabledFriedkin() {
		return enabledFriedkin;
	}

	public void setEnabledFriedkin(boolean enabledFriedkin) {
		this.enabledFriedkin = enabledFriedkin;
	}

	public enum Models {
		FRIEDKIN,
		CAST
	}

	/**
	 * Indent used for every line of the text report.
	 */
	private static String TAB = "   ";

	public BeliefPropagationReport() {
	}

	public MetaMatrix getMetaMatrix() {
		return metaMatrix;
	}

	public void setMetaMatrix(MetaMatrix metaMatrix) {
		this.metaMatrix = metaMatrix;
	}

	public List<NodeBeliefTrend> getNodeBeliefTrendList() {
		return nodeBeliefTrendList;
	}

    /**
     * Set a custom list.
     *
     * @param list      List
     */
	public void setNodeBeliefTrendList(List<NodeBeliefTrend> list) {
		this.nodeBeliefTrendList = list;
	}

	/**
	 * Rebuilds the list from scratch with default probabilities, one entry per node of each listed
	 * nodeset. Ids not found in the meta-matrix are skipped, and the meta-matrix must already be
	 * set.
	 */
	public void createDefaultNodeBeliefTrendList(List<DefaultReportStyle.ParameterNodeset> nodesetList) {
		this.nodeBeliefTrendList.clear();
		for (DefaultReportStyle.ParameterNodeset parameterNodeset : nodesetList) {
			Nodeset nodeset = this.getMetaMatrix().getNodeset(parameterNodeset.id);
			if (nodeset != null) {
				for (OrgNode node : (Iterable<OrgNode>) (Iterable) nodeset.getNodes()) {
					this.nodeBeliefTrendList.add(new NodeBeliefTrend(node));
				}
			}
		}
	}

	public int getNumberOfRankedEntities() {
		return numberOfRankedEntities;
	}

	public void setNumberOfRankedEntities(int numberOfRankedEntities) {
		this.numberOfRankedEntities = numberOfRankedEntities;
	}

    /**
     * Run the requested algorithms from the BeliefNode.
     */
	public boolean run(String nodeId) {

		Nodeset beliefNodeset = this.getBeliefNodeset(this.metaMatrix);
		// Returns false when the meta-matrix has no nodeset of the Belief type.
		if (this.getBeliefNodeset(this.metaMatrix) == null) {
			return false;
		}
		return this.run(beliefNodeset.getNode(nodeId));
	}

	/**
	 * Run the requested algorithms from the BeliefNode.
	 */
	public boolean run(OrgNode beliefNode) {

		if (beliefNode == null) {
			return false;
		}

		// Report methods read this node, so each successful run redirects every later report
		// section to the new belief.
		this.beliefNode = beliefNode;

		if (this.isEnabledFriedkin()) {
			// A new propagation object replaces the previous one on each run and takes the current
			// trend list, so that list must be built before this call.
			this.friedkinResult = new FriedkinBeliefPropagation(this.metaMatrix, this.nodeBeliefTrendList, beliefNode);
			this.friedkinResult.run(100);
		}

		return true;
	}


    public String getReportHtml(String nodesetType, String path) {

		if (this.beliefNode == null) {
			return null;
		}

		// A nodeset id missing from the meta-matrix yields null, as does calling this before any
		// run.
		Nodeset nodeset = this.metaMatrix.getNodeset(nodesetType);
		if (nodeset == null) {
			return null;
		}

		int numberOfRankedEntities = this.getNumberOfRankedEntities();

        String html = "<h3>" + nodesetType.toUpperCase() + " Analysis</h3><blockquote>";
		html += "<h3>Belief : " + this.beliefNode.getTitle() + "</h3>";

		if (this.isEnabledFriedkin()) {
			// Both lists are limited to the ranked-entity count and drawn only from nodes of the
			// given nodeset.
			Vector<NodeBeliefLevel> topNodeList = this.friedkinResult.getTopBeliefNode(numberOfRankedEntities, nodeset);
			Vector<NodeBeliefLevel> bottomNodeList = this.friedkinResult.getBottomBeliefNode(numberOfRankedEntities, nodeset);
			html += BeliefTextReportGenerator.getHtmlReport("Friedkin Estimation", "Estimating belief propagation based on N. E. Friedkin's theory", topNodeList, bottomNodeList, nodesetType);

			if (!this.friedkinResult.isCommunicationNetwork()) {
				html += "<blockquote><p><b>Note:</b> There were no communication links, and therefore the belief propagation is constant.</p></blockquote>";
			}


			// The chart is saved next to the report, using the report path without its extension
			// plus a title suffix. The img tag uses only the file name plus the same suffix, so
			// the link resolves relative to the HTML file.
			String base = FileUtils.getPathNoExtension(path);

			String title = "-" + nodesetType + "-" + this.beliefNode.getTitle() + "-top chart.png";
			String filename = FileUtils.getFilenameNoExtension(path);

			BeliefTextReportGenerator.createLineChart("Top " + this.beliefNode.getTitle(), this.friedkinResult,
					topNodeList, base + title);
			html += "<img src=\"" + filename + title + "\"/>";
		}


		html += "<br>";


        html += "</blockquote>";
        return html;
    }

    /**
     * Text counterpart of getReportHtml with the same null cases, but with no chart and no note
     * about missing communication links.
     */
    public String getReportText(String nodesetType) {

		if (this.beliefNode == null) {
			return null;
		}

		Nodeset nodeset = this.metaMatrix.getNodeset(nodesetType);
		if (nodeset == null) {
			return null;
		}

		int numberOfRankedEntities = this.getNumberOfRankedEntities();

		String text = "\n" + TAB + "Belief : " + this.beliefNode.getTitle() + "\n\n";

		if (this.isEnabledFriedkin()) {
			Vector<NodeBeliefLevel> topNodeList = this.friedkinResult.getTopBeliefNode(numberOfRankedEntities, nodeset);
			Vector<NodeBeliefLevel> bottomNodeList = this.friedkinResult.getBottomBeliefNode(numberOfRankedEntities, nodeset);
			text += BeliefTextReportGenerator.getTextReport("Friedkin Estimation", "Estimating belief propagation based on N. E. Friedkin's theory", topNodeList, bottomNodeList, TAB, nodesetType);
		}

		text += "\n";

        return text;
    }

	/**
	 * Generate the belief propagation report
	 * @param reportStyle - DefaultReportStyle
	 *                      containing a list of nodesets/nodes for belief propagation
	 * @param pMonitor - progress monitor
	 * @return Reports.Results object
	 * @throws java.lang.InterruptedException if there was a problem
	 * @throws java.io.IOException if there was a problem
	 * @throws org.xml.sax.SAXException - if there was an error in the XML
	 */

	public Reports.Results generateBeliefPropagationReport(DefaultReportStyle reportStyle, UI_ProgressMonitor pMonitor)
		throws InterruptedException, IOException, SAXException
	{
		ReportData reportData = reportStyle.getReportData();
		Reports.Results results = new Reports.Results();
		// With no report data, the empty Results object is returned unchanged.
		if (reportData != null) {
			this.setMetaMatrix(reportStyle.getFirstMetaMatrix());
			this.setEnabledFriedkin(reportStyle.isBeliefPropagationFriedkin());

			try {
				results.isSuccess = true;

				results.txtResults = new String[1];
				results.txtResults[0] = "";

				String filename = reportData.getFilename() +".html";


				results.htmlResults = new String[1];
				// This slot holds the name of the written HTML file, not its contents.
				results.htmlResults[0] = filename;

				results.txtResults[0] += BeliefTextReportGenerator.getTextHeading(this.metaMatrix, TAB);
				String html = BeliefTextReportGenerator.getHtmlHeading(this.metaMatrix);

				// Built before the loop below, because each run passes this list to the
				// propagation.
				this.createDefaultNodeBeliefTrendList(reportStyle.getBeliefPropagationNodesetList());
				this.setNumberOfRankedEntities(reportStyle.getBeliefPropagationRankedEntityParameters().numberOfRankedEntities);

				List<Nodeset> nodesetList = new ArrayList<Nodeset>();
				// Agent nodesets are gathered before organization nodesets, with case-insensitive
				// type matching. Each belief node's sections therefore list agents first.
				this.addNodesetsOfType(this.metaMatrix, "agent", nodesetList);
				this.addNodesetsOfType(this.metaMatrix, "organization", nodesetList);

				for (DefaultReportStyle.ParameterNode parameterNode : reportStyle.getBeliefPropagationBeliefNodeList()) {
					// Every belief node gets its own run, followed by one text and one HTML
					// section for each gathered nodeset.
					this.run(this.getMetaMatrix().getNode(parameterNode.nodeset.id, parameterNode.id));
					for (Nodeset nodeset : nodesetList) {
						results.txtResults[0] += this.getReportText(nodeset.getId());
						html += this.getReportHtml(nodeset.getId(), filename);
					}
				}

				results.txtResults[0] += "\n\n";
				html += "<br><br>";


				html += "</blockquote>\n";



				//Write out html file of elements in report
				FileWriter fstream  = new FileWriter(filename);
				fstream.write(html);
				fstream.flush();
				fstream.close();

			} catch (Exception e) {
				// Any failure marks the whole report unsuccessful. Text already gathered stays in
				// txtResults.
				results.isSuccess = false;
				results.log = "Error generating report: " + e.toString();
				e.printStackTrace();
			}

		}

		return results;
	}



	Nodeset getBeliefNodeset(MetaMatrix metaMatrix) {
		return metaMatrix.getNodesetByType(BeliefPropagationReport.BELIEF_TYPE);
	}

	/**
	 * Appends the matching nodesets to the given list and returns that same list.
	 */
	List<Nodeset> addNodesetsOfType(final MetaMatrix metaMatrix, final String nodesetType, List<Nodeset> nodesetList) {
		for (Nodeset nodeset : (List<Nodeset>) (List) metaMatrix.getNodesets()) {
			if (nodeset.getType().equalsIgnoreCase(nodesetType)) {
				nodesetList.add(nodeset);
			}
		}
		return nodesetList;
	}
}
