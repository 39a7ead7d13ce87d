/*
 * Shows one network of a meta-matrix as a grid with a row per source node and a column per target
 * node, and draws a hexagon in each linked cell whose size grows linearly with the link value and
 * whose color comes from a node attribute or the nodeset's default color. The constructor builds
 * the network, nodeset and attribute combo boxes, the close button and the layout, then calls
 * reloadWithNetwork on the first graph. reloadWithNetwork resets the link-value range, rebuilds
 * the grid, fills each cell with its Edge through loadNetwork, and reselects the default coloring.
 * The attribute listener fills linkMap (edge to color) and colorMap (label to color). HexGrid's
 * renderer reads linkMap and the min/max link values when it paints each cell.
 */
package edu.cmu.casos.minivisualizers.HexagonalNetworkViewer;

import com.jidesoft.popup.JidePopup;

import edu.cmu.casos.OraUI.MatrixEditor.Grid.AbstractGrid;
import edu.cmu.casos.OraUI.MatrixEditor.Grid.NodeList;
import edu.cmu.casos.OraUI.MatrixEditor.Header.GraphHeader;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.ColorDistribution.ColorDistribution;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.draft.model.DynamicMetaMatrixFactory;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.visualizer.Defaults;
import edu.cmu.casos.visualizer.touchgraph.view.PolarPolygonNodeShape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import net.sf.jeppers.grid.AbstractGridModel;
import net.sf.jeppers.grid.GridCellEditor;
import net.sf.jeppers.grid.GridCellRenderer;
import net.sf.jeppers.grid.JScrollGrid;
import net.sf.jeppers.grid.RulerModel;

/**
 * The widgets must be built before reloadWithNetwork runs, because it refills nodesetBox, selects
 * in attributeBox and puts the new grid into scrollpanel.
 */
public class HexagonalNetworkDialog extends CasosDialog
{			
	/**
	 * Color of each edge's hexagon, replaced on every reload; an edge with no entry is drawn in
	 * the renderer's default blue.
	 */
	private Map<Edge, Color> linkMap;
	/**
	 * Label-to-color pairs listed by the color key popup: one per distinct attribute value, or a
	 * single nodeset entry for default coloring.
	 */
	private Map<String, Color> colorMap;
	private HexGrid grid;
	
	protected JScrollGrid scrollGrid;
	private JComboBox<Graph> networkSelector;
	private SpringLayout layout;
	/**
	 * Holds the current scroll grid; it gets a BorderLayout in layoutComponents so the grid added
	 * at CENTER fills it.
	 */
	JPanel scrollpanel = new JPanel();
	//the min and max link values, used to interpolate between small and large link sizes.  
	private float minLinkValue = Float.MAX_VALUE;
	private float maxLinkValue = Float.MIN_VALUE;
	private int maxHexLength = 25; //the maximum hexagon length
	private int minHexLength = 5; //the minimum hexagon length
	
	/**
	 * Row order of the grid: row i shows the i-th source node, and loadNetwork finds an edge's row
	 * by indexOf in this list.
	 */
	protected final NodeList visibleSourceNodes;
	/**
	 * Column order of the grid, matched to target nodes the same way as the rows.
	 */
	protected final NodeList visibleTargetNodes;
	
	private MetaMatrix matrix;
	private JButton closeButton;
	private JPanel colorPanel;
	private JComboBox attributeBox;
	private JComboBox nodesetBox;
	private Graph currentGraph;
	private JidePopup popup;
	/**
	 * Nodeset whose attributes fill attributeBox and whose nodes getPropertyValues reads.
	 */
	private Nodeset currentlySelectedNodeset;

	/**
	 * The first two attributeBox entries; both are handled as special cases in
	 * attributeBoxSelectAction.
	 */
	private String useDefault = "Use Default Nodeset Color";
	private String divider = "----Select an Attribute----";
	/**
	 * Bucket used when a node has no value for the chosen attribute, so those nodes still get a
	 * color of their own.
	 */
	private String DNE = "does not exist";
	private static final String INSTRUCTIONS = "<html>This tool provides an alternative way to look at individual networks, by sizing"
			+ " a series of hexagons proportional to the link strength between two nodes.  The color"
			+ " of the hexagon can be set to either the source or target nodsets' attributes or default color.";

