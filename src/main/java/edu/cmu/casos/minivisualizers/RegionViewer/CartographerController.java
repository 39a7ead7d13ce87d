/*
 * Shows one ESRI shapefile as a layer in an OpenMap map panel and colors, zooms, labels and
 * exports its polygons using node locations and a MetaMatrix. Either constructor reads the
 * .dbf/.shp/.shx files that share the given file's base name, wraps them in a layer and registers
 * that layer with a LayerHandler added to the panel's MapHandler. Callers add SimpleLocations and
 * then call colorTheLayer, which builds shapeMap, the link from each shape to the locations inside
 * it. The coloring methods then open Swing dialogs and pass the layer, shapeMap, a ColorGenerator
 * and this controller to ShapefileOperations. setMetaMatrix and setParentFrame must come first for
 * the attribute, measure and legend paths, since those read metaMatrix and cartographerFrame
 * without setting them.
 */
package edu.cmu.casos.minivisualizers.RegionViewer;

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

import edu.cmu.casos.gis.dialogs.ColorPolyByAttributeDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.minivisualizers.RegionViewer.Data.SimpleLocation;
import edu.cmu.casos.minivisualizers.RegionViewer.Shapefile.ShapefileOperations;
import edu.cmu.casos.ora.configuration.OraMeasure;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.ora.gui.charts.overtime.components.MeasureListComponent;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.util.trace;
import edu.cmu.casos.visualizer.components.ColorGenerator;
import edu.cmu.casos.visualizer.components.ColorSelectPanel;
import edu.cmu.casos.visualizer.dialogs.UniversalLegend;
import edu.cmu.casos.visualizer.dialogs.UniversalLegendAdaptor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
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
import java.awt.geom.Point2D;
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

/**
 * Implements UniversalLegendAdaptor so the shared legend can get its preferences from the parent
 * frame and open as a floating view inside it.
 */
public class CartographerController implements UniversalLegendAdaptor {
	/**
	 * The single shapefile layer that every coloring, tooltip and export method works on; it stays
	 * null if the constructor's layer creation threw MalformedURLException.
	 */
	private OMGraphicHandlerLayer theLayer;
	/**
	 * Node locations collected by addLocation; they only reach the map when colorTheLayer rebuilds
	 * shapeMap from them.
	 */
	private ArrayList<SimpleLocation> theLocations;
	private BasicMapPanel mapPanel = null;
	private MapBean mapBean = null;
	private LayerHandler layerHandler = null;
	/**
	 * Kept in a field, not a local, so the OK and cancel listeners created in colorAllShapes can
	 * hide and dispose the dialog that holds them.
	 */
	private JDialog colorDialog = null;
	/**
	 * Descriptions in the same order as the items populatesMeasureCombobox adds, so index i of the
	 * combo box has its tooltip at tooltips[i].
	 */
	private String[] tooltips;
	/**
	 * Last value per shape, stored by refreshEverything(Map); generateTooltipText shows it and
	 * colorShapesByExistingValue compares against it.
	 */
	Map<OMGraphic, Float> myFloat; //for shape data colors
	private MetaMatrix metaMatrix = null; //for shape data colors
	private OraController oraController;
	private CartographerFrame cartographerFrame;
	/**
	 * Shape to contained locations; it is assigned only in colorTheLayer, so reset,
	 * generateTooltipText and the coloring calls that pass it need that call to have run.
	 */
	private Map<OMGraphic, List<SimpleLocation>> shapeMap;

	/**
	 * Builds a map from a path ending in an extension: the text from the last '.' on is cut off,
	 * so /data/regions.shp reads /data/regions.dbf, .shp and .shx. A path with no '.' makes
	 * lastIndexOf return -1 and substring throws StringIndexOutOfBoundsException.
	 */
	public CartographerController( String fileName )
	{
		//file is an .shp file
		//we need to take the filename off of this and create the new one
		String basename = fileName.substring( 0, fileName.lastIndexOf( '.' ) );
		System.out.println( "ESRI file: " + basename );

		EsriLayer esri = null;
		try 
		{
			// The anonymous layer overrides tooltip text to emit column and value pairs joined by
			// the ";';" separator, which generateTooltipText later splits back apart.
			esri = new EsriLayer( "name", basename+".dbf", basename+".shp", basename+".shx", DrawingAttributes.DEFAULT )
			{
				private static final long serialVersionUID = -7187453469032526426L;

				public String getToolTipTextFor( OMGraphic graphic )
				{
					// The graphic's position in the layer's list is used as its row in the
					// attribute table model.
					int index = this.getList().indexOf( graphic );
					int lengthOfList = this._model.getColumnCount();
					String tooltipString = "";
					String tempString = "";

					for( int i = 0; i < lengthOfList; i++ )
					{
						tempString =  _model.getColumnName( i );

						if( index < 0 )
						{
							System.out.println( "asfasdf" );
						}

						// Values that are empty after trimming are skipped, so a row with NAME
						// "Ohio" and POP "" yields "NAME;';Ohio;';" before the trailing separator
						// is dropped.
						String value = _model.getValueAt( index, i ).toString();
						value = value.trim();
						if( value != null && value.equalsIgnoreCase( "" ) == false )
						{
							tooltipString = tooltipString.concat( tempString+";';"+value+";';" );
						}
					}

					// Drops the trailing three-character separator; if no column had a non-empty
					// value the empty string is returned as is.
					return tooltipString.length() < 3 ? tooltipString : tooltipString.substring(0,  tooltipString.length() -3 );
				}
			};
		} 
		catch( MalformedURLException e ) 
		{
			// On a malformed URL the trace is printed and construction goes on with a null layer.
			e.printStackTrace();
		}
		theLayer = esri;
		this.theLocations = new ArrayList<SimpleLocation>();

		/*
		 * place one in the MAP
		 */
		this.mapPanel = new BasicMapPanel();

		// The LayerHandler is added to the panel's MapHandler so the panel's map bean is wired to
		// the layers it manages.
		MapHandler mapHandler = this.mapPanel.getMapHandler();
		this.mapBean = this.mapPanel.getMapBean();

		this.layerHandler = new LayerHandler();
		mapHandler.add( this.layerHandler );

		// Adds the layer at position 0, the top of the LayerHandler's list; saveImage later paints
		// that index last.
		this.layerHandler.addLayer( theLayer, 0 );
		theLayer.setVisible( true );
	}

