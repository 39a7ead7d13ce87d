/*
 * Shows one network of a meta-matrix as a grid of hexagons, one cell per source/target node pair,
 * where each hexagon's radius grows linearly with the link value between the smallest and largest
 * values in that network. The constructor builds the network selector, close button and coloring
 * panel, lays them out, then loads the first graph. Choosing another graph in the selector
 * rebuilds the grid through reloadWithNetwork. Coloring is shared state: the nodeset and attribute
 * boxes fill linkMap with one color per edge, which the grid's renderer reads, and colorMap with
 * one color per attribute value, which the color key popup lists.
 */
package edu.cmu.casos.minivisualizers.HexagonalNetworkViewer;

import com.jidesoft.popup.JidePopup;

import edu.cmu.casos.gui.controls.color.ColorDistribution;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.ora.gui.matrixeditor.grid.AbstractGrid;
import edu.cmu.casos.ora.gui.matrixeditor.grid.NodeList;
import edu.cmu.casos.ora.gui.matrixeditor.header.GraphHeader;
import edu.cmu.casos.util.PreferencesModel;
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
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import net.sf.jeppers.grid.AbstractGridModel;
import net.sf.jeppers.grid.GridCellEditor;
import net.sf.jeppers.grid.GridCellRenderer;
import net.sf.jeppers.grid.JScrollGrid;
import net.sf.jeppers.grid.RulerModel;

public class HexagonalNetworkDialog extends CasosDialog {

	/**
	 * Edge to fill color, read by HexGrid.prepareRenderer. It is replaced by a fresh map on each
	 * network load; edges missing from it are drawn blue.
	 */
	private Map<Edge,Color> linkMap;
	/**
	 * Attribute value (or nodeset name in default mode) to color; only the color key popup reads
	 * it.
	 */
	private Map<String,Color> colorMap;
	private HexGrid grid;
	
	protected JScrollGrid scrollGrid;
	private JComboBox<Graph> networkSelector;
	private SpringLayout layout;
	JPanel scrollpanel = new JPanel();
	
	/**
	 * Running minimum and maximum of link values in the current graph. reloadWithNetwork resets
	 * them, loadNetwork widens them, and generateHexagon scales radii between them.
	 */
	private float minLinkValue = Float.MAX_VALUE;
	private float maxLinkValue = Float.MIN_VALUE;
	
	/**
	 * Hexagon radius range in pixels; the largest radius, 25, spans the 50-pixel rows set by
	 * resizeRows.
	 */
	private int maxHexLength = 25;
	private int minHexLength = 5;
	
	/**
	 * Map grid row and column indexes to node IDs of the current graph's source and target
	 * nodesets.
	 */
	protected final NodeList visibleSourceNodes = new NodeList();
	protected final NodeList visibleTargetNodes = new NodeList();
	
	private MetaMatrix matrix;
	
	private JButton closeButton;
	private JPanel colorPanel;
	private JComboBox attributeBox;
	private JComboBox nodesetBox;
	
	private Graph currentGraph;
	
	private JidePopup popup;
	
	private Nodeset currentlySelectedNodeset;
	
	/**
	 * Fixed entries of attributeBox, compared by text in attributeBoxSelectAction. DNE stands in
	 * for a node that has no value for the chosen attribute.
	 */
	private String useDefault = "Use Default Nodeset Color";
	private String divider = "----Select an Attribute----";
	private String DNE = "does not exist";
	
	private static final String INSTRUCTIONS = "<html>This tool provides an alternative way to look at individual networks, by sizing a series " +
			"of hexagons proportional to the link strength between two nodes.  The color of the hexagon can be set to either the source " +
			"or target nodsets' attributes or default color.";
	
	private ActionListener attributeListener;
	
	/**
	 * Call order matters: setupColorPanel must run before reloadWithNetwork, which fills
	 * nodesetBox and selects in attributeBox. layoutComponents must also run first so scrollpanel
	 * already has the BorderLayout the grid is added into.
	 */
	public HexagonalNetworkDialog(JFrame parent, PreferencesModel prefs, MetaMatrix matrix) {
		super(parent, prefs);
		this.setTitle("Hexagonal Network Viewer");
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.matrix = matrix;
		
		populateComboBox();
		
		setupButton();
		setupColorPanel();
		layoutComponents();
		reloadWithNetwork(matrix.getGraph(0));

	}
	
