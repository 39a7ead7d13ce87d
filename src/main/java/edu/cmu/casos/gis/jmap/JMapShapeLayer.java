/*
 * Colors the polygons of a loaded shapefile by statistics taken from the location network. Once
 * the shape graphics and the spatial index are set, computeContainedNodes assigns each location to
 * the shape that contains its point. Each run method then scores every graphic from its contained
 * locations or nodes and gives the minimum and maximum scores to the ColorGenerator as its range.
 * It then pushes the generated color into each JMapShapePolygon of that graphic. Link counts come
 * from the LocationNetwork held by the GISController, looked up by source or by target location,
 * and the polygons read the color back when their fill is painted.
 */
package edu.cmu.casos.gis.jmap;

import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.dialogs.ColorPolyByAttributeDialog;
import edu.cmu.casos.gis.layers.GISFileLayer;
import edu.cmu.casos.gis.model.LocationNetwork;
import edu.cmu.casos.gis.model.MetaLocation;
import edu.cmu.casos.gis.openmap.OpenmapMapManager;
import edu.cmu.casos.gis.quickshape.ShapefileGraphic;
import edu.cmu.casos.gis.quickshape.ShapefileQuadrant;
import edu.cmu.casos.visualizer.components.ColorGenerator;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.openstreetmap.gui.jmapviewer.Layer;

/**
 * This is a layer manager for a shapefile. The layer can be added to the open map viewer to display the shapes.
 * Also keeps a tally of nodes and links in each of the shapes.
 */
public class JMapShapeLayer extends Layer {
	/**
	 * Source of the location network whose edge maps the link-counting methods read on every run.
	 */
	private GISController gisController;

	protected LocationNetwork locationNetwork;
	protected int maxLocationSize;
	protected JMapCustomViewer viewer;
	protected GISFileLayer fileLayer;
	/**
	 * Shapes to score and color; every run method iterates this list, so addShapefileGraphics must
	 * be called before any of them.
	 */
	protected List<ShapefileGraphic> graphics;
	/**
	 * Spatial index that finds the graphic enclosing a point; computeContainedNodes needs it set
	 * through setTheWorld first.
	 */
	private ShapefileQuadrant theWorld;

	public JMapShapeLayer(String name, GISController gisController, JMapCustomViewer viewer) {
		super(name);
		this.gisController = gisController;
		this.viewer = viewer;
	}


	/**
	 * Stores the given list reference as is, so the run methods work on whatever that list holds
	 * when they are called.
	 */
	public void addShapefileGraphics(List<ShapefileGraphic> graphics) {
		this.graphics = graphics;
	}

	public void setTheWorld(ShapefileQuadrant root) {
		theWorld = root;
	}

	public void setfileLayer(GISFileLayer lay) {
		fileLayer = lay;
	}

	public GISFileLayer getFileLayer(){
		return fileLayer;
	}


	/**
	 * Generates the links between the nodes and all of the shapes that contain them.
	 *
	 * @param locationCollection The locationCollection that contains all of the nodes associated with the graphics.
	 */
	public void computeContainedNodes(ArrayList<MetaLocation> locationCollection) {
		// A location joins at most one shape, the one the index returns for its point, and
		// locations outside every shape are skipped.
		for (MetaLocation metaLocation : locationCollection) {
			ShapefileGraphic shape = theWorld.getGraphicForPoint(metaLocation);
			if (shape != null) {
				shape.addContainedNodes(metaLocation.getAllNodes());

				shape.addContainedMetaLocation(metaLocation);
			}

		}
	}



