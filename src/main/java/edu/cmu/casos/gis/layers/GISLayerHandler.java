/*
 * Converts layer lists to and from XML. As a SAX handler it turns each GISLayer element into a
 * layer and appends it to the held collection; writeXML emits a Layers element with one GISLayer
 * element per layer, using the same attribute names. CSV layers also carry column indexes and a
 * header flag, and colours travel as signed ARGB integers. Parsing appends to whatever collection
 * setLayers last supplied.
 */
package edu.cmu.casos.gis.layers;

import edu.cmu.casos.loom.xml.XMLWritable;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GISLayerHandler extends DefaultHandler implements XMLWritable {

	Collection<GISFileLayer> layers = new ArrayList<GISFileLayer>();
	
	public Collection<GISFileLayer> getLayers() {
		return layers;
	}
	public void setLayers(Collection<GISFileLayer> gisLayers) {
		this.layers = gisLayers;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		
		// Any other element, including the enclosing Layers element, is ignored.
		if (localName.equals("GISLayer")) {
			
			// parse the layer
			GISFileLayer layer = null;

			String filename = atts.getValue("filename");
			String type = atts.getValue("type");
			String color = atts.getValue("color");
			String fillColor = atts.getValue("fillcolor");
			// Used when the CSV attributes are absent: latitude in column 0, longitude in column
			// 1, and -1 for the label index.
			int latitudeIdx=0, longitudeIdx=1, labelIdx=-1;
			boolean header = false;
			
			// CSV is matched ignoring case, but any other value must equal an enum constant name
			// exactly, because valueOf throws IllegalArgumentException otherwise; a missing type
			// attribute fails here with a NullPointerException.
			if (type.equalsIgnoreCase("CSV")) {

				// it's a CSV layer - get the other attributes
				String lat=atts.getValue("latitudeIdx");
				if (lat!=null) {
					latitudeIdx = Integer.parseInt(lat);
				}

				String lon=atts.getValue("longitudeIdx");
				if (lon!=null) {
					longitudeIdx = Integer.parseInt(lon);
				}

				String label=atts.getValue("labelIdx");
				if (label!=null) {
					labelIdx = Integer.parseInt(label);
				}

				String head = atts.getValue("header");
				// Any value other than yes, ignoring case, means no header row; this includes a
				// missing attribute.
				header = "yes".equalsIgnoreCase(head);
				
				layer = new CSVLayer(labelIdx, latitudeIdx, longitudeIdx, filename, header);
			}
			else {
				// Otherwise should be a gislayer
				layer = new GISFileLayer(GISFileLayer.GISLayerType.valueOf(type), filename);
			}
			
			// now apply the color (if drawing an outline)
			if (color != null) {
				// The true flag keeps the alpha byte, so a value written from getRGB, such as
				// -16777216 for opaque black, reads back unchanged.
				layer.setOutlineColor( new Color(Integer.parseInt(color), true) );
			}
            // Same for fill color
            if (fillColor != null) {
                layer.setFillColor( new Color(Integer.parseInt(fillColor), true) );
            }

			// now add this layer
			layers.add(layer);
		}
	}
	
	@Override
	public void writeXML(XMLStreamWriter writer) throws XMLStreamException {

		writer.writeStartElement("Layers");

		for (GISFileLayer layer : layers) {
			
			writer.writeStartElement("","GISLayer","GISLayer");
			// Plain attributes without a namespace, matching those read back in startElement.
			writer.writeAttribute("type", layer.type.toString());
			writer.writeAttribute("filename", layer.file);
			// Always written, because getOutlineColor falls back to black instead of returning
			// null.
			writer.writeAttribute("color", (""+layer.getOutlineColor().getRGB()));
            // getFillColor returns null until a fill is set, so the attribute is omitted then.
            if (layer.getFillColor() != null)
                writer.writeAttribute("fillcolor", (""+layer.getFillColor().getRGB()));


			// These are the same attributes startElement reads, so a write followed by a read
			// restores the indexes and the header flag.
			if (layer instanceof CSVLayer) {
				CSVLayer l = (CSVLayer) layer;
				
				writer.writeAttribute("latitudeIdx", (""+l.idxLatitude));
				writer.writeAttribute("longitudeIdx", (""+l.idxLongitude));
				writer.writeAttribute("labelIdx", (""+l.idxLabel));
				
				String isHeader = "no";
				if (l.header) isHeader = "yes";
				writer.writeAttribute("header", (""+isHeader));					
			}
			
			writer.writeEndElement();
		}
		
		writer.writeEndElement();
	}

}
