/*
 * Builds a non-modal dialog for reshaping graph nodes: the user picks a drawing style, optionally
 * clicks a sample shape, selects nodes, and applies. The radio buttons set drawingType, which
 * chooses one of four sample lists drawn in paintPanel; a mouse press there sets currentStyle.
 * run() copies currentStyle's renderer shape and shape key onto each selected node, then save()
 * writes "Drawing Type" and "Node Shape" properties and sets a per-meta-matrix preference flag
 * that load() also sets before asking the controller to enforce shapes. Click hit-testing reads
 * the x/y offset written during painting, so it depends on a prior paint.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeItem;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorDialogComponent;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorTabbedComponent;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.IKeySetSelectionListener;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetItem;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.OrgNode;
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

public class NodeShaperDialog extends CasosDialog implements IKeySetSelectionListener {
    private VisualizerController controller;
    private PreferencesModel pmodel;
    private NodeSelectorTabbedComponent nodeSelector;
    private KeySetVisualizerController keySetController;
    private KeySetNodeModel keySetModel;
    private JPanel centerPanel;
    private JPanel paintPanel;
    private JPanel imagePanel;
    private IconChooser ic;
    /**
     * Sample nodes per style, with draw coordinates relative to the sample box; paintPanel()
     * shifts them by x/y only while painting.
     */
    private List<TGNode> smallArray = new ArrayList<TGNode>();
    private List<TGNode> mediumArray = new ArrayList<TGNode>();
    private List<TGNode> largeArray = new ArrayList<TGNode>();
    private List<TGNode> imageArray = new ArrayList<TGNode>();
    private JRadioButton largeNodeStyle;
    private JRadioButton mediumNodeStyle;
    private JRadioButton smallNodeStyle;
    private JRadioButton imageNodeStyle;
    private RadioListener myListener = null;
    /**
     * Sample node last clicked in the current style's list; null means no shape was chosen, which
     * run() treats as clearing the shape for large and medium styles.
     */
    private TGNode currentStyle;
    private JButton imageButton;
    private JLabel warning;
    /**
     * Always one of the radio action commands "small", "medium", "large" or "image", which
     * getNodeList() and run() compare against.
     */
    private String drawingType;
    /**
     * Top-left corner of the sample box inside paintPanel, written by paintPanel() and subtracted
     * from click points in checkForNodesetClicks().
     */
    private int x;
    private int y;
    private File currentFile;

    public NodeShaperDialog(VisualizerFrame frame, PreferencesModel pmodel) {
        super(frame, false, pmodel);
        this.pmodel = pmodel;

        controller = frame.getController();
        // Must be set before setupDisplayNodes(), which gives the small sample node this drawing
        // type.
        drawingType = "small";

        myListener = new RadioListener();

        setTitle("Node Shaper");

        this.setLayout(new BorderLayout());
        // Created before the panels are built, because initializePaint() uses its main panel and
        // initializeDisplayOptions() uses its newImage button.
        ic = IconChooser.getAChooser(controller.getFrame(), controller.getPreferencesModel());

        setupDisplayNodes();
        // Must run before initializeDisplayTop(), which adds paintPanel and imagePanel and
        // re-borders paintPanel.
        initializePaint();

        initializeDisplayTop();
        initializeDisplayNodeSelector(frame);

        initializeButtonPanel();
    }


    /**
     * The small and image lists each get one node at (100,100). Medium nodes form a 3-column grid
     * on 50 px steps from (50,50): the fifth entry, "event", lands at column 1 row 1, i.e.
     * (100,100), and the eight entries fill rows at y 50, 100 and 150. Large nodes form a 2-column
     * grid on 100 px steps: agent (50,50), knowledge (150,50), resource (50,150), task (150,150).
     */
    private void setupDisplayNodes() {
        TGNode sNode = new TGNode("", "", "role");
        sNode.setDrawX(100);
        sNode.setDrawY(100);
        sNode.setHighlitColor(controller.getTgPanel().getFontColor());
        sNode.setNodeDrawingType(drawingType);
        smallArray.add(sNode);

        sNode = new TGNode("", "", "role");
        sNode.setDrawX(100);
        sNode.setDrawY(100);
        sNode.setHighlitColor(controller.getTgPanel().getFontColor());
        sNode.setNodeDrawingType("image");
        imageArray.add(sNode);


        String[] mediumList = {"agent", "location", "action", "knowledge", "event", "organization", "resource", "FOG Groups"};
        int mediumListX = 0;
        int mediumListY = 0;

        for (String s : mediumList) {
            TGNode mNode = new TGNode("", "", s);
            mNode.setDrawX(((mediumListX + 1) * 50));
            mNode.setDrawY(((mediumListY + 1) * 50));
            mNode.setNodeDrawingType("medium");
            mNode.setHighlitColor(controller.getTgPanel().getFontColor());
            mediumArray.add(mNode);

            mediumListX++;
            // Wrap after the third column.
            if (mediumListX > 2) {
                mediumListX = 0;
                mediumListY++;
            }
        }

        String[] largeList = {"agent", "knowledge", "resource", "task"};
        int listX = 0;
        int listY = 0;

        for (String s : largeList) {
            TGNode lNode = new TGNode("", "", s);
            lNode.setDrawX((listX * 100) + 50);
            lNode.setDrawY((listY * 100) + 50);
            lNode.setNodeDrawingType("large");
            lNode.setHighlitColor(controller.getTgPanel().getFontColor());
            largeArray.add(lNode);

            listX++;
            // Wrap after the second column.
            if (listX > 1) {
                listX = 0;
                listY++;
            }
        }
    }

    private void initializePaint() {
        paintPanel = new JPanel() {
            // The sample box is painted first; because the panel is non-opaque, super.paint does
            // not fill its background over it, and the border and children draw on top.
            public void paint(Graphics g) {
                paintPanel(g);
                super.paint(g);
            }
        };
        // Mouse presses pick a sample node as the shape to apply.
        paintPanel.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                checkForNodesetClicks(e);
            }
        });


        paintPanel.setOpaque(false);
        paintPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        paintPanel.setSize(366, 200);
        paintPanel.setPreferredSize(new Dimension(366, 250));

        imagePanel = new JPanel();
        imagePanel.setOpaque(false);
        imagePanel.setBorder(new TitledBorder("2. Select an image)"));

        JPanel icPanel = ic.getMainPanel();
        icPanel.setSize(366, 200);
        icPanel.setPreferredSize(new Dimension(250, 200));
        JPanel wrapperHelp = new JPanel();
        icPanel.add(wrapperHelp, BorderLayout.SOUTH);

        imagePanel.add(icPanel);

        // Shown only while the image style is selected; RadioListener swaps it with paintPanel.
        imagePanel.setVisible(false);
    }

    private void initializeDisplayTop() {
        JPanel displayOptions = initializeDisplayOptions();
        displayOptions.setBorder(new TitledBorder("1. Select a Style"));

        displayOptions.setPreferredSize(new Dimension(175, 250));
        displayOptions.setMaximumSize(new Dimension(175, 250));
        displayOptions.setMinimumSize(new Dimension(175, 250));

        // Replaces the empty border set in initializePaint().
        paintPanel.setBorder(new TitledBorder("2. Select a Shape (Optional)"));

        Box horizontal = Box.createHorizontalBox();
        horizontal.add(displayOptions);
        horizontal.add(paintPanel);
        // Both panels share this row; only one is visible at a time.
        horizontal.add(imagePanel);


        JLabel instructions = new JLabel("Use this to change the appearance of nodes by selecting a style, selecting");
        JLabel instructions2 = new JLabel(" a shape, and then selecting which nodes you want to reshape");

        //Make and add the north wrapper
        JPanel northwrapper = new JPanel();
        northwrapper.setLayout(new BorderLayout());
        northwrapper.setBorder(new EmptyBorder(10, 10, 10, 10));

        northwrapper.add(horizontal);
        add(northwrapper, BorderLayout.NORTH);
    }

    /**
     * Converts the click into sample-box coordinates with the offset from the last paint, then
     * highlights every node that contains the point and clears the rest. If several nodes contain
     * it, the last one in the list becomes currentStyle; a click that hits no node clears every
     * highlight but leaves currentStyle as it was.
     */
    private void checkForNodesetClicks(MouseEvent e) {
        Point p = e.getPoint();
        p.x = p.x - x;
        p.y = p.y - y;

        for (TGNode sNode : getNodeList()) {
            if (sNode.containsPoint(p)) {
                sNode.setCurrentlySelected(true);
                currentStyle = sNode;
            } else {
                sNode.setCurrentlySelected(false);
            }
        }

        paintPanel.repaint();
        getThis().validate();
        getThis().repaint();
    }

    /**
     * Action commands are the drawingType strings; the labels do not match them one to one: "Small
     * Shape" maps to "medium" and "Spot" maps to "small". The ButtonGroup keeps exactly one style
     * selected, starting with "small" to match the constructor's drawingType.
     */
    private JPanel initializeDisplayOptions() {
        Box b = Box.createVerticalBox();
        largeNodeStyle = new JRadioButton("Large Shape Node Style");
        mediumNodeStyle = new JRadioButton("Small Shape Node Style");
        smallNodeStyle = new JRadioButton("Spot Node Style");
        imageNodeStyle = new JRadioButton("Image Node Style");

        b.add(smallNodeStyle);
        b.add(mediumNodeStyle);
        b.add(largeNodeStyle);
        b.add(imageNodeStyle);

        smallNodeStyle.setSelected(true);

        largeNodeStyle.addActionListener(myListener);
        largeNodeStyle.setActionCommand("large");

        mediumNodeStyle.addActionListener(myListener);
        mediumNodeStyle.setActionCommand("medium");

        smallNodeStyle.addActionListener(myListener);
        smallNodeStyle.setActionCommand("small");

        imageNodeStyle.addActionListener(myListener);
        imageNodeStyle.setActionCommand("image");

        ButtonGroup tempButtonGroup = new ButtonGroup();
        tempButtonGroup.add(imageNodeStyle);
        tempButtonGroup.add(largeNodeStyle);
        tempButtonGroup.add(mediumNodeStyle);
        tempButtonGroup.add(smallNodeStyle);

        Box subBox = Box.createVerticalBox();
        // The image button belongs to the IconChooser; it and the warning are hidden until the
        // image style is chosen.
        imageButton = ic.newImage;

        warning = new JLabel("<html>Warning: May result<BR>in slower performance");
        imageButton.setVisible(false);
        warning.setVisible(false);

        subBox.add(Box.createVerticalStrut(25));
        subBox.add(b);
        subBox.add(Box.createVerticalStrut(5));
        subBox.add(imageButton);
        subBox.add(Box.createVerticalStrut(5));
        subBox.add(warning);
        subBox.add(Box.createVerticalGlue());

        JPanel wrapper = new JPanel();
        wrapper.add(subBox);
        return wrapper;

    }

    private void initializeDisplayNodeSelector(VisualizerFrame f) {
        // The selector's key set model supplies both the selected items used by run() and the full
        // item list saved by save().
        nodeSelector = KeySetVisualizerController.createSelectorComponentForVisualizer(f.getController(), this);
        keySetController = (KeySetVisualizerController) nodeSelector.getKeySetController();
        keySetModel = nodeSelector.getKeySetModel();
        keySetModel.addKeySetSelectionListener(this);

        ((NodeSelectorDialogComponent) nodeSelector).removeSouthPanel();

        centerPanel = new JPanel();
        centerPanel.setLayout(new BorderLayout());
        centerPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        centerPanel.add(WindowUtils.alignLeft(nodeSelector), BorderLayout.CENTER);

        centerPanel.setBorder(new TitledBorder("3. Select Nodes to Re-Shape"));
        this.add(centerPanel, BorderLayout.CENTER);
    }

    /**
     * Build the button panel (Apply Changes, Load Changes, Close).
     */
    private void initializeButtonPanel() {
        Box buttonPanel = Box.createHorizontalBox();
        buttonPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        JButton cancel = new JButton("Close");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                toggle(false);
            }
        });

        final JButton run = new JButton("Apply Changes");
        run.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                run();
            }
        });

        final JButton load = new JButton("Load Changes");
        load.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                load();
            }
        });

        Box leftButtonBox = Box.createHorizontalBox();
        Box rightButtonBox = Box.createHorizontalBox();
        leftButtonBox.add(run);
        leftButtonBox.add(load);
        rightButtonBox.add(cancel);
        buttonPanel.add(WindowUtils.wrapLeft(leftButtonBox));
        buttonPanel.add(WindowUtils.wrapRight(rightButtonBox));
        this.add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Any drawingType other than "small", "medium" or "image" falls through to the large list.
     */
    private List<TGNode> getNodeList() {
        if (drawingType.compareTo("small") == 0) {
            return smallArray;
        }
        if (drawingType.compareTo("medium") == 0) {
            return mediumArray;
        }
        if (drawingType.compareTo("image") == 0) {
            return imageArray;
        }
        return largeArray;
    }

    /**
     * Centres a 200 px wide box horizontally at a fixed top of 20: with a panel width of 366, x =
     * 183 - 100 = 83. Each node is shifted by (x, y), painted, then restored, so stored
     * coordinates stay box-relative for hit-testing.
     */
    private void paintPanel(Graphics g) {
        g.setColor(controller.getFrame().getTgPanel().getBackgroundColor());
        int sizew = 200;

        x = paintPanel.getWidth();
        x = (x / 2) - (sizew / 2);
        y = 20;

        g.fillRect(x, y, sizew, 200);

        for (TGNode sNode : getNodeList()) {
            double currentx = sNode.getDrawX();
            double currenty = sNode.getDrawY();

            sNode.setDrawX(sNode.getDrawX() + x);
            sNode.setDrawY(sNode.getDrawY() + y);

            sNode.paint(g, null);

            sNode.setDrawX(currentx);
            sNode.setDrawY(currenty);
        }
    }

    /**
     * Walks every item in the key set model, not only the selected ones, and stores each node's
     * current renderer type and shape key, updating the properties when "Drawing Type" already
     * exists and adding both otherwise.
     */
    private void save() {
        for (KeySetNodeItem item : keySetModel.getKeySetItems()) {
            TGNode currentNode = controller.getTGNode((OrgNode) item.getObject());
            OrgNode n = currentNode.getOrgNode();
            if (n.getProperty("Drawing Type") != null) {
                n.getProperty("Drawing Type").setValue(currentNode.getRenderer().getType());
                n.getProperty("Node Shape").setValue(currentNode.getShapeKey());
            } else {
                n.addProperty("Drawing Type", "string", currentNode.getRenderer().getType());
                n.addProperty("Node Shape", "string", currentNode.getShapeKey());
            }
        }
        // The preference key is the meta-matrix id followed by "hasNodeShapes", so the flag is
        // kept per meta-matrix.
        String title = controller.getCurrentMetaMatrix().getId() + "hasNodeShapes";
        pmodel.setBooleanValue(title, true);
    }

    /**
     * Reuses the same preference key as save(), then lets the controller reapply the stored shapes
     * and repaints the graph.
     */
    private void load() {
        String title = controller.getCurrentMetaMatrix().getId() + "hasNodeShapes";
        pmodel.setBooleanValue(title, true);
        controller.enforceNodeShapes();
        controller.getTgPanel().repaint();
    }

    /**
     * Applies the chosen style to each selected node: large and medium copy the sample renderer's
     * shape and a shape key looked up from the sample's node type, or clear the shape when no
     * sample was clicked; image needs a node picked in the IconChooser; small only changes the
     * drawing type. Results are then saved and the graph repainted.
     */
    private void run() {
        AbstractNodeRenderer effect = null;
        List<KeySetNodeItem> nodes = keySetModel.getSelectedItems();

        if (currentStyle != null) {
            effect = currentStyle.getRenderer();
        }


        for (KeySetNodeItem item : nodes) {
            TGNode currentNode = controller.getTGNode((OrgNode) item.getObject());
            if (drawingType.compareTo("large") == 0) {
                if (effect == null) {
                    currentNode.setLargeNodeShape(null);
                } else {
                    // The cast relies on large sample nodes being drawn with a LargeNodeRenderer,
                    // which holds while currentStyle comes from largeArray.
                    LargeNodeRenderer newEffect = (LargeNodeRenderer) effect;
                    currentNode.setShapeKey(Defaults.getLShapeKey(currentStyle.getNodeType()));
                    currentNode.setLargeNodeShape(newEffect.getShape());
                }
            } else if (drawingType.compareTo("medium") == 0) {
                if (effect == null) {
                    currentNode.setMediumNodeShape(null);
                } else {
                    MediumNodeRenderer newEffect = (MediumNodeRenderer) effect;
                    currentNode.setShapeKey(Defaults.getMShapeKey(currentStyle.getNodeType()));                    
                    currentNode.setMediumNodeShape(newEffect.getShape());
                }
            } else if (drawingType.compareTo("image") == 0) {
                currentNode.setShapeKey("image");
                TGNode imNode = ic.getClickedNode();
                // With no image picked, a warning is shown and the method returns before save()
                // and the repaint.
                if (imNode == null) {
                    JOptionPane.showMessageDialog(this, "Please select an image for your node(s)", "No Image Warning",
                            JOptionPane.WARNING_MESSAGE);
                    return;
                } else {
                    ic.processNode(currentNode, imNode);
                }
            }
            currentNode.setNodeDrawingType("small");
            currentNode.setNodeDrawingType(drawingType);
        }

        save();
        controller.getTgPanel().repaint();
    }


    private void loadImage(TGNode node) {
        String meta = controller.getCurrentMetaMatrix().getFileName();
        String title = controller.getCurrentMetaMatrix().getId();
        String file = currentFile.getName();


        controller.getCurrentMetaMatrix().addImageToCopy(currentFile.getAbsolutePath());


        if (node.getOrgNode().getProperty("Image") != null) {
            node.getOrgNode().getProperty("Image").setValue(file);
        } else {
            node.getOrgNode().addProperty("Image", "string", file);
        }

        if (node.getOrgNode().getProperty("Image Type") != null) {
            node.getOrgNode().getProperty("Image Type").setValue("Custom");
        } else {
            node.getOrgNode().addProperty("Image Type", "string", "Custom");
        }
    }


    @Override
    protected void setDefaultBounds() {
        setBounds(120, 130, 500, 800);
    }

    /**
     * Clears the model and resets the node selector, then changes the visibility.
     *
     * @param visible true if visibility is changing to visible
     */
    public void setVisible(final boolean visible) {
        keySetModel.removeAll();
        nodeSelector.resetGrid();
        super.setVisible(visible);
    }

    @Override
    public void keySetSelectionPerformed(KeySetItem keySetItem) {
        keySetModel.removeKeySetSelectionListener(this);
        keySetModel.addKeySetSelectionListener(this);


    }

    private NodeShaperDialog getThis() {
        return this;
    }

    /**
     * Switching style clears currentStyle so a shape from another style's list is never applied,
     * and swaps the sample panel for the image chooser when "image" is chosen.
     */
    class RadioListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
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


}