	/**
	 * Scores each shape by its internal links divided by its external links, so 6 internal and 2
	 * external give 3.0. Shapes with no external links get minus their internal count instead, or
	 * -0.1 when they have no links at all. A closed shape with 4 internal links therefore scores
	 * -4 and sits below every ratio score on the color scale.
	 */
	public void runLinkRetention(ColorGenerator colorGenerator) {
		float maxValue = Float.MIN_VALUE;
		float minValue = Float.MAX_VALUE;
		float internalValue;
		float minNZ = Float.MAX_VALUE;
		float maxNZ = Float.MIN_VALUE;
		for (ShapefileGraphic graphic : graphics) {
			int externalLinkCount = 0;
			int internalLinkCount = 0;
			Set<MetaLocation> containedLocations = graphic.getcontainedLocations();

			for (MetaLocation sourceLocation : containedLocations) {
				// Edge map for links leaving this location, keyed by target; a link counts as
				// internal only when its target lies in the same shape.
				Map edges = gisController.getLocationNetwork().getEdgeMapBySource().get(sourceLocation);

				//Must be non null check in case there are isolates.
				if (edges != null) {
					for (MetaLocation targetLocation : ((Set<MetaLocation>) edges.keySet())) {
						if (containedLocations.contains(targetLocation))
							internalLinkCount++;
						else
							externalLinkCount++;
					}
				}
			}

			if (externalLinkCount == 0) {
				float fixedPoint;
				if (internalLinkCount == 0)
					fixedPoint = 0.1f;
				else
					fixedPoint = internalLinkCount;
				minNZ = Math.min(minNZ, fixedPoint);
				maxNZ = Math.max(maxNZ, fixedPoint);
				internalValue = 0f - fixedPoint;
			} else {
				internalValue = ((float) internalLinkCount) / externalLinkCount;
				minValue = Math.min(minValue, internalValue);
				maxValue = Math.max(maxValue, internalValue);
			}

			graphic.setCurrentValue(internalValue);
			// Every score, negative ones included, widens the range, so the scale runs from the
			// most closed shape up to the highest ratio.
			minValue = Math.min(minValue, internalValue);
			maxValue = Math.max(maxValue, internalValue);
		}
		colorGenerator.setRange(minValue, maxValue);
		// Second pass: colors need the final range, so every shape must be scored before any
		// polygon is colored.
		for (ShapefileGraphic graphic : graphics) {
			Color polygonColor = colorGenerator.generateColor(graphic.getCurrentValue());
			for (JMapShapePolygon polygon : graphic.polygons)
				polygon.setColor(polygonColor);
		}
	}


	/**
	 * Scores each shape by the value OpenmapMapManager computes for the attribute over the shape's
	 * contained nodes, with multipleAttributeChoice passed through to that computation.
	 */
	public void runByAttribute(String attribute, ColorPolyByAttributeDialog.MultipleAttributeHandler multipleAttributeChoice, ColorGenerator colorGenerator) {
		float maxValue = Float.MIN_VALUE;
		float minValue = Float.MAX_VALUE;
		Float value;
		for (ShapefileGraphic graphic : graphics) {
			Set nodes = graphic.containedNodes;
			value = OpenmapMapManager.computeSingleAttributeValue(nodes, attribute,multipleAttributeChoice);
			// Shapes with no node set keep whatever score an earlier run left on them and stay out
			// of the range.
			if (nodes == null) {
				continue;
			} else {
				// Empty shapes and NaN results get Float.MIN_NORMAL and do not widen the range, so
				// only shapes with a real value set the scale's bounds.
				if (nodes.size() == 0 || value.isNaN()) {
					value = Float.MIN_NORMAL;
				} else {
					minValue = Math.min(minValue, value);
					maxValue = Math.max(maxValue, value);
				}
				graphic.setCurrentValue(value);
			}
		}
		colorGenerator.setRange(minValue, maxValue);
		for (ShapefileGraphic graphic : graphics) {
			Color polygonColor = colorGenerator.generateColor(graphic.getCurrentValue());
			for (JMapShapePolygon polygon : graphic.polygons)
				polygon.setColor(polygonColor);
		}
	}

