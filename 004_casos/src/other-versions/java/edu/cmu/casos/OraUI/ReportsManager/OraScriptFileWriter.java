/*
 * Builds an ORA script as a JDOM XML document from the settings held in a DefaultReportStyle and a
 * MeasureManagerModel, then pretty-prints it into a StringWriter. createORAScript drives the whole
 * path: an oraScript root gets a comment, an input section (data transforms plus the meta-matrix
 * sources) and an output section (measures plus a reports element). The reports element holds at
 * most one report, the one reportStyle marks as selected; its ID is matched case-insensitively
 * against the tag constants to choose a builder. Each report builder reads report-specific getters
 * from the shared reportStyle and returns a filled parameters element. Shared static helpers write
 * ranked-entity, attribute, node, nodeset, graph and meta-matrix elements and are public, so they
 * can be called from outside this class.
 */
package edu.cmu.casos.OraUI.ReportsManager;

import edu.cmu.casos.OraUI.MeasureManager.MeasureManagerModel;
import edu.cmu.casos.OraUI.OraFileFormats;
import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.MedicalHealthReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.RulesOfEngagementReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupAlgorithm;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TaviReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LinkAdditionType;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.optimizer.OptimizerScriptWriter;
import edu.cmu.casos.Utils.FileUtils;
import edu.cmu.casos.Utils.controls.MinMaxPair;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.parser.ora.OraUI.OraConstants;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.SAXException;

/**
 * Holds no state of its own between calls except the two injected collaborators, so each
 * createORAScript call reflects whatever reportStyle holds at that moment.
 */
public class OraScriptFileWriter {

	// Subgroup report section
	private static final String BLOCKMODEL = "blockModel";
	private static final String HIERARCHICAL_CLUSTERING_DIAGRAM = "hierarchicalClusteringDiagram";
	private static final String GROUP_MEMBERSHIP = "groupMembership";
	private static final String DENDROGRAM = "dendrogram";
	private static final String ATTRIBUTE_VALUE_DISTRIBUTION = "attributeValueDistribution";
	private static final String NEWMAN = "newman";
	private static final String JOHNSON = "johnson";
	private static final String MINCLIQUESIZE = "minCliqueSize";
	private static final String CLIQUES = "cliques";
	private static final String LEVELS = "levels";
	private static final String USECOLS = "useCols";
	private static final String USEROWS = "useRows";
	private static final String CONCOR = "concor";
	private static final String SYMMETRIZE = "symmetrize";
	private static final String REMOVEPENDANTS = "removePendants";
	private static final String REMOVEISOLATES = "removeIsolates";
	private static final String TRANSFORM = "transform";
	private static final String INPUT = "input";
	/**
	 * The public tag names below can be used from outside this class; the private ones name XML
	 * tags and report IDs used only inside this writer.
	 */
	public static final String PARAMETERS = "parameters";
	public static final String FORMAT = "format";
	public static final String FORMATS = "formats";
	public static final String FILENAME = "filename";
	public static final String REPORT = "report";
	private static final String REPORTS = "reports";
	public static final String ID = "id";
	private static final String MEASURE = "measure";
	private static final String OUTPUT = "output";
	/**
	 * The report ID compared against this constant is "riskCategories", and a match sends the
	 * report to getAllMeasuresReportElement.
	 */
	private static final String ALLMEASURES = "riskCategories";
	/**
	 * Report IDs from here down are compared with equalsIgnoreCase in createReportsElement, so a
	 * selected ID of "SUBGROUP" or "subgroup" picks the same builder.
	 */
	private static final String SUBGROUP = "subgroup";
	private static final String EGONET = "egoNetwork";
	private static final String EGO_TAG = "ego";
	private static final String EGO_RADIUS_ATTRIBUTE = "radius";
	private static final String EGO_PICTURE_NODESETS = "egoNetworkPicture";
	private static final String ROOT_ELEMENT = "oraScript";
	private static final String METAMATRIX_COMMENT = "Meta-Matrix definitions";
	private static final String METAMATRIX_TAG = "metaMatrix";
	private static final String METAMATRIX_DIRECTORY_TAG = "metaMatrixDirectory";
	private static final String MATRIX_TAG = "matrix";
	private static final String METHOD_ATTRIBUTE = "method";
	private static final String QAP = "qap";
	private static final String MMV = "merchantMarineVessel";
	private static final String SHORTEST_PATH = "shortestPath";
	private static final String IMMEDIATE_IMPACT = "immediateImpact";
	private static final String CORE_NETWORK = "coreNetwork";
	private static final String DRILLDOWN = "drillDown";
	private static final String INTELLIGENCE = "intelligence";
	private static final String MANAGEMENT = "management";
	private static final String LOCATION = "location";
	private static final String EVENT = "event";
	private static final String CAPABILITIES = "capabilities";
	private static final String PUBLIC_HEALTH = "health";
	private static final String SEMANTIC_NETWORK = "semanticNetwork";
	private static final String CONTENT_ANALYSIS = "contentAnalysis";
	private static final String INFLUENCE_NET = "influenceNetwork";
	private static final String KEY_CHANGE = "keyChange";
	private static final String TRAILS = "trails";
	private static final String SIMMELIAN_TIES = "simmelianTies";
	private static final String STATISTICAL_NETWORK_MONITORING = "statisticalNetworkMonitoring"; 
	private static final String PART_OF_SPEECH = "partOfSpeech";
	private static final String CUSTOM = "custom";
	private static final String LOCAL_PATTERNS = "localPatterns";
	private static final String SNA = "sna";
	private static final String STATISTICAL_DISTRIBUTION = "statisticalDistribution";
	private static final String OPTIMIZER = "optimizer";
	private static final String MISSING_LINKS = "missingLinks";
	private static final String CRITICAL_SETS = "criticalSets";
	private static final String GEOSPATIAL_ASSESSMENT = "geospatialAssessment";
	private static final String SPATIAL_PATTERNS = "geospatialAssessment";
	private static final String COMMUNICATION_ASSESSMENT = "communicationAssessment";
	private static final String TAVI = "tavi";
	private static final String RULES_OF_ENGAGEMENT = "rulesOfEngagement";
	private static final String NETWORK_DISTRIBUTION = "networkDistribution";
	private static final String BELIEF_PROPAGATION = "beliefPropagation";
	private static final String MEDICAL_HEALTH = "medicalHealth";

	private String scriptFileName;
	/**
	 * Every report builder reads its settings from this object; it is also the route by which the
	 * output section reaches the measure model.
	 */
	private final DefaultReportStyle reportStyle;
	/**
	 * Passed to OraScriptXml.createMeasureElement when the statistical network monitoring report
	 * lists its measures.
	 */
	private final MeasureManagerModel measuresModel;

	/**
	 * The measure model is pushed into reportStyle here so that createOutputElement, which reads
	 * reportStyle.getMeasureManagerModel(), sees the same model handed to this constructor;
	 * reportStyle must be non-null since it is dereferenced at once.
	 */
	public OraScriptFileWriter(DefaultReportStyle reportStyle, MeasureManagerModel measuresModel) {
		this.reportStyle = reportStyle;
		this.measuresModel = measuresModel;
		reportStyle.setMeasureManagerModel(measuresModel);
	}

	/**
	 * Each call rebuilds the whole document from the current reportStyle, then writes it with
	 * JDOM's pretty format (indented, one element per line). IOException and SAXException can come
	 * from building the input section; the returned writer holds the complete script text.
	 */
	public StringWriter createORAScript() throws IOException, SAXException {
		Document oraScriptXMLDocument = createOraScriptXMLDocument();
		StringWriter oraScriptStringWriter = new StringWriter();
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		outputter.output(oraScriptXMLDocument, oraScriptStringWriter);
		return oraScriptStringWriter;
	}

	/**
	 * The children go in a fixed order: the comment, then input, then output, so in the script the
	 * data sources and transforms come before the measures and reports that use them.
	 */
	private Document createOraScriptXMLDocument() throws IOException, SAXException {
		Element rootElement = new Element(ROOT_ELEMENT);
		rootElement.addContent(new Comment(METAMATRIX_COMMENT));
		Element inputElement = createInputElement();
		rootElement.addContent(inputElement);
		Element outputElement = createOutputElement();
		rootElement.addContent(outputElement);
		return new Document(rootElement);
	}

	/**
	 * The measures element is added before the reports element; both come from the model and style
	 * as they stand when this runs.
	 */
	private Element createOutputElement() {
		Element outputElement = new Element(OUTPUT);
		outputElement.addContent(OraScriptXml.createMeasuresElement(reportStyle.getMeasureManagerModel()));
		outputElement.addContent(createReportsElement());
		return outputElement;
	}

	/**
	 * Uses the fixed tag "matrix"; like createGraphElement it returns null when the graph is null.
	 */
	private Element createMatrixElement(final Graph graph) {
		return createGraphElement("matrix", graph);
	}

	/**
	 * A null graph yields null instead of an element, so callers that may pass null check the
	 * result. For a non-null graph the source and target node classes supply the type and id
	 * pairs, and the graph's own id goes in the id attribute; no child elements are added.
	 */
	public static Element createGraphElement(final String tagName, final Graph graph) {
		if (graph == null) {
			return null;
		}
		Element graphElement = new Element(tagName);
		graphElement.setAttribute("sourceType", graph.getSourceNodeClass().getType());
		graphElement.setAttribute("source", graph.getSourceNodeClass().getId());
		graphElement.setAttribute("targetType", graph.getTargetNodeClass().getType());
		graphElement.setAttribute("target", graph.getTargetNodeClass().getId());
		graphElement.setAttribute(ID, graph.getId());
		return graphElement;
	}

	/**
	 * Adds one matrix element per graph, in list order; the list must be non-null because it is
	 * iterated directly.
	 */
	private void addMatrixElements(Element parentElement, List<Graph> graphList) {
		for (Graph graph : graphList) {
			parentElement.addContent(createMatrixElement(graph));
		}
	}

	/**
	 * A null list adds nothing; each nodeset becomes an empty nodeset element carrying only its
	 * id, in list order.
	 */
	private void addNodesetElements(Element parentElement, List<Nodeset> nodesets) {
		if (nodesets != null) {
			for (Nodeset nodeset : nodesets) {
				Element nodesetElement = new Element("nodeset");
				nodesetElement.setAttribute(ID, nodeset.getId());
				parentElement.addContent(nodesetElement);
			}
		}
	}

