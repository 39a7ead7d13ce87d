/*
 * Builds an ORA script as a JDOM XML tree from the settings held in a DefaultReportStyle, then
 * writes it out with pretty formatting. createORAScript builds an oraScript root with three
 * children: a comment, an input element, and an output element. The input element holds transform
 * settings, meta-network sources and positive/negative network ids. The output element holds
 * measures and a reports element. The reports element carries the single report chosen in the
 * style. Its id, compared case-insensitively, picks one private builder that turns that report's
 * settings into a parameters element. Public static helpers write graph, nodeset, node, attribute
 * and ranked-entity elements and can be called without an instance.
 */
package edu.cmu.casos.ora.gui.reports;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.dataimport.trails.MostLikelyTrailParameters;
import edu.cmu.casos.gui.controls.attribute.AttributeValueExtractor;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.OraFileFormat;
import edu.cmu.casos.ora.configuration.OraMeasure;
import edu.cmu.casos.ora.gui.mainview.topicanalysis.TopicAnalysisParameters;
import edu.cmu.casos.ora.gui.measuremanager.MeasureManagerModel;
import edu.cmu.casos.ora.gui.reports.panels.SavePanel;
import edu.cmu.casos.ora.gui.reports.panels.TransformParametersXML;
import edu.cmu.casos.ora.gui.reports.panels.immediateimpact.ImmediateImpactAddNodes;
import edu.cmu.casos.ora.gui.reports.panels.immediateimpact.ImmediateImpactCreateEdges;
import edu.cmu.casos.ora.gui.reports.panels.optimizer.OptimizerScriptWriter;
import edu.cmu.casos.ora.gui.reports.panels.qap.ExtractorXml;
import edu.cmu.casos.ora.gui.reports.panels.qap.RegressionModelPanel;
import edu.cmu.casos.ora.gui.reports.panels.subgroup.SubgroupAlgorithm;
import edu.cmu.casos.ora.gui.reports.panels.trails.EgoTransitionPattern;
import edu.cmu.casos.scm.SCMInputParameters;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.util.Pair;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.SAXException;

/**
 * <p>
 * Writer to generate a report script.
 *
 */
public class OraScriptFileWriter
{	
	// XML tags
	private static final String BLOCKMODEL = "blockModel";
	/**
	 * Tag names written inside the subgroup report's parameters. Each diagram or membership tag is
	 * emitted only when the matching report-style flag is set.
	 */
	private static final String HIERARCHICAL_CLUSTERING_DIAGRAM = "hierarchicalClusteringDiagram";
	private static final String GROUP_MEMBERSHIP = "groupMembership";
	private static final String GROUP_COMEMBERSHIP = "groupCoMembership";
	private static final String DENDROGRAM = "dendrogram";
	private static final String ATTRIBUTE_VALUE_DISTRIBUTION = "attributeValueDistribution";
	/**
	 * Clustering algorithm tags and CONCOR attribute names used by the subgroup builder.
	 */
	private static final String NEWMAN = "newman";
	private static final String JOHNSON = "johnson";
	private static final String LEVELS = "levels";
	private static final String USECOLS = "useCols";
	private static final String USEROWS = "useRows";
	private static final String CONCOR = "concor";
	/**
	 * Children of the subgroup transform element. Each one is added only when its option is
	 * chosen.
	 */
	private static final String SYMMETRIZE = "symmetrize";
	private static final String REMOVEPENDANTS = "removePendants";
	private static final String REMOVEISOLATES = "removeIsolates";
	private static final String TRANSFORM = "transform";
	/**
	 * Used both for the top-level input element and for nested input elements inside the
	 * parameters of several reports, such as subgroup, network analysis, k-centrality and
	 * socio-cultural maps.
	 */
	private static final String INPUT = "input";
	/**
	 * Every private report builder returns an element with this tag name, and createReportsElement
	 * nests it inside the report element.
	 */
	public static final String PARAMETERS = "parameters";

	/**
	 * Used for each entry in a report's formats list and for the fixed DyNetML format of
	 * meta-network inputs.
	 */
	public static final String FORMAT = "format";
	public static final String FORMATS = "formats";
	public static final String FILENAME = "filename";
	public static final String REPORT = "report";
	private static final String REPORTS = "reports";
	/**
	 * Attribute name shared by most node, nodeset, graph and report elements written here.
	 */
	public static final String ID = "id";
	private static final String MEASURE = "measure";
	private static final String OUTPUT = "output";

	// Report ids
	private static final String ALLMEASURES = "allMeasures";
	/**
	 * Report ids compared case-insensitively against ReportData.getId in createReportsElement to
	 * choose a builder.
	 */
	private static final String SUBGROUP = "subgroup";
	private static final String OPTIMIZER = "optimizer";
	private static final String EGONET = "egoNet";
	/**
	 * The role view report writes one element per sphere node under this tag, each carrying the
	 * shared radius attribute.
	 */
	private static final String EGO_TAG = "ego";
	private static final String EGO_RADIUS_ATTRIBUTE = "radius";
	private static final String ROLEVIEW = "roleView";
	/**
	 * Root tag of every script document built by createOraScriptXMLDocument.
	 */
	private static final String ROOT_ELEMENT = "oraScript";
	/**
	 * Text of the XML comment placed before the input element.
	 */
	private static final String METAMATRIX_COMMENT = "Meta-Matrix definitions";
	private static final String METAMATRIX_TAG = "metaMatrix";
	/**
	 * Written instead of per-file metaMatrix entries when the data source names a directory.
	 */
	private static final String METAMATRIX_DIRECTORY_TAG = "metaMatrixDirectory";
	private static final String MATRIX_TAG = "matrix";
	private static final String METHOD_ATTRIBUTE = "method";
	private static final String QAP = "qap";
	private static final String SHORTEST_PATH = "shortestPath";
	private static final String IMMEDIATE_IMPACT = "immediateImpact";
	private static final String CORE_NETWORK = "coreNetwork";
	private static final String KEYENTITY = "keyEntity";
	private static final String MANAGEMENT = "management";
	private static final String COMMUNICATORS = "communicators";
	private static final String PUBLIC_HEALTH = "publicHealth";
	private static final String SEMANTIC_NETWORK = "semanticNetwork";
	private static final String CONTENT_ANALYSIS = "contentAnalysis";
	private static final String COMMUNICATIVE_POWER = "communicativePower";
	private static final String INFLUENCE_NET = "influenceNetwork";
	private static final String KEY_CHANGE = "keyChange";
	private static final String SIMMELIAN_TIES = "simmelianTies";
	private static final String STATISTICAL_NETWORK_MONITORING = "statisticalNetworkMonitoring";
	private static final String PART_OF_SPEECH = "partOfSpeech";
	private static final String CUSTOM = "custom";
	private static final String LOCAL_PATTERNS = "localPatterns";
	private static final String NETWORK_ANALYSIS = "networkAnalysis";
	private static final String STATISTICAL_DISTRIBUTION = "statisticalDistribution";
	private static final String MISSING_LINKS = "missingLinks";
	private static final String CRITICAL_SETS = "criticalSets";
	private static final String GEOSPATIAL_ASSESSMENT = "geospatialAssessment";
	private static final String SPATIAL_PATTERNS = "spatialPatterns";
	private static final String COMMUNICATION_ASSESSMENT = "communicationAssessment";
	private static final String NETWORK_DISTRIBUTION = "networkDistribution";
	private static final String BELIEF_PROPAGATION = "beliefPropagation";
	private static final String MEDICAL_HEALTH = "medicalHealth";
	private static final String ASSESS_CHANGE_IN_PLAN = "assessChangeInPlan";
	/**
	 * This id contains a hyphen, so only the hyphenated spelling, in any letter case, selects the
	 * k-centrality builder.
	 */
	private static final String K_CENTRALITY = "k-centrality";
	private static final String TOPIC_ANALYSIS = "topicAnalysis";
	private static final String TWITTER = "twitter";
	private static final String TRIAD_CENSUS = "triadCensus";
	private static final String SCM = "socioCulturalMaps";
	private static final String BLOG = "blog";
	private static final String TRAILS = "trails";
	private static final String TOPIC_GROUP = "topicGroup";
	private static final String STANCE_DETECTION = "stanceDetection";
	private String scriptFileName;
	
	/**
	 * Source of nearly every setting written into the script. It is read on each call to
	 * createORAScript.
	 */
	private final DefaultReportStyle reportStyle;

	private final MeasureManagerModel measuresModel;

	/**
	 * Read only by createInputElement. When it is null, the script lists no meta-network sources.
	 */
	private final DefaultReportStyle.DataSource dataSource;

	// Uses the data source of the report style
	public OraScriptFileWriter(DefaultReportStyle pReportStyle, MeasureManagerModel pMeasuresModel)
	{	
		// Delegates to the full constructor, so the measure model is still handed to the report
		// style.
		this(pReportStyle, pReportStyle.getDataSource(), pMeasuresModel);
	}
	
	/**
	 * Besides storing the three values, this hands the measure model to the report style.
	 * createOutputElement later reads it back through reportStyle.getMeasureManagerModel(), so the
	 * measures in the output come from pMeasuresModel. createInputElement reads only the
	 * dataSource field, so a source passed here replaces the style's own in the input section.
	 */
	public OraScriptFileWriter(DefaultReportStyle pReportStyle, DefaultReportStyle.DataSource pDataSource, MeasureManagerModel pMeasuresModel)
	{	
		reportStyle = pReportStyle;
		dataSource = pDataSource;
		measuresModel = pMeasuresModel;
		pReportStyle.setMeasureManagerModel(measuresModel);
	}
	
	/**
	 * Creates the single report script.  
	 *
	 * @return
	 * @throws IOException 
	 * @throws SAXException 
	 */
	public StringWriter createORAScript() throws IOException, SAXException 
	{	
		// The tree is rebuilt on every call, so repeated calls reflect the report style's current
		// state. IOException from the outputter passes to the caller, and SAXException is declared
		// because the input builders declare it.
		Document document = createOraScriptXMLDocument();
		// Beautify our XML
		XMLOutputter out = new XMLOutputter(Format.getPrettyFormat());
		// The caller gets the writer itself and calls toString on it to obtain the XML text.
		StringWriter stringWriter = new StringWriter();
		out.output(document, stringWriter);
		
		return stringWriter;
	}

	/**
	 * Create an XML string for an element.
	 * @param element
	 * @return string representation or null on I/O error
	 */
	public static String createXmlString(Element element)
	{
		// The element becomes the root of a new Document. JDOM refuses an element that already has
		// a parent, so callers must pass a detached element.
		Document document = new Document(element);
		StringWriter stringWriter = new StringWriter();
		// Beautify our XML
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		try
		{
			outputter.output(document, stringWriter);
		}
		catch (IOException e)
		{
			// Callers must handle a null result, which is returned only when the outputter throws
			// IOException.
			e.printStackTrace();  // should not happen since we're writing to a string.
			return null;
		}
		return stringWriter.toString();
	}

	/**
	 * Creates a jdom document for the ORA Script.
	 * @return
	 * @throws IOException 
	 * @throws SAXException 
	 */
	private Document createOraScriptXMLDocument() throws IOException, SAXException
	{
		// Child order is fixed: the comment first, then input, then output.
		Element root = new Element(ROOT_ELEMENT);
		root.addContent(new Comment(METAMATRIX_COMMENT));
		root.addContent(createInputElement());
		root.addContent(createOutputElement());
		return new Document(root);
	}

	/**
	 * Measures come first inside output, built from the measure model the constructor placed on
	 * the report style. The reports element follows them.
	 */
	private Element createOutputElement() {
		Element element = new Element(OUTPUT);
		element.addContent(OraScriptXml.createMeasuresElement(reportStyle.getMeasureManagerModel()));
		element.addContent(createReportsElement());
		return element;
	}

	/**
	 * Shortcut for the matrix tag. The Graph is wrapped in a GraphInfo so the same
	 * attribute-writing code serves both kinds of caller.
	 */
	public static Element createMatrixElement(Graph graph)
	{
		return createGraphElement(MATRIX_TAG, new GraphInfo(graph));
	}
	/**
	 * Returns null for a null GraphInfo, so addGraphElement can skip absent graphs. Otherwise five
	 * attributes are written: source and target nodeset types (through toString), source and
	 * target nodeset ids, and the graph id. For example, a graph 'A x B' from nodeset 'A' to
	 * nodeset 'B' gives source='A', target='B', id='A x B', plus the two type strings.
	 */
	public static Element createGraphElement(String tagName, GraphInfo graphInfo)
	{
		if (graphInfo == null)
			return null;
		Element graph = new Element(tagName);
		graph.setAttribute("sourceType", graphInfo.sourceNodeset.type.toString());
		graph.setAttribute("source", graphInfo.sourceNodeset.id);
		graph.setAttribute("targetType", graphInfo.targetNodeset.type.toString());
		graph.setAttribute("target", graphInfo.targetNodeset.id);
		graph.setAttribute("id", graphInfo.id);
		return graph;
	}

	/**
	 * Used by builders that hold a Graph rather than a GraphInfo, such as topic analysis, spatial
	 * patterns, geospatial assessment and egonet. It produces the same output as the GraphInfo
	 * overload.
	 */
	public static Element createGraphElement(String tagName, Graph graph)
	{
		return createGraphElement(tagName, new GraphInfo(graph));
	}

	/**
	 * Does nothing when the parent is null, or when the GraphInfo is null (createGraphElement then
	 * returns null). This lets the optional graphs in semantic parameters be passed straight
	 * through.
	 */
	public static void addGraphElement(Element element, String tagName, GraphInfo graphInfo)
	{
		if (element == null)
			return;

		Element childElement = createGraphElement(tagName, graphInfo);
		if (childElement != null) {
			element.addContent(childElement);
		}
	}

	/**
	 * A null or empty list writes nothing. Each graph becomes one matrix child, in list order. The
	 * parent must be non-null whenever the list is non-null.
	 */
	public static void addMatrixElements(Element element, List<Graph> graphs) {
		if (graphs != null) {
			for (Graph graph : graphs) {
				element.addContent(createMatrixElement(graph));
			}
		}
	}

	/**
	 * Each nodeset is written under the fixed tag 'nodeset' with only its id, in list order. A
	 * null list adds nothing.
	 */
	public static void addNodesetElements(Element element, List<Nodeset> nodesets) {
		if (nodesets != null) {
			for (Nodeset nodeset : nodesets) {
				addNodesetElement(element, "nodeset", new NodesetInfo(nodeset));
			}
		}
	}

	/**
	 * A null NodesetInfo yields no child. This lets addSemanticElements pass optional concept,
	 * document or author nodesets without checking them first.
	 */
	public static void addNodesetElement(Element element, String tagName, NodesetInfo nodesetInfo)
	{
		Element childElement = createNodesetElement(tagName, nodesetInfo);
		if (childElement != null)
			element.addContent(childElement);
	}

	/**
	 * Only the id is written; the nodeset's type and members are left out. The caller picks the
	 * tag name, so the same shape serves 'nodeset', 'egos', 'states' and the semantic nodeset
	 * roles.
	 */
	public static Element createNodesetElement(String tagName, NodesetInfo nodesetInfo)
	{
		if (nodesetInfo == null) {
			return null;
		}
		Element ns = new Element(tagName);
		ns.setAttribute(ID, nodesetInfo.id);
		return ns;
	}

