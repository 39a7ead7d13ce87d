package edu.cmu.casos.script;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The tag block class represents a block with a given set of
 * attributes and values
 * 
 */
public class TagBlock extends JPanel implements ActionListener {
	/**
	 * logger for TagBlock
	 */
	private static final Logger logger = Logger.getLogger(TagBlock.class);

	
	/**
	 * the height necessary to pad the drawing space of the panel.
	 */
	private int PAD_HEIGHT = 60;

	/**
	 * the horizontal gap between components.
	 */
	private int HGAP = 5;
	/**
	 * the vertical gap between components.
	 */
	private int VGAP = 5;
	/**
	 * the width of the stroke line.
	 */
	private final int STROKE_WIDTH = 1;
	/**
	 * the color of the stroke line.
	 */
	private Color STROKE_COLOR = new Color(150,150,150);
	/**
	 * beginning color of the gradient paint.
	 */
	private Color BEGINNING_COLOR = new Color(200,200,200);
	/**
	 * end color of the gradient paint.
	 */
	private Color ENDING_COLOR = new Color(250,250,250);
	/**
	 * width of the arc.
	 */
	private int ARC_WIDTH = 10;
	/**
	 * height of the arc.
	 */
	private int ARC_HEIGHT = 10;
	/**
	 * font of the title text.
	 */
	private Font TAG_BLOCK_TITLE_FONT = new Font("Arial", Font.BOLD, 11);
	/**
	 * font of the field text.
	 */
	private Font TAG_BLOCK_ATTRIBUTE_FONT = new Font("Arial", Font.BOLD, 11);
	
	/**
	 * The image to be displayed.
	 */
	private ImageIcon icon = null;
	/**
	 * the value that will appear in the gap between the top horizontal and vertical borders of the
	 * icon.
	 */
	private int ICON_HVGAP = 5;
	
	/**
	 * The name of the ScriptTag
	 */
	private String name = null;
	/**
	 * The XML Node of the ScriptTag belonging to this TagBlock
	 */
	private Node tagBlockNode = null;
	/**
	 * The name of the tab in which this tag block is contained, often times used to also determine the name of an
	 * attribute value. 
	 */
	private String tabName = null;
	/**
	 * Fake component to which the icon is added to.
	 */
	private JPanel iconSpacePanel = null;
	/**
	 * List of attributes included in the current tag.
	 */
	private ArrayList<String> attributeNames = new ArrayList<String>();
	/**
	 * List of values of the attributes listed in attributeNames.
	 */
	private ArrayList<String> attributeValues = new ArrayList<String>();

	/**
	 * The index of the JPanel this tag block is currently contained by, if there is one.
	 */
	private int parentIndex = 0;
	
	/**
	 * boolean marking whether the current TagBlock is linked to one of its neighbours. 
	 */
	private boolean linked = false;
	
	/**
	 * Whether or not the tag block was loaded from a file.
	 */
	private boolean isLoadedFromFile = false;
	
	/**
	 * Constructor sets up a tag block of the given XML Node, tabName
	 * and whether or not the tag block was loaded from a file.
	 * 
	 * @param tagBlockNode The XML Node of the new TagBlock
	 * @param tabName The name of the tab in which the new tag block should be contained
	 * @param isLoadedFromFile Whether or not the tag block was loaded from a file
	 */
	TagBlock(Node tagBlockNode, String tabName, boolean isLoadedFromFile) {
		// Not opaque, so the area outside the rounded corners painted in paintComponent shows what
		// is behind it. The split constructor does not make this call.
		super.setOpaque(false);
		
		this.tagBlockNode = tagBlockNode;
		this.name = tagBlockNode.getNodeName();
		this.tabName = tabName;
		this.isLoadedFromFile = isLoadedFromFile;
		
		initialize(false);
	}
	
	/**
	 * Constructor sets up a split tag block from the given XML Node, the name of the attribute it shows, tabName
	 * and whether or not the tag block was loaded from a file.
	 * 
	 * @param tagBlockNode The XML Node of the new TagBlock
	 * @param splitAttributeName Name of the attribute shown by this split tag block
	 * @param tabName The name of the tab in which the new tag block should be contained
	 * @param isLoadedFromFile Whether or not the tag block was loaded from a file
	 */
	TagBlock(Node tagBlockNode, String splitAttributeName, String tabName, boolean isLoadedFromFile) {
		this.tagBlockNode = tagBlockNode;
		this.name = splitAttributeName;
		this.tabName = tabName;
		this.isLoadedFromFile = isLoadedFromFile;
		
		initialize(true);
	}
	
