/*
 * Runs a step-by-step flow simulation over a network and replays or exports its history. records
 * maps a step index to a list of node sets, step 0 being seeded by setSourceNodes and later steps
 * filled by subclasses in computeNewStep. stepForward and stepBackward move currentIndex,
 * computing a step only when none is recorded and otherwise recoloring recorded steps through
 * view-model rules. addTransmission counts flows into a utilized-network graph in the flow matrix
 * and into the current MeasureRecord. setMatrices and setViewModel must run before stepping, and
 * setSourceNodes before stepForwardMod.
 */
package edu.cmu.casos.visualizer.simulation;

import edu.cmu.casos.draft.views.IViewModel;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.gui.worker.UI_SimpleProgressTask;
import edu.cmu.casos.loom.LoomMain;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DeltaMetaNetworkFactory;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SpringLayout;

public abstract class AbstractSimulation {

    /**
     * Shared names; utilizedID is the graph in the flow matrix where addTransmission accumulates
     * link counts.
     */
    public static String utilizedID = "Utilized Network";
    public static String flowID = "Flow Type";
    public static String totalReceiversID = "Total Received";
    public static String totalSenderID = "Total Sent";
    public static String currentReceiversID = "Current Received";
    public static String currentSendersID = "Current Sent";
    public static String totalHaveID = "Currently Have";

    protected IViewModel viewModel;
    /**
     * The flowMatrix given to setMatrices; transmissions and exports read and write it, while
     * color rules use the matching nodes in origMatrix.
     */
    protected MetaMatrix frankenMatrix;
    protected MetaMatrix origMatrix;
    /**
     * -1 means nothing shown yet, so the first forward step lands on 0, the seeded step.
     */
    protected int currentIndex = -1;
    /**
     * Step index to node sets; at step 0 each source node sits in its own singleton set.
     */
    protected Map<Integer, List<Set<OrgNode>>> records;

    /**
     * The newest shown step is painted activeColor and the one before it passiveColor.
     */
    protected Color activeColor = Color.GREEN.darker().darker();
    protected Color passiveColor = Color.blue.darker().darker();

    protected float transmissionResistance = 0;
    protected boolean resizeUponHit = false;
    protected boolean colorNodes = true;
    protected boolean nodesChanged = false;
    protected boolean everyNodeHit = false;
    /**
     * Counts steps in a row that left nodesChanged false; reaching five pauses the simulation.
     */
    protected int consecutiveNoChanges = 0;
    protected MicroSimulationDialog parent = null;

    /**
     * Mutable holder so the anonymous edge visitors in combineNetworks can update a running
     * maximum; starting at 1 keeps weights from being scaled up.
     */
    private static class EdgeStats {

        float max = 1;
    }

    protected MeasureRecord currentMeasureRecord;

    /**
     * The received, sent and have sets describe one step, while the two total sets keep growing
     * across steps until setSourceNodes makes a new record.
     */
    public class MeasureRecord {

        public Set<OrgNode> nodesThatReceivedStuff;
        public Set<OrgNode> nodesThatSentStuff;
        public Set<OrgNode> nodesThatPreviouslyHadStuff;
        public Set<OrgNode> nodesThatHaveStuff = new HashSet<OrgNode>();
        public Set<OrgNode> totalNodesThatHaveReceived;
        public Set<OrgNode> totalNodesThatHaveSent;
        public Graph graph;

        public MeasureRecord() {
            this.totalNodesThatHaveReceived = new HashSet<OrgNode>();
            this.totalNodesThatHaveSent = new HashSet<OrgNode>();
            this.nodesThatReceivedStuff = new HashSet<OrgNode>();
            this.nodesThatSentStuff = new HashSet<OrgNode>();
        }
    }

