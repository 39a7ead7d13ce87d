package edu.cmu.casos.gis.openmap;

import com.bbn.openmap.Layer;

/**
 * creates a layer that is to be loaded from a CSV file
 */
public class CSVLayer {

	/**
	 * The constructor never sets this, so it stays null until it is assigned.
	 */
	public Layer layer;
	/**
	 * Column positions within each CSV row.
	 */
	public int idxLabel;
	public int idxLatitude;
	public int idxLongitude;
	public String filepath;
	public boolean header;


	public CSVLayer(int idxLabel, int idxLatitude, int idxLongitude, String filepath, boolean hasHeader) {
		this.idxLabel = idxLabel;
		this.idxLatitude = idxLatitude;
		this.idxLongitude = idxLongitude;
		this.filepath = filepath;
		this.header = hasHeader;
	}

}
