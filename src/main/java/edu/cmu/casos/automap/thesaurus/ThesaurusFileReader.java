package edu.cmu.casos.automap.thesaurus;

import edu.cmu.casos.automap.AutomapUtilities;
import edu.cmu.casos.automap.conceptmap.StandardProperty;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.Map;

/**
 * Thesaurus files use the conceptFrom, conceptTo, and metaOntology columns for the [concept graph] edges that define
 * the source and target of merge operations.
 * <p>
 * The Thesaurus file format includes optional multi-word support, so lines where the conceptFrom name contains
 * at least one interior underscore ("_") will be duplicated with each such underscore replaced with a space.
 * <p>
 * The first line of a Thesaurus file is a list of column headers.
 */
public class ThesaurusFileReader extends AbstractThesaurusFileReader {
    protected Thesaurus thesaurus;
    protected ThesaurusInserter thesaurusInserter = new ThesaurusInserter();
    private IThesaurusFileReaderFilter thesaurusFilter = null;
    private final StringBuilder stringBuilder = new StringBuilder();

    /**
     * Messages from the inserter go to this reader's log.
     */
    public ThesaurusFileReader() {
        // Inserter inherits the logging channel object.
        thesaurusInserter.setLogger(this);
    }

    public boolean isCreateSinkNodesAsVerified() {
        return thesaurusInserter.isCreateSinkNodesAsVerified();
    }

    public void setCreateSinkNodesAsVerified(boolean createSinkNodesAsVerified) {
        thesaurusInserter.setCreateSinkNodesAsVerified(createSinkNodesAsVerified);
    }

    public IThesaurusFileReaderFilter getThesaurusFilter() {
        return thesaurusFilter;
    }

    public void setThesaurusFilter(IThesaurusFileReaderFilter thesaurusFilter) {
        this.thesaurusFilter = thesaurusFilter;
    }

    public boolean isEnableIsolateOverrides() {
        return thesaurusInserter.isEnableIsolateOverrides();
    }

    public void setEnableIsolateOverrides(boolean enableIsolateOverrides) {
        thesaurusInserter.setEnableIsolateOverrides(enableIsolateOverrides);
    }

    public boolean isAutoCreateMultigramEdges() {
        return thesaurusInserter.isAutoCreateMultigramEdges();
    }

    public void setAutoCreateMultigramEdges(boolean autoCreateMultigramEdges) {
        thesaurusInserter.setAutoCreateMultigramEdges(autoCreateMultigramEdges);
    }

    public Thesaurus read(String filePath) throws Exception {
        // readInto stores the new thesaurus in the field, which is what gets returned.
        Thesaurus thesaurus = new Thesaurus();
        readInto(filePath, thesaurus);
        return this.thesaurus;
    }

    public Thesaurus readBuffer(String text, String sourceLabel) throws Exception {
        thesaurus = new Thesaurus();
        // The inserter is pointed at the new thesaurus so buffer lines go into it.
        thesaurusInserter.setThesaurus(thesaurus);
        processBuffer(text, sourceLabel, true);
        return this.thesaurus;
    }

    public void readInto(String filePath, Thesaurus thesaurus) throws Exception {
        this.thesaurus = thesaurus;
        thesaurusInserter.setThesaurus(thesaurus);
        super.process(filePath);
    }

    public void readLineInto (String[] values, Thesaurus thesaurus) throws Exception{
        this.thesaurus = thesaurus;
        thesaurusInserter.setThesaurus(thesaurus);
        // Processes a single already-split line with no header or format check, so headerIndexMap
        // must already be set from an earlier read.
        super.processLine(values);
    }

    @Override
    protected void validateFormat(String[] firstLine) throws Exception {
        ThesaurusFormat format = ThesaurusFormat.parseFormat(firstLine);
        if (format != ThesaurusFormat.THESAURUS) {
            throw new Exception("The file has column headers that do not indicate a Thesaurus file.");
        }
    }

    /**
     * The optional IThesaurusFileReaderFilter allows callers to accept or ignore lines in the Thesaurus file.
     */
    @Override
    protected void addLine(String[] values) throws Exception {
        // Check if the thesaurus file reader should skip this line.
        if (thesaurusFilter != null && !thesaurusFilter.acceptLine(values)) {
            return;
        }
        // See if we should create a merge or remove-isolate operation.
        if (thesaurusInserter.overrideIsolate(values[0], targetOntology.asNodesetType(), values[1])) {
            return;
        }
        // Create a merge operation.
        OrgNode fromNode = addLineValidated(values);
        // A fromNode of "new_york" also gets a "new york" line pointing to it, with the same
        // verified flag as the source line.
        if (thesaurusInserter.isAutoCreateMultigramEdges()) {
            addMultigramLineValidated(fromNode, values);
        }
        if (thesaurusInserter.isAutoCreateDuplicateNameEdges()) {
            // Looks up an Unknown-typed node with the same id so both are merged; the null check
            // after this call does not protect fromNode.getId().
            OrgNode sink = thesaurus.getNode(NodesetType.Unknown, NodesetType.Unknown.getName(), fromNode.getId());
            if (fromNode != null && sink != null) {
                thesaurus.addMergeEdge(fromNode, sink);
            }
        }
    }

