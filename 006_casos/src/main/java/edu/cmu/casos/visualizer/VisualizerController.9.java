package edu.cmu.casos.visualizer;
import edu.cmu.casos.draft.views.ViewModelChangeListener;
import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.OraGIS;
import edu.cmu.casos.gui.controls.ToggleablePanel;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.OraFileFormat;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.util.trace;
import edu.cmu.casos.visualizer.dialogs.NodeLinkFinderDialog;
import edu.cmu.casos.visualizer.dialogs.UniversalLegendAdaptor;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachNode;
import edu.cmu.casos.visualizer.touchgraph.graphelements.VisibleLocality;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import edu.cmu.casos.wordcloud.WordCloudFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Visualizer controller for TouchGraph nodes and edges. It handles the label, title, image,
 * comment and curve menus, drag-and-drop of images and DynetML files, and loading meta-networks
 * into the canvas.
 */
public class VisualizerController extends DrawableController<TGNode, TGEdge> implements ViewModelChangeListener,
        UniversalLegendAdaptor {

    /**
     * Starts as Default. Only labelCenterMenu changes it here, and painting code reads it through
     * getLabelStyle.
     */
    private LabelStyle labelstyle = LabelStyle.Default;
    public enum LabelStyle{
        Default, Center, Top, Bottom, Right, Left
    };

    public LabelStyle getLabelStyle() {
        return labelstyle;
    }

    private TouchgraphCanvas tgPanel;
    private VisibleLocality visibleLocality;

    private Font commentFont;

    /**
     * This map is handed out directly by getIconImageList, so callers share and change this one
     * instance.
     */
    private final HashMap<String, BufferedImage> iconImageList = new HashMap<String, BufferedImage>();

    /**
     * For loading in the images.
     */
    private boolean imagesuccess = false;

    /**
     * The current color of comments
     */
    private Color currentCommentColor = Color.blue;

    /**
     * saves the previous comment color (see color choose dialog)
     */
    private Color oldColor = Color.BLUE;

    /**
     * Clears the other label items so only Center stays checked, then repaints so the new style is
     * used at once.
     */
    public void labelCenterMenu(){
        frame.getMenuManager().labelLeftMenu.setSelected(false);
        frame.getMenuManager().labelRightMenu.setSelected(false);
        frame.getMenuManager().labelTopMenu.setSelected(false);
        frame.getMenuManager().labelBottomMenu.setSelected(false);
        frame.getMenuManager().labelDefaultMenu.setSelected(false);
        labelstyle = LabelStyle.Center;
        repaint();
        oraController.addEventString("<Visualizer>Labels set to Center style");
    }

    /**
     * The five title items act as a radio group. Each handler clears the other four before moving
     * the caption.
     */
    public void titleTopMenu() {
        frame.getMenuManager().titleBottomMenu.setSelected(false);
        frame.getMenuManager().titleLeftMenu.setSelected(false);
        frame.getMenuManager().titleRightMenu.setSelected(false);
        frame.getMenuManager().titleCenterMenu.setSelected(false);
        tgPanel.setCaptionOrientation(TouchgraphCanvas.CaptionPosition.Top);
        oraController.addEventString("<Visualizer>Title set to Top style");
    }

    public void titleBottomMenu() {
        frame.getMenuManager().titleTopMenu.setSelected(false);
        frame.getMenuManager().titleLeftMenu.setSelected(false);
        frame.getMenuManager().titleRightMenu.setSelected(false);
        frame.getMenuManager().titleCenterMenu.setSelected(false);
        tgPanel.setCaptionOrientation(TouchgraphCanvas.CaptionPosition.Bottom);
        oraController.addEventString("<Visualizer>Title set to Bottom style");
    }

    public void titleLeftMenu() {
        frame.getMenuManager().titleTopMenu.setSelected(false);
        frame.getMenuManager().titleBottomMenu.setSelected(false);
        frame.getMenuManager().titleRightMenu.setSelected(false);
        frame.getMenuManager().titleCenterMenu.setSelected(false);
        tgPanel.setCaptionOrientation(TouchgraphCanvas.CaptionPosition.Left);
        oraController.addEventString("<Visualizer>title set to Left style");
    }

    public void titleRightMenu() {
        frame.getMenuManager().titleTopMenu.setSelected(false);
        frame.getMenuManager().titleBottomMenu.setSelected(false);
        frame.getMenuManager().titleLeftMenu.setSelected(false);
        frame.getMenuManager().titleCenterMenu.setSelected(false);
        tgPanel.setCaptionOrientation(TouchgraphCanvas.CaptionPosition.Right);
        oraController.addEventString("<Visualizer>Title set to Right style");
    }

    public void titleCenterMenu() {
        frame.getMenuManager().titleTopMenu.setSelected(false);
        frame.getMenuManager().titleBottomMenu.setSelected(false);
        frame.getMenuManager().titleLeftMenu.setSelected(false);
        frame.getMenuManager().titleRightMenu.setSelected(false);
        tgPanel.setCaptionOrientation(TouchgraphCanvas.CaptionPosition.Center);
        oraController.addEventString("<Visualizer>Title set to Center style");
    }

    public void showTitleMenu() {
        // The menu item's checked state is the only source of truth, so the title shown always
        // follows the checkbox.
        boolean enabled = frame.getMenuManager().showTitleMenu.isSelected();
        tgPanel.setShowTitle(enabled);
        String onOrOff = "on";
        if (!enabled) onOrOff = ("off");
        oraController.addEventString("<Visualizer>Title toggled " + onOrOff);
    }

    public void loadNodeImagesMenu() {
        List attributeTypes = getCurrentMetaMatrix().getNodesetPropertyNames();
        // A cancelled dialog returns null, which loadNodeImages treats as "do nothing".
        String name = (String) JOptionPane.showInputDialog(
                frame,
                "Select an Attribute to load images from",
                "Node Image Prompt",
                JOptionPane.PLAIN_MESSAGE,
                null,
                attributeTypes.toArray(),
                attributeTypes.get(0));
        loadNodeImages(name);
    }

    public void loadNodeImages(final String attributeName) {
        loadNodeImages(attributeName, true);
    }

    /**
     * firstLoad allows exactly one retry. The second-chance path calls back with false, so a
     * retype that still finds no images cannot loop.
     */
    private void loadNodeImages(final String attributeName, final boolean firstLoad) {
        if (attributeName == null || attributeName.equalsIgnoreCase(""))
            return;
        boolean dynamic = false;
        IPropertyContainer container;
        // The dynamic network holds the folder property unless there is none or it only emulates a
        // single meta-matrix. In those cases the meta-matrix itself is used.
        if (getCurrentMetaMatrix().getDynamicMetaMatrix() == null || getCurrentMetaMatrix().getDynamicMetaMatrix().isMetaMatrixEmulation()) {
            container = getCurrentMetaMatrix();
        } else {
            container = getCurrentMetaMatrix().getDynamicMetaMatrix();
            dynamic = true;
        }

        //If the folder property isn't found, try to set it.
        IProperty p = container.getProperty(OraConstants.IMAGE_FOLDER_PROPERTY);
        if (p == null) {
            //find where the asset folder _might_ be and set the property if found.
            File file = new File(getCurrentMetaMatrix().getFileName());
            //first option: [meta-network id] + " images"
            String assetFolderName = getCurrentMetaMatrix().getId();
            // The folder is looked up next to the network file. For a file in /data named with id
            // "net1", this checks "/data/net1 images/".
            String fullPath = file.getParent() + File.separator + assetFolderName + " images" + File.separator;
            File assetFolder = new File(fullPath);
            //If the folder is found here, set the property, if not, continue...
            if (assetFolder.exists()) {
                // Only the folder name is stored, not the full path, so the folder still resolves
                // after the network file and its folder are moved together.
                container.getOrCreateProperty(OraConstants.IMAGE_FOLDER_PROPERTY).setValue(assetFolderName+" images");
            } else {
                //Use the id of the dynamic network if we are visualizing a Dynamic MetaMatrix
                String idOfMetaOrDynamic;
                if (dynamic) {
                    idOfMetaOrDynamic = getCurrentMetaMatrix().getDynamicMetaMatrix().getId();
                } else {
                    idOfMetaOrDynamic = getCurrentMetaMatrix().getId();
                }
                String fullPath2 = file.getParent() + File.separator + idOfMetaOrDynamic + " images" + File.separator;

                //second option: [network id] + " images"
                File assetFolder2 = new File(fullPath2);
                if (assetFolder2.exists()) {
                    container.getOrCreateProperty(OraConstants.IMAGE_FOLDER_PROPERTY).setValue(idOfMetaOrDynamic + " images");
                } else {
                    //If not found, just set the property and be done with it.
                    container.getOrCreateProperty(OraConstants.IMAGE_FOLDER_PROPERTY).setValue(idOfMetaOrDynamic + " images");
                }
            }
        }

        //Not successful yet...
        imagesuccess = false;

        TGForEachNode nodeimageloader = new TGForEachNode() {
            public void forEachNode(TGNode n) {
                String loadresult = loadNodeImage(n, attributeName);
                // On "error" the node keeps its current drawing type. Any other result replaces
                // it.
                if (loadresult.compareTo("error") != 0) {
                    n.setNodeDrawingType("small");
                    n.setNodeDrawingType(loadresult);
                }
                // A single node that resolved to an actual image counts as success for the whole
                // load.
                if (loadresult.equalsIgnoreCase("image"))
                    imagesuccess = true;
            }
        };
        visibleLocality.forAllNodes(nodeimageloader);

        oraController.addEventString("<Visualizer>Node images loaded (where applicable)");
        if (firstLoad && !imagesuccess)
            loadNodeImagesSecondChance(attributeName, container.getProperty(OraConstants.IMAGE_FOLDER_PROPERTY));
        repaint();
    }

    private void loadNodeImagesSecondChance(final String attributeName, IProperty p) {
        final String imagefolder = p.getValue();
        final String help = "<html>The visualizer searches for images based off<br> both the attribute type and attribute values<br><br>" +
                "If the attribute is of type <b>URI</b>, <br>we treat the value as an absolute path. This <br>" +
                "is handy if the image is located on a <br>webserver or on the local machine.<br><br>" +
                "If the attribute is of type <b>Text</b> <br>or <b>Text Category</b>, it searches for the <br>" +
                "image in two places. <br><br>" +
                "The first is in ORA's own collection of node images.<br>" +
                "The second is in the meta-network's collection <br>of images. That folder, for this meta-network, is <br>" +
                "\"" + imagefolder + "\" " + "<br>This folder is in the same directory as the " +
                "<br>meta-network, and should be moved with the " +
                "<br>meta-network if you want to retain the images.</p>";

        final JPanel expando = new JPanel();
        JLabel text = new JLabel("Expand for info on how images are located.");
        expando.setLayout(new BoxLayout(expando, BoxLayout.Y_AXIS));
        expando.add(text);
        JPanel subTextPane = new JPanel();
        subTextPane.add(new JLabel(help));
        JScrollPane scrollPane = new JScrollPane(subTextPane);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        double rows[][] = {{-1, -3}, {-1, -2}};
        ToggleablePanel test = new ToggleablePanel(15, expando, scrollPane, rows);
        test.setBorder(new EmptyBorder(5, 5, 5, 5));

        JPanel imagereload = new JPanel();
        imagereload.setLayout(new BorderLayout());
        imagereload.setPreferredSize(new Dimension(400, 200));
        JLabel newlbl = new JLabel("<html>No image files detected. <br>Would you like to automatically re-type the attribute and try again?</html>");
        imagereload.add(newlbl, BorderLayout.NORTH);
        imagereload.add(test, BorderLayout.CENTER);
        int dialogButton = JOptionPane.OK_CANCEL_OPTION;
        int dialogResult = JOptionPane.showConfirmDialog(null, imagereload, "Load Node Images", dialogButton, JOptionPane.PLAIN_MESSAGE);
        // 0 is JOptionPane.OK_OPTION.
        if (dialogResult == 0) { // if the user chooses OK
            try {
                // Every nodeset whose attribute id matches, ignoring case, is flipped between URI
                // and TEXT. Any type other than URI becomes URI.
                for (Nodeset node : getCurrentMetaMatrix().getNodesets()) {
                    Collection identities = node.getPropertyIdentities();
                    for (Object p2 : identities) {
                        IPropertyIdentity id = (IPropertyIdentity) p2;
                        if (id.getId().equalsIgnoreCase(attributeName)) {
                            if (id.getType() == IPropertyIdentity.Type.URI)
                                node.changePropertyIdentity(id.getId(), id.getId(), IPropertyIdentity.Type.TEXT, id.isSingleValued());
                            else
                                node.changePropertyIdentity(id.getId(), id.getId(), IPropertyIdentity.Type.URI, id.isSingleValued());
                        }
                    }
                }
                // This retry passes false, so a second failure is not prompted for again.
                loadNodeImages(attributeName, false);
            } catch (Exception ignore) {
            }
        }
    }

    public void removeNodeImagesMenu() {
        TGForEachNode nodeimageloader = new TGForEachNode() {
            public void forEachNode(TGNode n) {
                // Drawing types fall back to the current node style, whatever the node had before
                // images were loaded.
                n.setNodeDrawingType(getNodeStyle());
            }
        };
        visibleLocality.forAllNodes(nodeimageloader);
    }

    public HashMap<String, BufferedImage> getIconImageList() {
        return iconImageList;
    }

    public void commentsFontMenu() {
        // Prompt user for a new font
        FontChooser.getCommentFont(this);
        oraController.addEventString("<Visualizer>Set Comment Font called");    }

    public void commentsColorMenu() {
        // This method changes the comment color while the dialog is still open.
        JColorChooser picker = new JColorChooser();

        // An empty panel is used so that no preview is shown.
        picker.setPreviewPanel(new JPanel());
        ColorSelectionModel model = picker.getSelectionModel();
        // new Color(int) takes only the RGB, so the saved color is a separate object that later
        // edits to the current color cannot affect.
        oldColor = new Color(currentCommentColor.getRGB());     // Keep a copy, not a reference.
        // Every selection change repaints right away, so the user sees the color live before
        // pressing OK.
        model.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent changeEvent) {
                // Updates the comment color
                ColorSelectionModel model = (ColorSelectionModel) changeEvent.getSource();
                currentCommentColor = model.getSelectedColor();

                // Updates the visualizer
                VisualizerController.this.repaint();
            }
        });
        ActionListener OkColor = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                oraController.addEventString("<Visualizer>Comments color changed");
                VisualizerController.this.repaint();
            }};

        ActionListener CancelColor = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                VisualizerController.this.repaint();
            }};

        // The dialog is modal, so this call returns only after OK or Cancel.
        JColorChooser.createDialog(getFrame(), "Select a Comment Color", true, picker, OkColor, CancelColor).setVisible(true);
    }

    public void setCommentsFont(Font f) {
        commentFont = f;
        repaint();
    }

    public Font getCommentsFont() {
        // Falls back to the frame font the first time it is needed and keeps it from then on.
        if (commentFont == null)
            commentFont = frame.getFont();
        return commentFont;
    }

    public void addDropTarget(java.awt.Component component) {
        new DropTarget(component, new VisualizerDropTargetListener(this));
    }

    public void handleDropList(List l) {
        // Each dropped item is expected to be a File. JPEG/PNG images restore a saved view,
        // DynetML files replace the graph, and anything else is only traced.
        for (Object aL : l) {
            File file = (File) aL;
            String filename = file.getPath();
            String extension = FileUtils.getExtension(filename, false);
            if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg")
                    || extension.equalsIgnoreCase("png")) {
                loadImage(file);
            } else if (OraFileFormat.getFormatForFile(filename) == OraFileFormat.DYNETML) {
                loadFile(filename);
            } else {
                trace.out("ignore: " + filename);
            }
        }
    }

    public void loadImage(File img) {
        //Now we try to see if there is a secret image message lurking inside
        BufferedImage image;

        try {
            image = ImageIO.read(img);

            // An empty message means the image carries no saved view, and nothing changes.
            String msg = Steganography.decode(image);
            if (msg.compareToIgnoreCase("")!=0) {
                // The expected token order is: count, panX, panY, zoom, then groups of four (node
                // id, x, y, color) until the end. Example: "5 10.0 20.0 3 n1 1.5 2.5 255".
                StringTokenizer st = new StringTokenizer(msg);

                //Skip the token count
                Integer.parseInt(st.nextToken());

                //Panning
                String panXstr = st.nextToken();
                String panYstr = st.nextToken();

                Double panX = Double.parseDouble(panXstr);
                Double panY = Double.parseDouble(panYstr);

                int zoomLevel = Integer.parseInt(st.nextToken());


                tgPanel.touchgraphMainPanel.getHVScroll().focusOn(panX, panY);
                tgPanel.touchgraphMainPanel.getZoomScroll().getZoomSB().setValue(zoomLevel);
                //Now that panning has been set from the image - stop the layout so the stored positions are kept
                stopLayout();

                while (st.hasMoreTokens()) {
                    String id = st.nextToken();
                    String x = st.nextToken();
                    String y = st.nextToken();
                    String color = st.nextToken();
                    TGNode node = getTGNodeByID(id);
                    node.setDrawX(Double.parseDouble(x));
                    node.setDrawY(Double.parseDouble(y));
                    // new Color(int) reads the low 24 bits as RGB and forces full alpha, so 255
                    // gives pure blue.
                    int colorvalue = Integer.parseInt(color);
                    node.setColor(new Color(colorvalue));
                    // Draw coordinates are set first. This copies them into the layout position so
                    // the next layout pass does not snap the node back.
                    tgPanel.updatePosFromDraw(node);
                }

                // The repaint is queued on the Swing event thread after the drop handling
                // finishes.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        repaint();
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void cleanVisualizerAndLoadMetaMatrix(MetaMatrix metaMatrix) {
        // Clean visualizer
        tgPanel.resetGraph();
        tgPanel.fireResetEvent();
        tgPanel.tgLayout.stop();
        String sub = "";
        if (sub.length()==0)
            frame.setTitle(metaMatrix.getId());

        // The canvas stays hidden while the new graph is built and is shown again once loading has
        // finished.
        tgPanel.setVisible(false);
        tgPanel.graphTitle = (metaMatrix.getId());

        // Load in DynetML
        visualizeMetaMatrix(metaMatrix);
        oraController.addEventString("<Visualizer>"+metaMatrix.getId()+" loaded into visualizer.");
        tgPanel.setVisible(true);
    }

    public void loadFile(final String file) {
        // Clean Before loading to make sure some memory resources are cleaned up
        tgPanel.resetGraph();
        tgPanel.fireResetEvent();
        tgPanel.tgLayout.stop();
        final File f = new File(file);

        String sub = "";
        if (sub.length()==0)
            frame.setTitle(f.getName());
        else
            frame.setTitle(f.getName() + ", Subnet=\"" + sub + "\"");
        tgPanel.setVisible(false);

        tgPanel.graphTitle = (f.getName());

        // Reads a DynetML file.
        MetaMatrix metaMatrix = null;

        try {
            // The meta-network is read from the given path. Any exception is reported to the user,
            // and this method returns before visualizing.
            metaMatrix = DynetmlImporter.readFileAsMetaMatrix(file);
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(frame, "The following error occured when opening this file: " +e.toString());
            return;
        }
        // Load in DynetML
        visualizeMetaMatrix(metaMatrix);
        oraController.addEventString("<Visualizer>"+metaMatrix.getId()+" loaded into visualizer.");
        // Preferences are reapplied only on this file path. They are not reapplied when a
        // MetaMatrix object is passed in directly.
        frame.loadPreferences();
        tgPanel.setVisible(true);
    }

    public void nodeLocatorMenu(){
        new NodeLinkFinderDialog(frame,this.getPreferencesModel(),this).setVisible(true);
    }

    public void visualizeGISMenu(){
        // Create a copy of the meta-matrix and then visualize it with the appropriate parameters
        MetaMatrix metaMatrix = getVisibleMetaMatrix(true);
        // The copy gets a fresh empty dynamic network, so the GIS view does not use the
        // visualizer's dynamic network.
        metaMatrix.setDynamicMetaMatrix(new DynamicMetaNetwork());
        GISController.GISMode mode = GISController.GISMode.DEFAULT;
        // Networks that OraGIS does not recognize as geographic are silently skipped.
        if (OraGIS.isGISMetaMatrix(metaMatrix)) {
            OraGIS.createGISVisualizer(metaMatrix, oraController, true, mode);
        }
    }

    public void visualizeWordCloudMenu(){
        // Create a copy of the meta-matrix and then visualize it
        WordCloudFrame.createWordCloud(getVisibleMetaMatrix(true),getOraController());
    }

    /**
     * Builds a nodeset-pair key such as "agent---task". With reverse set, the two ids swap places.
     */
    private String generateKey(Graph aGraph, boolean reverse){
        if(reverse){
            return aGraph.getTargetNodeset().getId()+"---"+aGraph.getSourceNodeset().getId();
        } else {
            return aGraph.getSourceNodeset().getId()+"---"+aGraph.getTargetNodeset().getId();
        }
    }

    public void curveLinksYesSquareMenu() {
        // Unchecking only repaints. Curve levels already set on edges stay as they are.
        if (!frame.getMenuManager().curveLinksYesSquareMenu.isSelected()){
            repaint();
            return;
        }

        // The three curve modes are mutually exclusive. Checking one clears the other two items.
        frame.getMenuManager().curveLinksNoSquareMenu.setSelected(false);
        frame.getMenuManager().showCurvedLinksMenu.setSelected(false);

        // Edges are grouped per graph, and each graph between a node pair gets its own curve
        // level.
        curveLinks(true, false);
    }

    public void curveLinksNoSquareMenu() {
        if (!frame.getMenuManager().curveLinksNoSquareMenu.isSelected()){
            repaint();
            return;
        }

        frame.getMenuManager().curveLinksYesSquareMenu.setSelected(false);
        frame.getMenuManager().showCurvedLinksMenu.setSelected(false);

        // Each edge between a node pair gets its own curve level, whatever graph it belongs to.
        curveLinks(false, false);
    }

    public void showCurvedLinksMenu() {
        if (!frame.getMenuManager().showCurvedLinksMenu.isSelected()){
            repaint();
            return;
        }

        frame.getMenuManager().curveLinksYesSquareMenu.setSelected(false);
        frame.getMenuManager().curveLinksNoSquareMenu.setSelected(false);

        // Iterate over all edges.
        final Iterator<TGEdge> edges = getTgPanel().getAllEdges();
        // If the canvas has no edges, the menu state changes but nothing is redrawn.
        if (edges == null) {
            return;
        }

        // Turn on flexible curves for all edges
        while (edges.hasNext()) {
            TGEdge tgEdge = edges.next();
            tgEdge.setCurveLevel(TGEdge.FLEXIBLE_CURVE);
        }
        repaint();
    }

    /**
     * Spreads parallel links between the same two nodes so they do not overlap. With
     * doBothGraphsTogether, edges of one graph share a level. With showNumberOfEdges, each edge
     * gets the group count instead of a level.
     */
    private void curveLinks(boolean doBothGraphsTogether, boolean showNumberOfEdges) {
        // Create a map of source to target edge
        Map<OrgNode, Map<OrgNode, List<TGEdge>>> sourceToTargetMap = new HashMap<OrgNode, Map<OrgNode, List<TGEdge>>>();

        // Iterate over all edges.
        final Iterator<TGEdge> edges = getTgPanel().getAllEdges();
        if (edges == null) {
            return;
        }

        while (edges.hasNext()) {
            TGEdge tgEdge = edges.next();
            Edge edge = tgEdge.getEdge();

            OrgNode sourceNode = (OrgNode) edge.getSourceNode();
            OrgNode targetNode = (OrgNode) edge.getTargetNode();

            // Order the pair by id so that both directions share one entry
            if (targetNode.getId().compareTo(sourceNode.getId()) > 0) {
                sourceNode = (OrgNode) edge.getTargetNode();
                targetNode = (OrgNode) edge.getSourceNode();
            }


            // Extract the source to target map
            Map<OrgNode, List<TGEdge>> targetMap = sourceToTargetMap.get(sourceNode);
            if (targetMap == null) {
                targetMap = new HashMap<OrgNode, List<TGEdge>>();
                sourceToTargetMap.put(sourceNode, targetMap);
            }

            // Extract the list of all edges that have the same source and target
            // Also, use this list to keep track of all the edges
            List<TGEdge> tgEdgeList = targetMap.get(targetNode);
            if (tgEdgeList == null) {
                tgEdgeList = new ArrayList<TGEdge>();
                targetMap.put(targetNode, tgEdgeList);
            }

            // Add the edge to a list
            tgEdgeList.add(tgEdge);
        }

        for (Map<OrgNode, List<TGEdge>> targetEdgeMap : sourceToTargetMap.values()) {
            for (List<TGEdge> tgEdgeList : targetEdgeMap.values()) {
                if (doBothGraphsTogether) {
                    Map<Graph, List<TGEdge>> graphToEdgeMap = new HashMap<Graph, List<TGEdge>>();

                    // Create a list of edges by graph
                    for (TGEdge aTGEdge : tgEdgeList) {
                        Graph graph = aTGEdge.getEdge().getGraph();
                        List<TGEdge> edgeList = graphToEdgeMap.get(graph);
                        if (edgeList == null) {
                            edgeList = new ArrayList<TGEdge>();
                            graphToEdgeMap.put(graph, edgeList);
                        }
                        edgeList.add(aTGEdge);
                    }

                    // This counts graphs, not edges, so all edges of one graph get the same curve
                    // level.
                    final int numberOfEdges = graphToEdgeMap.size();
                    int edgeIndex = 0;
                    boolean adjust = numberOfEdges % 2 == 0;
                    for (List<TGEdge> edgeList : graphToEdgeMap.values()) {
                        for (TGEdge aTGEdge : edgeList) {

                            // The level is index minus half the group count. With 3 graphs the
                            // levels are -1, 0, 1.
                            aTGEdge.setCurveLevel(edgeIndex - 0 - numberOfEdges / 2);
                        }
                        edgeIndex++;
                        // If there are an even number of edges then the middle edge
                        // will be missing. Therefore, increment the index from -1 to
                        // 1 otherwise we have an unaesthetic gap.
                        if (edgeIndex - 0 - numberOfEdges / 2 == 0 && adjust) {
                            edgeIndex++;
                        }
                    }
                } else {
                    // Otherwise lets just lump everything together.
                    final int numberOfEdges = tgEdgeList.size();
                    int edgeIndex = 0;
                    boolean adjust = numberOfEdges % 2 == 0;
                    for (TGEdge aTGEdge : tgEdgeList) {
                        if (!showNumberOfEdges) {
                            int curveLevel = edgeIndex - 0 - numberOfEdges / 2;
                            aTGEdge.setCurveLevel(curveLevel);
                        } else {
                            // In this mode the edge gets the group size instead of a curve level,
                            // but the index still advances.
                            aTGEdge.setNumberOfCurves(numberOfEdges);
                        }

                        edgeIndex++;
                        // If there are an even number of edges then the middle edge
                        // will be missing. Therefore, increment the index from -1 to
                        // 1 otherwise we have an unaesthetic gap.
                        if (edgeIndex - 0 - numberOfEdges / 2 == 0 && adjust) {
                            edgeIndex++;
                        }
                    }
                }
            }
        }

        repaint();
    }
}