	/**
	 * The listener is detached while items are removed and added, so the intermediate selections
	 * do not trigger recoloring. It is attached again before selecting index 0, so that final
	 * selection applies the default color.
	 */
	private void populateAttributeComboBoxByNodeset(Nodeset sn){
		 attributeBox.removeActionListener(attributeListener);
		 this.currentlySelectedNodeset = sn;
		 Set<String> attributes = new HashSet<>();

		 attributes.addAll(sn.getNodePropertyNames());
		 List<String> attributeNames = new ArrayList<>(attributes);
		 attributeBox.removeAllItems();
		 attributeBox.addItem(useDefault);

		 attributeBox.addItem(divider);
		 
		 Collections.sort(attributeNames);
		 for(String str : attributeNames){
			 attributeBox.addItem(str);
		 }
		 attributeBox.addActionListener(attributeListener);
		 attributeBox.setSelectedIndex(0);
	}
	
	/**
	 * Returns the distinct values of one property across the selected nodeset, sorted; a node
	 * without the property contributes DNE, so the set holds every value an edge lookup in
	 * createColorMap can produce.
	 */
	public TreeSet<String> getPropertyValues(String propertyName){
		Iterable<OrgNode> nodes = this.currentlySelectedNodeset.getNodes();
		TreeSet<String> props = new TreeSet<String>();
		
		for(OrgNode n: nodes){
			String value = n.getPropertyValue(propertyName);
			if(value == null)
				value = DNE;
			props.add(value);
		}
		return props;
	}
	
	/**
	 * Gives each distinct attribute value its own color from an evenly spread spectrum, in sorted
	 * value order. It then colors every link from its source or target node's value, according to
	 * the nodeset box.
	 */
	private void createColorMap(String attributeName, boolean isNumeric){
		//props will be the distinct values of the given attribute in the selected nodeset
		TreeSet<String> props = getPropertyValues(attributeName);
		
		Map<String, Color> colors = new TreeMap<String, Color>();				
		List<Color> distinct_colors = ColorDistribution.distributedColorSpectrum(props.size());
		
		// Example: values {"a", "c"} plus one node lacking the attribute give props {"a", "c",
		// DNE} in TreeSet order, so three colors are requested and assigned in that order.
		int i = 0;
		for(String n: props){
			colors.put(n, distinct_colors.get(i));
			i++;
		}
	/* 
	 * Now that we have a Color for each unique value of the given attribute, 
	 * create a Color for each edge by using the colorMap.
	 */	
		this.colorMap = colors;
		boolean fromSource = false;
		// Index 0 of nodesetBox is always the source entry added in reloadWithNetwork; index 1 is
		// the target entry.
		if(nodesetBox.getSelectedIndex() == 0){
			fromSource =  true;
		}
		for(Edge edge : currentGraph.getLinks()){
			String value;
			if(fromSource)
				value = edge.getSourceNode().getPropertyValue(attributeName);
			else
				value = edge.getTargetNode().getPropertyValue(attributeName);
			
			// Missing values map to DNE, the same key getPropertyValues used, so the lookup finds
			// a color.
			if(value == null)
				value = DNE;
			Color c = colors.get(value);
			linkMap.put(edge, c);
		}
	}
	
	private void attributeBoxSelectAction(String s){
		
		// Null only before the first reloadWithNetwork creates linkMap, during the selection
		// events fired while the combo boxes are first filled.
		if(this.linkMap == null)
			return;
		// Picking the divider re-selects index 0, which fires the listener again and applies the
		// default color instead.
		if(s.equalsIgnoreCase(divider)){
			attributeBox.setSelectedIndex(0);
			return;
		}
		// Default mode colors every link with the nodeset type's default color, and the key shows
		// a single entry named after the nodeset.
		if(s.equalsIgnoreCase(useDefault)){
				Color defaultColor = Defaults.getColorForType(currentlySelectedNodeset.getType());
				this.colorMap = new HashMap<String, Color>();//default
				this.colorMap.put(currentlySelectedNodeset.toString(), defaultColor);
				for(Edge en: currentGraph.getLinks()){
					linkMap.put(en, defaultColor);
				}
			validate();
			repaint();
		} else {
			boolean isNumerical = this.currentlySelectedNodeset.getPropertyIdentity(s).getType().isNumerical();
			
			createColorMap(s, isNumerical);
			
			validate();
			repaint();
		}
	}
	