	/**
	 * Sets up the TagBlock by assigning the appropriate icons, labels, text areas, combo boxes and browse
	 * buttons associated with the tag block name and attribute names.
	 * 
	 * @param split whether this tag block only shows the single attribute named by its name
	 */
	private void initialize(boolean split) {
		//boolean to mark that the current component is an input or output directory text field.
		boolean inputOrOutputDirectory = false;
		//used to quicken up the exclusion of attributes that shouldn't be added.
		boolean skipAttribute = false;
		//index of the current tab in the configuration lists.
		int tabIndex = 0;
		//used to set the expected attributes and values of the current tag block.
		int listIndex = 0;
		//used to temporarily hold indexes to increase readability.
		int tempIndex = -1;
		//used to temporarily hold spaces to increase readability.
		int space = 0;
		//used to temporarily hold icon dimensions to increase readability.
		int iconDim = 0;
		
		//temporary place holder to set text according to the given split statement
		String textSpaceText = null;
		//the name of the attribute required (or not) by the current tag block.
		String attributeName = null;
		//array that hold possible options for the current attribute.
		String[] options = null;
		//temporary place holder for the current attribute node.
		Node attributeNode = null;
		//The node map holding the attributes currently being looked at.
		NamedNodeMap attributeNodeMap = tagBlockNode.getAttributes();
		//temporary place to hold initialized JLabel.
		JLabel tempJLabel = null;
		//temporary place to hold initialized JComboBox.
		JComboBox tempJComboBox = null;
		//temporary place to hold initialized CustomTextSpace. This is either the text field or the text area
		//where the user inputs initial text.
		CustomTextSpace customTextSpace = null;
		//temporary place to hold initialized JButton. This is often the browse button.
		JButton tempJButton = null;
		//the scaled image to be drawn in the paintChildren method.
		BufferedImage scaledImage = null;
		//holds the list of allowed attributes for the given tag.
		ArrayList<String> configAttributeNames = new ArrayList<String>();
		//holds the list of possible values for the allowed tags.
		ArrayList<String> configAttributeValues = new ArrayList<String>();
		
		//setting the type of layout for the component to be FlowLayout, which is useful to applying a gap between the
		//top vertical and horizontal border of the components.
		setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
		
		//retrieves the index of the tab and the index of the tag within that tab.
		tabIndex = GlobalEventManager.myConfigLoader.getTabList().indexOf(tabName);
		// Tab and tag indices select the matching entries in the parallel config lists for icons,
		// attribute names and attribute values.
		// A "run_" tag with no config entry of its own takes the generic "run" entry.
		listIndex = GlobalEventManager.myConfigLoader.getNameIndex(tabIndex, tagBlockNode.getNodeName());
		
		//initializes the TagBlock's icon to point to the type-of-sciptTag's icon type.
		icon = new ImageIcon(GlobalEventManager.myConfigLoader.getIconNameLists().get(tabIndex).get(listIndex)
						     + GlobalEventManager.ICON_TYPE);
		
		//if this tag block is not contained by split tab, add a label containing the tag blocks name followed with a
		//colon.
		if(!split) {
			tempJLabel = new JLabel(GlobalEventManager.copyStringReplace(name, '_', ' ') + ":");
			tempJLabel.setFont(TAG_BLOCK_TITLE_FONT);
			add(tempJLabel);
		}
		
		//this for loop goes through the nodeMap of the current tag node, stores the current attribute names and values.
		for(int counter = 0; counter < attributeNodeMap.getLength(); counter++) {
			attributeNode = attributeNodeMap.item(counter);
			attributeNames.add(attributeNode.getNodeName());
			attributeValues.add(attributeNode.getNodeValue());
		}
		
		//retrieves the list of allowable attributes for the current tab and tag node name.
		configAttributeNames = GlobalEventManager.myConfigLoader.getAttributeNameLists().get(tabIndex).get(listIndex);
		//retrieve the attribute values corresponding the the allowable attributes for the current configuration.
		configAttributeValues = GlobalEventManager.myConfigLoader.getAttributeValueLists().get(tabIndex).get(listIndex);

		// Attributes on the node that the config does not list only raise a warning dialog and a
		// log line; they are kept in attributeNames and never get a component.
		for(int i = 0; i < attributeNames.size(); i++) {
			
			String name = attributeNames.get(i);
			
			if(!configAttributeNames.contains(name)) {
				// Constructing the warning dialog
				String message = "Warning: The tag \""+name+"\" is no longer supported.\n";
				message += "Please use a tag that is currently supported.";
				String title = tabName+"--> "+tagBlockNode.getNodeName()+" Tag Warning";

				JOptionPane.showMessageDialog(null, message, title, JOptionPane.WARNING_MESSAGE);
				logger.warn("Encountered unsupported tag \""+name+"\" under the " + tabName + " Tab, in the "+tagBlockNode.getNodeName()+" script tag.");
			}
			
		}
		
		for(int counter = 0; counter < configAttributeNames.size(); counter++) {
			//initializes the attribute name of the expected attributes for the current tag and tab name.
			attributeName = configAttributeNames.get(counter);
			
			//if the current tag block is contained by split tab, searches the list of blocked attributes, if the
			//current attribute one of them, skip the adding of unwanted componenets.
			if(split && !attributeName.equals(name)) {
				// A split block shows only the attribute whose name equals the block's name.
				continue;
			}
			else {
				// For non-split blocks whose name is in SPLIT_TAG_BLOCKS, the attributes listed
				// for that entry are left out, because split blocks show them.
				for(int loopCounter = 0; loopCounter < GlobalEventManager.SPLIT_TAG_BLOCKS.length; loopCounter++) {
					if(GlobalEventManager.SPLIT_TAG_BLOCKS[loopCounter].equals(name)) {
						for(int loopLoopCounter = 0;
								loopLoopCounter < GlobalEventManager.SPLIT_TAG_BLOCKS_ATTRIBUTES[loopCounter].length;
								loopLoopCounter++) {
							if(attributeName.equals(GlobalEventManager.SPLIT_TAG_BLOCKS_ATTRIBUTES[
									loopCounter][loopLoopCounter])) {
								skipAttribute = true;
							}
						}
					}
				}

				if(skipAttribute) {
					// Reset before continuing, as the flag is shared across loop iterations.
					skipAttribute = false;
					continue;
				}
				
				else {
					boolean isAnException = false;
					
					for(int exceptionCounter = 0;
						exceptionCounter < GlobalEventManager.LINK_BUTTON_EXCEPTION_LIST.length;
						exceptionCounter ++) {
						if(name.equals(GlobalEventManager.LINK_BUTTON_EXCEPTION_LIST[exceptionCounter])) {
							isAnException = true;
						}
					}
					
					// Directory fields on the link tabs, and every field of a tag in the exception
					// list, start hidden; the link button shows them later.
					inputOrOutputDirectory =
							((attributeName.equals(GlobalEventManager.INPUT_DIRECTORY_ATTRIBUTE) ||
							 attributeName.equals(GlobalEventManager.OUTPUT_DIRECTORY_ATTRIBUTE))  &&
							(tabName.equals(GlobalEventManager.LINK_BUTTON_TAB_NAME) ||
							 tabName.equals(GlobalEventManager.LINK_BUTTON_TAB_NAME_GEN))) || isAnException;
					
					//add a corresponding JLabel to the attribute name.
					tempJLabel = new JLabel(attributeName);
					tempJLabel.setFont(TAG_BLOCK_ATTRIBUTE_FONT);
					add(tempJLabel);
					//if the current component is an input or output directory text area, make sure that it is not
					//visible, in case the current tab has output drive links.
					if(inputOrOutputDirectory)
						tempJLabel.setVisible(false);
					
					//splits up the possible values for the current attribute in case there is more than one option.
					options = configAttributeValues.get(counter).split("\\s*\\|\\s*");
					//if there is more than one option, constructs a JComboBox with the possible options.
					if(options != null && options.length > 1) {
						boolean noValue = true;
						//initializes the JComboBox with the possible options retrieved in options.
						tempJComboBox = new JComboBox(options);
						//for each item of the JCombobox, if it matches that of the value of the current attribute
						//in the tag node, sets the current index of the combo box to the found index.
						for(int loopCounter = 0; loopCounter < tempJComboBox.getItemCount(); loopCounter++) {
							//check whether the current attribute name has been found in the tag node.
							if(attributeNames.indexOf(configAttributeNames.get(counter)) >= 0)
								//check whether the current possible option matches that of the the values defined in
								//the tag node.
								if(((String) tempJComboBox.getItemAt(loopCounter)).equalsIgnoreCase(
										attributeValues.get(attributeNames.indexOf(
												configAttributeNames.get(counter))))) {
									noValue = false;
									tempJComboBox.setSelectedIndex(loopCounter);
									break;
								}
						}
						
						//if there was no match found, the attribute was either missing from tagBlockNode or its value
						//matches none of the options; selects the first index.
						if(noValue)
							tempJComboBox.setSelectedIndex(0);
						
						//adds the JComboBox to the JPanel TagBlock.
						add(tempJComboBox);
					}
					
					//if the current attribute value only has one possible option, adds a corresponding JTextfield and a
					// special button if it has one.
					else {
						//checks that the options of the current attribute equals to one of the special file or
						//directory options, or it is the "path" attribute of a "run-" tag.
						if(configAttributeValues.get(counter).equals(GlobalEventManager.FILE)  ||
						   configAttributeValues.get(counter).equals(GlobalEventManager.DIRECTORY) ||
						   (name.contains("run-") && configAttributeNames.get(counter).equals("path"))) {
							//creates a button showing the browse button text, and sets the ActionListener of the
							//button to be handled by this class.
							tempJButton = new JButton(GlobalEventManager.BROWSE_BUTTON_TEXT);
							tempJButton.addActionListener(this);
							add(tempJButton);
							//if the tab is the links tab and/or the current attribute is the input directory or output
							//directory, sets the component to not be visible.
							if(inputOrOutputDirectory)
								tempJButton.setVisible(false);
						}
						
						//if the tag name is of paragraph-comment-tag, and the attribute is the "comment" parameter,
						//then create a text area instead.
						if(name.equals(GlobalEventManager.PARAGRAPH_COMMENT_NAME) &&
								attributeName.equals(GlobalEventManager.COMMENT_PARAMETER)) {
							customTextSpace = new CustomJTextArea();
						}
						//otherwise create a single line text input.
						else
							customTextSpace = new CustomJTextField();
						
						//if the current component is an input or output directory text area, make sure that it is not
						//visible, in case the current tab has output drive links.
						if(inputOrOutputDirectory)
							customTextSpace.setVisible(false);
						
						//adds the current CustomTextSpace
						add((Component) customTextSpace);
						
						//if this tag block was loaded from file or the tag name starts with "run_",
						//retrieve the text from tagBlockNode if found.
						if(isLoadedFromFile || name.startsWith("run_")) {
							//finds the index of the current attribute found from the set of attributes parsed earlier
							tempIndex = attributeNames.indexOf(configAttributeNames.get(counter));
							
							//if the current attribute was found, retrieve the corresponding value.
							if(tempIndex >= 0)
								textSpaceText = attributeValues.get(tempIndex);
							//otherwise, the value is blank.
							else
								textSpaceText = new String("");
							
							//if the component is a CustomJTextArea, then replace its "\\n"s with "\n".
							if(customTextSpace instanceof CustomJTextArea)
								textSpaceText = textSpaceText.replaceAll("\\\\n", "\n");
							
							//sets the text that is either blank, or a valid string for the current figure.
							customTextSpace.setText(textSpaceText);
						}
						
						//calculate the size of the current component.
						customTextSpace.calculateTextFieldSize();
					}
				}
			}
		}
		
		//adds the close button to the TagBlock.
		add(new CloseButton());
		//calculate the size of the TagBlock after the components have been added.
		calculateSize();
		//the following code sets an icon space whose side is the TagBlock's height minus VGAP, at most 24.
		space = (int) getPreferredSize().getHeight();
		// The icon square is the block height minus VGAP, capped at 24 pixels; e.g. a 40-pixel
		// block gives 35, capped to 24.
		iconDim = space - VGAP;
		if(iconDim > GlobalEventManager.ICON_DIM)
			iconDim = GlobalEventManager.ICON_DIM;
		
		iconSpacePanel = new JPanel();
		iconSpacePanel.setPreferredSize(new Dimension(iconDim, iconDim));
		iconSpacePanel.setOpaque(false);
		
		scaledImage = new BufferedImage(iconDim, iconDim, BufferedImage.TYPE_INT_ARGB);
		
		// Draw the full icon image into the square buffer so later painting uses the scaled copy;
		// e.g. a 32x32 icon on a 29-pixel-high block becomes 24x24, since 29 - VGAP = 24.
		scaledImage.getGraphics().drawImage(icon.getImage(), 0, 0, iconDim, iconDim, null);
		
		icon.setImage(scaledImage);
		
		// Index 0 matters: paintChildren starts its loop at 1 and paints the icon itself at
		// (ICON_HVGAP, ICON_HVGAP), so the first child must be this empty icon placeholder.
		add(iconSpacePanel, 0);
		
		//adds the link button to links and general tab links associate to storage drive directories.
		addLinkButton();
		
		//calculate the TagBlock's size again.
		calculateSize();
	}

