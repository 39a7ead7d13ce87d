/*
 * Shows a non-modal legend for a meta-matrix: one sample node per non-empty nodeset and one sample
 * line per non-empty graph, each with a checkbox beside it. loadMetaMatrix rebuilds the lists,
 * maps and checkboxes. The inner panel's paint calls paintPanel, which lays the rows out top to
 * bottom and stores the draw positions that the mouse handler later uses for hit testing. Checkbox
 * clicks update the shared SuperByNodesetRule and SuperLinkRule and push them to the controller's
 * view model, and visibility-change events sync the checkboxes back. Plain clicks open a colour
 * chooser that adds colour rules, popup clicks open formatter dialogs, and chosen colours are
 * cached per nodeset and per graph.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.draft.views.ViewDataController;
import edu.cmu.casos.draft.views.ViewModelChangeEvent;
import edu.cmu.casos.draft.views.ViewModelChangeListener;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.EdgeColorRules;
import edu.cmu.casos.draft.views.viewmodel.rules.EdgeVisibilityRules;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.draft.views.viewmodel.rules.LocalRule;
import edu.cmu.casos.draft.views.viewmodel.rules.SuperByGraphRule;
import edu.cmu.casos.draft.views.viewmodel.rules.SuperByNodesetRule;
import edu.cmu.casos.draft.views.viewmodel.rules.SuperLinkRule;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.view.AbstractNodeRenderer;
import edu.cmu.casos.visualizer.touchgraph.view.EdgeRenderer;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class VisualizerLegendDialog extends CasosDialog implements ViewModelChangeListener {
    protected JColorChooser colorChoose;
    protected VisualizerController controller;
    /**
     * One legend TGNode per non-empty nodeset and one EdgeData per non-empty graph, each paired
     * with its checkbox in nodeMap or edgeMap; loadMetaMatrix replaces all four.
     */
    protected List<TGNode> nodeList = new ArrayList();
    protected List<EdgeData> edgeList = new ArrayList();
    protected Map<TGNode, JCheckBox> nodeMap = new HashMap();
    protected Map<Graph, JCheckBox> edgeMap = new HashMap();

    protected VisualizerLegendPanel topPanel;
    protected LegendColorDialog legendColorDialog;
	/**
	 * Left x of every sample node and edge line; checkboxes sit 25 pixels to the left of it.
	 */
	protected final int START_X = 30;
    /**
     * currentX and currentY track the painted extent during paintPanel, while lastX and lastY keep
     * the extent of the previous paint so the preferred size changes only when it differs.
     */
    protected int currentX, currentY, lastX, lastY;
    /**
     * currentColor, thenode, edgeData and oldColor hold the state of the open colour chooser and
     * are shared with its listeners.
     */
    protected Color currentColor;
    protected TGNode thenode;
    protected EdgeData edgeData;
    protected Color oldColor;

    /**
     * Every node colour rule added while the node chooser is open, so Cancel can remove them all.
     */
    protected List<LocalRule<OrgNode, Color>> rulesList;
    /**
     * Colour caches keyed by nodeset and graph; loadMetaMatrix does not clear them, so chosen
     * colours survive a reload.
     */
    protected Map<Nodeset, Color> nodeColorMap = new HashMap();
    protected Map<Graph, Color> linkColorMap = new HashMap();

    /**
     * Created once, by the first loadMetaMatrix that reaches its creation branch, and null before
     * that; the checkbox handlers dereference them.
     */
    protected SuperLinkRule superGraphRule;
    protected SuperByNodesetRule superNodesetRule;
    protected Graphics graphics;

    private JScrollPane scrollPane;
    /**
     * Every checkbox created by the last load, so the next load can hide them.
     */
    private List<JCheckBox> checkboxlist = new ArrayList<JCheckBox>();

    public VisualizerLegendDialog(VisualizerController controller){
        // The false argument makes the dialog non-modal; init runs before any load, so the legend
        // stays empty until loadMetaMatrix is called.
        super(controller.getFrame(), false, controller.getOraController().getPreferencesModel());
        this.controller = controller;
        setTitle("Legend");
        init();
    }



    protected void init(){
        topPanel = new VisualizerLegendPanel();
        setLayout(new BorderLayout());

        // The menu bar is installed before the scrolling panel is added to the centre.
        createMenus();

        topPanel.setOpaque(false);
        topPanel.setLayout(new FlowLayout());
        scrollPane = new JScrollPane(topPanel);
        add(scrollPane, BorderLayout.CENTER);

        // Both checks run on every release; isPopupTrigger is tested on the release event.
        topPanel.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent me){
                checkForNodesetClicks(me);
                checkForEdgeClicks(me);
            }

        });
    }

    /**
     * Hit box per row: x runs from drawX to drawX+length+200, which covers the line and its label,
     * and y lies within 5 pixels of drawY. For example, drawX=30 and drawY=105 accept x 30..270
     * and y 100..110. Unlike the node check, it does not stop at the first hit.
     */
    private void checkForEdgeClicks(MouseEvent me) {
        for(final EdgeData data : edgeList){
            Point p = me.getPoint();
            if( (p.x >= data.drawX) && (p.x <= data.drawX+data.length + 200)
                    && (p.y >= data.drawY - 5) && (p.y <= data.drawY + 5) ){
                if(me.isPopupTrigger()){

                    //for links
                    new LinkFormatterDialog(controller.getFrame(),controller.getPreferencesModel()){
                        // Copies every link of the clicked graph into a new list for the
                        // formatter.
                        public List<Edge> getSelectedLinks() {
                            List list = new ArrayList();
                            for(Object obj : data.graph.getLinks()){
                                list.add(obj);
                            }
                            return list;
                        }
                    }.setVisible(true);


                } else {
                    edgeWasClicked(data);
                }

            }
        }
    }


    /**
     * Opens a modal colour chooser for one graph. Each change in the chooser adds a
     * colour-by-graph rule at once, so the canvas previews it. OK marks the row as custom so
     * paintEdges keeps the cached colour instead of deriving one. Cancel adds another rule with
     * the old cached colour.
     */
    private void edgeWasClicked(EdgeData edgeData) {
        this.edgeData = edgeData;
        colorChoose = new JColorChooser();
        colorChoose.setPreviewPanel(new JPanel());

        // Initial colour comes from linkColorMap, which loadEdges or paintEdges filled for this
        // graph.
        final Color oldEdgecolor = linkColorMap.get(this.edgeData.graph);
        currentColor = oldEdgecolor;
        boolean useCustomcolor = this.edgeData.useCustomColor;
        colorChoose.getSelectionModel().addChangeListener(new ChangeListener(){


            public void stateChanged(ChangeEvent e) {
                ColorSelectionModel model = (ColorSelectionModel)e.getSource();
                currentColor = model.getSelectedColor();
                edgeData.graph.getLinks();
                // A rule is added on every change, so dragging through colours adds many rules;
                // Cancel overrides them with a rule for the old colour instead of removing them.
                controller.getViewModel().addRule(EdgeColorRules.createColorByGraphRule(edgeData.graph,currentColor),ViewProperty.EDGE_COLOR);
                linkColorMap.put(edgeData.graph,currentColor);

                controller.repaint();
                repaint();

            }

        });


        ActionListener okListener = new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                linkColorMap.put(edgeData.graph, currentColor);
                edgeData.useCustomColor = true;
                repaint();
            }

        };

        ActionListener cancelListener = new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                linkColorMap.put(edgeData.graph, oldEdgecolor);
                controller.getViewModel().addRule(EdgeColorRules.createColorByGraphRule(edgeData.graph,oldEdgecolor),ViewProperty.EDGE_COLOR);
                repaint();
            }

        };


        // The dialog is modal, so this call returns only after OK or Cancel has run.
        JColorChooser.createDialog(controller.getFrame(), "Select an Edge Color", true, colorChoose, okListener, cancelListener).setVisible(true);

    }

    @Override
    public void repaint() {
        super.repaint();

    }

    /**
     * Opens a modal colour chooser for a nodeset. Each change recolours the legend node, caches
     * the colour and records the rule returned by colorNodesByNodeset. OK keeps those rules.
     * Cancel restores oldColor and removes each recorded rule from NODE_COLOR.
     */
    private void nodeWasClicked(TGNode thenode) {
        controller.getOraController().addEventString("<Visualizer:Legend>Nodeset was clicked for potential recoloration");
        colorChoose = new JColorChooser();

        this.thenode = thenode;
        oldColor = this.thenode.getBackgroundColor();
        currentColor = oldColor;
        colorChoose.setPreviewPanel(new JPanel());

        // A fresh list per opening, so Cancel removes only the rules from this session.
        rulesList = new ArrayList<LocalRule<OrgNode,Color>>();


        ColorSelectionModel model = colorChoose.getSelectionModel();
        // Set before the listener is attached, so this initial selection adds no rule.
        model.setSelectedColor(new Color(254,254,254));

        model.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent e) {
                ColorSelectionModel model = (ColorSelectionModel)e.getSource();
                currentColor = model.getSelectedColor();
                thenode.setColor(currentColor);
                nodeColorMap.put(thenode.getOrgNode().getContainer(), currentColor);
                LocalRule rule = controller.colorNodesByNodeset(thenode.getOrgNode().getContainer(),currentColor);
                rulesList.add(rule);
                repaint();
            }
        });





        ActionListener okListener = new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                controller.getOraController().addEventString("<Visualizer:Legend>Nodeset "+thenode.getOrgNode().getContainer().getId()+ " recolored.");
                thenode.setColor(currentColor);
                nodeColorMap.put(thenode.getOrgNode().getContainer(), currentColor);
                repaint();
            }

        };

        ActionListener cancelListener = new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                thenode.setColor(oldColor);
                nodeColorMap.put(thenode.getOrgNode().getContainer(), oldColor);
                for(LocalRule rule : rulesList){
                    controller.getViewModel().removeRule(rule, ViewProperty.NODE_COLOR);
                }
                repaint();
            }

        };


        JColorChooser.createDialog(controller.getFrame(), "Select a Node Color for Nodeset "+this.thenode.getOrgNode().getContainer().getId(), true, colorChoose, okListener, cancelListener).setVisible(true);

    }





	/**
	 * Called from mouseReleased() to check whether the mouse hit a legend node or the text
	 * beside a nodeset checkbox. A popup trigger opens the node formatter, any other click
	 * lets the user recolor the nodeset.
	 */
    protected void checkForNodesetClicks(MouseEvent me) {
        Point p = me.getPoint();


        for(final TGNode tgNode : nodeList){
            // The hit box is centred on the node's draw point, using the node's current size. For
            // example, drawX=50 with a width of 40 accepts x strictly between 30 and 70.
            Dimension dim = controller.getNodeDimensions(tgNode, getGraphics());
            int nodeWidth = dim.width, nodeHeight = dim.height;
            boolean xNear = p.x > tgNode.getDrawX() - nodeWidth/2;//these place the text like the node is drawn: center aligned
            boolean xNear2 = p.x < tgNode.getDrawX() + nodeWidth/2;
            boolean yNear = p.y > tgNode.getDrawY() - nodeHeight/2;
            boolean yNear2 = p.y < tgNode.getDrawY() + nodeHeight/2;
            if(xNear && xNear2 && yNear && yNear2){

                if(me.isPopupTrigger()){
                    new NodeFormatterDialog(controller.getFrame(),controller.getPreferencesModel()){
                        public List<OrgNode> getSelectedNodes() {
                            return tgNode.getOrgNode().getContainer().getNodeList();
                        }
                    }.setVisible(true);


                }
                else {
                    nodeWasClicked(tgNode);

                }
                // Stops at the first hit, so one release opens at most one dialog.
                return;
            }

        }



        // The label hit box starts at the checkbox's right edge, taking its height as its width,
        // and extends 200 pixels. For example, a location of (5,15) and a height of 20 accept x
        // 25..225 and y 15..35.
        for(final Map.Entry<TGNode,JCheckBox> entry : nodeMap.entrySet()){
            JCheckBox checkBox = entry.getValue();
            Point cbLoc = checkBox.getLocation();
            int sz = checkBox.getHeight();
            boolean xNear = p.x > cbLoc.x+sz;//want text, not checkbox
            boolean xNear2 = p.x < cbLoc.x+sz+200;
            boolean yNear = p.y > cbLoc.y;
            boolean yNear2 = p.y < cbLoc.y+sz;
            if(xNear && xNear2 && yNear && yNear2){
                if(me.isPopupTrigger()){

                    new NodeFormatterDialog(controller.getFrame(), controller.getPreferencesModel()){
                        public List<OrgNode> getSelectedNodes(){
                            return entry.getKey().getOrgNode().getContainer().getNodeList();
                        }
                    }.setVisible(true);
                }
                else{
                    nodeWasClicked(entry.getKey());
                }
                return;


            }


        }


    }

    /**
     * Builds an Edit menu with the clipboard copy and a Control menu with show all, hide all and
     * refresh.
     */
    protected void createMenus() {
        JMenuBar jmb = new JMenuBar();
        setJMenuBar(jmb);
        JMenu jm = new JMenu("Edit");
        jmb.add(jm);
        JMenu jmm = new JMenu("Control");
        jmb.add(jmm);
        JMenuItem jmi = new JMenuItem("Copy Legend Image to Clipboard");
        jm.add(jmi);
		JMenuItem jmi2 = new JMenuItem("Show All Nodes");
		jmm.add(jmi2);
		JMenuItem jmi3 = new JMenuItem("Hide All Nodes");
		jmm.add(jmi3);
		JMenuItem jmi4 = new JMenuItem("Refresh Legend");
		jmm.add(jmi4);


        jmi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				copyToClipboard();
                controller.getOraController().addEventString("<Visualizer:Legend>Legend Copied to Clipboard");
			}
		});

		jmi2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                controller.showAllNodesAndEdges();


                controller.getOraController().addEventString("<Visualizer:Legend>Showing All Nodes");


			}
		});

		jmi3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {


				// Hide All disables every nodeset and graph of the current meta-matrix in the view
				// model's super rules. Setting them back notifies listeners, so a registered
				// legend unchecks its boxes through nodeRecheck and edgeRecheck. The casts require
				// the installed super rules to be of these types.
				SuperByNodesetRule superNodeRule = (SuperByNodesetRule)controller.getViewModel().getSuperRule(ViewProperty.NODE_VISIBILITY);
				superNodeRule.disableAll(controller.getCurrentMetaMatrix().getNodesets());
				SuperByGraphRule superEdgeRule = (SuperByGraphRule)controller.getViewModel().getSuperRule(ViewProperty.EDGE_VISIBILITY);
				superEdgeRule.disableAll(controller.getCurrentMetaMatrix().getGraphList());

				controller.getViewModel().setSuperRule(ViewProperty.EDGE_VISIBILITY,superEdgeRule);
				controller.getViewModel().setSuperRule(ViewProperty.NODE_VISIBILITY,superNodeRule);

                controller.getOraController().addEventString("<Visualizer:Legend>Hiding all Nodes");
			}
		});

		jmi4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Refresh uses the one-argument overload, so no drawing type is passed to the new
				// legend nodes.
				loadMetaMatrix(controller.getCurrentMetaMatrix());
                controller.getOraController().addEventString("<Visualizer:Legend>Legend Refreshed");
			}
		});


	}

	/**
	 * Draws the legend panel into an image and returns the image
	 * @return	Image
	 */
	public Image getImage(){
		boolean useGrayScale = controller.isGrayscale();
		int w = topPanel.getWidth(), h = topPanel.getHeight();
		Image buffImage = null;



		// A grayscale canvas uses a byte-gray image; otherwise the dialog's createImage supplies
		// one of the panel's size.
		if(useGrayScale)buffImage = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
		else buffImage = createImage(w, h);


		Graphics g = buffImage.getGraphics();
		// Painting goes through VisualizerLegendPanel.paint, so the copy matches the on-screen
		// legend, checkboxes included.
		topPanel.paint(g);
		return buffImage;
	}

	protected void copyToClipboard(){
		// Puts the rendered legend image on the system clipboard through the canvas helper.
		TouchgraphCanvas.setClipboard(getImage());
		trace.out("done");
	}


	 /**
     * Clears the panel, paints all the nodes and edges and updates the
     * preferred size when the painted extent has changed.
     */
    protected void paintPanel(Graphics g) {



        TouchgraphCanvas.setLineAntiAliasing(true, g);
		TouchgraphCanvas.setFontAntiAliasing(controller.font.getSize(), g);

        //clear
		g.setColor(controller.getBackgroundColor());
		// Clears the whole panel with the canvas background colour before drawing rows.
		g.fillRect(0,0, topPanel.getWidth(), topPanel.getHeight());

        // Layout starts at y=25. paintNodes and then paintEdges advance currentY, so the edge rows
        // are listed below the node rows.
        currentY = 25;
        currentX = START_X;

        paintNodes(g);
        paintEdges(g);


		// after painting we might need to recalculate the size so that its scrollable
		if(lastX != currentX || lastY != currentY){
			topPanel.setPreferredSize(new Dimension(currentX, currentY));
			topPanel.revalidate();
			lastX = currentX;
			lastY = currentY;
			trace.out("revalidate");
		}




    }

	/**
	 * Finds the legend node whose container is the same nodeset object (==). It returns null for a
	 * nodeset without a legend row, such as an empty one skipped by loadNodes.
	 */
	public TGNode getNodeRepForNodeset(Nodeset ns){
			for(TGNode tgNode: nodeList ){
				if(tgNode.getOrgNode().getContainer() == ns) return tgNode;
			}
			return null;
		}






    /**
     * Draws one 20-pixel row per graph: a sample line, its name, and its checkbox repositioned
     * beside it. It records each row's position for the click check.
     */
    protected void paintEdges(Graphics g) {
		if (edgeList.size() == 0)
			return;

		FontMetrics fm = g.getFontMetrics();
		for (EdgeData edgeData : edgeList) {

            Color color;
            if(edgeData.useCustomColor){
                color = linkColorMap.get(edgeData.graph);
            }
            else{
                // A graph without edges is skipped before currentY advances, so it takes no row.
                if(edgeData.graph.getEdgeCount() == 0) continue;
                TGNode source = getNodeRepForNodeset(edgeData.graph.getSourceNodeClass());
                TGNode target = getNodeRepForNodeset(edgeData.graph.getTargetNodeClass());
                // Without a custom colour, the colour is derived from the legend nodes of the
                // source and target nodesets, either of which may be null.
                color = EdgeRenderer.getEdgeColor(TGEdge.DEFAULT_COLOR,false, controller, source, target);
                // Caches the derived colour so that a later colour chooser starts from it.
                linkColorMap.put(edgeData.graph,color);
            }

            // The line runs from START_X+40 back to START_X; the 40 matches EdgeData.length, which
            // the hit box uses.
            EdgeRenderer.paintEdge(g, color, START_X+40, currentY, START_X, currentY, false, controller, (float).25, -8);
            edgeData.drawX = START_X;
            edgeData.drawY = currentY;


			Rectangle2D nodeSize = fm.getStringBounds(edgeData.name, g);
			// Width needed for this row: the label starts 48 pixels right of START_X, plus 4
			// pixels of margin. For example, a label 100 pixels wide gives 30+52+100=182.
			currentX = Math.max(currentX, (START_X+52+(int)nodeSize.getWidth()));


			g.setColor(controller.getFontColor());


            g.drawString(edgeData.name, START_X+48, currentY+4);


            JCheckBox checkBox = edgeMap.get(edgeData.graph);


			if (checkBox != null) {
				int h = checkBox.getSize().height;
				// Centres the checkbox vertically on the row, 25 pixels left of START_X.
				checkBox.setLocation(START_X-25, currentY - h / 2);
			}



            currentY += 20;

		}

	}


    /**
     * Two passes are made. The first finds the widest and tallest legend node, so every node
     * shares one left edge and rows are evenly spaced; the second positions and paints them.
     */
    protected void paintNodes(Graphics g) {

        int maxWidth = 0;
        int maxHeight = 0;
		if (nodeList.size() == 0)
			return;

        for (TGNode node : nodeList) {
			Dimension dim = controller.getNodeDimensions(node, g);

            maxWidth = Math.max(maxWidth, (int) dim.getWidth());
            maxHeight = Math.max(maxHeight, (int) dim.getHeight());

        }

        for (TGNode node : nodeList) {
            // Centre x = START_X+maxWidth/2 puts each node's left edge at START_X for the widest
            // node. For example, maxWidth=40 gives centre 50 and left edge 30.
            node.setDrawX(START_X+maxWidth/2);//this to align the left side of the nodes
            // drawX and drawY set here are what checkForNodesetClicks tests against.
            node.setDrawY(currentY);
            JCheckBox checkBox = nodeMap.get(node);

            // maxHeight only grows, so each row step is the tallest node or checkbox seen so far.
            // For example, nodes 30 tall with checkboxes 21 tall give 30-pixel rows.
            maxHeight = Math.max(maxHeight,checkBox.getHeight());
			if (checkBox != null) {
				int h = checkBox.getSize().height;
				checkBox.setLocation(START_X-25, currentY - h / 2);
				// A node is painted only when it has a checkbox in nodeMap.
				controller.paintNode(g, node, START_X+maxWidth/2, currentY);
			}

            currentY += maxHeight;
		}

	}



    @Override
    protected void setDefaultBounds() {
		// Default window is 300 by 400 pixels at the screen origin.
		setBounds(0, 0, 300, 400);
    }

    /**
     * Rebuilds the legend from a meta-matrix. The old checkboxes are hidden, the maps and lists
     * are replaced with new instances, and then nodes are loaded before edges. Colour caches are
     * kept.
     */
    public void loadMetaMatrix(MetaMatrix mm) {
        // first remove everything
        for(JCheckBox box : checkboxlist){
            box.setVisible(false);
            remove(box);

        }

        nodeMap = new HashMap();
        edgeMap = new HashMap();
        checkboxlist=new ArrayList<JCheckBox>();


        nodeList.clear();
        edgeList.clear();
        nodeList = new ArrayList();
        edgeList = new ArrayList();


        loadNodes(mm);
        loadEdges(mm);

        // Super rules are created once, and in this overload only when a dynamic meta-matrix
        // exists. loadNodes and loadEdges check for a non-null super rule before ticking a box, so
        // on the first load every checkbox starts unchecked.
        if(superGraphRule == null && mm.getDynamicMetaMatrix() != null) {
            superNodesetRule = new SuperByNodesetRule();
            superGraphRule = new SuperLinkRule();

            // Registers for visibility events, which drive nodeRecheck and edgeRecheck through
            // viewModelChanged.
            controller.getViewModel().addViewModelChangeListener(this, ViewProperty.NODE_VISIBILITY);
            controller.getViewModel().addViewModelChangeListener(this, ViewProperty.EDGE_VISIBILITY);
            controller.getViewModel().setSuperRule(ViewProperty.NODE_VISIBILITY, superNodesetRule);
            controller.getViewModel().setSuperRule(ViewProperty.EDGE_VISIBILITY, superGraphRule);
            trace.out("Super Rules Created");
        }
    }
    /**
     * Reloads the legend from the given meta-matrix, drawing the legend nodes
     * with the given drawing type.
     */
    public void loadMetaMatrix(MetaMatrix mm, String layoutType) {
        // first remove everything
        for(JCheckBox box : checkboxlist){
            box.setVisible(false);
            remove(box);

        }

        nodeMap = new HashMap();
        edgeMap = new HashMap();
        checkboxlist=new ArrayList<JCheckBox>();


        nodeList.clear();
        edgeList.clear();
        nodeList = new ArrayList();
        edgeList = new ArrayList();


        // Passes the drawing type on to each new legend node.
        loadNodes(mm, layoutType);
        loadEdges(mm);

        // Unlike the other overload, this creates the super rules whether or not a dynamic
        // meta-matrix exists.
        if(superGraphRule == null){
            superNodesetRule = new SuperByNodesetRule();
            superGraphRule = new SuperLinkRule();

            controller.getViewModel().addViewModelChangeListener(this, ViewProperty.NODE_VISIBILITY);
            controller.getViewModel().addViewModelChangeListener(this, ViewProperty.EDGE_VISIBILITY);
            controller.getViewModel().setSuperRule(ViewProperty.NODE_VISIBILITY, superNodesetRule);
            controller.getViewModel().setSuperRule(ViewProperty.EDGE_VISIBILITY, superGraphRule);
            trace.out("Super Rules Created");
        }
    }



    /**
     * Adds one EdgeData and one checkbox per graph that has edges and is not already in edgeMap,
     * then sorts the rows by name.
     */
    protected void loadEdges(MetaMatrix mm) {
        for (final Graph edgeMatrix : mm.getGraphList()) {
            if (edgeMap.get(edgeMatrix) != null ||edgeMatrix.getEdgeCount() == 0) continue;

            final EdgeData data = new EdgeData();
            data.name = edgeMatrix.toString();
            data.graph = edgeMatrix;
            edgeList.add(data);
            final JCheckBox checkBox = new JCheckBox();
            checkBox.setOpaque(false);
            checkBox.setToolTipText("Enable/Disable graph "+edgeMatrix.getId());
            checkboxlist.add(checkBox);

			edgeMap.put(data.graph, checkBox);

            // A box starts checked only when a super rule exists and does not disable this graph.
            if(superGraphRule!=null && !superGraphRule.isGraphDisabled(edgeMatrix)){
                checkBox.setSelected(true);
            }

            Color color;
            color = linkColorMap.get(edgeMatrix);
            if(color == null){
                // The edge count is above zero here, so the iterator has a first edge. Its
                // EDGE_COLOR in the view model becomes the graph's cached colour.
                Edge tg = (Edge) data.graph.getEdgeIterator().next();
                color = controller.getViewModel().getValue(ViewProperty.EDGE_COLOR, tg);

                linkColorMap.put(edgeMatrix,color);
            }

			checkBox.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
                    edgeCheckboxClicked(checkBox.isSelected(), data);
				}
			});
			topPanel.add(checkBox);
			// A temporary position; paintEdges moves the checkbox beside its row.
			checkBox.setLocation(50,50);
		}
		// Sorting by name fixes the order of the edge rows.
		Collections.sort(edgeList, new Comparator<EdgeData>(){
			public int compare(EdgeData e1, EdgeData e2){
				String s1 = e1.name;
				String s2 = e2.name;
				return s1.compareTo(s2);
			}
		});
	}
    /**
     * Checking a graph also checks its source and target nodesets, enables it in the super rule
     * and adds a per-graph visibility rule. Unchecking only disables it in the super rule. Either
     * way, the super rule is then pushed back to the view model.
     */
    protected void edgeCheckboxClicked(boolean status, EdgeData data){

            if(status) checkNodes(data.graph.getSourceNodeClass().getId(), data.graph.getTargetNodeClass().getId());
            if(status){
                superGraphRule.enableGraph(data.graph);
                controller.getViewModel().addRule(EdgeVisibilityRules.createByGraphRule(data.graph, status), ViewProperty.EDGE_VISIBILITY);
            }
            else{
                superGraphRule.disableGraph(data.graph);
            }
            controller.getViewModel().setSuperRule(ViewProperty.EDGE_VISIBILITY, superGraphRule);
            String msg = " hidden.";
            if(status) msg = " revealed.";
            controller.getOraController().addEventString("<Visualizer:Legend>Graph "+data.graph.getId()+msg);

   }

	/**
	 * Unchecks and disables every graph whose source or target nodeset is the given one.
	 */
	protected void uncheckEdges(String nodesetId){
		for (EdgeData edgeDataTarget : edgeList) {
			String id1 = edgeDataTarget.graph.getSourceNodeClass().getId();
			String id2 = edgeDataTarget.graph.getTargetNodeClass().getId();
			// Nodeset ids are compared case-insensitively against both ends of each graph.
			if(nodesetId.equalsIgnoreCase(id1) || nodesetId.equalsIgnoreCase(id2)){
				edgeMap.get(edgeDataTarget.graph).setSelected(false);
				superGraphRule.disableGraph(edgeDataTarget.graph);

			}
		}


		// The updated super rule is pushed once, after every matching graph is disabled.
		controller.getViewModel().setSuperRule(ViewProperty.EDGE_VISIBILITY, superGraphRule);
	}

	/**
	 * Looks up the legend node whose nodeset id matches, ignoring case, and the last match wins.
	 * With no match the lookup key is null, HashMap.get returns null, and the result is false.
	 */
	public boolean isThisNodesetChecked(String nodesetId){
		TGNode tgnode = null;
		for (TGNode tgNode : nodeList) {
			if(tgNode.getOrgNode().getContainer().getId().compareToIgnoreCase(nodesetId) == 0){
				tgnode = tgNode;
			}
		}


		JCheckBox box = nodeMap.get(tgnode);
		return box != null && box.isSelected();
	}

	/**
	 * Returns a list of the nodesets that are visible (selected)
	 */
	public List getSelectedNodesets(){
		List<Nodeset> selectedNodesets = new ArrayList<Nodeset>();

		// Only nodesets with a legend row can be checked, so empty nodesets never appear in the
		// result.
		for(Nodeset node : controller.getCurrentMetaMatrix().getNodesets()){
			if(isThisNodesetChecked(node.getId())){
				selectedNodesets.add(node);
			}
		}

		return selectedNodesets;
	}

	/**
	 * Matches graphs by their toString name, ignoring case. graphId must match some row, because
	 * theEdgeData is dereferenced without a null check.
	 */
	public boolean isThisGraphChecked(String graphId){
		EdgeData theEdgeData = null;
		for (EdgeData edgeDataTarget : edgeList) {
          if(edgeDataTarget.graph.toString().compareToIgnoreCase(graphId) == 0){
				theEdgeData = edgeDataTarget;
			}
		}

		JCheckBox box = edgeMap.get(theEdgeData.graph);
		return box.isSelected();
	}

	/**
	 * Re-checks each graph that touches nodesetId, but only when both its end nodesets are
	 * checked. For example, with agent checked, an agent-to-task graph comes back only if task is
	 * also checked. When called from a checkbox action, the clicked box is already selected.
	 */
	public void checkEdges(String nodesetId){
		for (EdgeData edgeData : edgeList) {
			String id1 = edgeData.graph.getSourceNodeClass().getId();
			String id2 = edgeData.graph.getTargetNodeClass().getId();
			if(nodesetId.equalsIgnoreCase(id1) || nodesetId.equalsIgnoreCase(id2)){
				if(isThisNodesetChecked(id2) && isThisNodesetChecked(id1)) {
					edgeMap.get(edgeData.graph).setSelected(true);
					superGraphRule.enableGraph(edgeData.graph);
					controller.getViewModel().addRule(EdgeVisibilityRules.createByGraphRule(edgeData.graph, true), ViewProperty.EDGE_VISIBILITY);

				}
			}
		}
		controller.getViewModel().setSuperRule(ViewProperty.EDGE_VISIBILITY, superGraphRule);
	}

	/**
	 * Checks and enables every nodeset whose id matches either argument, adding a per-nodeset
	 * visibility rule for each, then pushes the super rule once.
	 */
	protected void checkNodes(String id1, String id2){
		for (TGNode node : nodeList) {
				if(id1.equalsIgnoreCase(node.getOrgNode().getContainer().getId()) || id2.equalsIgnoreCase(node.getOrgNode().getContainer().getId())){
					nodeMap.get(node).setSelected(true);
					superNodesetRule.enableNodeset(node.getOrgNode().getContainer());
                    controller.getViewModel().addRule(GenericRules.createByNodesetRule(node.getOrgNode().getContainer(), true), ViewProperty.NODE_VISIBILITY);


				}
		}
		controller.getViewModel().setSuperRule(ViewProperty.NODE_VISIBILITY, superNodesetRule);
	}




	/**
	 * Only ticks boxes: nodesets found in entities by equality, then graphs whose two end nodesets
	 * were both ticked. It never unchecks a box and does not touch the super rules or the view
	 * model.
	 */
	public void checkListedEntities(List entities){


		Set<String> selectedNodesetHash = new HashSet<String>();
		for (TGNode node : nodeList) {

			Nodeset nodeset = node.getOrgNode().getContainer();
			boolean selected = entities.contains(nodeset);
			if(!selected) continue;
			
			JCheckBox box = nodeMap.get(node);


			if(box != null)box.setSelected(true);
			selectedNodesetHash.add(nodeset.getId());

		}

        for (EdgeData edgeData : edgeList) {
            if(selectedNodesetHash.contains(edgeData.graph.getSourceNodeClass().getId()) && selectedNodesetHash.contains(edgeData.graph.getTargetNodeClass().getId())) {
                	edgeMap.get(edgeData.graph).setSelected(true);
            }
		}



	}

    public void nodeColorRecheck() {
        for(TGNode node : this.nodeList){
            OrgNode orgNode = node.getOrgNode();
            // Reads NODE_COLOR for each legend OrgNode from the view model of the current dynamic
            // meta-matrix, so the legend follows colour rules set elsewhere.
            Color color = ViewDataController.getViewData(controller.getCurrentMetaMatrix().getDynamicMetaMatrix()).getViewModel().getValue(ViewProperty.NODE_COLOR, orgNode);
            node.setColor(color);
        }
        repaint();


    }

    /**
     * Syncs each nodeset checkbox with the super rule. AbstractButton.setSelected fires no
     * ActionEvent, so this does not loop back into nodeCheckboxClicked.
     */
    public void nodeRecheck() {

        for(TGNode node : this.nodeList){
            OrgNode orgNode = node.getOrgNode();
            JCheckBox box = nodeMap.get(node);
            boolean isDisabled = superNodesetRule.isNodesetDisabled(orgNode.getContainer());
            if(box.isSelected() && isDisabled){
                box.setSelected(false);
            }
            else if(!box.isSelected() && !isDisabled){
                box.setSelected(true);
            }
            

        }
    }

    /**
     * Same sync for graph checkboxes; edgeCheckboxClicked is not triggered.
     */
    public void edgeRecheck() {


        for(EdgeData data : this.edgeList){
            JCheckBox box = edgeMap.get(data.graph);
            boolean isDisabled = superGraphRule.isGraphDisabled(data.graph);
            boolean status = box.isSelected();
            if(status && isDisabled){
                box.setSelected(false);
            }
            else if(!status && !isDisabled){
                box.setSelected(true);
            }

        }
    }

    public SuperLinkRule getSuperGraphRule() {
        return superGraphRule;
    }

    public SuperByNodesetRule getSuperNodesetRule() {
        return superNodesetRule;
    }

    @Override
    public void viewModelChanged(ViewModelChangeEvent event){
        // Each visibility property resyncs only its own set of checkboxes.
        if(event.getType() == ViewProperty.NODE_VISIBILITY){
            nodeRecheck();

        }
        if(event.getType() == ViewProperty.EDGE_VISIBILITY){
            edgeRecheck();
        }
    }

    protected void loadNodes(MetaMatrix mm) {
        // A null drawing type leaves each node's default drawing type in place.
        loadNodes(mm, null);
    }

    /**
     * Creates one legend node per non-empty nodeset, backed by an OrgNode whose container is that
     * nodeset. Each node gets a checkbox, a cached or recorded colour and legend rendering data;
     * then the rows are sorted by node type.
     */
    protected void loadNodes(MetaMatrix mm, String layoutType) {

        for (final Nodeset nodeset : mm.getNodesets()) {
            if (nodeset.getSize() == 0) {
                continue;
            }

            final OrgNode orgNode = new OrgNode("D", "d", nodeset);
            TGNode node = new TGNode(orgNode.getId(), orgNode.getTitle(), nodeset.getType());
            node.setOrgNode(orgNode);
            node.setNodeRenderingData(new AbstractNodeRenderer.LegendNodeRenderingData(node));
            if(layoutType != null) node.setNodeDrawingType(layoutType);
            nodeList.add(node);
			final JCheckBox checkBox = new JCheckBox();
			checkBox.setOpaque(false);
            checkBox.setToolTipText("Enable/Disable nodeset "+nodeset.getId());
			checkboxlist.add(checkBox);
            nodeMap.put(node, checkBox);
            // A cached colour overrides the node's default; otherwise the default is cached for
            // later loads.
            Color color = nodeColorMap.get(nodeset);
            if(color != null) node.setColor(color);
            else nodeColorMap.put(nodeset, node.getColor());
            if(superNodesetRule!=null &&  !superNodesetRule.isNodesetDisabled(nodeset)){
                checkBox.setSelected(true);
            }
            checkBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    nodeCheckboxClicked(checkBox.isSelected(), orgNode);
                }
            });
            topPanel.add(checkBox);
            checkBox.setLocation(50,50);
        }
        // Sorting by node type sets the row order; Collections.sort is stable, so equal types keep
        // nodeset order.
        Collections.sort(nodeList, new Comparator<TGNode>() {
            public int compare(TGNode node1, TGNode node2) {
                return node1.getNodeType().compareTo(node2.getNodeType());
            }
        });
    }

    /**
     * Updates the graphs first: unchecking unchecks every graph touching the nodeset, and checking
     * re-checks those whose other end is also checked. Then it enables or disables the nodeset in
     * the super rule and pushes it.
     */
    protected void nodeCheckboxClicked(boolean status, OrgNode orgNode) {

        if(!status){
            uncheckEdges(orgNode.getContainer().getId());
        }
        else{
            checkEdges(orgNode.getContainer().getId());
        }
        if(status){
            superNodesetRule.enableNodeset(orgNode.getContainer());
            controller.getViewModel().addRule(GenericRules.createByNodesetRule(orgNode.getContainer(), status), ViewProperty.NODE_VISIBILITY);
        }
        else {
            superNodesetRule.disableNodeset(orgNode.getContainer());
        }
        controller.getViewModel().setSuperRule(ViewProperty.NODE_VISIBILITY, superNodesetRule);
        String msg = " hidden.";
        if(status) msg = " revealed.";
        controller.getOraController().addEventString("<Visualizer:Legend>Nodeset "+orgNode.getContainer().getId()+msg);

    }



    /**
     * Paints into an offscreen image of the panel's size. paintPanel draws the background and the
     * samples, super.paint then draws the child checkboxes on top, and the image is copied to the
     * screen.
     */
    private class VisualizerLegendPanel extends JPanel{
        @Override
        public void paintImmediately(int x, int y, int w, int h) {
            super.paintImmediately(x,y,w,h);
        }


        @Override
        public void paint(Graphics g) {

            boolean useGrayScale = controller.isGrayscale();
            int w = getWidth(), h = getHeight();
            BufferedImage buffImage = null;
            // A grayscale canvas renders the legend into a byte-gray image, so the screen copy is
            // gray too.
            if (useGrayScale)
                buffImage = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
            else
                buffImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);


            Graphics gg = buffImage.getGraphics();
            paintPanel(gg);

            super.paint(buffImage.getGraphics());
            g.drawImage(buffImage, 0, 0, w, h, null);

        }

    }

    /**
     * One legend row per graph. paintEdges sets drawX and drawY, which the click check reads;
     * length is the sample line length used in the hit box; useCustomColor becomes true once a
     * chosen colour is accepted.
     */
    public class EdgeData {
        String name;
        Graph graph;
        int drawX, drawY;
        int length = 40;
        boolean useCustomColor = false;

    }
	




    
}
