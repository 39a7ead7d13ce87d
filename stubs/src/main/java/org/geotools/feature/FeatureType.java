/* Stand-in for GeoTools 2.x (org.geotools, GIS engine; not served): called members only; shapefiles are neither read nor written (the store refuses with an IOException). */
package org.geotools.feature;
public class FeatureType {
    private final String typeName, typeSpec;
    public FeatureType(String typeName, String typeSpec) { this.typeName = typeName; this.typeSpec = typeSpec; }
    public String getTypeName() { return typeName; }
    public GeometryAttributeType getDefaultGeometry() { return null; }
    /**
     * Unchecked here; GeoTools validates values against the schema.
     */
    public Feature create(final Object[] attributes) throws IllegalAttributeException {
        return new Feature() {
            public String getID() { return typeName + "." + System.identityHashCode(attributes); }
            public com.vividsolutions.jts.geom.Geometry getDefaultGeometry() { return attributes.length > 0 && attributes[0] instanceof com.vividsolutions.jts.geom.Geometry ? (com.vividsolutions.jts.geom.Geometry) attributes[0] : null; }
        };
    }
}
