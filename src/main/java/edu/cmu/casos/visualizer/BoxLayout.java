/*
 * Opens a non-modal dialog where the user picks up to four node groups with four combo boxes, each
 * group being either one nodeset or all nodesets sharing a type string. On Run Layout the dialog
 * collects the chosen items in North, South, East, West order and calls back into the enclosing
 * layout. The layout hides every node and edge, shows only the nodes of the chosen groups along
 * with their edges, and positions them. The number of groups picks the shape: one gives a circle
 * through CircularLayout, two give parallel lines, three a triangle and four a diamond. All
 * drawing goes through the shared VisualizerController.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;

/**
 * Places up to four node subsets as a circle, parallel lines, a triangle or a diamond.
 */
public class BoxLayout
{

    private VisualizerController controller;
    
    public BoxLayout(VisualizerController controller){
        this.controller = controller;
    }

    /**
     * Each call builds a fresh dialog; nothing is laid out until its Run Layout button is pressed.
     */
    public void doLayout(){
        new BoxLayoutFrame(controller.getFrame(), controller.getPreferencesModel(), this).setVisible(true);
    }



    /**
     * Each element of classes is cast to Nodeset and compared by reference with every node's
     * container, so there is one inner list per chosen nodeset, in selection order. All nodes are
     * hidden first and only the gathered ones are shown again, so with an empty selection every
     * node stays hidden and layoutNodes places nothing.
     */
    private void gatherNodesByClass(List<Object> classes){
        List<List<TGNode>> nodeList = new ArrayList<List<TGNode>>();
        List<TGNode> allVisibleNodes = new ArrayList<TGNode>();

        controller.deselectAllNodes();
        controller.hideAllNodesAndEdges();


        for (Object o : classes) {
            List<TGNode> localList = new ArrayList<TGNode>();
            for (TGNode tgNode : controller.getAllNodesAsList()) {
                if (tgNode.getOrgNode().getContainer() == (Nodeset)o) {
                    localList.add(tgNode);
                }
            }
            nodeList.add(localList);
            allVisibleNodes.addAll(localList);
        }

        controller.showTheseNodesWithEdges(allVisibleNodes);
        layoutNodes(nodeList);
    }


    /**
     * Follows the same flow as gatherNodesByClass, but each element is a type string. A node joins
     * the group whose string matches its container's type, ignoring case, so one group can span
     * several nodesets.
     */
    private void gatherNodesByType(List<Object> nodeTypes){

        List<List<TGNode>> nodeList = new ArrayList<List<TGNode>>();
        List<TGNode> allVisibleNodes = new ArrayList<TGNode>();

        controller.deselectAllNodes();
        controller.hideAllNodesAndEdges();


        for (Object o : nodeTypes) {
            String classType = (String)o;
            List<TGNode> localList = new ArrayList<TGNode>();
            for (TGNode tgNode : controller.getAllNodesAsList()) {
                if (tgNode.getOrgNode().getContainer().getType().equalsIgnoreCase(classType)) {
                    localList.add(tgNode);
                }
            }
            nodeList.add(localList);
            allVisibleNodes.addAll(localList);
        }

        controller.showTheseNodesWithEdges(allVisibleNodes);
        layoutNodes(nodeList);
    }

    /**
     * Stops the running automatic layout before placing nodes. The group count alone picks the
     * shape; with zero groups or more than four groups, this method only stops the layout.
     */
    private void layoutNodes(java.util.List<java.util.List<TGNode>> nodeList){
        controller.stopLayout();
        if (nodeList.size() == 1) {
            CircularLayout cLay = new CircularLayout(controller);
            cLay.runSingleCircleOnTheseNodes(nodeList.get(0),true);
        }
        if (nodeList.size()==2) {
            layoutParallelLines(nodeList);
        }

        if (nodeList.size() ==3) {
            layoutTriangle(nodeList);
        }
        
        if (nodeList.size() ==4){
            layoutDiamond(nodeList);
        }
        
    }


