/*
 * Callback that receives a PanelPaintedEvent describing a repainted panel.
 */
package edu.cmu.casos.visualizer.moviewizard;

import java.util.EventListener;

public interface PanelRepaintedListener extends EventListener{
	public void panelRepainted(PanelPaintedEvent event);
}
