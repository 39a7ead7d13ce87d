/*
 * Turns the settings held in a DefaultReportStyle into an ORA Script XML document built with JDOM
 * and returns it pretty-printed in a StringWriter. createORAScript calls
 * createOraScriptXMLDocument, which builds an oraScript root holding a comment, an input element
 * and an output element. The input element holds the transform settings plus either a meta-matrix
 * directory or one meta-matrix element per input file. The output element holds the measures and a
 * reports element, where createReportsElement adds shared formatting children and then dispatches
 * on the selected report id to one of many builders; each builder reads that report's getters on
 * the style and returns a parameters element. Public static helpers for graphs, nodesets, nodes,
 * ranked entities and attributes are shared by those builders, and the constructor must run first
 * because it hands the measures model to the style, which the output element reads back.
 */
package edu.cmu.casos.OraUI.ReportsManager;

import edu.cmu.casos.OraUI.MeasureManager.MeasureManagerModel;
import edu.cmu.casos.OraUI.OraFileFormats;
import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.RulesOfEngagementReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupAlgorithm;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TaviReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParametersXML;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LinkAdditionType;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.optimizer.OptimizerScriptWriter;
import edu.cmu.casos.OraUI.mainview.topicAnalysis.TopicAnalysisParameters;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.Utils.controls.MinMaxPair;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.parser.ora.OraUI.OraConstants;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.SAXException;

/**
 * This class will create the ORA Script file based on the OraScript DTD.
 * For more information on the ORA Script file format, please refer to the 
 * OraScript.dtd file as well as the OraScript User Manual. 
 * <p>
 * Usage: 
 * <p>
 * <code>
 * OraScriptFileWriter fw = new OraScriptFileWriter(reportStyle, measuresModel);
 * fw.createORAScript();
 * </code>
 */
public class OraScriptFileWriter {

    /* ************************
     * Community Detection
     * ***********************/
    private static final String BLOCKMODEL = "blockModel";
    /**
     * The private string constants are the element, attribute or report-id text written into or
     * matched against the script. Changing a constant's value changes the emitted XML, while its
     * Java name is referenced only inside this class.
     */
    private static final String HIERARCHICAL_CLUSTERING_DIAGRAM = "hierarchicalClusteringDiagram";
    private static final String GROUP_MEMBERSHIP = "groupMembership";
    private static final String GROUP_COMEMBERSHIP = "groupCoMembership";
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

    /* ************************
     * Transform
     * ***********************/
    private static final String SYMMETRIZE = "symmetrize";
    /**
     * These transform tag names are used by the subgroup builder's own transform element, which is
     * separate from the input-level transform written by TransformParametersXML.
     */
    private static final String REMOVEPENDANTS = "removePendants";
    private static final String REMOVEISOLATES = "removeIsolates";
    private static final String TRANSFORM = "transform";
    private static final String INPUT = "input";
    /**
     * PARAMETERS names the element that every per-report builder creates and returns as the
     * report-specific child of the report element.
     */
    public static final String PARAMETERS = "parameters";

    /**
     * FORMAT serves two roles: it is the attribute on the decimal element holding the decimal
     * format, and it is the child element under each file's metaMatrix that names the file format.
     */
    public static final String FORMAT = "format";
    public static final String FORMATS = "formats";
    /**
     * FILENAME is the child element under each meta-matrix input that holds the file name as text.
     */
    public static final String FILENAME = "filename";
    public static final String REPORT = "report";
    private static final String REPORTS = "reports";
    /**
     * ID is the attribute name shared by nearly every element that refers to a node, nodeset,
     * graph, attribute or network.
     */
    public static final String ID = "id";
    private static final String MEASURE = "measure";
    private static final String OUTPUT = "output";
    /**
     * The constant ALLMEASURES holds the report id "riskCategories". createReportsElement compares
     * the selected report's id against this text to route it to getAllMeasuresReportElement.
     */
    private static final String ALLMEASURES = "riskCategories";
    private static final String SUBGROUP = "subgroup";
    private static final String EGONET = "egoNetwork";
    /**
     * Each ego element written by getEgonetReportElement uses this tag and carries the same radius
     * value under EGO_RADIUS_ATTRIBUTE.
     */
    private static final String EGO_TAG = "ego";
    private static final String EGO_RADIUS_ATTRIBUTE = "radius";
    /**
     * The ROLEVIEW id is routed to getEgonetReportElement, the same as EGONET, so both reports
     * produce identical parameters.
     */
    private static final String ROLEVIEW = "roleView";
    /**
     * Name of the document root; the input and output elements are its children.
     */
    private static final String ROOT_ELEMENT = "oraScript";

    /**
     * Text of the XML comment that createOraScriptXMLDocument places as the root's first child,
     * ahead of the input element.
     */
    private static final String METAMATRIX_COMMENT = "Meta-Matrix definitions";

    /**
     * metaMatrix appears in several roles: one element per input file, the wrapper around the QAP
     * dependent matrix, and an empty marker meaning the whole meta matrix in the subgroup, SNA and
     * k-centrality inputs.
     */
    private static final String METAMATRIX_TAG = "metaMatrix";
    /**
     * metaMatrixDirectory replaces the per-file metaMatrix elements when the data source names a
     * directory.
     */
    private static final String METAMATRIX_DIRECTORY_TAG = "metaMatrixDirectory";

    /**
     * Tag used by createMatrixElement, and through it by addMatrixElements, for every graph
     * written as a matrix.
     */
    private static final String MATRIX_TAG = "matrix";

    private String scriptFileName;

    /**
     * The style is the only source of settings. Every builder reads its getters when
     * createORAScript runs, so changes made to the style before that call appear in the script.
     */
    private final DefaultReportStyle reportStyle;

    /**
     * The method attribute is shared by the subgroup symmetrize element and the blockModel
     * element.
     */
    private static final String METHOD_ATTRIBUTE = "method";
    /**
     * From here down, the constants are report ids, each compared without regard to case in
     * createReportsElement's if-chain.
     */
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
    /**
     * SPATIAL_PATTERNS holds "geospatialAssessment", so that id is matched by the SPATIAL_PATTERNS
     * branch, which comes first in the chain.
     */
    private static final String SPATIAL_PATTERNS = "geospatialAssessment";
    private static final String COMMUNICATION_ASSESSMENT = "communicationAssessment";

    private static final String TAVI = "tavi";

    private static final String RULES_OF_ENGAGEMENT = "rulesOfEngagement";
    private static final String NETWORK_DISTRIBUTION = "networkDistribution";
    private static final String BELIEF_PROPAGATION = "beliefPropagation";
    private static final String MEDICAL_HEALTH = "medicalHealth";
    private static final String ASSESS_CHANGE_IN_PLAN = "assessChangeInPlan";
    /**
     * Unlike the other ids this one contains a hyphen, and it is matched exactly like the rest,
     * apart from letter case.
     */
    private static final String K_CENTRALITY = "k-centrality";
    private static final String TOPIC_ANALYSIS = "topicAnalysis";

    private static final String TWITTER = "twitter";

    /**
     * The same model given to the style. The statistical network monitoring builder uses this
     * field directly to create its measure elements.
     */
    private final MeasureManagerModel measuresModel;


    /**
     * Constructor for OraScriptFileWriter. This class will produce an OraScript document
     * based on the OraScript DTD.
     * For more information on the OraScript file format, please refer to the 
     * OraScript.dtd file as well as the OraScript User Manual. 
     * 
     * @param reportStyle required information on the required report
     * @param measuresModel the measures to write into the script
     */
    public OraScriptFileWriter(DefaultReportStyle reportStyle, MeasureManagerModel measuresModel) {
        // reportStyle must not be null, because the constructor calls setMeasureManagerModel on it
        // straight away.
        this.reportStyle = reportStyle;
        this.measuresModel = measuresModel;
        // The style is given the measures model here, and createOutputElement reads it back from
        // the style rather than from the field, so both places see the same model.
        this.reportStyle.setMeasureManagerModel(measuresModel);
    }

    /**
     * @return a writer holding the pretty-printed ORA Script XML.
     */
    public StringWriter createORAScript() throws IOException, SAXException {
        // The whole document is built in memory before anything is written, so a failure while
        // building leaves the returned writer unused and nothing partial is emitted.
        final var orascriptRawXml = createOraScriptXMLDocument();

        // The whole XML text ends up in this buffer; the caller gets its text by calling toString
        // on the returned writer.
        final var writer = new StringWriter();

        // Pretty format indents each element on its own line; the content is the same as compact
        // output, only whitespace differs.
        var format = Format.getPrettyFormat();
        var outputter = new XMLOutputter(format);
        // Any IOException raised while writing propagates out of createORAScript, just like the
        // checked exceptions declared by the input element's construction.
        outputter.output(orascriptRawXml, writer);

        return writer;
    }

    /**
     * Create a org.jdom.Document intstance to represent the input and output
     * elements of an ORA Script file document.
     * <p>
     * This method will create the top level <code>oraScript</code> element
     * and call methods to build the <code>input</code> and <code>output</code>
     * elements.
     * 
     * @return Document an org.jdom.document instance.
     * @throws IOException 
     * @throws SAXException 
     */
    private Document createOraScriptXMLDocument() throws IOException, SAXException {
        // Builds the root oraScript element with a comment, then input, then output. The input
        // element must come first because the output refers to the networks and files it declares.
        var document = new Document();
        // The root element is attached to the document before its children are added, so every
        // later addContent call works on the live tree.
        final var root = new Element(ROOT_ELEMENT);
        document.setRootElement(root);

        root.addContent(new Comment(METAMATRIX_COMMENT));

        // createInputElement declares IOException and SAXException. Both pass unchanged through
        // this method and then through createORAScript.
        final var input = createInputElement();
        root.addContent(input);

        // The output is built after the input, and it reads only the style and the measures model,
        // not the input element.
        final var output = createOutputElement();
        root.addContent(output);

        return document;
    }

    /**
     * The output element holds the measures element first and the reports element second.
     */
    private Element createOutputElement() {
        final var e = new Element(OUTPUT);
        // Measures are written before reports. The model is read back from the style, where the
        // constructor stored it, so it is the same object as the measuresModel field.
        e.addContent(OraScriptXml.createMeasuresElement(this.reportStyle.getMeasureManagerModel()));
        final var r = createReportsElement();
        e.addContent(r);
        return e;
    }

    /**
     * Equivalent to createGraphElement with the tag "matrix", so it also returns null when the
     * graph is null.
     */
    public static Element createMatrixElement(final Graph graph) {
        return createGraphElement(MATRIX_TAG, graph);
    }

    /**
     * Returns null for a null graph, so callers that add the result directly must check for null
     * first. The source and target attributes come from the graph's node classes and must not be
     * null.
     */
    public static Element createGraphElement(final String tag, final Graph graph) {
        if (graph == null) {
            return null;
        }

        final var e = new Element(tag);
        // Source and target each contribute their node class's type and id, giving four
        // attributes. The matrix's own id is added last, so one matrix element fully identifies
        // the graph by both its endpoints and its id.
        e.setAttribute("sourceType", graph.getSourceNodeClass().getType());
        e.setAttribute("source", graph.getSourceNodeClass().getId());
        e.setAttribute("targetType", graph.getTargetNodeClass().getType());
        e.setAttribute("target", graph.getTargetNodeClass().getId());
        e.setAttribute("id", graph.getId());
        return e;
    }

    /**
     * A null list adds nothing. Each graph is turned into a matrix element, and a null entry
     * inside the list would yield a null element.
     */
    public static void addMatrixElements(final Element e, final List<Graph> graphs) {
        if (graphs != null) {
            for (Graph g : graphs) {
                // Elements are added in list order, one per graph, so the matrix order in the
                // script matches the order the style returned.
                e.addContent(createMatrixElement(g));
            }
        }
    }

    /**
     * A null list adds nothing; otherwise one nodeset element carrying only the id is written per
     * nodeset, in list order, duplicates included.
     */
    public static void addNodesetElements(final Element e, final List<Nodeset> nodesets) {
        if (nodesets != null) {
            for (Nodeset g : nodesets) {
                final Element nodeset = new Element("nodeset");
                // Only the nodeset id is written, without any type, unlike
                // createParameterNodesetElement, which also adds a type attribute when one is set.
                nodeset.setAttribute("id", g.getId());
                e.addContent(nodeset);
            }
        }
    }