	/**
	 * Kept in a field so it can be detached while attributeBox is refilled.
	 */
	private ActionListener attributeListener;
	
	public HexagonalNetworkDialog(JFrame frame, PreferencesModel preferences, MetaMatrix matrix)
	{		
		super(frame, preferences);							
		this.visibleSourceNodes = new NodeList();
		this.visibleTargetNodes = new NodeList();
		setTitle("Hexagonal Network Viewer");
		this.matrix = matrix;
		populateComboBox();
		setupButton();		
		setupColorPanel();
		layoutComponents();

		reloadWithNetwork(matrix.getGraph(0));
	}
	
	/**
	 * The listener is detached while items are removed and added, so the intermediate selections
	 * do not recolor anything. The final setSelectedIndex(0) then fires it once, which applies
	 * default coloring for the new nodeset.
	 */
	private void populateAttributeComboBoxByNodeset(Nodeset nodeset)
	{
		attributeBox.removeActionListener(attributeListener);
		this.currentlySelectedNodeset = nodeset;
		Set<String> attributes = new HashSet<String>();				
		attributes.addAll(nodeset.getPropertyNames());
		ArrayList<String> theAttributeList = new ArrayList<String>(attributes);
		attributeBox.removeAllItems();
		attributeBox.addItem(useDefault);
		attributeBox.addItem(divider);
		Collections.sort(theAttributeList);
		for(String attribute : theAttributeList)
		{					
			attributeBox.addItem(attribute);				
		}	
		attributeBox.addActionListener(attributeListener);
		attributeBox.setSelectedIndex(0);	
	}
	
	/**
	 * A TreeSet both removes duplicates and sorts the values, so each distinct value appears once,
	 * in a stable order. For example, nodes with values b, a, b and none give [a, b, "does not
	 * exist"].
	 */
	public TreeSet<String> getPropertyValues(String propertyName)
	{
		List<OrgNode> theNodes = currentlySelectedNodeset.getNodeList();
		TreeSet<String> propertyValues = new TreeSet<String>();

		for (OrgNode node : theNodes)
		{							
			String value = node.getPropertyValue(propertyName);
			if(value == null)
			{
				value = DNE;
			}
			propertyValues.add(value);
		}
		return propertyValues;
	}
	
	/**
	 * Assigns the k-th of n evenly spread colors to the k-th sorted value; with 3 distinct values
	 * the spectrum is asked for 3 colors. Each link then looks up the color of its source or
	 * target node's value.
	 */
	private void createColorMap(String attribute, boolean isNumeric)
	{
		TreeSet<String> propertyValues = getPropertyValues(attribute);

		//generate a sorted list of colors so we can use them
		Map<String, Color> colorMap = new TreeMap<String, Color>();
		List<Color> theColors = ColorDistribution.distributedColorSpectrum(propertyValues.size());

		int i = 0;
		for (String propertyValue : propertyValues)
		{
			colorMap.put(propertyValue, theColors.get(i));
			i++;
		}
		this.colorMap = colorMap;

		//color each link by the attribute value of its source or target node,
		//depending on which nodeset is selected
		boolean useSource = false;
		// Index 0 of nodesetBox is always the source nodeset and index 1 the target, as
		// reloadWithNetwork adds them in that order.
		if(nodesetBox.getSelectedIndex() == 0)
		{
			useSource = true;
		}
		
		for(Edge theEdge : currentGraph.getLinks())
		{		
			String propertyValue = null;
			if(useSource)
			{
				propertyValue = theEdge.getSourceNode().getPropertyValue(attribute);
			}
			else
			{
				propertyValue = theEdge.getTargetNode().getPropertyValue(attribute);
			}
			if(propertyValue == null)
			{
				propertyValue = DNE;
			}
			// The map keys come from currentlySelectedNodeset, which the nodeset listener keeps in
			// step with useSource. A value missing from the map yields null, and the renderer then
			// keeps its default color.
			Color theColor = colorMap.get(propertyValue);
			linkMap.put(theEdge, theColor);
		}
	}
	