	/**
	 * With no selected report the reports element is returned empty. Otherwise the report element
	 * made by ReportData gets, in order, decimalPrecision, optional flashCharts, header and
	 * footer, then the report-specific parameters element, and is appended last.
	 */
	private Element createReportsElement() {
		Element reportsElement = new Element(REPORTS);
		OraReport.ReportData reportData = reportStyle.getSelectedReport();
		if (reportData != null) {
			Element reportElement = reportData.createReportElement();
			// The report-wide precision from reportStyle is written as element text via toString,
			// so getDecimalPrecision must return a non-null object.
			reportElement.addContent(new Element("decimalPrecision").addContent(reportStyle.getDecimalPrecision().toString()));
			if (reportStyle.enableFlashCharts()) {
				Element charts = new Element("flashCharts");
				// Both chart paths are turned into absolute paths and prefixed with
				// OraConstants.FILE_URI, so a relative setting is resolved against the process
				// working directory at the time this runs.
				charts.setAttribute("javaScriptClass", OraConstants.FILE_URI + new File(reportStyle.getFlashChartsJavaScriptClass()).getAbsolutePath());
				charts.setAttribute("swfDirectory", OraConstants.FILE_URI + new File(reportStyle.getFlashChartsDirectory()).getAbsolutePath());
				reportElement.addContent(charts);
			}
			// Header and footer are always written, even when their text is empty.
			reportElement.addContent(new Element("header").addContent(reportStyle.getHeaderText()));
			reportElement.addContent(new Element("footer").addContent(reportStyle.getFooterText()));
			// The first matching ID wins and only one parameters element is added; an ID that
			// matches none of the constants leaves the report with just the common children above.
			// reportID must be non-null because equalsIgnoreCase is called on it.
			if (reportData.reportID.equalsIgnoreCase(ALLMEASURES)) {
				reportElement.addContent(getAllMeasuresReportElement());
			} else if (reportData.reportID.equalsIgnoreCase(SUBGROUP)) {
				reportElement.addContent(getSubgroupReportElement());
			} else if (reportData.reportID.equalsIgnoreCase(EGONET)) {
				reportElement.addContent(getEgonetReportElement());
			} else if (reportData.reportID.equalsIgnoreCase(QAP)) {
				reportElement.addContent(getQapReportElement());
			} else if (reportData.reportID.equalsIgnoreCase(MMV)) {
				reportElement.addContent(getMerchantMarineReportElement());
			} else if (reportData.reportID.equalsIgnoreCase(SHORTEST_PATH)) {
				reportElement.addContent(getShortestPathReportElement());
			} else if (reportData.reportID.equalsIgnoreCase(CORE_NETWORK)) {
				reportElement.addContent(getCoreNetworkReportElement());
			} else if (reportData.reportID.equalsIgnoreCase(IMMEDIATE_IMPACT)) {
				reportElement.addContent(getImmediateImpactReportElement());
			} else if (reportData.reportID.equalsIgnoreCase(DRILLDOWN)) {
				reportElement.addContent(getDrillDownReportElement());
			} else if (reportData.reportID.equalsIgnoreCase(INTELLIGENCE)) {
          	  	reportElement.addContent(getIntelligenceReportElement());
      	  	} else if (reportData.reportID.equalsIgnoreCase(MANAGEMENT)) {
                reportElement.addContent(getManagementReportElement());
            } else if (reportData.reportID.equalsIgnoreCase(EVENT)) {
              reportElement.addContent(getEventReportElement());
            } else if (reportData.reportID.equalsIgnoreCase(LOCATION)) {
              reportElement.addContent(getLocationReportElement());
            } else if (reportData.reportID.equalsIgnoreCase(CAPABILITIES)) {
               reportElement.addContent(getCapabilitiesReportElement());
            } else if (reportData.reportID.equalsIgnoreCase(PUBLIC_HEALTH)) {
         	   reportElement.addContent(getPublicHealthReportElement());
            } else if (reportData.reportID.equalsIgnoreCase(SEMANTIC_NETWORK)) {
              reportElement.addContent(getSemanticNetworkReportElement());
            }else if (reportData.reportID.equalsIgnoreCase(CONTENT_ANALYSIS)) {
                reportElement.addContent(getContentAnalysisReportElement());
            } else if (reportData.reportID.equalsIgnoreCase(INFLUENCE_NET)) {
            	reportElement.addContent(getInfluenceNetReportElement());
            } else if (reportData.reportID.equalsIgnoreCase(KEY_CHANGE)) {
                reportElement.addContent(getKeyChangeReportElement());
            } else if (reportData.reportID.equalsIgnoreCase(TRAILS)) {
                reportElement.addContent(getTrailsReportElement());
            } else if (reportData.reportID.equalsIgnoreCase(SIMMELIAN_TIES)) {
                reportElement.addContent(getSimmelianTiesReportElement());
            } else if (reportData.reportID.equalsIgnoreCase(STATISTICAL_NETWORK_MONITORING)) {
	            reportElement.addContent(getStatisticalNetworkReportElement());
	        } else if (reportData.reportID.equalsIgnoreCase(PART_OF_SPEECH)) {
                reportElement.addContent(getPartOfSpeechReportElement());
            } else if (reportData.reportID.equalsIgnoreCase(CUSTOM)) {
                // The custom report is the only builder that takes the ReportData itself, since
                // its settings live on the report's customReport and not on reportStyle.
                reportElement.addContent(getCustomReportElement(reportData));
            } else if (reportData.reportID.equalsIgnoreCase(LOCAL_PATTERNS)) {
            	reportElement.addContent(getLocalPatternsReportElement());
            } else if (reportData.reportID.equalsIgnoreCase(SNA)) {
            	reportElement.addContent(getSNAReportElement());
            } else if (reportData.reportID.equalsIgnoreCase(STATISTICAL_DISTRIBUTION)) {
            	reportElement.addContent(getStatisticalDistributionReportElement());
            } else if (reportData.reportID.equalsIgnoreCase(OPTIMIZER)) {
            	reportElement.addContent(getOptimizerReportElement());
            } else if (reportData.reportID.equalsIgnoreCase(MISSING_LINKS)) {
            	reportElement.addContent(getMissingLinksReportElement());
            } else if (reportData.reportID.equalsIgnoreCase(CRITICAL_SETS)) {
            	reportElement.addContent(getCriticalSetsReportElement());
            } else if (reportData.reportID.equalsIgnoreCase(GEOSPATIAL_ASSESSMENT)) {
            	reportElement.addContent(getGeospatialAssessmentReportElement());
            } else if (reportData.reportID.equalsIgnoreCase(SPATIAL_PATTERNS)) {
            	reportElement.addContent(getGeospatialAssessmentReportElement());
            } else if (reportData.reportID.equalsIgnoreCase(COMMUNICATION_ASSESSMENT)) {
            	reportElement.addContent(getCommunicationAssessmentReportElement());
            } else if (reportData.reportID.equalsIgnoreCase(TAVI)) {
             	reportElement.addContent(getTaviReportElement());
            } else if (reportData.reportID.equalsIgnoreCase(RULES_OF_ENGAGEMENT)) {
            	reportElement.addContent(getRulesOfEngagementReportElement());
             } else if (reportData.reportID.equalsIgnoreCase(NETWORK_DISTRIBUTION)) {
			reportElement.addContent(getNetworkDistributionReportElement());
            } else if (reportData.reportID.equalsIgnoreCase(BELIEF_PROPAGATION)) {
            	reportElement.addContent(getBeliefPropagationReportElement());
            } else if (reportData.reportID.equalsIgnoreCase(MEDICAL_HEALTH)) {
			reportElement.addContent(getMedicalHealthReportElement());
            }
			// The report element is attached only after its parameters were added, so the reports
			// element holds at most one fully built report.
			reportsElement.addContent(reportElement);
		}
		return reportsElement;
	}

	/**
	 * Writes up to two expand elements, level 1 then level 2, each only when reportStyle has a
	 * node for that level; the nodeset id comes from the node's container. The drill-down nodesets
	 * follow, and a null nodeset list simply adds none.
	 */
	private Element getDrillDownReportElement() {
		Element parameterElement = new Element(PARAMETERS);
		OrgNode l1Node = reportStyle.getDrillDownNode1();
		if (l1Node != null) {
			Element l1Element = new Element("expand");
			l1Element.setAttribute("level", "1");
			l1Element.setAttribute("nodesetId", l1Node.getContainer().getId());
			l1Element.setAttribute("nodeId", l1Node.getId());
			parameterElement.addContent(l1Element);
		}
		OrgNode l2Node = reportStyle.getDrillDownNode2();
		if (l2Node != null) {
			Element l2Element = new Element("expand");
			l2Element.setAttribute("level", "2");
			l2Element.setAttribute("nodesetId", l2Node.getContainer().getId());
			l2Element.setAttribute("nodeId", l2Node.getId());
			parameterElement.addContent(l2Element);
		}
		addNodesetElements(parameterElement, reportStyle.getDrillDownNodesets());
		return parameterElement;
	}

