/*
 * Builds a dialog for drawing a new meta-network by hand, switching between a node palette and a
 * link-weight panel. At construction it scans the node image directory once, files each folder
 * under the node types named in its prefix, and then shows node mode. In node mode, picking a type
 * loads that type's icon folders as draggable buttons and fills a second combo box with the
 * matrix's nodesets of that type; getActiveNodeset and generateID then give callers a target
 * nodeset and a free node id. In link mode, exclusive toggle buttons set the weight returned by
 * getWeight, and getNetworkID finds or creates the graph joining two nodes' nodesets. The Nodes
 * and Links buttons also switch the graph panel's mouse mode before rebuilding the dialog's center
 * area.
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
import edu.cmu.casos.metamatrix.OrganizationFactory.NodesetType;
import edu.cmu.casos.visualizer.VisualizerConstants;
import edu.cmu.casos.visualizer.VisualizerController;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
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
import javax.swing.Box;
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
import javax.swing.border.TitledBorder;

public class MetaNetworkDesigner extends CasosDialog
{
    /*
     * Allows the user to design a new
     * meta-network
     */

    private JButton nodeButton;
    private JButton linkButton;
    private JToggleButton attributeButton;
    /**
     * Weight for links drawn in link mode, read through getWeight; it starts at 1 and changes only
     * when a weight button is pressed, so it keeps its last value across mode switches.
     */
    private float activeWeight = 1;
    MetaMatrix matrix;
    private JScrollPane alphaScroll;
    JSplitPane linkSplitPane;
    JSplitPane nodeSplitPane;
    private JComboBox nodeClassBox;
    private NodesetType currentType;
    private List<LinkToggleButton> linkToggleButtons;
    private ActionListener linkToggleListener;
    /**
     * Maps every canonical node type to the image folder names whose prefix lists that type; one
     * folder can appear under several types.
     */
    Map<NodesetType,List<String>> foldersForEachType;
    public static DataFlavor dragDataFlavor=null;
    /**
     * Scaled icons keyed by absolute file path, so choosing a node type again reuses them instead
     * of reading and rescaling the files.
     */
    Map<String,BufferedImage> imageCache = new HashMap<String,BufferedImage>();
    VisualizerController controller;
    JCheckBox autoCreateBidirectionalLinks;

    public MetaNetworkDesigner(CasosFrame parent,PreferencesModel pModel, MetaMatrix matrix,VisualizerController controller)
    {
        // The false flag is passed as the second CasosDialog argument; the folder map must be
        // built before setNodeMode, whose combo box selection immediately reads it.
        super(parent,false,pModel);
        this.matrix = matrix;
        this.controller=controller;
        setLayout(new BorderLayout());
        getFolders();
        setupButtons();
        setNodeMode();
    }

    private void getFolders()
    {
        // Every canonical type gets an empty list first, so types with no matching folder still
        // map to a list rather than to nothing.
        NodesetType[] nodesetTypes = NodesetType.getCanonicalTypes(true);
        foldersForEachType = new HashMap<NodesetType,List<String>>();
        for (int i = 0; i < nodesetTypes.length; i++)
        {
            NodesetType type = nodesetTypes[i];
            foldersForEachType.put(type,new ArrayList<String>());
        }
        String folderWithThisType = "";
        List<String> nodeClassFolders = new ArrayList<String>();

        String nodePath = VisualizerConstants.IMAGE_PATH + "node" + VisualizerConstants.separator;
        File nodeDir = new File(nodePath);

        List<File> dirs = new ArrayList<File>();
        for (File f : nodeDir.listFiles())
        {
            if (f.isDirectory())
            {
                dirs.add(f);
                // Names starting with a dot are kept out of the folder list, so they never reach
                // the type parsing below.
                if (f.getName().charAt(0) != '.')
                {
                    nodeClassFolders.add(f.getName());
                }
            }
        }
        for (String folder : nodeClassFolders)
        {
            // StringTokenizer treats each character of " - " as a separate delimiter, so the
            // prefix ends at the first space or hyphen; for "A;B - Icons" the first token is
            // "A;B".
            StringTokenizer stringTokenizerBase = new StringTokenizer(folder, " - ");
            String firstPart = stringTokenizerBase.nextToken();
            // The prefix can list several types separated by semicolons; "A;B" files the folder
            // under both A and B.
            StringTokenizer subTok = new StringTokenizer(firstPart,";");
            while(subTok.hasMoreTokens())
            {
                NodesetType type = NodesetType.parse(subTok.nextToken());
                foldersForEachType.get(type).add(folder);
            }

        }
    }

    private void setupButtons()
    {
        nodeButton = new JButton("Nodes");
        nodeButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                controller.getFrame().getTouchgraphLayoutPanel().activateNavigateUI();
                // MouseMode 0 is set together with the navigate UI so the graph panel's cursor
                // matches the mode before the node palette is rebuilt.
                controller.getTgPanel().MouseMode = 0; // navigate mode
                controller.getTgPanel().updateMouseCursor();
                setNodeMode();
            }
        });
        linkButton = new JButton("Links");
        linkButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                // The designer passes itself in, so the link-creation UI can ask it for the
                // current weight and network ids.
                controller.getFrame().getTouchgraphLayoutPanel().activateDesignerLinkCreatorUI(MetaNetworkDesigner.this);
                controller.getTgPanel().MouseMode = 3; // link creation mode
                controller.getTgPanel().updateMouseCursor();
                setLinkMode();
            }
        });
        attributeButton = new JToggleButton("Attributes");
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new GridLayout(0, 2));
        topPanel.add(nodeButton);
        topPanel.add(linkButton);
        add(topPanel, BorderLayout.NORTH);

    }


    /**
     * Replaces the scroll pane's content with one titled grid of icon buttons per folder of the
     * given type; it needs alphaScroll to exist, and any read failure propagates as an exception
     * to the caller.
     */
    private void setThisAsMainNodeType(final NodesetType type) throws Exception
    {
        List<String> foldersForUse = foldersForEachType.get(type);
        JPanel betaStartinnerPanel = new JPanel();
        betaStartinnerPanel.setLayout(new BoxLayout(betaStartinnerPanel, BoxLayout.Y_AXIS));
        for (String folder : foldersForUse)
        {

            JPanel innerPanel = new JPanel();
            innerPanel.setLayout(new GridLayout(0, 3));
            // Here only '-' splits the name, so "A;B - Icons" yields outer "A;B " and inner "
            // Icons", and the inner part becomes the panel title.
            StringTokenizer stringTokenizerBase = new StringTokenizer(folder, "-");
            String outerName = stringTokenizerBase.nextToken();
            String innerName = stringTokenizerBase.nextToken();
            innerPanel.setBorder(new TitledBorder(innerName));

            String path = VisualizerConstants.IMAGE_PATH + "node" + VisualizerConstants.separator + folder;
            File avalDirBeta = null;

            avalDirBeta = new File(path);
            File[] iconFiles = avalDirBeta.listFiles(new FilenameFilter()
            {
                public boolean accept(File file, String s)
                {
                    String ss = s.toLowerCase();
                    if (ss.endsWith("jpg") ||
                            ss.endsWith("png") ||
                            ss.endsWith("gif") ||
                            ss.endsWith("jpeg") ||
                            ss.endsWith("svg"))
                        return true;
                    return false;
                }
            });
            // Each icon is fetched from the cache, or read (SVG through ImageWizard, other formats
            // through ImageIO) and scaled so its longer side is 40 pixels.
            for (int i = 0; i < iconFiles.length; i++)
            {
                BufferedImage input = imageCache.get(iconFiles[i].getAbsolutePath());
                if (input == null)
                {
                    if(iconFiles[i].getName().toUpperCase().endsWith(".SVG"))
                    {
                        input=ImageWizard.getSvgAsBufferedImage(iconFiles[i]);
                        if(input==null)
                            throw new RuntimeException("Input SVG Image could not be read");
                    }
                    else
                        input = ImageIO.read(iconFiles[i]);
                    // Example: a 80x40 image gives factor 40/80 = 0.5 and comes out 40x20; a 20x10
                    // image gives 2.0 and is enlarged to 40x20.
                    float factor = (float) 40 / (float) Math.max(input.getWidth(), input.getHeight());

                    AffineTransform transform = new AffineTransform();
                    transform.scale(factor, factor);
                    AffineTransformOp anOp =
                            new AffineTransformOp(transform, AffineTransformOp.TYPE_BILINEAR);
                    input = anOp.filter(input, null);

                }
                ImageIcon icon = new ImageIcon(input);
                DraggableButton button = new DraggableButton(icon);
                button.setToolTipText(iconFiles[i].getName());
                button.type = type;
                // The image attribute records the folder and file name joined by a backslash,
                // which the button carries along with its node type when dragged.
                button.imageAttribute = folder + "\\" + iconFiles[i].getName();
                button.setContentAreaFilled(false);
                button.setOpaque(false);
                innerPanel.add(button);
                // The scaled image is stored, so the next lookup for this path skips reading and
                // scaling.
                imageCache.put(iconFiles[i].getAbsolutePath(), input);
            }

            betaStartinnerPanel.add(innerPanel);
        }
        betaStartinnerPanel.add(Box.createVerticalGlue());
        alphaScroll.setViewportView(betaStartinnerPanel);
        alphaScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        validate();
        repaint();
    }


    /**
     * Rebuilds the center split pane for node placement: type selector and icon palette on top,
     * nodeset selector below.
     */
    private void setNodeMode()
    {

        if(nodeSplitPane  != null)
        {
            nodeSplitPane.removeAll();
            remove(nodeSplitPane);
        }

        NodesetType [] nodesetTypes = NodesetType.getCanonicalTypes(true);

        JPanel contentPanel = new JPanel();
        // Starts with every nodeset class in the matrix; the type listener below narrows it as
        // soon as a type is selected.
        nodeClassBox = new JComboBox(matrix.getNodeClassList().toArray()); //intialize class with nodeclasses in current network
        JComboBox nodeTypeComboBox = new JComboBox(nodesetTypes);
        nodeTypeComboBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                NodesetType whichNodeset  = (NodesetType) ((JComboBox)e.getSource()).getSelectedItem(); //"Groups" etc.
                try {
                    setThisAsMainNodeType(whichNodeset);
                    // currentType changes only when the palette loaded without error, so a failed
                    // load leaves the previous type in place.
                    currentType=whichNodeset;
                } catch (Exception e1)
                {
                    e1.printStackTrace();
                }
                List<Nodeset> nodesetList = matrix.getNodesetsByType(whichNodeset.getName());
                nodeClassBox.removeAllItems();
                for(Nodeset nodeset : nodesetList)
                    nodeClassBox.addItem(nodeset); //match stuff in dropdown box
                // When the matrix has no nodeset of this type, a placeholder string is offered;
                // getActiveNodeset turns it into a real nodeset on first use.
                if(nodesetList.size()==0)
                    nodeClassBox.addItem("New Nodeclass");


            }
        });

        // alphaScroll and nodeClassBox must exist before setSelectedIndex(0), because JComboBox
        // fires the action listener on that call even when index 0 is already selected, and the
        // listener fills both.
        alphaScroll = new JScrollPane(new JPanel());
        alphaScroll.setBorder(new EmptyBorder(0,0,0,0));
        contentPanel.add(nodeTypeComboBox);
        contentPanel.add(alphaScroll);
        SpringLayout springs = new SpringLayout();
        contentPanel.setLayout(springs);

        nodeTypeComboBox.setSelectedIndex(0);

        springs.putConstraint(SpringLayout.EAST, nodeTypeComboBox, -5, SpringLayout.EAST, contentPanel);
        springs.putConstraint(SpringLayout.WEST, nodeTypeComboBox, 5, SpringLayout.WEST, contentPanel);
        springs.putConstraint(SpringLayout.NORTH, nodeTypeComboBox, 5, SpringLayout.NORTH, contentPanel);

        springs.putConstraint(SpringLayout.EAST, alphaScroll, -5, SpringLayout.EAST, contentPanel);
        springs.putConstraint(SpringLayout.WEST, alphaScroll, 5, SpringLayout.WEST, contentPanel);
        springs.putConstraint(SpringLayout.NORTH, alphaScroll, 5, SpringLayout.SOUTH, nodeTypeComboBox);
        springs.putConstraint(SpringLayout.SOUTH, alphaScroll, -5, SpringLayout.SOUTH, contentPanel);

        contentPanel.setPreferredSize(new Dimension(800,800));

        JPanel classSelectionPanel = new JPanel();
        classSelectionPanel.add(nodeClassBox); //add nodeclass

        nodeSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, contentPanel,classSelectionPanel );
        nodeSplitPane.setDividerLocation(500);
        add(nodeSplitPane, BorderLayout.CENTER);
        validate();
    }

    /**
     * Returns the float weight widened to double, 1.0 until a weight button is chosen.
     */
    public double getWeight()
    {
        return activeWeight;
    }

    /**
     * Reads the checkbox that setLinkMode creates, so it has a value only after link mode has been
     * shown at least once.
     */
    public boolean getCreateBidirectional()
    {
        return autoCreateBidirectionalLinks.isSelected();
    }

