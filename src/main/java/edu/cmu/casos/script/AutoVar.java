/*
 * Loads an XML script, collects name/value pairs from `var` elements inside root-level `Settings`
 * elements, and replaces `${name}` references in element attributes with those values. The result
 * is written back out as indented ISO-8859-1 XML. With no arguments it opens a Swing window whose
 * table holds the variables. That window must load a script, which fills the table and keeps the
 * parsed tree, before it can replace and save. With two arguments, `runBatchMode` does the same
 * read, replace and write in one pass, keeping the variables in a local list and reporting
 * progress on the console.
 */
package edu.cmu.casos.script;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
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
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AutoVar extends JFrame implements ActionListener {
	private JLabel currentFile;
	private JPanel fileLabelPanel;
	private JTable varTable;
	/**
	 * Filled by `loadScriptFile`; `replaceAndSave` reads its rows back through `getVariables` to
	 * get the replacement values.
	 */
	private VarTableModel varModel;
	/**
	 * Null until a script parses successfully. `replaceAndSave` refuses to run while it is null,
	 * and it edits this tree in place.
	 */
	private Element documentRoot;
	
	public AutoVar(int width, int height) {
		super("AutoVar");
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setUpMenu();
		JButton load = new JButton("Load File");
		load.setActionCommand("Load");
		load.addActionListener(this);
		JButton save = new JButton("Replace & Save");
		save.setActionCommand("Save");
		save.addActionListener(this);
		this.currentFile = new JLabel("");
		this.fileLabelPanel = new JPanel();
		this.fileLabelPanel.add(this.currentFile);
		JScrollPane labelScroll = new JScrollPane(this.fileLabelPanel);
		this.varModel = new VarTableModel();
		this.varTable = new JTable(this.varModel);
		JScrollPane tableScroll = new JScrollPane(this.varTable);
		GroupLayout layout = new GroupLayout(this.getContentPane());
		this.getContentPane().setLayout(layout);
		layout.setAutoCreateContainerGaps(true);
		layout.setAutoCreateGaps(true);
		GroupLayout.ParallelGroup hGroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
		// The label, the table and the button row share one centered column; the two buttons sit
		// side by side in a nested sequential group.
		hGroup.addComponent(labelScroll).addComponent(tableScroll).addGroup(GroupLayout.Alignment.CENTER, layout.createSequentialGroup().addComponent(load).addComponent(save));
		GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
		vGroup.addComponent(labelScroll).addComponent(tableScroll).addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(load).addComponent(save));
		// Gives Load and Save the same size, so the button row stays symmetric.
		layout.linkSize(new Component[] { load, save });
		layout.setHorizontalGroup(hGroup);
		layout.setVerticalGroup(vGroup);
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
	    // The window is centered from the requested size, e.g. a 1920-pixel screen and width 400
	    // give x = 960 - 200 = 760.
	    int x = (d.width/2) - (width/2);
	    int y = (d.height/2) - (height/2);
	    this.setSize(width, height);
	    this.setLocation(x, y);
		// `pack()` resizes the frame to its components' preferred sizes after `setSize`, so the
		// location was worked out for the requested size, not the final one.
		this.pack();
		this.setVisible(true);
	}
	
	private void setUpMenu() {
		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic('F');
		JMenuItem loadScript = new JMenuItem("Load Script");
		loadScript.setActionCommand("LoadScript");
		loadScript.addActionListener(this);
		fileMenu.add(loadScript);
		JMenuItem exit = new JMenuItem("Exit");
		exit.setActionCommand("Exit");
		exit.addActionListener(this);
		fileMenu.add(exit);
		menuBar.add(fileMenu);
		this.setJMenuBar(menuBar);
	}
	
	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	    } catch (Exception e) {
	    	// Failing to set the system look and feel is not fatal; the default Swing look is
	    	// used.
	    	System.out.println("Warning: Could not change system look and feel.");
	    }
		// No arguments opens the window at 400x550, exactly two runs batch mode, and any other
		// count prints usage and exits.
		if(args.length == 0) {
			new AutoVar(400, 550);
		} else if(args.length != 2) {
			System.out.println("Usage: <inputFile> <outputFile>");
			return;
		} else { // Script based running.
			File inputFile = new File(args[0]);
			File outputFile = new File(args[1]);
			// `isFile()` is false for a path that does not exist, so this rejects both missing
			// paths and directories.
			if(!inputFile.isFile() || !inputFile.exists()) { // Input file must be a valid script file.
				System.out.println("Error: Invalid input file passed to the program.  Please specify a valid input script file.");
				return;
			}
			runBatchMode(inputFile, outputFile);
		}
	}
	
	/**
	 * Called when menu items or buttons fire.
	 * 
	 * @param e		Action event generated by menu/button.
	 */
	public void actionPerformed(ActionEvent e) {
		// The menu item ("LoadScript") and the Load button ("Load") both run the same loader.
		if(e.getActionCommand().equals("LoadScript")) {
			this.loadScriptFile();
		} else if(e.getActionCommand().equals("Exit")) {
			// Only the window is disposed here; the frame's `EXIT_ON_CLOSE` setting applies to the
			// title-bar close button.
			this.dispose();
		} else if(e.getActionCommand().equals("Save")) {
			this.replaceAndSave();
		} else if(e.getActionCommand().equals("Load")) {
			this.loadScriptFile();
		}
	}
	
	/**
	 * Actually parses the script file.
	 */
	private void loadScriptFile() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		chooser.setDialogTitle("Select Input Script File");
		chooser.setApproveButtonText("Select");
		int returnVal = chooser.showOpenDialog(this);
		if(returnVal == JFileChooser.APPROVE_OPTION) { // Read in the script file.
			File scriptFile = chooser.getSelectedFile();
			//Get the DOM Builder Factory.
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			//Get the DOM Builder.
			DocumentBuilder documentBuilder = null;
			//Load and Parse the xml document.
			//document contains the complete XML as a Tree.
			Document doc = null;
			Element root = null;
			try {
				// Do not resolve external entities.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				documentBuilder = dbf.newDocumentBuilder();
				doc = documentBuilder.parse(scriptFile);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) { // Invalid script file chosen.
				// Returning here leaves the label, the stored tree and the table as they were from
				// any earlier load.
				JOptionPane.showMessageDialog(this, "Error: Invalid script file chosen.\nPlease choose a valid script file.", this.getTitle(), JOptionPane.ERROR_MESSAGE);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The label shows the full path of the loaded file; revalidating the panel lets the
			// scroll pane size to the new text.
			this.currentFile.setText(scriptFile.getPath());
			this.fileLabelPanel.validate();
			//Iterating through the nodes and extracting the data.
			root = doc.getDocumentElement();
			// Kept so that a later save edits and serializes this same parsed document.
			this.documentRoot = root;
			NodeList childNodeList = root.getChildNodes();
			for (int i = 0; i < childNodeList.getLength(); i++) {
				Node temp = childNodeList.item(i);
				//check if it's the Settings node.
				if (temp.getNodeName().equals("Settings")) {
					for(Node tempChild = temp.getFirstChild(); tempChild != null; tempChild = tempChild.getNextSibling()) 
						if (tempChild.getNodeName().equals("var") && tempChild.getNodeType() == Node.ELEMENT_NODE) { // Found a var tag.
							Element childElement = (Element) tempChild;
							// A `var` missing either `name` or `value` is skipped without a
							// message.
							if(childElement.hasAttribute("name") && childElement.hasAttribute("value")) {
								String varName = childElement.getAttribute("name");
								String varValue = childElement.getAttribute("value");
								this.varModel.addVariable(varName, varValue);
							}
						}
				}
			}
		} else { // No file was selected.
			JOptionPane.showMessageDialog(this, "No script will be loaded.", this.getTitle(), JOptionPane.WARNING_MESSAGE);
		}
	}
	
	/**
	 * Replace all variables and save running script into a new file.
	 */
	private void replaceAndSave() {
		// Saving needs the parsed tree, so a script must have been loaded first.
		if(this.documentRoot == null) { // No script loaded yet.
			JOptionPane.showMessageDialog(this, "Error: No script file has been loaded.\nPlease load a script file first.", this.getTitle(), JOptionPane.ERROR_MESSAGE);
			return;
		}
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		chooser.setDialogTitle("Save Script File");
		chooser.setApproveButtonText("Save");
		int returnVal = chooser.showSaveDialog(this);
		if(returnVal == JFileChooser.APPROVE_OPTION) { // Write out the script file.
			String fileName = chooser.getSelectedFile().getPath();
			// The check looks at the whole path: "out" becomes "out.aos", "out." becomes
			// "out.aos", and "out.xml" is left as is.
			if(fileName.lastIndexOf('.') == -1) { // Add the extension.
				fileName += ".aos";
			} else if((fileName.lastIndexOf('.')+1) == fileName.length()) {
				fileName += "aos";
			}
			File saveFile = new File(fileName);
			boolean createdFile = false;
			try {
				// `createNewFile` returns false when the file already exists; the save still goes
				// ahead and overwrites it, but the flag then stops an error path from deleting it.
				createdFile = saveFile.createNewFile();
			} catch (IOException e) {
				JOptionPane.showMessageDialog(this, "Error: Could not create new file.", this.getTitle(), JOptionPane.ERROR_MESSAGE);
				return;
			}
			ArrayList<VarRow> variables = this.varModel.getVariables();
			//Iterating through the nodes and replacing the variables.
			Element newRoot = this.documentRoot;
			NodeList childNodes = newRoot.getChildNodes();
			// Only grandchildren of the root are examined, i.e. elements directly inside each
			// top-level element, whether or not it is `Settings`.
			for (int i = 0; i < childNodes.getLength(); i++) {
				Node child = childNodes.item(i);
				//traverse the node
				for (Node tempChild = child.getFirstChild();tempChild != null; tempChild = tempChild.getNextSibling()) 
				{
					// `var` elements are skipped so the definitions keep their own values; only
					// element nodes have attributes to rewrite.
					if (!tempChild.getNodeName().equals("var") && !tempChild.getNodeName().equals("#text") && !tempChild.getNodeName().equals("#comment") && tempChild.getNodeType() == Node.ELEMENT_NODE) {
						Element elementChild = (Element) tempChild;
						if(elementChild.hasAttributes()) {
							NamedNodeMap attributes = elementChild.getAttributes();
							for(int c=0; c<attributes.getLength(); c++) {
								String attribute = attributes.item(c).getNodeName();
								String attributeValue = elementChild.getAttribute(attribute);
								// Any `$` triggers the check, and the value only needs to contain
								// some `{` and some `}` anywhere to pass it.
								if(attributeValue.indexOf('$') != -1) {
									int beginIndex = attributeValue.indexOf('{');
									int stopIndex = attributeValue.indexOf('}');
									// One bad value aborts the whole save; nothing is written out.
									if(beginIndex == -1 || stopIndex == -1) { // Invalid variable syntax.
										JOptionPane.showMessageDialog(this, "Error: Invalid variable syntax present.\nPlease check the " + tempChild.getNodeName() + " tag\nunder the " + child.getNodeName() + " tag.", 
												this.getTitle(), JOptionPane.ERROR_MESSAGE);
										// Only a file created by this call is deleted, so an
										// existing file chosen as the target survives the error.
										if(createdFile) {
											saveFile.delete();
										}
										return;
									}
									// With `$`, `{` and `}` as delimiters, "${dir}/out" yields the
									// tokens "dir" and "/out". Each token is tried as a variable
									// name, so literal text is replaced only if it matches a
									// defined name exactly as `${...}`.
									StringTokenizer st = new StringTokenizer(attributeValue, "${}");
									while(st.hasMoreTokens()) {
										String variableName = st.nextToken();
										// Rows are searched in list order and the first row whose
										// name matches supplies the value, so a duplicated name
										// uses its first definition.
										for(int j=0; j<variables.size(); j++) {
											VarRow tempRow = variables.get(j);
											if(tempRow.getName().equals(variableName)) {
												String replace = "${" + variableName + "}";
												while(attributeValue.contains(replace)) {
													// With dir = "/tmp", "${dir}/out" becomes
													// "/tmp/out".
													attributeValue = attributeValue.replace(replace, tempRow.getValue());
												}
												break;
											}
										}
									}
									// The rewritten value goes back onto the element; attributes
									// without `$` are never touched.
									elementChild.setAttribute(attribute, attributeValue);
								}
							}
						}
					}
				}
			}
			PrintWriter scriptWriter = null;
			try {
				// The writer encodes in ISO-8859-1, and the transformer below declares the same
				// encoding, so the XML declaration matches the bytes.
				scriptWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(saveFile), "ISO-8859-1"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The owner document is serialized rather than the root alone, so the whole document
			// is written, not just the root element.
			DOMSource domSource = new DOMSource(this.documentRoot.getOwnerDocument());
			StreamResult streamResult = new StreamResult(scriptWriter);
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = null;
			try {
				transformer = transformerFactory.newTransformer();
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			}
			transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
			// `INDENT` asks the transformer to add line breaks and indentation to the output.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			try {
				transformer.transform(domSource, streamResult);
			} catch (TransformerException e) {
				e.printStackTrace();
			}
			// This message is shown once the transform call returns, whether or not a
			// print-and-continue branch above was taken.
			JOptionPane.showMessageDialog(this, "Script file saved successfully!", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
		} else { // No save file was chosen.
			// Cancelling the save dialog leaves the stored tree unchanged.
			JOptionPane.showMessageDialog(this, "A new script file will not be created.", this.getTitle(), JOptionPane.WARNING_MESSAGE);
		}
	}
	
	// Script driven running.
	public static void runBatchMode(File inputFile, File outputFile) {
		// Same parse and substitution as the window code, but variables come only from the file,
		// with no table to edit them, and errors mostly go to standard output.
		ArrayList<VarRow> variables = new ArrayList<VarRow>();
		//Get the DOM Builder Factory.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		//Get the DOM Builder.
		DocumentBuilder documentBuilder = null;
		//Load and Parse the xml document.
		//document contains the complete XML as a Tree.
		Document doc = null;
		Element root = null;
		try {
			// Do not resolve external entities.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilder = dbf.newDocumentBuilder();
			doc = documentBuilder.parse(inputFile);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) { // Invalid script file chosen.
			// A parse failure still shows a Swing dialog, with no parent window, before returning
			// without writing output.
			JOptionPane.showMessageDialog(null, "Error: Invalid script file chosen.\nPlease choose a valid script file.", "ERROR", JOptionPane.ERROR_MESSAGE);
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		//Iterating through the nodes and extracting the data.
		root = doc.getDocumentElement();
		NodeList childNodeList = root.getChildNodes();
		System.out.println("Reading in script file...");
		for (int i = 0; i < childNodeList.getLength(); i++) {
			Node temp = childNodeList.item(i);
			//check if it's the Settings node.
			if (temp.getNodeName().equals("Settings")) {
				for(Node tempChild = temp.getFirstChild(); tempChild != null; tempChild = tempChild.getNextSibling()) 
					if (tempChild.getNodeName().equals("var") && tempChild.getNodeType() == Node.ELEMENT_NODE) { // Found a var tag.
						Element childElement = (Element) tempChild;
						if(childElement.hasAttribute("name") && childElement.hasAttribute("value")) {
							String varName = childElement.getAttribute("name");
							String varValue = childElement.getAttribute("value");
							// Rows keep file order, so for duplicate names the first definition
							// wins during replacement.
							variables.add(new VarRow(varName, varValue));
						}
					}
			}
		}
		System.out.println("Replacing variables...");
		//Iterating through the nodes and replacing the variables.
		NodeList childNodes = root.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			//traverse the node
			for (Node tempChild = child.getFirstChild();tempChild != null; tempChild = tempChild.getNextSibling()) 
			{
				if (!tempChild.getNodeName().equals("var") && !tempChild.getNodeName().equals("#text") && !tempChild.getNodeName().equals("#comment") && tempChild.getNodeType() == Node.ELEMENT_NODE) {
					Element elementChild = (Element) tempChild;
					if(elementChild.hasAttributes()) {
						NamedNodeMap attributes = elementChild.getAttributes();
						for(int c=0; c<attributes.getLength(); c++) {
							String attribute = attributes.item(c).getNodeName();
							String attributeValue = elementChild.getAttribute(attribute);
							if(attributeValue.indexOf('$') != -1) {
								int beginIndex = attributeValue.indexOf('{');
								int stopIndex = attributeValue.indexOf('}');
								if(beginIndex == -1 || stopIndex == -1) { // Invalid variable syntax.
									// The message names the attribute first, then the element that
									// holds it.
									System.out.println("Error: Invalid variable syntax present.  Check the " + attribute + " tag under the " + tempChild.getNodeName() + " tag.");
									// Returning here happens before the output file is opened, so
									// no output file is created.
									return;
								}
								StringTokenizer st = new StringTokenizer(attributeValue, "${}");
								while(st.hasMoreTokens()) {
									String variableName = st.nextToken();
									for(int j=0; j<variables.size(); j++) {
										VarRow tempRow = variables.get(j);
										if(tempRow.getName().equals(variableName)) {
											String replace = "${" + variableName + "}";
											while(attributeValue.contains(replace)) {
												attributeValue = attributeValue.replace(replace, tempRow.getValue());
											}
											break;
										}
									}
								}
								elementChild.setAttribute(attribute, attributeValue);
							}
						}
					}
				}
			}
		}
		PrintWriter scriptWriter = null;
		try {
			// `FileOutputStream` creates or truncates the output file here, before the transform
			// writes to it.
			scriptWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(outputFile), "ISO-8859-1"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The whole parsed document is serialized, including its `Settings`/`var` definitions.
		DOMSource domSource = new DOMSource(doc);
		StreamResult streamResult = new StreamResult(scriptWriter);
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = null;
		try {
			transformer = transformerFactory.newTransformer();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		}
		System.out.println("Writing out new script file...");
		transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		try {
			transformer.transform(domSource, streamResult);
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		// Printed when the method reaches its end after the transform call.
		System.out.println("Done!");
	}
}
