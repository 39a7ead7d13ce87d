/*
 * Base class for step-by-step spread simulations on a network: it keeps, for each step, groups of
 * nodes, colors those nodes through a view model, tallies who sent to whom, and exports the
 * recorded steps to other tools. setMatrices, setViewModel and setSourceNodes must run before
 * stepping, because stepping reads records, frankenMatrix, origMatrix, viewModel and
 * currentMeasureRecord. stepForward and stepForwardMod move currentIndex ahead and either compute
 * a step through the computeNewStep hook or recolor a step already in records; stepBackward only
 * replays. addTransmission writes into frankenMatrix, while coloring maps nodes back to
 * origMatrix. The exports turn each recorded step into a dated MetaMatrix, one day apart.
 */
package edu.cmu.casos.visualizer.simulation;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.UIelements.UI_SimpleProgressTask;
import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.draft.views.IViewModel;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.loom.LoomMain;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SpringLayout;

public abstract class AbstractSimulation {


    /**
     * Network and property names; utilizedID names the cumulative transmission network in
     * frankenMatrix and flowID keys the simulation-type property on the dynamic export.
     */
    public static String utilizedID = "Utilized Network";
    public static String flowID = "Flow Type";
    public static String totalReceiversID = "Total Received";
    public static String totalSenderID = "Total Sent";
    public static String currentReceiversID = "Current Received";
    public static String currentSendersID = "Current Sent";
    public static String totalHaveID = "Currently Have";
    
    /**
     * Index of the step now shown; -1 means none yet, so the first stepForward after
     * setSourceNodes lands on step 0, the sources.
     */
    protected int currentIndex = -1;
    protected float transmissionResistance = 0f;
    /**
     * Step index to the groups of nodes of that step. The exports walk indexes 0 to size-1, so
     * they expect keys without gaps; a missing index yields no MetaMatrix.
     */
    protected Map<Integer, List<Set<OrgNode>>> records;
    protected MeasureRecord currentMeasureRecord;
    protected IViewModel viewModel;
    protected MetaMatrix origMatrix;
    protected MetaMatrix frankenMatrix;
    protected Color activeColor = Color.GREEN.darker().darker();
    protected Color passiveColor = Color.blue.darker().darker();
    protected boolean resizeUponHit = false;
    protected boolean colorNodes = true;
    protected boolean nodesChanged = false;
    protected boolean everyNodeHit = false;
    /**
     * Count of checks in a row with no change; checkForEndingConditions pauses the parent dialog
     * once it reaches 5.
     */
    protected int consecutiveNoChanges = 0;
    protected MicroSimulationDialog parent = null;


    /**
     * Per-step tallies (received, sent, holding, graph) that stepForwardMod clears before each new
     * step, beside running totals of receivers and senders that are never cleared.
     */
    public class MeasureRecord {

        public Set<OrgNode> nodesThatReceivedStuff;
        public Set<OrgNode> nodesThatSentStuff;
        public Set<OrgNode> totalNodesThatHaveReceived;
        public Set<OrgNode> totalNodesThatHaveSent;
        public Set<OrgNode> nodesThatHaveStuff = new HashSet<OrgNode>();
        /**
         * Stays null until stepForwardMod computes its first new step and moves nodesThatHaveStuff
         * here.
         */
        public Set<OrgNode> nodesThatPreviouslyHadStuff;
        public Graph graph;



        public MeasureRecord()
        {
            this.totalNodesThatHaveReceived = new HashSet<OrgNode>();
            this.totalNodesThatHaveSent = new HashSet<OrgNode>();
            this.nodesThatReceivedStuff = new HashSet<OrgNode>();
            this.nodesThatSentStuff = new HashSet<OrgNode>();

        }
    }