	/**
	 * Creates an XML node from the name and tabName parameter. 
	 * 
	 * @param name The node name
	 * @param tabName The name of the tab in which the node is contained
	 * 
	 * @return Node
	 */
	public static Node makeTagBlockNode(String name, String tabName) {
		//the index of the tab in the configuration
		int nameListIndex = 0;
		//the index of the script tag required by the configuration file
		int nameIndex = 0;
		//the list of attributes (in the correct order) to be included in the current tag block.
		ArrayList<String> attributeNames = null;
		//used to setup the script XML file
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder = null;
		Document document = null;

		Element newNode = null;

		// Find the index for the correct configuration
		nameListIndex = GlobalEventManager.myConfigLoader.getTabList().indexOf(tabName);

		// Find the index for the correct node
		nameIndex = GlobalEventManager.myConfigLoader.getNameLists().get(nameListIndex).indexOf(name);
		
		// Creates the script XML file document we will be writing to
		try {
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			document = documentBuilder.newDocument();
		} catch(ParserConfigurationException e) {
			logger.error("Error occurred.", e);
		}
		
		// Creates the new node for the XML file, placing the original name so that it may be written to the XML file
		newNode = document.createElement(name);
	
		//setup the attribute names and values arrays
		attributeNames = GlobalEventManager.myConfigLoader.getAttributeNameLists().get(nameListIndex).get(nameIndex);
		ArrayList<String> attributeValues = GlobalEventManager.myConfigLoader.getAttributeValueLists().get(nameListIndex).get(nameIndex);
		
		// Each attribute starts with its raw config value, so a multi-option attribute holds the
		// whole '|' list until it is edited.
		for(int counter = 0; counter < attributeNames.size(); counter++) {
			newNode.setAttribute(attributeNames.get(counter), attributeValues.get(counter));
		}
		
		return newNode;
	}
	
