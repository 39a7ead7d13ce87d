/*
 * Displays the node currently selected in the visualizer and lets the user rename it. The window
 * listens to a NodeSelectionManager. Each handled selection change stores the first selected
 * TGNode and its OrgNode as the current elements, then calls doReset to rebuild the view.
 * resetInfoPanel fills infoPanel with a scrollable summary: class, id, link count, aliases and an
 * editable title box. NodeStatusTabbedPane rebuilds tabs for attributes, measures, neighbors,
 * sources and URIs, and adds an image tab and a components tab when they apply. These builders
 * read the current elements through getElement and getVisualizerElement, so they expect a node to
 * have been set first.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.OraUI.MatrixEditor.ToolTips;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.TabbedEntityComponent;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.TabbedEntityContainerComponent;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.FilterComboBox;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.touchgraph.NodeSelectionListener;
import edu.cmu.casos.visualizer.touchgraph.NodeSelectionManager;
import edu.cmu.casos.visualizer.touchgraph.view.MetaNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Shows the properties of the currently selected Node in the visualizer
 */
public class NodeStatusWindow extends AbstractStatusWindow<OrgNode, TGNode> implements NodeSelectionListener {
    private FilterComboBox<String> nodeTitle;
    /**
     * Source of selection events; it is null when the window is built by the two-argument
     * constructor, and then no listener is registered, so no selection events arrive.
     */
    private final NodeSelectionManager<TGNode> selectionList;
    private final PreferencesModel preferencesModel;

    public NodeStatusWindow(JFrame frame, NodeSelectionManager<TGNode> nodeSelectionManager, PreferencesModel preferencesModel) {
        this(frame, nodeSelectionManager, true, preferencesModel);
    }

    /**
     * The window registers itself as a selection listener only when a manager is given.
     */
    public NodeStatusWindow(JFrame frame, NodeSelectionManager<TGNode> selectionList, boolean validateMap,
	    PreferencesModel preferencesModel) {
        super(frame, preferencesModel);
        this.preferencesModel = preferencesModel;
        this.selectionList = selectionList;
        if (this.selectionList != null) {
            this.selectionList.addNodeSelectionListener(this);
        }
    }

    public NodeStatusWindow(JFrame frame, PreferencesModel preferencesModel) {
        this(frame, null, false, preferencesModel);
    }

    // sets the Node, and resets the Window
    @Override
    public void nodeSelectionPerformed(int n) {
        // Only events with n == 0 are handled. An empty selection clears both elements; otherwise
        // the node at index 0 and its OrgNode become current, so with several nodes selected only
        // the first is shown.
        if (n != 0) {
            return;
        }
        if (selectionList.size() == 0) {
	    setElement(null);
            setVisualizerElement(null);
        } else {
            // The visualizer element is set first because the next line reads the OrgNode back
            // from it.
            setVisualizerElement(selectionList.getNode(0));
	    setElement(getVisualizerElement().getOrgNode());
        }

        // repaint the window:
        doReset();
    }

    // makes the window title depending on the Node
    @Override
    protected void setTitle() {
	// Uses the OrgNode's title, so after a rename from the title box the window title shows the
	// new name.
	if (getElement() != null) {
		setTitle("Node Status: " + getElement().getTitle());
        } else {
	    setTitle("Node Status: No Node Selected");
        }
    }

