/* Stand-in for GeoTools 2.x (org.geotools, GIS engine; not served): called members only; shapefiles are neither read nor written (the store refuses with an IOException). */
package org.geotools.data;
public interface FileDataStoreFactorySpi {
    DataStore createNewDataStore(java.util.Map params) throws java.io.IOException;
}