	/**
	 * Isolation analysis and replication analysis are independent flags, so the parameters can
	 * hold neither, either, or both sections, isolation first. Within each, the node-addition flag
	 * decides between describing nodes to add with their links and describing nodes to remove.
	 */
	private Element getImmediateImpactReportElement() {
		Element parameterElement = new Element(PARAMETERS);
		if (reportStyle.isImmediateImpactIsolationAnalysis()) {
			// Ranked-entity settings are written only when the isolation section is on; a
			// replication-only run gets no numberOfRankedEntities element from here.
			addRankedEntityElements(parameterElement, reportStyle.getImmediateImpactRankedEntityParameters());
			Element isolationElement = new Element("isolationAnalysis");
			if (reportStyle.isImmediateImpactNodeAdditionAnalysis()) {
				// The degree ranking is requested before any of the per-nodeset maps are fetched,
				// here and again in the replication branch; keep that call ahead of the getters
				// when reshaping this block.
				reportStyle.immediateImpactRankCurrentNodesByDegree();
				HashMap<String, Integer> additionalNodes = reportStyle.getImmediateImpactNumNewNodes();
				HashMap<String, String> nodesetToNetworkSelection = reportStyle.getImmediateImpactLinkNetworkTypes();
				HashMap<String, LinkAdditionType> nodeAdditionType = reportStyle.getImmediateImpactLinkAdditionTypes();
				HashMap<String, String> prefixes = reportStyle.getImmediateImpactIsolationNodePrefixes();
				// Every lookup below is keyed by nodeset.id, so the link-type, network, prefix and
				// count maps need an entry for each addition nodeset; a missing link-type entry
				// leaves linkAdditionType null and the next line dereferences it.
				for (DefaultReportStyle.ParameterNodeset nodeset : reportStyle.getImmediateImpactAdditionNodesets()) {
					Element addtoElement = createParameterNodesetElement("addto", nodeset);

					Element methodSubElement = new Element("linkType");
					final LinkAdditionType linkAdditionType = nodeAdditionType.get(nodeset.id);
					methodSubElement.setAttribute("isStochasticMeasure", linkAdditionType.isStochasticMethod ? "true" : "false");
					methodSubElement.setAttribute("type", linkAdditionType.linkAdditionType);
					methodSubElement.setAttribute("toNetwork", nodesetToNetworkSelection.get(nodeset.id));
					// A probability of -1 means none was given and the attribute is left out; any
					// other value, say 0.5, is written as its String.valueOf text "0.5".
					if (linkAdditionType.associatedProbability != -1) {
						methodSubElement.setAttribute("associatedProbability", String.valueOf(linkAdditionType.associatedProbability));
					}
					addtoElement.addContent(methodSubElement);

					final Element newNodeInfoElement = new Element("newNodeInfo");
					newNodeInfoElement.setAttribute("prefix", prefixes.get(nodeset.id));
					// The separator between a new node's prefix and its suffix is fixed at "-" in
					// the script.
					newNodeInfoElement.setAttribute("prefixToSuffixLink", "-");
					// The count goes through String.valueOf on an Integer, so a nodeset absent
					// from the map writes the text "null" instead of a number.
					newNodeInfoElement.setAttribute("amount", String.valueOf(additionalNodes.get(nodeset.id)));
					addtoElement.addContent(newNodeInfoElement);

					final Element linkInfoElement = new Element("linkInfo");
					// Stochastic methods list each chosen node as nodeToLinkTo with its neighbours
					// as link children; ranked methods list the chosen nodes directly as link
					// elements. Index i is used in both selectedNodes and parameterNodes, so this
					// relies on createNodeList giving one entry per node in the same order.
					if (linkAdditionType.isStochasticMethod) {
						final List<OrgNode> selectedNodes = reportStyle.getImmediateImpactNodesAndLinksForStochasticMeasure(nodeset.id);
						List<DefaultReportStyle.ParameterNode> parameterNodes = DefaultReportStyle.createNodeList(selectedNodes);
						for (int i = 0; i < selectedNodes.size(); i++) {
							final Element nodeElement = createParameterNodeElement("nodeToLinkTo", parameterNodes.get(i));
							// Each node to link to lists the nodes on its incident edges as links
							List<DefaultReportStyle.ParameterNode> parameterLinks = DefaultReportStyle.createNodeList(selectedNodes.get(i).getIncidentEdges());
							for (DefaultReportStyle.ParameterNode node : parameterLinks) {
								final Element nodeToAvoidElement = createParameterNodeElement("link", node);
								nodeElement.addContent(nodeToAvoidElement);
							}
							linkInfoElement.addContent(nodeElement);
						}
					} else {
						final List<DefaultReportStyle.ParameterNode> selectedNodes = reportStyle.getImmediateImpactNodesToLinkToForRankedMeasure(nodeset.id);
						for (DefaultReportStyle.ParameterNode selectedNode : selectedNodes) {
							final Element nodeElement = createParameterNodeElement("link", selectedNode);
							linkInfoElement.addContent(nodeElement);
						}
					}
					addtoElement.addContent(linkInfoElement);
					isolationElement.addContent(addtoElement);
				}
			} else {
				// Without node addition, each node picked for isolation becomes a remove element
				// carrying its nodeset id, optional nodeset type and node id.
				List<DefaultReportStyle.ParameterNode> isolationRemovalNodes = reportStyle.getImmediateImpactIsolationRemovalNodes();
				for (DefaultReportStyle.ParameterNode node : isolationRemovalNodes) {
					isolationElement.addContent(createParameterNodeElement("remove", node));
				}
			}
			// The radius is written only when sphere-of-influence visualisation is on; otherwise
			// the element is absent entirely.
			if(reportStyle.getImmediateImpactVisualizeSphereOfInfluence()) {
			  final Element sphereOfInfluenceElement = new Element("sphereOfInfluence");
			  sphereOfInfluenceElement.setAttribute("radius", String.valueOf(reportStyle.getImmediateImpactSphereOfInfluenceRadius()));
			  isolationElement.addContent(sphereOfInfluenceElement);
			}
			// showAllNodesets replaces the explicit list: when it is set the chosen nodesets are
			// not written at all.
			if (reportStyle.getImmediateImpactShowAllNodesets()) {
				isolationElement.addContent(new Element("showAllNodesets"));
			} else {
				addNodesetElements(isolationElement, reportStyle.getImmediateImpactNodesets());
			}
			if (reportStyle.getImmediateImpactReturnImpactNetwork()) {
				isolationElement.addContent(new Element("returnImpactNetwork"));
			}
			parameterElement.addContent(isolationElement);
			System.out.println(parameterElement.toString());
		}
		// The replication section always carries numberOfReplications, then either addto elements
		// or remove elements, mirroring the isolation branch above.
		if (reportStyle.isImmediateImpactReplicationAnalysis()) {
			Element replicationElement = new Element("replicationAnalysis");
			replicationElement.setAttribute("numberOfReplications", String.valueOf(reportStyle.getImmediateImpactNumberOfReplications()));
			if (reportStyle.isImmediateImpactNodeAdditionAnalysis()) {
				reportStyle.immediateImpactRankCurrentNodesByDegree();
				HashMap<String, Integer> additionalNodes = reportStyle.getImmediateImpactNumNewNodes();
				HashMap<String, String> nodesetToNetworkSelection = reportStyle.getImmediateImpactLinkNetworkTypes();
				HashMap<String, LinkAdditionType> nodeAdditionType = reportStyle.getImmediateImpactLinkAdditionTypes();
				reportStyle.getImmediateImpactIsolationNodePrefixes();
				HashMap<String, MinMaxPair> nodesetToMinMax = reportStyle.getImmediateImpactReplicationLinkMinMaxRange();
				for (DefaultReportStyle.ParameterNodeset nodeset : reportStyle.getImmediateImpactAdditionNodesets()) {
					Element addtoElement = createParameterNodesetElement("addto", nodeset);

					Element methodSubElement = new Element("linkType");
					final LinkAdditionType linkAdditionType = nodeAdditionType.get(nodeset.id);
					methodSubElement.setAttribute("isStochasticMeasure", linkAdditionType.isStochasticMethod ? "true" : "false");
					methodSubElement.setAttribute("type", linkAdditionType.linkAdditionType);
					methodSubElement.setAttribute("toNetwork", nodesetToNetworkSelection.get(nodeset.id));
					if (linkAdditionType.associatedProbability != -1) {
						methodSubElement.setAttribute("associatedProbability", String.valueOf(linkAdditionType.associatedProbability));
					}
					addtoElement.addContent(methodSubElement);

					// Unlike the isolation branch, replication new-node info carries only the
					// amount, with no prefix attributes.
					final Element newNodeInfoElement = new Element("newNodeInfo");
					newNodeInfoElement.setAttribute("amount", String.valueOf(additionalNodes.get(nodeset.id)));
					addtoElement.addContent(newNodeInfoElement);

					final Element linkInfoElement = new Element("linkInfo");
					// Each addition nodeset needs a MinMaxPair in this map; its min and max become
					// the minLinks and maxLinks attributes on linkInfo.
					MinMaxPair minMaxLinks = nodesetToMinMax.get(nodeset.id);
					linkInfoElement.setAttribute("minLinks", String.valueOf(minMaxLinks.min));
					linkInfoElement.setAttribute("maxLinks", String.valueOf(minMaxLinks.max));
					// For stochastic methods in replication, linkInfo holds only the min and max
					// bounds and no link children; only ranked methods list the nodes to link to.
					if (!linkAdditionType.isStochasticMethod) {
						final List<DefaultReportStyle.ParameterNode> selectedNodes = reportStyle.getImmediateImpactNodesToLinkToForRankedMeasure(nodeset.id);
						for (DefaultReportStyle.ParameterNode selectedNode : selectedNodes) {
							final Element nodeElement = createParameterNodeElement("link", selectedNode);
							linkInfoElement.addContent(nodeElement);
						}
					}
					addtoElement.addContent(linkInfoElement);
					replicationElement.addContent(addtoElement);
				}
			} else {
				// Each map entry becomes one remove element; for example an entry mapping a
				// nodeset id to 3 yields nodesetId set to that id and numberOfNodes="3". Elements
				// follow the map's own key order.
				Map<String, Integer> nodesetCountMap = reportStyle.getImmediateImpactNodesToRemove();
				for (String nodesetId : nodesetCountMap.keySet()) {
					Element removeElement = new Element("remove");
					removeElement.setAttribute("nodesetId", nodesetId);
					removeElement.setAttribute("numberOfNodes", nodesetCountMap.get(nodesetId).toString());
					replicationElement.addContent(removeElement);
				}
			}
			parameterElement.addContent(replicationElement);
		}
		return parameterElement;
	}

	/**
	 * Lists the chosen core-network graphs as matrix elements and nothing else.
	 */
	private Element getCoreNetworkReportElement() {
		Element parameterElement = new Element(PARAMETERS);
		addMatrixElements(parameterElement, reportStyle.getCoreNetworkGraphs());
		return parameterElement;
	}

	/**
	 * Source and target elements are always added; when a node is null addOrgNode leaves that
	 * element without attributes. The chosen nodesets follow after the two endpoints.
	 */
	private Element getShortestPathReportElement() {
		Element parameterElement = new Element(PARAMETERS);
		OrgNode sourceNode = reportStyle.getShortestPathSourceNode();
		Element sourceElement = new Element("source");
		addOrgNode(sourceNode, sourceElement);
		parameterElement.addContent(sourceElement);
		OrgNode targetNode = reportStyle.getShortestPathTargetNode();
		Element daElement = new Element("target");
		addOrgNode(targetNode, daElement);
		parameterElement.addContent(daElement);
		List<Nodeset> nodesets = reportStyle.getShortestPathNodesets();
		addNodesetElements(parameterElement, nodesets);
		return parameterElement;
	}

	/**
	 * A null node leaves the element as it is; otherwise the container's id goes in nodesetId and
	 * the node's id in nodeId.
	 */
	private void addOrgNode(OrgNode orgNode, Element nodeElement) {
		if (orgNode != null) {
			nodeElement.setAttribute("nodesetId", orgNode.getContainer().getId());
			nodeElement.setAttribute("nodeId", orgNode.getId());
		}
	}

	/**
	 * One radius is shared by all egos: with a radius of 2 and three ego nodes, three ego elements
	 * each get radius="2". The egoNetworkPicture element is always added, empty when no picture
	 * nodesets are chosen.
	 */
	private Element getEgonetReportElement() {
		Element parameterElement = new Element(PARAMETERS);
		String egoNetRadius = Integer.toString(reportStyle.getEgonetRadius());
		List<DefaultReportStyle.ParameterNode> egoNodes = reportStyle.getEgonetNodes();
		for (final DefaultReportStyle.ParameterNode egoNode : egoNodes) {
			Element egoNetworkElement = createParameterNodeElement(EGO_TAG, egoNode);
			egoNetworkElement.setAttribute(EGO_RADIUS_ATTRIBUTE, egoNetRadius);
			parameterElement.addContent(egoNetworkElement);
		}
		Element egoNetworkPictureElement = new Element(EGO_PICTURE_NODESETS);
    	List<DefaultReportStyle.ParameterNodeset> nodesets = reportStyle.getEgonetPictureNodesets();
    	for (final DefaultReportStyle.ParameterNodeset nodeset : nodesets) {
      		egoNetworkPictureElement.addContent(createParameterNodesetElement("nodeSet", nodeset));
		}
    	parameterElement.addContent(egoNetworkPictureElement);
    	if (reportStyle.getEgonetReturnNetworks()) {
    		parameterElement.addContent(new Element("returnEgoNetworks"));
		}
		return parameterElement;
	}

	/**
	 * The dependent graph, when set, is wrapped in a metaMatrix element carrying the id of the
	 * graph's own meta-matrix, inside dependentMatrix. independentMatrices, randomSeed and
	 * numberOfPermutations are always written; the three regression and correlation options appear
	 * only as empty flag elements when enabled.
	 */
	private Element getQapReportElement() {
		Element parameterElement = new Element(PARAMETERS);
		final Graph qapDependentGraph = reportStyle.getQapDependentGraph();
		if (qapDependentGraph != null) {
			Element dependentMatrixElement = new Element("dependentMatrix");
			Element metaMatrixElement = new Element(METAMATRIX_TAG);
			metaMatrixElement.setAttribute(ID, qapDependentGraph.getMetaMatrix().getId());
			Element matrixElement = createMatrixElement(qapDependentGraph);
			metaMatrixElement.addContent(matrixElement);
			dependentMatrixElement.addContent(metaMatrixElement);
			parameterElement.addContent(dependentMatrixElement);
		}
		Element independentElement = new Element("independentMatrices");
		addMatrixElements(independentElement, reportStyle.getQapIndependentGraphs());
		parameterElement.addContent(independentElement);
		Element randSeedElement = new Element("randomSeed");
		randSeedElement.addContent(String.valueOf(reportStyle.getQapRandomSeed()));
		parameterElement.addContent(randSeedElement);
		Element numPermuteElement = new Element("numberOfPermutations");
		numPermuteElement.addContent(String.valueOf(reportStyle.getQapNumberOfPermutations()));
		parameterElement.addContent(numPermuteElement);
		if (reportStyle.getQapCorrelation()) {
			parameterElement.addContent(new Element("doCorrelation"));
		}
		if (reportStyle.getQapYPermutation()) {
			parameterElement.addContent(new Element("doYPermutationRegression"));
		}
		if (reportStyle.getQapDekker()) {
			parameterElement.addContent(new Element("doDekkerRegression"));
		}
		return parameterElement;
	}

