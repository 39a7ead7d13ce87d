/*
 * Provides the window for the drill-down view, with a command panel along the top and the graph
 * component from the controller in the center. The panel's combo box lists every node in the
 * matrix and asks the controller to redraw from the chosen node. Its two buttons zoom the graph
 * component. The frame can also paint the whole graph into an image for the clipboard. Disposing
 * the window clears both its own references and the controller's.
 */
package edu.cmu.casos.drilldown;

import com.mxgraph.swing.mxGraphComponent;

import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DrillDownFrame extends CasosFrame{
    private MetaMatrix matrix;
    private JPanel commandPanel;
    private DrillDownController controller;

    private mxGraphComponent graphComponent;

    /**
     * The matrix must be stored before initializeComponents runs, because the command panel lists
     * its nodes. The center of the layout stays empty until the controller calls
     * loadGraphComponent.
     */
    public DrillDownFrame(MetaMatrix matrix, PreferencesModel pModel, DrillDownController controller) {
        super(pModel);

        this.matrix = matrix;
        this.controller = controller;
        this.setLayout(new BorderLayout());

        initializeComponents();

        this.setTitle("Network Drilldown");
        this.setSize(800, 600);

        add(commandPanel, BorderLayout.NORTH);
    }

    /**
     * After this runs, graphComponent is null, so the zoom buttons do nothing and copyToClipboard
     * cannot be used.
     */
    public void dispose() {
        super.dispose();
        controller.reset();
        this.matrix = null;
        this.graphComponent = null;
    }
    private void initializeComponents() {
        generateCommandPanel();

    }

    /**
     * Both the component's field and the viewport background are set here, so the white background
     * also covers space the graph itself does not fill.
     */
    public void loadGraphComponent(mxGraphComponent gComp) {
        add(gComp, BorderLayout.CENTER);
        this.graphComponent = gComp;
        gComp.getViewport().setOpaque(true);
        gComp.getViewport().setBackground(Color.WHITE);
    }
    public void copyToClipboard() {
        // The size is taken from the viewport's view, not from the visible area, so the image
        // covers the whole graph, including scrolled-off parts. A zero width or height makes the
        // BufferedImage constructor throw.
        Dimension size = graphComponent.getViewport().getView().getSize();

        // The image type has no alpha channel.
        BufferedImage img = new BufferedImage(size.width, size.height, BufferedImage.TYPE_3BYTE_BGR);

        Graphics g = img.getGraphics();

        graphComponent.getViewport().getView().paint(g);

        DrillDownController.setClipboard(img);
    }

    private void generateCommandPanel() {
        JComboBox nodeSelector = null;

        JLabel rootNodeLabel = new JLabel("Select a new root node:");

        nodeSelector = new JComboBox();
        for(OrgNode o : matrix.getAllNodes()) {
            nodeSelector.addItem(o);
        }
        // The listener is attached only after the items are added, so filling the box selects the
        // first node without calling setRootNode, which at that point would find no graph to draw
        // on.
        nodeSelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                OrgNode rootNode = (OrgNode)((JComboBox)e.getSource()).getSelectedItem();
                controller.setRootNode(rootNode);
            }
        });

        // By its behavior, the button labeled "-" zooms out and the one labeled "+" zooms in, and
        // both are ignored while no graph component is loaded.
        JButton zoomIn = new JButton("-");
        zoomIn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (DrillDownFrame.this.graphComponent != null) {
                    graphComponent.zoomOut();
                }

            }
        });
        JButton zoomOut = new JButton("+");
        zoomOut.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (DrillDownFrame.this.graphComponent != null) {
                    graphComponent.zoomIn();
                }

            }
        });
        commandPanel = new JPanel(); // command panel consists of a label, a root node combo box and the zoom buttons

        commandPanel.add(rootNodeLabel);
        commandPanel.add(nodeSelector);
        commandPanel.add(zoomIn);
        commandPanel.add(zoomOut);

    }

}
