/*
 * Reads a script XML file and rebuilds its contents as TagBlock components inside the panels of a
 * tabbed pane. loadScript parses the file and walks the root's direct children. Elements under
 * Utilities are routed by their element name to the tab of that name, and kept only if that tab's
 * configured name list allows them or they start with run_. Elements under the settings node go to
 * the Parameters tab, where the settings child replaces any earlier settings block and its
 * workspace copy. getTabPanels supplies the panel for each tab index, so it and the shared config
 * loader's tab list must line up in tab order.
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

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Loads the tags of a script into the Script Runner tabs as TagBlocks.
 */
@SuppressWarnings("unchecked")
public class ScriptLoader {
    private static final Logger logger = Logger.getLogger(ScriptLoader.class);

    //=============================================================================
    /**
     * Recreates the TagBlocks found in a chosen script and adds them to the
     * matching tab panels.
     *
     * @param dragHandler The drag and drop handler attached to each TagBlock.
     * @param tabbedPane The tabbed pane whose tab panels receive the TagBlocks.
     * @param scriptFile The script to load.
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

        // The tab names come from the shared config loader, and a name's position in this list is
        // used as an index into both tabPanels and getNameLists, so the configured tab order must
        // match the order of tabs in the pane.
        ArrayList<String> tabNames = GlobalEventManager.myConfigLoader.getTabList();
        ArrayList<JPanel> tabPanels = getTabPanels(tabbedPane);
        int tabIndex = 0;

        JPanel tabPanel = null;
        TagBlock tempTagBlock = null;

        // Both flags only decide whether the warnings at the end are shown; they never stop
        // loading.
        boolean utilitiesTagFound = false;
        boolean autoMapSettingsSpecified = false;

        try {
            // Keep the parser from resolving external entities and DTDs.
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
            // A SAX failure (an empty file also raises one) and an I/O failure both return in the
            // catches below before any panel is changed.
            document = documentBuilder.parse(scriptFile);
        } catch (ParserConfigurationException e) {
            logger.error("Error occurred.", e);
        } catch (SAXException e) {
            JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner,
                    "Script is empty. Continuing loading process.", "Script Runner", JOptionPane.WARNING_MESSAGE);
            logger.error("Error occurred.", e);
            return; // If script is blank, do not begin loading process.
        } catch (IOException e) {
            JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner,
                    "Error: Script is invalid. Aborting loading process.", "Script Runner",
                    JOptionPane.WARNING_MESSAGE);
            logger.error("Error occurred.", e);
            return; // If script is not valid, do not begin loading process.
        }

        root = document.getDocumentElement();

        // A root with another name only warns; its children are still read the same way.
        if (!root.getNodeName().equals(GlobalEventManager.ROOT_NAME)) {
            JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner,
                    "Warning. No <Script> tag found. Continuing loading process.", "Script Runner",
                    JOptionPane.WARNING_MESSAGE);
            logger.warn("No <Script> tag found. Continuing loading process.");
        }

        // Only the root's direct children are checked, so Utilities or settings elements nested
        // deeper are never found, and any other top-level element is passed over silently.
        childNodeList = root.getChildNodes();

        // Look through current document for all tags.
        for (int counter = 0; counter < childNodeList.getLength(); counter++) {
            tempNode = childNodeList.item(counter);

            // If <Utilities> tag is found, execute loading process.
            if (tempNode.getNodeName().equals("Utilities") && tempNode.hasChildNodes()) {
                utilitiesTagFound = true;

                tempNodeChild = tempNode.getFirstChild();

                // hasChildNodes was checked, so the first child exists and the do-while can use it
                // before testing for null; each child names the tab that its own children belong
                // to.
                do {
                    String tabName = tempNodeChild.getNodeName();
                    // Elements named Processing are filed under the Generate tab, so
                    // <Processing><x/></Processing> looks up the index of Generate in tabNames and
                    // uses that tab's panel and name list.
                    if (tabName.equals("Processing")) {
                        tabName = "Generate";
                    }
                    // indexOf gives -1 for a tab not in the configured list, and then this element
                    // and all its children are skipped.
                    tabIndex = tabNames.indexOf(tabName);

                    if (tempNodeChild.hasChildNodes() && tabIndex > -1) {
                        tabPanel = tabPanels.get(tabIndex);
                        tempNodeChildChild = tempNodeChild.getFirstChild();

                        // Each child is kept only when its name appears in the name list stored at
                        // the same tabIndex in getNameLists, or when it starts with run_; text,
                        // comments and any other element are dropped without a warning.
                        do {
                            // Ignore comments and text.
                            if (tempNodeChildChild.getNodeName().equals("#text") ||
                                    tempNodeChildChild.getNodeName().equals("#comment")) {
                                // Do nothing.

                                // Check variable list for supported tool.
                            } else if (((ArrayList) GlobalEventManager.myConfigLoader.getNameLists().get(tabIndex)).indexOf(
                                    tempNodeChildChild.getNodeName()) >= 0 ||
                                    tempNodeChildChild.getNodeName().startsWith("run_")) {
                                // Create custom TagBlock from current node.
                                tempTagBlock = new TagBlock(tempNodeChildChild, tabName, true);

                                if (tempTagBlock != null) {
                                    // Add drag and drop listeners.
                                    tempTagBlock.addMouseListener(dragHandler);
                                    tempTagBlock.addMouseMotionListener(dragHandler);

                                    // Add TagBlock to current JPanel.
                                    tabPanel.add(tempTagBlock);
                                }

                            }

                            tempNodeChildChild = tempNodeChildChild.getNextSibling();
                        } while (tempNodeChildChild != null);

                        // Sizing is done once, after all of this tab's blocks are added, rather
                        // than once per block, and is run on tempTagBlock, the most recently
                        // created block.
                        if (tempTagBlock != null) {
                            tempTagBlock.calculateParentSize();
                        }
                    }

                    tempNodeChild = tempNodeChild.getNextSibling();
                } while (tempNodeChild != null);

                // If <Settings> tag is found, check for AutoMap settings.
            } else if (tempNode.getNodeName().equals(GlobalEventManager.SETTINGS_NODE)) {
                // Each settings element found is handled, so a script with several of them is
                // processed once per element.
                tempNodeChild = tempNode.getFirstChild();

                // If the Parameters tab is not configured, tabIndex is -1, the loop below never
                // runs and the AutoMap warning is shown at the end.
                tabIndex = tabNames.indexOf(GlobalEventManager.PARAMETERS_TAB_NAME);

                for (; tempNodeChild != null && tabIndex >= 0; tempNodeChild = tempNodeChild.getNextSibling()) {
                    // The settings child replaces rather than adds: an earlier settings block and
                    // its temporary workspace are removed before two fresh blocks are built from
                    // the same node.
                    if (tempNodeChild.getNodeName().equals(GlobalEventManager.SETTINGS_NODE_CHILD)) {
                        autoMapSettingsSpecified = true;

                        tabPanel = tabPanels.get(tabIndex);
                        // Remove previous AutoMap TagBlock and temporary workspace.
                        for (int loopCounter = 0; loopCounter < tabPanel.getComponentCount(); loopCounter++) {
                            if (tabPanel.getComponent(loopCounter) instanceof TagBlock) {
                                if (((TagBlock) tabPanel.getComponent(loopCounter)).getName().equals(GlobalEventManager.SETTINGS_NODE_CHILD)) {
                                    tabPanel.remove(tabPanel.getComponent(loopCounter));
                                    break;
                                }
                            }
                        }

                        // Same search for the block named tempWorkspace; it runs after the first
                        // removal, so it scans the already shortened component list.
                        for (int loopCounter = 0; loopCounter < tabPanel.getComponentCount(); loopCounter++) {
                            if (tabPanel.getComponent(loopCounter) instanceof TagBlock) {
                                if (((TagBlock) tabPanel.getComponent(loopCounter)).getName().equals("tempWorkspace")) {
                                    tabPanel.remove(tabPanel.getComponent(loopCounter));
                                    break;
                                }
                            }
                        }

                        // Recreate tag under the Parameters tab.
                        tempTagBlock = new TagBlock(tempNodeChild,
                                GlobalEventManager.tabbedPane.getTitleAt(tabIndex), true);
                        // The block just built takes its tab title from
                        // GlobalEventManager.tabbedPane at the Parameters index rather than from
                        // the tabbedPane argument.
                        tempTagBlock.addMouseListener(dragHandler);
                        tempTagBlock.addMouseMotionListener(dragHandler);
                        // Remove the remove buttons from both tags.
                        tempTagBlock.removeButton();
                        tabPanel.add(tempTagBlock);
                        tempTagBlock.calculateParentSize();

                        // The second block is built from the same node through the four-argument
                        // constructor with the name tempWorkspace, which is the name the second
                        // removal loop looks for on the next load.
                        tempTagBlock = new TagBlock(tempNodeChild, "tempWorkspace",
                                GlobalEventManager.tabbedPane.getTitleAt(tabIndex), true);
                        tempTagBlock.addMouseListener(dragHandler);
                        tempTagBlock.addMouseMotionListener(dragHandler);
                        tempTagBlock.removeButton();
                        tabPanel.add(tempTagBlock);
                        tempTagBlock.calculateParentSize();
                    } else if (tempNodeChild.getNodeName().equals("#text") ||
                            tempNodeChild.getNodeName().equals("#comment")) {
                        // Do nothing.
                    } else {
                        // Any other element under the settings node becomes an ordinary Parameters
                        // block; unlike the Utilities path, no name-list check is made.
                        tabPanel = tabPanels.get(tabIndex);
                        tempTagBlock = new TagBlock(tempNodeChild, GlobalEventManager.PARAMETERS_TAB_NAME, true);

                        if (tempTagBlock != null) {
                            // Add drag and drop listeners.
                            tempTagBlock.addMouseListener(dragHandler);
                            tempTagBlock.addMouseMotionListener(dragHandler);

                            // Add TagBlock to current JPanel.
                            tabPanel.add(tempTagBlock);
                        }

                        tempTagBlock.calculateParentSize();
                    }
                }
            }
        }

        // Both warnings come after the full pass, so blocks already added stay in place whatever
        // is missing.
        if (!utilitiesTagFound) {
            JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner,
                    "Warning. No <Utilities> tag found. Continuing loading process.", "Script Runner",
                    JOptionPane.WARNING_MESSAGE);
            logger.warn("No <Utilities> tag found. Continuing loading process.");
        }

        if (!autoMapSettingsSpecified) {
            JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner,
                    "Warning. No AutoMap settings specified. Continuing loading process.", "Script Runner",
                    JOptionPane.WARNING_MESSAGE);
            logger.warn("No AutoMap settings specified. Continuing loading process.");
        }
    }

    //=============================================================================
    /**
     * Gets the JPanels found directly within the JScrollPanes of the tabs.
     *
     * @param tabbedPane The tabbed pane whose tabs each hold a JScrollPane.
     * @return A list of JPanels, one for each tab.
     */
    private static ArrayList<JPanel> getTabPanels(JTabbedPane tabbedPane) {
        ArrayList<JPanel> tabPanels = new ArrayList<JPanel>();
        // Each tab's component must be a JScrollPane whose view is a JPanel, or the casts throw
        // ClassCastException; the list keeps tab order, so index i is the panel of tab i.
        for (int counter = 0; counter < tabbedPane.getTabCount(); counter++) {
            tabPanels.add((JPanel) ((JScrollPane) tabbedPane.getComponent(counter)).getViewport().getView());
        }

        return tabPanels;
    }
}
