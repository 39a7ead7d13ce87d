/*
 * Lists the component nodes of a MetaNode, one tab per component nodeset id, each tab a one-column
 * sortable table of component names. Each table comes from getComponentTableByEntity, which reads
 * the components of one nodeset.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import edu.cmu.casos.visualizer.touchgraph.view.DrawableNode;
import edu.cmu.casos.visualizer.touchgraph.view.MetaNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.Color;
import java.awt.Component;
import java.util.Collection;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.LineBorder;

@SuppressWarnings("serial")
public class TabbedEntityContainerComponent extends JTabbedPane {

	public TabbedEntityContainerComponent() {
	}

	public TabbedEntityContainerComponent(MetaNode selectedNode, int top) {
		Collection<String> nodesetIds = selectedNode.getComponentNodesetIds();
		for (String nodesetId : nodesetIds) {
			// Tab titles and order follow the collection returned by getComponentNodesetIds.
			JScrollPane pane = buildScrollPane(getComponentTableByEntity(selectedNode, nodesetId, top));
			addTab(nodesetId, pane);
		}
	}

	private JScrollPane buildScrollPane(JTable table) {
		JScrollPane pane = new JScrollPane(table);
		pane.setAlignmentX(Component.LEFT_ALIGNMENT);
		pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		pane.setBorder(new LineBorder(Color.gray));
		return pane;
	}

	public JTable getComponentTableByEntity(MetaNode selectedNode, String id, int top) {
		Collection<TGNode> children = selectedNode.getComponentsFromNodeset(id);   // Set<TGNode>

		Object[][] rows = null;
		// An empty nodeset still yields one row, "none", so the tab never shows a blank table.
		if (children.size() == 0) {
			rows = new Object[1][1];
			rows[0][0] = "none";
		} else {
			rows = new Object[children.size()][1];
			int row = 0;
			for (TGNode tgNode : children) {
				DrawableNode child = (DrawableNode) tgNode;
				// Rows hold the name text, so the row sorter orders them as strings.
				rows[row][0] = child.toString();
				row++;
			}
		}

		String[] columns = new String[] {"Component"};
		JTable table = new JTable(rows, columns);
		table.setAutoCreateRowSorter(true);
		return table;
	}

}
