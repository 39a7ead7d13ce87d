/*
 * Builds a reusable dialog in which the user picks either a node attribute or a node-level measure
 * from two combo boxes, with a collapsible middle panel, a close button and a status bar. The
 * constructors call initializeControls, which lays out the panels through overridable hooks.
 * populate then fills the combo boxes from a MetaMatrix, keeping only the measures whose input
 * matrices exist in its graphs. Both combo boxes share one ItemListener, which resets the other
 * box to its first entry and passes the change to the ...ItemChanged methods that subclasses
 * override. The measure box keeps a tooltip array parallel to its items for the custom renderer.
 */
package edu.cmu.casos.visualizer.dialogs;

import com.jidesoft.comparator.AlphanumComparator;

import edu.cmu.casos.OraUI.MatrixType;
import edu.cmu.casos.OraUI.OraMeasure;
import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.OraUI.OverTimeWindow.components.MeasureListComponent;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.ToggleablePanel;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.visualizer.VisualizationController;
import edu.cmu.casos.visualizer.VisualizerConstants;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * There are two combo boxes, one to select the measure,
 * and one to select a property.
 */
public class AttributeMeasureDialog extends CasosDialog implements ItemListener
{
	/**
	 * Placeholder put at index 0 of each populated combo box; the change handlers treat index 0 as
	 * nothing chosen.
	 */
	public static final String SELECT = "<select>";
	/**
	 * Sole entry put into a combo box when populate finds no names; it also sits at index 0, so
	 * choosing it counts as no selection.
	 */
	public static final String NO_PROPERTIES_AVAILABLE = "<no attributes available>";
	public static final String NO_MEASURES_AVAILABLE = "<no measures available>";
	/**
	 * Stays null unless useProperties was true at construction; populatePropertiesComboBox and
	 * itemStateChanged check for that.
	 */
	protected JComboBox propertiesComboBox = null;
	protected JComboBox measuresComboBox = null;
	/**
	 * Created only with the measure controls; when ticked, getMeasureParameters yields the
	 * inverted-weights parameters.
	 */
	protected JCheckBox measuresParametersCheckBox = null;
	protected JButton closeButton = null;
	/**
	 * Read by initializeControls to decide which combo boxes are built, and by populate to decide
	 * which are filled.
	 */
	protected boolean useProperties;
	protected boolean useMeasures;
	protected JPanel northPanel;
	protected JPanel trueNorthPanel;
    protected JTextField statusTextLabel; // status bar at the bottom of the dialog
	/**
	 * When false, the toggleable middle panel is still built but is never added to the content
	 * pane.
	 */
	protected boolean showMiddleFrame = true;
	protected JScrollPane scrollPane;
	protected ToggleablePanel tPanel;
    private String [] tooltips;  // for handling the dynamic tooltip


	protected JLabel propertiesLabel;
	protected boolean propertiesVisible = true;
	protected VisualizationController controller;
	protected CasosFrame parent;
	protected Box southbox;
	/**
	 * Content of the scrolled middle panel, and the area that saveLegendKey copies as an image.
	 */
	protected JPanel centerbox;

	public AttributeMeasureDialog(CasosFrame frame, VisualizationController controller)
	{
		// Shows both the attribute and the measure controls.
		this(frame, controller, true, true);
	}

	public AttributeMeasureDialog(CasosFrame parent, VisualizationController controller, boolean useProperties, boolean useMeasures)
	{
		super(parent, controller.getOraController().getPreferencesModel());
		this.controller = controller;
		this.parent = parent;
		this.useProperties = useProperties;
		this.useMeasures = useMeasures;
		// Hiding rather than disposing lets the same dialog be shown again with its controls
		// intact, the same as the Close button.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		// Runs the overridable hooks from inside the constructor, so subclass overrides execute
		// before the subclass constructor body has assigned its own fields.
		initializeControls();
	}

	public AttributeMeasureDialog(CasosFrame parent, VisualizationController controller, boolean useProperties,
	                              boolean useMeasures, boolean showMiddleFrame)
	{
		super(parent, controller.getOraController().getPreferencesModel());
		this.controller = controller;
		this.parent = parent;
		this.useProperties = useProperties;
		this.useMeasures = useMeasures;
		this.showMiddleFrame = showMiddleFrame;
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		initializeControls();
	}

