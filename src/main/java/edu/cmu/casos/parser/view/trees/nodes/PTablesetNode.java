/*
 * Tree node for one tableset. Its popup menu adds tables, opens a PTablesetWindow on the tableset
 * held by the attached CasosParserFormatIn, and offers delete and save entries.
 * createNewChildParserNode writes a Table into the partner Tableset's tables element and returns a
 * fully wired PTableNode, which the Add Table listener inserts as the last child. getEditPanel
 * collects the edit panel of each PTableNode child into its own tab and shows the result in the
 * shared host panel under the card name PTablesetNode.
 */
package edu.cmu.casos.parser.view.trees.nodes;

import edu.cmu.casos.parser.CasosParserFormatIn;
import edu.cmu.casos.parser.ParserUtils;
import edu.cmu.casos.parser.configuration.AnyNode;
import edu.cmu.casos.parser.configuration.Table;
import edu.cmu.casos.parser.configuration.Tables;
import edu.cmu.casos.parser.configuration.Tableset;
import edu.cmu.casos.parser.configuration.Template;
import edu.cmu.casos.parser.view.PMainFrame;
import edu.cmu.casos.parser.view.trees.TreeModelCustom;
import edu.cmu.casos.parser.view.trees.nodePanels.PTablesetWindow;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.tree.DefaultMutableTreeNode;

public class PTablesetNode extends ParserNode {

	/**
	 * Set by PRootTablesetsNode.loadTreeData; Edit Values reads it, so it must be set before that
	 * action runs.
	 */
	CasosParserFormatIn casosParserFormatIn = null;
	Template linkedTemplate = null;
	

