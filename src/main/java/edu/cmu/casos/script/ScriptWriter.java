package edu.cmu.casos.script;

import java.awt.Color;
import java.awt.Point;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * ScriptWriter contains the method that creates the xml script file.
 *
 */
public class ScriptWriter {

	//Logger
	private final static Logger logger = Logger.getLogger(ScriptWriter.class);

	//Variable that tells window manager how much to bring into view from a highlighted item.
	private final static int VIEW_POSITION_BUFFER = 15;

	//Indicates whether or not the user wants to ignore all warnings.
	private static boolean ignoreAll = false;

	//Indicates whether or not the user wants to highlight all warnings.
	private static boolean highlightAll = false;

	//Options for warning message dialog boxes.
	private static String[] options = {"Yes", "No", "Yes, Ignore All Warnings", "No, Highlight All Warnings"};

	/**
	 * SAVE_SCRIPT writes the xml tags into a new file.
	 * This file will be a file specific to whichever file
	 * was opened by the user; it can be saved over the
	 * openScript file if desired.
	 * @param fileName - Name of the file to be wrote to.
	 * @return Returns true if user got through file without issues.
	 */
	public static boolean writeScript(String fileName, boolean runningScript){
		//Index into the split tag blocks array.
		int splitTagBlocksIndex = -1;

		// Any false return means the script was not written in full. On those paths the selected tab
		// and the scroll positions are left as the checks moved them.
		JPanel tempPanel = null;
		TagBlock tempTagBlock = null;
		//Save original tab index.
		int originalTabIndex = GlobalEventManager.tabbedPane.getSelectedIndex();
		//Array of view positions to reset upon exit.
		ArrayList<Point> originalViewPositions = new ArrayList<Point>();
		//In Java XML the file hierarchy is so deep we require two levels of nodes.
		Element rootElementChildChild = null;
		//Third level.
		Element rootElementChildChildChild = null;
		//Java XML
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder = null;
		try{
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
		}
		catch(ParserConfigurationException e){
			logger.error("Error occurred.", e);
		}
		//Create a new blank XML document.
		Document document = documentBuilder.newDocument();
		//Initialize root element.
		Element rootElement = document.createElement(GlobalEventManager.ROOT_NAME);
		document.appendChild(rootElement);
		//Initialize root element child.
		Element rootElementChild = document.createElement(GlobalEventManager.ROOT_CHILD);
		rootElement.appendChild(rootElementChild);

		//Whether or not to force user to correct file path errors.
		ignoreAll = false;
		//Whether or not to highlight all fields that have tag errors.
		highlightAll = false;

		// Tab titles become element names under the root child, so each title must be a legal XML
		// name. The parameters tab instead becomes a settings element directly under the root.
		for(int counter = 0; counter < GlobalEventManager.tabbedPane.getTabCount(); counter++){
			//Save the view position of each tabbed pane.
			originalViewPositions.add(((JScrollPane)GlobalEventManager.tabbedPane.getComponent(counter)).getViewport().getViewPosition());
			//Parameters is a list of settings, not tags.
			if(GlobalEventManager.tabbedPane.getTitleAt(counter).equals(GlobalEventManager.PARAMETERS_TAB_NAME)){
				//Parameters needs to look different in the Java XML because it is a list of attributes and not tags.
				rootElementChildChild = document.createElement(GlobalEventManager.SETTINGS_NODE);
				rootElement.appendChild(rootElementChildChild);
			}
			else{
				rootElementChildChild = document.createElement(GlobalEventManager.tabbedPane.getTitleAt(counter));
				//Root element's child - important for indenting.
				rootElementChild.appendChild(rootElementChildChild);
			}
			// Each tab is assumed to be a JScrollPane whose view is a JPanel of tag blocks.
			tempPanel = (JPanel)(((JScrollPane)GlobalEventManager.tabbedPane.getComponent(counter)).getViewport().getView());
			for(int loopCounter = 0; loopCounter < tempPanel.getComponentCount(); loopCounter++){
				//If the component is a TagBlock.
				if(tempPanel.getComponent(loopCounter) instanceof TagBlock){
					boolean breakFlag = false;
					splitTagBlocksIndex = -1;
					tempTagBlock = (TagBlock) tempPanel.getComponent(loopCounter);
					String name = tempTagBlock.getName();

					//This block of if statements corrects a possible error buried inside the Parameters settings file.
					//If name is equivalent to the node name then everything is right with the world.
					if(name.equals(tempTagBlock.getTagBlockNode().getNodeName())){
						//If the 'Name' attribute contains 'run_' or 'run-' then the 'Node Name' attribute should be 'run' instead.
						if(name.contains("run-") || name.contains("run_")){
							// For example, "run-2" or "my_run_x" is written as element "run".
							name = "run";
						}
						//Create node with the specified node name.
						rootElementChildChildChild = document.createElement(name);
						//Appending.
						rootElementChildChild.appendChild(rootElementChildChildChild);

						//Add the attributes of the node.
						if(!addAttributes(runningScript, counter, rootElementChildChild, rootElementChildChildChild, tempTagBlock)){
							return false;
						}

						//Look for possible split tag blocks!
						//I.E. Tag blocks with the same "Node Name" attributes that belong under one element.
						for(int loopLoopCounter = 0; loopLoopCounter < GlobalEventManager.SPLIT_TAG_BLOCKS.length; loopLoopCounter++){
							// The first matching entry in SPLIT_TAG_BLOCKS decides which
							// attribute-name list is used.
							if(GlobalEventManager.SPLIT_TAG_BLOCKS[loopLoopCounter].equals(tempTagBlock.getTagBlockNode().getNodeName())){
								splitTagBlocksIndex = loopLoopCounter;
								break;
							}
						}
						//If a split tag block was found, search through the other tag blocks looking for the split tag blocks.
						if(splitTagBlocksIndex >= 0){
							// This scans every tag block on the panel. Each block whose name is
							// listed merges its attributes into the same element, and later blocks
							// overwrite attributes that share a name.
							for(int loopLoopCounter = 0; loopLoopCounter < tempPanel.getComponentCount() && breakFlag != true; loopLoopCounter++){
								if(tempPanel.getComponent(loopLoopCounter) instanceof TagBlock){
									tempTagBlock = (TagBlock) tempPanel.getComponent(loopLoopCounter);
									name = tempTagBlock.getName();
									//Check to see if the tag matches any tag in the split tag blocks array.
									for(int loopLoopLoopCounter = 0; loopLoopLoopCounter < GlobalEventManager.SPLIT_TAG_BLOCKS_ATTRIBUTES[splitTagBlocksIndex].length; loopLoopLoopCounter++){
										if(name.equals(GlobalEventManager.SPLIT_TAG_BLOCKS_ATTRIBUTES[splitTagBlocksIndex][loopLoopLoopCounter])){
											//Found match. Add attributes.
											if(!addAttributes(runningScript, counter, rootElementChildChild, rootElementChildChildChild, tempTagBlock)){
												return false;
											}
										}
									}
								}
							}
							//Correct error in parameters.
							if(GlobalEventManager.tabbedPane.getTitleAt(counter).equals(GlobalEventManager.PARAMETERS_TAB_NAME) && rootElementChildChildChild.getNodeName().equals(GlobalEventManager.SETTINGS_NODE_CHILD)){
								// This comparison runs only after all split blocks have
								// contributed their attributes to the element.
								if(rootElementChildChildChild.getAttribute("tempWorkspace").equals(rootElementChildChildChild.getAttribute("textDirectory"))){
									GlobalEventManager.displayError(GlobalEventManager.scriptRunner, "Error: The tempWorkspace attribute cannot be the same as the textDirectory attribute in the Automap tag.");
									return false;
								}
							}
						}
					}
				}
			}
		}

		// Highlight-all lets validation continue marking every bad field, then aborts before the
		// file is created.
		if(highlightAll == true){
			return false;
		}

		//Clears or creates the file.
		try{
			// createNewFile never truncates an existing file. The stream below is what clears
			// the old content.
			new File(fileName).createNewFile();
		}
		catch(IOException e){
			logger.error("Error occurred.", e);
		}

		//Open the file to be written to.
		PrintWriter ScriptFilePrintWriter = null;
		try{
			ScriptFilePrintWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileName), "ISO-8859-1"));
		}
		catch(IOException e){
			logger.error("Error occurred.", e);
			return false;
		}

		//Transform the document into an xml file.
		DOMSource domSource = new DOMSource(document);
		StreamResult streamResult = new StreamResult(ScriptFilePrintWriter);
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		/////Java XML API. Transforming the document into a file.
		Transformer transformer = null;
		try{
			transformer = transformerFactory.newTransformer();
		}
		catch(TransformerConfigurationException e){
			logger.error("Error occurred.", e);
		}
		// INDENT puts each element on its own line.
		transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		try{
			transformer.transform(domSource, streamResult);
		}
		catch(TransformerException e){
			logger.error("Error occurred.", e);
			ScriptFilePrintWriter.close();
			return false;
		}
		ScriptFilePrintWriter.close();

		//Reset view positions.
		for(int counter = 0; counter < GlobalEventManager.tabbedPane.getTabCount(); counter++){
			((JScrollPane)GlobalEventManager.tabbedPane.getComponent(counter)).getViewport().setViewPosition(originalViewPositions.get(counter));
		}
		//Reset the original tab to be selected.
		GlobalEventManager.tabbedPane.setSelectedIndex(originalTabIndex);

		return true;
	}

	/**
	 * This is a helper function for reducing redundant code
	 * in writeScript(). It adds the attributes for a given
	 * tag block tag to the file.
	 * @param runningScript
	 * @param counter
	 * @param rootElementChildChild
	 * @param rootElementChildChildChild
	 * @param tempTagBlock
	 * @return
	 */
	private static boolean addAttributes(boolean runningScript, int counter, Element rootElementChildChild, Element rootElementChildChildChild, TagBlock tempTagBlock){
		//Error Checking Booleans
		boolean inputIsValid = false;
		// Components are read in order. A JLabel supplies the attribute name for the combo box or
		// text space after it, so every input must follow its label.
		boolean okayBlank = false;
		boolean visible = true;
		int index1 = -1, index2 = -1, index3 = -1;
		int response = 0;
		String dataType = null;
		String text = null;
		JLabel tempJLabel = null;
		CustomTextSpace tempCustomTextSpace = null;

		ConfigLoader tempConfigLoader = GlobalEventManager.myConfigLoader;

		//Loop through the attributes of the tag block tag.
		for(int loopLoopCounter = 0; loopLoopCounter < tempTagBlock.getComponentCount(); loopLoopCounter++){
			//Get the label for the blocks.
			if(tempTagBlock.getComponent(loopLoopCounter) instanceof JLabel){
				tempJLabel = (JLabel) tempTagBlock.getComponent(loopLoopCounter);
			}
			//Get the attribute name for binary attributes.
			if(tempTagBlock.getComponent(loopLoopCounter) instanceof JComboBox){
				rootElementChildChildChild.setAttribute(tempJLabel.getText(), (String) ((JComboBox) tempTagBlock.getComponent(loopLoopCounter)).getSelectedItem());
			}
			//If the component is an input box, we also want to check for (a) required inputs and (b) correct file inputs.
			if(tempTagBlock.getComponent(loopLoopCounter) instanceof CustomTextSpace){

				tempCustomTextSpace = (CustomTextSpace) tempTagBlock.getComponent(loopLoopCounter);

				visible = tempCustomTextSpace.isVisible();
				//True if the field is either blank or just has white space.
				okayBlank = tempCustomTextSpace.getText().replaceAll("\\s", "").equals("");

				//Get the current tab index (looking for tab name).
				if(GlobalEventManager.tabbedPane.getTitleAt(counter).equals(GlobalEventManager.PARAMETERS_TAB_NAME)){
					// Three indexes walk the config loader's parallel lists: tab, then node name
					// within the tab, then attribute within the node. The data type sits at that
					// same position.
					index1 = tempConfigLoader.getTabList().indexOf(GlobalEventManager.PARAMETERS_TAB_NAME);
				}
				else{
					index1 = tempConfigLoader.getTabList().indexOf(rootElementChildChild.getNodeName());
				}
				//Get the node list index of the tag block.
				index2 = tempConfigLoader.getNameIndex(index1, tempTagBlock.getTagBlockNode().getNodeName());
				//Get the corresponding attribute list.
				index3 = ((ArrayList) ((ArrayList) tempConfigLoader.getAttributeNameLists().get(index1)).get(index2)).indexOf(tempJLabel.getText());
				//Get the current attribute's data type.
				dataType = (String) ((ArrayList) ((ArrayList) tempConfigLoader.getAttributeValueLists().get(index1)).get(index2)).get(index3);

				//If the attribute is an input file or directory:
				//Each file/directory should start with the input or output directory attribute.
				//If not required, that restriction is lifted.
				if(!tempJLabel.getText().equals(GlobalEventManager.INPUT_DIRECTORY_ATTRIBUTE) && !tempJLabel.getText().equals(GlobalEventManager.OUTPUT_DIRECTORY_ATTRIBUTE) && (dataType.equals(GlobalEventManager.FILE) || dataType.equals(GlobalEventManager.DIRECTORY))){
					// For file and directory attributes other than the input and output directory,
					// blank is not accepted, so blank fields still go through the existence check.
					okayBlank = false;
				}

				//Confirm file exists and warn if not.
				if(dataType.equals(GlobalEventManager.FILE) && ignoreAll == false && visible && !okayBlank){
					//It is important to select the tab.
					GlobalEventManager.tabbedPane.setSelectedIndex(counter);
					//Important.
					GlobalEventManager.tabbedPane.validate();
					//Check if the component is a valid file.
					inputIsValid = (new File(tempCustomTextSpace.getText())).isFile();
					if(inputIsValid == false){
						//Highlight the error.
						highlightCutomJTextField(tempCustomTextSpace, counter);
						//Warn user and inform them of the highlighted field.
						if(highlightAll == false){
							// The response is an index into options: 0 Yes, 1 No, 2 Ignore All, 3
							// Highlight All. Closing the dialog returns -1 and reaches default.
							response = JOptionPane.showOptionDialog(GlobalEventManager.scriptRunner,
									"Warning. The following file does not exist (and is highlighted on your screen):\n" + tempCustomTextSpace.getText()
									+ "\nWould you like to create a script file with this Warning anyway?",
									"Script Warning", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[2]);
							logger.warn("Tag: " + rootElementChildChildChild.getNodeName() + ", Attribute: " + tempJLabel.getText() + ".");
							logger.info("The following file does not exist: " + tempCustomTextSpace.getText());
							switch(response){
								//Override error.
								case 0:{
										logger.info("Warning Ignored.");
										//This next line gets past the problem.
										inputIsValid = true;
										unhighlightCutomJTextField(tempCustomTextSpace, counter);
									break;
								}
								case 1:{
									logger.info("Warning Highlighted.");
									return false;
								}
								//Override after any error.
								case 2:{
									logger.info("Warnings Ignored.");
									//This next line gets past the problem.
									inputIsValid = true;
									unhighlightCutomJTextField(tempCustomTextSpace, counter);
									ignoreAll = true;
									break;
								}
								// The method keeps going so the remaining fields also get
								// highlighted; writeScript aborts afterwards.
								case 3:{
									logger.info("Warnings Highlighted.");
									highlightAll = true;
									break;
								}
								default:{
									logger.info("Warning Highlighted.");
									return false;
								}
							}
						}
					}
					else{
						unhighlightCutomJTextField(tempCustomTextSpace, counter);
					}
				}
				//Confirm directories exist and warn if not.
				else if(dataType.equals(GlobalEventManager.DIRECTORY) && visible && !okayBlank){
					//It is important to select the tab.
					GlobalEventManager.tabbedPane.setSelectedIndex(counter);
					//Check if the component is a valid directory.
					inputIsValid = (new File(tempCustomTextSpace.getText())).isDirectory();
					if(inputIsValid == false){
						//Highlight the error.
						if(ignoreAll == false){
							highlightCutomJTextField(tempCustomTextSpace, counter);
						}
						//Make sure Parameters Text Directory exists no matter what! Ignore All or not!
						if(GlobalEventManager.tabbedPane.getTitleAt(counter).equals(GlobalEventManager.PARAMETERS_TAB_NAME) && loopLoopCounter == GlobalEventManager.INPUT_DIRECTORY_NODE && runningScript){
							JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner,"Warning: Text Directory must point to a valid directory.", "Script Warning", JOptionPane.WARNING_MESSAGE);
							return false;
						}
						//Warn user and inform them of the highlighted field.
						if(highlightAll == false && ignoreAll == false){
							response = JOptionPane.showOptionDialog(GlobalEventManager.scriptRunner,
									"Warning. The following directory does not exist (and is highlighted on your screen):\n" + tempCustomTextSpace.getText()
									+ "\nWould you like to create a script file with this Warning anyway?",
									"Script Warning", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[2]);
							logger.warn("Tag: " + rootElementChildChildChild.getNodeName() + ", Attribute: " + tempJLabel.getText() + ".");
							logger.info("The following directory does not exist: " + tempCustomTextSpace.getText());
							switch(response){
								//Override error.
								case 0:{
									logger.info("Warning Ignored.");
									//This next line gets past the problem.
									inputIsValid = true;
									unhighlightCutomJTextField(tempCustomTextSpace, counter);
									break;
								}
								case 1:{
									logger.info("Warning Highlighted.");
									return false;
								}
								//Override after any error.
								case 2:{
									logger.info("Warnings Ignored.");
									//This next line gets past the problem.
									inputIsValid = true;
									unhighlightCutomJTextField(tempCustomTextSpace, counter);
									ignoreAll = true;
									break;
								}
								case 3:{
									logger.info("Warnings Highlighted.");
									highlightAll = true;
									break;
								}
								default:{
									logger.info("Warning Highlighted.");
									return false;
								}
							}
						}
						// When running, a missing directory is created once the warning is passed.
						// This includes the Ignore All and Highlight All paths. A failed mkdirs is
						// only logged.
						if(runningScript){
							File newFolder = new File(tempCustomTextSpace.getText());
							if(!newFolder.mkdirs()){
								logger.warn("Unable to create directory " + newFolder.getName());
							}
							else{
								logger.info("Directory " + newFolder.getName() + " created.");
							}
						}
					}
					else{
						unhighlightCutomJTextField(tempCustomTextSpace, counter);
					}
				}
				else{
					inputIsValid = true;
				}
				//Set the attribute's value.
				if(!okayBlank || !tempCustomTextSpace.getText().equals("")){
					//The trim removes surrounding white space from the value.
					rootElementChildChildChild.setAttribute(tempJLabel.getText(), tempCustomTextSpace.getText().trim());
				}
			}
		}
		return true;
	}

	/**
	 * HIGHLIGHT a CustomJTextField with an error.
	 * @param tempCustomTextSpace
	 */
	private static void highlightCutomJTextField(CustomTextSpace tempCustomTextSpace, int tabIndex){
		//Highlight the error.
		tempCustomTextSpace.setBackground(GlobalEventManager.ERROR_HIGHLIGHT_COLOR);
		//Reset the window manager's view of the scroll pane.
		JScrollPane tempJScrollPane = (JScrollPane) GlobalEventManager.tabbedPane.getComponent(tabIndex);
		//Check to see if the x and y show up on the screen.
		int topLeftX = (int) tempJScrollPane.getLocationOnScreen().getX();
		int topLeftY = (int) tempJScrollPane.getLocationOnScreen().getY();
		int bottomRightX = topLeftX + (int) tempJScrollPane.getSize().getWidth();
		int bottomRightY = topLeftY + (int) tempJScrollPane.getSize().getHeight();
		int x = (int) tempCustomTextSpace.getLocationOnScreen().getX();
		int y = (int) tempCustomTextSpace.getLocationOnScreen().getY();
		//If the x or y doesn't properly show up we need to move scroll window viewpoint.
		if((y < topLeftY) || (y >= bottomRightY) || (x < topLeftX) || (x >= bottomRightX)){
			// The field is brought near the top-left of the pane, less the buffer. For example,
			// pane at (100,200) and field at (130,900) gives view position (15,685).
			tempJScrollPane.getViewport().setViewPosition(new Point(x - topLeftX - VIEW_POSITION_BUFFER, y - topLeftY - VIEW_POSITION_BUFFER));
			tempJScrollPane.validate();
			tempJScrollPane.repaint();
		}
	}

	/**
	 * UNHIGHLIGHT a CustomJTextField with an error.
	 * @param tempCustomTextSpace
	 * @param tabIndex - The index of the tab the tempCustomTextSpace is in.
	 */
	private static void unhighlightCutomJTextField(CustomTextSpace tempCustomTextSpace, int tabIndex){
		// Scrolls the same way as highlighting, so a cleared field is also brought into view.
		tempCustomTextSpace.setBackground(Color.WHITE);
		//Reset the window manager's view of the scroll pane.
		JScrollPane tempJScrollPane = (JScrollPane) GlobalEventManager.tabbedPane.getComponent(tabIndex);
		//Check to see if the x and y show up on the screen.
		int topLeftX = (int) tempJScrollPane.getLocationOnScreen().getX();
		int topLeftY = (int) tempJScrollPane.getLocationOnScreen().getY();
		int bottomRightX = topLeftX + (int) tempJScrollPane.getSize().getWidth();
		int bottomRightY = topLeftY + (int) tempJScrollPane.getSize().getHeight();
		int x = (int) tempCustomTextSpace.getLocationOnScreen().getX();
		int y = (int) tempCustomTextSpace.getLocationOnScreen().getY();
		//If the x or y doesn't properly show up we need to move scroll window viewpoint.
		if((y < topLeftY) || (y >= bottomRightY) || (x < topLeftX) || (x >= bottomRightX)){
			tempJScrollPane.getViewport().setViewPosition(new Point(x - topLeftX - VIEW_POSITION_BUFFER, y - topLeftY - VIEW_POSITION_BUFFER));
			tempJScrollPane.validate();
			tempJScrollPane.repaint();
		}
	}

	/**
	 * Returns the options for warning messages.
	 */
	public static String[] getWarningMessageOptions(){
		return options;
	}

	/**
	 * Allows the user to update the options for warning messages.
	 */
	public static void setWarningMessageOptions(String[] newOptions){
		// The array is shared and static, so a change affects every later dialog. Responses are
		// read by index, so the meaning of each position must stay the same.
		options = newOptions;
	}
}
