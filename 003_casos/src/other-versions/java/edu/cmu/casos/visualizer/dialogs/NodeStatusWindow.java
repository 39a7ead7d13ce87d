/*
 * Shows details of the node currently selected in a graph visualizer, filling the generic status
 * window from its superclass with node-specific content. The window registers with a selection
 * manager. On a selection event it stores the first selected visual node and its underlying model
 * node, then calls doReset. The general info pane and the tab pane of attributes, measures,
 * neighbors, sources, URIs and, when they apply, image and components, are rebuilt from those two
 * stored elements. Editing the title field renames both nodes and repaints the visualizer when the
 * owning frame is a VisualizerFrame.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.OraUI.MatrixEditor.ToolTips;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.TabbedEntityComponent;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.TabbedEntityContainerComponent;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.touchgraph.NodeSelectionListener;
import edu.cmu.casos.visualizer.touchgraph.NodeSelectionManager;
import edu.cmu.casos.visualizer.touchgraph.view.MetaNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class NodeStatusWindow extends AbstractStatusWindow<OrgNode, TGNode> implements NodeSelectionListener {

    /**
     * Each infoHelper call replaces this field with a new one, and the edit listener reads it
     * through the field, so it always acts on the newest text field.
     */
    private JTextField nodeTitle; 
    
    /**
     * Null when built through the two-argument constructor, in which case no selection listener is
     * registered.
     */
    private final NodeSelectionManager<TGNode> selectionList;
    private final PreferencesModel preferencesModel;

    public NodeStatusWindow(final JFrame frame, NodeSelectionManager<TGNode> selectionList, PreferencesModel preferencesModel) {
        this(frame, selectionList, true, preferencesModel);
    }

    /**
     * This window is registered as a selection listener whenever a non-null selection manager is
     * passed in.
     */
    public NodeStatusWindow(final JFrame frame, NodeSelectionManager<TGNode> selectionList, boolean addListener, PreferencesModel preferencesModel) {
        super(frame, preferencesModel);
        this.preferencesModel = preferencesModel;
        this.selectionList = selectionList;
        if (this.selectionList != null) {
            this.selectionList.addNodeSelectionListener(this);
        }
    }

    /**
     * Builds a window with no selection manager, so no selection events are subscribed to.
     */
    public NodeStatusWindow(final JFrame frame, PreferencesModel preferencesModel) {
        this(frame, null, false, preferencesModel);
    }

    @Override
    public void nodeSelectionPerformed(int actionCommand) {
        // Only action command 0 is handled; any other command is ignored.
        switch(actionCommand) {
	        case 0:
	            // An empty selection clears both the model and visual elements before the reset.
	            if (selectionList.size() == 0) {
	            	setElement(null);
	            	setVisualizerElement(null);
	            } else {
	            	// With several nodes selected, only the one at index 0 is shown. The visual
	            	// element must be set first, because the next line reads it back to get the
	            	// model node.
	            	setVisualizerElement(selectionList.getNode(0));
	            	setElement(getVisualizerElement().getOrgNode());
	            }
	            doReset();
	            break;
        }
    }
    
    @Override
    protected void setTitle() {
        if (getElement() != null) {
            // For a node titled "Hub" this gives "Node Status: Hub".
            setTitle("Node Status: " + getElement().getTitle());
        } else {
            setTitle("Node Status: No Node Selected");
        }
    }
    /**
     * Both the thumbnail and the full-size popup read the image from the current visualizer
     * element at the moment they are painted or clicked.
     */
    private JPanel getImagePanel(TGNode t) {
        JPanel imagePanel = new JPanel();
        imagePanel.setLayout(new BorderLayout());
        
        Box imageButtons = Box.createHorizontalBox();
        JButton fullSize = new JButton("View Full Size");
        fullSize.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent e) {
               new ImagePopup(frame,preferencesModel,getVisualizerElement().getOriginalImage());
           }
        });
        imageButtons.add(fullSize);
        
        // Draws the thumbnail before calling super.paint. The panel is made non-opaque below so
        // the superclass paint does not fill over the image.
        JPanel im = new JPanel() {
           public void paint(Graphics g) {
               BufferedImage img = getVisualizerElement().getOriginalImage();
               Graphics2D g2d = (Graphics2D)g;
               int width = img.getWidth();
               // scale to a fixed width of 150, keeping the aspect ratio
               int height = 150 * img.getHeight() / width;
               // Example: a 300x200 image gives height 150*200/300 = 100, so it is drawn 150x100
               // at offset (5,5).
               g2d.drawImage(img, 5, 5, 150, height, null);
               super.paint(g);
           }
        };
        
        im.setOpaque(false);


        imagePanel.add(im,BorderLayout.CENTER);
        imagePanel.add(fullSize,BorderLayout.SOUTH);

        return imagePanel;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    protected void resetInfoPanel() {
        // The panel is created lazily and cleared on every call, so repeated resets replace its
        // content instead of adding to it.
        if (infoPanel == null) {
            infoPanel = new JPanel();
        }
        infoPanel.removeAll();
        
        OrgNode node = getElement();
        TGNode v = getVisualizerElement();

        final SpringLayout layout = new SpringLayout();
        infoPanel.setLayout(layout);

        JScrollPane infoScrollPane = createGeneralInfoPanel(node);
        infoPanel.add(infoScrollPane);
        // Pins the scroll pane 5 pixels inside each edge; the negative offsets pull the south and
        // east edges inward.
        layout.putConstraint(SpringLayout.NORTH, infoScrollPane, 5, SpringLayout.NORTH, infoPanel);
        layout.putConstraint(SpringLayout.SOUTH, infoScrollPane, -5, SpringLayout.SOUTH, infoPanel);
        layout.putConstraint(SpringLayout.WEST, infoScrollPane, 5, SpringLayout.WEST, infoPanel);
        layout.putConstraint(SpringLayout.EAST, infoScrollPane, -5, SpringLayout.EAST, infoPanel);
    }

    /**
     * Builds HTML labels for the title and for the nodeset id, class and link count, plus an
     * editable title field, all laid out with SpringLayout.
     */
    private JPanel infoHelper(OrgNode node,TGNode v) {

        final int linkCount = node.getNeighborNodes().size();
        // The link count is the neighbor count: 1 gives "1 link", while 0 or 3 give "0 links" or
        // "3 links".
        String linksPlural = linkCount==1?"":"s";
        final String nodesetId = node.getContainer().getId();
        final String nodeClass = node.getContainer().getType();
        String instanceString = "";
        // Only a MetaNode adds a line with the number of nodes it contains.
        if( v != null && v instanceof MetaNode) {
            int size = ((MetaNode)v).getComponentNodesCollection().size();
            instanceString = "&nbsp;Contained nodes: " + size + "<br>";
        }
        String title = "<html>&nbsp;<b>Node Title: </b> ";
        String info = "<html></b>&nbsp;"+
            "<br>&nbsp;"+"Nodeset is &quot;"+nodesetId+"&quot;"+
            "&nbsp;<br>&nbsp;"+"Node Class is &quot;"+nodeClass+"&quot;"+
            "&nbsp;<br>&nbsp;" + linkCount + " link" + linksPlural +
            "&nbsp;<br>" + instanceString;
        nodeTitle = new JTextField(node.getTitle());
        // When the node has aliases, they are appended under the title label.
        if (ToolTips.hasAlias(node)) {
            title += "<br>Aliases:<br>" + ToolTips.getAliasesString(node);
        }
        JLabel tlabel = new JLabel(title);
        tlabel.setAlignmentY(0);
        tlabel.setVerticalAlignment(SwingConstants.TOP);
        JLabel infolabel = new JLabel(info);
        infolabel.setAlignmentY(0);
        infolabel.setVerticalAlignment(SwingConstants.TOP);
        JPanel infoPanel = new JPanel();
        SpringLayout layout = new SpringLayout();
        infoPanel.setLayout(layout);
        // add the elements
        infoPanel.add(tlabel);
        infoPanel.add(nodeTitle);
        infoPanel.add(infolabel);
        layout.putConstraint(SpringLayout.WEST, tlabel, 5, SpringLayout.WEST, infoPanel);
        layout.putConstraint(SpringLayout.NORTH, tlabel, 5, SpringLayout.NORTH, infoPanel);
        // Places the title field to the right of its label and stretches it to 5 pixels from the
        // panel's right edge.
        layout.putConstraint(SpringLayout.WEST, nodeTitle, 5, SpringLayout.EAST, tlabel);
        layout.putConstraint(SpringLayout.EAST, nodeTitle, -5, SpringLayout.EAST, infoPanel);
        // The field starts 2 pixels above the label, and its south edge is tied to its own north
        // edge, which fixes its height at 25 pixels.
        layout.putConstraint(SpringLayout.NORTH, nodeTitle, -2, SpringLayout.NORTH, tlabel);
        layout.putConstraint(SpringLayout.SOUTH, nodeTitle, 25, SpringLayout.NORTH, nodeTitle);
        layout.putConstraint(SpringLayout.WEST, infolabel, 5, SpringLayout.WEST, infoPanel);
        // The info label begins 5 pixels above the bottom of the title label, so the two overlap
        // slightly.
        layout.putConstraint(SpringLayout.NORTH, infolabel, -5, SpringLayout.SOUTH, tlabel);

        // Tying the panel's own edges to its children sets its preferred size: 5 pixels above the
        // field, 10 below the info label, 5 left of it and 50 past its right edge. The enclosing
        // scroll pane uses that size to decide when to scroll.
        layout.putConstraint(SpringLayout.NORTH, infoPanel, -5, SpringLayout.NORTH, nodeTitle);
        layout.putConstraint(SpringLayout.SOUTH, infoPanel, 10, SpringLayout.SOUTH, infolabel);
        layout.putConstraint(SpringLayout.WEST, infoPanel, -5, SpringLayout.WEST, infolabel);
        layout.putConstraint(SpringLayout.EAST, infoPanel, 50, SpringLayout.EAST, infolabel);
        // A JTextField fires its action on Enter. The model title and the visual label get the
        // same text, then the window title is refreshed.
        nodeTitle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String newTitle = nodeTitle.getText();
                getElement().setTitle(newTitle);
                getVisualizerElement().setLabel(newTitle);
                setTitle();
                if (frame instanceof VisualizerFrame) {
                	((VisualizerFrame)frame).getController().repaint();
                }
            }
        });
        return infoPanel;
    }

    @SuppressWarnings({"AccessStaticViaInstance"})
    protected JScrollPane createGeneralInfoPanel(OrgNode node) {
        final TGNode v = getVisualizerElement();
        // Wraps the info panel in a borderless scroll pane whose scrollbars appear only when the
        // content overflows.
        JScrollPane jsp = WindowUtils.alignLeft(new JScrollPane(infoHelper(node,v)));
        jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jsp.setBorder(new EmptyBorder(0, 0, 0, 0));
        return jsp;
    }

    @Override
    protected ITabbedPanel createTabbedPanel() {
        return new NodeStatusTabbedPane();
    }

    @Override
    protected OrgNode getElement(TGNode t) {
        // Maps a visual node to the model node it displays.
        return t.getOrgNode();
    }

    @Override
    protected String getInstructions() {
        return "<html>This window shows information for the currently selected node in the visualizer.<br><br>To select a node in the visualizer, click on the node.  To de-select a node, click it again.";
    }

    @Override
    protected OraController getOraController() {
        // Walks from the selected visual node through its panel and controllers, so a visual
        // element must be set.
        return getVisualizerElement().getTgPanel().getController().getOraController();
    }

    @Override
    protected String getSelectedInstructions() {
        return "Show this window when a node is selected";
    }

    /**
     * Each reset rebuilds every tab from the window's current model and visual elements.
     */
    public class NodeStatusTabbedPane extends JTabbedPane implements ITabbedPanel {
        private JPanel uriPanel;
        
        @Override
        public void reset() {
            // Clears the old tabs so repeated resets do not stack duplicates.
            removeAll();
            OrgNode onode = getElement();
            TGNode vnode = getVisualizerElement();

            // The returned scroll pane is not kept, but the call still runs infoHelper, which
            // replaces nodeTitle with a new field.
            createGeneralInfoPanel(onode); 
            // From here on, both the model and the visual element must be non-null.
            JPanel attributesPanel = getAttributesPanel(onode, onode.getPropertyIdentityContainer().getPropertyIdentities());

            JScrollPane measuresPanel = buildScrollPane(getMeasuresTable(vnode.getTgPanel().getMeasureContainer()));
            JScrollPane sourcesPanel = buildScrollPane(getSourcesTable(onode));
            // Kept in a field so selectURIComponent can switch to this tab later.
            uriPanel = getURIPanel(onode);
            JScrollPane imagePanel = buildScrollPane(getImagePanel(vnode));
            TabbedEntityComponent nodesPanel = new TabbedEntityComponent(onode,10000);
            addTab("Attributes", attributesPanel);
            addTab("Measures", measuresPanel);
            addTab("Neighbors", nodesPanel);
            addTab("Sources", sourcesPanel);
            addTab("URIs", uriPanel);

            // The image pane is always built, but its tab is added only when the visual node has
            // an original image.
            if(vnode.getOriginalImage() != null) {
                addTab("Image",imagePanel);
            }

            // Only meta nodes get a tab listing their component nodes.
            if(vnode instanceof MetaNode) {
                MetaNode meta = (MetaNode)vnode;
                TabbedEntityContainerComponent metaPanel = new TabbedEntityContainerComponent(meta,10000);
                addTab("Components",metaPanel);
            }

        }

        @Override
        public JComponent getComponent() {
            return this;
        }

        @Override
        public void selectURIComponent() {
            // Relies on reset having run, since uriPanel is assigned there.
            setSelectedComponent(uriPanel);
        }
    }
}
