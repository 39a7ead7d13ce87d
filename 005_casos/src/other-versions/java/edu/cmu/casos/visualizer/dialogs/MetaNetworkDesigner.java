/*
 * Builds a non-modal palette for designing a meta-network in the visualizer, with a node mode and
 * a link mode. The constructor scans the node image folders once, indexes them by nodeset type,
 * and then builds the node view. In node mode the type combo fills the folder combo, which shows
 * that folder's images as draggable buttons, and it also fills the nodeset combo. In link mode ten
 * toggle buttons set the link weight. Code outside this class reads the chosen weight, nodeset,
 * network id and new node ids through the public getters while the user edits the graph. Both
 * modes swap the same split pane into the center of the dialog.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.OraUI.controller.ImageWizard;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory;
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
import java.util.Iterator;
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
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;

public class MetaNetworkDesigner extends CasosDialog {

    /**
     * Created lazily and shared by all instances through getDragAndDropPanelDataFlavor.
     */
    public static DataFlavor dragDataFlavor = null;
    private JButton nodeButton;
    private JButton linkButton;
    private JToggleButton attributeButton;
    /**
     * Stays 1 until link mode selects a button; getWeight returns it widened to double.
     */
    private float activeWeight = 1;
    MetaMatrix matrix;
    private JScrollPane alphaScroll;
    JSplitPane linkSplitPane;
    JSplitPane nodeSplitPane;
    private JComboBox nodeClassBox;
    private OrganizationFactory.NodesetType currentType;
    private JComboBox imageFolderBox;
    private List<LinkToggleButton> linkToggleButtons;
    private ActionListener linkToggleListener;
    /**
     * Relative folder paths under the node image directory, grouped by the types named in each
     * folder's prefix.
     */
    Map<OrganizationFactory.NodesetType, List<String>> foldersForEachType;
    /**
     * Keyed by absolute file path, so each image is decoded and scaled once per dialog, however
     * often its folder is reopened.
     */
    Map<String, BufferedImage> imageCache = new HashMap<String, BufferedImage>();
    VisualizerController controller;
    JCheckBox autoCreateBidirectionalLinks;

    public MetaNetworkDesigner (CasosFrame frame,
                                PreferencesModel preferencesModel,
                                MetaMatrix model,
                                VisualizerController controller) {
        // The false argument makes the dialog non-modal, so the graph panel stays usable while the
        // designer is open.
        super(frame, false, preferencesModel);
        this.matrix = model;
        this.controller = controller;
        setLayout(new BorderLayout());

        // The folder index must exist before setNodeMode, because selecting the first type at once
        // looks up its folders.
        getFolders();

        setupButtons();


        setTitle("Meta-Network Designer");

        setNodeMode();

    }

    /**
     * Returns every directory below folder, depth first, as relative paths built from prefix and
     * the separator, so "A" holding "B" gives "A" then "A" + separator + "B". Names starting with
     * a dot are not added, but the recursion still descends into every directory.
     */
    private List<String> getDirectories (final File folder, String prefix)
    {
        List<String> folders = new ArrayList<String>();

        final File[] files = folder.listFiles();

        for (int i=0; i < files.length; i++)
        {
            if (files[i].isDirectory())
            {
                if (files[i].getName().charAt(0) != '.')
                    folders.add(prefix + files[i].getName());
                // add its subfolders
                folders.addAll(getDirectories(files[i], prefix + files[i].getName() + VisualizerConstants.separator));
            }
        }

        return folders;
    }

    /**
     * Fills foldersForEachType from the folder names under the node image directory: the text
     * before the first space or hyphen is a list of type names joined by semicolons.
     */
    private void getFolders() {
        OrganizationFactory.NodesetType[] types = OrganizationFactory.NodesetType.getCanonicalTypes(true);

        // Each canonical type starts with an empty list, so a type with no folders still gives an
        // empty list, not null, in the node-mode listener.
        this.foldersForEachType = new HashMap<OrganizationFactory.NodesetType, List<String>>();

        for (int i = 0; i < types.length; i++) {
            OrganizationFactory.NodesetType type = types[i];

            this.foldersForEachType.put(type, new ArrayList<String>());
        }

        String folderName = "";

        List<String> folders = new ArrayList<String>();

        folders = getDirectories(new File(VisualizerConstants.IMAGE_PATH + "node" + VisualizerConstants.separator), "");

        for (Iterator<String> iterator = folders.iterator(); iterator.hasNext(); ) {
            String folder = iterator.next();
            /*@todo This sorta forbids use of the phrase " - " in folder names*/
            StringTokenizer st = new StringTokenizer(folder, " - ");

            // A folder name that does not split into more than one token carries no type prefix
            // and is filed under the "Unknown" type.
            if (st.countTokens() == 1) {
                OrganizationFactory.NodesetType type = OrganizationFactory.NodesetType.parse("Unknown");
                this.foldersForEachType.get(type).add(folder);
                continue;
            }

            // StringTokenizer treats each character of " - " as a delimiter, so for
            // "Agent;Resource - People" this first token is "Agent;Resource".
            String typeIndicator = st.nextToken();

            // A folder can serve several types: "Agent;Resource" adds the same folder to both the
            // Agent and the Resource list.
            st = new StringTokenizer(typeIndicator, ";");

            while (st.hasMoreTokens()) {
                OrganizationFactory.NodesetType type = OrganizationFactory.NodesetType.parse(st.nextToken());
                this.foldersForEachType.get(type).add(folder);
            }

        }
    }


    /**
     * Builds the two mode buttons at the top of the dialog; the attribute toggle is created but
     * not placed in the panel.
     */
    private void setupButtons()
    {
        nodeButton = new JButton("Nodes");
        nodeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                // The graph panel's UI and mouse mode are switched before the dialog rebuilds its
                // own view, so both sides agree on the mode.
                controller.getFrame().getTouchgraphLayoutPanel().activateNavigateUI();
                // default mouse mode
                controller.getTgPanel().MouseMode = 0;
                controller.getTgPanel().updateMouseCursor();
                setNodeMode();
            }

        });

        linkButton = new JButton("Links");
        linkButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                controller.getFrame().getTouchgraphLayoutPanel().activateDesignerLinkCreatorUI(MetaNetworkDesigner.this);
                // link-creation mouse mode
                controller.getTgPanel().MouseMode = 3;
                controller.getTgPanel().updateMouseCursor();
                setLinkMode();
            }

        });

        attributeButton = new JToggleButton("Attributes");

        JPanel buttonArea = new JPanel();
        buttonArea.setLayout(new GridLayout(0, 2));
        buttonArea.add(nodeButton);
        buttonArea.add(linkButton);
        
        add(buttonArea, BorderLayout.NORTH); 
    }



    /**
     * Fills the scroll area with one 44 by 44 draggable button per image in the given folder,
     * tagged with the nodeset type and the image path so a drop can create a node of that type. A
     * decode failure throws, and the folder listener catches it.
     */
    private void showFolder (final String folderName, final OrganizationFactory.NodesetType type) throws Exception
    {
        JPanel panel = new JPanel();
        panel.setLayout(new ModifiedFlowLayout());

        File folder = new File(VisualizerConstants.IMAGE_PATH
				+ "node"
				+ VisualizerConstants.separator
				+ folderName);



           // Only files ending in jpg, png, gif, jpeg or svg, in any case, are listed; other files
           // in the folder are skipped.
           File[] files = folder.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    String lowercaseName = name.toLowerCase();
                    return lowercaseName.endsWith("jpg")
                        || lowercaseName.endsWith("png")
                        || lowercaseName.endsWith("gif")
                        || lowercaseName.endsWith("jpeg")
                        || lowercaseName.endsWith("svg");
                }
            });


           BufferedImage scaled;
           BufferedImage image;
            for (int i = 0; i < files.length; i++) {
                // A cache hit skips decoding and scaling and goes straight to building the button.
                scaled = imageCache.get(files[i].getAbsolutePath());

                if (scaled == null) {
                   if (files[i].getName().toUpperCase().endsWith(".SVG")) {
                        // ImageIO cannot read SVG, so SVG files are rendered to a bitmap by the
                        // image wizard instead.
                        image = ImageWizard.getSvgAsBufferedImage(files[i]);

                       if (image == null)
                           throw new RuntimeException("Input SVG Image could not be read");
                    } else {
                       image = ImageIO.read(files[i]);
                   }

                   int maxSize = 40;

                   // The larger side is scaled to 40 pixels: an 80 by 40 image gets a factor of
                   // 0.5 and becomes 40 by 20. Smaller images are scaled up the same way.
                   float imageScale = (float) maxSize
                           / (float) Math.max(
                           image.getWidth(),
                           image.getHeight());

                   // Scale it to fit the button
                   AffineTransform at = new AffineTransform();
                   at.scale(imageScale, imageScale);

                   AffineTransformOp imageOp = new AffineTransformOp(at,
                           AffineTransformOp.TYPE_BILINEAR);

                   scaled = imageOp.filter(image, null);
                }

                    ImageIcon icon = new ImageIcon(scaled);

                DraggableButton b = new DraggableButton(icon);
                Dimension d = new Dimension(44, 44);

                b.setPreferredSize(d);
                b.setMaximumSize(d);
                b.setMinimumSize(d);

                b.setToolTipText(files[i].getName());

                b.type = type;
                // The stored attribute joins folder and file with a backslash whatever the
                // platform separator is.
                b.imageAttribute = folderName + "\\" + files[i].getName();
				b.setContentAreaFilled(false);
				b.setOpaque(false);

                panel.add(b);
                imageCache.put(files[i].getAbsolutePath(), scaled);
            }
            

        // Replacing the viewport view drops the previous folder's buttons; the horizontal bar is
        // turned off so ModifiedFlowLayout wraps the buttons into rows.
        alphaScroll.setViewportView(panel);
        alphaScroll.setHorizontalScrollBarPolicy(
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        validate();
        repaint();

    }


    /**
     * Builds the node-mode view: type combo, image-folder combo and image scroll area on top, and
     * the nodeset combo below the divider.
     */
    private void setNodeMode()
    {
        // The same split pane field holds the link view too, so whichever view is showing is
        // removed before the rebuild.
        if (nodeSplitPane != null)
        {
            nodeSplitPane.removeAll();
            remove(nodeSplitPane);
        }

        OrganizationFactory.NodesetType[] types = OrganizationFactory.NodesetType.getCanonicalTypes(true);

        JPanel nodePanel1 = new JPanel();

        // These initial items are replaced as soon as the first type is selected further down.
        nodeClassBox = new JComboBox(matrix.getNodesets().toArray());

        JComboBox nodeTypeBox = new JComboBox(types);

        nodeTypeBox.addActionListener(new ActionListener() {

            public void actionPerformed (ActionEvent e) {
                final OrganizationFactory.NodesetType type = (OrganizationFactory.NodesetType) ((JComboBox) e.getSource()).getSelectedItem();

                try {

                    // Removing and adding items fires imageFolderBox's listener. Adding the first
                    // entry selects it, so currentType is set first for showFolder to use.
                    currentType = type;
                    imageFolderBox.removeAllItems();

                    // Hook in the categories for the given type
                    List<String> folders = foldersForEachType.get(type);

                    // Each folder becomes a combo entry whose text is its title, the part after
                    // the first hyphen when there is one: "Agent - People" shows " People", while
                    // "People" shows as itself.
                    for (Iterator<String> iterator = folders.iterator(); iterator.hasNext();) {
                        String folder = iterator.next();
                        FolderEntry entry = new FolderEntry();

                        entry.folder = folder;
                        /*@todo This sorta forbids use of the phrase " - " in folder names*/
                        StringTokenizer st = new StringTokenizer(folder, "-");

                        if (st.countTokens() > 1) {
                            st.nextToken();
                            entry.title = st.nextToken();

                        } else {
                            entry.title = st.nextToken();
                        }

                        imageFolderBox.addItem(entry);
                    }

                    // A type with no folders gets an empty panel, so images from the previously
                    // selected type are not left on screen.
                    if (folders.size() == 0) {
                        JPanel panel = new JPanel();
                        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

                        JPanel imagePanel = new JPanel();
                        imagePanel.setLayout(new GridLayout(0, 3));

                        panel.add(imagePanel);

                        alphaScroll.setViewportView(panel);
                        alphaScroll.setHorizontalScrollBarPolicy(
                                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                        validate();
                        repaint();
                    }

                    currentType = type;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The nodeset combo is limited to nodesets of the chosen type. With none, a "New
                // Nodeset" string is shown, and getActiveNodeset turns it into a real nodeset on
                // first use.
                final List<Nodeset> nodesets = matrix.getNodesetsByType(type.getName());

                nodeClassBox.removeAllItems();

                for (Iterator<Nodeset> iterator = nodesets.iterator(); iterator.hasNext();) {
                    Nodeset nodeset = iterator.next();
                    nodeClassBox.addItem(nodeset);
                }
                               
                if (nodesets.size() == 0)
                    nodeClassBox.addItem("New Nodeset");
                
            }
        });

        // Created after the type listener is attached, but the type listener does not run until
        // the first type is selected below, by which time this combo exists.
        imageFolderBox = new JComboBox();

        imageFolderBox.addActionListener(new ActionListener() {

            public void actionPerformed (ActionEvent e) {
                final FolderEntry entry = (FolderEntry) ((JComboBox) e.getSource()).getSelectedItem();

                // removeAllItems fires this listener with no selection, and this return skips that
                // event.
                if (entry == null)
                    return;

                try {
                    showFolder(entry.folder, currentType);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Must exist before nodeTypeBox is selected, because that selection ends up in showFolder,
        // which replaces this scroll pane's view.
        alphaScroll = new JScrollPane(new JPanel());
		alphaScroll.setBorder(new EmptyBorder(0, 0, 0, 0));

        nodePanel1.add(nodeTypeBox);
        nodePanel1.add(imageFolderBox);
        nodePanel1.add(alphaScroll);
        

        SpringLayout nodeLayout = new SpringLayout();
        nodePanel1.setLayout(nodeLayout);

        // JComboBox fires its action listeners on this call, which fills the folder and nodeset
        // combos and shows the first folder of the first type.
        nodeTypeBox.setSelectedIndex(0);

        nodeLayout.putConstraint(SpringLayout.WEST, nodeTypeBox, 5, SpringLayout.WEST, nodePanel1);
        nodeLayout.putConstraint(SpringLayout.EAST, nodeTypeBox, 100, SpringLayout.WEST, nodeTypeBox);        
        nodeLayout.putConstraint(SpringLayout.NORTH, nodeTypeBox, 5, SpringLayout.NORTH, nodePanel1);

        nodeLayout.putConstraint(SpringLayout.WEST, imageFolderBox, 5, SpringLayout.EAST, nodeTypeBox);
        nodeLayout.putConstraint(SpringLayout.EAST, imageFolderBox, -5, SpringLayout.EAST, nodePanel1);        
        nodeLayout.putConstraint(SpringLayout.NORTH, imageFolderBox, 5, SpringLayout.NORTH, nodePanel1);
        

        nodeLayout.putConstraint(SpringLayout.EAST, alphaScroll, -5, SpringLayout.EAST, nodePanel1);
        nodeLayout.putConstraint(SpringLayout.WEST, alphaScroll, 5, SpringLayout.WEST, nodePanel1);
        nodeLayout.putConstraint(SpringLayout.NORTH, alphaScroll, 5, SpringLayout.SOUTH, nodeTypeBox);
        nodeLayout.putConstraint(SpringLayout.SOUTH, alphaScroll, -5, SpringLayout.SOUTH, nodePanel1);

		nodePanel1.setPreferredSize(new Dimension(800, 800));

        JPanel nodePanel2 = new JPanel();
        nodePanel2.add(nodeClassBox);

        // The fixed divider at 500 pixels gives the image area most of the height, leaving the
        // nodeset chooser below it.
        nodeSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, nodePanel1, nodePanel2);
        nodeSplitPane.setDividerLocation(500);

        add(nodeSplitPane, BorderLayout.CENTER);

        validate();
    }

    /**
     * The weight used for new links: the selected link button's value, or 1 before link mode has
     * been opened.
     */
    public double getWeight()
    {
        return activeWeight;
    }

    /**
     * The checkbox is created in setLinkMode, so this call needs link mode to have been opened at
     * least once.
     */
    public boolean getCreateBidirectional()
    {
        return autoCreateBidirectionalLinks.isSelected();
    }

    /**
     * Returns the id of the graph that links the two nodes' nodesets, creating one on first use.
     * If several graphs match, the first one listed wins.
     */
    public String getNetworkID(OrgNode srcNode, OrgNode destNode)
    {
        java.util.List<Graph> graphs = matrix.getGraphsBySourceAndDestination(srcNode.getContainer(), destNode.getContainer());
        Graph graph;

        if (graphs.size() > 0)
        {
            graph = graphs.get(0);

            return graph.getId();
        }
        
        try
        {
            // New graphs are named from the two nodeset ids, for example "agent x task".
            graph = matrix.createGraph(
                    srcNode.getContainer().getId() + " x " + destNode.getContainer().getId(),
                    srcNode.getContainer(),
                    destNode.getContainer());

            return graph.getId();
        }
        catch (DuplicateGraphException e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Builds the link-mode view: ten mutually exclusive weight buttons above, and the network
     * choice and the symmetric-link option below.
     */
    private void setLinkMode()
    {
        if (nodeSplitPane != null)
        {
            nodeSplitPane.removeAll();
            remove(nodeSplitPane);
        }

        
        JPanel linkPanel1 = new JPanel();

        linkPanel1.setLayout(new GridLayout(0, 1));

        linkToggleButtons = new ArrayList<LinkToggleButton>();

        // Works like a button group: the clicked button stays selected even when clicked again,
        // every other button is cleared, and its weight becomes activeWeight.
        linkToggleListener = new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // Iterate through all link buttons
                for (Iterator iterator = linkToggleButtons.iterator(); iterator.hasNext();)
                {
                    LinkToggleButton linkToggleButton = (LinkToggleButton) iterator.next();

                    if (linkToggleButton != e.getSource())
                        linkToggleButton.setSelected(false);
                    else
                    {
                        linkToggleButton.setSelected(true);
                        activeWeight = linkToggleButton.linkWeight;
                    }
                }
            }
        };

        // The loop variable is a float, so the labels read "Link Value: 1.0" through "Link Value:
        // 10.0", and the weights run from 1 to 10.
        for (float i = 1; i < 11; ++i)
        {
            LinkToggleButton button = new LinkToggleButton("Link Value: " + i);
            button.linkWeight = i;
            linkPanel1.add(button);
            linkToggleButtons.add(button);
            button.addActionListener(linkToggleListener);
        }

        // Each time link mode is entered the weight resets to 1, the first button's value.
        linkToggleButtons.get(0).setSelected(true);
        activeWeight = linkToggleButtons.get(0).linkWeight;

        JPanel linkPanel2 = new JPanel();

        linkPanel2.setLayout(new GridLayout(0, 1));

        JComboBox networkBox = new JComboBox();

        networkBox.addItem("Auto-Find and Create Networks");        

        autoCreateBidirectionalLinks = new JCheckBox("Auto-Create Symmetric Links");

        linkPanel2.add(networkBox);
        
        linkPanel2.add(autoCreateBidirectionalLinks);
        
        nodeSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, linkPanel1, linkPanel2);
        nodeSplitPane.setDividerLocation(475);

        add(nodeSplitPane, BorderLayout.CENTER);

        validate();

    }

    /**
     * Returns the nodeset chosen in the combo. When the placeholder string is selected, it gets or
     * creates a nodeset named after the current type and puts that nodeset in the combo instead.
     */
    public Nodeset getActiveNodeset ()
    {        
        Object object = nodeClassBox.getSelectedItem();

        if( object instanceof Nodeset )
            return (Nodeset) object;

        this.nodeClassBox.removeAllItems();
        // The type name is passed as both arguments, so with type Agent the nodeset's id and its
        // type are both "Agent".
        Nodeset defaultNodeset = matrix.getOrCreateNodeClass(this.currentType.getName(), this.currentType.getName());
        this.nodeClassBox.addItem(defaultNodeset);
        return defaultNodeset;
    }

    /**
     * Returns the first id of the form nodesetId_count that the nodeset does not already use,
     * counting from 0. With "agent_0" and "agent_1" taken, the result is "agent_2"; a free
     * "agent_1" would be reused before any higher number.
     */
    public String generateID (Nodeset nodeset) {
        int count = 0;
        String id;

        id = nodeset.getId() + "_" + count;


        while (nodeset.getNode(id) != null) {
            count++;
            id = nodeset.getId() + "_" + count;
        }

        return id;
    }

    /**
     * Carries the weight a link gets while this button is selected.
     */
    private class LinkToggleButton extends JToggleButton
    {
        float linkWeight;

        public LinkToggleButton(String text)
        {
            super(text);
        }
    }

    /**
     * The combo shows the title, and the folder path is passed on to showFolder.
     */
    private class FolderEntry {
            String folder;
            String title;

            public String toString () {
                return title;
            }
    }

    /**
     * A FlowLayout whose computed size accounts for components wrapped onto multiple rows
     */
    private class ModifiedFlowLayout extends FlowLayout {

        public ModifiedFlowLayout() {
            super();
        }

        public ModifiedFlowLayout(int align) {
            super(align);
        }

        public ModifiedFlowLayout(int align, int hgap, int vgap) {
            super(align, hgap, vgap);
        }

        public Dimension minimumLayoutSize(Container target) {
            return computeSize(target, false);
        }

        public Dimension preferredLayoutSize(Container target) {
            return computeSize(target, true);
        }

        /**
         * Simulates the FlowLayout row wrapping against the container's current width and returns
         * the size of the rows. The minimum flag picks minimum or preferred child sizes, and the
         * boolean passed in by the two callers is the opposite of its name.
         */
        private Dimension computeSize(Container target, boolean minimum) {
            synchronized (target.getTreeLock()) {
                int hgap = getHgap();
                int vgap = getVgap();
                int w = target.getWidth();

                //  Behave like a regular FlowLayout (single row)
                //  until the Container is sized.
                if (w == 0)
                    w = Integer.MAX_VALUE;

                //  Using the width of the parent (determined above), calculate how
                //  many rows will be required using the sizes of the children.

                Insets insets = target.getInsets();
                if (insets == null) {
                    insets = new Insets(0, 0, 0, 0);
                }
                // Leaves room for FlowLayout's leading and trailing gaps. With width 200, no
                // insets and hgap 5, this gives 190, so 44-pixel buttons fit three to a row: 44,
                // 93, 142, and a fourth would make 191.
                int maxwidth = w - (insets.left + insets.right + hgap * 2);
                int n = target.getComponentCount();
                int rowWidth = 0;
                int maxRowWidth = 0;
                int maxRowHeight = 0;
                int y = insets.top;

                for (int i = 0; i < n; i++) {
                    Component c = target.getComponent(i);
                    if (c.isVisible()) {
                        Dimension d =
                                minimum ? c.getMinimumSize() : c.getPreferredSize();
                        // A component always fits on an empty row, even one wider than maxwidth,
                        // so a row is never left empty.
                        if (rowWidth != 0 && rowWidth + d.width> maxwidth) {
                            // Begin new row
                            y += vgap;
                            y += maxRowHeight;
                            rowWidth = d.width;
                            maxRowHeight = d.height;
                        } else {
                            if (rowWidth> 0)
                                rowWidth += hgap;
                            rowWidth += d.width;
                            maxRowHeight = Math.max(maxRowHeight, d.height);
                        }
                        maxRowWidth = Math.max(maxRowWidth, rowWidth);
                    }
                }

                // Height is the top inset plus each earlier row and its vgap plus the last row's
                // height; the width is the widest row plus the side insets.
                Dimension dim = new Dimension(maxRowWidth + insets.left + insets.right, y + maxRowHeight);

                return dim;
            }
        }
    }

	/**
	 * Opens the dialog in the top-left corner at 250 by 600 pixels.
	 */
	@Override
	protected void setDefaultBounds() {
		setBounds(0,0,250,600);
	}

	/**
	 * Each show or hide resets the graph panel to navigation and rebuilds the node view, so the
	 * dialog is always back in node mode.
	 */
	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);

        controller.getFrame().getTouchgraphLayoutPanel().activateNavigateUI();
        // default mouse mode
        controller.getTgPanel().MouseMode = 0;
        controller.getTgPanel().updateMouseCursor();
        setNodeMode();
	}

    /**
     * Gives the data flavor used to drag image buttons; the first call creates it for
     * DraggableButton and later calls return the same object.
     */
    public static DataFlavor getDragAndDropPanelDataFlavor()
            throws Exception
    {
        if (dragDataFlavor == null)
            dragDataFlavor = new DataFlavor(DraggableButton.class, "Draggable Button");

        return dragDataFlavor;
    }
}
