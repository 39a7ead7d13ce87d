package edu.cmu.casos.parser.view.trees.nodes;

import edu.cmu.casos.parser.ParserUtils;
import edu.cmu.casos.parser.configuration.AnyNode;
import edu.cmu.casos.parser.configuration.CasosCemapConfiguration;
import edu.cmu.casos.parser.configuration.ResourceLocatorFile;
import edu.cmu.casos.parser.configuration.ResourceLocatorFolder;
import edu.cmu.casos.parser.configuration.ResourceLocatorSet;
import edu.cmu.casos.parser.configuration.ResourceLocators;
import edu.cmu.casos.parser.configuration.Tableset;
import edu.cmu.casos.parser.view.trees.TreeModelCustom;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * Tree root for the "profile" resource locator set; mirrors that set of the active configuration
 * as folder and file nodes and offers a right-click menu for adding resources.
 */
public class PRootProfilesNode extends PRootNode {
	String iconForResource = "";
	CasosCemapConfiguration profile = null;
	/**
	 * Id looked up under resourceLocators in loadTreeData; changing it changes which locator set
	 * this root shows.
	 */
	public String resourceLocatorsSetId = "profile";

	public PRootProfilesNode(String id) {
		super(id, "");
		iconForResource = "PProfile.gif";

		
		ActionListener addParserNode = new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{ 
				// Get the node that is currently selected.
				ParserNode selectedNode = (ParserNode)jTree.getLastSelectedPathComponent();

				// If there is no selection, return.
				if (selectedNode == null)
					return;

				// Otherwise, make sure the TreeModel is a TreeModelCustom object, and
				// then call the insertNodeInto method on it, passing the new node, the
				// parent node, and the index that the new node should have under the
				// parent.
				TreeModelCustom model = (TreeModelCustom)jTree.getModel();
				// A cancelled or empty name yields null, so nothing is inserted, but the model is
				// still reloaded.
				ParserNode newNode = askNewChildParserNode();
				if(newNode!= null) {
					model.insertNodeInto(newNode, selectedNode, selectedNode.getChildCount());
				}

				// Call reload on the model, in order to ensure that the 
				// JTree gets updated with any changes.
				model.reload();
			}
		};
		ActionListener addTablesetFromXml = new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{ 
				// Get the node that is currently selected.
				ParserNode selectedNode = (ParserNode)jTree.getLastSelectedPathComponent();

				// If there is no selection, return.
				if (selectedNode == null)
					return;

				TreeModelCustom model = (TreeModelCustom)jTree.getModel();

				// The cast throws ClassCastException unless the selected node is a
				// PRootTablesetsNode.
				PRootTablesetsNode tpsRoot = (PRootTablesetsNode)selectedNode;
				AnyNode tablesetsAnyNode = selectedNode.getPartnerAnyNode();

				ParserUtils.showFeatureNotImplementedMsg();

				// A cancelled dialog returns null, and then nothing is added.
				String name = JOptionPane.showInputDialog(jTree, "Enter Template Name:");
				if (name == null) return;
				Tableset newTablesetNode = (Tableset) tablesetsAnyNode.addChild(new Tableset(name));
				// The tableset is always built from this fixed local DynetML file, whatever name
				// was entered.
				String xmlFile = "file:C:/Documents and Settings/user/My Documents/Projects/dataSets/embassy.xml";
				newTablesetNode.createFromDynetMLFile(xmlFile);
				System.out.println(newTablesetNode.toXML());
				System.out.println("tpsRoot" + tpsRoot);
			}
		};


		ActionListener addFolderParserNode = new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{ 
				// Get the node that is currently selected.
				ParserNode selectedNode = (ParserNode)jTree.getLastSelectedPathComponent();

				// If there is no selection, return.
				if (selectedNode == null)
					return;

				// Otherwise, make sure the TreeModel is a TreeModelCustom object, and
				// then call the insertNodeInto method on it, passing the new node, the
				// parent node, and the index that the new node should have under the
				// parent.
				TreeModelCustom model = (TreeModelCustom)jTree.getModel();
				ParserNode newNode = askNewChildFolderParserNode();
				if(newNode!= null) {
					model.insertNodeInto(newNode, selectedNode, selectedNode.getChildCount());
				}

				// Call reload on the model, in order to ensure that the 
				// JTree gets updated with any changes.
				model.reload();
			}
		};

		ActionListener addCopyOfParserNode = new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{ 
				// Get the node that is currently selected.
				ParserNode selectedNode = (ParserNode)jTree.getLastSelectedPathComponent();

				// If there is no selection, return.
				if (selectedNode == null)
					return;

				// Otherwise, make sure the TreeModel is a TreeModelCustom object, and
				// then call the insertNodeInto method on it, passing the new node, the
				// parent node, and the index that the new node should have under the
				// parent.
				TreeModelCustom model = (TreeModelCustom)jTree.getModel();
				// Same as addParserNode: it asks for a new file node rather than copying the
				// selected one.
				ParserNode newNode = askNewChildParserNode();
				if(newNode!= null) {
					model.insertNodeInto(newNode, selectedNode, selectedNode.getChildCount());
				}

				// Call reload on the model, in order to ensure that the 
				// JTree gets updated with any changes.
				model.reload();
			}
		};


		// Every item below is added disabled, and none has a listener attached, so the menu shows
		// its structure without triggering any action.
		rightClickMenu = new JPopupMenu("RootNode");
		JMenuItem addNewFileMenuItem; 
		JMenu addNewFileMenu = new JMenu("Add New Resource File");
		JMenu addExistingFileMenu = new JMenu("Add Existing Resource File");
		JMenu addNewFolderMenu = new JMenu("Add New Resource Folder");
		JMenu addExistingFolderMenu = new JMenu("Add Existing Resource Folder");

		addNewFileMenu.add(addNewFileMenuItem = new JMenuItem("Local Disk"));
		addNewFileMenuItem.setEnabled(false);
		addNewFileMenu.add(addNewFileMenuItem = new JMenuItem("Internet"));
		addNewFileMenuItem.setEnabled(false);
		addNewFileMenu.add(addNewFileMenuItem = new JMenuItem("Web Service"));
		addNewFileMenuItem.setEnabled(false);

		JMenuItem addExistingFileMenuItem; 
		addExistingFileMenu.add(addExistingFileMenuItem = new JMenuItem("Local Disk"));
		addExistingFileMenuItem.setEnabled(false);
		addExistingFileMenu.add(addExistingFileMenuItem = new JMenuItem("Internet"));
		addExistingFileMenuItem.setEnabled(false);
		addExistingFileMenu.add(addExistingFileMenuItem = new JMenuItem("Resource in This Profile"));
		addExistingFileMenuItem.setEnabled(false);
		addExistingFileMenu.add(addExistingFileMenuItem = new JMenuItem("CEMAP Resource"));
		addExistingFileMenuItem.setEnabled(false);
		addExistingFileMenu.add(addExistingFileMenuItem = new JMenuItem("Web Service"));
		addExistingFileMenuItem.setEnabled(false);

		JMenuItem addFolderItem; 
		addNewFolderMenu.add(addFolderItem = new JMenuItem("Simple Label Folder"));
		addFolderItem.setEnabled(false);


		addNewFolderMenu.addSeparator();
		addNewFolderMenu.add(addFolderItem = new JMenuItem("Local Disk"));
		addFolderItem.setEnabled(false);
		addNewFolderMenu.add(addFolderItem = new JMenuItem("Internet"));
		addFolderItem.setEnabled(false);
		addNewFolderMenu.add(addFolderItem = new JMenuItem("Web Service"));
		addFolderItem.setEnabled(false);

		JMenuItem addExistingFolderItem; 
		addExistingFolderMenu.add(addExistingFolderItem = new JMenuItem("Simple Label Folder"));
		addExistingFolderItem.setEnabled(false);
		addExistingFolderMenu.addSeparator();
		addExistingFolderMenu.add(addExistingFolderItem = new JMenuItem("Local Disk"));
		addExistingFolderItem.setEnabled(false);
		addExistingFolderMenu.add(addExistingFolderItem = new JMenuItem("Internet"));
		addExistingFolderItem.setEnabled(false);
		addExistingFolderMenu.add(addExistingFolderItem = new JMenuItem("Resource in This Profile"));
		addExistingFolderItem.setEnabled(false);
		addExistingFolderMenu.add(addExistingFolderItem = new JMenuItem("CEMAP Resource"));
		addExistingFolderItem.setEnabled(false);
		addExistingFolderMenu.add(addExistingFolderItem = new JMenuItem("Web Service"));
		addExistingFolderItem.setEnabled(false);



		rightClickMenu.add(addNewFileMenu);
		rightClickMenu.add(addExistingFileMenu);
		rightClickMenu.add(addNewFolderMenu);
		rightClickMenu.add(addExistingFolderMenu);
	}

	/**
	 * Clears the partner node first, so a profile with no resourceLocators or no matching set
	 * leaves this root unlinked and with no children added.
	 */
	public void loadTreeData(CasosCemapConfiguration selectedActiveProfile) {
		profile = selectedActiveProfile;
		setPartnerAnyNode(null);		
		ResourceLocators resourceLocators = (ResourceLocators)profile.getFirstChildByTagName("resourceLocators");
		if(resourceLocators == null)
			return;
		// Only the first set whose id matches resourceLocatorsSetId is loaded; later duplicates
		// are ignored.
		ResourceLocatorSet hostNode = (ResourceLocatorSet)resourceLocators.getFirstChildById(resourceLocatorsSetId);
		if(hostNode == null)
			return;
		
		
		
		setPartnerAnyNode(hostNode);		


		loadResourcesTreeNode(this, hostNode);			

	}
	
	/**
	 * Builds tree nodes under top for each child of hostNode, in sequence order; unknown tag names
	 * are skipped.
	 */
	public void loadResourcesTreeNode(ParserNode top, AnyNode hostNode) {
		ParserNode group = null;
		PResourceLocatorFolderNode folder = top instanceof PResourceLocatorFolderNode ? (PResourceLocatorFolderNode) top : null;
		int numChildren = hostNode.getChildren().size();
		
		// Sequence numbers are 1-based, so the loop runs from 1 to the child count inclusive.
		for(int i = 1; i<=numChildren; i++) {	
			AnyNode child = hostNode.getChildBySeqNum(i);
			if(child.getTagName().equals("resourceLocatorFolder")) {
				String id = child.getId();
				// Folder kind is decided by the first attribute present, in this order:
				// javaResource, httpJarFile, httpZipFile, fileChooser (only when true),
				// localDiskDir; with none of them the folder becomes a plain label.
				if(child.hasAttr("javaResource")) {
					// JAVA RESOURCE DIR
					String javaResource = child.getAttr("javaResource");
					group = new PResourceLocatorFolderNode(id);	
					((PResourceLocatorFolderNode) group).setIsAJavaResourceDir(javaResource);
				} else if(child.hasAttr("httpJarFile")) {
					// HTTP RESOURCE 
					String javaResource = child.getAttr("httpJarFile");
					group = new PResourceLocatorFolderNode(id);	
					((PResourceLocatorFolderNode) group).setIsAHttpJar(javaResource);					
				} else if(child.hasAttr("httpZipFile")) {					
					// http zip folder: attribute is read but not applied to the node
					child.getAttr("httpZipFile");
					group = new PResourceLocatorFolderNode(id);					
				} else if(child.hasAttr("fileChooser")  && ParserUtils.convertStringToBoolean(child.getAttr("fileChooser"))) {
					// free-form file chooser
					group = new PResourceLocatorFolderNode(id);	
					((PResourceLocatorFolderNode) group).setIsAFileChooser(true);					
				} else if(child.hasAttr("localDiskDir")) {
					// local disk dir
					String localDiskDir = child.getAttr("localDiskDir");
					group = new PResourceLocatorFolderNode(id);	
					((PResourceLocatorFolderNode) group).setLocalDiskDir(localDiskDir);					
				} else {
					group = new PResourceLocatorFolderNode(id);
					((PResourceLocatorFolderNode) group).setIsALabel(true);	
				}
				((PResourceLocatorFolderNode) group).setPartnerAnyNode(child);
				top.add(group);
				// Only file-chooser and label folders are descended into; other folder kinds keep
				// their locator children unloaded here.
				if((group.getClass() == PResourceLocatorFolderNode.class && ((PResourceLocatorFolderNode)group).isAFileChooser()) || 
						(group.getClass() == PResourceLocatorFolderNode.class && ((PResourceLocatorFolderNode)group).isALabel())) {
					loadResourcesTreeNode(group, child);
				}
			} else if(child.getTagName().equals("resourceLocatorFile")) {
				String id = child.getId();
				if(child.hasAttr("javaResource")) {
					// local java resource
					String javaResource = child.getAttr("javaResource");
					// Resolved relative to this class; a missing resource gives a null URL and a
					// NullPointerException on the next line.
					URL url = this.getClass().getResource(javaResource);
					// The URL path encodes spaces as %20; for example ".../My%20Docs/a.xml"
					// becomes ".../My Docs/a.xml" so File can find it.
					String fileName = url.getFile().replace("%20", " ");
					File f = new File(fileName);
					// Only .xml resources get a node; anything else is silently skipped.
					if(f.getName().endsWith(".xml")){
						String filePathWithoutEncodingForSpaces = fileName.replace("%20", " ");
						String resourceName = f.getName().replace(".xml", "");
						// A file directly under this root gets no parent folder node.
						PResourceLocatorFileNode x = new PResourceLocatorFileNode(child, id, folder, f, filePathWithoutEncodingForSpaces);
						top.add(x);	
						x.setPartnerAnyNode(child);
						x.setIcon(iconForResource);
					}
				} else if(child.hasAttr("httpFile")) {
					// URL
					String httpFile = child.getAttr("httpFile");
					String fileName = httpFile.replace("%20", " ");
					// The File is used only to take the last path segment of the URL for the .xml
					// check; it is never opened.
					File f = new File(fileName);
					if(f.getName().endsWith(".xml")){
						// An empty File marks a remote resource; the original, still-encoded URL
						// is passed as the path.
						PResourceLocatorFileNode x = new PResourceLocatorFileNode(child, id, folder, new File(""), httpFile);
						top.add(x);	
						x.setPartnerAnyNode(child);
						x.setIcon(iconForResource);
					}
				} else if(child.hasAttr("localDiskFile")) {
					// absolute local disk path
					String localDiskFile = child.getAttr("localDiskFile");
					String filePathWithoutEncodingForSpaces = localDiskFile.replace("%20", " ");
					File fileObj = new File(filePathWithoutEncodingForSpaces);
					String filename = fileObj.getName();
					String resourceName = filename.replace(".xml", "");
					// Local files are listed only if they exist at load time and end in .xml.
					if(fileObj.exists() && fileObj.getName().endsWith(".xml")){
						PResourceLocatorFileNode x = new PResourceLocatorFileNode(child, id, folder, fileObj, localDiskFile);
						top.add(x);
						x.setPartnerAnyNode(child);
						x.setIcon(iconForResource);
					}
				}
			}
		}
	}


	/**
	 * Returns null when the dialog is cancelled or the name is empty, and in that case creates no
	 * configuration node.
	 */
	public ParserNode askNewChildParserNode() {
		String name = JOptionPane.showInputDialog(jTree, "Enter Resource Name:");
		ParserNode newNode = null;
		if(name != null && !name.isEmpty()) {
			newNode = createNewChildParserNode(name);
		}		
		return newNode;
	}

	public ParserNode askNewChildFolderParserNode() {
		String name = JOptionPane.showInputDialog(jTree, "Enter Resource Folder Name:");
		ParserNode newNode = null;
		if(name != null && !name.isEmpty()) {
			newNode = createNewChildFolderParserNode(name);
		}		
		return newNode;
	}

	public ParserNode createNewChildParserNode(String name) {
		// create and link the AnyNode peer
		AnyNode thisAnyNode = this.getPartnerAnyNode();		
		// Adds the configuration peer before the tree node exists, so the configuration changes
		// even if the caller never inserts the returned node.
		AnyNode newAnyNode = (ResourceLocatorFile)thisAnyNode.addChild(new ResourceLocatorFile(name));		

		PResourceLocatorFileNode newNode = new PResourceLocatorFileNode(name);
		newNode.setPartnerAnyNode(newAnyNode);
		return newNode;
	}

	public ParserNode createNewChildFolderParserNode(String name) {
		// create and link the AnyNode peer
		AnyNode thisAnyNode = this.getPartnerAnyNode();		
		// Requires loadTreeData to have linked a partner node; while it is null this call throws
		// NullPointerException.
		AnyNode newAnyNode = (ResourceLocatorFolder)thisAnyNode.addChild(new ResourceLocatorFolder(name));

		PResourceLocatorFolderNode newNode = new PResourceLocatorFolderNode(name);
		newNode.setPartnerAnyNode(newAnyNode);
		return newNode;
	}

}
