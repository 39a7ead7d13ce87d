/*
 * Drives the network visualizer's menu and drop actions by turning user choices into state on the
 * touchgraph canvas, its nodes and edges, and the menu items. Label, title, arrow and
 * comment-style menus update stored settings, keep their menu groups mutually exclusive and log
 * each change through oraController. Loading paths (dropped files, steganographic images, network
 * files, node images) feed data into the current meta-matrix and canvas, then repaint. The
 * curve-link actions group graphs that share nodesets, then give every parallel or opposite edge
 * between a node pair its own curve level so overlapping links are drawn apart.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.OraUI.OraFileFormats;
import edu.cmu.casos.Utils.FileUtils;
import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.draft.views.ViewModelChangeListener;
import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.OraGIS;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.PropertyContainer;
import edu.cmu.casos.visualizer.dialogs.NodeLinkFinderDialog;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachNode;
import edu.cmu.casos.visualizer.touchgraph.graphelements.VisibleLocality;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import edu.cmu.casos.wordcloud.WordCloudFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Inherited members such as repaint, getCurrentMetaMatrix, getVisibleMetaMatrix, stopLayout,
 * getTGNodeByID and oraController are used here without being declared in this class, so they come
 * from DrawableController or an ancestor of it.
 */
public class VisualizerController extends DrawableController<TGNode, TGEdge>
    implements ViewModelChangeListener{

    /**
     * Window whose menu manager holds the checkbox items read and cleared below; also the parent
     * for dialogs and the target of setTitle.
     */
    private VisualizerFrame frame;

    /**
     * Canvas that owns the caption settings, edge iteration, scrollbars and the layout thread used
     * by the loading and curve code.
     */
    private TouchgraphCanvas tgPanel;

    /**
     * Node collection that the node-image actions iterate with forAllNodes.
     */
    private VisibleLocality visibleLocality;

    /**
     * style of node label.
     */
    public enum LabelStyle {
        Default, Center, Top, Bottom, Right, Left
    };

    /**
     * Sets the labels to top.
     */
    public void labelTopMenu() {
        // Clearing the other five label items makes the group behave like radio buttons; the item
        // that fired this action keeps whatever selection Swing already gave it.
        frame.getMenuManager().labelCenterMenu.setSelected(false);
        frame.getMenuManager().labelLeftMenu.setSelected(false);
        frame.getMenuManager().labelRightMenu.setSelected(false);
        frame.getMenuManager().labelBottomMenu.setSelected(false);
        frame.getMenuManager().labelDefaultMenu.setSelected(false);
        // The new style is only stored here; it reaches the screen through getLabelStyle during
        // the repaint that follows.
        labelstyle = LabelStyle.Top;
        repaint();

        oraController.addEventString("<Visualizer>Labels set to Top style");
    }

    /**
     * Sets the labels to bottom.
     */
    public void labelBottomMenu() {
        frame.getMenuManager().labelCenterMenu.setSelected(false);
        frame.getMenuManager().labelLeftMenu.setSelected(false);
        frame.getMenuManager().labelRightMenu.setSelected(false);
        frame.getMenuManager().labelTopMenu.setSelected(false);
        frame.getMenuManager().labelDefaultMenu.setSelected(false);
        labelstyle = LabelStyle.Bottom;
        repaint();

        oraController.addEventString("<Visualizer>Labels set to Bottom style");
    }


    /**
     * Sets the labels to the right.
     */
    public void labelRightMenu() {
        frame.getMenuManager().labelCenterMenu.setSelected(false);
        frame.getMenuManager().labelLeftMenu.setSelected(false);
        frame.getMenuManager().labelTopMenu.setSelected(false);
        frame.getMenuManager().labelBottomMenu.setSelected(false);
        frame.getMenuManager().labelDefaultMenu.setSelected(false);
        labelstyle = LabelStyle.Right;
        repaint();

        oraController.addEventString("<Visualizer>Labels set to Right style");
    }


    /**
     * Sets the labels to the left.
     */
    public void labelLeftMenu() {
        frame.getMenuManager().labelCenterMenu.setSelected(false);
        frame.getMenuManager().labelRightMenu.setSelected(false);
        frame.getMenuManager().labelTopMenu.setSelected(false);
        frame.getMenuManager().labelBottomMenu.setSelected(false);
        frame.getMenuManager().labelDefaultMenu.setSelected(false);
        labelstyle = LabelStyle.Left;
        repaint();

        oraController.addEventString("<Visualizer>Labels set to Left style");
    }

    /**
     * Sets the labels to the center.
     */
    public void labelCenterMenu() {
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
     * Sets the title to top.
     */
    public void titleTopMenu() {
        // Unlike the label methods, the title position lives in the canvas through
        // setCaptionOrientation, and no explicit repaint is issued here.
        frame.getMenuManager().titleBottomMenu.setSelected(false);
        frame.getMenuManager().titleLeftMenu.setSelected(false);
        frame.getMenuManager().titleRightMenu.setSelected(false);
        frame.getMenuManager().titleCenterMenu.setSelected(false);
        tgPanel.setCaptionOrientation(TouchgraphCanvas.CaptionPosition.Top);

        oraController.addEventString("<Visualizer>Title set to Top style");
    }

    /**
     * Sets the title to bottom.
     */
    public void titleBottomMenu() {
        frame.getMenuManager().titleTopMenu.setSelected(false);
        frame.getMenuManager().titleLeftMenu.setSelected(false);
        frame.getMenuManager().titleRightMenu.setSelected(false);
        frame.getMenuManager().titleCenterMenu.setSelected(false);
        tgPanel.setCaptionOrientation(TouchgraphCanvas.CaptionPosition.Bottom);

        oraController.addEventString("<Visualizer>Title set to Bottom style");
    }

    /**
     * Sets the title to Left.
     */
    public void titleLeftMenu() {
        frame.getMenuManager().titleTopMenu.setSelected(false);
        frame.getMenuManager().titleBottomMenu.setSelected(false);
        frame.getMenuManager().titleRightMenu.setSelected(false);
        frame.getMenuManager().titleCenterMenu.setSelected(false);
        tgPanel.setCaptionOrientation(TouchgraphCanvas.CaptionPosition.Left);

        oraController.addEventString("<Visualizer>title set to Left style");
    }

    /**
     * Sets the title to Right.
     */
    public void titleRightMenu() {
        frame.getMenuManager().titleTopMenu.setSelected(false);
        frame.getMenuManager().titleBottomMenu.setSelected(false);
        frame.getMenuManager().titleLeftMenu.setSelected(false);
        frame.getMenuManager().titleCenterMenu.setSelected(false);
        tgPanel.setCaptionOrientation(TouchgraphCanvas.CaptionPosition.Right);

        oraController.addEventString("<Visualizer>Title set to Right style");
    }


    /**
     * Sets the title to Center.
     */
    public void titleCenterMenu() {
        frame.getMenuManager().titleTopMenu.setSelected(false);
        frame.getMenuManager().titleBottomMenu.setSelected(false);
        frame.getMenuManager().titleLeftMenu.setSelected(false);
        frame.getMenuManager().titleRightMenu.setSelected(false);
        tgPanel.setCaptionOrientation(TouchgraphCanvas.CaptionPosition.Center);

        oraController.addEventString("<Visualizer>Title set to Center style");
    }

    /**
     * show or hide the title.
     */
    public void showTitleMenu() {
        boolean value = false;
         // The checkbox has already toggled when its action runs, so isSelected gives the new
         // state, which is pushed to the canvas and written into the log text.
         value = frame.getMenuManager().showTitleMenu.isSelected();
        tgPanel.setShowTitle(value);

        String logString = "<Visualizer>Title toggled ";

        if(value) {
            logString += "on";
        }
        else {
            logString += "off";
        }

        oraController.addEventString(logString);


    }

    /**
     * show or hide edge arrows.
     */
    public void showEdgeArrowsMenu() {
        // Same pattern as the title toggle: the checkbox's new state drives setShowArrows and
        // picks "on" or "off" for the event string.
        boolean value = frame.getMenuManager().showEdgeArrowsMenu.isSelected();
        setShowArrows(value);

        String logString = "<Visualizer>Show  Arrows toggled ";

        if(value) {
            logString += "on";
        }
        else {
            logString += "off";
        }

        oraController.addEventString(logString);
    }

    //===========================
    //    Labels menu Options
    //===========================
    /** label style. */
    private LabelStyle labelstyle = LabelStyle.Default;

    /**
     * name style.
     * @return label style
     */
    public LabelStyle getLabelStyle() { return labelstyle; }



    // for image handeling...


    /**
     * prompt user to load images based on node attribute.
     */
    public void loadNodeImagesMenu() {

        // The nodeset attribute names become the dialog's choices; get(0) as the default means an
        // empty list throws IndexOutOfBoundsException before any dialog appears.
        final List nodesetPropertyNames = getCurrentMetaMatrix().getNodesetPropertyNames();

        Object selectedValue = JOptionPane.showInputDialog(frame, "Select an Attribute to load images from",
                "Node Image Prompt", JOptionPane.PLAIN_MESSAGE, null, nodesetPropertyNames.toArray(),
                nodesetPropertyNames.get(0));

        // Cancelling the dialog returns null, so attributeName is then null when passed to
        // loadNodeImage for every node.
        final String attributeName = (String) selectedValue;

        // get image folder
        // first priority is the existing "Image Folder" property.
        // second is a folder named after the network id next to the network file.
        // otherwise the folder name is based on the (dynamic) meta matrix id.
        boolean OK_flag = false;

        PropertyContainer locatePropertyContainer = null;

        // A real dynamic meta-matrix, one that is not an emulation, takes priority as the holder
        // of the "Image Folder" property; OK_flag records that choice so the folder name can use
        // the dynamic id.
        if(getCurrentMetaMatrix().getDynamicMetaMatrix() != null && !getCurrentMetaMatrix().getDynamicMetaMatrix().isMetaMatrixEmulation()) {
            locatePropertyContainer = getCurrentMetaMatrix().getDynamicMetaMatrix();
            OK_flag=true;
        } else {
            locatePropertyContainer = getCurrentMetaMatrix() ;
        }

        // An existing "Image Folder" property is left untouched; only when it is absent is one
        // derived from the network file's location.
        if(locatePropertyContainer.getProperty("Image Folder") == null) {
            File file = new File(getCurrentMetaMatrix().getFileName());
            String id = getCurrentMetaMatrix().getId();

            // For a network with id net stored in some directory, the candidate is a folder named
            // "net images" in that same directory; only the relative name "net images" is stored
            // in the property, not the full path.
            String imagesFolderName = file.getParent()+File.separator+id+" images"+File.separator;
            if (new File(imagesFolderName).exists()) {
                locatePropertyContainer.addProperty("Image Folder", "Text", "" +
                    ""+id+" images");
            }
            else {

                // The fallback name uses the dynamic meta-matrix id when OK_flag is set and the
                // plain meta-matrix id otherwise, so the two ids can lead to different folder
                // names.
                String folderID = OK_flag ? getCurrentMetaMatrix().getDynamicMetaMatrix().getId() : getCurrentMetaMatrix().getId();
                imagesFolderName = file.getParent()+File.separator+folderID+" images"+File.separator;
                if (new File(imagesFolderName).exists()) {
                    locatePropertyContainer.addProperty("Image Folder", "Text", "" +
                        ""+folderID+" images");
                }
                else locatePropertyContainer.addProperty("Image Folder", "Text", "" +
                        "" + folderID + " images");
            }
        }



        // Per-node action: loadNodeImage yields either the string "error" or a drawing type for
        // the node.
        TGForEachNode action = new TGForEachNode() { //Using new TGForEachNode
            public void forEachNode(TGNode n) {
                String result = loadNodeImage(n, attributeName);
                // On any result other than "error" the node's drawing type is first set to "small"
                // and then to the returned value; nodes that fail keep their current drawing.
                if(result.compareTo("error")!=0){
                    n.setNodeDrawingType("small");
                    n.setNodeDrawingType(result);
                }
            }//end forEachNode
        };

        // The property is settled before this line, so each node's image lookup sees the same
        // folder setting; the repaint comes after all nodes are updated.
        visibleLocality.forAllNodes( action);
        oraController.addEventString("<Visualizer>Node images loaded (where applicable)");
        repaint();
    }

    /**
     * remove all image icons and use default vector drawings.
     */
    public void  removeNodeImagesMenu() {
        TGForEachNode action = new TGForEachNode() { //Using new TGForEachNode
            public void forEachNode(TGNode n) {
                // Every node reverts to the controller's current node style, whatever image
                // drawing type it had before.
                n.setNodeDrawingType(getNodeStyle());
            }
        };
        visibleLocality.forAllNodes( action);
    }

    /**
     * a collection of images.
     */
    private final HashMap<String, BufferedImage> iconImageList = new HashMap<String, BufferedImage>();

    /**
     * get a list of images available.
     * @return a list of images
     */
    public HashMap<String, BufferedImage> getIconImageList() {
        // Callers get the controller's own map instance rather than a copy, so additions they make
        // are seen by every later lookup.
        return iconImageList;
    }


    // for comments menu

    /**
     * current comment font.
     */
    private Font commentFont;

    /**
     * current comment color.
     */
    private Color currentCommentColor = Color.blue;

    /**
     * temporary color while choosing a new color.
     */
    private Color oldColor = Color.BLUE;

    /**
     * Sets the font for comments.
     */
    public void commentsFontMenu() {
        FontChooser.getCommentFont(this);
        oraController.addEventString("<Visualizer>Set Comment Font called");
    }
    /**
     * Sets the color for comments.
     */
    public void commentsColorMenu() {


        final JColorChooser colorChooser = new JColorChooser();
        final JDialog     dialog;

        // Set Preview to nothing
        colorChooser.setPreviewPanel(new JPanel());

        ColorSelectionModel colorModel = colorChooser.getSelectionModel();
        // oldColor keeps a separate Color copy of the comment color as it stood when the dialog
        // opened, because the listener below overwrites currentCommentColor while the user is
        // still choosing.
        oldColor = new Color(currentCommentColor.getRGB());

        // apply and repaint as the selected color changes
        ChangeListener changeListener = new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                ColorSelectionModel model =
                        (ColorSelectionModel)e.getSource();
                // Every change in the chooser is applied to currentCommentColor at once and
                // repainted, so comments show the candidate color live.
                currentCommentColor = model.getSelectedColor();
                repaint();

            }
        };

        colorModel.addChangeListener(changeListener);

        ActionListener okListener = new ActionListener() {
           public void actionPerformed(ActionEvent e) {
            // OK only logs and repaints, because the chosen color was already applied by the
            // change listener.
            oraController.addEventString("<Visualizer>Comments color changed");
                repaint();
        }};

        ActionListener cancelListener = new ActionListener() {
           public void actionPerformed(ActionEvent e) {
               repaint();
        }};

        // The dialog is modal, so setVisible below blocks until OK, Cancel or close, and the
        // listeners run on the event thread during that wait.
        dialog = JColorChooser.createDialog(getFrame(),
                                        "Select a Comment Color",
                                        true,  //modal
                                        colorChooser,
                                        okListener,
                                        cancelListener);  //close


        dialog.setVisible(true);

    }

    /**
     * Sets the font for comments.
     * @param newFont The new Font
     */
    public void setCommentsFont(Font newFont) {
        commentFont = newFont;
        repaint();
    }

    /**
     * Get the current font for comments.
     * @return The comments font
     */
    public Font getCommentsFont() {
        // Lazy fallback: the first read with no font set caches the frame's font, so later changes
        // to the frame font no longer affect comments.
        if(commentFont == null) {
            commentFont = frame.getFont();
        }
        return commentFont;
    }

    //===========================
    //    Drag and Drop
    //===========================
    /**
     * Adds drop target listener to target component.
     *
     * @param component The component for drop target
     */
    public void addDropTarget(Component component) {
        // The DropTarget constructor registers itself on the component, so the new object does not
        // need to be kept in a field.
        new DropTarget(component, new VisualizerDropTargetListener(this));
    }

    /**
     * Load files or images dropped onto the visualizer window.
     *
     * @param fileList list of file dropped
     */
    public void handleDropList(List fileList) {
        // Items are cast to File, so a list holding any other type fails with ClassCastException;
        // files are processed in list order.
        for(Iterator iter = fileList.iterator();iter.hasNext();) {
            File file = (File) iter.next();
            String fileName = file.getPath();
            String extension = FileUtils.getExtension(fileName,false);
            // The extension test ignores case, so "PNG" and "Jpeg" also go to the image path.
            if(extension.equalsIgnoreCase("jpg")||extension.equalsIgnoreCase("jpeg")||extension.equalsIgnoreCase("png")) {
                loadImage(file);
            } else {

               // Only files recognised as DyNetML are opened; because loadFile resets the graph
               // each time, dropping several networks leaves the last successful one on screen.
               if(OraFileFormats.getFormatForFile(fileName)==OraFileFormats.DYNETML_FORMAT) {
                    loadFile(fileName);
                } else {
                   trace.out("ignore: "+fileName);
               }
            }
        }
    }

    //===========================
    //    Steganography Handler
    //===========================
    /**
     * Load and process an image file that contains steganography data.
     * @param file image file to read
     */
    public void loadImage(File file) {
        // Only IOException is caught; a malformed number or a missing token in the hidden text
        // escapes as a runtime exception.
        try {

            // read the information hidden inside the image
            String hiddenData = Steganography.decode(ImageIO.read(file));
            // An empty decoded string means the image carries no view data, and nothing in the
            // view is changed.
            if(hiddenData.compareToIgnoreCase("")!=0) {
                StringTokenizer st = new StringTokenizer(hiddenData);

                // The first token must parse as an integer, but its value is not kept.
                Integer.parseInt( st.nextToken() ) ;
                String focusX = st.nextToken();
                String focusY = st.nextToken();
                Double focusXValue =Double.parseDouble(focusX) ;
                Double focusYValue =  Double.parseDouble(focusY) ;

                // Hidden text layout so far: an integer, focus x, focus y, then an integer zoom;
                // the remaining tokens describe nodes.
                int zoomValue =  Integer.parseInt( st.nextToken() ) ;


                // Focus and zoom are applied to the main panel's scrollbars before nodes are
                // placed.
                tgPanel.touchgraphMainPanel.getHVScroll().focusOn(focusXValue,focusYValue);
                tgPanel.touchgraphMainPanel.getZoomScroll().getZoomSB().setValue(zoomValue);

                // The layout is stopped before positions are written so it does not move the nodes
                // placed below.
                stopLayout();

                // The rest is read in groups of four tokens; a trailing incomplete group makes
                // nextToken throw NoSuchElementException.
                while(st.hasMoreTokens()) {
                    // name x y color
                    String name = st.nextToken();
                    String x = st.nextToken();
                    String y = st.nextToken();
                    String color = st.nextToken();
                    TGNode node = getTGNodeByID(name);
                    node.setDrawX(Double.parseDouble(x));
                    node.setDrawY(Double.parseDouble(y));
                    // The color token is a packed RGB integer; new Color(int) ignores any alpha
                    // bits and makes the color opaque.
                    int c = Integer.parseInt(color);
                    node.setColor(new Color(c));
                    // Copies the drawing coordinates just set into the node's layout position so
                    // both stay in agreement.
                    tgPanel.updatePosFromDraw(node);
                }
                // The repaint is queued on the event thread, so it runs after all nodes from the
                // image have been updated.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        repaint();

                    }
                });
            }
        } catch(IOException ioe) {
            ioe.printStackTrace();
        }
    }