    /**
     * Spreads the nodes evenly from the start point to the end point inclusive; each step is the
     * span divided by one less than the node count. For example, three nodes from (-10,-10) to
     * (-10,10) get a y step of 20/2 = 10 and land at y = -10, 0 and 10. Draw positions are
     * refreshed and the view is auto-zoomed once per call.
     */
    private void layOnLine(java.util.List<TGNode> nodes, int startX, int startY, int endX, int endY){
        int xDelt = endX - startX;
        int yDelt = endY - startY;
        int numNodes = nodes.size()-1;
        double xInc = (double)xDelt / (double)numNodes;
        double yInc = (double)yDelt / (double)numNodes;
        double currentUnspaceX = startX;
        double currentUnspaceY = startY;

        for (TGNode tgNode : nodes) {
            tgNode.setX(currentUnspaceX);
            tgNode.setY(currentUnspaceY);
            currentUnspaceX += xInc;
            currentUnspaceY += yInc;
        }

        controller.getTgPanel().updateDrawPositions();
        controller.runAutoZoom();
    }

    /**
     * The largest group becomes line1, with the earlier index winning ties, and the other two keep
     * their index order. With sizes 5, 8 and 8 the second branch picks index 1, giving lineLength
     * = 3*8 = 24 and vertValue = 24/10 = 2. Line1 then runs vertically at x = -2 from y = -24 to
     * 24. Line2 runs from (2,24) to (24,2) and line3 from (2,-24) to (24,-2), the two diagonals
     * closing a triangle on the right.
     */
    private void layoutTriangle( java.util.List<java.util.List<TGNode>> nodeList){
        java.util.List<TGNode> line1;
        java.util.List<TGNode> line2;
        java.util.List<TGNode> line3;

        if ((nodeList.get(0).size() >=nodeList.get(1).size()) &&(nodeList.get(0).size() >=  nodeList.get(2).size())) {
                line1 = nodeList.get(0);
                line2 = nodeList.get(1);
                line3 = nodeList.get(2);
        } else if ((nodeList.get(1).size() >=nodeList.get(0).size()) &&(nodeList.get(1).size() >=  nodeList.get(2).size())) {
                line1 = nodeList.get(1);
                line2 = nodeList.get(0);
                line3 = nodeList.get(2);
        }else {
                line1 = nodeList.get(2);
                line2 = nodeList.get(0);
                line3 = nodeList.get(1);
        }

        int lineLength = 3* line1.size();
        int vertValue = lineLength/10;

        layOnLine(line1,- vertValue,-lineLength,-vertValue,lineLength);
        layOnLine(line2,vertValue,lineLength,lineLength,vertValue);
        layOnLine(line3,vertValue,-lineLength,lineLength,-vertValue);
    }

    /**
     * The groups keep the order collected by run (North, South, East, West), and each one gets a
     * diagonal in its own quadrant. The length is three units per node of the largest group. With
     * 20 nodes in the largest group, lineLength = 60 and vertValue = 6, so line1 runs from
     * (-60,-6) to (-6,-60), line2 from (6,60) to (60,6), line3 from (6,-60) to (60,-6) and line4
     * from (-60,6) to (-6,60), forming four diamond sides with small gaps at the axes.
     */
    private void layoutDiamond ( java.util.List<java.util.List<TGNode>> nodeList){
        java.util.List<TGNode> line1  = nodeList.get(0);
        java.util.List<TGNode> line2  = nodeList.get(1);
        java.util.List<TGNode> line3  = nodeList.get(2);
        java.util.List<TGNode> line4  = nodeList.get(3);

        int lineLength = 3 * Math.max(
            Math.max(line1.size(), line2.size()),
            Math.max(line3.size(), line4.size())
        );

        int vertValue  =lineLength / 10;

        layOnLine(line1,-lineLength,-vertValue,-vertValue,-lineLength);
        layOnLine(line2,vertValue,lineLength,lineLength,vertValue);
        layOnLine(line3,vertValue,-lineLength,lineLength,-vertValue);
        layOnLine(line4,-lineLength,vertValue,-vertValue,lineLength);
    }

