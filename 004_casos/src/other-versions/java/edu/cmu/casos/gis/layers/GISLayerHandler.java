/*
 * Parses GISLayer XML elements into GISFileLayer objects and writes the held layers back out in
 * the same attribute form. During a SAX parse, startElement appends one layer per GISLayer element
 * to the layers collection, so repeated parses accumulate unless setLayers replaces it. writeXML
 * emits a Layers wrapper with one empty GISLayer element per layer, whose attributes startElement
 * can read back.
 */
package edu.cmu.casos.gis.layers;

import com.megginson.sax.DataWriter;

import edu.cmu.casos.loom.xml.XMLWritable;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads in and writes out layer descriptions.
 */
public class GISLayerHandler extends DefaultHandler implements XMLWritable {

	private static final String GISLAYER = "GISLayer";
	Collection<GISFileLayer> layers = new ArrayList<GISFileLayer>();

	public Collection<GISFileLayer> getLayers() {
		return layers;
	}

	public void setLayers(Collection<GISFileLayer> layers) {
		this.layers = layers;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// Only the local name is compared, so the Layers wrapper and every other element is
		// ignored.
		if (localName.equals(GISLAYER)) {
			String filename = atts.getValue("filename");

			String type = atts.getValue("type");
			String color = atts.getValue("color");
			String fillColor = atts.getValue("fillcolor");
			// Some types have additional attributes, like CSV
			GISFileLayer layer = null;
			// A missing type attribute makes this call throw a NullPointerException.
			if (type.equalsIgnoreCase("CSV")) {

				String latitudeIndex = atts.getValue("latitudeIdx");

				
				// Missing CSV indices default to latitude column 0, longitude column 1 and label
				// -1; header is true only for the value yes, in any case.
				int latitudeIdx = 0;
				if (latitudeIndex != null){
					latitudeIdx = Integer.parseInt(latitudeIndex);
					
				}
				String longitudeIndex = atts.getValue("longitudeIdx");
				int longitudeIdx = 1;
				if (longitudeIndex != null){
					 longitudeIdx = Integer.parseInt(longitudeIndex);
				}
				String labelIndex = atts.getValue("labelIdx");
				int labelIdx = -1;
				if (labelIndex != null){
					labelIdx = Integer.parseInt(labelIndex);
				}
				boolean hasHeader = "yes".equalsIgnoreCase(atts.getValue("header"));
				
				layer = new CSVLayer(labelIdx, latitudeIdx, longitudeIdx, filename, hasHeader);
			} else {
				// valueOf needs the exact enum constant name, such as ESRI_SHAPEFILE, and throws
				// IllegalArgumentException for anything else.
				layer = new GISFileLayer(GISFileLayer.GISLayerType.valueOf(type), filename);
			}
			if (color != null) {
				// The colour is a signed ARGB integer with alpha kept, matching getRGB in
				// writeXML; opaque black round-trips as -16777216.
				layer.setOutlineColor(new Color(Integer.parseInt(color), true));
			}
			if (fillColor != null) {
				layer.setFillColor(new Color(Integer.parseInt(fillColor), true));
			}
			layers.add(layer);
		}
	}

	public void writeXML(DataWriter writer) throws SAXException {
		writer.startElement("", "Layers", "Layers", new AttributesImpl());

		for (GISFileLayer layer : layers) {
			AttributesImpl potentialAttrs = new AttributesImpl();
			potentialAttrs.addAttribute("", "type", "type", "CDATA", layer.type.toString());
			potentialAttrs.addAttribute("", "filename", "filename", "CDATA", layer.file);
			// getOutlineColor never yields null, since it defaults to black.
			potentialAttrs.addAttribute("", "color", "color", "CDATA", "" + layer.getOutlineColor().getRGB());
			potentialAttrs.addAttribute("", "fillcolor", "fillcolor", "CDATA", "" + layer.getFillColor().getRGB());
			if (layer instanceof CSVLayer) {
				CSVLayer csv = (CSVLayer) layer;
				potentialAttrs.addAttribute("", "latitudeIdx", "latitudeIdx", "CDATA", "" + csv.idxLatitude);
				potentialAttrs.addAttribute("", "longitudeIdx", "longitudeIdx", "CDATA", "" + csv.idxLongitude);
				potentialAttrs.addAttribute("", "labelIdx", "labelIdx", "CDATA", "" + csv.idxLabel);
				String hasHeader = "no";
				if (csv.header == true) {
					hasHeader = "yes";
				}
				potentialAttrs.addAttribute("", "header", "header", "CDATA", hasHeader);
			}
			writer.startElement("", GISLAYER, GISLAYER, potentialAttrs);

			writer.endElement(GISLAYER);
		}
		writer.endElement("Layers");

	}

}