	/**
	 * Same setup as the single-argument constructor, but with ShapefileOperations.CustomEsriLayer,
	 * and it keeps the given OraController so getMeasuresModel does not create its own.
	 */
	public CartographerController( String fileName, OraController controller )
	{
		oraController = controller;

		//file is an .shp file
		//we need to take the filename off of this and create the new one
		String basename = fileName.substring( 0, fileName.lastIndexOf( '.' ) );
		System.out.println( "ESRI file: " + basename );

		ShapefileOperations.CustomEsriLayer esri = null;
		try 
		{
			esri = new ShapefileOperations.CustomEsriLayer(basename, true );
		} 
		catch( MalformedURLException e ) 
		{
			e.printStackTrace();
		}
		theLayer = esri;
		this.theLocations = new ArrayList<SimpleLocation>();

		/*
		 * place one in the MAP
		 */
		this.mapPanel = new BasicMapPanel();

		MapHandler mapHandler = this.mapPanel.getMapHandler();
		this.mapBean = this.mapPanel.getMapBean();

		this.layerHandler = new LayerHandler();
		mapHandler.add( this.layerHandler );

		this.layerHandler.addLayer( theLayer, 0 );
		theLayer.setVisible( true );
	}

	/**
	 * Drops the MetaMatrix, the locations and the shape links, leaving the layer and map in place;
	 * shapeMap must already exist from colorTheLayer.
	 */
	public void reset()
	{
		metaMatrix = null;
		theLocations.clear();
		shapeMap.clear();
	}

	public LayerHandler getLayerHandler()
	{
		return this.layerHandler;
	}

	public void setMetaMatrix( MetaMatrix mm )
	{
		this.metaMatrix = mm;
	}

	public OraController getOraController(){
		return oraController;
	}

	public void setParentFrame( CartographerFrame frame )
	{
		this.cartographerFrame = frame;
	}

	/**
	 * Only empties the list; shapes stay colored until colorTheLayer and a coloring call run
	 * again.
	 */
	public void clearLocations()
	{
		this.theLocations.clear();
	}
	public void addLocation( SimpleLocation newLocation )
	{
		this.theLocations.add( newLocation );
	}

	public BasicMapPanel getMapPanel()
	{
		return this.mapPanel;
	}

	/**
	 * Colors the shape under the given map point; the legend is refreshed only when
	 * ShapefileOperations reports that a shape was hit, and that refresh needs setParentFrame to
	 * have been called.
	 */
	public void colorAShape( Color newColor, Point2D point )
	{
		if( ShapefileOperations.colorShapeByPoint( this.theLayer, newColor, point, this.mapBean ) )
		{
			//the shape was found and colored
			cartographerFrame.refreshLegend();
		}

		return;
	}

	public Map<OMGraphic, List<SimpleLocation>> getGraphicLocationMap()
	{
		return this.shapeMap;
	}

	/**
	 * Collects the ids of NUMBER and CATEGORY_NUMBER properties across all nodesets; the set
	 * merges an id that occurs in several nodesets, and the result is sorted. For example, "age"
	 * on two nodesets plus "pop" on one gives ["age", "pop"].
	 */
	public static List<String> getOnlyNumberProperties( MetaMatrix metaMatrix )
	{
		List<String> names = new ArrayList<String>();
		Set<String> namesToID = new HashSet<String>();
		IPropertyIdentity.Type type = null;

		for( Nodeset nodeset : metaMatrix.getNodesets() )
		{
			for( IPropertyIdentity entirety : nodeset.getPropertyIdentities() )
			{
				type = entirety.getType();

				if( type == IPropertyIdentity.Type.CATEGORY_NUMBER || type == IPropertyIdentity.Type.NUMBER)
				{
					namesToID.add( entirety.getId() );
				}
			}
		}

		//now back to a list
		for( String id : namesToID )
		{
			names.add( id );
		}

		Collections.sort( names );

		return names;
	}

	/**
	 * Same merge-and-sort as getOnlyNumberProperties but with no type filter, so text and category
	 * properties appear too.
	 */
	public static List<String> getAllProperties( MetaMatrix metaMatrix )
	{
		List<String> names = new ArrayList<String>();
		Set<String> namesToID = new HashSet<String>();
		IPropertyIdentity.Type type = null;

		for( Nodeset nodeset : metaMatrix.getNodesets() )
		{
			for( IPropertyIdentity entirety : nodeset.getPropertyIdentities() )
			{
				type = entirety.getType();

				namesToID.add( entirety.getId() );
			}
		}

		//now back to a list
		for( String id : namesToID )
		{
			names.add( id );
		}

		Collections.sort( names );

		return names;
	}

	/**
	 * Returns the type of the first property whose id matches ignoring case, scanning nodesets in
	 * order; null when nothing matches, which callers treat as non-numeric.
	 */
	public static IPropertyIdentity.Type getPropertyType( MetaMatrix metaMatrix, String id )
	{
		for( Nodeset nodeset : metaMatrix.getNodesets() )
		{
			for( IPropertyIdentity entirety : nodeset.getPropertyIdentities() )
			{
				if( entirety.getId().equalsIgnoreCase( id ) )
				{
					return entirety.getType();
				}
			}
		}

		return null;
	}

	/**
	 * Fills the combo box with node-level measures that can be computed on the given MetaMatrix,
	 * in the measures model's order. Any exception while looking up or testing a measure just
	 * leaves that measure out. The tooltip list grows only when an item is added, which keeps it
	 * aligned with combo box indexes for the renderer.
	 */
	private void populatesMeasureCombobox(MetaMatrix metaMatrix, JComboBox cboMeasure) {

		List<String> measureIds = new ArrayList<String>();
		List<String> measureTooltips = new ArrayList<String>();

		List<OraMeasure> oraMeasures = getMeasuresModel().getNodeLevelMeasures();
		for (OraMeasure oraMeasure:oraMeasures) {
			measureIds.add(oraMeasure.getId());
		}

		for (String measureId:measureIds) {
			OraMeasure measure;
			try {
				measure = getMeasuresModel().getMeasureByID(measureId);
				if (measure.canComputeMeasure(metaMatrix)) {
					MeasureComboBoxItem item = new MeasureComboBoxItem( measure);
					cboMeasure.addItem(item);
					measureTooltips.add(measure.getDescription());
				} else {
					//not with this matrix
				}
			} catch (Exception e) {
			}
		}

		cboMeasure.setRenderer(new CustomComboBoxRenderer());

		cboMeasure.setSelectedIndex(0);

		// The array is rebuilt after the items are added, so the renderer always sees tooltips for
		// exactly the current items.
		tooltips = new String[measureTooltips.size()];
		for (int i=0; i<measureTooltips.size(); i++) {
			tooltips[i] = MeasureListComponent.getHtmlToolTip(measureTooltips.get(i));
		}

		return;
	}

	/**
	 * Creates an OraController on first use, named after the default preferences file, when
	 * neither constructor nor an earlier call supplied one; later calls reuse it.
	 */
	public OraMeasuresModel getMeasuresModel() {
		if (oraController==null) {
			//default name for the preferences file
			oraController = new OraController(".OraPreferences");
		}
		return oraController.getOraMeasuresModel();
	}