    /**
     * Creates the reports element ("reports"). For the selected report, a report element
     * is added holding the decimal, optional flash chart, header and footer elements and
     * the report specific parameters.
     * 
     * @return the reports element, containing all of the report elements.
     */
    private Element createReportsElement() {
        // The reports element is always returned, even when no report is selected; in that case it
        // stays empty.
        final var reports = new Element(REPORTS);

        // At most one report element is produced per script, because only the single selected
        // report is examined.
        final var report = this.reportStyle.getSelectedReport();
        if (report != null) {
            // The common children, decimal, optional flash charts, header and footer, are added
            // before the report specific parameters, so they always come first inside the report
            // element.
            final var r = report.createReportElement();

            final var decimal = new Element("decimal");
            // The precision getter returns an object whose toString supplies the attribute text,
            // so a null precision would throw here.
            decimal.setAttribute("precision", this.reportStyle.getDecimalPrecision().toString());
            decimal.setAttribute(FORMAT, this.reportStyle.getDecimalFormat());
            r.addContent(decimal);

            // Both paths are turned into absolute paths and prefixed with the file URI scheme, so
            // a relative setting is resolved against the current working directory when the script
            // is written.
            if (this.reportStyle.enableFlashCharts()) {
                final var fc = new Element("flashCharts");
                // For example, a relative setting such as "charts/x.js" becomes the file URI
                // prefix followed by the absolute form of that path under the working directory.
                fc.setAttribute("javaScriptClass",
                        OraConstants.FILE_URI
                                + new File(this.reportStyle.getFlashChartsJavaScriptClass()).getAbsolutePath());
                fc.setAttribute("swfDirectory",
                        OraConstants.FILE_URI
                                + new File(this.reportStyle.getFlashChartsDirectory()).getAbsolutePath());
                r.addContent(fc);
            }

            // The header and footer are added even when their text is empty; addContent with a
            // String appends a text node to the new element.
            r.addContent(new Element("header").addContent(this.reportStyle.getHeaderText()));
            r.addContent(new Element("footer").addContent(this.reportStyle.getFooterText()));

            // Report ids are compared without regard to case. An id that matches none of the
            // branches still produces a report element, just without a parameters child.
            if (report.reportID.equalsIgnoreCase(ALLMEASURES)) {
                // Every branch below has the same shape: call one builder and add its parameters
                // element to the report element. Only the custom branch passes the report data,
                // because its settings come from the report itself.
                final var allMeasures = getAllMeasuresReportElement();
                r.addContent(allMeasures);
            } else if (report.reportID.equalsIgnoreCase(SUBGROUP)) {
                final var subgroup = getSubgroupReportElement();
                r.addContent(subgroup);
            } else if (report.reportID.equalsIgnoreCase(EGONET)) {
                // Role view is routed to the same builder as the ego network report just above.
                final var egonet = getEgonetReportElement();
                r.addContent(egonet);
            } else if (report.reportID.equalsIgnoreCase(ROLEVIEW)) {
                final var egonet = getEgonetReportElement();
                r.addContent(egonet);
            } else if (report.reportID.equalsIgnoreCase(QAP)) {
                final var qap = getQapReportElement();
                r.addContent(qap);
            } else if (report.reportID.equalsIgnoreCase(MMV)) {
                final var mmv = getMerchantMarineReportElement();
                r.addContent(mmv);
            } else if (report.reportID.equalsIgnoreCase(SHORTEST_PATH)) {
                final var e = getShortestPathReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(CORE_NETWORK)) {
                final var e = getCoreNetworkReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(IMMEDIATE_IMPACT)) {
                final var e = getImmediateImpactReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(DRILLDOWN)) {
                final var e = getDrillDownReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(INTELLIGENCE)) {
                final var e = getIntelligenceReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(MANAGEMENT)) {
                final var e = getManagementReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(EVENT)) {
                final var e = getEventReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(LOCATION)) {
                final var e = getLocationReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(CAPABILITIES)) {
                final var e = getCapabilitiesReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(PUBLIC_HEALTH)) {
                final var e = getPublicHealthReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(SEMANTIC_NETWORK)) {
                final var e = getSemanticNetworkReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(CONTENT_ANALYSIS)) {
                final var e = getContentAnalysisReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(INFLUENCE_NET)) {
                final var e = getInfluenceNetReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(KEY_CHANGE)) {
                final var e = getKeyChangeReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(TRAILS)) {
                final var e = getTrailsReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(SIMMELIAN_TIES)) {
                final var e = getSimmelianTiesReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(STATISTICAL_NETWORK_MONITORING)) {
                final var e = getStatisticalNetworkReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(PART_OF_SPEECH)) {
                final var e = getPartOfSpeechReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(CUSTOM)) {
                // The custom builder receives the report data so it can read the attached custom
                // report definition instead of style getters.
                final var e = getCustomReportElement(report);
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(LOCAL_PATTERNS)) {
                final var e = getLocalPatternsReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(SNA)) {
                final var e = getSNAReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(STATISTICAL_DISTRIBUTION)) {
                final var e = getStatisticalDistributionReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(OPTIMIZER)) {
                final var e = getOptimizerReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(MISSING_LINKS)) {
                final var e = getMissingLinksReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(CRITICAL_SETS)) {
                final var e = getCriticalSetsReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(SPATIAL_PATTERNS)) {
                // This branch is reached for the "geospatialAssessment" id, which the next branch
                // also names; the next branch is therefore never taken.
                final var e = getGeospatialAssessmentReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(GEOSPATIAL_ASSESSMENT)) {
                // no longer using this element
            } else if (report.reportID.equalsIgnoreCase(COMMUNICATION_ASSESSMENT)) {
                final var e = getCommunicationAssessmentReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(TAVI)) {
                final var e = getTaviReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(RULES_OF_ENGAGEMENT)) {
                final var e = getRulesOfEngagementReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(NETWORK_DISTRIBUTION)) {
                final var e = getNetworkDistributionReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(BELIEF_PROPAGATION)) {
                final var e = getBeliefPropagationReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(MEDICAL_HEALTH)) {
                final var e = getMedicalHealthReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(ASSESS_CHANGE_IN_PLAN)) {
                final var e = getAssessChangeInPlanReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(K_CENTRALITY)) {
                final var e = getKCentralityReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(TOPIC_ANALYSIS)) {
                final var e = getTopicAnalysisReportElement();
                r.addContent(e);
            } else if (report.reportID.equalsIgnoreCase(TWITTER)) {
                final var e = getTwitterReportElement();
                r.addContent(e);
            }

            // The report element is added only after all of its children, so a report id with no
            // matching branch still yields a report element.
            reports.addContent(r);
        }

        // The reports element is returned whether or not a report element was added to it.
        return reports;
    }

    /**
     * Creates the drill down parameters: the expanded nodes of level one and two
     * and the nodesets to show.
     */
    private Element getDrillDownReportElement() {
        // Each expand element records its level, 1 or 2, together with the node and the id of its
        // containing nodeset; an unset node is simply left out.
        final var e = new Element(PARAMETERS);

        // When a level-one node is set, its container must be non-null, since the nodeset id is
        // read from it.
        final var node1 = this.reportStyle.getDrillDownNode1();
        if (node1 != null) {
            final var expand = new Element("expand");
            expand.setAttribute("level", "1");
            expand.setAttribute("nodesetId", node1.getContainer().getId());
            expand.setAttribute("nodeId", node1.getId());
            e.addContent(expand);
        }

        final var node2 = this.reportStyle.getDrillDownNode2();
        if (node2 != null) {
            final var expand = new Element("expand");
            expand.setAttribute("level", "2");
            expand.setAttribute("nodesetId", node2.getContainer().getId());
            expand.setAttribute("nodeId", node2.getId());
            e.addContent(expand);
        }

        // The drill-down nodesets follow the expand elements. A null list adds nothing, so the
        // parameters can hold only expand elements, or nothing at all.
        addNodesetElements(e, this.reportStyle.getDrillDownNodesets());

        return e;
    }

