/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap;
import java.util.ArrayList;
import java.util.List;
public class LayerHandler {
    private final List<Layer> layers = new ArrayList<Layer>();
    public void addLayer(Layer layer) { layers.add(0, layer); }
    public void addLayer(Layer layer, int position) { layers.add(Math.min(position, layers.size()), layer); }
    public void removeLayer(Layer layer) { layers.remove(layer); }
    public void removeAll() { layers.clear(); }
    public Layer[] getLayers() { return layers.toArray(new Layer[0]); }
    public void turnLayerOn(boolean on, Layer layer) { layer.setVisible(on); }
}
