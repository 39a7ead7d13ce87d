/*
 * Builds a treemap window that groups the visualizer's nodes into rectangular blocks. The window
 * can drill into one block to show only its nodes. The constructor computes node measures, wraps
 * every node in a BlockEntity, and makes a root BlockSet over all of them split by node type. Each
 * later split refills the parallel sizes, ids and averages arrays from currentBlockSet and
 * recolors the tiles from blue to red by block average. A tile click makes a child BlockSet from
 * that block's members, splits it by the on-click choice and shows only those nodes in the
 * visualizer. The Up button goes back to the parent set.
 */
package edu.cmu.casos.visualizer.Blockmap;

import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.charts.controller.ChartController;
import edu.cmu.casos.util.trace;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import edu.umd.cs.treemap.MapLayout;
import edu.umd.cs.treemap.SquarifiedLayout;
import edu.umd.cs.treemap.TreeModel;
import edu.umd.cs.treemap.experiment.BalancedTree;
import edu.umd.cs.treemap.ora.MapDisplay;
import edu.umd.cs.treemap.ora.MapDisplayEvent;
import edu.umd.cs.treemap.ora.MapDisplayListener;
import edu.umd.cs.treemap.ora.TreeMapPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Implementing MapDisplayListener routes the treemap's hover events to mapDisplayEventOccurred and
 * its click events to mapClickEventOccurred.
 */
public class BlockmapWindow extends CasosFrame implements MapDisplayListener {

    /**
     * Created by makeView, which the constructor calls before initLayout because initLayout adds
     * this panel to treeMapPanel.
     */
    private TreeMapPanel view;

    /**
     * makeView only ever instantiates the first entry, by reflection.
     */
    Class[] layouts = {
        SquarifiedLayout.class
    };
    //Data Model
    private double sizes[];
    private double averages[];
    /**
     * Block labels, which also serve as keys for BlockSet.getMembers when a tile is clicked.
     */
    private String ids[];
    private MetaMatrix metaMatrix;
    /**
     * The block set on screen; a tile click replaces it with a child, Up replaces it with its
     * parent, and every listener reads it at event time.
     */
    private BlockSet currentBlockSet;
    /**
     * One entry per node across all nodesets; block sets refer to nodes by int index into this
     * array.
     */
    private BlockEntity[] sourceData;
    /**
     * Holds 0..n-1 in order so the root block set covers every node.
     */
    private int[] startAll;

    //Menu options
    private JComboBox onClickSplitChoice = null;
    /**
     * Split applied to the child set on the next tile click; its default 0 (Unity) matches the
     * combo box's initial selection.
     */
    private int onClickSplitChoiceNum;
    /**
     * Set only by SplitChoiceListener; the legend and bins listeners re-run this split after
     * changing settings.
     */
    private int currentSplitChoiceNum;  //So if an action occurs, like edit, we can reset the number
    private JLabel tmpMsg = new JLabel();
    private JLabel currentSplitMsg = new JLabel();
    private JLabel historyMsg = new JLabel();
    private JPanel controlPanel = new JPanel();
    private JPanel messagePanel = new JPanel();
    private JPanel treeMapPanel = new JPanel();
    private JButton upButton = new JButton("Up");
    //Basic Setttings
    private JFormattedTextField currentSplitBins;
    private VisualizerController visualizerController;
    /**
     * Index layout: 0 Unity, 1 NodeType, 2 ID Alphabetic, then the sorted measure names from index
     * 3.
     */
    private String[] splitOptions; //Where we are going to splite menu headings together
    private JComboBox currentSplitChoice;
    //Panel definitions
    private JPanel contents = (JPanel) getContentPane();
    //Menu Items
    private JCheckBoxMenuItem showMouseOversMenu;
    private JFormattedTextField currentColorLow;
    private JFormattedTextField currentColorHigh;
    /**
     * Starts at 0..1; panelDisplay sets it to the current block set's legend range on every
     * redraw.
     */
    private ColorBlocks colorLegend = new ColorBlocks(0, 1);
    /**
     * Union of the measure names of all entities; its size sizes the split menu.
     */
    private Set<String> measureNames = new HashSet<String>();
    /**
     * Font name, style and size applied to the current-split combo box.
     */
    private String m_name = "Times New Roman";
    private int m_style = Font.PLAIN;
    private int m_size = 12;
    private JComponent controlPanel2;
    /**
     * HTML text, so the JLabel that shows it wraps and formats it.
     */
    private static final String INSTRUCTIONS = "<html>The block map window "
            + "provides..."
            + " To use the block map window...";

