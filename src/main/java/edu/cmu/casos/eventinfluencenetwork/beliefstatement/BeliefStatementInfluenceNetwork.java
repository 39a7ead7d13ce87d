/*
 * Builds a small belief-statement influence network around one decision maker, actor and task, and
 * writes it as an AddFlow-style XML .slt file. The constructor creates a decision node first. It
 * links that node to one complex node per agent on each task that precedes the target task, to a
 * belief node, and to one requirement node per resource and per knowledge item neighboring the
 * task. convertToSLTFile builds such a network from a settings object, asks the user for a path,
 * confirms any overwrite and calls the writer. The writer lays the nodes out on a grid and turns
 * each link's ends into node indices.
 */
package edu.cmu.casos.eventinfluencenetwork.beliefstatement;

import edu.cmu.casos.eventinfluencenetwork.EventInfluenceNetworkSetting;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.neartermanalysis.util.MetaMatrixUtility;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class BeliefStatementInfluenceNetwork{

    /**
     * Width and height written for every node; grid spacing in the writer is 150 by 75.
     */
    public static final int sizeX = 100;
    public static final int sizeY = 50;

    public OrgNode targetDecisionMaker;
    public OrgNode targetActor;
    public OrgNode targetTask;

    /**
     * Insertion order is the output order, and the writer finds each link's ends by their position
     * in this list.
     */
    public List<BeliefStatementNode> nodes;
    public List<BeliefStatementLink> links;

    public static void main(String[] args){
        // Reads a data file and builds a network for three nodes looked up by fixed nodeset and
        // node ids; nothing is written out.
        MetaMatrix metamatrix = MetaMatrixUtility.readDataFile("tanzania_3_bomb_procedure.xml");
        OrgNode targetDecisionMaker = metamatrix.getNodeset("agent").getNode("bin_laden");
        OrgNode targetActor = metamatrix.getNodeset("agent").getNode("fazul_mohammed");
        OrgNode targetTask = metamatrix.getNodeset("task").getNode("bomb_preparation");
        BeliefStatementInfluenceNetwork beliefStatementInfluenceNetwork =
            new BeliefStatementInfluenceNetwork(targetDecisionMaker, targetActor, targetTask);
    }

    public BeliefStatementInfluenceNetwork(OrgNode targetDecisionMaker, OrgNode targetActor, OrgNode targetTask){
        this.targetDecisionMaker = targetDecisionMaker;
        this.targetActor = targetActor;
        this.targetTask = targetTask;

        this.nodes = new ArrayList<BeliefStatementNode>();
        this.links = new ArrayList<BeliefStatementLink>();

        //////////////////////////////////////////////////////////////////////////////////////
        // DECISION ///////////////////////////////////////////////////////////////////////////

        // mandatory
        DecisionNode decisionNode = new DecisionNode(targetDecisionMaker, targetActor, targetTask);
        this.nodes.add(decisionNode);

        // complex : depends on ( decision, previous tasks, agent)
        List<OrgNode> previousTaskList = UtilityForBeliefStatementNetwork.getPreviousTaskList(targetTask);
        // Node count is 1, plus the agents over all preceding tasks, plus 1, plus resources and
        // knowledge items, with one link per node after the first. For example, 2 preceding tasks
        // with 3 and 1 agents, 2 resources and 1 knowledge item give 9 nodes and 8 links.
        for(OrgNode previousTask : previousTaskList){
            // An agent assigned to two preceding tasks gets a complex node for each.
            List<OrgNode> allAgentForPreviousTask = UtilityForBeliefStatementNetwork.getAssignedPersonnelToTask(previousTask);
            for(OrgNode eachAgent : allAgentForPreviousTask){
                ComplexNode complexNode = new ComplexNode(targetDecisionMaker, eachAgent, previousTask, targetActor, targetTask);
                this.nodes.add(complexNode);
                // Every link in this network carries the same pair of values, 0.5 and -0.5.
                BeliefStatementLink link = new BeliefStatementLink(decisionNode, complexNode, 0.5d, -0.5d);
                this.links.add(link);
            }
        }

        // belief : depends on (decision, agent, task)
        BeliefNode beliefNode = new BeliefNode(targetDecisionMaker, targetActor, targetTask);
        this.nodes.add(beliefNode);
        BeliefStatementLink link = new BeliefStatementLink(decisionNode, beliefNode, 0.5d, -0.5d);
        this.links.add(link);

        // resource requirement : depends on (decision, agent, task, resource)
        List<OrgNode> resourceList = UtilityForBeliefStatementNetwork.getAssignedResourceToTask(targetTask);
        for(OrgNode resource : resourceList){
            RequirementNode requirementNode = new RequirementNode(targetDecisionMaker, targetActor, targetTask, resource);
            this.nodes.add(requirementNode);
            BeliefStatementLink linkReqirement = new BeliefStatementLink(decisionNode, requirementNode, 0.5d, -0.5d);
            this.links.add(linkReqirement);
        }

        // information requirement : depends on (decision, agent, task, information)
        List<OrgNode> infoList = UtilityForBeliefStatementNetwork.getAssignedInformationToTask(targetTask);
        for(OrgNode info : infoList){
            // Knowledge items reuse RequirementNode and differ only in the node passed as the last
            // argument.
            RequirementNode requirementNode = new RequirementNode(targetDecisionMaker, targetActor, targetTask, info);
            this.nodes.add(requirementNode);
            BeliefStatementLink linkReqirement = new BeliefStatementLink(decisionNode, requirementNode, 0.5d, -0.5d);
            this.links.add(linkReqirement);
        }
    }

    public static void convertToSLTFile(EventInfluenceNetworkSetting eventInfluenceNetworkSetting, OraController oraController, CasosFrame parent){

        BeliefStatementInfluenceNetwork beliefStatementInfluenceNetwork =
        new BeliefStatementInfluenceNetwork(
            eventInfluenceNetworkSetting.targetDecisionMaker,
            eventInfluenceNetworkSetting.targetActor,
            eventInfluenceNetworkSetting.targetTask);

        ///////////////////////////////////////////////////////////////////
        JFileChooser sltChooser;
        // Without a controller there are no preferences to hand to CasosFileChooser, so a plain
        // Swing chooser is used.
        if(oraController == null){
            sltChooser = new JFileChooser();
        }else{
            sltChooser = new CasosFileChooser(oraController.getPreferencesModel());
        }
        sltChooser.setAcceptAllFileFilterUsed(false);
        sltChooser.setFileFilter(new FileFilter() {

            @Override
            public String getDescription() {
                return "SLT Files (*.slt)";
            }

            @Override
            public boolean accept(File f) {
                // Directories must pass the filter so the user can navigate into them; files match
                // on a case-insensitive .slt ending.
                if (f.isDirectory()) {
                    return true;
                } else if (f.getName().toUpperCase().endsWith(".SLT")) {
                    return true;
                }
                return false;
            }
        });

        sltChooser.setDialogTitle("Save the .SLT file for Pythia");
        int returnVal = sltChooser.showSaveDialog(parent);
        if (returnVal != JFileChooser.CANCEL_OPTION) {
            File sltFile = sltChooser.getSelectedFile();
            // The check has no dot, so a name such as notesslt is kept as is, while notes becomes
            // notes.slt.
            if (!sltFile.getName().toUpperCase().endsWith("SLT")) {
                sltFile = new File(sltFile.getAbsolutePath() + ".slt");
            }
            String expPathName = sltFile.getAbsolutePath();
            // The overwrite prompt runs after the extension is added, so it checks the name that
            // will actually be written.
            if (sltFile.exists()) {
                int response = JOptionPane.showConfirmDialog(parent,
                    "Do you want to overwrite the file?",
                    "Confirm overwrite",
                    JOptionPane.YES_NO_OPTION);
                // Anything but Yes stops the save, closing the confirm dialog too.
                if (response != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            try {
                beliefStatementInfluenceNetwork.writeAsSLTFileStupidWay(expPathName);
            } catch (RuntimeException e) {
                JOptionPane.showMessageDialog(parent,
                    "Could not save: " + expPathName,
                    "SLT Not Saved",
                    JOptionPane.ERROR_MESSAGE);
                return;
            }
            JOptionPane.showMessageDialog(parent,
                "Saved: " + expPathName,
                "SLT Saved",
                JOptionPane.INFORMATION_MESSAGE);
            // The parent frame is hidden only after a successful save.
            parent.setVisible(false);
        }




    }

    /**
     * Builds the whole document as one string and writes it in a single println. IO errors are
     * printed to the console and rethrown.
     */
    public void writeAsSLTFileStupidWay(String outputFileName){

        String XMLoutput = "";
        // Header counts come from the list sizes and match the node and link tags appended below.
        XMLoutput = XMLoutput+"<AddFlow Nodes=\""+nodes.size()+"\" Links=\""+links.size()+"\">";
        XMLoutput = XMLoutput+"<Version>1.5.0.2</Version>";
        XMLoutput = XMLoutput+"<DefaultNode>";
        XMLoutput = XMLoutput+"<FillColor>-32</FillColor>";
        XMLoutput = XMLoutput+"<TextColor>-12156236</TextColor>";
        XMLoutput = XMLoutput+"<Shape Type =\"RectEdgeRaised\" Orientation = \"so_0\"/>";
        XMLoutput = XMLoutput+"<Alignment>CenterBOTTOM</Alignment>";
        XMLoutput = XMLoutput+"<TextMargin Height = \"10\" Width = \"0\"/>";
        XMLoutput = XMLoutput+"<OwnerDraw>True</OwnerDraw>";
        XMLoutput = XMLoutput+"</DefaultNode>";

        // Row width comes from the integer square root of the node count. A row wraps when tmpX
        // reaches juggle, so each row holds juggle minus 1 nodes. With 9 nodes juggle is 3, giving
        // (150,75), (300,75), then (150,150). With 1 to 3 nodes juggle is 1, and each node gets
        // its own row starting at y 150.
        double tmpNumber = Math.sqrt(nodes.size());
        int juggle = (int)tmpNumber;

        int tmpX = 1;
        int tmpY = 1;
        for(int i=0; i<nodes.size();i++){
            if(tmpX == juggle){
                tmpY = tmpY+1;
                tmpX = 1;
            }
            XMLoutput = XMLoutput+nodes.get(i).getSLTTagStupidWay(tmpX*150, tmpY*75, sizeX, sizeY);
            tmpX = tmpX+1;
        }

        for(int i=0; i<links.size(); i++){
            BeliefStatementLink beliefStatementLink = links.get(i);

            int src = -1;
            int tar = -1;
            // Ends are matched by reference, not by equals. A node missing from the list leaves
            // its index at -1, and a node listed twice would take the later index.
            for(int j=0; j<nodes.size(); j++){
                if(nodes.get(j) == beliefStatementLink.src)src = j;
                if(nodes.get(j) == beliefStatementLink.tar)tar = j;
            }
            // Passes the target index first and the source index second.
            XMLoutput = XMLoutput+beliefStatementLink.getSLTTagStupidWay(tar,src);
        }

        XMLoutput = XMLoutput+"</AddFlow>";

        try {
            File SLTFile = new File(outputFileName);
            PrintWriter printWriter = new PrintWriter(new FileWriter(SLTFile));
            // println adds a line separator after the single-line document.
            printWriter.println(XMLoutput);
            printWriter.close();
            // Console note of the counts written.
            System.out.println("!!! output file : nodes : "+nodes.size()+" , edges : "+links.size());
        } catch (IOException e) {
        	e.printStackTrace();
        	throw new RuntimeException(e);
        }
    }
}
