/*
 * Shows the template section of a parser configuration as a Swing tree and lets the user add
 * templates to it. loadTreeData finds or creates the configuration's templates element and binds
 * it to this root. It then dispatches each Template on its classType attribute to one of the build
 * methods. Each build method copies the template's element structure into tree nodes and joins
 * table and field mappings into semicolon-separated strings. The popup menu's listeners use
 * askNewChildParserNode and createNewChildParserNode to add a Template to the configuration, then
 * insert its tree node. loadTreeData must run before those listeners, because it sets both profile
 * and this node's partner element.
 */
package edu.cmu.casos.parser.view.trees.nodes;

import edu.cmu.casos.parser.CasosParser;
import edu.cmu.casos.parser.CasosParserFormatOut;
import edu.cmu.casos.parser.ParserUtils;
import edu.cmu.casos.parser.configuration.AnyNode;
import edu.cmu.casos.parser.configuration.CasosCemapConfiguration;
import edu.cmu.casos.parser.configuration.Template;
import edu.cmu.casos.parser.configuration.Templates;
import edu.cmu.casos.parser.view.trees.TreeModelCustom;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * Root tree node for all templates of one configuration; its children are PTemplateNode subtrees
 * built from the Template elements it finds.
 */
public class PRootTemplatesNode extends PRootNode {
    ImageIcon icon;
        /**
         * Configuration last passed to loadTreeData; it stays null until that call and is handed
         * to every output format created in buildBasicTemplateTree.
         */
        CasosCemapConfiguration profile = null;
        /**
         * One parser instance shared by all builders, used to look up a template's output format
         * and to split multi-valued mapping attributes into lists.
         */
        CasosParser casosParser = new CasosParser();
    
        
    /**
     * Calls the superclass with an empty second argument, then builds one listener per menu action
     * and wires them into the right-click popup; the listeners read jTree when they fire, not when
     * they are built.
     */
    public PRootTemplatesNode(String id) {
        super(id,"");
        // Creates a DynetML template under the selected node: it prompts for a name, stamps the
        // classType, builds the DynetML descendants and inserts the new node as the last child.
        ActionListener addNewDynetMLListener = new ActionListener() {
            
            public void actionPerformed(ActionEvent actionEvent) {
                System.out.println("PRootTemplatesNode.addDynetMLTemplateListener.actionPerformed() Menu item [" + actionEvent.getActionCommand() + "] was pressed");
                // The node the popup acts on is read from the tree's current selection; when
                // nothing is selected, the handler does nothing, not even a reload.
                ParserNode selectedNode = (ParserNode) jTree.getLastSelectedPathComponent();
                if(selectedNode != null) {
                    TreeModelCustom model = (TreeModelCustom) jTree.getModel();
                    // Returns null when the user cancels or enters an empty name; otherwise the
                    // Template has already been added to the configuration before any tree node is
                    // inserted.
                    ParserNode newNode = askNewChildParserNode();
                    if(newNode != null) {
                        Template newAnyNode = (Template) newNode.getPartnerAnyNode();
                        // The Template is stamped with the classType value that loadTreeData later
                        // dispatches on, so after a reload the template is rebuilt with
                        // buildDynetMLTemplateTree.
                        newAnyNode.setAttr("classType","OutFormatDynetMLTemplate");
                        ((PTemplateNode) newNode).buildDynetMLDecendantTree(model);
                        // Passing the child count as the index appends the new template after all
                        // existing children of the selected node.
                        model.insertNodeInto(newNode, selectedNode,selectedNode.getChildCount()); 
                    }
                    // The model is reloaded even when the dialog was cancelled, so the tree is
                    // redrawn from the model in both cases.
                    model.reload();
                }
            }
        };
        
        // Same steps as the DynetML listener, but it stamps OutFormatDirectoryTemplate and builds
        // the directory descendant tree.
        ActionListener addNewDirectoryListener = new ActionListener() {
            
            public void actionPerformed(ActionEvent actionEvent) {
                System.out.println("PRootTemplatesNode.addDirectoryTemplateListener.actionPerformed() Menu item [" + actionEvent.getActionCommand() + "] was pressed");
                ParserNode selectedNode = (ParserNode) jTree.getLastSelectedPathComponent();
                if(selectedNode != null) {
                    TreeModelCustom model = (TreeModelCustom) jTree.getModel();
                    ParserNode newNode = askNewChildParserNode();
                    if(newNode != null) {
                        Template newAnyNode = (Template) newNode.getPartnerAnyNode();
                        newAnyNode.setAttr("classType","OutFormatDirectoryTemplate");
                        ((PTemplateNode) newNode).buildDirectoryDecendantTree(model);
                        model.insertNodeInto(newNode, selectedNode,selectedNode.getChildCount()); 
                    }
                    model.reload();
                }
            }
        };
        
        // Differs from the directory listener just in the classType it writes; both call
        // buildDirectoryDecendantTree, while on reload loadTreeData routes this classType to
        // buildDirectoryDynetMLTemplateTree.
        ActionListener addNewDirectoryDynetMLListener = new ActionListener() {
            
            public void actionPerformed(ActionEvent actionEvent) {
                System.out.println("PRootTemplatesNode.addDirectoryTemplateListener.actionPerformed() Menu item [" + actionEvent.getActionCommand() + "] was pressed");
                ParserNode selectedNode = (ParserNode) jTree.getLastSelectedPathComponent();
                if(selectedNode != null) {
                    TreeModelCustom model = (TreeModelCustom) jTree.getModel();
                    ParserNode newNode = askNewChildParserNode();
                    if(newNode != null) {
                        Template newAnyNode = (Template) newNode.getPartnerAnyNode();
                        newAnyNode.setAttr("classType","OutFormatDirectoryDynetMLTemplate");
                        ((PTemplateNode) newNode).buildDirectoryDecendantTree(model);
                        model.insertNodeInto(newNode, selectedNode,selectedNode.getChildCount()); 
                    }
                    model.reload();
                }
            }
        };
        
        
        // Does exactly what the DynetML listener does, stamping OutFormatDynetMLTemplate, so a
        // template made here looks like a DynetML template on reload.
        ActionListener addNewGISListener = new ActionListener() {
            
            public void actionPerformed(ActionEvent actionEvent) {
                System.out.println("PRootTemplatesNode.addDynetMLTemplateListener.actionPerformed() Menu item [" + actionEvent.getActionCommand() + "] was pressed");
                ParserNode selectedNode = (ParserNode) jTree.getLastSelectedPathComponent();
                if(selectedNode != null) {
                    TreeModelCustom model = (TreeModelCustom) jTree.getModel();
                    ParserNode newNode = askNewChildParserNode();
                    if(newNode != null) {
                        Template newAnyNode = (Template) newNode.getPartnerAnyNode();
                        newAnyNode.setAttr("classType","OutFormatDynetMLTemplate");
                        ((PTemplateNode) newNode).buildDynetMLDecendantTree(model);
                        model.insertNodeInto(newNode, selectedNode,selectedNode.getChildCount()); 
                    }
                    model.reload();
                }
            }
        };
    
        // Prompts for a name, adds a DynetML-typed Template to the selected node's element, fills
        // it from a DynetML XML file and prints the result; no tree node is inserted by this
        // handler.
        ActionListener addExistingListener = new ActionListener() {
            
            public void actionPerformed(ActionEvent actionEvent) {
                ParserNode selectedNode = (ParserNode) jTree.getLastSelectedPathComponent();
                if(selectedNode != null) {
                    TreeModelCustom model = (TreeModelCustom) jTree.getModel();
                    // The cast requires the selected node to be a PRootTemplatesNode; any other
                    // selected node type throws ClassCastException here.
                    PRootTemplatesNode tpsRoot = (PRootTemplatesNode) selectedNode;
                    AnyNode templatesAnyNode = selectedNode.getPartnerAnyNode();
                    ParserUtils.showFeatureNotImplementedMsg();
                    String name = JOptionPane.showInputDialog(jTree,"Enter Template Name:");
                    // Unlike createNewChildParserNode, this uses the two-argument Template
                    // constructor, which supplies the classType together with the name.
                    Template newTemplateNode = (Template) templatesAnyNode.addChild(new Template(name,"OutFormatDynetMLTemplate"));
                    String xmlFile = "file:C:/Documents and Settings/sampleuser/My Documents/Projects/dataSets/embassy.xml";
                    // The XML is read into the new Template element, so the configuration changes
                    // even though the tree does not.
                    newTemplateNode.createFromDynetMLFile(xmlFile);
                    System.out.println(newTemplateNode.toXML());
                    System.out.println("tpsRoot" + tpsRoot);
                    
                }

            }
        };
    
        // rightClickMenu is inherited; it holds the Add New Template submenu and the Add Existing
        // Template item.
        rightClickMenu = new JPopupMenu("RootTemplatesNode");
        JMenu addNewTemplateMenu = new JMenu("Add New Template");
        
        JMenuItem addDynetMLTemplate;
        addNewTemplateMenu.add(addDynetMLTemplate = new JMenuItem("Add New DynetML Template"));
        addDynetMLTemplate.addActionListener(addNewDynetMLListener);
        
        JMenuItem addDirectoryTemplate;
        addNewTemplateMenu.add(addDirectoryTemplate = new JMenuItem("Add New Directory Template"));
        addDirectoryTemplate.addActionListener(addNewDirectoryListener);
        
        JMenuItem addGISTemplate;
        addNewTemplateMenu.add(addGISTemplate = new JMenuItem("Add New GIS Template"));
        addGISTemplate.addActionListener(addNewGISListener);
        // A disabled JMenuItem fires no action events, so the GIS listener stays attached but
        // cannot run from this menu.
        addGISTemplate.setEnabled(false);
        
        JMenuItem addDirectoryDynetMLTemplate;
        addNewTemplateMenu.add(addDirectoryDynetMLTemplate = new JMenuItem("Add New Directory DynetML Template"));
        addDirectoryDynetMLTemplate.addActionListener(addNewDirectoryDynetMLListener);
        
        JMenuItem addExistingTemplate;
        // This item is also disabled, so addExistingListener cannot be triggered through it.
        rightClickMenu.add(addExistingTemplate = new JMenuItem("Add Existing Template"));
        addExistingTemplate.setEnabled(false);
        addExistingTemplate.addActionListener(addExistingListener);
        
        rightClickMenu.add(addNewTemplateMenu);
        // Swing removes a component from its current parent before adding it, so this second add
        // moves the Add Existing item below the submenu instead of listing it twice.
        rightClickMenu.add(addExistingTemplate);
    }           
    