	/** Sets an attribute's value with the given name if the attribute value exists, including the linked, input and output directory text fields.
	 *  @param attributeName name of the attribute to be set
	 *  @param attributeValue new value of the attribute
	 *  @return always false
	 */
	public boolean setAttributeValue(String attributeName, String attributeValue) {
		Component tempComponent = null;
		JLabel tempJLabel = null;
		for(int counter = 0; counter < getComponentCount(); counter++) {
			tempComponent = getComponent(counter);

			if(tempComponent instanceof JLabel) {
				tempJLabel = (JLabel) tempComponent;
			}
			else if(tempComponent instanceof CustomTextSpace) {
				// Depends on a label coming before every text space, which initialize ensures;
				// unlike the combo branch, there is no null check here.
				if(tempJLabel.getText().equals(attributeName)) {
					((CustomTextSpace) tempComponent).setText(attributeValue);
				}
			}
			else if(tempComponent instanceof JComboBox) {
				if(tempJLabel != null && tempJLabel.getText().equals(attributeName)) {
					for(int loopCounter = 0; loopCounter < ((JComboBox) tempComponent).getItemCount(); loopCounter++) {
						if(((String) ((JComboBox) tempComponent).getItemAt(loopCounter)).equals(attributeValue)) {
							((JComboBox) tempComponent).setSelectedIndex(loopCounter);
							break;
						}
					}
				}
			}
		}
		// The result does not show whether any field matched.
		return false;
	}
	
