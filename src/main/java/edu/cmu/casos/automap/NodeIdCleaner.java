/*
 * Rewrites every node id in a nodeset into a canonical form made of lower-case letters, digits and
 * single underscores. When a node's canonical id is already held by another node, the two nodes
 * are merged. run walks the nodes and can record one merge line per changed id in a change list
 * before renaming. A refused rename triggers a merge with the node that already holds the id.
 * getCanonicalId reuses one static builder, so its calls must not overlap.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.algorithms.metamatrix.merge.MergeAlgorithm;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

public class NodeIdCleaner {
    private static final int UNDERSCORE = '_';

    /**
     * Shared scratch buffer: it is cleared at the start of each getCanonicalId call and read out
     * just before return.
     */
    static final StringBuilder stringBuilder = new StringBuilder();

    public static void run(Nodeset nodeset, final ChangeList changeList) {
        MergeAlgorithm mergeAlgorithm = new MergeAlgorithm();

        ChangeListStrings clStrings = new ChangeListStrings();
        ChangeListLine clLine = new ChangeListLine();
        OrgNode duplicate;
        for (OrgNode node : nodeset.getNodes()) {
            String nodeId = node.getId();
            String canonicalId = getCanonicalId(nodeId);
            // Ids that are already canonical are skipped, so nothing is recorded, renamed or
            // merged for them.
            if (canonicalId.equals(nodeId)) {
                continue;
            }
            if (changeList != null) {
                try {
                    // The change line is recorded before setId, while the node still has its old
                    // id. Any failure here is only printed, and the rename still goes ahead.
                    clLine.initialize(clStrings.createMerge(node, canonicalId));
                    changeList.add(clLine);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A false result from setId is taken to mean the canonical id is taken. The existing
            // holder is then looked up and merged with this node.
            if (!node.setId(canonicalId)) {
                duplicate = nodeset.getNode(canonicalId);
                try {
                    mergeAlgorithm.run(node, duplicate, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void run(Nodeset nodeset) {
        run(nodeset, null);
    }

    /**
     * Transforms id by mapping letters to lower case, digits or '_' and delete rest (such as punctuation).
     * Any sequence of spaces and/or '_' is mapped to an underscore.
     */
    public static String getCanonicalId(String id) {
        stringBuilder.setLength(0);
        // True after any character that is not a letter or digit. Later spaces or underscores then
        // add nothing, so a run collapses to one underscore. Deleted punctuation sets it too, so
        // "x #y" gives "x_y" but "x# y" gives "xy".
        boolean addUnderscore = false;
        for (int i = 0; i < id.length(); i++) {
            // The index moves one char at a time and each code point is lower-cased before it is
            // tested.
            int c = Character.toLowerCase(id.codePointAt(i));
            if (Character.isLetterOrDigit(c)) {
                addUnderscore = false;
                stringBuilder.appendCodePoint(c);
            } else if (Character.isSpaceChar(c) || c == UNDERSCORE) {
                if (!addUnderscore) {
                    stringBuilder.appendCodePoint(UNDERSCORE);
                }
                addUnderscore = true;
            } else {
                addUnderscore = true;
            }
        }
        return stringBuilder.toString();
    }

    /**
     * All five demo strings reduce to the same canonical id, because runs of spaces collapse and
     * the symbols are dropped.
     */
    public static void main(String[] args) throws DuplicateNodesetException {
        NodeIdCleaner nodeIdCleaner = new NodeIdCleaner();
        System.out.println(getCanonicalId("Alice   Marie Sample"));
        System.out.println(getCanonicalId("Alice   Marie #$%$^ Sample"));
        System.out.println(getCanonicalId("Alice   Marie     Sample"));
        System.out.println(getCanonicalId("Alice   Marie     Sample"));
        System.out.println(getCanonicalId("ALICE | MARIE --> SAMPLE"));
    }

}
