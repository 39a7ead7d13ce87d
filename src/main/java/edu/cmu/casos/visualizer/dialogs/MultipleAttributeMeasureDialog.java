/*
 * Colours the visualizer's nodes as pie charts, with one wedge for each of up to four chosen
 * values, and shows a legend for each value. Each of the four tabs is a MeasureAttributePanel. It
 * is filled once from the controller's current meta-network, and the user picks either a node
 * attribute or a node-level measure in it. When Run is pressed, each panel whose "Use Value" box
 * is ticked gets its own value-to-colour map. Each node then gets one colour per enabled panel, in
 * the order A, B, C, D. That same slot order sets which wedge each panel's legend icons draw.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.gui.controls.color.ColorDistribution;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.configuration.OraMeasure;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.ora.gui.charts.overtime.components.MeasureListComponent;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.components.GeodesicMeasureParametersPanel;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SpringLayout;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class MultipleAttributeMeasureDialog extends CasosDialog
{
	
	/**
	 * Source of the meta-network, the nodes, the attribute values, the measure values and the
	 * measures model.
	 */
	private VisualizerController controller;
	/**
	 * Tooltips for the measure combo box, indexed like its items. The renderer reads them, and
	 * each panel's populateMeasuresComboBox replaces them, so the panel populated last decides
	 * their content.
	 */
	private String[] tooltips;
	
	/**
	 * The four tabs for values A to D; run() handles them in this fixed order, which is also the
	 * wedge order.
	 */
	MeasureAttributePanel panelA;
	MeasureAttributePanel panelB;
	MeasureAttributePanel panelC;
	MeasureAttributePanel panelD;
	
	/**
	 * A measure entry in the measure combo box: the id is used for lookups and the title is what
	 * the list shows.
	 */
	protected class MeasureComboBoxItem implements Comparable<MeasureComboBoxItem>
	{
		public String measureId;
		public String measureTitle;

		public MeasureComboBoxItem(OraMeasure m) {
			measureId = m.getId();
			measureTitle = m.getFormattedName();
		}

		public MeasureComboBoxItem(String id, String title) {
			measureId = id;
			measureTitle = title;
		}

		@Override
		public String toString() {
			return measureTitle;
		}

		/**
		 * Items are ordered by id, not by the displayed title.
		 */
		@Override
		public int compareTo(MeasureComboBoxItem o) {
			return (measureId.compareTo(o.measureId));
		}
	}
	
	private class CustomComboBoxRenderer extends BasicComboBoxRenderer
	{

		public Component getListCellRendererComponent(JList list, Object item, int index, boolean isSelected,
				boolean cellHasFocus)
		{
			if (isSelected)
			{
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
				// Swing passes index -1 when it paints the closed combo box itself; only rows of
				// the open list have a tooltip slot.
				if (-1 < index)
				{
					list.setToolTipText(tooltips[index]);
				}
			}
			else
			{
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			setFont(list.getFont());
			setText((item == null) ? "" : item.toString());
			return this;
		}

	}
	
	public MultipleAttributeMeasureDialog(JFrame owner,
			PreferencesModel preferencesModel,
			VisualizerController controller)
	{
		super(owner, preferencesModel);
		this.controller = controller;
		
		initialize();
	}

	@Override
	protected void setDefaultBounds() {
		setBounds(120, 120, 260, 450);
	}

	/**
	 * Each panel is populated as soon as it is built, so its combo boxes reflect the meta-network
	 * that is current when the dialog opens.
	 */
	private void initialize() {
		panelA = new MeasureAttributePanel("Value A");
		panelA.populate(controller.getCurrentMetaMatrix());
		
		panelB = new MeasureAttributePanel("Value B");
		panelB.populate(controller.getCurrentMetaMatrix());
		
		panelC = new MeasureAttributePanel("Value C");
		panelC.populate(controller.getCurrentMetaMatrix());
		
		panelD = new MeasureAttributePanel("Value D");
		panelD.populate(controller.getCurrentMetaMatrix());
		
		final JTabbedPane cards = new JTabbedPane();
		
		cards.addTab("Value A", panelA);
		cards.addTab("Value B", panelB);
		cards.addTab("Value C", panelC);
		cards.addTab("Value D", panelD);
		
		final JButton run = new JButton("Run");
		
		run.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				run();
			}
		});
		
		setLayout(new BorderLayout());
		
		add(cards, BorderLayout.CENTER);
		add(run, BorderLayout.SOUTH);
	}

	/**
	 * Runs in two passes: it first builds a colour map for each enabled panel, then assigns each
	 * node one colour per enabled panel and rebuilds the legends. A panel that is not ticked keeps
	 * a null map, and both passes skip it.
	 */
	private void run()
	{
		Map<String,Color> mapA = null;
		Map<String,Color> mapB = null;
		Map<String,Color> mapC = null;
		Map<String,Color> mapD = null;
		
		if(panelA.isUsable()) {
			mapA = new HashMap<String,Color>();
			// The TreeSet sorts the distinct values. In attribute mode it is replaced by the set
			// the controller returns; in measure mode the measure values are copied into it.
			TreeSet<Object> set = new TreeSet<Object>();
			if(panelA.useAttribute) {
				set = controller.getPropertyValues(panelA.propertiesComboBox.getSelectedItem().toString());
			}
			else {
				set.addAll(controller.getMeasureValues(panelA.getMeasureID(),panelA.getMeasureParameters()));
			}
			// One colour per distinct value, taken in descending order. For the values {1.0, 2.5,
			// 3.0}, 3.0 gets colour 0, 2.5 gets colour 1 and 1.0 gets colour 2.
			List<Color> colorList = ColorDistribution.distributedColorSpectrum(set.size());
			Iterator<Object> propItr = set.descendingIterator();
			
			for (int i = 0; propItr.hasNext(); i++) {
				String prop;
				Object j = propItr.next();
				// Map keys are strings, so that they can be matched against the string each node's
				// value is turned into in the second pass.
				if(j instanceof Float) {
					prop = (float)j+"";
				}
				else {
					prop = j.toString();
				}
				mapA.put(prop, colorList.get(i));
			}
		}
		if(panelB.isUsable()) {
			mapB = new HashMap<String,Color>();
			TreeSet<Object> set = new TreeSet<Object>();
			if(panelB.useAttribute) {
				set = controller.getPropertyValues(panelB.propertiesComboBox.getSelectedItem().toString());
			}
			else {
				set.addAll(controller.getMeasureValues(panelB.getMeasureID(),panelB.getMeasureParameters()));
			}
			List<Color> colorList = ColorDistribution.distributedColorSpectrum(set.size());
			Iterator<Object> propItr = set.descendingIterator();
			
			for (int i = 0; propItr.hasNext(); i++) {
				String prop;
				Object j = propItr.next();
				if(j instanceof Float) {
					prop = (float)j+"";
				}
				else {
					prop = j.toString();
				}
				mapB.put(prop, colorList.get(i));
			}
		}
		if(panelC.isUsable()) {
			mapC = new HashMap<String,Color>();
			TreeSet<Object> set = new TreeSet<Object>();
			if(panelC.useAttribute) {
				set = controller.getPropertyValues(panelC.propertiesComboBox.getSelectedItem().toString());
			}
			else {
				set.addAll(controller.getMeasureValues(panelC.getMeasureID(),panelC.getMeasureParameters()));
			}
			List<Color> colorList = ColorDistribution.distributedColorSpectrum(set.size());
			Iterator<Object> propItr = set.descendingIterator();
			
			for (int i = 0; propItr.hasNext(); i++) {
				String prop;
				Object j = propItr.next();
				if(j instanceof Float) {
					prop = (float)j+"";
				}
				else {
					prop = j.toString();
				}
				mapC.put(prop, colorList.get(i));
			}
		}
		if(panelD.isUsable()) {
			mapD = new HashMap<String,Color>();
			TreeSet<Object> set = new TreeSet<Object>();
			if(panelD.useAttribute) {
				set = controller.getPropertyValues(panelD.propertiesComboBox.getSelectedItem().toString());
			}
			else {
				set.addAll(controller.getMeasureValues(panelD.getMeasureID(),panelD.getMeasureParameters()));
			}
			List<Color> colorList = ColorDistribution.distributedColorSpectrum(set.size());
			Iterator<Object> propItr = set.descendingIterator();
			
			for (int i = 0; propItr.hasNext(); i++) {
				String prop;
				Object j = propItr.next();
				if(j instanceof Float) {
					prop = (float)j+"";
				}
				else {
					prop = j.toString();
				}
				mapD.put(prop, colorList.get(i));
			}
		}
			
		
        // Node lookups use the same string forms as the map keys: the attribute value as given, or
        // the measure value concatenated to "". A value with no entry in the map is drawn white.
        for( TGNode node : controller.getAllNodesAsList()) {
        	OrgNode orgNode = node.getOrgNode();
        	List<Color> colors = new ArrayList<Color>();
        	int numColors = 0;
        	if(mapA != null) {
        		String prop;
        		if(panelA.useAttribute) {
        			prop = orgNode.getPropertyValue(panelA.propertiesComboBox.getSelectedItem().toString());
        		}
        		else {
        			prop = orgNode.getMeasure(panelA.getMeasureID()).getValue()+"";
        		}
        		Color c = mapA.get(prop);
        		if(c == null) {
        			c = Color.white;
        		}
        		colors.add(c);
        		numColors++;
        	}
        	if(mapB != null) {
        		String prop;
        		if(panelB.useAttribute) {
        			prop = orgNode.getPropertyValue(panelB.propertiesComboBox.getSelectedItem().toString());
        		}
        		else {
        			prop = orgNode.getMeasure(panelB.getMeasureID()).getValue()+"";
        		}
        		Color c = mapB.get(prop);
        		if(c == null) {
        			c = Color.white;
        		}
        		colors.add(c);
        		numColors++;
        	}
        	if(mapC != null) {
        		String prop;
        		if(panelC.useAttribute) {
        			prop = orgNode.getPropertyValue(panelC.propertiesComboBox.getSelectedItem().toString());
        		}
        		else {
        			prop = orgNode.getMeasure(panelC.getMeasureID()).getValue()+"";
        		}
        		Color c = mapC.get(prop);
        		if(c == null) {
        			c = Color.white;
        		}
        		colors.add(c);
        		numColors++;
        	}
        	if(mapD != null) {
        		String prop;
        		if(panelD.useAttribute) {
        			prop = orgNode.getPropertyValue(panelD.propertiesComboBox.getSelectedItem().toString());
        		}
        		else {
        			prop = orgNode.getMeasure(panelD.getMeasureID()).getValue()+"";
        		}
        		Color c = mapD.get(prop);
        		if(c == null) {
        			c = Color.white;
        		}
        		colors.add(c);
        		numColors++;
        	}
        	
			// j counts the enabled panels seen so far, so each panel's legend draws the wedge at
			// the same position its colour takes in the node's pie. With only A and C ticked, A
			// draws slot 0 and C draws slot 1 of 2.
			int j = 0;
        	if(mapA != null) {
        		panelA.loadMap(mapA,j,numColors);
        		j++;
        	}
        	if(mapB != null) {
        		panelB.loadMap(mapB,j,numColors);
        		j++;
        	}
        	if(mapC != null) {
        		panelC.loadMap(mapC,j,numColors);
        		j++;
        	}
        	if(mapD != null) {
        		panelD.loadMap(mapD,j,numColors);
        		j++;
        	}
        	
			// The colours are set before the drawing type is switched to "pie".
			node.setPieNodeColors(colors);
			node.setNodeDrawingType("small");
			node.setNodeDrawingType("pie");
		}
		// One repaint after all nodes are updated.
		controller.repaint();
	}


	 /**
	  * One tab: a "Use Value" toggle, an attribute chooser, a measure chooser with geodesic
	  * parameters, and a scrolled legend that loadMap fills. The two choosers exclude each other,
	  * and useAttribute records which of them was picked last.
	  */
	 private class MeasureAttributePanel extends JPanel
	 {
		 
		 protected JComboBox propertiesComboBox = null;
		 private JComboBox measuresComboBox = null;
		 private GeodesicMeasureParametersPanel geodesicParameters = null;
		 protected JLabel propertiesLabel;
		 protected JCheckBox utilizeValue = new JCheckBox("Use Value");
		 /**
		  * True after a real attribute is picked, false after a real measure is picked; run() uses
		  * it to choose between the attribute and the measure source.
		  */
		 protected boolean useAttribute = false;

		 public static final String SELECT = "<select>";
		 public static final String NO_PROPERTIES_AVAILABLE = "<no attributes available>";
		 public static final String NO_MEASURES_AVAILABLE = "<no measures available>";
		 public JPanel centerPanel = new JPanel();
		 
		 public JScrollPane scrollPane;
		 
		 private int buttonWidth = 20;

		 /**
		  * A SpringLayout stacks the controls from the top, each a few pixels below the one before
		  * it. The legend scroll pane is tied to all four edges, so it takes up the space that is
		  * left.
		  */
		 public MeasureAttributePanel(String name)
		 {
			 super();
			 SpringLayout layout = new SpringLayout();
			 this.setLayout(layout);
			 createPropertyControls();

			 this.add(utilizeValue);
			 this.add(propertiesLabel);
			 this.add(propertiesComboBox);

			 createMeasureControls();
			 JLabel measuresLabel = new JLabel("<html>Select a measure: ");
			 this.add(measuresLabel);
			 this.add(measuresComboBox);
			 geodesicParameters = new GeodesicMeasureParametersPanel();
			 this.add(geodesicParameters);
			 
			 
			 scrollPane = new JScrollPane(centerPanel);

			 this.add(scrollPane);
			 
			 layout.putConstraint(SpringLayout.NORTH, utilizeValue, 5,
					 SpringLayout.NORTH, this);
			 layout.putConstraint(SpringLayout.WEST, utilizeValue, 5,
					 SpringLayout.WEST, this);

			 layout.putConstraint(SpringLayout.NORTH, propertiesLabel, 5,
					 SpringLayout.SOUTH, utilizeValue);
			 layout.putConstraint(SpringLayout.WEST, propertiesLabel, 5,
					 SpringLayout.WEST, this);

			 layout.putConstraint(SpringLayout.NORTH, propertiesComboBox, 2,
					 SpringLayout.SOUTH, propertiesLabel);
			 layout.putConstraint(SpringLayout.WEST, propertiesComboBox, 5,
					 SpringLayout.WEST, this);
			 layout.putConstraint(SpringLayout.EAST, propertiesComboBox, -5,
					 SpringLayout.EAST, this);

			 layout.putConstraint(SpringLayout.NORTH, measuresLabel, 5,
					 SpringLayout.SOUTH, propertiesComboBox);
			 layout.putConstraint(SpringLayout.WEST, measuresLabel, 5,
					 SpringLayout.WEST, this);

			 layout.putConstraint(SpringLayout.NORTH, measuresComboBox, 2,
					 SpringLayout.SOUTH, measuresLabel);
			 layout.putConstraint(SpringLayout.WEST, measuresComboBox, 5,
					 SpringLayout.WEST, this);
			 layout.putConstraint(SpringLayout.EAST, measuresComboBox, -5,
					 SpringLayout.EAST, this);

			 layout.putConstraint(SpringLayout.NORTH, geodesicParameters, 2,
					 SpringLayout.SOUTH, measuresComboBox);
			 layout.putConstraint(SpringLayout.WEST, geodesicParameters, 5,
					 SpringLayout.WEST, this);
			 
			 layout.putConstraint(SpringLayout.NORTH, scrollPane, 5,
					 SpringLayout.SOUTH, geodesicParameters);
			 layout.putConstraint(SpringLayout.WEST, scrollPane, 5,
					 SpringLayout.WEST, this);
			 layout.putConstraint(SpringLayout.EAST, scrollPane, -5,
					 SpringLayout.EAST, this);
			 layout.putConstraint(SpringLayout.SOUTH, scrollPane, -5,
					 SpringLayout.SOUTH, this);
		 }

		 /**
		  * Retrieves the MeasureID corresponding to the currently selected measure in measuresComboBox.
		  */
		 public String getMeasureID() {
			 return ((MeasureComboBoxItem)measuresComboBox.getSelectedItem()).measureId;
		 }
		 
		 /**
		  * Retrieves the measure parameters from geodesicParameters panel.
		  */
		 public String[] getMeasureParameters() {
			 return (geodesicParameters.getMeasureParameters());
		 }

		 public boolean isUsable() {
			 return utilizeValue.isSelected();
		 }
		 
		 /**
		  * Reports the same flag that run() reads straight from the field.
		  */
		 public boolean useAttribute() {
			 return useAttribute;
		 }
		 
		 /**
		  * Creates the Properties label and combo box.
		  */
		 protected void createPropertyControls() {
			 // Describe the controls
			 propertiesLabel = new JLabel("<html>Select an attribute: ");
			 propertiesComboBox = new JComboBox();
			 propertiesComboBox.setAlignmentX(LEFT_ALIGNMENT);
			 propertiesComboBox.setMaximumRowCount(20);
			 propertiesComboBox.addActionListener(new ActionListener() {
				 public void actionPerformed(ActionEvent e) {
					 // Index 0 is the placeholder, so picking it changes nothing. That also keeps
					 // the adding of the placeholder from touching measuresComboBox before that
					 // box exists. Picking a real attribute resets the measure chooser to its
					 // placeholder, and because that reset is at index 0 the measure listener does
					 // not flip the flag back.
					 if(propertiesComboBox.getSelectedIndex() != 0) {
						 measuresComboBox.setSelectedIndex(0);
						 useAttribute = true;
					 }
				 }
			 });
			 // Add default/informational item
			 propertiesComboBox.addItem(SELECT);
		 }
		 
		 /**
		  * Lists every attribute name, not just the numeric ones, and lists the measures.
		  */
		 public void populate(MetaMatrix metaMatrix)
		 {
			 populate(metaMatrix, false, true, true);
		 }
		 
		 /**
		  * Creates the Measures combo box.
		  */
		 protected void createMeasureControls() {
			 // Describe the controls
			 measuresComboBox = new JComboBox();
			 measuresComboBox.setAlignmentX(LEFT_ALIGNMENT);
			 measuresComboBox.setMaximumRowCount(20);
			 measuresComboBox.addActionListener(new ActionListener() {
				 public void actionPerformed(ActionEvent e) {
					 // Mirrors the attribute listener: a real measure resets the attribute chooser
					 // to its placeholder and switches the panel to measure mode.
					 if(measuresComboBox.getSelectedIndex() != 0) {
						 propertiesComboBox.setSelectedIndex(0);
						 useAttribute = false;
					 }
				 }
			 });
			 // Add default/informational item
			 measuresComboBox.addItem(SELECT);
		 }
		 
		 /**
		  * Populates the property and measure combo boxes from the given MetaMatrix.
		  * @param metaMatrix
		  * @param worker if true, only numeric and numeric-category attributes are listed
		  * @param populateProperties property combo boxes will be initialized if true
		  * @param populateMeasures measure combo boxes will be initialized if true
		  */
		 public void populate(MetaMatrix metaMatrix, boolean worker, boolean populateProperties,
				 boolean populateMeasures)
		 {
			 if(populateProperties)
			 {
				 List<String> propertyNames = getPropertyNames(metaMatrix);

				 // In worker mode the full name list is dropped and rebuilt from the property
				 // identities of every nodeset. The HashSet removes ids shared by several
				 // nodesets, and the sort puts them in alphabetical order.
				 if( worker )
				 {
					 propertyNames.clear();

					 Set<String> set = new HashSet<String>();

					 for( Nodeset ns : metaMatrix.getNodesets()) {
						 Collection<IPropertyIdentity> propIds = ns.getPropertyIdentities();

						 for( IPropertyIdentity pId : propIds )
						 {
							 IPropertyIdentity.Type type = pId.getType();

							 if( type == IPropertyIdentity.Type.CATEGORY_NUMBER ||
									 type == IPropertyIdentity.Type.NUMBER )
							 {
								 set.add(pId.getId());
							 }
						 }
					 }

					 propertyNames = new ArrayList<String>( set );

					 Collections.sort( propertyNames );
				 }

				 populatePropertiesComboBox(propertyNames);
			 }
			 if(populateMeasures)
			 {
				 populateMeasuresComboBox(metaMatrix, getMeasureIds(metaMatrix));
			 }

		 }

		 /**
		  * Returns the list of property names for a given MetaMatrix.
		  *
		  * @param metaMatrix MetaMatrix
		  * @return List&lt;String&gt;
		  */
		 protected List<String> getPropertyNames(MetaMatrix metaMatrix) {
			 return metaMatrix.getNodesetPropertyNames();
		 }

		 /**
		  * Returns the list of node-level measure IDs.
		  *
		  * @param metaMatrix MetaMatrix
		  * @return a list of node-level measure IDs.
		  */
		 protected List<String> getMeasureIds(MetaMatrix metaMatrix) {
			 List<String> list = new ArrayList<String>();
			 // The metaMatrix argument is not used here; every node-level measure in the
			 // controller's model is listed, and populateMeasuresComboBox filters out those that
			 // cannot be computed.
			 for(OraMeasure m: controller.getMeasuresModel().getNodeLevelMeasures()) {
				 list.add(m.getId());
			 }
			 return list;
		 }

		 /**
		  * Populates the combo box with the given property names.
		  *
		  * @param propertyNames List&lt;String&gt;
		  */
		 protected void populatePropertiesComboBox(List<String> propertyNames) {
			 if (propertiesComboBox != null) {
				 propertiesComboBox.removeAllItems();

				 // The SELECT placeholder is added only when there are names; otherwise the single
				 // informational item fills index 0. Either way index 0 is selected, which the
				 // listener ignores.
				 if (propertyNames.size() > 0) {
					 // Add default/informational item
					 propertiesComboBox.addItem(SELECT);
					 for (String property : propertyNames) {
						 propertiesComboBox.addItem(property);
					 }
				 } else {
					 propertiesComboBox.addItem(NO_PROPERTIES_AVAILABLE);
				 }
				 propertiesComboBox.setSelectedIndex(0);
			 }
		 }
		 
		 /**
		  * Rebuilds the legend: one row per map entry, with the value text on the left and an icon
		  * on the right. Its callers only call it for an enabled panel, so numColors is at least
		  * 1.
		  */
		 public void loadMap(Map<String,Color> map, int index, int numColors) {
			 centerPanel.removeAll();
			 centerPanel
			 .setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
			 // Integer degrees per wedge; with 3 colours piece is 120.
			 int piece = 360/numColors;
			 for (Map.Entry<String,Color> entry : map.entrySet()) {   
				 final JLabel value = new JLabel(entry.getKey());
				 // The image pixels start out black, so only the wedge is coloured.
				 final BufferedImage image = new BufferedImage(buttonWidth, buttonWidth,
						 BufferedImage.TYPE_INT_RGB);
				 final Graphics2D g = (Graphics2D) image.getGraphics();
				 g.setColor(entry.getValue());
				 // Wedge slot 0 starts at 90 degrees (12 o'clock), and the negative extent runs
				 // clockwise. With piece 120 and index 1 the arc starts at -30 and spans -120,
				 // matching the second slot of the node pie.
				 g.fillArc(0, 0, buttonWidth, buttonWidth, 90-piece*index, -piece);
				 final ImageIcon colorIcon = new ImageIcon(image);
				 final JButton colorButton = new JButton(colorIcon);
				 colorButton.setBorder(null);
				 colorButton.setContentAreaFilled(false);
				 colorButton.setOpaque(true);

				 final Box valueBox = Box.createHorizontalBox();
				 valueBox.add(value);
				 valueBox.add(Box.createHorizontalGlue());
				 valueBox.add(colorButton);
				 centerPanel.add(valueBox);
				 centerPanel.add(Box.createVerticalStrut(3));
			 }
			 scrollPane.getViewport().setView(centerPanel);
		 }
		 
		 /**
		  * Populates the combo box with the given measure IDs.
		  *
		  * @param measureIds List&lt;String&gt;
		  */
		 protected void populateMeasuresComboBox(MetaMatrix metaMatrix, List<String> measureIds) {
			 if (measuresComboBox != null) {
				 // tooltipsList grows in step with the items added after the placeholder: SELECT
				 // first, then one description per measure added. A measure that cannot be
				 // computed on the matrix, or that throws, adds neither an item nor a tooltip, so
				 // the two lists stay aligned.
				 List<String> tooltipsList = new ArrayList<String>();
				 
				 measuresComboBox.removeAllItems();

				 if (measureIds.size() > 0) {
					 OraMeasuresModel myModel = controller.getMeasuresModel();
					 measuresComboBox.addItem(new MeasureComboBoxItem(SELECT, SELECT));
					 tooltipsList.add(SELECT);
					 for (String id : measureIds) {
						 try {
							 OraMeasure m = myModel.getMeasureByID(id);
							 {
								 if (m.canComputeMeasure(metaMatrix)) { // Check measure is compatible with meta matrix
									 measuresComboBox.addItem(new MeasureComboBoxItem(m));
									 tooltipsList.add(m.getDescription());
								 }
							 }
						 } catch (Exception e) {
						 }
					 }
				 } else {
					 measuresComboBox.addItem(NO_MEASURES_AVAILABLE);
				 }
				 measuresComboBox.setSelectedIndex(0);
				 measuresComboBox.setRenderer(new CustomComboBoxRenderer());
				 // The dialog-level array is replaced with HTML-wrapped copies that the custom
				 // renderer reads by row index.
				 tooltips = new String[tooltipsList.size()];
				 for (int i = 0; i < tooltipsList.size(); i++)
				 {
					 tooltips[i] = MeasureListComponent.getHtmlToolTip(tooltipsList.get(i));
				 }
			 }
		 }
	 }
	 
	
}
