/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.layer.location;
public interface LocationHandler {
    void setLayer(LocationLayer layer);
    void setProperties(java.util.Properties props);
}