	/**
	 * Extends the id-only element with one node child per id, in iteration order. A null id list
	 * leaves just the nodeset element. Example: ids n1 and n2 give two node children with those
	 * ids.
	 */
	public static Element createNodesetElement(String tagName, NodesetInfo nodesetInfo, Iterable<String> nodeIds)
	{
		Element nodeset = createNodesetElement(tagName, nodesetInfo);
		if (nodeset == null)
			return null;
		if (nodeIds != null) {
			for (String nodeId : nodeIds) {
				Element n = new Element("node");
				n.setAttribute(ID, nodeId);
				nodeset.addContent(n);
			}
		}
		return nodeset;
	}
	
	/**
	 * Creates the reports element for the report selected in the report style.
	 * 
	 * @return
	 */

	private Element createReportsElement() {
		// At most one report is written; a null ReportData leaves an empty reports element. When
		// the id matches no branch below, the report still carries its filename, formats, decimal,
		// script, header and footer children, but no parameters child.
		Element reportsElement = new Element(REPORTS);
		ReportData reportData = reportStyle.getReportData();
		if (reportData != null) {
			Element reportElement = createReportElement(reportData);
			// The id must be non-null because each branch calls equalsIgnoreCase on it. Matching
			// ignores case, so 'KeyEntity' and 'keyentity' both select the key entity builder.
			String id = reportData.getId();
			
			// All measures
			if (id.equalsIgnoreCase(ALLMEASURES)) {
				reportElement.addContent(getAllMeasuresReportElement());
			} 
			// Optimizer
			else if (id.equalsIgnoreCase(OPTIMIZER)) {
				reportElement.addContent(getOptimizerReportElement());
			} 
			// Subgroup Analysis
			else if (id.equalsIgnoreCase(SUBGROUP)) {
				reportElement.addContent(getSubgroupReportElement());
			} 
			// Egonet Analysis
			else if (id.equalsIgnoreCase(EGONET)) {
				reportElement.addContent(getEgonetReportElement());
			} else if (id.equalsIgnoreCase(ROLEVIEW)) {
				reportElement.addContent(getRoleViewReportElement());
			} else if (id.equalsIgnoreCase(QAP)) {
				reportElement.addContent(this.getQapReportElement());
			} else if (id.equalsIgnoreCase(SHORTEST_PATH)) {
				reportElement.addContent(getShortestPathReportElement());
			} else if (id.equalsIgnoreCase(CORE_NETWORK)) {
				reportElement.addContent(getCoreNetworkReportElement());
			} else if (id.equalsIgnoreCase(IMMEDIATE_IMPACT)) {
				reportElement.addContent(getImmediateImpactReportElement());
			} else if (id.equalsIgnoreCase(KEYENTITY)) {
				reportElement.addContent(getKeyEntityReportElement());
			} else if (id.equalsIgnoreCase(MANAGEMENT)) {
				reportElement.addContent(getManagementReportElement());
			} else if (id.equalsIgnoreCase(COMMUNICATORS)) {
				reportElement.addContent(getCommunicatorsReportElement());
			} else if (id.equalsIgnoreCase(PUBLIC_HEALTH)) {
				reportElement.addContent(getPublicHealthReportElement());
			} else if (id.equalsIgnoreCase(SEMANTIC_NETWORK)) {
				reportElement.addContent(getSemanticNetworkReportElement());
			} else if (id.equalsIgnoreCase(COMMUNICATIVE_POWER)) {
				reportElement.addContent(getCommunicativePowerReportElement());
			} else if (id.equalsIgnoreCase(CONTENT_ANALYSIS)) {
				reportElement.addContent(getContentAnalysisReportElement());
			} else if (id.equalsIgnoreCase(INFLUENCE_NET)) {
				reportElement.addContent(getInfluenceNetReportElement());
			} else if (id.equalsIgnoreCase(KEY_CHANGE)) {
				reportElement.addContent(getKeyChangeReportElement());
			} else if (id.equalsIgnoreCase(SIMMELIAN_TIES)) {
				reportElement.addContent(getSimmelianTiesReportElement());
			} else if (id.equalsIgnoreCase(STATISTICAL_NETWORK_MONITORING)) {
				reportElement.addContent(getStatisticalNetworkReportElement());
			} else if (id.equalsIgnoreCase(PART_OF_SPEECH)) {
				reportElement.addContent(getPartOfSpeechReportElement());
			} else if (id.equalsIgnoreCase(CUSTOM)) {
				// Only the custom builder receives the ReportData. Its title, description and
				// ranking depth come from the CustomReport stored there, not from the report
				// style.
				reportElement.addContent(getCustomReportElement(reportData));
			} else if (id.equalsIgnoreCase(LOCAL_PATTERNS)) {
				reportElement.addContent(getLocalPatternsReportElement());
			} else if (id.equalsIgnoreCase(NETWORK_ANALYSIS)) {
				reportElement.addContent(getNetworkAnalysisReportElement());
			} else if (id.equalsIgnoreCase(STATISTICAL_DISTRIBUTION)) {
				reportElement.addContent(getStatisticalDistributionReportElement());
			} else if (id.equalsIgnoreCase(MISSING_LINKS)) {
				reportElement.addContent(getMissingLinksReportElement());
			} else if (id.equalsIgnoreCase(CRITICAL_SETS)) {
				reportElement.addContent(getCriticalSetsReportElement());
			} else if (id.equalsIgnoreCase(GEOSPATIAL_ASSESSMENT)) {
				reportElement.addContent(getGeospatialAssessmentReportElement());
			} else if (id.equalsIgnoreCase(SPATIAL_PATTERNS)) {
				reportElement.addContent(getSpatialPatternsReportElement());
			} else if (id.equalsIgnoreCase(COMMUNICATION_ASSESSMENT)) {
				reportElement.addContent(getCommunicationAssessmentReportElement());
			} else if (id.equalsIgnoreCase(NETWORK_DISTRIBUTION)) {
				reportElement.addContent(getNetworkDistributionReportElement());
			} else if (id.equalsIgnoreCase(BELIEF_PROPAGATION)) {
				reportElement.addContent(getBeliefPropagationReportElement());
			} else if (id.equalsIgnoreCase(MEDICAL_HEALTH)) {
				reportElement.addContent(getMedicalHealthReportElement());
			} else if (id.equalsIgnoreCase(ASSESS_CHANGE_IN_PLAN)) {
				reportElement.addContent(getAssessChangeInPlanReportElement());
			} else if (id.equalsIgnoreCase(K_CENTRALITY)) {
				reportElement.addContent(getKCentralityReportElement());
			} else if (id.equalsIgnoreCase(TOPIC_ANALYSIS)) {
				reportElement.addContent(getTopicAnalysisReportElement());
			} else if (id.equalsIgnoreCase(TWITTER)) {
				reportElement.addContent(getTwitterReportElement());
			} else if (id.equalsIgnoreCase(TRIAD_CENSUS)) {
				reportElement.addContent(getTriadCensusReportElement());
			} else if (id.equalsIgnoreCase(SCM)) {
				reportElement.addContent(getSocioCulturalMapsReportElement());
			} else if (id.equalsIgnoreCase(BLOG)) {
				reportElement.addContent(getBlogReportElement());
			} else if (id.equalsIgnoreCase(TRAILS)) {
				reportElement.addContent(getTrailsReportElement());
			} else if (id.equalsIgnoreCase(TOPIC_GROUP)) {
				reportElement.addContent(getTopicGroupReportElement());
			} else if (id.equalsIgnoreCase(STANCE_DETECTION)) {
				reportElement.addContent(getStanceDetectionReportElement());
			}
			// The report element is attached only after its parameters child is added. The
			// parameters therefore sit last inside report, after header and footer.
			reportsElement.addContent(reportElement);
		}
		return reportsElement;
	}

	/**
	 * Creates the report informational blocks for a given report.  The
	 * data include the report filename, report formats, decimal precision 
	 * and header and footer settings.
	 * 
	 * @param reportData
	 * @return
	 */
	private Element createReportElement(ReportData reportData) {
		// Children are written in a fixed order: filename, formats, decimal, javaScript, header
		// and footer.
		Element report = new Element(REPORT);
		report.setAttribute(ID, reportData.getId());
		Element filename = new Element(FILENAME);
		filename.addContent(reportData.getFilename());
		report.addContent(filename);
		Element formatsElement = new Element(FORMATS);
		report.addContent(formatsElement);
		// One format child per entry, in the order ReportData returns them. An empty list leaves
		// an empty formats element.
		for (String format : reportData.getFormats()) {
			formatsElement.addContent(new Element(FORMAT).setText(format));
		}
		Element decimal = new Element("decimal");
		// Precision and format come from the report style, not from the report data.
		// getDecimalPrecision must not return null, because toString is called on it.
		decimal.setAttribute("precision", reportStyle.getDecimalPrecision().toString());
		decimal.setAttribute("format", reportStyle.getDecimalFormat());
		report.addContent(decimal);
		Element javaScriptElement = new Element("javaScript");
		// Each JavaScript entry becomes a child named by its enum tag, holding the absolute path
		// of its file. An entry is dropped only under the chart rule below.
		for (Map.Entry<OraConstants.JavaScript,String> entry : reportStyle.getJavaScriptMap().entrySet()) {
			boolean enableJavaScript = true;
			// All three conditions must hold to drop an entry: the key is CHARTS, the style
			// enables JavaScript charts, and the report has a PPT or PDF format. Example: charts
			// enabled with formats HTML and PDF drops the charts element. With HTML alone it is
			// written. Other keys are never dropped.
			if (entry.getKey() == OraConstants.JavaScript.CHARTS &&
					reportStyle.enableJavaScriptCharts() &&
					reportData.hasAtLeastOneFormat(SavePanel.ReportFormats.PPT, SavePanel.ReportFormats.PDF)) {
				// JavaScript charts are left out when the report is also written as PPT or PDF
				enableJavaScript = false;
			}
			if (enableJavaScript) {
				Element js = new Element(entry.getKey().getTagName());
				// File.getAbsolutePath resolves a relative path against the process working
				// directory. The script therefore holds a full path.
				String jsFilename = new File(entry.getValue()).getAbsolutePath();
				js.setAttribute(FILENAME, jsFilename);
				javaScriptElement.addContent(js);
			}
		}
		report.addContent(javaScriptElement);
		// Header and footer are added as element text, so markup characters in them are escaped
		// when the document is written.
		report.addContent(new Element("header").addContent(reportStyle.getHeaderText()));
		report.addContent(new Element("footer").addContent(reportStyle.getFooterText()));
		return report;
	}

	/**
	 * Creates the input element with the transform settings, the meta-network
	 * sources and the positive/negative network data.
	 * 
	 * @return
	 * @throws IOException 
	 * @throws SAXException 
	 */
	private Element createInputElement() throws IOException, SAXException {								
		// The transform element is always the first child, followed by meta-network sources and
		// then the optional positive/negative data.
		Element input = new Element(INPUT);
	
		Element transformElement = TransformParametersXML.createTransformElement(reportStyle.getTransformParameters());
		input.addContent(transformElement);
												
		// A directory takes precedence over a filename list: when both are set, only
		// metaMatrixDirectory is written. A null data source, or one with neither set, writes no
		// meta-network sources.
		if (dataSource != null) {
			if (dataSource.getDirectory() != null) {
				Element dir = new Element(METAMATRIX_DIRECTORY_TAG);
				dir.setAttribute("name", dataSource.getDirectory());
				input.addContent(dir);
			} else if (dataSource.getFilenameList() != null) {
				for (String filename : dataSource.getFilenameList()) {
					// The id is the file name without its extension, so '/data/net1.xml' becomes
					// 'net1'. Two files with the same base name in different folders therefore
					// produce metaMatrix elements with the same id.
					String metaMatrixId = FileUtils.getFilenameNoExtension(filename);
					input.addContent(createMetaMatrixInputElement(metaMatrixId, filename));
				}
			}
		}
		// getPositiveNegativeInputs must return a non-null collection. When it is empty, no
		// positiveNegativeData element is written.
		if (!reportStyle.getPositiveNegativeInputs().isEmpty()) {
			Element positiveNegativeData = new Element("positiveNegativeData");
			for (DefaultReportStyle.PositiveNegativeGraphIds positiveNegativeInput : reportStyle.getPositiveNegativeInputs()) {
				Element matrixElement = new Element(MATRIX_TAG);
				// A combined positive/negative id takes precedence and hides the separate ids.
				// Otherwise positive and negative are each written only when non-null, so an entry
				// with all three null yields a bare matrix element.
				if (positiveNegativeInput.posNegId != null) {
					matrixElement.setAttribute("positiveNegative", positiveNegativeInput.posNegId);
				} else {
					if (positiveNegativeInput.positiveId != null) {
						matrixElement.setAttribute("positive", positiveNegativeInput.positiveId);
					}
					if (positiveNegativeInput.negativeId != null) {
						matrixElement.setAttribute("negative", positiveNegativeInput.negativeId);
					}
				}
				positiveNegativeData.addContent(matrixElement);
			}
			input.addContent(positiveNegativeData);
		}
		return input;
	}

	/**
	 * Each node records its container's nodeset id alongside its own id, so it can be located by
	 * both. A null list adds nothing.
	 */
	public static void addNodeElements(Element element, List<OrgNode> nodes) {
		if (nodes != null) {
			for (OrgNode node : nodes) {
				Element nodeElement = new Element("node");
				nodeElement.setAttribute("nodesetId", node.getContainer().getId());
				nodeElement.setAttribute(ID, node.getId());
				element.addContent(nodeElement);
			}
		}
	}
	
	/**
	 * The format is fixed to the DyNetML tag, so every file listed here is declared as DyNetML
	 * whatever its extension. The method is public so other writers can emit the same metaMatrix
	 * shape.
	 */
	public static Element createMetaMatrixInputElement(String id, String filename) throws IOException, SAXException {
		Element metaMatrixInput = new Element(METAMATRIX_TAG);
		metaMatrixInput.setAttribute("id", id);
		Element fileElement = new Element(FILENAME);
		fileElement.addContent(filename);
		metaMatrixInput.addContent(fileElement);
		Element formatElement = new Element(FORMAT);
		formatElement.addContent(OraFileFormat.DYNETML.getTagName());
		metaMatrixInput.addContent(formatElement);
		return metaMatrixInput;
	}

	/////////////// helper methods

	public static Element createParameterNodeElement(String tagName, DefaultReportStyle.ParameterNode parameterNode)
	{
		// nodesetType is omitted when the type string is empty, so the type must be non-null.
		// nodesetId and id are always written.
		Element parameter = new Element(tagName);
		parameter.setAttribute("nodesetId", parameterNode.nodeset.id);
		if (!parameterNode.nodeset.type.isEmpty()) {
			parameter.setAttribute("nodesetType", parameterNode.nodeset.type);
		}
		parameter.setAttribute(ID, parameterNode.id);
		return parameter;
	}

	/**
	 * Matches createParameterNodeElement for nodesets: type only when it is non-empty, then the
	 * id.
	 */
	public static Element createParameterNodesetElement(String tagName, DefaultReportStyle.ParameterNodeset parameterNodeset) {
		Element parameter = new Element(tagName);
		if (!parameterNodeset.type.isEmpty()) {
			parameter.setAttribute("type", parameterNodeset.type);
		}
		parameter.setAttribute(ID, parameterNodeset.id);
		return parameter;
	}

	// Attributes are given as name/value pairs; an odd trailing name is ignored
	public static Element createElem(String tagName, Object ... avpairs)
	{
		// Example: createElem("node", "id", "n7") gives a node element with id="n7"; with no
		// pairs, the bare element is returned. Each name and value goes through toString, so a
		// null entry throws NullPointerException.
		Element e = new Element(tagName);
		for (int i = 0; i + 1 < avpairs.length;)
		{
			// Java evaluates operands left to right, so the first i++ reads the name and the
			// second reads the value. This advances i by two on each pass.
			e.setAttribute(avpairs[i++].toString(), avpairs[i++].toString());
		}
		return e;
	}
	
