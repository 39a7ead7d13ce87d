/*
 * Lets the user build a tree that divides nodes by nodeset attribute values, then passes that tree
 * to a MetaNodeManager to create meta-nodes. The left pane is a JTree rooted at a "Unity"
 * TreeDataNode. The right pane shows the working branches for the selected node, held in branchMap
 * as check-box rows that can be merged, split or, for numeric attributes, cut by slider dividers.
 * Create Branch stores branchMap on the selected node and adds one child per row, and selecting a
 * tree node loads that node's stored branches back into branchMap. Popup-menu copy and paste move
 * branch maps and destination meta-node names between nodes through the clipboard fields.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.VisualizationController;
import edu.cmu.casos.visualizer.touchgraph.MetaNodeManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Dialog for selecting a division scheme by a specific Nodeset Attribute.
 *
 */
public class EnhancedAttributeDialog extends CasosDialog {
	/**
	 * Bullet label placed at every divider position in the slider's label table; the same JLabel
	 * instance is reused for each divider.
	 */
	private JLabel selectedSliderLabel = new JLabel("<html>&#8226;");
	/**
	 * Slider positions of the dividers mapped to their float values; the TreeMap keeps them in
	 * ascending position order, and createDivider walks them in that order to build consecutive
	 * ranges.
	 */
	private Map <Integer,Float> currentDividers;
	/**
	 * The attribute combo box lists these after a placeholder, so combo index i refers to entry
	 * i-1 of this list.
	 */
	private List<String> attributeTitles; //Titles of all Nodeset Attributes
	private MetaMatrix metaMatrix;
	private VisualizationController controller;
	private MetaNodeManager metaNodeManager;
	private JLabel edgeInstructions = new JLabel("<html>Select how to create links between Meta-Nodes:<br>");
	private JComboBox edgeOptions; //Lists Options for Edges Between Modes
	private JPanel northPanel; //Holds Edge Options
	private int branchCounter = 0; //How many branches have been created
	private JButton closeButton;
	private JButton createButton;
	private JPanel buttonPanel;
	private JComboBox attributeComboBox;
	private JPanel brancherPanel;
	private SpringLayout brancherLayout;
	private JScrollPane branchScroll;
	private Box scrollBox;
	private JSlider dividerSlider;
	private JButton dividerButton;
	private JButton splitSelected;
	private JLabel dividerLabel;
	/**
	 * Ends of the padded numeric range that slider positions 0 and max map onto; set by
	 * populateWithNumberAttributes and read by the slider listener, createDivider and
	 * createLabels.
	 */
	private float maxF,minF;
	private JTree tree;
	private DefaultTreeModel treeModel;
	/**
	 * Root of the division tree; it stays the model root and is the node createMetaNodes passes to
	 * the manager.
	 */
	private TreeDataNode unityNode;
	/**
	 * Kept in a field so createBranch can detach and reattach it around setRoot.
	 */
	private TreeSelectionListener tsl;
	private JScrollPane treeView;
	private JSplitPane mainSplitPane;
	private String clipboardDestinationMetaNode;  //Destination Meta-Node of Recently Copied Node
	/**
	 * Holds a reference to the copied node's own map, not a copy; copyBranches builds new entries
	 * at paste time.
	 */
	private Map<String,MapEntry> clipBoardBranch;	//Branches of Recently Copied Node
	private String clipBoardAttribute;	//Selected Attribute of Copied Node
	/**
	 * Rows shown in the right pane. The populate methods, merge, split and createDivider rebuild
	 * it, and a tree selection change replaces it with the node's stored branches. When it is null
	 * the list is empty.
	 */
	private Map <String,MapEntry> branchMap; //Holds branches for current Node
	/**
	 * Slider positions 0..max map linearly onto [minF, maxF]; for example, with minF 9 and maxF
	 * 21, position max/2 gives about 15.0.
	 */
	private final int max = Integer.MAX_VALUE - 4; //If having problems with divider/slidebar take this number down
	
	/**
	 * The initializer order matters: initializePanels wraps treeView and brancherPanel in the
	 * split pane, so initializeTree and initializeBrancherPanel must run first, and layoutStuff
	 * needs northPanel, buttonPanel and mainSplitPane to exist.
	 */
	public EnhancedAttributeDialog(CasosFrame owner, PreferencesModel preferencesModel, MetaMatrix metaMatrix, VisualizationController controller, MetaNodeManager metaNodeManager) {
		
		super(owner, false, preferencesModel);
		this.metaNodeManager = metaNodeManager;
		this.controller = controller;
		this.metaMatrix = metaMatrix;
		// Read once; the order of this list fixes the combo box indexes.
		this.attributeTitles = metaMatrix.getNodesetPropertyNames();
		
		initializeEdgeOptions();
		initializeButtons();
		initializeTree();
		initializeBrancherPanel();
		initializePanels();
		
		layoutStuff();
			
	}
	
	/** Sets Layout of Stuff **/
	private void layoutStuff() {
		setLayout(new BorderLayout());
		add(northPanel,BorderLayout.NORTH);
		add(buttonPanel, BorderLayout.SOUTH);
		add(mainSplitPane,BorderLayout.CENTER);
	}
	
