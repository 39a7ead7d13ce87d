/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.layer.location.csv;
import com.bbn.openmap.layer.location.LocationLayer;
/** Reads no location file. */
public class CSVLocationHandler implements com.bbn.openmap.layer.location.LocationHandler {
    public void setLayer(LocationLayer layer) { }
    public void setProperties(java.util.Properties props) { }
}
