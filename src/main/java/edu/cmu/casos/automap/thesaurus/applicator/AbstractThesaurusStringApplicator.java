/*
 * Normalizes a text string, cuts out every whole-word occurrence of thesaurus entries, then splits
 * the rest into tokens, reporting each outcome through abstract callbacks that subclasses
 * implement. setThesaurus and the delete-list setters should be called before apply. apply runs
 * these steps in order: pre-thesaurus character removal, whitespace collapse, thesaurus matching
 * on lowercased text, pre-tokenizer character removal, another collapse, and tokenization.
 * Thesaurus hits go to thesaurusUsed with either the merge edge or the bare node, in entry order.
 * Delete-list hits go to deleteListUsed and surviving tokens to tokenFound, both in text order.
 */
package edu.cmu.casos.automap.thesaurus.applicator;

import edu.cmu.casos.automap.deletelist.DeleteList;
import edu.cmu.casos.automap.thesaurus.Thesaurus;
import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.metamatrix.AsciiLowercase;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.IteratorUtils;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractThesaurusStringApplicator
{
    /**
     * Every thesaurus node, kept sorted longest id first by setThesaurus, so a longer phrase is
     * consumed before any shorter entry inside it.
     */
    private final List<OrgNode> thesaurusNodes = new ArrayList<OrgNode>();
    /**
     * Maps each sink node to null and each merge-source node to its merge edge; applyThesaurus
     * treats a null lookup, including a node absent from the map, as a match on the node itself.
     */
    private final Map<OrgNode, Edge> thesaurusMap = new HashMap<OrgNode, Edge>();

    private DeleteList domainDeleteList;
    private DeleteList deleteList;
    /**
     * Characters turned into spaces before matching; the value is placed inside a regex character
     * class, so it must be valid there. Periods are not in this default, so an entry containing
     * periods can still match.
     */
    private String preThesaurusRemoveCharacters = new String(":,;'!\"");
    /**
     * Removed only after matching, so brackets, parentheses and periods do not split words until
     * thesaurus phrases are gone; the brackets are backslash-escaped because they sit inside a
     * character class.
     */
    private String preTokenizerRemoveCharacters = new String("\\[\\]().");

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

    public void clearThesaurus()
    {
        thesaurusMap.clear();
        thesaurusNodes.clear();
    }

    public void clearDeleteList()
    {
        deleteList = null;
    }

    public void clearDomainDeleteList()
    {
        domainDeleteList = null;
    }

    /**
     * Replaces both the node list and the edge map; merge edges are put after the sink nodes, so a
     * node that is both ends up mapped to its edge.
     */
    public void setThesaurus(Thesaurus thesaurus)
    {
        thesaurusNodes.clear();
        IteratorUtils.addAll(thesaurusNodes, thesaurus.getAllNodes());
        thesaurusNodes.sort(new Comparator<OrgNode>()
        {
            @Override
            public int compare(OrgNode orgNode, OrgNode orgNode2)
            {
                // The negated length difference gives descending order: ids of length 9 and 3
                // compare as -(9-3) = -6, putting the 9-character id first.
                return -(orgNode.getId().length() - orgNode2.getId().length());
            }
        });

        thesaurusMap.clear();
        for (OrgNode orgNode : thesaurus.getSinkNodes()) {
            thesaurusMap.put(orgNode, null);
        }
        for (Edge edge : thesaurus.getMergeEdges()) {
            thesaurusMap.put(edge.getSourceNode(), edge);
        }
    }

    public void setDomainDeleteList(DeleteList domainDeleteList)
    {
        this.domainDeleteList = domainDeleteList;
    }

    public void setDeleteList(DeleteList deleteList)
    {
        this.deleteList = deleteList;
    }

    protected abstract void setInputString(String inputString);

    protected abstract void thesaurusUsed(Edge edge);

    protected abstract void thesaurusUsed(OrgNode orgNode);

    protected abstract void deleteListUsed(String token);

    protected abstract void tokenFound(String token);

    /**
     * Without a prior setThesaurus the node list is empty, so no matching happens and every word
     * goes to tokenization.
     */
    public void apply(String text)
        throws Exception
    {
        // The subclass sees the raw text before any character removal.
        setInputString(text);

        // Skipped when empty, since wrapping an empty set would give "[]", which Java's regex
        // parser rejects.
        if (StringUtils.isNotEmpty(getPreThesaurusRemoveCharacters())) {
            text = text.replaceAll("[" + getPreThesaurusRemoveCharacters() + "]", " ");
        }

        // Collapsing runs of whitespace lets an entry written with single spaces, like "bob
        // smith", match input such as "bob  smith" or a phrase broken across lines.
        text = applyThesaurus(text.replaceAll("\\s+", " "));

        if (StringUtils.isNotEmpty(getPreTokenizerRemoveCharacters())) {
            text = text.replaceAll("[" + getPreTokenizerRemoveCharacters() + "]", " ");
        }

        // Cutting a phrase out leaves two adjacent spaces, so whitespace is collapsed again before
        // splitting.
        applyTokenization(text.replaceAll("\\s+", " "));
    }

    /**
     * Returns the lowercased text with matches cut out; entry ids are lowercased too, so matching
     * ignores ASCII case, and the tokens later passed to tokenFound are lowercase.
     */
    protected String applyThesaurus(String text)
    {
        text = AsciiLowercase.toLowerCase(text);

        for (OrgNode fromOrgNode : thesaurusNodes) {

            String fromString = AsciiLowercase.toLowerCase(fromOrgNode.getId());

            int pos = 0;
            int found;

            final int len = fromString.length();

            // Every full-word occurrence of the thesaurus entry is removed.
            while ((found = text.indexOf(fromString, pos)) >= 0) {

                int end = found + len;

                // If there is a match, then be sure the
                // thesaurus word is a full word and not
                // a sub-part of a word.
                if (found > 0 && !isWordSeparator(text.charAt(found - 1))) {
                    pos = end;
                    continue;
                }

                // A match that runs to the end of the text needs no following separator.
                if (end < text.length()) {
                    if (!isWordSeparator(text.charAt(end))) {
                        pos = end;
                        continue;
                    }
                }

                // Split the text.
                Edge edge = thesaurusMap.get(fromOrgNode);

                if (edge == null) {
                    thesaurusUsed(fromOrgNode);
                } else {
                    thesaurusUsed(edge);
                }

                // Only the matched characters are cut and the separators on both sides stay; pos
                // is not advanced, so the next search resumes at the splice. For "a bob smith b"
                // the text becomes "a  b".
                text = text.substring(0, found) + text.substring(end);
            }

            // Nothing is left to match, so the remaining entries are skipped.
            if (text.isEmpty()) {
                break;
            }

        }

        return text;
    }

    /**
     * Besides the space, common punctuation counts as a word boundary, so an entry followed by '-'
     * or '?' still matches as a whole word.
     */
    private boolean isWordSeparator(char ch)
    {
        return ' ' == ch || '.' == ch || '!' == ch || '?' == ch || ':' == ch ||
            '-' == ch || ',' == ch || '|' == ch || '*' == ch || '+' == ch;
    }

    /**
     * Expects single-space separated text from apply; a leading space yields an empty first piece,
     * which the length check drops.
     */
    protected void applyTokenization(String theText)
    {
        String[] tokens = theText.split(" ");

        for (String token: tokens) {

            token = token.trim();

            // Skip tokens shorter than two characters.
            if (token.length() < 2) {
                continue;
            }

            // The general delete list is checked before the domain list; a hit on either is
            // reported the same way and the token never reaches tokenFound.
            if (deleteList != null && deleteList.contains(token)) {
                deleteListUsed(token);
            }
            else if (domainDeleteList != null && domainDeleteList.contains(token)) {
                deleteListUsed(token);
            }
            else {
                tokenFound(token);
            }
        }
    }
}
