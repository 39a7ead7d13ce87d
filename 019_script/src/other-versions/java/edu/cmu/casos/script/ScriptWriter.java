package edu.cmu.casos.script;

import static edu.cmu.casos.script.GlobalEventManager.DIRECTORY;
import static edu.cmu.casos.script.GlobalEventManager.ERROR_HIGHLIGHT_COLOR;
import static edu.cmu.casos.script.GlobalEventManager.FILE;
import static edu.cmu.casos.script.GlobalEventManager.INPUT_DIRECTORY_ATTRIBUTE;
import static edu.cmu.casos.script.GlobalEventManager.OUTPUT_DIRECTORY_ATTRIBUTE;
import static edu.cmu.casos.script.GlobalEventManager.PARAMETERS_TAB_NAME;
import static edu.cmu.casos.script.GlobalEventManager.ROOT_CHILD;
import static edu.cmu.casos.script.GlobalEventManager.ROOT_NAME;
import static edu.cmu.casos.script.GlobalEventManager.SETTINGS_NODE;
import static edu.cmu.casos.script.GlobalEventManager.SPLIT_TAG_BLOCKS;
import static edu.cmu.casos.script.GlobalEventManager.SPLIT_TAG_BLOCKS_ATTRIBUTES;
import static edu.cmu.casos.script.GlobalEventManager.myConfigLoader;
import static edu.cmu.casos.script.GlobalEventManager.scriptRunner;
import static edu.cmu.casos.script.GlobalEventManager.tabbedPane;

import java.awt.Color;
import java.awt.Point;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * ScriptWriter creates a script file from the data on the GUI
 */
public class ScriptWriter{
	//View_Position_buffer is how close to the left outer border the verification will "scroll" (or display on screen)
	//    when highlighting an error.
	private static final int VIEW_POSITION_BUFFER = 15;
	//ignoreAll represents if the user has chosen to ignore all non-existant file/directory error messages.
	private static boolean ignoreAll = false;
	//highlightAll represents if the user has chosen to highlight all non-existant file/directory error messages.
	private static boolean highlightAll = false;
	//The menu options for the option dialog.
	private static String[] options = {"Yes",
	                               "No",
	                               "Yes, Ignore All Errors",
	                               "No, Highlight All Errors"};
	
