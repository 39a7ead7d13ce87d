/*
 * Carries a repainted panel together with an image of it to a PanelRepaintedListener; both values
 * are fixed at construction.
 */
package edu.cmu.casos.visualizer.moviewizard;

import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class PanelPaintedEvent {
	private final JPanel source;
	private final BufferedImage imagePanel;

	public PanelPaintedEvent(JPanel sourcePanel, BufferedImage imagePanel){
		this.source = sourcePanel;
		this.imagePanel = imagePanel;
	}

	public JPanel getSource(){
		return this.source;
	}

	public BufferedImage getImage(){
		return this.imagePanel;
	}
}
