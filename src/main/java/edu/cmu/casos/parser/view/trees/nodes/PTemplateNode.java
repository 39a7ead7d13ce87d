/*
 * Shows a template as a node in the parser's Swing tree and builds the configuration beneath it.
 * The constructor sets up a right-click menu whose items act on the tree's last selected node: add
 * a table child, toggle the partner Template's activation, open a template edit window, delete the
 * node, and save, which only shows a not-implemented message. Display text and font colour follow
 * the partner Template's active state. The two build methods add configuration children to the
 * partner AnyNode and insert matching panel nodes into the tree model. One build method writes a
 * DynamicNetwork/MetaMatrix output and the other writes directory text-file output.
 */
package edu.cmu.casos.parser.view.trees.nodes;

import edu.cmu.casos.parser.CasosParserFormatOut;
import edu.cmu.casos.parser.ParserUtils;
import edu.cmu.casos.parser.configuration.AnyNode;
import edu.cmu.casos.parser.configuration.Field;
import edu.cmu.casos.parser.configuration.Fields;
import edu.cmu.casos.parser.configuration.OutForm;
import edu.cmu.casos.parser.configuration.Template;
import edu.cmu.casos.parser.view.PMainFrame;
import edu.cmu.casos.parser.view.trees.TreeModelCustom;
import edu.cmu.casos.parser.view.trees.nodePanels.PTemplateWindow;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

public class PTemplateNode extends ParserNode {

	/**
	 * Stays null until setCasosParserFormatOut is called, and Edit Values reads it from the
	 * selected node, so it must be set before that item is used.
	 */
	CasosParserFormatOut casosParserFormatOut = null;
	Template linkedTemplate = null;

	public PTemplateNode(String id) {
		// The superclass loads the icon from view/images/ and builds deleteThisListener and
		// manageFieldsMenu, which this constructor reuses below.
		super(id, "PStyleNode_icon.gif");

		// Stored in the per-node string map, where getVal("PTemplateNode.id") returns it.
		setVal("PTemplateNode.id", id);
		// Assigning a menu here means getRightClickMenu returns it instead of building its
		// placeholder menu.
		rightClickMenu = new JPopupMenu("PTemplateNode");
		// Adds a PTableNode under the selected node. If the table name dialog is cancelled, nothing
		// is inserted.
		final ActionListener menuListener = new ActionListener() {

			@Override
			public void actionPerformed(
				ActionEvent event) {
				System.out.println("Menu item ["
					+ event.getActionCommand() + "] was pressed");
				// get the last selected node - make sure it's not null (no
				// selection)
				ParserNode selectedNode = (ParserNode)jTree
					.getLastSelectedPathComponent();

				if (selectedNode != null) {
					final TreeModelCustom model = (TreeModelCustom)jTree
						.getModel();
					final String name = JOptionPane.showInputDialog(jTree,
						"Enter Table Name:");
					if (name == null) return;
					// Appends the new table node as the last child, since its index equals the
					// current child count.
					model.insertNodeInto(new PTableNode(name), selectedNode,
						selectedNode.getChildCount());
				}
			}
		};

		JMenuItem i;

		// Activate Toggle
		// ActionListener
		final ActionListener activateToggleListener = new ActionListener() {
			@Override
			public void actionPerformed(
				ActionEvent event) {
				System.out
					.println("PTemplateNode-activateToggleListener.actionPerformed() item ["
						+ event.getActionCommand() + "] was pressed");
				// get the last selected node - make sure it's not null
				// (no
				// selection)
				ParserNode selectedNode = (ParserNode)jTree
					.getLastSelectedPathComponent();

				if (selectedNode != null) {
					final TreeModelCustom model = (TreeModelCustom)jTree
						.getModel();
					// Throws ClassCastException unless the selected node's partner is a Template,
					// so this item assumes the menu is used on template nodes.
					Template thisAnyNode = (Template)selectedNode
						.getPartnerAnyNode();
					final boolean activeSetting = thisAnyNode
						.getActiveSetting();
					// Flips the stored setting, and getTreeDisplayText and getTreeFontDisplayColor
					// read the template's isActive state when the node is next drawn.
					thisAnyNode.setActiveSetting(!activeSetting);
				}
			}
		};
		rightClickMenu.add(i = new JMenuItem("Toggle Activation Setting"));
		i.addActionListener(activateToggleListener);

		// Delete This
		rightClickMenu.add(i = new JMenuItem("DeleteThis"));
		// The shared ParserNode listener removes the selected node from the tree model and then
		// calls deleteThisNode on its partner AnyNode.
		i.addActionListener(deleteThisListener);

		// Edit Values
		final ActionListener editValuesListener = new ActionListener() {
			@Override
			public void actionPerformed(
				ActionEvent event) {
				System.out.println("Menu item ["
					+ event.getActionCommand() + "] was pressed");
				// get the last selected node - make sure it's not null (no
				// selection)
				PTemplateNode selectedNode = (PTemplateNode)jTree
					.getLastSelectedPathComponent();
				if (selectedNode != null) {
					final TreeModelCustom model = (TreeModelCustom)jTree
						.getModel();
					final CasosParserFormatOut cpfm = selectedNode
						.getCasosParserFormatOut();
					// Opens a standalone edit window on the template held by the format-out
					// object, with a new JFrame as owner.
					final PTemplateWindow templatePanel = new PTemplateWindow(
						cpfm.getTemplate(), new JFrame());
					templatePanel.doSoloEdit();
				}
			}
		};
		rightClickMenu.add(i = new JMenuItem("Edit Values"));
		i.addActionListener(editValuesListener);

		// Save Template
		final ActionListener saveTemplateListener = new ActionListener() {
			@Override
			public void actionPerformed(
				ActionEvent event) {
				System.out.println("Menu item ["
					+ event.getActionCommand() + "] was pressed");
				// get the last selected node - make sure it's not null (no
				// selection)
				PTemplateNode selectedNode = (PTemplateNode)jTree
					.getLastSelectedPathComponent();
				if (selectedNode != null) {
					final TreeModelCustom model = (TreeModelCustom)jTree
						.getModel();
					// The returned value is ignored, and this item only shows the not-implemented
					// message.
					selectedNode.getCasosParserFormatOut();
					ParserUtils.showFeatureNotImplementedMsg();
				}
			}
		};
		rightClickMenu.add(i = new JMenuItem("Save Template to File"));
		i.addActionListener(saveTemplateListener);

		// Manage Fields menu
		rightClickMenu.add(manageFieldsMenu);
	}