	/**
	 * Scores each shape by the number of links that start at one of its locations and end at a
	 * location outside it.
	 */
	public void runByExternalOutCount(ColorGenerator colorGenerator) {
		float maxValue = Float.MIN_VALUE;
		float minValue = Float.MAX_VALUE;
		float value;
		float globalMax = Float.MIN_VALUE;
		float globalMin = Float.MAX_VALUE;

		for (ShapefileGraphic graphic : graphics) {
			int externalLinkCount = 0;


			Set<MetaLocation> containedLocations = graphic.getcontainedLocations();
			for (MetaLocation sourceLocation : containedLocations) {
				Map edges = gisController.getLocationNetwork().getEdgeMapBySource().get(sourceLocation);

				//Must be non null check in case there are isolates.
				if (edges != null) {
					for (MetaLocation targetLocation : ((Set<MetaLocation>) edges.keySet())) {
						if (!containedLocations.contains(targetLocation))
							externalLinkCount++;
					}
				}
			}
			value = externalLinkCount;
			globalMin = Math.min(globalMin, value);
			globalMax = Math.max(globalMax, value);

			graphic.setCurrentValue(value);
			// globalMin and globalMax already include this value, so these lines copy the running
			// extremes into the range.
			minValue = Math.min(globalMin, value);
			maxValue = Math.max(globalMax, value);
		}

		colorGenerator.setRange(minValue, maxValue);

		for (ShapefileGraphic graphic : graphics) {
			Color polygonColor = colorGenerator.generateColor(graphic.getCurrentValue());

			for (JMapShapePolygon polygon : graphic.polygons)
				polygon.setColor(polygonColor);
		}
	}


	/**
	 * Works like runByExternalOutCount but also counts incoming links. For each contained location
	 * it walks the keys of both the source-keyed and the target-keyed edge maps and counts each
	 * key outside the shape. A link each way across the border counts twice, so A inside linking
	 * to B outside, with B linking back to A, gives 2.
	 */
	public void runByExternalOutAndInCount(ColorGenerator colorGenerator) {
		float maxValue = Float.MIN_VALUE;
		float minValue = Float.MAX_VALUE;
		float value;
		float globalMax = Float.MIN_VALUE;
		float globalMin = Float.MAX_VALUE;

		for (ShapefileGraphic graphic : graphics) {
			int externalLinkCount = 0;

			Set<MetaLocation> containedLocations = graphic.getcontainedLocations();
			for (MetaLocation sourceLocation : containedLocations) {
				Map edges = gisController.getLocationNetwork().getEdgeMapBySource().get(sourceLocation);

				//Must be non null check in case there are isolates.
				if (edges != null) {
					for (MetaLocation targetLocation : ((Set<MetaLocation>) edges.keySet())) {
						if (!containedLocations.contains(targetLocation))
							externalLinkCount++;
					}
				}

				// Same location, now looked up in the map indexed by target, so its keys are the
				// locations linking into it.
				edges = gisController.getLocationNetwork().getEdgeMapByTarget().get(sourceLocation);
				if (edges != null) {
					for (MetaLocation targetLocation : ((Set<MetaLocation>) edges.keySet())) {
						if (!containedLocations.contains(targetLocation))
							externalLinkCount++;
					}
				}

			}
			value = externalLinkCount;
			globalMin = Math.min(globalMin, value);
			globalMax = Math.max(globalMax, value);

			graphic.setCurrentValue(value);
			minValue = Math.min(globalMin, value);
			maxValue = Math.max(globalMax, value);
		}

		colorGenerator.setRange(minValue, maxValue);

		for (ShapefileGraphic graphic : graphics) {
			Color polygonColor = colorGenerator.generateColor(graphic.getCurrentValue());

			for (JMapShapePolygon polygon : graphic.polygons)
				polygon.setColor(polygonColor);
		}
	}