    /**
     * Builds a panel holding a scaled preview of the node's original image, with a button that
     * opens the image full size. The button and the painter both read the visualizer element when
     * clicked or painted, not when the panel is built.
     */
    private JPanel getImagePanel(TGNode node) {
	JPanel panel = new JPanel();
	panel.setLayout(new BorderLayout());

	Box buttonBox = Box.createHorizontalBox();

	// make a button
	JButton viewButton = new JButton("View Full Size");
	viewButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			new ImagePopup(frame, preferencesModel, getVisualizerElement().getOriginalImage());
		}
	});
	buttonBox.add(viewButton);

	// paints the original image
	JPanel imagePanel = new JPanel() {
		@Override
		public void paint(Graphics g) {
			// Scales to a fixed width of 150 pixels and keeps the aspect ratio with integer math,
			// so a 600x400 image is drawn at 150x100 at offset (5,5).
			BufferedImage img = getVisualizerElement().getOriginalImage();
			Graphics2D g2 = (Graphics2D) g;
			int width = img.getWidth();
			int newWidth = 150;
			int newHeight = newWidth * img.getHeight() / width;
			g2.drawImage(img, 5, 5, newWidth, newHeight, null);
			// super.paint runs after the image is drawn. Because the panel is set non-opaque
			// below, it does not fill its background over the image.
			super.paint(g);
		}
	};
	imagePanel.setOpaque(false);
	panel.add(imagePanel, BorderLayout.CENTER);
	panel.add(viewButton, BorderLayout.SOUTH);

	return panel;
    }

    // builds the Node Info Panel, with its name, description, size, and
    // whatever
    // general information we want to present.
    @Override
    protected void resetInfoPanel() {
        // The panel is created once, then cleared and refilled on each reset, so the same panel
        // object is reused.
        if (infoPanel == null) {
            infoPanel = new JPanel();
        }
        infoPanel.removeAll();

        OrgNode n = getElement();
        TGNode c = getVisualizerElement();

        // use spring layout
        SpringLayout layout = new SpringLayout();
        infoPanel.setLayout(layout);

        JScrollPane infoHelperPane = createGeneralInfoPanel(n);

        // constrain the panel:
        infoPanel.add(infoHelperPane);
        // Insets the scroll pane 5 pixels on every side. South and east use -5 because those
        // offsets are measured from the panel's bottom and right edges.
        layout.putConstraint(SpringLayout.NORTH, infoHelperPane, 5, SpringLayout.NORTH, infoPanel);
        layout.putConstraint(SpringLayout.SOUTH, infoHelperPane, -5, SpringLayout.SOUTH, infoPanel);
        layout.putConstraint(SpringLayout.WEST, infoHelperPane, 5, SpringLayout.WEST, infoPanel);
        layout.putConstraint(SpringLayout.EAST, infoHelperPane, -5, SpringLayout.EAST, infoPanel);
    }

    // builds the node information panel, with an editable node title
    private JPanel infoHelper(OrgNode node, TGNode visualizerNode) {
	// first we calc the number of links
	int size = node.getNeighborNodes().size();
	String plural = size == 1 ? "" : "s";

	// get node class
	String nodeClass = node.getContainer().getId();

	// get node id
	String nodeId = node.getId();

	// get number of contained components (if a meta node)
	String components = "";
	// Only MetaNodes add the contained-node line; for other nodes components stays empty and the
	// text ends after the link count.
	if (visualizerNode != null && visualizerNode instanceof MetaNode) {
	    components =
		    "&nbsp;Contained nodes: " + ((MetaNode) visualizerNode).getComponentNodesCollection().size() + "<br>";
        }

	String nodeTitleString = "<html>&nbsp;<b>Node Title: </b> ";
	String text = "<html></b>&nbsp;<br>&nbsp;Node class is &quot;" + nodeClass + "&quot;&nbsp;<br>"
		+ "&nbsp;ID is &quot;" + nodeId + "&quot;&nbsp;<br>" + "&nbsp;" + size + " link" + plural
		+ "&nbsp;<br>" + components;

	// Each rebuild puts a new combo box in the field, so the listener below acts on the box
	// currently shown.
	nodeTitle = new FilterComboBox<String>();
	nodeTitle.setStrict(false);
	// The choices are the titles from the node's container, in the TreeSet's order and without
	// duplicates, with the current title preselected.
	TreeSet<String> c = getTitles(node.getContainer());
	List<String> listOfTitles = new ArrayList<String>();
	listOfTitles.addAll(c);
	nodeTitle.addItems(listOfTitles);
	nodeTitle.setSelectedItem(node.getTitle());

	// if we have an alias, add this info
	if (ToolTips.hasAlias(node)) {
	    // Aliases are appended as extra HTML lines under the title caption, which makes the label
	    // taller and pushes the general text down.
	    nodeTitleString = nodeTitleString + "<br>Aliases:<br>" + ToolTips.getAliasesString(node);
	}
	JLabel nodeTitleLabel = new JLabel(nodeTitleString);
	nodeTitleLabel.setAlignmentY(Component.TOP_ALIGNMENT);
	nodeTitleLabel.setVerticalAlignment(SwingConstants.TOP);

	JLabel galLabel = new JLabel(text);
	galLabel.setAlignmentY(Component.TOP_ALIGNMENT);
	galLabel.setVerticalAlignment(SwingConstants.TOP);

	// add information with a sensible layout
	JPanel ttlPanel = new JPanel();
	SpringLayout infoHelperLayout = new SpringLayout();
	ttlPanel.setLayout(infoHelperLayout);
	ttlPanel.add(nodeTitleLabel);
	ttlPanel.add(nodeTitle);
	ttlPanel.add(galLabel);
	// The title label sits at (5,5), the combo box 5 pixels to its right with tops aligned, and
	// the general text starts 5 pixels above the label's bottom. The last four constraints tie
	// ttlPanel's own edges to its children, which sets the panel's preferred size inside the
	// scroll pane: 5 above the combo box, 10 below the text, 5 left of it and 50 to its right.
	infoHelperLayout.putConstraint(SpringLayout.WEST, nodeTitleLabel, 5, SpringLayout.WEST, ttlPanel);
	infoHelperLayout.putConstraint(SpringLayout.NORTH, nodeTitleLabel, 5, SpringLayout.NORTH, ttlPanel);
	infoHelperLayout.putConstraint(SpringLayout.WEST, nodeTitle, 5, SpringLayout.EAST, nodeTitleLabel);
	infoHelperLayout.putConstraint(SpringLayout.NORTH, nodeTitle, 0, SpringLayout.NORTH, nodeTitleLabel);
	infoHelperLayout.putConstraint(SpringLayout.WEST, galLabel, 5, SpringLayout.WEST, ttlPanel);
	infoHelperLayout.putConstraint(SpringLayout.NORTH, galLabel, -5, SpringLayout.SOUTH, nodeTitleLabel);
	infoHelperLayout.putConstraint(SpringLayout.NORTH, ttlPanel, -5, SpringLayout.NORTH, nodeTitle);
	infoHelperLayout.putConstraint(SpringLayout.SOUTH, ttlPanel, 10, SpringLayout.SOUTH, galLabel);
	infoHelperLayout.putConstraint(SpringLayout.WEST, ttlPanel, -5, SpringLayout.WEST, galLabel);
	infoHelperLayout.putConstraint(SpringLayout.EAST, ttlPanel, 50, SpringLayout.EAST, galLabel);

	nodeTitle.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
		    // A cleared selection is ignored. Otherwise the chosen text renames both the OrgNode
		    // and the drawn label and refreshes this window's title. The visualizer is repainted
		    // only when the owning frame is a VisualizerFrame.
		    if (nodeTitle.getSelectedItem() == null) {
			return;
		    }
		    String newTitle = ((String) nodeTitle.getSelectedItem()).toString();
		    getElement().setTitle(newTitle);
		    getVisualizerElement().setLabel(newTitle);
		    setTitle();
		    if (frame instanceof VisualizerFrame) {
			VisualizerFrame vizFrame = (VisualizerFrame) frame;
			vizFrame.getController().repaint();
		    }
		}
	    });

	return ttlPanel;
    }

    // node info panel should have a border. Overriding so that there's an
    // empty border (i.e. no
    // border)
    @Override
    protected JScrollPane createGeneralInfoPanel(OrgNode n) {

	// Pairs the given OrgNode with the current visualizer element, which infoHelper uses only for
	// the MetaNode component count.
	TGNode cluster = getVisualizerElement();

	// make everything left-aligned:
	JScrollPane wrapper = WindowUtils.alignLeft(new JScrollPane(infoHelper(n, cluster)));

	wrapper.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
	wrapper.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

	// no border on the outside
	wrapper.setBorder(new EmptyBorder(0, 0, 0, 0));

	return wrapper;
    }

    @Override
    protected ITabbedPanel createTabbedPanel() {
        // Hands the base class a fresh tab pane, which stays empty until its reset runs.
        return new NodeStatusTabbedPane();
    }

    /**
     * Tab set for the selected node, rebuilt from scratch by reset.
     */
    public class NodeStatusTabbedPane extends JTabbedPane implements ITabbedPanel {
	private JPanel uriPanel;

	public void reset() {
	    // Old tabs are cleared first so only the current node's panels show. n and c are
	    // dereferenced without checks, so both must be set.
	    removeAll();
	    OrgNode n = getElement();
	    TGNode c = getVisualizerElement();

	    createGeneralInfoPanel(n);
	    final JPanel attributesPanel =
		    getAttributesPanel(n, n.getMetaMatrix().getNodesetPropertyNames());
	    final JScrollPane measuresScrollPane =
		    buildScrollPane(getMeasuresTable(c.getTgPanel().getMeasureContainer()));
	    final JScrollPane sourcesTableScrollPane = buildScrollPane(getSourcesTable(n));
	    uriPanel = getURIPanel(n);
	    // The image panel is built even without an image, because it reads the image only when
	    // painted; its tab is added below only when the image exists.
	    final JScrollPane picturesScrollPane = buildScrollPane(getImagePanel(c));

	    // tabs for neighboring nodes. use a tabbed entity panel instead
	    // of a scroll pane
	    TabbedEntityComponent neighborTabPanel = new TabbedEntityComponent(n, 10000);

	    // add all tabbed panels
	    addTab("Attributes", attributesPanel);
	    addTab("Measures", measuresScrollPane);
	    addTab("Neighbors", neighborTabPanel);
	    addTab("Sources", sourcesTableScrollPane);
	    addTab("URIs", uriPanel);
	    if (c.getOriginalImage() != null) {
		addTab("Image", picturesScrollPane);
            }
	    // The Components tab appears only for MetaNodes, placed after the image tab when both
	    // exist.
	    if (c instanceof MetaNode) {
		MetaNode mNode = (MetaNode) c;
		addTab("Components", new TabbedEntityContainerComponent(mNode, 10000));
            }
        }

	public JComponent getComponent() {
	    return this;
        }

	/**
	 * Selects the panel stored by the last reset; before any reset, uriPanel is null.
	 */
	public void selectURIComponent() {
	    this.setSelectedComponent(uriPanel);
        }
    }

    @Override
    protected OrgNode getElement(TGNode vElement) {
	return vElement.getOrgNode();
    }

    @Override
    protected String getSelectedInstructions() {
	return "Show this window when a node is selected";
    }

    @Override
    protected String getInstructions() {
	return "<html>This window shows information for the currently selected node in the visualizer."
		+ "<br><br>To select a node in the visualizer, click on the node.  To de-select a node, click "
		+ "it again.";
    }

    @Override
    protected OraController getOraController() {
	// Reaches the controller through the visualizer node's panel, so it needs a current visualizer
	// element.
	return getVisualizerElement().getTgPanel().getController().getOraController();
    }
}