    /**
     * Builds up to two sections: isolationAnalysis and replicationAnalysis. Both depend on whether
     * node addition is selected, in which case they describe nodes to add per nodeset; otherwise
     * they describe nodes to remove.
     */
    private Element getImmediateImpactReportElement() {
        // Isolation analysis and replication analysis are written independently, so both may be
        // present, one of them, or neither, in which case the parameters element is empty.
        final var e = new Element(PARAMETERS);
        if (this.reportStyle.isImmediateImpactIsolationAnalysis()) {
            // The ranked entity elements are added only inside the isolation branch, so they come
            // before isolationAnalysis, and a replication-only setting writes none.
            addRankedEntityElements(e, this.reportStyle.getImmediateImpactRankedEntityParameters());

            final var isolationAnalysis = new Element("isolationAnalysis");
            // Node addition and node removal exclude each other: one branch writes addto elements
            // and the other writes remove elements.
            if (this.reportStyle.isImmediateImpactNodeAdditionAnalysis()) {
                // Get values from tables
                this.reportStyle.immediateImpactRankCurrentNodesByDegree(); // get the nodes with the links that are closest to where we will be adding nodes
                // The ranking call just above is made before any table is read, and its result is
                // not kept. These raw maps are keyed by nodeset id, and their values are cast
                // below to LinkAdditionType and String.
                final HashMap immediateImpactNumNewNodes = this.reportStyle.getImmediateImpactNumNewNodes();
                final HashMap linkNetworkTypes = this.reportStyle.getImmediateImpactLinkNetworkTypes();
                final HashMap linkTypes = this.reportStyle.getImmediateImpactLinkAdditionTypes();
                final HashMap isolationNodePrefixes = this.reportStyle.getImmediateImpactIsolationNodePrefixes();

                final var additionNodesets = this.reportStyle.getImmediateImpactAdditionNodesets();
                // One addto element is written per addition nodeset, and every map lookup inside
                // the loop uses that nodeset's id.
                for (var nodeset : additionNodesets) {
                    final var addto = createParameterNodesetElement("addto", nodeset);

                    final var linkType = new Element("linkType");
                    // Every addition nodeset is expected to have an entry in each of these maps; a
                    // missing link type entry ends in a NullPointerException when its fields are
                    // read.
                    final var linkAdditionType = (LinkAdditionType) linkTypes.get(nodeset.id);
                    // The stochastic flag is written as the text "true" or "false". The same flag
                    // also decides below how linkInfo is filled.
                    linkType.setAttribute("isStochasticMeasure", linkAdditionType.isStochasticMethod ? "true" : "false");
                    linkType.setAttribute("type", linkAdditionType.linkAdditionType);

                    // The target network name for new links is looked up by the same nodeset id
                    // and cast to String.
                    linkType.setAttribute("toNetwork", (String) linkNetworkTypes.get(nodeset.id));
                    // A probability of -1 means none was given, and the attribute is left out.
                    if (linkAdditionType.associatedProbability != -1) {
                        linkType.setAttribute("associatedProbability",
                                String.valueOf(linkAdditionType.associatedProbability));
                    }
                    addto.addContent(linkType);

                    final var newNodeInfo = new Element("newNodeInfo");
                    // The prefix comes from the isolation prefix table; together with the dash
                    // separator and amount, it tells the script how to name each new node.
                    newNodeInfo.setAttribute("prefix", (String) isolationNodePrefixes.get(nodeset.id));
                    // The separator between the prefix and the generated suffix is always a dash.
                    newNodeInfo.setAttribute("prefixToSuffixLink", "-"); // hard coded
                    // String.valueOf turns a missing map entry into the text "null" instead of
                    // failing.
                    newNodeInfo.setAttribute("amount", String.valueOf(immediateImpactNumNewNodes.get(nodeset.id)));
                    addto.addContent(newNodeInfo);

                    final var linkInfo = new Element("linkInfo");

                    // Stochastic measures: write each node to link to together 
                    // with its incident links
                    if (linkAdditionType.isStochasticMethod) {
                        // The ParameterNodeList is built from the same list, so index i refers to
                        // the same node in both lists.
                        List<OrgNode> nodesToLinkTo = this.reportStyle.getImmediateImpactNodesAndLinksForStochasticMeasure(nodeset.id);
                        // The nodes are wrapped into a ParameterNodeList so each can be written
                        // with createParameterNodeElement. The original OrgNode list is kept for
                        // reading incident edges.
                        final var nodesToLinkParameterTo = new DefaultReportStyle.ParameterNodeList(nodesToLinkTo);
                        for (int i = 0; i < nodesToLinkTo.size(); i++) {
                            // Each nodeToLinkTo element carries nodesetId, an optional
                            // nodesetType, and id. Its incident edges are nested inside it as link
                            // children.
                            final var nodeToLinkElement = createParameterNodeElement("nodeToLinkTo", nodesToLinkParameterTo.get(i));
                            OrgNode node = nodesToLinkTo.get(i);
                            // The node's incident edges are also wrapped as a ParameterNodeList,
                            // so each edge is written through the same node-element helper.
                            final var edges = new DefaultReportStyle.ParameterNodeList(node.getIncidentEdges());
                            for (var edge : edges) {
                                final var linkElement = createParameterNodeElement("link", edge);
                                nodeToLinkElement.addContent(linkElement);
                            }
                            linkInfo.addContent(nodeToLinkElement);
                        }
                    } else {
                        // Only write out nodes to link to for ranked risk profile measures
                        final var immediateImpactNodesToLinkToDefaultNodes = this.reportStyle.getImmediateImpactNodesToLinkToForRankedMeasure(nodeset.id);
                        // In the ranked case, link elements sit directly under linkInfo, with no
                        // nodeToLinkTo wrapper.
                        for (DefaultReportStyle.ParameterNode node : immediateImpactNodesToLinkToDefaultNodes) {
                            linkInfo.addContent(createParameterNodeElement("link", node));
                        }
                    }
                    addto.addContent(linkInfo);

                    isolationAnalysis.addContent(addto);
                }
            } else {
                // Without node addition, the isolation analysis lists the nodes to remove instead.
                final var nodesToRemove = this.reportStyle.getImmediateImpactIsolationRemovalNodes();
                // The removal list must not be null, since it is iterated directly. An empty list
                // leaves isolationAnalysis with no remove children.
                for (DefaultReportStyle.ParameterNode node : nodesToRemove) {
                    isolationAnalysis.addContent(createParameterNodeElement("remove", node));
                }
            }

            //Sphere of Influence
            if (this.reportStyle.getImmediateImpactVisualizeSphereOfInfluence()) {
                final var sphereOfInfluence = new Element("sphereOfInfluence");
                // The radius is written with String.valueOf, so for example a radius of 2 gives
                // radius="2".
                sphereOfInfluence.setAttribute("radius",
                        String.valueOf(this.reportStyle.getImmediateImpactSphereOfInfluenceRadius()));
                isolationAnalysis.addContent(sphereOfInfluence);
            }

            // showAllNodesets and an explicit nodeset list exclude each other; exactly one of them
            // is written.
            if (this.reportStyle.getImmediateImpactShowAllNodesets()) {
                final var showAllNodesets = new Element("showAllNodesets");
                isolationAnalysis.addContent(showAllNodesets);
            } else {
                // A null nodeset list adds nothing here, which leaves neither showAllNodesets nor
                // any nodeset child.
                addNodesetElements(isolationAnalysis, this.reportStyle.getImmediateImpactNodesets());
            }

            // The empty returnImpactNetwork element is a flag; its presence alone asks for the
            // impact network.
            if (this.reportStyle.getImmediateImpactReturnImpactNetwork()) {
                final var returnImpactNetwork = new Element("returnImpactNetwork");
                isolationAnalysis.addContent(returnImpactNetwork);
            }

            // isolationAnalysis is attached only after all of its children are built.
            e.addContent(isolationAnalysis);
            
            System.out.println(e.toString());
        }
        // Replication is checked independently of isolation, so one call can produce both
        // sections, one after the other.
        if (this.reportStyle.isImmediateImpactReplicationAnalysis()) {
            final var replicationAnalysis = new Element("replicationAnalysis");
            // The replication count applies to the whole section and is written as decimal text.
            replicationAnalysis.setAttribute("numberOfReplications",
                    String.valueOf(this.reportStyle.getImmediateImpactNumberOfReplications()));

            if (this.reportStyle.isImmediateImpactNodeAdditionAnalysis()) {
                // Get values from tables
                this.reportStyle.immediateImpactRankCurrentNodesByDegree(); // get the nodes with the links that are closest to where we will be adding nodes
                // When isolation with node addition also ran, the ranking call above runs a second
                // time before these tables are read.
                final HashMap immediateImpactNumNewNodes = this.reportStyle.getImmediateImpactNumNewNodes();
                final HashMap linkNetworkTypes = this.reportStyle.getImmediateImpactLinkNetworkTypes();
                final HashMap linkTypes = this.reportStyle.getImmediateImpactLinkAdditionTypes();
                // The result is not used; replication analysis writes no node prefixes.
                this.reportStyle.getImmediateImpactIsolationNodePrefixes();
                // This table supplies the per-nodeset link-count ranges, with values cast to
                // MinMaxPair.
                final HashMap linkMinMaxRanges = this.reportStyle.getImmediateImpactReplicationLinkMinMaxRange();

                final var additionNodesets = this.reportStyle.getImmediateImpactAdditionNodesets();
                for (var nodeset : additionNodesets) {
                    final var addto = createParameterNodesetElement("addto", nodeset);

                    final var linkType = new Element("linkType");
                    // As in the isolation section, a missing link-type entry for an addition
                    // nodeset ends in a NullPointerException when its fields are read.
                    final var linkAdditionType = (LinkAdditionType) linkTypes.get(nodeset.id);
                    linkType.setAttribute("isStochasticMeasure", linkAdditionType.isStochasticMethod ? "true" : "false");
                    linkType.setAttribute("type", linkAdditionType.linkAdditionType);
                    linkType.setAttribute("toNetwork", (String) linkNetworkTypes.get(nodeset.id));
                    if (linkAdditionType.associatedProbability != -1) {
                        linkType.setAttribute("associatedProbability",
                                String.valueOf(linkAdditionType.associatedProbability));
                    }
                    addto.addContent(linkType);

                    final var newNodeInfo = new Element("newNodeInfo");
                    // Unlike the isolation section, this newNodeInfo carries only the amount, with
                    // no prefix and no separator.
                    newNodeInfo.setAttribute("amount", String.valueOf(immediateImpactNumNewNodes.get(nodeset.id)));
                    addto.addContent(newNodeInfo);

                    final var linkInfo = new Element("linkInfo");
                    // Replication uses a range of link counts per added node instead of fixed link
                    // lists; every addition nodeset needs an entry, or reading min fails.
                    final var minMaxRange = (MinMaxPair) linkMinMaxRanges.get(nodeset.id);
                    // For example, a pair with min 1 and max 3 writes minLinks="1" and
                    // maxLinks="3" on linkInfo.
                    linkInfo.setAttribute("minLinks", String.valueOf(minMaxRange.min));
                    linkInfo.setAttribute("maxLinks", String.valueOf(minMaxRange.max));

                    // Only write out nodes to link to for ranked risk profile measures
                    if (!linkAdditionType.isStochasticMethod) {
                        // For a stochastic link type, replication writes only the range and no
                        // node list, whereas the isolation section nests each node's incident
                        // links.
                        final var immediateImpactNodesToLinkToDefaultNodes = this.reportStyle.getImmediateImpactNodesToLinkToForRankedMeasure(nodeset.id);
                        for (DefaultReportStyle.ParameterNode node : immediateImpactNodesToLinkToDefaultNodes) {
                            linkInfo.addContent(createParameterNodeElement("link", node));
                        }
                    }
                    addto.addContent(linkInfo);
                    replicationAnalysis.addContent(addto);
                }
            } else {
                // Each entry maps a nodeset id to the number of nodes removed per replication; the
                // values must be Integer, or the cast fails.
                final Map nodeSetToNodes = this.reportStyle.getImmediateImpactNodesToRemove();
                // The order of the remove elements follows the map's key iteration order, so it is
                // fixed only if the map implementation keeps one.
                for (String nodesetId : (Set<String>) nodeSetToNodes.keySet()) {
                    final var remove = new Element("remove");
                    remove.setAttribute("nodesetId", nodesetId);
                    // For example, a nodeset id mapped to 3 gives a remove element with
                    // numberOfNodes="3".
                    remove.setAttribute("numberOfNodes", ((Integer) nodeSetToNodes.get(nodesetId)).toString());
                    replicationAnalysis.addContent(remove);
                }
            }
            e.addContent(replicationAnalysis);
        }

        return e;
    }

    /**
     * Writes one matrix element per core-network graph. A null graph list produces an empty
     * parameters element.
     */
    private Element getCoreNetworkReportElement() {
        final var e = new Element(PARAMETERS);
        final var graphs = this.reportStyle.getCoreNetworkGraphs();
        addMatrixElements(e, graphs);
        return e;
    }

    /**
     * Writes source, then target, then the nodesets. Source and target are always present as
     * elements, even when unset.
     */
    private Element getShortestPathReportElement() {
        final var e = new Element(PARAMETERS);
        // An unset source or target still writes an empty element, because addOrgNode adds
        // attributes only for a non-null node.
        final var source = this.reportStyle.getShortestPathSourceNode();
        final var sourceElement = new Element("source");
        addOrgNode(source, sourceElement);
        e.addContent(sourceElement);

        final var target = this.reportStyle.getShortestPathTargetNode();
        final var targetElement = new Element("target");
        addOrgNode(target, targetElement);
        e.addContent(targetElement);

        // A null nodeset list adds nothing after the source and target elements.
        final List<Nodeset> shortestPathNodesets = this.reportStyle.getShortestPathNodesets();
        addNodesetElements(e, shortestPathNodesets);

        return e;
    }

    /**
     * The node's container must be non-null whenever the node is set, because the nodeset id is
     * taken from it.
     */
    private void addOrgNode(final OrgNode node, final Element element) {
        if (node != null) {
            element.setAttribute("nodesetId", node.getContainer().getId());
            element.setAttribute("nodeId", node.getId());
        }
    }

    /**
     * Writes the optional node image attribute, one ego element per selected ego, the picture
     * settings, and an optional return flag, in that order.
     */
    private Element getEgonetReportElement() {
        final var e = new Element(PARAMETERS);
        // The attribute id getter is called once for the check and once for the value; the element
        // appears only when the id is non-null.
        if (this.reportStyle.getEgonetNodeImageAttributeId() != null) {
            final var nodeIdElement = new Element("nodeImageAttribute");
            nodeIdElement.setAttribute("id", this.reportStyle.getEgonetNodeImageAttributeId());
            e.addContent(nodeIdElement);
        }

        // Radius
        final String radiusText = Integer.toString(this.reportStyle.getEgonetRadius());

        // Egos
        final var egos = this.reportStyle.getEgonetNodes();
        // The egos list must not be null. For example, with a radius of 2, every ego element gets
        // radius="2".
        for (DefaultReportStyle.ParameterNode ego : egos) {
            final var egoElement = createParameterNodeElement(EGO_TAG, ego);
            egoElement.setAttribute(EGO_RADIUS_ATTRIBUTE, radiusText);
            e.addContent(egoElement);
        }
        // Nodesets that get pictures
        final var pictureNodesets = this.reportStyle.getEgonetPictureNodesets();

        // The egoNetworkPicture element is always added. With an empty nodeset list and useAll
        // unset, it is empty.
        final var picture = new Element("egoNetworkPicture");
        // With useAll set, the explicit nodeset list is not written.
        if (pictureNodesets.isUseAll()) {
            picture.setAttribute("useAllNodesets", "true");
        } else {
            for (var nodeset : pictureNodesets) {
                final var nodesetElement = createParameterNodesetElement("nodeSet", nodeset);
                picture.addContent(nodesetElement);
            }
        }
        e.addContent(picture);

        // The empty returnEgoNetworks element is a flag that asks for the ego networks to be
        // returned.
        if (this.reportStyle.isEgonetReturnNetwork()) {
            final var returnNetwork = new Element("returnEgoNetworks");
            e.addContent(returnNetwork);
        }

        return e;
    }

    /**
     * Writes the dependent matrix (if set), the independent matrices, the seed, the permutation
     * count and one empty element for each selected calculation.
     */
    private Element getQapReportElement() {
        final var e = new Element(PARAMETERS);

        // Add dependent matrix
        final var dependentGraph = this.reportStyle.getQapDependentGraph();
        // The dependent matrix is wrapped in a metaMatrix element carrying its meta network id;
        // the independent matrices are written as bare matrix elements.
        if (dependentGraph != null) {
            var dependent = new Element("dependentMatrix");
            final var metaMatrix = new Element(METAMATRIX_TAG);
            // The dependent graph's meta matrix must be non-null, since its id is read for the
            // wrapper.
            metaMatrix.setAttribute(ID, dependentGraph.getMetaMatrix().getId());
            metaMatrix.addContent(createMatrixElement(dependentGraph));
            dependent.addContent(metaMatrix);
            e.addContent(dependent);
        }

        // Add independent matrices
        Element independent = new Element("independentMatrices");
        final List<Graph> independentGraphs = this.reportStyle.getQapIndependentGraphs();
        addMatrixElements(independent, independentGraphs);
        // The independentMatrices element is always added, and it stays empty when the graph list
        // is null.
        e.addContent(independent);

        // The seed and the permutation count are always written, whichever calculations are
        // selected.
        Element s = new Element("randomSeed");
        // The seed and the permutation count are written as element text, not as attributes.
        s.addContent(String.valueOf(this.reportStyle.getQapRandomSeed()));
        e.addContent(s);

        Element p = new Element("numberOfPermutations");
        p.addContent(String.valueOf(this.reportStyle.getQapNumberOfPermutations()));
        e.addContent(p);

        // calculations
        if (this.reportStyle.getQapCorrelation() == true) {
            // Each selected calculation adds one empty element. The variable s is reused, so
            // earlier elements are already attached and are not affected.
            s = new Element("doCorrelation");
            e.addContent(s);
        }
        if (this.reportStyle.getQapYPermutation() == true) {
            s = new Element("doYPermutationRegression");
            e.addContent(s);
        }
        if (this.reportStyle.getQapDekker() == true) {
            s = new Element("doDekkerRegression");
            e.addContent(s);
        }

        return e;
    }