    /**
     * Both nodes are looked up by id in the frankenMatrix nodeset whose id matches the source's
     * container, so the target must also exist in that nodeset. Each call adds 1 to the
     * source-to-target edge: the first call creates it with value 1, a third call on the same pair
     * leaves it at 3.
     */
    public void addTransmission(OrgNode source, OrgNode target) {

        Nodeset base = this.frankenMatrix.getNodeset(source.getContainer().getId());

        OrgNode sourceReplacement = base.getNode(source.getId());
        OrgNode targetReplacement = base.getNode(target.getId());

        // The utilized network spans all steps and keeps growing, while the record's graph holds
        // one step only, since stepForwardMod sets it to null.
        Graph utilizedGraph = this.frankenMatrix.getOrCreateNetwork(AbstractSimulation.utilizedID, base, base);

        // Without a measure record, which setSourceNodes creates, only the utilized network is
        // updated.
        if(currentMeasureRecord != null)
        {
            currentMeasureRecord.nodesThatReceivedStuff.add(targetReplacement);
            currentMeasureRecord.nodesThatSentStuff.add(sourceReplacement);
            currentMeasureRecord.totalNodesThatHaveReceived.add(targetReplacement);
            currentMeasureRecord.totalNodesThatHaveSent.add(sourceReplacement);
            
            if(currentMeasureRecord.graph == null)
            {
                currentMeasureRecord.graph = new Graph("Transmissions", base, base, null);
            }

            Edge current = currentMeasureRecord.graph.getLink(sourceReplacement, targetReplacement);

            if(current == null)
            {
                currentMeasureRecord.graph.createEdge(sourceReplacement, targetReplacement, 1);
            }
            else
            {
                current.setValue(current.getValue() + 1);
            }
        }

        Edge current = utilizedGraph.getLink(sourceReplacement, targetReplacement);

        if(current == null)
        {
            utilizedGraph.createEdge(sourceReplacement, targetReplacement, 1);
        }
        else
        {
            current.setValue(current.getValue() + 1);
        }        

    }

    /**
     * Reads the color the view model gives a temporary node of the first frankenMatrix nodeset,
     * then adds a rule giving that color to the whole matching node class of origMatrix.
     */
    public void colorInit()
    {
        Nodeset base = this.frankenMatrix.getNodesets().get(0);
        OrgNode tempNode = new OrgNode("generic", "generic", base);

        if(this.colorNodes)
        {
            Color c = this.viewModel.getValue(ViewProperty.NODE_COLOR, tempNode);
            this.viewModel.addRule(GenericRules.createByNodesetRule(this.origMatrix.getNodeClass(base.getId()), c), ViewProperty.NODE_COLOR);
        }
    }

    /**
     * Call once per step, after nodesChanged and everyNodeHit are set. Example: five steps in a
     * row with nodesChanged false bring the count to 5 and pause; one changed step in between sets
     * it back to 0.
     */
    public void checkForEndingConditions()
    {
        if(!this.nodesChanged)
        {
            this.consecutiveNoChanges++;
        }
        else
        {
            this.consecutiveNoChanges = 0;
        }

        if(this.consecutiveNoChanges >= 5 || this.everyNodeHit)
        {
            this.parent.pause();
        }        
    }
        
   

    /**
     * A step not yet in records is computed fresh; a recorded one is only recolored, the current
     * step in activeColor and the step before in passiveColor. Example: after setSourceNodes, the
     * first call moves to index 0, finds the sources and colors them; the next call moves to 1,
     * finds nothing and calls computeNewStep.
     */
    public void stepForward()
    {
        this.currentIndex++;

        if(this.records == null)
        {
            this.records = new HashMap<Integer, List<Set<OrgNode>>>();            
        }
        if(this.records.get(currentIndex) == null)
        {
            // Both flags start false for each new computation so that computeNewStep can raise
            // them for checkForEndingConditions.
            this.nodesChanged = false;
            this.everyNodeHit = false;

            this.computeNewStep();
        }
        else
        {
            this.colorStep(currentIndex, this.activeColor);
            
            if(this.records.get(currentIndex - 1) != null)
            {
                this.colorStep(currentIndex - 1, this.passiveColor);
            }
        }

        this.checkForEndingConditions();        
    }

