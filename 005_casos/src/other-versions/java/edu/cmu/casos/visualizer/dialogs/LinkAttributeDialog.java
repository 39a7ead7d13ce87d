/*
 * Builds a dialog that restyles graph links by the value of a chosen link attribute, using one of
 * four operations: color, dash, transparency or width. The user picks an operation first and then
 * an attribute; selecting the attribute fires itemStateChanged, which dispatches to the matching
 * run method. The color operation lists each distinct value with a swatch button in the expandable
 * center panel, and each button opens a color chooser. The other three operations map each link's
 * numeric value linearly onto a fixed output range and pass an edge-to-value map to the
 * controller. populateWithMetaMatrix refills the attribute list and must be called before any real
 * attribute can be chosen.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.ColorDistribution.ColorDistribution;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.ToggleablePanel;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Property;
import edu.cmu.casos.visualizer.VisualizationController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog to manipulate links (color, dash, transparency, width) by attribute value.
 */
public class LinkAttributeDialog extends CasosDialog implements ItemListener {

	/**
	 * Only this combo box has the dialog as item listener, so choosing an attribute is what
	 * triggers a run.
	 */
	protected JComboBox propertiesComboBox;
	/**
	 * Changing the operation runs nothing; it is read only when an attribute is selected.
	 */
	protected JComboBox operationComboBox;
	protected JLabel propertiesLabel;

	protected JButton closeButton;
	protected JScrollPane scrollPane;
	protected ToggleablePanel tPanel;
	protected JPanel northPanel;
	protected JPanel trueNorthPanel;
	protected Box southbox;
	/**
	 * Shared output area: every run method clears it, and only the color operation fills it with
	 * rows.
	 */
	protected JPanel centerbox;

	/**
	 * Read during initializeControls, which runs inside the constructor, so a subclass field
	 * initializer runs too late to change it.
	 */
	protected boolean showMiddleFrame = true;

	protected VisualizationController controller;

	/**
	 * Placeholder first item; selecting it is ignored by propertiesComboBoxItemChanged.
	 */
	public final static String SELECT = "<select>";
	/**
	 * Indicates that no properties were available.
	 */
	public final static String NO_PROPERTIES_AVAILABLE = "<no attributes available>";

	/**
	 * Constructor.
	 *
	 * @param frame
	 *            base frame for the dialog
	 * @param cp
	 *            controller's preferences model
	 */
	public LinkAttributeDialog( JFrame frame, PreferencesModel cp, VisualizationController controller ) {
		// The controller is stored before initializeControls so every handler created there can
		// reach it.
		super( frame, cp );
		this.controller = controller;

		// Hiding rather than disposing lets the same dialog be shown again with its controls
		// intact.
		this.setDefaultCloseOperation( JDialog.HIDE_ON_CLOSE );
		this.setTitle( "Link Attribute Dialog" );

		initializeControls();
	}

	/**
	 * Configure to initial controls.
	 */
	protected void initializeControls() {

		northPanel = new JPanel();
		northPanel.setLayout( new BoxLayout( northPanel, BoxLayout.Y_AXIS ) );
		northPanel.setBorder( new EmptyBorder( 5, 5, 5, 5 ) );

		// southbox must exist before createCloseButton runs, because that method adds its buttons
		// to it.
		southbox = new Box( BoxLayout.X_AXIS );
		southbox.setBorder( new EmptyBorder( 5, 5, 5, 5 ) );
		centerbox = new JPanel();
		centerbox.setLayout( new BoxLayout( centerbox, BoxLayout.Y_AXIS ) );
		scrollPane = new JScrollPane( centerbox );
		JPanel titlePanel = new JPanel();
		JLabel titleLabel = new JLabel( "Expand to control individual values." );
		titlePanel.setLayout( new BoxLayout( titlePanel, BoxLayout.Y_AXIS ) );
		titlePanel.add( titleLabel );
		WindowUtils.setOpaqueRecursive( scrollPane, false );
		// The scroll pane holding centerbox is the collapsible body under the title label.
		tPanel = new ToggleablePanel( 15, titlePanel, scrollPane );
		tPanel.setBorder( new EmptyBorder( 5, 5, 5, 5 ) );

		// northPanel
		createInstructionControls( northPanel );
		createPropertyControls( northPanel );
		northPanel.add( Box.createVerticalStrut( 10 ) );

		// Close Button
		createCloseButton();

		// Install in window
		getContentPane().setLayout( new BorderLayout() );

		trueNorthPanel = new JPanel();
		trueNorthPanel.setLayout( new BorderLayout() );
		trueNorthPanel.add( northPanel, BorderLayout.CENTER );
		getContentPane().add( trueNorthPanel, BorderLayout.NORTH );

		// The button row is added only if createCloseButton left a button, which matters for
		// subclasses that override it.
		if ( closeButton != null ) {
			getContentPane().add( southbox, BorderLayout.SOUTH );
		}

		if ( showMiddleFrame ) {
			getContentPane().add( tPanel, BorderLayout.CENTER );
		}

	}