	/**
	 * Builds a new popup holding one row per colorMap entry: the value's text on the left and a
	 * 30x12 swatch filled with its color on the right, inside a scroll pane.
	 */
	private void showColorKey(){
		popup = new JidePopup();
		popup.setMovable(false);
		popup.getContentPane().setLayout(new BorderLayout());
		JPanel key = new JPanel();
		key.setLayout(new BoxLayout(key, BoxLayout.Y_AXIS));

		for(Map.Entry<String, Color> mapEntry: colorMap.entrySet()){
			JPanel entry = new JPanel();
			JLabel nameLabel = new JLabel(mapEntry.getKey());

			SpringLayout sl = new SpringLayout();
			entry.setLayout(sl);

			int height = 12;
			int width = 30;
			BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

			Graphics2D g= (Graphics2D)bufferedImage.getGraphics();
			g.setColor(mapEntry.getValue());
			g.fillRect(0,0,width,height);

			ImageIcon bufferedIcon = new ImageIcon(bufferedImage);

			JButton colorDisplay = new JButton(bufferedIcon);
			colorDisplay.setBorder(null);
			colorDisplay.setContentAreaFilled(false);
			colorDisplay.setOpaque(true);

			entry.add(nameLabel);
			sl.putConstraint(SpringLayout.WEST, nameLabel,2, SpringLayout.WEST, entry);
			sl.putConstraint(SpringLayout.NORTH, nameLabel,2, SpringLayout.NORTH, entry);

			entry.add(colorDisplay);
			sl.putConstraint(SpringLayout.EAST, colorDisplay,-2, SpringLayout.EAST, entry);
			sl.putConstraint(SpringLayout.NORTH, colorDisplay,4, SpringLayout.NORTH, entry);

			entry.setPreferredSize(new Dimension(150,18));
			entry.setMinimumSize(new Dimension(150,18));
			key.add(entry);
		}
		JScrollPane js = new JScrollPane(key);
		popup.getContentPane().add(js, BorderLayout.CENTER);
		popup.setDefaultFocusComponent(key);
	}
		