    /**
     * Writes the ranked entity settings followed by a single nodesToTrack element listing the
     * tracked crews and vessels.
     */
    private Element getMerchantMarineReportElement() {
        final var e = new Element(PARAMETERS);

        // Rank Entities
        DefaultReportStyle.RankedEntityParameters rankedEntityParameters = this.reportStyle.getMmvRankedEntityParameters();
        addRankedEntityElements(e, rankedEntityParameters);

        // Crew ids become agent nodes and vessel ids become resource nodes, all under one
        // nodesToTrack element, crews first.
        final var nodesToTrackElement = new Element("nodesToTrack");
        // One agent node element per tracked crew
        List<String> crewIds = this.reportStyle.getMmvTrackedCrewIds();
        // The crew id list must not be null. An empty list still produces nodesToTrack if vessels
        // exist, and an empty nodesToTrack otherwise.
        for (String crew : crewIds) {
            final var agent = new Element("node");
            agent.setAttribute("type", "agent");
            agent.setAttribute(ID, crew);
            nodesToTrackElement.addContent(agent);
        }

        // One resource node element per tracked vessel
        List<String> vesselIds = this.reportStyle.getMmvTrackedVesselIds();
        // Vessels follow crews in the same parent, and each is tagged with type "resource".
        for (String vessel : vesselIds) {
            final var resource = new Element("node");
            resource.setAttribute("type", "resource");
            resource.setAttribute(ID, vessel);
            nodesToTrackElement.addContent(resource);
        }

        e.addContent(nodesToTrackElement);

        return e;
    }

    /**
     * Writes input, transform, the selected algorithms in list order, optional diagram and
     * distribution elements, and return flags. Each algorithm element reads only its own getters.
     */
    private Element getSubgroupReportElement() {
        final var e = new Element(PARAMETERS);

        final var input = new Element(INPUT);
        // Add matrix elements
        final List<Graph> graphs = this.reportStyle.getSubgroupInputGraphs();

        // When the whole meta matrix is used, an empty metaMatrix element stands for it, and
        // neither the graph list nor the bimodal row nodesets are written.
        if (this.reportStyle.isSubgroupCreateMetaMatrix()) {
            // The empty metaMatrix marker stands for the whole meta matrix; the graph list read
            // above is then ignored.
            final var metaMatrix = new Element(METAMATRIX_TAG);
            input.addContent(metaMatrix);
        } else {
            addMatrixElements(input, graphs);

            // Row nodesets are only sent for bimodal analysis
            if (this.reportStyle.isSubgroupBimodalAnalysis()) {
                // bimodalRowNodesets appears only when a graph list is written and bimodal
                // analysis is selected.
                final var rowNodesets = new Element("bimodalRowNodesets");
                final List<Nodeset> nodesets = this.reportStyle.getSubgroupSourceNodesets();
                addNodesetElements(rowNodesets, nodesets);
                input.addContent(rowNodesets);
            }
        }

        e.addContent(input);

        // The transform element is always added, even when it has no children.
        Element transform = new Element(TRANSFORM);

        // The transform children keep a fixed order: removeIsolates, removePendants, symmetrize,
        // then coreComponent.
        if (this.reportStyle.getSubgroupRemoveIsolates() == true) {
            Element removeIsolates = new Element(REMOVEISOLATES);
            transform.addContent(removeIsolates);
        }
        if (this.reportStyle.getSubgroupRemovePendants() == true) {
            Element removePendants = new Element(REMOVEPENDANTS);
            transform.addContent(removePendants);
        }
        if (this.reportStyle.getSubgroupSymmetrize() == true) {
            Element symmetrize = new Element(SYMMETRIZE);
            // The symmetrize method text comes straight from the style.
            symmetrize.setAttribute(METHOD_ATTRIBUTE, this.reportStyle.getSubgroupSymmetrizeType());
            transform.addContent(symmetrize);
        }
        if (this.reportStyle.getSubgroupUseCoreComponent() == true) {
            Element coreComponent = new Element("coreComponent");
            transform.addContent(coreComponent);
        }

        e.addContent(transform);

        // The list must not be null. Duplicate names produce duplicate elements, because each
        // entry is handled on its own.
        List<String> clusteringAlgorithms = this.reportStyle.getSubgroupClusteringAlgorithms();

        // Algorithm names are matched without regard to case against the enum names. Each selected
        // algorithm adds its own element in list order, and an unknown name adds nothing.
        for (String s : clusteringAlgorithms) {
            if (s.equalsIgnoreCase(SubgroupAlgorithm.GIRVAN_NEWMAN.toString())) {
                final var newmanElement = new Element("girvanNewman");
                boolean automaticNumberOfGroups = this.reportStyle.getSubgroupGirvanNewmanAutomaticNumberOfGroups();
                // numberOfGroups is left out when the group count is automatic.
                if (!automaticNumberOfGroups) {
                    // For example, a non-automatic setting with 5 groups writes
                    // numberOfGroups="5".
                    newmanElement.setAttribute("numberOfGroups", String.valueOf(this.reportStyle.getSubgroupGirvanNewmanNumberOfGroups()));
                }
                e.addContent(newmanElement);
            } else if (s.equalsIgnoreCase(SubgroupAlgorithm.CONCOR.toString())) {
                // useRows and useCols are written as "yes" or "no", not as true or false.
                Element concor = new Element(CONCOR.toString());
                // CONCOR is already a String, so calling toString on it gives the same tag text.
                String useRows = "no";
                if (this.reportStyle.getSubgroupConcorUseRows()) {
                    useRows = "yes";
                }
                concor.setAttribute(USEROWS, useRows);
                String useCols = "no";
                if (this.reportStyle.getSubgroupConcorUseCols()) {
                    useCols = "yes";
                }
                concor.setAttribute(USECOLS, useCols);
                // The number of levels is written with String.valueOf.
                concor.setAttribute(LEVELS, String.valueOf(this.reportStyle.getSubgroupConcorLevels()));
                e.addContent(concor);
            } else if (s.equalsIgnoreCase(SubgroupAlgorithm.NEWMAN.toString())) {
                Element newman = new Element(NEWMAN);

                boolean automaticNumberOfGroups = this.reportStyle.getSubgroupNewmanAutomaticNumberOfGroups();
                if (!automaticNumberOfGroups) {
                    // Newman follows the same rule as Girvan-Newman, using its own getters:
                    // numberOfGroups appears only when the group count is not automatic.
                    newman.setAttribute("numberOfGroups", String.valueOf(this.reportStyle.getSubgroupNewmanNumberOfGroups()));
                }
                e.addContent(newman);
            } else if (s.equalsIgnoreCase(SubgroupAlgorithm.LOUVAIN.toString())) {
                // Louvain takes no parameters, so only the bare element is written.
                Element louvain = new Element("louvain");
                e.addContent(louvain);
            } else if (s.equalsIgnoreCase(SubgroupAlgorithm.JOHNSON.toString())) {
                Element johnson = new Element(JOHNSON);
                // Johnson always writes all three attributes, including numberOfGroups.
                johnson.setAttribute("relationshipType", this.reportStyle.getSubgroupJohnsonRelationshipType());
                johnson.setAttribute("linkMethod", this.reportStyle.getSubgroupJohnsonLinkMethod());
                johnson.setAttribute("numberOfGroups", String.valueOf(this.reportStyle.getSubgroupJohnsonNumberOfGroups()));
                e.addContent(johnson);
            } else if (s.equalsIgnoreCase(SubgroupAlgorithm.KMEANS.toString())) {
                final var kMeansElement = new Element("kmeans");
                kMeansElement.setAttribute("initializeType", this.reportStyle.getSubgroupKMeansInitializeType());
                kMeansElement.setAttribute("clusterMethod", this.reportStyle.getSubgroupKMeansClusterMethod());

                final List<String> kMeansAttributeIds = this.reportStyle.getSubgroupKMeansAttributeIds();
                // Each k-means attribute id becomes an attribute child element. The setAttribute
                // calls that follow add XML attributes, which are kept separate from child
                // content.
                for (String id : kMeansAttributeIds) {
                    final var attributeElement = new Element("attribute");
                    attributeElement.setAttribute(ID, id);
                    kMeansElement.addContent(attributeElement);
                }
                kMeansElement.setAttribute("attributeWeight", Float.toString(this.reportStyle.getSubgroupKMeansAttributeWeight()));

                kMeansElement.setAttribute("numberOfGroups", String.valueOf(this.reportStyle.getSubgroupKMeansNumberOfGroups()));
                e.addContent(kMeansElement);
            } else if (s.equalsIgnoreCase(SubgroupAlgorithm.ATTRIBUTE.toString())) {
                // The tag is the enum constant's string in lower case, so it depends on
                // SubgroupAlgorithm's toString.
                final var attributeElement = new Element(SubgroupAlgorithm.ATTRIBUTE.toString().toLowerCase());
                attributeElement.setAttribute(ID, this.reportStyle.getSubgroupAttributeId());
                e.addContent(attributeElement);
            } else if (s.equalsIgnoreCase(SubgroupAlgorithm.COMPONENTS.toString())) {
                final var componentsElement = new Element(SubgroupAlgorithm.COMPONENTS.toString().toLowerCase());
                boolean combineIsolates = this.reportStyle.getSubgroupComponentsCombineIsolates();
                if (combineIsolates) {
                    // combineIsolates is written only as "yes" and is left out entirely when it is
                    // false.
                    componentsElement.setAttribute("combineIsolates", "yes");
                }
                e.addContent(componentsElement);
            } else if (s.equalsIgnoreCase(SubgroupAlgorithm.KFOG.toString())) {
                final var kFogParameters = this.reportStyle.getSubgroupKFogParameters();
                // kFog shares the base fog settings and adds numberOfGroups from the parameters'
                // groupCount.
                final var kFogElement = createFogElement("kFog", kFogParameters);
                kFogElement.setAttribute("numberOfGroups", Integer.toString(kFogParameters.groupCount));
                e.addContent(kFogElement);
            } else if (s.equalsIgnoreCase(SubgroupAlgorithm.ALPHAFOG.toString())) {
                final var alphaFogParameters = this.reportStyle.getSubgroupAlphaFogParameters();
                final var alphaFogElement = createFogElement("alphaFog", alphaFogParameters);
                // alpha uses Float.toString, so for example 0.5f gives "0.5". iterations is
                // written as an integer.
                alphaFogElement.setAttribute("alpha", Float.toString(alphaFogParameters.alpha));
                alphaFogElement.setAttribute("iterations", Integer.toString(alphaFogParameters.iterations));
                e.addContent(alphaFogElement);
            } else if (s.equalsIgnoreCase(SubgroupAlgorithm.LATENT_SEMANTIC_ANALYSIS.toString())) {
                // LSA, LDA and graph patterns are skipped when their parameters are null.
                final var parameters = this.reportStyle.getSubgroupLsaParameters();
                if (parameters != null) {
                    // The LSA element comes from the same helper used by the topic analysis
                    // report.
                    final var lsaElement = createLsaElement(parameters);
                    e.addContent(lsaElement);
                }
            } else if (s.equalsIgnoreCase(SubgroupAlgorithm.LATENT_DIRICHLET_ALLOCATION.toString())) {
                final var parameters = this.reportStyle.getSubgroupLdaParameters();
                if (parameters != null) {
                    final var ldaElement = createLdaElement(parameters);
                    e.addContent(ldaElement);
                }
            } else if (s.equalsIgnoreCase(SubgroupAlgorithm.GRAPH_PATTERNS.toString())) {
                final var parameters = this.reportStyle.getSubgroupPatternsParameters();
                if (parameters != null) {
                    // The patterns element comes from the same builder used by local patterns, but
                    // here it is guarded against null parameters.
                    final var patternsElement = createGraphPatternAlgorithmsElement(parameters);
                    e.addContent(patternsElement);
                }
            }
        }

        // Block model
        if (this.reportStyle.getSubgroupCreateBlockDiagram() == true) {
            Element block = new Element(BLOCKMODEL);
            // The block model method text comes straight from the style.
            block.setAttribute(METHOD_ATTRIBUTE, this.reportStyle.getSubgroupBlockModelMethod());
            e.addContent(block);
        }
        // Hierarchical Clustering Diagram
        if (this.reportStyle.getSubgroupCreateHierarchicalClusteringDiagram() == true) {
            Element clustering = new Element(HIERARCHICAL_CLUSTERING_DIAGRAM);
            e.addContent(clustering);
        }
        // Group Membership
        if (this.reportStyle.getSubgroupCreateGroupMembership() == true) {
            Element membership = new Element(GROUP_MEMBERSHIP);
            e.addContent(membership);
        }
        // Group Comembership
        if (this.reportStyle.getSubgroupCreateGroupCoMembership() == true) {
            Element comembership = new Element(GROUP_COMEMBERSHIP);
            e.addContent(comembership);
        }
        // Dendrogram
        if (this.reportStyle.getSubgroupCreateDendrogram() == true) {
            Element dendrogram = new Element(DENDROGRAM);
            e.addContent(dendrogram);
        }
        // Measure Value Distribution
        if (this.reportStyle.getSubgroupCreateMeasureValueDistribution() == true) {
            Element valueDistribution = new Element("measureValueDistribution");
            e.addContent(valueDistribution);
        }
        // Attribute Value Distribution
        if (this.reportStyle.getSubgroupCreateAttributeValueDistribution() == true && this.reportStyle.getSubgroupCreateAttributeValueIds().size() > 0) {
            // The id list getter is called twice, once in the condition and once here, and each id
            // becomes an attribute child.
            Element valueDistribution = new Element(ATTRIBUTE_VALUE_DISTRIBUTION);
            List<String> attributeIds = this.reportStyle.getSubgroupCreateAttributeValueIds();
            for (String s : attributeIds) {
                Element attribute = new Element("attribute");
                attribute.setAttribute(ID, s);
                valueDistribution.addContent(attribute);
            }
            e.addContent(valueDistribution);
        }

        // returnSubgroupNetwork and addSubgroupsToInputNetwork are independent flags, so both may
        // be written.
        if (this.reportStyle.getSubgroupReturnSubgroupNetwork() == true) {
            Element subgroupNetwork = new Element("returnSubgroupNetwork");
            e.addContent(subgroupNetwork);
        }
        if (this.reportStyle.isAddSubgroupNetworkToInput() == true) {
            Element createSubgroupNetwork = new Element("addSubgroupsToInputNetwork");
            e.addContent(createSubgroupNetwork);
        }
        return e;
    }

