/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.layer.location.csv;
public class CSVLocationHandler implements com.bbn.openmap.layer.location.LocationHandler {
    public void setProperties(String prefix, java.util.Properties props) { }
}