	/**
	 * Highlights closed shapes: any link to a location outside scores 0. Otherwise the score is
	 * the internal link count, raised to 1 when there are none, so a closed shape never ties with
	 * a leaking one. For example, 3 internal and 1 external give 0, 5 and 0 give 5, and 0 and 0
	 * give 1.
	 */
	public void runWithNoExternalLinks(ColorGenerator colorGenerator) {
		float maxValue = Float.MIN_VALUE;
		float minValue = Float.MAX_VALUE;
		float value;
		for (ShapefileGraphic graphic : graphics) {
			int externalLinkCount = 0;
			int internalLinkCount = 0;
			Set<MetaLocation> containedLocations = graphic.getcontainedLocations();

			for (MetaLocation sourceLocation : containedLocations) {
				Map edges = gisController.getLocationNetwork().getEdgeMapBySource().get(sourceLocation);

				//Must be non null check in case there are isolates.
				if (edges != null) {
					for (MetaLocation targetLocation : ((Set<MetaLocation>) edges.keySet())) {
						if (containedLocations.contains(targetLocation))
							internalLinkCount++;
						else
							externalLinkCount++;
					}
				}
			}
			if (externalLinkCount > 0)
				value = 0;
			else {
				value = internalLinkCount;
				if (value < 1)
					value = 1;
			}
			//Input the result.
			graphic.setCurrentValue(value);

			minValue = Math.min(minValue, value);
			maxValue = Math.max(maxValue, value);
		}
		//Expand the colors.
		colorGenerator.setRange(minValue, maxValue);
		for (ShapefileGraphic graphic : graphics) {
			Color polygonColor = colorGenerator.generateColor(graphic.getCurrentValue());
			for (JMapShapePolygon polygon : graphic.polygons)
				polygon.setColor(polygonColor);
		}
	}


	/**
	 * Scores each shape by the links whose source and target both lie inside it, counting each key
	 * of the source's edge map once.
	 */
	public void runInternalLinkCount(ColorGenerator colorGenerator) {
		int maxValue = Integer.MIN_VALUE;
		int minValue = Integer.MAX_VALUE;
		for (ShapefileGraphic graphic : graphics) {
			int internalLinkCount = 0;
			Set<MetaLocation> containedLocations = graphic.getcontainedLocations();
			/* Look at all nodes who are contained in the nodes polygon,
			 * and check the nodes that they link to. If they are also in the
			 * polygon, count that link. */
			for (MetaLocation sourceLocation : containedLocations) {
				Map edges = gisController.getLocationNetwork().getEdgeMapBySource().get(sourceLocation);

				//Must be non null check in case there are isolates.
				if (edges != null) {
					for (MetaLocation targetLocation : ((Set<MetaLocation>) edges.keySet())) {
						if (containedLocations.contains(targetLocation))
							internalLinkCount++;
					}
				}
			}
			graphic.setCurrentValue(internalLinkCount);

			minValue = Math.min(minValue, internalLinkCount);
			maxValue = Math.max(maxValue, internalLinkCount);
		}
		colorGenerator.setRange(minValue, maxValue);
		for (ShapefileGraphic graphic : graphics) {
			Color polygonColor = colorGenerator.generateColor(graphic.getCurrentValue());
			for (JMapShapePolygon polygon : graphic.polygons)
				polygon.setColor(polygonColor);
		}
	}

	/**
	 * Colors by the node size each graphic reports, read directly in both passes; unlike the other
	 * methods it stores no current value on the graphic.
	 */
	public void runNodeCount(ColorGenerator colorGenerator) {
		int maxValue = Integer.MIN_VALUE;
		int minValue = Integer.MAX_VALUE;
		for (ShapefileGraphic graphic : graphics) {
			maxValue = Math.max(maxValue, graphic.getNodeSize());
			minValue = Math.min(minValue, graphic.getNodeSize());
		}
		colorGenerator.setRange(minValue, maxValue);
		for (ShapefileGraphic graphic : graphics) {
			Color polygonColor = colorGenerator.generateColor(graphic.getNodeSize());
			for (JMapShapePolygon polygon : graphic.polygons)
				polygon.setColor(polygonColor);
		}
	}
}
