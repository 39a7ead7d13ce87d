/*
 * Writes locations and links of a location network as a KML document. The constructor opens the
 * file, writes the XML header and opening Document element, then one shared style per Style
 * constant; placemarks later point at those styles by name. Write calls append text directly in
 * call order, so pairing beginFolder with endFolder is left to the caller, and close must come
 * last to write the closing tags and release the file. metaMatrixToKml shows the full sequence:
 * locations, then links, then close.
 */
package edu.cmu.casos.gis.util;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMPoly;
import com.vividsolutions.jts.geom.Coordinate;

import edu.cmu.casos.gis.model.LocationNetwork;
import edu.cmu.casos.gis.model.MetaLocation;
import edu.cmu.casos.gis.model.MetaLocationEdge;
import edu.cmu.casos.metamatrix.MetaMatrix;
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
    /**
     * Sole sink for all output; it is opened in the constructor and closed only by close.
     */
    private final FileWriter output;

    /**
     * Touch KML file and add Header
     * @param filename
     * @throws java.io.IOException
     */
    public KMLWriter(String filename) throws IOException{
        // Creates or truncates the file and encodes it as UTF-8, matching the encoding declared in
        // the header.
        output=new FileWriter(new File(filename), StandardCharsets.UTF_8);
        writeHeader();
        // Styles are written before any placemark so that every styleUrl reference points at an
        // already-declared style.
        for (Style style:Style.values()){
            output.write(style.getStyleKML()+"\n");
        }
    }
    /**
     * Write Header to KML
     * @throws java.io.IOException
     */
    private void writeHeader() throws IOException{
        output.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<kml xmlns=\"http://earth.google.com/kml/2.2\">\n" +
                "<Document>\n"
        );

    }
    /**
     * Write MetaLocation objects to KML file
     * @param locations
     * @throws java.io.IOException
     */
    public void writeMetaLocation(ArrayList<MetaLocation> locations) throws IOException {
        for (MetaLocation loc:locations){
            writeMetaLocation(loc);
        }
    }
    /**
     * Write MetaLocation objects to KML file
     * determines if MetaLocation should be written as a point or a polygon
     * @param loc
     * @throws java.io.IOException
     */
    public void writeMetaLocation(MetaLocation loc) throws IOException {
        // Reuses the map shape choice, so the current render mode changes the KML output. A
        // graphic list, such as an area of influence outside shape mode, or a null graphic,
        // reaches the error branch and writes nothing.
        OMGraphic graph=GraphicsUtilities.createOMGraphic(loc);
        if (graph instanceof OMPoint){
            writePointMetaLocation(loc);
        }else if (graph instanceof OMPoly){
            writePolygonMetaLocation(loc);
        }else {
            System.err.println("can't print graphic");
        }
    }
    /**
     * Write MetaLocation as Point in KML
     * @param loc
     * @throws java.io.IOException
     */
    public void writePointMetaLocation(MetaLocation loc) throws IOException{
        Style style= getStyle(loc);

        output.write("\t\t<Placemark>\n");
        output.write("\t\t\t"+style.getUrlKML()+"\n");
        // The label goes through xmlText so that characters like & or < don't break the XML.
        output.write("\t\t\t<name>"+xmlText(loc.getLabel())+"</name>");
        writePoint(loc);
        output.write("\t\t</Placemark>\n");
    }

    /**
     * Get Style for MetaLocation
     * @param loc
     * @return
     */
     private Style getStyle(MetaLocation loc) {
        // Uppercases the majority type to match a constant name, so "agent" selects AGENT. An
        // unknown type throws IllegalArgumentException.
        return Style.valueOf(loc.getMajorityType().toUpperCase());
    }


    public static final SimpleDateFormat dateFormat =new SimpleDateFormat("yyyy-MM-dd:mm:ss");
    /**
     * Get Date format
     */
    static final DateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    /**
     * Write Time Stamp
     * @param time
     * @throws IOException
     */
    public void writeTimestamp(Date time) throws IOException {
        output.write("<TimeStamp><when>" + timestampFormat.format(time) + "</when></TimeStamp>");
    }
    /**
     * Write Point
     * @param loc
     * @throws IOException
     */
    public void writePoint(MetaLocation loc) throws IOException {
        // The weighted center holds longitude at index 0 and latitude at index 1, hence the swap
        // into the lat, lon parameters.
        float[] pos=loc.getWeightedCenter();
        writePoint(pos[1],pos[0]);
    }


    /**
     * Write LatLon Points
     * @param lat
     * @param lon
     * @throws IOException
     */
    public void writePoint(double lat, double lon) throws IOException {
        // KML lists longitude before latitude; %f uses six decimals in the default locale, so lat
        // 40.44, lon -79.94 gives -79.940000,40.440000.
        output.write(String.format("" +
                "\t\t\t<Point>\n" +
                "\t\t\t\t<coordinates>%f,%f</coordinates>\n" +
                "\t\t\t</Point>\n"
        ,lon,lat));
    }
    /**
     * Write Point with altitude
     * @param lat
     * @param lon
     * @param alt
     * @throws IOException
     */
    public void writePoint(double lat, double lon,double alt) throws IOException {
        // Same layout with altitude as the third value.
        output.write(String.format("" +
                "\t\t\t<Point>\n" +
                "\t\t\t\t<coordinates>%f,%f,%f</coordinates>\n" +
                "\t\t\t</Point>\n"
        ,lon,lat,alt));
    }
    /**
     * Escape CDATA
     * @param text
     * @return
     */
    public static String escape(String text){
        // Wraps text in a CDATA section and a newline so that description HTML, such as the link's
        // <br> tags, passes through unparsed.
        return "<![CDATA["+text+"]]>\n";
    }

    // escapes text placed directly inside an XML element or attribute
    public static String xmlText(String text){
        // Null passes through as null, which string concatenation then writes as the text null.
        if (text == null)
            return null;
        // & is replaced first so the entities added afterward aren't escaped a second time; for
        // example, a<b becomes a&lt;b.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
    /**
     * Write Polygon Data
     * @param loc
     * @throws IOException
     */
    public void writePolygon(MetaLocation loc) throws IOException {
        output.write("\t\t<Polygon>\n");
        output.write("\t\t\t<extrude>0</extrude>\n");
        output.write("\t\t\t<altitudeMode>clampToGround</altitudeMode>\n");
        output.write("\t\t\t<outerBoundaryIs>\n");
        output.write("\t\t\t\t<LinearRing>\n");
        output.write("\t\t\t\t\t<coordinates>\n");
        // Hull coordinates are written x,y, which is lon,lat in KML order, using Double's
        // full-precision text. An empty hull makes the closing coords[0] access throw.
        Coordinate[] coords =loc.getConvexHull().getCoordinates();
        for (Coordinate coord:coords){
            output.write("\t\t\t\t\t\t"+coord.x+","+coord.y+"\n");
        }
        // close the polygon
        output.write("\t\t\t\t\t\t"+coords[0].x+","+coords[0].y+"\n");
        output.write("\t\t\t\t\t</coordinates>\n");
        output.write("\t\t\t\t</LinearRing>\n");
        output.write("\t\t\t</outerBoundaryIs>\n");
        output.write("\t\t</Polygon>\n");
    }
    /**
     * Write MetaLocation as Polygon
     * @param loc
     * @throws IOException
     */
    public void writePolygonMetaLocation(MetaLocation loc) throws IOException{
         // Same style lookup as getStyle, with the same exception for unknown types.
         Style style = Style.valueOf(loc.getMajorityType().toUpperCase());
        output.write("\t\t<Placemark>\n");
        output.write("\t\t\t"+style.getUrlKML()+"\n");
        output.write("\t\t\t<description>\n");
        output.write(escape(loc.getLabel()));
        output.write("\t\t\t</description>\n");
        output.write("\t\t\t<MultiGeometry>\n");
        // The MultiGeometry holds both the center point and the hull polygon, so the placemark
        // shows an icon plus the area.
        writePoint(loc);
        writePolygon(loc);
        output.write("\t\t\t</MultiGeometry>\n");
        output.write("\t\t</Placemark>\n");
    }

    /**
     * Start a Folder
     * @param id
     * @throws IOException
     */
    public void beginFolder(String id) throws IOException{
        // The same escaped id serves as both the folder's id attribute and its visible name.
        output.write("<Folder id=\""+xmlText(id)+"\"><name>"+xmlText(id)+"</name>");
    }
    /**
     * End a Folder
     * @throws IOException
     */
    public void endFolder() throws IOException {
        output.write("</Folder>");
    }

    /**
     * Close KML file
     * @throws IOException
     */
    public void close() throws IOException {
        // Closes the Document and kml elements opened by the constructor; the writer can't be used
        // after this.
        output.write("	</Document>\n" +
                "</kml>");
        output.close();
    }

    /**
     * Write links
     * @param links
     * @throws IOException
     */
    public void writeLinks(ArrayList<MetaLocationEdge> links) throws IOException {
        for (MetaLocationEdge link:links){
            writeLink(link);
        }
    }
    /**
     * Write link
     * @param link
     * @throws IOException
     */
    public void writeLink(MetaLocationEdge link) throws IOException {
        // The link takes its color from the source location's type, without the double brightening
        // used in the shared styles. It is written as an inline Style rather than a styleUrl.
        String htmlColor = colorToKMLString(Style.valueOf(link.getSource().getMajorityType().toUpperCase()).color);
        output.write("\t\t<Placemark>\n");
        output.write(new StringBuilder("<Style><LineStyle>").
                append(" <color>").append(htmlColor).append("</color>").
                append(" <width>").append(5).append("</width>").
                append("</LineStyle></Style>").toString());
        output.write("<name>"+xmlText(link.getSource().getLabel()+"->"+link.getTarget().getLabel())+"</name>");
        output.write("<description>");
        output.write(escape(link.getSource().getLabel()+"->"+link.getTarget().getLabel()+"<br><br>"));
        output.write("</description>");
        writeLine(link.getSource(),link.getTarget());
        output.write("\t\t</Placemark>\n");
    }
    /**
     * Line
     * @param loc1
     * @param loc2
     * @throws IOException
     */
    private void writeLine(MetaLocation loc1, MetaLocation loc2) throws IOException {
        float[] pos1 = loc1.getWeightedCenter();
        float[] pos2 = loc2.getWeightedCenter();


        // Swaps each weighted center from (lon, lat) storage into the lat, lon parameter order.
        writeLine(pos1[1],pos1[0],pos2[1],pos2[0]);
    }
    /**
     * Write Line
     * @param lat1
     * @param lon1
     * @param lat2
     * @param lon2
     * @throws IOException
     */
    private void writeLine(double lat1, double lon1, double lat2, double lon2) throws IOException {
        output.write("<LineString><coordinates>\n");
        // %s on a double writes Double's full-precision text, longitude first as KML requires.
        output.write(String.format("%s,%s\n",lon1,lat1));
        output.write(String.format("%s,%s\n",lon2,lat2));
        output.write("</coordinates></LineString>\n");
    }

    /**
     * KML colors are ordered alpha, blue, green, red, and each component is zero-padded to two hex
     * digits. For example, Color(255,128,0) with alpha 255 becomes ff0080ff.
     */
    public static String colorToKMLString(Color color){
        String out="";
        if (Integer.toHexString(color.getAlpha()).length()==1)
            out+="0";
        out+=Integer.toHexString(color.getAlpha());
        if (Integer.toHexString(color.getBlue()).length()==1)
            out+="0";
        out+=Integer.toHexString(color.getBlue());
        if (Integer.toHexString(color.getGreen()).length()==1)
            out+="0";
        out+=Integer.toHexString(color.getGreen());
        if (Integer.toHexString(color.getRed()).length()==1)
            out+="0";
        out+=Integer.toHexString(color.getRed());

        return out;
    }


    /**
     * Write MetaMatrix to KML
     * @param meta
     * @param filename
     */
    public static void metaMatrixToKml(MetaMatrix meta, String filename){
        // The network is constructed from the matrix and then reset before its locations and links
        // are read.
        LocationNetwork net = new LocationNetwork(meta, null);
        net.resetNetwork(meta, null, true);
        try {
            KMLWriter kml=new KMLWriter(filename);
            kml.writeMetaLocation(net.getLocations());
            kml.writeLinks(net.getLocationLinks());
            kml.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void main(String[] args) {
        // Prints ff, the two-digit hex form that colorToKMLString relies on for full components.
        System.out.println(Integer.toHexString(255));
    }
    /**
     * Styles for meta location
     */
    public static enum Style{
        /**
         * Each constant's name is its type string in uppercase, which is what the valueOf lookups
         * depend on.
         */
        AGENT("agent"),
        LOCATION("location"),
        ACTION("action"),
        KNOWLEDGE("knowledge"),
        EVENT("event"),
        ORGANIZATION("organization"),
        RESOURCE("resource"),
        ROLE("role"),
        TASK("task");

        Color color;
        String type;

        Style(String type){
            this.type=type;
            // Color comes from the visualizer defaults for the type when the enum is initialized.
            color= Defaults.getColorForType( type);
        }
        String kml(){
            StringBuilder sb=new StringBuilder();
            // The color is brightened twice, and the same value tints both the polygon fill and
            // the placemark icon.
            String htmlColor=colorToKMLString(color.brighter().brighter());
            sb.append("	<PolyStyle>\n" +
              "		<color>").append( htmlColor).  append("</color>\n").
              append("		<fill>1</fill>\n").
              append("		<outline>1</outline>\n").
              append("		<width>5</width>\n").
              append("	</PolyStyle>\n").
              append("	<IconStyle>\n").
              append("		<color>").append(htmlColor).append("</color>\n").
              append("		<scale>1.0</scale>\n").
              append("		<Icon><href>http://maps.google.com/mapfiles/kml/shapes/placemark_circle.png</href></Icon>\n").
              append("	</IconStyle>\n");
            return sb.toString();

        }
        public String getStyleKML(){
            // The style id is the constant name, matching the #NAME reference produced by
            // getUrlKML.
            return "<Style id=\""+name()+"\">\n" + kml() + "</Style>";
        }
        public String getUrlKML(){
            return "<styleUrl>#"+name()+"</styleUrl>";
        }
    }
}
