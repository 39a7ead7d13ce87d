/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.gui;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.MapHandler;
public class BasicMapPanel extends javax.swing.JPanel implements MapPanel {
    private final MapBean mapBean = new MapBean();
    private final MapHandler mapHandler = new MapHandler();
    public BasicMapPanel() { super(new java.awt.BorderLayout()); add(mapBean, java.awt.BorderLayout.CENTER); mapHandler.add(mapBean); }
    public MapBean getMapBean() { return mapBean; }
    public MapHandler getMapHandler() { return mapHandler; }
    public void addMapComponent(Object o) { mapHandler.add(o); }
    public void dispose() { mapBean.dispose(); }
}
