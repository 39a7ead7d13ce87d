package edu.cmu.casos.pilesort;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.datatransfer.Transferable;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Panel that contains a Label designating that all cards should be captured(dragged out).
 *
 */

public class GrabPanel extends DragAndDropPanel implements Transferable {

    /**
     * Wheat color as a hex string
     */
    private static final String WHEAT = "#F5DEB3";

    /**
     * The Container (card pile) that we belong to
     */
    public ContainerPanel containerPanel;

    /**
     * The Label that marks this panel as the "Grab" panel.
     */
    private JLabel addAllLabel;

    /**
     * Construct an empty grab panel
      */
    public GrabPanel(ContainerPanel c) {
        this.containerPanel = c;
        setBackground(Color.WHITE);
        Dimension grabPanelD = new Dimension(20, 20);
        setSize(grabPanelD);
        setPreferredSize(grabPanelD);
        // The icon path is relative, so it resolves against the working directory; if the file is
        // missing the label shows no image.
        addAllLabel = new JLabel(new ImageIcon("etc" + File.separator + "icons" + File.separator + "hd16.png"));


        addAllLabel.setToolTipText("Transfer all cards to another pile.");
        // setLabelFor lets the transfer handler map a drag that starts on the icon back to this
        // panel.
        addAllLabel.setLabelFor(this);
        setToolTipText("Transfer all cards to another pile.");
        this.add(addAllLabel);
    }

    /**
     * Get the label that marks this as the grab panel
     *
     * @return the grab label
     */

    public JLabel getLabel() {
        return addAllLabel;
    }
}