    /**
     * Both endpoints are looked up by id in the flow matrix's copy of the source's nodeset, so the
     * target must belong to that same nodeset. Two calls A to B leave weight 2 on A to B in the
     * utilized network, which is never cleared, and in the record's graph, which stepForwardMod
     * resets each computed step.
     */
    public void addTransmission(OrgNode source, OrgNode target) {
        Nodeset ns_old = frankenMatrix.getNodeset(source.getContainer().getId());
        OrgNode sourceNode = ns_old.getNode(source.getId());
        OrgNode targetNode = ns_old.getNode(target.getId());
        Graph activeEdges = frankenMatrix.getOrCreateNetwork(utilizedID, ns_old, ns_old);
        if (this.currentMeasureRecord != null) {
            currentMeasureRecord.nodesThatReceivedStuff.add(targetNode);
            currentMeasureRecord.nodesThatSentStuff.add(sourceNode);
            currentMeasureRecord.totalNodesThatHaveReceived.add(targetNode);
            currentMeasureRecord.totalNodesThatHaveSent.add(sourceNode);
            // Created lazily, so a step without transmissions leaves the graph null.
            if (currentMeasureRecord.graph == null) {
                currentMeasureRecord.graph = Graph.create("Transmissions", ns_old, ns_old);
            }
            currentMeasureRecord.graph.incrementLinkValue(sourceNode, targetNode, 1);
        }
        activeEdges.incrementLinkValue(sourceNode, targetNode, 1);
    }

    /**
     * Only the first nodeset is used; a throwaway node asks the view model for that nodeset's
     * present color so the base rule keeps it.
     */
    public void colorInit() {
        Nodeset nodeset = this.frankenMatrix.getNodesets().get(0);
        OrgNode dummy = new OrgNode("generic", nodeset);
        if (colorNodes) {
            Color col = viewModel.getValue(ViewProperty.NODE_COLOR, dummy);
            viewModel.addRule(GenericRules.createByNodesetRule(origMatrix.getNodeset(nodeset.getId()), col), ViewProperty.NODE_COLOR);
        }
    }

    public void checkForEndingConditions() {
        if (!nodesChanged) {
            consecutiveNoChanges++;
        } else {
            consecutiveNoChanges = 0;
        }
        // Also pauses when a subclass sets everyNodeHit; parent must have been set through
        // setParent or this throws.
        if (consecutiveNoChanges >= 5 || everyNodeHit) {
            parent.pause();
        }
    }

    /**
     * Flags are cleared only before a new step is computed; a replayed step keeps the flags of the
     * last computed step, so replays can still push the no-change count up.
     */
    public void stepForward() {
        currentIndex++;
        if (records == null) {
            records = new HashMap<Integer, List<Set<OrgNode>>>();
        }
        if (records.get(currentIndex) == null) {
            nodesChanged = false;
            everyNodeHit = false;
            computeNewStep();
        } else {
            colorStep(currentIndex, this.activeColor);
            if (records.get(currentIndex - 1) != null) {
                colorStep(currentIndex - 1, this.passiveColor);
            }
        }
        checkForEndingConditions();
    }

    /**
     * Like stepForward but rolls the record's per-step sets first: the holders of the last step
     * become nodesThatPreviouslyHadStuff and empty sets collect this step, while totals carry on.
     * The same record object is returned each time, so a caller holding it sees later changes.
     */
    public MeasureRecord stepForwardMod() {
        currentIndex++;
        if (records == null) {
            records = new HashMap<Integer, List<Set<OrgNode>>>();
        }
        if (records.get(currentIndex) == null) {
            currentMeasureRecord.nodesThatReceivedStuff = new HashSet<OrgNode>();
            currentMeasureRecord.nodesThatSentStuff = new HashSet<OrgNode>();
            currentMeasureRecord.nodesThatPreviouslyHadStuff = currentMeasureRecord.nodesThatHaveStuff;
            currentMeasureRecord.nodesThatHaveStuff = new HashSet<OrgNode>();

            currentMeasureRecord.graph = null;

            nodesChanged = false;
            everyNodeHit = false;
            computeNewStep();
        } else {

            colorStep(currentIndex, this.activeColor);
            if (records.get(currentIndex - 1) != null) {
                colorStep(currentIndex - 1, this.passiveColor);
            }
        }
        checkForEndingConditions();
        return currentMeasureRecord;
    }

