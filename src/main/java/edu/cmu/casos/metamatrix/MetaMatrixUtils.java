/*
 * Static helpers shared across the meta-matrix code. They cover comparisons and case-insensitive
 * equality that accept nulls, default graph ids built as "source x target", filename trimming, a
 * comparator for network ids, console dumps of graphs and meta matrices, and moving nodes between
 * nodesets. No method keeps state, so calls may come in any order.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.INodeset;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Provides common utilities for accessing dynamic meta-matrices.
 * 
 */
public class MetaMatrixUtils {

    /**
     * A null sorts before every non-null value, and two nulls are equal; otherwise the result is
     * the natural compareTo.
     */
    public static <T extends Comparable<T>> int compareToAllowNull(T item1, T item2) {
        if (item1 == null && item2 == null) {
            return 0;
        } else if (item1 == null) {
            return -1;
        } else if (item2 == null) {
            return 1;
        } else {
            return item1.compareTo(item2);
        }
    }

    /**
     * Null equals only null; otherwise both strings are trimmed first, so " Agent" and "agent "
     * match.
     */
    public static boolean equalsIgnoreCase(String s1, String s2) {
        if (s1 == null && s2 == null) {
            return true;
        } else if (s1 != null && s2 != null) {
            return s1.trim().equalsIgnoreCase(s2.trim());
        }
        return false;
    }