	/** 
	 * Return ORA Script file name.
	 * @return
	 */
	public String getScriptFileName()
	{
		return scriptFileName;
	}

	private Element getOptimizerReportElement() {
		Element parameters = new Element(PARAMETERS);
		// All optimizer settings are written by OptimizerScriptWriter into the parameters element
		// it is handed, not built in this class.
		OptimizerScriptWriter writer = new OptimizerScriptWriter(reportStyle.getOptimizerModel());
		writer.createScript(parameters);

		return parameters;
	}

	private Element getImmediateImpactReportElement() {
		Element parameters = new Element(PARAMETERS);
		// Change analysis and replication analysis are independent: either, both or neither may be
		// written. With neither flag set, the parameters element stays empty.
		if (reportStyle.isImmediateImpactChangeAnalysis()) {
			// Ranked-entity settings are written only in the change-analysis case, and they come
			// before changeAnalysis.
			addRankedEntityElements(parameters, reportStyle.getImmediateImpactRankedEntityParameters());
			//<changeAnalysis></changeAnalysis>
			Element changeAnalysisElement = new Element("changeAnalysis");
			// Each isolation node becomes a removeNode child carrying its nodeset id, its nodeset
			// type when non-empty, and its node id.
			for (DefaultReportStyle.ParameterNode parameterNode : reportStyle.getImmediateImpactIsolationNodes()) {
				changeAnalysisElement.addContent(createParameterNodeElement("removeNode", parameterNode));
			}
			// For each group of added nodes, the count comes first, then one addNode per listed
			// id, then one edgeCreate per graph id in createEdgesMap.
			for (ImmediateImpactAddNodes impactAddNodes : reportStyle.getImmediateImpactAddNodes()) {
				//<addNodes></addNodes>
				Element addNodesetElement = new Element("addNodes");
				addNodesetElement.setAttribute("nodesetId", impactAddNodes.nodesetId);
				addNodesetElement.setAttribute("count", Integer.toString(impactAddNodes.count));
				//<addNode></addNode>
				for (String nodeId : impactAddNodes.nodeIds) {
					Element addNodeElement = new Element("addNode");
					addNodeElement.setAttribute("nodeId", nodeId);
					addNodesetElement.addContent(addNodeElement);
				}
				//<edgeCreate></edgeCreate>
				for (Map.Entry<String,ImmediateImpactCreateEdges> entry : impactAddNodes.createEdgesMap.entrySet()) {
					Element edgeCreateElement = new Element("edgeCreate");
					edgeCreateElement.setAttribute("graphId", entry.getKey());
					edgeCreateElement.setAttribute("method", entry.getValue().method.name());
					edgeCreateElement.setAttribute("quantity", Integer.toString(entry.getValue().quantity));
					edgeCreateElement.setAttribute("isQuantityPercent", Boolean.toString(entry.getValue().isQuantityPercent));
					addNodesetElement.addContent(edgeCreateElement);
				}
				changeAnalysisElement.addContent(addNodesetElement);
			}
			//<changeEdge></changeEdge>
			for (DefaultReportStyle.ParameterEdge parameterEdge : reportStyle.getImmediateImpactEdgeChanges()) {
				Element edgeChangeElement = new Element("changeEdge");
				edgeChangeElement.setAttribute("graphId", parameterEdge.graphId);
				edgeChangeElement.setAttribute("sourceId", parameterEdge.sourceId);
				edgeChangeElement.setAttribute("targetId", parameterEdge.targetId);
				edgeChangeElement.setAttribute("newValue", String.valueOf(parameterEdge.newValue));
				changeAnalysisElement.addContent(edgeChangeElement);
			}
			if (reportStyle.getImmediateImpactVisualizeSphereOfInfluence()) {
				//<sphereOfInfluence></sphereOfInfluence>
				Element sphereElement = new Element("sphereOfInfluence");
				// sphereOfInfluence is written only when visualization is requested. The radius
				// getter must then return a non-null object, because toString is called on it.
				sphereElement.setAttribute("radius", reportStyle.getImmediateImpactSphereOfInfluenceRadius().toString());
				changeAnalysisElement.addContent(sphereElement);
			}
			// Either the single showAllNodesets marker or the explicit visualization nodesets is
			// written, never both.
			if (reportStyle.getImmediateImpactShowAllNodesets()) {
				changeAnalysisElement.addContent(new Element("showAllNodesets"));
			} else {
				addNodesetElements(changeAnalysisElement, reportStyle.getImmediateVisualizationNodesets());
			}
			//<returnImpactNetwork/>
			if (reportStyle.getImmediateImpactReturnImpactNetwork()) {
				changeAnalysisElement.addContent(new Element("returnImpactNetwork"));
			}
			parameters.addContent(changeAnalysisElement);
		}
		// The replication section holds one remove child per map entry, each pairing a nodeset id
		// with the node count given for it. numberOfReplications sits on the section itself.
		if (reportStyle.isImmediateImpactReplicationRemoveAnalysis()) {
			//<replicationAnalysis></replicationAnalysis>
			Element replicationElement = new Element("replicationAnalysis");
			replicationElement.setAttribute("numberOfReplications", reportStyle.getImmediateImpactNumberOfReplications().toString());
			for (Map.Entry<Nodeset, Integer> entry : reportStyle.getImmediateImpactReplicationRemoveNodes().entrySet()) {
				//<remove></remove>
				Element removeElement = new Element("remove");
				removeElement.setAttribute("nodesetId", entry.getKey().getId());
				removeElement.setAttribute("numberOfNodes", entry.getValue().toString());
				replicationElement.addContent(removeElement);
			}
			parameters.addContent(replicationElement);
		}
		return parameters;
	}

	private Element getCoreNetworkReportElement() {
		Element parameters = new Element(PARAMETERS);
		addMatrixElements(parameters, reportStyle.getCoreNetworkGraphs());
		return parameters;
	}

	private Element getShortestPathReportElement() {
		Element parameters = new Element(PARAMETERS);
		// The source and target elements are always added. When a node is null, addOrgNode leaves
		// its element without attributes.
		OrgNode sourceNode = reportStyle.getShortestPathSourceNode();
		Element source = new Element("source");
		addOrgNode(sourceNode, source);
		parameters.addContent(source);
		OrgNode targetNode = reportStyle.getShortestPathTargetNode();
		Element target = new Element("target");
		addOrgNode(targetNode, target);
		parameters.addContent(target);
		// The shortest-path nodesets follow source and target, each as an id-only nodeset element.
		addNodesetElements(parameters, reportStyle.getShortestPathNodesets());
		return parameters;
	}

	/**
	 * Writes nodesetId from the node's container, then nodeId. A null node leaves the element
	 * untouched.
	 */
	private void addOrgNode(OrgNode node, Element orgNodeElement) {
		if (node != null) {
			orgNodeElement.setAttribute("nodesetId", node.getContainer().getId());
			orgNodeElement.setAttribute("nodeId", node.getId());
		}
	}

	/**
	 * Output order: unionByThirds, ranked entities with their extras, an optional
	 * nodeImageAttribute, one element per sphere node, the egoNetworkPicture element, and
	 * optionally returnEgoNetworks.
	 */
	private Element getRoleViewReportElement() {
		Element parameters = new Element(PARAMETERS);
		addUnionByThirdsElement(parameters);
		addRankedEntityElements(parameters, reportStyle.getSphereOfInfluenceRankedEntityParameters());
		if (reportStyle.getSphereOfInfluenceNodeImageAttributeId() != null) {
			Element imageAttribute = new Element("nodeImageAttribute");
			imageAttribute.setAttribute("id", reportStyle.getSphereOfInfluenceNodeImageAttributeId());
			parameters.addContent(imageAttribute);
		}
		// The radius is converted once and copied onto every node element, so all of them share
		// the same radius.
		String radiusString = Integer.toString(reportStyle.getSphereOfInfluenceRadius());
		for (DefaultReportStyle.ParameterNode parameterNode : reportStyle.getSphereOfInfluenceNodes()) {
			Element ego = createParameterNodeElement(EGO_TAG, parameterNode);
			ego.setAttribute(EGO_RADIUS_ATTRIBUTE, radiusString);
			parameters.addContent(ego);
		}
		DefaultReportStyle.ParameterNodesetList imageNodesets = reportStyle.getSphereOfInfluencePictureNodesets();
		Element imageNodesetsElement = new Element("egoNetworkPicture");
		// Writes either a useAllNodesets flag or one nodeSet child per selected nodeset. The
		// egoNetworkPicture element is added in both cases.
		if (imageNodesets.isUseAll()) {
			imageNodesetsElement.setAttribute("useAllNodesets", "true");
		} else {
			for (DefaultReportStyle.ParameterNodeset nodeset : imageNodesets) {
				imageNodesetsElement.addContent(createParameterNodesetElement("nodeSet", nodeset));
			}
		}
		parameters.addContent(imageNodesetsElement);
		if (reportStyle.isSphereOfInfluenceReturnNetwork()) {
			parameters.addContent(new Element("returnEgoNetworks"));
		}
		return parameters;
	}

	private Element getQapReportElement() {
		Element parameters = new Element(PARAMETERS);
		// ExtractorXml writes the graph extractor definitions straight into parameters, ahead of
		// the seed and the permutation count.
		new ExtractorXml().parse(parameters, reportStyle.getQapGraphExtractors());
		Element randomSeed = new Element("randomSeed");
		randomSeed.addContent(String.valueOf(reportStyle.getQapRandomSeed()));
		parameters.addContent(randomSeed);
		Element iterations = new Element("numberOfPermutations");
		iterations.addContent(String.valueOf(reportStyle.getQapNumberOfPermutations()));
		parameters.addContent(iterations);
		// Each selected analysis is an empty marker element; an unselected one is simply absent.
		if (reportStyle.getQapCorrelation()) {
			Element correlation = new Element("doCorrelation");
			parameters.addContent(correlation);
		}
		if (reportStyle.getQapYPermutation()) {
			Element regression = new Element("doYPermutationRegression");
			parameters.addContent(regression);
		}
		if (reportStyle.getQapDekker()) {
			Element dekker = new Element("doDekkerRegression");
			parameters.addContent(dekker);
		}
		if (reportStyle.isReturnRegressionData()) {
			Element returnRegressionData = new Element("returnRegressionData");
			parameters.addContent(returnRegressionData);
		}
		Element regressionModelsElement = new Element("regressionModels");
		// Each regression model becomes a model element whose linear and quadratic variable lists
		// are joined with a comma separator. The regressionModels element is written even when
		// there are no models.
		for (RegressionModelPanel.RegressionModelParameters parms : this.reportStyle.getQapRegressionModels()) {
			Element model = new Element("model");
			model.setAttribute("linearVars", StringUtils.concatenate(",", parms.linearVars));
			model.setAttribute("quadraticVars", StringUtils.concatenate(",", parms.quadraticVars));

			model.setAttribute("allCombinations", Boolean.toString(parms.allCombinations));
			regressionModelsElement.addContent(model);
		}
		parameters.addContent(regressionModelsElement);
		return parameters;
	}
	
