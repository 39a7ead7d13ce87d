/*
 * Builds the root of the tablesets tree and lets the user add tablesets under it. loadTreeData
 * reads the tablesets element of a configuration, adding one if it is absent, and creates a
 * PTablesetNode for each tableset and a PTableNode for each table. It also fills each table node's
 * column list. The node's partner AnyNode ends up as that tablesets element, and
 * createNewChildParserNode appends new Tableset children to it, so loadTreeData has to run before
 * any add action. The popup menu offers generic, SQL, Email, MBOX, CSV and OutlookExport entries;
 * each listener gets a node from askNewChildParserNode and appends it under the selected tree
 * node, and the entries differ only in the classType attribute stamped on the new tableset.
 */
package edu.cmu.casos.parser.view.trees.nodes;

import edu.cmu.casos.parser.CasosParser;
import edu.cmu.casos.parser.CasosParserFormatIn;
import edu.cmu.casos.parser.ParserUtils;
import edu.cmu.casos.parser.configuration.AnyNode;
import edu.cmu.casos.parser.configuration.CasosCemapConfiguration;
import edu.cmu.casos.parser.configuration.Column;
import edu.cmu.casos.parser.configuration.Columns;
import edu.cmu.casos.parser.configuration.Table;
import edu.cmu.casos.parser.configuration.Tables;
import edu.cmu.casos.parser.configuration.Tableset;
import edu.cmu.casos.parser.configuration.Tablesets;
import edu.cmu.casos.parser.view.trees.TreeModelCustom;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class PRootTablesetsNode extends PRootNode {
	
	ImageIcon icon;
	/**
	 * Configuration last passed to loadTreeData; null until that method runs.
	 */
	CasosCemapConfiguration profile = null;

	/**
	 * Builds only the popup menu; the tree content comes later from loadTreeData.
	 */
	public PRootTablesetsNode(String id) {
		super(id, "");
		
		rightClickMenu = new JPopupMenu("PRootTablesetsNode");
		
        // Generic tableset: no classType attribute is set. The new node goes at index
        // getChildCount, after the last existing child, and reload runs even when the dialog was
        // cancelled.
        ActionListener addNewListener = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                ParserNode selectedNode=(ParserNode)jTree.getLastSelectedPathComponent();    
                if (selectedNode != null) {
                    TreeModelCustom model = (TreeModelCustom) jTree.getModel();                    
        			ParserNode newNode = askNewChildParserNode();
        			if (newNode != null) {
                        model.insertNodeInto(newNode, selectedNode, selectedNode.getChildCount());        			
        			}
                    model.reload();        			
                }   // if selectedNode
            }
        };
        
        // Same flow as the generic listener, but the new Tableset gets classType
        // formatSQLTableset; the other format listeners below differ only in that string.
        ActionListener addNewSQLListener = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                ParserNode selectedNode=(ParserNode)jTree.getLastSelectedPathComponent();    
                if (selectedNode != null) {
                    TreeModelCustom model = (TreeModelCustom) jTree.getModel();                    
        			ParserNode newNode = askNewChildParserNode("formatSQLTableset");
        			if (newNode != null) {
                        model.insertNodeInto(newNode, selectedNode, selectedNode.getChildCount());        			
        			}
                    model.reload();        			
                }   // if selectedNode
            }
        };                
        
        ActionListener addNewEmailListener = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                ParserNode selectedNode=(ParserNode)jTree.getLastSelectedPathComponent();    
                if (selectedNode != null) {
                    TreeModelCustom model = (TreeModelCustom) jTree.getModel();                    
        			ParserNode newNode = askNewChildParserNode("formatEmailServer");
        			if (newNode != null) {
                        model.insertNodeInto(newNode, selectedNode, selectedNode.getChildCount());        			
        			}
                    model.reload();        			
                }   // if selectedNode
            }
        };                
        
        ActionListener addNewMBOXListener = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                ParserNode selectedNode=(ParserNode)jTree.getLastSelectedPathComponent();    
                if (selectedNode != null) {
                    TreeModelCustom model = (TreeModelCustom) jTree.getModel();                    
        			ParserNode newNode = askNewChildParserNode("formatMBOXTableset");
        			if (newNode != null) {
                        model.insertNodeInto(newNode, selectedNode, selectedNode.getChildCount());        			
        			}
                    model.reload();        			
                }   // if selectedNode
            }
        };                        
        
        ActionListener addNewCSVListener = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                ParserNode selectedNode=(ParserNode)jTree.getLastSelectedPathComponent();    
                if (selectedNode != null) {
                    TreeModelCustom model = (TreeModelCustom) jTree.getModel();                    
        			ParserNode newNode = askNewChildParserNode("formatCSVTableset");
        			if (newNode != null) {
                        model.insertNodeInto(newNode, selectedNode, selectedNode.getChildCount());        			
        			}
                    model.reload();        			
                }   // if selectedNode
            }
        };                
        
        ActionListener addNewOutlookExportListener = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                ParserNode selectedNode=(ParserNode)jTree.getLastSelectedPathComponent();    
                if (selectedNode != null) {
                    TreeModelCustom model = (TreeModelCustom) jTree.getModel();                    
        			ParserNode newNode = askNewChildParserNode("formatOutlookExportTableset");
        			if (newNode != null) {
                        model.insertNodeInto(newNode, selectedNode, selectedNode.getChildCount());        			
        			}
                    model.reload();        			
                }   // if selectedNode
            }
        };                        
		
        // Shows the not-implemented message, then still asks for a name and adds a Tableset built
        // from a fixed DynetML file to the selected node's partner AnyNode; the tree model is not
        // touched, so no tree node appears.
        ActionListener addExistingListener = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                ParserNode selectedNode=(ParserNode)jTree.getLastSelectedPathComponent();    
                if (selectedNode != null) {
                    TreeModelCustom model = (TreeModelCustom) jTree.getModel();                    
                    
                    PRootTablesetsNode tpsRoot = (PRootTablesetsNode) selectedNode;
                    
                    AnyNode tablesetsAnyNode = selectedNode.getPartnerAnyNode();
        			
        			ParserUtils.showFeatureNotImplementedMsg();
        			String name = JOptionPane.showInputDialog(jTree, "Enter Template Name:");
        			// A cancelled dialog returns null and stops here before anything is added.
        			if (name == null) return;
        			Tableset newTablesetNode = (Tableset) tablesetsAnyNode.addChild(new Tableset(name));
        			String xmlFile = "file:C:/Documents and Settings/user1/My Documents/Projects/dataSets/embassy.xml";
        			newTablesetNode.createFromDynetMLFile(xmlFile);
        			System.out.println(newTablesetNode.toXML());
        			System.out.println("tpsRoot"+tpsRoot);
                }   // if selectedNode
            }
        };		
		
		
		rightClickMenu = new JPopupMenu("RootTablesetNode");
		JMenu addNewTemplateMenu = new JMenu("Add New Tableset");	
		JMenuItem menuItem;
		addNewTemplateMenu.add(menuItem=new JMenuItem("Add Generic Tableset"));
		menuItem.addActionListener(addNewListener);
        addNewTemplateMenu.add(menuItem=new JMenuItem("Add SQL Tableset"));
        menuItem.addActionListener(addNewSQLListener);   		
        addNewTemplateMenu.add(menuItem=new JMenuItem("Add Email Tableset"));
        menuItem.addActionListener(addNewEmailListener);        
        addNewTemplateMenu.add(menuItem=new JMenuItem("Add MBOX Tableset"));
        menuItem.addActionListener(addNewMBOXListener); 
        addNewTemplateMenu.add(menuItem=new JMenuItem("Add CSV Tableset"));
        menuItem.addActionListener(addNewCSVListener); 
        addNewTemplateMenu.add(menuItem=new JMenuItem("Add OutlookExport Tableset"));
        menuItem.addActionListener(addNewOutlookExportListener);         
		
		// Created disabled, so its listener cannot fire from this menu.
		rightClickMenu.add(menuItem=new JMenuItem("Add Existing Tableset"));
		menuItem.setEnabled(false);
		menuItem.addActionListener(addExistingListener);

		rightClickMenu.add(addNewTemplateMenu);
		
		// Adding the same item again moves it after the submenu, since a Swing component has only
		// one parent; the menu shows it once.
		rightClickMenu.add(menuItem);
	}
	
	public void loadTreeData(CasosCemapConfiguration selectedActiveProfile) {
		System.out.println("In PRootTablesetsNode.loadTreeData");
		profile = selectedActiveProfile;
		
		// The partner is first set to the profile, then replaced below by the tablesets element,
		// which is what createNewChildParserNode appends to.
		setPartnerAnyNode(selectedActiveProfile);
		
		// A missing tablesets element is created and attached to the profile, so a fresh
		// configuration gets an empty tableset list instead of failing.
		Tablesets tablesets = (Tablesets) selectedActiveProfile.getFirstChildByTagName("tablesets");
		if (tablesets == null) {		   
			tablesets = (Tablesets) selectedActiveProfile.addChild(new Tablesets());
		}
		
        this.setPartnerAnyNode(tablesets);
        
        if (tablesets == null) {
            return;
        }		

		// Tablesets are visited in the HashMap's key order, which sets the order of the
		// PTablesetNode children.
		HashMap tablesetNodes = tablesets.getChildren();	
		Iterator tablesetIter = tablesetNodes.keySet().iterator();	
		
		while (tablesetIter.hasNext()) {		
			Tableset tableset = (Tableset) tablesetNodes.get(tablesetIter.next());
			String id = tableset.getId();
	        // A new CasosParser per tableset picks the input-format object for that tableset; it
	        // is kept on the tree node for PTablesetNode's Edit Values action.
	        CasosParser casosParser = new CasosParser();
			CasosParserFormatIn formatInType = casosParser.getFormatIn(tableset);	
			formatInType.setParentCasosCemapConfiguration(selectedActiveProfile);
			
			// Get the list of tables that this tableset contains.
			Tableset ts = tableset;			
			PTablesetNode tablesetNode = new PTablesetNode(id);
			tablesetNode.setCasosParserFormatIn(formatInType);
			tablesetNode.setPartnerAnyNode(ts);			
			add(tablesetNode);
			
			// Each tableset is expected to hold a tables element, because the result is used
			// without a null check; createNewChildParserNode gives new tablesets one for this
			// reason.
			Tables tablesObj = (Tables) ts.getFirstChildByTagName("tables");
			HashMap tablesObjs = tablesObj.getChildren();				
			Set keys = tablesObjs.keySet();
			Iterator tableIter = keys.iterator();
			while (tableIter.hasNext()) {
				// Table keys are Integers; the cast unboxes them and throws ClassCastException on
				// any other key type.
				int tableKey = (Integer) tableIter.next();
				Table tableObj = (Table) tablesObjs.get(tableKey);
				String tableId = tableObj.getId();
				
				System.out.println("GOT TABLE ID: "+tableId);
				
				
				PTableNode table = new PTableNode(tableId);
				tablesetNode.add(table);
				// The table node keeps both its Table and the owning Tableset;
				// PTableNode.getEditPanel reads their ids to build its tablesetId.tableId. prefix.
				table.setPartnerTableNode(tableObj);
				table.setParentTablesetNode(tableset);
				table.setPartnerAnyNode(tableObj);
				
				Columns columnsObj = (Columns) tableObj.getFirstChildByTagName("columns");
				
				// A table without a columns element gets a node with no columns, and its field
				// array stays empty.
				if (columnsObj != null) {
					HashMap columnObjs = columnsObj.getChildren();				

					int numCols = columnObjs.size();
					String fields[] = new String[numCols];
					
					Iterator columnIter = columnObjs.keySet().iterator();			
					while (columnIter.hasNext()) {
						int columnKey = (Integer) columnIter.next();
						Column columnObj = (Column) columnObjs.get(columnKey);
						String columnId = columnObj.getId();
						
						table.addColumn(columnId);
						
						// Column keys are treated as 1-based positions: keys 1..3 fill slots 0..2;
						// a key of 0 or above the column count throws
						// ArrayIndexOutOfBoundsException.
						fields[columnKey-1] = columnId;
						
					}// while column keys
					
					// Columns are joined in iteration order and split back into the field array,
					// e.g. columns a and b give "a,b", then ["a","b"].
					table.addFieldsStr(table.getColumnsComaList());
				}// if (columnsObj  )
			}// while table keys
		}// while tableset keys
		
	}

	/**
	 * Returns null when the dialog is cancelled or the name is empty. Otherwise the new node's
	 * Tableset gets the classType attribute, e.g. formatCSVTableset for the CSV menu entry.
	 */
	public ParserNode askNewChildParserNode(String classType) {
		String name = JOptionPane.showInputDialog(jTree, "Enter Tableset Name:");
		
		ParserNode newNode = null;
		if (name != null && !name.isEmpty()) {
			newNode = createNewChildParserNode(name);
		}
		
		// Same test as above, so newNode is non-null whenever this branch runs.
		if (name != null && !name.isEmpty()) {
			newNode.getPartnerAnyNode().setAttr("classType",classType);
		}
		
		return newNode;
	}	
	
	/**
	 * Generic variant with the same prompt and null rules, but no classType attribute.
	 */
	public ParserNode askNewChildParserNode() {
		String name = JOptionPane.showInputDialog(jTree, "Enter Tableset Name:");
		
		ParserNode newNode = null;
		if (name != null && !name.isEmpty()) {
			newNode = createNewChildParserNode(name);
		}
		return newNode;
	}
	
	/**
	 * Appends a new Tableset with the given name to this node's partner AnyNode and wraps it in a
	 * PTablesetNode; the caller inserts that node into the tree.
	 */
	public ParserNode createNewChildParserNode(String name) {
		
		AnyNode tablesetsAnyNode = this.getPartnerAnyNode();
		
		AnyNode newTablesetNode = (Tableset) tablesetsAnyNode.addChild(new Tableset(name));
		
		PTablesetNode newNode = new PTablesetNode(name);
		newNode.setPartnerAnyNode(newTablesetNode);
		// An empty tables element is added so that loadTreeData, which reads tables without a null
		// check, finds one on a later load.
		AnyNode newTables = (AnyNode) newTablesetNode.addChild(new Tables());
		
		return newNode;
	}
}