	private void setupColorPanel(){

		this.colorPanel = new JPanel();
		colorPanel.setBorder(new TitledBorder("Select Hexagon Coloring Method"));
		colorPanel.setPreferredSize(new Dimension(800,50));
		nodesetBox = new JComboBox();
		// Switching between the source and target entry reloads attributeBox with that nodeset's
		// property names and resets coloring to the default.
		nodesetBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				if(nodesetBox.getSelectedIndex() == 0){
					populateAttributeComboBoxByNodeset(currentGraph.getSourceNodeset());
				} else {
					populateAttributeComboBoxByNodeset(currentGraph.getTargetNodeset());
				}

			}

		});

		attributeBox = new JComboBox();
		this.attributeListener = new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				attributeBoxSelectAction(attributeBox.getSelectedItem().toString());
			}
		};
		attributeBox.addActionListener(attributeListener);
		
		final JButton colorKey = new JButton("Color Key");
		// The key is rebuilt on every click, so it reflects the coloring chosen at that moment.
		colorKey.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				showColorKey();
				popup.updateUI();
				popup.setOwner(colorKey);
				popup.setResizable(false);
			
				popup.setMovable(true);
				
					if(popup.isPopupVisible())
						popup.hidePopup();
					else
						popup.showPopup();
			}
			
		});

		SpringLayout layout = new SpringLayout();
		colorPanel.setLayout(layout);

		colorPanel.add(nodesetBox);
		colorPanel.add(attributeBox);
		colorPanel.add(colorKey);

		layout.putConstraint(SpringLayout.WEST, nodesetBox,2, SpringLayout.WEST, colorPanel);
		layout.putConstraint(SpringLayout.NORTH, nodesetBox,2, SpringLayout.NORTH, colorPanel);
		// Fixes nodesetBox at 175 pixels wide. attributeBox stretches between it and the Color Key
		// button.
		layout.putConstraint(SpringLayout.EAST, nodesetBox, 175, SpringLayout.WEST, nodesetBox);

		layout.putConstraint(SpringLayout.EAST, colorKey,-2, SpringLayout.EAST, colorPanel);
		layout.putConstraint(SpringLayout.NORTH, colorKey,2, SpringLayout.NORTH, colorPanel);

		layout.putConstraint(SpringLayout.WEST, attributeBox,5, SpringLayout.EAST, nodesetBox);
		layout.putConstraint(SpringLayout.NORTH, attributeBox,2, SpringLayout.NORTH, colorPanel);
		layout.putConstraint(SpringLayout.EAST, attributeBox,-5, SpringLayout.WEST, colorKey);
	}

	/**
	 * Lists every graph of the meta-matrix; selecting one reloads the whole grid for that graph.
	 */
	private void populateComboBox(){
		networkSelector = new JComboBox<Graph>();
		for(Graph n: matrix.getGraphs()){
			networkSelector.addItem(n);
		}
		networkSelector.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				Graph g = (Graph) networkSelector.getSelectedItem();
				
				reloadWithNetwork(g);
			}	
		});
		networkSelector.setBorder(new TitledBorder("Select a Network"));

	}
	
	private void setupButton(){
		this.closeButton = new JButton("Close");
		
		closeButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				close();
			}

		});
	}
	
	/**
	 * Rebuilds all per-network state. Filling nodesetBox fires its listener, which needs
	 * currentGraph already set. The grid must exist before loadNetwork writes edges into it.
	 */
	private void reloadWithNetwork(Graph g){
		
		visibleSourceNodes.initialize(g.getSourceNodeset());
		visibleTargetNodes.initialize(g.getTargetNodeset());
			
		this.minLinkValue = Float.MAX_VALUE;
		this.maxLinkValue = Float.MIN_VALUE;

		this.currentGraph = g;
		nodesetBox.removeAllItems();
		nodesetBox.addItem("Source:" + currentGraph.getSourceNodeset().toString());
		nodesetBox.addItem("Target:" + currentGraph.getTargetNodeset().toString());
		this.currentlySelectedNodeset = currentGraph.getSourceNodeset();
		
		this.linkMap = new HashMap<Edge, java.awt.Color>();
		initializeGrid();
		
		loadNetwork(g);
		// JComboBox fires an action event even when the selection is unchanged, so this applies
		// default colors to the new linkMap after the edges are loaded.
		attributeBox.setSelectedIndex(0);
		
		// The previous grid is dropped from the panel before the new one is added in the center.
		scrollpanel.removeAll();	
		scrollpanel.add(scrollGrid, BorderLayout.CENTER);
		
		validate();
		repaint();
	}
	
	/**
	 * Places each edge in the cell at its source node's row and target node's column, found by ID
	 * in the visible node lists, while tracking the link-value range.
	 */
	private void loadNetwork(Graph g){
						
		for(Edge en: g.getLinks()){
			float value = en.getValue();
			this.minLinkValue = Math.min(this.minLinkValue, en.getValue());
			this.maxLinkValue = Math.max(this.maxLinkValue, en.getValue());
			int sourceIndex = visibleSourceNodes.getVisibleNodes().indexOf(en.getSourceNode().getId());
			int targetIndex = visibleTargetNodes.getVisibleNodes().indexOf(en.getTargetNode().getId());
			grid.getGridModel().setValueAt(en, sourceIndex, targetIndex);
		}
	
	}
	
	/**
	 * Creates a grid sized to the visible source and target nodes. Row headers show node titles,
	 * column headers show node IDs, and both headers give the title as a tooltip.
	 */
	private void initializeGrid(){
		this.grid = new HexGrid(visibleSourceNodes.getSize(), visibleTargetNodes.getSize());
		scrollGrid = new JScrollGrid(grid);

		final GraphHeader rowHeader = new GraphHeader(grid, 1) {
			@Override
			public String getToolTipText(MouseEvent e) {
				int row = rowAtPoint(e.getPoint());
				String obj = visibleSourceNodes.getVisibleNode(row);
				String tt = visibleSourceNodes.getNodeset().getNodeTitle(obj);
				return "<html>" + tt;
			}
		};

		// Header models are read-only; setValueAt ignores writes and row or column counts follow
		// the main grid.
		rowHeader.setGridModel(new AbstractGridModel() {
			public Object getValueAt(int row, int col) {
				
				String obj = visibleSourceNodes.getVisibleNode(row);
				return visibleSourceNodes.getNodeset().getNodeTitle(obj);
			}


			public boolean isCellEditable(int i, int i1) {
				return false;
			}

			public void setValueAt(Object obj, int i, int i1) {
			}

			public int getRowCount() {
				return grid.getRowCount();
			}

			public int getColumnCount() {
				return 1;
			}
		});

		
		final GraphHeader columnHeader = new GraphHeader(grid, 0){
			@Override
			public String getToolTipText(MouseEvent e) {
				int col = columnAtPoint(e.getPoint());
				String obj = visibleTargetNodes.getVisibleNode(col);
				String tt = visibleTargetNodes.getNodeset().getNodeTitle(obj);
				return "<html>" + tt;
			}   
		};
		columnHeader.setGridModel(new AbstractGridModel() {
			public Object getValueAt(int row, int col) {
				String obj = visibleTargetNodes.getVisibleNode(col);
				return obj == null ? "" : obj.toString();
			}
			
			public boolean isCellEditable(int i, int i1) {
				return false;
			}

			public void setValueAt(Object obj, int i, int i1) {
			}

			public int getRowCount() {
				return 1;
			}

			public int getColumnCount() {
				return grid.getColumnCount();
			}
		});
		
		this.resizeRows();
		scrollGrid.setColumnHeader(columnHeader);
		scrollGrid.setRowHeader(rowHeader);
		scrollGrid.setPreferredSize(new Dimension(200, 400));
	}
	
	/**
	 * Gives every row a height of 50 pixels, enough for a hexagon at maxHexLength.
	 */
	private void resizeRows(){
		RulerModel model = grid.getRowModel();
		for(int i = 0; i < model.getCount(); i++){
			model.setSize(i, 50);
		}
	}
	
	/**
	 * Stacks the instructions, network selector and color panel from the top, pins the Close
	 * button to the bottom right, and stretches the grid panel between the color panel and the
	 * button.
	 */
	private void layoutComponents(){
		this.layout = new SpringLayout();
		Container pane = getContentPane();
		pane.removeAll();
		this.setLayout(layout);
		
		JLabel instructions = new JLabel(INSTRUCTIONS);
		this.add(instructions);
		layout.putConstraint(SpringLayout.NORTH, instructions,10, SpringLayout.NORTH, pane);
		layout.putConstraint(SpringLayout.WEST, instructions,10, SpringLayout.WEST, pane);
		layout.putConstraint(SpringLayout.EAST, instructions,-10, SpringLayout.EAST, pane);
		
		this.add(this.networkSelector);
		layout.putConstraint(SpringLayout.NORTH, this.networkSelector,10, SpringLayout.SOUTH, instructions);
		layout.putConstraint(SpringLayout.WEST, this.networkSelector,10, SpringLayout.WEST, pane);
		layout.putConstraint(SpringLayout.EAST, this.networkSelector,-10, SpringLayout.EAST, pane);
		

		this.add(this.colorPanel);
		layout.putConstraint(SpringLayout.NORTH, this.colorPanel,10, SpringLayout.SOUTH, this.networkSelector);
		layout.putConstraint(SpringLayout.WEST, this.colorPanel,10, SpringLayout.WEST, pane);
		layout.putConstraint(SpringLayout.EAST, this.colorPanel,-10, SpringLayout.EAST, pane);
		
		this.add(closeButton);
		layout.putConstraint(SpringLayout.SOUTH, closeButton,-10, SpringLayout.SOUTH, pane);
		layout.putConstraint(SpringLayout.EAST, closeButton,-10, SpringLayout.EAST, pane);
		scrollpanel.setLayout(new BorderLayout());
		this.add(scrollpanel);
		layout.putConstraint(SpringLayout.NORTH, scrollpanel,20, SpringLayout.SOUTH, this.colorPanel);
		layout.putConstraint(SpringLayout.WEST, scrollpanel,10, SpringLayout.WEST, pane);
		layout.putConstraint(SpringLayout.EAST, scrollpanel,-10, SpringLayout.EAST, pane);
		layout.putConstraint(SpringLayout.SOUTH, scrollpanel,-10, SpringLayout.NORTH, closeButton);
	}
		
	@Override
	protected void setDefaultBounds() {
		this.setBounds(250, 250, 600, 800);
		
	}
	
	/**
	 * The first two arguments receive the cell's center coordinates from the renderer. Example:
	 * min 1, max 5, value 3 gives normalizedValue 0.5 and radius 5 + (int)(0.5 * 20) = 15. When
	 * every link has the same value, 0f/0f is NaN, which casts to 0, so the radius is
	 * minHexLength.
	 */
	private PolarPolygonNodeShape generateHexagon(int sourceIndex, int targetIndex, Edge en){
		int hexRange = maxHexLength - minHexLength;
		float valueRange = maxLinkValue - minLinkValue;
		
		float normalizedValue = (en.getValue() - minLinkValue)/valueRange;
		int radius = minHexLength + (int)(normalizedValue * hexRange);
		
		return PolarPolygonNodeShape.createHexagon(sourceIndex, targetIndex, radius);
	}

	/**
	 * Loads a DyNetML file, opens the dialog on its meta-matrix and prints any exception.
	 */
	public static void main(String[] args) {

		String f4s = "C:\\Users\\sampleuser\\Desktop\\CTI - Data\\Old\\EdgeCurveTest.xml";

		try {
			
			DynamicMetaNetwork mm = DynetmlImporter.readFile(f4s);
			PreferencesModel prefs = new PreferencesModel(".OraPreferences");

			HexagonalNetworkDialog hnd = new HexagonalNetworkDialog(null, prefs, mm.getMetaMatrix());

			hnd.setVisible(true);
			
		}
		catch (Exception e) {
			e.printStackTrace();
		} 

	}

	/**
	 * Grid whose cells hold Edge objects (or null) and paint them as hexagons, with grid lines
	 * turned off.
	 */
	private class HexGrid extends AbstractGrid{

		public HexGrid(int rows, int cols) {
			super(rows, cols);
			super.setShowGrid(false);
		}

		@Override
		protected void showPopup(MouseEvent e) {
		}

		@Override
		public String getToolTipText(MouseEvent e){
			int row = rowAtPoint(e.getPoint());
			int col = columnAtPoint(e.getPoint());
			String rowN = visibleSourceNodes.getVisibleNode(row);
			String colN = visibleTargetNodes.getVisibleNode(col);
			String tt = "<html>" + rowN.toString() + "->" + colN.toString(); 
			
			Object cell = getGridModel().getValueAt(row, col);
			if(cell != null){
				Edge c = (Edge) cell;
				tt= tt + "<br/>Link Value: " + c.getValue();
			}else
				tt = tt + "<br/>No Link Found";
			return tt; 
		}

		@Override
		public Component prepareRenderer(GridCellRenderer renderer, final int row, final int col) {
			Component comp = new Component(){
					@Override
					public void paint(Graphics g){
						super.paint(g);
					
						Graphics2D g2 = (Graphics2D)g;
						g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
						g2.setColor(this.getBackground());
						g2.fillRect(0, 0, this.getWidth(), this.getHeight());
						
						Object cell = HexGrid.this.getGridModel().getValueAt(row, col);
						if(cell != null){

							Edge e = (Edge)cell;
							
							PolarPolygonNodeShape hex = HexagonalNetworkDialog.this.generateHexagon(this.getWidth()/2, this.getHeight()/2, e);
							java.awt.Color color = this.getForeground();
							hex.draw(g2, this.getWidth()/2, this.getHeight()/2, this.getForeground(), this.getForeground().darker(), false);
						}
					}
				
			};
			if(isSelected(row, col)){
				comp.setBackground(AbstractGrid.SELECTED_BACKGROUND_COLOR);
			} else {
				comp.setBackground(Color.WHITE);
			}
			comp.setForeground(Color.BLUE);
			
			Object obj = getGridModel().getValueAt(row, col);
			if(obj != null){
				Edge e = (Edge)obj;
				java.awt.Color color = HexagonalNetworkDialog.this.linkMap.get(e);
				if(color != null){
					comp.setForeground(color);
				}
			}
			return comp;
		}

		@Override
		public Component prepareEditor(GridCellEditor editor, int row, int col){
			Component comp = editor.getEditorComponent(row, col, this.gridModel.getValueAt(row, col), this.styleModel.getCellStyle(row, col), isSelected(row, col), this);
			if(comp instanceof JTextField){
				JTextField txt = (JTextField) comp;
				txt.selectAll();
				txt.setBorder(new LineBorder(Color.BLACK, 2));
			}
			return comp;

		}

		@Override
		protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
			return super.processKeyBinding(ks, e, condition,pressed);

		}
	}
}
