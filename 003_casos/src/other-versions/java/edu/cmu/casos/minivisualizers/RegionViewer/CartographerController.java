/*
 * Shows a shapefile on an OpenMap map and recolors its shapes from dialog choices. Each
 * constructor loads the layer, using the given path with its extension removed, and stacks it in a
 * BasicMapPanel through a LayerHandler. Each public action opens a Swing dialog, gathers options
 * and passes the layer, a shape-to-locations map and this controller to ShapefileOperations. State
 * builds up across calls: addLocation fills theLocations, colorTheLayer turns them into
 * graphicLocationMap, refreshEverything(Map) stores floatMap, and setMetaMatrix and setParentFrame
 * supply the matrix and dialog owner. A shape's layer tooltip encodes its attributes as
 * name;';value pairs, which createMapByShapeAttribute and generateTooltipText split back apart.
 */
package edu.cmu.casos.minivisualizers.RegionViewer;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.MapHandler;
import com.bbn.openmap.dataAccess.shape.EsriPolygon;
import com.bbn.openmap.dataAccess.shape.EsriPolygonList;
import com.bbn.openmap.gui.BasicMapPanel;
import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.omGraphics.DrawingAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.plugin.esri.EsriLayer;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.ProjectionFactory;

import edu.cmu.casos.OraUI.MatrixType;
import edu.cmu.casos.OraUI.OraMeasure;
import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.OraUI.OverTimeWindow.components.MeasureListComponent;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.gis.dialogs.ColorPolyByAttributeDialog;
import edu.cmu.casos.gis.dialogs.ColorPolyByAttributeDialog.MultipleAttributeHandler;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.minivisualizers.RegionViewer.Data.SimpleLocation;
import edu.cmu.casos.minivisualizers.RegionViewer.Shapefile.ShapefileOperations;
import edu.cmu.casos.visualizer.components.ColorGenerator;
import edu.cmu.casos.visualizer.components.ColorSelectPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class  CartographerController
{
	/**
	 * The shapefile layer every action works on; its getList is the set of shapes that other
	 * methods walk.
	 */
	private OMGraphicHandlerLayer theLayer;
	/**
	 * Locations collected by addLocation; they affect the map only once colorTheLayer rebuilds
	 * graphicLocationMap from them.
	 */
	private ArrayList<SimpleLocation> theLocations;
	private BasicMapPanel mapPanel;
	private MapBean mapBean;
	private LayerHandler layerHandler;
	/**
	 * HTML help text for each measure offered in the combo box, in the same order as the items;
	 * populatesMeasureCombobox fills it and CustomComboBoxRenderer reads it by row index.
	 */
	private String[] tooltips;
	/**
	 * Last computed value per shape, set by refreshEverything(Map); null until then.
	 * generateTooltipText reads it and colorShapesByExistingValue passes it on.
	 */
	Map<OMGraphic, Float> floatMap;
	private MetaMatrix matrix;
	private OraController oraController;
	
	/**
	 * Owner of the dialogs and holder of the legend; colorAShape and refreshEverything()
	 * dereference it without a null check, so setParentFrame must run first.
	 */
	private CartographerFrame parentFrame;
	
	/**
	 * Shape to the locations that fall in it; null until colorTheLayer runs, and the attribute,
	 * measure, node-count and tooltip paths all read it.
	 */
	private Map<OMGraphic, List<SimpleLocation>> graphicLocationMap;
	
	/**
	 * Builds a ShapefileOperations.CustomEsriLayer from the base path. For example,
	 * "maps/region.shp" gives "maps/region". The filename must contain a '.', because lastIndexOf
	 * returns -1 otherwise and substring then throws StringIndexOutOfBoundsException.
	 */
	public CartographerController(String filename, OraController oraController)
	{
		this.oraController = oraController;
		
		String esriFilename="";
		esriFilename=filename.substring(0,filename.lastIndexOf('.'));
		System.out.println("ESRI file: "+esriFilename);
		ShapefileOperations.CustomEsriLayer tempLayer = null;
		try {
			// On MalformedURLException only the stack trace is printed and theLayer is left null.
			tempLayer = new ShapefileOperations.CustomEsriLayer(esriFilename, true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
				
		theLayer = tempLayer;
		theLocations = new ArrayList<SimpleLocation>();
		
		
		mapPanel = new BasicMapPanel();
		MapHandler mapHandler = mapPanel.getMapHandler();
        mapBean = mapPanel.getMapBean();
		layerHandler = new LayerHandler();
		// The LayerHandler is registered with the panel's MapHandler before the layer is added, so
		// the handler is already wired into the map when the layer arrives at position 0.
		mapHandler.add(layerHandler);
		layerHandler.addLayer(theLayer, 0);
		theLayer.setVisible(true);
	}
	
	/**
	 * Builds a plain EsriLayer from the .dbf, .shp and .shx files that share the base path. Its
	 * tooltip is overridden to encode every non-empty attribute of the shape's table row. This
	 * constructor leaves oraController null, so getMeasuresModel and colorShapesByMeasure need the
	 * other constructor.
	 */
	public CartographerController(String filename)
	{
		String esriFilename="";
		esriFilename=filename.substring(0,filename.lastIndexOf('.'));
		System.out.println("ESRI file: "+esriFilename);
		EsriLayer tempLayer = null;
		try {
			tempLayer = new EsriLayer("name", 
			        esriFilename+".dbf", 
			        esriFilename+".shp", 
			        esriFilename+".shx", 
			        DrawingAttributes.DEFAULT){
				private static final long serialVersionUID = -7187453469032526426L;
				@Override
				public String getToolTipTextFor(OMGraphic ogr) {
					// The shape's position in the layer list is used as its row in the attribute
					// table _model, so list order must match table row order. A shape that is not
					// in the list gives -1; the message is printed and getValueAt is still called
					// with it.
					int rowIndex = getList().indexOf(ogr);
					int columns = _model.getColumnCount();
					String fullTip = ""; 
					for(int idx = 0; idx < columns; idx++){
						String colName = _model.getColumnName(idx);
						if(rowIndex < 0){
							System.out.println("asfasdf");
						}
						
						Object value = _model.getValueAt(rowIndex, idx);
						String valueStr = value.toString();
						valueStr = valueStr.trim();
						//skip empty values
						if(valueStr == null || valueStr.equalsIgnoreCase("")){
							continue;
						}
						
						// Each non-empty column adds "name;';value;';". The final substring drops
						// the last 3 characters of that separator. For example, "A;';1;';" becomes
						// "A;';1;". If every value is empty, fullTip is "" and is returned as is.
						fullTip += (colName+";';"+valueStr+";';");
					}
					return fullTip.length() < 3 ? fullTip : fullTip.substring(0, fullTip.length()-3);
				}
			};
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		theLayer = tempLayer;
		theLocations = new ArrayList<SimpleLocation>();
		
		
		mapPanel = new BasicMapPanel();
		MapHandler mapHandler = mapPanel.getMapHandler();
        mapBean = mapPanel.getMapBean();
		layerHandler = new LayerHandler();
		mapHandler.add(layerHandler);
		layerHandler.addLayer(theLayer, 0);
		theLayer.setVisible(true);
		
	}
	
	public LayerHandler getLayerHandler()
	{
		return layerHandler;
	}
	
	/**
	 * Required before any attribute or measure dialog, since those read matrix directly.
	 */
	public void setMetaMatrix(MetaMatrix matrix){
		this.matrix = matrix;
	}
	
	public OraController getOraController(){
		return oraController;
	}
	
	public void setParentFrame(CartographerFrame parent) {
		parentFrame = parent;
	}
	
	public void clearLocations()
	{
		theLocations.clear();
	}
	
	public void addLocation(SimpleLocation theLocation)
	{
		theLocations.add(theLocation);
	}
	
	public BasicMapPanel getMapPanel()
	{
		return mapPanel;
	}
	
	/**
	 * colorShapeByPoint reports whether a shape was recolored, and the legend is refreshed only in
	 * that case.
	 */
	public void colorAShape(Color theColor, LatLonPoint theLatLon)
	{
		boolean worked = ShapefileOperations.colorShapeByPoint(theLayer, theColor, theLatLon, mapBean);
		if ( worked )
			parentFrame.refreshLegend();
	}
	
	public Map<OMGraphic, List<SimpleLocation>> getGraphicLocationMap()
	{
		return graphicLocationMap;
	}
	
	/**
	 * Collects property ids of type NUMBER or CATEGORY_NUMBER from all nodesets, drops duplicates
	 * through the set, and sorts them. For example, nodesets {age:NUMBER, name:non-number} and
	 * {age:NUMBER, size:CATEGORY_NUMBER} give [age, size]. Duplicates are matched
	 * case-sensitively, so "Age" and "age" both appear. No matching property gives an empty list.
	 */
	public static List<String> getOnlyNumberProperties(MetaMatrix matrix)
	{
		ArrayList<String> onlyNumberProperties = new ArrayList<String>();
		Set<String> props = new HashSet<String>();
		List<Nodeset> nodesets = matrix.getNodesets();
		
		for (Nodeset nodeset : nodesets)
		{
			List<IPropertyIdentity> ids = nodeset.getPropertyIdentities();
			for (IPropertyIdentity id : ids)
			{
				IPropertyIdentity.Type type = id.getType();
				if ( (type != IPropertyIdentity.Type.CATEGORY_NUMBER) && (type != IPropertyIdentity.Type.NUMBER))
				continue;
				
				props.add(id.getId());
			}
		}
		
		onlyNumberProperties = new ArrayList<String>(props);
		Collections.sort(onlyNumberProperties);
		return onlyNumberProperties;
	}
	
	/**
	 * Same gathering as getOnlyNumberProperties, but without the type filter: every property id of
	 * every nodeset, de-duplicated and sorted.
	 */
	public static List<String> getAllProperties(MetaMatrix matrix)
	{
		ArrayList<String> allProperties = new ArrayList<String>();
		Set<String> props = new HashSet<String>();
		List<Nodeset> nodesets = matrix.getNodesets();
		
		for (Nodeset nodeset : nodesets)
		{
			List<IPropertyIdentity> ids = nodeset.getPropertyIdentities();
			for (IPropertyIdentity id : ids)
			{
				IPropertyIdentity.Type type = id.getType();
				
				props.add(id.getId());
			}
		}
		
		allProperties = new ArrayList<String>(props);
		Collections.sort(allProperties);
		return allProperties;
	}
	
	/**
	 * Returns the type of the first property, in nodeset order, whose id equals attribute ignoring
	 * case. If nodesets disagree on the type, the first one wins. No match returns null, which
	 * callers treat as not numeric.
	 */
	public static IPropertyIdentity.Type getPropertyType(MetaMatrix matrix, String attribute)
	{
		List<Nodeset> nodesets = matrix.getNodesets();
		
		for (Nodeset nodeset : nodesets)
		{
			List<IPropertyIdentity> ids = nodeset.getPropertyIdentities();
			for (IPropertyIdentity id : ids)
			{
				if( id.getId().equalsIgnoreCase(attribute))
				{
					return id.getType();
				}
			}
		}
		
		return null;
	}
	
	
	 /** 
	    Ready the UI combo box to display measure data.
		@param matrix - the meta-matrix the measures will be applied to.  
		@param theBox - The JComboBox used for the display of the various measures
	*/ 
	    private void populatesMeasureCombobox(MetaMatrix matrix, JComboBox theBox) 
	    {
			List<String> measureIds = new ArrayList<String>();
			List<String> measureHelps = new ArrayList<String>();
			
			// Collect the node level measure ids
			for( OraMeasure measure : getMeasuresModel().getNodeLevelMeasures() )
			{
				measureIds.add( measure.getId() );
			}

			for( String id : measureIds ) 
			{
				// A measure whose lookup or check throws is left out without notice, along with
				// its help text.
				try{
					OraMeasure aMeasure = getMeasuresModel().getMeasureByID( id );
					//only offer measures that can be computed on this matrix
					if(canComputeMeasure(matrix, aMeasure))
					{
						theBox.addItem( new MeasureComboBoxItem(aMeasure) );
						measureHelps.add( aMeasure.getHelp() );
					}
				}
				catch( Exception e )
				{
				}
				
			}
			
			theBox.setRenderer(new CustomComboBoxRenderer());
			// Selecting index 0 needs at least one qualifying measure; on an empty box JComboBox
			// throws IllegalArgumentException.
			theBox.setSelectedIndex(0);

			// Copy at time of creation.
			tooltips = new String[ measureHelps.size() ];
	        for( int i = 0; i < measureHelps.size(); i++ )
	        {
	        	tooltips[i] = MeasureListComponent.getHtmlToolTip( measureHelps.get(i) );
			}
		}
	    
	    /**
	     * Measures flagged as unrestricted or square input are accepted at once. Otherwise every
	     * input MatrixType needs some graph whose source and target node class types match it,
	     * ignoring case. For example, inputs agent×agent and agent×task against a matrix with only
	     * agent×agent fail on the second type. A measure with no input types passes.
	     */
	    protected boolean canComputeMeasure ( MetaMatrix metaMatrix , OraMeasure measure)
		{
			if( measure.isUnrestrictedInput() )
				return true;

			if( measure.isSquareInput() )
				return true;

			boolean retValue = true;
			for( MatrixType type : measure.getInputMatrixTypes() )
			{
				String sourceType = type.getSourceType();
				String targetType = type.getTargetType();

				boolean foundMatrix = false;
				for( Graph graph : metaMatrix.getGraphList() )
				{
					if( graph.getSourceNodeClass().getType().equalsIgnoreCase(sourceType) &&
					    graph.getTargetNodeClass().getType().equalsIgnoreCase(targetType) )						    
					{
						foundMatrix = true;
						break;
					}
				}

				if( ! foundMatrix )
				{
					retValue = false;
					break;
				}
			}
			return retValue;
		}
	     
	  
	
	/**
	 * Requires the constructor that takes an OraController; otherwise oraController is null here.
	 */
	public OraMeasuresModel getMeasuresModel(){		
		return oraController.getOraMeasuresModel();
	}
	
	
	/**
	 * Offers only numeric properties plus a handler for shapes holding several values, then calls
	 * colorByAttribute with a null color generator.
	 */
	public void transparencyShapesByAttribute()
	{
		JOptionPane optionsPane = new JOptionPane();
		JComboBox	attrFilterEndProps = new JComboBox();
		JComboBox	multipleAttributeHandlingEnd = new JComboBox();
		ColorPolyByAttributeDialog.MultipleAttributeHandler[] shapeHandlerLabels = ColorPolyByAttributeDialog.MultipleAttributeHandler.values();
		for(int nLabel = 0; nLabel < shapeHandlerLabels.length; nLabel++) 
			multipleAttributeHandlingEnd.addItem(shapeHandlerLabels[nLabel]);

		List<String> propertiesFilteredEnd = getOnlyNumberProperties(matrix);
		// With no numeric properties, the placeholder item is shown and the handler box is
		// disabled, so OK then does nothing.
		if(propertiesFilteredEnd.size()==0)
		{
			attrFilterEndProps.addItem("No Number Properties Available");
			multipleAttributeHandlingEnd.setEnabled(false);
		}
		else
			for (String property: propertiesFilteredEnd )
				attrFilterEndProps.addItem(property);
		
		optionsPane.setMessage(
				new Object[] { "Please select an attribute to use and a method of  \n"+
								"handling multiple attributes in the same shape.\n\n"+
								"Note: Only number attributes can be used", 
								attrFilterEndProps, multipleAttributeHandlingEnd});

		optionsPane.setMessageType(JOptionPane.WARNING_MESSAGE);
		optionsPane.setOptionType(JOptionPane.OK_CANCEL_OPTION);
		JDialog dlg = optionsPane.createDialog(parentFrame, "Transparent Shapes by Attribute");
		dlg.setVisible(true);
		Object item = optionsPane.getValue();
		// Closing the dialog window leaves the value null. OK is 0, Cancel is 2, and only OK with
		// an enabled handler box acts.
		if(item == null)
		{
			return;
		}
		Integer result = (Integer) item;
		if(result == -1)
		{
			
		}
		else if(result == 0) //yes
		{
			if(multipleAttributeHandlingEnd.isEnabled())
			{
				String selectedAttribute = (String) attrFilterEndProps.getSelectedItem().toString();
				MultipleAttributeHandler handler = (MultipleAttributeHandler)multipleAttributeHandlingEnd.getSelectedItem();
				ShapefileOperations.colorByAttribute(theLayer, selectedAttribute, handler, null, graphicLocationMap, this);
			}
			else
			{
				
			}
		}
		else if(result == 2) //cancel
		{

		}
	}
	
	/**
	 * Offers every property. Numeric properties are colored through a handler and a chosen
	 * ColorGenerator; other properties use the colorByAttribute overload that takes no handler.
	 */
	public void colorShapesByAttribute()
	{
		JOptionPane optionsPane = new JOptionPane();
		JComboBox	attrFilterEndProps = new JComboBox();
		JComboBox	multipleAttributeHandlingEnd = new JComboBox();
		ColorPolyByAttributeDialog.MultipleAttributeHandler[] shapeHandlerLabels = ColorPolyByAttributeDialog.MultipleAttributeHandler.values();
		for(int nLabel = 0; nLabel < shapeHandlerLabels.length; nLabel++) 
			multipleAttributeHandlingEnd.addItem(shapeHandlerLabels[nLabel]);

		List<String> propertiesFilteredEnd = getAllProperties(matrix);
		if(propertiesFilteredEnd.size()==0)
		{
			attrFilterEndProps.addItem("No Number Properties Available");
			multipleAttributeHandlingEnd.setEnabled(false);
		}
		else
			for (String property: propertiesFilteredEnd )
				attrFilterEndProps.addItem(property);
		
		// The handler box starts enabled only if the first listed property is numeric. With no
		// properties, the selected item is the placeholder string, getPropertyType returns null,
		// and the box is disabled.
		IPropertyIdentity.Type firstType = getPropertyType(matrix, attrFilterEndProps.getSelectedItem().toString());
		multipleAttributeHandlingEnd.setEnabled((firstType == IPropertyIdentity.Type.NUMBER) || (firstType == IPropertyIdentity.Type.CATEGORY_NUMBER));
		// Keeps the handler box's enabled state in step with the type of each newly selected
		// property; the OK branch below chooses the coloring path from that state.
		attrFilterEndProps.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				JComboBox box = (JComboBox)e.getSource();
				String attribute = box.getSelectedItem().toString();
				IPropertyIdentity.Type attrType = getPropertyType(matrix,attribute);
				if((attrType == IPropertyIdentity.Type.NUMBER) || (attrType == IPropertyIdentity.Type.CATEGORY_NUMBER))
					multipleAttributeHandlingEnd.setEnabled(true);
				else
					multipleAttributeHandlingEnd.setEnabled(false);
					
			}
		});
		
		optionsPane.setMessage(
				new Object[] { "Please select an attribute to use and a method of  \n"+
								"handling multiple attributes in the same shape.\n\n", 
								attrFilterEndProps, multipleAttributeHandlingEnd});

		optionsPane.setMessageType(JOptionPane.WARNING_MESSAGE);
		optionsPane.setOptionType(JOptionPane.OK_CANCEL_OPTION);
		JDialog dlg = optionsPane.createDialog(parentFrame, "Color Shapes by Attribute");
		dlg.setVisible(true);
		Object item = optionsPane.getValue();
		if(item == null)
		{
			return;
		}
		// Closing the window returns above. OK is 0, and Cancel, 2, does nothing.
		Integer result = (Integer) item;
		if(result == -1)
		{
			
		}
		else if(result == 0) //yes
		{
			if(multipleAttributeHandlingEnd.isEnabled())
			{
				String selectedAttribute = (String) attrFilterEndProps.getSelectedItem().toString();
				MultipleAttributeHandler handler = (MultipleAttributeHandler)multipleAttributeHandlingEnd.getSelectedItem();
				// Returns null when the user cancels the color dialog or closes it. The action is
				// then abandoned.
				ColorGenerator generator = getColorGeneratorForColoring();
				if(generator == null)
					return;
				ShapefileOperations.colorByAttribute(theLayer, selectedAttribute, handler, generator, graphicLocationMap, this);
			}
			else
			{
				String selectedAttribute = attrFilterEndProps.getSelectedItem().toString();
				ColorGenerator generator = getColorGeneratorForColoring();
				if(generator == null)
					return;
				ShapefileOperations.colorByAttribute(theLayer, selectedAttribute, generator, graphicLocationMap, this);
			}
		}
		else if(result == 2) //cancel
		{

		}
	}
	
	/**
	 * Opens a modal color chooser for btn. On OK the button gets a 17×17 swatch icon and a
	 * foreground set to the chosen color; colorShapesByExistingValue later reads that foreground
	 * as the color to apply. Cancel leaves the button unchanged.
	 */
	private void colorChooser(final JButton btn)
	{
		final JColorChooser chooser = new JColorChooser( );
		chooser.setPreviewPanel(new JPanel());
		
		// here's the interesting part: Get a handle to the model, add a listener
		final ColorSelectionModel model = chooser.getSelectionModel( );
		model.addChangeListener(new ChangeListener(){
			@Override
			public void stateChanged(ChangeEvent e) {
			}
		});
		
		// now set up the dialog so we can call it 
		final ActionListener actions = new ActionListener( ) {
			public void actionPerformed(ActionEvent ae){
				Color iconColor = model.getSelectedColor( );
				int width = 17;
				int height =17;
				BufferedImage bufferedImage = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_RGB);
				final Graphics2D g2 = (Graphics2D) bufferedImage.getGraphics();
				g2.setColor(iconColor);
				g2.fillRect(0, 0, width, height);
				ImageIcon icon = new ImageIcon(bufferedImage);
				 		btn.setIcon(icon);
				 		btn.setForeground(iconColor);
			}
		};
				
		
		final ActionListener cancel = new ActionListener( ) {
			public void actionPerformed(ActionEvent ae) {
			}
		};		
		
		 JColorChooser.createDialog(parentFrame, "Select an Entity Color", true, chooser, actions, cancel).setVisible(true);
			
	}
	
	/**
	 * Collects one or two comparisons against numbers and a color, then has colorByExistingValues
	 * color shapes using the values last stored in floatMap, which is still null if
	 * refreshEverything(Map) has not run.
	 */
	public void colorShapesByExistingValue()
	{
				
		
		// The list order defines the operator codes sent as combo indices: 0 Greater or Equals, 1
		// Greater, 2 Less or Equals, 3 Less, 4 Equals, 5 Not Equals.
		List<String> compareOptions = new ArrayList<String>();
		compareOptions.add("Greater or Equals");
		compareOptions.add("Greater");
		compareOptions.add("Less or Equals");
		compareOptions.add("Less");
		compareOptions.add("Equals");
		compareOptions.add("Not Equals");
		
		JPanel inputPanel = new JPanel();
		JComboBox comboA = new JComboBox(compareOptions.toArray());
		JTextField textA = new JTextField(10);
		JComboBox comboB = new JComboBox(compareOptions.toArray());
		JTextField textB = new JTextField(10);
		comboB.setEnabled(false);
		textB.setEnabled(false);
		JRadioButton rbOR = new JRadioButton("Or");
		JRadioButton rbAND = new JRadioButton("And");
		JRadioButton rbNOTHING = new JRadioButton("No Second Range");
		ButtonGroup group = new ButtonGroup();
		group.add(rbOR);
		group.add(rbAND);
		group.add(rbNOTHING);
		rbNOTHING.setSelected(true);
		// The second comparison row is editable only while Or or And is selected; the button group
		// keeps exactly one of the three selected.
		rbNOTHING.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				comboB.setEnabled(false);
				textB.setEnabled(false);
				
			}
		});
		rbOR.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				comboB.setEnabled(true);
				textB.setEnabled(true);
			}
		});
		rbAND.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				comboB.setEnabled(true);
				textB.setEnabled(true);
			}
		});
		/** Sets the initial color swatch of the button used to pick the shape color.*/
		int markerSide = 17;
		int bufferedWidth = markerSide;
		int bufferedHeight = markerSide;

		BufferedImage bufferedImage = new BufferedImage(bufferedWidth, bufferedHeight, BufferedImage.TYPE_INT_RGB);
		final Graphics2D g2 = (Graphics2D) bufferedImage.getGraphics();
		g2.setColor(Color.YELLOW);
		g2.fillRect(0, 0, bufferedWidth, bufferedHeight);
		ImageIcon icon = new ImageIcon(bufferedImage);
		// The button's foreground, starting at yellow, holds the chosen color; colorChooser
		// updates the icon and the foreground together.
		final JButton colorButton = new JButton(icon);
		colorButton.setForeground(Color.YELLOW);
		colorButton.setBorder(null);
		colorButton.setContentAreaFilled(false);
		
		colorButton.setOpaque(true);
		
		colorButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				colorChooser(colorButton);
			}
		});

		
		// Rows, top to bottom: first comparison, Or/And/none choice, second comparison, color
		// button.
		inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
		Box measureABox = new Box(BoxLayout.X_AXIS);
		measureABox.add(comboA);
		measureABox.add(Box.createHorizontalStrut(3));
		measureABox.add(textA);
		Box conditionBox = new Box(BoxLayout.X_AXIS);
		conditionBox.add(rbOR);
		conditionBox.add(rbAND);
		conditionBox.add(rbNOTHING);
		Box measureBBox = new Box(BoxLayout.X_AXIS);
		measureBBox.add(comboB);
		measureBBox.add(Box.createHorizontalStrut(3));
		measureBBox.add(textB);
		Box colorBox = new Box(BoxLayout.X_AXIS);
		colorBox.add(new JLabel("Color to Use: "));
		colorBox.add(Box.createHorizontalStrut(3));
		colorBox.add(colorButton);
		inputPanel.add(measureABox);
		inputPanel.add(Box.createVerticalStrut(5));
		inputPanel.add(conditionBox);
		inputPanel.add(Box.createVerticalStrut(5));
		inputPanel.add(measureBBox);
		inputPanel.add(Box.createVerticalStrut(10));
		inputPanel.add(colorBox);
		


		
		
		JOptionPane optionsPane = new JOptionPane();
		optionsPane.setMessage(
				new Object[] { "Select the value range to use and the color  \n"+
							   "you wish to color the shapes.\n\n", 
								inputPanel});

		
		optionsPane.setMessageType(JOptionPane.WARNING_MESSAGE);
		optionsPane.setOptionType(JOptionPane.OK_CANCEL_OPTION);
		
		JDialog dlg = optionsPane.createDialog(parentFrame, "Color Shapes by Measure");
		dlg.setVisible(true);
		Object item = optionsPane.getValue();
		if(item == null)
		{
			return;
		}
		Integer result = (Integer) item;
		if(result == -1)
		{
			
		}
		else if(result == 0) //yes
		{
			// With No Second Range, measureB stays 0 and comboB's index is still passed; the mode
			// flags tell colorByExistingValues how to combine the two comparisons.
			boolean useOR = rbOR.isSelected();
			boolean useAnd = rbAND.isSelected();
			boolean noSecond = rbNOTHING.isSelected();
			// An empty or non-numeric text field shows a message and nothing is colored. The second
			// field is parsed only when a second range is chosen.
			float measureA;
			String measureBString = textB.getText();
			float measureB = 0;
			try {
				measureA = Float.parseFloat(textA.getText());
				if(!noSecond)
					measureB = Float.parseFloat(measureBString);
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(parentFrame, "Please enter numeric values.");
				return;
			}
			ShapefileOperations.colorByExistingValues(useOR, useAnd, noSecond,measureA,measureB,
					comboA.getSelectedIndex(), comboB.getSelectedIndex(), floatMap, this,colorButton.getForeground());
		}
		else if(result == 2) //cancel
		{

		}
		
	}
	
	/**
	 * Lists node-level measures that this matrix can compute. It then colors shapes by the chosen
	 * measure through a handler and a chosen ColorGenerator, and quits if the generator dialog is
	 * cancelled.
	 */
	public void colorShapesByMeasure()
	{
		JOptionPane optionsPane = new JOptionPane();
		JComboBox	measureComboBox = new JComboBox();
		JComboBox	multipleAttributeHandlingEnd = new JComboBox();
		ColorPolyByAttributeDialog.MultipleAttributeHandler[] shapeHandlerLabels = ColorPolyByAttributeDialog.MultipleAttributeHandler.values();
		for(int nLabel = 0; nLabel < shapeHandlerLabels.length; nLabel++) 
			multipleAttributeHandlingEnd.addItem(shapeHandlerLabels[nLabel]);

		// Fills the measure box and the tooltips array together; see populatesMeasureCombobox.
		populatesMeasureCombobox(matrix, measureComboBox);
		
		optionsPane.setMessage(
				new Object[] { "Please select a measure to use and a method of  \n"+
								"handling multiple measures in the same shape.\n\n", 
								measureComboBox, multipleAttributeHandlingEnd});

		optionsPane.setMessageType(JOptionPane.WARNING_MESSAGE);
		optionsPane.setOptionType(JOptionPane.OK_CANCEL_OPTION);
		
		JDialog dlg = optionsPane.createDialog(parentFrame, "Color Shapes by Measure");
		dlg.setVisible(true);
		Object item = optionsPane.getValue();
		if(item == null)
		{
			return;
		}
		Integer result = (Integer) item;
		if(result == -1)
		{
			
		}
		else if(result == 0) //yes
		{
			// This handler box is never disabled in this method, so OK always takes this branch.
			if(multipleAttributeHandlingEnd.isEnabled())
			{
				MeasureComboBoxItem measure = (MeasureComboBoxItem)measureComboBox.getSelectedItem();
				MultipleAttributeHandler handler = (MultipleAttributeHandler)multipleAttributeHandlingEnd.getSelectedItem();
				ColorGenerator generator = getColorGeneratorForColoring();
				if(generator == null)
					return;
				ShapefileOperations.colorByMeasure(measure.measureId, handler, generator, graphicLocationMap, this,matrix);
			}
			else
			{
			}
		}
		else if(result == 2) //cancel
		{

		}
	}
	
	/**
	 * Repaint is ignored while the current center and scale are applied again unchanged. Then one
	 * explicit repaint follows and the legend is rebuilt, which needs parentFrame.
	 */
	public void refreshEverything()
	{
		mapBean.setIgnoreRepaint(true);
		mapBean.setCenter(mapBean.getCenter().getLatitude(), mapBean.getCenter().getLongitude());
		mapBean.setScale(mapBean.getScale());
		mapBean.setIgnoreRepaint(false);
		mapBean.repaint();
		parentFrame.refreshLegend();
	}
	
	/**
	 * Stores the per-shape values for tooltips and existing-value coloring, then refreshes as
	 * above. Unlike the no-argument form, it skips the legend when no parent frame is set.
	 */
	public void refreshEverything(Map<OMGraphic, Float> arg)
	{
		floatMap = arg;
		
		mapBean.setIgnoreRepaint(true);
		mapBean.setCenter(mapBean.getCenter().getLatitude(), mapBean.getCenter().getLongitude());
		mapBean.setScale(mapBean.getScale());
		mapBean.setIgnoreRepaint(false);
		mapBean.repaint();
		if (parentFrame != null)
			parentFrame.refreshLegend(arg);
	}
	
	/**
	 * Asks for a coloring method with custom Ok/Cancel buttons, so getValue returns the button's
	 * label string. "Ok" gives the panel's generator, while "Cancel" or closing the window gives
	 * null.
	 */
	private ColorGenerator getColorGeneratorForColoring()
	{
		ColorGenerator generator = null;
		
		String question = "Select a method for coloring the shapes";
		
		ColorSelectPanel choicePanel = new ColorSelectPanel();
		
		
		choicePanel.setPreferredSize(new Dimension(250, 140));
		choicePanel.setMinimumSize(new Dimension(250, 140));
		
		Object[] objs = new Object[]{question, choicePanel};
		Object[] options = {"Ok", "Cancel"};
		JOptionPane pane = new JOptionPane();
		pane.setMessage(objs);
		pane.setMessageType(JOptionPane.QUESTION_MESSAGE);
		pane.setOptionType(JOptionPane.DEFAULT_OPTION);
		pane.setOptions(options);
		pane.setInitialSelectionValue(options[0]);
		JDialog dlg = pane.createDialog(parentFrame, "Color Range Selection");
		dlg.setVisible(true);
		
		Object result = pane.getValue();
		if(result == null)
		{
			return null;
		}
		
		if ( result.equals("Ok") )
		{
			generator = choicePanel.getColorGenerator();
			
		}
		
		return generator;		
	}
	
	/**
	 * Maps each shape's value of attributeName to the shape, decoding the layer tooltip. For
	 * example, "NAME;';Lake;';POP;';11" splits to [NAME, Lake, POP, 11], and attributeName "NAME"
	 * maps "Lake" to that shape. Shapes without the attribute land under a null key, and when
	 * values repeat, the last shape in list order wins. An empty layer list gives an empty map.
	 */
	public Map<String, OMGraphic> createMapByShapeAttribute(String attributeName)
	{
		Map<String, OMGraphic> attributeMap = new HashMap<String, OMGraphic>(); 
		if(theLayer.getList() != null)
			for(Iterator it = theLayer.getList().iterator(); it.hasNext();)
			{
				OMGraphic omgraphic = (OMGraphic) it.next();
				String toolTipText = theLayer.getToolTipTextFor(omgraphic);
				Map attributeValueMap = new HashMap();
				// The text is split on the whole ";';" separator, so a ";" or "'" inside a name or
				// value stays in one piece; tokens alternate name, value.
				String[] tokens = toolTipText.split(";';");
				String previous = "asfasdf";
				String current = "asdfasdfsaf";
				// A trailing unpaired token is dropped.
				for(int t = 0; t + 1 < tokens.length; t += 2)
				{
					String att = tokens[t];
					String value = tokens[t + 1];
					attributeValueMap.put(att, value);
				}
				attributeMap.put((String) attributeValueMap.get(attributeName), omgraphic);
			}
		return attributeMap;
	}
	
	/**
	 * Modal chooser; on OK every shape in the layer gets the selected color, and Cancel does
	 * nothing.
	 */
	public void colorAllShapes()
	{
		final JColorChooser chooser = new JColorChooser( );
		chooser.setPreviewPanel(new JPanel());
		
		// here's the interesting part: Get a handle to the model, add a listener
		final ColorSelectionModel model = chooser.getSelectionModel( );
		model.addChangeListener(new ChangeListener(){
			@Override
			public void stateChanged(ChangeEvent e) {
			}
		});
		
		// now set up the dialog so we can call it 
		final ActionListener actions = new ActionListener( ) {
			public void actionPerformed(ActionEvent ae){
				Color iconColor = model.getSelectedColor( );
				ShapefileOperations.colorAllShapes(theLayer, iconColor, mapBean);
			}
		};
				
		
		final ActionListener cancel = new ActionListener( ) {
			public void actionPerformed(ActionEvent ae) {
			}
		};		
		
		 JColorChooser.createDialog(parentFrame, "Select an Entity Color", true, chooser, actions, cancel).setVisible(true);
	}
	
	/**
	 * Modal chooser; on OK the selected color and this controller go to colorAllOccupiedShapes.
	 * Cancel does nothing.
	 */
	public void colorAllOccupiedShapes()
	{
		final JColorChooser chooser = new JColorChooser( );
		chooser.setPreviewPanel(new JPanel());
		
		// here's the interesting part: Get a handle to the model, add a listener
		final ColorSelectionModel model = chooser.getSelectionModel( );
		model.addChangeListener(new ChangeListener(){
			@Override
			public void stateChanged(ChangeEvent e) {
			}
		});
		
		// now set up the dialog so we can call it 
		final ActionListener actions = new ActionListener( ) {
			public void actionPerformed(ActionEvent ae){
				Color iconColor = model.getSelectedColor( );
				ShapefileOperations.colorAllOccupiedShapes(theLayer, iconColor, CartographerController.this);
			}
		};
				
		
		final ActionListener cancel = new ActionListener( ) {
			public void actionPerformed(ActionEvent ae) {
			}
		};		
		
		 JColorChooser.createDialog(parentFrame, "Select an Entity Color", true, chooser, actions, cancel).setVisible(true);
	}
	
	/**
	 * Builds HTML listing the location titles in the shape, its value from floatMap and its
	 * decoded attributes. For example, a location "Depot", value 3.5 and attributes "NAME;';Lake"
	 * give "<HTML><b>Contains:</b><br>Depot<br><br><b>Last Calculated
	 * Value:</b><br>3.5<br><br><b>Shape Attributes:</b><br><br>NAME:Lake</html>". A non-null arg
	 * must be a key of graphicLocationMap, or the loop gets a null list.
	 */
	public String generateTooltipText(OMGraphic arg)
	{	
		String htmlOutput = "";
		htmlOutput+="<HTML>";
		if(arg == null)
			htmlOutput+="Contains no nodes.";
		else
		{
			htmlOutput+="<b>Contains:</b>";
			List<SimpleLocation> locationList = graphicLocationMap.get(arg);
			for(SimpleLocation location:locationList)
			{
				htmlOutput+="<br>"+location.getTitle();
			}
			htmlOutput+= "<br><br><b>Last Calculated Value:</b><br>";
			if(floatMap != null && floatMap.get(arg) != null)
				htmlOutput+= floatMap.get(arg);
			else
				htmlOutput+= "No value found.";
			htmlOutput+="<br><br><b>Shape Attributes:</b><br>";
			String toolTipText = theLayer.getToolTipTextFor(arg);
			String[] tokens = toolTipText.split(";';");
			String previous = "asfasdf";
			String current = "asdfasdfsaf";
			// Steps two tokens at a time so each name pairs with the value after it; an odd
			// trailing token is skipped.
			for(int t = 0; t + 1 < tokens.length; t += 2)
			{
				previous = tokens[t];
				current = tokens[t + 1];
				htmlOutput+="<br>"+previous+":"+current;
			}
		}
		htmlOutput+="</html>";
		return htmlOutput;
	}
	
	/**
	 * Modal chooser; on OK the selected color and this controller go to colorAllUnOccupiedShapes.
	 * Cancel does nothing.
	 */
	public void colorAllUnOccupiedShapes()
	{
		final JColorChooser chooser = new JColorChooser( );
		chooser.setPreviewPanel(new JPanel());
		
		// here's the interesting part: Get a handle to the model, add a listener
		final ColorSelectionModel model = chooser.getSelectionModel( );
		model.addChangeListener(new ChangeListener(){
			@Override
			public void stateChanged(ChangeEvent e) {
			}
		});
		
		// now set up the dialog so we can call it 
		final ActionListener actions = new ActionListener( ) {
			public void actionPerformed(ActionEvent ae){
				Color iconColor = model.getSelectedColor( );
				ShapefileOperations.colorAllUnOccupiedShapes(theLayer, iconColor, CartographerController.this);
			}
		};
				
		
		final ActionListener cancel = new ActionListener( ) {
			public void actionPerformed(ActionEvent ae) {
			}
		};		
		
		 JColorChooser.createDialog(parentFrame, "Select an Entity Color", true, chooser, actions, cancel).setVisible(true);
	}
	
	/**
	 * Shades shapes from light gray (225) to dark gray (25) as the value moves from minValue to
	 * maxValue, fields the ColorGenerator holds and colorByNodeCount works with.
	 */
	public void colorByNodecount()
	{
		final Color minColor = new Color(225, 225, 225);
		final Color maxColor = new Color(25, 25, 25);
		ColorGenerator generator = new ColorGenerator()
		{
			public Color generateColor(double value)	
			{
				int startRed = minColor.getRed();
				int startGreen = minColor.getGreen();
				int startBlue = minColor.getBlue();
				int endRed = maxColor.getRed();
				int endGreen = maxColor.getGreen();
				int endBlue = maxColor.getBlue();

				float deltaRed = endRed - startRed;
				float deltaGreen = endGreen - startGreen;
				float deltaBlue = endBlue - startBlue;

				// Linear position of value in the range. For example, min 0, max 10 and value 5
				// give factor 0.5, so each channel is 225 + 0.5 × (−200) = 125.
				double factor = (value - minValue) / (maxValue - minValue);

				int red = (int) (startRed + (factor * deltaRed));
				int green = (int) (startGreen + (factor * deltaGreen));
				int blue = (int) (startBlue + (factor * deltaBlue));

				return new Color(red, green, blue);
			}
		};
		ShapefileOperations.colorByNodeCount(theLayer, generator, graphicLocationMap, this);
	}
	

	/**
	 * Rebuilds graphicLocationMap from the layer and the collected locations, so later coloring
	 * and tooltips see the current locations. It then scans the polygon extents of every keyed
	 * shape.
	 */
	public void colorTheLayer()
	{
		
		graphicLocationMap = ShapefileOperations.createShapefileMap(theLayer, theLocations);
		
		// compute the bounding box of the shapes
		
		float min_x = java.lang.Float.MAX_VALUE;
		float min_y = java.lang.Float.MAX_VALUE;
		float max_x = java.lang.Float.MIN_VALUE;
		float max_y = java.lang.Float.MIN_VALUE;
		
		// Keys are expected to be EsriPolygonList or EsriPolygon; any other graphic fails the
		// cast. A list contributes the extents of each of its polygons.
		for ( OMGraphic graphic : graphicLocationMap.keySet() )
		{
			if ( graphic instanceof EsriPolygonList )
			{
				EsriPolygonList polyList = (EsriPolygonList) graphic;
				int size = polyList.size();
				for ( int i = 0; i < size; i++ )
				{
					EsriPolygon poly = (EsriPolygon) polyList.getOMGraphicAt(i);
					
					float[] border_extremes = poly.getExtents();
					
					// Extents entries 0 and 2 are taken as x bounds and 1 and 3 as y bounds, each
					// checked against both the minimum and the maximum.
					min_x = java.lang.Math.min( min_x, border_extremes[0] ); min_x = java.lang.Math.min( min_x, border_extremes[2]);
					max_x = java.lang.Math.max( max_x, border_extremes[0] );max_x = java.lang.Math.max( max_x, border_extremes[2]);
					
					min_y = java.lang.Math.min( min_y, border_extremes[1]);min_y = java.lang.Math.min( min_y, border_extremes[3]);
					max_y = java.lang.Math.max( max_y, border_extremes[1] );max_y = java.lang.Math.max( max_y, border_extremes[3]);
				}
				
			} else {
				EsriPolygon poly = (EsriPolygon) graphic;
			
				float[] border_extremes = poly.getExtents();
				
				min_x = java.lang.Math.min( min_x, border_extremes[0] ); min_x = java.lang.Math.min( min_x, border_extremes[2]);
				max_x = java.lang.Math.max( max_x, border_extremes[0] );max_x = java.lang.Math.max( max_x, border_extremes[2]);
				
				min_y = java.lang.Math.min( min_y, border_extremes[1]);min_y = java.lang.Math.min( min_y, border_extremes[3]);
				max_y = java.lang.Math.max( max_y, border_extremes[1] );max_y = java.lang.Math.max( max_y, border_extremes[3]);
			}
		}
		
		float center_x = (min_x + max_x) / (float) 2;
		float center_y = (min_y + max_y) / (float) 2;
		float width = java.lang.Math.abs( (max_x - min_x) );
		float height = java.lang.Math.abs( (max_y - min_y) );
	}	
	
	/**
	 * Scales by 0.9, so a scale of 1,000,000 becomes 900,000; zoomOut multiplies by 1.1 instead.
	 */
	public void zoomIn()
	{
		float currScale = mapBean.getScale();
		mapBean.setScale(currScale*.9f);
	}
	
	public void zoomTo(float scale)
	{
		mapBean.setScale(scale);
	}
	
	public void zoomOut()
	{
		float currScale = mapBean.getScale();
		mapBean.setScale(currScale*1.1f);
	}
	
	/**
	 * x is passed as latitude and y as longitude to setCenter.
	 */
	public void centerOn(float x, float y)
	{
		System.out.println(mapBean.getScale());
		mapBean.setCenter(x, y);
		mapBean.repaint();
		mapPanel.repaint();
	}
	
	/**
	 * Renders the map into an imageWidth×imageHeight ARGB image and writes it as PNG to
	 * folderPath/imageName, adding no extension. The map bean keeps the new bounds and projection
	 * after the call.
	 */
	public void saveImage(String imageName, String folderPath, int imageWidth, int imageHeight)
	{   
		mapPanel.setVisible(true);
		mapBean.setVisible(true);
		mapPanel.setEnabled(true);
		mapBean.setEnabled(true);
		BufferedImage image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();
		Rectangle rect = mapBean.getBounds();
		rect.height = imageHeight;
		rect.width = imageWidth;
		mapPanel.getMapBean().setBounds(rect);
			// The order of painting is important to avoid clutter
			// problems.
			Proj proj = (Proj) mapBean.getProjection();
			LatLonPoint center = proj.getCenter();
			// A new projection of the same class, center and scale, but sized to the image, so the
			// layers draw the full requested area.
			Proj bigProj = (Proj) ProjectionFactory.makeProjection(proj.getClass(),
					  center.getLatitude(), center.getLongitude(), proj.getScale(), imageWidth, imageHeight);
			mapBean.setProjection(bigProj);
			// Waits 2 seconds after the projection change before drawing.
			try {
				Thread.sleep(2000);
			} catch (Exception e) {}
			try {
			mapBean.repaint();
			Layer[] toPaint = layerHandler.getMapLayers();
			// Layers are drawn from the last index down to 0, so the layer at index 0 is painted
			// last and ends up on top.
			for( int i = toPaint.length - 1; i >= 0; i-- ){
				toPaint[i].renderDataForProjection(mapBean.getProjection(),g2d);
			}
		 
		// Only reached when every layer rendered without throwing. writePixelImage prints its own
		// failures and rethrows them.
		writePixelImage(image, "png", new File(folderPath, imageName));

			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * ImageIO.write returns false when no writer handles formatType, and that becomes an
	 * IOException. Any exception is printed and then thrown again.
	 */
	public static void writePixelImage(BufferedImage imgBuffered, String formatType, File f) throws IOException {
		try {
			if(!ImageIO.write(imgBuffered, formatType, f))
				throw new IOException("Format: " + formatType + " could not be found");
				}
		catch(Exception e) {
			System.out.println(e);
			throw e;
		}
	}
	
	/**
	 * Returns a BufferedImage unchanged. Otherwise ImageIcon loads the image fully, and its pixels
	 * are drawn into an opaque image: screen-compatible when a display exists, or TYPE_INT_RGB
	 * when headless. Because hasAlpha stays false, the result never keeps transparency.
	 */
	public  static BufferedImage toBufferedImage(Image image)
	{
	  if (image instanceof BufferedImage)
	  {
	   return (BufferedImage) image;
	  }
	  // This code ensures that all the pixels in the image are loaded
	  image = new ImageIcon(image).getImage();
	  // The image is assumed to have no transparent pixels
	  boolean hasAlpha= false;
	  // Create a buffered image with a format that's compatible with the screen
	  BufferedImage bimage = null;
	  GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	  try
	  {
	   // Determine the type of transparency of the new buffered image
	   int transparency = Transparency.OPAQUE;
	   if (hasAlpha )
	   {
	    transparency = Transparency.BITMASK;
	   }
	   // Create the buffered image
	   GraphicsDevice gs = ge.getDefaultScreenDevice();
	   GraphicsConfiguration gc = gs.getDefaultConfiguration();
	   bimage = gc.createCompatibleImage(
	     image.getWidth(null), image.getHeight(null), transparency);
	  }

	  catch (HeadlessException e)
	  {
	   //No Screen
	  }
	  if (bimage == null)
	  {
	   // Create a buffered image using the default color model
	   int type = BufferedImage.TYPE_INT_RGB;
	   if (hasAlpha)
	   {
	    type = BufferedImage.TYPE_INT_ARGB;
	   }
	   bimage = new BufferedImage(image.getWidth(null), image.getHeight(null), type);
	  }
	  // Copy image to buffered image
	  Graphics g = bimage.createGraphics();
	  // Paint the image onto the buffered image
	  g.drawImage(image, 0, 0, null);
	  g.dispose();
	  return bimage;
	}

	/**
	 * Combo box entry for a measure: the box shows measureTitle through toString, and measureId is
	 * what colorShapesByMeasure passes on. Items compare by id, not by title.
	 */
	protected class MeasureComboBoxItem implements Comparable<MeasureComboBoxItem> {
		public String measureId;
		public String measureTitle;
		
		public MeasureComboBoxItem ( OraMeasure measure )
		{
			measureId = measure.getId();
			measureTitle = measure.getFormattedName();
		}
		
		public MeasureComboBoxItem ( String id, String title )
		{
			measureId = id;
			measureTitle = title;
		}
		
		public String toString()
		{
			return measureTitle;
		}
		
		@Override
		public int compareTo(MeasureComboBoxItem another) {
			return this.measureId.compareTo(another.measureId);
		}
	}
	
	/**
	 * Renders combo rows and, when a row is selected, sets the list's tooltip to that measure's
	 * help from tooltips. Index −1, used for the closed box's own display, sets no tooltip.
	 */
	private class CustomComboBoxRenderer extends BasicComboBoxRenderer 
	{
		 public Component getListCellRendererComponent(
			        JList list,
			        Object value,
			        int index, 
			        boolean isSelected,
			        boolean cellHasFocus)
		 {
	        if (isSelected) {
	            setBackground(list.getSelectionBackground());
	            setForeground(list.getSelectionForeground());
	            if (-1 < index) {
	                list.setToolTipText( tooltips[index] );
	            }
	        } else {
	            setBackground(list.getBackground());
	            setForeground(list.getForeground());
	        }
	        setFont(list.getFont());
	        setText((value == null) ? "" : value.toString());
	        return this;
		 }
	 }
}