	/**
	 * Tracked crew ids are written as nodes of type agent and tracked vessel ids as nodes of type
	 * resource, all crew first, inside one nodesToTrack element that is added even when both lists
	 * are empty.
	 */
	private Element getMerchantMarineReportElement() {
		Element parameterElement = new Element(PARAMETERS);
		final DefaultReportStyle.RankedEntityParameters rankedEntityParameters = reportStyle.getMmvRankedEntityParameters();
		addRankedEntityElements(parameterElement, rankedEntityParameters);
		final Element nodesToTrackElement = new Element("nodesToTrack");
		final List<String> trackedCrewIds = reportStyle.getMmvTrackedCrewIds();
		for (final String crewId : trackedCrewIds) {
			final Element nodeElement = new Element("node");
			nodeElement.setAttribute("type", "agent");
			nodeElement.setAttribute(ID, crewId);
			nodesToTrackElement.addContent(nodeElement);
		}
		final List<String> trackedVesselIds = reportStyle.getMmvTrackedVesselIds();
		for (final String vesselId : trackedVesselIds) {
			final Element nodeElement = new Element("node");
			nodeElement.setAttribute("type", "resource");
			nodeElement.setAttribute(ID, vesselId);
			nodesToTrackElement.addContent(nodeElement);
		}
		parameterElement.addContent(nodesToTrackElement);
		return parameterElement;
	}

	/**
	 * Builds input, transform, one element per chosen clustering algorithm, then the optional
	 * output elements, in that order.
	 */
	private Element getSubgroupReportElement() {
		Element parameterElement = new Element(PARAMETERS);
		Element inputElement = new Element(INPUT);
		List<Graph> subgroupInputGraphs = reportStyle.getSubgroupInputGraphs();
		// When a meta-matrix is to be created the input holds just an empty metaMatrix element and
		// the chosen input graphs are not written; otherwise each input graph becomes a matrix
		// element.
		if (reportStyle.isSubgroupCreateMetaMatrix()) {
			Element metaMatrixElement = new Element(METAMATRIX_TAG);
			inputElement.addContent(metaMatrixElement);
		} else {
			addMatrixElements(inputElement, subgroupInputGraphs);
		}
		parameterElement.addContent(inputElement);
		// The transform element is added even when none of its options are on, in which case it
		// stays empty.
		Element transformElement = new Element(TRANSFORM);
		if (reportStyle.getSubgroupRemoveIsolates()) {
			transformElement.addContent(new Element(REMOVEISOLATES));
		}
		if (reportStyle.getSubgroupRemovePendants()) {
			transformElement.addContent(new Element(REMOVEPENDANTS));
		}
		if (reportStyle.getSubgroupSymmetrize()) {
			Element symmetrizeElement = new Element(SYMMETRIZE);
			symmetrizeElement.setAttribute(METHOD_ATTRIBUTE, reportStyle.getSubgroupSymmetrizeType());
			transformElement.addContent(symmetrizeElement);
		}
		if (reportStyle.getSubgroupUseCoreComponent()) {
			transformElement.addContent(new Element("coreComponent"));
		}
		parameterElement.addContent(transformElement);
		// Algorithms come as strings and are matched against SubgroupAlgorithm toString values; a
		// string matching none of them adds nothing. Several algorithms can be chosen, and each
		// adds its own element in list order.
		for (String algorithm : reportStyle.getSubgroupClusteringAlgorithms()) {
			if (algorithm.equals(SubgroupAlgorithm.GIRVAN_NEWMAN.toString())) {
				Element newmanElement = new Element("girvanNewman");
				// numberOfGroups is written only when the automatic choice is off, so its absence
				// is what asks for automatic grouping.
				if (!reportStyle.getSubgroupGirvanNewmanAutomaticNumberOfGroups()) {
					newmanElement.setAttribute("numberOfGroups", String.valueOf(reportStyle.getSubgroupGirvanNewmanNumberOfGroups()));
				}
				parameterElement.addContent(newmanElement);				
			} else if (algorithm.equals(SubgroupAlgorithm.CONCOR.toString())) {
				Element concorElement = new Element(CONCOR.toString());
				// The two boolean options are written as "yes" or "no", never as true or false.
				String useRows = "no";
				if (reportStyle.getSubgroupConcorUseRows()) {
					useRows = "yes";
				}
				concorElement.setAttribute(USEROWS, useRows);
				String useCols = "no";
				if (reportStyle.getSubgroupConcorUseCols()) {
					useCols = "yes";
				}
				concorElement.setAttribute(USECOLS, useCols);
				concorElement.setAttribute(LEVELS, String.valueOf(reportStyle.getSubgroupConcorLevels()));
				parameterElement.addContent(concorElement);
			} else if (algorithm.equals(SubgroupAlgorithm.CLIQUES.toString())) {
				Element cliquesElement = new Element(CLIQUES);
				// The clique size int is boxed and turned into its decimal text, for example 3
				// becomes "3".
				cliquesElement.setAttribute(MINCLIQUESIZE, new Integer(reportStyle.getSubgroupCliqueSize()).toString());
				parameterElement.addContent(cliquesElement);				
			} else if (algorithm.equals(SubgroupAlgorithm.NEWMAN.toString())) {
				Element newmanElement = new Element(NEWMAN);
				if (!reportStyle.getSubgroupNewmanAutomaticNumberOfGroups()) {
					newmanElement.setAttribute("numberOfGroups", String.valueOf(reportStyle.getSubgroupNewmanNumberOfGroups()));
				}
				parameterElement.addContent(newmanElement);				
			} else if (algorithm.equals(SubgroupAlgorithm.JOHNSON.toString())) {
				Element johnsonElement = new Element(JOHNSON);
				johnsonElement.setAttribute("relationshipType", reportStyle.getSubgroupJohnsonRelationshipType());
				johnsonElement.setAttribute("linkMethod", reportStyle.getSubgroupJohnsonLinkMethod());
				johnsonElement.setAttribute("numberOfGroups", String.valueOf(reportStyle.getSubgroupJohnsonNumberOfGroups()));
				parameterElement.addContent(johnsonElement);				
			} else if (algorithm.equals(SubgroupAlgorithm.KMEANS.toString())) {
				Element kmeansElement = new Element("kmeans");
				kmeansElement.setAttribute("initializeType", reportStyle.getSubgroupKMeansInitializeType());
				kmeansElement.setAttribute("clusterMethod", reportStyle.getSubgroupKMeansClusterMethod());
				// Each chosen attribute id becomes an attribute child of kmeans, while weight and
				// group count are attributes of the kmeans element itself.
				List<String> attributeIds = reportStyle.getSubgroupKMeansAttributeIds();
				for (final String attId : attributeIds) {
					Element attributeElement = new Element("attribute").setAttribute(ID, attId);
					kmeansElement.addContent(attributeElement);
				}
				kmeansElement.setAttribute("attributeWeight", Float.toString(reportStyle.getSubgroupKMeansAttributeWeight()));
				kmeansElement.setAttribute("numberOfGroups", String.valueOf(reportStyle.getSubgroupKMeansNumberOfGroups()));
				parameterElement.addContent(kmeansElement);
			} else if (algorithm.equals(SubgroupAlgorithm.ATTRIBUTE.toString())) {
				// The tag is the algorithm's toString in lower case, so the tag name follows the
				// enum's text.
				Element attributeElement = new Element(SubgroupAlgorithm.ATTRIBUTE.toString().toLowerCase());
				attributeElement.setAttribute(ID, reportStyle.getSubgroupAttributeId());
				parameterElement.addContent(attributeElement);
			} else if (algorithm.equals(SubgroupAlgorithm.COMPONENTS.toString())) {
				Element componentsElement = new Element(SubgroupAlgorithm.COMPONENTS.toString().toLowerCase());
				// combineIsolates is written only as "yes"; when the option is off the attribute
				// is omitted.
				if (reportStyle.getSubgroupComponentsCombineIsolates()) {
					componentsElement.setAttribute("combineIsolates", "yes");
				}
				parameterElement.addContent(componentsElement);
			} else if (algorithm.equals(SubgroupAlgorithm.KFOG.toString())) {
				// kFog adds numberOfGroups to the shared fog attributes, while alphaFog below adds
				// alpha and iterations instead.
				DefaultReportStyle.FogParameters fogParameters = reportStyle.getSubgroupKFogParameters();
				Element kFogElement = createFogElement("kFog", fogParameters);
				kFogElement.setAttribute("numberOfGroups", Integer.toString(fogParameters.groupCount));
				parameterElement.addContent(kFogElement);
			} else if (algorithm.equals(SubgroupAlgorithm.ALPHAFOG.toString())) {
				DefaultReportStyle.FogParameters fogParameters = reportStyle.getSubgroupAlphaFogParameters();
				Element alphaFogElement = createFogElement("alphaFog", fogParameters);
				alphaFogElement.setAttribute("alpha", Float.toString(fogParameters.alpha));
				alphaFogElement.setAttribute("iterations", Integer.toString(fogParameters.iterations));
				parameterElement.addContent(alphaFogElement);
			}
		}
		// The remaining options each add an empty flag element when enabled, after all algorithm
		// elements.
		if (reportStyle.getSubgroupCreateBlockDiagram()) {
			parameterElement.addContent(new Element(BLOCKMODEL));
		}
		if (reportStyle.getSubgroupCreateHierarchicalClusteringDiagram()) {
			parameterElement.addContent(new Element(HIERARCHICAL_CLUSTERING_DIAGRAM));
		}
		if (reportStyle.getSubgroupCreateGroupMembership()) {
			parameterElement.addContent(new Element(GROUP_MEMBERSHIP));
		}
		if (reportStyle.getSubgroupCreateDendrogram()) {
			parameterElement.addContent(new Element(DENDROGRAM));
		}
		if (reportStyle.getSubgroupCreateMeasureValueDistribution()) {
			parameterElement.addContent(new Element("measureValueDistribution"));
		}
		if (reportStyle.getSubgroupCreateAttributeValueDistribution()) {
			final List<String> attributeIds = reportStyle.getSubgroupCreateAttributeValueIds();
			// The attributeValueDistribution element is written only when the option is on and at
			// least one attribute is chosen; an empty list adds nothing even with the option on.
			if (attributeIds.size() > 0) {
				Element attributesElement = new Element(ATTRIBUTE_VALUE_DISTRIBUTION);
				for (final String attributeId : attributeIds) {
					final Element attributeElement = new Element("attribute");
					attributeElement.setAttribute(ID, attributeId);
					attributesElement.addContent(attributeElement);
				}
				parameterElement.addContent(attributesElement);
			}
		}
		if (reportStyle.getSubgroupReturnSubgroupNetwork()) {
			parameterElement.addContent(new Element("returnSubgroupNetwork"));
		}
		return parameterElement;
	}

	/**
	 * The graph must be non-null. A square graph gets treeSize and treesPerNode, any other graph
	 * gets clusterSourceNodes instead, so the attributes written depend on the graph's shape and
	 * not on the chosen fog variant.
	 */
	private Element createFogElement(final String tagName, final DefaultReportStyle.FogParameters fogParameters) {
		final Graph graph = fogParameters.graph;
		final Element fogElement = new Element(tagName);
		fogElement.setAttribute("graphId", graph.getId());
		if (graph.isSquare()) {
			fogElement.setAttribute("treeSize", Integer.toString(fogParameters.treeSize));
			fogElement.setAttribute("treesPerNode", Integer.toString(fogParameters.treesPerNode));
		} else {
			fogElement.setAttribute("clusterSourceNodes", Boolean.toString(fogParameters.clusterSourceNodes));
		}
		return fogElement;
	}