	/**
	 * Lets the user pick a number property and a method for combining several values in one shape,
	 * then passes them to ShapefileOperations.colorByAttribute with no ColorGenerator. With no
	 * number properties a placeholder is listed and the method box is disabled, so OK does
	 * nothing.
	 */
	public void transparencyShapesByAttribute()
	{
		JOptionPane attributeDialog = new JOptionPane();
		JComboBox attributeList = new JComboBox();
		JComboBox multipleMethod = new JComboBox();
		ColorPolyByAttributeDialog.MultipleAttributeHandler[] methods = ColorPolyByAttributeDialog.MultipleAttributeHandler.values();
		for( int x = 0; x < methods.length; x++ )
		{
			multipleMethod.addItem( methods[x] );
		}

		//add the numbers to the list
		List<String> values = getOnlyNumberProperties( this.metaMatrix );
		if( values.size() == 0 )
		{
			attributeList.addItem( "No Number Properties Available" );
			multipleMethod.setEnabled( false );
		}
		else
		{
			for( String aValue : values )
			{
				attributeList.addItem( aValue );
			}
		}

		attributeDialog.setMessage( new Object[] { "Please select an attribute to use and a method of " + 
				" \nhandling multiple attributes in the same shape.\n\n" +
				"Note: Only number attributes can be used" ,
				attributeList ,
				multipleMethod } );
		attributeDialog.setMessageType( JOptionPane.WARNING_MESSAGE );
		attributeDialog.setOptionType( JOptionPane.OK_CANCEL_OPTION );
		JDialog dialog = attributeDialog.createDialog( this.cartographerFrame, "Transparent Shapes by Attribute" );
		dialog.setVisible( true );

		// A null value means the dialog window was closed without pressing a button.
		Object value = attributeDialog.getValue();
		if( value == null )
			return;

		// The cast holds because no custom options were set, so the value is one of JOptionPane's
		// Integer option constants.
		int chosen = (Integer) value;
		if( chosen == JOptionPane.CLOSED_OPTION )
		{
			return;
		}

		if( chosen == JOptionPane.OK_OPTION )
		{
			if( multipleMethod.isEnabled() )
			{
				String attribute = attributeList.getSelectedItem().toString();
				ColorPolyByAttributeDialog.MultipleAttributeHandler handler = (ColorPolyByAttributeDialog.MultipleAttributeHandler) multipleMethod.getSelectedItem();

				//do the coloring
				ShapefileOperations.colorByAttribute( this.theLayer, attribute, handler, null, this.shapeMap, this );
			}
		}
		else
		{
			//cancel was chosen
			return;
		}
	}

	/**
	 * Lists every property. Number properties go through the overload that takes a combining
	 * method; any other type goes through the overload without one. Both paths first ask for a
	 * ColorGenerator, and cancelling that dialog ends the call with nothing colored.
	 */
	public void colorShapesByAttribute()
	{
		JOptionPane attributeDialog = new JOptionPane();
		JComboBox attributeList = new JComboBox();
		final JComboBox multipleMethod = new JComboBox();
		ColorPolyByAttributeDialog.MultipleAttributeHandler[] methods = ColorPolyByAttributeDialog.MultipleAttributeHandler.values();
		for( int x = 0; x < methods.length; x++ )
		{
			multipleMethod.addItem( methods[x] );
		}

		//add the numbers to the list
		List<String> values = getAllProperties( this.metaMatrix );
		if( values.size() == 0 )
		{
			attributeList.addItem( "No Number Properties Available" );
			multipleMethod.setEnabled( false );
		}
		else
		{
			for( String aValue : values )
			{
				attributeList.addItem( aValue );
			}
		}

		// Sets the method box for the first item by hand, because the action listener below only
		// fires when the selection changes. With no properties, the placeholder's type is null and
		// the box stays disabled.
		IPropertyIdentity.Type firstType = getPropertyType( this.metaMatrix, attributeList.getSelectedItem().toString() );
		multipleMethod.setEnabled( firstType == IPropertyIdentity.Type.NUMBER || firstType == IPropertyIdentity.Type.CATEGORY_NUMBER );
		attributeList.addActionListener( new ActionListener() 
		{
			public void actionPerformed( ActionEvent e ) 
			{
				String value = ((JComboBox) e.getSource()).getSelectedItem().toString();
				IPropertyIdentity.Type type = getPropertyType( metaMatrix, value );

				if( type == IPropertyIdentity.Type.NUMBER || type == IPropertyIdentity.Type.CATEGORY_NUMBER )
				{
					multipleMethod.setEnabled( true );
				}
				else
				{
					multipleMethod.setEnabled( false );
				}
			}

		} );

		attributeDialog.setMessage( new Object[] { "Please select an attribute to use and a method of " + 
				" \nhandling multiple attributes in the same shape.\n\n" ,
				attributeList, multipleMethod } );
		attributeDialog.setMessageType( JOptionPane.WARNING_MESSAGE );
		attributeDialog.setOptionType( JOptionPane.OK_CANCEL_OPTION );
		JDialog dialog = attributeDialog.createDialog( this.cartographerFrame, "Color Shapes by Attribute" );
		dialog.setVisible( true );

		Object value = attributeDialog.getValue();
		if( value == null )
			return;

		int chosen = (Integer) value;
		if( chosen == JOptionPane.CLOSED_OPTION )
		{
			return;
		}

		if( chosen == JOptionPane.OK_OPTION )
		{
			// The enabled state of the method box, kept in step with the selected property by the
			// listener, is what picks the numeric or the categorical path.
			if( multipleMethod.isEnabled() )
			{
				String attribute = attributeList.getSelectedItem().toString();
				ColorPolyByAttributeDialog.MultipleAttributeHandler handler = (ColorPolyByAttributeDialog.MultipleAttributeHandler) multipleMethod.getSelectedItem();
				ColorGenerator colorGenerator = getColorGeneratorForColoring();
				if( colorGenerator == null )
					return;
				//do the coloring
				ShapefileOperations.colorByAttribute( this.theLayer, attribute, handler, colorGenerator, this.shapeMap, this );
			}
			else
			{
				String attribute = attributeList.getSelectedItem().toString();
				ColorGenerator colorGenerator = getColorGeneratorForColoring();
				if( colorGenerator == null )
					return;
				ShapefileOperations.colorByAttribute( this.theLayer, attribute, colorGenerator, this.shapeMap, this );
			}
		}
		else
		{
			//cancel was chosen
			return;
		}
	}

