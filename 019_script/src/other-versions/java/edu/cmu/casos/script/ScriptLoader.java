/*
 * Reads an XML script file into the editor's tabbed pane as draggable TagBlock components.
 * loadScript parses the file, then walks the root's direct children: under a Utilities element
 * each child names a tab, and each of its elements listed for that tab or starting with run_
 * becomes a block on that tab's panel. Under the settings element the AutoMap settings replace the
 * Parameters tab's existing settings and workspace blocks. A tab's position in the config loader's
 * tab list is used as an index into both the panel list built by getTabPanels and the config's
 * name lists, so all three must share one order. Parse failures and missing sections are reported
 * with a dialog and a console line.
 */
package edu.cmu.casos.script;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.MouseInputAdapter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Script Loader - This class loads, parses and processes the ORA script. It 
 * creates the ScriptBlocks and makes necessary checks and modifications.   
 */
public class ScriptLoader {   
  
  /**
   * Adds blocks to the existing panels without clearing them first; only the AutoMap settings and
   * workspace blocks are replaced. dragHandler is attached as both mouse listener and mouse-motion
   * listener to every block created here.
   */
  public static void loadScript(MouseInputAdapter dragHandler, JTabbedPane tabbedPane, File scriptFile) {    
    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();    
    DocumentBuilder documentBuilder = null;    
    Document document = null;
    Element root = null;
    NodeList childNodeList = null;
    Node tempNode = null;       
    Node tempNodeChild = null;
    Node tempNodeChildChild = null;            
    ArrayList<String> tabNames = GlobalEventManager.myConfigLoader.getTabList();
    ArrayList<JPanel> tabPanels = getTabPanels(tabbedPane);
    int tabIndex = 0;
    JPanel tabPanel = null;
    TagBlock tempTagBlock = null;
    boolean utilitiesTagFound = false;
    boolean autoMapSettingsSpecified = false;                                                    
      
    try {
      // Do not resolve external entities in script files
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      documentBuilder = documentBuilderFactory.newDocumentBuilder();
      document = documentBuilder.parse(scriptFile);
    }
    catch(ParserConfigurationException e) {
      e.printStackTrace();
    }
    catch(SAXException e) {
      // Any SAXException, including one from malformed content, is reported as an empty script,
      // and the method returns before touching any panel.
      JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, 
          "Script is empty. Continuing loading process.", "Script Runner", JOptionPane.WARNING_MESSAGE);
      System.out.println("Script is empty.");      
      return;
    }
    catch(IOException e) {      
      // An IOException, such as an unreadable file, also returns before any block is added.
      JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, 
          "Error: Script is invalid. Aborting loading process.", "Script Runner", JOptionPane.WARNING_MESSAGE);
      System.out.println("Error: Script is invalid. Aborting loading process.");    
      return;
    }
    
    root = document.getDocumentElement();
    
    // A root with a different name only triggers a warning; its children are still processed as if
    // it were the script root.
    if(!root.getNodeName().equals(GlobalEventManager.ROOT_NAME)) {
      JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, 
          "Warning. No <Script> tag found. Continuing loading process.", "Script Runner", JOptionPane.WARNING_MESSAGE);
      System.out.println("Warning. No <Script> tag found. Continuing loading process.");        
    }    
            
    childNodeList = root.getChildNodes();
    
    // Only direct children of the root are examined, so Utilities or settings elements nested
    // deeper are ignored.
    for(int counter = 0; counter < childNodeList.getLength(); counter++) {
      tempNode = childNodeList.item(counter);
      
      
      // Script tabs under the Utilities tag
      if(tempNode.getNodeName().equals("Utilities")
          && tempNode.hasChildNodes()) {
        // Set only when Utilities has children, so an empty Utilities element still produces the
        // missing-tag warning below.
        utilitiesTagFound = true;       
        // hasChildNodes above guarantees a non-null first child, which the do-while needs because
        // it reads the node before testing it.
        tempNodeChild = tempNode.getFirstChild();
        
        do {
          String tabName = tempNodeChild.getNodeName();
          // Example: a Processing child is looked up and labelled as the Generate tab; a child
          // whose name is not in the tab list, such as a #text whitespace node, gets index -1 and
          // is skipped.
          if(tabName.equals("Processing"))
            tabName = "Generate";
          tabIndex = tabNames.indexOf(tabName);
          if(tempNodeChild.hasChildNodes()
              && tabIndex > -1) {
            tabPanel = tabPanels.get(tabIndex);
            tempNodeChildChild = tempNodeChild.getFirstChild();
            do {
              // Accept known tags of the tab as well as run_* tags
              if(!tempNodeChildChild.getNodeName().equals("#text") 
                  && !tempNodeChildChild.getNodeName().equals("#comment") 
                  && (((ArrayList) GlobalEventManager.myConfigLoader.getNameLists().get(tabIndex)).indexOf(tempNodeChildChild.getNodeName()) >= 0
                  || tempNodeChildChild.getNodeName().startsWith("run_"))) {         
                tempTagBlock = new TagBlock(tempNodeChildChild, tabName, true);
                if(tempTagBlock!= null) {
                  tempTagBlock.addMouseListener(dragHandler);
                  tempTagBlock.addMouseMotionListener(dragHandler);
                  tabPanel.add(tempTagBlock);
                  }
                }
              tempNodeChildChild = tempNodeChildChild.getNextSibling();
            }
            while(tempNodeChildChild != null);
            // calculateParentSize runs once per tab after its blocks are added, on whichever block
            // tempTagBlock last held.
            if(tempTagBlock != null)
              tempTagBlock.calculateParentSize();    
          }
          tempNodeChild = tempNodeChild.getNextSibling();
        }
        while(tempNodeChild != null);
      }                        
      
      // Settings tab (AutoMap)
      else if(tempNode.getNodeName().equals(GlobalEventManager.SETTINGS_NODE)) {      
        tempNodeChild = tempNode.getFirstChild();
        
        // If the Parameters tab is not in the tab list the index is -1, the whole settings element
        // is skipped, and autoMapSettingsSpecified stays false.
        tabIndex = tabNames.indexOf(GlobalEventManager.PARAMETERS_TAB_NAME);
        while(tempNodeChild != null && tabIndex >= 0) {                    
          
          // Each SETTINGS_NODE_CHILD element yields two blocks from the same node: the settings
          // block and a temporary workspace block.
          if(tempNodeChild.getNodeName().equals(GlobalEventManager.SETTINGS_NODE_CHILD)) {
            autoMapSettingsSpecified = true;
            tabPanel = tabPanels.get(tabIndex);                   
            
            // Delete the existing AutoMap tag block
            for(int loopCounter = 0; loopCounter < tabPanel.getComponentCount(); loopCounter++) {
              if(tabPanel.getComponent(loopCounter) instanceof TagBlock 
                  && ((TagBlock)tabPanel.getComponent(loopCounter)).getName().equals(GlobalEventManager.SETTINGS_NODE_CHILD)) {
                // Only the first matching block is removed; the break also stops the loop before
                // the shifted indexes could skip a component.
                tabPanel.remove(tabPanel.getComponent(loopCounter));
                break;
              }
            }                                                              
            
            // Delete the existing temporary workspace tag block
            for(int loopCounter = 0; loopCounter < tabPanel.getComponentCount(); loopCounter++) {
              if(tabPanel.getComponent(loopCounter) instanceof TagBlock 
                  && ((TagBlock)tabPanel.getComponent(loopCounter)).getName().equals(GlobalEventManager.TEMP_WORKSPACE_ATTRIBUTE)) {
                tabPanel.remove(tabPanel.getComponent(loopCounter));
                break;
              }
            }
           
            // Populate the Parameters tab with script AutoMap settings
            tempTagBlock = new TagBlock(tempNodeChild, GlobalEventManager.tabbedPane.getTitleAt(tabIndex), true);
            // The block's tab title comes from GlobalEventManager.tabbedPane at tabIndex, not from
            // the tabbedPane argument, so both panes must list their tabs in the same order.
            tempTagBlock.addMouseListener(dragHandler);
            tempTagBlock.addMouseMotionListener(dragHandler);
            // Unlike the blocks built from Utilities, both settings blocks have their button
            // removed.
            tempTagBlock.removeButton();
            tabPanel.add(tempTagBlock);
            tempTagBlock.calculateParentSize();
            
            // Add a temporary settings workspace
            tempTagBlock = new TagBlock(tempNodeChild, GlobalEventManager.TEMP_WORKSPACE_ATTRIBUTE, GlobalEventManager.tabbedPane.getTitleAt(tabIndex), true);
            tempTagBlock.addMouseListener(dragHandler);
            tempTagBlock.addMouseMotionListener(dragHandler);
            tempTagBlock.removeButton();
            tabPanel.add(tempTagBlock);
            tempTagBlock.calculateParentSize();
          }
          else if(!tempNodeChild.getNodeName().equals("#text") 
              && !tempNodeChild.getNodeName().equals("#comment")) {
            // Any other element under the settings element becomes an ordinary Parameters block,
            // labelled with PARAMETERS_TAB_NAME instead of the pane's title.
            tabPanel = tabPanels.get(tabIndex);
            tempTagBlock = new TagBlock(tempNodeChild, GlobalEventManager.PARAMETERS_TAB_NAME, true);
            if(tempTagBlock!= null) {
              tempTagBlock.addMouseListener(dragHandler);
              tempTagBlock.addMouseMotionListener(dragHandler);
              tabPanel.add(tempTagBlock);
              }
            tempTagBlock.calculateParentSize();     
          }
          tempNodeChild = tempNodeChild.getNextSibling();                    
        }
      }
    }  
    
    if(!utilitiesTagFound) {
      JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, 
          "Warning. No <Utilities> tag found. Continuing loading process.", "Script Runner", JOptionPane.WARNING_MESSAGE);
      System.out.println("Warning. No <Utilities> tag found. Continuing loading process.");    
    }
    
    // Set only by a SETTINGS_NODE_CHILD element directly under the settings element while the
    // Parameters tab exists.
    if(!autoMapSettingsSpecified) {
      JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, 
          "Warning. No AutoMap settings specified. Continuing loading process.", "Script Runner", JOptionPane.WARNING_MESSAGE);
      System.out.println("Warning. No AutoMap settings specified. Continuing loading process.");    
    }
  }
  
  
  /**
   * Returns one panel per tab, reading the pane's child component at each tab index. Each such
   * component must be a JScrollPane whose view is a JPanel, or the casts throw ClassCastException.
   */
  private static ArrayList<JPanel> getTabPanels(JTabbedPane tabbedPane) {
    ArrayList<JPanel> tabPanels = new ArrayList<JPanel>();
    for(int counter = 0; counter < tabbedPane.getTabCount(); counter++) 
      tabPanels.add((JPanel)((JScrollPane)tabbedPane.getComponent(counter)).getViewport().getView());
    return tabPanels;
  }
}