    /**
     * Holds the settings shared by kFog and alphaFog; each caller adds its own specific
     * attributes.
     */
    private Element createFogElement(String tag, DefaultReportStyle.FogParameters parameters) {
        final var fog = new Element(tag);
        // The boolean is written as "true" or "false", and the two sizes are written as decimal
        // integers.
        fog.setAttribute("clusterSourceNodes", Boolean.toString(parameters.clusterSourceNodes));
        fog.setAttribute("treeSize", Integer.toString(parameters.treeSize));
        fog.setAttribute("treesPerNode", Integer.toString(parameters.treesPerNode));
        return fog;
    }

    /**
     * Writes optional ranked entity limits and, unless the whole meta matrix is used, the chosen
     * matrices and nodesets.
     */
    private Element getAllMeasuresReportElement() {
        final var e = new Element(PARAMETERS);

        // Ranked entity limits are written only when not all nodes are shown.
        if (!this.reportStyle.getAllMeasuresShowAllNodes()) {
            // A fresh parameter object is built with only the count set. The tie rule, critical
            // attribute and means test come from the object's defaults, and a critical attribute
            // left with an empty id adds nothing.
            DefaultReportStyle.RankedEntityParameters rankedEntityParameters = new DefaultReportStyle.RankedEntityParameters();
            rankedEntityParameters.numberOfRankedEntities = this.reportStyle.getAllMeasuresNumberOfTopRanked();
            addRankedEntityElements(e, rankedEntityParameters);
        }

        // The matrices and nodesets are written only when the whole meta matrix is not used.
        if (this.reportStyle.isAllMeasuresCreateMetaMatrix() == false) {
            // matrices and nodesets are both added in this branch even when their lists are null;
            // in that case they are empty.
            final var matrices = new Element("matrices");
            final List<Graph> reportGraphs = this.reportStyle.getAllMeasuresGraphs();
            addMatrixElements(matrices, reportGraphs);
            e.addContent(matrices);

            final var nodesetElement = new Element("nodesets");
            final List<Nodeset> nodesets = this.reportStyle.getAllMeasuresNodesets();
            addNodesetElements(nodesetElement, nodesets);
            e.addContent(nodesetElement);
        }

        return e;
    }

    private Element getIntelligenceReportElement() {
        final var e = new Element(PARAMETERS);
        // Ranked entities come first, then the analyses in the fixed order who, how, what, where,
        // why.
        addRankedEntityElements(e, this.reportStyle.getIntelligenceRankedEntityParameters());
        if (this.reportStyle.getIntelligenceWhoAnalysis()) {
            final var element = new Element("whoAnalysis");
            e.addContent(element);
        }
        if (this.reportStyle.getIntelligenceHowAnalysis()) {
            final var element = new Element("howAnalysis");
            e.addContent(element);
        }
        if (this.reportStyle.getIntelligenceWhatAnalysis()) {
            final var element = new Element("whatAnalysis");
            e.addContent(element);
        }
        if (this.reportStyle.getIntelligenceWhereAnalysis()) {
            final var element = new Element("whereAnalysis");
            e.addContent(element);
        }
        if (this.reportStyle.getIntelligenceWhyAnalysis()) {
            final var element = new Element("whyAnalysis");
            e.addContent(element);
        }
        // A radius of zero or less leaves out the kCentrality element.
        if (this.reportStyle.getIntelligenceKCentralityRadius() > 0) {
            final var element = new Element("kCentrality");
            // For example, a radius of 2 writes radius="2".
            element.setAttribute("radius", String.valueOf(this.reportStyle.getIntelligenceKCentralityRadius()));
            e.addContent(element);
        }
        if (this.reportStyle.getIntelligenceCreateImplicitLocationNetworks()) {
            final var element = new Element("createImplicitLocationNetworks");
            e.addContent(element);
        }
        return e;
    }

    private Element getManagementReportElement() {
        final var e = new Element(PARAMETERS);
        // Ranked entities are followed by the optional availability-graphs flag.
        addRankedEntityElements(e, this.reportStyle.getManagementRankedEntityParameters());
        if (this.reportStyle.isManagementReturnAvailabilityGraphs()) {
            final var element = new Element("returnRoleAvailabilityGraphs");
            e.addContent(element);
        }
        return e;
    }

    private Element getCommunicationAssessmentReportElement() {
        final var e = new Element(PARAMETERS);
        // This report has no parameters beyond the ranked entity settings.
        addRankedEntityElements(e, this.reportStyle.getCommunicationAssessmentRankedEntityParameters());
        return e;
    }

    /**
     * Writes ranked entities, the optional tracking graph and ego, one element per selected
     * analysis, and the return flag.
     */
    private Element getTaviReportElement() {
        final var e = new Element(PARAMETERS);
        addRankedEntityElements(e, this.reportStyle.getTaviRankedEntityParameters());

        // Tracking graph
        final var trackGraphElement = createGraphElement("trackingGraph", this.reportStyle.getTaviTrackingGraph());
        // createGraphElement returns null for an unset tracking graph, and this check keeps that
        // null out of the tree.
        if (trackGraphElement != null) {
            e.addContent(trackGraphElement);
        }

        // Tracking Ego
        final var egoNode = this.reportStyle.getTaviEgoNode();
        if (egoNode != null) {
            // The tracking ego is written with the shared node helper, so it carries nodesetId, an
            // optional nodesetType, and id.
            final var taviEgoElement = createParameterNodeElement("trackingEgo", egoNode);
            e.addContent(taviEgoElement);
        }

        // Analyses
        final var taviAnalyses = this.reportStyle.getTaviAnalyses();
        for (TaviReportPanel.Analyses a : taviAnalyses) {
            // Each analysis supplies its own tag name, and the list order is preserved in the
            // output.
            Element analysesElement = new Element(a.getTagName());
            e.addContent(analysesElement);
        }

        // Return networks
        if (this.reportStyle.getTaviReturnNetworks()) {
            final var returnNetworks = new Element("returnUnionNetwork");
            e.addContent(returnNetworks);
        }

        return e;
    }

    private Element getRulesOfEngagementReportElement() {
        final var e = new Element(PARAMETERS);
        addRankedEntityElements(e, this.reportStyle.getRulesOfEngagementRankedEntityParameters());

        // When the analysis type matches none of the four kinds, no analysis element is added.
        Element analysisTypeElement = null;
        // The type getter may be called up to four times. Because the values are enum constants,
        // == picks the branch.
        if (this.reportStyle.getRulesOfEngagementAnalysisType() == RulesOfEngagementReportPanel.AnalysisType.SPECIFIC) {
            // For a specific analysis, the element's tag is the type's tag and its attributes come
            // from the chosen article node, which must be set.
            analysisTypeElement = createParameterNodeElement(RulesOfEngagementReportPanel.AnalysisType.SPECIFIC.getTagName(), this.reportStyle.getRulesOfEngagementSpecificArticle());
        } else if (this.reportStyle.getRulesOfEngagementAnalysisType() == RulesOfEngagementReportPanel.AnalysisType.SEARCH) {
            analysisTypeElement = new Element(RulesOfEngagementReportPanel.AnalysisType.SEARCH.getTagName());
            final var searchTerms = this.reportStyle.getRulesOfEngagementSearchTerms();
            // Each search term becomes a term child, written with the shared node helper.
            for (DefaultReportStyle.ParameterNode pn : searchTerms) {
                final var searchTerm = createParameterNodeElement("term", pn);
                analysisTypeElement.addContent(searchTerm);
            }
        } else if (this.reportStyle.getRulesOfEngagementAnalysisType() == RulesOfEngagementReportPanel.AnalysisType.COMPARE) {
            // A compare analysis writes only the bare element.
            analysisTypeElement = new Element(RulesOfEngagementReportPanel.AnalysisType.COMPARE.getTagName());
        } else if (this.reportStyle.getRulesOfEngagementAnalysisType() == RulesOfEngagementReportPanel.AnalysisType.MISSION_ANALYSIS) {
            analysisTypeElement = new Element(RulesOfEngagementReportPanel.AnalysisType.MISSION_ANALYSIS.getTagName());

            // Meta network
            final var historicalNetwork = new Element("historicalNetwork");
            // A mission analysis names three networks by id: historical, current and mission.
            historicalNetwork.setAttribute(ID, this.reportStyle.getRulesOfEngagementHistoricalNetworkId());
            analysisTypeElement.addContent(historicalNetwork);

            final var currentNetwork = new Element("currentNetwork");
            currentNetwork.setAttribute(ID, this.reportStyle.getRulesOfEngagementCurrentNetworkId());
            analysisTypeElement.addContent(currentNetwork);

            final var missionNetwork = new Element("missionNetwork");
            missionNetwork.setAttribute(ID, this.reportStyle.getRulesOfEngagementMissionNetworkId());
            analysisTypeElement.addContent(missionNetwork);

        }
        if (analysisTypeElement != null) {
            e.addContent(analysisTypeElement);
        }

        return e;
    }

    /**
     * Writes ranked entities, the lossy percentage, optional difference and distance flags, an
     * optional anchor network, and a final dynamicAnalysis element.
     */
    private Element getNetworkDistributionReportElement() {
        final var e = new Element(PARAMETERS);

        addRankedEntityElements(e, this.reportStyle.getNetworkDistributionNumberOfRankedEntityParameters());
        final var lossyPercentage = new Element("lossyPercentage");
        // The lossy percentage is element text produced by String.valueOf.
        lossyPercentage.setText(String.valueOf(this.reportStyle.getNetworkDistributionLossyPercentage()));
        e.addContent(lossyPercentage);

        // The compute, return and save flags for symmetric differences are checked independently,
        // so any combination can be written.
        if (this.reportStyle.isNetworkDistributionComputeSymmetricDifferences()) {
            e.addContent(new Element("computeSymmetricDifferences"));
        }
        if (this.reportStyle.isNetworkDistributionReturnSymmetricDifferences()) {
            e.addContent(new Element("returnSymmetricDifferences"));
        }
        if (this.reportStyle.isNetworkDistributionSaveSymmetricDifferences()) {
            e.addContent(new Element("saveSymmetricDifferences"));
        }

        // The anchor id must not be null; an empty id means no anchor network.
        if (!this.reportStyle.getNetworkDistributionAnchorId().isEmpty()) {
            final var anchorElement = new Element("anchorNetwork");
            anchorElement.setAttribute(ID, this.reportStyle.getNetworkDistributionAnchorId());
            // includeInUnion is written as "true" or "false".
            anchorElement.setAttribute("includeInUnion", Boolean.toString(this.reportStyle.getNetworkDistributionIncludeAnchorInUnion()));
            e.addContent(anchorElement);
        }

        if (this.reportStyle.getNetworkDistributionIsComputeAllPairsDistances()) {
            final var element = new Element("computeAllPairsDistances");
            e.addContent(element);
        }
        if (this.reportStyle.getNetworkDistributionUseEuclideanDistances()) {
            final var element = new Element("euclideanDistance");
            e.addContent(element);
        }
        
        if (this.reportStyle.isNetworkDistributionReturnDistanceNetwork()) {
            e.addContent(new Element("returnDistanceNetwork"));
        }

        // dynamicAnalysis is always written.
        e.addContent(new Element("dynamicAnalysis"));

        // dynamicAnalysis is therefore always the last child of the parameters element.
        return e;
    }