	/**
	 * When not every node is shown, a fresh RankedEntityParameters is built with only the
	 * top-ranked count set; its other fields keep whatever that class sets by default.
	 */
	private Element getAllMeasuresReportElement() {
		Element parameterElement = new Element(PARAMETERS);
		if (!reportStyle.getAllMeasuresShowAllNodes()) {
			final DefaultReportStyle.RankedEntityParameters rankedEntityParameters = new DefaultReportStyle.RankedEntityParameters();
			rankedEntityParameters.numberOfRankedEntities = reportStyle.getAllMeasuresNumberOfTopRanked();
			addRankedEntityElements(parameterElement, rankedEntityParameters);
		}
		// The graphs and nodesets are listed only when no meta-matrix is to be created; in that
		// case both matrices and nodesets elements are written, even if empty.
		if (!reportStyle.isAllMeasuresCreateMetaMatrix()) {
			final Element matricesElement = new Element("matrices");
			addMatrixElements(matricesElement, reportStyle.getAllMeasuresGraphs());
			parameterElement.addContent(matricesElement);
			final Element nodesetsElement = new Element("nodesets");
			addNodesetElements(nodesetsElement, reportStyle.getAllMeasuresNodesets());
			parameterElement.addContent(nodesetsElement);
		}
		return parameterElement;
	}

	/**
	 * Ranked-entity settings come first, then one empty element per enabled analysis in the fixed
	 * order who, how, what, where, why.
	 */
	private Element getIntelligenceReportElement() {
		Element parameterElement = new Element(PARAMETERS);
		final DefaultReportStyle.RankedEntityParameters rankedEntityParameters = reportStyle.getIntelligenceRankedEntityParameters();
		addRankedEntityElements(parameterElement, rankedEntityParameters);
		if (reportStyle.getIntelligenceWhoAnalysis()) {
			parameterElement.addContent(new Element("whoAnalysis"));
		}
		if (reportStyle.getIntelligenceHowAnalysis()) {
			parameterElement.addContent(new Element("howAnalysis"));
		}
		if (reportStyle.getIntelligenceWhatAnalysis()) {
			parameterElement.addContent(new Element("whatAnalysis"));
		}
		if (reportStyle.getIntelligenceWhereAnalysis()) {
			parameterElement.addContent(new Element("whereAnalysis"));
		}
		if (reportStyle.getIntelligenceWhyAnalysis()) {
			parameterElement.addContent(new Element("whyAnalysis"));
		}
		return parameterElement;
	}

  /**
   * Writes the ranked-entity settings and, when enabled, a flag asking for role availability
   * graphs.
   */
  private Element getManagementReportElement() {
    final Element parameterElement = new Element(PARAMETERS);
    final DefaultReportStyle.RankedEntityParameters rankedEntityParameters = reportStyle.getManagementRankedEntityParameters();
    addRankedEntityElements(parameterElement, rankedEntityParameters);
    if (reportStyle.isManagementReturnAvailabilityGraphs()) {
      parameterElement.addContent(new Element("returnRoleAvailabilityGraphs"));
    }
    return parameterElement;
  }

  /**
   * Only the ranked-entity settings are written for this report.
   */
  private Element getCommunicationAssessmentReportElement() {
	  final Element parameterElement = new Element(PARAMETERS);
	  final DefaultReportStyle.RankedEntityParameters rankedEntityParameters = reportStyle.getCommunicationAssessmentRankedEntityParameters();
	  addRankedEntityElements(parameterElement, rankedEntityParameters);
	  return parameterElement;
  }
  
  private Element getTaviReportElement() {
	  final Element parameterElement = new Element(PARAMETERS);
	  final DefaultReportStyle.RankedEntityParameters rankedEntityParameters = reportStyle.getTaviRankedEntityParameters();
	  addRankedEntityElements(parameterElement, rankedEntityParameters);

	  // createGraphElement returns null when no tracking graph is chosen, and the check keeps that
	  // null out of the parameters.
	  Element reactionGraphElement = createGraphElement("trackingGraph", reportStyle.getTaviTrackingGraph());
	  if (reactionGraphElement != null) {
		  parameterElement.addContent(reactionGraphElement);
	  }
      // The ego is optional: it is written as trackingEgo only when reportStyle has one.
      if (reportStyle.getTaviEgoNode() != null) {
        final String TRACKING_EGO = "trackingEgo";
        parameterElement.addContent(createParameterNodeElement(TRACKING_EGO, reportStyle.getTaviEgoNode()));
      }

	  // Each chosen analysis adds an empty element named by its own tag name, in the order
	  // reportStyle returns them.
	  for (final TaviReportPanel.Analyses analysis : reportStyle.getTaviAnalyses()) {
		  parameterElement.addContent(new Element(analysis.getTagName()));
	  }
	  if (reportStyle.getTaviReturnNetworks()) {
      	parameterElement.addContent(new Element("returnUnionNetwork"));
    }
	  return parameterElement;
  }

  /**
   * Exactly one analysis element is written, chosen by the analysis type: SPECIFIC names the
   * article node, SEARCH lists term nodes, COMPARE is empty, and MISSION_ANALYSIS names three
   * networks. Any other type leaves the element null and nothing is added after the ranked-entity
   * settings.
   */
  private Element getRulesOfEngagementReportElement() {
	  final Element parameterElement = new Element(PARAMETERS);
		final DefaultReportStyle.RankedEntityParameters rankedEntityParameters = reportStyle.getRulesOfEngagementRankedEntityParameters();
		addRankedEntityElements(parameterElement, rankedEntityParameters);
		final Element analysisTypeElement;
		if (reportStyle.getRulesOfEngagementAnalysisType() == RulesOfEngagementReportPanel.AnalysisType.SPECIFIC)
			analysisTypeElement = createParameterNodeElement(RulesOfEngagementReportPanel.AnalysisType.SPECIFIC.getTagName(), reportStyle.getRulesOfEngagementSpecificArticle());
		else if (reportStyle.getRulesOfEngagementAnalysisType() == RulesOfEngagementReportPanel.AnalysisType.SEARCH) {
			analysisTypeElement = new Element(RulesOfEngagementReportPanel.AnalysisType.SEARCH.getTagName());
			for (final DefaultReportStyle.ParameterNode node : reportStyle.getRulesOfEngagementSearchTerms())
				analysisTypeElement.addContent(createParameterNodeElement("term", node));
		}
		else if (reportStyle.getRulesOfEngagementAnalysisType() == RulesOfEngagementReportPanel.AnalysisType.COMPARE)
			analysisTypeElement = new Element(RulesOfEngagementReportPanel.AnalysisType.COMPARE.getTagName());
		else if (reportStyle.getRulesOfEngagementAnalysisType() == RulesOfEngagementReportPanel.AnalysisType.MISSION_ANALYSIS) {
			analysisTypeElement = new Element(RulesOfEngagementReportPanel.AnalysisType.MISSION_ANALYSIS.getTagName());
			final Element historicalElement = new Element("historicalNetwork");
			// The historical, current and mission network ids are each written as an id attribute
			// on its own child, in that order.
			historicalElement.setAttribute(ID, reportStyle.getRulesOfEngagementHistoricalNetworkId());
			analysisTypeElement.addContent(historicalElement);
			final Element currentElement = new Element("currentNetwork");
			currentElement.setAttribute(ID, reportStyle.getRulesOfEngagementCurrentNetworkId());
			analysisTypeElement.addContent(currentElement);
			final Element missionElement = new Element("missionNetwork");
			missionElement.setAttribute(ID, reportStyle.getRulesOfEngagementMissionNetworkId());
			analysisTypeElement.addContent(missionElement);
		}
		else
			analysisTypeElement = null;
		if (analysisTypeElement != null)
			parameterElement.addContent(analysisTypeElement);
		return parameterElement;
  }

	/**
	 * The lossy percentage is always written as element text; the three symmetric-difference
	 * options are empty flag elements written only when set.
	 */
	private Element getNetworkDistributionReportElement() {
	    final Element parameterElement = new Element(PARAMETERS);
	    final DefaultReportStyle.RankedEntityParameters rankedEntityParameters = reportStyle.getNetworkDistributionNumberOfRankedEntityParameters();
	    addRankedEntityElements(parameterElement, rankedEntityParameters);
	    final Element lossyPercentageElement = new Element("lossyPercentage");
	    lossyPercentageElement.setText(String.valueOf(reportStyle.getNetworkDistributionLossyPercentage()));
	    parameterElement.addContent(lossyPercentageElement);
		if (reportStyle.isNetworkDistributionComputeSymmetricDifferences()) {
			parameterElement.addContent(new Element("computeSymmetricDifferences"));
		}
		if (reportStyle.isNetworkDistributionReturnSymmetricDifferences()) {
			parameterElement.addContent(new Element("returnSymmetricDifferences"));
		}
		if (reportStyle.isNetworkDistributionSaveSymmetricDifferences()) {
			parameterElement.addContent(new Element("saveSymmetricDifferences"));
		}
	    return parameterElement;
	  }

/**
 * Writes the unit, shift and date to analyze, then one unitPerformanceOutcomes block that first
 * defines every outcome and then gives each unit's counts.
 */
private Element getMedicalHealthReportElement() {
	final Element parameterElement = new Element(PARAMETERS);
	Element analyzeElem = new Element("analyze");
	analyzeElem.setAttribute("unit", reportStyle.getMedicalHealthUnit());
	analyzeElem.setAttribute("shift", reportStyle.getMedicalHealthShift());
	analyzeElem.setAttribute("date", reportStyle.getMedicalHealthDate());
	parameterElement.addContent(analyzeElem);

	Element performanceOutcomesElem = new Element("unitPerformanceOutcomes");
	// Every PerformanceOutcome constant is listed, whatever any unit holds, with its name() as id
	// and its toString as label.
	for (MedicalHealthReportPanel.PerformanceOutcome outcome : MedicalHealthReportPanel.PerformanceOutcome.values()) {
		Element outcomeElem = new Element("performanceOutcome");
		outcomeElem.setAttribute(ID, outcome.name());
		outcomeElem.setAttribute("label", outcome.toString());
		performanceOutcomesElem.addContent(outcomeElem);
	}
    // Each unit becomes a unit element whose attributes are named by outcome name(); for an
    // outcome named N with a count of 4, the unit gets N="4". Units with an empty outcome map get
    // only the id.
    for (Map.Entry<String, EnumMap<MedicalHealthReportPanel.PerformanceOutcome, Integer>> unitPerformanceOutcomeValues : reportStyle.getPerformanceOutcomeValues().entrySet()) {
		Element unitPerformanceOutcomesElem = new Element("unit");
		unitPerformanceOutcomesElem.setAttribute(ID, unitPerformanceOutcomeValues.getKey());
		for (Map.Entry<MedicalHealthReportPanel.PerformanceOutcome, Integer> performanceOutcomeValues : unitPerformanceOutcomeValues.getValue().entrySet()) {
			unitPerformanceOutcomesElem.setAttribute(performanceOutcomeValues.getKey().name(), performanceOutcomeValues.getValue().toString());
		}
		performanceOutcomesElem.addContent(unitPerformanceOutcomesElem);
	}
	parameterElement.addContent(performanceOutcomesElem);


	return parameterElement;
}

