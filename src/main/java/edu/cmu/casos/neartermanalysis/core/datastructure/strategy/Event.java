package edu.cmu.casos.neartermanalysis.core.datastructure.strategy;

/**
 * @class Event
 * <p/>
 * Event completely specifies the situation. Event holds a list of event instances and incorporates all particular
 * instances as one event. Each particular instance may include (a) an agent to be isolated; or (b) an agent that has
 * become available; or (c) an agent that has become unavailable. For each particular instance, it specifies that at a
 * certain point in time which agents are isolated; which agents are available; and which agents are unavailable. Each
 * particular instance is stored as node type, node name, node title, event type and time point.
 * <p/>
 * It is assumed that a baseline is consistent of a set of events with none of its event instances.
 */

public class Event {
    /**
     * The arrays are parallel: entry i of nodeType, nodeName, nodeID, nodeTitle, eventType and
     * timing describes instance i, and only the first length entries count.
     */
    public String[] nodeType, nodeName, nodeID, nodeTitle;
    public int[] eventType, timing;
    public int length = 0;
    public String background;

    /**
     * Event type codes index eventName, so 0..3 map to "NoEvent".."Unavailable"; a code outside
     * that range makes getEventInfoDetail throw.
     */
    public static final int NOEVENT = 0, ISOLATION = 1, AVAILABLE = 2, UNAVAILAVLE = 3,
            TOTALEVENT = 3;

    public static final String[] eventName = {"NoEvent", "Isolation", "Available", "Unavailable"};

    /**
     * Starts with no instances, so isBaseline is true; nodeType and nodeTitle stay null until the
     * first addEventInstance.
     */
    public Event() {
        eventType = new int[0];
        nodeName = new String[0];
        nodeID = new String[0];
        timing = new int[0];
    }

    /**
     * Identify if it is a baseline.
     *
     * @return boolean.
     */
    public boolean isBaseline() {
        // Baseline is judged by the timing array being empty, which matches length being zero
        // while the arrays are kept in step.
        if (timing.length == 0) return true;
        return false;
    }

    /**
     * Compares only name, timing and event type in the same order; type, title and id are ignored,
     * and the same instances added in another order are unequal.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Event))
            return false;

        Event testobj = (Event) obj;
        if (testobj.length != length) return false;

        for (int i = 0; i < length; i++) {
            if (!testobj.nodeName[i].equals(nodeName[i])) return false;
            if (testobj.timing[i] != timing[i]) return false;
            if (testobj.eventType[i] != eventType[i]) return false;
        }
        return true;
    }

    /**
     * Add an event instance to the current event. If the event instance already exists, then ignore it. Otherwise, add
     * the instance.
     *
     * @param nodetype  node type of the instance.
     * @param nodename  node name of the instance.
     * @param nodetitle node title of the instance.
     * @param tt        time point of the instance.
     * @param et        event type of the instance.
     */
    public void addEventInstance(String nodetype, String nodename, String nodetitle, int tt,
                                 int et) {
        // Duplicates must match on all five fields, so the same node at the same time with another
        // event type is kept as a separate instance.
        for (int i = 0; i < length; i++)
            if (nodeType[i].equals(nodetype) && nodeName[i].equals(nodename)
                    && nodeTitle[i].equals(nodetitle) && timing[i] == tt && eventType[i] == et)
                return;

        // Each add copies every array into one a slot longer, so building n instances costs on the
        // order of n squared copies.
        String[] new_nodetype = new String[length + 1];
        String[] new_nodename = new String[length + 1];
        String[] new_nodeID = new String[length + 1];
        String[] new_nodetitle = new String[length + 1];
        int[] new_timing = new int[length + 1];
        int[] new_et = new int[length + 1];

        for (int i = 0; i < length; i++) {
            new_nodetype[i] = nodeType[i];
            new_nodename[i] = nodeName[i];
            new_nodeID[i] = nodeID[i];
            new_timing[i] = timing[i];
            new_nodetitle[i] = nodeTitle[i];
            new_et[i] = eventType[i];
        }

        // The new slot of nodeID is left null, because the method takes no id.
        new_nodetype[length] = nodetype;
        new_nodename[length] = nodename;
        new_nodetitle[length] = nodetitle;
        new_timing[length] = tt;
        new_et[length] = et;

        length++;

        nodeType = new_nodetype;
        nodeName = new_nodename;
        nodeID = new_nodeID;
        nodeTitle = new_nodetitle;
        timing = new_timing;
        eventType = new_et;
    }