	public PTablesetNode(String id) {
		super(id, "PTableset.gif");
		this.setVal("PTablesetNode.id", id);
		
		rightClickMenu = new JPopupMenu("TablesetNode");
		
        // Prompts for a table name and appends the new PTableNode after the selected node's last
        // child; a cancelled dialog or an empty name adds nothing.
        ActionListener addTableListener = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                System.out.println("Menu item [" + ae.getActionCommand() + "] was pressed");
                
                
                ParserNode selectedNode=(ParserNode)jTree.getLastSelectedPathComponent();	
                if (selectedNode != null) {
                	TreeModelCustom model = (TreeModelCustom) jTree.getModel();
        			ParserNode newNode = askNewChildParserNode();
        			if (newNode != null) {
        				model.insertNodeInto(newNode, selectedNode, selectedNode.getChildCount());
        			}
                }
                
                
            }
        };		
		
        ActionListener editValuesListener = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                System.out.println("Menu item [" + ae.getActionCommand() + "] was pressed");
                // The selection is cast to PTablesetNode, so this action expects a tableset node
                // to be selected; the window edits the Tableset taken from the format-in object.
                PTablesetNode selectedNode = (PTablesetNode) jTree.getLastSelectedPathComponent();	
                if (selectedNode != null) {
                	TreeModelCustom model = (TreeModelCustom) jTree.getModel();                
                	CasosParserFormatIn cpfm = selectedNode.getCasosParserFormatIn();
                	PTablesetWindow tablesetPanel = new PTablesetWindow(cpfm.getTableset(),new JFrame());
                	tablesetPanel.doSoloEdit();
                }
            }
        };		

        ActionListener saveTablesetListener = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                System.out.println("Menu item [" + ae.getActionCommand() + "] was pressed");
                DefaultMutableTreeNode selectedNode=(DefaultMutableTreeNode)jTree.getLastSelectedPathComponent();	

                if (selectedNode != null) {
                	TreeModelCustom model = (TreeModelCustom) jTree.getModel();
        			
        			// Only shows the not-implemented message; nothing is written.
        			ParserUtils.showFeatureNotImplementedMsg();
                }
                
            }
        };		        
        
		JMenuItem menuItem;
		rightClickMenu.add(menuItem=new JMenuItem("Add Table"));
		menuItem.addActionListener(addTableListener);		
		
		rightClickMenu.add(menuItem=new JMenuItem("DeleteThis"));
		menuItem.addActionListener(deleteThisListener);	
		
		rightClickMenu.add(menuItem=new JMenuItem("Edit Values"));
		menuItem.addActionListener(editValuesListener);
		
		rightClickMenu.add(menuItem=new JMenuItem("Save Tableset to File"));
		menuItem.addActionListener(saveTablesetListener);		


		rightClickMenu.add(manageFieldsMenu);		
	}
	

	/**
	 * Returns null on cancel or an empty name; otherwise it returns a node whose Table is already
	 * added to the configuration.
	 */
	public ParserNode askNewChildParserNode() {
		String name = JOptionPane.showInputDialog(jTree, "Enter Table Name:");
		
		ParserNode newNode = null;
		if (name != null && !name.isEmpty()) {
			newNode = createNewChildParserNode(name);
		}
		return newNode;
	}
	
	public ParserNode createNewChildParserNode(String name) {
		
		AnyNode tablesetAnyNode = this.getPartnerAnyNode();
    	
		// A tableset without a tables element gets one here, so tables can be added to any
		// tableset.
		AnyNode tablesNode = (Tables) tablesetAnyNode.getFirstChildByTagName("tables");
		if (tablesNode == null) {		   
			tablesNode = (Tables) tablesetAnyNode.addChild(new Tables());
		}		
		
		// The new Table is added to the configuration before the tree node exists. The PTableNode
		// then records the Table as both partner and partner table, plus its owning Tableset for
		// the edit-panel prefix.
		AnyNode newTableNode = (Table) tablesNode.addChild(new Table(name));
		PTableNode newNode = new PTableNode(name);
		newNode.setPartnerAnyNode(newTableNode);
		newNode.setParentTablesetNode((Tableset)tablesetAnyNode);
		newNode.setPartnerTableNode((Table)newTableNode);
		return newNode;	
	}	

	/**
	 * Load the panel content specific to this node.
	 */
	public void getEditPanel(JPanel ePanel) {
		JTabbedPane jTabbedPane = new JTabbedPane();
		jTabbedPane.setBorder(BorderFactory.createLineBorder(Color.green));
		jTabbedPane.setTabLayoutPolicy(JTabbedPane.WRAP_TAB_LAYOUT);
		jTabbedPane.setPreferredSize(new Dimension(300, 300));
		

		editPanel.removeAll();
		jTabbedPane.removeAll();
		
		int numChildren = this.getChildCount();
		// Indices run from 1 to n and are shifted to 0-based for getChildAt.
		for (int i=1;i<=numChildren;i++) {
			ParserNode parserNode = (ParserNode) this.getChildAt(i-1);
			
			// Exact class match, so only direct PTableNode instances get a tab, not subclasses.
			if (parserNode.getClass() == PTableNode.class) {
				PTableNode tableNode = (PTableNode) parserNode;
				// Each table first builds its panel against the host panel, then its editPanel is
				// added as a tab. Because a Swing component has one parent, addTab moves the panel
				// out of the host's PTableNode card and into this tab.
				tableNode.getEditPanel(this.getHostEditPanel());
				tableNode.editPanel.setPreferredSize(new Dimension(300, 300));
				jTabbedPane.addTab(tableNode.getId(), tableNode.editPanel);			
			}
		}
			
		((CardLayout) ePanel.getLayout()).show(ePanel, "PTablesetNode");
		editPanel.add(jTabbedPane);
		// editPanel is removed and re-added under PTablesetNode so that the card refers to the
		// freshly filled panel.
		ePanel.remove(editPanel);
		ePanel.add("PTablesetNode", editPanel);
	
		((CardLayout) ePanel.getLayout()).show(ePanel, "PTablesetNode");
	}
	
		
	public void setCasosParserFormatIn(CasosParserFormatIn cp) {
		casosParserFormatIn = cp;
	}

	public CasosParserFormatIn getCasosParserFormatIn() {
		return casosParserFormatIn;
	}	
	

	@Override
	public Color getTreeFontDisplayColor() {
		// Assumes the partner AnyNode is a Tableset; active tablesets show in green.
		if (((Tableset)partnerAnyNode).isActive()) {
			return Color.green;
		} else {
			return super.getTreeFontDisplayColor();
		}
	}


	@Override
	public JPanel getHostEditPanel() {
		 return PMainFrame.tablesetsPanel;
	}
}