/**
 * Returns the id of the first graph whose source and destination nodesets match those of the two
 * nodes; when none exists it creates one labelled with both nodeset ids joined by " x ", and
 * returns an empty string if that creation throws DuplicateGraphException.
 */
public String getNetworkID(OrgNode  one, OrgNode  two)
{
    List<Graph> networks = matrix.getGraphsBySourceAndDestination(one.getContainer(),two.getContainer());
    if(networks.size()>0)
    {
        return networks.get(0).getId();
    }
    else
    {
       //create new network
       try
       {
           Graph newNetwork = matrix.createGraph(one.getContainer().getId() + " x " + two.getContainer().getId(),one.getContainer(),two.getContainer());
           return newNetwork.getId();
       } catch (DuplicateGraphException e)
       {
           e.printStackTrace();
       }
    }
    return "";
}

    /**
     * A toggle button that carries the weight it selects, read by the shared listener in
     * setLinkMode.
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
     * Replaces the center area with ten weight buttons and the network options; each call builds a
     * new button list and listener, so the buttons from earlier calls are dropped.
     */
    private void setLinkMode()
    {
        if(nodeSplitPane  != null)
        {
            nodeSplitPane.removeAll();
            remove(nodeSplitPane);
        }
        JPanel weightPanel = new JPanel();
        weightPanel.setLayout(new GridLayout(0, 1));
        linkToggleButtons = new ArrayList<LinkToggleButton>();
        linkToggleListener = new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                // Acts like a radio group: the pressed button stays selected, all others are
                // cleared, and its weight becomes activeWeight.
                for (LinkToggleButton button : linkToggleButtons)
                {
                    if (button != e.getSource())
                        button.setSelected(false);
                    else
                    {
                        button.setSelected(true);
                        activeWeight = button.linkWeight;
                    }
                }
            }
        };
        // A float loop variable gives weights 1.0 to 10.0, and the labels read "Link Weight: 1.0"
        // through "Link Weight: 10.0".
        for (float weight = 1; weight < 11; weight++)
        {
            LinkToggleButton weightButton = new LinkToggleButton("Link Weight: " + weight);
            weightButton.linkWeight = weight;
            weightPanel.add(weightButton);
            linkToggleButtons.add(weightButton);
            weightButton.addActionListener(linkToggleListener);
        }

        final JPanel networkPanel = new JPanel();
        networkPanel.setLayout(new GridLayout(0, 1));
        final JComboBox autoCreateNetworksCombo = new JComboBox();
        autoCreateNetworksCombo.addItem("Auto-Find and Create Networks");
        autoCreateBidirectionalLinks = new JCheckBox("Auto-Create Bidirectional Links");
        networkPanel.add(autoCreateNetworksCombo);
        networkPanel.add(autoCreateBidirectionalLinks);
        nodeSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, weightPanel,networkPanel );
        nodeSplitPane.setDividerLocation(475);
        add(nodeSplitPane, BorderLayout.CENTER);
        validate();

    }

    /**
     * Returns the nodeset chosen in the class box; if the choice is not a Nodeset (the placeholder
     * string or nothing), it gets or creates a nodeset named after currentType and makes it the
     * only entry.
     */
    public Nodeset getActiveNodeset()
    {
        Object obj =  nodeClassBox.getSelectedItem();
        if(obj instanceof Nodeset)
        {
            return (Nodeset)obj;
        }
        else
        {
            nodeClassBox.removeAllItems();
            Nodeset nodeset = matrix.getOrCreateNodeClass(currentType.getName(),currentType.getName());
            nodeClassBox.addItem(nodeset);
            return nodeset;
        }
    }

    /**
     * Appends the first free counter to the nodeset id: with nodes "X_0" and "X_1" present in
     * nodeset "X", the loop tests X_0, X_1, X_2 and returns "X_2".
     */
    public String generateID(Nodeset nodeset)
    {
        int counter=0;
        String ID=nodeset.getId() + "_" + counter;
        while(nodeset.getNode(ID)!=null)
        {
            counter++;
            ID=nodeset.getId() + "_" + counter;
        }
        return ID;
    }
    @Override
    protected void setDefaultBounds()
    {
        setBounds(0, 0, 250, 600);
    }

    /**
     * Builds the drag-and-drop flavor for DraggableButton once and keeps it in the static field,
     * so every designer uses the same flavor instance.
     */
    public static DataFlavor getDragAndDropPanelDataFlavor() throws Exception
    {
        if (dragDataFlavor == null)
        {
            dragDataFlavor=new DataFlavor(DraggableButton.class,
                    "Draggable Button");
        }
        return dragDataFlavor;
    }
}
