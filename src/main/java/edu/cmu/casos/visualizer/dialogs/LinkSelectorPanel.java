package edu.cmu.casos.visualizer.dialogs;

import com.jidesoft.swing.CheckBoxList;

import edu.cmu.casos.gui.controls.filtered.FilterComboBox;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A JPanel that houses a custom link chooser interface.  Access the selected
 * items in the interface by calling the JPanel's <code>getSelectedLinks()</code> method.
 * This panel can be repurposed to work with any types of data, as long as one creates the
 * appropriate ListEntry type, the containing ListModel (with filter) types, and finally
 * the CheckBoxList internal to this JPanel type.
 */
public class LinkSelectorPanel extends JPanel
{


    // Choices of the single node filter
    private static String isSource = "Is Source Node";
    private static String isTarget = "Is Target Node";
    private static String isEither = "Is Either";

    // Choices of the link direction in the two node filter
    private String goesFirstToSecond = "From First to Second";
    private String goesSecondToFirst = "From Second to First";
    private String goesEitherWay = "Goes Either Direction";

    private Filter singleFilter;
    private Filter doubleFilter;
    private Filter valueFilter;

    private JTabbedPane tabbedPane;

    private MetaMatrix matrix;
    private CheckBoxList checkBoxList;
    private LinkListModel model;
    private JPanel buttonBox;
    private JLabel statusLabel = new JLabel();

    private JSpinner theSpinnerA;
    private JSpinner theSpinnerB;
    private JFormattedTextField ftfA;
    private JFormattedTextField ftfB;
    private JComboBox greatThanLessThan_comboA;
    private JComboBox greatThanLessThan_comboB;
    private JComboBox andOr;

    public LinkSelectorPanel(MetaMatrix matrix)
    {
        this.matrix = matrix;

        setLayout(new BorderLayout());

        initializeComponents();


        // This puts our three filter options in three tabs:
        // Panel 1:  Use nodes to select
        // Panel 2:  Uses two specific nodes to select
        // Panel 3:  Use the value of the link to select
        add(tabbedPane, BorderLayout.NORTH);

        // Add the listbox for the links
        add(new JScrollPane(checkBoxList), BorderLayout.CENTER);

        // Add the list modifier buttons
        add(buttonBox, BorderLayout.SOUTH);


    }

    public void reset()
    {
        // After reset the matrix is cleared along with the model and tabs.
        matrix = null;
        model.removeAllElements();
        tabbedPane.removeAll();

    }//end reset()


    private void initializeComponents()
    {
        model = new LinkListModel();
        model.addEdges(matrix.getAllEdges());
        checkBoxList = new CheckBoxList(model);

        checkBoxList.setLayoutOrientation(CheckBoxList.VERTICAL);
        // A throwaway JPanel supplies the default panel background color.
        checkBoxList.setBackground(new JPanel().getBackground()); //grab the background color of a generic Panel

        checkBoxList.addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent e) {}

            public void mousePressed(MouseEvent e) {}

            // Counted on release, after the click has toggled a check box, so the label reflects
            // the new state.
            public void mouseReleased(MouseEvent e)
            {
                int selectedCount = checkBoxList.getCheckBoxListSelectedIndices().length;
                int totalCount = model.getSize();
                updateStatusLabel(selectedCount, totalCount);
            }

            public void mouseEntered(MouseEvent e) {}

