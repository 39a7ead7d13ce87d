/*
 * Turns the abstract applicator's callbacks into nodes of a caller-supplied meta matrix.
 * apply(MetaMatrix, String) stores the matrix and empties both result sets before delegating, so
 * each call's results replace the previous ones. A thesaurus hit becomes a copy of the matched
 * node, or of a merge edge's target, in a nodeset named after the source node's nodeset type.
 * Other tokens become nodes in the Unknown nodeset, and delete-list hits are dropped. createClique
 * and createStar then link collected nodes by adding 1.0 to network link values, and main runs a
 * small demonstration.
 */
package edu.cmu.casos.automap.thesaurus.applicator;

import edu.cmu.casos.automap.AutomapUtilities;
import edu.cmu.casos.automap.deletelist.DeleteList;
import edu.cmu.casos.automap.thesaurus.Thesaurus;
import edu.cmu.casos.automap.thesaurus.ThesaurusFileReader;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.DynetmlUtils;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class BasicThesaurusStringApplicator extends AbstractThesaurusStringApplicator
{
    /**
     * Set by apply and read by the callbacks; calling the inherited apply(String) on a new
     * instance leaves it null while the callbacks run.
     */
    private MetaMatrix metaMatrix;
    /**
     * Insertion-ordered sets: an element already present is not added again, so results keep the
     * order first seen.
     */
    private final Set<OrgNode> parsedThesaurusNodes = new LinkedHashSet<OrgNode>();
    private final Set<OrgNode> parsedOtherNodes = new LinkedHashSet<OrgNode>();

    /**
     * Applies the thesaurus and delete lists to the input string, creating the
     * parsed nodes in the given meta matrix.
     *
     * @param metaMatrix
     * @param inputString
     * @throws Exception
     */
    public void apply(MetaMatrix metaMatrix, String inputString)
        throws Exception
    {
        this.metaMatrix = metaMatrix;
        this.parsedOtherNodes.clear();
        // Clearing before each run keeps one call's results separate from the next.
        this.parsedThesaurusNodes.clear();
        super.apply(inputString);
    }

    /**
     * Returns the live set, which the next apply empties; copy it to keep the results.
     */
    public Set<OrgNode> getParsedThesaurusNodes()
    {
        return parsedThesaurusNodes;
    }

    public Set<OrgNode> getParsedOtherNodes()
    {
        return parsedOtherNodes;
    }

    /**
     *
     * @param metaMatrix
     * @param parsedNodes
     */
    public void createClique(MetaMatrix metaMatrix, Collection<OrgNode> parsedNodes)
    {
        // Create clique of all nodes.
        for (OrgNode node : parsedNodes) {
            // Ordered pairs are visited, so each unordered pair reaches createEdge twice; three
            // nodes give six calls.
            for (OrgNode node2 : parsedNodes) {
                if (node == node2) {
                    continue;
                }

                createEdge(metaMatrix, node, node2);
            }
        }
    }

    /**
     *
     * @param metaMatrix
     * @param anchorNode
     * @param parsedNodes
     */
    public void createStar(MetaMatrix metaMatrix, OrgNode anchorNode, Collection<OrgNode> parsedNodes)
    {

        // Link the anchor node to every parsed node.
        for (OrgNode node : parsedNodes) {
            // If the anchor itself is in the collection, createEdge skips that pair.
            createEdge(metaMatrix, anchorNode, node);
        }
    }

    private OrgNode createNodeFromThesaurusMatch(OrgNode parsedNode)
    {
        // Only the nodeset's type is used; it becomes both the id and the type of the nodeset
        // looked up or created in the output matrix.
        Nodeset nodeset = parsedNode.getContainer();

        nodeset = metaMatrix.getOrCreateNodeset(nodeset.getType(), nodeset.getType());
        // Copies the id, marks the node with a text property of "true", and copies the meta type
        // from the thesaurus node.
        OrgNode taskNode = nodeset.getOrCreateNode(parsedNode.getId());
        taskNode.addProperty("Thesaurus Node", IPropertyIdentity.Type.TEXT, "true");
        AutomapUtilities.setMetaType(taskNode, AutomapUtilities.getMetaType(parsedNode));
        return taskNode;
    }

    /**
     *
     * @param metaMatrix
     * @param node
     * @param node2
     */
    private void createEdge(MetaMatrix metaMatrix, OrgNode node, OrgNode node2)
    {
        // Are both nodes the same? You must be kidding me?
        // Don't link them to themselves.
        if (node == node2) {
            return;
        }

        // Ensure they are in the correct reduced form order.
        if (!DynetmlUtils.isReducedFormOrder(node.getContainer(), node2.getContainer())) {
            // Swapping puts the pair in the order isReducedFormOrder accepts, so links between two
            // nodesets go into the network named in that order.
            OrgNode tmp = node;
            node = node2;
            node2 = tmp;
        }

        Nodeset nodeset = node.getContainer();
        Nodeset nodeset2 = node2.getContainer();
        // The network id is "<first nodeset id> x <second nodeset id>"; each call adds 1.0 to the
        // link, so repeated pairs build up weight.
        metaMatrix.getOrCreateNetwork(nodeset.getId() + " x " + nodeset2.getId(), nodeset, nodeset2)
            .incrementLinkValue(node, node2, 1.0f);
    }

    /**
     * No per-input setup is needed here, because apply has already reset the state.
     */
    @Override
    protected void setInputString(String inputString)
    {

    }

    @Override
    protected void thesaurusUsed(Edge edge)
    {
        // A merge edge resolves to its target node, so the output holds the merged form rather
        // than the matched text.
        parsedThesaurusNodes.add(createNodeFromThesaurusMatch(edge.getTargetNode()));
    }

    @Override
    protected void thesaurusUsed(OrgNode orgNode)
    {
        parsedThesaurusNodes.add(createNodeFromThesaurusMatch(orgNode));
    }

    @Override
    protected void deleteListUsed(String token)
    {
        // No op.
    }

    @Override
    protected void tokenFound(String token)
    {
        // Each non-thesaurus token goes into the Unknown nodeset, whose name serves as both id and
        // type; tokens arrive lowercased from applyThesaurus.
        Nodeset nodeset = metaMatrix.getOrCreateNodeset(NodesetType.Unknown.toString(), NodesetType.Unknown.toString());
        OrgNode otherNode = nodeset.getOrCreateNode(token);
        parsedOtherNodes.add(otherNode);
    }

    public static void main(String[] args)
        throws Exception
    {
        Thesaurus thesaurus = new Thesaurus();

        ThesaurusFileReader reader = new ThesaurusFileReader();
        // Each row is passed to the reader as four columns, building the thesaurus in memory
        // rather than from a file.
        reader.readLineInto(new String[]{"bob smith", "", "agent", "specific"}, thesaurus);
        reader.readLineInto(new String[]{"washington d.c.", "united_states_capitol", "location", "specific"}, thesaurus);
        reader.readLineInto(new String[]{"bought", "", "task", ""}, thesaurus);
        reader.readLineInto(new String[]{"went", "", "task", ""}, thesaurus);

        DeleteList domainDeleteList = new DeleteList();
        domainDeleteList.add("and");
        domainDeleteList.add("to");
        // The domain list is consulted only for words left over after thesaurus matching.
        domainDeleteList.add("went");

        MetaMatrix metaMatrix = new MetaMatrix();
        BasicThesaurusStringApplicator thesaurusApplicator = new BasicThesaurusStringApplicator();
        thesaurusApplicator.setThesaurus(thesaurus);
        thesaurusApplicator.setDomainDeleteList(domainDeleteList);

        // Mixed case, commas and periods inside an abbreviation exercise the lowercasing and both
        // character-removal passes.
        String theText = "Senator Bob Smith and his favorite buddy, left the car, and went to Washington D.C. and bought the house.";
        thesaurusApplicator.apply(metaMatrix, theText);
        ThesaurusApplicatorEventLogger.printParsedNodes("Thesaurus nodes: ", thesaurusApplicator.getParsedThesaurusNodes());
        ThesaurusApplicatorEventLogger.printParsedNodes("Other nodes: ", thesaurusApplicator.getParsedOtherNodes());

        System.out.println("-----------------------------");
    }
}
