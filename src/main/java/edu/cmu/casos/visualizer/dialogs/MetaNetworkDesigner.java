/*
 * Provides a non-modal dialog for picking node images and link weights while a meta-network is
 * edited in the visualizer. On construction it scans the node image directory into lists of
 * folders per canonical nodeset type, adds Nodes/Links mode buttons and builds node mode. Node
 * mode shows a type combo, a folder combo and a scrolling panel of 40-pixel draggable image
 * buttons; choosing a type refills the folder and nodeset combos, and choosing a folder calls
 * showFolder. Link mode replaces the central split pane with ten mutually exclusive weight toggles
 * and a symmetric-links checkbox. Other code reads the choices back through getWeight,
 * getCreateBidirectional, getActiveNodeset, getNetworkID and generateID.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.controller.ImageWizard;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.VisualizerConstants;
import edu.cmu.casos.visualizer.VisualizerController;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;

public class MetaNetworkDesigner extends CasosDialog {
    /**
     * Drag and drop flavor.
     */
    public static DataFlavor dragDataFlavor = null;
    private JButton nodeButton;
    private JButton linkButton;
    private JToggleButton attributeButton;
    /**
     * Weight of the selected link toggle; set to the first toggle's weight, 1, each time link mode
     * is built.
     */
    private float activeWeight = 1;

    /**
     * Meta-network whose nodesets and graphs are read here and extended by getActiveNodeset and
     * getNetworkID.
     */
    MetaMatrix matrix;

    private JScrollPane alphaScroll;
    JSplitPane linkSplitPane;
    /**
     * The one central split pane in either mode; each mode switch removes the old pane before
     * adding a new one, so only one is ever in the dialog.
     */
    JSplitPane nodeSplitPane;
    /**
     * Holds Nodeset objects of the selected type, or the placeholder string "New Nodeset" when
     * that type has none.
     */
    private JComboBox nodeClassBox;
    /**
     * Type last chosen in the type combo; the folder listener and getActiveNodeset both read it.
     */
    private NodesetType currentType;

    private JComboBox imageFolderBox;
    private java.util.List<LinkToggleButton> linkToggleButtons;
    private ActionListener linkToggleListener;

    /**
     * Toggle that carries the weight it makes active when clicked.
     */
    private class LinkToggleButton extends JToggleButton {
        float linkWeight;

        public LinkToggleButton(String text) {
            super(text);
        }
    }

    /**
     * Caches the scaled node images, keyed by absolute file path.
     **/
    Map<String, BufferedImage> imageCache = new HashMap<String, BufferedImage>();

    VisualizerController controller;
    /**
     * Created only in setLinkMode, so getCreateBidirectional needs link mode to have been built at
     * least once.
     */
    JCheckBox autoCreateBidirectionalLinks;

    /**
     * getFolders must run before setNodeMode, because setNodeMode selects the first type and its
     * listener reads foldersForEachType straight away.
     */
    public MetaNetworkDesigner(CasosFrame frame, PreferencesModel prefs, MetaMatrix matrix, VisualizerController controller) {
        super(frame, false, prefs);
        this.matrix = matrix;
        this.controller = controller;

        setLayout(new BorderLayout());
        getFolders();

        setupButtons();
        this.setTitle("Meta-Network Designer");

        //Begin in node mode.
        setNodeMode();
    }

    /**
     * Recursively lists every subdirectory under f as a path relative to the starting folder,
     * joined with VisualizerConstants.separator, a parent before its children. A directory whose
     * name starts with a dot is left out of the list but still descended into, so its children
     * appear with the dotted name in their path.
     */
    private java.util.List<String> getDirectories(File f, String relativeDir) {
        java.util.List<String> result = new ArrayList<String>();

        for (File kid : f.listFiles()) {
            if (kid.isDirectory()) {
                if (kid.getName().charAt(0) != '.')
                    result.add(relativeDir + kid.getName());

                result.addAll(getDirectories(kid, relativeDir + kid.getName() + VisualizerConstants.separator));
            }
        }
        return result;
    }


    /**
     * Maps each canonical type to the relative image folders offered for it in node mode.
     */
    Map<NodesetType, java.util.List<String>> foldersForEachType;

    private void getFolders() {
        NodesetType[] types = NodesetType.getCanonicalTypes(true);

        // Each canonical type starts with an empty list, so the type listener finds a list even
        // when no folder names that type.
        foldersForEachType = new HashMap<NodesetType, java.util.List<String>>();
        for (int I = 0; I < types.length; I++) {
            NodesetType currentType = types[I];
            foldersForEachType.put(currentType, new ArrayList<String>());
        }
        File image_dir = null;
        String absoluteDir = "";
        java.util.List<String> result = new ArrayList<String>();

        absoluteDir = VisualizerConstants.IMAGE_PATH + "node" + VisualizerConstants.separator;
        image_dir = new File(absoluteDir);

        java.util.List<String> foldersFound = getDirectories(image_dir, "");
        for (String current_IMG_Dir : foldersFound) {
            // The delimiter string is a set of characters, so spaces and hyphens both split;
            // "Agent;Resource - Tools" gives the tokens "Agent;Resource" and "Tools".
            StringTokenizer st = new StringTokenizer(current_IMG_Dir, " - ");
            if (st.countTokens() == 1) {
                // A folder name with a single token goes under the type parsed from "Unknown".
                NodesetType type = (NodesetType.parse("Unknown"));
                foldersForEachType.get(type).add(current_IMG_Dir);
            } else {
                String types_String = st.nextToken();
                StringTokenizer typesTok = new StringTokenizer(types_String, ";");
                // The first token may list several types separated by ';'; in the example above
                // the folder is added to both the Agent and the Resource lists. Each parsed type
                // must be one of the canonical keys created above.
                while (typesTok.hasMoreTokens()) {
                    String type_token = typesTok.nextToken();
                    NodesetType type = (NodesetType.parse(type_token));

                    foldersForEachType.get(type).add(current_IMG_Dir);
                }
            }
        }


    }

    /**
     * The Nodes button returns the graph panel to its navigation UI with mouse mode 0; the Links
     * button hands this dialog to the link-creator UI with mouse mode 3; each then rebuilds the
     * central pane.
     */
    private void setupButtons() {
        nodeButton = new JButton("Nodes");
        nodeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                controller.getFrame().getTouchgraphLayoutPanel().activateNavigateUI();
                controller.getTgPanel().MouseMode = 0;
                controller.getTgPanel().updateMouseCursor();

                setNodeMode();

            }
        });

        linkButton = new JButton("Links");
        linkButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.getFrame().getTouchgraphLayoutPanel().activateDesignerLinkCreatorUI(MetaNetworkDesigner.this);
                controller.getTgPanel().MouseMode = 3;
                controller.getTgPanel().updateMouseCursor();
                setLinkMode();
            }
        });

        attributeButton = new JToggleButton("Attributes");
        JPanel modePanel = new JPanel();
        // Two columns place the two mode buttons side by side across the top.
        modePanel.setLayout(new GridLayout(0, 2));
        modePanel.add(nodeButton);
        modePanel.add(linkButton);
        add(modePanel, BorderLayout.NORTH);
    }


    /**
     * Replaces the scroll pane's view with one draggable button per image file in the folder; each
     * image is decoded and scaled once, then reused from imageCache by absolute path.
     */
    private void showFolder(String folder, NodesetType type) throws Exception {
        JPanel alphaPanel = new JPanel();

        alphaPanel.setLayout(new ModifiedFlowLayout());

        String absoluteDir = VisualizerConstants.IMAGE_PATH + "node" + VisualizerConstants.separator
                + folder;
        File d = new File(absoluteDir);

        //Get all the images, with appropriate filter
        File files[] = d.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                name = name.toLowerCase();
                if (   name.endsWith("jpg")
                        || name.endsWith("png")
                        || name.endsWith("gif")
                        || name.endsWith("jpeg")
                        || name.endsWith("svg"))
                    return true;

                return false;
            }
        });


        for (int i = 0; i < files.length; i++) {
            //Generate the icon
            BufferedImage buf = imageCache.get(files[i].getAbsolutePath());

            if (buf == null) {
                //If the image is SVG, need to convert it to BufferedImage displayable by image icon
                if (files[i].getName().toUpperCase().endsWith(".SVG")) {
                    buf = ImageWizard.getSvgAsBufferedImage(files[i]);
                    if (buf == null)
                        throw new RuntimeException("Input SVG Image could not be read");
                } else {
                    buf = ImageIO.read(files[i]);
                }

                //scale it
                float desiredDimension = 40;
                int maxDimension = Math.max(buf.getWidth(), buf.getHeight());
                float coefficient = desiredDimension / (float) maxDimension;

                AffineTransform at = new AffineTransform();
                at.scale(coefficient, coefficient);
                AffineTransformOp scaleOp = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);

                buf = scaleOp.filter(buf, null);


            }

            ImageIcon icon = new ImageIcon(buf);
            //Assign it to a button
            DraggableButton button = new DraggableButton(icon);
            // A 44x44 button leaves a 2-pixel margin around a 40-pixel icon.
            Dimension size = new Dimension(44, 44);
            button.setPreferredSize(size);
            button.setMaximumSize(size);
            button.setMinimumSize(size);
            button.setToolTipText(files[i].getName());
            button.type = type;
            // The image attribute is the folder path relative to the node image root, a literal
            // backslash, then the file name.
            button.imageAttribute = folder + "\\" + files[i].getName();
            button.setContentAreaFilled(false);

            button.setOpaque(false);
            alphaPanel.add(button);

            // The scaled image is stored, so a later visit to the same folder skips both decoding
            // and scaling.
            imageCache.put(files[i].getAbsolutePath(), buf);
        }


        // With no horizontal scrollbar, ModifiedFlowLayout wraps the icons to the viewport width
        // instead of one long row.
        alphaScroll.setViewportView(alphaPanel);
        alphaScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        this.validate();
        this.repaint();
    }

    /**
     * Rebuilds the whole node-mode UI with new combos each call, so earlier selections do not
     * survive a mode switch or setVisible.
     */
    private void setNodeMode() {

        //Clear the old nodesplit pane
        if (nodeSplitPane != null) {
            nodeSplitPane.removeAll();
            this.remove(nodeSplitPane);
        }

        NodesetType[] nodeTypes = NodesetType.getCanonicalTypes(true);

        //Node mode panel
        JPanel attributePaneMaster = new JPanel();
        {

            nodeClassBox = new JComboBox(matrix.getNodesets().toArray());

            final JComboBox typeList = new JComboBox(nodeTypes);
            typeList.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    // currentType is set before the folder combo is refilled, because adding the
                    // first item to an empty combo selects it and fires the folder listener, which
                    // passes currentType to showFolder.
                    NodesetType selectedType = (NodesetType) ((JComboBox) e.getSource()).getSelectedItem();
                    try {
                        // update the last type, used by the image change listener showFolder
                        // that the items added below fire
                        currentType = selectedType;
                        imageFolderBox.removeAllItems();

                        java.util.List<String> folders = foldersForEachType.get(selectedType);
                        for (String folder : folders) {
                            FolderEntry currentEntry = new FolderEntry();
                            currentEntry.folder = folder;
                            // The title is the second '-'-separated token, so "Agent - Tools"
                            // shows " Tools" with its leading space, and "a-b-c" shows "b"; a name
                            // without '-' is shown whole.
                            StringTokenizer st = new StringTokenizer(folder, "-");
                            if (st.countTokens() > 1) {

                                st.nextToken();
                                currentEntry.title = st.nextToken();
                            } else {
                                currentEntry.title = st.nextToken();
                            }
                            imageFolderBox.addItem(currentEntry);
                        }
                        // With no folders for the type, an empty panel replaces the icons of the
                        // previous type.
                        if (folders.size() == 0) {
                            JPanel alphaPanel = new JPanel();

                            alphaPanel.setLayout(new BoxLayout(alphaPanel, BoxLayout.Y_AXIS));
                            JPanel innerPanel = new JPanel();
                            innerPanel.setLayout(new GridLayout(0, 3));


                            alphaPanel.add(innerPanel);
                            alphaScroll.setViewportView(alphaPanel);
                            alphaScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

                            MetaNetworkDesigner.this.validate();
                            MetaNetworkDesigner.this.repaint();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // The nodeset combo is refilled with the type's nodesets; when there are none
                    // the placeholder string lets getActiveNodeset create one on demand.
                    java.util.List<Nodeset> list = matrix.getNodesetsByType(selectedType.getName());
                    nodeClassBox.removeAllItems();
                    for (Nodeset n : list) {

                        nodeClassBox.addItem(n);
                    }

                    if (list.size() == 0) {
                        nodeClassBox.addItem("New Nodeset");
                    }
                }
            });
            imageFolderBox = new JComboBox();
            imageFolderBox.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {

                    FolderEntry e2 = (FolderEntry) ((JComboBox) e.getSource()).getSelectedItem();
                    // The selection is null while removeAllItems empties the combo.
                    if (e2 == null)
                        return;
                    try {

                        showFolder(e2.folder, currentType);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            JPanel alphaPanel = new JPanel();

            alphaScroll = new JScrollPane(alphaPanel);
            alphaScroll.setBorder(new EmptyBorder(0, 0, 0, 0));

            attributePaneMaster.add(typeList);
            attributePaneMaster.add(imageFolderBox);
            attributePaneMaster.add(alphaScroll);
            // Type combo 100 pixels wide at top-left, folder combo filling the rest of that row,
            // and the scroll pane filling everything below, all with 5-pixel margins.
            SpringLayout layout = new SpringLayout();
            attributePaneMaster.setLayout(layout);
            // Fires the type listener now, which needs imageFolderBox and alphaScroll to exist
            // already, so this selection must stay after both are created.
            typeList.setSelectedIndex(0);

            layout.putConstraint(SpringLayout.WEST, typeList, 5, SpringLayout.WEST, attributePaneMaster);
            layout.putConstraint(SpringLayout.EAST, typeList, 100, SpringLayout.WEST, typeList);
            layout.putConstraint(SpringLayout.NORTH, typeList, 5, SpringLayout.NORTH, attributePaneMaster);

            layout.putConstraint(SpringLayout.WEST, imageFolderBox, 5, SpringLayout.EAST, typeList);
            layout.putConstraint(SpringLayout.EAST, imageFolderBox, -5, SpringLayout.EAST, attributePaneMaster);
            layout.putConstraint(SpringLayout.NORTH, imageFolderBox, 5, SpringLayout.NORTH, attributePaneMaster);

            layout.putConstraint(SpringLayout.EAST, alphaScroll, -5, SpringLayout.EAST, attributePaneMaster);
            layout.putConstraint(SpringLayout.WEST, alphaScroll, 5, SpringLayout.WEST, attributePaneMaster);
            layout.putConstraint(SpringLayout.NORTH, alphaScroll, 5, SpringLayout.SOUTH, typeList);
            layout.putConstraint(SpringLayout.SOUTH, alphaScroll, -5, SpringLayout.SOUTH, attributePaneMaster);

            attributePaneMaster.setPreferredSize(new Dimension(800, 800));
        }


        JPanel rightPanel = new JPanel();
        rightPanel.add(nodeClassBox);
        // Image chooser above the divider at 500 pixels, nodeset combo below it.
        nodeSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, attributePaneMaster, rightPanel);
        nodeSplitPane.setDividerLocation(500);
        this.add(nodeSplitPane, BorderLayout.CENTER);

        this.validate();


    }

    public double getWeight() {
        return activeWeight;
    }

    public boolean getCreateBidirectional() {
        return autoCreateBidirectionalLinks.isSelected();
    }

    /**
     * Returns the id of the first graph joining the two nodes' nodesets, or creates one whose id
     * is built as "agent x task" for nodesets agent and task. If creation throws
     * DuplicateGraphException the trace is printed and "" is returned.
     */
    public String getNetworkID(OrgNode start, OrgNode end) {
        java.util.List<Graph> graphs = matrix.getIncidentGraphs(start.getContainer(), end.getContainer());
        if (graphs.size() > 0) {
            return graphs.get(0).getId();
        } else {
            try {
                return matrix.createGraph(start.getContainer().getId() + " x " + end.getContainer().getId(), start.getContainer(), end.getContainer()).getId();
            } catch (DuplicateGraphException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Swaps the node-mode pane for ten weight toggles plus link options, resetting the active
     * weight to 1 each time.
     */
    private void setLinkMode() {
        if (nodeSplitPane != null) {
            nodeSplitPane.removeAll();
            this.remove(nodeSplitPane);
        }

        JPanel m = new JPanel();
        m.setLayout(new GridLayout(0, 1));

        linkToggleButtons = new ArrayList<LinkToggleButton>();
        this.linkToggleListener = new ActionListener() {


            public void actionPerformed(ActionEvent e) {
                // Exclusive selection is kept by hand: the clicked button stays selected even when
                // clicked again, all others are cleared, and its weight becomes active.
                for (LinkToggleButton b : linkToggleButtons) {
                    if (b != e.getSource())
                        b.setSelected(false);
                    else {
                        b.setSelected(true);
                        activeWeight = b.linkWeight;
                    }
                }

            }
        };
        // Weights run 1 to 10 as floats, so the labels read "Link Value: 1.0" to "Link Value:
        // 10.0".
        for (float current = 1; current < 11; current++) {
            LinkToggleButton button = new LinkToggleButton("Link Value: " + current);
            button.linkWeight = current;
            m.add(button);
            linkToggleButtons.add(button);

            button.addActionListener(linkToggleListener);
        }
        // set the first button selected
        linkToggleButtons.get(0).setSelected(true);
        this.activeWeight = linkToggleButtons.get(0).linkWeight;

        JPanel rightPane = new JPanel();
        rightPane.setLayout(new GridLayout(0, 1));
        JComboBox cleanupAndCreateNetworks = new JComboBox();
        cleanupAndCreateNetworks.addItem("Auto-Find and Create Networks");
        autoCreateBidirectionalLinks = new JCheckBox("Auto-Create Symmetric Links");
        rightPane.add(cleanupAndCreateNetworks);
        rightPane.add(autoCreateBidirectionalLinks);


        // Weight toggles above the divider at 475 pixels, link options below it.
        nodeSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, m, rightPane);
        nodeSplitPane.setDividerLocation(475);
        this.add(nodeSplitPane, BorderLayout.CENTER);

        this.validate();

    }

    /**
     * Folder combo item; toString returns the short title for display while folder keeps the
     * relative path passed to showFolder.
     */
    private class FolderEntry {
        String title;
        String folder;

        public String toString() {
            return title;
        }
    }

    /**
     * Returns the selected nodeset; when the placeholder is selected it gets or creates a nodeset
     * using currentType's name for both arguments and makes it the combo's only item.
     */
    public Nodeset getActiveNodeset() {

        Object retval = nodeClassBox.getSelectedItem();
        if (retval instanceof Nodeset)
            return (Nodeset) retval;
        else {
            nodeClassBox.removeAllItems();
            Nodeset creation = matrix.getOrCreateNodeset(currentType.getName(), currentType.getName());
            nodeClassBox.addItem(creation);
            return creation;
        }
    }

    /**
     * Finds the first unused id of the form "<nodeset id>_<n>" counting from 0: if agent_0 and
     * agent_1 exist, agent_2 is returned.
     */
    public String generateID(Nodeset nodeset) {

        int cntr = 0;
        String returnVal = nodeset.getId() + "_" + cntr;
        while (nodeset.getNode(returnVal) != null) {

            cntr++;
            returnVal = nodeset.getId() + "_" + cntr;
        }

        return returnVal;
    }

    /**
     * Default placement is a 250x600 strip at the screen origin.
     */
    protected void setDefaultBounds() {
        this.setBounds(0, 0, 250, 600);
    }

    /**
     * Both showing and hiding reset the graph panel to navigation with mouse mode 0 and rebuild
     * node mode.
     */
    public void setVisible(boolean visibility) {
        super.setVisible(visibility);

        controller.getFrame().getTouchgraphLayoutPanel().activateNavigateUI();
        controller.getTgPanel().MouseMode = 0;
        controller.getTgPanel().updateMouseCursor();

        setNodeMode();
    }

    /**
     * Created once on first request and then shared by every caller through the static field.
     */
    public static DataFlavor getDragAndDropPanelDataFlavor() throws Exception {
        if (dragDataFlavor == null) {
            dragDataFlavor = new DataFlavor(DraggableButton.class, "Draggable Button");
        }
        return dragDataFlavor;
    }


    /**
     * Inner class, reflow-friendly layout.
     */
    private class ModifiedFlowLayout extends FlowLayout {
        /**
         * FlowLayout defaults apply: centered rows with 5-pixel gaps.
         */
        public ModifiedFlowLayout() {
            super();
        }

        public ModifiedFlowLayout(int mode) {
            super(mode);
        }

        public ModifiedFlowLayout(int mode, int hgap, int vgap) {
            super(mode, hgap, vgap);
        }

        /**
         * Reports the wrapped height, so the enclosing scroll pane grows vertically instead of
         * widening.
         */
        public Dimension minimumLayoutSize(Container target) {
            return computeSize(target, false);
        }

        public Dimension preferredLayoutSize(Container target) {
            return computeSize(target, true);
        }

        /**
         * preferredLayoutSize passes true, which selects each child's minimum size, and
         * minimumLayoutSize passes false, which selects preferred sizes; for the fixed 44x44
         * buttons both are the same.
         */
        private Dimension computeSize(Container target, boolean minimum) {
            synchronized (target.getTreeLock()) {
                int hgap = getHgap();
                int vgap = getVgap();
                int w = target.getWidth();
                // Let this behave like a regular FlowLayout (single row)
                // if the container hasn't been assigned any size yet
                if (w == 0)
                    w = Integer.MAX_VALUE;

                Insets insets = target.getInsets();
                if (insets == null)
                    insets = new Insets(0, 0, 0, 0);
                int reqdWidth = 0;

                // Example with width 250, no insets and hgap 5: maxwidth is 240, and 44-pixel
                // buttons end at x 44, 93, 142, 191 and 240, so the sixth wraps; the fit test does
                // not add the gap.
                int maxwidth = w - (insets.left + insets.right + hgap * 2);
                int n = target.getComponentCount();
                int x = 0;
                int y = insets.top;
                int rowHeight = 0;

                for (int I = 0; I < n; I++) {
                    Component c = target.getComponent(I);
                    if (c.isVisible()) {
                        Dimension d = minimum ? c.getMinimumSize() : c.getPreferredSize();
                        // The first component in a row is always placed, even when it is wider
                        // than maxwidth.
                        if (x == 0 || x + d.width <= maxwidth) {
                            if (x > 0) {
                                x += hgap;
                            }
                            x += d.width;
                            rowHeight = Math.max(rowHeight, d.height);
                        } else {
                            x = d.width;
                            y += vgap + rowHeight;
                            rowHeight = d.height;
                        }
                        reqdWidth = Math.max(reqdWidth, x);
                    }
                }
                // Adds the last row's height; the bottom inset is not added, while the width
                // includes both side insets.
                y += rowHeight;
                return new Dimension(reqdWidth + insets.left + insets.right, y);
            }
        }
    }
}