	/**
	 * Empties this node's editPanel, registers it again as the "PTemplateNode" card of ePanel and
	 * shows that card; the text field created first is never added to a panel.
	 */
	@Override
	public void getEditPanel(JPanel ePanel) {
		// display info about the node in the editPanel
		final JTextField txtField = new JTextField(id);

		// "Remove" any old edit panels from previous new node selections from
		// the
		// collection
		editPanel.removeAll();
		// Removing before adding keeps editPanel registered only once under the card name.
		ePanel.remove(editPanel);
		// add the new edit panel to the panel of edit panels - which will then
		// select and become visible
		ePanel.add("PTemplateNode", editPanel);
		// ePanel must use a CardLayout, otherwise this cast throws.
		final CardLayout card = (CardLayout)ePanel.getLayout();
		card.show(ePanel, "PTemplateNode");
	}

	public void setCasosParserFormatOut(
		CasosParserFormatOut cp) {
		casosParserFormatOut = cp;
	}

	public CasosParserFormatOut getCasosParserFormatOut() {
		return casosParserFormatOut;
	}

	@Override
	public String getTreeDisplayText() {
		// partnerAnyNode must be a Template; for example an inactive node labelled "T1" is shown
		// as "T1 [Inactive]".
		if (((Template)partnerAnyNode).isActive()) {
			return super.getTreeDisplayText();
		} else {
			return super.getTreeDisplayText() + " [Inactive]";
		}
	}

	@Override
	public Color getTreeFontDisplayColor() {
		// Inactive templates are drawn in red, and active ones use the base colour, black.
		if (!((Template)partnerAnyNode).isActive()) {
			return Color.red;
		} else {
			return super.getTreeFontDisplayColor();
		}
	}

