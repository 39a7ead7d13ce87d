/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.plugin.esri;
import com.bbn.openmap.dataAccess.shape.DbfTableModel;
import com.bbn.openmap.dataAccess.shape.EsriGraphicList;
import com.bbn.openmap.omGraphics.DrawingAttributes;
/** Reads no shapefile: the layer starts with an empty graphic list and an empty table. */
public class EsriLayer extends com.bbn.openmap.layer.OMGraphicHandlerLayer {
    protected DbfTableModel _model = new DbfTableModel();
    public EsriLayer(String name, String dbf, String shp, String shx, DrawingAttributes da) throws java.net.MalformedURLException { setList(new EsriGraphicList()); setName(name); }
    public EsriLayer(String name, java.net.URL dbf, java.net.URL shp, java.net.URL shx, DrawingAttributes da) { setList(new EsriGraphicList()); setName(name); }
}