	/**
	 * Parameters are written in this order: input, transform, one element per selected algorithm,
	 * optional diagram and membership outputs, groupQualityMetrics, further optional outputs, then
	 * the closing markers.
	 */
	private Element getSubgroupReportElement() {
		Element parameters = new Element(PARAMETERS);

		// Add the detailed input elements
		Element input = new Element(INPUT);
		// bimodal is always written as true or false, unlike most flags in this method, which
		// appear only when set.
		input.setAttribute("bimodal", Boolean.toString(reportStyle.isSubgroupBimodalAnalysis()));
		Element nodesetsToGroup = new Element("nodesetsToGroup");
		addNodesetElements(nodesetsToGroup, reportStyle.getSubgroupGroupingNodesets());
		input.addContent(nodesetsToGroup);
		// Either a single metaMatrix marker or the explicit input graphs is written, not both.
		if (reportStyle.isSubgroupCreateMetaMatrix()) {
			input.addContent(new Element("metaMatrix"));
		} else {
			addMatrixElements(input, reportStyle.getSubgroupInputGraphs());
		}
		parameters.addContent(input);

		Element transform = new Element(TRANSFORM);
		// transform is always added; when none of its options is chosen, it is empty.
		if (reportStyle.getSubgroupRemoveIsolates()) {
			transform.addContent(new Element(REMOVEISOLATES));
		}
		if (reportStyle.getSubgroupRemovePendants()) {
			transform.addContent(new Element(REMOVEPENDANTS));
		}
		if (reportStyle.getSubgroupSymmetrize()) {
			Element symmetrize = new Element(SYMMETRIZE);
			// The symmetrize method string is copied unchanged from the report style.
			symmetrize.setAttribute("method", reportStyle.getSubgroupSymmetrizeType());
			transform.addContent(symmetrize);
		}
		if (reportStyle.getSubgroupUseCoreComponent()) {
			Element coreComponent = new Element("coreComponent");
			transform.addContent(coreComponent);
		}
		parameters.addContent(transform);
		// Algorithms are written in the style's order. Each name is compared case-insensitively to
		// a SubgroupAlgorithm's toString. A name that matches no branch writes nothing, and a
		// repeated name writes its element twice.
		for (String clusteringAlgorithm : reportStyle.getSubgroupClusteringAlgorithms()) {
			if (clusteringAlgorithm.equalsIgnoreCase(SubgroupAlgorithm.GIRVAN_NEWMAN.toString())) {
				Element girvanNewman = new Element("girvanNewman");
				// numberOfGroups is written only when the group count is fixed; in automatic mode
				// the attribute is left out.
				if (!reportStyle.getSubgroupGirvanNewmanAutomaticNumberOfGroups()) {
					girvanNewman.setAttribute("numberOfGroups", String.valueOf(reportStyle.getSubgroupGirvanNewmanNumberOfGroups()));
				}
				parameters.addContent(girvanNewman);
			} else if (clusteringAlgorithm.equalsIgnoreCase(SubgroupAlgorithm.CONCOR.toString())) {
				Element concorElement = new Element(CONCOR.toString());
				// CONCOR writes explicit 'yes' or 'no' strings for rows and columns, plus the
				// number of levels.
				String rows = "no";
				if (reportStyle.getSubgroupConcorUseRows()) {
					rows = "yes";
				}
				concorElement.setAttribute(USEROWS, rows);
				String cols = "no";
				if (reportStyle.getSubgroupConcorUseCols()) {
					cols = "yes";
				}
				concorElement.setAttribute(USECOLS, cols);
				concorElement.setAttribute(LEVELS, String.valueOf(reportStyle.getSubgroupConcorLevels()));
				parameters.addContent(concorElement);
			} else if (clusteringAlgorithm.equalsIgnoreCase(SubgroupAlgorithm.NEWMAN.toString())) {
				Element newman = new Element(NEWMAN);
				if (!reportStyle.getSubgroupNewmanAutomaticNumberOfGroups()) {
					newman.setAttribute("numberOfGroups", String.valueOf(reportStyle.getSubgroupNewmanNumberOfGroups()));
				}
				parameters.addContent(newman);
			} else if (clusteringAlgorithm.equalsIgnoreCase(SubgroupAlgorithm.LOUVAIN.toString())) {
				Element louvain = new Element("louvain");
				louvain.setAttribute("examineNodesInRandomOrder", Boolean.toString(reportStyle.isSubgroupLouvainExamineNodesInRandomOrder()));
				parameters.addContent(louvain);
			} else if (clusteringAlgorithm.equalsIgnoreCase(SubgroupAlgorithm.LEIDEN.toString())) {
				Element leiden = new Element("leiden");
				// The Leiden random seed is written as a decimal long.
				leiden.setAttribute("randomSeed", Long.toString(reportStyle.getSubgroupLeidenRandomSeed()));
				parameters.addContent(leiden);
			} else if (clusteringAlgorithm.equalsIgnoreCase(SubgroupAlgorithm.JOHNSON.toString())) {
				Element johnson = new Element(JOHNSON);
				johnson.setAttribute("relationshipType", reportStyle.getSubgroupJohnsonRelationshipType());
				johnson.setAttribute("linkMethod", reportStyle.getSubgroupJohnsonLinkMethod());
				johnson.setAttribute("numberOfGroups", String.valueOf(reportStyle.getSubgroupJohnsonNumberOfGroups()));
				parameters.addContent(johnson);
			} else if (clusteringAlgorithm.equalsIgnoreCase(SubgroupAlgorithm.KMEANS.toString())) {
				Element kmeans = new Element("kmeans");
				// writeParameters adds the k-means settings, network usage, attributes and
				// measures onto this element.
				writeParameters(kmeans, reportStyle.getSubgroupKMeans());
				parameters.addContent(kmeans);
			} else if (clusteringAlgorithm.equalsIgnoreCase(SubgroupAlgorithm.SPECTRAL_ANALYSIS.toString())) {
				Element spectral = new Element("spectralAnalysis");
				// Spectral analysis writes its own eigenvector and affinity attributes, then
				// reuses the k-means writer for its clustering settings. Both getters must return
				// non-null objects, because toString is called on them.
				spectral.setAttribute("numberOfEigenvectors", reportStyle.getSubgroupSpectralAnalysisNumberOfEigenvectors().toString());
				spectral.setAttribute("useAffinityMatrix", reportStyle.isSubgroupSpectralAnalysisCreateAffinityMatrix().toString());
				writeParameters(spectral, reportStyle.getSubgroupSpectralAnalysisKmeansParameters());
				parameters.addContent(spectral);
			} else if (clusteringAlgorithm.equalsIgnoreCase(SubgroupAlgorithm.NEAREST_NEIGHBOR.toString())) {
				Element nearestNeighbor = new Element("nearestNeighbor");
				Graph similarityGraph = reportStyle.getSubgroupNearestNeighborSimilarityGraph();
				// The similarity graph and the attribute parameters are each optional, so
				// nearestNeighbor may be written empty.
				if (similarityGraph != null) {
					Element graphElement = new Element("similarityGraph");
					graphElement.setAttribute(ID, similarityGraph.getId());
					nearestNeighbor.addContent(graphElement);
				}
				if (reportStyle.getSubgroupNearestNeighborAttributeParameters() != null) {
					addAttributesElement(nearestNeighbor, "attributes", reportStyle.getSubgroupNearestNeighborAttributeParameters());
				}
				parameters.addContent(nearestNeighbor);
			} else if (clusteringAlgorithm.equalsIgnoreCase(SubgroupAlgorithm.ATTRIBUTE.toString())) {
				// The tag is the lowercased enum string, so it follows SubgroupAlgorithm's
				// toString rather than a fixed constant.
				Element attributeAlgorithm = new Element(SubgroupAlgorithm.ATTRIBUTE.toString().toLowerCase());
				attributeAlgorithm.setAttribute("id", reportStyle.getSubgroupAttributeId());
				parameters.addContent(attributeAlgorithm);
			} else if (clusteringAlgorithm.equalsIgnoreCase(SubgroupAlgorithm.COMPONENTS.toString())) {
				Element componentAlgorithm = new Element(SubgroupAlgorithm.COMPONENTS.toString().toLowerCase());
				// combineIsolates appears only as 'yes'; when it is not set, the attribute is
				// absent.
				if (reportStyle.getSubgroupComponentsCombineIsolates()) {
					componentAlgorithm.setAttribute("combineIsolates", "yes");
				}
				parameters.addContent(componentAlgorithm);
			} else if (clusteringAlgorithm.equalsIgnoreCase(SubgroupAlgorithm.KFOG.toString())) {
				DefaultReportStyle.FogParameters fogParameters = reportStyle.getSubgroupKFogParameters();
				// kFog and alphaFog share the tree attributes from createFogElement, then add
				// their own: a group count for kFog, and alpha and iterations for alphaFog.
				Element kFogAlgorithm = createFogElement("kFog", fogParameters);
				kFogAlgorithm.setAttribute("numberOfGroups", Integer.toString(fogParameters.groupCount));
				parameters.addContent(kFogAlgorithm);
			} else if (clusteringAlgorithm.equalsIgnoreCase(SubgroupAlgorithm.ALPHAFOG.toString())) {
				DefaultReportStyle.FogParameters fogParameters = reportStyle.getSubgroupAlphaFogParameters();
				Element alphaFogAlgorithm = createFogElement("alphaFog", fogParameters);
				alphaFogAlgorithm.setAttribute("alpha", Float.toString(fogParameters.alpha));
				alphaFogAlgorithm.setAttribute("iterations", Integer.toString(fogParameters.iterations));
				parameters.addContent(alphaFogAlgorithm);
			} else if (clusteringAlgorithm.equalsIgnoreCase(SubgroupAlgorithm.LATENT_SEMANTIC_ANALYSIS.toString())) {
				// The LSA and LDA branches write nothing when their parameters are null, so a
				// selected topic algorithm may leave no element.
				TopicAnalysisParameters lsaParameters = reportStyle.getSubgroupLsaParameters();
				if (lsaParameters != null) {
					parameters.addContent(createLsaElement(lsaParameters));
				}
			} else if (clusteringAlgorithm.equalsIgnoreCase(SubgroupAlgorithm.LATENT_DIRICHLET_ALLOCATION.toString())) {
				TopicAnalysisParameters ldaParameters = reportStyle.getSubgroupLdaParameters();
				if (ldaParameters != null) {
					parameters.addContent(createLdaElement(ldaParameters));
				}
			} else if (clusteringAlgorithm.equalsIgnoreCase(SubgroupAlgorithm.GRAPH_PATTERNS.toString())) {
				// Pattern-based grouping reuses the motifs element built for the local patterns
				// report.
				GraphPatternAlgorithmParameters graphPatternParameters = reportStyle.getSubgroupPatternsParameters();
				if (graphPatternParameters != null) {
					parameters.addContent(createGraphPatternAlgorithmsElement(graphPatternParameters));
				}
			} else if (clusteringAlgorithm.equalsIgnoreCase(SubgroupAlgorithm.K_CORES.toString())) {
				Element kCoresAlgorithm = new Element("kcores");
				parameters.addContent(kCoresAlgorithm);
			} else if (clusteringAlgorithm.equalsIgnoreCase(SubgroupAlgorithm.DENSE_SUBGRAPHS.toString())) {
				Element denseSubgraphs = new Element("denseSubgraphs");
				// All four dense-subgraph values come from one control object. The size and
				// density getters must return non-null objects, because toString is called on
				// them.
				denseSubgraphs.setAttribute("minimumSize", reportStyle.getSubgroupDenseSubgraphControl().getMinimumNodeSize().toString());
				denseSubgraphs.setAttribute("minimumDensity", reportStyle.getSubgroupDenseSubgraphControl().getMinimumDensity().toString());
				denseSubgraphs.setAttribute("printSubgraphDistribution", Boolean.toString(reportStyle.getSubgroupDenseSubgraphControl().isPrintSubgraphDistribution()));
				denseSubgraphs.setAttribute("printJoins", Boolean.toString(reportStyle.getSubgroupDenseSubgraphControl().isPrintJoins()));
				parameters.addContent(denseSubgraphs);
			} else if (clusteringAlgorithm.equalsIgnoreCase(SubgroupAlgorithm.CO_CLUSTER.toString())) {
				Element coCluster = new Element("coCluster");
				coCluster.setAttribute("examineNodesInRandomOrder", Boolean.toString(reportStyle.isSubgroupCoClusterExamineNodesInRandomOrder()));
				parameters.addContent(coCluster);
			}
		}
		// The block model carries its method; the other diagram and membership outputs are empty
		// marker elements.
		if (reportStyle.getSubgroupCreateBlockDiagram()) {
			Element blockModel = new Element(BLOCKMODEL);
			blockModel.setAttribute(METHOD_ATTRIBUTE, reportStyle.getSubgroupBlockModelMethod());
			parameters.addContent(blockModel);
		}
		if (reportStyle.getSubgroupCreateHierarchicalClusteringDiagram()) {
			Element dendrogram = new Element(HIERARCHICAL_CLUSTERING_DIAGRAM);
			parameters.addContent(dendrogram);
		}
		if (reportStyle.getSubgroupCreateGroupMembership()) {
			Element groupMembership = new Element(GROUP_MEMBERSHIP);
			parameters.addContent(groupMembership);
		}
		// groupQualityMetrics is always written. Each selected metric adds a 'true' attribute and
		// unselected ones are absent, so with none chosen the element is empty.
		Element groupQualityMetrics = new Element("groupQualityMetrics");
		if (reportStyle.isSubgroupQualityMetricNewmanModularity()) {
			groupQualityMetrics.setAttribute("newmanModularity", "true");
		}
		if (reportStyle.isSubgroupQualityMetricDunnIndex()) {
			groupQualityMetrics.setAttribute("dunnIndex", "true");
		}
		if (reportStyle.isSubgroupQualityMetricDaviesBouldinIndex()) {
			groupQualityMetrics.setAttribute("daviesBouldinIndex", "true");
		}
		parameters.addContent(groupQualityMetrics);
		if (reportStyle.getSubgroupCreateGroupCoMembership()) {
			Element groupCoMembership = new Element(GROUP_COMEMBERSHIP);
			parameters.addContent(groupCoMembership);
		}
		if (reportStyle.getSubgroupCreateDendrogram()) {
			Element dendrogram = new Element(DENDROGRAM);
			parameters.addContent(dendrogram);
		}
		if (reportStyle.getSubgroupCreateMeasureValueDistribution()) {
			Element measureValueDistribution = new Element("measureValueDistribution");
			parameters.addContent(measureValueDistribution);
		}
		// attributeValueDistribution is written only when at least one attribute id is chosen,
		// with one attribute child per id.
		if (reportStyle.getSubgroupCreateAttributeValueIds().size() > 0) {
			Element attributeValueGraphs = new Element(ATTRIBUTE_VALUE_DISTRIBUTION);
			for (String attributeId : reportStyle.getSubgroupCreateAttributeValueIds()) {
				attributeValueGraphs.addContent(new Element("attribute").setAttribute("id", attributeId));
			}
			parameters.addContent(attributeValueGraphs);
		}
		
		// Each of the three closing markers is written only when its own flag is set.
		if (reportStyle.isAddSubgroupAttributeToInput()) {
			parameters.addContent(new Element("addSubgroupAttributeToInputNetwork"));
		}
		if (reportStyle.isAddSubgroupNetworkToInput()) {
			parameters.addContent(new Element("addSubgroupsToInputNetwork"));
		}
		if (reportStyle.getSubgroupReturnSubgroupNetwork()) {
			parameters.addContent(new Element("returnSubgroupNetwork"));
		}
		return parameters;
	}

	/**
	 * Writes k-means settings onto an existing parent, so the same attributes and children serve
	 * both the kmeans and spectralAnalysis elements. Enum-valued settings are written through
	 * their tag names.
	 */
	private void writeParameters(Element parent, DefaultReportStyle.KMeansParameters kMeansParameters) {
		parent.setAttribute("initializeType", kMeansParameters.initializeType.getTagName());
		parent.setAttribute("clusterMethod", kMeansParameters.clusterMethod.getTagName());
		parent.setAttribute("numberOfGroups", String.valueOf(kMeansParameters.numberOfGroups));
		// The network child always carries usage, fullyDense and weight. nearestNeighborCount is
		// added only when nearest-neighbor network data is used.
		Element network = new Element("network");
		network.setAttribute("usage", kMeansParameters.networkDataUsage.getTagName());
		network.setAttribute("fullyDense", Boolean.toString(kMeansParameters.useFullyDenseNetworkData));
		if (kMeansParameters.useNearestNeighborNetworkData) {
			network.setAttribute("nearestNeighborCount", Integer.toString(kMeansParameters.nearestNeighborCount));
		}
		network.setAttribute("weight", Double.toString(kMeansParameters.networkWeight));
		parent.addContent(network);
		// Attribute children and then the measures element follow network: one attribute per id
		// and one measure per OraMeasure, in list order.
		for (String attId : kMeansParameters.attributeIds) {
			parent.addContent(new Element("attribute").setAttribute("id", attId));
		}
		Element measures = new Element("measures");
		measures.setAttribute("computeOnMetaMatrix", Boolean.toString(kMeansParameters.computeMeasuresOnMetaMatrix));
		for (OraMeasure measure : kMeansParameters.measures) {
			measures.addContent(new Element(MEASURE).setAttribute(ID, measure.getId()));
		}
		parent.addContent(measures);
	}

	/**
	 * Builds only the attributes shared by both fog variants. Callers add the variant-specific
	 * attributes before attaching the element.
	 */
	private Element createFogElement(String fogTagName, DefaultReportStyle.FogParameters fogParameters) {
		Element fogElement = new Element(fogTagName);
		fogElement.setAttribute("clusterSourceNodes", Boolean.toString(fogParameters.clusterSourceNodes));
		fogElement.setAttribute("treeSize", Integer.toString(fogParameters.treeSize));
		fogElement.setAttribute("treesPerNode", Integer.toString(fogParameters.treesPerNode));
		return fogElement;
	}

	/**
	 * unionByThirds comes first. Explicit matrices and nodesets are written only when the whole
	 * meta-network is not used; otherwise both lists are left out.
	 */
	private Element getAllMeasuresReportElement() {
		Element parameters = new Element(PARAMETERS);
		addUnionByThirdsElement(parameters);
		if (!reportStyle.isAllMeasuresCreateMetaMatrix()) {
			Element matrices = new Element("matrices");
			addMatrixElements(matrices, reportStyle.getAllMeasuresGraphs());
			parameters.addContent(matrices);
			Element nodesets = new Element("nodesets");
			addNodesetElements(nodesets, reportStyle.getAllMeasuresNodesets());
			parameters.addContent(nodesets);
		}
		// A ranked-entity block is written only for a positive count. It starts from a new
		// RankedEntityParameters, so every field other than the count keeps the value that class's
		// constructor sets.
		if (reportStyle.getAllMeasuresNumberOfTopRanked() > 0) {
			DefaultReportStyle.RankedEntityParameters rankedParameters = new DefaultReportStyle.RankedEntityParameters();
			rankedParameters.numberOfRankedEntities = reportStyle.getAllMeasuresNumberOfTopRanked();
			addRankedEntityElements(parameters, rankedParameters);
		}
		return parameters;
	}

