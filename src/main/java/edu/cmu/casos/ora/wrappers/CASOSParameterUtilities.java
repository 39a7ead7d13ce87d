/*
 * Static helpers that turn a flat Properties request into report settings: typed values, lists of
 * numbered values, and graphs taken from the first MetaMatrix of a ServiceReportStyle. A network
 * name is split into a source and target NodeClassT by getNetworkComponents, which tries each
 * constant as a prefix through getNetworkComponent. getNetworks and getGraph then look up both
 * nodesets by type name and keep the graphs whose endpoints are those same nodeset objects.
 * getNetworks, getDoubles and getBooleans read their values from the bare key if it is set, then
 * from key0, key1 and so on up to the first missing number.
 */
package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.ora.gui.reports.DefaultReportStyle;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.services.reports.IReport;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class CASOSParameterUtilities
{
    /**
     * Get the parameters for the ranked entity report
     * @param params the parameters passed in
     * @return the parameters object
     */
    public static DefaultReportStyle.RankedEntityParameters getRankedEntityParameters(Properties params)
    {
        // Fields absent from params keep whatever defaults the RankedEntityParameters constructor
        // gives them.
        DefaultReportStyle.RankedEntityParameters re = new DefaultReportStyle.RankedEntityParameters();
        String rankedEntities = params.getProperty("numberOfRankedEntities");
        // Integer.valueOf throws NumberFormatException on non-numeric text, and that exception
        // propagates to the caller.
        if(rankedEntities!=null) {re.numberOfRankedEntities = Integer.valueOf(rankedEntities);}

        String criticalAttribute = params.getProperty("criticalAttribute");
        if(criticalAttribute!=null) { re.criticalAttribute = criticalAttribute; }

        String criticalAttributeValue = params.getProperty("criticalAttributeValue");
        if(criticalAttributeValue!=null) { re.criticalAttributeValue = criticalAttributeValue; }

        return re;
    }

    /**
     * Get an array of two node class types identifying the network
     * @param nw the network name, e.g. "AgentAgent"
     * @return the source and target node class types
     */
    public static IReport.NodeClassT[] getNetworkComponents(String nw)
    {
        // keys[0] also serves as the stop flag. Constants are tried in declaration order, and the
        // first whose name prefixes nw wins. If none match, both slots stay null.
        IReport.NodeClassT[] keys = new IReport.NodeClassT[2];

        for(int i=0;i<IReport.NodeClassT.values().length && keys[0] == null;i++){
            getNetworkComponent(nw, IReport.NodeClassT.values()[i], keys);
        }

        return keys;
    }

    /**
     * Parse the string and return a node class type if one is found
     * @param nw the string to parse
     * @param first the first node class to try
     * @param keys the key array (output parameter)
     */
    private static void getNetworkComponent(String nw, IReport.NodeClassT first, IReport.NodeClassT[] keys)
    {
        // Accepts the constant's name as declared, in all lowercase or in all uppercase, but not
        // other mixed casings. Example: with a constant Foo, "fooBAR" matches through the
        // lowercase form and leaves "BAR" as the second part.
        if(nw.startsWith(first.name())||nw.startsWith(first.name().toLowerCase())||nw.startsWith(first.name().toUpperCase())) {
            keys[0] = first;
            String second = nw.substring(first.name().length());
            try {
                // The remainder must name a constant exactly. If it does not, it is recased to one
                // capital followed by lowercase, so "BAR" becomes "Bar". A second
                // IllegalArgumentException reaches the caller.
                keys[1] = IReport.NodeClassT.valueOf(IReport.NodeClassT.class, second);
            } catch (IllegalArgumentException e) {
                second = second.toLowerCase();
                second = second.substring(0, 1).toUpperCase() + second.substring(1);
                keys[1] = IReport.NodeClassT.valueOf(IReport.NodeClassT.class, second);
            }
        }

    }

    public static List<Graph> getNetworks(Properties params, String key, ServiceReportStyle rs)
    {
        // Only the first MetaMatrix in the series is searched; Iterator.next throws
        // NoSuchElementException if the series is empty.
        MetaMatrix mm = rs.getMetaMatrixSeries().iterator().next();
        int index=0;
        List<Graph> selectedGraphs = new LinkedList<Graph>();
        String nw = params.getProperty(key);
        // index is post-incremented, so the loop continues with key0 after a bare key, or with
        // key1 after key0.
        if(nw==null)
            nw = params.getProperty(key + index++);
        while(nw!=null) {
            // A name that matches no constant leaves network[0] null, and the name() calls below
            // then throw NullPointerException.
            IReport.NodeClassT[] network = CASOSParameterUtilities.getNetworkComponents(nw);
            List<Graph> graphs = mm.getGraphList();

            Nodeset sns = mm.getNodesetByType(network[0].name());
            Nodeset tns = mm.getNodesetByType(network[1].name());

            for(Graph graph : graphs) {
                // Nodesets are compared by identity, and every matching graph is added, not just
                // the first.
                if(graph.getSourceNodeClass() == sns && graph.getTargetNodeClass() == tns)
                    selectedGraphs.add(graph);
            }

            nw = params.getProperty(key + index++);
        }

        // Fallback used only when nothing matched. The name of each property ending with key is
        // read as a network name followed by the key, so "FooBarnetwork" with key "network" yields
        // "FooBar". The prefix is cut at the key's first occurrence, and the property values are
        // ignored.
        if(selectedGraphs.isEmpty()) {
            Iterator po = params.keySet().iterator();
            while(po.hasNext()) {
                String prop = (String)po.next();
                if(prop.endsWith(key)) {
                    nw = prop.substring(0, prop.indexOf(key));
                    IReport.NodeClassT[] network = CASOSParameterUtilities.getNetworkComponents(nw);
                    List<Graph> graphs = mm.getGraphList();

                    Nodeset sns = mm.getNodesetByType(network[0].name());
                    Nodeset tns = mm.getNodesetByType(network[1].name());

                    for(Graph graph : graphs) {
                        if(graph.getSourceNodeClass() == sns && graph.getTargetNodeClass() == tns)
                            selectedGraphs.add(graph);
                    }
                }
            }
        }

        return selectedGraphs;
    }

    public static List<Graph> getSquareNetworks(Properties params, String key, ServiceReportStyle rs)
    {
        MetaMatrix mm = rs.getMetaMatrixSeries().iterator().next();
        int index=0;
        List<Graph> selectedGraphs = new LinkedList<Graph>();
        List<Graph> graphs = mm.getGraphList();
        String nw = params.getProperty(key);
        nw = params.getProperty(key + index++);
        while(nw!=null) {
            // The text "Entire meta-network", in any case, sets a flag on rs instead of selecting
            // a graph. Any other value is compared with graph ids ignoring case, and every graph
            // with that id is added.
            if(nw.equalsIgnoreCase("Entire meta-network"))
                rs.setSNAEntireMetaMatrix(true);
            else{
                for(Graph graph : graphs) {
                    if(graph.getId().equalsIgnoreCase(nw))
                        selectedGraphs.add(graph);
                }
            }

            nw = params.getProperty(key + index++);
        }

        return selectedGraphs;
    }

    public static List<Double> getDoubles(Properties params, String key)
    {
        List<Double> vals = new LinkedList<Double>();
        String val = params.getProperty(key);
        int index=0;
        if(val==null)
            val = params.getProperty(key + index++);
        while(val!=null) {
            // Double.valueOf throws NumberFormatException on unparsable text, which aborts the
            // whole read.
            Double d = Double.valueOf(val);
            vals.add(d);
            val = params.getProperty(key + index++);
        }
        return vals;
    }

    public static List<Boolean> getBooleans(Properties params, String key)
    {
        List<Boolean> vals = new LinkedList<Boolean>();
        String val = params.getProperty(key);
        int index=0;
        if(val==null)
            val = params.getProperty(key + index++);
        while(val!=null) {
            // Boolean.valueOf yields true only for "true" in any case. Every other value becomes
            // false instead of failing.
            Boolean d = Boolean.valueOf(val);
            vals.add(d);
            val = params.getProperty(key + index++);
        }
        return vals;
    }

    public static Graph getGraph(Properties params, ServiceReportStyle rs) throws SORASCSException
    {
        // Uses "AgentAgent" when no network property is given; that string is split like any
        // other.
        IReport.NodeClassT[] network = CASOSParameterUtilities.getNetworkComponents(params.getProperty("network", "AgentAgent"));
        MetaMatrix mm = rs.getMetaMatrixSeries().iterator().next();

        Nodeset sns = mm.getNodesetByType(network[0].name());
        Nodeset tns = mm.getNodesetByType(network[1].name());
        Graph g = null;

        List<Graph> graphs = mm.getGraphList();
        // Stops at the first graph in list order whose target and source are the very nodeset
        // objects tns and sns; any later matches are ignored.
        for (Iterator<Graph> iterator = graphs.iterator(); iterator.hasNext() && g == null; ) {
            Graph graph = iterator.next();
            if (graph.getTargetNodeClass() == tns && graph.getSourceNodeClass() == sns) {
                g = graph;
            }
        }

        // A missing graph is reported as a SORASCSException that names both node class types,
        // never returned as null.
        if (g == null)
            throw new SORASCSException(
                    "No graph found that is " + network[0].name() + " x " + network[1].name());
        return g;
    }
}
