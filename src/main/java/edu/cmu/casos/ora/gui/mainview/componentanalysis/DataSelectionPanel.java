/*
 * Offers the nodeset and network selector of its superclass unchanged, adding no members.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis;

import edu.cmu.casos.ora.gui.reports.panels.components.nodesetnetwork.NodesetAndNetworkSelectorPanel;

public class DataSelectionPanel extends NodesetAndNetworkSelectorPanel
{
}
