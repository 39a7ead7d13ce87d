/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.plugin.esri;
import com.bbn.openmap.dataAccess.shape.EsriGraphicList;
import com.bbn.openmap.omGraphics.DrawingAttributes;
/** Reads no shapefile: the layer starts with an empty graphic list. */
public class EsriLayer extends com.bbn.openmap.layer.OMGraphicHandlerLayer {
    public EsriLayer() { setList(new EsriGraphicList()); }
    public EsriLayer(String name, String dbf, String shp, String shx, DrawingAttributes da) { this(); setName(name); }
    public EsriGraphicList getEsriGraphicList() { return (EsriGraphicList) getList(); }
}
