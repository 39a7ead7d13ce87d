/*
 * Shows a status window for the node currently selected in the visualizer: a general info block
 * with the node's label, nodeset, type and link count, plus tabs of attributes, measures,
 * neighbors, sources, URIs and, when present, an image or component list. The window listens to a
 * NodeSelectionManager, and each selection event copies the first selected TGNode and its OrgNode
 * into the base window before calling doReset. resetInfoPanel and the inner NodeStatusTabbedPane
 * rebuild their Swing components from those two elements, and the tab rebuild dereferences both,
 * so they must be non-null then. Renaming the node or adding a URI here writes straight to the
 * OrgNode and TGNode.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.matrixeditor.ToolTips;
import edu.cmu.casos.ora.gui.reports.panels.components.TabbedEntityComponent;
import edu.cmu.casos.ora.gui.reports.panels.components.TabbedEntityContainerComponent;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.touchgraph.NodeSelectionListener;
import edu.cmu.casos.visualizer.touchgraph.NodeSelectionManager;
import edu.cmu.casos.visualizer.touchgraph.view.MetaNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Bring up the Node Status Window.  Contains the following sub-windows:
 * <ul>
 * <li> Node Attributes
 * <li> Node Measures
 * <li> Node Neighbors 
 * <li> Node Sources
 * </ul>
 */
