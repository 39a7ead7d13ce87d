/*
 * Builds the tree under one root node from a single named resource locator set of a configuration.
 * loadTreeData finds the "resourceLocators" child, selects the set whose id matches this node's
 * id, and links it as the partner node. loadResourcesTreeNode then walks that set's children in
 * sequence order. Folder entries become folder nodes, and the walk recurses into file-chooser and
 * label folders; ".xml" file entries become file nodes. Each tree node is linked to the
 * configuration node it came from.
 */
package edu.cmu.casos.parser.view.trees.nodes;

import edu.cmu.casos.parser.ParserUtils;
import edu.cmu.casos.parser.configuration.AnyNode;
import edu.cmu.casos.parser.configuration.CasosCemapConfiguration;
import edu.cmu.casos.parser.configuration.ResourceLocatorSet;
import edu.cmu.casos.parser.configuration.ResourceLocators;

import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;


public class PRootResourceChooserNode extends PRootNode {
	ImageIcon		icon;
	CasosCemapConfiguration profile = null;
	public String resourceLocatorsSetId;
	public String profilesName;

	public PRootResourceChooserNode(String id) {
		super(id, "");
		// With id "profile" this yields "CEMAP II profiles", which toString returns as the node's
		// label.
		profilesName="CEMAP II "+id+"s";
		resourceLocatorsSetId=id;
		setUserObject(this);
		// The popup menu gets no items here.
		rightClickMenu = new JPopupMenu("PRootResourceNode");
	}
	
	public String toString(){
		return profilesName;
	}

	/**
	 * Reports non-leaf even with no children, such as when the profile lacks this set.
	 */
	public boolean isLeaf() {
		return false;
	}
	public String getNote() {
		return "";
	}
	public void loadTreeData(CasosCemapConfiguration selectedActiveProfile) {

		profile = selectedActiveProfile;
		// Unlinks first, so when the lookup below fails the node is not left pointing at a
		// previous profile's set.
		setPartnerAnyNode(null);		
		ResourceLocators resourceLocators = (ResourceLocators)profile.getFirstChildByTagName("resourceLocators");
		if(resourceLocators == null)
			return;
		// The set is chosen by matching the id given to the constructor.
		ResourceLocatorSet hostNode = (ResourceLocatorSet)resourceLocators.getFirstChildById(resourceLocatorsSetId);
		if(hostNode == null)
			return;
		setPartnerAnyNode(hostNode);	
		loadResourcesTreeNode(this, hostNode);						
	}

	public void loadResourcesTreeNode(ParserNode top, AnyNode hostNode) {
		ParserNode group = null;
		// folder is the enclosing folder node during recursion and null at the root.
		PResourceLocatorFolderNode folder = top instanceof PResourceLocatorFolderNode ? (PResourceLocatorFolderNode) top : null;
		int numChildren = hostNode.getChildren().size();
		
		// Children are addressed by 1-based sequence numbers, so the loop runs from 1 to
		// numChildren inclusive.
		for(int i = 1; i<=numChildren; i++) {	
			AnyNode child = hostNode.getChildBySeqNum(i);
			if(child.getTagName().equals("resourceLocatorFolder")) {
				String id = child.getId();
				// Attributes are tried in order: javaResource, a true fileChooser, then
				// localDiskDir, with label as the fallback; a fileChooser value that converts to
				// false falls through.
				if(child.hasAttr("javaResource")) {
					// JAVA RESOURCE DIR
					String javaResource = child.getAttr("javaResource");
					group = new PResourceLocatorFolderNode(id);	
					((PResourceLocatorFolderNode) group).setIsAJavaResourceDir(javaResource);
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
				// Only file-chooser and label folders have their configured children loaded here;
				// java resource and local disk folders are added without children.
				if((group.getClass() == PResourceLocatorFolderNode.class && ((PResourceLocatorFolderNode)group).isAFileChooser()) || 
						(group.getClass() == PResourceLocatorFolderNode.class && ((PResourceLocatorFolderNode)group).isALabel())) {
					loadResourcesTreeNode(group, child);
				}
			} else if(child.getTagName().equals("resourceLocatorFile")) {
				String id = child.getId();
				if(child.hasAttr("javaResource")) {
					// local java resource
					String javaResource = child.getAttr("javaResource");
					// url.getFile() keeps spaces encoded as %20, so they are decoded before
					// building the File.
					URL url = this.getClass().getResource(javaResource);
					String fileName = url.getFile().replace("%20", " ");
					File f = new File(fileName);
					// Entries whose name does not end in ".xml" are skipped without any node.
					if(f.getName().endsWith(".xml")){
						String filePathWithoutEncodingForSpaces = fileName.replace("%20", " ");
						String resourceName = f.getName().replace(".xml", "");
						// A file directly under this root gets no parent folder node; no icon is
						// set, unlike the profiles root.
						PResourceLocatorFileNode x = new PResourceLocatorFileNode(child, id, folder, f, filePathWithoutEncodingForSpaces);
						top.add(x);	
						x.setPartnerAnyNode(child);
					}
				} else if(child.hasAttr("httpFile")) {
					// URL
					String httpFile = child.getAttr("httpFile");
					String fileName = httpFile.replace("%20", " ");
					File f = new File(fileName);
					if(f.getName().endsWith(".xml")){
						// The name check uses the decoded URL, but the node gets an empty File and
						// the original httpFile string.
						PResourceLocatorFileNode x = new PResourceLocatorFileNode(child, id, folder, new File(""), httpFile);
						top.add(x);	
						x.setPartnerAnyNode(child);
					}
				} else if(child.hasAttr("localDiskFile")) {
					// local disk path
					String localDiskFile = child.getAttr("localDiskFile");
					String filePathWithoutEncodingForSpaces = localDiskFile.replace("%20", " ");
					File fileObj = new File(filePathWithoutEncodingForSpaces);
					String filename = fileObj.getName();
					String resourceName = filename.replace(".xml", "");
					// A local file becomes a node only if it exists on disk and ends in ".xml".
					if(fileObj.exists() && fileObj.getName().endsWith(".xml")){
						PResourceLocatorFileNode x = new PResourceLocatorFileNode(child, id, folder, fileObj, localDiskFile);
						top.add(x);
						x.setPartnerAnyNode(child);
					}
				}
			}
		}
	}

}
