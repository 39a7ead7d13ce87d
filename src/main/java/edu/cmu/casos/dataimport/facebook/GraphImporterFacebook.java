/*
 * Imports tabular Facebook status exports into dynamic meta-networks that link agents to the
 * statuses they posted. read walks the files and either reuses one DynamicMetaNetwork for all of
 * them or starts a fresh one per file, passing each to parse. parse skips the first row. It sends
 * every later row to getOrCreateKeyframe to pick a keyframe by date, then to
 * createNodesAndNetworks to add the nodes, the edge and the status attributes. The order of the
 * Column enum fixes which array index each field is read from. One AgentStatusIds and one
 * SimpleDateFormat are shared by all rows, so an importer must not parse two files at once.
 */
package edu.cmu.casos.dataimport.facebook;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.dataimport.EnumUtility.IEnumAttribute;
import edu.cmu.casos.dataimport.EnumUtility.IEnumNetwork;
import edu.cmu.casos.dataimport.EnumUtility.IEnumNodeset;
import edu.cmu.casos.dataimport.parsers.AbstractGraphImporter;
import edu.cmu.casos.dataimport.table.reader.ITableReader;
import edu.cmu.casos.dataimport.table.reader.TableReaderFactory;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity.Type;
import edu.cmu.casos.util.FileUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class GraphImporterFacebook extends AbstractGraphImporter {

    protected enum StatusType {
        VIDEO, LINK, PHOTO, STATUS
        ;
    }

    public enum FacebookNodeset implements IEnumNodeset {
        AGENT(NodesetType.Agent, "Agent"), STATUS(NodesetType.Event, "Status")
        ;

        private String id;
        private NodesetType type;

        private FacebookNodeset(NodesetType type, String id) {
            this.id = id;
            this.type = type;
        }

        @Override public NodesetType getType() { return type; }
        @Override public String getId() { return id; }

    }

    /**
     * Every attribute hangs on the status nodeset and is single-valued; the comment and link-name
     * columns have no attribute.
     */
    public enum FacebookAttribute implements IEnumAttribute {
        STATUS_MESSAGE("Message", FacebookNodeset.STATUS, Type.TEXT),
        STATUS_TYPE("Type", FacebookNodeset.STATUS, Type.CATEGORY_TEXT),
        STATUS_LINK("Link", FacebookNodeset.STATUS, Type.URI),
        STATUS_DATE("Date", FacebookNodeset.STATUS, Type.DATE),
        STATUS_NUM_REACTIONS("Reactions", FacebookNodeset.STATUS, Type.NUMBER),
        STATUS_NUM_SHARES("Shares", FacebookNodeset.STATUS, Type.NUMBER), 
        STATUS_NUM_LIKES("Likes", FacebookNodeset.STATUS, Type.NUMBER), 
        STATUS_NUM_LOVES("Loves", FacebookNodeset.STATUS, Type.NUMBER), 
        STATUS_NUM_WOWS("Wows", FacebookNodeset.STATUS, Type.NUMBER), 
        STATUS_NUM_HAHAS("HaHas", FacebookNodeset.STATUS, Type.NUMBER), 
        STATUS_NUM_SADS("Sads", FacebookNodeset.STATUS, Type.NUMBER), 
        STATUS_NUM_ANGRYS("Angrys", FacebookNodeset.STATUS, Type.NUMBER), 
        ;
        
        private String id;
        private FacebookNodeset nodeset;
        private IPropertyIdentity.Type type;
        
        private FacebookAttribute(String id, FacebookNodeset nodeset, Type type) {
            this.id = id;
            this.nodeset = nodeset;
            this.type = type;
        }
        
        @Override public IEnumNodeset getNodeset() { return nodeset; }
        @Override public Type getType() { return type; }
        @Override public String getPropertyId() { return id; }
        @Override public boolean isSingleValued() { return true; }
        
    }
    
    public enum FacebookNetwork implements IEnumNetwork {
        AGENT_STATUS(FacebookNodeset.AGENT, FacebookNodeset.STATUS)
        ;
        
        private FacebookNodeset sourceNodeset;
        private FacebookNodeset targetNodeset;
        private String id;
        
        private FacebookNetwork(FacebookNodeset sourceNodeset, FacebookNodeset targetNodeset, String id) {
            this.sourceNodeset = sourceNodeset;
            this.targetNodeset = targetNodeset;
            // With no explicit id the network is named from its two nodeset ids, so AGENT_STATUS
            // becomes "Agent x Status".
            this.id = id != null ? id : sourceNodeset.id + " x " + targetNodeset.id;
        }
        
        private FacebookNetwork(FacebookNodeset sourceNodeset, FacebookNodeset targetNodeset) {
            this(sourceNodeset, targetNodeset, null);
        }

        @Override public IEnumNodeset getSource() { return sourceNodeset; }
        @Override public IEnumNodeset getTarget() { return targetNodeset; }

        @Override public String getId() { return id; }
        @Override public boolean isBinary() { return false; }

    }
    
    /**
     * Splits a combined id at its first underscore. One instance is reused for every row, so
     * agentId and statusId hold only the latest parse and mean something only while valid is true.
     */
    class AgentStatusIds {
        public boolean valid = false;
        public String agentId;
        public String statusId;
        
        public boolean parse(String value) {
            valid = false;
            try {
                if (StringUtils.isNotEmpty(value)) {
                    // Example: "123_456" gives agent "123" and status "456", and "1_2_3" gives "1"
                    // and "2_3". With no underscore, i is -1 and substring(0, -1) throws, so the
                    // catch marks the value invalid; a leading underscore yields an empty agent
                    // id.
                    int i = value.indexOf('_');
                    agentId = value.substring(0, i);
                    statusId = value.substring(i + 1);
                    valid = true;
                }
            }
            catch (Exception e) {
                valid = false;
            }
            return valid;
        }
    }

    /**
     * Constant order mirrors the input columns: each field is read at its ordinal. The constant
     * count (15) is the only row length accepted, so reordering or adding constants changes how
     * every file is read.
     */
    protected enum Column {
        agent_status_id, status_message, link_name,
        status_type, // status | video | link | photo 
        status_link,
        status_published, num_reactions, num_comments, num_shares,
        num_likes, num_loves, num_wows, num_hahas, num_sads,
        num_angrys
    }

    /**
     * Starts with no aggregation parameters, so every row goes to the undated keyframe until
     * options with parameters are set.
     */
    private FacebookImportOptions importOptions = new FacebookImportOptions();
    private final AgentStatusIds agentStatusIds = new AgentStatusIds();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm");
    
    public FacebookImportOptions getImportOptions() {
        return importOptions;
    }

    public void setImportOptions(FacebookImportOptions importOptions) {
        this.importOptions = importOptions;
    }

    @Override
    public void read(String... filenames) throws Exception {
        if (filenames.length == 0) {
            return;
        }

        DynamicMetaNetwork dynet = null;

        for (String filename : filenames) {
            if (this.isCanceled()) {
                break;
            }

            String basename = FileUtils.getFilenameNoExtension(filename);
            // A new network starts for the first file and, in per-file mode, for every file;
            // otherwise later files add to the same network.
            if (this.isCreateSeparateResultPerFile() || dynet == null) {
                dynet = new DynamicMetaNetwork(basename);
                if (this.importOptions.isAggregate()) {
                    dynet.setMetaMatrixEmulation(false);
                }
            }

            this.parse(filename, dynet);

            if (this.isCreateSeparateResultPerFile()) {
                this.addResult(dynet);
            }
        }

        // In shared mode the single network is added once, after the loop ends normally or by
        // cancellation.
        if (!super.isCreateSeparateResultPerFile()) {
            this.addResult(dynet);
        }
    }

    protected void parse(String filename, DynamicMetaNetwork network) throws Exception {
        try (ITableReader r = TableReaderFactory.create(filename)) {
            // The first advance discards the first row, treated as the header; each later advance
            // yields one data row until it returns false.
            r.advance();
            while (r.advance()) {
                String[] s = r.getRow();
                // The keyframe is chosen before the row length is checked, so a malformed row
                // still creates an undated keyframe before createNodesAndNetworks throws and ends
                // the read.
                this.createNodesAndNetworks(
                        s, this.getOrCreateKeyframe(s, network)
                        );
            }
        }
    }

    /**
     * Without aggregation, or when the date cannot be parsed, the row goes to the undated keyframe
     * with id "Facebook". When aggregating, an empty published value also goes to the undated
     * keyframe.
     */
    private MetaMatrix getOrCreateKeyframe(String[] s, DynamicMetaNetwork network) throws ParseException {
        Date date = null;
        try{
            if (this.importOptions.isAggregate()) {
                String published = s[Column.status_published.ordinal()];
                // An empty or missing value fails to parse like any other bad date.
                date = this.dateFormat.parse(published);
                // The parsed time is mapped through createAggregateDate with the configured option
                // and amount; rows whose mapped dates are equal share one keyframe.
                date = MetaDateUtils.createAggregateDate(date, this.importOptions.aggregationParameters.getAggregationOption(), this.importOptions.aggregationParameters.getAggregationAmount());
            }
        }
        catch (Exception e) {
            date = null;
        }
        MetaMatrix keyframe = network.getOrCreateKeyframeMetaNetwork(date);
        if (date == null) {
            keyframe.setId("Facebook");
        }
        return keyframe;
    }



    protected void createNodesAndNetworks(String[] s, MetaMatrix metaMatrix) throws Exception {
        // Any row with other than 15 fields throws and aborts the import instead of being skipped.
        if (s.length != Column.values().length) {
            throw new Exception("Unexpected line length in facebook data.");
        }

        // Both nodesets are ensured before the id check, so a keyframe has them even if all its
        // rows carry bad ids.
        Nodeset agentNodeset = EnumUtility.getOrCreate(FacebookNodeset.AGENT, metaMatrix);
        Nodeset statusNodeset = EnumUtility.getOrCreate(FacebookNodeset.STATUS, metaMatrix);
        
        // Rows whose id is empty or lacks an underscore are skipped silently.
        if (!this.agentStatusIds.parse(s[Column.agent_status_id.ordinal()])) {
            return;
        }
        
        // Repeated ids reuse the existing node, so one agent node collects edges to all its
        // statuses within a keyframe.
        OrgNode agent = agentNodeset.getOrCreateNode(this.agentStatusIds.agentId);
        OrgNode status = statusNodeset.getOrCreateNode(this.agentStatusIds.statusId);
        EnumUtility.createEdge(FacebookNetwork.AGENT_STATUS, metaMatrix, agent, status);
        
        // Date, link, message and type are stored as raw strings, without date parsing.
        EnumUtility.setValue(FacebookAttribute.STATUS_DATE, status, s[Column.status_published.ordinal()]);
        EnumUtility.setValue(FacebookAttribute.STATUS_LINK, status, s[Column.status_link.ordinal()]);
        EnumUtility.setValue(FacebookAttribute.STATUS_MESSAGE, status, s[Column.status_message.ordinal()]);
        EnumUtility.setValue(FacebookAttribute.STATUS_TYPE, status, s[Column.status_type.ordinal()]);
        // An empty or non-numeric count makes Integer.parseInt throw NumberFormatException, which
        // stops the read. The row's nodes, edge and string attributes already exist by then.
        EnumUtility.setValue(FacebookAttribute.STATUS_NUM_ANGRYS, status, Integer.parseInt(s[Column.num_angrys.ordinal()]));
        EnumUtility.setValue(FacebookAttribute.STATUS_NUM_HAHAS, status, Integer.parseInt(s[Column.num_hahas.ordinal()]));
        EnumUtility.setValue(FacebookAttribute.STATUS_NUM_LIKES, status, Integer.parseInt(s[Column.num_likes.ordinal()]));
        EnumUtility.setValue(FacebookAttribute.STATUS_NUM_LOVES, status, Integer.parseInt(s[Column.num_loves.ordinal()]));
        EnumUtility.setValue(FacebookAttribute.STATUS_NUM_REACTIONS, status, Integer.parseInt(s[Column.num_reactions.ordinal()]));
        EnumUtility.setValue(FacebookAttribute.STATUS_NUM_SADS, status, Integer.parseInt(s[Column.num_sads.ordinal()]));
        EnumUtility.setValue(FacebookAttribute.STATUS_NUM_SHARES, status, Integer.parseInt(s[Column.num_shares.ordinal()]));
        EnumUtility.setValue(FacebookAttribute.STATUS_NUM_WOWS, status, Integer.parseInt(s[Column.num_wows.ordinal()]));
    }


    protected void createDerivedGraphs(MetaMatrix metaMatrix) {
        if (this.isCanceled()) {
            return;
        }
    }

}