    /**
     * Draws two vertical lines at x = -10 and x = 10 spanning y from -10 to 10 whatever the group
     * sizes, with the first collected group on the left.
     */
    private void layoutParallelLines(java.util.List<java.util.List<TGNode>> nodeList){
        java.util.List<TGNode> line1  = nodeList.get(0);
        java.util.List<TGNode> line2  = nodeList.get(1);

        layOnLine(line1,-10,-10,-10,10);
        layOnLine(line2,10,-10,10,10);
    }




    /**
     * Holds the selection UI. Every combo keeps a placeholder entry at index 0, which is why index
     * 0 means no choice in run and ensureComboUniqueness.
     */
    private class BoxLayoutFrame extends CasosDialog {

        private BoxLayout layout;
        private JRadioButton useNodeClasses;
        private JRadioButton useNodeTypes;
        private Component contentPane;
        private String nodeClassSelect  = "<Select a Nodeset>";
        private String nodeTypeSelect  = "<Select a Nodeset Class>";
        /**
         * Options of the current mode, either Nodeset objects or type strings, kept so that
         * options taken out of a combo can be put back later.
         */
        private List<Object> currentComboObjects;

        private JComboBox comboEast;
        private JComboBox comboWest;
        private JComboBox comboNorth;
        private JComboBox comboSouth;

        public String text = "<html>The Box Layout allows you to place a number of node " +
            "subsets in a line to assist with various operations, including nodeset interactions and link " +
            "creation.  The number of node lines" +
            "created is determined by the number of non-empty Combo boxes." +
            "<BR><BR>One Node Subset = Circle<BR>Two Node Subsets = Two parallel Lines<BR>" +
            "Three Node Subsets = Triangle<BR>Four Node Subsets = Diamond</html>";

        public JLabel aLabel = new JLabel(text);

        public BoxLayoutFrame(VisualizerFrame visualizerFrame, final PreferencesModel preferencesModel, final BoxLayout boxLayout) {
            super(visualizerFrame, false, preferencesModel);
            controller = visualizerFrame.getController();
            layout = boxLayout;

            initialize();

        }