	/**
	 * Opens a modal color picker for a swatch button. OK paints a 17 by 17 icon in the new color
	 * and also stores the color as the button's foreground, which is where
	 * colorShapesByExistingValue reads the chosen color; cancel leaves both unchanged.
	 */
	private void colorChooser( final JButton button )
	{
		JColorChooser colorPicker = new JColorChooser();
		colorPicker.setPreviewPanel( new JPanel() ); //remove the preview panel
		final ColorSelectionModel model = colorPicker.getSelectionModel();
		model.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
			}
		});
		ActionListener OK = new ActionListener() {
			public void actionPerformed( ActionEvent e) {
				Color newColor = model.getSelectedColor();

				int sizeX = 17;
				int sizeY = 17;
				BufferedImage newImage = new BufferedImage( sizeX, sizeY, BufferedImage.TYPE_INT_RGB );
				Graphics2D g2d = (Graphics2D) newImage.getGraphics();
				g2d.setColor( newColor );
				g2d.fillRect( 0, 0, sizeX, sizeY );

				ImageIcon sample = new ImageIcon( newImage );
				button.setIcon( sample );
				button.setForeground( newColor );

			}
		};
		ActionListener cancel = new ActionListener() {
			public void actionPerformed( ActionEvent e ) {

			}
		};

		JDialog newDialog = JColorChooser.createDialog( //
				this.cartographerFrame, "Select an Entity Color", //
				true, colorPicker, OK, cancel );

		newDialog.setVisible( true );
	}

	/**
	 * Builds a dialog for one or two comparison ranges and a color, then colors shapes whose
	 * stored values in myFloat pass the test. The comparisons are passed on only as selected
	 * indexes, so the list order here (0 Greater or Equals through 5 Not Equals) is what
	 * ShapefileOperations receives.
	 */
	public void colorShapesByExistingValue()
	{
		final List<String> valueCompares = new ArrayList<String>();
		valueCompares.add( "Greater or Equals" );
		valueCompares.add( "Greater" );
		valueCompares.add( "Less or Equals" );
		valueCompares.add( "Less" );
		valueCompares.add( "Equals" );
		valueCompares.add( "Not Equals" );

		JPanel myPanel = new JPanel();

		final JComboBox comboBox1 = new JComboBox( valueCompares.toArray() );
		final JTextField textField1 = new JTextField( 10 );

		final JComboBox comboBox2 = new JComboBox( valueCompares.toArray() );
		final JTextField textField2 = new JTextField( 10 );


		//set this one to be off but realized with a different panel
		comboBox2.setEnabled( false );
		textField2.setEnabled( false );

		//this will allow us to have a value color change based on 2 different ranges
		JRadioButton orButton = new JRadioButton( "Or" );
		JRadioButton andButton = new JRadioButton( "And" );
		JRadioButton noSecondRange = new JRadioButton( "No Second Range" );

		// The ButtonGroup keeps exactly one of Or, And and No Second Range selected; No Second
		// Range is the default.
		ButtonGroup myGroup = new ButtonGroup();
		myGroup.add( orButton );
		myGroup.add( andButton );
		myGroup.add( noSecondRange );

		noSecondRange.setSelected( true );


		noSecondRange.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {

				comboBox2.setEnabled( false );
				textField2.setEnabled( false );
			}
		} );
		orButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {

				comboBox2.setEnabled( true );
				textField2.setEnabled( true );
			}
		}  );
		andButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {

				comboBox2.setEnabled( true );
				textField2.setEnabled( true );
			}
		} );

		//button to the right of the row
		int sizeX = 17;
		int sizeY = 17;
		BufferedImage newImage = new BufferedImage( sizeX, sizeY, BufferedImage.TYPE_INT_RGB );
		Graphics2D g2d = (Graphics2D) newImage.getGraphics();
		g2d.setColor( Color.YELLOW );
		g2d.fillRect( 0, 0, sizeX, sizeY );

		ImageIcon sample = new ImageIcon( newImage );
		final JButton colorButton = new JButton( sample );
		colorButton.setForeground( Color.YELLOW );

		colorButton.setBorder( null );
		colorButton.setContentAreaFilled( false );
		colorButton.setOpaque( true );
		colorButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e ) 
			{
				colorChooser( colorButton );
			}
		} );

		myPanel.setLayout( new BoxLayout( myPanel, BoxLayout.Y_AXIS ) ); 

		Box topBox = new Box( BoxLayout.X_AXIS );
		topBox.add( comboBox1 );
		topBox.add( Box.createHorizontalStrut(3) );
		topBox.add( textField1 );

		Box middleBox = new Box( BoxLayout.X_AXIS );
		middleBox.add( orButton );
		middleBox.add( andButton );
		middleBox.add( noSecondRange );

		Box bottomBox = new Box( BoxLayout.X_AXIS );
		bottomBox.add( comboBox2 );
		bottomBox.add( Box.createHorizontalStrut(3) );
		bottomBox.add( textField2 );

		Box colorBox = new Box( BoxLayout.X_AXIS );
		colorBox.add( new JLabel( "Color to Use: " ) );
		colorBox.add( Box.createHorizontalStrut(3) );
		colorBox.add( colorButton );

		myPanel.add( topBox );
		myPanel.add( Box.createVerticalStrut(5) );
		myPanel.add( middleBox );
		myPanel.add( Box.createVerticalStrut(5) );
		myPanel.add( bottomBox );
		myPanel.add( Box.createVerticalStrut(10) );
		myPanel.add( colorBox );

		JOptionPane optionPane = new JOptionPane();
		optionPane.setMessage( new Object[] { "Select the value range to use and the color " +
				" \nyou wish to color the shapes.\n\n" ,
				myPanel ,
		} );
		optionPane.setMessageType( JOptionPane.WARNING_MESSAGE );
		optionPane.setOptionType( JOptionPane.OK_CANCEL_OPTION );
		JDialog dialog = optionPane.createDialog( this.cartographerFrame, "Color Shapes by Measure" );
		dialog.setVisible( true );

		Object chosen = optionPane.getValue();
		if( chosen == null )
			return;

		int someNumber = ((Integer) chosen).intValue();

		if( someNumber == JOptionPane.CLOSED_OPTION )
		{
			return;
		}

		if( someNumber == JOptionPane.OK_OPTION )
		{
			//do the coloring
			boolean useOr = orButton.isSelected();
			boolean useAnd = andButton.isSelected();
			boolean noRange2 = noSecondRange.isSelected();
			// Empty or non-numeric text shows a message and nothing is colored.
			float firstRange;
			String secondRangeText = textField2.getText();
			// Left at 0 when No Second Range is selected, because only then is the second text
			// field not parsed.
			float secondRange = 0f;

			try {
				firstRange = Float.parseFloat( textField1.getText() );
				if( noRange2 == false )
					secondRange = Float.parseFloat( secondRangeText );
			} catch( NumberFormatException nfe ) {
				JOptionPane.showMessageDialog( this.cartographerFrame, "Please enter numeric values." );
				return;
			}

			// Sends both range flags, both numbers, both comparison indexes, the last stored shape
			// values and the swatch's foreground color.
			ShapefileOperations.colorByExistingValues( useOr, useAnd, noRange2, 
					firstRange, secondRange, comboBox1.getSelectedIndex(), comboBox2.getSelectedIndex(), myFloat, this, colorButton.getForeground() );
		}
		else
		{
			//cancel was chosen
			return;
		}
	}

	/**
	 * Colors shapes by a named measure, with a linear blend between the two colors based on where
	 * a value falls between the generator's minValue and maxValue. The fraction is (value - min) /
	 * (max - min), each channel is start + fraction times the difference, and casting truncates.
	 * For example, with black to (200,100,50), min 10, max 30 and value 15, the fraction is 0.25
	 * and the color is (50,25,12).
	 */
	public void colorShapesByMeasure( String measureToUse, ColorPolyByAttributeDialog.MultipleAttributeHandler handle, 
			final Color startColor, final Color endColor )
	{
		final Color minColor = startColor;
		final Color maxColor = endColor;
		ColorGenerator colorGenerator = new ColorGenerator()
		{
			@Override
			public Color generateColor( double value )
			{
				float r1 = minColor.getRed();
				float g1 = minColor.getGreen();
				float b1 = minColor.getBlue();

				float r2 = maxColor.getRed();
				float g2 = maxColor.getGreen();
				float b2 = maxColor.getBlue();

				//these are our deltas
				float rDelta = r2 - r1;
				float gDelta = g2 - g1;
				float bDelta = b2 - b1;

				double offset = value - this.minValue;
				double denominator = this.maxValue - this.minValue;
				// When minValue equals maxValue the fraction is 0/0, which is NaN, and each
				// channel casts to 0, giving black.
				double fraction = offset / denominator;

				return new Color( (int) (r1 + fraction * rDelta), (int) (g1 + fraction * gDelta) , (int) (b1 + fraction * bDelta) );
			}
		};

		ShapefileOperations.colorByMeasure( measureToUse, handle, colorGenerator, this.shapeMap, this, this.metaMatrix );
	}

	/**
	 * Shows the computable measures and combining methods, asks for a ColorGenerator, then colors
	 * by the selected measure's id. The method box is never disabled here, so OK always reaches
	 * the coloring branch.
	 */
	public void colorShapesByMeasure()
	{
		JOptionPane attributeDialog = new JOptionPane();
		JComboBox measureList = new JComboBox();
		final JComboBox multipleMethod = new JComboBox();
		ColorPolyByAttributeDialog.MultipleAttributeHandler[] methods = ColorPolyByAttributeDialog.MultipleAttributeHandler.values();
		for( int x = 0; x < methods.length; x++ )
		{
			multipleMethod.addItem( methods[x] );
		}

		//add the measures to the list
		populatesMeasureCombobox( this.metaMatrix, measureList );

		attributeDialog.setMessage( new Object[] { "Please select a measure to use and a method of " + 
				" \nhandling multiple measures in the same shape.\n\n" ,
				measureList ,
				multipleMethod } );
		attributeDialog.setMessageType( JOptionPane.WARNING_MESSAGE );
		attributeDialog.setOptionType( JOptionPane.OK_CANCEL_OPTION );
		JDialog dialog = attributeDialog.createDialog( this.cartographerFrame, "Color Shapes by Measure" );
		dialog.setVisible( true );

		Object chosen = attributeDialog.getValue();
		if( chosen == null )
			return;

		int someNumber = ((Integer) chosen).intValue();

		if( someNumber == JOptionPane.CLOSED_OPTION )
		{
			return;
		}

		if( someNumber == JOptionPane.OK_OPTION )
		{
			if( multipleMethod.isEnabled() )
			{
				// Items come from populatesMeasureCombobox, so the selection is a
				// MeasureComboBoxItem whose id, not its shown title, is passed on.
				MeasureComboBoxItem item = (MeasureComboBoxItem) measureList.getSelectedItem();
				ColorPolyByAttributeDialog.MultipleAttributeHandler handler = (ColorPolyByAttributeDialog.MultipleAttributeHandler) multipleMethod.getSelectedItem();
				ColorGenerator colorGenerator = getColorGeneratorForColoring();
				if( colorGenerator == null )
					return;

				//do the coloring
				ShapefileOperations.colorByMeasure( item.measureId, handler, colorGenerator, this.shapeMap, this, this.metaMatrix );
			}
		}
		else
		{
			//cancel was chosen
			return;
		}
	}


	/**
	 * Sets the map bean's center and scale to their current values while repaint is ignored, then
	 * allows one repaint; the legend is refreshed afterwards, which needs setParentFrame.
	 */
	public void refreshEverything()
	{
		this.mapBean.setIgnoreRepaint( true );
		this.mapBean.setCenter( this.mapBean.getCenter() );
		this.mapBean.setScale( this.mapBean.getScale() );
		this.mapBean.setIgnoreRepaint( false );
		this.mapBean.repaint();

		this.cartographerFrame.refreshLegend();
	}

	/**
	 * Stores the given values for tooltips and value-based coloring, redraws the map the same way
	 * as the no-argument version, and refreshes the legend with those values only when a parent
	 * frame is set.
	 */
	public void refreshEverything( Map<OMGraphic, Float> newFloat )
	{
		//for colorByExistingData
		this.myFloat = newFloat;

		this.mapBean.setIgnoreRepaint( true );
		this.mapBean.setCenter( this.mapBean.getCenter() );
		this.mapBean.setScale( this.mapBean.getScale() );
		this.mapBean.setIgnoreRepaint( false );
		this.mapBean.repaint();

		if( this.cartographerFrame != null )
			this.cartographerFrame.refreshLegend( newFloat );
	}
	/**
	 * Uses custom "Ok" and "Cancel" options, so getValue returns the chosen string, or null if the
	 * window is closed. Only "Ok" returns the panel's generator; callers treat null as a signal to
	 * stop.
	 */
	private ColorGenerator getColorGeneratorForColoring()
	{
		String askString = "Select a method for coloring the shapes";
		ColorSelectPanel colorPick = new ColorSelectPanel();
		colorPick.setPreferredSize( new Dimension( 250, 140 ) );
		colorPick.setMinimumSize( new Dimension( 250, 140 ) );
		Object[] askMessage = { askString, colorPick };
		Object[] options = { "Ok", "Cancel" };
		JOptionPane pane = new JOptionPane();
		pane.setMessage( askMessage );
		pane.setMessageType( JOptionPane.QUESTION_MESSAGE );
		pane.setOptionType( JOptionPane.DEFAULT_OPTION );
		pane.setOptions( options );
		pane.setInitialSelectionValue( options[0] );
		JDialog dialog = pane.createDialog( this.cartographerFrame, "Color Range Selection" );
		dialog.setVisible( true );

		Object okObject = pane.getValue();
		if( okObject == null )
			return null;

		if( okObject.equals( "Ok" ) )
		{
			return colorPick.getColorGenerator();
		}
		else
		{
			return null; //it doesn't do smart coloring
		}
	}


	/**
	 * Maps each shape's value for the given attribute to the shape. Shapes with the same value
	 * keep only the last one in layer order, and a shape without the attribute is stored under the
	 * null key, which HashMap allows.
	 */
	public Map<String, OMGraphic> createMapByShapeAttribute( String attribute )
	{
		//go through each graphic in the layer
		//all of the values are separated by ;' from each other

		//here we are make a map between whatever value is passed in and graphic
		Map<String, OMGraphic> keyValue = new HashMap<String, OMGraphic>();

		// A layer with no graphic list yields an empty map.
		if( this.theLayer.getList() == null )
			return keyValue;
		for( Iterator iter = this.theLayer.getList().iterator(); iter.hasNext(); )
		{
			OMGraphic myGraphic = (OMGraphic) iter.next();

			//parse the tooltip into its key/value pairs so we can have a value
			//to class the array list of OMGraphics under
			Map<String, String> toolMap = ShapefileOperations.getShapeInfo( myGraphic, this.theLayer );

			//add the attribute we come up with
			keyValue.put( toolMap.get( attribute ), myGraphic );
		}

		return keyValue;
	}

	/**
	 * Colors every shape in the layer with the picked color. The picker dialog has no parent and
	 * is stored in colorDialog so its OK and cancel listeners can close it; OK colors, then hides
	 * and disposes the dialog.
	 */
	public void colorAllShapes()
	{
		final JColorChooser colorPicker = new JColorChooser();
		colorPicker.setPreviewPanel( new JPanel() ); //remove the preview panel
		final ColorSelectionModel model = colorPicker.getSelectionModel();
		model.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {

			}
		});
		ActionListener OK = new ActionListener() {
			public void actionPerformed( ActionEvent e) {
				Color newColor = model.getSelectedColor();

				ShapefileOperations.colorAllShapes( theLayer, newColor, mapBean );

				colorDialog.setVisible( false );
				colorDialog.dispose();
			}
		};
		ActionListener cancel = new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				colorPicker.setVisible( false );
				colorDialog.dispose();
			}
		};

		this.colorDialog = JColorChooser.createDialog( //
				null, "Select an Entity Color", //
				true, colorPicker, OK, cancel );

		this.colorDialog.setVisible( true );
	}

	/**
	 * Picks a color and hands it with the layer and this controller to
	 * ShapefileOperations.colorAllOccupiedShapes; cancel does nothing and the modal dialog closes
	 * on either button.
	 */
	public void colorAllOccupiedShapes()
	{
		JColorChooser colorPicker = new JColorChooser();
		colorPicker.setPreviewPanel( new JPanel() ); //remove the preview panel
		final ColorSelectionModel model = colorPicker.getSelectionModel();
		model.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {

			}
		});
		ActionListener OK = new ActionListener() {
			public void actionPerformed( ActionEvent e) {
				Color newColor = model.getSelectedColor();

				ShapefileOperations.colorAllOccupiedShapes( theLayer, newColor, CartographerController.this );
			}
		};
		ActionListener cancel = new ActionListener() {
			public void actionPerformed( ActionEvent e ) {

			}
		};

		JColorChooser.createDialog( //
				this.cartographerFrame, "Select an Entity Color", //
				true, colorPicker, OK, cancel ).setVisible( true );
	}

	/**
	 * Builds HTML for a shape's tooltip: the titles of the locations shapeMap holds for it, its
	 * last stored value, then its own attributes. A null graphic gives only "Contains no nodes.";
	 * a non-null graphic must be a key of shapeMap.
	 */
	public String generateTooltipText( OMGraphic graphic )
	{
		String formatHeader = "<b>";
		String formatHeaderEnd = "</b>";
		String formatBreak = "<br>";

		//create the tooltip text from the OMGraphic
		String htmlText = "<HTML>";
		if( graphic == null )
		{
			//this shape doesn't have anything in it
			htmlText += "Contains no nodes.";
		}
		else
		{
			//there are nodes inside this shape
			htmlText += formatHeader + "Contains:" + formatHeaderEnd;
			List<SimpleLocation> locations = this.shapeMap.get( graphic );

			for( SimpleLocation aLoc : locations )
			{
				htmlText += formatBreak + aLoc.getTitle();
			}

			//start the last appeared calculated value
			htmlText += formatBreak + formatBreak + formatHeader + "Last Calculated Value:" + formatHeaderEnd + formatBreak;
			if( this.myFloat != null && this.myFloat.get( graphic ) != null )
			{
				htmlText += this.myFloat.get( graphic );
			}
			else
			{
				htmlText += "No value found.";
			}

			//the attributes stored on the shape itself
			htmlText += formatBreak + formatBreak + formatHeader + "Shape Attributes:" + formatHeaderEnd + formatBreak;

			String tempString = this.theLayer.getToolTipTextFor( graphic );

			// Splits the layer's tooltip on the ";';" separator into alternating names and values.
			// For example, "NAME;';Ohio;';POP;';11" becomes [NAME, Ohio, POP, 11] and is printed
			// as NAME:Ohio and POP:11 on separate lines.
			String[] st = tempString.split( ";';" );
			String key = "asfasdf";
			String value = "asdfasdfsaf";
			// The loop bound t + 1 < length skips a trailing name that has no value after it.
			for( int t = 0; t + 1 < st.length; t += 2 )
			{
				key = st[t];
				value = st[t + 1];

				htmlText += formatBreak + key + ":" + value;
			}
		}

		htmlText += "</html>";
		return htmlText;
	}

	/**
	 * Same picker flow as colorAllOccupiedShapes, but it calls colorAllUnOccupiedShapes with the
	 * chosen color.
	 */
	public void colorAllUnOccupiedShapes()
	{
		JColorChooser colorPicker = new JColorChooser();
		colorPicker.setPreviewPanel( new JPanel() ); //remove the preview panel
		final ColorSelectionModel model = colorPicker.getSelectionModel();
		model.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e)
			{				
			}
		});
		ActionListener OK = new ActionListener() {
			public void actionPerformed( ActionEvent e) 
			{
				Color newColor = model.getSelectedColor();

				ShapefileOperations.colorAllUnOccupiedShapes( theLayer, newColor, CartographerController.this );
			}
		};
		ActionListener cancel = new ActionListener() {
			public void actionPerformed( ActionEvent e ) 
			{

			}
		};

		JColorChooser.createDialog( //
				this.cartographerFrame, "Select an Entity Color", //
				true, colorPicker, OK, cancel ).setVisible( true );
	}

	/**
	 * Colors shapes by how many locations they hold, using the same linear blend as
	 * colorShapesByMeasure between the two colors, from the generator's minValue to its maxValue.
	 */
	public void colorByNodecount( final Color startColor, final Color endColor )
	{
		final Color minColor = startColor;
		final Color maxColor = endColor;
		ColorGenerator colorGenerator = new ColorGenerator()
		{
			@Override
			public Color generateColor( double value )
			{
				float r1 = minColor.getRed();
				float g1 = minColor.getGreen();
				float b1 = minColor.getBlue();

				float r2 = maxColor.getRed();
				float g2 = maxColor.getGreen();
				float b2 = maxColor.getBlue();

				//these are our deltas
				float rDelta = r2 - r1;
				float gDelta = g2 - g1;
				float bDelta = b2 - b1;

				double offset = value - this.minValue;
				double denominator = this.maxValue - this.minValue;
				double fraction = offset / denominator;

				return new Color( (int) (r1 + fraction * rDelta), (int) (g1 + fraction * gDelta) , (int) (b1 + fraction * bDelta) );
			}
		};

		ShapefileOperations.colorByNodeCount( this.theLayer, colorGenerator, this.shapeMap, this );
	}

	/**
	 * Default range from light grey (225,225,225) at the generator's minimum to dark grey
	 * (25,25,25) at its maximum; a value halfway between gives (125,125,125).
	 */
	public void colorByNodecount()
	{
		Color startColor = new Color( 225, 225, 225 );
		Color endColor = new Color( 25, 25, 25 );

		colorByNodecount( startColor, endColor );
	}

	/**
	 * Rebuilds shapeMap from the layer and the current locations, then walks the mapped shapes to
	 * find their bounding box, center and span. Every key must be an EsriPolygonList or an
	 * EsriPolygon, or the cast throws ClassCastException.
	 */
	public void colorTheLayer()
	{
		this.shapeMap= ShapefileOperations.createShapefileMap( this.theLayer, this.theLocations );

		//calculate the maximum and minimum x and y values


		double minX = Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxX = Double.MIN_VALUE;
		double maxY = Double.MIN_VALUE;

		Iterator<OMGraphic> iter = this.shapeMap.keySet().iterator();

		OMGraphic graphic = null;
		while( iter.hasNext() )
		{
			graphic = iter.next();
			// A polygon list contributes the extents of each polygon in it; the code takes
			// elements 0 and 2 of getExtents as x values and 1 and 3 as y values.
			if( graphic instanceof EsriPolygonList )
			{
				EsriPolygonList polyList = (EsriPolygonList) graphic;
				int numShapes = polyList.size();
				EsriPolygon aPoly = null;
				for( int x = 0; x < numShapes; x++ )
				{
					aPoly = (EsriPolygon) polyList.getOMGraphicAt( x );
					double[] minMaxXY = aPoly.getExtents();

					minX = Math.min( Math.min( minX, minMaxXY[0] ), minMaxXY[2] );
					maxX = Math.max( Math.max( maxX, minMaxXY[0] ), minMaxXY[2] );

					minY = Math.min( Math.min( minY, minMaxXY[1] ), minMaxXY[3] );
					maxY = Math.max( Math.max( maxY, minMaxXY[1] ), minMaxXY[3] );
				}
			}
			else
			{
				EsriPolygon poly = (EsriPolygon) graphic;

				double[] minMaxXY = poly.getExtents();

				minX = Math.min( Math.min( minX, minMaxXY[0] ), minMaxXY[2] );
				maxX = Math.max( Math.max( maxX, minMaxXY[0] ), minMaxXY[2] );

				minY = Math.min( Math.min( minY, minMaxXY[1] ), minMaxXY[3] );
				maxY = Math.max( Math.max( maxY, minMaxXY[1] ), minMaxXY[3] );
			}
		}

		//get the average center for x and y
		double xCenter = (minX + maxX)/2.0;
		double yCenter = (minY + maxY)/2.0;

		//calculate the amount of zoom we need to apply
		double deltaX = Math.abs( maxX - minX );
		double deltaY = Math.abs( maxY - minY );

		System.out.print( "done calculating" );
	}

	/**
	 * Multiplies the scale by 0.9, so 1,000,000 becomes 900,000. Followed by zoomOut it gives
	 * 990,000, because 0.9 times 1.1 is 0.99, so the two calls do not cancel out.
	 */
	public void zoomIn()
	{
		this.mapBean.setScale( this.mapBean.getScale() * 0.9f );
		this.mapBean.repaint();
		this.mapPanel.repaint();
	}

	/**
	 * The argument is set as the absolute map scale; the current scale is not used.
	 */
	public void zoomTo( float percentage )
	{
		this.mapBean.getProjection();
		this.mapBean.setScale( percentage );
		mapBean.repaint();
		System.out.println( this.mapBean.getScale() );
		this.mapPanel.repaint();
	}

	/**
	 * Multiplies the scale by 1.1, so 1,000,000 becomes 1,100,000.
	 */
	public void zoomOut()
	{
		this.mapBean.setScale( this.mapBean.getScale() * 1.1f );
		mapBean.repaint();
		this.mapPanel.repaint();
	}

	public void centerOn( float latitude, float longitude )
	{
		// Point2D takes x first, so longitude goes first and latitude second.
		this.mapBean.setCenter( new Point2D.Double( longitude, latitude ) ); //need a repaint event triggered
		mapBean.repaint();
		this.mapPanel.repaint();

		this.mapBean.getCenter();
		this.mapBean.getProjection().getCenter();
	}

	/**
	 * Renders the map into a width by height ARGB image and writes it as PNG to the file named
	 * filename in the directory desktop. The map bean is resized and given a new projection of the
	 * same class, center and scale at the new size. After a pause, layers are painted from the
	 * last index to index 0, so the top layer lands on top. Errors are printed, not thrown.
	 */
	public void saveImage( String filename, String desktop, int width, int height )
	{
		Proj newProj = null;
		BufferedImage img = null;
		Graphics2D g2d = null;

		//make things visible for rendering
		this.mapPanel.setVisible( true );
		this.mapBean.setVisible( true );

		this.mapPanel.setEnabled( true );
		this.mapBean.setEnabled( true );

		//buffered creation
		img = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
		java.awt.Graphics graphic = img.createGraphics();
		g2d = (Graphics2D) graphic;

		//reset the map to the new sizes
		Rectangle bounds = this.mapBean.getBounds();

		bounds.height = height;
		bounds.width = width;

		this.mapPanel.getMapBean().setBounds( bounds );

		Proj tempProj = (Proj) this.mapBean.getProjection();
		Point2D center = tempProj.getCenter();
		float scale = tempProj.getScale();


		System.out.println( scale );

		newProj = (Proj) new ProjectionFactory().makeProjection(
				tempProj.getClass(), //class name 
				center, //center point
				scale,  //scale
				width, height);                   

		this.mapBean.setProjection( newProj );

		try
		{
			// Waits two seconds after the projection change before painting; an interrupt or other
			// exception during the wait is ignored.
			Thread.sleep( 2000 );
		}
		catch( Exception e )
		{

		}
		
		try
		{
			this.mapBean.repaint();		

			//render the map to the Image
			Layer[] layers = this.layerHandler.getMapLayers();
			for( int x = layers.length - 1; x >= 0; x-- )
			{
				layers[x].renderDataForProjection( this.mapBean.getProjection(), g2d );
			}

			writePixelImage( img, "png", new File( desktop, filename ) );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Disposes the frame, tears down the map panel, bean, handler and layer, then interrupts every
	 * running thread whose name starts with "pool-1". mapPanel is set to null at the end, so a
	 * second call skips the teardown.
	 */
	public void close()
	{
		trace.out( "Closing RegionViewer" );
		
		if( cartographerFrame != null )
			cartographerFrame.dispose();
		
		if( mapPanel != null )
		{
			Container parent = mapPanel.getParent();
			mapPanel.removeNotify();
			mapPanel.dispose();
			mapBean.dispose();
			mapPanel.getMapBean().removeAll();
			mapPanel.removeAll();
			mapPanel.getMapHandler().dispose();
			mapPanel.setVisible( false );
			this.layerHandler.removeLayer( this.theLayer );
			this.layerHandler.getBeanContext().dontUseGui();
			
			Set<Thread> threadSet = Thread.getAllStackTraces().keySet();
			for( Thread execService : threadSet )
			{
				System.out.println( execService.getName() );
				if( execService.getName().startsWith( "pool-1" ) )
				{
					trace.out( "Killing thread" );
					execService.interrupt();
				}
			}
			System.gc();
			mapPanel = null;
		}
	}
	
	/**
	 * Writes the image with ImageIO in the named format, such as "png". A format with no writer
	 * becomes an IOException. Both that case and write errors are printed and rethrown; the catch
	 * may rethrow a plain Exception because only IOException can reach it.
	 */
	public static void writePixelImage( BufferedImage image, String fmt,
			File path ) throws IOException 
	{			
		try 
		{
			// ImageIO.write returns false when no writer exists for the format; that case and any
			// I/O error are printed and thrown to callers.
			boolean success = ImageIO.write( image, fmt, path );
			if( !success )
			{
				throw new IOException( "Format: " + fmt + " could not be found" );
			}

		} catch( Exception e ) {

			System.out.println( e );
			throw e;
		}				
	}

	/**
	 * Converts a given Image into a BufferedImage
	 *
	 * @param img The Image to be converted
	 * @return The converted BufferedImage
	 */
	public static BufferedImage toBufferedImage(Image img) {
	    // An image that is already a BufferedImage is returned as the same object, with no copy
	    // made.
	    if (img instanceof BufferedImage) {
	        return (BufferedImage) img;
	    } else {
	    	// Wrapping in ImageIcon waits for the image to load, so getWidth and getHeight return
	    	// real sizes instead of -1.
	    	img = new ImageIcon(img).getImage();
	        //Find out if alpha can be used in cursors
	        boolean alpha = false;

	        //Create a buffered image with transparency
	        BufferedImage bimage = null;
	        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	        try {
	            int transparency = Transparency.OPAQUE;
	            if(alpha) {
	                transparency = Transparency.BITMASK;
	            }

	            //Create the buffered image
	            GraphicsDevice gs = ge.getDefaultScreenDevice();
	            GraphicsConfiguration gc = gs.getDefaultConfiguration();
	            bimage = gc.createCompatibleImage(
	                img.getWidth(null), img.getHeight(null), transparency);
	        } catch (HeadlessException e) {
	            // The system does not have a screen
	        }

	        //Create a buffered image using the default color model
	        int type = BufferedImage.TYPE_INT_RGB;
	        if(alpha)
	            {
	                type = BufferedImage.TYPE_INT_ARGB;
	            }
	        // Reached when HeadlessException was thrown above, so the copy is made with the
	        // default RGB model.
	        if (bimage == null) {
	            bimage = new BufferedImage(img.getWidth(null), img.getHeight(null), type);
	        }

	        // Copy image to buffered image
	        Graphics g = bimage.createGraphics();

	            // Paint the image onto the buffered image
	        g.drawImage(img, 0, 0, null);
	        g.dispose();

	        return bimage;
	    }

	}

	/**
	 * Does nothing without a parent frame. Opens a 300 by 400 floating legend view in the frame
	 * when the legend has no visible view, or when its view is visible but not showing; a view
	 * that is already showing is left alone.
	 */
	@Override
	public void startupUniversalLegend() 
	{
		if( cartographerFrame == null )
			return;
		
		UniversalLegend universalLegend = UniversalLegend.getUniversalLegend( this );
		if( universalLegend.getView() != null && universalLegend.getView().isVisible())
		{
			if( ! universalLegend.getView().isShowing() )
			{
				Container courier = universalLegend.getPanel();
				universalLegend.setView( this.cartographerFrame.addFloatingView( "Universal Legend", courier, 300, 400 ) );
			}
		}
		else
		{
			Container courier = universalLegend.getPanel();
			universalLegend.setView( this.cartographerFrame.addFloatingView( "Universal Legend", courier, 300, 400 ) );
		}
	}

	@Override
	public PreferencesModel getPreferencesModel() 
	{
		// Delegates to the parent frame, so setParentFrame must have been called first.
		return this.cartographerFrame.getPreferencesModel();
	}
	
	/**
	 * Renders measure items by their text and, for the highlighted row, sets the list's tooltip
	 * from the tooltips array at that row's index. An index of -1, the closed combo box's display,
	 * sets no tooltip.
	 */
	private class CustomComboBoxRenderer extends BasicComboBoxRenderer
	{

		@Override
		public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
		{
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
				if (-1 < index) {
					list.setToolTipText(tooltips[index]);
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

	/**
	 * Combo box entry for a measure: it shows the measure's title and carries its id, which is
	 * what the coloring code uses.
	 */
	protected class MeasureComboBoxItem implements Comparable<MeasureComboBoxItem>
	{
		public String measureId; //measures ID
		public String measureTitle; //for easy access

		public MeasureComboBoxItem( OraMeasure measure )
		{
			this.measureId = measure.getId();
			this.measureTitle = measure.getFormattedName();
		}

		public MeasureComboBoxItem( String id, String name )
		{
			this.measureId = id;
			this.measureTitle = name;
		}

		public String toString()
		{
			return this.measureTitle;
		}

		/**
		 * Orders items by id, not by the shown title, so sorted items may not read alphabetically.
		 */
		@Override
		public int compareTo( MeasureComboBoxItem anotherItem )
		{
			return measureId.compareTo( anotherItem.measureId );
		}
	}
}
