/* Stand-in for GeoTools 2.x (org.geotools, GIS engine; not served): called members only; shapefiles are neither read nor written (the store refuses with an IOException). */
package org.geotools.data;
import org.geotools.feature.Feature;
public interface FeatureReader {
    boolean hasNext() throws java.io.IOException;
    Feature next() throws java.io.IOException, org.geotools.feature.IllegalAttributeException, java.util.NoSuchElementException;
    void close() throws java.io.IOException;
}