    /**
     * Blockmap window constructor.
     */
    public BlockmapWindow(VisualizerController visualizerController) {
        // Hands the preferences model to the frame so it can restore its saved location.
        super(visualizerController.getPreferencesModel());
        super.restorePreferredLocation();

        this.visualizerController = visualizerController;

        this.metaMatrix = visualizerController.getCurrentMetaMatrix();

        this.setTitle("Blockmap Window");
        setSize(500, 400);
        // Nodes stay hidden in the visualizer until a tile click or the Up button shows a subset.
        visualizerController.hideAllNodesAndEdges();


        // Order matters: readMeasures fills sourceData, startAll and measureNames; setOptions
        // needs the measure count; the root BlockSet needs sourceData; splitByNodeType reads
        // splitOptions labels; makeView must precede initLayout; panelDisplay draws last.
        try {
            int measureCount = readMeasures();
            setOptions(measureCount);
            currentSplitChoice = new JComboBox(splitOptions); //This depends on splitOptions for labels, so do it here
            currentBlockSet = new BlockSet(null, sourceData, startAll, "AllNodes", "");
            splitByNodeType(currentBlockSet); //Starting split is nodetype
            makeView();
            initLayout();
            panelDisplay();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills splitOptions with three fixed splits followed by the measure names in sorted order,
     * e.g. measures {Degree, Betweenness} give [Unity, NodeType, ID Alphabetic, Betweenness,
     * Degree].
     */
    private void setOptions(int measureCount) {

        //All the drill down options
        splitOptions = new String[measureCount + 3];
        splitOptions[0] = "Unity";
        splitOptions[1] = "NodeType";
        splitOptions[2] = "ID Alphabetic";
        //sort measure names
        Iterator<String> iter = measureNames.iterator();
        String[] mNames = new String[measureCount];
        int currentMNamesLoc = 0;
        // The HashSet has no defined order, so the names are copied out and sorted to give the
        // menu a fixed order.
        while (iter.hasNext()) {
            mNames[currentMNamesLoc] = iter.next();
            ++currentMNamesLoc;
        }
        Arrays.sort(mNames);
        for (int i = 0; i < mNames.length; ++i) {
            splitOptions[i + 3] = mNames[i];
        }
    }

    /**
     * Computes the measures, builds the block entities for all nodes and
     * returns the number of distinct measure names.
     */
    private int readMeasures()
            throws Exception {

        // When no measures result is returned, the method returns 0 and sourceData and startAll
        // stay unassigned.
        Measures.ComputeMeasuresResult optMeasures = ChartController.computeChartMeasures(metaMatrix,
                visualizerController.getOraController());
        if (optMeasures == null) {
            return 0;
        }

        //Count up number of nodes on all the nodesets
        int nodeCount = 0;
        // The node total is taken from the measure node classes and sizes both arrays before any
        // node is visited.
        for (final Measures.ComputeMeasuresResult.NodeClass nc : optMeasures.getNodeClasses()) {
            nodeCount += nc.getSize();
        }
        sourceData = new BlockEntity[nodeCount];
        startAll = new int[nodeCount];
        int iterCount = 0;
        MetaMatrix currentMetaMatrix = visualizerController.getCurrentMetaMatrix();
        // Nodesets are paired by index between the measures meta matrix and the visualizer's
        // current meta matrix; the pairing is rejected only when the sizes differ.
        for (int nodesetIter = 0; nodesetIter < metaMatrix.getNodesetCount(); nodesetIter++) {
            Nodeset viewNodeSet = currentMetaMatrix.getNodeset(nodesetIter);
            Nodeset measuresNodeSet = metaMatrix.getNodeset(nodesetIter);
            if (viewNodeSet.size() != measuresNodeSet.size()) {
                throw new Exception("Measures nodeset and the Visualizer nodeset have different sizes: " + viewNodeSet.getId());
            }
            // Nodes are paired by position within each nodeset; the view node is later used to
            // find drawable nodes, and the measures node is passed to BlockEntity with it.
            for (int i = 0; i < viewNodeSet.size(); i++) {
                // Guessing that nodesets are in the same order
                OrgNode onViewNodeset = viewNodeSet.getNode(i);
                OrgNode onMeasuresNodeset = measuresNodeSet.getNode(i);

                // sourceData is the source for the Blockmap.
                sourceData[iterCount] = new BlockEntity(onViewNodeset, viewNodeSet.getType(), onMeasuresNodeset);
                // Each node's global index is its position in sourceData, so startAll ends as the
                // identity sequence.
                startAll[iterCount] = iterCount;
                measureNames.addAll(sourceData[iterCount].getMeasureNames());
                ++iterCount;
            }
        }

        return measureNames.size();
    }

    /**
     * Rebuilds the tree model for the current block count, then the colors; makeTreeModels
     * refreshes averages first, and makeColorArray reads them.
     */
    private void resetTrees() {
        trace.out("BlockmapWindow.resetTrees()");
        TreeModel model1 = makeTreeModels(currentBlockSet.getBlockCount(), 1);
        view.setModel(model1, makeColorArray());
        view.redraw();
    }

    /**
     * Needs view, currentSplitChoice and currentBlockSet already set; it adds menus, control and
     * message panels and wires every listener.
     */
    private void initLayout() {
        JMenuBar menuBar = new JMenuBar();
        this.setJMenuBar(menuBar);
        createFileMenu(menuBar);
        createActionsMenu(menuBar);
        createOptionsMenu(menuBar);
        createHelpMenu(menuBar);

        /*
         ************************************************************
         * Control Panel
         ************************************************************
         */
        controlPanel.setLayout(new GridLayout(2, 1));
        // The control panel has two rows: split choices on top, navigation and bins below.
        Border blackline = BorderFactory.createEmptyBorder();
        TitledBorder title = BorderFactory.createTitledBorder(blackline, "Use the blockmap to identify specific groups of nodes to show in the visualizer.");
        controlPanel.setBorder(title);

        // Current Split options
        JComponent currentSplitOptions = new JPanel(new BorderLayout());
        currentSplitChoice.setFont(new Font(m_name, m_style, m_size));
        currentSplitOptions.add(currentSplitChoice, BorderLayout.CENTER);
        TitledBorder currentSplitOptionsBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(TitledBorder.LEFT), "Current Split");
        currentSplitOptionsBorder.setTitlePosition(TitledBorder.TOP);
        currentSplitOptions.setBorder(currentSplitOptionsBorder);
        // The listener is attached only after this selection, so choosing NodeType here does not
        // re-run the split the constructor already made.
        currentSplitChoice.setSelectedIndex(1);
        currentSplitChoice.addActionListener(new SplitChoiceListener());

        // UP button 
        TitledBorder drillDownBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(TitledBorder.LEFT), "Tree Navigation");
        drillDownBorder.setTitlePosition(TitledBorder.TOP);

        Box drillDownOptions = new Box(BoxLayout.X_AXIS);
        drillDownOptions.add(upButton);
        drillDownOptions.setBorder(drillDownBorder);
        upButton.setToolTipText("Click this button to drill back up");

        // OnClick split
        onClickSplitChoice = new JComboBox(splitOptions);
        JComponent onClickSplitPanel = new JPanel(new BorderLayout());
        onClickSplitPanel.add(onClickSplitChoice);
        onClickSplitPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "OnClick Split"));
        onClickSplitPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Selected before its listener exists, so onClickSplitChoiceNum keeps its default 0, which
        // matches this index.
        onClickSplitChoice.setSelectedIndex(0);

        // Bins Option       
        TitledBorder buttonBorder3 = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(TitledBorder.LEFT), "Split Bins");
        buttonBorder3.setTitlePosition(TitledBorder.TOP);
        // The bins field shows the root set's value; the Up button later reloads it from whichever
        // set becomes current.
        currentSplitBins = CasosNumberFormat.createFormattedTextField(3);
        currentSplitBins.setValue(currentBlockSet.getSplitBinsVal());
        Box buttonSplit = new Box(BoxLayout.X_AXIS);
        buttonSplit.setBorder(buttonBorder3);
        buttonSplit.add(currentSplitBins);
        buttonSplit.setAlignmentX(Component.LEFT_ALIGNMENT);
        JPanel buttonBox1 = new JPanel(new GridLayout(1, 1));
        JPanel buttonBox2 = new JPanel(new GridLayout(1, 1));

        buttonBox1.add(currentSplitOptions);
        buttonBox1.add(onClickSplitPanel);
        buttonBox2.add(drillDownOptions);
        buttonBox2.add(buttonSplit);

        controlPanel.add(buttonBox1);
        controlPanel.add(buttonBox2);
        controlPanel2 = new Box(BoxLayout.PAGE_AXIS);
        // Part 2 of the blockmap window
        JLabel tempLabel = new JLabel(INSTRUCTIONS);
        tempLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        controlPanel2.add(WindowUtils.wrapLeft(tempLabel));

        /*
         ************************************************************
         * Message Panel
         ************************************************************
         */
        treeMapPanel.setLayout(new GridLayout(1, 1));
        treeMapPanel.add(view);

        messagePanel.setLayout(new GridLayout(2, 1));

        // Low and high fields start from the current block set's legend range and are reloaded on
        // Up.
        currentColorLow = CasosNumberFormat.createFormattedTextField(3.0);
        currentColorLow.setValue(currentBlockSet.getLegendLowVal());
        colorLegend.setToolTipText("Click to set low to minimum-value and high to high-value");
        currentColorHigh = CasosNumberFormat.createFormattedTextField(3.0);
        currentColorHigh.setValue(currentBlockSet.getLegendHighVal());
        Box colorLongBox = new Box(BoxLayout.X_AXIS);
        //Make the size of the colorLongBox smaller.
        Dimension d1 = new Dimension();
        d1.setSize(300, 50);
        colorLongBox.setPreferredSize(d1);
        //Give the box text.
        colorLongBox.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Color Legend"));

        colorLongBox.add(currentColorLow);
        //Make the size of the colorLegend Box Smaller
        Dimension d2 = new Dimension();
        d2.setSize(300, 10);
        colorLegend.setPreferredSize(d2);
        colorLongBox.add(colorLegend);
        currentColorHigh.setColumns(5);
        colorLongBox.add(currentColorHigh);
        messagePanel.add(colorLongBox);
        TitledBorder historyBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(TitledBorder.LEFT), "Selection Path");
        historyBorder.setTitlePosition(TitledBorder.TOP);


        historyMsg.setBorder(historyBorder);
        messagePanel.add(historyMsg);

        contents.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        contents.setLayout(new BorderLayout());
        /*
         ************************************************************
         * Listeners
         ************************************************************
         */
        currentColorLow.addActionListener(
                new ActionListener() {

                    // Stores the new low bound on the current block set and re-runs the current
                    // split, so panelDisplay recolors the tiles against the new range.
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        trace.out("ColorLow changed");
                        currentBlockSet.setLegendLowVal((Double) currentColorLow.getValue());
                        doSplitFromMenu(currentSplitChoiceNum);
                    }
                });

        currentColorHigh.addActionListener(
                new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        trace.out("ColorHigh changed");
                        currentBlockSet.setLegendHighVal((Double) currentColorHigh.getValue());
                        doSplitFromMenu(currentSplitChoiceNum);
                    }
                });

        colorLegend.addMouseListener(
                new MouseListener() {

                    @Override
                    public void mouseEntered(MouseEvent e) {
                    }

                    @Override
                    public void mouseExited(MouseEvent e) {
                    }

                    // Clicking the legend fits its range to the smallest and largest block
                    // averages now on screen, then redraws.
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        trace.out("colorLegend clicked");
                        //Find Ends
                        int count = currentBlockSet.getBlockCount();
                        double val;
                        // With these seeds, averages all above 100000 leave the low end at 100000,
                        // and averages all below 0 leave the high end at 0.
                        double lowVal = 100000;
                        double highVal = 0;
                        // Every index is visited once, so the reversed index does not change the
                        // minimum or maximum found.
                        for (int i = 0; i < count; ++i) {
                            //Note the "count -i -1" on the next line because of the 
                            //difference between the order in which the tiles are 
                            //created and the order in which they are displayed
                            int nIndex = currentBlockSet.getBlockCount() - i - 1;
                            val = averages[nIndex];
                            if (val < lowVal) {
                                lowVal = val;
                            }
                            if (val > highVal) {
                                highVal = val;
                            }
                        }
                        //Set Values
                        currentBlockSet.setLegendLowVal(lowVal);
                        currentBlockSet.setLegendHighVal(highVal);
                        //Reset Display
                        currentColorLow.setValue(lowVal);
                        currentColorHigh.setValue(highVal);
                        // Re-running the current split makes panelDisplay pick up the new legend
                        // range for both the colors and the legend bar.
                        doSplitFromMenu(currentSplitChoiceNum);
                    }

                    @Override
                    public void mousePressed(MouseEvent e) {
                    }

                    @Override
                    public void mouseReleased(MouseEvent e) {
                    }
                });

        currentSplitBins.addActionListener(
                new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        trace.out("splitBins changed");
                        // A new bin count only affects measure splits, which read it through
                        // splitByMeasure; the current split is re-run to apply it.
                        currentBlockSet.setSplitBinsVal((Integer) currentSplitBins.getValue());
                        doSplitFromMenu(currentSplitChoiceNum);
                    }
                });

        upButton.addActionListener(
                new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // The root set has no parent, so Up stops there.
                        if (currentBlockSet.getParent() == null) {
                            tmpMsg.setText("Already at top");
                        } else {
                            // The parent keeps its own split message, menu index, history, legend
                            // range and bin count, so each control is reloaded from it.
                            currentBlockSet = currentBlockSet.getParent();
                            currentSplitMsg.setText(currentBlockSet.getCurrentSplitTextMsg());

                            currentSplitChoice.setSelectedIndex(currentBlockSet.getCurrentSplitMenuOptionNum());
                            historyMsg.setText(currentBlockSet.getHistoryPathMsg());
                            // History entries are separated by semicolons; the tooltip turns each
                            // into a line break.
                            historyMsg.setToolTipText("<html>" + currentBlockSet.getHistoryPathMsg().replaceAll(";", "<br>") + "</hmtl>");

                            currentColorLow.setValue(currentBlockSet.getLegendLowVal());
                            currentColorHigh.setValue(currentBlockSet.getLegendHighVal());
                            currentSplitBins.setValue(currentBlockSet.getSplitBinsVal());

                            // Redraws the treemap from the parent set's blocks.
                            panelDisplay();
                            //Put the action for viz change

                            int[] curMembers = currentBlockSet.getAllMembers();

                            visualizerController.hideAllNodesAndEdges();

                            List<TGNode> onSet = new ArrayList<TGNode>();
                            for (int i = 0; i < (curMembers.length); ++i) {
                                OrgNode on = BlockmapWindow.this.sourceData[curMembers[i]].getOrgNode();
                                onSet.add(visualizerController.getDrawableNode(on));
                            }
                            visualizerController.showTheseNodesWithEdges(onSet);
                            visualizerController.jiggle();
                            visualizerController.runAutoZoom();
                        }
                    }
                });

        currentSplitChoice.addActionListener(
                new SplitChoiceListener());

        onClickSplitChoice.addActionListener(
                new ActionListener() {

                    @Override
                    public void actionPerformed(
                            ActionEvent actionEvent) {
                        // Only the default combo box action command counts as a selection change.
                        if ("comboBoxChanged".equals(actionEvent.getActionCommand())) {
                            // Only stored here; it takes effect at the next tile click.
                            onClickSplitChoiceNum = onClickSplitChoice.getSelectedIndex();
                            trace.out("onClickSplitChoice Changed Selection to: " + onClickSplitChoiceNum);
                        }
                    }
                });
    }

    /**
     * File menu with a single Close item that closes this window.
     */
    private void createFileMenu(JMenuBar menuBar) {
        JMenu menu = new JMenu("File");
        menuBar.add(menu);
        // File > Close
        JMenuItem item = new JMenuItem("Close");
        item.setMnemonic('C');
        menu.add(item);
        item.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                BlockmapWindow.this.close();
            }
        });
    }

    private void createActionsMenu(JMenuBar menuBar) {
        JMenu menu = new JMenu("Actions");
    }

    private void createOptionsMenu(JMenuBar menuBar) {
        JMenu menu = new JMenu("Options");
        
    }

    /**
     * Help menu items delegate to the ORA controller's help and about dialogs.
     */
    private void createHelpMenu(JMenuBar menuBar) {
        JMenu menu = new JMenu("Help");
        menuBar.add(menu);
        // Help contents
        JMenuItem item = new JMenuItem("Help Contents");
        menu.add(item);
        item.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                visualizerController.getOraController().helpContentsMenu();
            }
        });
        // Help about
        item = new JMenuItem("About...");
        menu.add(item);
        item.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                visualizerController.getOraController().aboutMenu();
            }
        });
    }

    /**
     * Returns the menu label for a split index; the index must lie within splitOptions.
     */
    private String getSplitChoiceMsg(int currentSplitChoiceNum) {
        return splitOptions[currentSplitChoiceNum];
    }

    /**
     * Creates the treemap view and registers this window as its display
     * listener.
     */
    private void makeView() {
        trace.out("BlockmapWindow.makeView()");
        MapLayout layout;
        try {
            // Instantiates the first layout class through its no-argument constructor.
            layout = (MapLayout) layouts[0].newInstance();

            view = new TreeMapPanel(layout);

        } catch (Exception e) {
            e.printStackTrace();
        }
        view.setFillByOrder(true);
        // After registration, hovering and clicking tiles call back into this window.
        view.getMapDisplay().addMapDisplayListener(this);

    }

    /**
     * Generates a tree model
     *
     * @param items the number of nodes
     * @param i the second argument passed to BalancedTree.makeArray
     *
     * @return a BalancedTree model
     */
    private TreeModel makeTreeModels(int items, int i) {
        // Called with the current block count and 1, the value resetTrees always passes.
        trace.out("BlockmapWindow.makeTreeModels(" + items + "," + i + ")");
        TreeModel model = new TreeModel();

        // makeArray sizes the array for the item count; loadNodeValuesIntoTrees then writes the
        // block sizes into it, so it must be at least as long as the block set's sizes.
        sizes = BalancedTree.makeArray(items, i);
        model = new BalancedTree(sizes, items, 1);
        loadNodeValuesIntoTrees();

        return model;
    }

    /**
     * Loads the sizes, labels and averages of the current block set
     */
    private void loadNodeValuesIntoTrees() {
        // Copies the current block set's sizes into the existing sizes array and takes its labels
        // and averages, keeping all three in block order.
        trace.out("BlockMapWindow::loadNodeValuesIntoTrees");
        int count = currentBlockSet.getBlockCount();
        double[] tempSizes = currentBlockSet.getSizes();

        //Loading Sizes into the old location
        for (int i = 0; i < tempSizes.length; ++i) {
            sizes[i] = tempSizes[i];
        }
        // ids and averages end up as the arrays the block set returns.
        ids = new String[count];
        ids = currentBlockSet.getLabels();
        averages = new double[count];
        averages = currentBlockSet.getAverages();

    }

    /**
     * Gives one color per tile from the block averages; tile i uses block count - i - 1.
     */
    private Color[] makeColorArray() {
        trace.out("BlockMapWindow::makeColorArray");
        int count = currentBlockSet.getBlockCount();
        Color[] usingArray = new Color[count];

        int R, g, b;
        float ratio = 0;
        //Getting ready to make a color array.
        Color footBallBlue = Color.blue;
        Color cocaColaRed = Color.red;
        for (int i = 0; i < count; ++i) {
            //Note the "count -i -1" on the next line because of the 
            //difference between the order in which the tiles are 
            //created and the order in which they are displayed
            int nIndex = currentBlockSet.getBlockCount() - i - 1;
            double useNum = averages[nIndex];

            // The range check is inclusive, so averages equal to either bound are colored; all
            // others are gray.
            if ((useNum >= currentBlockSet.getLegendLowVal()) && (useNum <= currentBlockSet.getLegendHighVal())) {
                //In order to do ration, we will do the following:
                //currentNum - currentSplitLow / currentSplitHigh-currentSplitLow
                //That will give us the proportion of red against blue for the current value.
                float numerator = ((float) useNum) - (float) currentBlockSet.getLegendLowVal();
                float denominator = ((float) currentBlockSet.getLegendHighVal()) - ((float) currentBlockSet.getLegendLowVal());
                // Low equal to high means any in-range value equals both bounds, so the numerator
                // is 0 and the tile is pure blue.
                if (denominator == 0) {
                    denominator = 1; //The result is 0 in this case.
                }
                ratio = numerator / denominator;
                // Linear blend of red and blue: low 0, high 1, average 0.25 gives ratio 0.25, R =
                // (int)(0.25*255) = 63, g = 0, b = (int)(0.75*255) = 191.
                R = (int) (ratio * ((float) cocaColaRed.getRed()) + (1 - ratio) * ((float) footBallBlue.getRed()));
                g = (int) (ratio * cocaColaRed.getGreen() + (1 - ratio) * footBallBlue.getGreen());
                b = (int) (ratio * cocaColaRed.getBlue() + (1 - ratio) * footBallBlue.getBlue());
            } else {
                // Out-of-range averages are drawn in a fixed gray.
                R = 150;
                g = 150;
                b = 150;
            }
            trace.out("COLOR useNum= " + useNum + " R=" + R + " g=" + g + " b=" + b + " ratio =" + ratio);

            usingArray[i] = new Color(R, g, b);

        }
        return usingArray;
    }

    /**
     * Hover shows the block's label, size as an integer, and average as the map display's tooltip.
     */
    @Override
    public void mapDisplayEventOccurred(MapDisplayEvent evt) {
        // Tile indices run opposite to block order: with 5 blocks, currentItem 0 maps to block 4.
        int nIndex = currentBlockSet.getBlockCount() - evt.currentItem - 1;
        MapDisplay comp = (MapDisplay) evt.getSource();
        String tipString = ("<html>Id:" + ids[nIndex] + "<br>"
                + "  Size: " + (int) sizes[nIndex] + "<br>"
                + " Avg:" + averages[nIndex] + "</html>");
        comp.setToolTipText(tipString);
    }

    /**
     * Drill-down: builds a child block set from the clicked block, splits it by the on-click
     * choice, and shows only its nodes in the visualizer.
     */
    @Override
    public void mapClickEventOccurred(MapDisplayEvent evt) {
        trace.out("BlockmapWindow::mapClickEventOccurred(evt): evtItem=" + evt.currentItem);

        //Note the "count -i -1" on the next line because of the 
        //difference between the order in which the blocks (rectangualr tiles)  are 
        //created and the order in which they are displayed
        int nIndex = currentBlockSet.getBlockCount() - evt.currentItem - 1;
        BlockSet fromBlockSet = currentBlockSet;
        // Members are global indices into sourceData, looked up by the clicked block's label.
        int[] subMembers = fromBlockSet.getMembers(ids[nIndex]);
        // The path text lives in historyMsg, so the label itself carries the drill history from
        // click to click.
        String tempHistory = historyMsg.getText();
        if (tempHistory != "") {
            tempHistory += ";";
        }
        // Each entry is split name = block label, e.g. history "NodeType=X" plus a click on block
        // Y under ID Alphabetic gives "NodeType=X;ID Alphabetic=Y".
        String historyToSave = tempHistory + splitOptions[currentSplitChoiceNum] + "=" + ids[nIndex];
        // The old set becomes the parent, which the Up button returns to.
        currentBlockSet = new BlockSet(fromBlockSet, sourceData, subMembers, ids[nIndex], historyToSave);
        // Splits the new set and redraws; this also selects the on-click index in the
        // current-split combo box.
        doSplitFromMenu(onClickSplitChoiceNum);
        historyMsg.setText(currentBlockSet.getHistoryPathMsg());
        historyMsg.setToolTipText("<html>" + currentBlockSet.getHistoryPathMsg().replaceAll(";", "<br>") + "</hmtl>");
        // The visualizer is cleared first, so only the clicked block's nodes and their edges
        // remain, then laid out and zoomed.
        visualizerController.hideAllNodesAndEdges();

        List<TGNode> onSet = new ArrayList<TGNode>();
        for (int i = 0; i < (subMembers.length); ++i) {
            OrgNode on = BlockmapWindow.this.sourceData[subMembers[i]].getOrgNode();
            onSet.add(visualizerController.getDrawableNode(on));
        }
        visualizerController.showTheseNodesWithEdges(onSet);
        visualizerController.jiggle();
        visualizerController.runAutoZoom();
    }

    /**
     * Generates the main display once the constructor has set up everything
     */
    private void panelDisplay() {
        colorLegend.setValues(currentBlockSet.getLegendLowVal(), currentBlockSet.getLegendHighVal());
        // Adding the same three panels on each call keeps one copy of each, since Swing removes a
        // component from its container before re-adding it.
        contents.add(controlPanel, BorderLayout.NORTH);
        contents.add(treeMapPanel, BorderLayout.CENTER);
        contents.add(messagePanel, BorderLayout.SOUTH);
        resetTrees();
        this.validate();
        this.setVisible(true);
    }

    /**
     * Change data sets so that all data is same.
     */
    private void splitByUnity(BlockSet blockSetRef) {
        //Sort with No spaces, so everything is the same
        blockSetRef.setValuesToAllSameStr("");
        blockSetRef.splitOnString();
        currentSplitMsg.setText(getSplitChoiceMsg(0));
        blockSetRef.setCurrentSplitTextMsg(getSplitChoiceMsg(0));
        blockSetRef.setCurrentSplitMenuOptionNum(0);
    }

    //Set the source values to node types. This can be resorted and resplit.
    private void splitByNodeType(BlockSet blockSetRef) {
        blockSetRef.setValuesToNodeType();
        blockSetRef.splitOnString();
        currentSplitMsg.setText(getSplitChoiceMsg(1));
        blockSetRef.setCurrentSplitTextMsg(getSplitChoiceMsg(1));
        blockSetRef.setCurrentSplitMenuOptionNum(1);
    }

    //Set the source values to node ids. This can be resorted and resplit.
    private void splitByIdAlpha(BlockSet blockSetRef) {
        blockSetRef.setValuesToNodeId();
        blockSetRef.splitOnStringFirst();
        currentSplitMsg.setText(getSplitChoiceMsg(2));
        blockSetRef.setCurrentSplitTextMsg(getSplitChoiceMsg(2));
        blockSetRef.setCurrentSplitMenuOptionNum(2);
    }

    //Set the source values to node to a particular metric. This can be resorted and resplit.
    private void splitByMeasure(BlockSet blockSetRef, String measureName) {
        blockSetRef.setValuesToMeasure(measureName);
        blockSetRef.splitOnValue(currentBlockSet.getSplitBinsVal());
        currentSplitMsg.setText(measureName);
        blockSetRef.setCurrentSplitTextMsg(measureName);
        // Records the combo box's selected index at the time of the call, not the index that chose
        // this split.
        blockSetRef.setCurrentSplitMenuOptionNum(currentSplitChoice.getSelectedIndex());
    }

    /**
     * Applies the split chosen by the given menu index to the current block set
     * and redisplays the panel.
     *
     */
    public void doSplitFromMenu(int splitNumStatic) {

        switch (splitNumStatic) {
            case 0:
                splitByUnity(currentBlockSet);
                break;
            case 1:
                splitByNodeType(currentBlockSet);
                break;
            case 2:
                splitByIdAlpha(currentBlockSet);
                break;
            default:
                splitByMeasure(currentBlockSet, splitOptions[splitNumStatic]);
                break;
        }
        // Keeps the current-split combo box showing the split just applied, including after a
        // click split.
        currentSplitChoice.setSelectedIndex(splitNumStatic);
        panelDisplay();
    }

    /**
     * Reacts to current-split selection changes: stores the index as currentSplitChoiceNum,
     * updates the message label, and re-splits the current block set with it.
     */
    class SplitChoiceListener implements ActionListener {

        @Override
        public void actionPerformed(
                ActionEvent actionEvent) {
            if ("comboBoxChanged".equals(actionEvent.getActionCommand())) {
                currentSplitChoiceNum = currentSplitChoice.getSelectedIndex();
                trace.out("currentSplitChoice Changed Selection to: " + currentSplitChoiceNum);
                currentSplitMsg.setText(getSplitChoiceMsg(currentSplitChoiceNum));
                doSplitFromMenu(currentSplitChoiceNum);
            }
        }
    }
}