    /**
     * writeScript writes contents on the GUI to a file
     * 
     * @param fileName file name for script file
     * @param runningScript true to create missing directories and to require a valid text directory, false otherwise
     * @return false if the script file was not written because of errors, true otherwise
     */
	public static boolean writeScript(String fileName, boolean runningScript){

		//All integers initialized to -1, in case nothing is found.
		int splitTagBlocksIndex = -1;
		//All temporary values initialized to null, to ensure nothing carries over.
		JPanel tempPanel = null;
		TagBlock tempTagBlock = null;
		//originalTabIndex stores the index of the currently displayed tab.
		int originalTabIndex = tabbedPane.getSelectedIndex();
		//originalViewPositions stores the original View Positions (where the tab is scrolled to) of all the tabs.
		ArrayList<Point> originalViewPositions= new ArrayList<Point>();
		//All values representing the current element being editted are initialized to null.
		Element tabElement = null;
		Element blockElement = null;
		//Builder and factory set-up to create an XML file.
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder = null;
		try {
			// If the builder cannot be created the exception is only printed, and documentBuilder
			// stays null for the next step.
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		//Document is created, assuming the program properly set-up the builder.
		Document document = documentBuilder.newDocument();
		//Root nodes of the script document.
		Element rootElement = document.createElement(ROOT_NAME);
		document.appendChild(rootElement);
		// Every tab except the parameters tab is written under this child, so the parameters
		// element ends up as a sibling of it under the root.
		Element rootChildElement = document.createElement(ROOT_CHILD);
		rootElement.appendChild(rootChildElement);
		
		//Set ignoreErrors and highlightErrors to false.
		ignoreAll = false;
		// Both flags are static and persist between calls, so they must be reset here or a choice
		// from an earlier save would silently apply to this one.
		highlightAll = false;
		
		//For each loop that runs through all the tabs, designated by the number of tabs in tabbedPane.
		for(int counter=0; counter<tabbedPane.getTabCount(); counter++){
			//Add the current tab's view position to originalViewPositions
			originalViewPositions.add(((JScrollPane)tabbedPane.getComponent(counter)).getViewport().getViewPosition());
			//The main parameters element is provided a separate element tag (for simplicity).
			if(tabbedPane.getTitleAt(counter).equals(PARAMETERS_TAB_NAME)){
				// The parameters tab is written under the fixed settings node name instead of its
				// title, directly under the root.
				tabElement = document.createElement(SETTINGS_NODE);
				rootElement.appendChild(tabElement);
			//Other main elements are added to the Root Child.
			} else{
				// Other tabs use their title as the element name, so a title must be a legal XML
				// name or createElement throws.
				tabElement = document.createElement(tabbedPane.getTitleAt(counter));
				rootChildElement.appendChild(tabElement);
			}
			//For each loop that runs through all the Components on a certain tab, designated by the number of Components on the tab.
			tempPanel = (JPanel)((JScrollPane)tabbedPane.getComponent(counter)).getViewport().getView();
			// Components are visited in panel order, which fixes the order of elements in the
			// written script.
			for(int loopCounter=0; loopCounter<tempPanel.getComponentCount(); loopCounter++){
				
				//If the current component is a TagBlock, then...
				if(tempPanel.getComponent(loopCounter) instanceof TagBlock){
					//breakFlag stops the search for the attribute TagBlock of a split TagBlock once it has been added.
					boolean breakFlag = false;
					splitTagBlocksIndex = -1;
					tempTagBlock = (TagBlock)tempPanel.getComponent(loopCounter);
					String name = tempTagBlock.getName();
					//Only a TagBlock named after its own node starts a new element.
					if(name.equals(tempTagBlock.getTagBlockNode().getNodeName())){
						//Numbered run blocks are all written as "run".
						if(name.contains("run-") || name.contains("run_")){
							// For example "run-2" and "run_3" both become a "run" element, so
							// several run blocks can appear under one tab.
							name = "run";
						}
						blockElement = document.createElement(name);
						//Add the TagBlock as a new Node.
						tabElement.appendChild(blockElement);
						// A false result means the user stopped on a missing file or directory, so
						// the save is abandoned before anything is written.
						if(!addAttributes(runningScript, counter, tabElement, blockElement, tempTagBlock)){
							return false;
						}
						//Find out if this TagBlock is one of the split TagBlocks.
						for(int loopLoopCounter=0; loopLoopCounter<SPLIT_TAG_BLOCKS.length; loopLoopCounter++){
							if(SPLIT_TAG_BLOCKS[loopLoopCounter].equals(tempTagBlock.getTagBlockNode().getNodeName())){
								splitTagBlocksIndex = loopLoopCounter;
								break;
							}
						}
						//A split TagBlock also takes the attributes of the first TagBlock on the tab that holds its remaining attributes.
						if(splitTagBlocksIndex >= 0){
							// The search covers the whole tab, not only the blocks after this one,
							// and stops at the first TagBlock whose name is listed for this split
							// index.
							for(int loopLoopCounter=0; loopLoopCounter<tempPanel.getComponentCount() && !breakFlag; loopLoopCounter++){
								if(tempPanel.getComponent(loopLoopCounter) instanceof TagBlock){
									// tempTagBlock is reassigned here, so after this loop it no
									// longer refers to the split block itself.
									tempTagBlock = (TagBlock)tempPanel.getComponent(loopLoopCounter);
									name = tempTagBlock.getName();
									for(int loopLoopLoopCounter=0; loopLoopLoopCounter<SPLIT_TAG_BLOCKS_ATTRIBUTES[splitTagBlocksIndex].length; loopLoopLoopCounter++){
										if(name.equals(SPLIT_TAG_BLOCKS_ATTRIBUTES[splitTagBlocksIndex][loopLoopLoopCounter])){
											//Runs the addAttributes method and sets breakFlag to true.
											if(!addAttributes(runningScript, counter, tabElement, blockElement, tempTagBlock)){
												return false;
											}
											breakFlag=true;
											break;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		//If the user clicked on "No, Highlight All" on a previous dialog, return false and quit (without writing to a file).
		if(highlightAll){
			// When "No, Highlight All" was chosen, every error has been highlighted and nothing is
			// written; view positions and the selected tab are also left as they are.
			return false;
		} else{
			//Create new script file
			try {
				// A failure to create the file is only printed; the writer below then tries
				// again.
				new File(fileName).createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			//Writes XML file to disk, using a stream.
			PrintWriter scriptFileWriter = null;
			try {
				// If opening the writer fails, nothing is written and false is returned.
				scriptFileWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileName), "ISO-8859-1"));
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			boolean scriptWritten = true;
			//dom is created from passed document.

			DOMSource dom = new DOMSource(document);
			StreamResult xmlFormat = new StreamResult(scriptFileWriter);
			//A factory is made and a transformer, which writes the XML file to the struct xmlFormat.
			TransformerFactory myFactoryMaker = TransformerFactory.newInstance();
			Transformer myTransformer = null;
			try {
				myTransformer = myFactoryMaker.newTransformer();
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
				scriptFileWriter.close();
				return false;
			}
        
			//Transformer properties set up.
			myTransformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");

			// The document is written with the ISO-8859-1 encoding and indented output.
			myTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
        
			try {
				myTransformer.transform(dom, xmlFormat);
			} catch (TransformerException e) {
				e.printStackTrace();
				scriptWritten = false;
			}
			if(scriptFileWriter != null){
				// Closing flushes the buffered PrintWriter; without it the file could be left
				// empty or cut short.
				scriptFileWriter.close();
				if(scriptFileWriter.checkError()){
					scriptWritten = false;
				}
			}

			//Returns the tab to its original position before the save.
			for(int counter=0; counter<tabbedPane.getTabCount(); counter++){
				((JScrollPane)tabbedPane.getComponent(counter)).getViewport().setViewPosition(originalViewPositions.get(counter));
			}
			//Resets the selected tab to its original state.
			tabbedPane.setSelectedIndex(originalTabIndex);
			// View positions are restored by tab index, which relies on the tab count not changing
			// during the save.
			return scriptWritten;
		}
	}
	
	
	//Method addAttributes
	/**
	 *  addAttributes copies the values of a TagBlock's combo boxes and text spaces onto an element, checking file and directory values.
	 *  @param runningScript true to create missing directories and to require a valid text directory, false otherwise.
	 *  @param counter provides access to the current position in the for loop of writeScript.
	 *  @param tabElement is the global tab, contained by the tabbed pane.
	 *  @param blockElement is the current tag block in the tab.
	 *  @param tempTagBlock is the TagBlock whose components are read.
	 *  @return a Boolean value, which represents if the verification and input checking was successfully completed or not.
	 */
	private static boolean addAttributes(boolean runningScript, int counter, Element tabElement, Element blockElement, TagBlock tempTagBlock){
		// Returns false only when the user declines to keep a missing file or directory, or when
		// the parameters text directory is invalid while running.
		boolean inputIsValid = false;
		boolean okayBlank = false;
		boolean visible = true;
		int tabIndex = -1;
		int nameIndex = -1;
		int attributeIndex = -1;
		int response = 0;
		
		String dataType = null;
		String text = null;
		JLabel tempJLabel = null;
		CustomTextSpace tempCustomTextSpace = null;
		
		ConfigLoader tempConfigLoader = myConfigLoader;
		
		for(int loopLoopCounter=0; loopLoopCounter<tempTagBlock.getComponentCount(); loopLoopCounter++){
			//If the current component is a JLabel, then store it in tempJLabel.
			if(tempTagBlock.getComponent(loopLoopCounter) instanceof JLabel){
				tempJLabel = (JLabel)tempTagBlock.getComponent(loopLoopCounter);
			}
			//If the current component is a JComboBox, then set the blockElement's attribute to be the selected item.
			if(tempTagBlock.getComponent(loopLoopCounter) instanceof JComboBox){
				// Each combo box takes the last JLabel seen before it as its attribute name, so
				// every value component must come after its label.
				blockElement.setAttribute(tempJLabel.getText(), (String)(((JComboBox)tempTagBlock.getComponent(loopLoopCounter)).getSelectedItem()));
			}
			if(tempTagBlock.getComponent(loopLoopCounter) instanceof CustomTextSpace){
				tempCustomTextSpace = (CustomTextSpace)tempTagBlock.getComponent(loopLoopCounter);
				visible = tempCustomTextSpace.isVisible();
				//Meant to check if the current CustomTextSpace or JTextField exists, so that a file or directory error isn't thrown if the
				//    text field is blank. (Will not support files or directories with name "" (entirely blank), and that would count
				//    as non-existent anyway).
				okayBlank = tempCustomTextSpace.getText().replace("\\s", "").equals("");
				
				if(tabbedPane.getTitleAt(counter).equals(PARAMETERS_TAB_NAME)){
					tabIndex = tempConfigLoader.getTabList().indexOf(PARAMETERS_TAB_NAME);
				} else{
					tabIndex = tempConfigLoader.getTabList().indexOf(tabElement.getNodeName());
				}
				// These lookups assume the tab, node name and label all appear in the config
				// lists; an index of -1 throws in get.
				nameIndex = ((ArrayList)tempConfigLoader.getNameLists().get(tabIndex)).indexOf(tempTagBlock.getTagBlockNode().getNodeName());
				attributeIndex = ((ArrayList)((ArrayList)tempConfigLoader.getAttributeNameLists().get(tabIndex)).get(nameIndex)).indexOf(tempJLabel.getText());
				dataType = (String)((ArrayList)((ArrayList)tempConfigLoader.getAttributeValueLists().get(tabIndex)).get(nameIndex)).get(attributeIndex);

				if((!tempJLabel.getText().equals(INPUT_DIRECTORY_ATTRIBUTE)) && (!tempJLabel.getText().equals(OUTPUT_DIRECTORY_ATTRIBUTE))){
					if(dataType.equals(FILE) || dataType.equals(DIRECTORY)){
						// Apart from the input and output directory attributes, a blank file or
						// directory value is still checked and reported as missing.
						okayBlank = false;
					}
				}
				//Files must exist, unless the user chose to ignore all errors.
				if(dataType.equals(FILE) && (!ignoreAll) && (visible) && (!okayBlank)){
					// The tab is selected and validated before checking so that a highlighted
					// field can be located and scrolled into view.
					tabbedPane.setSelectedIndex(counter);
					tabbedPane.validate();
					inputIsValid = new java.io.File(tempCustomTextSpace.getText()).isFile();
					if(!inputIsValid){
						highlightCutomJTextField(tempCustomTextSpace,counter);
						if(!highlightAll){
							response = JOptionPane.showOptionDialog(scriptRunner, "Error. The following file does not exist (and is highlighted on your screen):\n" + tempCustomTextSpace.getText() + "\nWould you like to create a script file with this error anyway?", "Script Error", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[2]);
							System.out.println("Error at Tag: " + blockElement.getNodeName() + ", Attribute: " + tempJLabel.getText() + ".");
							System.out.println("The following file does not exist: " + tempCustomTextSpace.getText());
							switch (response){
							// The response indices match the order of options: 0 Yes, 1 No, 2
							// Ignore All, 3 Highlight All; closing the dialog gives -1 and falls
							// to default.
							case 0:
								System.out.println("Error Ignored.");
								inputIsValid = true;
								unhighlightCutomJTextField(tempCustomTextSpace,counter);
								break;
							case 1:
								System.out.println("Error Highlighted.");
								return false;
							case 2:
								System.out.println("Errors Ignored.");
								inputIsValid = true;
								unhighlightCutomJTextField(tempCustomTextSpace,counter);
								ignoreAll = true;
								break;
							case 3:
								System.out.println("Errors Highlighted.");
								// Returning true lets the remaining fields be checked and
								// highlighted, and writeScript then declines to write the file.
								highlightAll = true;
								System.out.println(inputIsValid);
								break;
							default:
								System.out.println("Error Highlighted.");
								return false;
							} 
						}
					} else{
						//Makes sure that any previously highlighted file is now unhighlighted.
						unhighlightCutomJTextField(tempCustomTextSpace,counter);
					}
				} else if (dataType.equals(DIRECTORY) && visible && (!okayBlank)){
					tabbedPane.setSelectedIndex(counter);
					inputIsValid = new java.io.File(tempCustomTextSpace.getText()).isDirectory();
					if(!inputIsValid){
						if(!ignoreAll){
							highlightCutomJTextField(tempCustomTextSpace,counter);	
						}
						// Component 9 of the parameters tab is taken as the text directory; while
						// running, a missing one stops the save with no way to ignore it.
						if(tabbedPane.getTitleAt(counter).equals(PARAMETERS_TAB_NAME) && loopLoopCounter==9 && runningScript){
							JOptionPane.showMessageDialog(scriptRunner, "Error: Text Directory must point to a valid directory.", "Script Error", JOptionPane.ERROR_MESSAGE);
							return false;
						}
						if((!highlightAll) && (!ignoreAll)){
							response = JOptionPane.showOptionDialog(scriptRunner, "Error. The following directory does not exist (and is highlighted on your screen):\n" + tempCustomTextSpace.getText() + "\nWould you like to create a script file with this error anyway?", "Script Error", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[2]);
							System.out.println("Error at Tag: " + blockElement.getNodeName() + ", Attribute: " + tempJLabel.getText() + ".");
							System.out.println("The following directory does not exist: " + tempCustomTextSpace.getText());
							switch (response){
							case 0:
								System.out.println("Error Ignored.");
								inputIsValid = true;
								unhighlightCutomJTextField(tempCustomTextSpace,counter);
								break;
							case 1:
								System.out.println("Error Highlighted.");
								return false;
							case 2:
								System.out.println("Errors Ignored.");
								inputIsValid = true;
								unhighlightCutomJTextField(tempCustomTextSpace,counter);
								ignoreAll = true;
								break;
							case 3:
								System.out.println("Errors Highlighted.");
								highlightAll = true;
								break;
							default:
								System.out.println("Error Highlighted.");
								return false;
							} 
						}
						// While running, a missing directory that the user kept is created,
						// including missing parents; a failed creation is only printed.
						if(runningScript){
							java.io.File newFolder = new java.io.File(tempCustomTextSpace.getText());
							boolean mkdir = newFolder.mkdirs();
							if (!mkdir){
								System.out.println("Error: Unable to create directory " + newFolder.getName());	
							} else {
								System.out.println("Directory " + newFolder.getName() + " created.");
							}
						}
					} else{
						unhighlightCutomJTextField(tempCustomTextSpace,counter);
					}	
				} else{
					inputIsValid = true;
				}
				// A hidden field is never written, and a blank allowed field is dropped only when
				// its text is exactly empty.
				if((visible) && (!(okayBlank && tempCustomTextSpace.getText().equals("")))){
					blockElement.setAttribute(tempJLabel.getText(), tempCustomTextSpace.getText());
				}	
			}
		}
		return true;
	}
	
	
	// Method highlightCutomJTextField
	/**
	 *  highlightCutomJTextField highlights the JTextField passed in the parameters.
	 *  @param tempCustomTextSpace is the instance of CustomTextSpace that we wish to highlight.
	 *  @param tabIndex is the position in the ComponentCount of tabbedPane that holds the tab that contains tempCustomTextSpace.
	 */
	private static void highlightCutomJTextField(CustomTextSpace tempCustomTextSpace, int tabIndex){
		// Only scrolls when the field's top-left corner lies outside the scroll pane's screen
		// area.
		tempCustomTextSpace.setBackground(ERROR_HIGHLIGHT_COLOR);
        JScrollPane tempJScrollPane = (JScrollPane)tabbedPane.getComponent(tabIndex);
        int topLeftX = (int)tempJScrollPane.getLocationOnScreen().getX();
        int topLeftY = (int)tempJScrollPane.getLocationOnScreen().getY();
        int bottomRightX = topLeftX + (int)tempJScrollPane.getSize().getWidth();
        int bottomRightY = topLeftY + (int)tempJScrollPane.getSize().getHeight();
        int x = (int)tempCustomTextSpace.getLocationOnScreen().getX();
        int y = (int)tempCustomTextSpace.getLocationOnScreen().getY();
        if( (y<topLeftY) || (y>=bottomRightY) || (x<topLeftX) || (x>=bottomRightX)){
    		// Example: pane at (100,200), field at (400,900) gives view position (285,685), which
    		// leaves the field 15 pixels from the pane's top-left corner.
    		tempJScrollPane.getViewport().setViewPosition(new Point(x-topLeftX-VIEW_POSITION_BUFFER, y-topLeftY-VIEW_POSITION_BUFFER));
    		tempJScrollPane.validate();
        	tempJScrollPane.repaint();
        }
	}
	
	
	// Method unhighlightCutomJTextField
	/**
	 *  unhighlightCutomJTextField takes all highlights away from the JTextField passed in the parameters.
	 *  @param tempCustomTextSpace is the instance of CustomTextSpace that we wish to unhighlight.
	 *  @param tabIndex is the position in the ComponentCount of tabbedPane that holds the tab that contains tempCustomTextSpace.
	 */
	private static void unhighlightCutomJTextField(CustomTextSpace tempCustomTextSpace, int tabIndex){
		// Uses the same scrolling rule as highlighting, so clearing an error can also move the
		// view.
		tempCustomTextSpace.setBackground(Color.WHITE);
        JScrollPane tempJScrollPane = (JScrollPane)tabbedPane.getComponent(tabIndex);
        int topLeftX = (int)tempJScrollPane.getLocationOnScreen().getX();
        int topLeftY = (int)tempJScrollPane.getLocationOnScreen().getY();
        int bottomRightX = topLeftX + (int)tempJScrollPane.getSize().getWidth();
        int bottomRightY = topLeftY + (int)tempJScrollPane.getSize().getHeight();
        int x = (int)tempCustomTextSpace.getLocationOnScreen().getX();
        int y = (int)tempCustomTextSpace.getLocationOnScreen().getY();
        if( (y<topLeftY) || (y>=bottomRightY) || (x<topLeftX) || (x>=bottomRightX)){
    		tempJScrollPane.getViewport().setViewPosition(new Point(x-topLeftX-VIEW_POSITION_BUFFER, y-topLeftY-VIEW_POSITION_BUFFER));
    		tempJScrollPane.validate();
        	tempJScrollPane.repaint();
        }
	}
	
	
	// Method getErrorMessageOptions
	/** getErrorMessageOptions returns the verification options, which are used with the options 
	 *   String array on methods such as JOptionPane.showOptionDialog.
	 */
	public static String[] getErrorMessageOptions(){
		// Returns the live array, so changes to it alter the dialog buttons.
		return options;
	}
	
    /**
	 * Sets the dialog options for views in language other than English. 
	 * @param newOptions as String[].
	 * Order, with "Yes" first, "No" second, "Yes, Ignore All" third,
	 * 		and "No, Highlight All" fourth. 
	 */
	public static void setErrorMessageOptions(String[] newOptions) {
		// The dialog switch uses position, not text, so a replacement array must keep the same
		// four-entry order.
		options = newOptions;
	}
}
