/* Stand-in for GeoTools 2.x (org.geotools, GIS engine; not served): called members only; shapefiles are neither read nor written (the store refuses with an IOException). */
package org.geotools.data;
import org.geotools.feature.FeatureCollection;
public interface FeatureStore extends FeatureSource {
    void setTransaction(Transaction t);
    java.util.Set addFeatures(FeatureCollection c) throws java.io.IOException;
}