    /**
     * Hash of a string that ignores case, so strings that are equalsIgnoreCase of each other (before
     * trimming) hash alike; throws NullPointerException for null.
     */
    public static int hashCodeIgnoreCase(String s) {
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            // Mapping each char to upper case and then to lower case gives case variants the same
            // code, so "Ab" and "aB" both hash to 31*97+98 = 3105.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }

    /**
     * Orders nulls the same way as compareToAllowNull, and trims both strings before comparing
     * them without regard to case.
     */
    public static int compareIgnoreCase(String s1, String s2) {
        if (s1 == null && s2 == null) {
            return 0;
        } else if (s1 == null) {
            return -1;
        } else if (s2 == null) {
            return 1;
        } else {
            return s1.trim().compareToIgnoreCase(s2.trim());
        }
    }   

    /**
     * Neither argument is checked for null, and trim on a null string throws NullPointerException.
     */
    public static boolean equalsIgnoreAsciiCase(String s1, String s2) {
        return AsciiLowercase.equalsIgnoreCase(s1.trim(),s2.trim());
    }

    public static List<String> getIds(Iterable<? extends IDynamicMetaNetworkElement> source) {
        List<String> ids = new ArrayList<String>();
        for (IDynamicMetaNetworkElement e : source) {
            ids.add(e.getId());
        }
        return ids;
    }

    /**
     * Returns null when either nodeset is missing, so callers can tell that no id could be built.
     */
    public static String createDefaultGraphId(INodeset sourceNodes, INodeset targetNodes) {
        if (sourceNodes == null || targetNodes == null) {
            return null;
        }
        return createDefaultGraphId(sourceNodes.getId(), targetNodes.getId());
    }

    public static String createDefaultGraphId(String sourceId, String targetId) {
        return sourceId + " x " + targetId;
    }

    /**
     * For prefix "P" with ids "a" and "b" the result is "P - a x b"; a null prefix gives "a x b";
     * if either id is null, only the prefix (or "") comes back.
     */
    public static String createDefaultGraphId(String prefix, String sourceId, String targetId) {
        String id = (prefix == null) ? "" : prefix;
        if (sourceId != null && targetId != null) {
            if (id != null && !id.isEmpty()) {
                id += " - ";
            }
            id += sourceId + " x " + targetId;
        }
        return id;
    }

    public static String createDefaultGraphId(String prefix, INodeset sourceNodes, INodeset targetNodes) {
        return createDefaultGraphId(prefix, 
                sourceNodes == null ? null : sourceNodes.getId(),
                targetNodes == null ? null : targetNodes.getId());
    }

    public static String createDefaultGraphId(Graph metaLink) {
        return createDefaultGraphId(metaLink.getSourceNodeset(), metaLink.getTargetNodeset());
    }

    /**
     * For "/data/net.v2.xml", getName yields "net.v2.xml", and cutting at the last dot returns
     * "net.v2"; a name with no dot is returned whole.
     */
    public static String getFilenameNoExtension(String filename) {
        final File file = new File(filename);
        final String basefile = file.getName();
        if (basefile.isEmpty()) {
            return "";
        }
        final String name = basefile.substring(basefile.lastIndexOf(File.separatorChar) + 1, basefile.length());
        final int firstExtension = name.lastIndexOf(".");
        if (firstExtension >= 0) {
            return name.substring(0, firstExtension);
        }
        return name;
    }

    /**
     * Each returned comparator holds its own AlphanumStringComparator and compares only the
     * network ids.
     */
    public static final Comparator<DynamicMetaNetwork> createMetaNetworkIdComparator() {
        return new Comparator<DynamicMetaNetwork>() {
            private final AlphanumStringComparator comparator = new AlphanumStringComparator();
            public int compare(DynamicMetaNetwork n1, DynamicMetaNetwork n2) {
                return comparator.compare(n1.getId(), n2.getId());
            }
        };
    }

    /**
     * Prints the header, then the row node ids, and the column ids only for non-square graphs.
     * Then it prints one matrix line per row, with every value rounded by Math.round, so 0.6
     * prints as 1 and 0.4 as 0.
     */
    public static void print(Graph graph) {
        System.out.println("Graph: " + graph.getId() + ", directed=" + graph.isDirected() 
                + ", weighted=" + graph.isWeighted() + ", self-loops=" + graph.isAllowSelfLoops());
        System.out.print("Row nodes: ");
        for (int row=0; row < graph.getRowCount(); row++) {
            if (row > 0) {
                System.out.print(",");
            }
            System.out.print(graph.getSourceNodeset().getNodeId(row));
        }
        System.out.println();
        if (!graph.isSquare()) {
            System.out.print("Col nodes: ");
            for (int col=0; col < graph.getColumnCount(); col++) {
                if (col > 0) {
                    System.out.print(",");
                }
                System.out.print(graph.getTargetNodeset().getNodeId(col));
            }
            System.out.println();
        }
        System.out.println("Links:");
        for (int row=0; row < graph.getRowCount(); row++) {
            for (int col=0; col < graph.getColumnCount(); col++) {
                int value = Math.round(graph.getLinkValue(row,col));
                if (col > 0) {
                    System.out.print(",");
                }
                System.out.print(value);
            }
            System.out.println();
        }
    }

    /**
     * Prints each nodeset's node ids, then each graph's rounded link matrix without row or column
     * labels.
     */
    public static void print(MetaMatrix metaNetwork) {
        System.out.println("Meta-Matrix: " + metaNetwork.getId());
        for (Nodeset nodeset : metaNetwork.getNodesets()) {
            System.out.print("Nodeset " + nodeset.getId() + ": ");
            for (int n=0; n < nodeset.size(); n++) {
                if (n > 0) {
                    System.out.print(",");
                }
                System.out.print(nodeset.getNodeId(n));
            }
            System.out.println();
        }
        for (Graph link : metaNetwork.getGraphs()) {
            System.out.println("Graph: " + link.getId() + ", directed=" + link.isDirected() 
                    + ", weighted=" + link.isWeighted() + ", self-loops=" + link.isAllowSelfLoops());
            for (int row=0; row < link.getRowCount(); row++) {
                for (int col=0; col < link.getColumnCount(); col++) {
                    int value = Math.round(link.getLinkValue(row,col));
                    if (col > 0) {
                        System.out.print(",");
                    }
                    System.out.print(value);
                }
                System.out.println();
            }
        }
    }

    public static int[] createPositionMap(Nodeset from, Nodeset to) {
        // Maps each node position in 'from' to the index of the same node id in 'to'.
        int i = 0;
        // The array is sized from from.size(), which assumes getNodeIds yields exactly that many
        // ids in position order.
        int[] map = new int[from.size()];
        for (String nodeId : from.getNodeIds()) {
            map[i++] = to.getNodeIndex(nodeId);
        }
        return map;
    }

    /**
     * Skips ids that target already holds and counts only the copies for which copyNode reports
     * success, so the result can be smaller than the number of missing ids.
     */
    public static int copyMissingNodes(Nodeset source, Nodeset target) {
        int count = 0;
        for (String id : source.getNodeIds()) {
            if (!target.containsNode(id)) {
                if (target.copyNode(source, id)) {
                    count++;
                }
            }
        }
        return count;
    }

}