        /**
         * Compares by reference rather than with equals, so an item counts as present only if that
         * same object is already in the combo.
         */
        private boolean doesComboContain(JComboBox combo, Object o){
            for (int i = 0; i < combo.getItemCount(); i++) {
                if (combo.getItemAt(i)==o) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Collects the non-placeholder selections in the fixed order North, South, East, West, and
         * that order decides which group becomes which line or side. The selected radio button
         * decides whether the items are handled as type strings or as nodesets.
         */
        private void run(){
            List<Object> selectedItems = new ArrayList<Object>();
            if (comboNorth.getSelectedIndex() != 0) {
                selectedItems.add(comboNorth.getSelectedItem());
            }

            if (comboSouth.getSelectedIndex() != 0) {
                selectedItems.add(comboSouth.getSelectedItem());
            }

            if (comboEast.getSelectedIndex() != 0) {
                selectedItems.add(comboEast.getSelectedItem());
            }

            if (comboWest.getSelectedIndex() != 0) {
                selectedItems.add(comboWest.getSelectedItem());
            }

            if (useNodeTypes.isSelected()) {
                layout.gatherNodesByType(selectedItems);
            } else if (useNodeClasses.isSelected()){
                layout.gatherNodesByClass(selectedItems);
            }
        }

        /**
         * Keeps each option chosen in at most one combo. It records every combo's current
         * non-placeholder selection and re-appends to each combo any option from
         * currentComboObjects that an earlier pass removed. It then removes each recorded
         * selection from the other three combos. Re-added options go to the end of the list, so
         * the option order can change after several selections.
         */
        private void ensureComboUniqueness() {

            Object eastSelected = null;
            Object westSelected = null;
            Object northSelected = null;
            Object southSelected = null;

            if (comboEast.getSelectedIndex() != 0) {
                eastSelected = comboEast.getSelectedItem();
            }


            if (comboWest.getSelectedIndex() != 0) {
                westSelected = comboWest.getSelectedItem();
            }

            if (comboNorth.getSelectedIndex() != 0) {
                northSelected = comboNorth.getSelectedItem();
            }

            if (comboSouth.getSelectedIndex() != 0) {
                southSelected = comboSouth.getSelectedItem();
            }

            for (Object object : currentComboObjects) {
                if (!doesComboContain(comboEast,object)) {
                    comboEast.addItem(object);
                }

                if (!doesComboContain(comboWest,object)) {
                    comboWest.addItem(object);
                }

                if (!doesComboContain(comboNorth,object)) {
                    comboNorth.addItem(object);
                }

                if (!doesComboContain(comboSouth,object)) {
                    comboSouth.addItem(object);
                }
            }

            comboWest.removeItem(eastSelected);
            comboNorth.removeItem(eastSelected);
            comboSouth.removeItem(eastSelected);

            comboEast.removeItem(westSelected);
            comboNorth.removeItem(westSelected);
            comboSouth.removeItem(westSelected);

            comboEast.removeItem(northSelected);
            comboWest.removeItem(northSelected);
            comboSouth.removeItem(northSelected);

            comboEast.removeItem(southSelected);
            comboWest.removeItem(southSelected);
            comboNorth.removeItem(southSelected);
        }

        /**
         * Rebuilds all four combos for the chosen mode: each combo is cleared, gets the mode's
         * placeholder at index 0 and then every option, and every option is also recorded in
         * currentComboObjects. In type mode the types pass through a HashSet, so duplicate types
         * collapse to one entry and their order follows the set's iteration.
         */
        private void switchSelectionMode(Object oj){

            JRadioButton source = (JRadioButton)oj;
            List<Nodeset> nodesets = controller.getCurrentMetaMatrix().getNodesets();
            currentComboObjects = new ArrayList<Object>();
            if (source ==  useNodeTypes) {
                Set<String> types = new HashSet<String>();
                for (Nodeset nodeset : nodesets) {
                    types.add(nodeset.getType());
                }
                comboEast.removeAllItems();
                comboWest.removeAllItems();
                comboNorth.removeAllItems();
                comboSouth.removeAllItems();

                comboEast.addItem(nodeTypeSelect);
                comboWest.addItem(nodeTypeSelect);
                comboNorth.addItem(nodeTypeSelect);
                comboSouth.addItem(nodeTypeSelect);


                for (String type : types) {
                    currentComboObjects.add(type);
                    comboEast.addItem(type);
                    comboWest.addItem(type);
                    comboNorth.addItem(type);
                    comboSouth.addItem(type);
                }
            } else if (source == useNodeClasses) {
                comboEast.removeAllItems();
                comboWest.removeAllItems();
                comboNorth.removeAllItems();
                comboSouth.removeAllItems();
                comboEast.addItem(nodeClassSelect);
                comboWest.addItem(nodeClassSelect);
                comboNorth.addItem(nodeClassSelect);
                comboSouth.addItem(nodeClassSelect);
                for (Nodeset nodeset : nodesets) {
                    currentComboObjects.add(nodeset);
                    comboEast.addItem(nodeset);
                    comboWest.addItem(nodeset);
                    comboNorth.addItem(nodeset);
                    comboSouth.addItem(nodeset);
                }
            }


        }

        private void initialize()
        {
            setTitle("Box Layout");
            useNodeTypes = new JRadioButton("Use Nodeset Classes");
            useNodeClasses = new JRadioButton("Use Nodesets");

            // One listener serves both radio buttons and passes the clicked button to
            // switchSelectionMode, which compares it by reference.
            final ActionListener selectionChangeListener = new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    switchSelectionMode(e.getSource());
                }
            };

            useNodeTypes.addActionListener(selectionChangeListener);
            useNodeClasses.addActionListener(selectionChangeListener);

            // The button group makes the two modes mutually exclusive.
            ButtonGroup group = new ButtonGroup();
            group.add(useNodeTypes);
            group.add(useNodeClasses);
            useNodeClasses.setSelected(true);


            Box box = Box.createVerticalBox();
            box.add(WindowUtils.alignLeft(aLabel));
            box.add(Box.createVerticalStrut(15));

            Box box2 = Box.createVerticalBox();
            box2.add(useNodeClasses);
            box2.add(useNodeTypes);
            box2.setBorder(new TitledBorder("Select Node Subset Type"));

            comboNorth = new JComboBox();
            comboNorth.addItem("<Select a Thing>");

            comboEast = new JComboBox();
            comboEast.addItem("<Select a Thing>");

            comboWest = new JComboBox();
            comboWest.addItem("<Select a Thing>");

            comboSouth = new JComboBox();
            comboSouth.addItem("<Select a Thing>");

            // Any change in any combo triggers the uniqueness pass over all four combos.
            final ActionListener comboChangeListener = new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    ensureComboUniqueness();
                }
            };