    /**
     * Shared first step of every build method: it creates the template node named by the template
     * id, binds it to the Template as both partner element and partner template, and attaches the
     * matching output format.
     */
    public PTemplateNode buildBasicTemplateTree(Template template) {
        PTemplateNode curTemplate = new PTemplateNode(template.getId());
        CasosParserFormatOut formatOutType = casosParser.getFormatOut(template);
        // profile is the configuration set in loadTreeData; if this builder runs before
        // loadTreeData, the output format gets a null parent configuration.
        formatOutType.setParentCasosCemapConfiguration(profile);
	curTemplate.setPartnerAnyNode(template);
	curTemplate.setPartnerTemplateNode(template);
    curTemplate.setCasosParserFormatOut(formatOutType);
        
        return curTemplate;
    }
    
    /**
     * Builds a MetaMatrix subtree from the outForm/DynamicNetwork/MetaMatrix element. Under it go
     * one node per nodeclass, holding one child per property, followed by one node per network;
     * every mapping is shown as TABLE.FIELD strings joined with ';'.
     */
    public PTemplateNode buildDynetMLTemplateTree(Template template) {
        PTemplateNode curTemplate = buildBasicTemplateTree(template);
        
        String metaMatrixId = "";
        String metaMatrixTimePeriod = "";
        AnyNode metaMatrix = null;
        System.out.println("Yoyo"+ template);
        // Each level of outForm, DynamicNetwork and MetaMatrix is optional; if any is missing, the
        // id and timePeriod keep their empty-string defaults.
        AnyNode outForm = template.getFirstChildByTagName("outForm");
        System.out.println("outForm"+ outForm);
        if(outForm != null) {
            AnyNode dynamicNetwork = outForm.getFirstChildByTagName("DynamicNetwork");
            if(dynamicNetwork != null) {
                metaMatrix = dynamicNetwork.getFirstChildByTagName("MetaMatrix");
                if(metaMatrix != null) {
                    String idAttr = metaMatrix.getId();
                    if(idAttr != null) {
                        metaMatrixId = idAttr;
                    }
                    String timePeriodAttr = metaMatrix.getAttr("timePeriod");
                    if(timePeriodAttr != null) {
                        metaMatrixTimePeriod = timePeriodAttr;
                    }
                }
            }
        }
        
        // The MetaMatrix tree node is created in every case, even when no MetaMatrix element
        // exists; then its partner element is null and its id is empty.
        PMetaMatrixNode curMetaMatrix = new PMetaMatrixNode(metaMatrixId);
        curMetaMatrix.setPartnerTemplateNode(template);
        curTemplate.add(curMetaMatrix);
	curMetaMatrix.setPartnerAnyNode(metaMatrix);
	curMetaMatrix.setVal("id",metaMatrixId);
	curMetaMatrix.setVal("timePeriod",metaMatrixTimePeriod);
            
        // Nodeclasses are visited in the order of the id list, each fetched by id; tree children
        // follow that order.
        ArrayList<String> nodeclassNames = template.getNodeclassIdList();
        System.out.println("QQQQQQ");
        for(int i=0;i<nodeclassNames.size();i++) {
            AnyNode nodeclass = template.getNodeclassById(nodeclassNames.get(i));
            System.out.println("AAAAA");
            String nodeclasstId = nodeclass.getId();
            String nodeclassType = nodeclass.getAttr("type");
            AnyNode node = nodeclass.getFirstChildByTagName("node");
            // Each nodeclass must contain a node child, because its attributes are read with no
            // null check.
            String nTABLEVal = node.getAttr("_TABLE");
            String nIdVal = node.getId();
            System.out.println("GGGGG");
            
            PNodeclassNode curNodeclass = new PNodeclassNode(nodeclasstId);
            curNodeclass.setPartnerTemplateNode(template);
            curMetaMatrix.add(curNodeclass);
            curNodeclass.setPartnerAnyNode(nodeclass);
            System.out.println("HHHHHHH");
            
            // Ties the nodeclass tree node to the node element's _TABLE and id attributes, so
            // those two attributes are the ones linked to table fields for this node.
            SpecialTemplateAnyNodeAttrTieToTableField x = new SpecialTemplateAnyNodeAttrTieToTableField(curNodeclass,node,"_TABLE");
            x.addAttrTie(curNodeclass,node,"id");
            curNodeclass.setSpecialTies(x);
            // The table list and the id list are paired by position in the loop below.
            List<String> nTABLES = casosParser.parseMultipleMappings(nTABLEVal);
            List<String> nFIELDS = casosParser.parseMultipleMappings(nIdVal);            
            
            // Join the TABLE.FIELD pairs with ';'
            String val = "";
            // Pairs stop when the field list runs out, so extra tables are dropped; for tables [A,
            // B] and fields [x, y], val becomes "A.x;B.y", and with fields [x] it is just "A.x".
            for(int p=0;p<nTABLES.size();p++) {                    
                if(p<nFIELDS.size()){  
                    String fld = nTABLES.get(p) + "." + nFIELDS.get(p);
                    if (p==0)
                    {
                        val = val + fld;
                    } else {
                        val = val + ";" + fld;
                    }
                }
                            }     
	    // The tree node keeps the nodeclass id, its type attribute and the joined TABLE.FIELD list
	    // under NODEID.
	    curNodeclass.setVal("nodeclassId",nodeclasstId);
	    curNodeclass.setVal("nodeclassType",nodeclassType);
	    curNodeclass.setVal("NODEID",val);
            System.out.println("NODE:"+node.getAttr("id"));
            AnyNode properties = node.getFirstChildByTagName("properties");
            if(properties != null) {
            HashMap propertyList = properties.getChildren();
                // Children are fetched by sequence number, from 1 up to the size of the child map,
                // rather than by iterating the map.
                for(int j=1;j<=propertyList.size();j++) {
                    AnyNode property = properties.getChildBySeqNum(j);
                    // Comparing with the literal first avoids a NullPointerException on a child
                    // without a tag name; children that are not property elements get no tree
                    // node.
                    if("property".equals(property.getTagName())) {
                        String pTABLEVal = property.getAttr("_TABLE");
                        String pNODEIDVal = property.getAttr("_NODEID");
                        String pNameVal = property.getAttr("name");
                        String pValueVal = property.getAttr("value");
                        property.getAttr("type");
                        
                        PNodeclassProp curProp = new PNodeclassProp(pNameVal);
                        curProp.setPartnerTemplateNode(template);
                        curNodeclass.add(curProp);
                        curProp.setPartnerAnyNode(property);
                        // Each property is tied through its _TABLE, _NODEID and value attributes,
                        // matching the two joined strings built below.
                        SpecialTemplateAnyNodeAttrTieToTableField x2 = new SpecialTemplateAnyNodeAttrTieToTableField(curProp,property,"_TABLE");
                        x2.addAttrTie(curProp,property,"_NODEID");
                        x2.addAttrTie(curProp,property,"value");
                        curProp.setSpecialTies(x2);
                            
                        List<String> pTABLES = casosParser.parseMultipleMappings(pTABLEVal);
                        List<String> pNODEIDFIELDS = casosParser.parseMultipleMappings(pNODEIDVal);            
                        List<String> pValueFIELDS = casosParser.parseMultipleMappings(pValueVal);            

                        String nodeIDField = "";
                        String valueField = "";

                        // A position is used only when both the node-id and the value lists reach
                        // it; for tables [T], node ids [n] and values [v], nodeId is "T.n" and
                        // value is "T.v".
                        for(int p=0;p<pTABLES.size();p++) {                    
                            if((p<pNODEIDFIELDS.size())&(p<pValueFIELDS.size())) {
                                String fld1 = pTABLES.get(p) + "." + pNODEIDFIELDS.get(p);
                                String fld2 = pTABLES.get(p) + "." + pValueFIELDS.get(p);
                                if (p==0) {
                                    nodeIDField = nodeIDField + fld1;
                                } else {
                                    nodeIDField = nodeIDField + ";" + fld1;
                                }
                                if (p==0) {
                                    valueField = valueField + fld2;
                                } else {
                                    valueField = valueField + ";" + fld2;
                                }
                            }
                         }     

                        curProp.setVal("nodeId",nodeIDField);
                        curProp.setVal("value",valueField);
                    }
                }
            }
        }

        // Networks are added to the MetaMatrix node after all nodeclasses, so within it nodeclass
        // children always come before network children.
        ArrayList gNames =template.getNetworkIdList();
        for(int i=0;i<gNames.size();i++) {
            AnyNode network = template.getNetworkById((String) gNames.get(i));
            String gIdVal = network.getId();
            System.out.println("GRAPH:"+ network.getId());
            network.getAttr("source");
            network.getAttr("target");
            network.getAttr("isDirected");
            AnyNode link = network.getFirstChildByTagName("link");
            // Templates may lack a link element; use an empty one then.
            if (link == null) {
              link =  new AnyNode(network,"link");
            }
            // When the link element was absent, these three values come from the freshly created
            // empty link node.
            String eTABLEVal = link.getAttr("_TABLE");
            String eSourceVal = link.getAttr("source");
            String eTargetVal = link.getAttr("target");
            link.getAttr("type");
            link.getAttr("value");
                
            PNetworkNode curGraph = new PNetworkNode(gIdVal);
            curGraph.setPartnerTemplateNode(template);
            curMetaMatrix.add(curGraph);
            curGraph.setPartnerAnyNode(network);

            // The network tree node is tied to the link's _TABLE, source and target attributes,
            // not to attributes of the network element itself.
            SpecialTemplateAnyNodeAttrTieToTableField x = new SpecialTemplateAnyNodeAttrTieToTableField(curGraph,link,"_TABLE");
            x.addAttrTie(curGraph,link,"source");
            x.addAttrTie(curGraph,link,"target");
            curGraph.setSpecialTies(x);
            List<String> eTABLES = casosParser.parseMultipleMappings(eTABLEVal);
            List<String> eSourceFIELDS = casosParser.parseMultipleMappings(eSourceVal);            
            List<String> eTargetFIELDS = casosParser.parseMultipleMappings(eTargetVal);            
            
            String sourceField = "";
            String targetField = "";

            // Source and target grow in step and use a position only if both lists reach it;
            // tables [A, B], sources [s1, s2] and targets [t1] give source "A.s1" and target
            // "A.t1".
            for(int p=0;p<eTABLES.size();p++) {                    
                if((p<eSourceFIELDS.size())&(p<eTargetFIELDS.size())) {
                    String fld1 = eTABLES.get(p) + "." + eSourceFIELDS.get(p);
                    String fld2 = eTABLES.get(p) + "." + eTargetFIELDS.get(p);
                    if (p==0) {
                        sourceField = sourceField + fld1;
                    } else {
                        sourceField = sourceField + ";" + fld1;
                    }
                    if (p==0) {
                        targetField = targetField + fld2;
                    } else {
                        targetField = targetField + ";" + fld2;
                    }
                }
             }     

            // These joined strings are what the network node shows as its source and target
            // mappings.
            curGraph.setVal("source",sourceField);
            curGraph.setVal("target",targetField);
        }
        return curTemplate;
    }
    