	/**
	 * Gets this TagBlock's XML Node
	 * 
	 * @return The TagBlock's XML Node
	 */
	public Node getTagBlockNode() {
		return tagBlockNode;
	}
	
	/**
	 * Returns the TagBlock's name.
	 * 
	 * @return The name of the TagBlock
	 */
	@Override
	public String getName() {
		return name;
	}
	
	/**
	 * Returns the TagBlock's parent panel index.
	 * 
	 * @return The parent panel index of the TagBlock
	 */
	public int getParentIndex() {
		return parentIndex;
	}
	
	/**
	 * Sets the TagBlock's panel index to the given int.
	 */
	public void setParentIndex(int parentIndex) {
		this.parentIndex = parentIndex;
	}

	/**
	 * Returns the text of the directory with the name title.
	 * 
	 * @param directoryString the name title of the directory to be retrieved
	 * 
	 * @return The string of the directory
	 */
	public String getDirectoryText(String directoryString) {
		boolean passedDirectoryLabel = false;
		//temporary place to hold the current component.
		Component tempComponent = null;
		for(int counter = 0; counter < getComponentCount(); counter++) {
			
			tempComponent = getComponent(counter);
			if(tempComponent instanceof JLabel &&
					((JLabel) tempComponent).getText().equals(directoryString))
				passedDirectoryLabel = true;
			
			// Returns the first text space after the matching label; components between, such as a
			// browse button, are passed over.
			if(passedDirectoryLabel && tempComponent instanceof CustomTextSpace)
				return ((CustomTextSpace) tempComponent).getText();
		}
		
		// Null when no label matches or no text space follows it.
		return null;
	}
	
	/**
	 * Look for the directory with the directoryString name and set its text to equal
	 * the given directoryText.
	 * 
	 * @param directoryString
	 * @param directoryText
	 */
	public void setDirectoryText(String directoryString, String directoryText) {
		boolean passedDirectoryLabel = false;
		//temporary place to hold the current component.
		Component tempComponent = null;
		for(int counter = 0; counter < getComponentCount(); counter++) {
			
			tempComponent = getComponent(counter);
			if(tempComponent instanceof JLabel &&
					((JLabel) tempComponent).getText().equals(directoryString))
				passedDirectoryLabel = true;
			
			if(passedDirectoryLabel && tempComponent instanceof CustomTextSpace) {
				((CustomTextSpace) tempComponent).setText(directoryText);
				break;
			}
		}
	}
	
	/**
	 * Removes the TagBlock's CloseButton
	 */
	public void removeButton() {
		// Removing shifts later components down by one, so the one after a removed close button is
		// not checked; each block has only one close button.
		for(int counter = 0; counter < getComponentCount(); counter++) {
			if(getComponent(counter) instanceof CloseButton)
				remove(getComponent(counter));
		}
		
		calculateSize();
	}
	