            public void mouseExited(MouseEvent e) {}
        });

        // Set up the tabbed panes
        tabbedPane = new JTabbedPane(JTabbedPane.NORTH, JTabbedPane.SCROLL_TAB_LAYOUT);

        Component panel2 = generateDoubleNodePane();
        Component panel3 = generateValuePane();

        tabbedPane.addTab("One Node", generateSingleNodePane());
        tabbedPane.addTab("Two Nodes", panel2);
        tabbedPane.addTab("Link Value", panel3);

        tabbedPane.addChangeListener(new ChangeListener()
        {
            // Switching tabs re-applies the filter that tab built last. This relies on each
            // generate method having already set its filter field during construction; a null
            // filter here would make the model's filter pass throw.
            public void stateChanged(ChangeEvent e)
            {
                JTabbedPane source = (JTabbedPane) e.getSource();
                int k = source.getSelectedIndex();

                if (k == 0)
                    model.setFilter(singleFilter);
                else if (k == 1)
                    model.setFilter(doubleFilter);
                else if (k == 2)
                    model.setFilter(valueFilter);

            }
        });


        // Add the checkall buttons
        buttonBox = new JPanel();
        JButton selectAll = new JButton("Select All");
        selectAll.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                checkBoxList.selectAll();
                int selectedCount = checkBoxList.getCheckBoxListSelectedIndices().length;
                int totalCount = model.getSize();
                updateStatusLabel(selectedCount, totalCount);
            }
        });


        JButton selectNone = new JButton("De-Select All");
        selectNone.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                checkBoxList.selectNone();
                int selectedCount = checkBoxList.getCheckBoxListSelectedIndices().length;
                int totalCount = model.getSize();
                updateStatusLabel(selectedCount, totalCount);
            }
        });

        buttonBox.add(selectAll);
        buttonBox.add(selectNone);
        buttonBox.add(statusLabel);
        
 		SpringLayout sl = new SpringLayout();
        buttonBox.setLayout(sl);

        // Spring layout placement of selectAll
        sl.putConstraint(SpringLayout.WEST, selectAll, 0, SpringLayout.WEST, buttonBox);
        sl.putConstraint(SpringLayout.NORTH, selectAll, 0, SpringLayout.NORTH, buttonBox);

        // Spring layout placement of selectNone
        sl.putConstraint(SpringLayout.WEST, selectNone, 2, SpringLayout.EAST, selectAll);
        sl.putConstraint(SpringLayout.NORTH, selectNone, 0, SpringLayout.NORTH, buttonBox);

        // Spring layout placement of statusLabel
        sl.putConstraint(SpringLayout.WEST, statusLabel, 5, SpringLayout.EAST, selectNone);
        sl.putConstraint(SpringLayout.NORTH, statusLabel, 3, SpringLayout.NORTH, buttonBox);
        
        // Button panel sizing
        buttonBox.setMinimumSize(new Dimension(400, 30));
        // Preferred size equals minimum size, so the layout gives this bar a fixed height of 30.
        buttonBox.setPreferredSize(buttonBox.getMinimumSize());
    }

    private void updateStatusLabel(int select, int total)
    {
        // For example, 3 checked out of 10 filtered rows reads "3 item(s) selected, 10 visible."
        String labelText = "" + select + " item(s) selected, " + total + " visible.";
        statusLabel.setText(labelText);

        // The status label can be updated during construction, before buttonBox exists, so
        // validation is skipped while it is still null.
        if (buttonBox != null)
            buttonBox.validate();
    }


    private Component generateSingleNodePane()
    {

        // Set up the nodesets (resets nodes when changed)
        JPanel panel = new JPanel();
        List set = new ArrayList();
        set.add("All Nodesets"); // This is the default "all" choice
        set.addAll(matrix.getNodesetIds()); // Add the other options
        final JComboBox nodesets = new JComboBox(set.toArray());

        final FilterComboBox nodeCombo = new FilterComboBox();
        nodeCombo.setStrict(true);
        nodeCombo.addItems(getTitles(matrix));
        nodesets.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                JComboBox source = (JComboBox) e.getSource();
                String id = source.getSelectedItem().toString();

                TreeSet allTargetNodes;

                nodeCombo.removeAllItems();

                // This must match the "All Nodesets" entry added at the head of the list; any
                // other id is looked up as a nodeset.
                if (id.equalsIgnoreCase("All Nodesets"))
                    allTargetNodes = getTitles(matrix);
                else
                    allTargetNodes = getTitles(matrix.getNodeset(id));

                // Add nodes to combo box
                nodeCombo.addItems(allTargetNodes);
                // Reselecting the first entry rebuilds the filter for the new nodeset. This
                // assumes the chosen nodeset has at least one node.
                nodeCombo.setSelectedIndex(0);

            }
        });


        // Set up the target choice
        final JComboBox nodeChoice = new JComboBox();
        nodeChoice.addItem(isSource);
        nodeChoice.addItem(isTarget);
        nodeChoice.addItem(isEither);


        // This filters the model by examining the links and only accepting the
        // links that pass muster.  Answer is rerun when the node or the choice changes.
        ActionListener fl = new ActionListener()
        {

            public void actionPerformed(ActionEvent arg0)
            {


                // Build a filter, and pass it to the model
                // It will filter the links in the model appropriately
                final OrgNode target = ((ComboEntry) nodeCombo.getSelectedItem()).node;
                final String whatChoice = nodeChoice.getSelectedItem().toString();

                singleFilter = new Filter()
                {

                    public boolean isLinkAcceptable(Edge edge)
                    {
                        OrgNode source = edge.getSourceNode();
                        OrgNode sink = edge.getTargetNode();

                        // Nodes are matched by identity, not equality. The combo entries must hold
                        // the same OrgNode instances the edges reference, which holds because both
                        // come from the same matrix.
                        boolean sourceIsTarget = source == target;
                        boolean sinkIsTarget = sink == target;

                        // Compares against the same strings added to nodeChoice, so renaming an
                        // option only needs the field changed.
                        if (whatChoice.equalsIgnoreCase(isSource))
                            return sourceIsTarget;
                        else if (whatChoice.equalsIgnoreCase(isTarget))
                            return sinkIsTarget;
                        else if (whatChoice.equalsIgnoreCase(isEither))
                            return sourceIsTarget || sinkIsTarget;
                        else
                            return false; // Shouldn't ever get here

                    }
                };

                // Clear the checks before refiltering. Checked state is kept by row index, so old
                // checks would otherwise land on whatever different links now occupy those rows.
                checkBoxList.selectNone();
                model.setFilter(singleFilter);
                checkBoxList.repaint();

            }
        };

        // Add the previous action listener to the node and choice elements
        nodeCombo.addActionListener(fl);
        nodeChoice.addActionListener(fl);
        // Selecting after attaching fl builds the initial singleFilter. This assumes the matrix
        // has at least one node.
        nodeCombo.setSelectedIndex(0);


        panel.add(nodesets);
        panel.add(nodeCombo);
        panel.add(nodeChoice);


        // Lay out the panel
        SpringLayout sl = new SpringLayout();
        panel.setLayout(sl);

        int margin = 2;
        int buffer = 2;

        // Spring layout placement of source nodesets combo
        sl.putConstraint(SpringLayout.NORTH, nodesets, buffer, SpringLayout.NORTH, panel);
        sl.putConstraint(SpringLayout.WEST, nodesets, margin, SpringLayout.WEST, panel);

        // Spring layout placement of targetChoice combo
        sl.putConstraint(SpringLayout.NORTH, nodeChoice, buffer, SpringLayout.NORTH, panel);
        // A negative pad keeps the combo's right edge 2 pixels inside the panel.
        sl.putConstraint(SpringLayout.EAST, nodeChoice, -buffer, SpringLayout.EAST, panel);

        // Spring layout placement of source node combo
        sl.putConstraint(SpringLayout.NORTH, nodeCombo, buffer, SpringLayout.NORTH, panel);
        sl.putConstraint(SpringLayout.SOUTH, nodeCombo, 0, SpringLayout.SOUTH, nodesets);
        sl.putConstraint(SpringLayout.WEST, nodeCombo, margin, SpringLayout.EAST, nodesets);
        // The node combo stretches to fill the space between the nodeset combo and the choice
        // combo.
        sl.putConstraint(SpringLayout.EAST, nodeCombo, -margin, SpringLayout.WEST, nodeChoice);

        // Panel sizing
        panel.setMinimumSize(new Dimension(400, 30));
        panel.setPreferredSize(panel.getMinimumSize());
        return panel;
    }

    // This is the hook that checks the link:value filter box combos and 
    // resets the list of filtered members
    private void refreshChecklistFromValues()
    {
        String myCompareA = greatThanLessThan_comboA.getSelectedItem().toString();
        // get the text, it can be numeric OR empty; if empty then it's 0
        String fieldString = ftfA.getText().toString();
        // An empty field is treated as 0. The text is then rewritten as Double.toString, so typing
        // "3" shows as "3.0". Text that does not parse throws NumberFormatException from
        // parseDouble.
        double fdParse = 0;
        if (fieldString.equals(""))
        {
            fieldString = Double.toString(fdParse);
            ftfA.setText(Double.toString(fdParse));
        }
        // parse it and show the parsed value in the textbox
        fdParse = Double.parseDouble(fieldString);
        ftfA.setText(Double.toString(fdParse));
        double myValueA = fdParse;
      
      
        // same for B
        String myCompareB = greatThanLessThan_comboB.getSelectedItem().toString();
        // get the text, it can be numeric OR empty; if empty then it's 0
        String fieldString_B = ftfB.getText().toString();
        double fdParse_B = 0;
        if (fieldString_B.equals(""))
        {
            fieldString_B = Double.toString(fdParse_B);
            ftfB.setText(Double.toString(fdParse_B));
        }
        // parse it and show the parsed value in the textbox
        fdParse_B = Double.parseDouble(fieldString_B);
        ftfB.setText(Double.toString(fdParse_B));
        double myValueB = fdParse_B;

        String myAndOr = andOr.getSelectedItem().toString();

        // Build a filter, and pass it to the model
        // It will filter the links in the model appropriately
        final double userValueA = myValueA;
        final String userCompareA = myCompareA;
        final double userValueB = myValueB;
        final String userCompareB = myCompareB;
        final String userCombined = myAndOr;


        valueFilter = new Filter()
        {

            public boolean isLinkAcceptable(Edge edge)
            {
                boolean isA_good = false;
                boolean isB_good = false;

                // get the value that the link has
                double linkValue = edge.getValue();


                // These strings must match the entries in lessgreater_list exactly, apart from
                // case and surrounding space. Any other text is treated as "Less Than".
                if (userCompareA.trim().equalsIgnoreCase("Greater Than"))
                {
                    if (linkValue > userValueA)
                        isA_good = true;
                }
                else if (userCompareA.trim().equalsIgnoreCase("Equal To"))
                {
                    // Exact double equality. For example, a link value of 0.1 + 0.2 will not equal
                    // 0.3 typed in the spinner.
                    if (linkValue == userValueA)
                        isA_good = true;
                }
                else // must be less than
                {
                    if (linkValue < userValueA)
                        isA_good = true;
                }


                if (userCompareB.trim().equalsIgnoreCase("Greater Than"))
                {
                    if (linkValue > userValueB)
                        isB_good = true;
                }
                else if (userCompareB.trim().equalsIgnoreCase("Equal To"))
                {
                    if (linkValue == userValueB)
                        isB_good = true;
                }
                else // must be less than
                {
                    if (linkValue < userValueB)
                        isB_good = true;
                }

                boolean endAnswer = false;
                // combine both comparisons with the chosen operator
                if (userCombined.trim().equalsIgnoreCase("and"))
                {
                    // Both sides are already computed, so the non-short-circuit operator gives the
                    // same result as &&.
                    endAnswer = isA_good & isB_good;
                }
                else // must be an "or"
                {
                    endAnswer = isA_good | isB_good;
                }

                return endAnswer;


            }
        };

        // Unlike the node filters, the value filter checks every link that passes, so the visible
        // list starts fully selected.
        checkBoxList.selectNone();
        model.setFilter(valueFilter);
        checkBoxList.selectAll();
        checkBoxList.repaint();


    }


    private Component generateValuePane()
    {

        // Set up the first number spinner
        // (value, minimum, maximum, step)
        SpinnerNumberModel spinnerModelA = new SpinnerNumberModel(5, -10000000000.0, 10000000000.0, 0.05);                

        // Create the spinner and set up the precision
        theSpinnerA = new JSpinner(spinnerModelA);
        theSpinnerA.setEditor(new JSpinner.NumberEditor(theSpinnerA, "0.00")); // number of places after decimal

        // Keep a handle on the spinner's text field
        ftfA = ((JSpinner.DefaultEditor) theSpinnerA.getEditor()).getTextField();
        ftfA.setColumns(5);

        // Set up the second number spinner
        SpinnerNumberModel spinnerModelB = new SpinnerNumberModel(0, -10000000000.0, 10000000000.0, 0.1);

        theSpinnerB = new JSpinner(spinnerModelB);
        theSpinnerB.setEditor(new JSpinner.NumberEditor(theSpinnerB, "0.0"));
        ftfB = ((JSpinner.DefaultEditor) theSpinnerB.getEditor()).getTextField();
        ftfB.setColumns(5);


        theSpinnerA.setMaximumSize(new Dimension(80, 25));
        theSpinnerB.setMaximumSize(new Dimension(80, 25));


        Vector andor_list = new Vector();
        andor_list.add("And");
        andor_list.add("Or");
        JComboBox combo_andor = new JComboBox(andor_list);
        andOr = combo_andor;


        andOr.setMaximumSize(new Dimension(200, 25));
        // This later call replaces the 200x25 maximum above, so the And/Or combo is capped at
        // 50x25.
        andOr.setMaximumSize(new Dimension(50, 25));
        // Index 1 is "Or". The listener is attached only later, so this selection does not run the
        // filter.
        andOr.setSelectedIndex(1); // set AND OR box to "Or"


        Vector lessgreater_list = new Vector();
        lessgreater_list.add("Less Than");
        lessgreater_list.add("Equal To");
        lessgreater_list.add("Greater Than");

        greatThanLessThan_comboA = new JComboBox(lessgreater_list);
        // Both combos are built on the same Vector, so they share one item list but keep separate
        // selections. Changing the list for one changes it for both.
        greatThanLessThan_comboB = new JComboBox(lessgreater_list);

        greatThanLessThan_comboA.setMaximumSize(new Dimension(100, 25));
        greatThanLessThan_comboB.setMaximumSize(new Dimension(100, 25));


        // Set up the listeners for component interactions
        ChangeListener spinnerListener = new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                refreshChecklistFromValues();
            }
        };

        ActionListener comboListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                refreshChecklistFromValues();
            }
        };

        // Add the listeners
        greatThanLessThan_comboA.addActionListener(comboListener);
        theSpinnerA.addChangeListener(spinnerListener);
        greatThanLessThan_comboB.addActionListener(comboListener);
        theSpinnerB.addChangeListener(spinnerListener);
        andOr.addActionListener(comboListener);

        // Index 0 is already selected, but setting it still fires the combo's action, which builds
        // the first valueFilter. The listeners must be attached before this line.
        greatThanLessThan_comboA.setSelectedIndex(0); // set comparator to 'Less Than', which also runs the filter
        
        // Set up the panel
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS)); // top level box, keeps stuff on lines

        Box firstrow = Box.createHorizontalBox(); // nest our layout and allow space glue
        firstrow.add(Box.createHorizontalStrut(10));
        firstrow.add(greatThanLessThan_comboA);
        firstrow.add(Box.createHorizontalStrut(10));
        firstrow.add(theSpinnerA);
        firstrow.add(Box.createHorizontalGlue());

        Box firstrow_C = Box.createHorizontalBox(); // nest our layout and allow space glue
        firstrow_C.add(Box.createHorizontalStrut(30));
        firstrow_C.add(andOr);
        firstrow_C.add(Box.createHorizontalGlue());

        Box firstrow_B = Box.createHorizontalBox(); // nest our layout and allow space glue
        firstrow_B.add(Box.createHorizontalStrut(10));
        firstrow_B.add(greatThanLessThan_comboB);
        firstrow_B.add(Box.createHorizontalStrut(10));
        firstrow_B.add(theSpinnerB);
        firstrow_B.add(Box.createHorizontalGlue());

        panel.add(Box.createVerticalStrut(2));
        panel.add(firstrow);
        // operator row in the middle
        panel.add(Box.createVerticalStrut(2));
        panel.add(firstrow_C);
        
        panel.add(Box.createVerticalStrut(2));
        panel.add(firstrow_B);



        panel.setMinimumSize(new Dimension(400, 100));
        panel.setPreferredSize(panel.getMinimumSize());
        return panel;
    }


    private Component generateDoubleNodePane()
    {

        // Set up the nodesets (resets nodes when changed)
        JPanel panel = new JPanel();
        List set = new ArrayList();
        set.add("All Nodesets"); // This is the default "all" choice
        set.addAll(matrix.getNodesetIds()); // Add the other options
        final JComboBox sourceNodesets = new JComboBox(set.toArray());

        final FilterComboBox sourceNodeCombo = new FilterComboBox();
        sourceNodeCombo.setStrict(true);
        sourceNodeCombo.addItems(getTitles(matrix));
        // This selection happens before any listener is attached, so it does not build a filter.
        // The filter is built when the target combo is selected below.
        sourceNodeCombo.setSelectedIndex(0);
        sourceNodesets.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                JComboBox source = (JComboBox) e.getSource();
                String id = source.getSelectedItem().toString();

                TreeSet allTargetNodes;

                sourceNodeCombo.removeAllItems();

                if (id.equalsIgnoreCase("All Nodesets"))
                    allTargetNodes = getTitles(matrix);
                else
                    allTargetNodes = getTitles(matrix.getNodeset(id));

                // Add nodes to combo box
                sourceNodeCombo.addItems(allTargetNodes);
                sourceNodeCombo.setSelectedIndex(0);
            }
        });


        // Set up the links direction choice
        final JComboBox directionCombo = new JComboBox();
        directionCombo.addItem(goesFirstToSecond);
        directionCombo.addItem(goesSecondToFirst);
        directionCombo.addItem(goesEitherWay);

        // Set up the target combo box with node options
        final JComboBox targetNodesets = new JComboBox(set.toArray());

        final FilterComboBox targetNodeCombo = new FilterComboBox();
        targetNodeCombo.setStrict(true);
        targetNodeCombo.addItems(getTitles(matrix));
        targetNodesets.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                JComboBox source = (JComboBox) e.getSource();
                String id = source.getSelectedItem().toString();

                TreeSet allTargetNodes;

                targetNodeCombo.removeAllItems();

                if (id.equalsIgnoreCase("All Nodesets"))
                    allTargetNodes = getTitles(matrix);
                else
                    allTargetNodes = getTitles(matrix.getNodeset(id));

                // Add nodes to combo box
                targetNodeCombo.addItems(allTargetNodes);
                targetNodeCombo.setSelectedIndex(0);

            }
        });

        panel.add(sourceNodesets);
        panel.add(sourceNodeCombo);
        panel.add(directionCombo);
        panel.add(targetNodesets);
        panel.add(targetNodeCombo);


        // This filters the model by examining the links and only accepting the
        // links that pass muster.  Answer is rerun when the nodes or the direction change.
        ActionListener fl = new ActionListener()
        {

            public void actionPerformed(ActionEvent arg0)
            {

                // Build a filter, and pass it to the model
                // It will filter the links in the model appropriately
                final OrgNode n1 = ((ComboEntry) sourceNodeCombo.getSelectedItem()).node;
                final OrgNode n2 = ((ComboEntry) targetNodeCombo.getSelectedItem()).node;
                final String whichDirection = directionCombo.getSelectedItem().toString();

                doubleFilter = new Filter()
                {

                    public boolean isLinkAcceptable(Edge edge)
                    {
                        boolean endAnswer = false;

                        OrgNode source = edge.getSourceNode();
                        OrgNode sink = edge.getTargetNode();

                        // Identity checks as in the single-node filter. "First" is the source-side
                        // combo and "second" the target-side combo. If n1 and n2 are the same
                        // node, only self-loops on that node pass.
                        boolean sourceIsSource = source == n1;
                        boolean sinkIsSource = sink == n1;
                        boolean sourceIsSink = source == n2;
                        boolean sinkIsSink = sink == n2;

                        // check that combo box to see which derivation to approve
                        if (whichDirection.equalsIgnoreCase(goesFirstToSecond))
                            endAnswer = sourceIsSource && sinkIsSink;
                        else if (whichDirection.equalsIgnoreCase(goesSecondToFirst))
                            endAnswer = sinkIsSource && sourceIsSink;
                        else if (whichDirection.equalsIgnoreCase(goesEitherWay))
                            endAnswer = (sourceIsSource && sinkIsSink) || (sinkIsSource && sourceIsSink);
                        else
                            endAnswer = false; // Shouldn't ever get here

                        return endAnswer;
                    }
                };


                checkBoxList.selectNone();
                model.setFilter(doubleFilter);
                checkBoxList.repaint();

            }
        };

        // Add the previous action listener to the node and direction elements
        sourceNodeCombo.addActionListener(fl);
        directionCombo.addActionListener(fl);
        targetNodeCombo.addActionListener(fl);
        // Listeners are attached first, so this selection builds the initial doubleFilter from the
        // first source node, the first direction and the first target node.
        targetNodeCombo.setSelectedIndex(0);

        // Lay out the panel
        SpringLayout sl = new SpringLayout();
        panel.setLayout(sl);

        // Spring layout placement of source nodesets combo
        sl.putConstraint(SpringLayout.NORTH, sourceNodesets, 2, SpringLayout.NORTH, panel);
        sl.putConstraint(SpringLayout.WEST, sourceNodesets, 2, SpringLayout.WEST, panel);

        // Spring layout placement of source node combo
        sl.putConstraint(SpringLayout.NORTH, sourceNodeCombo, 2, SpringLayout.NORTH, panel);
        sl.putConstraint(SpringLayout.WEST, sourceNodeCombo, 2, SpringLayout.EAST, sourceNodesets);
        sl.putConstraint(SpringLayout.EAST, sourceNodeCombo, -2, SpringLayout.EAST, panel);
        // The source node combo's bottom is tied to the nodeset combo's bottom, so both share one
        // row height.
        sl.putConstraint(SpringLayout.SOUTH, sourceNodeCombo, 0, SpringLayout.SOUTH, sourceNodesets);

        // Spring layout placement of directionCombo
        sl.putConstraint(SpringLayout.NORTH, directionCombo, 6, SpringLayout.SOUTH, sourceNodeCombo);
        sl.putConstraint(SpringLayout.WEST, directionCombo, 50, SpringLayout.WEST, panel);

        // Spring layout placement of target nodesets
        sl.putConstraint(SpringLayout.NORTH, targetNodesets, 4, SpringLayout.SOUTH, directionCombo);
        sl.putConstraint(SpringLayout.WEST, targetNodesets, 2, SpringLayout.WEST, panel);

        // Spring layout placement of target combos
        sl.putConstraint(SpringLayout.NORTH, targetNodeCombo, 4, SpringLayout.SOUTH, directionCombo);
        sl.putConstraint(SpringLayout.WEST, targetNodeCombo, 2, SpringLayout.EAST, targetNodesets);
        sl.putConstraint(SpringLayout.EAST, targetNodeCombo, -2, SpringLayout.EAST, panel);
        sl.putConstraint(SpringLayout.SOUTH, targetNodeCombo, 0, SpringLayout.SOUTH, targetNodesets);

        // Panel sizing
        panel.setMinimumSize(new Dimension(400, 100));
        panel.setPreferredSize(panel.getMinimumSize());
        return panel;
    }


    public List<Edge> getSelectedLinks()
    {
        List<Edge> selectedEntries = new ArrayList<Edge>();

        int[] selectedIndices = checkBoxList.getCheckBoxListSelectedIndices();
        for (int i = 0; i < selectedIndices.length; i++)
        {
            //Grab the edge from the checkBoxList using the selectedIndex value
            int selectedRow = selectedIndices[i];
            // Indices refer to the filtered model, so only links that are visible and checked are
            // returned. Links hidden by the current filter are never included, even if they were
            // checked earlier.
            Edge edge = ((ListEntry) checkBoxList.getModel().getElementAt(selectedRow)).edge;
            selectedEntries.add(edge);
        }


        return selectedEntries;
    }

    public static TreeSet<ComboEntry> getTitles(Nodeset set)
    {
        TreeSet<ComboEntry> set2 = new TreeSet<ComboEntry>();
        // The raw collection returned by getNodes is cast through Iterable to treat its elements
        // as OrgNode.
        Iterable<OrgNode> nodes = (Iterable<OrgNode>) (Iterable) set.getNodes();
        for (OrgNode on : nodes)
        {
            set2.add(new ComboEntry(on));
        }
        return set2;
    }

    public static TreeSet<ComboEntry> getTitles(MetaMatrix mtm)
    {
 
        TreeSet<ComboEntry> set = new TreeSet<ComboEntry>();
        // Covers nodes of every nodeset, ordered by nodeset id, then title, as defined in
        // ComboEntry.
        Iterable<OrgNode> nodes = (Iterable<OrgNode>) (Iterable) mtm.getAllNodes();
        for (OrgNode on : nodes)
        {
            set.add(new ComboEntry(on));
        }
        return set;
    }

    public static void main(String[] args)
    {
        String startFile = "C:\\Users\\analyst\\Desktop\\ORA - Data\\ult_spider_man.xml";
        MetaMatrix starter = new MetaMatrix();
        try
        {
            starter = DynetmlImporter.readFileAsMetaMatrix(startFile);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        LinkSelectorPanel linkSelectorPanel = new LinkSelectorPanel(starter);
        JFrame jfr=new JFrame();
        jfr.setLayout(new BorderLayout());
        jfr.add(linkSelectorPanel, BorderLayout.CENTER);
        jfr.setSize(500,500);
        jfr.setVisible(true);
        jfr.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    public static class ComboEntry implements Comparable
    {
        public OrgNode node;

        public ComboEntry(OrgNode node)
        {
            this.node = node;
        }

        public String toString()
        {
            return node.toString();
        }

        /**
         * The TreeSet in getTitles uses this ordering for de-duplication as well as sorting. Two
         * nodes in the same container with the same title compare as 0, and only the first one is
         * kept in the combo.
         */
        public int compareTo(Object o)
        {
            if (o instanceof ComboEntry)
            {
                ComboEntry e = (ComboEntry) o;
                OrgNode on2 = e.node;

                // Sort first by the ids of the containing nodesets
                if (on2.getContainer() != node.getContainer())
                {
                    return node.getContainer().getId().compareTo(on2.getContainer().getId());
                }


                return node.getTitle().compareTo(on2.getTitle());
            }

            // Any non-ComboEntry compares as equal.
            return 0;
        }
    }

    /**
     * A link passes when isLinkAcceptable returns true. Each tab supplies its own implementation.
     */
    private interface Filter
    {
        boolean isLinkAcceptable(Edge edge);
    }

    /**
     * Holds every link in items and exposes only those passing the current filter. The default
     * filter accepts all links.
     */
    private class LinkListModel extends DefaultListModel
    {
        private final List<ListEntry> items;
        private final List<ListEntry> filterItems;
        private Filter filter = new Filter()
        {
            public boolean isLinkAcceptable(Edge edge)
            {
                return true;
            }
        };

        public LinkListModel()
        {
            items = new ArrayList<ListEntry>();
            filterItems = new ArrayList<ListEntry>();
        }

        public List<ListEntry> getVisibleItems()
        {
            return filterItems;
        }

        public Object getElementAt(int index)
        {
            // Indices past the visible rows return null instead of throwing.
            if (index < filterItems.size())
                return filterItems.get(index);
            return null;
        }

        public int getSize()
        {
            return filterItems.size();
        }

        /**
         * Each add refilters the whole list, so bulk additions should go through addEdges or
         * addElements.
         */
        public void addElement(Object obj)
        {
            if (obj instanceof Edge)
                items.add(new ListEntry((Edge) obj));
            filter();
        }

        /**
         * Objects that are not Edges are skipped silently.
         */
        public void addElements(Collection<Object> boms)
        {
            for (Object bom : boms)
                if (bom instanceof Edge)
                    items.add(new ListEntry((Edge) bom));
            filter();
        }
        public void addEdges(Iterable<Edge> edges)
        {
            for (Edge edge : edges )
                    items.add(new ListEntry(edge));
            filter();
        }

        public void removeAllElements()
        {
            items.clear();
            filter();
        }

        public void setFilter(Filter filter)
        {
            this.filter = filter;
            filter();

        }

        public void filter()
        {
            filterItems.clear();
            for (ListEntry item : items)
            {
                Edge edge = item.edge;
                if (filter.isLinkAcceptable(edge))
                {
                    // A fresh ListEntry is created on every pass, so entries in filterItems are
                    // never the same objects as those in items.
                    ListEntry entry = new ListEntry(edge);
                    filterItems.add(entry);

                }
            }
            // Notifies listeners over the range 0 to the new size, so the list redraws after rows
            // are added or removed.
            fireContentsChanged(this, 0, getSize());
            // filter() first runs from addEdges in initializeComponents, before checkBoxList is
            // assigned, so the status update must be skipped then.
            if (checkBoxList == null)
                return;

            int selectedCount = checkBoxList.getSelectedIndices().length;
            int totalCount = model.getSize();
            updateStatusLabel(selectedCount, totalCount);
        }
    }

    /**
     * Wraps an edge so the list shows "container id : source->target : value=v".
     */
    private class ListEntry
    {

        public Edge edge;

        public ListEntry(Edge edge)
        {
            this.edge = edge;
        }

        public String toString()
        {
            return "" + edge.getContainer().getId() + " : " +
                    edge.getSourceNode() + "->" + edge.getTargetNode() +
                    " : value=" + edge.getValue();
        }
    }
}