    /**
     * Builds a FileName node and a Fields node from outFile. The file name is the fileName
     * element's _TABLE and _FILENAME; each field element under the first rows/row/fields becomes a
     * Field node.
     */
    public PTemplateNode buildDirectoryTemplateTree(Template template) {
        PTemplateNode curTemplate = buildBasicTemplateTree(template);
        
        System.out.println("DIRECTORY FORMAT OUT");
        AnyNode outFile = template.getFirstChildByTagName("outFile");
        // outFile and fileName must both exist, since neither lookup is null-checked; if an
        // attribute is missing, the concatenation below reads "null", as in "null.null".
        AnyNode fileName = outFile.getFirstChildByTagName("fileName");
	String fileNameTABLE = fileName.getAttr("_TABLE");
	String fileNameFILENAME = fileName.getAttr("_FILENAME");
        PDirFileNameNode fileNameNode = new PDirFileNameNode("FileName");
        curTemplate.add(fileNameNode);
	fileNameNode.setVal("FILENAME",fileNameTABLE+"."+fileNameFILENAME);
            
        PDirFieldsNode dirFieldsNode = new PDirFieldsNode("Fields");
        curTemplate.add(dirFieldsNode);
        AnyNode rows = outFile.getFirstChildByTagName("rows");
        // Only the first rows element and the first row element are read; any further rows are not
        // shown.
        AnyNode row = rows.getFirstChildByTagName("row");    
        AnyNode fields = row.getFirstChildByTagName("fields");
        HashMap fieldList = fields.getChildren();
        for(int i=1;i<=fieldList.size();i++) {
            AnyNode field = fields.getChildBySeqNum(i);    
            if(field.getTagName().equals("field")) {
                String fieldFIELD = field.getAttr("_FIELD");

                PDirFieldNode dirFieldNode = new PDirFieldNode("Field");
                dirFieldsNode.add(dirFieldNode);
                // Every field is qualified with the fileName element's table; with _TABLE "people"
                // and _FIELD "name" the value is "people.name".
                dirFieldNode.setVal("FIELD",fileNameTABLE+"."+fieldFIELD);
                
                // Each Field node is tied to three attributes across two elements: the shared
                // fileName's _TABLE and _FILENAME, plus its own field's _FIELD.
                SpecialTemplateAnyNodeAttrTieToTableField x = new SpecialTemplateAnyNodeAttrTieToTableField(dirFieldNode,fileName,"_TABLE");
                x.addAttrTie(dirFieldNode,fileName,"_FILENAME");
                x.addAttrTie(dirFieldNode,field,"_FIELD");
                dirFieldNode.setSpecialTies(x);
            }
        }
        return curTemplate;
    }