    /**
     * Same branching as stepForward, but returns the measure record and rolls its per-step sets
     * first. It needs currentMeasureRecord, so setSourceNodes must have been called.
     */
    public MeasureRecord stepForwardMod()
    {
        this.currentIndex++;

        if(this.records == null)
        {
            this.records = new HashMap<Integer, List<Set<OrgNode>>>();            
        }
        if(this.records.get(currentIndex) == null)
        {
            this.currentMeasureRecord.nodesThatReceivedStuff = new HashSet<OrgNode>();
            this.currentMeasureRecord.nodesThatSentStuff = new HashSet<OrgNode>();
            // The holding set of the last step becomes the previous one, and a fresh set collects
            // the new holders; the running totals are kept.
            this.currentMeasureRecord.nodesThatPreviouslyHadStuff = this.currentMeasureRecord.nodesThatHaveStuff;
            this.currentMeasureRecord.nodesThatHaveStuff = new HashSet<OrgNode>();
            this.currentMeasureRecord.graph = null;
            this.nodesChanged = false;
            this.everyNodeHit = false;

            this.computeNewStep();
        }
        else
        {
            this.colorStep(currentIndex, this.activeColor);

            if(this.records.get(currentIndex - 1) != null)
            {
                this.colorStep(currentIndex - 1, this.passiveColor);
            }
        }

        this.checkForEndingConditions();

        return this.currentMeasureRecord;
        
    }
    
    /**
     * Replays only: it never computes a step. At index 0 or -1 it does nothing. Otherwise it moves
     * back one and, if that step is recorded, colors it active and the step after it passive.
     */
    public void stepBackward()
    {
        if(this.currentIndex <= 0)
        {
            return;
        }

        this.currentIndex--;

        if(this.records == null)
        {
            this.records = new HashMap<Integer, List<Set<OrgNode>>>();
        }
        if(this.records.get(currentIndex) != null)
        {
            this.colorStep(currentIndex, this.activeColor);

            if(this.records.get(currentIndex + 1) != null)
            {
                this.colorStep(currentIndex + 1, this.passiveColor);
            }
        }
    }

    /**
     * Flattens all groups of the step into one list, maps each node from frankenMatrix to its
     * match in origMatrix, and adds one color rule for them. The index must be present in records.
     */
    protected void colorStep(int index, Color c)
    {
  
        List<Set<OrgNode>> step = this.records.get(index);

        List<OrgNode> toColor = new ArrayList<OrgNode>();
    
        for(Iterator<Set<OrgNode>> iter = step.iterator() ; iter.hasNext() ; )
        {
            Set<OrgNode> temp = iter.next();
            
            for(Iterator<OrgNode> iter2 = temp.iterator() ; iter2.hasNext() ; )
            {
                OrgNode current = iter2.next();

                toColor.add(this.origMatrix.getMatchingNode(current));
            }
        }

        if(this.colorNodes)
        {
            this.viewModel.addRule(GenericRules.createByElementListRule(toColor, c), ViewProperty.NODE_COLOR);
        }       
    }
    
    /**
     * Hook for subclasses that build a new step; here it does nothing, so stepping past the
     * sources records nothing new.
     */
    public void computeNewStep()
    {
        /* NoOp, to be defined by future implementations */
    }

    public void setViewModel(IViewModel viewModel)
    {
        this.viewModel = viewModel;
    }


    public void setTransmissionResistance(float transmissionResistance)
    {
        this.transmissionResistance = transmissionResistance;
    }


    public void setMatrices(MetaMatrix orig, MetaMatrix franken)
    {
        this.origMatrix = orig;
        this.frankenMatrix = franken;
    }

