/* Stand-in for GeoTools 2.x (org.geotools, GIS engine; not served): called members only; shapefiles are neither read nor written (the store refuses with an IOException). */
package org.geotools.data.shapefile;
import org.geotools.data.DataStore;
import org.geotools.data.FeatureSource;
import org.geotools.feature.FeatureType;
public class ShapefileDataStore implements DataStore {
    public ShapefileDataStore(java.net.URL url) throws java.io.IOException { throw new java.io.IOException("Shapefiles are not supported: " + url); }
    public String[] getTypeNames() { return new String[0]; }
    public FeatureSource getFeatureSource(String typeName) throws java.io.IOException { throw new java.io.IOException("Shapefiles are not supported"); }
    public FeatureType getSchema() throws java.io.IOException { throw new java.io.IOException("Shapefiles are not supported"); }
    public void createSchema(FeatureType type) throws java.io.IOException { throw new java.io.IOException("Shapefiles are not supported"); }
}
