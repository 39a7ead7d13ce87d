/* Stand-in for GeoTools 2.x (org.geotools, GIS engine; not served): called members only; shapefiles are neither read nor written (the store refuses with an IOException). */
package org.geotools.data.shapefile.indexed;
import org.geotools.data.DataStore;
public class IndexedShapefileDataStoreFactory implements org.geotools.data.FileDataStoreFactorySpi {
    public DataStore createNewDataStore(java.util.Map params) throws java.io.IOException { throw new java.io.IOException("Shapefiles are not supported"); }
}