	/**
	 * Order: unionByThirds, ranked entities, the five analysis markers, kCentrality, then the two
	 * creation markers. Each marker appears only when its flag is set.
	 */
	private Element getKeyEntityReportElement() {
		Element parameters = new Element(PARAMETERS);
		addUnionByThirdsElement(parameters);
		addRankedEntityElements(parameters, reportStyle.getKeyEntityRankedEntityParameters());
		if (reportStyle.getKeyEntityWhoAnalysis()) {
			parameters.addContent(new Element("whoAnalysis"));
		}
		if (reportStyle.getKeyEntityHowAnalysis()) {
			parameters.addContent(new Element("howAnalysis"));
		}
		if (reportStyle.getKeyEntityWhatAnalysis()) {
			parameters.addContent(new Element("whatAnalysis"));
		}
		if (reportStyle.getKeyEntityWhereAnalysis()) {
			parameters.addContent(new Element("whereAnalysis"));
		}
		if (reportStyle.getKeyEntityWhyAnalysis()) {
			parameters.addContent(new Element("whyAnalysis"));
		}
		// kCentrality is written only for a positive radius; a zero or negative radius means no
		// element.
		if (reportStyle.getKeyEntityKCentralityRadius() > 0) {
			Element kCentrality = new Element("kCentrality");
			kCentrality.setAttribute("radius", String.valueOf(reportStyle.getKeyEntityKCentralityRadius()));
			parameters.addContent(kCentrality);
		}
		if (reportStyle.getKeyEntityCreateImplicitLocationNetworks()) {
			parameters.addContent(new Element("createImplicitLocationNetworks"));
		}
		if (reportStyle.isKeyEntityCreateNetworkPictures()) {
			parameters.addContent(new Element("createNetworkPictures"));
		}
		return parameters;
	}
	
	/**
	 * Management shares the union-by-thirds and ranked-entity blocks with key entity and adds one
	 * optional marker.
	 */
	private Element getManagementReportElement() {
		Element parameters = new Element(PARAMETERS);
		addUnionByThirdsElement(parameters);
		addRankedEntityElements(parameters, reportStyle.getManagementRankedEntityParameters());
		if (reportStyle.isManagementReturnAvailabilityGraphs()) {
			parameters.addContent(new Element("returnRoleAvailabilityGraphs"));
		}
		return parameters;
	}

	private Element getCommunicationAssessmentReportElement() {
		Element parameters = new Element(PARAMETERS);
		addRankedEntityElements(parameters, reportStyle.getCommunicationAssessmentRankedEntityParameters());
		return parameters;
	}

	/**
	 * lossyCount and the final dynamicAnalysis marker are always written. Every other child
	 * depends on a flag or on a non-empty anchor id.
	 */
	private Element getNetworkDistributionReportElement() {
		Element parameters = new Element(PARAMETERS);
		addRankedEntityElements(parameters, reportStyle.getNetworkDistributionNumberOfRankedEntityParameters());
		
		Element lossyCount = new Element("lossyCount");
		lossyCount.setText(String.valueOf(reportStyle.getNetworkDistributionLossyCount()));
		parameters.addContent(lossyCount);
		
		if (reportStyle.isNetworkDistributionComputeSymmetricDifferences()) {
			parameters.addContent(new Element("computeSymmetricDifferences"));
		}
		
		if (reportStyle.isNetworkDistributionReturnSymmetricDifferences()) {
			parameters.addContent(new Element("returnSymmetricDifferences"));
		}
		
		if (reportStyle.isNetworkDistributionSaveSymmetricDifferences()) {
			parameters.addContent(new Element("saveSymmetricDifferences"));
		}
		
		String anchorId = reportStyle.getNetworkDistributionAnchorId();
		// The anchor id must be non-null, because isEmpty is called on it. An empty id means no
		// anchorNetwork; otherwise includeInUnion is written as true or false.
		if (!anchorId.isEmpty()) {
			Element anchorNetwork = new Element("anchorNetwork");			
			anchorNetwork.setAttribute("id", reportStyle.getNetworkDistributionAnchorId());
			anchorNetwork.setAttribute("includeInUnion", Boolean.toString(reportStyle.getNetworkDistributionIncludeAnchorInUnion()));
			parameters.addContent(anchorNetwork);
		}
		
		if (reportStyle.isNetworkDistributionReturnSpecialtyNetworks()) {
			parameters.addContent(new Element("returnSpecialtyNetworks"));					
		}
		
		if (reportStyle.getNetworkDistributionIsComputeAllPairsDistances()) {
			parameters.addContent(new Element("computeAllPairsDistances"));
		}
		
		if (reportStyle.isNetworkDistributionReturnDistanceNetwork()) {
			parameters.addContent(new Element("returnDistanceNetwork"));
		}
		
		if (reportStyle.isNetworkDistributionCreateNetworkPictures()) {
			parameters.addContent(new Element("createNetworkPictures"));
		}
		
		parameters.addContent(new Element("dynamicAnalysis"));
		
		return parameters;
	}

	private Element getAssessChangeInPlanReportElement() {
		Element parameters = new Element(PARAMETERS);
		addRankedEntityElements(parameters, reportStyle.getAssessChangeInPlanRankedEntityParameters());
		
		// Unlike the network distribution report, the anchor is always written here, with
		// includeInUnion fixed to false.
		Element anchorNetwork = new Element("anchorNetwork");			
		anchorNetwork.setAttribute("id", reportStyle.getAssessChangeInPlanAnchorId());
		anchorNetwork.setAttribute("includeInUnion", "false");
		parameters.addContent(anchorNetwork);
		
		return parameters;
	}

	private Element getMedicalHealthReportElement() {
		Element parameters = new Element(PARAMETERS);
		addRankedEntityElements(parameters, reportStyle.getMedicalHealthRankedEntityParameters());
		return parameters;
	}
	
	private Element getBeliefPropagationReportElement() {
		Element parameters = new Element(PARAMETERS);
		addRankedEntityElements(parameters, reportStyle.getBeliefPropagationRankedEntityParameters());
		
		// interaction nodesets
		Element interactions = new Element("interactions");
		// The nodeset list must be non-null. Each entry becomes a nodeset child of interactions,
		// carrying its type when non-empty and its id.
		List<DefaultReportStyle.ParameterNodeset> nodesetList = reportStyle.getBeliefPropagationNodesetList();
		for (DefaultReportStyle.ParameterNodeset parameterNodeset : nodesetList) {
			interactions.addContent(createParameterNodesetElement("nodeset", parameterNodeset));
		}

		// the interactions are only written as part of the Friedkin settings
		if (reportStyle.isBeliefPropagationFriedkin()) {
			Element friedkin = new Element("friedkin");
			friedkin.setAttribute("maxIterations", Integer.toString(reportStyle.getBeliefPropagationFriedkinMaxIterations()));
			friedkin.setAttribute("alpha", Double.toString(reportStyle.getBeliefPropagationFriedkinAlpha()));
			friedkin.addContent(interactions);
			parameters.addContent(friedkin);
		}

		// add belief nodes: either automatically or manually
		Element beliefNodes = new Element("beliefNodes");
		// Automatic mode writes the belief nodeset and the number of nodes to compute. Manual mode
		// writes one belief child per chosen node. beliefNodes is added in both cases and is empty
		// when the manual list is empty.
		if (reportStyle.isBeliefPropagationAutomaticallyComputeBeliefNodes()) {
			Element automatic = new Element("automatic");
			DefaultReportStyle.ParameterNodeset parameterNodeset = reportStyle.getBeliefPropagationBeliefNodeset();
			automatic.addContent(createParameterNodesetElement("beliefNodeset", parameterNodeset));
			automatic.addContent(new Element("numberOfNodes").setText(String.valueOf(reportStyle.getBeliefPropagationAutomaticallyComputeNumberOfNodes())));
			beliefNodes.addContent(automatic);
		} else {
			List<DefaultReportStyle.ParameterNode> parameterNodes = this.reportStyle.getBeliefPropagationBeliefNodeList();
			for (DefaultReportStyle.ParameterNode parameterNode : parameterNodes) {
				beliefNodes.addContent(createParameterNodeElement("belief", parameterNode));
			}
		}
		parameters.addContent(beliefNodes);

		return parameters;
	}
	
	private Element getPublicHealthReportElement() {
		Element parameters = new Element(PARAMETERS);
		// The partition attribute is written only for a non-empty id, always with an empty value.
		// decimalPrecision is always written, as element text.
		addAttributeElement(parameters, "partitionAttribute", reportStyle.getPublicHealthAttributeId(), "");
		if (reportStyle.isPublicHealthStrongestTiesData()) {
			parameters.addContent(new Element("strongestTiesData"));
		}
		parameters.addContent(new Element("decimalPrecision").setText(Integer.toString(reportStyle.getPublicHealthDecimalPrecision())));
		return parameters;
	}
	
	private Element getCommunicatorsReportElement() {
		Element parameters = new Element(PARAMETERS);
		// Ranked entities come before the communicator graphs, which are written as matrix
		// elements.
		addRankedEntityElements(parameters, reportStyle.getCommunicatorsRankedEntityParameters());
		addMatrixElements(parameters, reportStyle.getCommunicatorsGraphs());
		return parameters;
	}

	private Element getSemanticNetworkReportElement() {
		Element parameters = new Element(PARAMETERS);
		// Ranked entities, semantic analysis and the tail method come first. The last two are each
		// skipped when their parameters are null.
		addRankedEntityElements(parameters, reportStyle.getSemanticNetworkRankedEntityParameters());
		addSemanticElements(parameters, reportStyle.getSemanticNetworkParameters());
		addDistributionTailElements(parameters, reportStyle.getSemanticNetworkDistributionTailParameters());

		if (reportStyle.isSemanticNetworkComputeHammingDistances()) {
			Element hamming = new Element("computeHammingDistances");
			parameters.addContent(hamming);
		}

		// centralGraphs appears only when at least one value is given, with one centralGraph per
		// value in list order.
		List<String> values = reportStyle.getSemanticNetworkCentralGraphValues();
		if (values.size() > 0) {
			Element centralGraphsElement = new Element("centralGraphs");
			for (int x = 0; x < values.size(); ++x) {
				Element centralGraph = new Element("centralGraph");
				centralGraph.setAttribute("value", values.get(x));
				centralGraphsElement.addContent(centralGraph);
			}
			parameters.addContent(centralGraphsElement);
			// returnGraphs is set after the element is attached. JDOM elements stay mutable, so
			// the attribute still reaches the output.
			if (reportStyle.isSemanticNetworkReturnCentralGraphs()) {
				centralGraphsElement.setAttribute("returnGraphs", "true");
			}
		}

		return parameters;
	}

	/**
	 * Same shape as the first three blocks of the semantic network report, without the Hamming or
	 * central-graph parts.
	 */
	private Element getCommunicativePowerReportElement() {
		Element parameters = new Element(PARAMETERS);
		addRankedEntityElements(parameters, reportStyle.getCommunicativePowerRankedEntityParameters());
		addSemanticElements(parameters, reportStyle.getCommunicativePowerSemanticParameters());
		addDistributionTailElements(parameters, reportStyle.getCommunicativePowerDistributionTailParameters());
		return parameters;
	}

	private Element getContentAnalysisReportElement() {
		Element parameters = new Element(PARAMETERS);
		addRankedEntityElements(parameters, reportStyle.getContentAnalysisRankedEntityParameters());
		addSemanticElements(parameters, reportStyle.getContentAnalysisSemanticParameters());
		// Content analysis adds only a returnSemanticNetwork marker after the shared ranked and
		// semantic blocks.
		if (reportStyle.isContentAnalysisReturnSemanticNetwork()) {
			Element semanticNetwork = new Element("returnSemanticNetwork");
			parameters.addContent(semanticNetwork);
		}
		return parameters;
	}

	/**
	 * Null semantic parameters add nothing. Otherwise the three nodesets and three graphs are
	 * written under role-specific tags, each skipped when null, followed by conceptFrequency.
	 */
	private static void addSemanticElements(Element parent, DefaultReportStyle.SemanticParameters sem) {
		if (sem == null) {
			return;
		}
		Element semanticAnalysisElement = new Element("semanticAnalysis");
		addNodesetElement(semanticAnalysisElement, "conceptNodeset", sem.conceptNodeset);
		addNodesetElement(semanticAnalysisElement, "documentNodeset", sem.documentNodeset);
		addNodesetElement(semanticAnalysisElement, "authorNodeset", sem.authorNodeset);
		addGraphElement(semanticAnalysisElement, "semanticSharedDocumentGraph", sem.semanticSharedDocumentGraph);
		addGraphElement(semanticAnalysisElement, "conceptByDocumentGraph", sem.conceptByDocumentGraph);
		addGraphElement(semanticAnalysisElement, "conceptByAuthorGraph", sem.conceptByAuthorGraph);
		Element conceptFrequency = new Element("conceptFrequency");
		// Concept frequency comes from exactly one source. It is computeFromNetwork='true' when
		// derived from the concept-by-document graph, and otherwise the id of the attribute that
		// holds it.
		if (sem.isComputeConceptFrequencyFromConceptByDocumentGraph) {
			conceptFrequency.setAttribute("computeFromNetwork", "true");
		} else {
			conceptFrequency.setAttribute("attributeId", sem.conceptFrequencyAttributeId);
		}
		semanticAnalysisElement.addContent(conceptFrequency);
		parent.addContent(semanticAnalysisElement);
	}

	private Element getInfluenceNetReportElement() {
		Element parameters = new Element(PARAMETERS);
		// The influence network writes its ranking depth as a plain numberOfRankedEntities element
		// instead of the fuller rankedEntities block.
		addNumberOfRankedEntitiesElement(parameters, reportStyle.getInfluenceNetNumberOfRankedEntities());

		if (reportStyle.getInfluenceNetTransform()) {
			Element transform = new Element("createInfluenceNetwork");
			parameters.addContent(transform);
		}
		if (reportStyle.getInfluenceNetSave()) {
			Element save = new Element("saveInfluenceNetwork");
			parameters.addContent(save);
		}

		return parameters;
	}

	private Element getKeyChangeReportElement() {
		Element parameters = new Element(PARAMETERS);
		addRankedEntityElements(parameters, reportStyle.getKeyChangeRankedEntityParameters());
		return parameters;
	}

	private Element getSimmelianTiesReportElement() {
		Element parameters = new Element(PARAMETERS);
		addMatrixElements(parameters, reportStyle.getSimmelianGraphs());
		// partitionsToCreate is always written. Each chosen partition adds a 'yes' attribute, so
		// with none chosen the element has no attributes.
		Element parts = new Element("partitionsToCreate");
		if (reportStyle.getSimmelianDoAsymmetric()) {
			parts.setAttribute("asymmetric", "yes");
		}
		if (reportStyle.getSimmelianDoSymmetric()) {
			parts.setAttribute("soleSymmetric", "yes");
		}
		if (reportStyle.getSimmelianDoSimmelian()) {
			parts.setAttribute("simmelian", "yes");
		}
		parameters.addContent(parts);

		if (reportStyle.getSimmelianReturnPartitionGraphs()) {
			parameters.addContent(new Element("returnPartitionNetworks"));
		}
		return parameters;
	}

	private Element getStatisticalNetworkReportElement() {
		Element parameters = new Element(PARAMETERS);
		// <measures>
		Element measures = new Element("measures");
		// Measures are built from the measuresModel field. The id list must be non-null, and each
		// id gives one measure element through OraScriptXml.
		List<String> measureIds = reportStyle.getStatisticalNetworkMonitoringMeasureIds();
		for (String measureId : measureIds) {
			measures.addContent(OraScriptXml.createMeasureElement(measuresModel, measureId));
		}
		parameters.addContent(measures);
		// <matrix/>
		Graph graph = reportStyle.getStatisticalNetworkMonitoringGraph();
		// The monitored graph is optional; a null graph writes no matrix element.
		if (graph != null) {
			parameters.addContent(createMatrixElement(graph));
		}
		// Shewhart and CUSUM are independent and may both appear, and each repeats the shared
		// number of control networks. All numeric getters here must return non-null objects,
		// because toString is called on them.
		if (reportStyle.getStatisticalNetworkMonitoringShewhart()) {
			Element shewhart = new Element("shewhart");
			shewhart.setAttribute("riskLevel", reportStyle.getStatisticalNetworkMonitoringRiskValue().toString());
			shewhart.setAttribute("numberOfControlNetworks", reportStyle.getStatisticalNetworkMonitoringNumberOfControlNetworks().toString());
			parameters.addContent(shewhart);
		}
		if (reportStyle.getStatisticalNetworkMonitoringCusum()) {
			Element cusum = new Element("cusum");
			cusum.setAttribute("standardizedChange", reportStyle.getStatisticalNetworkMonitoringStandardizedChange().toString());
			cusum.setAttribute("decisionInterval", reportStyle.getStatisticalNetworkMonitoringDecisionInterval().toString());
			cusum.setAttribute("numberOfControlNetworks", reportStyle.getStatisticalNetworkMonitoringNumberOfControlNetworks().toString());
			parameters.addContent(cusum);
		}
		return parameters;
	}

