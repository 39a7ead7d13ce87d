/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.geo;
public interface GeoArray {
    int getSize();
    Geo get(int i);
    class Double implements GeoArray {
        private final double[] ll;
        public Double(double[] latlons) { ll = latlons; }
        public int getSize() { return ll.length / 2; }
        public Geo get(int i) { return new Geo(ll[2 * i], ll[2 * i + 1]); }
    }
}
