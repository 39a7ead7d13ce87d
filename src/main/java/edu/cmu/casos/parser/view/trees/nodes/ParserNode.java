/*
 * Base class for the nodes of the parser's Swing trees. Each node is a DefaultMutableTreeNode
 * whose user object is its id, linked to a configuration AnyNode (partnerAnyNode) and to the
 * template AnyNode it belongs to. The constructor loads an icon from the classpath and builds
 * shared delete and field listeners plus a Manage Fields submenu that subclasses add to their own
 * menus. Display text, colours, the menu and the edit-panel hooks return defaults here;
 * displayEditPanel ties getHostEditPanel to getEditPanel. A string map holds per-node values for
 * setVal and getVal.
 */
package edu.cmu.casos.parser.view.trees.nodes;

import edu.cmu.casos.parser.CasosParser;
import edu.cmu.casos.parser.configuration.AnyNode;
import edu.cmu.casos.parser.configuration.CasosCemapConfiguration;
import edu.cmu.casos.parser.view.ChooserFrame;
import edu.cmu.casos.parser.view.JTreeCustom;
import edu.cmu.casos.parser.view.ResourceChooserPanel;
import edu.cmu.casos.parser.view.trees.TreeModelCustom;
import edu.cmu.casos.parser.view.trees.nodePanels.PJTextFieldTemplateAttributeFld;
import edu.cmu.casos.parser.view.trees.nodePanels.PParserNodeWindow;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

public class ParserNode extends DefaultMutableTreeNode {

	/**
	 * Null when the icon name is empty or the resource is not found.
	 */
	ImageIcon icon;
	JPopupMenu rightClickMenu;
	/**
	 * Must be set through setJTree before any menu listener fires, because each listener reads the
	 * selection and the model from it.
	 */
	JTreeCustom jTree;
	String id;
	PRootNode pRootNode = null;
	ChooserFrame pChooserFrame = null;
	ResourceChooserPanel pJPanel = null;
	JEditorPane jEditorPane = null;
	ActionListener deleteThisListener = null;
	ActionListener editFieldListener = null;
	ActionListener addFieldListener = null;
	ActionListener deleteFieldListener = null;
	JMenu manageFieldsMenu = null;
	/**
	 * Raw map from String keys to String values, read through getVal.
	 */
	HashMap fld = new HashMap();
	JPanel hostJPanel = null;
	/**
	 * A single panel per node, cleared and refilled each time a subclass's getEditPanel runs.
	 */
	public JPanel editPanel = new JPanel();

	AnyNode partnerTemplateNode;
	AnyNode partnerAnyNode;

	SpecialTemplateAnyNodeAttrTieToTableField specialTie = null;

	public ParserNode(String id, String iconFName) {
		// Making id the user object means toString, and so the default display text, returns the
		// id.
		super(id);
		this.id = id;
		setIcon(iconFName);
		setupStandardRightClickMenuItems();
	}

	public ParserNode(String id, String iconFName, PRootNode pRootNode) {
		super(id);
		this.id = id;
		this.pRootNode = pRootNode;
		setIcon(iconFName);
		setupStandardRightClickMenuItems();
	}

	public void setIcon(String iconFName) {
		// iconFName must not be null. A name such as "PStyleNode_icon.gif" becomes
		// "view/images/PStyleNode_icon.gif", resolved against CasosParser's package.
		if (iconFName.length() > 0)
			icon = createImageIcon("view/images/" + iconFName);
	}