//===========================
    //    Import Networks Menu
    //===========================
    /**
     * Load file specified by the file name to the visualizer.
     *
     * @param filePath The name of the file to be loaded
     */
    public void loadFile(String filePath) {
        // The graph is cleared and the layout stopped before reading, so a file that fails to load
        // leaves an empty canvas.
        tgPanel.resetGraph();
        tgPanel.fireResetEvent();

        tgPanel.tgLayout.stop();

        File file = new File(filePath);

        String subCloud = "";

        if(subCloud.length()==0) {
            frame.setTitle(file.getName());
        } else {
            frame.setTitle(file.getName() + ", Subnet=\""+subCloud+"\"");
        }



        // The canvas is hidden while the network is read and built, and shown again on both the
        // success and the error path.
        tgPanel.setVisible(false);
            tgPanel.graphTitle = file.getName();
        MetaMatrix m =null;
        try {
            m = MetaMatrixFactory.readFile(filePath);


        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception from reading is shown to the user with its text, after which the
            // method returns without visualizing anything.
            JOptionPane.showMessageDialog(frame, "The following error occured when opening this file: " + ex.toString());
            tgPanel.setVisible(true);
            return;
        }
        // Preferences are applied only after visualizeMetaMatrix has built the view for the new
        // network.
        visualizeMetaMatrix(m);
        oraController.addEventString("<Visualizer>" + m.getId() + " loaded into visualizer.");
        frame.loadPreferences();
        tgPanel.setVisible(true);

    }

    //===========================
    //    Tools Menu
    //===========================
    /**
     * Bring up the node-link finder dialog box.
     */
    public void nodeLocatorMenu() {
         (new NodeLinkFinderDialog(frame, getPreferencesModel(), this)).setVisible(true);
    }

    /**
     * Creates a visualizer for gis.
     */
    public void visualizeGISMenu() {

        MetaMatrix m = getVisibleMetaMatrix();


        GISController.GISMode layoutMode = GISController.GISMode.DEFAULT;
        // The GIS view opens only when the visible meta-matrix passes isGISMetaMatrix; otherwise
        // the action does nothing and gives no message.
        if(OraGIS.isGISMetaMatrix(m)) {
            OraGIS.createGISVisualizer(m, oraController, true, layoutMode);
        }
    }

    /**
     * Creates the WordCloud.
     */
    public void visualizeWordCloudMenu() {
        MetaMatrix m = getVisibleMetaMatrix();
        // The word cloud is built from the visible meta-matrix rather than the whole current one.
        WordCloudFrame.createWordCloud(m,this.getOraController());


    }


    //===========================
    //    Behavior menu options
    //===========================

    /**
     *  generate key.
     * @param g graph
     * @param reverse true to have opposite link
     * @return key
     */
    private String generateKey(Graph g, boolean reverse) {
        // Builds the key from nodeset class ids; for a graph from agent to task the key is
        // "agent---task" and the reverse key is "task---agent".
        if(reverse) {
            return g.getTargetNodeClass().getId()+"---"+g.getSourceNodeClass().getId();
        }
        else  return  g.getSourceNodeClass().getId()+"---"+g.getTargetNodeClass().getId();
    }


    /**
     * set curveLinks mode.
     */
    public void curveLinksYesSquareMenu() {
        // When this item is being unchecked, the method only repaints and leaves the existing
        // curve levels as they are.
        if(!frame.getMenuManager().curveLinksYesSquareMenu.isSelected()) {
            repaint();
            return;
        }
        // keep only one select
        frame.getMenuManager().curveLinksNoSquareMenu.setSelected(false);


        boolean sqaureMode = true; // square shapes

        curveLinks(sqaureMode);

    }

    /**
     * set to no links mode.
     */
    public void curveLinksNoSquareMenu() {

        // Mirror of the square-mode action: unchecking just repaints, and checking clears the
        // square item and recomputes curves without square shapes.
        if(!frame.getMenuManager().curveLinksNoSquareMenu.isSelected()) {
            repaint();
            return;
        }

        // keep only one select
        frame.getMenuManager().curveLinksYesSquareMenu.setSelected(false);


        boolean sqaureMode = false; // no square shape, just lines


        curveLinks(sqaureMode);

    }


    /**
     * do curve link.
     * @param sqaureMode true to draw a square, false to draw side by side curve
     */
    private void curveLinks(boolean sqaureMode){
        // handle each group of graphs sharing the same nodesets once
        List<Graph> glist = getCurrentMetaMatrix().getGraphList();
        // depth holds one key for each group of nodesets already handled, so a pair of nodesets in
        // either direction is processed only once.
        List<String> depth = new ArrayList<String>();
        for(Graph g : glist) {
            // Collects the graphs that share this graph's nodesets, transposed graphs included, to
            // form the group whose edges may overlap.
            List<Graph> repeat = getCurrentMetaMatrix().getGraphsWithMatchingNodesetsIncludingTranspose(g);
            String key = generateKey( g, false);
            String reverseKey = generateKey( g, true);
            boolean found = false;
            for(String line : depth){
                // The key comparison ignores case and checks both directions, so "agent---task"
                // and "task---agent" count as one group.
                if(line.equalsIgnoreCase(key)||line.equalsIgnoreCase(reverseKey)) {
                    found = true;
                }
            }
            if(!found) {
                depth.add(key);
                // g is appended to the group before the curve calculation, which always runs in
                // curve-level mode, never in count mode.
                repeat.add(g);

                calculateCurves(repeat, sqaureMode, false);
            }
        }
    }


    /**
     * get TGEdge from an Edge.
     * This is not the most efficient way, perhaps biject mapping
     * could obtain better prefermance.
     * @param e edge object
     * @return appropriate TGEdge
     */
    public TGEdge getTGEdge(Edge e) {
        // Linear scan that matches by object identity, so each call visits edges until it finds
        // the one wrapping e; it returns null if the canvas has no edge iterator or no match.
        Iterator iter = tgPanel.getAllEdges();
        if(iter == null) return null;
        for(;iter.hasNext();) {
            TGEdge te = (TGEdge) iter.next();
            if(te.getEdge() == e) {
                return te;
            }
        }

        return null;

    }


    /**
     * Calculate edge curves (square).
     * @param glist - a set of graphs that share the same nodesets.
     */
    private void calculateSquareCurves(final List<Graph> glist) {
        // uniquePairs records node pairs already handled in either direction, using
        // case-insensitive ids, so every pair is assigned levels once.
        List<String> uniquePairs = new ArrayList<String>();
        for(int i = 0; i< glist.size();i++) {
            Graph g = glist.get(i);
            for(Edge e : g.getLinks()) {
                String myKey = e.getSourceId()+"---"+e.getTargetId();
                String myReverseKey = e.getTargetId()+"---"+e.getSourceId();

                boolean found = false;
                for(String key: uniquePairs) {
                    if(key.equalsIgnoreCase(myKey)||key.equalsIgnoreCase(myReverseKey)){
                        found = true;
                    }
                }

                if(!found) {
                    uniquePairs.add(myKey);

                    List<List<TGEdge>> allcurves = new ArrayList<List<TGEdge>>();
                    // Only graphs from index i onward are scanned, since a pair first found in
                    // graph i has no edges in earlier graphs, or it would already be in
                    // uniquePairs.
                    for(int j = i; j< glist.size();j++) {
                        Graph gj = glist.get(j);

                        Edge myE = gj.getLink(e.getSourceNode(),e.getTargetNode());
                        Edge oppiniteE = gj.getLink(e.getTargetNode(),e.getSourceNode());

                        List<TGEdge> cg = new ArrayList<TGEdge>();
                        // Both directions of the pair in one graph go into one group and share a
                        // single curve level.
                        if(myE != null) {
                            cg.add(getTGEdge(myE));
                        }
                        if(oppiniteE != null) {
                            cg.add(getTGEdge(oppiniteE));
                        }
                        if(cg.size() > 0) {
                            allcurves.add(cg);
                        }
                    }
                    // Levels are centred on zero: 3 groups get -1, 0, 1; 4 groups start at -2 and
                    // get -2, -1, 1, 2, because zero is skipped for even counts to keep the levels
                    // symmetric.
                    int numcurves = allcurves.size();
                    int oddcomp = 0;
                    if(numcurves%2 == 0) {
                        oddcomp = 1;
                    }
                    int curveLevel = 0- (numcurves/2);
                    for(List<TGEdge> cedges : allcurves) {
                        for(TGEdge ce: cedges) {
                            ce.setCurveLevel(curveLevel);
                        }
                        curveLevel++;
                        // With an even count, stepping onto 0 jumps straight to 1, so no group is
                        // drawn at level zero.
                        if(curveLevel == 0 && oddcomp ==1) curveLevel++;
                    }
                }
            }
        }
    }


    /**
     * calculate side by side curve links.
     * @param glist  list of uniquely identifed graphs to be calculated.
     * @param needToCountNumOfCurves  true to store the number of curves
     *  between two nodes on each edge instead of its curve level.
     */
    private void calculateNonSquareCurves( final List<Graph> glist, boolean needToCountNumOfCurves) {
        // Same pair detection as the square version, but every directed edge counts as its own
        // curve instead of sharing a level with its opposite edge.
        List<String> uniquePairs = new ArrayList<String>();
        for(int i = 0; i< glist.size();i++) {
            Graph g = glist.get(i);
            for(Edge e : g.getLinks()) {
                String myKey = e.getSourceId()+"---"+e.getTargetId();
                String myReverseKey = e.getTargetId()+"---"+e.getSourceId();

                boolean found = false;
                for(String key: uniquePairs) {
                    if(key.equalsIgnoreCase(myKey)||key.equalsIgnoreCase(myReverseKey)){
                        found = true;
                    }
                }

                if(!found) {
                    uniquePairs.add(myKey);

                    List<TGEdge> allcurves = new ArrayList<TGEdge>();
                    // Edges from later graphs in both directions are flattened into one list, each
                    // one getting its own slot.
                    for(int j = i; j< glist.size();j++) {
                        Graph gj = glist.get(j);

                        Edge myE = gj.getLink(e.getSourceNode(),e.getTargetNode());
                        Edge oppiniteE = gj.getLink(e.getTargetNode(),e.getSourceNode());


                        if(myE != null) {
                            allcurves.add(getTGEdge(myE));
                        }
                        if(oppiniteE != null) {
                            allcurves.add(getTGEdge(oppiniteE));
                        }

                    }
                    // Example: three edges between two nodes give levels -1, 0, 1, while two edges
                    // give -1 and 1, so even numbers of curves straddle the straight line.
                    int numcurves = allcurves.size();
                    int oddcomp = 0;
                    if(numcurves%2 == 0) {
                        oddcomp = 1;
                    }
                    int curveLevel = 0- (numcurves/2);
                    for(TGEdge ce: allcurves) {
                        // In count mode each edge stores the total number of curves for its pair
                        // instead of a level, and the level counter advances but is not used.
                        if(!needToCountNumOfCurves) {
                            ce.setCurveLevel(curveLevel);
                        } else {
                            ce.setNumberOfCurves(numcurves);
                        }
                        curveLevel++;
                        if(curveLevel == 0 && oddcomp ==1) curveLevel++;
                    }
                }
            }
        }
    }

    /**
     * calculate curve links.
     * @param glist  list of uniquely identifed graphs to be calculated.
     * @param scareShapeMode true to calculate square shape when the graphs
     *  are square.
     * @param needToCountNumOfCurves  true to store the number of curves
     *  between two nodes on each edge instead of its curve level.
     *
     */
    private void calculateCurves( final List<Graph> glist, boolean scareShapeMode,
                                 boolean needToCountNumOfCurves) {
        // The first graph of the group decides the shape; a graph whose source and target nodeset
        // are the same object counts as square.
        boolean square = false;
        Graph g = glist.get(0);
        if(g.getSourceNodeClass() == g.getTargetNodeClass()) {
            square = true;
        }
        else square = false;

        // Square handling applies only when the nodesets are square and square mode was requested;
        // every other case uses side-by-side curves, followed by a repaint.
        if(square && scareShapeMode) {
            calculateSquareCurves(glist);
        } else {
            calculateNonSquareCurves(glist, needToCountNumOfCurves);
        }
        repaint();

    }




}
