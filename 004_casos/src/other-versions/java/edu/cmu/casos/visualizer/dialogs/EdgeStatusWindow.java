/*
 * Shows details of the link selected in the visualizer by supplying the edge-specific parts of
 * AbstractStatusWindow. getElement(TGEdge) maps the selected visual edge to its metamatrix Edge,
 * which the title, the info panel and the tabs all read. generalInfoHelper builds the label stack
 * shared by resetInfoPanel and createGeneralInfoPanel: weight, network, endpoints and nodesets. On
 * each reset the inner tabbed pane rebuilds its Attributes, URIs and Sources tabs from the
 * enclosing window's helpers. getOraController reaches the application controller through the
 * visual edge's source node.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;

import java.awt.Color;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class EdgeStatusWindow extends AbstractStatusWindow<Edge,TGEdge> {

	public EdgeStatusWindow(JFrame frame, PreferencesModel model) {
		super(frame, model);
	}

	@Override
	protected void setDefaultBounds() {
		setBounds(224,291,300,400);
	}

	/**
	 * Names both endpoints by their real titles; with no selection, the title says so rather than
	 * dereferencing a null element.
	 */
	@Override protected void setTitle() {
        if (getElement() != null) {
	    	setTitle("Link Status: " 
                + getElement().getSourceNode().getRealTitle() + ", " 
                + getElement().getTargetNode().getRealTitle());
        } else {
            setTitle("Link Status: No Link Selected");
        }
	}

    /**
     * infoPanel is created lazily and cleared on each call, so repeated resets replace its content
     * instead of stacking it. generalInfoHelper dereferences the element, so a link must be
     * selected.
     */
    @Override protected void resetInfoPanel() {
        if (infoPanel == null) {
            infoPanel = new JPanel();
        }
        infoPanel.removeAll();
        JPanel generalPanel = generalInfoHelper(getElement());

        JScrollPane generalInfoScrollPane = new JScrollPane(generalPanel);
        generalInfoScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        generalInfoScrollPane.setBorder(new EmptyBorder(0,0,0,0));

        SpringLayout layout = new SpringLayout();
        infoPanel.setLayout(layout);

        infoPanel.add(generalInfoScrollPane);
        // Insets the scroll pane 5 pixels on every side; the negative offsets on SOUTH and EAST
        // pull those edges inward from the panel's far sides.
        layout.putConstraint( SpringLayout.NORTH, generalInfoScrollPane, 5, SpringLayout.NORTH, infoPanel);
        layout.putConstraint( SpringLayout.SOUTH, generalInfoScrollPane, -5, SpringLayout.SOUTH, infoPanel);
        layout.putConstraint( SpringLayout.WEST, generalInfoScrollPane, 5, SpringLayout.WEST, infoPanel);
        layout.putConstraint( SpringLayout.EAST, generalInfoScrollPane, -5, SpringLayout.EAST, infoPanel);
    }

    /**
     * Builds one label per fact and stacks them top to bottom in a BoxLayout. Struts separate
     * three groups: weight and network, the two endpoints, and the two nodesets. The element, its
     * graph, its nodes and its node classes must all be non-null.
     */
    private JPanel generalInfoHelper(Edge element) {
        String weightStr = "<html>Link Weight: " + element.getValueString();
        String networkStr = "<html>Network: " + element.getGraph().toString();
        String fromNode = "<html>Source Node: " + element.getSourceNode().toString();
        String toNode = "<html>Target Node: " + element.getTargetNode().toString();
        String fromNodeset = "<html>Source Nodeset: " + element.getGraph().getSourceNodeClass().toString();
        String toNodeset = "<html>Target Nodeset: " + element.getGraph().getTargetNodeClass().toString();
        JLabel weight = new JLabel(weightStr);
        weight.setAlignmentY(JComponent.TOP_ALIGNMENT);
        weight.setVerticalAlignment(JLabel.TOP);
        JLabel network = new JLabel(networkStr);
        network.setAlignmentY(JComponent.TOP_ALIGNMENT);
        network.setVerticalAlignment(JLabel.TOP);
        JLabel fromNodeLabel = new JLabel(fromNode);
        fromNodeLabel.setAlignmentY(JComponent.TOP_ALIGNMENT);
        fromNodeLabel.setVerticalAlignment(JLabel.TOP);
        JLabel toNodeLabel = new JLabel(toNode);
        toNodeLabel.setAlignmentY(JComponent.TOP_ALIGNMENT);
        toNodeLabel.setVerticalAlignment(JLabel.TOP);
        JLabel fromNodesetLabel = new JLabel(fromNodeset);
        fromNodesetLabel.setAlignmentY(JComponent.TOP_ALIGNMENT);
        fromNodesetLabel.setVerticalAlignment(JLabel.TOP);
        JLabel toNodesetLabel = new JLabel(toNodeset);
        toNodesetLabel.setAlignmentY(JComponent.TOP_ALIGNMENT);
        toNodesetLabel.setVerticalAlignment(JLabel.TOP);
        JPanel generalPanel = new JPanel();
        generalPanel.setLayout(new BoxLayout(generalPanel, BoxLayout.Y_AXIS));
        generalPanel.add(weight);
        generalPanel.add(network);
        generalPanel.add(Box.createVerticalStrut(5));
        generalPanel.add(fromNodeLabel);
        generalPanel.add(toNodeLabel);
        generalPanel.add(Box.createVerticalStrut(5));
        generalPanel.add(fromNodesetLabel);
        generalPanel.add(toNodesetLabel);
        return generalPanel;
    }

    /**
     * Uses the same labels as the info panel, but aligns them left and frames them with a gray
     * line border.
     */
    @Override protected JScrollPane createGeneralInfoPanel(Edge element) {

		JPanel middleInfoPanel = generalInfoHelper(element);

		JScrollPane scrollPane = new JScrollPane(middleInfoPanel);
		scrollPane = WindowUtils.alignLeft(scrollPane);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setBorder(new LineBorder(Color.gray));
		return scrollPane;
	}

    @Override protected ITabbedPanel createTabbedPanel() {
    	return new EdgeStatusTabbedPane();
    }

    /**
     * A non-static inner class, so reset can call the enclosing window's getElement and its table
     * and URI builders.
     */
    public class EdgeStatusTabbedPane extends JTabbedPane implements AbstractStatusWindow.ITabbedPanel {
        /**
         * Clears and re-adds every tab for the current element, so tab indices always follow this
         * order.
         */
        public void reset() {
            this.removeAll();
            Edge element = getElement();
            createGeneralInfoPanel(element);
            this.addTab("Attributes",buildScrollPane(getAttributesTable(element)));
            this.addTab("URIs", getURIPanel(getElement()));
            this.addTab("Sources",buildScrollPane(getSourcesTable(element)));
        }

        public JComponent getComponent() {
            return this;
        }

        /**
         * Index 1 is the URIs tab in reset()'s order (Attributes, URIs, Sources), so reordering
         * those tabs changes which one this selects.
         */
        public void selectURIComponent() {
            this.setSelectedIndex(1);
        }
    }

    /**
     * Maps a visual edge to the metamatrix edge whose data this window shows.
     */
    @Override protected Edge getElement(TGEdge visualizerElement) {
		return visualizerElement.getEdge();
	}

	@Override
	protected String getInstructions() {
		return "<html>This window shows information for the currently selected link in the visualizer.<br><br>To select a link in the visualizer, click on the link.  To de-select a link, click it again.";
	}

	/**
	 * Walks from the selected visual edge's source node to its panel's controller, so a link must
	 * be selected.
	 */
	@Override protected OraController getOraController() {
		return getVisualizerElement().getFrom().getTgPanel().getController().getOraController();
	}

	@Override protected String getSelectedInstructions() {
		return "Show this window when a link is selected";
	}
}