    /**
     * Stops at step 0 and only recolors; transmission counts already added are not removed.
     */
    public void stepBackward() {
        if (currentIndex <= 0) {
            return;
        }
        currentIndex--;
        if (records == null) {
            records = new HashMap<Integer, List<Set<OrgNode>>>();
        }
        if (records.get(currentIndex) != null) {
            colorStep(currentIndex, this.activeColor);
            if (records.get(currentIndex + 1) != null) {
                colorStep(currentIndex + 1, this.passiveColor);
            }
        }
    }

    /**
     * Each recorded node is swapped for its match in origMatrix because the view shows that
     * matrix; the step must be recorded, as callers check before calling.
     */
    protected void colorStep(int step, Color col) {
        List<Set<OrgNode>> frankenList = records.get(step);
        List<OrgNode> nodesToColor = new ArrayList<OrgNode>();
        for (Set<OrgNode> nodes : frankenList) {
            for (OrgNode node : nodes) {
                OrgNode newNode = origMatrix.getMatchingNode(node);
                nodesToColor.add(newNode);
            }
        }
        if (colorNodes) {
            viewModel.addRule(GenericRules.createByElementListRule(nodesToColor, col), ViewProperty.NODE_COLOR);

        }
    }

    public void computeNewStep() {
    }

    public void setViewModel(IViewModel view) {
        this.viewModel = view;
    }

    public void setTransmissionResistance(float value) {
        transmissionResistance = value;
    }

    public void setMatrices(MetaMatrix origMatrix, MetaMatrix flowMatrix) {
        this.origMatrix = origMatrix;
        this.frankenMatrix = flowMatrix;

    }

    /**
     * Resets history: index back to -1, step 0 set to one singleton set per source, and a fresh
     * record listing the sources as holders, then the subclass hook runs.
     */
    public void setSourceNodes(List<OrgNode> nodes) {
        records = new HashMap<Integer, List<Set<OrgNode>>>();
        currentIndex = -1;
        List<Set<OrgNode>> startingPoint = new ArrayList<Set<OrgNode>>();
        for (OrgNode source : nodes) {
            Set<OrgNode> set = new HashSet<OrgNode>();
            set.add(source);
            startingPoint.add(set);
        }
        MeasureRecord first = new MeasureRecord();
        first.nodesThatHaveStuff.addAll(nodes);
        this.currentMeasureRecord = first;
        records.put(0, startingPoint);
        extraNodeOperation(nodes);
    }

    public void addExtraComponents(Container parent) {
    }

    public void layoutExtraComponents(SpringLayout sl, Component last, Container parent) {
    }

    protected List<Component> getExtraComponents() {
        return null;
    }

    protected void extraNodeOperation(List<OrgNode> nodes) {
    }

    /**
     * Thread.run is called directly, so Loom runs on the calling thread rather than a new one.
     */
    public void exportToLoom() {
        TrailSet trails = null;
        try {
            trails = new TrailSet(records, this.frankenMatrix, getSimulationType());
        } catch (IllegalArgumentException ilae) {
            JOptionPane.showMessageDialog(parent, "You must select a network where 'From' nodes have only one connection" + " at a time if you wish to use it in Loom");
        }
        LoomMain loom = new LoomMain();
        loom.setTrailSet(trails);
        new Thread(loom, "Export to Loom Thread").run();
    }

    public String getSimulationType() {
        return "abstract";
    }