public class NodeStatusWindow extends AbstractStatusWindow<OrgNode, TGNode> 
implements NodeSelectionListener
{

		/**
		 * Reassigned each time infoHelper runs; the Enter listener reads this field, so it sees
		 * the most recently built text field.
		 */
		private JTextField nodeTitle;
		/**
		 * Source of selection events; null when built without a manager, and then no listener is
		 * registered.
		 */
		private final NodeSelectionManager<TGNode> selectionList;
		private final PreferencesModel preferencesModel;

		public NodeStatusWindow(JFrame frame, NodeSelectionManager<TGNode> nodeSelectionManager, PreferencesModel preferencesModel)
		{
			this(frame, nodeSelectionManager, true, preferencesModel);
		}

		/**
		 * Registers this window as a listener only when a manager is given; dispose removes it
		 * again.
		 */
		public NodeStatusWindow(JFrame frame, NodeSelectionManager<TGNode> nodeSelectionManager, boolean add, PreferencesModel preferencesModel)
		{
			super(frame, preferencesModel);
			this.preferencesModel = preferencesModel;
			selectionList=nodeSelectionManager;
			if (nodeSelectionManager!=null)
				selectionList.addNodeSelectionListener(this);
		}

		/**
		 * With no manager, this window is never registered, so selection changes do not reach
		 * nodeSelectionPerformed.
		 */
		public NodeStatusWindow(JFrame frame, PreferencesModel preferencesModel)
		{
			this(frame, null, false, preferencesModel);
		}	

		/**
		 * Unregisters before disposing so the manager stops calling back into a closed window.
		 */
		public void dispose()
		{
			if (selectionList!=null)
				selectionList.removeNodeSelectionListener(this);
			super.dispose();
		}

		/**
		 * With nothing selected both elements are cleared; otherwise selecting three nodes, for
		 * example, shows only getNode(0).
		 */
		public void nodeSelectionPerformed
		(int action)
		{
			// Only action 0 is handled.
			if (action != 0)
				return;

			// Only look at first node
			if (selectionList.size()==0)
			{
				this.setElement(null);
				this.setVisualizerElement(null);
			}
			else
			{
				// The TGNode is stored first because the OrgNode is read back from it on the next
				// line.
				this.setVisualizerElement(selectionList.getNode(0));			
				setElement(getVisualizerElement().getOrgNode());
			}

			// Runs the base reset after both elements are updated, in the empty-selection case as
			// well.
			this.doReset();
		}

		/**
		 * Also called after a rename so the title follows the new node title.
		 */
		protected void setTitle()
		{
			if (this.getElement()!=null)
			{
				this.setTitle("Node Status: "+getElement().getTitle());			
			}
			else
			{
				this.setTitle("Node Status: No Node Selected");
			}
		}
		
		/**
		 * Builds the Image tab: a thumbnail of the visualizer element's original image and a
		 * button that opens it full size in an ImagePopup. Both read getVisualizerElement() at
		 * paint or click time, not the tgNode argument.
		 */
		private JPanel getImagePanel(final TGNode tgNode) {
	    JPanel ret = new JPanel();
	    ret.setLayout(new BorderLayout());
	    
	    Box ctrlPanel = Box.createHorizontalBox();
	    JButton viewImage = new JButton("View Full Size");
	    viewImage.addActionListener(new ActionListener() {
	      @Override
	      public void actionPerformed(ActionEvent e) {
	        new ImagePopup(frame, preferencesModel, getVisualizerElement().getOriginalImage());
	      }
	    });
	    ctrlPanel.add(viewImage);
	    JPanel imageView = new JPanel() {
	      @Override
	      public void paint(Graphics g) {
	        // Read on every paint, so the thumbnail follows the current element; it needs a
	        // non-null image, which is why reset adds this tab only when one exists.
	        BufferedImage b = getVisualizerElement().getOriginalImage();
	        Graphics2D g2 = (Graphics2D) g;
	        int w = b.getWidth();
	        // Draws the thumbnail 150 pixels wide at (5,5), keeping the aspect ratio in integer
	        // math: a 600x400 image gives 150*400/600 = 100 pixels high. Multiplying before
	        // dividing keeps small ratios from rounding to zero.
	        g2.drawImage(b, 5, 5, 150, 150 * (b.getHeight()) / w, null);
	        // Children are painted after the image, and with setOpaque(false) below the panel does
	        // not fill its background over the thumbnail.
	        super.paint(g);
	      }
	    };
	    imageView.setOpaque(false);
	    ret.add(imageView, BorderLayout.CENTER);
	    ret.add(viewImage, BorderLayout.SOUTH);
	    return ret;
	  }
		
		/**
		 * Builds the URIs tab: a scrolling list of the node's URIs above an Add URI button. The
		 * list is read from getElement(), while the button writes to the element argument.
		 */
		protected JPanel getURIPanel(final OrgNode element) {
			JPanel uriPanel = new JPanel();
			SpringLayout layout = new SpringLayout();
			uriPanel.setLayout(layout);
			List<String> uriList = TGNode.getURLs(getElement());
			JPanel uriPanelSubPanel = getURISubPanel(uriList);
			JScrollPane uriScrollPane = new JScrollPane(uriPanelSubPanel);
			uriScrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
			uriScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			uriScrollPane.setBorder(new LineBorder(Color.gray));
			
			JButton addButton = new JButton("Add URI");
			addButton.addActionListener(new ActionListener() {
		      @Override
		      public void actionPerformed(ActionEvent e) {
		        // Cancelling gives null and a blank entry an empty string; both leave the node
		        // unchanged.
		        String url = JOptionPane.showInputDialog(frame, "Enter a new URI");
		        if (url == null) return; // cancelled
		        if (url.equalsIgnoreCase("")) return; // empty field
		        // After storing the URI-typed property, the panels are rebuilt and the URIs tab is
		        // selected again so the new entry is in view.
		        element.addProperty("URI", IPropertyIdentity.Type.URI, url);
		        doReset();
		        subPanel.selectURIComponent();
		      }
		    });
		    uriPanel.add(uriScrollPane);
			uriPanel.add(addButton);
			// Pins the button 5 pixels from the bottom-right corner and stretches the scroll pane
			// from the top edge down to the button with 5-pixel margins.
			layout.putConstraint(SpringLayout.EAST, addButton, -5, SpringLayout.EAST, uriPanel);
			layout.putConstraint(SpringLayout.SOUTH, addButton, -5, SpringLayout.SOUTH, uriPanel);
			layout.putConstraint(SpringLayout.EAST, uriScrollPane, -5, SpringLayout.EAST, uriPanel);
			layout.putConstraint(SpringLayout.WEST, uriScrollPane, 5, SpringLayout.WEST, uriPanel);
			layout.putConstraint(SpringLayout.SOUTH, uriScrollPane, -5, SpringLayout.NORTH, addButton);
			layout.putConstraint(SpringLayout.NORTH, uriScrollPane, 5, SpringLayout.NORTH, uriPanel);
			return uriPanel;
		}

		@Override
    protected void resetInfoPanel() {
		  // The panel is created once and reused; removeAll clears the previous node's content
		  // before the new layout is installed.
		  if (infoPanel == null) infoPanel = new JPanel();
      infoPanel.removeAll();
			OrgNode element         = getElement();
			TGNode visualizerElement = getVisualizerElement();
			SpringLayout layout = new SpringLayout();
			infoPanel.setLayout(layout);
			JScrollPane generalInfoPanel = createGeneralInfoPanel(element);
			infoPanel.add(generalInfoPanel);
			// Stretches the general info scroll pane to fill the panel with a 5-pixel inset on
			// every side.
			layout.putConstraint(SpringLayout.NORTH, generalInfoPanel, 5, SpringLayout.NORTH, infoPanel);
			layout.putConstraint(SpringLayout.SOUTH, generalInfoPanel, -5, SpringLayout.SOUTH, infoPanel);
			layout.putConstraint(SpringLayout.WEST,  generalInfoPanel, 5, SpringLayout.WEST, infoPanel);
			layout.putConstraint(SpringLayout.EAST,  generalInfoPanel, -5, SpringLayout.EAST, infoPanel);
		}

		/**
		 * Builds the general info block: an HTML "Node Label" heading (with aliases when ToolTips
		 * reports any), an editable title field, and an HTML label of nodeset id, type, link count
		 * and, for MetaNodes, the number of contained nodes.
		 */
		private JPanel infoHelper(OrgNode node, TGNode tgnode) {
			// The link count is the number of neighbor nodes; plural drops the s only for exactly
			// one, giving "1 link" but "0 links" and "3 links".
			int size = node.getNeighborNodes().size();
			String plural = (size == 1) ? "" : "s";
			String nodeset = node.getContainer().getId();
			String type = node.getContainer().getType();
			String containedMeta = "";
			String infoLabel;
			String titleLabel = "<html>&nbsp;<b>Node Label: </b> ";
			if (tgnode != null) {
				// Only MetaNodes add the contained-nodes line; for other nodes or a null tgnode
				// containedMeta stays empty.
				if (tgnode instanceof MetaNode) {
					MetaNode metaNode = (MetaNode) tgnode;
					containedMeta = "&nbsp;Contained nodes: "
							+ metaNode.getComponentNodesCollection().size() + "<br>";
				}
			}
			infoLabel = "<html></b>&nbsp;<br>&nbsp;Nodeset is &quot;" + nodeset
			    + "&quot;&nbsp;<br>&nbsp;Type is &quot;" + type + "&quot;&nbsp;<br>"
			    + "&nbsp;" + size + " link" + plural + "&nbsp;<br>" + containedMeta;
			nodeTitle = new JTextField(node.getTitle());
			if (ToolTips.hasAlias(node))
				titleLabel += "<br>Aliases:<br>" + ToolTips.getAliasesString(node);

			JLabel nodeLabel = new JLabel(titleLabel);
			nodeLabel.setAlignmentY(Component.TOP_ALIGNMENT);
			nodeLabel.setVerticalAlignment(SwingConstants.TOP);
			JLabel nodeTypeLabel = new JLabel(infoLabel);
			nodeTypeLabel.setAlignmentY(Component.TOP_ALIGNMENT);
			nodeTypeLabel.setVerticalAlignment(SwingConstants.TOP);
			// Local panel, separate from the infoPanel field that resetInfoPanel fills.
			JPanel infoPanel = new JPanel();
			SpringLayout layout = new SpringLayout();
			infoPanel.setLayout(layout);
			infoPanel.add(nodeLabel);
			infoPanel.add(nodeTitle);
			infoPanel.add(nodeTypeLabel);
			layout.putConstraint(SpringLayout.WEST, nodeLabel, 5, SpringLayout.WEST, infoPanel);
			layout.putConstraint(SpringLayout.NORTH, nodeLabel, 5, SpringLayout.NORTH, infoPanel);
			// The title field sits 5 pixels right of the label and 2 pixels above its top, and is
			// fixed at 25 pixels high; the info label starts 5 pixels above the bottom of the node
			// label.
			layout.putConstraint(SpringLayout.WEST, nodeTitle, 5, SpringLayout.EAST,
					nodeLabel);
			layout.putConstraint(SpringLayout.EAST, nodeTitle, -5, SpringLayout.EAST,
					infoPanel);
			layout.putConstraint(SpringLayout.NORTH, nodeTitle, -2, SpringLayout.NORTH,
					nodeLabel);
			layout.putConstraint(SpringLayout.SOUTH, nodeTitle, 25, SpringLayout.NORTH,
					nodeTitle);
			layout.putConstraint(SpringLayout.WEST, nodeTypeLabel, 5, SpringLayout.WEST,
					infoPanel);
			layout.putConstraint(SpringLayout.NORTH, nodeTypeLabel, -5, SpringLayout.SOUTH,
					nodeLabel);
			// The panel's own edges are tied to its children, so its preferred size follows the
			// content: 5 pixels above the title field, 10 below the info label and 50 past its
			// right edge. The enclosing scroll pane uses that size to decide when to show scroll
			// bars.
			layout.putConstraint(SpringLayout.NORTH, infoPanel, -5, SpringLayout.NORTH,
					nodeTitle);
			layout.putConstraint(SpringLayout.SOUTH, infoPanel, 10, SpringLayout.SOUTH,
					nodeTypeLabel);
			layout.putConstraint(SpringLayout.WEST, infoPanel, -5, SpringLayout.WEST,
					nodeTypeLabel);
			layout.putConstraint(SpringLayout.EAST, infoPanel, 50, SpringLayout.EAST,
					nodeTypeLabel);

			// Enter in the title field renames the node: the OrgNode title and the TGNode label
			// both get the text, the window title is refreshed, and the visualizer is repainted
			// when the owning frame is a VisualizerFrame. The elements are read when Enter is
			// pressed, not taken from the node argument.
			this.nodeTitle.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					String newTitle = nodeTitle.getText();
					getElement().setTitle(newTitle);
					getVisualizerElement().setLabel(newTitle);				
					setTitle();
					if (frame instanceof VisualizerFrame)
						((VisualizerFrame) frame).getController().repaint();
				}
			});
			
			return infoPanel;
		}

	/**
	 * Wraps the info block in a left-aligned, borderless scroll pane whose scroll bars appear only
	 * when the content overflows.
	 */
	@Override
	protected JScrollPane createGeneralInfoPanel(OrgNode element) {
	  TGNode tgnode = getVisualizerElement();
	  JScrollPane generalInfoPanel = WindowUtils.alignLeft(new JScrollPane(infoHelper(element, tgnode)));
    generalInfoPanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    generalInfoPanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    generalInfoPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
		return generalInfoPanel;
	}

	/**
	 * Reaches the ORA controller through the TGNode's panel, so a visualizer element must be set.
	 */
	@Override
	protected OraController getOraController() {
	  return this.getVisualizerElement().getTgPanel().getController().getOraController();
	}

	@Override
	protected ITabbedPanel createTabbedPanel() {
	  return new NodeStatusTabbedPane();
	}

	/**
	 * Maps a TGNode to the OrgNode it shows.
	 */
	@Override
	protected OrgNode getElement(TGNode t) {
	  return t.getOrgNode();
	}
	
	/**
	 * Tabbed pane rebuilt by reset; it keeps the URIs panel so selectURIComponent can bring that
	 * tab forward after a URI is added.
	 */
	public class NodeStatusTabbedPane extends JTabbedPane implements ITabbedPanel {
    private JPanel uriPanel;

    @Override
	  public void reset() {
	    // Drops every tab and rebuilds them all from the current elements, which are dereferenced
	    // below and so must be non-null.
	    removeAll();
	    OrgNode element = getElement();
	    TGNode tgn = getVisualizerElement();

	    createGeneralInfoPanel(element);

	    JPanel attributesPanel = getAttributesPanel(element, element
	        .getPropertyIdentityContainer().getPropertyIdentities());
	    JScrollPane measuresScrollPane = buildScrollPane(getMeasuresTable(tgn.getTgPanel()
	        .getMeasureContainer()));
      JScrollPane sourcesScrollPane = buildScrollPane(getSourcesTable(element));
      uriPanel = getURIPanel(element);
      JScrollPane imageScrollPane = buildScrollPane(getImagePanel(tgn));
      TabbedEntityComponent neighborsPane = new TabbedEntityComponent(element, 10000);

      addTab("Attributes", attributesPanel);
      addTab("Measures", measuresScrollPane);
      addTab("Neighbors", neighborsPane);
      addTab("Sources", sourcesScrollPane);
      addTab("URIs", uriPanel);
      // The image panel is built for every node but added only when an original image exists, and
      // Components only for MetaNodes, so the pane holds five, six or seven tabs.
      if (tgn.getOriginalImage() != null) {
        addTab("Image", imageScrollPane);
      }
      if (tgn instanceof MetaNode) {
        addTab("Components", new TabbedEntityContainerComponent(
            (MetaNode) tgn, 10000));
      }
	  }

    @Override
    public JComponent getComponent() {
      return this;
    }

    /**
     * Selects the URI panel stored by the latest reset.
     */
    @Override
    public void selectURIComponent() {
      setSelectedComponent(uriPanel);
    }	  
	}

  @Override
  protected String getInstructions() {
    return "<html>This window shows information for the currently " +
    		"selected node in the visualizer.<br><br>To select a " +
    		"node in the visualizer, click on the node.  To de-select " +
    		"a node, click it again.";
  }

  @Override
  protected String getSelectedInstructions() {
    return "Show this window when a node is selected";
  }
}
