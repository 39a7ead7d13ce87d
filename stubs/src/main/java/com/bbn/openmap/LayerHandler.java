/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap;
import java.util.ArrayList;
import java.util.List;
/** The layers of a map, index 0 on top. */
public class LayerHandler {
    private final List<Layer> layers = new ArrayList<Layer>();
    MapBean mapBean;
    MapHandler beanContext;
    /** The MapHandler holding this layer handler. */
    public MapHandler getBeanContext() { return beanContext; }
    public void addLayer(Layer layer) { addLayer(layer, 0); }
    public void addLayer(Layer layer, int position) { if (!layers.contains(layer)) layers.add(Math.min(position, layers.size()), layer); repaintMap(); }
    public void removeLayer(Layer layer) { layers.remove(layer); repaintMap(); }
    public void removeAll() { layers.clear(); repaintMap(); }
    public boolean hasLayer(Layer layer) { return layers.contains(layer); }
    public Layer[] getLayers() { return layers.toArray(new Layer[0]); }
    public Layer[] getMapLayers() { return getLayers(); }
    public void turnLayerOn(boolean on, Layer layer) { layer.setVisible(on); repaintMap(); }
    public void setSynchronousThreading(boolean b) { }
    private void repaintMap() { if (mapBean != null) mapBean.repaint(); }
}