  /**
   * Writes ranked-entity settings, then an optional friedkin block, then beliefNodes, which is
   * always present.
   */
  private Element getBeliefPropagationReportElement() {
	  final Element parameterElement = new Element(PARAMETERS);
	  final DefaultReportStyle.RankedEntityParameters rankedEntityParameters = reportStyle.getBeliefPropagationRankedEntityParameters();
	  addRankedEntityElements(parameterElement, rankedEntityParameters);
	  // The interactions element holding the chosen nodesets is attached only inside friedkin, so
	  // when Friedkin is off those nodesets do not appear in the script.
	  final Element nodesetsElement = new Element("interactions");
	  for (final DefaultReportStyle.ParameterNodeset nodeset : reportStyle.getBeliefPropagationNodesetList()) {
		  nodesetsElement.addContent(createParameterNodesetElement("nodeset", nodeset));
	  }
	  if (reportStyle.isBeliefPropagationFriedkin()) {
		  final Element friedkin = new Element("friedkin");
		  friedkin.setAttribute("maxIterations", Integer.toString(reportStyle.getBeliefPropagationFriedkinMaxIterations()));
		  friedkin.setAttribute("alpha", Double.toString(reportStyle.getBeliefPropagationFriedkinAlpha()));
		  friedkin.addContent(nodesetsElement);
		  parameterElement.addContent(friedkin);
	  }
	  final Element beliefElement = new Element("beliefNodes");
	  // Automatic mode names the belief nodeset and how many nodes to pick; otherwise each chosen
	  // belief node is listed. The two forms never both appear.
	  if (reportStyle.isBeliefPropagationAutomaticallyComputeBeliefNodes()) {
		  final Element automatic = new Element("automatic");
		  automatic.addContent(createParameterNodesetElement("beliefNodeset", reportStyle.getBeliefPropagationBeliefNodeset()));
		  automatic.addContent(new Element("numberOfNodes").setText(String.valueOf(reportStyle.getBeliefPropagationAutomaticallyComputeNumberOfNodes())));
		  beliefElement.addContent(automatic);
	  } else {
		  for (final DefaultReportStyle.ParameterNode node : reportStyle.getBeliefPropagationBeliefNodeList()) {
			  beliefElement.addContent(createParameterNodeElement("belief", node));
		  }
	  }
	  parameterElement.addContent(beliefElement);
	  return parameterElement;
  }

  /**
   * Only the ranked-entity settings are written for this report.
   */
  private Element getCapabilitiesReportElement() {
    final Element parameterElement = new Element(PARAMETERS);
    final DefaultReportStyle.RankedEntityParameters rankedEntityParameters = reportStyle.getCapabilitiesRankedEntityParameters();
    addRankedEntityElements(parameterElement, rankedEntityParameters);
    return parameterElement;
  }

  /**
   * Only the ranked-entity settings are written for this report.
   */
  private Element getLocationReportElement() {
    final Element parameterElement = new Element(PARAMETERS);
  	  final DefaultReportStyle.RankedEntityParameters rankedEntityParameters = reportStyle.getLocationRankedEntityParameters();
    addRankedEntityElements(parameterElement, rankedEntityParameters);
    return parameterElement;
  }

  /**
   * Only the ranked-entity settings are written for this report.
   */
  private Element getEventReportElement() {
    final Element parameterElement = new Element(PARAMETERS);
  	  final DefaultReportStyle.RankedEntityParameters rankedEntityParameters = reportStyle.getEventRankedEntityParameters();
    addRankedEntityElements(parameterElement, rankedEntityParameters);
    return parameterElement;
  }

  private Element getPublicHealthReportElement() {
	  final Element parameterElement = new Element(PARAMETERS);
	  // The partition attribute is written only when its id is non-empty, and its value attribute
	  // is always the empty string here.
	  addAttributeElement(parameterElement, "partitionAttribute", reportStyle.getPublicHealthAttributeId(), "");
	  if (reportStyle.isPublicHealthStrongestTiesData()) {
		  parameterElement.addContent(new Element("strongestTiesData"));
	  }
	  // This precision is the public-health setting and is separate from the report-wide
	  // decimalPrecision added in createReportsElement.
	  parameterElement.addContent(new Element("decimalPrecision").setText(Integer.toString(reportStyle.getPublicHealthDecimalPrecision())));
	  return parameterElement;
  }
  
  private Element getSemanticNetworkReportElement() {
    final Element parameterElement = new Element(PARAMETERS);
	  final DefaultReportStyle.RankedEntityParameters rankedEntityParameters = reportStyle.getMentalModelRankedEntityParameters();
    addRankedEntityElements(parameterElement, rankedEntityParameters);
    // Hamming distances are requested by an empty flag element when enabled.
    if (reportStyle.getMentalModelComputeHammingDistances()) {
      parameterElement.addContent(new Element("computeHammingDistances"));
    }
    final List<String> centralGraphIds = reportStyle.getMentalModelCentralGraphValues();
	  final int numberOfGraphs = centralGraphIds.size();
	  // centralGraphs is written only when at least one central graph value is chosen; each
	  // becomes a centralGraph whose value attribute holds the id.
	  if (numberOfGraphs > 0) {
      final Element centralGraphsElement = new Element("centralGraphs");
      for (int i=0; i<numberOfGraphs; i++) {
        final Element graphElement = new Element("centralGraph");
        graphElement.setAttribute("value", centralGraphIds.get(i));
        centralGraphsElement.addContent(graphElement);
      }
      parameterElement.addContent(centralGraphsElement);
    }
    return parameterElement;
  }
	
  /**
   * Ranked-entity settings, then an optional returnSemanticNetwork flag; frequencyAttribute is
   * always written, even if its id is empty.
   */
  private Element getContentAnalysisReportElement() {
    final Element parameterElement = new Element(PARAMETERS);
	  final DefaultReportStyle.RankedEntityParameters rankedEntityParameters = reportStyle.getContentAnalysisRankedEntityParameters();
    addRankedEntityElements(parameterElement, rankedEntityParameters);
    if (reportStyle.getContentAnalysisReturnSemanticNetwork()) {
      parameterElement.addContent(new Element("returnSemanticNetwork"));
    }
    final Element element = new Element("frequencyAttribute");
    element.setAttribute(ID, reportStyle.getContentAnalysisFrequencyAttributeId());
    parameterElement.addContent(element);
    return parameterElement;
  }
  
  private Element getInfluenceNetReportElement() {
    Element parameterElement = new Element(PARAMETERS);
    // Only the count is written here, without the critical-attribute element the other ranked
    // reports may carry.
    addNumberOfRankedEntitiesElement(parameterElement, reportStyle.getInfluenceNetNumberOfRankedEntities());
    if (reportStyle.getInfluenceNetTransform()) {
      parameterElement.addContent(new Element("createInfluenceNetwork"));
    }
    if (reportStyle.getInfluenceNetSave()) {
      parameterElement.addContent(new Element("saveInfluenceNetwork"));
    }
    return parameterElement;
  }
  
  /**
   * Only the ranked-entity settings are written for this report.
   */
  private Element getKeyChangeReportElement() {
    Element parameterElement = new Element(PARAMETERS);
    addRankedEntityElements(parameterElement, reportStyle.getKeyChangeRankedEntityParameters());
    return parameterElement;
  }

	/**
	 * The tracking nodeset lists its chosen nodes as node children; the track-through nodeset and
	 * tracking mode are always written.
	 */
	private Element getTrailsReportElement() {
    Element parameterElement = new Element(PARAMETERS);
    
    Element element = new Element("trackingNodeset");
    element.setAttribute(ID, reportStyle.getTrailsTrackingNodesetId());
    for (final String nodeId : reportStyle.getTrailsTrackingNodeIds()) {
      Element nodeElement = new Element("node");
      nodeElement.setAttribute(ID, nodeId);
      element.addContent(nodeElement);
    }
    parameterElement.addContent(element);

    element = new Element("trackThroughNodeset");
    element.setAttribute(ID, reportStyle.getTrailsTrackThroughNodesetId());
    parameterElement.addContent(element);

    element = new Element("trackingMode");
    // Multi-tracking is written as the text "multi", anything else as "single".
    if (reportStyle.getTrailsAllowMultiTracking()) {
      element.setText("multi");
    } else {
      element.setText("single");
    }
    parameterElement.addContent(element);

    // The critical attribute is written only when its id is non-empty, and then both the id and
    // the chosen value go in.
    if (reportStyle.getTrailsCriticalAttributeId().length() > 0) {
      element = new Element("criticalAttribute");
      element.setAttribute(ID, reportStyle.getTrailsCriticalAttributeId());
      element.setAttribute("value", reportStyle.getTrailsCriticalAttributeValue());
      parameterElement.addContent(element);
    }
    return parameterElement;
  }

	/**
	 * The chosen graphs come first as matrix elements, then the partition choices, then the
	 * optional return flag.
	 */
	private Element getSimmelianTiesReportElement() {
    Element parameterElement = new Element(PARAMETERS);
	addMatrixElements(parameterElement, reportStyle.getSimmelianGraphs());
    Element partitionsToCreateElement = new Element("partitionsToCreate");
    // Each chosen partition type adds an attribute set to "yes"; with none chosen the
    // partitionsToCreate element is still added, without attributes.
    if (reportStyle.getSimmelianDoAsymmetric()) {
      partitionsToCreateElement.setAttribute("asymmetric", "yes");
    }
    if (reportStyle.getSimmelianDoSymmetric()) {
      partitionsToCreateElement.setAttribute("soleSymmetric", "yes");
    }
    if (reportStyle.getSimmelianDoSimmelian()) {
      partitionsToCreateElement.setAttribute("simmelian", "yes");
    }
    parameterElement.addContent(partitionsToCreateElement);
	if (reportStyle.getSimmelianReturnPartitionGraphs()) {
      parameterElement.addContent(new Element("returnPartitionNetworks"));
    }
    return parameterElement;
  }

  private Element getStatisticalNetworkReportElement() {
    Element parameterElement = new Element(PARAMETERS);
    // Each measure id is turned into an element by OraScriptXml using the injected measure model,
    // in list order.
    final Element measuresElement = new Element("measures");
    final List<String> measureIds = reportStyle.getStatisticalNetworkMonitoringMeasureIds();
    for (final String measureId : measureIds) {
      measuresElement.addContent(OraScriptXml.createMeasureElement(measuresModel, measureId));
	}
    parameterElement.addContent(measuresElement);
    final Graph initialGraph = reportStyle.getStatisticalNetworkMonitoringGraph();
    // The starting graph is written as a matrix element only when one is chosen.
    if (initialGraph != null) {
    	parameterElement.addContent(createMatrixElement(initialGraph));
	}

	// Shewhart and CUSUM can both be on; both carry the same numberOfControlNetworks value. The
	// values are written through toString, so the getters must return non-null objects.
	if (reportStyle.getStatisticalNetworkMonitoringShewhart()) {
        final Element shewhartElement = new Element("shewhart");
        shewhartElement.setAttribute("riskLevel", reportStyle.getStatisticalNetworkMonitoringRiskValue().toString());
        shewhartElement.setAttribute("numberOfControlNetworks", reportStyle.getStatisticalNetworkMonitoringNumberOfControlNetworks().toString());
        parameterElement.addContent(shewhartElement);
    }
    if (reportStyle.getStatisticalNetworkMonitoringCusum()) {
        final Element cusumElement = new Element("cusum");
        cusumElement.setAttribute("standardizedChange", reportStyle.getStatisticalNetworkMonitoringStandardizedChange().toString());
        cusumElement.setAttribute("decisionInterval", reportStyle.getStatisticalNetworkMonitoringDecisionInterval().toString());
        cusumElement.setAttribute("numberOfControlNetworks", reportStyle.getStatisticalNetworkMonitoringNumberOfControlNetworks().toString());
        parameterElement.addContent(cusumElement);
    }
    return parameterElement;
  }

