/*
 * Lets the user reshape nodes in the graph view by picking a drawing style, optionally clicking a
 * sample shape in a preview panel, choosing target nodes in an embedded node selector, and
 * applying. The radio listener sets drawingType and clears currentStyle. getNodeList then picks
 * which sample list paintPanel draws and which list mouse clicks are tested against, using the x/y
 * offset that the last paint computed. run copies the chosen sample's shape onto each selected
 * node's TGNode and then calls save. save writes "Drawing Type" and "Node Shape" properties and
 * sets a per-meta-network preference flag. load sets the same flag and asks the controller to
 * enforce stored shapes.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.keyset.nodeselector.model.KeySetAnyNodeModel;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorDialogComponent;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorTabbedComponent;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.Defaults;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.keyset.KeySetVisualizerController;
import edu.cmu.casos.visualizer.touchgraph.view.AbstractNodeRenderer;
import edu.cmu.casos.visualizer.touchgraph.view.LargeNodeRenderer;
import edu.cmu.casos.visualizer.touchgraph.view.MediumNodeRenderer;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class NodeShaperDialog extends CasosDialog {
    private VisualizerController controller;
    private PreferencesModel pmodel;
    private NodeSelectorTabbedComponent nodeSelector;
    private KeySetVisualizerController keySetController;
    private KeySetAnyNodeModel keySetModel;
    private JPanel centerPanel;
    private JPanel paintPanel;
    private JPanel imagePanel;
    /**
     * Supplies the image-selection panel, the newImage button and the clicked image node used by
     * the image style.
     */
    private IconChooser ic;

    // instance vars
    private List<TGNode> smallArray = new ArrayList<TGNode>();
    /**
     * Each sample list holds preview nodes for one drawing type, with draw coordinates relative to
     * the top-left of the preview rectangle rather than to the panel.
     */
    private List<TGNode> mediumArray = new ArrayList<TGNode>();
    private List<TGNode> largeArray = new ArrayList<TGNode>();
    private List<TGNode> imageArray = new ArrayList<TGNode>();
    private JRadioButton largeNodeStyle;
    private JRadioButton mediumNodeStyle; 
    private JRadioButton smallNodeStyle; 
    private JRadioButton imageNodeStyle;
    private RadioListener myListener = null;
    /**
     * Sample node last clicked in the preview; null means no shape was chosen, and it is reset to
     * null on every style change.
     */
    private TGNode currentStyle;
    private JButton imageButton;
    private JLabel warning;
    /**
     * One of "small", "medium", "large" or "image", taken from the radio action commands; it
     * starts as "small" to match the Spot button selected by default.
     */
    private String drawingType;
    /**
     * Top-left of the preview rectangle, written by paintPanel and read by checkForNodesetClicks;
     * a click before the first paint uses 0,0.
     */
    private int x,y;
    private File currentFile;

    public NodeShaperDialog(VisualizerFrame frame, PreferencesModel pmodel) {
        super(frame, false, pmodel);
        this.pmodel = pmodel;
        this.controller = frame.getController();
        this.drawingType = "small";
        this.myListener = new RadioListener();

        setTitle("Node Shaper");
        setLayout(new BorderLayout());
        // The chooser must exist before initializePaint and initializeDisplayOptions, which take
        // its main panel and its newImage button.
        this.ic = IconChooser.getAChooser(
                this.controller.getFrame(), this.controller.getPreferencesModel());

        // Order matters: the sample nodes must exist before anything paints, and initializePaint
        // must run before initializeDisplayTop, which places paintPanel and imagePanel and
        // replaces paintPanel's border.
        setupDisplayNodes();
        initializePaint();
        initializeDisplayTop();
        initializeDisplayNodeSelector(frame);
        initializeButtonPanel();
    }

    private void setupDisplayNodes() {
        // base nodes
        TGNode base = new TGNode("", "", "role");
        base.setDrawX(100);
        base.setDrawY(100);
        base.setHighlitColor(this.controller.getTgPanel().getFontColor());
        base.setNodeDrawingType("small");
        smallArray.add(base);

        // image node
        TGNode baseImage = new TGNode("", "", "role");
        baseImage.setDrawX(100);
        baseImage.setDrawY(100);
        baseImage.setHighlitColor(this.controller.getTgPanel().getFontColor());
        baseImage.setNodeDrawingType("image");
        imageArray.add(baseImage);

        // medium display nodes
        String[] mediumList = {"agent", "location", "action", "knowledge",
                "event", "organization", "resource", "FOG Groups"};
        // mCount is the column and wraps after three, and nCount is the row, so the 8 nodes fill a
        // 3-wide grid at 50-pixel spacing: "knowledge" (4th) lands at (50,100) and "FOG Groups"
        // (8th) lands at (100,150).
        int mCount = 0;
        int nCount = 0;
        for (String m : mediumList) {
            TGNode medNode = new TGNode("", "", m);
            medNode.setDrawX(50 * (mCount + 1));
            medNode.setDrawY((nCount + 1) * 50);
            medNode.setNodeDrawingType("medium");
            medNode.setHighlitColor(this.controller.getTgPanel().getFontColor());
            mediumArray.add(medNode);

            mCount++;
            if (mCount > 2) {
                mCount = 0;
                nCount ++;
            }
        }
        // large nodes
        String[] largeList = {"agent", "knowledge", "resource", "task"};
        // A 2x2 grid at 100-pixel spacing: agent (50,50), knowledge (150,50), resource (50,150),
        // task (150,150), all inside the 200x200 preview rectangle.
        int half = 0;
        int third = 0;
        for (String lg : largeList) {
            TGNode largeNode = new TGNode("", "", lg);
            largeNode.setDrawX((half * 100) + 50);
            largeNode.setDrawY((third * 100) + 50);
            largeNode.setNodeDrawingType("large");
            largeNode.setHighlitColor(this.controller.getTgPanel().getFontColor());
            largeArray.add(largeNode);

            half++;
            if (half > 1) {
                half = 0;
                third ++;
            }
        }
    }

    private void initializePaint() {
        this.paintPanel = new JPanel() {
            @Override
            public void paint(Graphics g) {
                // Sample nodes are drawn first and super.paint then draws the border and children
                // on top; because the panel is non-opaque, super.paint does not fill over the
                // custom drawing.
                paintPanel(g);
                super.paint(g);
            }
        };
        this.paintPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                checkForNodesetClicks(e);
            }
        });
        this.paintPanel.setOpaque(false);
        this.paintPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        this.paintPanel.setSize(366, 200);
        this.paintPanel.setPreferredSize(new Dimension(366, 250));

        // Image panel and selector
        this.imagePanel = new JPanel();
        this.imagePanel.setOpaque(false);
        // Starts hidden; RadioListener swaps it with paintPanel when the image style is chosen.
        this.imagePanel.setBorder(new TitledBorder("2. Select an image)"));
        // get the image panel
        JPanel uiPanel = this.ic.getMainPanel();
        uiPanel.setSize(366, 200);
        uiPanel.setPreferredSize(new Dimension(250, 200));
        uiPanel.add(new JPanel(), BorderLayout.SOUTH);
        this.imagePanel.add(uiPanel);
        this.imagePanel.setVisible(false);
    }

    private void initializeDisplayTop() {
        // get the display options
        JPanel wrapperPanel = initializeDisplayOptions();
        wrapperPanel.setBorder(new TitledBorder("1. Select a Style"));
        wrapperPanel.setPreferredSize(new Dimension(175, 250));
        wrapperPanel.setMaximumSize(new Dimension(175, 250));
        wrapperPanel.setMinimumSize(new Dimension(175, 250));

        // Replaces the empty border set in initializePaint.
        this.paintPanel.setBorder(new TitledBorder("2. Select a Shape (Optional)"));
        Box topBox = Box.createHorizontalBox();
        topBox.add(wrapperPanel);
        topBox.add(this.paintPanel);
        topBox.add(this.imagePanel);

        // explainer text
        JLabel topLabel = new JLabel("Use this to change the appearance of nodes by selecting a style, selecting");
        topLabel = new JLabel(" a shape, and then selecting which nodes you want to reshape");

        //add to the top panel in the box layout
        JPanel topPanelBox = new JPanel();
        topPanelBox.setLayout(new BorderLayout());
        topPanelBox.setBorder(new EmptyBorder(10, 10, 10, 10));
        topPanelBox.add(topBox);

        add(topPanelBox, BorderLayout.NORTH);
    }

    private void checkForNodesetClicks(MouseEvent e) {
        // Converts the click into sample-node coordinates by subtracting the offset from the last
        // paint. Every node in the current list has its selection flag updated. A click that
        // misses every node deselects them all but leaves currentStyle unchanged, and if several
        // nodes contain the point, the last one wins.
        Point p = e.getPoint();
        p.x = p.x - this.x;
        p.y = p.y - this.y;
        List<TGNode> nodes = getNodeList();
        for (TGNode n : nodes) {
            if (n.containsPoint(p)) {
                n.setCurrentlySelected(true);

                // remember the clicked node as the chosen style
                this.currentStyle = n;
            } else {
                n.setCurrentlySelected(false);
            }
        }
        this.paintPanel.repaint();
        this.getThis().validate();
        this.getThis().repaint();
    }

    /**
     * The action commands equal the drawingType strings used by getNodeList and run. Note the
     * label mismatch: "medium" is shown as "Small Shape" and "small" is shown as "Spot".
     */
    private JPanel initializeDisplayOptions() {
        Box vert = Box.createVerticalBox();
        this.largeNodeStyle = new JRadioButton("Large Shape Node Style");
        this.mediumNodeStyle = new JRadioButton("Small Shape Node Style");
        this.smallNodeStyle = new JRadioButton("Spot Node Style");
        this.imageNodeStyle = new JRadioButton("Image Node Style");
        vert.add(this.smallNodeStyle);
        vert.add(this.mediumNodeStyle);
        vert.add(this.largeNodeStyle);
        vert.add(this.imageNodeStyle);
        this.smallNodeStyle.setSelected(true);

        this.largeNodeStyle.addActionListener(this.myListener);
        this.largeNodeStyle.setActionCommand("large");
        this.mediumNodeStyle.addActionListener(this.myListener);
        this.mediumNodeStyle.setActionCommand("medium");
        this.smallNodeStyle.addActionListener(this.myListener);
        this.smallNodeStyle.setActionCommand("small");
        this.imageNodeStyle.addActionListener(this.myListener);
        this.imageNodeStyle.setActionCommand("image");

        ButtonGroup bg1 = new ButtonGroup();
        bg1.add(this.imageNodeStyle);
        bg1.add(this.largeNodeStyle);
        bg1.add(this.mediumNodeStyle);
        bg1.add(this.smallNodeStyle);

        Box imageBox = Box.createVerticalBox();
        // The button is borrowed from the IconChooser and stays hidden until the image style is
        // selected.
        this.imageButton = this.ic.newImage;
        this.warning = new JLabel("<html>Warning: May result<BR>in slower performance");
        this.imageButton.setVisible(false);
        this.warning.setVisible(false);
        imageBox.add(Box.createVerticalStrut(25));
        imageBox.add(vert);
        imageBox.add(Box.createVerticalStrut(5));
        imageBox.add(this.imageButton);
        imageBox.add(Box.createVerticalStrut(5));
        imageBox.add(this.warning);
        imageBox.add(Box.createVerticalGlue());
        JPanel wrapper = new JPanel();
        wrapper.add(imageBox);
        return wrapper;
    }

    private void initializeDisplayNodeSelector(VisualizerFrame vf) {
        // The selector's key-set model holds the nodes the user chooses; run and save read it
        // through keySetModel.
        this.nodeSelector = KeySetVisualizerController.createSelectorComponentForVisualizer(vf.getController(), this);
        this.keySetController = new KeySetVisualizerController(
                this.nodeSelector.getKeySetModel(),
                vf.getController());
        this.keySetModel = this.nodeSelector.getKeySetModel();
        // The cast assumes the selector is a NodeSelectorDialogComponent and throws
        // ClassCastException otherwise; removing its south panel leaves this dialog's own button
        // row, added at BorderLayout.SOUTH, as the only one.
        NodeSelectorDialogComponent dialog = (NodeSelectorDialogComponent) this.nodeSelector;
        dialog.removeSouthPanel();
        this.centerPanel = new JPanel();
        this.centerPanel.setLayout(new BorderLayout());
        this.centerPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        JPanel holder = WindowUtils.alignLeft(this.nodeSelector);
        this.centerPanel.add(holder, BorderLayout.CENTER);
        this.centerPanel.setBorder(new TitledBorder("3. Select Nodes to Re-Shape"));
        add(this.centerPanel, BorderLayout.CENTER);
    }

    private void initializeButtonPanel() {
        Box panel = Box.createHorizontalBox();
        panel.setBorder(new EmptyBorder(5,5,5,5));
        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                toggle(false);
            }
        });
        JButton apply = new JButton("Apply Changes");
        apply.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                run();
            }
        });
        JButton load = new JButton("Load Changes");
        load.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                load();
            }
        });

        Box btnPanel = Box.createHorizontalBox();
        Box btnPanel2 = Box.createHorizontalBox();
        btnPanel.add(apply);
        btnPanel.add(load);
        btnPanel2.add(closeButton);
        panel.add(WindowUtils.wrapLeft(btnPanel));
        panel.add(WindowUtils.wrapRight(btnPanel2));

        add(panel, BorderLayout.SOUTH);
    }

    /**
     * Any value other than small, medium or image falls through to the large list.
     */
    private List<TGNode> getNodeList() {
        if (this.drawingType.compareTo("small") == 0) {
            return smallArray;
        } else if (this.drawingType.compareTo("medium") == 0) {
            return mediumArray;
        } else if (this.drawingType.compareTo("image") == 0) {
            return imageArray;
        } else {
            return largeArray;
        }
    }

    private void paintPanel(Graphics g) {
        // calculate the starting point
        g.setColor(this.controller.getFrame().getTgPanel().getBackgroundColor());
        int width = 200;
        this.x = this.paintPanel.getWidth();
        this.x = (this.x / 2) - (width / 2);
        this.y = 20;
        g.fillRect(x, y, width, 200);
        List<TGNode> list = getNodeList();
        for (TGNode n : list) {
            // Each node is shifted by the offset only while it is painted and then restored, so
            // stored coordinates stay relative and the offset can follow the panel width.
            double storex = n.getDrawX();
            double storey = n.getDrawY();

            // do the adjusting
            n.setDrawX(n.getDrawX() + this.x);
            n.setDrawY(n.getDrawY() + this.y);
            n.paint(g, null);
            n.setDrawX(storex);
            n.setDrawY(storey);
        }
    }

    /**
     * Walks the key-set item indices, maps each to its TGNode, and records the node's renderer
     * type and shape key on the OrgNode. The values are updated if "Drawing Type" already exists
     * and added otherwise. The preference key is the meta-network id followed by "hasNodeShapes".
     */
    private void save() {
        // node attribute information (drawing type, and which shape)
        // saved to node attributes as "Drawing Type", "Node Shape"
        List<Integer> list = this.keySetModel.getKeySetItems();
        for (Integer i: list) {
            TGNode n = this.controller.getTGNode(this.keySetModel.getItemAsOrgNode(i));
            OrgNode node = n.getOrgNode();
            if (node.getProperty("Drawing Type") != null) {
                node.getProperty("Drawing Type").setValue(n.getRenderer().getType());
                node.getProperty("Node Shape").setValue(n.getShapeKey());
            } else {
                node.addProperty("Drawing Type",
                        IPropertyIdentity.Type.CATEGORY_TEXT, n.getRenderer().getType());
                node.addProperty("Node Shape",
                        IPropertyIdentity.Type.CATEGORY_TEXT, n.getShapeKey());
            }
        }
        // save the information to preferences
        String id = this.controller.getCurrentMetaMatrix().getId() + "hasNodeShapes";
        this.pmodel.setBooleanValue(id, true);
    }

    private void load() {
        // flag the meta-network as having node shapes, then apply them
        String id = this.controller.getCurrentMetaMatrix().getId() + "hasNodeShapes";
        this.pmodel.setBooleanValue(id, true);
        // Sets the same preference flag that save sets, then asks the controller to apply stored
        // shapes and repaints the graph.
        this.controller.enforceNodeShapes();
        this.controller.getTgPanel().repaint();
    }

    private void run() {
        List<OrgNode> nodes = this.keySetModel.getSelectedOrgNodes();

        // lnr stays null when no sample was clicked; for the large and medium styles, that clears
        // the node's custom shape.
        AbstractNodeRenderer lnr = null;
        if (this.currentStyle != null) {
            lnr = this.currentStyle.getRenderer();
        }
        for (OrgNode n : nodes) {
            // apply style to nodes

            TGNode tgn = this.controller.getTGNode(n);
            if (this.drawingType.compareTo("large") == 0) {
                if (lnr == null) {
                    tgn.setLargeNodeShape(null);         
                } else {
                    // The cast relies on currentStyle coming from the large list, which holds
                    // because currentStyle is cleared on every style change and set only from
                    // getNodeList.
                    LargeNodeRenderer lg = (LargeNodeRenderer)lnr;
                    // The shape key is derived from the sample's node type through Defaults, so
                    // save can record which shape was used.
                    tgn.setShapeKey(Defaults.getLShapeKey(this.currentStyle.getNodeType()));
                    tgn.setLargeNodeShape(lg.getShape());
                }
            } else if (this.drawingType.compareTo("medium") == 0) {
                if ( lnr == null ) {
                    tgn.setMediumNodeShape(null);
                } else {
                    MediumNodeRenderer mg = (MediumNodeRenderer) lnr;
                    tgn.setShapeKey(Defaults.getMShapeKey(this.currentStyle.getNodeType()));
                    tgn.setMediumNodeShape(mg.getShape());
                }
            } else if (this.drawingType.compareTo("image") == 0) {
                // The shape key is set before the check, so if no image is chosen, the warning and
                // return leave earlier nodes in the loop already changed and skip save and the
                // repaint.
                tgn.setShapeKey("image");
                TGNode focus = this.ic.getClickedNode();
                if (focus == null) {
                    JOptionPane.showMessageDialog(this,
                            "Please select an image for your node(s)", "No Image Warning", JOptionPane.WARNING_MESSAGE);
                    return;
                }
                this.ic.processNode(tgn, focus);
            }
            tgn.setNodeDrawingType("small");
            tgn.setNodeDrawingType(this.drawingType);
        }
        save();
        // Repaint so the graph shows the new shapes at once.
        this.controller.getTgPanel().repaint();
    }

    private void loadImage(TGNode node) {
        String filename = this.controller.getCurrentMetaMatrix().getFileName();
        String id = this.controller.getCurrentMetaMatrix().getId();
        String rec = this.currentFile.getName();
        
        this.controller.getCurrentMetaMatrix().addImageToCopy(this.currentFile.getAbsolutePath());

        if (node.getOrgNode().getProperty("Image") != null) {
            node.getOrgNode().getProperty("Image").setValue(rec);
        } else {
            node.getOrgNode().addProperty("Image", IPropertyIdentity.Type.CATEGORY_TEXT, rec);
        }

        // add in the image type information
        if (node.getOrgNode().getProperty("Image Type") != null){
            node.getOrgNode().getProperty("Image Type").setValue("Custom");
        } else {
            node.getOrgNode().addProperty("Image Type", IPropertyIdentity.Type.CATEGORY_TEXT, "Custom");
        }
    }

    @Override
    protected void setDefaultBounds() {
        setBounds(120, 130, 500, 800);
    }

    @Override
    public void setVisible(boolean visible) {
        // Runs on both show and hide, clearing the key-set selection and reinitialising the
        // selector so earlier picks do not carry over.
        this.keySetModel.removeAll();
        this.nodeSelector.initialize();
        super.setVisible(visible);
    }

    class RadioListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // The action command becomes the drawing type. currentStyle is cleared so a shape from
            // a different list is never applied with a mismatched renderer cast in run.
            drawingType = e.getActionCommand();
            currentStyle = null;

            if (drawingType.compareTo("image") == 0) {
                paintPanel.setVisible(false);
                imagePanel.setVisible(true);
                imageButton.setVisible(true);
                warning.setVisible(true);
            } else {
                paintPanel.setVisible(true);
                imagePanel.setVisible(false);
                imageButton.setVisible(false);
                warning.setVisible(false);
            }
            paintPanel.repaint();
        }
    }

    private NodeShaperDialog getThis() {
        return this;
    }
}