    /**
     * Combines the directory and DynetML layouts: a FileName node read from outFile, then the same
     * MetaMatrix, nodeclass, property and network subtree that buildDynetMLTemplateTree produces;
     * it builds no Fields node.
     */
    public PTemplateNode buildDirectoryDynetMLTemplateTree(Template template) {
        PTemplateNode curTemplate = buildBasicTemplateTree(template);
 
        System.out.println("DIRECTORY DYNETML FORMAT OUT");
        AnyNode outFile = template.getFirstChildByTagName("outFile");
        AnyNode fileName = outFile.getFirstChildByTagName("fileName");
	String fileNameTABLE = fileName.getAttr("_TABLE");
	String fileNameFILENAME = fileName.getAttr("_FILENAME");
        PDirFileNameNode fileNameNode = new PDirFileNameNode("FileName");
        curTemplate.add(fileNameNode);
	fileNameNode.setVal("FILENAME",fileNameTABLE+"."+fileNameFILENAME);

        
        // From here the steps repeat buildDynetMLTemplateTree line for line, so any change to the
        // DynetML subtree has to be made in both methods.
        String metaMatrixId = "";
        String metaMatrixTimePeriod = "";
        AnyNode metaMatrix = null;
        System.out.println("Yoyo2"+ template);
        AnyNode outForm = template.getFirstChildByTagName("outForm");
        System.out.println("outForm"+ outForm);
        if(outForm != null) {
            AnyNode dynamicNetwork = outForm.getFirstChildByTagName("DynamicNetwork");
            if(dynamicNetwork != null) {
                metaMatrix = dynamicNetwork.getFirstChildByTagName("MetaMatrix");
                if(metaMatrix != null) {
                    String idAttr = metaMatrix.getId();
                    if(idAttr != null) {
                        metaMatrixId = idAttr;
                    }
                    String timePeriodAttr = metaMatrix.getAttr("timePeriod");
                    if(timePeriodAttr != null) {
                        metaMatrixTimePeriod = timePeriodAttr;
                    }
                }
            }
        }
        
        PMetaMatrixNode curMetaMatrix = new PMetaMatrixNode(metaMatrixId);
        curMetaMatrix.setPartnerTemplateNode(template);
        curTemplate.add(curMetaMatrix);
	curMetaMatrix.setPartnerAnyNode(metaMatrix);
	curMetaMatrix.setVal("id",metaMatrixId);
	curMetaMatrix.setVal("timePeriod",metaMatrixTimePeriod);
            
        // Nodeclass, property and network handling below match buildDynetMLTemplateTree, including
        // the positional pairing and ';' joining of mappings.
        ArrayList<String> nodeclassNames = template.getNodeclassIdList();
        System.out.println("QQQQQQ");
        for(int i=0;i<nodeclassNames.size();i++) {
            AnyNode nodeclass = template.getNodeclassById(nodeclassNames.get(i));
            System.out.println("AAAAA");
            String nodeclasstId = nodeclass.getId();
            String nodeclassType = nodeclass.getAttr("type");
            AnyNode node = nodeclass.getFirstChildByTagName("node");
            String nTABLEVal = node.getAttr("_TABLE");
            String nIdVal = node.getId();
            System.out.println("GGGGG");
            
            PNodeclassNode curNodeclass = new PNodeclassNode(nodeclasstId);
            curNodeclass.setPartnerTemplateNode(template);
            curMetaMatrix.add(curNodeclass);
            curNodeclass.setPartnerAnyNode(nodeclass);
            System.out.println("HHHHHHH");
            
            SpecialTemplateAnyNodeAttrTieToTableField x = new SpecialTemplateAnyNodeAttrTieToTableField(curNodeclass,node,"_TABLE");
            x.addAttrTie(curNodeclass,node,"id");
            curNodeclass.setSpecialTies(x);
            List<String> nTABLES = casosParser.parseMultipleMappings(nTABLEVal);
            List<String> nFIELDS = casosParser.parseMultipleMappings(nIdVal);            
            
            // Join the TABLE.FIELD pairs with ';'
            String val = "";
            for(int p=0;p<nTABLES.size();p++) {                    
                if(p<nFIELDS.size()){  
                    String fld = nTABLES.get(p) + "." + nFIELDS.get(p);
                    if (p==0)
                    {
                        val = val + fld;
                    } else {
                        val = val + ";" + fld;
                    }
                }
                            }     
	    curNodeclass.setVal("nodeclassId",nodeclasstId);
	    curNodeclass.setVal("nodeclassType",nodeclassType);
	    curNodeclass.setVal("NODEID",val);
            System.out.println("NODE:"+node.getAttr("id"));
            AnyNode properties = node.getFirstChildByTagName("properties");
            if(properties != null) {
            HashMap propertyList = properties.getChildren();
                for(int j=1;j<=propertyList.size();j++) {
                    AnyNode property = properties.getChildBySeqNum(j);
                    if("property".equals(property.getTagName())) {
                        String pTABLEVal = property.getAttr("_TABLE");
                        String pNODEIDVal = property.getAttr("_NODEID");
                        String pNameVal = property.getAttr("name");
                        String pValueVal = property.getAttr("value");
                        property.getAttr("type");
                        
                        PNodeclassProp curProp = new PNodeclassProp(pNameVal);
                        curProp.setPartnerTemplateNode(template);
                        curNodeclass.add(curProp);
                        curProp.setPartnerAnyNode(property);
                        SpecialTemplateAnyNodeAttrTieToTableField x2 = new SpecialTemplateAnyNodeAttrTieToTableField(curProp,property,"_TABLE");
                        x2.addAttrTie(curProp,property,"_NODEID");
                        x2.addAttrTie(curProp,property,"value");
                        curProp.setSpecialTies(x2);
                            
                        List<String> pTABLES = casosParser.parseMultipleMappings(pTABLEVal);
                        List<String> pNODEIDFIELDS = casosParser.parseMultipleMappings(pNODEIDVal);            
                        List<String> pValueFIELDS = casosParser.parseMultipleMappings(pValueVal);            

                        String nodeIDField = "";
                        String valueField = "";

                        for(int p=0;p<pTABLES.size();p++) {                    
                            if((p<pNODEIDFIELDS.size())&(p<pValueFIELDS.size())) {
                                String fld1 = pTABLES.get(p) + "." + pNODEIDFIELDS.get(p);
                                String fld2 = pTABLES.get(p) + "." + pValueFIELDS.get(p);
                                if (p==0) {
                                    nodeIDField = nodeIDField + fld1;
                                } else {
                                    nodeIDField = nodeIDField + ";" + fld1;
                                }
                                if (p==0) {
                                    valueField = valueField + fld2;
                                } else {
                                    valueField = valueField + ";" + fld2;
                                }
                            }
                         }     

                        curProp.setVal("nodeId",nodeIDField);
                        curProp.setVal("value",valueField);
                    }
                }
            }
        }

        ArrayList gNames =template.getNetworkIdList();
        for(int i=0;i<gNames.size();i++) {
            AnyNode network = template.getNetworkById((String) gNames.get(i));
            String gIdVal = network.getId();
            System.out.println("GRAPH:"+ network.getId());
            network.getAttr("source");
            network.getAttr("target");
            network.getAttr("isDirected");
            AnyNode link = network.getFirstChildByTagName("link");
            // Templates may lack a link element; use an empty one then.
            if (link == null) {
              link =  new AnyNode(network,"link");
            }
            String eTABLEVal = link.getAttr("_TABLE");
            String eSourceVal = link.getAttr("source");
            String eTargetVal = link.getAttr("target");
            link.getAttr("type");
            link.getAttr("value");
                
            PNetworkNode curGraph = new PNetworkNode(gIdVal);
            curGraph.setPartnerTemplateNode(template);
            curMetaMatrix.add(curGraph);
            curGraph.setPartnerAnyNode(network);

            SpecialTemplateAnyNodeAttrTieToTableField x = new SpecialTemplateAnyNodeAttrTieToTableField(curGraph,link,"_TABLE");
            x.addAttrTie(curGraph,link,"source");
            x.addAttrTie(curGraph,link,"target");
            curGraph.setSpecialTies(x);
            List<String> eTABLES = casosParser.parseMultipleMappings(eTABLEVal);
            List<String> eSourceFIELDS = casosParser.parseMultipleMappings(eSourceVal);            
            List<String> eTargetFIELDS = casosParser.parseMultipleMappings(eTargetVal);            
            
            String sourceField = "";
            String targetField = "";

            for(int p=0;p<eTABLES.size();p++) {                    
                if((p<eSourceFIELDS.size())&(p<eTargetFIELDS.size())) {
                    String fld1 = eTABLES.get(p) + "." + eSourceFIELDS.get(p);
                    String fld2 = eTABLES.get(p) + "." + eTargetFIELDS.get(p);
                    if (p==0) {
                        sourceField = sourceField + fld1;
                    } else {
                        sourceField = sourceField + ";" + fld1;
                    }
                    if (p==0) {
                        targetField = targetField + fld2;
                    } else {
                        targetField = targetField + ";" + fld2;
                    }
                }
             }     

            curGraph.setVal("source",sourceField);
            curGraph.setVal("target",targetField);
        }
        return curTemplate;
    }
    