	protected void initializeControls()
	{
		// Build the layout.
		northPanel = new JPanel();
		northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));
		northPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		southbox = new Box(BoxLayout.X_AXIS);
		southbox.setBorder(new EmptyBorder(5, 5, 5, 5));


		centerbox = new JPanel();
		centerbox.setLayout(new BoxLayout(centerbox, BoxLayout.Y_AXIS));

		scrollPane = new JScrollPane(centerbox);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		//stubby toggle panel
		JPanel invis = new JPanel();
        JLabel lab = new JLabel("Expand to control individual values.");
        invis.setLayout(new BoxLayout(invis,BoxLayout.Y_AXIS));
        invis.add(lab);


        //make the scroll pane and its children non-opaque
		WindowUtils.setOpaqueRecursive(scrollPane, false);


		double[][] size = {{-1.0,-3},{-1.0,-2}};
        tPanel = new ToggleablePanel(15, invis, scrollPane, size);
		tPanel.setBorder(new EmptyBorder(5, 5, 5, 5));


		// The order here is instructions, before-hook, attribute controls, measure controls,
		// after-hook, then the close button, so the hooks can wrap the standard controls.
		createInstructionControls(northPanel);
		initializeBeforeControls(northPanel);

		if (useProperties)
		{
			createPropertyControls(northPanel);
			northPanel.add(Box.createVerticalStrut(10));
		}
		if (useMeasures)
		{
			createMeasureControls(northPanel);
			northPanel.add(Box.createVerticalStrut(5));
		}
		initializeAfterControls(northPanel);
		createCloseButton();

		// Layout the actual dialog.
		getContentPane().setLayout(new BorderLayout());
		trueNorthPanel = new JPanel();
		trueNorthPanel.setLayout(new BorderLayout());
		trueNorthPanel.add(northPanel, BorderLayout.CENTER);
		getContentPane().add(trueNorthPanel, BorderLayout.NORTH);
		// The status bar is added only together with the close button row, so a subclass whose
		// createCloseButton leaves closeButton null gets neither, and statusTextLabel stays null.
		if(closeButton!=null)
		{
			// Make a panel so we can have a southbox AND a statusbar
			JPanel totalSouthPanel = new JPanel();
			totalSouthPanel.setLayout(new BorderLayout());
			totalSouthPanel.add(southbox, BorderLayout.NORTH);
			totalSouthPanel.add(createStatusBar(), BorderLayout.SOUTH);
			getContentPane().add(totalSouthPanel, BorderLayout.SOUTH);
		}

		if (showMiddleFrame)
		{
			getContentPane().add(tPanel, BorderLayout.CENTER);
		}
		initializeMenubar();
	}

	/**
     * Builds the status bar of the dialog.
	 */
	protected JPanel createStatusBar()
	{
		JPanel statusBar = new JPanel();
		statusTextLabel = new JTextField();
        statusTextLabel.setText("Select an Attribute or Measure");
		statusTextLabel.setBorder(new EmptyBorder(2, 2, 2, 2));
		statusBar.setLayout(new BorderLayout());
		statusBar.add(statusTextLabel, BorderLayout.CENTER);
		statusBar.setBorder(new BevelBorder(BevelBorder.LOWERED));
		return statusBar;
	}

	/**
	 * Add file menu items
	 */
	protected void initializeMenubar() 	{
		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu("File");

		JMenuItem menuItem = new JMenuItem("Copy Legend to Clipboard");
		fileMenu.add(menuItem);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveLegendKey();
			}
		});

		menuBar.add(fileMenu);
		setJMenuBar(menuBar);
	}

	protected void saveLegendKey() {
		int width = centerbox.getWidth();
		int height = centerbox.getHeight();
		// A 3-byte BGR image has no alpha and starts black, so it is filled white first; the
		// non-opaque panels would otherwise paint over black.
		Image image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
		Graphics g = image.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);
		centerbox.paint(g);
		TouchgraphCanvas.setClipboard(image);

	}

	/**
	 * Hook for child classes, called before the property and measure controls are added.
	 * @param northPanel
	 */
	protected void initializeBeforeControls(JPanel northPanel)
	{

	}

	/**
	 * Hook for child classes, called after the property and measure controls are added.
	 * @param northPanel
	 */
	protected void initializeAfterControls(JPanel northPanel)
	{

	}

	public void populate(MetaMatrix metaMatrix)
	{
		// Lists every nodeset attribute, not only the numeric ones.
		populate(metaMatrix, false);
	}

	public void populate(MetaMatrix metaMatrix, boolean onlyGetNumerics)
	{
		if (useProperties)
		{
			List<String> propertyNames = getPropertyNames(metaMatrix);
			// The numeric path discards the alphanumerically sorted names and rebuilds the list
			// from nodeset property identities whose type is NUMBER or CATEGORY_NUMBER.
			if (onlyGetNumerics)
			{
				propertyNames.clear();
				// The set holds an id shared by several nodesets only once.
				Set<String> propertyIds = new HashSet<String>();
				List<Nodeset> nodesetList = metaMatrix.getNodesets();
				for (Nodeset nodeset : nodesetList)
				{
					for (IPropertyIdentity propertyIdentity : nodeset.getPropertyIdentities())
					{
						IPropertyIdentity.Type propertyType = propertyIdentity.getType();
						if(propertyType == IPropertyIdentity.Type.CATEGORY_NUMBER || propertyType == IPropertyIdentity.Type.NUMBER)
						{
							propertyIds.add(propertyIdentity.getId());
						}
					}
				}
				propertyNames = new ArrayList<String>(propertyIds);
				// Natural String order here, unlike getPropertyNames: for ids a10 and a2 this
				// gives a10 before a2, where the alphanum comparator gives a2 first.
				Collections.sort(propertyNames);
			}

			populatePropertiesComboBox(propertyNames);
		}

		if (useMeasures)
		{
			// Candidates come from the measures model; populateMeasuresComboBox then drops those
			// that this MetaMatrix cannot feed.
			populateMeasuresComboBox(metaMatrix, getMeasureIds(metaMatrix));
		}
	}

	/**
	 * Allow overrides of the list of property names to be put into the combo box.
	 * @param metaMatrix
	 */
	protected List<String> getPropertyNames(MetaMatrix metaMatrix)
	{
		List<String> propertyNames = metaMatrix.getNodesetPropertyNames();
		// Alphanumeric order compares embedded digits as numbers, so attr2 sorts before attr10.
		Collections.sort(propertyNames, new AlphanumComparator());
		return propertyNames;
	}

	/**
	 * Allow overrides of the list of measure id's to be put into the combo box.
	 * @param metaMatrix
	 */
	protected List<String> getComputedMeasureIds(MetaMatrix metaMatrix)
	{
		return metaMatrix.getNodesetMeasureNames();
	}

	/**
	 * Ignores metaMatrix: the ids come from every node-level measure in the controller's measures
	 * model, in that model's order.
	 */
	protected List<String> getMeasureIds(MetaMatrix metaMatrix)
	{
		List<String> measureIds = new ArrayList<String>();
		List<OraMeasure> measures = controller.getMeasuresModel().getNodeLevelMeasures();
		for (OraMeasure measure : measures)
		{
			measureIds.add(measure.getId());
		}
		return measureIds;
	}

	protected String[] getMeasureParameters()
	{
		List<String> parameters = new ArrayList<String>();
		if (measuresParametersCheckBox.isSelected())
		{
			parameters.add("inverted");
			parameters.add("1");
		}
		// Returns null rather than an empty array when the box is unticked, and the pair inverted,
		// 1 when it is ticked. Requires the measure controls to have been created.
		return (parameters.isEmpty()) ? null : parameters.toArray(new String[parameters.size()]);
	}

	protected void populatePropertiesComboBox(List<String> propertyNames)
	{
		if (propertiesComboBox!=null)
		{
			// The listener is detached while the items are rebuilt, since removing and adding
			// items fires selection events that would run the change handlers.
			propertiesComboBox.removeItemListener(this);
			propertiesComboBox.removeAllItems();
			if (propertyNames.size() > 0)
			{
				propertiesComboBox.addItem(SELECT);
				for (String propertyName : propertyNames)
				{
					propertiesComboBox.addItem(propertyName);
				}
			}
			else
			{
				propertiesComboBox.addItem(NO_PROPERTIES_AVAILABLE);
			}
			// Index 0 is SELECT or the placeholder, so the box starts with nothing chosen.
			propertiesComboBox.setSelectedIndex(0);
			propertiesComboBox.addItemListener(this);
		}
	}

	/**
	 * Moves the important measures to the front, followed by the remaining keys.
	 *
	 * @param keys
	 */
	protected List<String> sortMeasures(List<String> keys){
		List<String> matchedList = new ArrayList();

		// Walks IMPORTANT_MEASURES in its own order and moves each present id out of keys, so the
		// caller's list loses those ids; for example, keys [x, b, a] with important [a, b] returns
		// [a, b, x].
		for (String key:VisualizerConstants.IMPORTANT_MEASURES){
			if (keys.contains(key)){
				keys.remove(key);
				matchedList.add(key);
			}
		}
		// The remaining ids keep their incoming order.
		matchedList.addAll(keys);

		return matchedList;

	}

	protected void populateMeasuresComboBox(MetaMatrix metaMatrix, List<String> measureIds)
	{
		if (measuresComboBox!=null)
		{
            // Collects one tooltip source per combo item in the same order, so tooltips[i]
            // describes item i.
            List<String> tooltipList = new ArrayList();

			measuresComboBox.removeItemListener(this);
			measuresComboBox.removeAllItems();
			measureIds = sortMeasures(measureIds);
			if (measureIds.size() > 0)
			{
				OraMeasuresModel measuresModel  = controller.getMeasuresModel();
				// The SELECT entry is an item object with SELECT as both id and title, so the
				// handlers can read measureId the same way for every entry.
				measuresComboBox.addItem(new MeasureComboBoxItem(SELECT, SELECT));
                tooltipList.add(SELECT);
				for (String measureId : measureIds)
				{
					try
					{
						OraMeasure measure = measuresModel.getMeasureByID(measureId);
						if (canComputeMeasure(metaMatrix, measure))
						{
							measuresComboBox.addItem(new MeasureComboBoxItem(measure));
                            tooltipList.add(measure.getHelp());
						}
					}
					catch (Exception e)
					{

					}
				}
			}
			else
			{
				// Here the placeholder is a plain String and tooltipList stays empty, so the
				// renderer shows no tooltip.
				measuresComboBox.addItem(NO_MEASURES_AVAILABLE);
			}
			measuresComboBox.setSelectedIndex(0);
			measuresComboBox.addItemListener(this);
            // A new renderer is installed on each populate; it reads the tooltips array filled
            // just below.
            measuresComboBox.setRenderer(new CustomComboBoxRenderer());
            // Dynamically add the tool tip text to each item based on the key.
            tooltips = new String[tooltipList.size()];
            for (int i=0; i< tooltipList.size(); i++)
                tooltips[i] =  MeasureListComponent.getHtmlToolTip(tooltipList.get(i));
		}
	}

	protected boolean canComputeMeasure(MetaMatrix metaMatrix, OraMeasure measure)
	{
		// Measures that accept any input or a square input are offered without checking the
		// graphs.
		if (measure.isUnrestrictedInput() || measure.isSquareInput())
		{
			return true;
		}

		List<MatrixType> matrixTypes = measure.getInputMatrixTypes();
		// Every required input type must be matched by some graph whose source and target node
		// class types equal it, ignoring case; for example, inputs agent×agent and agent×task need
		// both graphs. An empty list of input types yields true.
		for (MatrixType matrixType : matrixTypes)
		{
			String sourceType = matrixType.getSourceType();
			String targetType = matrixType.getTargetType();
			List<Graph> graphList = metaMatrix.getGraphList();
			boolean canComputeMeasure = false;
			for (Graph graph : graphList)
			{
				String entityTypeSource = graph.getSourceNodeClass().getType();
				String entityTypeTarget = graph.getTargetNodeClass().getType();
				if (entityTypeSource.equalsIgnoreCase(sourceType) && entityTypeTarget.equalsIgnoreCase(targetType))
				{
					canComputeMeasure = true;
					break;
				}
			}
			if (!canComputeMeasure)
			{
				return false;
			}
		}
		return true;
	}

	protected void createInstructionControls(JPanel panel)
	{
		JLabel label = new JLabel("<html><instructions>");
		panel.add(label);
	}

	protected void createPropertyControls(JPanel panel)
	{
		 panel.add(Box.createVerticalStrut(10));
		propertiesLabel = new JLabel("<html>Select an attribute: ");
		panel.add(propertiesLabel);
		propertiesComboBox = new JComboBox();
		propertiesComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		propertiesComboBox.setMaximumRowCount(20);
		// SELECT is the only item until populate runs.
		propertiesComboBox.addItem(SELECT);
		propertiesComboBox.addItemListener(this);
		panel.add(propertiesComboBox);
	}

	protected void createMeasureControls(JPanel panel)
	{
		panel.add(new JLabel("<html>Select a measure: "));

		measuresComboBox = new JComboBox();
		measuresComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		measuresComboBox.setMaximumRowCount(20);
		measuresComboBox.addItem(SELECT);
		measuresComboBox.addItemListener(this);		
		panel.add(measuresComboBox);

		measuresParametersCheckBox = new JCheckBox("Invert link weights for geodesic measures", false);
		// Toggling the checkbox reruns the measure change handler for the current selection.
		measuresParametersCheckBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				measuresComboBoxItemChanged();
			}
		});
		panel.add(measuresParametersCheckBox);
	}

	protected void createCloseButton()
	{
		closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Hides rather than disposes, matching HIDE_ON_CLOSE.
				setVisible(false);
			}
		});		
		southbox.add(closeButton);
	}

	protected void propertiesComboBoxItemChanged()
	{
		// Index 0 is SELECT or the no-attributes placeholder, and either one clears the coloring
		// and sizing applied by the controller. Other selections are left to subclass overrides.
		boolean propertiesSelected = (propertiesComboBox.getSelectedIndex() != 0);
		if (!propertiesSelected)
		{
			controller.resetEntityColorsAndSizes();
			return;
		}
	}

	protected void measuresComboBoxItemChanged()
	{
		// Same rule as for attributes: index 0 resets the controller's node colors and sizes.
		boolean measuresSelected = (measuresComboBox.getSelectedIndex() != 0);
		if (!measuresSelected)
		{
			controller.resetEntityColorsAndSizes();
			return;
		}
	}

	protected void setDefaultBounds()
	{
		setBounds(200, 250, 300, 400);
	}

	public void itemStateChanged(ItemEvent ie)
	{
		// JComboBox fires DESELECTED for the old item and then SELECTED for the new one; only the
		// latter is handled, so each change runs once.
		if (ie.getStateChange()==ItemEvent.SELECTED)
		{
			// The cast holds because this listener is registered only on the two combo boxes; the
			// checkbox has its own listener.
			JComboBox selectedComboBox = (JComboBox)ie.getSource();
			if (selectedComboBox!=null)
			{
				if (selectedComboBox==propertiesComboBox)
				{
					if (measuresComboBox!=null)
					{
						// Detaching around the reset keeps it from firing this handler back, so
						// the boxes never bounce each other; picking a measure clears any
						// attribute choice, and the reverse.
						measuresComboBox.removeItemListener(this);
						measuresComboBox.setSelectedIndex(0);
						measuresComboBox.addItemListener(this);
					}
					propertiesComboBoxItemChanged();
				}
				else if (selectedComboBox==measuresComboBox)
				{
					// propertiesComboBox is null when the dialog has measures but no properties.
					if (propertiesComboBox!=null)
					{
						propertiesComboBox.removeItemListener(this);
						propertiesComboBox.setSelectedIndex(0);
						propertiesComboBox.addItemListener(this);
					}
					measuresComboBoxItemChanged();
				}
				
			}
		}
	}

    /**
     * Renderer that changes the tooltip text when the selected item is changed.
     */
    private class CustomComboBoxRenderer extends BasicComboBoxRenderer {
        public Component getListCellRendererComponent(
                                           JList list, Object value, int index,
                                           boolean isSelected, boolean cellHasFocus) {

            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
                // Sets the tooltip of the whole popup list from the highlighted row; the bounds
                // check covers index -1 for the closed box and an empty tooltips array.
                if (-1 < index && index < tooltips.length) {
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
	 * Wraps a measure for the combo box, so the list shows the formatted name while the handlers
	 * read the id.
	 */
	protected class MeasureComboBoxItem implements Comparable<MeasureComboBoxItem>
	{
		public String measureId;
		public String measureTitle;
		
		public MeasureComboBoxItem(OraMeasure measure)
		{
			measureId = measure.getId();
			measureTitle = measure.getFormattedName();
		}
		
		public MeasureComboBoxItem(String measureId, String measureTitle)
		{
			this.measureId = measureId;
			this.measureTitle = measureTitle;
		}

		public String toString()
		{
			return measureTitle;
		}

		/**
		 * Orders by id, not by the displayed title.
		 */
		public int compareTo(MeasureComboBoxItem o)
		{
			return this.measureId.compareTo(o.measureId);
		}
	};
}
