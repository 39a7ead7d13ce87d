/*
 * Swing frame that shows the ScriptBuilder.config XML document as a tree and edits it with four
 * buttons. setUpGUI parses the document into configDocument, and configureTree mirrors its
 * sections into a JTree. actionPerformed then adds, relabels or deletes tree nodes, or reloads the
 * defaults; only deletes also remove the matching DOM element. The shared modified flag decides
 * whether closing the window asks to save. If the user agrees, saveConfigFile serializes
 * configDocument to the script runner config file in the user's automap directory. Static helpers
 * insert run elements into a named section and run an external shortcut extractor.
 */
package edu.cmu.casos.script;

import edu.cmu.casos.logging.AllToConsoleConfigurator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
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
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ScriptConfigGUI extends JFrame implements ActionListener {
	private static final Logger logger = Logger.getLogger(ScriptConfigGUI.class);

	/**
	 * Frame size in pixels, used both for setSize and for centering the frame on screen.
	 */
	private static final int WIDTH = 450;
	private static final int HEIGHT = 500; 
	
	/**
	 * Size requested for the tree's scroll pane; the BorderLayout of its panel decides the final
	 * size.
	 */
	private static final int TREE_WIDTH = 390;
	private static final int TREE_HEIGHT = 380;

	private JTree tree;
	private JScrollPane treeScroll;

	/**
	 * Points at shortcuts.txt in the working directory; the Add action reads shortcuts.txt from
	 * the user's automap directory instead.
	 */
	private static final File shortcutFile = new File(System.getProperty("user.dir"),"shortcuts.txt");

	/**
	 * Parsed DOM shared by the tree builder, the Add popup, removeDocumentNode and the save on
	 * close.
	 */
	private Document configDocument;
	/**
	 * Once Reset sets this, parseConfigDocument skips the user's file; nothing shown sets it back
	 * to false.
	 */
	private boolean loadDefaults = false;

	/**
	 * Set to whichever file parseConfigDocument read, and replaced by the save target when the
	 * user saves on close.
	 */
	private File cFile = null;

	private DefaultMutableTreeNode root = null; 

	/**
	 * Set by Add, Edit, Delete and Reset, and cleared only in the constructor; it decides whether
	 * closing prompts to save.
	 */
	boolean modified;

	public ScriptConfigGUI() {
		super("Script Config");

		// The window listener below handles closing, so the frame stays open when the user cancels
		// the save prompt.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (modified) {
					int option = JOptionPane.showConfirmDialog(getGUI(),"Script Config is about to close.\nSave changes?",getTitle(),JOptionPane.YES_NO_CANCEL_OPTION);
					// Cancel or dismissing the dialog returns without dispose, so the frame stays
					// open; No falls through to dispose without saving.
					if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
						return;
					}
					if (option == JOptionPane.YES_OPTION) {
						// The save target is the script runner config name in the home automap
						// directory, not necessarily the file that was parsed.
						cFile = new File(System.getProperty("user.home")+File.separator+GlobalEventManager.AUTOMAP_DIRECTORY_NAME + File.separator+GlobalEventManager.SCRIPT_RUNNER_CONFIG_NAME);
						// A createNewFile failure is only logged, and the save is still attempted.
						if (!cFile.exists()) {
							try {
								cFile.createNewFile();
							} catch (IOException e1) {
								logger.error("Error occurred.", e1);
							}
						}
						saveConfigFile(cFile, configDocument);
					}
				}
				dispose();
			}
		});		

		// set up the GUI
		setUpGUI();

		setSize(WIDTH,HEIGHT);
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the frame; on a 1920x1080 screen x = 960 - 225 = 735 and y = 540 - 250 = 290.
		int x = (d.width/2) - (WIDTH / 2);
		int y = (d.height/2) - (HEIGHT / 2);

		// Cleared after setUpGUI, so building the initial tree does not count as a change.
		modified = false;

		setLocation(x,y);

		// These GlobalEventManager steps run after the tree was already built from whatever config
		// was found.
		GlobalEventManager.makeAutomapDirectory();

		GlobalEventManager.checkNetFrameWorkInstalled(this);

		// The extractor runs only when the check above set the flag; its waitFor blocks the
		// constructor until the process ends.
		if (GlobalEventManager.netFrameWorkInstalled) {
			generateShortcuts(this);
		}

		GlobalEventManager.makeScriptRunnerConfig();

		setVisible(true);
	}

	/**
	 * Inside the anonymous WindowAdapter, this is the adapter, so the frame is reached through
	 * this method to parent the dialog.
	 */
	private ScriptConfigGUI getGUI() {
		return this;
	}

	/**
	 * Builds an element named RUN_TAG_NAME plus '_' plus the application name, with cmd, args,
	 * icon and tooltip attributes. It appends that element to the section named sectionName under
	 * the ROOT_CHILD element of the document.
	 */
	public static void addNode(String sectionName, Document document, String cmd, String args, String icon, String application, String tooltip) {

		// Space and both parentheses are passed to copyStringReplace with '_' before the string
		// becomes part of an element name.
		application = GlobalEventManager.copyStringReplace(application, ' ', '_');
		application = GlobalEventManager.copyStringReplace(application, '(', '_');
		application = GlobalEventManager.copyStringReplace(application, ')', '_');

		Element newNode = document.createElement(GlobalEventManager.RUN_TAG_NAME+'_'+application);

		Element root = document.getDocumentElement();
		Node tempParentNode = null;
		NodeList childNodeList = root.getChildNodes();

		// set the attributes of the new node
		newNode.setAttribute(GlobalEventManager.RUN_TAG_CMD, cmd);
		newNode.setAttribute(GlobalEventManager.RUN_TAG_ARG, args);
		newNode.setAttribute(GlobalEventManager.RUN_TAG_ICON, icon);
		newNode.setAttribute(GlobalEventManager.RUN_TAG_TOOLTIP, tooltip);

		// find the root child node
		for (int counter = 0; counter < childNodeList.getLength(); counter++) {
			// If no child matches, the loop ends on the last child, so that node is used; the
			// value stays null only when the root has no children.
			tempParentNode = childNodeList.item(counter);
			if (tempParentNode.getNodeName().equals(GlobalEventManager.ROOT_CHILD)) {
				break;
			}
		}

		if (tempParentNode == null) {
			return;
		}

		// If ROOT_CHILD has no children, the next loop does not run and the new element goes
		// directly under ROOT_CHILD.
		childNodeList = tempParentNode.getChildNodes();

		for (int counter = 0; counter < childNodeList.getLength(); counter++) {
			tempParentNode = childNodeList.item(counter);
			if (tempParentNode.getNodeName().equals(sectionName)) {
				break;
			}
		}
		// Duplicates are judged by element name only, so a second entry for the same application
		// is dropped even with different attributes.
		if (!alreadyAChild(newNode, tempParentNode)) {
			tempParentNode.appendChild(newNode);
		}
	}

	/**
	 * Returns true when any child of parentNode has the same node name as newNode; attributes and
	 * text are not compared.
	 */
	public static boolean alreadyAChild(Node newNode, Node parentNode) {
		NodeList childNodeList = parentNode.getChildNodes();
		for (int counter = 0; counter < childNodeList.getLength(); counter++) {
			if (childNodeList.item(counter).getNodeName().equals(newNode.getNodeName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Configures the frame: builds the tree from the config document and adds the buttons.
	 */
	public void setUpGUI() {
		// Clears the old components so Reset can rebuild the whole frame from a freshly parsed
		// document.
		getContentPane().removeAll();

		Document doc = parseConfigDocument();
		configDocument = doc;

		// A missing or unparsable config disposes the frame and ends the JVM with status 0.
		if (configDocument == null) {
			JOptionPane.showMessageDialog(this,"Error: Could not find valid ScriptBuilder.config file.\nProgram will not exit.",getTitle(),JOptionPane.ERROR_MESSAGE);
			dispose();
			System.exit(0);
		}

		// The root tree node and the DOM are separate structures; the tree holds label strings,
		// not references to DOM nodes.
		root = configureTree(doc); 
		DefaultTreeModel defaultTreeModel = new DefaultTreeModel(root);
		tree = new JTree(defaultTreeModel);
		tree.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		tree.getSelectionModel().setSelectionMode (TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setShowsRootHandles(true);

		JPanel treePanel = new JPanel();
		treePanel.setLayout(new BorderLayout());

		treeScroll = new JScrollPane(tree);
		treeScroll.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		treeScroll.setSize(TREE_WIDTH,TREE_HEIGHT);
		treePanel.add("Center", treeScroll);

		JButton add = new JButton("Add Node");
		add.setActionCommand("Add");
		add.addActionListener(this);
		
		JButton edit = new JButton("Edit Node");
		edit.setActionCommand("Edit");
		edit.addActionListener(this);
		
		JButton delete = new JButton("Delete Node");
		delete.setActionCommand("Delete");
		delete.addActionListener(this);
		
		JButton reset = new JButton("Reset Palette");
		reset.setActionCommand("Reset");
		reset.addActionListener(this);
		
		JPanel buttonPanel = new JPanel();
		GroupLayout layout = new GroupLayout(buttonPanel);
		buttonPanel.setLayout(layout);
		layout.setAutoCreateContainerGaps(true);
		layout.setAutoCreateGaps(true);
		
		GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
		hGroup.addComponent(add).addComponent(edit).addComponent(delete).addComponent(reset);
		GroupLayout.ParallelGroup vGroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
		vGroup.addComponent(add).addComponent(edit).addComponent(delete).addComponent(reset);
		// Add, Edit and Delete share one size; Reset keeps its own preferred size.
		layout.linkSize(new Component[] {add,edit,delete});
		layout.setHorizontalGroup(hGroup);
		layout.setVerticalGroup(vGroup);
		
		GroupLayout guiLayout = new GroupLayout(getContentPane());
		getContentPane().setLayout(guiLayout);
		guiLayout.setAutoCreateContainerGaps(true);
		guiLayout.setAutoCreateGaps(true);
		
		GroupLayout.ParallelGroup guiHGroup = guiLayout.createParallelGroup(GroupLayout.Alignment.CENTER);
		guiHGroup.addComponent(treePanel).addComponent(buttonPanel);
		GroupLayout.SequentialGroup guiVGroup = guiLayout.createSequentialGroup();
		guiVGroup.addComponent(treePanel).addComponent(buttonPanel);
		guiLayout.setHorizontalGroup(guiHGroup);
		guiLayout.setVerticalGroup(guiVGroup);
	}

	/**
	 * Returns the parsed document, or null when the parser cannot be configured, no config file
	 * exists, or parsing fails.
	 */
	private Document parseConfigDocument() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = null;
		try {
			// do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			docBuilder = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			logger.error("Error occurred.", e);
			return null;
		}
		// try to load the config file from the user's directory
		File configFile = new File(System.getProperty("user.home")+File.separator+GlobalEventManager.AUTOMAP_DIRECTORY_NAME,"ScriptBuilder.config");
		Document doc = null;
		// The user's copy is used only when it is a regular file and Reset has not been pressed;
		// otherwise the working-directory copy is tried.
		if (configFile.isFile() && !loadDefaults) {
			try {
				doc = docBuilder.parse(configFile.toURI().toString());
				cFile = configFile;
			} catch (IOException e) {
				logger.error("Error occurred.", e);
				return null;
			} catch (SAXException e) {
				logger.error("Error occurred.", e);
				return null;
			}
		}
		else {
			// fall back to the default config in the working directory
			configFile = new File(System.getProperty("user.dir"),"ScriptBuilder.config");
			if (configFile.isFile()) {
				try {
					doc = docBuilder.parse(configFile);
					cFile = configFile;
				}
				catch (IOException e) {
					logger.error("Error occurred.", e);
					return null;
				} catch (SAXException e) {
					logger.error("Error occurred.", e);
					return null;
				}
			}
		}

		return doc;
	}
	
	/**
	 * Builds a label tree under a root named ScriptBuilder.config. The Settings element becomes a
	 * tab with one level of entries. Every other element except one named Setting becomes a tab
	 * with two levels: section nodes, then entries. Text and comment nodes are skipped at each
	 * level.
	 */
	private DefaultMutableTreeNode configureTree(Document doc) {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("ScriptBuilder.config");
		DefaultMutableTreeNode tab = null;
		DefaultMutableTreeNode tabSibling = null;
		if (doc != null) {		
			Element rootElement = doc.getDocumentElement();
			NodeList childNodeList = rootElement.getChildNodes();

			for (int i = 0; i < childNodeList.getLength(); i++) {
				Node child = childNodeList.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("Settings")) {
					tab = new DefaultMutableTreeNode(child.getNodeName());
					for (Node tabChild = child.getFirstChild(); tabChild != null; tabChild = tabChild.getNextSibling()) {
						if (tabChild.getNodeType() == Node.ELEMENT_NODE) {
							// Entry labels take the form name - attr: value, attr: value; for
							// example Theme with color red and size 2 gives "Theme - color: red,
							// size: 2" in the NamedNodeMap's order.
							String name = tabChild.getNodeName() + " - ";
							NamedNodeMap attributes = tabChild.getAttributes();
							for (int j = 0; j < attributes.getLength(); j++) {
								name += attributes.item(j).getNodeName() + ": " + attributes.item(j).getNodeValue();
								if (j + 1 < attributes.getLength()) {
									name += ", ";
								}
							}
							tabSibling = new DefaultMutableTreeNode(name);
							tab.add(tabSibling);
						}
							
					}
					root.add(tab);
				}
				else if (child.getNodeType() == Node.ELEMENT_NODE && !child.getNodeName().equals("Setting")) {
					tab = new DefaultMutableTreeNode(child.getNodeName());
					for (Node tabChild = child.getFirstChild(); tabChild != null; tabChild = tabChild.getNextSibling()) {
						if (tabChild.getNodeType() == Node.ELEMENT_NODE) {
							tabSibling = new DefaultMutableTreeNode(tabChild.getNodeName()); // this node is the parent of the child's child
							// Only element grandchildren become leaf entries; a section with none
							// still appears as an empty node.
							for (Node tabChildChild = tabChild.getFirstChild(); tabChildChild != null; tabChildChild = tabChildChild.getNextSibling()) {
								if (tabChildChild.getNodeType() == Node.ELEMENT_NODE) {
									String name = tabChildChild.getNodeName() + " - ";
									if (tabChildChild.getNodeType() == Node.ELEMENT_NODE) {
										NamedNodeMap attributes = tabChildChild.getAttributes();
										for (int j = 0; j < attributes.getLength(); j++) {
											name += attributes.item(j).getNodeName() + ": " + attributes.item(j).getNodeValue();
											if (j + 1 < attributes.getLength()) {
												name += ", ";
											}
										}
									}
									DefaultMutableTreeNode scriptElement = new DefaultMutableTreeNode(name);
									tabSibling.add(scriptElement);
								}
							}
							tab.add(tabSibling);
						}
					}
					root.add(tab);
				}
			}
		}
		return root;
	}
	
	/**
	 * Dispatches on the action command set on each button in setUpGUI.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Edit")) {
			TreePath t = tree.getSelectionPath();
			if (t == null) {
				return;
			}
			else {
				DefaultMutableTreeNode temp = (DefaultMutableTreeNode) t.getLastPathComponent();
				if (temp.getParent() == null) {
					JOptionPane.showMessageDialog(this,"Warning: This node is uneditable.",getTitle(),JOptionPane.WARNING_MESSAGE);
				}
				else {
					// Wrapping the parent makes getUserObject return the parent node, whose
					// toString is its own label, so the check compares the parent's label.
					DefaultMutableTreeNode parent = new DefaultMutableTreeNode(temp.getParent());
					// The root, the top-level tabs and the sections under Utilities cannot be
					// edited; Settings entries and run entries can.
					if (parent.getUserObject().toString().equals("Utilities") || parent.getUserObject().toString().equals("ScriptBuilder.config")) {
						JOptionPane.showMessageDialog(this, "Warning: This node is uneditable.", getTitle(), JOptionPane.WARNING_MESSAGE);
					}
					else {
						// A null result means the dialog was cancelled, so nothing changes; a new
						// value relabels the tree node only, and configDocument is not updated
						// here.
						String newValue = JOptionPane.showInputDialog(this, "Enter the new value for the node.", temp.getUserObject().toString());
						if (newValue != null) {
							temp.setUserObject(newValue);
							((DefaultTreeModel) tree.getModel()).nodeChanged(temp);
							modified = true;
						}
					}
				}
			}
		} 
		else if (e.getActionCommand().equals("Add")) {
			if (!GlobalEventManager.netFrameWorkInstalled) {
				GlobalEventManager.netFrameWorkErrorDialog(this);
				return;
			}			
			// Adding requires a section node directly under Utilities; the root, tabs and leaf
			// entries are rejected with a warning.
			TreePath t = tree.getSelectionPath();
			if (t == null) {
				JOptionPane.showMessageDialog(this, "Warning: Nothing was selected.",getTitle(),JOptionPane.WARNING_MESSAGE);
			}
			else {
				DefaultMutableTreeNode temp = (DefaultMutableTreeNode) t.getLastPathComponent();
				if (temp.getParent() == null) {
					JOptionPane.showMessageDialog(this, "Warning: Unable to add child nodes to this node.",getTitle(),JOptionPane.WARNING_MESSAGE);
				}
				else {
					DefaultMutableTreeNode parent = new DefaultMutableTreeNode(temp.getParent());
					if (temp.getUserObject().toString().equals("Settings") ||
							!parent.getUserObject().toString().equals("Utilities")) {
						JOptionPane.showMessageDialog(this, "Warning: Unable to add child nodes to this node.",getTitle(),JOptionPane.WARNING_MESSAGE);
					}
					else {
						File outputFile = new File(System.getProperty("user.home")+File.separator+GlobalEventManager.AUTOMAP_DIRECTORY_NAME,
								"shortcuts.txt");
						if (!outputFile.exists()) {
							JOptionPane.showMessageDialog(this, "Warning: Unable to find shortcuts file.",getTitle(),JOptionPane.WARNING_MESSAGE);
						}
						else {
							// The shortcuts file is scheduled for deletion when the JVM exits.
							outputFile.deleteOnExit();
							
							CustomJPopupMenu tempCustomJPopupMenu = null;
							tempCustomJPopupMenu = new CustomJPopupMenu();
							tempCustomJPopupMenu.setRoot(root); // pass in the tree root
							tempCustomJPopupMenu.setTree(tree);
							// Passes the selected section's label, the same name addNode matches
							// against DOM sections.
							tempCustomJPopupMenu.setSectionName(new DefaultMutableTreeNode(t.getLastPathComponent()).getUserObject().toString()); // pass the selected section
							tempCustomJPopupMenu.setDocument(configDocument);
							tempCustomJPopupMenu.buildPopupMenu(outputFile);
							tempCustomJPopupMenu.show((Component) e.getSource(),0,0);
							// The flag is set as soon as the popup opens, whether or not an item
							// is then chosen.
							modified = true;
						}
					}
				}
			}
		}
		else if (e.getActionCommand().equals("Delete")) {
			TreePath t = tree.getSelectionPath();
			if (t == null) {
				JOptionPane.showMessageDialog(this, "Warning: Nothing was selected.",getTitle(),JOptionPane.WARNING_MESSAGE);
			}
			else {
				DefaultMutableTreeNode temp = (DefaultMutableTreeNode) t.getLastPathComponent();
				if (temp.getParent() == null) {
					JOptionPane.showMessageDialog(this, "Warning: Unable to delete this node.",getTitle(),JOptionPane.WARNING_MESSAGE);
				}
				else {
					DefaultMutableTreeNode parent = (DefaultMutableTreeNode)temp.getParent();
					// Only entries inside a Utilities section can be deleted: children of
					// Utilities, of Settings and of the root are rejected.
					if (parent.getUserObject().toString().equals("Utilities") || parent.getUserObject().toString().equals("Settings") ||
							parent.getUserObject().toString().equals("ScriptBuilder.config")) {
						JOptionPane.showMessageDialog(this, "Warning: Unable to delete this node.",getTitle(),JOptionPane.WARNING_MESSAGE);
					}
					else {
						// Only labels beginning with run_, the prefix used for script entries, are
						// deletable.
						if (!temp.getUserObject().toString().startsWith("run_")) {
							JOptionPane.showMessageDialog(this, "Warning: Unable to delete this node.",getTitle(),JOptionPane.WARNING_MESSAGE);
						}
						else {
							tree.removeSelectionPath(new TreePath(temp));
							((DefaultTreeModel)tree.getModel()).removeNodeFromParent(temp);
							String nodeName = temp.getUserObject().toString();
							// Recovers the element name from the label; "run_Foo - cmd: x" cuts at
							// the first '-' to "run_Foo " and trims to "run_Foo".
							nodeName = nodeName.substring(0,nodeName.indexOf('-'));
							nodeName = nodeName.trim();
							// The tree node is already removed; this removes the matching element
							// from configDocument so a save reflects the delete.
							removeDocumentNode(parent.getUserObject().toString(),nodeName);
							modified = true;
						}
					}
				}
			}
		}
		else if (e.getActionCommand().equals("Reset")) {
			// Forces parseConfigDocument to read the working-directory default, and sets modified
			// so closing offers to save the reset palette.
			loadDefaults = true;
			modified = true;
			setUpGUI();
		}

	}

	/**
	 * Finds the first Utilities element under the document root, then the section named parentNode
	 * inside it. It removes the first child whose node name equals nodeName and returns; if
	 * nothing matches, the document is left unchanged.
	 */
	private void removeDocumentNode(String parentNode, String nodeName) {
		NodeList nodeList = configDocument.getDocumentElement().getChildNodes();
		int utilIndex = -1;
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node n = nodeList.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals("Utilities")) {
				utilIndex = i;
				break;
			}
		}
		Node utilNode = nodeList.item(utilIndex);
		NodeList utilChildren = utilNode.getChildNodes();
		for (int c = 0; c < utilChildren.getLength(); c++) {
			Node n = utilChildren.item(c);
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(parentNode)) {
				NodeList children = n.getChildNodes();
				for (int i = 0; i < children.getLength(); i++) {
					Node node = children.item(i);
					if (node.getNodeName().equals(nodeName)) {	
						n.removeChild(node);
						return;
					}
				}
			}
		}
	}

	/**
	 * Failures are logged, not thrown; if the stream cannot be opened, the transform targets a
	 * null stream and fails, and the file is left truncated or unchanged.
	 */
	public static void saveConfigFile(File cFile, Document configDocument) {

		PrintStream scriptWriter = null;

		try {
			// PrintStream(File) creates the file or truncates it to zero length before anything is
			// written.
			scriptWriter = new PrintStream(cFile);
		} catch (IOException e) {
			logger.error("Error occurred.", e);
		}

		DOMSource domSource = new DOMSource(configDocument);
		StreamResult streamResult = new StreamResult(scriptWriter);

		TransformerFactory transformFactory = TransformerFactory.newInstance();
		Transformer transformer = null;
		try {
			transformer = transformFactory.newTransformer();
		} catch (TransformerConfigurationException e) {
			logger.error("Error occurred.", e);
		}

		// The transformer writes the bytes in the encoding it declares: the document's own
		// declaration (UTF-8 for ScriptBuilder.config), else ISO-8859-1.
		transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
		// Indentation only adds whitespace between elements; the element structure written is the
		// same.
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");

		try {
			transformer.transform(domSource, streamResult);
		} catch (TransformerException e) {
			logger.error("Error occurred.", e);
		}
		// Closing flushes what the transformer wrote; without it the buffered tail of the file
		// could be lost.
		if (scriptWriter != null) {
			scriptWriter.close();
		}
	}	
	
	/**
	 * Reads the shortcut file line by line into a local list; an invalid path shows an error
	 * dialog instead.
	 */
	public static void showShortcutSelection(File inFile, JFrame parent) {
		// isFile is false both for a missing path and for a directory.
		if (!inFile.isFile()) {
			JOptionPane.showMessageDialog(parent, "Error: File containing shortcut information is invalid.","Shortcut Error",JOptionPane.ERROR_MESSAGE);
			return;
		}
		ArrayList<String> lines = new ArrayList<String>();
		String line = null;
		try {			
			BufferedReader fin = new BufferedReader(new FileReader(inFile));
			line = fin.readLine();
			while (line != null) {
				lines.add(line);
				line = fin.readLine();
			}
			fin.close();
		} catch (IOException e) {
			logger.error("Error occurred.", e);
		}
	}

	public static void generateShortcuts(JFrame frame) {
		Runtime rt = Runtime.getRuntime();
		// Path built with backslashes to an executable under bin in the working directory, a
		// Windows-style path.
		String[] cmdArr = new String[] { System.getProperty("user.dir") + "\\bin\\ShortcutExtractor.exe" };

		try {
			// A missing executable makes exec throw, which the catch below logs instead of showing
			// a dialog.
			final Process p = rt.exec(cmdArr);
			
			// drain the process output so it cannot block on a full pipe
			Thread inputThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						BufferedReader pin = new BufferedReader(new InputStreamReader(p.getInputStream()));
						String line = pin.readLine();
						while (line != null) {						
							logger.info(line);
							line = pin.readLine();				
						}
						pin.close();
					} catch (IOException ioe) {
						logger.error("Error occurred.", ioe);
					}			
				}				
			});
			// Standard error has its own pipe and is drained on a second thread so that neither
			// pipe can fill while the other is read.
			Thread errorThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						BufferedReader perror = new BufferedReader(new InputStreamReader(p.getErrorStream()));
						String line = perror.readLine();
						while (line != null) {						
							logger.info(line);
							line = perror.readLine();				
						}
						perror.close();
					} catch (IOException ioe) {
						logger.error("Error occurred.", ioe);
					}					
				}				
			});
			// Both readers start before waitFor, so the process's output is consumed while this
			// thread waits.
			inputThread.start();
			errorThread.start();
			// Blocks the calling thread until the extractor exits; any exit code other than zero
			// shows the warning.
			int exitCode = p.waitFor();
			if (exitCode != 0) {
				JOptionPane.showMessageDialog(frame, "Warning: Shortcut Extractor failed to run properly.","Error",JOptionPane.WARNING_MESSAGE);
			}
		}
		catch (Exception e) {
				// Covers IOException from exec and InterruptedException from waitFor; both are
				// only logged.
				logger.error("Error occurred.", e);
		}
	}	
	
	/**
	 * Main method to start the application. Doesn't pass in any arguments.
	 * @param args None.
	 */
	public static void main(String[] args) {
		// Logging is configured first so the look-and-feel warning and later errors reach the
		// console.
		AllToConsoleConfigurator.configure();
		try {
			// A failure keeps Swing's default look and feel and only logs a warning.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception e) {
			logger.warn("Could not change system look and feel.");
		}
		// The constructor builds and shows the frame; later work runs on the Swing event thread
		// through the button and window listeners.
		new ScriptConfigGUI();
	}
}