  private Element getPartOfSpeechReportElement() {
    Element parameterElement = new Element(PARAMETERS);
	  final DefaultReportStyle.RankedEntityParameters rankedEntityParameters = reportStyle.getPartOfSpeechRankedEntityParameters();
    addRankedEntityElements(parameterElement, rankedEntityParameters);
    // Both attribute elements are always written, even with empty ids; the network flag is
    // optional.
    final Element frequencyAttributeElement = new Element("frequencyAttribute");
    frequencyAttributeElement.setAttribute(ID, reportStyle.getPartOfSpeechFrequencyAttributeId());
    parameterElement.addContent(frequencyAttributeElement);
    final Element partOfSpeechAttrElement = new Element("partOfSpeechAttribute");
    partOfSpeechAttrElement.setAttribute(ID, reportStyle.getPartOfSpeechAttributeId());
    parameterElement.addContent(partOfSpeechAttrElement);
    if (reportStyle.getPartOfSpeechCreateNetworks()) {
      parameterElement.addContent(new Element("returnPartsOfSpeechNetwork"));
    }
    return parameterElement;
  }

  private Element getCustomReportElement(final OraReport.ReportData reportData) {
    final Element parameterElement = new Element(PARAMETERS);
    // A report whose data is not a custom report gets an empty parameters element. For a custom
    // one, the title and description come from the custom report, and only its ranked-node count
    // is carried into a fresh RankedEntityParameters.
    if (reportData.isCustomReport()) {
      final CustomReportsModel.CustomReport customReport = reportData.customReport;
      parameterElement.addContent(new Element("title").setText(customReport.getName()));
      parameterElement.addContent(new Element("description").setText(customReport.getDescription()));
	  final DefaultReportStyle.RankedEntityParameters parameters = new DefaultReportStyle.RankedEntityParameters();
      parameters.numberOfRankedEntities = customReport.getNumberOfRankedNodes();
      addRankedEntityElements(parameterElement, parameters);
    }
    return parameterElement;
  }

  private Element getLocalPatternsReportElement() {
    Element parameterElement = new Element(PARAMETERS);

    // The graph id is always written, before the patterns element.
    Element element = new Element("graph");
    element.setAttribute(ID, reportStyle.getLocalPatternsGraphId());
    parameterElement.addContent(element);

    // Each enabled pattern adds one child with its size thresholds written through toString; the
    // patterns element is added even if no pattern is enabled.
    final Element patternsElement = new Element("patterns");
    if (reportStyle.getLocalPatternsIsClique()) {
      Element patternElement = new Element("clique");
      patternElement.setAttribute("minSize", reportStyle.getLocalPatternsMinCliqueSize().toString());
      patternsElement.addContent(patternElement);
    }

    if (reportStyle.getLocalPatternsIsHiddenClique()) {
      Element patternElement = new Element("hiddenClique");
      patternElement.setAttribute("minSize", reportStyle.getLocalPatternsMinHiddenCliqueSize().toString());
      patternsElement.addContent(patternElement);
    }

    if (reportStyle.getLocalPatternsIsStar()) {
      Element patternElement = new Element("star");
      patternElement.setAttribute("minSize", reportStyle.getLocalPatternsMinStarSize().toString());
      patternsElement.addContent(patternElement);
    }

    if (reportStyle.getLocalPatternsIsCheckerboard()) {
      Element patternElement = new Element("checkerboard");
      patternElement.setAttribute("minTileSize", reportStyle.getLocalPatternsCheckerboardMinTileSize().toString());
      patternElement.setAttribute("minTileDensity", reportStyle.getLocalPatternsCheckerboardMinTileDensity().toString());
      patternElement.setAttribute("minTiles", reportStyle.getLocalPatternsCheckerboardMinTiles().toString());
      patternsElement.addContent(patternElement);
    }
    parameterElement.addContent(patternsElement);

    // Single mode searches patterns around one ego, all mode finds egos having a pattern; each
    // adds its own element and both can appear.
    if (reportStyle.getLocalPatternsSingleMode()) {
      Element findPatternsForEgosElement = new Element("findPatternsForEgos");
      Element elementEgo = new Element("ego");
      elementEgo.setAttribute(ID, reportStyle.getLocalPatternsEgoId());
      findPatternsForEgosElement.addContent(elementEgo);
      parameterElement.addContent(findPatternsForEgosElement);
    }

    if (reportStyle.getLocalPatternsAllMode()) {
	  parameterElement.addContent(new Element("findEgosWithPattern"));
    }

    if (reportStyle.getLocalPatternsReturnNetworks()) {
	  parameterElement.addContent(new Element("returnPatternNetworks"));
    }

    return parameterElement;
  }

  /**
   * Ranked-entity settings, then the optional picture flag, then the input element.
   */
  private Element getSNAReportElement() {
    Element parameterElement = new Element(PARAMETERS);

	  final DefaultReportStyle.RankedEntityParameters rankedEntityParameters = reportStyle.getSNARankedEntityParameters();
    addRankedEntityElements(parameterElement, rankedEntityParameters);
    
    if (reportStyle.isSNACreateNetworkPictures()) {
	  parameterElement.addContent(new Element("createNetworkPictures"));
    }

    final Element inputElement = new Element("input");
    // With the entire meta-matrix selected the input holds one empty metaMatrix element; otherwise
    // it lists the chosen input graphs as matrix elements.
    if (reportStyle.isSNAEntireMetaMatrix()) {
      final Element metaMatrixElement = new Element("metaMatrix");
      inputElement.addContent(metaMatrixElement);
    } else {
        addMatrixElements(inputElement, reportStyle.getSNAInputGraphs());
    }
    parameterElement.addContent(inputElement);
    
    return parameterElement;
  }

  private Element getStatisticalDistributionReportElement() {
    Element parameterElement = new Element(PARAMETERS);

    // The measure and graph ids are each written as an id attribute on its own element, both
    // always present.
    Element element = new Element("measure");
    element.setAttribute(ID, reportStyle.getStatisticalDistributionMeasureId());
    parameterElement.addContent(element);

    element = new Element("graph");
    element.setAttribute(ID, reportStyle.getStatisticalDistributionGraphId());
    parameterElement.addContent(element);

    final Element distributionsElement = new Element("distributions");
    final List<String> distributionList = reportStyle.getStatisticalDistributionDistributions();
    // Each distribution string is used directly as a tag name, so JDOM requires it to be a legal
    // XML element name and throws when it is not.
    for (String distribution : distributionList) {
      distributionsElement.addContent(new Element(distribution));
    }
    parameterElement.addContent(distributionsElement);

    return parameterElement;
  }

  private Element getOptimizerReportElement() {
    Element parameterElement = new Element(PARAMETERS);
    // The parameters are filled entirely by OptimizerScriptWriter, built from the optimizer model
    // held by reportStyle.
    OptimizerScriptWriter optimizerWriter = new OptimizerScriptWriter(reportStyle.getOptimizerModel());
    optimizerWriter.createScript(parameterElement);
    
    return parameterElement;
  }
  
  private Element getMissingLinksReportElement() {
  	Element parameterElement = new Element(PARAMETERS);
  	 
  	Element graphElement = new Element("graph");
  	// A graph must be selected, since its id is read without a null check.
  	graphElement.setAttribute(ID, reportStyle.getMissingLinksSelectedGraph().getId());
  	parameterElement.addContent(graphElement);
  	 
  	Element algorithmsElement = new Element("algorithms");
  	// Each enabled algorithm adds its element to algorithms; heidarianBalance carries
  	// totoQuiesence="true", and attributeAnalysis carries the chosen attribute id.
  	if (reportStyle.isMissingLinksUniformRandomLinks()) {
  		algorithmsElement.addContent(new Element("uniformRandomLinks"));
  	}
  	if (reportStyle.isMissingLinksHeidarianBalance()) {
  		Element totoQuiesenceElement = new Element("heidarianBalance");
  		if (reportStyle.isMissingLinksHeidarianBalance()) {
  			totoQuiesenceElement.setAttribute("totoQuiesence", "true");
  		}
  		algorithmsElement.addContent(totoQuiesenceElement);
  	}
  	if (reportStyle.isMissingLinksPopularity()) {
  		algorithmsElement.addContent(new Element("popularity"));
  	}
  	if (reportStyle.isMissingLinksAttribute()) {
  		Element attrAnalysisElement = new Element("attributeAnalysis");
  		attrAnalysisElement.setAttribute(ID, reportStyle.getMissingLinksAttributeId());
  		algorithmsElement.addContent(attrAnalysisElement);
  	}
  	List<String> correlationMeasures = reportStyle.getMissingLinksCorrelationMeasures();
  	List<String> attrInputGraphs = reportStyle.getMissingLinksCorrelationInputGraphs();
  	// Correlation analysis is written only when at least one measure and at least one input graph
  	// are chosen. Each measure name becomes a tag name and each graph id a graph element under
  	// input.
  	if (correlationMeasures.size()>0 && attrInputGraphs.size()>0) {
  		Element correlationAnalysisElement = new Element("correlationAnalysis");
  		Element measuresElement = new Element("measures");
  		for (String meaName : correlationMeasures) {
  			measuresElement.addContent(new Element(meaName));
  		}
  		correlationAnalysisElement.addContent(measuresElement);
  		Element inputElement = new Element("input");
  		for (String gId : attrInputGraphs) {
  			Element inputGraphElement = new Element("graph");
  			inputGraphElement.setAttribute(ID, gId);
  			inputElement.addContent(inputGraphElement);
  		}
  		correlationAnalysisElement.addContent(inputElement);
  		algorithmsElement.addContent(correlationAnalysisElement);
  	}
  	parameterElement.addContent(algorithmsElement);
  	 
  	// The replication section carries the replication count and the percentage of edges to remove,
  	// both as decimal text.
  	if (reportStyle.isMissingLinkReplicationAnalysis()) {
  		Element replicationElement= new Element("replicationSection");
  		replicationElement.setAttribute("numberOfReplications", Integer.toString(reportStyle.getMissingLinkReplicationCount()));
  		replicationElement.setAttribute("percentOfEdgesToRemove", Integer.toString(reportStyle.getMissingLinkReplicationPercentLinksToRemove()));
  		parameterElement.addContent(replicationElement);
  	}
  	 
  	// detectionSection is always added and stays empty.
  	Element detectionElement = new Element("detectionSection");
  	parameterElement.addContent(detectionElement);
  	 
  	return parameterElement;
  }
  
  private Element getCriticalSetsReportElement() {
	  Element parameterElement = new Element(PARAMETERS);
	  
	  Element graphElement = new Element("graph");
  	  // A graph must be selected, since its id is read without a null check.
  	  graphElement.setAttribute(ID, reportStyle.getCriticalSetsGraph().getId());
  	  parameterElement.addContent(graphElement);
  	  
  	  Element algoElement = new Element("algorithm");
  	  // The algorithm type is "diffusion" when that option is set and "fragmentation" in every
  	  // other case; set size and iterations are always written.
  	  if (reportStyle.isCriticalSetsDiffusion()) {
  		  algoElement.setAttribute("type", "diffusion");
  	  } else {
  		  algoElement.setAttribute("type", "fragmentation");
  	  }
  	  algoElement.setAttribute("criticalSetSize", Integer.toString(reportStyle.getCriticalSetsSetSize()));
  	  algoElement.setAttribute("iterations", Integer.toString(reportStyle.getCriticalSetsIterations()));
  	  parameterElement.addContent(algoElement);
  	  
  	  if (reportStyle.isCriticalSetReturnNetwork()) {
  		  parameterElement.addContent(new Element("returnCriticalSetNetwork"));
  	  }
  	  return parameterElement;
  }

