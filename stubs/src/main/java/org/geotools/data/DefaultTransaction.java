/* Stand-in for GeoTools 2.x (org.geotools, GIS engine; not served): called members only; shapefiles are neither read nor written (the store refuses with an IOException). */
package org.geotools.data;
public class DefaultTransaction implements Transaction {
    /**
     * Empty in this stub; GeoTools writes the transaction's pending changes to its stores.
     */
    public void commit() throws java.io.IOException { }
    public void rollback() throws java.io.IOException { }
    public void close() throws java.io.IOException { }
}