	private Element getPartOfSpeechReportElement() {
		Element parameters = new Element(PARAMETERS);
		addRankedEntityElements(parameters, reportStyle.getPartOfSpeechRankedEntityParameters());

		// Both attribute ids are written unconditionally, even when empty.
		Element frequency = new Element("frequencyAttribute");
		frequency.setAttribute("id", reportStyle.getPartOfSpeechFrequencyAttributeId());
		parameters.addContent(frequency);
		Element pos = new Element("partOfSpeechAttribute");
		pos.setAttribute("id", reportStyle.getPartOfSpeechAttributeId());
		parameters.addContent(pos);
		if (reportStyle.getPartOfSpeechCreateNetworks()) {
			parameters.addContent(new Element("returnPartsOfSpeechNetwork"));
		}
		return parameters;
	}
	
	private Element getCustomReportElement(ReportData reportData) {
		Element parameters = new Element(PARAMETERS);
		// When the report data holds no custom report, the parameters element stays empty.
		if (reportData.isCustomReport()) {
			CustomReport customReport = reportData.getCustomReport();
			parameters.addContent(new Element("title").setText(customReport.getName()));
			parameters.addContent(new Element("description").setText(customReport.getDescription()));

			// Only the ranking depth is taken from the custom report. A new RankedEntityParameters
			// supplies every other ranked setting from its constructor.
			DefaultReportStyle.RankedEntityParameters parms = new DefaultReportStyle.RankedEntityParameters();
			parms.numberOfRankedEntities = customReport.getNumberOfRankedNodes();

			addRankedEntityElements(parameters, parms);
		}
		return parameters;
	}
	
	private Element getLocalPatternsReportElement() {
		Element parameters = new Element(PARAMETERS);

		Element sourceGraph = new Element("graph");
		// Order: source graph, motifs, then the optional ego search, all-egos search and return
		// markers.
		sourceGraph.setAttribute("id", reportStyle.getLocalPatternsGraphId());
		parameters.addContent(sourceGraph);
		parameters.addContent(createGraphPatternAlgorithmsElement(reportStyle.getLocalPatternsAlgorithmParameters()));
		// Single mode and all mode are checked separately, so both searches can be requested at
		// once.
		if (reportStyle.getLocalPatternsSingleMode()) {
			Element findPatternsForEgos = new Element("findPatternsForEgos");
			Element ego = new Element("ego");
			ego.setAttribute("id", reportStyle.getLocalPatternsEgoId());
			findPatternsForEgos.addContent(ego);
			parameters.addContent(findPatternsForEgos);
		}
		if (reportStyle.getLocalPatternsAllMode()) {
			Element findEgosWithPattern = new Element("findEgosWithPattern");
			parameters.addContent(findEgosWithPattern);
		}
		if (reportStyle.getLocalPatternsReturnNetworks()) {
			Element returnPatternNetworks = new Element("returnPatternNetworks");
			parameters.addContent(returnPatternNetworks);
		}
		return parameters;
	}

	/**
	 * Each enabled motif adds one child with its size, density or length thresholds. Disabled
	 * motifs are absent, so with none enabled the motifs element is empty.
	 */
	private Element createGraphPatternAlgorithmsElement(GraphPatternAlgorithmParameters graphPatternParameters) {
		Element motifsElement = new Element("motifs");

		if (graphPatternParameters.runClique) {
			Element cliqueMotif = new Element("clique");
			cliqueMotif.setAttribute("minSize", Integer.toString(graphPatternParameters.minCliqueSize));
			motifsElement.addContent(cliqueMotif);
		}
		if (graphPatternParameters.runHiddenClique) {
			Element hiddenCliqueMotif = new Element("hiddenClique");
			hiddenCliqueMotif.setAttribute("minSize", Integer.toString(graphPatternParameters.minHiddenCliqueSize));
			motifsElement.addContent(hiddenCliqueMotif);
		}
		if (graphPatternParameters.runStar) {
			Element starMotif = new Element("star");
			starMotif.setAttribute("minSize", Integer.toString(graphPatternParameters.minStarSize));
			motifsElement.addContent(starMotif);
		}

		if (graphPatternParameters.runCheckerboard) {
			Element checkerboardMotif = new Element("checkerboard");
			checkerboardMotif.setAttribute("minTileSize", Integer.toString(graphPatternParameters.minCheckerboardTileSize));
			// Densities are written with Double.toString, so 0.5 becomes '0.5'. Sizes and counts
			// use Integer.toString.
			checkerboardMotif.setAttribute("minTileDensity", Double.toString(graphPatternParameters.minCheckerboardDensity));
			checkerboardMotif.setAttribute("minTiles", Integer.toString(graphPatternParameters.minCheckerboardTiles));
			motifsElement.addContent(checkerboardMotif);
		}

		if (graphPatternParameters.runBallAndChain) {
			Element ballAndChainMotif = new Element("ballAndChain");
			ballAndChainMotif.setAttribute("minBallSize", Integer.toString(graphPatternParameters.minChainBallSize));
			ballAndChainMotif.setAttribute("minBallDensity", Double.toString(graphPatternParameters.minChainBallDensity));
			ballAndChainMotif.setAttribute("minChainLength", Integer.toString(graphPatternParameters.minChainLength));
			motifsElement.addContent(ballAndChainMotif);
		}
		// A cycle carries both a minimum and a maximum size, unlike the other motifs, which carry
		// only minimums.
		if (graphPatternParameters.runCycle) {
			Element cycle = new Element("cycle");
			cycle.setAttribute("minSize", Integer.toString(graphPatternParameters.minCycleSize));
			cycle.setAttribute("maxSize", Integer.toString(graphPatternParameters.maxCycleSize));
			motifsElement.addContent(cycle);
		}
		if (graphPatternParameters.runMinimumSpanningTree) {
			Element tree = new Element("minimumSpanningTree");
			motifsElement.addContent(tree);
		}
		return motifsElement;
	}

	private Element getNetworkAnalysisReportElement() {
		Element parameters = new Element(PARAMETERS);
		// Output order: unionByThirds, ranked entities, four optional markers, measureParameters,
		// then input.
		addUnionByThirdsElement(parameters);
		addRankedEntityElements(parameters, reportStyle.getCommonMeasuresRankedEntityParameters());
		if (reportStyle.isCommonMeasuresCreateNetworkPictures()) {
			parameters.addContent(new Element("createNetworkPictures"));
		}
		if (reportStyle.isCommonMeasuresCreateRankedNodeTables()) {
			parameters.addContent(new Element("createRankedNodeTables"));
		}
		if (reportStyle.isCommonMeasuresCreateTopNodeTables()) {
			parameters.addContent(new Element("createTopNodeTables"));
		}
		if (reportStyle.isCommonMeasuresReturnDyadLevelGraphs()) {
			parameters.addContent(new Element("returnDyadLevelGraphs"));
		}
		Element queryParameters = new Element("measureParameters");
		// The three measure query strings are copied unchanged from the report style.
		queryParameters.setAttribute("category", reportStyle.getCommonMeasuresCategory());
		queryParameters.setAttribute("inputGraphQuantity", reportStyle.getCommonMeasuresInputGraphQuantity());
		queryParameters.setAttribute("inputGraphType", reportStyle.getCommonMeasuresInputGraphType());
		parameters.addContent(queryParameters);
		Element input = new Element(INPUT);
		// Either a metaMatrix marker or the chosen input graphs goes under input.
		if (reportStyle.isCommonMeasuresEntireMetaMatrix()) {
			input.addContent(new Element("metaMatrix"));
		} else {
			addMatrixElements(input, reportStyle.getCommonMeasuresInputGraphs());
		}
		parameters.addContent(input);
		return parameters;
	}

	private Element getKCentralityReportElement() {
		Element parameters = new Element(PARAMETERS);

		// The picture marker is written first. radiusValues is added before input even though
		// input is built earlier, so the output reads radiusValues, then input.
		if (reportStyle.isKCentralityCreateNetworkPictures()) {
			parameters.addContent(new Element("createNetworkPictures"));
		}

		Element input = new Element(INPUT);
		addMatrixElements(input, reportStyle.getKCentralityInputGraphs());

		Element radiusValues = new Element("radiusValues");
		// One radius child per configured value, in list order. An empty list leaves radiusValues
		// empty.
		for (Integer value : reportStyle.getKCentralityRadiusValues()) {
			Element entry = new Element("radius");
			entry.setAttribute("value", value.toString());
			radiusValues.addContent(entry);
		}
		parameters.addContent(radiusValues);
		parameters.addContent(input);

		return parameters;
	}

	private Element getStatisticalDistributionReportElement() {
		Element parameters = new Element(PARAMETERS);

		Element measure = new Element("measure");
		measure.setAttribute("id", reportStyle.getStatisticalDistributionMeasureId());
		parameters.addContent(measure);

		Element graph = new Element("graph");
		graph.setAttribute("id", reportStyle.getStatisticalDistributionGraphId());
		parameters.addContent(graph);

		Element distributions = new Element("distributions");
		// Each distribution name becomes an element tag name, so it must be a legal XML name or
		// JDOM refuses it.
		for (String distribution : reportStyle.getStatisticalDistributionDistributions()) {
			Element distributionElement = new Element(distribution);
			distributions.addContent(distributionElement);
		}
		parameters.addContent(distributions);

		return parameters;
	}

	private Element getMissingLinksReportElement() {
		Element parameters = new Element(PARAMETERS);

		Element graph = new Element("graph");
		// The selected graph must be non-null, because its id is read directly.
		graph.setAttribute("id", reportStyle.getMissingLinksSelectedGraph().getId());
		parameters.addContent(graph);

		Element algorithms = new Element("algorithms");
		
		// algorithms is always written; each enabled algorithm adds one child.
		if (reportStyle.isMissingLinksUniformRandomLinks()) {
			algorithms.addContent(new Element("uniformRandomLinks"));
		}
		if (reportStyle.isMissingLinksHeidarianBalance()) {
			Element heidarian = new Element("heidarianBalance");
			if (reportStyle.isMissingLinksHeidarianBalance()) {
				heidarian.setAttribute("totoQuiesence", "true");
			}
			algorithms.addContent(heidarian);
		}
		if (reportStyle.isMissingLinksPopularity()) {
			algorithms.addContent(new Element("popularity"));
		}
		if (reportStyle.isMissingLinksAttribute()) {
			Element attribute = new Element("attributeAnalysis");
			attribute.setAttribute("id", reportStyle.getMissingLinksAttributeId());
			algorithms.addContent(attribute);
		}
		// Correlation analysis needs at least one measure and at least one input graph; if either
		// list is empty, it is skipped. Each measure id becomes a tag name, so it must be a legal
		// XML name.
		if (reportStyle.getMissingLinksCorrelationMeasures().size() > 0 && reportStyle.getMissingLinksCorrelationInputGraphs().size() > 0) {
			Element correlation = new Element("correlationAnalysis");

			Element correlationMeasures = new Element("measures");
			for (String measureId : reportStyle.getMissingLinksCorrelationMeasures()) {
				Element measure = new Element(measureId);
				correlationMeasures.addContent(measure);
			}
			correlation.addContent(correlationMeasures);

			Element correlationInput = new Element("input");
			for (String graphId : reportStyle.getMissingLinksCorrelationInputGraphs()) {
				Element correlationGraph = new Element("graph");
				correlationGraph.setAttribute("id", graphId);
				correlationInput.addContent(correlationGraph);
			}
			correlation.addContent(correlationInput);

			algorithms.addContent(correlation);
		}

		parameters.addContent(algorithms);
		
		// Replication settings are written only when replication is on. The percentage of edges to
		// remove is written as an integer.
		if (reportStyle.isMissingLinkReplicationAnalysis()) {
			Element replications = new Element("replicationSection");
			replications.setAttribute("numberOfReplications", Integer.toString(reportStyle.getMissingLinkReplicationCount()));
			replications.setAttribute("percentOfEdgesToRemove", Integer.toString(reportStyle.getMissingLinkReplicationPercentLinksToRemove()));
			parameters.addContent(replications);
		}

		// detectionSection is always the last child, written as an empty marker.
		parameters.addContent(new Element("detectionSection"));
		
		return parameters;
	}

	private Element getCriticalSetsReportElement() {
		Element parameters = new Element(PARAMETERS);

		Element graph = new Element("graph");
		graph.setAttribute("id", reportStyle.getCriticalSetsGraph().getId());
		parameters.addContent(graph);
		Element algorithm = new Element("algorithm");
		// Exactly one algorithm type is written: diffusion when that flag is set, fragmentation
		// otherwise.
		if (reportStyle.isCriticalSetsDiffusion()) {
			algorithm.setAttribute("type", "diffusion");
		} else {
			algorithm.setAttribute("type", "fragmentation");
		}
		algorithm.setAttribute("criticalSetSize", Integer.toString(reportStyle.getCriticalSetsSetSize()));
		algorithm.setAttribute("iterations", Integer.toString(reportStyle.getCriticalSetsIterations()));
		parameters.addContent(algorithm);
		if (reportStyle.isCriticalSetReturnNetwork()) {
			parameters.addContent(new Element("returnCriticalSetNetwork"));
		}
		return parameters;
	}

	private Element getGeospatialAssessmentReportElement() {
		Element parameters = new Element(PARAMETERS);

		// The location nodeset is wrapped in a ParameterNodeset, so it is written with type and id
		// like other nodeset parameters.
		DefaultReportStyle.ParameterNodeset nodeset = new DefaultReportStyle.ParameterNodeset(reportStyle.getGeospatialAssessmentLocationNodeset());
		parameters.addContent(createParameterNodesetElement("locationNodeset", nodeset));

		if (reportStyle.isGeospatialAssessmentUseLocationDistancesGraph()) {
			// The distance graph is written in full graph form, and only when the style asks for
			// it.
			parameters.addContent(createGraphElement("locationDistanceGraph", reportStyle.getGeospatialAssessmentLocationDistanceGraph()));
		}

		Element graphs = new Element("graphs");
		// Only ids are written for the selected graphs, unlike the full matrix form used
		// elsewhere.
		for (Graph graph : reportStyle.getGeospatialAssessmentSelectedGraphs()) {
			graphs.addContent(new Element("graph").setAttribute("id", graph.getId()));
		}
		parameters.addContent(graphs);
		// The top-links count is written as element text.
		parameters.addContent(new Element("numberOfRankedEdges").setText(Integer.valueOf(reportStyle.getGeospatialAssessmentNumberOfTopLinks()).toString()));
		if (reportStyle.isGeospatialAssessmentGroupLocations()) {
			Element grouping = new Element("groupLocations");
			grouping.setAttribute("distance", Float.toString(reportStyle.getGeospatialAssessmentGroupLocationDistance()));
			parameters.addContent(grouping);
		}

		if (reportStyle.getGeospatialAssessmentReturnLocationNetwork()) {
			parameters.addContent(new Element("returnLocationNetwork"));
		}
		return parameters;
	}