	/**
	 * Add a link button to TagBlock which defines specific link labels/boxes for the use of linking input and output
	 * directories.
	 */
	private void addLinkButton() {
		//the type of component to look for.
		String string = null;
		//a temporary place to hold the scanned component
		Component tempComponent = null;
		//the link button to add
		LinkButton linkButton = null;
		//boolean to mark that the current tag node is in the exception.
		boolean isAnException = false;

		for(int exceptionCounter = 0; exceptionCounter < GlobalEventManager.LINK_BUTTON_EXCEPTION_LIST.length;
				exceptionCounter ++) {
			if(name.equals(GlobalEventManager.LINK_BUTTON_EXCEPTION_LIST[exceptionCounter]))
				isAnException = true;
		}
		
		//if the current tag block is not one of the special tabs, return.
		if(!(tabName.equals(GlobalEventManager.LINK_BUTTON_TAB_NAME) ||
				tabName.equals(GlobalEventManager.LINK_BUTTON_TAB_NAME_GEN) || isAnException))
			return;
		
		//for each component, retrieve the string if the current component is a JLabel; when the string matches that
		//of the input or output directory attribute text, add the link button
		for(int counter = 0; counter < getComponentCount(); counter++) {
			tempComponent = getComponent(counter);

			if(tempComponent instanceof JLabel) {
				string = ((JLabel) tempComponent).getText();
				if(string.equals(GlobalEventManager.INPUT_DIRECTORY_ATTRIBUTE) ||
				   string.equals(GlobalEventManager.OUTPUT_DIRECTORY_ATTRIBUTE)) {
					linkButton = new LinkButton();
					linkButton.addActionListener(this);
					// Inserted at index 2, after the icon placeholder (0) and the title label (1)
					// of a non-split block, so the link button sits right before the attribute
					// fields.
					add(linkButton, 2);
					// Only one link button is added per block, even when both the input and output
					// directory labels are present.
					return;
				}
			}
		}
	}

	/**
	 * To be used in conjunction with the links tab link button. If the current tag block holds the at least one
	 * directory (input or output), search for the said label and its corresponding components and set
	 * their visibility.
	 *  
	 * @param inputTrueOutputFalse boolean to mark whether the toggled directory is an input
	 * @param isVisible			   whether the directory is to be made visible or  invisible
	 */
	private void setDirectoryVisible(boolean inputTrueOutputFalse, boolean isVisible) {
		//index of the directory attribute found in the current TagBlock
		int counter = 0;
		//the last component of the directory bloc
		int finalIndex = 0;
		//input directory/output directory found in the current TagBlock, according to inputTrueOutputFalse
		String directoryString = null;
		//temporarily holds component found to be toggled.
		Component tempComponent = null;
		
		//if inputTrueOutputFalse is true, look for the input directory attribute text within the TagBlock.
		if(inputTrueOutputFalse)
			directoryString = GlobalEventManager.INPUT_DIRECTORY_ATTRIBUTE;
		//otherwise do the same but for the output directory text.
		else
			directoryString = GlobalEventManager.OUTPUT_DIRECTORY_ATTRIBUTE;
	
		//first for loop, search for the directory attribute label corresponding to directoryString and set its
		//visibility.
		for(counter = 0; counter < getComponentCount(); counter++) {
			tempComponent = getComponent(counter);
			if(tempComponent instanceof JLabel &&
					((JLabel) tempComponent).getText().equals(directoryString)) {
				tempComponent.setVisible(isVisible);
				break;
			}	
		}
		//sets the components following the label (except labels and link buttons) to be visible or invisible,
		//when isVisible is true or false respectively.
		finalIndex = counter + 3;
		if(finalIndex > getComponentCount())
			return;
		// The loop starts at the label itself, which the instanceof check skips; link buttons in
		// the range are also left as they are.
		for(; counter < finalIndex; counter++) {
			tempComponent = getComponent(counter);
			if((tempComponent instanceof JLabel) || (tempComponent instanceof LinkButton)) {
				continue;
			}
			else
				getComponent(counter).setVisible(isVisible);
		}
		
		calculateSize();
		this.repaint();
	}
		
	/**
	 * Calculates the current size of the TagBlock.
	 */
	public void calculateSize() {
		//used to temporarily hold the new width and height of the component.
		int width = HGAP;
		int height = 0;
		//temporary place holder for the size of a given component.
		Dimension size = null;
		//Temporary place holder to hold components.
		Component tempComponent = null;
		
		//for each component in the TagBlock, fetch the preferred size for all visible components, and increment the
		//width in respect to the horizontal gap and size of the components. Also obtain max height across all
		//components.
		for(int counter = 0; counter < getComponentCount(); counter++) {
			tempComponent = getComponent(counter);
			
			if(tempComponent.isVisible()) {
				size = tempComponent.getPreferredSize();
				
				// Width is HGAP plus, for each visible child, its width plus HGAP; e.g. children
				// 50 and 30 wide give 5+55+35 = 95.
				width += (int) (size.getWidth() + HGAP);
				if((int) size.getHeight() > height)
					height = (int) size.getHeight();
			}
		}
		//Adds the top and bottom gaps.
		height += 2*VGAP;
		
		//sets the component's final size.
		size = new Dimension(width, height);
		setPreferredSize(size);
		setSize(size);
		validate();
		
		// The parent is resized only once the block is in a container, since it has none during
		// construction.
		if(getParent() != null) {
			calculateParentSize();
			getParent().validate();
		}
	}
	
