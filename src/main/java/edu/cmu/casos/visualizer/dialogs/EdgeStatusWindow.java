/*
 * Shows details of the link selected in the visualizer. The base window maps the selected visual
 * link to its network Edge through getElement(TGEdge). It then calls setTitle, resetInfoPanel and
 * EdgeStatusTabbedPane.reset. Both panel builders get their labels from generalInfoHelper, each as
 * a new panel. The tabbed pane shows one General Info tab.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Displays information about the selected links(TGEdge)
 */
public class EdgeStatusWindow extends AbstractStatusWindow<Edge, TGEdge> {
	public EdgeStatusWindow(final JFrame view, PreferencesModel model) {
		super(view, model);
	}

	@Override
	protected void setDefaultBounds() {
		setBounds(224, 291, 300, 400);
	}

	/**
	 * With no selection the title says so; otherwise it names the source and target node titles.
	 */
	@Override
	protected void setTitle() {
		if (getElement() != null) {
			Edge selectedEdge = this.getElement();
			setTitle("Link Status: " + selectedEdge.getSourceNode().getTitle() + ", "
					+ selectedEdge.getTargetNode().getTitle());
		} else {
			this.setTitle("Link Status: No Link Selected");

		}
	}

	/**
	 * Creates the panel on first use, then clears and refills it. SpringLayout pins the scroll
	 * pane 5 pixels inside each edge of infoPanel; the negative SOUTH and EAST offsets pull those
	 * sides inward, so the pane stretches with the window.
	 */
	@Override
	protected void resetInfoPanel() {
		if (this.infoPanel == null)
			infoPanel = new JPanel();
		infoPanel.removeAll();

		JPanel panel = generalInfoHelper(getElement());
		JScrollPane s1 = new JScrollPane(panel);

		s1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		s1.setBorder(new EmptyBorder(0, 0, 0, 0));

		SpringLayout layout = new SpringLayout();
		infoPanel.setLayout(layout);
		infoPanel.add(s1);
		layout.putConstraint(SpringLayout.NORTH, s1, 5, SpringLayout.NORTH, infoPanel);
		layout.putConstraint(SpringLayout.SOUTH, s1, -5, SpringLayout.SOUTH, infoPanel);
		layout.putConstraint(SpringLayout.WEST, s1, 5, SpringLayout.WEST, infoPanel);
		layout.putConstraint(SpringLayout.EAST, s1, -5, SpringLayout.EAST, infoPanel);
	}

	/**
	 * Builds six top-aligned HTML labels in a vertical box. Two 5-pixel struts split them into
	 * pairs: value and network, source and target node, source and target nodeset. Each call makes
	 * new components.
	 */
	private JPanel generalInfoHelper(Edge tgEdge) {
		String linkValue = "<html>" + "Link Value: " + tgEdge.getValueString();
		String linkGraph = "<html>" + "Network: " + tgEdge.getGraph().toString();
		String sourceNode = "<html>" + "Source Node: " + tgEdge.getSourceNode().toString();
		String targetNode = "<html>" + "Target Node: " + tgEdge.getTargetNode().toString();
		String sourceGroup = "<html>" + "Source Nodeset: " + tgEdge.getGraph().getSourceNodeset().toString();
		String targetGroup = "<html>" + "Target Nodeset: " + tgEdge.getGraph().getTargetNodeset().toString();


		JLabel economy = new JLabel(linkValue);
		economy.setAlignmentY(Component.TOP_ALIGNMENT);
		economy.setVerticalAlignment(SwingConstants.TOP);
		JLabel economy1 = new JLabel(linkGraph);
		economy1.setAlignmentY(Component.TOP_ALIGNMENT);
		economy1.setVerticalAlignment(SwingConstants.TOP);
		JLabel economy2 = new JLabel(sourceNode);
		economy2.setAlignmentY(Component.TOP_ALIGNMENT);
		economy2.setVerticalAlignment(SwingConstants.TOP);
		JLabel economy3 = new JLabel(targetNode);
		economy3.setAlignmentY(Component.TOP_ALIGNMENT);
		economy3.setVerticalAlignment(SwingConstants.TOP);
		JLabel economy4 = new JLabel(sourceGroup);
		economy4.setAlignmentY(Component.TOP_ALIGNMENT);
		economy4.setVerticalAlignment(SwingConstants.TOP);

		JLabel economy5 = new JLabel(targetGroup);
		economy5.setAlignmentY(Component.TOP_ALIGNMENT);
		economy5.setVerticalAlignment(SwingConstants.TOP);


		JPanel generalInfoPanel = new JPanel();
		generalInfoPanel.setLayout(new BoxLayout(generalInfoPanel, BoxLayout.Y_AXIS));
		generalInfoPanel.add(economy);
		generalInfoPanel.add(economy1);
		generalInfoPanel.add(Box.createVerticalStrut(5));
		generalInfoPanel.add(economy2);
		generalInfoPanel.add(economy3);
		generalInfoPanel.add(Box.createVerticalStrut(5));
		generalInfoPanel.add(economy4);
		generalInfoPanel.add(economy5);


		return generalInfoPanel;
	}

	/**
	 * Tab content: the same labels, left-aligned by WindowUtils, in a scroll pane with a gray line
	 * border.
	 */
	@Override
	protected JScrollPane createGeneralInfoPanel(Edge tgEdge) {
		JScrollPane scrollPane = new JScrollPane(generalInfoHelper(tgEdge));
		scrollPane = WindowUtils.alignLeft(scrollPane);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setBorder(new LineBorder(Color.gray));


		return scrollPane;
	}


	@Override
	protected ITabbedPanel createTabbedPanel() {
		return new EdgeStatusTabbedPane();
	}

	@Override
	protected Edge getElement(TGEdge selectedTGEdge) {
		return selectedTGEdge.getEdge();
	}

	@Override
	protected String getInstructions() {
		return "<html>This window shows information for the currently selected link in the visualizer.<br><br>" +
				"To select a link in the visualizer, click on the link.  To de-select a link, click it again.";
	}

	/**
	 * Reaches the controller through the visual link's source node, that node's panel and the
	 * panel's controller.
	 */
	@Override
	protected OraController getOraController() {
		return getVisualizerElement().getFrom().getTgPanel().getController().getOraController();
	}

	@Override
	protected String getSelectedInstructions() {
		return "Show this window when a link is selected";
	}

	public class EdgeStatusTabbedPane extends JTabbedPane implements ITabbedPanel {
		/**
		 * Drops the old tabs and rebuilds General Info from the current element.
		 */
		@Override
		public void reset() {
			this.removeAll();

			Edge tgEdge = getElement();

			this.addTab("General Info", createGeneralInfoPanel(tgEdge));
		}

		@Override
		public JComponent getComponent() {
			return this;
		}

		/**
		 * Visually select the URI property.
		 */
		@Override
		public void selectURIComponent() {
			// After reset the pane holds one tab, so index 2 is selected only when more than two
			// tabs exist.
			if (getTabCount() > 2)
				setSelectedIndex(2);
		}
	} /* end EdgeStatusTabbedPane */
}