    private Element getAssessChangeInPlanReportElement() {
        final var e = new Element(PARAMETERS);
        addRankedEntityElements(e, this.reportStyle.getAssessChangeInPlanRankedEntityParameters());

        final var planElement = new Element("anchorNetwork");
        // The anchor id is written without any check for an empty value, unlike the network
        // distribution report.
        planElement.setAttribute(ID, this.reportStyle.getAssessChangeInPlanAnchorId());
        // The plan anchor is never included in the union.
        planElement.setAttribute("includeInUnion", "false");
        e.addContent(planElement);

        return e;
    }

    private Element getMedicalHealthReportElement() {
        final var e = new Element(PARAMETERS);
        // This report has no parameters beyond the ranked entity settings.
        addRankedEntityElements(e, this.reportStyle.getMedicalHealthRankedEntityParameters());
        return e;
    }

    private Element getBeliefPropagationReportElement() {
        final var e = new Element(PARAMETERS);
        addRankedEntityElements(e, this.reportStyle.getBeliefPropagationRankedEntityParameters());

        // The interactions element is attached only inside friedkin, so its nodesets are written
        // only when Friedkin is selected.
        Element interactions = new Element("interactions");
        final var interactionNodesets = this.reportStyle.getBeliefPropagationNodesetList();
        for (DefaultReportStyle.ParameterNodeset polarityNodeset : interactionNodesets) {
            // Each polarity nodeset becomes a nodeset child that carries its id and, when set, its
            // type.
            Element nodesetElement = createParameterNodesetElement("nodeset", polarityNodeset);
            interactions.addContent(nodesetElement);
        }

        // Friedkin
        final var optionElement = this.reportStyle.isBeliefPropagationFriedkin();
        if (optionElement) {
            Element friedkin = new Element("friedkin");
            // maxIterations is an integer, and alpha is written with Double.toString.
            friedkin.setAttribute("maxIterations", Integer.toString(this.reportStyle.getBeliefPropagationFriedkinMaxIterations()));
            friedkin.setAttribute("alpha", Double.toString(this.reportStyle.getBeliefPropagationFriedkinAlpha()));
            friedkin.addContent(interactions);
            e.addContent(friedkin);
        }

        // Belief Nodes
        Element beliefNodes = new Element("beliefNodes");
        // Belief nodes are either picked automatically from a nodeset with a node count, or listed
        // explicitly.
        if (this.reportStyle.isBeliefPropagationAutomaticallyComputeBeliefNodes()) {
            // In automatic mode, the belief nodeset and the node count are nested under an
            // automatic element.
            Element automatic = new Element("automatic");
            DefaultReportStyle.ParameterNodeset beliefNodeset = this.reportStyle.getBeliefPropagationBeliefNodeset();
            Element nodeset = createParameterNodesetElement("beliefNodeset", beliefNodeset);
            automatic.addContent(nodeset);
            // The node count is element text rather than an attribute.
            Element numNodes = new Element("numberOfNodes").setText(String.valueOf(this.reportStyle.getBeliefPropagationAutomaticallyComputeNumberOfNodes()));
            automatic.addContent(numNodes);
            beliefNodes.addContent(automatic);
        } else {
            final var beliefNodesList = this.reportStyle.getBeliefPropagationBeliefNodeList();
            for (DefaultReportStyle.ParameterNode node : beliefNodesList) {
                // In explicit mode, each chosen node becomes a belief element written with the
                // shared node helper.
                Element nodeElement = createParameterNodeElement("belief", node);
                beliefNodes.addContent(nodeElement);
            }
        }

        // beliefNodes is always added; it is empty when explicit mode has no nodes.
        e.addContent(beliefNodes);

        return e;
    }

    private Element getCapabilitiesReportElement() {
        final var e = new Element(PARAMETERS);
        // This report has no parameters beyond the ranked entity settings.
        addRankedEntityElements(e, this.reportStyle.getCapabilitiesRankedEntityParameters());
        return e;
    }

    private Element getLocationReportElement() {
        final var e = new Element(PARAMETERS);
        // This report has no parameters beyond the ranked entity settings.
        addRankedEntityElements(e, this.reportStyle.getLocationRankedEntityParameters());
        return e;
    }

    private Element getEventReportElement() {
        final var e = new Element(PARAMETERS);
        // This report has no parameters beyond the ranked entity settings.
        addRankedEntityElements(e, this.reportStyle.getEventRankedEntityParameters());
        return e;
    }

    /**
     * Writes an optional partition attribute, an optional strongest-ties flag, and the decimal
     * precision, which is always written.
     */
    private Element getPublicHealthReportElement() {
        final var e = new Element(PARAMETERS);
        // An empty value is passed, and the element is added only when an attribute id is chosen.
        addAttributeElement(e, "partitionAttribute", this.reportStyle.getPublicHealthAttributeId(), "");

        final boolean strongestTiesData = this.reportStyle.isPublicHealthStrongestTiesData();
        if (strongestTiesData) {
            Element s = new Element("strongestTiesData");
            e.addContent(s);
        }

        // The precision is element text from Integer.toString, for example 3 gives "3".
        Element decimal = new Element("decimalPrecision").setText(Integer.toString(this.reportStyle.getPublicHealthDecimalPrecision()));
        e.addContent(decimal);

        return e;
    }

    private Element getSemanticNetworkReportElement() {
        final var e = new Element(PARAMETERS);
        addRankedEntityElements(e, this.reportStyle.getMentalModelRankedEntityParameters());

        // Compute hamming distances
        boolean computeHammingDistances = this.reportStyle.getMentalModelComputeHammingDistances();
        // Hamming distances are requested with a bare flag element.
        if (computeHammingDistances) {
            Element hamming = new Element("computeHammingDistances");
            e.addContent(hamming);
        }

        // Central Graphs
        List<String> values = this.reportStyle.getMentalModelCentralGraphValues();
        // centralGraphs is written only when there is at least one value, with one centralGraph
        // child per value in list order.
        if (values.size() > 0) {
            Element centralGraphs = new Element("centralGraphs");
            for (int i = 0; i < values.size(); ++i) {
                Element graph = new Element("centralGraph");
                graph.setAttribute("value", values.get(i));
                centralGraphs.addContent(graph);
            }
            e.addContent(centralGraphs);
        }

        return e;
    }

    private Element getContentAnalysisReportElement() {
        final var e = new Element(PARAMETERS);

        addRankedEntityElements(e, this.reportStyle.getContentAnalysisRankedEntityParameters());

        final var returnSemanticNetwork = this.reportStyle.getContentAnalysisReturnSemanticNetwork();
        // The return flag comes before frequencyAttribute, which is always written.
        if (returnSemanticNetwork) {
            final var element = new Element("returnSemanticNetwork");
            e.addContent(element);
        }
        final var freqAtt = new Element("frequencyAttribute");
        freqAtt.setAttribute(ID, this.reportStyle.getContentAnalysisFrequencyAttributeId());
        e.addContent(freqAtt);

        return e;
    }

    private Element getInfluenceNetReportElement() {
        final var e = new Element(PARAMETERS);
        // This report writes the count as element text through addNumberOfRankedEntitiesElement,
        // instead of the full rankedEntities set.
        addNumberOfRankedEntitiesElement(e, this.reportStyle.getInfluenceNetNumberOfRankedEntities());
        if (this.reportStyle.getInfluenceNetTransform()) {
            final var element = new Element("createInfluenceNetwork");
            e.addContent(element);
        }
        if (this.reportStyle.getInfluenceNetSave()) {
            final var element = new Element("saveInfluenceNetwork");
            e.addContent(element);
        }
        return e;
    }

    private Element getKeyChangeReportElement() {
        final var e = new Element(PARAMETERS);
        addRankedEntityElements(e, this.reportStyle.getKeyChangeRankedEntityParameters());
        return e;
    }

    private Element getTrailsReportElement() {
        final var e = new Element(PARAMETERS);

        final var trackingNodeset = new Element("trackingNodeset");
        // trackingNodeset carries the nodeset id and one node child per tracked node id, in list
        // order.
        trackingNodeset.setAttribute(ID, this.reportStyle.getTrailsTrackingNodesetId());
        final List<String> trackingNodes = this.reportStyle.getTrailsTrackingNodeIds();
        for (String nodeId : trackingNodes) {
            final var node = new Element("node");
            node.setAttribute(ID, nodeId);
            trackingNodeset.addContent(node);
        }
        e.addContent(trackingNodeset);

        final var throughNodeset = new Element("trackThroughNodeset");
        // The nodeset to track through is written by id only.
        throughNodeset.setAttribute(ID, this.reportStyle.getTrailsTrackThroughNodesetId());
        e.addContent(throughNodeset);

        var element = new Element("trackingMode");
        // The tracking mode is element text, either "multi" or "single".
        if (this.reportStyle.getTrailsAllowMultiTracking()) {
            element.setText("multi");
        } else {
            element.setText("single");
        }
        e.addContent(element);

        // The critical attribute must not be null; an empty id leaves it out.
        if (this.reportStyle.getTrailsCriticalAttributeId().length() > 0) {
            final var crit = new Element("criticalAttribute");
            crit.setAttribute(ID, this.reportStyle.getTrailsCriticalAttributeId());
            // The critical value is written next to the id only when an id is chosen.
            crit.setAttribute("value", this.reportStyle.getTrailsCriticalAttributeValue());
            e.addContent(crit);
        }

        return e;
    }

    private Element getSimmelianTiesReportElement() {
        final var e = new Element(PARAMETERS);
        // The Simmelian graphs are written first as matrix elements; a null list adds none.
        addMatrixElements(e, this.reportStyle.getSimmelianGraphs());

        final var partitions = new Element("partitionsToCreate");
        // Each partition type is an attribute set to "yes" only when selected; unselected ones are
        // left out instead of being set to "no".
        if (this.reportStyle.getSimmelianDoAsymmetric()) {
            partitions.setAttribute("asymmetric", "yes");
        }
        if (this.reportStyle.getSimmelianDoSymmetric()) {
            partitions.setAttribute("soleSymmetric", "yes");
        }
        if (this.reportStyle.getSimmelianDoSimmelian()) {
            partitions.setAttribute("simmelian", "yes");
        }
        // partitionsToCreate is always added, and with no partition type selected it has no
        // attributes.
        e.addContent(partitions);

        if (this.reportStyle.getSimmelianReturnPartitionGraphs()) {
            final var element = new Element("returnPartitionNetworks");
            e.addContent(element);
        }
        return e;
    }

    /**
     * Writes the measures, an optional graph, and the optional Shewhart and Cusum sections.
     */
    private Element getStatisticalNetworkReportElement() {
        final var e = new Element(PARAMETERS);

        final var measures = new Element("measures");
        final var selectedMeasures = this.reportStyle.getStatisticalNetworkMonitoringMeasureIds();
        for (var measureId : selectedMeasures) {
            // Each selected measure id becomes a measure element built by OraScriptXml from the
            // measures model field.
            measures.addContent(OraScriptXml.createMeasureElement(this.measuresModel, measureId));
        }
        e.addContent(measures);

        final var graph = this.reportStyle.getStatisticalNetworkMonitoringGraph();
        if (graph != null) {
            // The graph is written only when set, because createMatrixElement would return null
            // for a missing graph.
            e.addContent(createMatrixElement(graph));
        }

        // Shewhart
        if (this.reportStyle.getStatisticalNetworkMonitoringShewhart()) {
            Element shewhart = new Element("shewhart");
            // The risk value is an object, and its toString gives the attribute text.
            shewhart.setAttribute("riskLevel", this.reportStyle.getStatisticalNetworkMonitoringRiskValue().toString());
            // Shewhart and Cusum share the same control network count.
            shewhart.setAttribute("numberOfControlNetworks", this.reportStyle.getStatisticalNetworkMonitoringNumberOfControlNetworks().toString());
            e.addContent(shewhart);
        }

        // Cusum
        if (this.reportStyle.getStatisticalNetworkMonitoringCusum()) {
            Element cusum = new Element("cusum");
            cusum.setAttribute("standardizedChange", this.reportStyle.getStatisticalNetworkMonitoringStandardizedChange().toString());
            // Both Cusum thresholds come from their objects' toString.
            cusum.setAttribute("decisionInterval", this.reportStyle.getStatisticalNetworkMonitoringDecisionInterval().toString());
            cusum.setAttribute("numberOfControlNetworks", this.reportStyle.getStatisticalNetworkMonitoringNumberOfControlNetworks().toString());
            e.addContent(cusum);
        }

        return e;
    }

