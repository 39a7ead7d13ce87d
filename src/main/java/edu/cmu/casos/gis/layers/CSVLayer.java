/*
 * A CSV layer that records which columns hold latitude, longitude and label and whether the first
 * row is a header; its type is always CSV.
 */
package edu.cmu.casos.gis.layers;

import com.bbn.openmap.Layer;

public class CSVLayer extends GISFileLayer {

	public int idxLatitude;
	public int idxLongitude;
	public int idxLabel;

	public String filepath;
	public boolean header;

	public Layer layer;

	public CSVLayer(int idxLabel, int idxLatitude, int idxLongitude, String file, boolean header) {

		super(GISLayerType.CSV, file);
		this.idxLabel = idxLabel;
		this.idxLatitude = idxLatitude;
		this.idxLongitude = idxLongitude;
		this.header = header;

	}
}
