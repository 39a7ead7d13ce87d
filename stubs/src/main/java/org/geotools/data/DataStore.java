/* Stand-in for GeoTools 2.x (org.geotools, GIS engine; not served): called members only; shapefiles are neither read nor written (the store refuses with an IOException). */
package org.geotools.data;
import org.geotools.feature.FeatureType;
public interface DataStore {
    String[] getTypeNames() throws java.io.IOException;
    FeatureSource getFeatureSource(String typeName) throws java.io.IOException;
    void createSchema(FeatureType type) throws java.io.IOException;
}