    private Element getPartOfSpeechReportElement() {
        final var e = new Element(PARAMETERS);

        addRankedEntityElements(e, this.reportStyle.getPartOfSpeechRankedEntityParameters());

        final var frequencyAttribute = new Element("frequencyAttribute");
        // The frequency attribute id and the part-of-speech attribute id are both always written.
        frequencyAttribute.setAttribute(ID, this.reportStyle.getPartOfSpeechFrequencyAttributeId());
        e.addContent(frequencyAttribute);

        final var partOfSpeechAttribute = new Element("partOfSpeechAttribute");
        partOfSpeechAttribute.setAttribute(ID, this.reportStyle.getPartOfSpeechAttributeId());
        e.addContent(partOfSpeechAttribute);

        // The network return flag is the last child.
        if (this.reportStyle.getPartOfSpeechCreateNetworks()) {
            final var networkElement = new Element("returnPartsOfSpeechNetwork");
            e.addContent(networkElement);
        }

        return e;
    }

    private Element getCustomReportElement(final OraReport.ReportData report) {
        final var e = new Element(PARAMETERS);
        // A report that is not custom gets an empty parameters element.
        if (report.isCustomReport()) {
            // Title and description come from the custom definition. The number of ranked nodes
            // then feeds a fresh ranked entity object, so its other fields keep their defaults.
            final CustomReportsModel.CustomReport custom = report.customReport;
            e.addContent(new Element("title").setText(custom.getName()));
            e.addContent(new Element("description").setText(custom.getDescription()));
            DefaultReportStyle.RankedEntityParameters rankedEntityParameters = new DefaultReportStyle.RankedEntityParameters();
            rankedEntityParameters.numberOfRankedEntities = custom.getNumberOfRankedNodes();
            addRankedEntityElements(e, rankedEntityParameters);
        }
        return e;
    }

    /**
     * Writes the graph id, the pattern algorithms, optional ego-search and whole-graph modes, and
     * the return flag.
     */
    private Element getLocalPatternsReportElement() {
        final var e = new Element(PARAMETERS);

        final var graphElement = new Element("graph");
        graphElement.setAttribute(ID, this.reportStyle.getLocalPatternsGraphId());
        e.addContent(graphElement);

        final var localPatternAlgorithms = this.reportStyle.getLocalPatternsAlgorithmParameters();
        // The algorithm parameters must not be null here, because the pattern builder reads their
        // fields directly.
        final var algorithmsElement = createGraphPatternAlgorithmsElement(localPatternAlgorithms);
        e.addContent(algorithmsElement);

        // Single-ego mode and all-egos mode are checked independently, so both may appear in one
        // script.
        if (this.reportStyle.getLocalPatternsSingleMode()) {
            final var runPatterns = new Element("findPatternsForEgos");
            final var egoNodes = new Element("ego");
            // Single mode names exactly one ego, by id, under findPatternsForEgos.
            egoNodes.setAttribute(ID, this.reportStyle.getLocalPatternsEgoId());
            runPatterns.addContent(egoNodes);
            e.addContent(runPatterns);
        }
        if (this.reportStyle.getLocalPatternsAllMode()) {
            final var runPatterns = new Element("findEgosWithPattern");
            e.addContent(runPatterns);
        }
        if (this.reportStyle.getLocalPatternsReturnNetworks()) {
            final var resultsElement = new Element("returnPatternNetworks");
            e.addContent(resultsElement);
        }

        return e;
    }

    private Element createGraphPatternAlgorithmsElement(final GraphPatternAlgorithmParameters patterns) {
        // Each enabled pattern appends one element in a fixed order: clique, hiddenClique, star,
        // checkerboard, ballAndChain, cycle, minimumSpanningTree. With none enabled, the patterns
        // element is empty.
        final var algorithms = new Element("patterns");
        if (patterns.runClique) {
            final var clique = new Element("clique");
            clique.setAttribute("minSize", Integer.toString(patterns.minCliqueSize));
            algorithms.addContent(clique);
        }

        if (patterns.runHiddenClique) {
            final var hiddenClique = new Element("hiddenClique");
            hiddenClique.setAttribute("minSize", Integer.toString(patterns.minHiddenCliqueSize));
            algorithms.addContent(hiddenClique);
        }

        if (patterns.runStar) {
            final var star = new Element("star");
            star.setAttribute("minSize", Integer.toString(patterns.minStarSize));
            algorithms.addContent(star);
        }

        if (patterns.runCheckerboard) {
            final var checkerboard = new Element("checkerboard");
            checkerboard.setAttribute("minTileSize", Integer.toString(patterns.minCheckerboardTileSize));
            // Densities are written with Double.toString, and the sizes and counts as integers.
            checkerboard.setAttribute("minTileDensity", Double.toString(patterns.minCheckerboardDensity));
            checkerboard.setAttribute("minTiles", Integer.toString(patterns.minCheckerboardTiles));
            algorithms.addContent(checkerboard);
        }

        if (patterns.runBallAndChain) {
            final var ballAndChain = new Element("ballAndChain");
            ballAndChain.setAttribute("minBallSize", Integer.toString(patterns.minChainBallSize));
            ballAndChain.setAttribute("minBallDensity", Double.toString(patterns.minChainBallDensity));
            ballAndChain.setAttribute("minChainLength", Integer.toString(patterns.minChainLength));
            algorithms.addContent(ballAndChain);
        }

        if (patterns.runCycle) {
            final var cycle = new Element("cycle");
            cycle.setAttribute("minSize", Integer.toString(patterns.minCycleSize));
            // For example, a cycle range of 3 to 6 writes minSize="3" and maxSize="6".
            cycle.setAttribute("maxSize", Integer.toString(patterns.maxCycleSize));
            algorithms.addContent(cycle);
        }

        if (patterns.runMinimumSpanningTree) {
            // The minimum spanning tree takes no settings, so only the bare element is written.
            final var minimumSpanningTree = new Element("minimumSpanningTree");
            algorithms.addContent(minimumSpanningTree);
        }

        return algorithms;
    }

    private Element getSNAReportElement() {
        final var e = new Element(PARAMETERS);

        // Ranked entities come first, then the optional pictures flag, then the input element.
        addRankedEntityElements(e, this.reportStyle.getSNARankedEntityParameters());

        if (this.reportStyle.isSNACreateNetworkPictures()) {
            final var picturesElement = new Element("createNetworkPictures");
            e.addContent(picturesElement);
        }

        final var input = new Element(INPUT);
        // Input matrices
        if (this.reportStyle.isSNAEntireMetaMatrix()) {
            // The empty metaMatrix marker means the whole meta matrix; otherwise one matrix
            // element is written per chosen graph.
            final var metaMatrix = new Element(METAMATRIX_TAG);
            input.addContent(metaMatrix);
        } else {
            final List<Graph> reportGraphs = this.reportStyle.getSNAInputGraphs();
            addMatrixElements(input, reportGraphs);
        }
        e.addContent(input);

        return e;
    }

    /**
     * Writes ranked entities, the pictures flag, the radius values, and the input element, which
     * is built like the SNA report's input.
     */
    private Element getKCentralityReportElement() {
        final var e = new Element(PARAMETERS);

        addRankedEntityElements(e, this.reportStyle.getKCentralityRankedEntityParameters());

        if (this.reportStyle.isKCentralityCreateNetworkPictures()) {
            final var picturesElement = new Element("createNetworkPictures");
            e.addContent(picturesElement);
        }

        final var input = new Element(INPUT);
        // Input matrices
        if (this.reportStyle.isKCentralityEntireMetaMatrix()) {
            final var metaMatrix = new Element(METAMATRIX_TAG);
            input.addContent(metaMatrix);
        } else {
            final List<Graph> reportGraphs = this.reportStyle.getKCentralityInputGraphs();
            addMatrixElements(input, reportGraphs);
        }

        final var radii = this.reportStyle.getKCentralityRadiusValues();
        final var radiiElement = new Element("radiusValues");
        for (var r : radii) {
            final var rElement = new Element("radius");
            // Each radius value comes from its object's toString, for example 2 gives value="2".
            rElement.setAttribute("value", r.toString());
            radiiElement.addContent(rElement);
        }
        // The radius values are added before the input element, which is the reverse of the SNA
        // report.
        e.addContent(radiiElement);
        e.addContent(input);

        return e;
    }

    private Element getStatisticalDistributionReportElement() {
        final var e = new Element(PARAMETERS);

        final var measureElement = new Element("measure");
        // The measure and the graph are named by id only.
        measureElement.setAttribute(ID, this.reportStyle.getStatisticalDistributionMeasureId());
        e.addContent(measureElement);

        final var graphElement = new Element("graph");
        graphElement.setAttribute(ID, this.reportStyle.getStatisticalDistributionGraphId());
        e.addContent(graphElement);

        final var distributionsElement = new Element("distributions");
        var distributions = this.reportStyle.getStatisticalDistributionDistributions();
        for (var dist : distributions) {
            // Each distribution name becomes a tag name itself, so JDOM rejects a name that is not
            // a valid XML element name.
            final var distElement = new Element(dist);
            distributionsElement.addContent(distElement);
        }
        e.addContent(distributionsElement);

        return e;
    }

    private Element getOptimizerReportElement() {
        final var e = new Element(PARAMETERS);

        // OptimizerScriptWriter fills the parameters element directly.
        new OptimizerScriptWriter(this.reportStyle.getOptimizerModel()).createScript(e);

        // The parameters element comes back holding whatever content the optimizer writer added to
        // it.
        return e;
    }

    private Element getMissingLinksReportElement() {
        final var e = new Element(PARAMETERS);

        // The missing links parameters hold the graph, the algorithms, an optional replication
        // section, and an empty detection section, in that order.
        final var graphElement = new Element("graph");
        // The selected graph must be set, otherwise getId fails.
        graphElement.setAttribute(ID, this.reportStyle.getMissingLinksSelectedGraph().getId());
        e.addContent(graphElement);

        final var algorithms = new Element("algorithms");
        // Each algorithm flag is independent, and the algorithms element is always added, even
        // when it is empty.
        if (this.reportStyle.isMissingLinksUniformRandomLinks()) {
            final var uniformRandomLinks = new Element("uniformRandomLinks");
            algorithms.addContent(uniformRandomLinks);
        }
        if (this.reportStyle.isMissingLinksHeidarianBalance()) {
            final var heidarianBalance = new Element("heidarianBalance");
            if (this.reportStyle.isMissingLinksHeidarianBalance()) {
                heidarianBalance.setAttribute("totoQuiesence", "true");
            }
            algorithms.addContent(heidarianBalance);
            
        }
        if (this.reportStyle.isMissingLinksPopularity()) {
            final var popularity = new Element("popularity");
            algorithms.addContent(popularity);
        }
        if (this.reportStyle.isMissingLinksAttribute()) {
            final var attribute = new Element("attributeAnalysis");
            // Attribute analysis names the attribute by id.
            attribute.setAttribute("id", this.reportStyle.getMissingLinksAttributeId());
            algorithms.addContent(attribute);
        }
        // Correlation analysis needs both a measure and an input graph.
        if (this.reportStyle.getMissingLinksCorrelationMeasures().size() > 0
                && this.reportStyle.getMissingLinksCorrelationInputGraphs().size() > 0) {
            // Both getters are called again inside this block. Each measure name becomes a tag
            // name, and each graph id becomes a graph child of input.
            final var correlation = new Element("correlationAnalysis");
            final var measures = new Element("measures");
            for (var measure : this.reportStyle.getMissingLinksCorrelationMeasures()) {
                measures.addContent(new Element(measure));
            }
            correlation.addContent(measures);
            final var inputMatrices = new Element("input");
            for (var graphId : this.reportStyle.getMissingLinksCorrelationInputGraphs()) {
                final var graph = new Element("graph");
                graph.setAttribute("id", graphId);
                inputMatrices.addContent(graph);
            }
            correlation.addContent(inputMatrices);
            algorithms.addContent(correlation);
        }
        e.addContent(algorithms);

        if (this.reportStyle.isMissingLinkReplicationAnalysis()) {
            final var replication = new Element("replicationSection");
            // For example, 10 replications removing 20 percent write numberOfReplications="10" and
            // percentOfEdgesToRemove="20".
            replication.setAttribute("numberOfReplications", Integer.toString(this.reportStyle.getMissingLinkReplicationCount()));
            replication.setAttribute("percentOfEdgesToRemove", Integer.toString(this.reportStyle.getMissingLinkReplicationPercentLinksToRemove()));
            e.addContent(replication);
        }

        // Always add an empty detection section
        final var detection = new Element("detectionSection");
        e.addContent(detection);

        return e;
    }