	/**
	 * linkMap is null only before the first reload finishes, so selections fired while the
	 * constructor fills the boxes are ignored.
	 */
	private void attributeBoxSelectAction(String selectedAttribute)
	{
		if(linkMap == null)
		{
			return;
		}
		if(selectedAttribute.equalsIgnoreCase(divider))
		{
			// Picking the divider snaps back to index 0, and that selection re-enters this method
			// with the default-coloring entry.
			attributeBox.setSelectedIndex(0);
			return;
		}
		if(selectedAttribute.equalsIgnoreCase(useDefault))
		{			
			// Every link gets the same nodeset color, and colorMap is reduced to that one entry so
			// the key shows a single row.
			for(Edge theEdge : currentGraph.getLinks())
			{
				Color nodesetColor = Defaults.getColorForType(currentlySelectedNodeset.getType());				

				colorMap = new HashMap<String, Color>();
				colorMap.put(currentlySelectedNodeset.toString(), nodesetColor);
				linkMap.put(theEdge, nodesetColor);
			}
			validate();
			repaint();
		}
		else
		{
			// The property type is read to decide whether the attribute is numeric.
			IPropertyIdentity.Type type = currentlySelectedNodeset.getPropertyIdentity(selectedAttribute).getType();			
			boolean isNumeric = false;
			if(type == IPropertyIdentity.Type.NUMBER || type == IPropertyIdentity.Type.CATEGORY_NUMBER)
			{
				isNumeric = true;
			}
			createColorMap(selectedAttribute, isNumeric);
			validate();
			repaint();
		}
		
	}
	
