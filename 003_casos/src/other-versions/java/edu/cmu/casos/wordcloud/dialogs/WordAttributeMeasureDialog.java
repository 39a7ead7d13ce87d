/*
 * Builds a dialog where the user picks either one node attribute or one node-level measure from
 * two combo boxes, with an extra option to invert link weights. Construction calls
 * initializeControls, which stacks instruction, attribute and measure controls in a vertical north
 * panel through protected hooks that subclasses can replace, adds a collapsible scrolling middle
 * panel, and adds a south strip with a Close button and a status bar. Callers then pass a
 * MetaMatrix to populate, which refills the attribute box from the matrix's nodeset attributes and
 * the measure box from the controller's measures model. Only measures whose required input graphs
 * exist in the matrix are kept. Selecting in either box resets the other to its first entry, so at
 * most one choice is active, then forwards to the matching ItemChanged hook, which does nothing
 * here beyond ignoring index 0.
 */
package edu.cmu.casos.wordcloud.dialogs;

import com.jidesoft.comparator.AlphanumComparator;

import edu.cmu.casos.OraUI.MatrixType;
import edu.cmu.casos.OraUI.OraMeasure;
import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.OraUI.OverTimeWindow.components.MeasureListComponent;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.ToggleablePanel;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.visualizer.VisualizerConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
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
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
* dialog for selecting a node attribute or measure
*/
public class WordAttributeMeasureDialog extends CasosDialog implements ItemListener {

    /**
     * One HTML tooltip per measure combo entry, filled by populateMeasuresComboBox in the same
     * order as the items, so tooltips[i] belongs to item i; it stays null until the first populate
     * with measures enabled.
     */
    private String[] tooltips;
    /**
     * Paints each entry with the list's own selection or normal colours and font, and while an
     * entry is highlighted it sets the whole list's tooltip to that entry's text from tooltips.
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
                // Swing passes index -1 when it renders the value shown in the closed combo box
                // itself, which has no slot in tooltips.
                if (-1 < index) {
                    list.setToolTipText(tooltips[index]);
                }
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            setFont(list.getFont());
            // A null entry is drawn as empty text rather than failing on toString.
            setText((value == null) ? "" : value.toString());


            return this;
        }

    }

    /**
     * select string indicating a selection must be made
     */
    public static final String SELECT = "<select>";

   /**
    * Shows both attribute and measure controls; the middle panel is shown because showMiddleFrame
    * keeps its default of true.
    */
   public WordAttributeMeasureDialog(CasosFrame parent, OraController oraController)
   {
      this(parent, true, true, oraController);
   }
   /**
    * create new dialog
    */
    public WordAttributeMeasureDialog(CasosFrame parent, boolean bUseProperties, boolean bUseMeasures, OraController oraController)
    {
        super(parent, parent.getPreferencesModel());
        this.parent = parent;
        useProperties = bUseProperties;
        useMeasures = bUseMeasures;
        this.oraController = oraController;
        // Closing only hides the window, so the same instance and its combo state can be shown
        // again and repopulated later.
        setDefaultCloseOperation(HIDE_ON_CLOSE);

        // initialize the gui
        initializeControls();
    }

    /**
     * create new dialog, optionally without the middle panel
     */
    public WordAttributeMeasureDialog(CasosFrame parent, boolean bUseProperties, boolean bUseMeasures, boolean showMiddleFrame, OraController oraController)
    {
        super(parent, parent.getPreferencesModel());
        this.parent = parent;
        useProperties = bUseProperties;
        useMeasures = bUseMeasures;
        // The field initializer has already set true before this body runs, so this assignment is
        // the only way to hide the middle panel.
        this.showMiddleFrame = showMiddleFrame;
        this.oraController = oraController;
        setDefaultCloseOperation(HIDE_ON_CLOSE);

        // initialize the gui
        initializeControls();
    }