    /**
     * Builds a single Fields node from outFile/row/fields, qualifying every field with the row's
     * _TABLE; it creates no FileName node and attaches no ties.
     */
    public PTemplateNode buildFlatFileTemplateTree(Template template) {
        PTemplateNode curTemplate = buildBasicTemplateTree(template);
        
        System.out.println("FLAT FILE FORMAT OUT");
        AnyNode outFile = template.getFirstChildByTagName("outFile");
            
        PDirFieldsNode dirFieldsNode = new PDirFieldsNode("Fields");
        curTemplate.add(dirFieldsNode);
        // Here row is read directly under outFile, not under a rows element as in the directory
        // layout.
        AnyNode row = outFile.getFirstChildByTagName("row"); 
        String rowTABLE = row.getAttr("_TABLE");
        AnyNode fields = row.getFirstChildByTagName("fields");
        HashMap fieldList = fields.getChildren();
        for(int i=1;i<=fieldList.size();i++) {
            AnyNode field = fields.getChildBySeqNum(i);    
            if(field.getTagName().equals("field")) {
                String fieldFIELD = field.getAttr("_FIELD");

                PDirFieldNode dirFieldNode = new PDirFieldNode("Field");
                dirFieldsNode.add(dirFieldNode);
                // The table comes from the row, so for row _TABLE "t" and field _FIELD "f" the
                // value is "t.f".
                dirFieldNode.setVal("FIELD",rowTABLE+"."+fieldFIELD);
                
            }
        }
        return curTemplate;
    }

