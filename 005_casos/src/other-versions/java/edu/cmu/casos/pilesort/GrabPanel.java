/*
 * Builds a small white panel that shows an icon label and offers a tooltip about transferring all
 * cards to another pile; it keeps the given ContainerPanel in a public field and exposes the label
 * through getLabel.
 */
package edu.cmu.casos.pilesort;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.datatransfer.Transferable;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * GrabPanel represents the move to another pile button section.
 */
public class GrabPanel extends DragAndDropPanel implements Transferable {
	private static final String WHEAT = "#F5DEB3";
	public ContainerPanel containerPanel;
	private JLabel addAllLabel;

	public GrabPanel(ContainerPanel containerPanel) {
		this.containerPanel = containerPanel;
		setBackground(Color.WHITE);
		// Setting both the size and the preferred size to 20 by 20 keeps layouts that read the
		// preferred size at the same square.
		final Dimension d = new Dimension(20, 20);
		setSize(d);
		setPreferredSize(d);

		//TODO: ensure that the file path is valid
		addAllLabel = new JLabel(new ImageIcon(
				"etc" + File.separator + "icons" + File.separator + "hd16.png"));

		addAllLabel.setToolTipText("Transfer all cards to another pile.");
		addAllLabel.setLabelFor(this);
		// The panel repeats the label's tooltip, so hovering outside the icon but inside the panel
		// shows the same text.
		setToolTipText("Transfer all cards to another pile.");

		add(addAllLabel);

	}
	public JLabel getLabel(){
		return addAllLabel;
	}
}