	private Element getSpatialPatternsReportElement() {
		Element parameters = new Element(PARAMETERS);
		Graph agentLocationGraph = reportStyle.getSpatialPatternsAgentLocationGraph();
		Nodeset locationNodeset = reportStyle.getSpatialPatternsLocationNodeset();
		// The target nodeset is whichever end of the agent-location graph is not the location
		// nodeset, compared by id ignoring case. With source 'Agent' and target 'Location',
		// choosing 'Location' yields 'Agent'. If the location nodeset matches neither end, the
		// source nodeset is used.
		Nodeset targetNodeset = agentLocationGraph.getSourceNodeset().getId().equalsIgnoreCase(locationNodeset.getId()) ?
				agentLocationGraph.getTargetNodeset() : agentLocationGraph.getSourceNodeset();
		parameters.addContent(createParameterNodesetElement("locationNodeset", new DefaultReportStyle.ParameterNodeset(locationNodeset)));
		parameters.addContent(createParameterNodesetElement("targetNodeset", new DefaultReportStyle.ParameterNodeset(targetNodeset)));

		parameters.addContent(createGraphElement("agentLocationGraph", agentLocationGraph));
		// One targetAttribute per attribute id, in the order the style returns them.
		for (String attributeId : reportStyle.getSpatialPatternsAttributeIds()) {
			parameters.addContent(new Element("targetAttribute").setAttribute("id", attributeId));
		}
		return parameters;
	}

	private Element getTopicAnalysisReportElement() {
		Element parameters = new Element(PARAMETERS);
		// The concept-text graph is optional. transpose='true' is added only when requested and is
		// otherwise absent.
		Graph matrix = reportStyle.getTopicAnalysisConceptTextGraph();
		if (matrix != null) {
			Element matrixElement = createGraphElement("conceptTextGraph", matrix);
			if (reportStyle.isTopicAnalysisTransposeGraph()) {
				matrixElement.setAttribute("transpose", "true");
			}
			parameters.addContent(matrixElement);
		}

		// LSA and LDA are each written only when their parameters are non-null, so both, one or
		// neither may appear.
		TopicAnalysisParameters lsaParameters = reportStyle.getTopicAnalysisLsaParameters();
		if (lsaParameters != null) {
			parameters.addContent(createLsaElement(lsaParameters));
		}

		TopicAnalysisParameters ldaParameters = reportStyle.getTopicAnalysisLdaParameters();
		if (ldaParameters != null) {
			parameters.addContent(createLdaElement(ldaParameters));
		}

		Element output = new Element("output");
		// output is always written. The member-count getter must return a non-null object, and the
		// return flag is written exactly as the string the style returns.
		output.setAttribute("topicMemberCount", reportStyle.getTopicAnalysisNumberOfTopicMembers().toString());
		output.setAttribute("returnMetaNetwork", reportStyle.getTopicAnalysisReturnMetaNetwork());
		parameters.addContent(output);

		return parameters;
	}

	/**
	 * LSA needs only the topic count, which must be non-null.
	 */
	private Element createLsaElement(TopicAnalysisParameters lsaParameters) {
		Element lsa = new Element("lsa");
		lsa.setAttribute("numberOfTopics", lsaParameters.numberOfTopics.toString());
		return lsa;
	}

	/**
	 * LDA writes topic count, iterations, alpha and beta through toString, so all four must be
	 * non-null.
	 */
	private Element createLdaElement(TopicAnalysisParameters ldaParameters) {
		Element lda = new Element("lda");
		lda.setAttribute("numberOfTopics", ldaParameters.numberOfTopics.toString());
		lda.setAttribute("iterations", ldaParameters.iterations.toString());
		lda.setAttribute("alpha", ldaParameters.alpha.toString());
		lda.setAttribute("beta", ldaParameters.beta.toString());
		return lda;
	}

	private Element getTwitterReportElement() {
		Element parameters = new Element(PARAMETERS);
		addUnionByThirdsElement(parameters);
		addRankedEntityElements(parameters, reportStyle.getTwitterRankedEntityParameters());
		if (reportStyle.isTwitterCreateNetworkPictures()) {
			parameters.addContent(new Element("createNetworkPictures"));
		}

		// shapefile is written only for a non-null, non-empty file name, and its attributeName
		// only when that is also non-empty.
		String filename = reportStyle.getTwitterShapefileFilename();
		if (filename != null && !filename.isEmpty()) {
			Element shapefile = new Element("shapefile");
			shapefile.setAttribute("filename", filename);
			String attributeName = reportStyle.getTwitterShapefileAttributeName();
			if (attributeName != null && !attributeName.isEmpty()) {
				shapefile.setAttribute("attributeName", attributeName);
			}
			parameters.addContent(shapefile);
		}

		return parameters;
	}

	/**
	 * Triad census takes only its input graphs, written as matrix elements.
	 */
	private Element getTriadCensusReportElement() {
		Element parameters = new Element(PARAMETERS);
		addMatrixElements(parameters, reportStyle.getTriadCensusGraphs());
		return parameters;
	}

	private Element getEgonetReportElement() {
		Element parameters = new Element(PARAMETERS);
		// The two leading markers are independent flags.
		if (reportStyle.areEgonetNodesetsComparable()) {
			parameters.addContent(new Element("nodesetsComparable"));
		}
		if (reportStyle.isEgonetCreateSeparateAnalysisPerEgo()) {
			parameters.addContent(new Element("separateAnalysisPerEgo"));
		}
		Element options = new Element("options");
		options.setAttribute("radius", reportStyle.getEgonetRadius().toString());
		options.setAttribute("useOutEdges", reportStyle.getEgonetUseOutEdges().toString());
		options.setAttribute("useInEdges", reportStyle.getEgonetUseInEdges().toString());

		// Ego selection uses the first mode that applies. It tries the whole ego meta-network,
		// then the explicit ego list when it is non-null, then an attribute id and value pair when
		// both are non-empty. When none applies, no ego element is written.
		if (reportStyle.isEgonetEgoMetaNetwork()) {
			parameters.addContent(new Element("egoMetaNetwork"));
		} else if (reportStyle.getEgonetEgoNodes() != null) {
			// A non-null but empty ego list still takes this branch and writes no ego, so the
			// attribute mode is not tried.
			for (DefaultReportStyle.ParameterNode parameterNode : reportStyle.getEgonetEgoNodes()) {
				parameters.addContent(createParameterNodeElement("ego", parameterNode));
			}
		} else if (StringUtils.isNotEmpty(reportStyle.getEgonetEgoAttributeId()) &&
				StringUtils.isNotEmpty(reportStyle.getEgonetEgoAttributeValue())) {
			Element egoAttribute = new Element("egoAttribute");
			egoAttribute.setAttribute("nodesetId", reportStyle.getEgonetEgoAttributeNodesetId());
			egoAttribute.setAttribute("id", reportStyle.getEgonetEgoAttributeId());
			egoAttribute.setAttribute("value", reportStyle.getEgonetEgoAttributeValue());
			parameters.addContent(egoAttribute);
		}

		// One analysisAttribute per property of each nodeset, carrying the nodeset id, the
		// attribute id and the type's tag name.
		for (Map.Entry<Nodeset, List<IPropertyIdentity>> entry : reportStyle.getEgonetAnalysisAttributeIds().entrySet()) {
			Nodeset nodeset = entry.getKey();
			for (IPropertyIdentity propertyIdentity : entry.getValue()) {
				Element attributeElement = new Element("analysisAttribute");
				attributeElement.setAttribute("nodesetId", nodeset.getId());
				attributeElement.setAttribute("id", propertyIdentity.getId());
				attributeElement.setAttribute("type", propertyIdentity.getType().getTagName());
				parameters.addContent(attributeElement);
			}
		}

		// Each analysis graph is written in full graph form, with source, target and id.
		for (Graph graph : reportStyle.getEgonetAnalysisGraphs()) {
			parameters.addContent(createGraphElement("analysisGraph", graph));
		}

		if (reportStyle.isEgonetReturnEgonets()) {
			parameters.addContent(new Element("returnEgonets"));
		}
		return parameters;
	}

	/**
	 * Null or empty attribute values add nothing. Otherwise the values are loaded into
	 * AttributeParameters for the nodeset and written by the public overload, which groups them
	 * per attribute.
	 */
	private static void addAttributesElement(Element parent, Nodeset nodeset, List<AttributeValueExtractor.AttributeValue> attributeValues, String element) {
		if (attributeValues == null || attributeValues.isEmpty()) {
			return;
		}
		DefaultReportStyle.AttributeParameters attributeParameters = new DefaultReportStyle.AttributeParameters(nodeset.getInfo());
		attributeParameters.initialize(attributeValues);
		addAttributesElement(parent, element, attributeParameters);
	}

	private Element getSocioCulturalMapsReportElement() {
		// The socio-cultural map settings are nested inside input within parameters, built by the
		// public static method that other callers can also use.
		Element element = new Element(PARAMETERS);
		element.addContent(getSocioCulturalMapsReportInputElement(reportStyle.getSocioCulturalMapsParameters()));
		return element;
	}

	public static Element getSocioCulturalMapsReportInputElement(SCMInputParameters parameters) {
		Element input = new Element(INPUT);

		Element frequencyData = new Element("frequencyData");
		// The frequency data type is written as the enum constant name and decides which content
		// follows.
		frequencyData.setAttribute("type", parameters.frequencyDataParameters.scmType.name());

		// The content of the frequency data depends on its type
		switch (parameters.frequencyDataParameters.scmType) {
			// FEATURE_MATRIX writes the feature graph, with optional featureNode children naming
			// selected column nodes.
			case FEATURE_MATRIX:
				Element featureMatrix = createGraphElement("featureMatrix", parameters.frequencyDataParameters.featureMatrix.getInfo());
				// There may be no featureMatrixColNodeIds
				if (parameters.frequencyDataParameters.featureMatrixColNodeIds.size() > 0) {
					for (String nodeId : parameters.frequencyDataParameters.featureMatrixColNodeIds) {
						Element featureNode = new Element("featureNode");
						featureNode.setAttribute("id", nodeId);
						featureMatrix.addContent(featureNode);
					}
				}
				frequencyData.addContent(featureMatrix);
				break;
			case FEATURE_NODESET:
				// FEATURE_NODESET writes one attributes element, and FEATURE_NODESET_JOINT writes
				// row and column attribute sets on the same nodeset. Both go through the private
				// overload, which writes nothing for empty value lists.
				addAttributesElement(frequencyData, parameters.frequencyDataParameters.featureNodeset, parameters.frequencyDataParameters.featureAttributes, "attributes");
				break;
			case FREQUENCY_GRAPH:
				// FREQUENCY_GRAPH writes only the graph reference. Any other type leaves
				// frequencyData without children.
				frequencyData.addContent(createGraphElement("frequencyGraph", parameters.frequencyDataParameters.frequencyGraph.getInfo()));
				break;
			case FEATURE_NODESET_JOINT:
				addAttributesElement(frequencyData, parameters.frequencyDataParameters.featureNodeset, parameters.frequencyDataParameters.rowFeatureAttributes, "rowAttributes");
				addAttributesElement(frequencyData, parameters.frequencyDataParameters.featureNodeset, parameters.frequencyDataParameters.columnFeatureAttributes, "columnAttributes");
				break;
			default:
				break;
		}
		input.addContent(frequencyData);

		// Correlation data may not exist
		if (parameters.frequencyDataParameters.getTargetNodeset() != null) {
			addAttributesElement(input, parameters.frequencyDataParameters.getTargetNodeset(), parameters.rowCorrelationAttributes, "rowCorrelationAttributes");
			addAttributesElement(input, parameters.frequencyDataParameters.getTargetNodeset(), parameters.colCorrelationAttributes, "colCorrelationAttributes");
		}

		// Parameters for the algorithm.
		input.setAttribute("dimensions", Integer.toString(parameters.dimensions));
		// Algorithm settings are attributes on input itself. The arrays use Arrays.toString, so
		// [1.0, 2.0] becomes the text '[1.0, 2.0]' and a null array becomes 'null'.
		input.setAttribute("modelType", parameters.modelType.name());
		input.setAttribute("minkowskiPowerValues", Arrays.toString(parameters.minkowskiPowerValues));
		input.setAttribute("attenuationValues", Arrays.toString(parameters.attenuationValues));
		input.setAttribute("cellRepetitions", Integer.toString(parameters.cellRepetitions));
		input.setAttribute("invertFrequencies", Boolean.toString(parameters.invertFrequencies));
		input.setAttribute("ignoreZeroFrequencies", Boolean.toString(parameters.ignoreZeroFrequencies));
		input.setAttribute("allowNegativeMultipliers", Boolean.toString(parameters.allowNegativeMultipliers));
		input.setAttribute("randomSeed", Long.toString(parameters.randomSeed));
		input.setAttribute("maxIterations", Long.toString(parameters.maxIterations));
		input.setAttribute("threads", Long.toString(parameters.threads));

		// The publish flags are written under the names publishSummaryNetwork and
		// publishBestNetwork, taken from the publishSummaryResult and publishBestResult fields.
		input.setAttribute("publishSummaryNetwork", Boolean.toString(parameters.publishSummaryResult));
		input.setAttribute("publishBestNetwork", Boolean.toString(parameters.publishBestResult));
		input.setAttribute("verbose", Boolean.toString(parameters.verbose));

		return input;
	}

	private Element getBlogReportElement() {
		Element parameters = new Element(PARAMETERS);
		// Blog sites are written under blogsites as node elements, each with its nodeset id and
		// node id.
		Element blogsites = new Element("blogsites");
		OraScriptFileWriter.addNodeElements(blogsites, reportStyle.getBlogSiteIds());
		parameters.addContent(blogsites);
		return parameters;
	}

	private Element getTrailsReportElement() {
		Element parameters = new Element(PARAMETERS);

		// The state graph must be non-null. Its source nodeset supplies the egos, its target
		// nodeset the states, and its id names the trail.
		Graph stateNetwork = reportStyle.getTrailsStateGraph();
		parameters.addContent(createNodesetElement("egos", stateNetwork.getSourceNodeset().getInfo(), reportStyle.getTrailsEgoNodeIds()));
		parameters.addContent(createNodesetElement("states", stateNetwork.getTargetNodeset().getInfo(), reportStyle.getTrailsStateNodeIds()));

		Element states = new Element("trail");
		// The trail id is the state graph id.
		states.setAttribute("id", stateNetwork.getId());
		states.setAttribute("stateGraphId", stateNetwork.getId());
		// Enum settings are written by constant name, and numbers as decimal strings.
		states.setAttribute("dateMode", reportStyle.getTrailsDateMode().name());
		states.setAttribute("transitionDurationUnit", reportStyle.getTrailsDurationUnit().name());
		states.setAttribute("dimension", Integer.toString(reportStyle.getTrailsAnalysisDimension()));
		states.setAttribute("translate", Boolean.toString(reportStyle.isTrailsAnalysisTranslate()));
		states.setAttribute("compress", Boolean.toString(reportStyle.isTrailsAnalysisCompress()));
		states.setAttribute("restartInterval", Integer.toString(reportStyle.getTrailsRestartInterval()));
		parameters.addContent(states);

		Element analysis = new Element("analysis");
		List<MostLikelyTrailParameters> mlt = reportStyle.getTrailsMostLikelyTrails();
		// One mostLikelyTrail per configured trail, with its start node, direction flag and step
		// count.
		for (MostLikelyTrailParameters parameters1 : mlt) {
			Element trail = new Element("mostLikelyTrail");
			trail.setAttribute("startingNodeId", parameters1.startNodeId);
			trail.setAttribute("forward", Boolean.toString(parameters1.forwardSteps));
			trail.setAttribute("steps", Integer.toString(parameters1.steps));
			analysis.addContent(trail);
		}

		Element ego = new Element("egoTransitionPatterns");
		// Each chosen pattern adds its tag name as a 'true' attribute. A repeated pattern
		// overwrites the same attribute, and with none chosen the element has no attributes.
		for (EgoTransitionPattern pattern : reportStyle.getTrailsEgoTransitionPatterns()) {
			ego.setAttribute(pattern.getTagName(), "true");
		}
		analysis.addContent(ego);
		parameters.addContent(analysis);

		// The two return markers are independent and follow the analysis element.
		if (reportStyle.isTrailsReturnTransitionNetwork()) {
			parameters.addContent(new Element("returnTransitionNetwork"));
		}
		if (reportStyle.isTrailsReturnEgoTransitionNetworks()) {
			parameters.addContent(new Element("returnEgoTransitionNetwork"));
		}


		return parameters;
	}