	/**
	 * Configure the instruction controls that provide instructions, window
	 * usage.
	 *
	 * @param panel
	 *            configuration panel to add the instruction control
	 */
	protected void createInstructionControls( JPanel panel ) {
		// The html prefix lets the label wrap to the dialog's width.
		panel.add( new JLabel( "<html>Use this window to manipulate links by attribute value." ) );
	}

	/**
	 * Configure the dialog close button.
	 */
	protected void createCloseButton() {
		closeButton = new JButton( "Close" );
		closeButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				// Only hides the dialog, matching the hide-on-close setting.
				LinkAttributeDialog.this.setVisible( false );
			}
		} );

		JButton runButton = new JButton( "Run" );
		runButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				// Delegates to the public run method, which has no body here.
				run();
			}
		} );

		southbox.add( closeButton );
		southbox.add( runButton );

	}

	public void run() {

	}

	/**
	 * Populate the dialog with the meta matrix.
	 *
	 * @param mm
	 *            meta matrix to populate controls
	 */
	public void populateWithMetaMatrix( MetaMatrix mm ) {
		// Names come from the controller for the given meta matrix and are sorted in place so the
		// list appears alphabetically.
		List<String> properties = controller.getGraphPropertyNames( mm, true );
		Collections.sort( properties );

		if ( propertiesComboBox != null ) {
			// The listener is detached while the items are replaced, because removeAllItems,
			// addItem and setSelectedIndex can fire selection events that would otherwise start an
			// operation.
			propertiesComboBox.removeItemListener( this );
			propertiesComboBox.removeAllItems();
			// A non-empty list gets the SELECT placeholder first; an empty list gets a single
			// NO_PROPERTIES_AVAILABLE entry instead.
			if ( properties.size() > 0 ) {
				propertiesComboBox.addItem( SELECT );
				for ( String prop : properties ) {
					propertiesComboBox.addItem( prop );
				}
			} else {
				propertiesComboBox.addItem( NO_PROPERTIES_AVAILABLE );
			}
			// Index 0 is always one of the two placeholders, so the refresh leaves nothing real
			// selected.
			propertiesComboBox.setSelectedIndex( 0 );
			propertiesComboBox.addItemListener( this );
		}
	}

	protected void createPropertyControls( JPanel panel ) {
		// combo box for property selection
		propertiesComboBox = new JComboBox();
		propertiesComboBox.setAlignmentX( Component.LEFT_ALIGNMENT );
		propertiesComboBox.setMaximumRowCount( 20 );
		// Until populateWithMetaMatrix runs, the placeholder is the only choice.
		propertiesComboBox.addItem( SELECT );
		propertiesComboBox.addItemListener( this );

		operationComboBox = new JComboBox();
		operationComboBox.setAlignmentX( Component.LEFT_ALIGNMENT );
		operationComboBox.setMaximumRowCount( 20 );
		// Each entry is an Operation constant; the combo shows it through its toString display
		// name.
		for ( Operation op : Operation.values() ) {
			operationComboBox.addItem( op );
		}

		// add combo box to panel
		panel.add( Box.createVerticalStrut( 10 ) );
		panel.add( new JLabel( "<html>Select an Operation: " ) );
		panel.add( operationComboBox );
		panel.add( Box.createVerticalStrut( 10 ) );
		propertiesLabel = new JLabel( "<html>Select an attribute: " );

		panel.add( propertiesLabel );

		panel.add( propertiesComboBox );
	}

	protected void setDefaultBounds() {
		// Sets x 200, y 250, width 300 and height 400.
		setBounds( 200, 250, 300, 400 );
	}

	/**
	 * Returns a row with a name label, glue, and a 30 by 12 swatch button in colors at index,
	 * which must be a valid position in the list.
	 */
	public Component generateColorComponent( String name, List<Color> colors, int index ) {
		Box box = new Box( BoxLayout.X_AXIS );
		Color c = colors.get( index );
		int w = 30, h = 12;

		BufferedImage bi = new BufferedImage( w, h, BufferedImage.TYPE_INT_RGB );
		Graphics2D ig2 = (Graphics2D) bi.getGraphics();

		ig2.setColor( c );
		ig2.fillRect( 0, 0, w, h );
		ImageIcon ii = new ImageIcon( bi );

		JButton button = new JButton( ii );
		button.setName( name );
		// The background holds the current color; colorChooser reads it back as the value to
		// restore on cancel.
		button.setBackground( c );
		button.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				JButton source = (JButton) e.getSource();
				colorChooser( source );
			}
		} );

		button.setBorder( null );
		button.setContentAreaFilled( false );
		button.setOpaque( true );

		box.setBorder( new EmptyBorder( 2, 2, 2, 2 ) );
		box.add( new JLabel( name ) );
		box.add( Box.createHorizontalGlue() );
		box.add( button );

		return box;
	}

	private void colorChooser( JButton source ) {
		// Opens a modal chooser whose changes show on the source button at once, and whose cancel
		// restores the color the button had when the chooser opened.
		JColorChooser newColor = new JColorChooser();

		// An empty preview panel replaces the chooser's default preview.
		newColor.setPreviewPanel( new JPanel() );
		ColorSelectionModel model = newColor.getSelectionModel();
		final Color oldColor = source.getBackground();
		// Fires on every change in the chooser, so the swatch follows the selection live, before
		// OK is pressed.
		model.addChangeListener( new ChangeListener() {
			public void stateChanged( ChangeEvent e ) {
				ColorSelectionModel model = (ColorSelectionModel) e.getSource();
				Color color = model.getSelectedColor();
				source.setBackground( color );

				int w = 30, h = 12;
				java.awt.image.BufferedImage bi = new BufferedImage( w, h, BufferedImage.TYPE_INT_RGB );
				java.awt.Graphics2D ig2 = (java.awt.Graphics2D) bi.getGraphics();
				ig2.setColor( color );
				ig2.fillRect( 0, 0, w, h );
				ImageIcon ii = new ImageIcon( bi );

				source.setIcon( ii );
				LinkAttributeDialog.this.repaint();
			}
		} );

		// The third argument makes the dialog modal, so setVisible below blocks until it closes.
		JDialog dialog = JColorChooser.createDialog( LinkAttributeDialog.this, "Select an Entity Color", true,
				newColor, new ActionListener() {
					// The OK listener only repaints, because the change listener has already
					// applied the color.
					public void actionPerformed( ActionEvent e ) {
						LinkAttributeDialog.this.repaint();
					}
				}, new ActionListener() {
					public void actionPerformed( ActionEvent e ) {
						// Cancel restores both the background and a freshly drawn icon from the
						// captured old color.
						source.setBackground( oldColor );

						int w = 30, h = 12;
						java.awt.image.BufferedImage bi = new BufferedImage( w, h, BufferedImage.TYPE_INT_RGB );
						java.awt.Graphics2D ig2 = (java.awt.Graphics2D) bi.getGraphics();
						ig2.setColor( oldColor );
						ig2.fillRect( 0, 0, w, h );
						ImageIcon ii = new ImageIcon( bi );

						source.setIcon( ii );
						LinkAttributeDialog.this.repaint();
					}
				} );

		dialog.setVisible( true );
	}

	/**
	 * Each constant's display name is what the operation combo box shows.
	 */
	public enum Operation {
		Color( "Color Links" ), Dash( "Dash Links" ), Transparency( "Change Link Transparency" ), Width(
				"Scale Link Width" );

		private final String displayName;

		private Operation( String displayName ) {
			this.displayName = displayName;
		}

		public String toString() {
			return displayName;
		}
	}

	/**
	 * Asks the controller to color links by the attribute and gets back the sorted distinct
	 * values, then builds one swatch row per value.
	 */
	protected void runColorChange( String propertyName ) {
		TreeSet<Object> values = controller.colorLinksByAttribute( propertyName );
		boolean isNumber = false;
		// The first value's type decides which branch builds the rows: Float values get the
		// numeric layout, anything else is cast to String.
		Object value = values.first();
		if ( value instanceof Float ) {
			isNumber = true;
		}

		// One more color than values: in the numeric branch index 0 is the swatch for links
		// lacking the attribute and each value takes the next index.
		List<Color> colorList = ColorDistribution.distributedColorSpectrum( values.size() + 1 );

		int index = 0;
		// Rows from an earlier run are cleared before the new ones are added.
		centerbox.removeAll();
		// create panel
		if ( isNumber ) {
			Iterator<Object> iterate = values.iterator();
			float maxVal = (Float) values.last();
			float minVal = (Float) values.first();
			Component comp = generateColorComponent( " Lacks an Attribute value", colorList, index );
			centerbox.add( comp );
			index++;

			while ( iterate.hasNext() ) {
				Float curr = (Float) iterate.next();
				float prop = ( curr - minVal ) / ( maxVal - minVal );
				comp = generateColorComponent( "" + curr, colorList, index );
				centerbox.add( comp );
				index++;
			}
		} else {
			for ( Object name : values ) {
				Component comp = generateColorComponent( (String) name, colorList, index );
				centerbox.add( comp );
				index++;
			}
		}

		super.validate();
		super.repaint();
		// Setting the view again makes the scroll pane show the rebuilt rows.
		scrollPane.getViewport().setView( centerbox );

	}

	/**
	 * Scale link width based on the attribute value and range of the values..
	 *
	 * @param attr
	 */
	protected void runWidthChange( String attr ) {
		// Distinct values of the attribute across links, in sorted order; the first and last are
		// taken as the range ends.
		TreeSet<Object> allValues = controller.getLinkPropertyValues( attr );
		List<Edge> linkList = controller.getCurrentMetaMatrix().getAllEdgesList();

		// Widths run from 0.5 for the smallest value, and for links without the attribute, up to
		// 10 for the largest.
		float low = .5f;
		float high = 10f;
		float scale = high - low;
		float range = 0.f;

		centerbox.removeAll();

		// get min and max values
		Object valueMin = allValues.first();

		// When the first entry is this label, the second element of the set is taken as the
		// minimum instead.
		if ( valueMin == " Lacks an Attribute value" ) {
			Iterator<Object> iterate = allValues.iterator();
			valueMin = iterate.next();
			valueMin = iterate.next();
		}

		Object valueMax = allValues.last();
		if ( valueMin == null ) {
			return;
		}

		// The range ends are parsed from their string form, so the values must read as floats.
		float min = Float.parseFloat( valueMin.toString() );
		float max = Float.parseFloat( valueMax.toString() );
		range = max - min;

		// change weight based on attribute value
		// linear based difference from min val
		Map<Edge, Float> weightMap = new HashMap<Edge, Float>();
		Iterator<Edge> iterate = linkList.iterator();
		while ( iterate.hasNext() ) {
			Edge edge = iterate.next();
			// Links without the attribute take the low end of the output range.
			Property gp = edge.getProperty( attr );
			if ( gp == null ) {
				weightMap.put( edge, low );
			} else {
				Float val = Float.valueOf( gp.getValue() );
				// Linear map from [min, max] onto [low, high]. With low 0.5, high 10, min 2 and
				// max 6, a value of 4 gives 0.5 + 9.5 * (2 / 4) = 5.25. If min equals max the
				// range is zero and every value maps to low.
				float newWeight = low + ( scale * ( range == 0 ? 0 : ( val.floatValue() - min ) / range ) );
				weightMap.put( edge, Float.valueOf( newWeight ) );
			}
		}

		// The controller applies the computed widths.
		controller.scaleLinkWeightsByAttribute( attr, weightMap );

		super.validate();
		super.repaint();
		scrollPane.getViewport().setView( centerbox );
	}

	/**
	 * Change transparency based on the attribute value and range of the values.
	 *
	 * @param attr
	 */
	protected void runTransparencyChange( String attr ) {
		// Same range finding as runWidthChange, here mapping onto an alpha range.
		TreeSet<Object> allValues = controller.getLinkPropertyValues( attr );
		List<Edge> linkList = controller.getCurrentMetaMatrix().getAllEdgesList();

		// Alpha runs from 50 for the smallest value to 255 for the largest, so links never fade
		// out entirely.
		int low = 50;
		int high = 255;
		int scale = high - low;
		float range = 0.f;

		centerbox.removeAll();

		// get min and max values
		Object valueMin = allValues.first();

		if ( valueMin == " Lacks an Attribute value" ) {
			Iterator<Object> iterate = allValues.iterator();
			valueMin = iterate.next();
			valueMin = iterate.next();
		}

		Object valueMax = allValues.last();
		if ( valueMin == null ) {
			return;
		}

		float min = Float.parseFloat( valueMin.toString() );
		float max = Float.parseFloat( valueMax.toString() );
		range = max - min;

		// change transparency based on attribute value
		// linear based difference from min val
		Map<Edge, Integer> weightMap = new HashMap<Edge, Integer>();
		Iterator<Edge> iterate = linkList.iterator();
		while ( iterate.hasNext() ) {
			Edge edge = iterate.next();
			Property gp = edge.getProperty( attr );
			if ( gp == null ) {
				weightMap.put( edge, low );
			} else {
				Float val = Float.valueOf( gp.getValue() );
				// With min 2, max 6 and value 4, this is 50 + 205 * 0.5 = 152.5, cast down to 152;
				// a zero range gives 50.
				int newWeight = (int) ( low + ( scale * ( range == 0 ? 0 : ( val.floatValue() - min ) / range ) ) );
				weightMap.put( edge, Integer.valueOf( newWeight ) );
			}
		}

		// The controller applies the computed alpha values.
		controller.transparentLinkWeightsByAttribute( attr, weightMap );

		super.validate();
		super.repaint();
		scrollPane.getViewport().setView( centerbox );
	}

	/**
	 * Same range finding as the other two numeric operations, mapping each value onto a dash
	 * length.
	 */
	protected void runDashChange( String attr ) {
		TreeSet<Object> allValues = controller.getLinkPropertyValues( attr );
		List<Edge> linkList = controller.getCurrentMetaMatrix().getAllEdgesList();

		// Dash lengths run from 5 to 50; each entry is a pair of that length and 10.
		float low = 5f;
		float high = 50f;
		float scale = high - low;
		float range = 0.f;

		centerbox.removeAll();

		// get min and max values
		Object valueMin = allValues.first();

		if ( valueMin == " Lacks an Attribute value" ) {
			Iterator<Object> iterate = allValues.iterator();
			valueMin = iterate.next();
			valueMin = iterate.next();
		}

		Object valueMax = allValues.last();
		if ( valueMin == null ) {
			return;
		}

		float min = Float.parseFloat( valueMin.toString() );
		float max = Float.parseFloat( valueMax.toString() );
		range = max - min;

		// change Dash based on attribute value
		// linear based difference from min val
		Map<Edge, Float[]> weightMap = new HashMap<Edge, Float[]>();
		Iterator<Edge> iterate = linkList.iterator();
		while ( iterate.hasNext() ) {
			Edge edge = iterate.next();
			Property gp = edge.getProperty( attr );
			if ( gp == null ) {
				// Links without the attribute get the shortest dash, 5 paired with 10.
				weightMap.put( edge, new Float[] { low, 10f } );
			} else {
				Float val = Float.valueOf( gp.getValue() );
				// With min 2, max 6 and value 4, this is 5 + 45 * 0.5 = 27.5, stored as the pair
				// 27.5 and 10.
				float newWeight = low + ( scale * ( ( val.floatValue() - min ) / range ) );
				weightMap.put( edge, new Float[] { Float.valueOf( newWeight ), 10f } );
			}
		}

		// The controller applies the dash pairs.
		controller.dashLinkWeightsByAttribute( attr, weightMap );

		super.validate();
		super.repaint();
		scrollPane.getViewport().setView( centerbox );
	}

	/**
	 * Handle update to using a new property.
	 */
	protected void propertiesComboBoxItemChanged() {
		String propertySelected = (String) propertiesComboBox.getSelectedItem();

		// Selecting the placeholder does nothing.
		if ( propertySelected.equals( SELECT ) ) {
			return;
		}

		// The operation is read now, so the operation chosen before the attribute is the one that
		// runs.
		Operation op = (Operation) operationComboBox.getSelectedItem();

		if ( op == Operation.Color ) {
			runColorChange( propertySelected );
		} else if ( op == Operation.Dash ) {
			runDashChange( propertySelected );
		} else if ( op == Operation.Transparency ) {
			runTransparencyChange( propertySelected );
		} else {
			// Width is the only remaining Operation constant, so it is reached when the three
			// checks above fail.
			runWidthChange( propertySelected );
		}

	}

	/**
	 * Handle item state change from the property combo box, if is a selection
	 * operation.
	 *
	 * @param e
	 *            item event describing the choice
	 */
	public void itemStateChanged( ItemEvent e ) {
		// A combo box fires a deselect event for the old item and a select event for the new one;
		// only the select event is handled, so each choice runs once.
		if ( e.getStateChange() == ItemEvent.SELECTED ) {
			JComboBox comboBox = (JComboBox) e.getSource();
			if ( comboBox != null ) {
				// Only events from the attribute combo box are handled.
				if ( comboBox == propertiesComboBox ) {
					propertiesComboBoxItemChanged();
				}
			}
		}
	}

}