    /**
     * initialize the dialog controls
     */
    protected void initializeControls()
    {
        // create panel to add the controls to
        northPanel = new JPanel();
        northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));
        northPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        southbox = new Box(BoxLayout.X_AXIS);
        southbox.setBorder(new EmptyBorder(5, 5, 5, 5));
        centerbox = new JPanel();
        centerbox.setLayout(new BoxLayout(centerbox, BoxLayout.Y_AXIS));
        scrollPane = new JScrollPane(centerbox);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        JPanel tlabelPanel = new JPanel();
        JLabel tlabel = new JLabel("Expand to control individual values.");
        tlabelPanel.setLayout(new BoxLayout(tlabelPanel, BoxLayout.Y_AXIS));
        tlabelPanel.add(tlabel);
        // Making the scroll pane and its children non-opaque lets the dialog background show
        // through behind centerbox.
        WindowUtils.setOpaqueRecursive(scrollPane, false);

        double size[][] =
            {{-1.0, -3.0}, // Columns: fill, minimum
             {-1.0, -2.0}}; // Rows: fill, preferred

        // The label panel becomes the always-visible header and scrollPane the expandable body, so
        // centerbox, the panel that saveLegendKey paints, sits inside the collapsible area.
        tPanel = new ToggleablePanel(15, tlabelPanel, scrollPane, size);
        tPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        // allow separate instructional text
        createInstructionControls(northPanel);
        // whatever else the subclass requires
        initializeBeforeControls(northPanel);
        // Each creator appends to northPanel in call order, so instructions come first, then the
        // before hook, attributes, measures and the after hook; the struts only appear for
        // sections that are enabled.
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

        getContentPane().setLayout(new BorderLayout());
        trueNorthPanel = new JPanel();
        trueNorthPanel.setLayout(new BorderLayout());
        trueNorthPanel.add(northPanel, BorderLayout.CENTER);
        getContentPane().add(trueNorthPanel, BorderLayout.NORTH);
        // The base createCloseButton always sets closeButton; an override that leaves it null also
        // drops the south panel, so the status bar is never built and statusTextLabel stays null.
        if (closeButton != null) {
            // add the button panel
            JPanel sPanel = new JPanel();
            sPanel.setLayout(new BorderLayout());
            sPanel.add(southbox, BorderLayout.NORTH);
            sPanel.add(createStatusBar(), BorderLayout.SOUTH);
            getContentPane().add(sPanel, BorderLayout.SOUTH);
        }

        // When false, tPanel is still built but never added to the content pane.
        if (showMiddleFrame) {
            getContentPane().add(tPanel, BorderLayout.CENTER);
        }





        initializeMenubar();
    }


    protected CasosFrame parent;

    protected Box southbox;

    protected JPanel centerbox;

    // scroll pane
    protected JScrollPane scrollPane;

    // toggleable panel
    protected ToggleablePanel tPanel;

    protected boolean showMiddleFrame = true;

    // top part of the dialog
    protected JPanel northPanel;

    protected JPanel trueNorthPanel;

    protected JTextField statusTextLabel;

    /**
     * Builds the lowered status strip and keeps its text field in statusTextLabel so later code
     * can replace the prompt.
     */
    protected JPanel createStatusBar() {
        JPanel sPanel = new JPanel();
        statusTextLabel = new JTextField();
        statusTextLabel.setText("Select an Attribute or Measure");
        statusTextLabel.setBorder(new EmptyBorder(2, 2, 2, 2));
        sPanel.setLayout(new BorderLayout());
        sPanel.add("Center", statusTextLabel);
        sPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
        return sPanel;
    }

    /**
     * Installs a single File menu whose only item runs saveLegendKey.
     */
    protected void initializeMenubar() {

        JMenuBar menuBar = new JMenuBar();
        JMenu menu = new JMenu("File");
        JMenuItem item;
        item = new JMenuItem("Copy Legend to Clipboard");

        menu.add(item);
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveLegendKey();
            }
        });

        menuBar.add(menu);
        setJMenuBar(menuBar);

    }

    protected void saveLegendKey()
    {
        int width = centerbox.getWidth();
        int height = centerbox.getHeight();
        // BufferedImage throws for a zero or negative size, and centerbox has zero size before it
        // is laid out, so the method returns without drawing.
        if (width <= 0 || height <= 0) {
            return;
        }

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
        Graphics g = image.getGraphics();

        // A new TYPE_3BYTE_BGR image starts all black, so it is filled white first and any
        // non-opaque parts of centerbox paint over white.
        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);
        centerbox.paint(g);

    }

    /**
     * Empty hook that subclasses override to add controls above the attribute section.
     */
    protected void initializeBeforeControls(JPanel panel)
    {
    }

    /**
     * Empty hook that subclasses override to add controls below the measure section.
     */
    protected void initializeAfterControls(JPanel panel)
    {
    }

    /**
     * populate controls with all property names and measure ids
     */
    public void populate(MetaMatrix matrix)
    {
        // Lists every attribute regardless of its type.
        populate(matrix, false);
    }

    /**
     * populate controls with property names and/or measure ids
     */
    public void populate(MetaMatrix matrix, boolean bNumericOnly)
    {
        if (useProperties)
        {
            List<String> names = getPropertyNames(matrix);
            // The alphanumerically sorted list is discarded and rebuilt from each nodeset's
            // property identities, keeping only NUMBER and CATEGORY_NUMBER ids; the set merges an
            // id that several nodesets share, so an id that two nodesets define as NUMBER appears
            // once.
            if (bNumericOnly) {
                names.clear();
                Set<String> useSet = new HashSet<String>();
                Iterator nit = matrix.getNodesets().iterator();
                while (nit.hasNext()) {
                    Nodeset nodeset = (Nodeset)nit.next();
                    Collection<IPropertyIdentity> pities = nodeset.getPropertyIdentities();
                    Iterator pit = pities.iterator();
                    while (pit.hasNext()) {
                        IPropertyIdentity pi = (IPropertyIdentity)pit.next();
                        IPropertyIdentity.Type type = pi.getType();
                        if ((type == IPropertyIdentity.Type.CATEGORY_NUMBER) ||
                                (type == IPropertyIdentity.Type.NUMBER)) {
                            useSet.add(pi.getId());
                       }
                    }
                }
                // This uses plain String order, unlike the full list, so "x10" sorts before "x2"
                // here.
                names = new ArrayList(useSet);
                Collections.sort(names);
            }
            populatePropertiesComboBox(names);
        }
        if (useMeasures)
        {
            List<String> measureIds = getMeasureIds(matrix);
            populateMeasuresComboBox(matrix, measureIds);
        }
    }

    /**
     * return a list of all the property ids, which will be the keys
     * to the property values
     */
    protected List<String> getPropertyNames(MetaMatrix matrix)
    {
        List names = matrix.getNodesetPropertyNames();
        // Sorts the matrix's list in place with embedded numbers compared numerically, so "v2"
        // comes before "v10".
        Collections.sort(names, new AlphanumComparator());
        return names;
    }

    /**
     * get the measure ids in the metamatrix that have been computed for it
     */
    protected List<String> getComputedMeasureIds(MetaMatrix matrix)
    {
        // Lists measure names the matrix already stores on its nodesets, in contrast to
        // getMeasureIds, which lists every measure the model knows.
        return matrix.getNodesetMeasureNames();
    }

    /**
     * return the ids of all node level measures in the measures model
     */
    protected List<String> getMeasureIds(MetaMatrix matrix)
    {
        // Collects every node-level measure in the controller's model; whether the matrix can
        // support each one is checked later by canComputeMeasure.
        List<String> ids = new ArrayList<String>();

        for (OraMeasure measure : getMeasuresModel().getNodeLevelMeasures()) {
            ids.add(measure.getId());
        }
        return ids;
    }

    /**
     * Requires createMeasureControls to have run, since it reads measuresParametersCheckBox
     * directly.
     */
    protected String[] getMeasureParameters() {
            List<String> parms = new ArrayList<String>();
            if (measuresParametersCheckBox.isSelected()) {
                parms.add("inverted");
                parms.add("1");
            }
            // Returns null rather than an empty array when the box is unchecked, otherwise the
            // two-element array {"inverted", "1"}.
            return parms.isEmpty() ? null : parms.toArray(new String[parms.size()]);
        }


    /**
     * populate property container
     */
    protected void populatePropertiesComboBox(List<String> propertyNames)
    {
        if (propertiesComboBox != null)
        {
            // The listener is detached while the items are replaced so that removeAllItems,
            // addItem and setSelectedIndex do not fire selection handling for items the user never
            // picked.
            propertiesComboBox.removeItemListener(this);

            // clear out any existing items
            propertiesComboBox.removeAllItems();

            // add each property to combo box if there are any
            if (propertyNames.size() > 0)
            {
                propertiesComboBox.addItem(SELECT);
                // add each property
                for (String s : propertyNames)
                {
                    propertiesComboBox.addItem(s);
                }
            }
            // no properties found, enter an informative string
            else
            {
                // The placeholder sits at index 0, which the selection hook ignores just like
                // SELECT.
                propertiesComboBox.addItem(NO_PROPERTIES_AVAILABLE);
            }

            // always start with the first item selected
            propertiesComboBox.setSelectedIndex(0);

            // reinstall listener
            propertiesComboBox.addItemListener(this);
        }
    }

    /**
     * Moves ids found in IMPORTANT_MEASURES to the front in that list's order and appends the rest
     * in their given order; with important [X, Y] and input [Z, Y, W] the result is [Y, Z, W].
     */
    protected List<String> sortMeasures(List<String> measureIds)
    {
        List<String> sorted = new ArrayList<String>();
        for (String id : VisualizerConstants.IMPORTANT_MEASURES)
        {
            if (measureIds.contains(id))
            {
                // This removes the id from the caller's list, so measureIds is changed by the
                // call; if an id appears twice, only the first copy moves forward.
                measureIds.remove(id);
                sorted.add(id);
            }
        }
        sorted.addAll(measureIds);
        return sorted;
    }

    /**
     * populate container
     */
    protected void populateMeasuresComboBox(MetaMatrix matrix, List<String> measureIds)
    {
        if (measuresComboBox != null)
        {
            List<String> toolTipTexts = new ArrayList<String>();
            measuresComboBox.removeItemListener(this);

            // clear out any existing items
            measuresComboBox.removeAllItems();

            // add all the elements
            List<String> sorted = sortMeasures(measureIds);
            // add each measure to combo box if there are any
            if (sorted.size() > 0)
            {
                OraMeasuresModel measuresModel = getMeasuresModel();

                // The SELECT entry gets a matching tooltip entry so tooltips stays index-aligned
                // with the combo items.
                measuresComboBox.addItem(new MeasureComboBoxItem(SELECT, SELECT));
                toolTipTexts.add(SELECT);
                // add each measure
                for (String id : sorted)
                {
                    // A lookup or check that throws drops only that measure, and because its
                    // tooltip is never added the alignment still holds; if every measure is
                    // dropped the box holds only SELECT.
                    try {
                        OraMeasure m = measuresModel.getMeasureByID(id);
                        if (canComputeMeasure(matrix, m)) {
                            measuresComboBox.addItem(new MeasureComboBoxItem(m));
                            toolTipTexts.add(m.getHelp());
                        }
                    } catch (Exception e) {
                    }
                }
            }
            // no measures found, enter an informative string
            else
            {
                // No tooltip is added on this path, so tooltips ends up empty while the box holds
                // one item.
                measuresComboBox.addItem(NO_MEASURES_AVAILABLE);
            }

            // always start with the first item selected
            measuresComboBox.setSelectedIndex(0);

            // reinstall listener
            measuresComboBox.addItemListener(this);
            // Rebuilds tooltips on every populate, converting each help text to HTML in the same
            // order the items were added.
            tooltips = new String[toolTipTexts.size()];
            for (int i = 0; i < toolTipTexts.size(); i++) {
                tooltips[i] = MeasureListComponent.getHtmlToolTip(toolTipTexts.get(i));
            }
        }
    }

    protected boolean canComputeMeasure(MetaMatrix matrix, OraMeasure measure) {
        // Measures that take unrestricted or square input are accepted for any matrix without
        // checking its graphs.
        if (measure.isUnrestrictedInput() || measure.isSquareInput()) {
            return true;
        }
        Set<MatrixType> requiredMatrixTypes = measure.getInputMatrixTypes();

        // Every required source-target type pair must match some graph, ignoring case, or the
        // measure is rejected; a measure needing a-a and a-b graphs fails on a matrix holding only
        // an a-a graph, while an empty requirement set passes.
        for (MatrixType requiredMatrixType : requiredMatrixTypes) {
            String sourceType = requiredMatrixType.getSourceType();
            String targetType = requiredMatrixType.getTargetType();
            boolean matrixTypeOK = false;

            for (Graph graph : matrix.getGraphList()) {
                if (graph.getSourceNodeClass().getType().equalsIgnoreCase(sourceType) &&
                        graph.getTargetNodeClass().getType().equalsIgnoreCase(targetType)) {
                    matrixTypeOK = true;
                    break;
                }
            }


            if (matrixTypeOK == false) {
                return false;
            }
        }

        return true;
    }

    /**
     * add instructional text to panel; subclasses may replace it
     */
    protected void createInstructionControls(JPanel panel)
    {
        // Subclasses override this to replace the default instructional label.
        panel.add(new JLabel("<html><instructions>"));
    }

    /**
     * add controls for gathering attribute name to panel
     */
    protected void createPropertyControls(JPanel panel)
    {
        panel.add(Box.createVerticalStrut(10));
        propertiesLabel = new JLabel("<html>Select an attribute: ");
        panel.add(propertiesLabel);
        propertiesComboBox = new JComboBox<String>();
        propertiesComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        propertiesComboBox.setMaximumRowCount(20);
        // SELECT starts as the only item, so index 0 is the "nothing chosen" slot both before and
        // after populate.
        propertiesComboBox.addItem(SELECT);
        propertiesComboBox.addItemListener(this);
        panel.add(propertiesComboBox);
    }


    /**
     * add controls for gathering measure name to panel
     */
    protected void createMeasureControls(JPanel panel)
    {
        panel.add(new JLabel("<html>Select a measure: "));
        measuresComboBox = new JComboBox<String>();
        measuresComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        measuresComboBox.setMaximumRowCount(20);
        measuresComboBox.addItem(SELECT);
        measuresComboBox.addItemListener(this);
        panel.add(measuresComboBox);
        measuresParametersCheckBox = new JCheckBox("Invert link weights for geodesic measures", false);
        // Toggling inversion re-runs the measure hook for the current selection; this separate
        // listener means itemStateChanged never receives checkbox events.
        measuresParametersCheckBox.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                measuresComboBoxItemChanged();
            }
        });
        panel.add(measuresParametersCheckBox);
    }

    /**
     * close button
     */
    protected JButton closeButton = null;

    protected void createCloseButton()
    {
        // add close button
        closeButton = new JButton("Close");
        // Hides rather than disposes, matching HIDE_ON_CLOSE, so the dialog can be reopened.
        closeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setVisible(false);
            }
        });
        southbox.add(closeButton);
    }

    /**
     * Stays null when useProperties is false; populate and itemStateChanged check for that before
     * using it.
     */
    protected JComboBox propertiesComboBox = null;

    protected JComboBox measuresComboBox = null;

    protected JCheckBox measuresParametersCheckBox = null;

    protected boolean useProperties;

    protected boolean useMeasures;

    /**
     * the label above the properties container
     */
    protected JLabel propertiesLabel;

    /**
     * are the properties visible in the gui
     */
    protected boolean propertiesVisible = true;

    /**
     * attribute was selected
     */
    protected void propertiesComboBoxItemChanged()
    {
        // Index 0 holds SELECT or NO_PROPERTIES_AVAILABLE, neither of which is a real attribute,
        // so nothing happens.
        if (propertiesComboBox.getSelectedIndex() == 0)
            return;
        // to be overriden
    }

    /**
     * measure was selected
     */
    protected void measuresComboBoxItemChanged()
    {
        // Index 0 holds SELECT or NO_MEASURES_AVAILABLE; this also runs when the checkbox toggles
        // with no measure chosen.
        if (measuresComboBox.getSelectedIndex() == 0)
            return;
        // to be overridden
    }

    public static final String NO_PROPERTIES_AVAILABLE = "<no attributes available>";

    public static final String NO_MEASURES_AVAILABLE = "<no measures available>";


    /**
     * set bounds for default
     */
    protected void setDefaultBounds()
    {
        // Places the dialog 200 pixels right and 250 down, 300 wide and 400 tall.
        setBounds(200, 250, 300, 400);
    }

    public void itemStateChanged(ItemEvent e)
    {
        // A change fires a DESELECTED event for the old item as well; only the SELECTED event for
        // the new item is handled.
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
            // In the shown code only the two combo boxes register this dialog as a listener, so
            // the cast holds.
            JComboBox source = (JComboBox)e.getSource();
            if (source != null)
            {
              if (source == propertiesComboBox)
              {
                  if (measuresComboBox != null)
                  {
                      // The listener is detached during the reset so it does not re-enter and
                      // clear the box the user just chose from; picking an attribute returns the
                      // measure box to index 0, then propertiesComboBoxItemChanged runs.
                      measuresComboBox.removeItemListener(this);
                      measuresComboBox.setSelectedIndex(0);
                      measuresComboBox.addItemListener(this);
                  }
                  propertiesComboBoxItemChanged();
               }
               else if (source == measuresComboBox)
               {
                   if (propertiesComboBox != null)
                   {
                       // Same mutual reset in the other direction: picking a measure puts the
                       // attribute box back to its placeholder before the measure hook runs.
                       propertiesComboBox.removeItemListener(this);
                       propertiesComboBox.setSelectedIndex(0);
                       propertiesComboBox.addItemListener(this);
                   }
                   measuresComboBoxItemChanged();
            }
         }
        }
    }

    public OraMeasuresModel getMeasuresModel() {
        // Asks the controller on every call, so the current model is always used; oraController
        // must be set first.
        return oraController.getOraMeasuresModel();
    }
    protected OraController oraController;


    /**
     * associates measure with string title to display (may include its id, etc.)
     */
    protected class MeasureComboBoxItem implements Comparable<MeasureComboBoxItem>
    {
        /**
         * Displays the measure's formatted name while keeping its id for lookups.
         */
        public MeasureComboBoxItem(OraMeasure measure)
        {
            measureId = measure.getId();
            measureTitle = measure.getFormattedName();
        }

        public MeasureComboBoxItem(String id, String title)
        {
            measureId = id;
            measureTitle = title;
        }

        @Override
        public String toString()
        {
            // The default combo renderer shows this text, so the box displays titles, not ids.
            return measureTitle;
        }

        public int compareTo(MeasureComboBoxItem o) {
            // Orders items by id, not by the displayed title.
            return this.measureId.compareTo(o.measureId);
        }

        public String measureId;
        public String measureTitle;
    }
}