	/**
	 * Requires the partner AnyNode to be set; it gains a Fields child with one "networkFile" field
	 * and an OutForm child holding DynamicNetwork > MetaMatrix, with empty timePeriod and id
	 * attributes.
	 */
	public void buildDynetMLDecendantTree(
		TreeModelCustom model) {
		final AnyNode thisNode = getPartnerAnyNode();

		Fields fields;
		fields = (Fields)thisNode.addChild(new Fields());
		fields.addField("networkFile");

		OutForm outForm;
		outForm = (OutForm)thisNode.addChild(new OutForm());

		AnyNode dynamicNetwork;
		dynamicNetwork = (AnyNode)outForm.addChild(new AnyNode());
		dynamicNetwork.setTagName("DynamicNetwork");

		// MetaMatrix tag
		AnyNode metaMatrix;
		metaMatrix = (AnyNode)dynamicNetwork.addChild(new AnyNode());
		metaMatrix.setTagName("MetaMatrix");
		metaMatrix.setAttr("timePeriod", "");
		metaMatrix.setAttr("id", "");

		// MetaMatrix PANEL node
		PMetaMatrixNode newNode = new PMetaMatrixNode("");
		// The new node shares this node's partner template, so its descendants can reach the same
		// template.
		newNode.setPartnerTemplateNode(getPartnerTemplateNode());
		newNode.setPartnerAnyNode(metaMatrix);
		// Only the MetaMatrix gets a panel node; it is appended under this node and then builds
		// its own descendants.
		model.insertNodeInto(newNode, this, this.getChildCount());
		newNode.buildDecendantTree(model);
	}

	/**
	 * Builds directory output on the partner AnyNode: four fields, with directoryName typed as a
	 * directory and fileNameExtension defaulting to ".txt", plus an outFile child with no OutForm
	 * wrapper.
	 */
	public void buildDirectoryDecendantTree(
		TreeModelCustom model) {
		final AnyNode thisNode = getPartnerAnyNode();

		Fields fields;
		fields = (Fields)thisNode.addChild(new Fields());
		Field dName;
		dName = fields.addField("directoryName");
		dName.setAttr("type", "directory");

		fields.addField("fieldDelimiter");
		fields.addField("fileNamePrefix");
		Field fNE;
		fNE = fields.addField("fileNameExtension");
		fNE.setXMLTagValue(".txt");

		// Out Form - file name
		AnyNode outFile;
		outFile = (AnyNode)thisNode.addChild(new AnyNode());
		outFile.setTagName("outFile");
		{
			AnyNode filename;
			filename = (AnyNode)outFile.addChild(new AnyNode());
			filename.setTagName("fileName");
			filename.setAttr("_FILENAME", "");
			filename.setAttr("_TABLE", "");

			// Both panel nodes in this method are appended directly under this node, although
			// their AnyNodes sit at different depths under outFile.
			PDirFileNameNode newNode = new PDirFileNameNode("FileName");
			newNode.setPartnerTemplateNode(getPartnerTemplateNode());
			newNode.setPartnerAnyNode(filename);
			model.insertNodeInto(newNode, this, this.getChildCount());
		}

		// OutForm - rows / row / fields
		{
			AnyNode rows;
			rows = (AnyNode)outFile.addChild(new AnyNode());
			rows.setTagName("rows");
			{
				AnyNode row;
				row = (AnyNode)rows.addChild(new AnyNode());
				row.setTagName("row");
				{
					AnyNode fieldsNode;
					fieldsNode = (AnyNode)row.addChild(new AnyNode());
					fieldsNode.setTagName("fields");

					PDirFieldsNode newNode = new PDirFieldsNode("Fields");
					newNode.setPartnerTemplateNode(getPartnerTemplateNode());
					newNode.setPartnerAnyNode(fieldsNode);
					model.insertNodeInto(newNode, this, this.getChildCount());
					// Only the Fields panel node is asked to build its descendants; the FileName
					// node is not.
					newNode.buildDecendantTree(model);
				}
			}
		}
	}

	@Override
	public JPanel getHostEditPanel() {
		// displayEditPanel passes this panel to getEditPanel, so the template's edit card appears
		// in the main frame's templates panel.
		return PMainFrame.templatesPanel;
	}

}