    /**
     * Resets the run: step 0 gets one single-node group per source, currentIndex goes back to -1,
     * and a new measure record starts with the sources as holders. Then extraNodeOperation runs
     * with the same list.
     */
    public void setSourceNodes(List<OrgNode> sources)
    { 
        this.records = new HashMap<Integer, List<Set<OrgNode>>>();
        this.currentIndex = -1;

        List<Set<OrgNode>> initialList = new ArrayList<Set<OrgNode>>();
        
        for(Iterator<OrgNode> iter = sources.iterator() ; iter.hasNext() ; )
        {
            Set<OrgNode> temp = new HashSet<OrgNode>();
            temp.add(iter.next());
            initialList.add(temp);
        }

        MeasureRecord record = new MeasureRecord();

        record.nodesThatHaveStuff.addAll(sources);
        this.currentMeasureRecord = record;

        
        this.records.put(0, initialList);        

        this.extraNodeOperation(sources);
    }


    /**
     * Hooks for subclasses to add and lay out their own controls in the dialog panel; here they do
     * nothing.
     */
    public void addExtraComponents(Container panel)
    {
        // For overriding
    }

    public void layoutExtraComponents(SpringLayout layout, Component lastComp, Container parent)
    {
        // For overriding
    }


    /**
     * Returns null here; subclasses can return their own controls.
     */
    protected List<Component> getExtraComponents()
    {
        return null;
    }

    protected void extraNodeOperation(List<OrgNode> sources)
    {
        /* empty placeholder for overriding */
    }

    /**
     * Builds a TrailSet from records, frankenMatrix and the simulation type, and shows a message
     * if the TrailSet constructor throws IllegalArgumentException.
     */
    public void exportToLoom()
    {
        TrailSet output = null;

        try
        {
            output = new TrailSet(this.records, this.frankenMatrix, this.getSimulationType());
        }
        catch(IllegalArgumentException e)
        {
            JOptionPane.showMessageDialog(this.parent, "You must select a network where 'From' nodes have only one connection at a time if you wish to use it in Loom");
        }

        LoomMain main = new LoomMain();

        main.setTrailSet(output);
        
        Thread thread = new Thread(main, "Export to Loom Thread");

        // Runs on the calling thread
        thread.run();
        
    }

    /**
     * Also used as the name of the export nodeset, the TrailSet type and the flowID property
     * value.
     */
    public String getSimulationType()
    {
        return "abstract";
    }


    /**
     * Copies all nodes and edges of frankenMatrix into a new matrix, adds a nodeset named after
     * the simulation type with one node per group (named "0", "1", ...), and links each group node
     * to every member. Returns null when the step is not recorded.
     */
    private MetaMatrix generateMetaMatrix(int index, Date date, Nodeset base)
    {
        List<Set<OrgNode>> step = this.records.get(index);

        if(step == null)
        {
            return null;
        }

        // Create the new MetaMatrix
        MetaMatrix temp = MetaMatrix.getSubMatrix(this.frankenMatrix, this.frankenMatrix.getAllNodesList(), this.frankenMatrix.getAllEdgesList());
        temp.setDate(date);

        Nodeset extension = null;
        Graph sourceGraph = null;

        try
        {
            extension = temp.createNodeset(this.getSimulationType(), "Resource");
            sourceGraph = temp.createGraph("Simulation Links", extension, temp.getNodeset(base.getId()));
        }
        catch(DuplicateNodesetException e)
        {
            e.printStackTrace();
            
        }
        catch(DuplicateGraphException e)
        {
            e.printStackTrace();
        }

        for(int i = 0 ; i < step.size() ; i++)
        {
            Set<OrgNode> current = step.get(i);

            // Group nodes are named by their position in the step list, so group 2 of any step is
            // node "2".
            OrgNode assoc = extension.getOrCreateNode(Integer.toString(i));

            for(Iterator<OrgNode> iter = current.iterator() ; iter.hasNext() ; )
            {
                OrgNode node = iter.next();

                sourceGraph.createEdge(assoc, node);
            }
        }
        return temp;
        
    }