    /**
     * Add an event instance with the event type being ISOLATION.
     *
     * @param nodetype  node type of the instance.
     * @param nodename  node name of the instance.
     * @param nodetitle node title of the instance.
     * @param tt        time point of the instance.
     */
    public void addIsolateAgent(String nodetype, String nodename, String nodetitle, int tt) {
        addEventInstance(nodetype, nodename, nodetitle, tt, ISOLATION);
    }

    /**
     * Returns the unique string of the event. It will be the combination of the agent name and the time point.
     *
     * @return String.
     */
    public String getEventInfoStr() {
        // An empty event is named "baseline"; otherwise pairs are joined by underscores, e.g.
        // "a_3_b_5" for node a at time 3 and node b at time 5.
        if (length == 0) return "baseline";
        String str = "";
        for (int i = 0; i < length - 1; i++) {
            str += nodeName[i] + "_" + timing[i] + "_";
        }
        str += nodeName[length - 1] + "_" + timing[length - 1];
        return str;
    }

    /**
     * Returns the string description of the event. It will be the combination of the agent title and the time point.
     *
     * @return String.
     */
    public String getEventInfoDetail() {
        // Instances are joined by a comma with no space, e.g. "Isolation x at time 2,Available y
        // at time 4".
        if (length == 0) return "baseline";
        String str = "";
        for (int i = 0; i < length - 1; i++)
            str += eventName[eventType[i]] + " " + nodeTitle[i] + " at time " + timing[i] + ",";
        str += eventName[eventType[length - 1]] + " " + nodeTitle[length - 1] + " at time " + timing[length - 1];
        return str;
    }

    /**
     * Remove an event instance. If there are instances existing, then remove them. Otherwise, do nothing.
     *
     * @param nodetype  node type of the instance.
     * @param nodename  node name of the instance.
     * @param nodetitle node title of the instance.
     * @param tt        time point of the instance.
     * @param et        event type of the instance.
     */
    public void removeEventInstance(String nodetype, String nodename, String nodetitle, int tt,
                                    int et) {
        boolean removed = false;
        // Every instance matching all five fields is skipped below, but length drops by only one,
        // so this relies on addEventInstance having kept duplicates out.
        for (int i = 0; i < length; i++)
            if (nodeType[i].equals(nodetype) && nodeName[i].equals(nodename)
                    && nodeTitle[i].equals(nodetitle) && timing[i] == tt && eventType[i] == et)
                removed = true;
        if (removed == false)
            return;

        String[] new_nodetype = new String[length - 1];
        String[] new_nodename = new String[length - 1];
        String[] new_nodetitle = new String[length - 1];
        int[] new_timing = new int[length - 1];
        int[] new_et = new int[length - 1];

        int counter = 0;
        for (int i = 0; i < length; i++) {
            if (nodeType[i].equals(nodetype) && nodeName[i].equals(nodename)
                    && nodeTitle[i].equals(nodetitle) && timing[i] == tt && eventType[i] == et)
                continue;

            new_nodetype[counter] = nodeType[i];
            new_nodename[counter] = nodeName[i];
            new_timing[counter] = timing[i];
            new_nodetitle[counter] = nodeTitle[i];
            new_et[counter] = eventType[i];
            counter++;
        }
        // nodeID is not rebuilt here, so after a removal it no longer lines up with the other
        // arrays.
        length--;

        nodeType = new_nodetype;
        nodeName = new_nodename;
        nodeTitle = new_nodetitle;
        timing = new_timing;
        eventType = new_et;
    }

}