            comboNorth.addActionListener(comboChangeListener);
            comboEast.addActionListener(comboChangeListener);
            comboWest.addActionListener(comboChangeListener);
            comboSouth.addActionListener(comboChangeListener);

            JButton generate = new JButton("Run Layout");
            generate.addActionListener(
                new ActionListener() {
                   @Override
                public void actionPerformed(ActionEvent evt) {run();}
                }
            );


            // The SpringLayout pins the text and radio boxes across the top and the four combos in
            // a two-by-two grid, each combo 150 pixels wide. North sits above West on the left,
            // and East sits above South on the right. The Run Layout button is pinned to the
            // bottom-right corner.
            SpringLayout thisLayout = new SpringLayout();
            this.setLayout(thisLayout);

            add(box);
            add(box2);
            add(comboNorth);
            add(comboSouth);
            add(comboWest);
            add(comboEast);
            add(generate);

            contentPane = getContentPane();

            int ht = 5;
            thisLayout.putConstraint("North", box, ht, "North", contentPane);
            thisLayout.putConstraint("West", box, 5, "West", contentPane);
            thisLayout.putConstraint("East", box, -5, "East", contentPane);

            thisLayout.putConstraint("North", box2, ht, "South", box);
            thisLayout.putConstraint("West", box2, 5, "West", contentPane);
            thisLayout.putConstraint("East", box2, -5, "East", contentPane);

            thisLayout.putConstraint("North", comboNorth, ht, "South", box2);
            thisLayout.putConstraint("West", comboNorth, 5, "West", contentPane);
            thisLayout.putConstraint("East", comboNorth, 150, "West", comboNorth);

            thisLayout.putConstraint("North", comboWest, 3, "South", comboNorth);
            thisLayout.putConstraint("West", comboWest, 5, "West", contentPane);
            thisLayout.putConstraint("East", comboWest, 150, "West", comboWest);

            thisLayout.putConstraint("North", comboEast, 0, "North", comboNorth);
            thisLayout.putConstraint("West", comboEast, 5, "East", comboNorth);
            thisLayout.putConstraint("East", comboEast, 150, "West", comboEast);

            thisLayout.putConstraint("North", comboSouth, 0, "North", comboWest);
            thisLayout.putConstraint("West", comboSouth, 0, "West", comboEast);
            thisLayout.putConstraint("East", comboSouth, 150, "West", comboSouth);

            thisLayout.putConstraint("South", generate, -5, "South", contentPane);
            thisLayout.putConstraint("East", generate, -5, "East", contentPane);

            // setSelected above fires no action event, so this call is what fills the combos for
            // the default nodeset mode; it has to come after the combos are created.
            switchSelectionMode(useNodeClasses);
        }



      /**
       * Opens at (120,130) with a size of 350 by 400.
       */
      @Override
        protected void setDefaultBounds() {
        setBounds(120, 130, 350, 400);
        }

    }


}