    /**
     * Adds one separate dataset per recorded step. Dates start at the matrix date, or the current
     * time if it has none; step 0 gets that date plus one day, step 1 plus two days, and so on.
     */
    public void exportToOraMultiple(OraController controller)
    {
        Date date = this.frankenMatrix.getDate();

        if(date == null)
        {
            date = new Date();
        }
        
        // Get the base set
        Nodeset base = this.frankenMatrix.getNodeset(0);

        for(int i = 0 ; i < this.records.size() ; i++)
        {
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            date = calendar.getTime();

            MetaMatrix current = generateMetaMatrix(i, date, base);

            if(current != null)
            {
                controller.getDatasetModel().add(current);
            }       
        }        
    }

    /**
     * Builds the same per-step matrices as exportToOraMultiple but combines them into one dynamic
     * network; if any step fails, the exception is printed and no dataset is added.
     */
    public void exportToOraDynamic(OraController controller)
    {
        System.out.println("Begin Output");
        Date date = this.frankenMatrix.getDate();

        if(date == null)
        {
            date = new Date();
        }
        // Get the base set
        Nodeset base = this.frankenMatrix.getNodeset(0);

        List<MetaMatrix> sequence = new ArrayList<MetaMatrix>();
        

        for(int i = 0 ; i < this.records.size() ; i++)
        {
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            date = calendar.getTime();

            MetaMatrix current = generateMetaMatrix(i, date, base);

            if(current != null)
            {
                sequence.add(current);
            }       
        }  

        if(sequence.size() > 0)
        {
            try
            {
                DynamicMetaNetwork dynamic = this.createSingleDynamic(sequence);
                controller.getDatasetModel().add(dynamic);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }            
        }
        
    }

    /**
     * The first matrix becomes a copied keyframe, each later one a forward delta from the one
     * before. A repeated keyframe date or any failed delta throws and ends the whole build.
     */
    private DynamicMetaNetwork createSingleDynamic(List<MetaMatrix> sequence) throws Exception {

        DynamicMetaNetwork dynNet = new DynamicMetaNetwork();
        dynNet.setMetaMatrixEmulation(false);
        MetaMatrix previous = null;

        for(int i = 0 ; i < sequence.size() ; i++)
        {
        
            MetaMatrix current = sequence.get(i);
            if(i == 0) // Keyframe
            {
                MetaMatrix keyframe = new MetaMatrix(current);
                keyframe.setDate(current.getDate());
                keyframe.setId(current.getId());
                if(!dynNet.addKeyframe(keyframe)){
                    throw new Exception("A keyframe with the date already exists: " + current.getDate());
                }
            }
            else // Delta
            {
                try
                {
                    DeltaMetaNetworkFactory.DeltaMetaNetwork delta = new DeltaMetaNetworkFactory.CreateForwardDelta(dynNet, previous, current).getDelta();
                    delta.setDate(current.getDate());
                    delta.setId(current.getId());
                    dynNet.addDelta(delta);
                }
                catch(Exception e)
                {
                    throw new Exception("Could not create a delta for date: " + current.getDate());
                }
            }
            previous = current;
        }
        dynNet.setId("MicroSim");
        return dynNet;
    }

