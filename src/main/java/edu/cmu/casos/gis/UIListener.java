/*
 * Callback interface that receives UIEvent notifications through uiChanged.
 */
package edu.cmu.casos.gis;

import java.util.EventListener;

public interface UIListener extends EventListener {
   public void uiChanged(UIEvent e);
}