    /**
     * Entry point that fills this root from a configuration; it must run before the menu actions,
     * because createNewChildParserNode adds to the partner element set here.
     */
    public void loadTreeData(CasosCemapConfiguration selectedActiveProfile) {
        profile = selectedActiveProfile;
        
        // A configuration without a templates element gets an empty one added, so this root always
        // has an element to add new templates to.
        Templates templates = (Templates) selectedActiveProfile.getFirstChildByTagName("templates");
        if(templates == null) {
            templates = (Templates) selectedActiveProfile.addChild(new Templates());
        }

	// Binding the templates element as partner lets createNewChildParserNode add new Template
	// children directly into the configuration.
	setPartnerAnyNode(templates);
                        
        if(templates == null) {
            return;
        }
            
        HashMap templateNodes = templates.getChildren();
        // HashMap iteration order is not defined, so template children may appear in a different
        // order from the configuration.
        for(Iterator iter2 = templateNodes.keySet().iterator();iter2.hasNext();) {
            Template template = (Template) templateNodes.get(iter2.next());

            // Every template must carry a classType attribute, because its value is compared
            // directly. A template whose classType matches none of these five values is
            // left out of the tree.
            if(template.getAttr("classType").equals("OutFormatDynetMLTemplate")) {
                add(buildDynetMLTemplateTree(template));
            }
            // The five classType values are distinct, so each template is added at most once even
            // though the checks are separate ifs.
            if(template.getAttr("classType").equals("OutFormatDirectoryTemplate")) {
                add(buildDirectoryTemplateTree(template));
            }
            if(template.getAttr("classType").equals("OutFormatDirectoryDynetMLTemplate")) {
                add(buildDirectoryDynetMLTemplateTree(template));
            }
            // Templates of type OutFormatToORAMultipleTemplate are built with the directory
            // DynetML builder, the same one used for OutFormatDirectoryDynetMLTemplate.
            if(template.getAttr("classType").equals("OutFormatToORAMultipleTemplate")) {
                add(buildDirectoryDynetMLTemplateTree(template));
            }
            if(template.getAttr("classType").equals("OutFormatFlatFileTemplate")) {
                add(buildFlatFileTemplateTree(template));
            }
        }
    }
    
