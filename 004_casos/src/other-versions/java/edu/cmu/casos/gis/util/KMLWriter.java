/*
 * Writes a KML document to a UTF-8 file. The constructor opens the file and writes the XML, kml
 * and Document header, then one Style block for each Style constant. Callers then append
 * placemarks for locations and links, plus folders and timestamps. close() writes the closing
 * Document and kml tags and releases the file. Placemarks refer to styles by "#" plus the enum
 * name, so the Style blocks written first must exist before any placemark is read. Coordinates are
 * written longitude first, as KML expects.
 */
package edu.cmu.casos.gis.util;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMPoly;
import com.vividsolutions.jts.geom.Coordinate;

import edu.cmu.casos.gis.model.MetaLocation;
import edu.cmu.casos.gis.model.MetaLocationEdge;
import edu.cmu.casos.visualizer.Defaults;

import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class KMLWriter {
	private final FileWriter output;
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd:mm:ss");
	static final DateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

	/**
	 * Creates or truncates the file. Writing the header and every Style here means each later
	 * styleUrl points at a Style already in the document.
	 */
	public KMLWriter(String kmlFile) throws IOException {
		this.output = new FileWriter(new File(kmlFile), StandardCharsets.UTF_8);
		writeHeader();
		for (Style s : Style.values()) {
			output.write(s.getStyleKML() + "\n");
		}
	}

	private void writeHeader() throws IOException {
		output.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" 
				+        "<kml xmlns=\"http://earth.google.com/kml/2.2\">\n" 
				+        "<Document>\n");
	}

	public void writeMetaLocation(ArrayList<MetaLocation> metalocations) throws IOException {
		for( MetaLocation m : metalocations)
			writeMetaLocation(m);
	}

	/**
	 * Chooses the KML shape from the kind of OpenMap graphic GraphicsUtilities builds. Any graphic
	 * other than a point or polygon only prints a message to stderr and adds nothing to the file.
	 */
	public void writeMetaLocation(MetaLocation m) throws IOException {

		OMGraphic graphic = GraphicsUtilities.createOMGraphic(m);
		
		if (graphic instanceof OMPoint) {
			writePointMetaLocation(m);
		} else if (graphic instanceof OMPoly) { 
			writePolygonMetaLocation(m);
		} else {
			System.err.println("can't print graphic");
		}
	}

	/**
	 * Writes a Placemark with a style reference, an entity-escaped name and the weighted-centre
	 * point. The name element has no trailing newline, which only affects layout.
	 */
	public void writePointMetaLocation(MetaLocation m) throws IOException {
		Style style = getStyle(m);		
		output.write("\t\t<Placemark>\n");
		output.write("\t\t\t" + style.getUrlKML() + "\n");
		output.write("\t\t\t<name>" + escapeText(m.getLabel()) + "</name>");

		writePoint(m);
		output.write("\t\t</Placemark>\n");
	}

	/**
	 * The majority type, upper-cased, must equal a Style constant name ("agent" gives AGENT). Any
	 * other value makes Style.valueOf throw IllegalArgumentException.
	 */
	private Style getStyle(MetaLocation m) {
		return Style.valueOf(m.getMajorityType().toUpperCase());

	}

	/**
	 * Writes a bare TimeStamp element at the current position, so the caller must place it inside
	 * the feature it dates.
	 */
	public void writeTimestamp(Date date) throws IOException {
		output.write("<TimeStamp><when>"+timestampFormat.format(date)+"</when></TimeStamp>");
	}
	
	
	// TODO: *Should* a location have a specific getCenter() fn or is that appropriate to
	// attach here?
	public void writePoint(MetaLocation m) throws IOException {		
		// The centre's element 1 is passed as latitude and element 0 as longitude, so element 0 is
		// written first in the coordinates.
		float [] center = m.getWeightedCenter();				
		writePoint(center[1], center[0]);
	}

	public void writePoint(double lat, double lon) throws IOException {
		// %f prints six decimals in lon,lat order; lat 40.44 and lon -79.94 become
		// "-79.940000,40.440000".
		output.write(String.format("\t\t\t<Point>\n\t\t\t\t<coordinates>%f,%f</coordinates>\n\t\t\t</Point>\n", lon,lat));
	}
	
	public void writePoint(double lat, double lon, double altitude) throws IOException {
		output.write(String.format("\t\t\t<Point>\n\t\t\t\t<coordinates>%f,%f,%f</coordinates>\n\t\t\t</Point>\n", lon,lat, altitude));
	}

	/**
	 * Wraps text in CDATA so HTML such as <br> in a description is kept as literal markup. A
	 * newline is appended after the section.
	 */
	public static String escape(String s) {
		return "<![CDATA[" + s + "]]>\n";
	}

	private static String escapeText(String s) {
		// Replaces & first, so the & inside "&lt;" and "&gt;" is not escaped a second time; "A<B &
		// C" becomes "A&lt;B &amp; C". A null label becomes "null".
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}


	/**
	 * Writes a ground-clamped polygon whose outer ring is the location's convex hull. Each point
	 * is written as x,y with Java's default double formatting.
	 */
	public void writePolygon(MetaLocation m) throws IOException {
		output.write("\t\t<Polygon>\n");
		output.write("\t\t\t<extrude>0</extrude>\n" );
		output.write("\t\t\t<altitudeMode>clampToGround</altitudeMode>\n" );
		output.write("\t\t\t<outerBoundaryIs>\n");
		output.write("\t\t\t\t<LinearRing>\n");
		output.write("\t\t\t\t\t<coordinates>\n");
		Coordinate[] cordinate = m.getConvexHull().getCoordinates();
		for (Coordinate c : cordinate) {
			output.write("\t\t\t\t\t\t"+c.x+","+c.y+"\n");
		}
		// KML forms a closed path, so repeat first element.
		output.write("\t\t\t\t\t\t"+cordinate[0].x+","+cordinate[0].y+"\n");

		output.write("\t\t\t\t\t</coordinates>\n");
		output.write("\t\t\t\t</LinearRing>\n");
		output.write("\t\t\t</outerBoundaryIs>\n");
		output.write("\t\t</Polygon>\n");

	}
	/**
	 * A polygon location gets a MultiGeometry holding both its weighted-centre point and its hull
	 * polygon. The label goes into a CDATA description instead of a name.
	 */
	public void writePolygonMetaLocation(MetaLocation m) throws IOException {
		Style style = Style.valueOf(m.getMajorityType().toUpperCase());
		output.write("\t\t<Placemark>\n");
		output.write("\t\t\t"+style.getUrlKML()+"\n");
		output.write("\t\t\t<description>\n");

		output.write(escape(m.getLabel()));
		output.write("\t\t\t</description>\n");
		output.write("\t\t\t<MultiGeometry>\n");
		writePoint(m);
		writePolygon(m);
		output.write("\t\t\t</MultiGeometry>\n");
		output.write("\t\t</Placemark>\n");
	}

	/**
	 * Every beginFolder must be matched by endFolder before close(), or the elements will not nest
	 * correctly.
	 */
	public void beginFolder(String transTypeName) throws IOException{
		output.write("<Folder id=\""+transTypeName+"\"><name>"+transTypeName+"</name>");
	}

	public void endFolder() throws IOException{
		output.write("</Folder>");
	}

	/**
	 * Must be the last call. Any write after the FileWriter is closed throws IOException.
	 */
	public void close() throws IOException {
		output.write("	</Document>\n" + 
				"</kml>");
		output.close();
	}

	public void writeLinks(ArrayList<MetaLocationEdge> metalinks) throws IOException {
		for (MetaLocationEdge e : metalinks) {
			writeLink(e);
		}
	}

	/**
	 * The line colour comes from the Style of the source's majority type, at width 5. The name
	 * uses the escaped arrow "-&gt;", while the CDATA description can keep a raw "->".
	 */
	public void writeLink(MetaLocationEdge e) throws IOException {
		String color = colorToKMLString(Style.valueOf(e.getSource().getMajorityType().toUpperCase()).color);

		output.write("\t\t<Placemark>\n");
		output.write("<Style><LineStyle> <color>"+color+"</color> <width>"+5+"</width></LineStyle></Style>");

		output.write("<name>"+escapeText(e.getSource().getLabel())+"-&gt;"+escapeText(e.getTarget().getLabel())+"</name>");
		output.write("<description>");
		output.write(escape(e.getSource().getLabel() + "->" + e.getTarget().getLabel() + "<br>" + "<br>"));
		output.write("</description>");
		writeLine(e.getSource(), e.getTarget());
		output.write("\t\t</Placemark>\n");

	}

	private void writeLine(MetaLocation m1, MetaLocation m2) throws IOException {
		float[] c1 = m1.getWeightedCenter();
		float[] c2 = m2.getWeightedCenter();
		// Uses the same axis order as writePoint, so element 0 of each centre is written first.
		writeLine(c1[1],c1[0],c2[1],c2[0]);
	}

	private void writeLine(double latFrom, double lonFrom, double latTo, double lonTo) throws IOException{
		output.write("<LineString><coordinates>\n");
		// %s on a double uses Double.toString, which keeps full precision, unlike the six-decimal
		// %f in writePoint.
		output.write(String.format("%s,%s\n", lonFrom, latFrom));
		output.write(String.format("%s,%s\n", lonTo, latTo));
		output.write("</coordinates></LineString>\n");
	}

	/**
	 * Convert an AWT Color to a color code that KML can understand.
	 */
	public static String colorToKMLString(Color color) {
		String out = "";
		
		String aStr = Integer.toHexString(color.getAlpha());
		if (aStr.length() == 1)
			out += "0";
		out += Integer.toHexString(color.getAlpha()); 
		
		String bStr = Integer.toHexString(color.getBlue());
		if (bStr.length() == 1)
			out += "0";
		out += Integer.toHexString(color.getBlue());
		
		String gStr = Integer.toHexString(color.getGreen());
		if (gStr.length() == 1)
			out += "0";
		out += Integer.toHexString(color.getGreen());
		
		String rStr = Integer.toHexString(color.getRed());
		if (rStr.length() == 1)
			out += "0";
		out += Integer.toHexString(color.getRed());

		return out;
	}
	
	/**
	 * main method for testing
	 */
	public static void main(String[] args) {
		System.out.println(Integer.toHexString(0xFF));
	}
	
	/**
	 * One style per node type. Each constant's colour is looked up from Defaults when the enum is
	 * initialised, and name() serves as the KML style id.
	 */
	public static enum Style {
		AGENT("agent"), LOCATION("location"), ACTION("action"), KNOWLEDGE("knowledge"), EVENT(
				"event"), ORGANIZATION("organization"), RESOURCE("resource"), ROLE("role"), TASK(
				"task");

		Color color;
		String type;

		Style(String type) {
			this.type = type;
			color = Defaults.getColorForType(type);
		}

		

		String kml() {
			// The colour is brightened twice and used for both the polygon fill and the icon tint.
			String c = colorToKMLString(color.brighter().brighter());
			return "	<PolyStyle>\n" +
					"		<color>"+c+"</color>\n" +
					"		<fill>1</fill>\n" +
					"		<outline>1</outline>\n" +
					"		<width>5</width>\n" +
					"	</PolyStyle>\n" +
					"	<IconStyle>\n" +
					"		<color>"+c+"</color>\n" +
					"		<scale>1.0</scale>\n" +
					"		<Icon><href>http://maps.google.com/mapfiles/kml/shapes/placemark_circle.png</href></Icon>\n" +
					"	</IconStyle>\n";									
		}

		public String getStyleKML() {
			return "<Style id=\"" + this.name() + "\">\n" + kml() + "</Style>";
		}
		
		/**
		 * Produces the reference that matches the id written by getStyleKML, for example "#AGENT".
		 */
		public String getUrlKML() {
			return "<styleUrl>#" + this.name() + "</styleUrl>";
		}
	};
}
