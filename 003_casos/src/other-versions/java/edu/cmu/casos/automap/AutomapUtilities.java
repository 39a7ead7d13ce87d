package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVWriter;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters;
import edu.cmu.casos.automap.AutomapConstants.MetaOntology;
import edu.cmu.casos.automap.AutomapConstants.MetaType;
import edu.cmu.casos.automap.ChangeListValidator.NodeStatus;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory.NodesetType;
import edu.cmu.casos.metamatrix.Property;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.oradll.Algorithms;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility methods for Automap.
 *
 *
 */
public class AutomapUtilities {

    /** Set the meta type */
    public static boolean setMetaType(final OrgNode node, final MetaType newMetaType) {

        // Returns true only if the stored property value actually changed. Null nodes, NONE and
        // unsupported nodeset types are rejected without writing anything.
        if (node == null) {
            return false;
        }

        if (newMetaType == MetaType.NONE) {
            return false;
        }

        final NodesetType mc = node.getContainer().getNodesetType();

        if (!supportsNodeType(mc)) {
            return false;
        }

        // Stored lower-case under "Node Type". The compare below ignores case, so "Generic" and
        // "generic" count as the same value.
        final String value = newMetaType.name().toLowerCase();

        boolean changed = false;
        try {

            final IPropertyIdentity idP = node.getPropertyIdentityContainer()
                    .getOrCreateIdentity("Node Type", IPropertyIdentity.Type.CATEGORY_TEXT, false);

            final Property pt = node.getProperty(idP);

            if (pt == null) {
                node.addProperty(idP, value);
                changed = true;
            } else {
                //Set like this..
                if (!pt.getValue().equalsIgnoreCase(value)) {
                    changed = true;
                    pt.clearValues();
                    pt.addValue(value);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return changed;
    }

    /** Get the meta type
     *
     * @param node
     * @return
     */
    public static MetaType getMetaType(final OrgNode node) {
        // NONE is returned for null nodes, unsupported nodesets, a missing property, or any lookup
        // error.
        MetaType found = MetaType.NONE;
        if (node == null) {
            return found;
        }

        final NodesetType mc = node.getContainer().getNodesetType();

        if (!supportsNodeType(mc)) {
            return found;
        }

        try {
            final IPropertyIdentity ide = node.getPropertyIdentityContainer().getPropertyIdentity("Node Type");

            if (ide != null) {

                final Property pt = node.getProperty(ide);

                if (pt != null) {
                    // Only the first letter of the stored value decides the type.
                    found = MetaType.parseByFirstLetter(pt.getValue());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return found;
    }

    /** Some nodesets generally don't have node types.
     *
     * @param nodesetType
     * @return
     */
    public static boolean supportsNodeType(final NodesetType nodesetType) {

        switch (nodesetType) {
            case Agent:
            case Organization:
            case Location:
            case Event:

                return true;

            default:
                return false;
        }

    }

    /** Translate the mapmanger type, which is meant for data capture, not necessarily the
     * semantic categorization of a particular node.
     *
     * @param node
     * @return
     */
    public static MetaOntology getMetaOntology(final Nodeset node) {
        return MetaOntology.parse(node.getNodesetType());
    }

    /** Set all of the contents of a nodeset.
     * Side effect: all nodes will be explicitly marked with a type!
     *
     * @param nodeset
     */
    public static void setMetaType(final Nodeset nodeset, final MetaType newMetaType) {

        if (nodeset == null) {
            return;
        }
        if (newMetaType == MetaType.NONE) {
            return;
        }
        // Nodesets whose type does not support node types are skipped per node inside setMetaType.
        for (OrgNode n : nodeset.getNodeList()) {
            setMetaType(n, newMetaType); //Will do nothing if we can't support node types
        }
    }

    /** Converts the meta-network to reduced form.
     */
    public static void makeReducedForm(MetaMatrix mm) throws Exception {

        // The reduced-form transform runs before the renaming below, which relies on its result.
        final TransformParameters tp = new TransformParameters();
        tp.setDefaultReducedForm();

        Algorithms.transformMetaMatrix(mm, tp);

        //The concept x concept graph becomes the semantic network
        final Nodeset concNetNodeset = mm.getNodeset("concept");
        if (concNetNodeset != null) {
            List<Graph> gs = mm.getGraphs(concNetNodeset, concNetNodeset);

            // Zero graphs is allowed; exactly one is renamed; more than one cannot be chosen
            // between, so it fails.
            if (gs.size() <= 1) {

                if (gs.size() == 1) {
                    final Graph newDefaultGraph = gs.get(0);
                    newDefaultGraph.setId("Semantic Network");
                }
            } else {
                throw new Exception("There are more multiple Concept x Concept graphs.");
            }
        }

        //lower-case all of these guys
        for (Nodeset ns : mm.getNodesets()) {
            ns.setId(ns.getId().toLowerCase());
        }

        // Graph IDs are rebuilt from their node classes after the nodesets are lower-cased.
        for (Graph gr : mm.getGraphList()) {
            final String id = MetaMatrixFactory.createDefaultGraphId(gr.getSourceNodeClass(), gr.getTargetNodeClass());
            gr.setId(id);
        }
    }

    /** Tests whether the meta-network is in reduced form.
     *
     */
    public static boolean isReducedForm(MetaMatrix mm) {

        for (Graph gr : mm.getGraphList()) {

            final NodesetType first = gr.getSourceNodeClass().getNodesetType();
            final NodesetType sec = gr.getTargetNodeClass().getNodesetType();

            // Reduced form needs source type ordinal <= target ordinal, a default graph ID, and
            // square graphs that are undirected with no self loops.
            if (first.ordinal() > sec.ordinal()) {
                return false;
            }

            final String id = MetaMatrixFactory.createDefaultGraphId(gr);
            if (!gr.getId().equalsIgnoreCase(id)) {
                return false;
            }

            if (gr.isSquare()) {

                if (gr.isDirected()) {
                    return false;
                }

                if (gr.isAllowSelfLoops()) {
                    return false;
                }
            }
        }

        return true;
    }

    /** Used to brute-force previous non-Automap files
     * to this format's conventions.
     *
     * @param mm
     * @param newMetaType - if it can't figure it out, use this type instead.
     */
    public static void combineNodeTypePropertyIds(MetaMatrix mm, MetaType newMetaType) throws Exception {

        // Each candidate property name is checked in turn. The type is read from that property's
        // values and stored under "Node Type".
        final String[] matchChoice = {"NodeType", "Type", "Node Type"};

        for (Nodeset ns : mm.getNodesets()) {

            for (String a : matchChoice) {

                for (OrgNode node : ns.getNodeList()) {

                    boolean isT = false;
                    boolean isG = false;

                    final Property prop = node.getProperty(a);

                    if (prop != null) {
                        for (String val : prop.getValues()) {
                            final MetaType type = MetaType.parseByFirstLetter(val);

                            isG |= (type == MetaType.GENERIC);
                            isT |= (type == MetaType.SPECIFIC);
                        }
                    }

                    MetaType assignType = MetaType.NONE;
                    // Values marking both generic and specific fall back to the caller's type. No
                    // match gives NONE, and setMetaType ignores NONE.
                    if (isG && isT) {
                        //Mixed
                        assignType = newMetaType;
                    } else if (isG) {
                        assignType = MetaType.GENERIC;
                    } else if (isT) {
                        assignType = MetaType.SPECIFIC;
                    } else {
                        assignType = MetaType.NONE;
                    }

                    setMetaType(node, assignType);
                }

                // "Node Type" is the target property, so it is kept; the other names are removed
                // from the nodeset after conversion.
                if (a.equalsIgnoreCase("Node Type")) {
                    continue;
                }

                ns.removePropertyIdentity(a);
            }
        }
    }

    /** Merges a nodeset named 'None' into the 'Unknown' nodeset,
     * keeping reduced form if the meta-network is in it.
     */
    public static void mergeNodesetNoneIntoUnknown(MetaMatrix mm) throws Exception {

        final Nodeset nsNone = mm.getNodeset("None");
        if (nsNone == null) {
            return;
        }

        final Nodeset ns = mm.getOrCreateNodeClass("Unknown", NodesetType.Unknown.getName());
        MergeAlgorithm alg = new MergeAlgorithm();

        // The reduced-form test is made before merging, so the merge keeps whatever form the
        // meta-network already had.
        final boolean isRF = isReducedForm(mm);

        alg.setKeepReducedForm(isRF);

        alg.mergeNodeset(mm, nsNone, ns);
    }

    /** Find duplicate node names and return
     * the offending nodes.
     *
     * @param nodes
     * @return The keys are lower case normalized node names.
     */
    public static Map<String, List<OrgNode>> findDuplicateNodeIds(final List<OrgNode> nodes) {

        // This sorts the caller's list in place. Adjacent equal IDs, ignoring case, are grouped
        // under the lower-cased ID. Example: "Bob","bob","Cat" gives {"bob": [Bob, bob]}. An empty
        // or single-node list gives an empty map.
        final java.util.Comparator<OrgNode> caseless = new java.util.Comparator<OrgNode>() {

            public int compare(OrgNode a, OrgNode b) {
                return a.getId().compareToIgnoreCase(b.getId());
            }
        };

        //1st, sort so that matching names are together
        Collections.sort(nodes, caseless);

        final Map<String, List<OrgNode>> result = new HashMap<>();

        for (int i = 1; i < nodes.size(); i++) {

            final OrgNode a = nodes.get(i - 1);
            final String ida = a.getId().toLowerCase();

            final OrgNode b = nodes.get(i);

            if (caseless.compare(a, b) == 0) {
                //Duplicate!

                List<OrgNode> lb = result.get(ida);

                // The first node of a run is added only when its group is created; later pairs add
                // only their second node, so no node appears twice.
                if (lb == null) {
                    lb = new ArrayList<OrgNode>();
                    result.put(ida, lb);
                    lb.add(a);
                }
                lb.add(b);
            }
        }

        return result;
    }

    /** Find duplicate node names and return
     * the offending nodes.
     *
     * @param sets
     * @return The keys are lower case normalized node names.
     */
    public static Map<String, List<OrgNode>> findDuplicateNodeIds(final Collection<Nodeset> sets) {

        final List<OrgNode> big = new ArrayList<>();

        for (Nodeset ns : sets) {
            big.addAll(ns.getNodeList());
        }

        return findDuplicateNodeIds(big);
    }

    /** Find duplicate node names across all nodesets. */
    public static Map<String, List<OrgNode>> findDuplicateNodeIds(final MetaMatrix mm) {

        final List<OrgNode> nodes = mm.getAllNodesList();

        return findDuplicateNodeIds(nodes);
    }

    /** Find nodesets that share the same nodeset type.
     *
     * @param sets
     * @return
     */
    public static Map<NodesetType, List<Nodeset>> findDuplicateNodesetTypes(final Collection<Nodeset> sets) {

        final List<Nodeset> nodes = new ArrayList<>(sets);

        // Same adjacency scheme as findDuplicateNodeIds, but grouped by nodeset type. A copy is
        // sorted, so the caller's collection stays unchanged.
        final java.util.Comparator<Nodeset> caseless = new java.util.Comparator<Nodeset>() {

            public int compare(Nodeset a, Nodeset b) {
                return a.getNodesetType().compareTo(b.getNodesetType());
            }
        };

        //1st, sort so that matching types are together
        Collections.sort(nodes, caseless);

        final Map<NodesetType, List<Nodeset>> result = new HashMap<>();

        for (int i = 1; i < nodes.size(); i++) {

            final Nodeset a = nodes.get(i - 1);
            final NodesetType ida = a.getNodesetType();

            final Nodeset b = nodes.get(i);

            if (caseless.compare(a, b) == 0) {
                //Duplicate!

                List<Nodeset> lb = result.get(ida);

                if (lb == null) {
                    lb = new ArrayList<Nodeset>();
                    result.put(ida, lb);
                    lb.add(a);
                }
                lb.add(b);
            }
        }

        return result;
    }

    /** Will concept nodeset be used as a basis for isolates?
     *
     * @param ns
     * @return
     */
    public static boolean isConceptNodeset(Nodeset ns) {
        return ns.getId().equalsIgnoreCase("concept");
    }

    /** Get the concept nodeset.
     *
     * @param mm
     * @return
     */
    public static Nodeset getConceptNodeset(MetaMatrix mm) {
        return mm.getNodeset("concept");
    }

    public static boolean isAutomapMetaMatrix(MetaMatrix mm) {
        final AutomapNodes an = new AutomapNodes(mm);
        return isAutomapMetaMatrix(mm, an);
    }

    /** Checks the attributes that Automap depends on to behave correctly.
     *
     * Conditions:
     * -Must have a concept nodeset, and every node ID
     *   of the other nodesets must also be a concept.
     * -No duplicates among the non-concept nodesets.
     * -Must have at least one source.
     *
     *
     * @param mm
     * @param an
     * @return
     */
    public static boolean isAutomapMetaMatrix(MetaMatrix mm, AutomapNodes an) {

        // Fails on a missing concept nodeset, a non-concept ID with no concept of the same
        // lower-cased ID, duplicate non-concept IDs, or zero sources.
        if (an.conceptNodeset == null) {
            return false;
        }

        //Must have all concepts defined by nodes in the nonconcept network
        for (String id : an.nonConceptIds) {

            if (!an.conceptIds.contains(id)) {
                return false;
            }
        }

        //No duplicates in the nonconcept network
        Map<String, List<OrgNode>> mf = AutomapUtilities.findDuplicateNodeIds(an.nonConceptNodesets);

        if (!mf.isEmpty()) {
            return false;
        }

        if (mm.getSourceCount() == 0) {
            return false;
        }

        return true;
    }

    /** Remove the nodes in the concept net
     * that also appear in another nodeset.
     *
     * @param mm
     */
    public static void removeClassifiedConcepts(MetaMatrix mm, boolean requireAutomapMatrix,
            boolean bruteForceNoDuplicateCheck) throws Exception {

        final AutomapNodes stats = new AutomapNodes(mm);

        // Without requireAutomapMatrix, a missing concept nodeset does not throw here.
        if (stats.conceptNodeset == null && requireAutomapMatrix) {
            throw new Exception("removeClassifiedConcepts: there is no concept nodeset.");
        }

        if (requireAutomapMatrix) {
            if (!isAutomapMetaMatrix(mm, stats)) {
                throw new Exception("removeClassifiedConcepts: Input meta-network is not from Automap.");
            }

        } else {

            if (bruteForceNoDuplicateCheck) {
                final Map<String, List<OrgNode>> mf = AutomapUtilities.findDuplicateNodeIds(stats.nonConceptNodesets);

                if (!mf.isEmpty()) {
                    throw new Exception("removeClassifiedConcepts: Input meta-network has duplicate non-concept node IDs.");
                }
            }
        }

        // IDs are lower-cased in AutomapNodes, so removeNode gets the lower-cased form.
        for (String n : stats.conceptIds) {
            if (stats.nonConceptIds.contains(n)) {
                stats.conceptNodeset.removeNode(n);
            }
        }
    }

    /** Merges the concept nodeset into the "unknown" nodeset.
     *
     * @param mm
     */
    public static void moveConceptsToUnknown(MetaMatrix mm) throws Exception {

        final MergeAlgorithm ma = new MergeAlgorithm();

        //Is it in reduced form?
        final boolean isRF = AutomapUtilities.isReducedForm(mm);

        ma.setKeepReducedForm(isRF);

        final Nodeset fromSet = AutomapUtilities.getConceptNodeset(mm);

        // Nothing is created when there is no concept nodeset or it is empty.
        if (fromSet == null || fromSet.size() == 0) {
            return;
        }

        final Nodeset toSet = mm.getOrCreateNodeClass("unknown", NodesetType.Unknown.getName());
        ma.mergeNodeset(mm, fromSet, toSet);
    }

    /** Writes the duplicate IDs among the sink nodes of the change list to a CSV file,
     * with the node classes they appear in.
     *
     * @param cl
     * @param csvFile
     */
    public static void writeDuplicateIsolateNodesToFile(ChangeList cl, File csvFile) throws Exception {

        final Set<OrgNode> onlyIsolates = new HashSet<>();

        final NodeStats stats = new NodeStats(cl);

        // Only SINK-status nodes are checked; the set removes repeated references to the same
        // node.
        onlyIsolates.addAll(stats.getAllNodesWithStatus(NodeStatus.SINK));

        final Map<String, List<OrgNode>> mf = findDuplicateNodeIds(new ArrayList<OrgNode>(onlyIsolates));

        final CSVWriter cw = new CSVWriter(new FileWriter(csvFile));

        // One buffer is reused for every row. Columns 1 and 2 are written empty.
        final String[] buffer = new String[4];

        buffer[0] = "Node Name";
        buffer[1] = "Node Class";
        buffer[2] = "Node Type";
        buffer[3] = "Duplicate Node Classes";

        //Write header
        cw.writeNext(buffer);

        final Set<NodesetType> map = new HashSet<>();

        for (Map.Entry<String, List<OrgNode>> entry : mf.entrySet()) {

            buffer[0] = entry.getKey();
            buffer[1] = null;
            buffer[2] = null;

            //Which one has multiple
            map.clear();

            for (OrgNode n : entry.getValue()) {
                map.add(n.getContainer().getNodesetType());
            }

            // Unknown is dropped before counting classes, so an ID found in Unknown and one known
            // class is skipped.
            map.remove(NodesetType.Unknown);

            //A single known class is not a conflict
            if (map.size() == 1) {
                continue;
            }

            buffer[3] = map.toString();

            cw.writeNext(buffer);
        }

        cw.close();
    }

    public static void main(String[] args) throws Exception {
    }

    /** Concept and non-concept nodesets and IDs of a meta-network. */
    static public class AutomapNodes {

        /**
         * With several "concept" nodesets, the last one seen wins, but the IDs of all of them go
         * into conceptIds. IDs are stored lower-cased.
         */
        public Nodeset conceptNodeset = null;
        public final List<Nodeset> nonConceptNodesets = new ArrayList<>();
        public final Set<String> conceptIds = new HashSet<>();
        public final Set<String> nonConceptIds = new HashSet<>();

        public AutomapNodes(MetaMatrix mm) {

            conceptNodeset = null;

            nonConceptIds.clear();
            conceptIds.clear();

            for (Nodeset ns : mm.getNodesets()) {

                boolean isConcept = AutomapUtilities.isConceptNodeset(ns);

                if (isConcept) {
                    conceptNodeset = ns;
                } else {
                    nonConceptNodesets.add(ns);
                }

                for (OrgNode n : ns.getNodeList()) {
                    final String id = n.getId().toLowerCase();

                    if (isConcept) {
                        conceptIds.add(id);
                    } else {
                        nonConceptIds.add(id);
                    }
                }
            }

        }

    }

    /**
     * Determine whether the nodes have the same canonical ID, ignoring underscores.
     *
     * @param matched
     * @return
     */
    public static boolean sameNodeIdsIgnoringUnderscores(final List<OrgNode> matched) {
        // Two IDs match if their canonical forms are equal once underscores are removed. An empty
        // list counts as matching.
        if (matched.isEmpty()) {
            return true;
        }

        String first = null;

        new NodeIdCleaner();

        for (OrgNode n : matched) {
            final String compared = NodeIdCleaner.getCanonicalId(n.getId()).replace("_", "");

            if (first == null) {
                first = compared;
            } else if (!first.equals(compared)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Get the one with the most underscores; the first such node wins ties.
     *
     * @param matched
     * @return
     */
    public static OrgNode getNodeWithMostUnderscores(final List<OrgNode> matched) {
        if (matched.isEmpty()) {
            return null;
        }

        OrgNode max = matched.get(0);

        for (OrgNode n : matched) {
            // Strict greater-than keeps the earlier node on ties. An empty list gives null.
            if (getUnderscoreCount(n.getId()) > getUnderscoreCount(max.getId())) {
                max = n;
            }
        }
        return max;
    }

    /**
     * Count the underscores.
     *
     * @param first
     * @return
     */
    public static int getUnderscoreCount(final String first) {
        int c = 0;
        for (int i = 0; i < first.length(); i++) {
            if (first.charAt(i) == '_') {
                c++;
            }
        }
        return c;
    }

}
