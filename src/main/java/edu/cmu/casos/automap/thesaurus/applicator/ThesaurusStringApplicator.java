/*
 * Stand-alone string applicator that writes results into caller-supplied lists and reports events
 * to one optional listener instead of abstract callbacks. apply runs these steps in order:
 * pre-thesaurus character removal, whitespace collapse, thesaurus matching on lowercased text,
 * pre-tokenizer removal, another collapse and tokenization. Each of the two phases clears its own
 * list before filling it. Only a space bounds a word, each entry consumes at most its first
 * whole-word occurrence, and a single delete list is checked. createClique and createStar link
 * collected nodes in the matrix by adding 1.0 to network link values.
 */
package edu.cmu.casos.automap.thesaurus.applicator;

import edu.cmu.casos.automap.AutomapUtilities;
import edu.cmu.casos.automap.deletelist.DeleteList;
import edu.cmu.casos.automap.thesaurus.Thesaurus;
import edu.cmu.casos.metamatrix.AsciiLowercase;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.IteratorUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.DynetmlUtils;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThesaurusStringApplicator
{
    /**
     * Sorted longest id first by setThesaurus, so a phrase is consumed before shorter entries
     * inside it.
     */
    private final List<OrgNode> thesaurusNodes = new ArrayList<OrgNode>();
    /**
     * Sink nodes map to null and merge-source nodes to their merge edge; a null lookup makes the
     * node itself the result.
     */
    private final Map<OrgNode, Edge> thesaurusMap = new HashMap<OrgNode, Edge>();

    private DeleteList deleteList;
    /**
     * Inserted into a regex character class with no empty check, so it must be a non-empty set
     * that is valid inside brackets.
     */
    private String preThesaurusRemoveCharacters = new String(":,;'!\"");
    /**
     * Applied after matching; the brackets are backslash-escaped for the character class, and the
     * period here is literal.
     */
    private String preTokenizerRemoveCharacters = new String("\\[\\]().");

    /**
     * Optional; every notification is skipped while it is null.
     */
    private IThesaurusApplicatorEventListener eventListener;

    public String getPreThesaurusRemoveCharacters()
    {
        return preThesaurusRemoveCharacters;
    }

    public void setPreThesaurusRemoveCharacters(String preThesaurusRemoveCharacters)
    {
        this.preThesaurusRemoveCharacters = preThesaurusRemoveCharacters;
    }

    public String getPreTokenizerRemoveCharacters()
    {
        return preTokenizerRemoveCharacters;
    }

    public void setPreTokenizerRemoveCharacters(String preTokenizerRemoveCharacters)
    {
        this.preTokenizerRemoveCharacters = preTokenizerRemoveCharacters;
    }

    public IThesaurusApplicatorEventListener getEventListener()
    {
        return eventListener;
    }

    public void setEventListener(IThesaurusApplicatorEventListener eventListener)
    {
        this.eventListener = eventListener;
    }

    public void setThesaurus(Thesaurus thesaurus)
    {
        thesaurusNodes.clear();
        IteratorUtils.addAll(thesaurusNodes, thesaurus.getAllNodes());
        thesaurusNodes.sort(new Comparator<OrgNode>()
        {
            @Override
            public int compare(OrgNode orgNode, OrgNode orgNode2)
            {
                // Descending by id length: lengths 15 and 9 give -(15-9) = -6, so the 15-character
                // id sorts first.
                return -(orgNode.getId().length() - orgNode2.getId().length());
            }
        });

        thesaurusMap.clear();
        for (OrgNode orgNode : thesaurus.getSinkNodes()) {
            thesaurusMap.put(orgNode, null);
        }
        for (Edge edge : thesaurus.getMergeEdges()) {
            // Put after the sinks, so a node that is both maps to its edge.
            thesaurusMap.put(edge.getSourceNode(), edge);
        }
    }

    public void setDeleteList(DeleteList deleteList)
    {
        this.deleteList = deleteList;
    }

    /**
     * Both lists are cleared and refilled; if the same list is passed for both, only the tokens
     * remain, because tokenization clears it last.
     */
    public void apply(MetaMatrix metaMatrix, String inputString, List<OrgNode> parsedThesaurusNodes, List<OrgNode> parsedOtherNodes)
        throws Exception
    {
        if (eventListener != null) {
            // The listener receives the raw input before any cleanup.
            eventListener.inputStringReset(inputString);
        }

        String preparedInputString = inputString;

        String removeChars = "[" + getPreThesaurusRemoveCharacters() + "]";
        preparedInputString = preparedInputString.replaceAll(removeChars, " ");

        // Collapsing whitespace lets multi-word entries written with one space match text that has
        // extra spaces or line breaks.
        preparedInputString = preparedInputString.replaceAll("\\s+", " ");
        String thesaurusString = applyThesaurus(preparedInputString, metaMatrix, parsedThesaurusNodes);

        removeChars = "[" + getPreTokenizerRemoveCharacters() + "]";
        String thesaurusString2 = thesaurusString.replaceAll(removeChars, " ");

        // Cutting a phrase out leaves two adjacent spaces, which are collapsed here before the
        // split.
        String thesaurusString3 = thesaurusString2.replaceAll("\\s+", " ");

        applyTokenization(thesaurusString3, metaMatrix, parsedOtherNodes);
    }

    private void applyTokenization(String theText, MetaMatrix metaMatrix, List<OrgNode> parsedNodes)
    {
        List<String> tokens = new ArrayList<String>();
        // A leading space gives an empty first piece, which the length check below drops.
        String[] stringTokens = theText.split(" ");
        for (String tmp: stringTokens) {
            tmp = tmp.trim();

            // Skip tokens shorter than two characters.
            if (tmp.length() < 2) {
                continue;
            }

            // Only this one delete list is checked, and a deleted token creates no node.
            if (deleteList != null && deleteList.contains(tmp)) {
                if (eventListener != null) {
                    eventListener.deleteListUsed(tmp);
                }
                continue;
            }

            tokens.add(tmp);
        }

        // Tokens arrive lowercased from applyThesaurus and all go into the Unknown nodeset, whose
        // name serves as both id and type.
        Nodeset nodeset = metaMatrix.getOrCreateNodeset(NodesetType.Unknown.toString(), NodesetType.Unknown.toString());

        // Filtering happens before clearing, so the caller's list is replaced in full with this
        // input's tokens.
        parsedNodes.clear();
        for (String token : tokens) {
            OrgNode taskNode = nodeset.getOrCreateNode(token);
            parsedNodes.add(taskNode);
        }
    }

    private String applyThesaurus(String inputString, MetaMatrix metaMatrix, List<OrgNode> parsedNodes)
    {
        // Cleared before matching, so the list holds only this input's thesaurus results, in entry
        // order with the longest id first.
        parsedNodes.clear();
        OrgNode actualNode = null;

        String matchString = inputString;

        // Both the text and the entry ids are lowercased, so matching ignores ASCII case.
        matchString = AsciiLowercase.toLowerCase(matchString);

        for (OrgNode fromOrgNode : thesaurusNodes) {

            String fromString = AsciiLowercase.toLowerCase(fromOrgNode.getId());

            int pos = 0;

            final int len = fromString.length();

            // indexOf writes into pos, so after a rejected hit pos is moved past it to keep
            // searching.
            while ((pos = matchString.indexOf(fromString, pos)) >= 0) {

                int end = pos + len;

                // If there is a match, then be sure the
                // thesaurus word is a full word and not
                // a sub-part of a word.
                if (pos > 0 && matchString.charAt(pos - 1) != ' ') {
                    // Only a space counts as a boundary here, so an entry preceded by punctuation
                    // such as '-' is rejected and a note is printed to standard output.
                    System.out.println("Perhaps taking from middle of word: " + fromString);
                    pos = end;
                    continue;
                }

                // A match at the very end of the text needs no trailing space.
                if (end < matchString.length()) {
                    if (matchString.charAt(end) != ' ') {
                        System.out.println("Perhaps taking from middle of word:" + fromString);
                        pos = end;
                        continue;
                    }
                }

                // Split the text.
                Edge edge = thesaurusMap.get(fromOrgNode);

                if (edge == null) {
                    actualNode = fromOrgNode;

                    if (eventListener != null) {
                        eventListener.thesaurusUsed(fromOrgNode);
                    }
                } else {
                    // A merge edge resolves to its target, so the output node carries the merged
                    // id rather than the matched text.
                    actualNode = edge.getTargetNode();
                    if (eventListener != null) {
                        eventListener.thesaurusUsed(edge);
                    }
                }

                parsedNodes.add(createNodeFromThesaurusMatch(metaMatrix, actualNode));

                // Cuts the match and keeps the spaces around it: in "a bob smith b", a 9-character
                // match at 2 leaves "a  b".
                matchString = matchString.substring(0, pos) + matchString.substring(end);

                // Leaves the loop after the first whole-word match, so a later occurrence of the
                // same entry stays in the text and reaches tokenization.
                break;
            }

            // Nothing remains, so the remaining entries are not tried.
            if (matchString.isEmpty()) {
                return matchString;
            }

        }

        return matchString;
    }

    /**
     * Only the source nodeset's type is used, as both the id and the type of the output nodeset;
     * the new node copies the id, gains a text property of "true" and takes the source's meta
     * type.
     */
    private OrgNode createNodeFromThesaurusMatch(MetaMatrix metaMatrix, OrgNode parsedNode)
    {
        Nodeset nodeset = parsedNode.getContainer();

        nodeset = metaMatrix.getOrCreateNodeset(nodeset.getType(), nodeset.getType());
        OrgNode taskNode = nodeset.getOrCreateNode(parsedNode.getId());
        taskNode.addProperty("Thesaurus Node", IPropertyIdentity.Type.TEXT, "true");
        AutomapUtilities.setMetaType(taskNode, AutomapUtilities.getMetaType(parsedNode));
        return taskNode;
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
            // Ordered pairs are visited, so each unordered pair reaches createEdge twice; four
            // nodes give twelve calls.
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
            // An anchor that is also in the collection is skipped by createEdge.
            createEdge(metaMatrix, anchorNode, node);
        }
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
            // Swaps the pair into the order isReducedFormOrder accepts, so links between two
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
}