	/**
	 * Builds the right pane: the attribute combo box decides what fills the branch list, and the
	 * three buttons act on branchMap or on the selected tree node.
	 */
	private void initializeBrancherPanel(){
		attributeComboBox = new JComboBox();
		// Placeholder at index 0, which attributeComboBoxChanged and createBranch treat as no
		// attribute chosen.
		attributeComboBox.addItem("<Select an Attribute>");
		for (String attributeTitle : attributeTitles)
			attributeComboBox.addItem(attributeTitle);
		// JComboBox also fires action events on programmatic selection, so the tree selection
		// listener's setSelectedItem call runs attributeComboBoxChanged as well.
		attributeComboBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				int attributeTitleIndex = ((JComboBox) ae.getSource()).getSelectedIndex();
				attributeComboBoxChanged(attributeTitleIndex);
			}
		});
		
		JButton mergeSelected = new JButton("Merge Selected");
		mergeSelected.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				mergeSelected();
			}
		});
		
		splitSelected = new JButton("Split Selected");
		splitSelected.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				splitSelected();
			}
		});
		
		JButton createBranchButton = new JButton("Create Branch");
		createBranchButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				createBranch();
			}
		});
		
		// Vertical box of row panels; populateCenterScroll empties and refills it on every redraw.
		scrollBox = Box.createVerticalBox();
		branchScroll = new JScrollPane(scrollBox);
		
		brancherPanel = new JPanel();
		brancherLayout = new SpringLayout();
		brancherPanel.setLayout(brancherLayout);
		brancherPanel.add(attributeComboBox);
		brancherPanel.add(branchScroll);
		brancherPanel.add(mergeSelected);
		brancherPanel.add(splitSelected);
		brancherPanel.add(createBranchButton);
		brancherPanel.setBorder(new EmptyBorder(5,5,5,5));
		
		//Place ComboBox
		brancherLayout.putConstraint(SpringLayout.WEST,attributeComboBox, 0,SpringLayout.WEST, brancherPanel);
		brancherLayout.putConstraint(SpringLayout.EAST,attributeComboBox, 0,SpringLayout.EAST, brancherPanel);
		
		//Place Merge Button
		brancherLayout.putConstraint(SpringLayout.WEST, mergeSelected, 0,SpringLayout.WEST, brancherPanel);
		brancherLayout.putConstraint(SpringLayout.SOUTH, mergeSelected, 0,SpringLayout.SOUTH, brancherPanel);
		
		//Place Create Branch Button
		brancherLayout.putConstraint(SpringLayout.EAST, createBranchButton, 0,SpringLayout.EAST, brancherPanel);
		brancherLayout.putConstraint(SpringLayout.SOUTH, createBranchButton, 0,SpringLayout.SOUTH, brancherPanel);
		
		//Place Split Button
		brancherLayout.putConstraint(SpringLayout.WEST, splitSelected, 10,SpringLayout.EAST, mergeSelected);
		brancherLayout.putConstraint(SpringLayout.SOUTH, splitSelected, 0,SpringLayout.SOUTH, brancherPanel);
	
		//Scroll
		brancherLayout.putConstraint(SpringLayout.EAST, branchScroll, 0,SpringLayout.EAST, brancherPanel);
		brancherLayout.putConstraint(SpringLayout.WEST, branchScroll, 0,SpringLayout.WEST, brancherPanel);
		// The list fills the space between the combo box and the bottom buttons; for numeric
		// attributes its top is re-anchored under the slider instead.
		brancherLayout.putConstraint(SpringLayout.NORTH, branchScroll, 20,SpringLayout.SOUTH, attributeComboBox);
		brancherLayout.putConstraint(SpringLayout.SOUTH, branchScroll, -10,SpringLayout.NORTH, splitSelected);
	}	
	
	
	
	/** Populates Branch Scroll with Strings **/
	private void populateWithStringAttributes(String attribute){
		
		//Find all String Values
		Iterator stringValuesIterator = controller.getPropertyValues(attribute).iterator();
		
		//Set branchMap to hold all String Values
		branchMap = new TreeMap<String,MapEntry>();
		// One row per value returned by the controller, keyed by the value itself, so the TreeMap
		// lists rows in String natural order and a repeated value keeps only one row. Each row
		// starts with one string and no values list.
		while (stringValuesIterator.hasNext()){
			JCheckBox jcb = new JCheckBox();
			List<String> stringToAdd = new ArrayList<String>();
			String activeString = (String)stringValuesIterator.next();
			stringToAdd.add(activeString);
			MapEntry me = new MapEntry(jcb,stringToAdd);
			branchMap.put(activeString,me);
		}
		
		// A slider left over from a numeric attribute is taken off, and the list is anchored under
		// the combo box again.
		if (dividerSlider != null){
			//Remove Divider Slider + Divider Label + Button
			brancherPanel.remove(dividerSlider);
			brancherPanel.remove(dividerLabel);
			brancherPanel.remove(dividerButton);
			
			//Reset ScrollPane Bounds
			brancherLayout.putConstraint(SpringLayout.EAST, branchScroll, 0,SpringLayout.EAST, brancherPanel);
			brancherLayout.putConstraint(SpringLayout.WEST, branchScroll, 0,SpringLayout.WEST, brancherPanel);
			brancherLayout.putConstraint(SpringLayout.NORTH, branchScroll, 20,SpringLayout.SOUTH, attributeComboBox);
			brancherLayout.putConstraint(SpringLayout.SOUTH, branchScroll, -10,SpringLayout.NORTH, splitSelected);
		}
		
		populateCenterScroll();
	}
	

	/** Populates Branch Scroll with Float Values
	 * This gets Complicated
	 */
	private void populateWithNumberAttributes(String attribute){
		
		// Each value is cast to Float, so the controller must return Float objects for numeric
		// attributes.
		Iterator numberValuesIterator = controller.getPropertyValues(attribute).iterator();
		
		float minValue = Float.MAX_VALUE;
		float maxValue = Float.MIN_VALUE;
		
		branchMap = new TreeMap<String,MapEntry>();
		
		// Single pass for the smallest and largest value; these are used only to size the slider
		// range.
		while (numberValuesIterator.hasNext()){ //Get Min and Max
			float activeNumber = (Float) numberValuesIterator.next();
			minValue = Math.min(minValue, activeNumber);
			maxValue = Math.max(maxValue, activeNumber);
		}
		
		//Add First Branch - All Values
		//An Arbitrarily High Key Value (because we need it after the numbers)
		//Current Solution: Count upward from 1
		String numberKey = "1.01"; 
		// First of two starting rows: "All Values", with one range from negative infinity up to
		// Float.MAX_VALUE. The keys "1.01" and "1.02" place it before the missing-value row.
		JCheckBox jcb = new JCheckBox();
		List<String> stringToAdd = new ArrayList<String>();
		stringToAdd.add("All Values");
		MapEntry me = new MapEntry(jcb,stringToAdd);
		List <DualFloat> floatValuesToAdd = new ArrayList<DualFloat>();
		floatValuesToAdd.add(new DualFloat(Float.NEGATIVE_INFINITY,Float.MAX_VALUE));
		me.values = floatValuesToAdd;
		branchMap.put(numberKey,me);
		
		//Add Second Branch - No Value
		numberKey = "1.02";
		JCheckBox noValueJCB = new JCheckBox();
		List<String> noValueStringToAdd = new ArrayList<String>();
		noValueStringToAdd.add(" Lacks an Attribute Value");
		me = new MapEntry(noValueJCB,noValueStringToAdd);
		List <DualFloat> noValueFloatValuesToAdd = new ArrayList<DualFloat>();
		// A DualFloat with neither bound set is the missing-value marker; nodeAppliesFloatVersion
		// matches it only when the property is absent.
		noValueFloatValuesToAdd.add(new DualFloat());
		me.values = noValueFloatValuesToAdd;
		branchMap.put(numberKey, me);

		//Add Slider + Button
		if (dividerSlider != null){
			//Remove previous Divider Slider + Divider Label + Button
			brancherPanel.remove(dividerSlider);
			brancherPanel.remove(dividerLabel);
			brancherPanel.remove(dividerButton);
		}
		// The button is recreated on every numeric selection, because the previous one was removed
		// from the panel.
		dividerButton = new JButton("Create Divider");
		dividerButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				createDivider();
			}
		});
		
		//subtract 10% from min and add 10% to max to buffer
		float difference = (maxValue-minValue)*.1f; 
		// With values 10 to 20 the padding is 1, giving a range of 9 to 21 and a midpoint of 15.
		float rangeMin = minValue - difference;
		float rangeMax = maxValue + difference;
		float midpoint = rangeMin + ((rangeMax-rangeMin)/2f);
		maxF = rangeMax;
		minF = rangeMin;
		// Dividers reset with each attribute selection. This has to come before createLabels,
		// which reads currentDividers.
		currentDividers= new TreeMap<Integer,Float>();
		// The slider starts at the middle position, which matches the midpoint shown in
		// dividerLabel.
		dividerSlider = new JSlider(JSlider.HORIZONTAL, 0, max, max/2);
		dividerSlider.setLabelTable(createLabels(rangeMin,rangeMax));
		dividerSlider.setPaintLabels(true);
		dividerLabel = new JLabel(""+midpoint);
		// Shows the value under the thumb, using the same linear mapping as createDivider.
		dividerSlider.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent ce){
				JSlider source = (JSlider) ce.getSource();
				int intValue = source.getValue();
				float proportion = ((float) intValue)/((float) max);
				float range = maxF - minF;
				float value = minF + (range*proportion);
				dividerLabel.setText(""+value);
			}
		});
		brancherPanel.add(dividerSlider);
		brancherPanel.add(dividerLabel);
		brancherPanel.add(dividerButton);
		
		//Place Slider
		brancherLayout.putConstraint(SpringLayout.WEST,dividerSlider, 0,SpringLayout.WEST, brancherPanel);
		// The slider stops 100 pixels short of the right edge, leaving room for the value label
		// and the button.
		brancherLayout.putConstraint(SpringLayout.EAST,dividerSlider, -100,SpringLayout.EAST, brancherPanel);
		brancherLayout.putConstraint(SpringLayout.NORTH,dividerSlider,5,SpringLayout.SOUTH, attributeComboBox);
		//Place Slider + Button label
		brancherLayout.putConstraint(SpringLayout.WEST,dividerLabel, 5,SpringLayout.EAST, dividerSlider);
		brancherLayout.putConstraint(SpringLayout.EAST,dividerLabel, 0,SpringLayout.EAST, brancherPanel);
		brancherLayout.putConstraint(SpringLayout.NORTH,dividerLabel,0,SpringLayout.NORTH, dividerSlider);
		//Place + Button
		brancherLayout.putConstraint(SpringLayout.WEST,dividerButton, 5,SpringLayout.EAST, dividerSlider);
		brancherLayout.putConstraint(SpringLayout.NORTH,dividerButton,2,SpringLayout.SOUTH, dividerLabel);
		//Scroll
		brancherLayout.putConstraint(SpringLayout.EAST, branchScroll, 0,SpringLayout.EAST, brancherPanel);
		brancherLayout.putConstraint(SpringLayout.WEST, branchScroll, 0,SpringLayout.WEST, brancherPanel);
		// With the slider present, the list's top hangs 20 pixels below the slider instead of the
		// combo box.
		brancherLayout.putConstraint(SpringLayout.NORTH, branchScroll, 20,SpringLayout.SOUTH, dividerSlider);
		brancherLayout.putConstraint(SpringLayout.SOUTH, branchScroll, -10,SpringLayout.NORTH, splitSelected);
		
		populateCenterScroll();

	}
	
	/** Adds a Divider to the Slider **/
	private void createDivider(){
		
		// The current slider position becomes a divider; adding the same position twice replaces
		// the entry instead of duplicating it.
		int index = dividerSlider.getValue();
		float proportion = ((float) index)/((float) max);
		float range = maxF - minF;
		float value = minF + (range*proportion);
		currentDividers.put(index, value);
		// Labels are rebuilt so the new divider gets its bullet mark.
		Hashtable <Integer,JLabel> labelTable = createLabels(minF,maxF);
		dividerSlider.setLabelTable(labelTable);
		
		//Create branches for new map
		branchMap = new TreeMap<String,MapEntry>();
		// Float.MAX_VALUE marks that no lower divider has been seen yet, so the first range gets
		// only an upper bound.
		float formerValue = Float.MAX_VALUE;
		// Row keys are the string form of this counter, stepped by 0.00001 per row; the TreeMap
		// orders rows by comparing these strings.
		float branchNumber = 1.000001f;
		// With dividers 2.0 and 5.0 the rows are values < 2.0 (upper bound only), then 2.0 <=
		// values < 5.0 (both bounds), then, after the loop, 5.0 <= values (lower bound only), and
		// finally the missing-value row.
		for (float activeValue : currentDividers.values()){
			JCheckBox jcb = new JCheckBox();
			List<String> stringToAdd = new ArrayList<String>();
			String htmlString = new String("<html>");
			String activeString;
			String altText;
			if (formerValue == Float.MAX_VALUE){
				// &#60; is the HTML entity for < because the row text is rendered as HTML in a
				// JLabel; altText holds the plain interval that createBranch uses as the tree
				// label.
				activeString = "values &#60; "+activeValue;
				altText = "(infinite," + activeValue + ")";
			}
			else {
				activeString = formerValue + " &#60;= values &#60; "  + activeValue;
				String firstAltText = formerValue + " <= values < " + activeValue;
				altText = "[" + formerValue + "," + activeValue + ")";
			}
			// The bounds mirror the row text: half-open, with the lower bound included and the
			// upper bound excluded.
			List <DualFloat> dualFloatsToAdd = new ArrayList<DualFloat>(); //Initialize List of Floats
			if (formerValue == Float.MAX_VALUE){
				DualFloat df = new DualFloat();
				df.setFloatB(activeValue);
				dualFloatsToAdd.add(df);
			}
			else
				dualFloatsToAdd.add(new DualFloat(formerValue,activeValue)); //Add Current Dual Float
			formerValue = activeValue;  //Refresh former value
			stringToAdd.add(activeString);
			MapEntry me = new MapEntry(jcb,stringToAdd,altText);
			me.values = dualFloatsToAdd;
			branchMap.put(""+branchNumber, me);
			branchNumber += 0.00001f;
		}
		
		//And for the last divider
		JCheckBox jcb = new JCheckBox();
		List<String> stringToAdd = new ArrayList<String>();
		String activeString = formerValue + " &#60;= values";
		stringToAdd.add(activeString);
		String altText = "[" + formerValue + ",infinity)";
		MapEntry me = new MapEntry(jcb,stringToAdd,altText);
		List <DualFloat> dualFloatsToAdd = new ArrayList<DualFloat>(); //Initialize Dual Floats
		DualFloat df = new DualFloat();
		df.setFloatA(formerValue);
		dualFloatsToAdd.add(df);
		me.values = dualFloatsToAdd;
		branchMap.put(""+branchNumber, me);
		branchNumber += 0.00001f;
		
		//And finally for a missing string
		JCheckBox noValJcb  = new JCheckBox();
		List<String> noValStringToAdd = new ArrayList<String>();
		noValStringToAdd.add(" Lacks an Attribute Value");
		MapEntry noValMe = new MapEntry(noValJcb,noValStringToAdd," Lacks an Attribute Value");
		List <DualFloat> noValDualFloatsToAdd = new ArrayList<DualFloat>(); //Initialize Dual Floats
		noValDualFloatsToAdd.add(new DualFloat());
		noValMe.values = noValDualFloatsToAdd;
		branchMap.put(""+branchNumber, noValMe);
		
		populateCenterScroll();
	}
	
	/** Creates Labels for Slider **/
	private Hashtable <Integer,JLabel> createLabels(float min, float maxValue){
		// Places 7 evenly spaced value labels at positions 0, max/6, ..., 6*(max/6), which lands a
		// few positions below max because of integer division. For min 9 and max 21 they read 9,
		// 11, 13 ... 21.
		Hashtable <Integer,JLabel> labelTable = new Hashtable <Integer,JLabel>();
		
		int numberOfLabels = 6; //Make this even to make label table symmetrical
		float segmentLength = (maxValue-min)/((float) numberOfLabels);
		int segmentIndexLength = max/numberOfLabels;
		
		for (int i=0; i<=numberOfLabels; i++){
			int activeIndex = 0 + (i*segmentIndexLength);
			float activeValue = min + (segmentLength*((float) i));
			String activeValueString  = activeIndex + "  " + activeValue;
			labelTable.put(new Integer(activeIndex), new JLabel(""+activeValue));
		}
		
		// Dividers are added after the even labels, so a divider on the same position replaces
		// that label with the bullet.
		for (int activeIndex : currentDividers.keySet()){
			labelTable.put(new Integer(activeIndex), selectedSliderLabel);
		}
		
		return labelTable;
	}
	
	/** Populates Center Branch Display with Branches **/
	private void populateCenterScroll(){
		// Rows are rebuilt from branchMap. Each row reuses its MapEntry's own JCheckBox, so check
		// states survive redraws, and merge and split read those states.
		scrollBox.removeAll();
		if (branchMap != null){
			Iterator mapIterator = branchMap.entrySet().iterator();
			while (mapIterator.hasNext()){
				JPanel activePanel = new JPanel();
				Map.Entry activeEntry = (Map.Entry) mapIterator.next();
				JCheckBox activeJCB = ((MapEntry) activeEntry.getValue()).checkBox;
				List<String> activeStrings = ((MapEntry) activeEntry.getValue()).strings;
				// A row with several strings, such as a merged one, shows one line per string.
				String outputString = new String("<html>");
				for (String activeString : activeStrings){
				outputString = outputString.concat(activeString + "<br>");
			}
			JLabel activeLabel = new JLabel(outputString);
			activePanel.setBorder(BorderFactory.createLineBorder(Color.gray));
			activePanel.setLayout(new BorderLayout());
			activePanel.add(activeJCB,BorderLayout.WEST);
			activePanel.add(activeLabel,BorderLayout.CENTER);
			scrollBox.add(activePanel);
			}
		}
		
		// Validates and repaints, then resets the viewport view so the new rows appear.
		super.validate();
		super.repaint();
		branchScroll.getViewport().setView(scrollBox);
	}
	
	/**
	 * Creates the <code>JSplitPanes</code> and jTree.
	 */
	private void initializePanels() {

		mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, 
				treeView, brancherPanel);

	}
	
	private void initializeTree(){
		// The title "Unity" is also the root's toString text in the tree.
		unityNode = new TreeDataNode("Unity");
		treeModel = new DefaultTreeModel(unityNode);
		tree = new JTree(treeModel);
		// Selecting the root up front gives Create Branch a node to act on before the user clicks
		// the tree.
		tree.setSelectionRow(0); //Select First Node
		// Single selection, since the listener and createBranch use only the last selected path.
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		
		//Create Tree Selection Listener - shows the branches of the selected node
		tsl = new TreeSelectionListener(){
		
			public void valueChanged(TreeSelectionEvent tse){
				TreeDataNode activeNode = (TreeDataNode) tree.getLastSelectedPathComponent();
				// Setting the combo box fires attributeComboBoxChanged, which can rebuild
				// branchMap and add the slider. The steps after it therefore remove the slider and
				// put the node's stored branches in place, so the rows shown are the ones saved
				// with the node, or none for a node never branched.
				if (activeNode.branchingAttribute != null){
					attributeComboBox.setSelectedItem(activeNode.branchingAttribute);
				}
				else
					attributeComboBox.setSelectedIndex(0);
				
				/* Remove Slider (if another branch doesn't need it)*/
				if (dividerSlider != null){
					//Remove Divider Slider + Divider Label + Button
					brancherPanel.remove(dividerSlider);
					brancherPanel.remove(dividerLabel);
					brancherPanel.remove(dividerButton);
					
					//Reset ScrollPane Bounds
					brancherLayout.putConstraint(SpringLayout.EAST, branchScroll, 0,SpringLayout.EAST, brancherPanel);
					brancherLayout.putConstraint(SpringLayout.WEST, branchScroll, 0,SpringLayout.WEST, brancherPanel);
					brancherLayout.putConstraint(SpringLayout.NORTH, branchScroll, 20,SpringLayout.SOUTH, attributeComboBox);
					brancherLayout.putConstraint(SpringLayout.SOUTH, branchScroll, -10,SpringLayout.NORTH, splitSelected);
				}
				// The node's own map object becomes the working set; later merges, splits and
				// dividers replace branchMap with new maps rather than editing this one.
				branchMap=activeNode.branches; //Gives Branches of Active Node
				populateCenterScroll();
				
			}
			};
			
			// isPopupTrigger is checked on press, release and click because platforms differ in
			// which event is the popup trigger; a row of -1 means the pointer is over no node.
			MouseListener treeMouseListener = new MouseListener(){
				public void mouseClicked(MouseEvent me){
					int row = tree.getRowForLocation(me.getX(), me.getY());
					TreePath path = tree.getPathForLocation(me.getX(), me.getY());
					if (row != -1) {
						if (me.isPopupTrigger()){
							TreeDataNode activeNode = (TreeDataNode) path.getLastPathComponent();
							showTreePopupMenu(me.getX(),me.getY(),activeNode);
						}
					}					
				}
				public void mouseEntered(MouseEvent me){
					
				}
				public void mouseExited(MouseEvent me){
					
				}
				public void mousePressed(MouseEvent me){
					int row = tree.getRowForLocation(me.getX(), me.getY());
					TreePath path = tree.getPathForLocation(me.getX(), me.getY());
					if (row != -1) {
						if (me.isPopupTrigger()){
							TreeDataNode activeNode = (TreeDataNode) path.getLastPathComponent();
							showTreePopupMenu(me.getX(),me.getY(),activeNode);
						}
					}	
				}
				public void mouseReleased(MouseEvent me){
					int row = tree.getRowForLocation(me.getX(), me.getY());
					TreePath path = tree.getPathForLocation(me.getX(), me.getY());
					if (row != -1) {
						if (me.isPopupTrigger()){
							TreeDataNode activeNode = (TreeDataNode) path.getLastPathComponent();
							showTreePopupMenu(me.getX(),me.getY(),activeNode);
						}	
					}
				}
			};
			tree.addMouseListener(treeMouseListener);
			tree.addTreeSelectionListener(tsl);
			treeView = new JScrollPane(tree);
		}

	/** Shows Popup Menu for Nodes within Tree **/
	private void showTreePopupMenu(int x, int y,final TreeDataNode node){
		// Leaves, including an unbranched root, get copy and paste of the destination meta-node
		// name plus Paste Branch; branched nodes get Copy Branch and Paste Branch.
		JPopupMenu menu = new JPopupMenu("Menu");
		if (node.isLeaf()){
			JMenuItem copyMetaNode = new JMenuItem("Copy Destination Meta-Node");
			copyMetaNode.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae){
					clipboardDestinationMetaNode = node.metaNode;
				}
			});
			menu.add(copyMetaNode);
			
			JMenuItem pasteMetaNode = new JMenuItem("Paste Destination Meta-Node");
			pasteMetaNode.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae){
					// After pasting, this leaf carries the same destination name as the leaf it
					// was copied from.
					node.metaNode = clipboardDestinationMetaNode;
				}
			});
			if (clipboardDestinationMetaNode == null) //Can't paste if nothing has been copied
				pasteMetaNode.setEnabled(false);
			menu.add(pasteMetaNode);
			menu.addSeparator();
		
		
		JMenuItem pasteBranch = new JMenuItem("Paste Branch");
		pasteBranch.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				// Paste acts on the right-clicked node; the current selection path is passed only
				// so createBranch can restore it afterwards.
				TreePath path = tree.getSelectionPath();
				copyBranches(node,path,clipBoardAttribute);
			}
		});
		if (clipBoardBranch == null) //Can't paste if nothing has been copied
			pasteBranch.setEnabled(false);
		menu.add(pasteBranch);
		}
		
		else {
			JMenuItem copyBranches = new JMenuItem("Copy Branch");
			copyBranches.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae){
					// Stores references to the node's map and attribute; copyBranches creates the
					// new entries when the branch is pasted.
					clipBoardBranch = node.branches;
					clipBoardAttribute = node.branchingAttribute;
				}
			});
			menu.add(copyBranches);
			
			JMenuItem pasteBranch = new JMenuItem("Paste Branch");
			pasteBranch.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae){
					TreePath path = tree.getSelectionPath();
					copyBranches(node,path,clipBoardAttribute);
				}
			});
			if (clipBoardBranch == null) //Can't paste if nothing has been copied
				pasteBranch.setEnabled(false);
			menu.add(pasteBranch);
		}
		
		menu.show(tree,x,y);
	}
	
	
	/** Initialize Buttons **/
	private void initializeButtons() {
		closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				 // Hides the dialog without discarding the tree.
				 toggle(false);
			}
		});
		
		createButton = new JButton("Create Meta-Nodes");
		createButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				// Runs with whatever tree and edge option are current; the dialog stays open.
				createMetaNodes();
			}
		});
    	
    	buttonPanel = new JPanel();
		 SpringLayout layout = new SpringLayout();
     	 buttonPanel.setLayout(layout);
     	 buttonPanel.add(createButton);
     	 buttonPanel.add(closeButton);
     	 buttonPanel.setBorder(new EmptyBorder(5,5,5,5));
     	 buttonPanel.setPreferredSize(new Dimension(500, 30));
   
     	// Close is pinned to the left edge and Create Meta-Nodes to the right.
     	layout.putConstraint(SpringLayout.WEST, closeButton, 0,SpringLayout.WEST, buttonPanel);
		layout.putConstraint(SpringLayout.EAST, createButton, 0,SpringLayout.EAST, buttonPanel);
		}
	
	private void initializeEdgeOptions(){
		edgeOptions = new JComboBox();
		// The item order must match the cases in createMetaNodes: 0 proportional, 1 absolute, 2
		// block model.
		edgeOptions.addItem("Proportion of the maximum possible links");
		edgeOptions.addItem("Absolute count of the links");
		edgeOptions.addItem("Block model links and weights");
	
		northPanel = new JPanel();
		SpringLayout northLayout = new SpringLayout();
		northPanel.setLayout(northLayout);
		northPanel.add(edgeInstructions);
		northPanel.add(edgeOptions);
		northPanel.setBorder(new EmptyBorder(5,5,5,5));
		northPanel.setPreferredSize(new Dimension (2000, 30));
		
		northLayout.putConstraint(SpringLayout.EAST,edgeOptions,0,SpringLayout.EAST, northPanel);
		// The combo box is 250 pixels wide and anchored to the right edge; the instructions end 5
		// pixels to its left.
		northLayout.putConstraint(SpringLayout.WEST,edgeOptions,-250,SpringLayout.EAST, edgeOptions);
		northLayout.putConstraint(SpringLayout.EAST,edgeInstructions,-5,SpringLayout.WEST, edgeOptions);
		northLayout.putConstraint(SpringLayout.NORTH,edgeInstructions,2,SpringLayout.NORTH, edgeOptions);
		
	}
	
	protected void setDefaultBounds() {
	        setBounds(0, 0, 800, 600);
	}

	/**
	 * Creates the Meta-Nodes, expands them, and sets connection between them
	 * if necessary
	 */
	private void createMetaNodes() {
		// Expands first, then clears all three edge flags so that only the one matching the combo
		// index is set.
		expandAllMetaNodes();
		metaNodeManager.setProportionalEdges(false);
		metaNodeManager.setAbsoluteEdges(false);
		metaNodeManager.setBlockModelEdges(false);
		switch (edgeOptions.getSelectedIndex()) {
		case 0:
			metaNodeManager.setProportionalEdges(true);
			break;
		case 1:
			metaNodeManager.setAbsoluteEdges(true);
			break;
		case 2:
			metaNodeManager.setBlockModelEdges(true);
			break;
		}
		// The whole tree goes to the manager, starting from the root.
		metaNodeManager.createMetaNodeByTree(unityNode);

	}


	/** Puts all Selected Items into One Item **/
	private void mergeSelected(){
		// Checked rows fold into one row; unchecked rows are kept under their keys. Strings and
		// values are appended in the same row order, so string i still lines up with value i. For
		// example, with rows Blue and Red both checked, the result is one row with strings [Blue,
		// Red] keyed "Blue".
		List <String> totalStrings = new ArrayList<String>();
		List <DualFloat> totalValues = new ArrayList<DualFloat>();
		Map newMap = new TreeMap();
		String keyToAdd = null;
		String altTextString = "";
		Iterator branchIterator = branchMap.entrySet().iterator();
		while (branchIterator.hasNext()){ //Gather Branches for Merge
			Map.Entry activeEntry = (Map.Entry) branchIterator.next();
			JCheckBox activeJCheckBox = ((MapEntry) activeEntry.getValue()).checkBox;
			if (activeJCheckBox.isSelected()){ //Gather Branch Values
				List<String> activeStrings = ((MapEntry) activeEntry.getValue()).strings;
				totalStrings.addAll(activeStrings);
				if (((MapEntry) activeEntry.getValue()).values != null){
					List<DualFloat> activeFloats = ((MapEntry) activeEntry.getValue()).values;
					totalValues.addAll(activeFloats);			
				}
				if (((MapEntry) activeEntry.getValue()).altText != null){
					altTextString = altTextString + "/" + ((MapEntry) activeEntry.getValue()).altText;
				}
				// The key is the first string of the first checked row in key order.
				if (keyToAdd == null)
					keyToAdd = ((MapEntry) activeEntry.getValue()).strings.get(0);
			}
			else //Doesn't get Selected by user
				newMap.put(activeEntry.getKey(),activeEntry.getValue());
		}
		// The merged row gets no altText either way, so createBranch labels it by joining its
		// strings with "/", for example Blue/Red.
		if (altTextString.equalsIgnoreCase("")){  //ie if altText is empty, then don't add any alt String
			// With nothing checked, keyToAdd stays null and no merged row is added.
			if (keyToAdd != null){
				MapEntry newMapEntry = new MapEntry(new JCheckBox(),totalStrings);
				newMapEntry.values = totalValues;
				newMap.put(keyToAdd,newMapEntry);
			}
		}
		else { //There was altText
			if (keyToAdd != null){
				MapEntry newMapEntry = new MapEntry(new JCheckBox(),totalStrings);
				newMapEntry.values = totalValues;
				newMap.put(keyToAdd,newMapEntry);
			}
		}
		// The node's stored map is untouched until Create Branch runs again.
		branchMap = newMap; //Replace the map
		populateCenterScroll();
	}
	
	private void splitSelected(){
		// Each checked row becomes one row per string, keyed by that string. values.get(i) pairs
		// string i with value i, relying on the lockstep order mergeSelected keeps. A new key
		// equal to an existing one replaces that row in the TreeMap.
		Map newMap = new TreeMap();
		Iterator branchIterator = branchMap.entrySet().iterator();
		while (branchIterator.hasNext()){ //Gather Branches for Split
			Map.Entry activeEntry = (Map.Entry) branchIterator.next();
			JCheckBox activeJCheckBox = ((MapEntry) activeEntry.getValue()).checkBox;
			if (activeJCheckBox.isSelected()){  //Handle the Selected Branches
				for (int i=0; i<(((MapEntry) activeEntry.getValue()).strings).size();i++){
					List<String> activeStrings = new ArrayList<String>();
					activeStrings.add(((MapEntry) activeEntry.getValue()).strings.get(i));
					MapEntry newMapEntry = new MapEntry(new JCheckBox(),activeStrings);
					if (((MapEntry) activeEntry.getValue()).values != null){					
						List<DualFloat> activeValues = new ArrayList<DualFloat>();
						activeValues.add(((MapEntry) activeEntry.getValue()).values.get(i));
						newMapEntry.values = activeValues;
					}
					newMap.put(activeStrings.get(0),newMapEntry);
				}
			}
			else //Doesn't get Selected by user
				newMap.put(activeEntry.getKey(),activeEntry.getValue());
		}
		branchMap = newMap; //Replace the map
		populateCenterScroll();
	}
	
	/** Is Called when Attribute Combo Box Changed **/
	private void attributeComboBoxChanged(int attributeTitleIndex){
		// The placeholder returns without touching branchMap or the slider.
		if (attributeTitleIndex == 0) //If "Select an Attribute was Selected
			return;
		String attributeTitle = attributeTitles.get(attributeTitleIndex - 1);
		IPropertyIdentity propertyIdentity = metaMatrix.getNodesetPropertyIdentity(attributeTitle);
		// Both number types take the slider path; every other type lists the distinct string
		// values.
		if (propertyIdentity.getType() == IPropertyIdentity.Type.CATEGORY_NUMBER || propertyIdentity.getType() == IPropertyIdentity.Type.NUMBER)
			populateWithNumberAttributes(attributeTitle);
		else
			populateWithStringAttributes(attributeTitle);
	}
	
	/** Copies Branches of a Given Node **/
	private void copyBranches(TreeDataNode node, TreePath path,String attribute){
		// Each pasted entry is a new MapEntry, but its check box, strings and values lists are the
		// same objects as the copied node's, so ticking a row on one node shows it ticked on the
		// other.
		Map <String,MapEntry> cbBranchCopy = new TreeMap<String,MapEntry>();
		Iterator mapIterator = clipBoardBranch.entrySet().iterator();
		while (mapIterator.hasNext()){
			Map.Entry activeEntry = (Map.Entry) mapIterator.next();
			MapEntry activeMapEntry = new MapEntry(((MapEntry) activeEntry.getValue()).checkBox,
					((MapEntry) activeEntry.getValue()).strings,
					((MapEntry) activeEntry.getValue()).altText);
			activeMapEntry.values = ((MapEntry) activeEntry.getValue()).values;
			cbBranchCopy.put((String) activeEntry.getKey(), activeMapEntry);
		}
		createBranch(node,cbBranchCopy,path,attribute);
	}
	
	/** Creates the Branch **/
	private void createBranch(TreeDataNode node,Map <String,MapEntry> branches,TreePath path, String activeAttribute){
		// Stores the map object itself; edits made afterwards replace branchMap, so this stored
		// map changes only when Create Branch runs again.
		node.branches = branches; //Files the Tree Node with branch Information
		
		// A node that has branches gets a blank meta-node name, so only leaves carry a destination
		// name.
		node.metaNode = ""; //No Meta-Node Defined in this Branch
		
		// Branching again replaces the node's whole subtree.
		node.removeAllChildren();
		IPropertyIdentity propertyIdentity = metaMatrix.getNodesetPropertyIdentity(activeAttribute);
		IPropertyIdentity.Type activeType = propertyIdentity.getType();
		Iterator branchIterator = branches.values().iterator();
		while (branchIterator.hasNext()){
			MapEntry activeData = (MapEntry) branchIterator.next();
			// The tree label is altText when present, otherwise the strings joined by "/".
			String branchLabel = new String(activeData.strings.get(0));
			if (activeData.altText != null){ //If there's AltText, add it
				branchLabel = activeData.altText;
			}
			else {
				for (int i=1; i<activeData.strings.size(); i++)
					branchLabel = branchLabel.concat("/" + activeData.strings.get(i));
			}
			TreeDataNode childNode = new TreeDataNode(branchLabel);
			childNode.attribute = activeAttribute;
			childNode.type = activeType;
			childNode.attributes = activeData.strings;
			// Each child gets "Meta-Node" plus a dialog-wide counter, for example "Meta-Node 3";
			// the counter is never reset, so generated names differ across all branches.
			childNode.metaNode = childNode.metaNode.concat(" " + branchCounter);
			// String rows have no values, so the child keeps a null values list.
			if (activeData.values != null)
				childNode.values = activeData.values;
			branchCounter++;
			node.add(childNode);
		}
		// The title is what toString shows in the tree and what compareTo sorts by.
		node.title = node.title + " split by " + activeAttribute;
		node.branchingAttribute = activeAttribute;
		
		// setRoot clears the selection, and the listener dereferences the selected node, which is
		// null while nothing is selected.
		tree.removeTreeSelectionListener(tsl); //Remember to re-add this
		// Setting the same root makes the model report a structure change, so the new children
		// appear.
		treeModel.setRoot(unityNode); //Change Tree Model
		tree.scrollPathToVisible(new TreePath(node.getFirstChild()));
		tree.addTreeSelectionListener(tsl);
		// Reselecting fires the listener again, which resets the combo box and loads node.branches
		// as the working set.
		tree.setSelectionPath(path); //Reset Tree Selection
		tree.validate();
		tree.repaint();	
	}
	
	private void createBranch(){
		TreePath path = tree.getSelectionPath(); //Gets Current Tree Location
		TreeDataNode node = (TreeDataNode) path.getLastPathComponent();
		// If the placeholder is still selected, or there are no branches, nothing is created.
		String activeAttribute = (String) attributeComboBox.getSelectedItem(); //Gets Selected Attribute
		if (attributeComboBox.getSelectedIndex() == 0 || branchMap == null)
			return;
		createBranch(node,branchMap,path,activeAttribute);
	}

	
	/**
	 * Expands all leaves of the tree into Meta-Nodes
	 */
	private void expandAllMetaNodes() {
		// Delegates to the manager; the wording above is the only account of what it does.
		metaNodeManager.expandAllMetaNodes();
	}
	
	/** Holds Branch Data for Each Tree Node **/
	public class TreeDataNode extends DefaultMutableTreeNode {
		String title;
		/**
		 * The attribute this node's parent was split by; nodeApplies tests nodes against it.
		 */
		String attribute;
		IPropertyIdentity.Type type; //Stores Nodeset PropertyType
		List <String> attributes; //For Non-Numerical Properties
		List <DualFloat> values; //For Numerical Properties
		Map <String,MapEntry> branches; //List of Branches 
		/**
		 * Default prefix; createBranch appends a counter for each child and blanks it on the
		 * parent.
		 */
		String metaNode = "Meta-Node"; //Main String to Specify Meta-Node of Node (or Children)
		String branchingAttribute; //The Attribute that the Node branched into (if at all)
		
		
		/**
		 * The string is also the DefaultMutableTreeNode user object.
		 */
		public TreeDataNode(String s){
			super(s);
			this.title = s;
		}
		
		/** The String Shown in Tree **/
		public String toString(){
			return this.title;
		}
		
		/** Checks whether the Node's numeric value falls within one of the DualFloat ranges **/
		private boolean nodeAppliesFloatVersion(OrgNode node){
			// A missing property matches only a range with neither bound. A present value matches
			// the first range that holds it; for example, "4.5" matches [2.0, 5.0), while "5.0"
			// does not because upper bounds are excluded.
			String currentValue = node.getPropertyValue(this.attribute);
			if (currentValue == null){ //Missing Value 
				Iterator dualFloatIterator = values.iterator();
				while (dualFloatIterator.hasNext()){
					DualFloat df = (DualFloat) dualFloatIterator.next();
					if (df.floatASet == false && df.floatBSet == false) //Means the Branch Should "Get" this metaNode
						return true;			
				}
				return false;
			}
			// A value that is not a number makes Float.parseFloat throw NumberFormatException.
			float floatVersion = Float.parseFloat(currentValue);
			Iterator dualFloatIterator = values.iterator();
			while (dualFloatIterator.hasNext()){
				DualFloat df = (DualFloat) dualFloatIterator.next();
				if (df.floatASet && df.floatBSet) { //Check For Bounds
					if (floatVersion >= df.floatA && floatVersion < df.floatB)
						return true;
				}
				else if (df.floatBSet) { //Upper bound only
					if (floatVersion < df.floatB)
						return true;
				}
				else if (df.floatASet) { //Lower bound only
					if (floatVersion >= df.floatA)
						return true;
				}
			}
			return false;
		}
		
		/** Basically, checks if the Node appies to a given branch **/
		public boolean nodeApplies(OrgNode node){
			// Number types go to the range test. Other types compare the property value to the
			// row's strings ignoring case, so "red" matches "Red".
			String currentValue = node.getPropertyValue(attribute);
			if (type == IPropertyIdentity.Type.CATEGORY_NUMBER || type == IPropertyIdentity.Type.NUMBER) {
				return nodeAppliesFloatVersion(node);
			}
			//Must be a non-number Type
			if (currentValue == null) { //Missing Value
				Iterator stringIterator = attributes.iterator();
				while (stringIterator.hasNext()){ //Accounts for a missing Value as a category
					String activeString = (String) stringIterator.next();
					// Includes the leading space; with equalsIgnoreCase, the row text " Lacks an
					// Attribute Value" matches.
					if (activeString.equalsIgnoreCase(" Lacks an Attribute value"))
						return true;
				}
				return false;
			}
			else { //Nonnumber Type
				Iterator stringIterator = attributes.iterator();
				while (stringIterator.hasNext()){ 
					String activeString = (String) stringIterator.next();
					if (currentValue.equalsIgnoreCase(activeString))
						return true;
				}
				return false;
			}
		}	
		
		/** Gets Meta-Node String from their Tree Representation **/
		public String getMetaNodeString(){
			return metaNode;
		}
		
		/** For Sorting Purposes in Meta-Node Manager **/
		public int compareTo (Object o){
			// Compares titles ignoring case; any object that is not a TreeDataNode gives -1.
			int result = -1;
			if (o instanceof TreeDataNode){
				String input = ((TreeDataNode) o).toString().toUpperCase();
				return this.toString().toUpperCase().compareTo(input);
			}
			else 
				return result;	
		}
	}

	
	/** Holds JCheckBox and List of Strings in a Single Object **/
	private class MapEntry {
		/**
		 * One row in the branch list: its check box, the attribute values it groups, for numeric
		 * rows the matching ranges, and an optional plain label for the tree.
		 */
		public JCheckBox checkBox;
		public List<String> strings;
		/**
		 * For numeric rows, kept in the same order and length as strings so that split can pair
		 * them by index.
		 */
		public List <DualFloat> values; //corresponds to TreeNode attributes object
		public String altText;
		
		public MapEntry(JCheckBox box, List<String> strings){
			this.checkBox = box;
			this.strings = strings;
		}
		
		public MapEntry(JCheckBox box, List<String> strings, String altText){
			this.checkBox = box;
			this.strings = strings;
			this.altText = altText;
		}
	}
	
	/** Stores Two Floats for Number Values **/
	private class DualFloat {
		/**
		 * A range with optional bounds: floatA is the inclusive lower bound and floatB the
		 * exclusive upper bound, as nodeAppliesFloatVersion reads them; the Set flags say which
		 * bounds exist.
		 */
		public float floatA;
		public float floatB;
		
		public boolean floatASet = false;
		public boolean floatBSet = false;
		
		public DualFloat(float a,float b){
			floatA = a;
			floatB = b;
			floatASet = true;
			floatBSet = true;
		}
		
		/**
		 * With no bounds set, this is the missing-value marker.
		 */
		public DualFloat(){};
		
		public void setFloatA(float a){
			floatA = a;
			floatASet = true;
		}
		
		public void setFloatB(float b){
			floatB = b;
			floatBSet = true;
		}
		
		/**
		 * Text follows which bounds are set, for example "2.0 to Infinity" when only floatA is
		 * set.
		 */
		public String toString(){
			if (!floatASet && !floatBSet)
				return " Lacks a Value";
			else if (!floatASet) //Upper case
				return "-Infinity to " + floatB;
			else if (!floatBSet) //Lower case
				return floatA + " to Infinity";
			else
				return floatA + " to " + floatB;
		}
	}

}