	private Element getGeospatialAssessmentReportElement() {
		Element parameterElement = new Element(PARAMETERS);
  		// The chosen location nodeset is wrapped in a ParameterNodeset so the shared nodeset
  		// helper can write it as locationNodeset.
  		DefaultReportStyle.ParameterNodeset ps = new DefaultReportStyle.ParameterNodeset(reportStyle.getGeospatialAssessmentLocationNodeset());
  		parameterElement.addContent(createParameterNodesetElement("locationNodeset", ps));
  		if (reportStyle.isGeospatialAssessmentUseLocationDistancesGraph()) {
			// The distance graph is written as locationDistanceGraph only when that option is on.
			parameterElement.addContent(createGraphElement("locationDistanceGraph", reportStyle.getGeospatialAssessmentLocationDistanceGraph()));
		}
		Element graphsElement = new Element("graphs");
		for (final Graph graph : reportStyle.getGeospatialAssessmentSelectedGraphs()) {
			graphsElement.addContent(new Element("graph").setAttribute(ID, graph.getId()));
		}
		parameterElement.addContent(graphsElement);
	    // The top-links count is written as the text of numberOfRankedEdges, for example 20
	    // becomes "20".
	    parameterElement.addContent(new Element("numberOfRankedEdges").setText(Integer.valueOf(reportStyle.getGeospatialAssessmentNumberOfTopLinks()).toString()));
		if (reportStyle.isGeospatialAssessmentGroupLocations()) {
			final Element groupLocations = new Element("groupLocations");
			// The grouping distance is written as float text, for example 1.5f becomes "1.5".
			groupLocations.setAttribute("distance", Float.toString(reportStyle.getGeospatialAssessmentGroupLocationDistance()));
			parameterElement.addContent(groupLocations);
		}
	    if (reportStyle.getGeospatialAssessmentReturnLocationNetwork()) {
	      parameterElement.addContent(new Element("returnLocationNetwork"));
		}
		return parameterElement;
	}

	/**
	 * A null parameter object adds nothing. Otherwise the count is always written, and the
	 * critical attribute only when its id is non-empty, so the id must be non-null.
	 */
	public static void addRankedEntityElements(final Element rankedElementsRoot, final DefaultReportStyle.RankedEntityParameters rankedEntityParameters) {
		if (rankedEntityParameters != null) {
			addNumberOfRankedEntitiesElement(rankedElementsRoot, rankedEntityParameters.numberOfRankedEntities);
			addAttributeElement(rankedElementsRoot, "criticalAttribute", rankedEntityParameters.criticalAttribute, rankedEntityParameters.criticalAttributeValue);
		}
	}

	/**
	 * The count is element text: 10 gives numberOfRankedEntities with the text "10". Zero and
	 * negative values are written as they are.
	 */
	public static void addNumberOfRankedEntitiesElement(final Element rankedElementsRoot, final int numberOfRankedEntities) {
		final Element rankedElement = new Element("numberOfRankedEntities");
		rankedElement.setText(String.valueOf(numberOfRankedEntities));
		rankedElementsRoot.addContent(rankedElement);
	}

	/**
	 * An empty id adds nothing; a non-null id is required because its length is read. The value is
	 * written as given, which can be an empty string.
	 */
	public static void addAttributeElement(final Element attributesRoot, final String tagName, final String attributeId, final String attributeValue) {
		if (attributeId.length() > 0) {
			final Element attributeElement = new Element(tagName);
			attributeElement.setAttribute(ID, attributeId);
			attributeElement.setAttribute("value", attributeValue);
			attributesRoot.addContent(attributeElement);
		}
	}

	/**
	 * The transform element is always first; the data sources follow it. With no data source only
	 * the transforms are written.
	 */
	private Element createInputElement() throws IOException, SAXException {
		Element inputElement = new Element("input");
		final TransformParameters transformParameters = reportStyle.getTransformParameters();
		inputElement.addContent(createInputTransformElement(transformParameters));
		DefaultReportStyle.DataSource dataSource = reportStyle.getDataSource();
		if (dataSource != null) {
			// A directory takes precedence over a file list: when both are set only the directory
			// is written. Otherwise each file gets its own metaMatrix input whose id is derived
			// from the file name by FileUtils.getFilenameNoExtension.
			if (dataSource.getDirectory() != null) {
				Element filenameElement = new Element(METAMATRIX_DIRECTORY_TAG);
				filenameElement.setAttribute("name", dataSource.getDirectory());
				inputElement.addContent(filenameElement);
			} else if (dataSource.getFilenameList() != null) {
				for (String fileName : dataSource.getFilenameList()) {
					String metamatrixName = FileUtils.getFilenameNoExtension(fileName);
					inputElement.addContent(createMetaMatrixInputElement(metamatrixName, fileName));
				}
			}
		}
		return inputElement;
	}

	/**
	 * Each enabled option adds one child, and the children always appear in this fixed order
	 * regardless of the order they were set: dichotomize, filterEdges, binarize, symmetrize,
	 * removeIsolates, removePendants, conform, createUnionGraphs, createAttributePartitionGraphs,
	 * subsetNodes, removeNodes, removeGraphs, createMetaMatrix.
	 */
	private Element createInputTransformElement(final TransformParameters inputTransformParameters) throws IOException, SAXException {
		Element transformElement = new Element("transform");
		if (inputTransformParameters.dichotomize) {
			Element dichotomizeElement = new Element("dichotomize");
			dichotomizeElement.setAttribute("criteria", inputTransformParameters.getDichotomizeCriteria());
			// The cutoff is written through String.valueOf, so its text follows the field's Java
			// type.
			dichotomizeElement.setAttribute("cutoff", String.valueOf(inputTransformParameters.dichotomizeCutoff));
			transformElement.addContent(dichotomizeElement);
		}
		if (inputTransformParameters.filterEdges) {
			Element filter = new Element("filterEdges");
			filter.setAttribute("criteria", inputTransformParameters.getFilterEdgesCriteria());
			filter.setAttribute("cutoff", String.valueOf(inputTransformParameters.filterEdgesCutoff));
			transformElement.addContent(filter);
		}
		if (inputTransformParameters.binarize) {
			transformElement.addContent(new Element("binarize"));
		}
		if (inputTransformParameters.symmetrize) {
			Element symmetrizeElement = new Element(SYMMETRIZE);
			// Symmetrize and conform write their chosen method's toString as the method attribute,
			// so those method fields must be non-null when the options are on.
			symmetrizeElement.setAttribute(METHOD_ATTRIBUTE, inputTransformParameters.symmetrizeMethod.toString());
			transformElement.addContent(symmetrizeElement);
		}
		if (inputTransformParameters.removeIsolates) {
			transformElement.addContent(new Element(REMOVEISOLATES));
		}
		if (inputTransformParameters.removePendants) {
			transformElement.addContent(new Element(REMOVEPENDANTS));
		}
		if (inputTransformParameters.conform) {
			Element conformElement = new Element("conform");
			conformElement.setAttribute(METHOD_ATTRIBUTE, inputTransformParameters.conformMethod.toString());
			transformElement.addContent(conformElement);
		}
		if (inputTransformParameters.createUnionMatrices) {
			transformElement.addContent(new Element("createUnionGraphs"));
		}
		if (inputTransformParameters.createPartitionMatrices) {
			Element partitionGraphsElement = new Element("createAttributePartitionGraphs");
			partitionGraphsElement.setAttribute("attributeId", inputTransformParameters.createPartitionMatricesAttribute);
			transformElement.addContent(partitionGraphsElement);
		}
		if (inputTransformParameters.subsetNodes) {
			Element subsetNodes = new Element("subsetNodes");
			// Each chosen node is written with its nodeset id and node id; a null node list writes
			// none.
			createOrgNodeChildElements(subsetNodes, inputTransformParameters.subsetNodeList);
			transformElement.addContent(subsetNodes);
		}
		if (inputTransformParameters.removeNodes) {
			Element removeNodes = new Element("removeNodes");
			createOrgNodeChildElements(removeNodes, inputTransformParameters.removeNodeList);
			// Whole nodesets to remove follow the single nodes inside the same removeNodes
			// element; this list must be non-null when the option is on.
			for (final Nodeset nodeset : inputTransformParameters.removeNodesetList) {
				Element nodesetElement = new Element("nodeSet");
				nodesetElement.setAttribute(ID, nodeset.getId());
				removeNodes.addContent(nodesetElement);
			}
			transformElement.addContent(removeNodes);
		}
		if (inputTransformParameters.removeGraphs) {
			Element removeGraphs = new Element("removeGraphs");
			for (final Graph graph : inputTransformParameters.removeGraphsList) {
				final Element graphElement = new Element("graph");
				graphElement.setAttribute(ID, graph.getId());
				removeGraphs.addContent(graphElement);
			}
			transformElement.addContent(removeGraphs);
		}
		if (inputTransformParameters.createMetaMatrix) {
			transformElement.addContent(new Element("createMetaMatrix"));
		}
		return transformElement;
	}

	/**
	 * A null list adds nothing; each node becomes a node element with its container's id as
	 * nodesetId and its own id as id, in list order.
	 */
	public static void createOrgNodeChildElements(final Element parentElement, final List<OrgNode> selectedOrgNodes) {
		if (selectedOrgNodes != null) {
			for (OrgNode orgNode : selectedOrgNodes) {
				Element nodeElement = new Element("node");
				nodeElement.setAttribute("nodesetId", orgNode.getContainer().getId());
				nodeElement.setAttribute(ID, orgNode.getId());
				parentElement.addContent(nodeElement);
			}
		}
	}

	/**
	 * The id and filename are written as given, and the format is always the DyNetML tag name from
	 * OraFileFormats.
	 */
	public static Element createMetaMatrixInputElement(final String metaMatrixId, final String filename) throws IOException, SAXException {
		Element metaMatrixInputElement = new Element(METAMATRIX_TAG);
		metaMatrixInputElement.setAttribute(ID, metaMatrixId);
		Element filenameElement = new Element(FILENAME);
		filenameElement.addContent(filename);
		metaMatrixInputElement.addContent(filenameElement);
		Element formatElement = new Element(FORMAT);
		formatElement.addContent(OraFileFormats.DYNETML_FORMAT.getTagName());
		metaMatrixInputElement.addContent(formatElement);
		return metaMatrixInputElement;
	}

	/**
	 * nodesetType is written only when the nodeset's type is non-empty; the nodeset id and node id
	 * are always written, so type must be non-null.
	 */
	public static Element createParameterNodeElement(final String tagName, final DefaultReportStyle.ParameterNode parameterNode) {
		Element element = new Element(tagName);
		element.setAttribute("nodesetId", parameterNode.nodeset.id);
		if (!parameterNode.nodeset.type.isEmpty()) {
			element.setAttribute("nodesetType", parameterNode.nodeset.type);
		}
		element.setAttribute(ID, parameterNode.id);
		return element;
	}

	/**
	 * The type attribute is written only when non-empty; the id is always written, so type must be
	 * non-null.
	 */
	public static Element createParameterNodesetElement(final String tagName, final DefaultReportStyle.ParameterNodeset parameterNodeset) {
		Element element = new Element(tagName);
		if (!parameterNodeset.type.isEmpty()) {
			element.setAttribute("type", parameterNodeset.type);
		}
		element.setAttribute(ID, parameterNodeset.id);
		return element;
	}

	public String getScriptFileName() {
		return scriptFileName;
	}
}