    /**
     * Shows a name dialog over the tree and returns the new, not yet inserted, template node, or
     * null when no usable name is given.
     */
    public ParserNode askNewChildParserNode() {
        String name = JOptionPane.showInputDialog(jTree,"Enter Template Name:");
        ParserNode newNode = null;
        // The dialog returns null on cancel and an empty string on a blank OK; in both cases no
        // Template is added to the configuration.
        if(name != null && !name.isEmpty()) {
            newNode = createNewChildParserNode(name);
        }
        return newNode;
    }
    
    /**
     * Adds a new Template to the configuration and builds a matching PTemplateNode, but leaves
     * inserting that node into the tree to the caller.
     */
    public ParserNode createNewChildParserNode(String name) {
        AnyNode templatesAnyNode = getPartnerAnyNode();
        // The configuration is changed right away, so it holds the new Template even if the caller
        // never inserts the tree node.
        AnyNode newTemplateNode = (Template) templatesAnyNode.addChild(new Template(name));
        PTemplateNode newNode = new PTemplateNode(name);
        newNode.setPartnerAnyNode(newTemplateNode);
        newNode.setPartnerTemplateNode((Template) newTemplateNode);
        // The output format is looked up here, before any listener sets classType on the new
        // Template.
        CasosParserFormatOut formatOutType = casosParser.getFormatOut((Template) newTemplateNode);
        newNode.setCasosParserFormatOut(formatOutType);
        return newNode;
    }
}