	/**
	 * Builds the listeners and submenu once per node; the Add Field and Delete Field items are
	 * created disabled.
	 */
	public void setupStandardRightClickMenuItems() {
		// deleteThis
		deleteThisListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				System.out.println("Menu item ["
							+ event.getActionCommand() + "] was pressed");
				// get the last selected node - make sure it's not null (no
				// selection)
				ParserNode selectedNode = (ParserNode)jTree
							.getLastSelectedPathComponent();
				if (selectedNode != null) {
					final TreeModelCustom model = (TreeModelCustom)jTree
								.getModel();
					// The node leaves the tree model first and then its partner AnyNode deletes
					// itself, so the partner must not be null.
					model.removeNodeFromParent(selectedNode);
					final AnyNode thisAnyNode = selectedNode
							.getPartnerAnyNode();
					thisAnyNode.deleteThisNode();
				}
			}
		};

		// editField
		editFieldListener = new ActionListener() {
			@Override
			public void actionPerformed(
					ActionEvent event) {
				// get the last selected node - make sure it's not null (no
				// selection)
				ParserNode selectedNode = (ParserNode)jTree
						.getLastSelectedPathComponent();
				if (selectedNode != null) {
					final TreeModelCustom model = (TreeModelCustom)jTree
							.getModel();
					final AnyNode anyNode = selectedNode.getPartnerAnyNode();
					// Opens a standalone edit window on the selected node's partner AnyNode, with
					// a new JFrame as owner.
					final PParserNodeWindow anyNodePanel = new PParserNodeWindow(
							anyNode, new JFrame());
					anyNodePanel.doSoloEdit();
				}
			}
		};

		// addField
		addFieldListener = new ActionListener() {
			@Override
			public void actionPerformed(
					ActionEvent event) {
				// get the last selected node - make sure it's not null (no
				// selection)
				ParserNode selectedNode = (ParserNode)jTree
						.getLastSelectedPathComponent();
				if (selectedNode != null) {
					final TreeModelCustom model = (TreeModelCustom)jTree
							.getModel();
					final AnyNode anyNode = selectedNode.getPartnerAnyNode();
				}
			}
		};

		// deleteField
		deleteFieldListener = new ActionListener() {
			@Override
			public void actionPerformed(
					ActionEvent event) {
				// get the last selected node - make sure it's not null (no
				// selection)
				ParserNode selectedNode = (ParserNode)jTree
						.getLastSelectedPathComponent();
				if (selectedNode != null) {
					final TreeModelCustom model = (TreeModelCustom)jTree
							.getModel();
					final AnyNode anyNode = selectedNode.getPartnerAnyNode();
				}
			}
		};

		// Each node gets its own submenu instance, since a Swing component can have only one
		// parent menu.
		manageFieldsMenu = new JMenu("Manage Fields");
		JMenuItem editFieldsMenu;
		manageFieldsMenu.add(editFieldsMenu = new JMenuItem("Edit Field"));
		editFieldsMenu.addActionListener(editFieldListener);

		JMenuItem addFieldsMenu;
		manageFieldsMenu.add(addFieldsMenu = new JMenuItem("Add Field"));
		addFieldsMenu.setEnabled(false);
		addFieldsMenu.addActionListener(addFieldListener);

		JMenuItem deleteFieldsMenu;
		manageFieldsMenu.add(deleteFieldsMenu = new JMenuItem("Delete Field"));
		deleteFieldsMenu.setEnabled(false);
		deleteFieldsMenu.addActionListener(deleteFieldListener);
	}

	/**
	 * No-op here; subclasses may override it.
	 */
	public void deleteThisNode() {
	}

	public void loadTreeData(
			CasosCemapConfiguration selectedActiveProfile) {

	}

	public void setPartnerTemplateNode(AnyNode n) {
		partnerTemplateNode = n;
	}

	public AnyNode getPartnerTemplateNode() {
		return partnerTemplateNode;
	}

	public void setHostJPanel(JPanel jPanel) {
		hostJPanel = jPanel;
	}

	public void setPChooserFrame(ChooserFrame jChooser) {
		pChooserFrame = jChooser;
	}

	public ChooserFrame getPChooserFrame() {
		return pChooserFrame;
	}

	public void setNoteFieldDisplayHostTabbedPane(JEditorPane jEditorPane) {
		this.jEditorPane = jEditorPane;
	}

	public JEditorPane getNoteFieldDisplayHostTabbedPane() {
		return jEditorPane;
	}

	public void setPJPanel(ResourceChooserPanel pJPanel) {
		this.pJPanel = pJPanel;
	}

	public ResourceChooserPanel getPJPanel() {
		return pJPanel;
	}

	public void setPartnerAnyNode(AnyNode n) {
		partnerAnyNode = n;
	}

	public AnyNode getPartnerAnyNode() {
		return partnerAnyNode;
	}

	public void nodeIsSelectedForLoading() {
		System.out.println("in ParserNode.nodeSelectedForLoad()");
	}

	public void nodeWasLeftClicked() {
		System.out.println("in ParserNode.nodeWasLeftClicked()");
	}

	public void nodeWasLeftDoubleClicked() {
		System.out.println("in ParserNode.nodeWasLeftDoubleClicked()");
	}

	public void nodeWasRightClicked() {
		System.out.println("in ParserNode.nodeWasRightClicked()");
	}

	public ImageIcon getIcon() {
		return icon;
	}

	public void setJTree(JTreeCustom jt) {
		jTree = jt;
	}

	public JTreeCustom getJTree() {
		return jTree;
	}

	/** Returns an ImageIcon, or null if the path was invalid. */
	protected static ImageIcon createImageIcon(
			String path) {
		final URL imgURL = CasosParser.class.getResource(path);
		System.out.println("in ParserNode.ImageIcon()  imgURL=" + imgURL);
		if (imgURL != null) {
			return new ImageIcon(imgURL);
		} else {
			System.err.println("Couldn't find file: " + path);
			return null;
		}
	}

	// get the color to display for this tree node
	public Color getTreeFontDisplayColor() {
		return Color.black;
	}

	public Color getTreeBackgroundDisplayColor() {
		return Color.LIGHT_GRAY;
	}

	// get string that is displayed for this tree node - this normaly returns the
	// Object.toString() string method call
	// such as name or person, but can be subclassed to support dynamic state
	// (name, status).
	public String getTreeDisplayText() {
		// Returns the id given to the constructor, because that id is the node's user object.
		return toString();
	}

	public JPopupMenu getRightClickMenu() {
		// Built lazily with two placeholder items, only for node types that never assigned their
		// own menu.
		if (rightClickMenu == null) {
			// if nothing is defined yet, just create an empty menu.
			rightClickMenu = new JPopupMenu("ParserNode");
			rightClickMenu.add(new JMenuItem("Popup Menu 3a"));
			rightClickMenu.add(new JMenuItem("Popup Menu 3b"));
		}
		return rightClickMenu;
	}

	// edit subsection of the screen that has control over the node selected
	public void edit(JPanel editPanel) {
		final JPopupMenu menu = getRightClickMenu();
		// Shows the popup 1 pixel right and 10 pixels down from the given panel's origin.
		menu.show(editPanel, 1, 10);
	}

	public void getEditPanel(JPanel ePanel) {
	}

	/**
	 * Returning null makes displayEditPanel do nothing, and subclasses return the panel that
	 * should host their edit card.
	 */
	public JPanel getHostEditPanel(){
		return null;
	}

	public void displayEditPanel(){
		JPanel jp = getHostEditPanel();
		// Only nodes with a host panel get their edit panel built.
		if(jp != null){
			getEditPanel(jp);
		}
	}

	public void setVal(String id, String val) {
		fld.put(id, val);
	}

	public String getId() {
		return id;
	}

	public String getVal(String id) {
		// Gives "" for a missing key, but null when the key was stored with a null value.
		String val = "";
		if (fld.containsKey(id)) {
			val = (String)fld.get(id);
		}
		return val;
	}

	/**
	 * Needs the partner AnyNode set: the 15-column field starts with that node's fldId attribute
	 * and is bound to it through setNodeAttr.
	 */
	public JPanel buildTemplateEditField(
			String labelStr, String fldId) {
		JPanel jPanel = new JPanel();

		JLabel label = new JLabel(labelStr);
		jPanel.add(label);
		PJTextFieldTemplateAttributeFld txtFld = new PJTextFieldTemplateAttributeFld(
				15);
		label.setLabelFor(txtFld);
		txtFld.setText(this.getPartnerAnyNode().getAttr(fldId));
		txtFld.setNodeAttr(this.getPartnerAnyNode(), fldId);
		jPanel.add(txtFld);

		return jPanel;
	}

	public void setSpecialTies(
			SpecialTemplateAnyNodeAttrTieToTableField obj) {
		// Stored for later retrieval with getSpecialTemplateAnyNodeAttrTieToTableField, and null
		// until set.
		specialTie = obj;
	}

	public SpecialTemplateAnyNodeAttrTieToTableField getSpecialTemplateAnyNodeAttrTieToTableField() {
		return specialTie;
	}
}