    /**
     * If fromNode's node id contains an interior underscore, insert a line whose conceptFrom is the node id with
     * underscores replaced with spaces and whose conceptTo is fromNode's id.
     */
    private void addMultigramLineValidated(OrgNode fromNode, String[] values) throws Exception {
        String nodeId = fromNode.getId();
        String multigramNodeId = getMultigramId(nodeId, stringBuilder);
        // Don't split if the multigram id is identical to the conceptFrom id on the line being imported.
        if (multigramNodeId != null && !multigramNodeId.equalsIgnoreCase(values[0])) {
            thesaurusInserter.insertValidated(multigramNodeId, targetOntology.asNodesetType(), nodeId, isVerifiedLine(values));
        }
    }

    /**
     * If s has interior underscores "_", create a string the same as s but with those "_" replaced with " ".  If there
     * are no interior underscores in s, return null. Use the given StringBuilder as the temporary variable.
     *
     * @param s
     * @param sb temporary StringBuilder
     * @return modified copy of s, or null
     */
    public static String getMultigramId(String s, StringBuilder sb) {
        int len = s.length();
        // Ignore conceptFrom strings shorter than 3 characters, which can't have an interior underscore.
        if (len < 3) {
            return null;
        }
        sb.setLength(0);
        // Copy the first character.
        sb.append(s.charAt(0));
        int underscoreCount = 0;
        char c;
        for (int index = 1; index < len - 1; index++) {
            c = s.charAt(index);
            if (c == '_') {
                c = ' ';
                underscoreCount++;
            }
            sb.append(c);
        }
        // Append the final character.
        sb.append(s.charAt(len - 1));
        if (underscoreCount > 0) {
            String multigramNodeId = sb.toString();
            return multigramNodeId;
        }
        return null;
    }

    private OrgNode addLineValidated(String[] values) throws Exception {
        // A line inserts as verified if the line says so or if all sink nodes are created as
        // verified.
        return addLineValidated(values, isVerifiedLine(values) || thesaurusInserter.isCreateSinkNodesAsVerified());
    }

    /**
     * Inserts the line through the ThesaurusInserter and assigns the remaining column values as properties of the
     * returned node.
     */
    protected OrgNode addLineValidated(String[] values, boolean isVerified) throws Exception {
        OrgNode fromNode = thesaurusInserter.insertValidated(values[0], targetOntology.asNodesetType(), values[1], isVerified);
        // Properties go on the returned node, which may be the merge source or the sink depending
        // on the inserter.
        assignProperties(values, fromNode, isVerified);
        return fromNode;
    }

    private void assignProperties(String[] values, OrgNode toNode, boolean isVerified) {
        // Transfer all other column property values to the node.
        for (Map.Entry<String, Integer> colEntry : headerIndexMap.getEntrySet()) {
            String propertyId = colEntry.getKey();
            // A line shorter than the headers has empty values in its missing trailing columns.
            String propertyValue = colEntry.getValue() < values.length ? values[colEntry.getValue()] : "";
            // Skip empty values.
            if (propertyValue.isEmpty()) {
                continue;
            }
            // This will skip special property ids "conceptFrom", "conceptTo", and "metaOntology".
            if (!ThesaurusColumn.CONCEPT_FROM.name.equalsIgnoreCase(propertyId)
                    && !ThesaurusColumn.CONCEPT_TO.name.equalsIgnoreCase(propertyId)
                    && !ThesaurusColumn.META_ONTOLOGY.name.equalsIgnoreCase(propertyId)) {
                // A StandardProperty.NODE_TYPE column assigns the target node type as meta type.
                if (StandardProperty.NODE_TYPE.isMatchingId(propertyId)) {
                    // The column's value is ignored; only targetNodeType is recorded.
                    AutomapUtilities.addMetaType(toNode, targetNodeType);
                } else {
                    // Verified lines overwrite a property with a single value; unverified lines
                    // add alongside existing values.
                    if (isVerified) {
                        // Replace any existing values of the property.
                        IProperty property = toNode.getProperty(propertyId);
                        if (property == null) {
                            toNode.addProperty(propertyId, IPropertyIdentity.Type.CATEGORY_TEXT, propertyValue);
                        }
                        else {
                            property.clearValues();
                            property.addValue(propertyValue);
                        }
                    } else {
                        toNode.addProperty(propertyId, IPropertyIdentity.Type.CATEGORY_TEXT, propertyValue);
                    }
                }
            }
        }
    }
}