    /**
     * Sums the positive edge values of all given graphs into one graph over the first graph's
     * source node class, then divides each edge by the largest sum. Example: A to B at 2 in one
     * graph and 3 in another gives 5; C to D at 1 gives 1; max is 5, so they end at 1.0 and 0.2.
     */
    public static MetaMatrix combineNetworks(MetaMatrix templateMatrix, List<Graph> toCombine)
    {
        MetaMatrix output = MetaMatrix.getSubMatrix(templateMatrix, toCombine.get(0).getSourceNodeClass().getNodeList(), new ArrayList<Edge>());

        try
        {
            Graph biggest = output.createGraph("Graph", toCombine.get(0).getSourceNodeClass(), toCombine.get(0).getSourceNodeClass());

            // Starts below zero so the first positive sum always replaces it; edges of zero or
            // less are never added, so with none to add there is nothing to divide.
            float max = (float) -0.1;

            for(Iterator<Graph> iter = toCombine.iterator() ; iter.hasNext() ; )
            {
                Graph current = iter.next();

                for(Iterator<Edge> edgeIter = current.getLinks().iterator() ; edgeIter.hasNext() ; )
                {
                    Edge currentEdge = edgeIter.next();

                    if(currentEdge.getValue() <= 0)
                    {
                        continue;
                    }

                    // Endpoints are matched into the output matrix, so each graph's nodes need a
                    // matching node in the first graph's node class.
                    OrgNode source = output.getMatchingNode(currentEdge.getSourceNode());
                    OrgNode target = output.getMatchingNode(currentEdge.getTargetNode());

                    Edge existing = biggest.getLink(source, target);

                    if(existing == null)
                    {
                        existing = biggest.createEdge(source, target, currentEdge.getValue());
                    }
                    else
                    {
                        existing.setValue(existing.getValue() + currentEdge.getValue());
                    }
                    
                    max = Math.max(max, existing.getValue());
                }
            }

            for(Iterator<Edge> iter = output.getAllEdgesList().iterator() ; iter.hasNext() ; )
            {
                Edge currentEdge = iter.next();

                currentEdge.setValue(currentEdge.getValue() / max);
            }
        }
        catch(DuplicateGraphException e)
        {
            e.printStackTrace();
        }
           

        return output;
        
    }

    public void setParent(MicroSimulationDialog parent)
    {
        this.parent = parent;
    }

    public void setResizeUponHit(boolean resizeUponHit)
    {
        this.resizeUponHit = resizeUponHit;
    }

    public void setColorNodes(boolean colorNodes)
    {
        this.colorNodes = colorNodes;
    }

    /**
     * Variant of the dynamic export that reports each delta to the progress task and returns the
     * network. A failing step is printed and skipped rather than ending the export, and previous
     * still moves on to that step's matrix.
     */
    public DynamicMetaNetwork exportToOraDynamic(OraController controller, UI_SimpleProgressTask<MicroSimulationDialog, Object> progressTask) {
        System.out.println("Begin Output");
        Date date = this.frankenMatrix.getDate();

        if(date == null)
        {
            date = new Date();
        }
        // Get the base set
        Nodeset base = null;
        // The loop keeps overwriting, so base ends as the last nonempty nodeset.
        for (Nodeset nodeset : this.frankenMatrix.getNodesets()) {
            if (nodeset.size() > 0)
                base = nodeset;
        }

        // The dynamic network takes origMatrix's id and carries the simulation type under flowID.
        DynamicMetaNetwork dynNet = new DynamicMetaNetwork(this.origMatrix.getId());

        dynNet.addProperty(AbstractSimulation.flowID, "string", this.getSimulationType());
        dynNet.setMetaMatrixEmulation(false);
        MetaMatrix previous = null;

        for(int i = 0 ; i < this.records.size() ; i++)
        {
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            date = calendar.getTime();

            MetaMatrix current = generateMetaMatrix(i, date, base );
            try
            {
                if(i == 0) // Keyframe
                {

                    MetaMatrix keyframe = new MetaMatrix(current);
                    keyframe.setDate(current.getDate());
                    keyframe.setId(current.getId());
                    if(!dynNet.addKeyframe(keyframe)){
                        throw new Exception("A keyframe with the date already exists: " + current.getDate());
                    }
                }
                else // Delta
                {
                    try
                    {
                        progressTask.setNote("Creating Delta " + i);
                        DeltaMetaNetworkFactory.DeltaMetaNetwork delta = new DeltaMetaNetworkFactory.CreateForwardDelta(dynNet, previous, current).getDelta();
                        delta.setDate(current.getDate());
                        delta.setId(current.getId());
                        dynNet.addDelta(delta);
                    }
                    catch(Exception e)
                    {
                        throw new Exception("Could not create a delta for date: " + current.getDate());
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            previous = current;
        }
        controller.getDatasetModel().add(dynNet);
        return dynNet;
    }
}