    /**
     * Builds one step's snapshot: a copy of the flow matrix plus a nodeset named by simulation
     * type holding one node per set, named by position, linked to every node in its set. A step
     * with sets {A} and {B, C} gives node "0" linked to A and node "1" linked to B and C. Returns
     * null for an unrecorded step.
     */
    private MetaMatrix generateMetaMatrix(int index, Date date, Nodeset origNodes) {
        List<Set<OrgNode>> data = records.get(index);
        if (data == null) {
            return null;
        }
        MetaMatrix out = MetaMatrix.getSubMatrix(frankenMatrix, frankenMatrix.getAllNodes(), frankenMatrix.getAllEdges());
        out.setDate(date);
        Nodeset ns = null;
        Graph simSet = null;
        try {
            ns = out.createNodeset(getSimulationType(), "Resource");
            simSet = out.createGraph("Simulation Links", ns, out.getNodeset(origNodes.getId()));

        } catch (DuplicateNodesetException dne) {
            dne.printStackTrace();
        } catch (DuplicateGraphException dge) {
            dge.printStackTrace();
        }
        for (int i = 0; i < data.size(); i++) {
            Set<OrgNode> set = data.get(i);
            OrgNode dummyNode = ns.getOrCreateNode("" + i);
            for (OrgNode source : set) {
                simSet.createEdge(dummyNode, source);
            }
        }

        return out;
    }

    /**
     * Each snapshot is dated one day after the one before, starting a day after the flow matrix's
     * date or the current time; indexes run from 0 to the record count minus one, so step keys are
     * taken to be consecutive.
     */
    public void exportToOraMultiple(OraController oc) {
        Date init = frankenMatrix.getDate();
        if (init == null) {
            init = new Date();
        }
        Calendar current = null;
        Nodeset origNodes = this.frankenMatrix.getNodeset(0);

        for (int i = 0; i < this.records.size(); i++) {
            current = new GregorianCalendar();
            current.setTime(init);
            current.add(Calendar.DATE, 1);
            init = current.getTime();
            MetaMatrix matrix = generateMetaMatrix(i, init, origNodes);
            if (matrix != null) {
                oc.getDatasetModel().add(matrix);
            }

        }
    }