	/**
	 * Calculates the new size of the parent JPanel.
	 */
	public void calculateParentSize() {
		//used to temporarily hold the new width and height of the parent component.
		int width = 0;
		// Parent height is PAD_HEIGHT plus the heights of the visible children stacked together;
		// its width is the widest child.
		int height = PAD_HEIGHT;
		//temporary place holder for size of a given component.
		Dimension size = null;
		
		//for each visible component in the parent, take the largest preferred width and add up the preferred
		//heights.
		for(int counter = 0; counter < getParent().getComponentCount(); counter++) {
			if(getParent().getComponent(counter).isVisible()) {
				if(getParent().getComponent(counter).getPreferredSize().getWidth() > width)
					width = (int) getParent().getComponent(counter).getPreferredSize().getWidth();
				height += (int) getParent().getComponent(counter).getPreferredSize().getHeight();
			}
		}
		
		//adjusts the size of the parent component.
		size = new Dimension(width, height);
		getParent().setPreferredSize(size);
		getParent().setSize(size);
		
		//if this is the last tag block, scroll the selected tab to the bottom.
		if(this == getParent().getComponent(getParent().getComponentCount() - 1)) {
			JScrollPane tempScrollPane = (JScrollPane) 
					GlobalEventManager.tabbedPane.getComponent(GlobalEventManager.tabbedPane.getSelectedIndex());
			JScrollBar verticalScrollBar = tempScrollPane.getVerticalScrollBar();
			verticalScrollBar.setValue(verticalScrollBar.getMaximum());
		}
	}

	/**
	 * Invoked when TagBlock's browse button or link button is clicked.
	 * 
	 * @param e
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if((e.getSource() instanceof JButton) && !(e.getSource() instanceof LinkButton)) {
			//if the text on the button is "browse", do something.
			if(((JButton) e.getSource()).getText() != null &&
					((JButton) e.getSource()).getText().equals(
							GlobalEventManager.BROWSE_BUTTON_TEXT)) {
				//index of the pressed button in its container
				int buttonIndex = -1;
				//temporarily holds the current container
				Container container = ((JButton) e.getSource()).getParent();
				String aOrAn = null;
				String attributeName = null;
				//temporarily holds the JLabel to get the title of the file search dialog.
				JLabel tempJLabel = null;
				//Initializes the file chooser
				JFileChooser chooser = new JFileChooser(GlobalEventManager.workDir);
				chooser.setMultiSelectionEnabled(false);
				
				for(int counter = 0; counter < container.getComponentCount(); counter++) {
					if(container.getComponent(counter) == e.getSource()) {
						buttonIndex = counter;
						break;
					}
				}
				
				// The label that names the button's attribute is the last JLabel before the
				// button, so each later label overwrites the earlier ones.
				for(int counter = 0; counter < buttonIndex; counter++) {
					if(container.getComponent(counter) instanceof JLabel)
						tempJLabel = (JLabel) container.getComponent(counter);
				}
				// Throws if no label comes before the button; initialize always adds the attribute
				// label before its browse button.
				attributeName = tempJLabel.getText();
				
				//sets aOrAn based on whether attributeName ends with an 's', and whether it starts with 'a', 'e', 'i',
				//'o' or 'u', or none of the above, in order to display "Select a/an/" + "attributeName" as a title.
				if(attributeName.toLowerCase().charAt(attributeName.length()-1) == 's')
					aOrAn = new String("");
				else {
					switch(attributeName.toLowerCase().charAt(0)) {
						case 'a':
						case 'e':
						case 'i':
						case 'o':
						case 'u':
							aOrAn = new String("an ");
							break;
						default:
							aOrAn = new String("a ");
							break;
					}
				}
				chooser.setDialogTitle("Select " + aOrAn + tempJLabel.getText());
				chooser.setApproveButtonText("Select");
				
				//the following operations enable for the queries on the tag block's corresponding tab index, 
				//tag block (or node name) index, and options left for the given attribute.
				int index1 = GlobalEventManager.myConfigLoader.getTabList().indexOf(tabName);
				// A "run_" tag with no own entry takes the "run" entry, as in initialize.
				int index2 = GlobalEventManager.myConfigLoader.getNameIndex(index1, tagBlockNode.getNodeName());
				int index3 = GlobalEventManager.myConfigLoader.getAttributeNameLists().get(index1).get(index2).indexOf(attributeName);
				String chooserType = GlobalEventManager.myConfigLoader.getAttributeValueLists().get(index1).get(index2).get(index3);
				if(chooserType.equalsIgnoreCase(GlobalEventManager.DIRECTORY)) {
					chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				}
				else {
					chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				}
				
				
				//preselects the last used file in the file chooser.
				chooser.setSelectedFile(GlobalEventManager.lastUsedFile);

				//displays the file chooser.
				int returnVal = chooser.showOpenDialog(this);

				//if a file selected, store that file as lastUsedFile, and displays its file path in the text area.
				if(returnVal == JFileChooser.APPROVE_OPTION) {
					File selectedFile = chooser.getSelectedFile();
					GlobalEventManager.lastUsedFile = selectedFile;
					((CustomJTextField) container.getComponent(buttonIndex+1)).setText(selectedFile.getPath());
					// The chosen file also becomes the starting folder for the next chooser, even
					// when it is a file and not a directory.
					GlobalEventManager.workDir = chooser.getSelectedFile();

				}

				//otherwise pop up a dialog saying "Nothing was selected".
				else {
					JOptionPane.showMessageDialog(this,
							"Nothing was selected", "Script Runner", JOptionPane.WARNING_MESSAGE);
				}

				return;
			}
		}
		else if(e.getSource() instanceof LinkButton) {
			//checks whether the collapse button is shown on the current directory, if it is, collapse the input and
			//output directories of the current TagBlock, otherwise expand them.
			LinkButton tempLinkButton = (LinkButton) e.getSource();
			boolean visible = tempLinkButton.getCollapseFalseExpandTrue();

			// Output is toggled before input; both get the same visibility, taken from the link
			// button's current state.
			setDirectoryVisible(false, visible);
			setDirectoryVisible(true, visible);
			
			return;
		}
	}

	/**
	 * Override the JComponent paintComponent method to paint the tag block's rounded border and gradient
	 * background.
	 * 
	 * @param g
	 */
	@Override
	public void paintComponent(Graphics g) {
		RenderingHints renderingHints =
			new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Graphics2D graphics = (Graphics2D) g;
		graphics.setRenderingHints(renderingHints);
		
		//draws the final rounded rectangle over the entire bounds of itself.
		graphics.setColor(STROKE_COLOR);
		// The stroke colour fills the whole rounded area; the gradient fill drawn after it is 1
		// pixel smaller on each side, leaving a 1-pixel border.
		graphics.fillRoundRect(
				0,
				0,
				(int) getSize().getWidth(),
				(int) getSize().getHeight(),
				ARC_WIDTH,
				ARC_HEIGHT);
		
		//sets the paint to be a gradiant paint
		graphics.setPaint(new GradientPaint(
				new Point((int) getSize().getWidth()/2, 0),
				BEGINNING_COLOR,
				new Point((int) getSize().getWidth()/2,
						  (int) getSize().getHeight()),
				ENDING_COLOR));
		
		//fills up the gradient paint
		graphics.fillRoundRect(
				1,
				1,
				(int) getSize().getWidth() - 2,
				(int) getSize().getHeight() - 2,
				ARC_WIDTH,
				ARC_HEIGHT);
	}
	