	/**
	 * Builds a fresh popup from the current colorMap each time. Each row is a 150x18 panel with
	 * the label at the left and a borderless button at the right; the button shows a 30x12 swatch
	 * painted into an image.
	 */
	private void showColorKey()
	{
		popup = new JidePopup();
		popup.setMovable(false);
		popup.getContentPane().setLayout(new BorderLayout());
		JPanel theColorKey = new JPanel();
		theColorKey.setLayout(new BoxLayout(theColorKey, BoxLayout.Y_AXIS));
		for(Map.Entry<String, Color>  entry : colorMap.entrySet())
		{
			JPanel theColorPanel = new JPanel();
			JLabel nameLabel = new JLabel(entry.getKey());			
			SpringLayout theLayout = new SpringLayout();
			theColorPanel.setLayout(theLayout);	
			//borderless button showing a swatch of the color

			int w = 30, h = 12;
			BufferedImage image = new BufferedImage(w,h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2 = (Graphics2D)image.getGraphics();
			g2.setColor(entry.getValue());
			g2.fillRect(0, 0, w, h);
			
			ImageIcon colorIcon = new ImageIcon(image);
			JButton theButton = new JButton(colorIcon);			
			theButton.setBorder(null);
			theButton.setContentAreaFilled(false);
			theButton.setOpaque(true);
			
			theColorPanel.add(nameLabel);
			theLayout.putConstraint(SpringLayout.WEST, nameLabel, 2, SpringLayout.WEST, theColorPanel);
			theLayout.putConstraint(SpringLayout.NORTH, nameLabel, 2, SpringLayout.NORTH, theColorPanel);
			
			theColorPanel.add(theButton);			
			theLayout.putConstraint(SpringLayout.EAST, theButton, -2, SpringLayout.EAST, theColorPanel);			
			theLayout.putConstraint(SpringLayout.NORTH, theButton, 4, SpringLayout.NORTH, theColorPanel);
			theColorPanel.setPreferredSize(new Dimension(150, 18));		
			theColorPanel.setMinimumSize(new Dimension(150, 18));
			theColorKey.add(theColorPanel);
		}
		popup.getContentPane().add(new JScrollPane(theColorKey), BorderLayout.CENTER);							
		popup.setDefaultFocusComponent(theColorKey);	
	}
	
	private void setupColorPanel()
	{		
		colorPanel = new JPanel();
		colorPanel.setBorder(new TitledBorder("Select Hexagon Coloring Method"));
		colorPanel.setPreferredSize(new Dimension(800, 50));
		nodesetBox = new JComboBox();
		// Switching between the source and target entry reloads the attribute list for that
		// nodeset, which in turn resets the coloring to the default.
		nodesetBox.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				if(nodesetBox.getSelectedIndex() == 0)
				{					
					populateAttributeComboBoxByNodeset(currentGraph.getSourceNodeClass());
				}
				else
				{					
					populateAttributeComboBoxByNodeset(currentGraph.getTargetNodeClass());
				}
								
			}			
		});
		attributeBox = new JComboBox();
		attributeListener = new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{				
				// The divider and default entries are plain strings, so toString yields the text
				// that attributeBoxSelectAction compares.
				attributeBoxSelectAction(attributeBox.getSelectedItem().toString());
			}

		};
		attributeBox.addActionListener(attributeListener);		
		final JButton colorKey = new JButton("Color Key");
		// Each click rebuilds the popup, anchors it to the button and then toggles its visibility.
		colorKey.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent event)
			{
				showColorKey();
				popup.updateUI();
				popup.setOwner(colorKey);
				popup.setResizable(false);
				popup.setMovable(true);
				
				if (popup.isPopupVisible())
				{
					popup.hidePopup();
				}
				else
				{
					popup.showPopup();
				}											
			}

		});			
		SpringLayout theLayout = new SpringLayout();
		colorPanel.setLayout(theLayout);
		colorPanel.add(nodesetBox);
		colorPanel.add(attributeBox);
		colorPanel.add(colorKey);
		// nodesetBox has a fixed width of 175 and colorKey is pinned to the right edge.
		// attributeBox stretches to fill the gap between them.
		theLayout.putConstraint(SpringLayout.WEST, nodesetBox, 2, SpringLayout.WEST, colorPanel);
		theLayout.putConstraint(SpringLayout.NORTH, nodesetBox, 2, SpringLayout.NORTH, colorPanel);
		theLayout.putConstraint(SpringLayout.EAST, nodesetBox, 175, SpringLayout.WEST, nodesetBox);
		theLayout.putConstraint(SpringLayout.EAST, colorKey, -2, SpringLayout.EAST, colorPanel);
		theLayout.putConstraint(SpringLayout.NORTH, colorKey, 2, SpringLayout.NORTH, colorPanel);
		theLayout.putConstraint(SpringLayout.WEST, attributeBox, 5, SpringLayout.EAST, nodesetBox);
		theLayout.putConstraint(SpringLayout.NORTH, attributeBox, 2, SpringLayout.NORTH, colorPanel);
		theLayout.putConstraint(SpringLayout.EAST, attributeBox, -5, SpringLayout.WEST, colorKey);
							
	}
	
	private void populateComboBox()
	{
		networkSelector = new JComboBox<Graph>();
		
		for(Graph graph : matrix.getGraphList())
		{
			networkSelector.addItem(graph);
		}
		// Choosing another graph rebuilds the whole grid and its coloring through
		// reloadWithNetwork.
		networkSelector.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				Graph network = (Graph)networkSelector.getSelectedItem();
				reloadWithNetwork(network);
			}			
		});		
		networkSelector.setBorder(new TitledBorder("Select a Network"));		
	}
	
	private void close() {
		setVisible(false);
		dispose();
	}
	private void setupButton()
	{
		closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				close();
			}			
		});
	}
	/**
	 * The nodeset box listener reads currentGraph, so currentGraph is set before the box is
	 * refilled. The link range is reset here because loadNetwork only widens it. linkMap is
	 * replaced before the attribute box is reselected, so default coloring fills the new map.
	 */
	private void reloadWithNetwork(Graph network)
	{
		visibleSourceNodes.setContainerAndList(network.getSourceNodeClass());
		visibleTargetNodes.setContainerAndList(network.getTargetNodeClass());
		minLinkValue = Float.MAX_VALUE;
		maxLinkValue = Float.MIN_VALUE;
		this.currentGraph = network;
		nodesetBox.removeAllItems();
		nodesetBox.addItem("Source:" + currentGraph.getSourceNodeClass().toString());
		nodesetBox.addItem("Target:" + currentGraph.getTargetNodeClass().toString());
		currentlySelectedNodeset = currentGraph.getSourceNodeClass();
		linkMap = new HashMap<Edge, Color>();
		initializeGrid(); //grid dimensions rely on desired source and target nodes
		loadNetwork(network);		
		// JComboBox fires its action listeners even when index 0 is already selected, so this
		// always reapplies default coloring to the new links.
		attributeBox.setSelectedIndex(0);
		scrollpanel.removeAll();
		scrollpanel.add(scrollGrid, BorderLayout.CENTER);
		validate();
		repaint();
	}
	
	/**
	 * This must follow initializeGrid, since it writes each Edge into the new grid's model at the
	 * source node's row and the target node's column. It also records the min and max link values
	 * that generateHexagon scales against.
	 */
	private void loadNetwork(Graph theNetwork)
	{
		for (Edge link : theNetwork.getLinks())
		{
			float linkValue = link.getValue();
			minLinkValue = Math.min(minLinkValue, link.getValue());
			maxLinkValue = Math.max(maxLinkValue, link.getValue());
			int row = visibleSourceNodes.getList().indexOf(link.getSourceNode());
			int column = visibleTargetNodes.getList().indexOf(link.getTargetNode());
			grid.getGridModel().setValueAt(link, row, column);			
		}		
	}
	
	private void initializeGrid()
	{
		// The grid is sized from the visible node lists, so it has one row per source node and one
		// column per target node.
		grid = new HexGrid(visibleSourceNodes.getSize(), visibleTargetNodes.getSize());
		scrollGrid = new JScrollGrid(grid);		
		
		//row header
		GraphHeader sourceHeader = new GraphHeader(grid, 1)
		{
			@Override
			public String getToolTipText(MouseEvent e)
			{
				int row = rowAtPoint(e.getPoint());				
				final OrgNode node = visibleSourceNodes.getNode(row);
				String theText = "<html>" + node.toString();
				return theText;
			}
		};
		// The row header model is read-only, with a single column that shows each source node's
		// name, or an empty string where no node exists.
		sourceHeader.setGridModel(new AbstractGridModel()
		{
			@Override
			public boolean isCellEditable(int i, int j)
			{
				return false;
			}

			@Override
			public void setValueAt(Object o, int i, int j)
			{

			}

			@Override
			public Object getValueAt(int i, int j)
			{
				final OrgNode on = visibleSourceNodes.getNode(i);
				if (on == null) {
					return "";
				}
				return on.toString();
			}

			@Override
			public int getRowCount()
			{
				return grid.getRowCount();
			}

			@Override
			public int getColumnCount()
			{
				return 1;
			}
		});
		
		//column header
		GraphHeader targetHeader = new GraphHeader(grid, 0)
		{
			@Override
			public String getToolTipText(MouseEvent e)
			{
				int column = columnAtPoint(e.getPoint());				
				final OrgNode node = visibleTargetNodes.getNode(column);				
				String theText = "<html>" + node.toString();
				return theText;
			}
		};
		// The column header model mirrors the row header, with a single row that shows the target
		// node names.
		targetHeader.setGridModel(new AbstractGridModel()
		{

			@Override
			public boolean isCellEditable(int i, int j)
			{
				return false;
			}

			@Override
			public void setValueAt(Object o, int i, int j)
			{
								
			}

			@Override
			public int getRowCount()
			{				
				return 1;
			}

			@Override
			public int getColumnCount()
			{				
				return grid.getColumnCount();
			}

			@Override
			public Object getValueAt(int i, int j)
			{
				final OrgNode on = visibleTargetNodes.getNode(j);
				if (on == null) {
					return "";
				}
				return on.toString();
			}
		});
		resizeRows();		
		
		scrollGrid.setColumnHeader(targetHeader);
		scrollGrid.setRowHeader(sourceHeader);
		scrollGrid.setPreferredSize(new Dimension(200, 400));				
	}
	private void resizeRows()
	{
		// Every row gets a fixed height of 50 pixels, which gives the hexagons room; at most they
		// are 25 wide.
		RulerModel rowModel = grid.getRowModel();
		for(int i = 0; i < rowModel.getCount(); i++)
		{
			rowModel.setSize(i, 50);
		}		
	}
		
	/**
	 * Components are stacked top to bottom: instructions, network selector, color panel and grid.
	 * The grid panel stretches from 20 pixels below the color panel down to 10 pixels above the
	 * close button, which sits at the bottom right.
	 */
	private void layoutComponents()
	{				
		layout = new SpringLayout();
		Container contentPane = getContentPane();
		contentPane.removeAll();
		setLayout(layout);
		//add header text
		JLabel headerText = new JLabel(INSTRUCTIONS);
		add(headerText);
		layout.putConstraint(SpringLayout.NORTH, headerText, 10, SpringLayout.NORTH, contentPane);
		layout.putConstraint(SpringLayout.WEST, headerText, 10, SpringLayout.WEST, contentPane);
		layout.putConstraint(SpringLayout.EAST, headerText, -10, SpringLayout.EAST, contentPane);
		//add network choice combo box
		add(networkSelector);
		layout.putConstraint(SpringLayout.NORTH, networkSelector, 10, SpringLayout.SOUTH, headerText);
		layout.putConstraint(SpringLayout.WEST, networkSelector, 10, SpringLayout.WEST, contentPane);
		layout.putConstraint(SpringLayout.EAST, networkSelector, -10, SpringLayout.EAST, contentPane);
		//add color panel 
		add(colorPanel);
		layout.putConstraint(SpringLayout.NORTH, colorPanel, 10, SpringLayout.SOUTH, networkSelector);
		layout.putConstraint(SpringLayout.WEST, colorPanel, 10, SpringLayout.WEST, contentPane);
		layout.putConstraint(SpringLayout.EAST, colorPanel, -10, SpringLayout.EAST, contentPane);
		//add close button 
		add(closeButton);
		layout.putConstraint(SpringLayout.SOUTH, closeButton, -10, SpringLayout.SOUTH, contentPane);
		layout.putConstraint(SpringLayout.EAST, closeButton, -10, SpringLayout.EAST, contentPane);
		//add network view		
		
		scrollpanel.setLayout(new BorderLayout());		
		add(scrollpanel);
		layout.putConstraint(SpringLayout.NORTH, scrollpanel, 20, SpringLayout.SOUTH, colorPanel);
		layout.putConstraint(SpringLayout.WEST, scrollpanel, 10, SpringLayout.WEST, contentPane);
		layout.putConstraint(SpringLayout.EAST, scrollpanel, -10, SpringLayout.EAST, contentPane);
		layout.putConstraint(SpringLayout.SOUTH, scrollpanel, -10, SpringLayout.NORTH, closeButton);	
	}
	
	@Override
	protected void setDefaultBounds()
	{
		setBounds(250, 250, 600, 800);
	}

	
	/**
	 * Generate a hexagon centered on the given coordinate, sized between minHexLength and maxHexLength
	 * in proportion to the edge's value relative to the network's minimum and maximum link values.
	 * @param gridRowNumber x coordinate of the center
	 * @param gridColumnNumber y coordinate of the center
	 * @param edge the link whose value determines the size
	 * @return the hexagon shape
	 */
	private PolarPolygonNodeShape generateHexagon(int gridRowNumber, int gridColumnNumber, Edge edge)
	{
			//scales down linearly with respect to the minimum and maximum value for the entire matrix				
			int deltaSize = maxHexLength - minHexLength;
			// Worked example: if min is 1, max is 5 and the edge value is 3, then percentage is
			// 0.5 and width is 5 + (int)(0.5 * 20) = 15. If all links share one value, 0/0 gives
			// NaN, and (int)NaN is 0, so every hexagon gets minHexLength.
			float maxMinDifference = (float)maxLinkValue - minLinkValue;
			float zeroNormalizedValue = edge.getValue() - minLinkValue;
			float percentage = (float)zeroNormalizedValue / (float)maxMinDifference;

			int width = minHexLength + (int)(percentage * deltaSize);

			// Center the hex on the given coordinate.
			return PolarPolygonNodeShape.createHexagon(gridRowNumber, gridColumnNumber, width);			
	}
	
	/**
	 * Stand-alone launcher that reads a meta-network file from a fixed path and opens the dialog
	 * without an owner frame.
	 */
	public static void main(String[] args)
	{		
		String filename = "C:\\Users\\sampleuser\\Desktop\\CTI - Data\\Old\\EdgeCurveTest.xml";		   		   
		
		try
		{
			DynamicMetaNetwork theMetaNetwork = DynamicMetaMatrixFactory.readFile(filename);			
																				
			PreferencesModel preferencesModel = new PreferencesModel(".OraPreferences");						
			HexagonalNetworkDialog viewer = new HexagonalNetworkDialog(null, preferencesModel, theMetaNetwork.getMetaMatrix());
			
			viewer.setVisible(true);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}			
	}
	
	/**
	 * Grid whose cells hold Edge objects, or null where no link exists. Grid lines are hidden and
	 * the context popup is suppressed.
	 */
	private class HexGrid extends AbstractGrid
	{
		public HexGrid(int rows, int columns)
		{
			super(rows, columns);
			super.setShowGrid(false);
		}

		@Override
		protected void showPopup(MouseEvent e)
		{
			//Don't use the default behavior
		}

		/**
		 * The tooltip shows source -> target for the cell under the mouse. It then adds the link
		 * value, or "No Link Found" when the cell is empty.
		 */
		@Override
		public String getToolTipText(MouseEvent e)
		{
			//Get the row and column from the coordinate
			int row = rowAtPoint(e.getPoint());
			int col = columnAtPoint(e.getPoint());

			//Get the nodes in play
			final OrgNode onfrom = visibleSourceNodes.getNode(row);
			final OrgNode onto = visibleTargetNodes.getNode(col);

			String s = "<html>" + onfrom.toString() + "->" + onto.toString();

			//Check if the value is a link and add information if it is
			Object value = getGridModel().getValueAt(row, col);
			if (value == null)
			{
				s += "<br/>No Link Found";
			}
			else
			{
				Edge edge = (Edge)value;

				s += "<br/>Link Value: " + edge.getValue();

			}

			//Return the tooltip
			return s;
		}

		/**
		 * Returns a new component for each cell rendered; the given renderer is ignored. The
		 * background is white, or the selection color when the cell is selected. The foreground
		 * starts as blue and is replaced by the link's color from linkMap when one exists.
		 */
		@Override
		public Component prepareRenderer(GridCellRenderer renderer, final int row, final int column)
		{
			Component component = new Component()
			{
					@Override
					public void paint(Graphics g)
					{
						super.paint(g);

						Graphics2D g2 = (Graphics2D)g;
						// Antialiasing smooths the hexagon edges. The cell is filled with the
						// background first, so empty cells show only white or the selection color.
						g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

						//Paint the entire cell with the color of the component
						g2.setColor(getBackground());
						g2.fillRect(0, 0, getWidth(), getHeight());
						
						//grab the link, get the value from the model, or null if none has been set
						Object linkValue = getGridModel().getValueAt(row, column);
						if (null != linkValue)
						{
							Edge theLink = (Edge)linkValue;
							
							// The hexagon is centered on the cell center. It is drawn with the
							// foreground color and a darker shade of that color.
							PolarPolygonNodeShape aHexagon = generateHexagon(getWidth()/2, getHeight()/2, theLink);
							
							aHexagon.draw(g2,
									getWidth()/2,
									getHeight()/2,
									getForeground(), getForeground().darker(), false);
						}
					}
			};

			if (isSelected(row, column))
			{
				component.setBackground(SELECTED_BACKGROUND_COLOR);
			}
			else
			{
				component.setBackground(Color.WHITE);
			}
			
			component.setForeground(Color.BLUE);

			Object value = getGridModel().getValueAt(row, column);

			if (null != value)
			{
				Edge theLink = (Edge)value;
				
				Color linkColor = linkMap.get(theLink);
				
				if(linkColor != null)
				{				
					component.setForeground(linkColor);
				}
			}
			return component;
		}
		@Override
		public Component prepareEditor(GridCellEditor editor, int row, int column)
		{
			// Text-field editors get their whole text selected and a 2-pixel black border, so the
			// cell being edited stands out.
			Component component = editor.getEditorComponent(row, column, gridModel.getValueAt(row, column), styleModel.getCellStyle(row, column), isSelected(row, column), this);

			if (component instanceof JTextField)
			{
				((JTextField)component).selectAll();
				((JTextField)component).setBorder(new LineBorder(Color.BLACK, 2));
			}

			return component;
		}
		@Override
		protected boolean processKeyBinding(KeyStroke stroke, KeyEvent event, int condition, boolean pressed)
		{
			return (super.processKeyBinding(stroke, event, condition, pressed));
		}
	}
}