    /**
     * Gathers the same dated snapshots as exportToOraMultiple but adds them as one dynamic
     * network; a failure while building it is printed and nothing is added.
     */
    public void exportToOraDynamic(OraController oc) {
        System.out.println("Begin Output");
        Date init = frankenMatrix.getDate();
        if (init == null) {
            init = new Date();
        }
        Calendar current = null;
        Nodeset origNodes = this.frankenMatrix.getNodeset(0);
        List<MetaMatrix> matrices = new ArrayList<MetaMatrix>();
        for (int i = 0; i < this.records.size(); i++) {
            current = new GregorianCalendar();
            current.setTime(init);
            current.add(Calendar.DATE, 1);
            init = current.getTime();
            MetaMatrix matrix = generateMetaMatrix(i, init, origNodes);
            if (matrix != null) {
                matrices.add(matrix);
            }
        }
        if (matrices.size() > 0) {
            try {
                DynamicMetaNetwork dn = createSingleDynamic(matrices);
                oc.getDatasetModel().add(dn);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The first snapshot becomes a keyframe and each later one a forward delta from its
     * predecessor; any failure ends the whole build with a message naming the date.
     */
    private DynamicMetaNetwork createSingleDynamic(List<MetaMatrix> matrices) throws Exception {
        DynamicMetaNetwork dn = new DynamicMetaNetwork();
        dn.setMetaMatrixEmulation(false);
        MetaMatrix previous = null;
        for (int i = 0; i < matrices.size(); i++) {
            MetaMatrix cur = matrices.get(i);
            if (i == 0) {
                MetaMatrix reconstruct = new MetaMatrix(cur);
                // carry the source date and id over to the copy
                reconstruct.setDate(cur.getDate());
                reconstruct.setId(cur.getId());
                if (!dn.addKeyframe(reconstruct)) {
                    throw new Exception("A keyframe with the date already exists: " + cur.getDate());
                }
            } else {
                try {
                    DeltaMetaNetworkFactory.ForwardDelta fd = new DeltaMetaNetworkFactory.ForwardDelta(dn, previous, cur);
                    DeltaMetaNetwork delta = fd.getDelta();
                    delta.setDate(cur.getDate());
                    delta.setId(cur.getId());
                    dn.addDelta(delta);
                } catch (Exception e) {
                    throw new Exception("Could not create a delta for date: " + cur.getDate());
                }
            }
            previous = cur;
        }
        dn.setId("MicroSim");
        return dn;
    }

    /**
     * Sums the positive weights of all graphs into one graph on the first graph's source nodeset,
     * then divides by the largest sum. Edges summing to 6 and 3 become 1.0 and 0.5; if every sum
     * is below 1 the divisor stays 1. Ids are read through the first graph's nodeset, so all
     * graphs must index that nodeset. An empty list returns null.
     */
    public static MetaMatrix combineNetworks(MetaMatrix original, List<Graph> graphs) {
        if (graphs.isEmpty()) {
            return null;
        }
        final Nodeset set = graphs.get(0).getSourceNodeset();
        MetaMatrix matrix = new MetaMatrix(original, Arrays.asList(new Nodeset[]{set}), Arrays.asList(new Graph[]{}));
        final Nodeset nodeset = matrix.getNodeset(0);
        try {
            final Graph out = matrix.createGraph("Graph", nodeset, nodeset);
            for (Graph graph : graphs) {
                graph.forEachEdge(new Graph.IForEachEdge() {
                    public boolean edge(int sourceIdx, int targetIdx, float value) {
                        if (value > 0) {
                            String sourceId = set.getNodeId(sourceIdx);
                            String targetId = set.getNodeId(targetIdx);
                            out.incrementLinkValue(sourceId, targetId, value);
                        }
                        return true;
                    }
                });
            }
            // normalize the summed weights by the largest one (at least 1)
            final EdgeStats stats = new EdgeStats();
            out.forEachEdge(new Graph.IForEachEdge() {
                public boolean edge(int sourceIdx, int targetIdx, float value) {
                    stats.max = Math.max(value, stats.max);
                    return true;
                }
            });
            out.transformEachEdge(new Graph.ITransformEachEdge() {
                public float edge(int sourceIdx, int targetIdx, float value) {
                    return value / stats.max;
                }
            });
        } catch (DuplicateGraphException ex) {
            ex.printStackTrace();
        }

        return matrix;
    }

    public void setParent(MicroSimulationDialog parent) {
        this.parent = parent;
    }

    public void setResizeUponHit(boolean resizeUponHit) {
        this.resizeUponHit = resizeUponHit;
    }

    public void setColorNodes(boolean colorNodes) {
        this.colorNodes = colorNodes;
    }

    /**
     * Unlike the other dynamic export, every step is stored as a full keyframe with no deltas; a
     * keyframe rejected for a repeated date is printed and the loop goes on. The network takes
     * origMatrix's id, is tagged with the simulation type under flowID, and is returned after
     * being added.
     */
    public DynamicMetaNetwork exportToOraDynamic(OraController oc, UI_SimpleProgressTask<MicroSimulationDialog, Object> progress) {
        System.out.println("Begin Output");
        MetaMatrix previous = null;
        Date init = frankenMatrix.getDate();
        if (init == null) {
            init = new Date();
        }
        Calendar current = null;
        Nodeset origNodes = null;
        // After this loop origNodes is the last nonempty nodeset, or null if all are empty.
        for (Nodeset n : (List<Nodeset>) (List) this.frankenMatrix.getNodesets()) {
            if (n.size() > 0) {
                origNodes = n;
            }
        }
        DynamicMetaNetwork dn = new DynamicMetaNetwork(this.origMatrix.getId());
        dn.addProperty(flowID, IPropertyIdentity.Type.CATEGORY_TEXT, this.getSimulationType());
        dn.setMetaMatrixEmulation(false);
        MetaMatrix last = null;
        for (int i = 0; i < this.records.size(); i++) {
            current = new GregorianCalendar();
            current.setTime(init);
            current.add(Calendar.DATE, 1);
            init = current.getTime();
            MetaMatrix cur = generateMetaMatrix(i, init, origNodes);
            try {
                MetaMatrix reconstruct = new MetaMatrix(cur);
                reconstruct.setDate(cur.getDate());
                reconstruct.setId(cur.getId());
                if (!dn.addKeyframe(reconstruct)) {
                    throw new Exception("A keyframe with the date already exists: " + cur.getDate());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            previous = cur;
        }

        oc.getDatasetModel().add(dn);
        return dn;
    }

}