	/**
	 * Override the JComponent paintChildren method to accomodate for the lack of transperancy leading to components
	 * ignoring the paintComponent's paint functionality while processing the paintChildren method.
	 * 
	 * @param g
	 */
	@Override
	public void paintChildren(Graphics g) {
		BufferedImage componentImage = null;
		Component component = null;
		Graphics2D g2 = (Graphics2D) g;
		
		//used to hold the width and height respectively of the component
		int componentWidth =  0;
		int componentHeight = 0;
		
		//paints the retrieved scaled icon to the fixed size space computed in the initialize method of TagBlock
		icon.paintIcon(null, g2, ICON_HVGAP, ICON_HVGAP);
		
		//paints the rest of the components
		for(int counter = 1; counter < getComponentCount(); counter++) {
			component = getComponent(counter);
			if(component.isVisible()) {
				componentWidth = (int) component.getSize().getWidth();
				componentHeight = (int) component.getSize().getHeight(); 
				// Zero-size components are skipped because a BufferedImage needs a positive width
				// and height.
				if(componentWidth > 0 && componentHeight > 0) {
					componentImage = new BufferedImage(
							componentWidth,
							componentHeight,
							BufferedImage.TYPE_INT_ARGB);
					// Each child is drawn into its own image at its own position, so it is painted
					// over the gradient background.
					component.paint(componentImage.getGraphics());
					g2.drawImage(
							componentImage,
							(int) component.getLocation().getX(),
							(int) component.getLocation().getY(),
							null);
				}
			}
		}
	}
	
	/**
	 * Renders the TagBlock and its children into an image of its current size.
	 */
	public BufferedImage getComponentImage() {
		BufferedImage componentImage =
			new BufferedImage((int) getSize().getWidth(),
					  		  (int) getSize().getHeight(),
					  		  BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = (Graphics2D) componentImage.getGraphics();
		
		// Background first, then children, matching the Swing paint order.
		paintComponent(g);
		paintChildren(g);
		
		return componentImage;
		
	}
}