	private Element getTopicGroupReportElement() {
		Element parameters = new Element(PARAMETERS);

		Element agentNodeset = new Element("agentNodeset");
		// Each characteristic maps a characteristic id to the property that supplies it.
		agentNodeset.setAttribute(ID, reportStyle.getTopicGroupAgentNodesetId());
		for (Map.Entry<String, String> entry : reportStyle.getTopicGroupAgentCharacteristicPropertyMap().entrySet()) {
			Element characteristic = new Element("characteristic");
			characteristic.setAttribute("id", entry.getKey());
			characteristic.setAttribute("propertyId", entry.getValue());
			agentNodeset.addContent(characteristic);
		}
		parameters.addContent(agentNodeset);
		// analysisType and the agent nodes are added after agentNodeset is attached. Because it is
		// the same object, they still appear in the output, after the characteristic children.
		agentNodeset.setAttribute("analysisType", reportStyle.getTopicGroupAgentAnalysisType());
		for (String agentId : reportStyle.getTopicGroupAgentIds()) {
			Element agent = new Element("node");
			agent.setAttribute(ID, agentId);
			agentNodeset.addContent(agent);
		}

		Element topicGroup = new Element("topicGroup");
		topicGroup.setAttribute("nodesetId", reportStyle.getTopicGroupNodesetId());
		// topicGroup carries its nodeset id and one node child per topic id.
		for (String topicId : reportStyle.getTopicGroupIds()) {
			Element topic = new Element("node");
			topic.setAttribute(ID, topicId);
			topicGroup.addContent(topic);
		}
		parameters.addContent(topicGroup);

		// The document section is written only when a document nodeset id is set. It holds the
		// reference-indicator properties first, then the content cues.
		if (reportStyle.getTopicGroupDocumentNodesetId() != null) {
			Element documentNodeset = new Element("documentNodeset");
			documentNodeset.setAttribute(ID, reportStyle.getTopicGroupDocumentNodesetId());
			for (String referenceProperty : reportStyle.getTopicGroupDocumentReferenceIndicatorPropertyIds()) {
				Element propertyElement = new Element("referenceIndicatorProperty");
				propertyElement.setAttribute(ID, referenceProperty);
				documentNodeset.addContent(propertyElement);
			}
			for (Map.Entry<String, String> entry : reportStyle.getTopicGroupDocumentCuesPropertyMap().entrySet()) {
				Element cue = new Element("contentCue");
				cue.setAttribute(ID, entry.getKey());
				cue.setAttribute("propertyId", entry.getValue());
				documentNodeset.addContent(cue);
			}
			parameters.addContent(documentNodeset);
		}

		// conceptNodesets is always written, possibly empty.
		Element conceptNodesets = new Element("conceptNodesets");
		for (String nodesetId : reportStyle.getTopicGroupConceptNodesetIds()) {
			Element conceptNodeset = new Element("nodeset");
			conceptNodeset.setAttribute(ID, nodesetId);
			conceptNodesets.addContent(conceptNodeset);
		}
		parameters.addContent(conceptNodesets);

		// The authorship graph is a graph id plus a transpose flag, and it is written only when
		// present.
		if (reportStyle.getTopicGroupAuthorshipGraph() != null) {
			Element authorships = new Element("authorshipGraph");
			authorships.setAttribute(ID, reportStyle.getTopicGroupAuthorshipGraph().getFirst());
			authorships.setAttribute("transpose", reportStyle.getTopicGroupAuthorshipGraph().getSecond().toString());
			parameters.addContent(authorships);
		}

		// The five graph groups are always written in this order, each possibly empty. Only the
		// interaction graphs carry a per-graph transpose flag.
		parameters.addContent(createTopicGroupGraphsElement("documentConceptGraphs", reportStyle.getTopicGroupDocumentConceptGraphs()));

		parameters.addContent(createTopicGroupGraphsElement("documentAgentGraphs", reportStyle.getTopicGroupDocumentAgentGraphs()));

		parameters.addContent(createTopicGroupGraphsElement("documentDocumentGraphs", reportStyle.getTopicGroupDocumentDocumentGraphs()));

		parameters.addContent(createTopicGroupPairsElement("agentInteractionGraphs", reportStyle.getTopicGroupAgentInteractionGraphs()));

		parameters.addContent(createTopicGroupGraphsElement("agentConceptGraphs", reportStyle.getTopicGroupAgentConceptGraphs()));

		return parameters;
	}

	/**
	 * Writes one id-only graph child per identifier under the given tag name; the iterable must be
	 * non-null. Used for both topic group and stance detection graph lists.
	 */
	private Element createTopicGroupGraphsElement(String name, Iterable<String> documentAgentGraphs) {
		Element graphsElement = new Element(name);
		for (String identifier : documentAgentGraphs) {
			Element graphElement = new Element("graph");
			graphElement.setAttribute(ID, identifier);
			graphsElement.addContent(graphElement);
		}
		return graphsElement;
	}

	/**
	 * Each pair's first value is the graph id and its second is the transpose flag, written as
	 * 'true' or 'false'. The flag must be non-null.
	 */
	private Element createTopicGroupPairsElement(String name, Iterable<Pair<String, Boolean>> pairs) {
		Element graphsElement = new Element(name);
		for (Pair<String, Boolean> pair : pairs) {
			Element graphElement = new Element("graph");
			graphElement.setAttribute(ID, pair.getFirst());
			graphElement.setAttribute("transpose", pair.getSecond().toString());
			graphsElement.addContent(graphElement);
		}
		return graphsElement;
	}

	private Element getStanceDetectionReportElement() {
		Element parameters = new Element(PARAMETERS);

		Element agentNodeset = new Element("agentNodeset");
		agentNodeset.setAttribute(ID, reportStyle.getStanceDetectionAgentNodesetId());
		parameters.addContent(agentNodeset);

		// Seed stances are keyed by concept nodeset id; the first list holds the pro nodes and the
		// second the con nodes.
		Map<String, Pair<List<String>, List<String>>> seedMap = reportStyle.getStanceDetectionConceptSeedStances();
		Element conceptNodesets = new Element("conceptNodesets");
		for (String nodesetId : reportStyle.getStanceDetectionConceptNodesetIds()) {
			Element conceptNodeset = new Element("nodeset");
			conceptNodeset.setAttribute(ID, nodesetId);
			conceptNodesets.addContent(conceptNodeset);
			// A nodeset with no seed entry gets neither proNodes nor conNodes. A nodeset with an
			// entry gets both, even when a list is empty.
			Pair<List<String>, List<String>> seeds = seedMap.get(nodesetId);
			if (seeds != null) {
				Element pros = new Element("proNodes");
				for (String id : seeds.getFirst()) {
					pros.addContent(createElem("node", ID, id));
				}
				conceptNodeset.addContent(pros);
				Element cons = new Element("conNodes");
				for (String id : seeds.getSecond()) {
					cons.addContent(createElem("node", ID, id));
				}
				conceptNodeset.addContent(cons);
			}
		}
		parameters.addContent(conceptNodesets);

		// Agent concept and interaction graphs are always written, before the optional document
		// section.
		parameters.addContent(createTopicGroupGraphsElement("agentConceptGraphs", reportStyle.getStanceDetectionAgentConceptGraphs()));
		parameters.addContent(createTopicGroupPairsElement("agentInteractionGraphs", reportStyle.getStanceDetectionAgentInteractionGraphs()));

		// document graphs are only written when a document nodeset is set
		if (reportStyle.getStanceDetectionDocumentNodesetId() != null) {
			Element documentNodeset = new Element("documentNodeset");
			documentNodeset.setAttribute(ID, reportStyle.getStanceDetectionDocumentNodesetId());
			parameters.addContent(documentNodeset);

			// Within the document section, the authorship graph and the word graphs are each
			// optional.
			if (reportStyle.getStanceDetectionAuthorshipGraph() != null) {
				Element authorships = new Element("authorshipGraph");
				authorships.setAttribute(ID, reportStyle.getStanceDetectionAuthorshipGraph().getFirst());
				authorships.setAttribute("transpose", reportStyle.getStanceDetectionAuthorshipGraph().getSecond().toString());
				parameters.addContent(authorships);
			}

			if(reportStyle.getStanceDetectionDocumentWordGraphs() != null) {
				parameters.addContent(createTopicGroupGraphsElement("documentWordGraphs", reportStyle.getStanceDetectionDocumentWordGraphs()));
			}
		}
		return parameters;
	}
	
	/**
	 * Null parameters add nothing. Otherwise rankedEntities is written, then criticalAttribute
	 * when its id is non-empty, then measureMeansTest when enabled. Many report builders share
	 * this block.
	 */
	public static void addRankedEntityElements(
			Element parameters,
			DefaultReportStyle.RankedEntityParameters rankedEntityParameters) {
		if (rankedEntityParameters != null) {
			Element rankedEntities = new Element("rankedEntities");
			// maxRank, rankTies, stddevMultiple and printUnscaledValues are always written.
			// rankTies is 'sequential' when sequentialRanking is set and 'minimum' otherwise.
			rankedEntities.setAttribute("maxRank", Integer.toString(rankedEntityParameters.numberOfRankedEntities));
			rankedEntities.setAttribute("rankTies", rankedEntityParameters.sequentialRanking ? "sequential" : "minimum");
			rankedEntities.setAttribute("stddevMultiple", Double.toString(rankedEntityParameters.stddevMultiple));
			rankedEntities.setAttribute("printUnscaledValues", Boolean.toString(rankedEntityParameters.printUnscaledValues));

			if (rankedEntityParameters.componentAnalysis) {
				// Component analysis only gets mentioned if it is true.
				rankedEntities.setAttribute("componentAnalysis", "true");
			}
			if (rankedEntityParameters.collateKeys) {
				// Collate keys only gets mentioned if it is true.
				rankedEntities.setAttribute("collateKeys", "true");
			}
			parameters.addContent(rankedEntities);

			DefaultReportStyle.RankedEntityParameters p = rankedEntityParameters;

			// The critical attribute id must be non-null; an empty id skips the element.
			addAttributeElement(
					parameters,
					"criticalAttribute",
					p.criticalAttribute,
					p.criticalAttributeValue);

			if (rankedEntityParameters.doMeasureMeansTest) {
				// Measure means test only gets mentioned if it is true.
				Element e = new Element("measureMeansTest");
				// Iterations are written as a decimal string, and the method is copied unchanged.
				e.setAttribute("iterations", String.valueOf(p.measureMeansIterations));
				e.setAttribute("method", p.measureMeansMethod);
				parameters.addContent(e);
			}
		}
	}

	/**
	 * Null tail parameters add nothing. Otherwise the method's tag and the value's toString are
	 * written, so the value must be non-null.
	 */
	public static void addDistributionTailElements(Element parent, DefaultReportStyle.DistributionTailParameters distributionTailParameters) {
		if (distributionTailParameters != null) {
			// distribution tail method and value
			Element tail = new Element("tailMethod");
			tail.setAttribute("method", distributionTailParameters.method.tag);
			tail.setAttribute("value", distributionTailParameters.value.toString());
			parent.addContent(tail);
		}
	}

	/**
	 * Null parameters add nothing. Each property in asMapList becomes an attribute element with
	 * id, type name, includeMissing and weight, followed by one child per value.
	 */
	public static void addAttributesElement(Element parameters, String tag, DefaultReportStyle.AttributeParameters attributeParameters) {
		if (attributeParameters != null) {
			Element attributes = new Element(tag);
			attributes.setAttribute("nodesetId", attributeParameters.getNodesetInfo().id);
			Map<IPropertyIdentity,DefaultReportStyle.AttributeParameter> parms = attributeParameters.asMapList();
			for (Map.Entry<IPropertyIdentity,DefaultReportStyle.AttributeParameter> e : parms.entrySet()) {
				Element attribute = new Element("attribute");
				attribute.setAttribute("id", e.getKey().getId());
				attribute.setAttribute("type", e.getKey().getType().name());
				DefaultReportStyle.AttributeParameter attr = e.getValue();
				attribute.setAttribute("includeMissing", Boolean.valueOf(attr.matchMissing).toString());
				attribute.setAttribute("weight", Double.valueOf(attr.weight).toString());
				// Null values are skipped. A Pair is written as a range whose lower and upper
				// bounds are the toString of its two parts, so Pair(1, 5) gives lower='1'
				// upper='5'. Any other value becomes a value child holding its toString.
				for (Object value : attr.values) {
					if (value == null) {
						continue;
					}
					Element subElement = null;
					if (value instanceof Pair) {
						subElement = new Element("range");
						@SuppressWarnings({"unchecked"})
						Pair<?,?> p = (Pair) value;
						subElement.setAttribute("lower", p.getFirst().toString());
						subElement.setAttribute("upper", p.getSecond().toString());
					} else {
						subElement = new Element("value");
						subElement.setAttribute("value", value.toString());
					}
					if (subElement != null) {
						attribute.addContent(subElement);
					}
				}
				attributes.addContent(attribute);
			}
			parameters.addContent(attributes);
		}
	}

	/**
	 * Written only when the style holds union-by-thirds parameters. The three marker strings are
	 * copied unchanged.
	 */
	private void addUnionByThirdsElement(Element parameters) {
		DefaultReportStyle.UnionByThirdsParameters unionByThirdsParameters = reportStyle.getUnionByThirdParameters();
		if (unionByThirdsParameters != null) {
			Element unionByThirds = new Element("unionByThirds");
			unionByThirds.setAttribute("markerMethod", unionByThirdsParameters.markerMethod);
			unionByThirds.setAttribute("middleMarker", unionByThirdsParameters.middleMarker);
			unionByThirds.setAttribute("endMarker", unionByThirdsParameters.endMarker);
			parameters.addContent(unionByThirds);
		}
	}

	/**
	 * Writes the count as element text, with no other ranking settings.
	 */
	public static void addNumberOfRankedEntitiesElement(
			Element parameters, 
			int numberOfRankedEntities) {
		Element numberOfRankedEntitiesElement = new Element("numberOfRankedEntities");
		numberOfRankedEntitiesElement.setText(String.valueOf(numberOfRankedEntities));
		parameters.addContent(numberOfRankedEntitiesElement);
		
	}

	/**
	 * The id must be non-null, and an empty id writes nothing. When written, the element always
	 * carries both id and value.
	 */
	public static void addAttributeElement(
			Element parameters, 
			String name,
			String id,
			String value) {
		if (id.length() > 0) {
			Element el = new Element(name);
			el.setAttribute("id", id);
			el.setAttribute("value", value);
			parameters.addContent(el);
		}
	}

}
