package edu.cmu.casos.script;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the script-runner XML config into parallel lists. Each tab adds one entry at the same
 * index to tabList, nameLists, iconNameLists, toolTipNameLists and both attribute lists, and the
 * settings section becomes a final parameters tab.
 */
public class ConfigLoader
{

	private static final Logger logger = Logger.getLogger(ConfigLoader.class);
	private ArrayList<String> tabList;
	private ArrayList<ArrayList<String>> nameLists;
	private ArrayList<ArrayList<ArrayList<String>>> attributeNameLists;
	private ArrayList<ArrayList<ArrayList<String>>> attributeValueLists;
	private ArrayList<ArrayList<String>> iconNameLists;
	private ArrayList<ArrayList<String>> toolTipNameLists;

	ConfigLoader(File configFile)
	{ // initialize lists
		tabList = new ArrayList<String>();
		nameLists = new ArrayList<ArrayList<String>>();
		attributeNameLists = new ArrayList<ArrayList<ArrayList<String>>>();
		attributeValueLists = new ArrayList<ArrayList<ArrayList<String>>>();
		iconNameLists = new ArrayList<ArrayList<String>>();
		toolTipNameLists = new ArrayList<ArrayList<String>>();

		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();
		DocumentBuilder documentBuilder = null;
		Document document = null;
		Element root = null;
		NodeList childNodeList = null;
		Node tempNode = null;
		Node tempNodeChild = null;
		Node tempNodeChildChild = null;

		// initialize variables for parsing
		ArrayList<String> nameList = null;
		ArrayList<ArrayList<String>> attributeNameList = null;
		ArrayList<ArrayList<String>> attributeValueList = null;
		ArrayList<String> iconNameList = null;
		ArrayList<String> toolTipList = new ArrayList<String>();
		ArrayList<String> singleAttributeNameList = new ArrayList<String>();
		ArrayList<String> singleAttributeValueList = new ArrayList<String>();
		NamedNodeMap attributeNodeMap = null;
		Node attributeNode = null;
		boolean utilitiesTagFound = false;
		boolean settingsTagFound = false;
		boolean autoMapTagFound = false;
		int iconIndex = 0;
		int toolTipIndex = 0;

		// A missing or unparsable file, a wrong root, or a missing tab, settings or auto-map
		// section shows a dialog and exits with status 1.
		if (!configFile.isFile())
		{
			JOptionPane
					.showMessageDialog(
							null,
							"Configuration file was not found. Desired configuration file is:\n"
									+ configFile.getPath(),
							"Script Runner Error", JOptionPane.WARNING_MESSAGE);
			GlobalEventManager.exit(1);
		}

		// configuration file parsing
		try
		{
			// do not resolve external entities or load external DTDs
			documentBuilderFactory.setFeature(
					"http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilderFactory.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			document = documentBuilder.parse(configFile);
		} catch (ParserConfigurationException e)
		{
			logger.error("Error occurred while reading config file.", e);
		} catch (SAXException e)
		{
			logger.error("Error occurred while reading config file.", e);
		} catch (IOException e)
		{
			logger.error("Error occurred while reading config file.", e);
		}

		root = document == null ? null : document.getDocumentElement();
		if (root == null || !root.getNodeName().equals(GlobalEventManager.ROOT_NAME))
		{
			JOptionPane
					.showMessageDialog(
							null,
							"Configuration file is invalid. <"
									+ GlobalEventManager.ROOT_NAME
									+ "> tag not found."
									+ configFile.getPath(),
							"Script Runner Error", JOptionPane.WARNING_MESSAGE);
			GlobalEventManager.exit(1);
		}
		childNodeList = root.getChildNodes(); // tab and settings node
		for (int counter = 0; counter < childNodeList.getLength(); counter++)
		{
			tempNode = childNodeList.item(counter);

			if (tempNode.getNodeName().equals(GlobalEventManager.TAG_VERSION))
			{ // version tag is ignored
			} else if (tempNode.getNodeName().equals(
					GlobalEventManager.ROOT_CHILD))
			{ // tab tag
				utilitiesTagFound = true;
				tempNodeChild = tempNode.getFirstChild();

				// Whitespace text and comment nodes between elements are skipped. Each remaining
				// element is one tab, and each of its element children is one button.
				do
				{
					if (tempNodeChild.getNodeName().equals("#text")
							|| tempNodeChild.getNodeName().equals("#comment"))
					{
						tempNodeChild = tempNodeChild.getNextSibling();
						continue;
					}
					// add tab name to our list
					tabList.add(tempNodeChild.getNodeName());

					// loop through children (tab buttons)
					tempNodeChildChild = tempNodeChild.getFirstChild();
					// A tab with no children adds its name to tabList but adds nothing to the
					// other lists.
					if (tempNodeChildChild != null)
					{
						// at least one child, lists must be reinitialized
						nameList = new ArrayList<String>();
						attributeNameList = new ArrayList<ArrayList<String>>();
						attributeValueList = new ArrayList<ArrayList<String>>();
						iconNameList = new ArrayList<String>();
						toolTipList = new ArrayList<String>();

						do
						// now that we know the tab has a child, lets iterate
						{
							if (tempNodeChildChild.getNodeName().equals("#text")
									|| tempNodeChildChild.getNodeName().equals(
											"#comment"))
							{
								tempNodeChildChild = tempNodeChildChild
										.getNextSibling();
								continue;
							}
							nameList.add(tempNodeChildChild.getNodeName());

							// reinitialize single attribute name/value
							// lists
							singleAttributeNameList = new ArrayList<String>();
							singleAttributeValueList = new ArrayList<String>();

							attributeNodeMap = tempNodeChildChild
									.getAttributes();
							for (int loopCounter = 0; loopCounter < attributeNodeMap
									.getLength(); loopCounter++)
							{
								attributeNode = attributeNodeMap
										.item(loopCounter);
								singleAttributeNameList.add(attributeNode
										.getNodeName());
								singleAttributeValueList.add(attributeNode
										.getNodeValue());
							}

							// does this tab button contain an
							// icon.name?
							int iconLocation = singleAttributeNameList
									.indexOf(GlobalEventManager.ICON);
							if (iconLocation < 0)
							{
								// no, error
								logger.error(tempNodeChildChild.getNodeName()
										+ ": is missing an icon attribute.");
							}

							// add the icon.name to our list
							iconNameList
									.add(singleAttributeValueList
											.get(singleAttributeNameList
													.indexOf(GlobalEventManager.ICON)));

							// does this tab button contain an
							// tooltip text?
							int tooltipLocation = singleAttributeNameList
									.indexOf(GlobalEventManager.TOOL_TIP);
							if (tooltipLocation < 0)
							{
								// no, error
								logger.error(tempNodeChildChild.getNodeName()
										+ ": is missing a tooltip attribute.");
							}
							// add the tooltip text to our list
							toolTipList
									.add(singleAttributeValueList
											.get(singleAttributeNameList
													.indexOf(GlobalEventManager.TOOL_TIP)));

							// remove this attribute from local lists,
							// we don't
							// want it in the attribute list,
							// it is in the icon names list
							iconIndex = singleAttributeNameList
									.indexOf(GlobalEventManager.ICON);
							// first remove the value
							singleAttributeValueList.remove(iconIndex);
							// now remove the type
							singleAttributeNameList.remove(iconIndex);

							// remove this attribute from local lists,
							// we don't
							// want it in the attribute list,
							// it is in the toolTipNames list
							toolTipIndex = singleAttributeNameList
									.indexOf(GlobalEventManager.TOOL_TIP);
							// first remove the value
							singleAttributeValueList.remove(toolTipIndex);
							// now remove the type
							singleAttributeNameList.remove(toolTipIndex);

							// copy all name/values to
							// attributeNameList and Values
							attributeNameList.add(singleAttributeNameList);
							attributeValueList.add(singleAttributeValueList);

							// move to the next tab button
							tempNodeChildChild = tempNodeChildChild.getNextSibling();
						} while (tempNodeChildChild != null);

						// end while
						// copy all lists to main
						nameLists.add(nameList);
						attributeNameLists.add(attributeNameList);
						attributeValueLists.add(attributeValueList);
						iconNameLists.add(iconNameList);
						toolTipNameLists.add(toolTipList);
					}// end if tabNode
					// move to the next tab
					tempNodeChild = tempNodeChild.getNextSibling();
				} while (tempNodeChild != null);

				// end while
				// there are no more tabs to loop through
			} else if (tempNode.getNodeName().equals(
					GlobalEventManager.SETTINGS_NODE))
			{
				settingsTagFound = true;
				tempNodeChild = tempNode.getFirstChild();
				tabList.add(GlobalEventManager.PARAMETERS_TAB_NAME);

				// reinitialize our lists
				nameList = new ArrayList<String>();
				iconNameList = new ArrayList<String>();
				toolTipList = new ArrayList<String>();
				attributeNameList = new ArrayList<ArrayList<String>>();
				// In the settings branch the single-attribute lists are reused and cleared for
				// every child. Clones are stored below so that each child keeps its own
				// attributes.
				singleAttributeNameList = new ArrayList<String>();
				attributeValueList = new ArrayList<ArrayList<String>>();
				singleAttributeValueList = new ArrayList<String>();
				while (tempNodeChild != null)
				// loop all settings node
				{
					if (tempNodeChild.getNodeName().equals("#text")
							|| tempNodeChild.getNodeName().equals("#comment"))
					{
						tempNodeChild = tempNodeChild.getNextSibling();
						continue;
					}
					if (tempNodeChild.getNodeName().equals(
							GlobalEventManager.SETTINGS_NODE_CHILD))
					{
						autoMapTagFound = true;
					}

					nameList.add(tempNodeChild.getNodeName());
					attributeNodeMap = tempNodeChild.getAttributes();
					singleAttributeNameList.clear();
					singleAttributeValueList.clear();
					for (int loopCounter = 0; loopCounter < attributeNodeMap
							.getLength(); loopCounter++)
					// loop through each setting child's
					// attributes
					{
						attributeNode = attributeNodeMap.item(loopCounter);
						// Settings children may omit the icon or tooltip. In that case nothing is
						// added, and the icon list can end up shorter than the name list.
						if (attributeNode.getNodeName().equals(
								GlobalEventManager.ICON))
						{
							iconNameList.add(attributeNode.getNodeValue());
						} else if (attributeNode.getNodeName().equals(
								GlobalEventManager.TOOL_TIP))
						{
							toolTipList.add(attributeNode.getNodeValue());
						} else
						{
							singleAttributeNameList.add(attributeNode
									.getNodeName());
							singleAttributeValueList.add(attributeNode
									.getNodeValue());
						}
					}
						 // Clone is required because the same lists are cleared on the next
						 // iteration.
						 attributeNameList.add((ArrayList<String>)
						 singleAttributeNameList.clone());
						 attributeValueList.add((ArrayList<String>)
						 singleAttributeValueList.clone());
						
					
					// move to the next settings child node
					tempNodeChild = tempNodeChild.getNextSibling();
				}
				// end setting's loop
				// there are no more settings to loop through
				// copy all lists to main
				nameLists.add(nameList);
				iconNameLists.add(iconNameList);
				toolTipNameLists.add(toolTipList);
				attributeNameLists.add(attributeNameList);
				attributeValueLists.add(attributeValueList);
			}
		}// end for tempNode

		// did we find the utilities tag
		if (utilitiesTagFound == false)
		{
			// error, utilities tag not found
			JOptionPane
					.showMessageDialog(
							null,
							"Configuration file is invalid. <"
									+ GlobalEventManager.ROOT_CHILD
									+ "> tag not found."
									+ configFile.getPath(),
							"Script Runner Error", JOptionPane.WARNING_MESSAGE);
			GlobalEventManager.exit(1);
		}
		// did we find the settings tag
		if (settingsTagFound == false)
		{
			// error, settings tag not found
			JOptionPane
					.showMessageDialog(
							null,
							"Configuration file is invalid. <"
									+ GlobalEventManager.SETTINGS_NODE
									+ "> tag not found."
									+ configFile.getPath(),
							"Script Runner Error", JOptionPane.WARNING_MESSAGE);
			GlobalEventManager.exit(1);
		}
		// did we find the auto map tag
		if (autoMapTagFound == false)
		{
			// error, auto map tag not found
			JOptionPane
					.showMessageDialog(
							null,
							"Configuration file is invalid. <"
									+ GlobalEventManager.SETTINGS_NODE_CHILD
									+ "> tag not found."
									+ configFile.getPath(),
							"Script Runner Error", JOptionPane.WARNING_MESSAGE);
			GlobalEventManager.exit(1);
		}
	}// end ConfigLoader

	public ArrayList<String> getTabList()
	{
		return tabList;
	}

	public ArrayList<ArrayList<String>> getNameLists()
	{
		return nameLists;
	}

	/**
	 * Index of a tag's entry in the tab's name list; a "run_" tag with no config entry of its
	 * own falls back to the generic "run" entry.
	 */
	public int getNameIndex(int tabIndex, String nodeName)
	{
		int index = nameLists.get(tabIndex).indexOf(nodeName);
		if (index < 0 && nodeName.startsWith("run_"))
		{
			index = nameLists.get(tabIndex).indexOf("run");
		}
		return index;
	}

	public ArrayList<ArrayList<ArrayList<String>>> getAttributeNameLists()
	{
		return attributeNameLists;
	}

	public ArrayList<ArrayList<ArrayList<String>>> getAttributeValueLists()
	{
		return attributeValueLists;
	}

	public ArrayList<ArrayList<String>> getIconNameLists()
	{
		return iconNameLists;
	}
	public ArrayList<ArrayList<String>> getToolTipNameLists()
	{
		return toolTipNameLists;
	}

}