    private Element getCriticalSetsReportElement() {
        final var e = new Element(PARAMETERS);

        final var graphElement = new Element("graph");
        // The critical sets graph must be set, since its id is read without a check.
        graphElement.setAttribute(ID, this.reportStyle.getCriticalSetsGraph().getId());
        e.addContent(graphElement);

        final var algorithm = new Element("algorithm");
        // Exactly one algorithm type is written: diffusion when the flag is set, fragmentation
        // otherwise.
        if (this.reportStyle.isCriticalSetsDiffusion()) {
            algorithm.setAttribute("type", "diffusion");
        } else {
            algorithm.setAttribute("type", "fragmentation");
        }
        // The set size and the iteration count are written as decimal integers.
        algorithm.setAttribute("criticalSetSize", Integer.toString(this.reportStyle.getCriticalSetsSetSize()));
        algorithm.setAttribute("iterations", Integer.toString(this.reportStyle.getCriticalSetsIterations()));

        e.addContent(algorithm);

        if (this.reportStyle.isCriticalSetReturnNetwork()) {
            final var returnNetwork = new Element("returnCriticalSetNetwork");
            e.addContent(returnNetwork);
        }

        return e;
    }

    private Element getGeospatialAssessmentReportElement() {
        final var e = new Element(PARAMETERS);

        // Location Nodeset
        final var locationNodeset = this.reportStyle.getGeospatialAssessmentLocationNodeset();
        // The location nodeset is wrapped in a new ParameterNodeset before it is written.
        final var locationNodesetElement = createParameterNodesetElement("locationNodeset", new DefaultReportStyle.ParameterNodeset(locationNodeset));
        // The location nodeset always gets an element, carrying its id and, when set, its type.
        e.addContent(locationNodesetElement);

        // Location Distances Graph
        final var locationDistancesGraph = this.reportStyle.isGeospatialAssessmentUseLocationDistancesGraph();
        if (locationDistancesGraph) {
            final var locationGraph = this.reportStyle.getGeospatialAssessmentLocationDistanceGraph();
            // The distance graph is added only when it is selected and set, because
            // createGraphElement returns null for a null graph.
            final var locationDistancesGraphElement = createGraphElement("locationDistanceGraph", locationGraph);
            if (locationDistancesGraphElement != null) {
                e.addContent(locationDistancesGraphElement);
            }
        }

        // Graphs
        final List<Graph> graphs = this.reportStyle.getGeospatialAssessmentSelectedGraphs();
        // The graph list must not be null. Each graph is written by id only, unlike matrix
        // elements, which also carry source and target.
        final var graphsElement = new Element("graphs");
        for (var g : graphs) {
            var gElement = new Element("graph");
            gElement.setAttribute("id", g.getId());
            graphsElement.addContent(gElement);
        }
        e.addContent(graphsElement);
        // Number of ranked edges
        final var rankedEdges = new Element("numberOfRankedEdges").setText(Integer.valueOf(this.reportStyle.getGeospatialAssessmentNumberOfTopLinks()).toString());
        // The count of top links is element text, for example 25 gives "25".
        e.addContent(rankedEdges);

        // Group locations
        final var groupLocations = this.reportStyle.isGeospatialAssessmentGroupLocations();
        if (groupLocations) {
            final var groupLocationsElement = new Element("groupLocations");
            float distance = this.reportStyle.getGeospatialAssessmentGroupLocationDistance();
            // The grouping distance is written with Float.toString.
            groupLocationsElement.setAttribute("distance", Float.toString(distance));
            e.addContent(groupLocationsElement);
        }

        // Return network
        final var returnNetwork = this.reportStyle.getGeospatialAssessmentReturnLocationNetwork();
        if (returnNetwork) {
            final var returnLocationNetwork = new Element("returnLocationNetwork");
            e.addContent(returnLocationNetwork);
        }

        return e;
    }

    private Element getTopicAnalysisReportElement() {
        final var e = new Element(PARAMETERS);

        final Graph conceptTextGraph = this.reportStyle.getTopicAnalysisConceptTextGraph();
        if (conceptTextGraph != null) {
            // The null check above means createGraphElement always returns an element here.
            final var conceptTextGraphElement = createGraphElement("conceptTextGraph", conceptTextGraph);
            e.addContent(conceptTextGraphElement);
        }

        final TopicAnalysisParameters lsaParameters = this.reportStyle.getTopicAnalysisLsaParameters();
        if (lsaParameters != null) {
            // LSA and LDA are written independently, and each only when its parameters are set.
            e.addContent(createLsaElement(lsaParameters));
        }

        final TopicAnalysisParameters ldaParameters = this.reportStyle.getTopicAnalysisLdaParameters();
        if (ldaParameters != null) {
            e.addContent(createLdaElement(ldaParameters));
        }

        // The output element is always the last child, whatever was written before it.
        final var outputElement = new Element("output");
        final Integer topicMemberCount = this.reportStyle.getTopicAnalysisNumberOfTopicMembers();
        final Boolean returnMetaNetwork = this.reportStyle.isTopicAnalysisReturnMetaNetwork();
        // Both values are boxed, so a null value fails at toString.
        outputElement.setAttribute("topicMemberCount", topicMemberCount.toString());
        outputElement.setAttribute("returnMetaNetwork", returnMetaNetwork.toString());
        e.addContent(outputElement);

        return e;
    }

    private Element createLsaElement(final TopicAnalysisParameters lsaParameters) {
        final var e = new Element("lsa");
        // numberOfTopics is a boxed value, so a null count fails at toString.
        e.setAttribute("numberOfTopics", lsaParameters.numberOfTopics.toString());

        return e;
    }

    private Element createLdaElement(final TopicAnalysisParameters ldaParameters) {
        final var e = new Element("lda");
        // All four LDA values are boxed and are written through toString.
        e.setAttribute("numberOfTopics", ldaParameters.numberOfTopics.toString());
        e.setAttribute("iterations", ldaParameters.iterations.toString());
        e.setAttribute("stepSize", ldaParameters.stepSize.toString());
        e.setAttribute("beta", ldaParameters.beta.toString());

        return e;
    }

    /**
     * Writes ranked entities, the optional pictures flag, and an optional shapefile element.
     */
    private Element getTwitterReportElement() {
        final var e = new Element(PARAMETERS);

        final DefaultReportStyle.RankedEntityParameters parameters = this.reportStyle.getTwitterRankedEntityParameters();
        addRankedEntityElements(e, parameters);

        if (this.reportStyle.isTwitterCreateNetworkPictures()) {
            final var picturesElement = new Element("createNetworkPictures");
            e.addContent(picturesElement);
        }

        final String shapefileFilename = this.reportStyle.getTwitterShapefileFilename();
        // The shapefile element appears only for a non-empty file name. Its attributeName is added
        // only when it is also non-empty.
        if (shapefileFilename != null && !shapefileFilename.isEmpty()) {
            final var shapefileElement = new Element("shapefile");
            shapefileElement.setAttribute("filename", shapefileFilename);

            final String attributeName = this.reportStyle.getTwitterShapefileAttributeName();
            if (attributeName != null && !attributeName.isEmpty()) {
                shapefileElement.setAttribute("attributeName", attributeName);
            }

            e.addContent(shapefileElement);
        }

        return e;
    }

    /**
     * A null parameter object adds nothing. Otherwise maxRank is the number of ranked entities,
     * and ties are ranked "sequential" or "minimum".
     */
    public static void addRankedEntityElements(final Element parent, DefaultReportStyle.RankedEntityParameters rankedEntityParameters) {
        // For example, 10 ranked entities with sequentialRanking false write maxRank="10" and
        // rankTies="minimum".
        if (rankedEntityParameters != null) {
            final Element rankedEntityElement = new Element("rankedEntities");
            rankedEntityElement.setAttribute("maxRank", Integer.toString(rankedEntityParameters.numberOfRankedEntities));
            final String rankString = rankedEntityParameters.sequentialRanking ? "sequential" : "minimum";
            rankedEntityElement.setAttribute("rankTies", rankString);
            parent.addContent(rankedEntityElement);

            // Critical attribute
            addAttributeElement(parent, "criticalAttribute", rankedEntityParameters.criticalAttribute,
                    rankedEntityParameters.criticalAttributeValue);

            // Measure means test
            if (rankedEntityParameters.doMeasureMeansTest) {
                // The means test carries its iteration count and its method name, and it is
                // written after any critical attribute element.
                final Element measureMeansElement = new Element("measureMeansTest");
                measureMeansElement.setAttribute("iterations", String.valueOf(rankedEntityParameters.measureMeansIterations));
                measureMeansElement.setAttribute("method", rankedEntityParameters.measureMeansMethod);
                parent.addContent(measureMeansElement);

            }
        }
    }

    /**
     * Writes the count as element text, not as an attribute, unlike rankedEntities.
     */
    public static void addNumberOfRankedEntitiesElement(final Element e, final int numberOfRankedEntities) {
        // For example, a count of 5 produces a numberOfRankedEntities element whose text is 5.
        final Element element = new Element("numberOfRankedEntities");
        element.setText(String.valueOf(numberOfRankedEntities));
        e.addContent(element);
    }

    /**
     * The id must not be null; an empty id means nothing was selected and no element is added.
     */
    public static void addAttributeElement(final Element e, final String tagName, final String id, final String value) {
        // Only add element if user selected one in the combo box
        if (id.length() > 0) {
            // The element gets the id together with the given value, which the public health
            // report passes as an empty value.
            final var element = new Element(tagName);
            element.setAttribute(ID, id);
            element.setAttribute("value", value);
            e.addContent(element);
        }
    }

    /**
     * Creates the <code>input</code> element. It holds the transform element and
     * either the meta matrix directory or one meta matrix element per input file.
     * 
     * @return the <code>input</code> element.
     * @throws SAXException 
     * @throws IOException 
     */
    private Element createInputElement() throws IOException, SAXException {
        final var e = new Element(INPUT);
        // Add transform options

        final var transformParameters = this.reportStyle.getTransformParameters();
        // The transform element is always the first child of input, whether or not any data source
        // follows it.
        var transformElement = TransformParametersXML.createTransformElement(transformParameters);
        e.addContent(transformElement);

        // Skip if no input files
        final var dataSource = this.reportStyle.getDataSource();
        // A null data source, or one with neither a directory nor a file list, leaves only the
        // transform element; a directory takes precedence over files.
        if (dataSource != null) {
            if (dataSource.getDirectory() != null) {
                // MMM directory
                final Element directory = new Element(METAMATRIX_DIRECTORY_TAG);
                // The directory path is written as given, with no conversion to an absolute path
                // or URI.
                directory.setAttribute("name", dataSource.getDirectory());
                e.addContent(directory);
            } else if (dataSource.getFilenameList() != null) {
                // One or more meta matrix files
                final List<String> filenames = dataSource.getFilenameList();
                // One metaMatrix element is written per file name, in list order.
                for (var filename : filenames) {
                    // Each file's id is its name without the extension, so two files that share a
                    // base name get the same id.
                    String id = FileUtils.getFilenameNoExtension(filename);
                    final var element = createMetaMatrixInputElement(id, filename);
                    e.addContent(element);
                }
            }
        }

        return e;
    }

    /**
     * Writes one node element per node with its container's nodeset id and its own id. A null list
     * adds nothing, and every container must be non-null.
     */
    public static void addNodeElements(final Element e, final List<OrgNode> nodes) {
        if (nodes != null) {
            for (OrgNode g : nodes) {
                final var node = new Element("node");
                node.setAttribute("nodesetId", g.getContainer().getId());
                node.setAttribute(ID, g.getId());
                e.addContent(node);
            }
        }
    }

    /**
     * Always writes the DynetML format, whatever the file's extension.
     */
    public static Element createMetaMatrixInputElement(String myID, String myFileName) throws IOException,
            SAXException {
        // The element carries the id, a filename child holding the file name as text, and a format
        // child.
        Element directory = new Element(METAMATRIX_TAG);
        directory.setAttribute(ID, myID);

        final var nameElement = new Element(FILENAME);
        nameElement.addContent(myFileName);
        directory.addContent(nameElement);

        Element formatElement = new Element(FORMAT);
        formatElement.addContent(OraFileFormats.DYNETML_FORMAT.getTagName()); // always DynetML
        directory.addContent(formatElement);

        return directory;
    }

    /**
     * The node and its nodeset must be non-null. The nodeset type is optional, but the ids are
     * always written.
     */
    public static Element createParameterNodeElement(final String tag, final DefaultReportStyle.ParameterNode node) {
        final var e = new Element(tag);
        e.setAttribute("nodesetId", node.nodeset.id);
        // An empty nodeset type is left out; a null type would fail here.
        if (!node.nodeset.type.isEmpty()) {
            e.setAttribute("nodesetType", node.nodeset.type);
        }
        e.setAttribute(ID, node.id);
        return e;
    }

    public static Element createParameterNodesetElement(final String elementName, final DefaultReportStyle.ParameterNodeset nodeset) {
        final var e = new Element(elementName);
        // An empty type is left out, and a null type would fail at isEmpty. The id is always
        // written.
        if (!nodeset.type.isEmpty()) {
            e.setAttribute("type", nodeset.type);
        }
        e.setAttribute(ID, nodeset.id);
        return e;
    }

    public String getScriptFileName() {
        return this.scriptFileName;
    }
}
