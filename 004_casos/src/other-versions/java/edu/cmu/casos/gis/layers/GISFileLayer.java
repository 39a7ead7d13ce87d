/*
 * Describes one map layer backed by a file: its format, path, outline and fill colours and two
 * opacities, with a static listener registry that every instance shares. Changing either opacity
 * notifies all registered GISLayerEventListeners through fireLayerEvent, whichever layer changed;
 * colour setters notify no one. The nested GISLayerType enum gives each format a file suffix and a
 * menu caption, and main prints one toolbar menu entry per format.
 */
package edu.cmu.casos.gis.layers;

import edu.cmu.casos.Utils.FileUtils;
import edu.cmu.casos.gis.events.GISLayerEvent;
import edu.cmu.casos.gis.events.GISLayerEventListener;

import java.awt.Color;

import javax.swing.event.EventListenerList;

/**
 * Contains info about the file that represents one GIS layer.
 */
public class GISFileLayer {

	public final GISLayerType type;
	public final String file;
	/**
	 * Black with an alpha of 1 out of 255, so nearly transparent; setFillColor substitutes it for
	 * a null argument.
	 */
	public static final Color DEFAULT_FILL = new Color(0, 0, 0, 1);
	private Color outlineColor = null;
	private Color fillColor = null;
	private double outlineOpacity = 1.0;
	private double interiorOpacity = 1.0;

	public Color getFillColor() {
		return fillColor;
	}

	public void setFillColor(Color fillColor) {
		if (fillColor == null) {
			fillColor = DEFAULT_FILL;
		}
		this.fillColor = fillColor;
	}

	public Color getOutlineColor() {

		// An unset or null outline is replaced with opaque black on first read and stored, so this
		// getter never returns null.
		if (outlineColor == null) {
			outlineColor = Color.BLACK;
		}
		return outlineColor;
	}

	public void setOutlineColor(Color outlineColor) {
		this.outlineColor = outlineColor;
	}

	/**
	 * Create an Layer File from the specified file.
	 * 
	 * @param type
	 * @param file
	 */
	public GISFileLayer(GISLayerType type, String file) {
		this.type = type;
		this.file = file;
	}

	public double getOutlineOpacity() {
		return outlineOpacity;
	}

	public void setOutlineOpacity(double outlineOpacity) {
		this.outlineOpacity = outlineOpacity;
		// Fired after the field is updated, so listeners that read the layer see the new value.
		fireLayerEvent(new GISLayerEvent(this, GISLayerEvent.EventType.OpacityChanged));

	}

	public double getInteriorOpacity() {
		return interiorOpacity;
	}

	public void setInteriorOpacity(double interiorOpacity) {
		this.interiorOpacity = interiorOpacity;
		fireLayerEvent(new GISLayerEvent(this, GISLayerEvent.EventType.OpacityChanged));
	}

	@Override
	public String toString() {
		return "" + type.toString() + ": " + FileUtils.getFilenameNoExtension(file);
	}

	public enum GISLayerType {
		CSV("csv") {
			@Override
			public String toMenuString() {
				return "CSV";
			}
		},

		KML("kml") {
			@Override
			public String toMenuString() {
				return "KML(Google Earth";
			}
		},
		E00("e00") {
			@Override
			public String toMenuString() {
				return "e00";
			}
		},
		ESRI_SHAPEFILE("shp") {
			@Override
			public String toMenuString() {
				return "ESRI Shapefile";
			}
		},

		SHAPEFILE_OPENMAP("shp") {
			@Override
			public String toMenuString() {
				return "Shapefile (using Openmap)";
			}
		},

		SHAPEFILE_GEOTOOLS("shp") {
			@Override
			public String toMenuString() {
				return "Shapefile (using Geotools)";
			}
		},
		PNG("csv") {
			@Override
			public String toMenuString() {
				return "PNG";
			}
		};
		/**
		 * Not unique per type: the three shapefile variants all use "shp".
		 */
		public final String suffix;

		GISLayerType(String suffix) {
			this.suffix = suffix;
		}

		public abstract String toMenuString();
	}

	/**
	 * Prints a Toolbar XML menu entry for every layer type.
	 */
	public static void main(String argv[]) {
		for (GISLayerType value : GISLayerType.values()) {
			// For CSV this prints <menuItem text="Add CSV" id="openCSV" image="open"/>; the id
			// uses the enum constant name, not the caption.
			System.out.println("<menuItem text=\"Add " + value.toMenuString() + "\"" + " id=\"open" + value.toString() + "\" image=\"open\"/>");
		}

	}

	/**
	 * Static, so one list serves every layer and listeners added here receive events from all
	 * instances.
	 */
	private static EventListenerList listenerList = new EventListenerList();

	public static void addLayerEventListener(GISLayerEventListener l) {
		listenerList.add(GISLayerEventListener.class, l);
	}

	public static void removeLayerEventListener(GISLayerEventListener l) {
		listenerList.remove(GISLayerEventListener.class, l);
	}

	void fireLayerEvent(GISLayerEvent evt) {
		Object[] listeners = listenerList.getListenerList();
		// EventListenerList stores alternating class and listener entries, hence the step of two
		// and the class check before the cast.
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == GISLayerEventListener.class) {
				((GISLayerEventListener) listeners[i + 1]).LayerEvent(evt);
			}
		}
	}
}
