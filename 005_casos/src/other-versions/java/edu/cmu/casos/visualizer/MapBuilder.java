package edu.cmu.casos.visualizer;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.OraGIS;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.OrgNode;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Common entry point for map generation that can be used by any GUI/Command Line Interface.
 * This is a wrapper class for making calls to the Gis Controller.
 */
public class MapBuilder {
	static GISController gisController;//Shared between map generations; replaced on each run.

	/**
	 * Generates a map of a geocoded GIS meta network, optionally clustering the locations.
	 * Without clustering a single map of the geocoded nodes is written. With clustering
	 * a hexagonal cluster map and/or a shape (region) cluster map is written; if both are
	 * requested the file names get a ".hex" and ".shape" suffix before the extension.
	 * 
	 * @param metaMatrix
	 * 		{@link MetaMatrix}, must contain a loaded Geocode meta network.
	 * @param height
	 * 		{@link int} height in pixels for the maps.
	 * @param width
	 * 		{@link int} width in pixels for the maps.
	 * @param clusterHex
	 * 		whether to cluster and produce a HEX map.
	 * @param clusterPolygon
	 * 		whether to cluster and produce a AREA map.
	 * @param outputFilename
	 * 		{@link String} outputFilename to name the map.
	 * @return
	 * 		false if the map generation on the event dispatch thread failed, true otherwise.
	 */
	public static boolean createGeoSpatialMap(MetaMatrix metaMatrix, int height,
			int width, boolean clusterHex,
			boolean clusterPolygon, String outputFilename) {
		boolean didTheThing = false;
		RunnableCreateGeoSpatialMap runnableCreateGeoSpatialMap = null;
		try {
			//run the map generating code on the event dispatch thread
			runnableCreateGeoSpatialMap = new RunnableCreateGeoSpatialMap(metaMatrix, height, width, outputFilename, clusterHex, clusterPolygon);
			// invokeAndWait blocks the caller until run() has finished on the event dispatch
			// thread, so this method must not itself be called from that thread. Swing throws an
			// Error in that case.
			SwingUtilities.invokeAndWait(runnableCreateGeoSpatialMap);
		} catch(Exception e) {
			runnableCreateGeoSpatialMap.setSuccess(false);
		} 
		// The result is false when setSuccess(false) was called after invokeAndWait threw.
		// IOExceptions while saving inside run() are printed and also set the result to false.
		if(runnableCreateGeoSpatialMap != null) {
			didTheThing = runnableCreateGeoSpatialMap.isSuccess();
		}
		return didTheThing;
	}
	
	/**
	 * Generates a shape rendered map of just a graph influence.
	 * 
	 * @param graph
	 * 		{@link Graph} graph containing the influence GIS edges, source should connect to GIS targets (Agents->Loc for example)
	 * 		if this is not the case this map generator will fail.
	 * @param height
	 * 		{@link int} height in pixels for the maps.
	 * @param width
	 * 		{@link int} width in pixles for the maps
	 * @param outputFilename
	 * 		{@link String} the relative out output filename
	 * @return
	 * 		true if successful false otherwise.
	 */
	public static boolean createGeoSpatialInfluenceShapeMap(Graph graph,
			int height, int width, String outputFilename) {
		MetaMatrix metaMatrix = new MetaMatrix();
		try {
			// These build a fresh matrix whose nodesets use the ids "Agent" and "Location", so
			// run() can find the "Location" nodeset by type. If building fails, the stack trace is
			// printed and the map is still attempted on the partial matrix.
			metaMatrix.createNodeset(graph.getSourceNodeClass(), "Agent");
			metaMatrix.createNodeset(graph.getTargetNodeClass(), "Location");
			metaMatrix.createGraph(graph, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		boolean didTheThing = false;
		RunnableCreateGeoSpatialMap runnableCreateGeoSpatialMap = null;
		try {
			//run the map generating code on the event dispatch thread
			runnableCreateGeoSpatialMap = new RunnableCreateGeoSpatialMap(metaMatrix, height, width, outputFilename, false, true);
			SwingUtilities.invokeAndWait(runnableCreateGeoSpatialMap);
		} catch(Exception e) {
			runnableCreateGeoSpatialMap.setSuccess(false);
		} 
		if(runnableCreateGeoSpatialMap != null) {
			didTheThing = runnableCreateGeoSpatialMap.isSuccess();
		}
		return didTheThing;
	}

	/**
	 * Generates a hexagonally rendered map of just a graph influence.
	 * 
	 * @param graph
	 * 		{@link Graph} graph containing the influence GIS edges, source should connect to GIS targets (Agents->Loc for example)
	 * 		if this is not the case this map generator will fail.
	 * @param height
	 * 		{@link int} height in pixels for the maps.
	 * @param width
	 * 		{@link int} width in pixles for the maps
	 * @param outputFilename
	 * 		{@link String} the relative out output filename
	 * @return
	 * 		true if successful false otherwise.
	 */
	public static boolean createGeoSpatialInfluenceHexMap(Graph graph,
			int height, int width, String outputFilename) {
		MetaMatrix metaMatrix = new MetaMatrix();
		try {
			metaMatrix.createNodeset(graph.getSourceNodeClass(), "Agent");
			metaMatrix.createNodeset(graph.getTargetNodeClass(), "Location");
			metaMatrix.createGraph(graph, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		boolean didTheThing = false;
		RunnableCreateGeoSpatialMap runnableCreateGeoSpatialMap = null;
		try {
			//run the map generating code on the event dispatch thread
			runnableCreateGeoSpatialMap = new RunnableCreateGeoSpatialMap(metaMatrix, height, width, outputFilename, true, false);
			SwingUtilities.invokeAndWait(runnableCreateGeoSpatialMap);
		} catch(Exception e) {
			runnableCreateGeoSpatialMap.setSuccess(false);
		} 
		if(runnableCreateGeoSpatialMap != null) {
			didTheThing = runnableCreateGeoSpatialMap.isSuccess();
		}
		return didTheThing;
	}
	
	/**
	 * Generate a map using the Shape renderer with overlapping polygon rendering.
	 * 
	 * @param metaMatrix
	 * 		{@link MetaMatrix} containing a geocode meta network
	 * @param height
	 * 		{@link int} height in pixels for the maps.
	 * @param width
	 * 		{@link int} width in pixels for the maps.
	 * @param outputFilename
	 * 		{@link String} outputFilename to name the map.
	 * @return
	 * 		true if successful false otherwise.
	 */
	public static boolean createGeoSpatialOverlappingPolyMap(MetaMatrix metaMatrix, int height, int width, String outputFilename) {
		boolean didTheThing = false;
		RunnableCreateGeoSpatialMap runnableCreateGeoSpatialMap = null;
		try {
			//run the map generating code on the event dispatch thread
			runnableCreateGeoSpatialMap = new RunnableCreateGeoSpatialMap(metaMatrix, height, width, outputFilename, true);
			SwingUtilities.invokeAndWait(runnableCreateGeoSpatialMap);
		} catch(Exception e) {
			runnableCreateGeoSpatialMap.setSuccess(false);
		} 
		if(runnableCreateGeoSpatialMap != null) {
			didTheThing = runnableCreateGeoSpatialMap.isSuccess();
		}
		return didTheThing;
	}
	
	/**
	 * Generate a map of just a graph influence using the Shape renderer with overlapping polygon rendering.
	 * @param graph
	 * 		{@link Graph} graph containing the influence GIS edges, source should connect to GIS targets (Agents->Loc for example)
	 * 		if this is not the case this map generator will fail.
	 * @param height
	 * 		{@link int} height in pixels for the maps.
	 * @param width
	 * 		{@link int} width in pixles for the maps
	 * @param outputFilename
	 * 		{@link String} the relative out output filename
	 * @return
	 * 		true if successful false otherwise.
	 */
	public static boolean createGeoSpatialOverlappingPolyMap(Graph graph, int height, int width, String outputFilename) {
		MetaMatrix metaMatrix = new MetaMatrix();
		try {
			metaMatrix.createNodeset(graph.getSourceNodeClass(), "Agent");
			metaMatrix.createNodeset(graph.getTargetNodeClass(), "Location");
			metaMatrix.createGraph(graph, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		boolean didTheThing = false;
		RunnableCreateGeoSpatialMap runnableCreateGeoSpatialMap = null;
		try {
			//run the map generating code on the event dispatch thread
			runnableCreateGeoSpatialMap = new RunnableCreateGeoSpatialMap(metaMatrix, height, width, outputFilename, true);
			SwingUtilities.invokeAndWait(runnableCreateGeoSpatialMap);
		} catch(Exception e) {
			runnableCreateGeoSpatialMap.setSuccess(false);
		} 
		if(runnableCreateGeoSpatialMap != null) {
			didTheThing = runnableCreateGeoSpatialMap.isSuccess();
		}
		return didTheThing;
	}
	
	
	/**
	 * Runnable class to create the map.
	 * 
	 */
	private static class RunnableCreateGeoSpatialMap implements Runnable {
		final MetaMatrix metaMatrix;
		final int height;
		final int width;
		final String outputFilename;
		final boolean cluster;
		final boolean clusterHex;
		final boolean clusterPolygon;
		/**
		 * This starts true and is set to false after invokeAndWait throws or when a save in run() fails.
		 */
		private boolean success = true;
		private boolean renderAsOverlapping = false;
		public RunnableCreateGeoSpatialMap(MetaMatrix metaMatrix, int height,
				int width, String outputFilename, boolean clusterHex,
				boolean clusterPolygon) {
			super();
			this.metaMatrix = metaMatrix;
			this.height = height;
			this.width = width;
			this.outputFilename = outputFilename;
			this.clusterHex = clusterHex;
			this.clusterPolygon = clusterPolygon;
			// cluster is true when either cluster output is requested. It selects between the
			// clustered branch and the plain map branch in run().
			this.cluster = this.clusterHex || this.clusterPolygon;
		}
		/**
		 * Will render a non clustered map, optionally with overlapping shapes.
		 * @param metaMatrix
		 * @param height
		 * @param width
		 * @param outputFilename
		 * @param renderAsOverlapping
		 */
		public RunnableCreateGeoSpatialMap(MetaMatrix metaMatrix, int height,
				int width, String outputFilename, boolean renderAsOverlapping) {
			super();
			this.metaMatrix = metaMatrix;
			this.height = height;
			this.width = width;
			this.outputFilename = outputFilename;
			this.clusterHex = false;
			this.clusterPolygon = false;
			// Both cluster flags are false here, so run() always takes the plain, non-clustered
			// branch for this constructor.
			this.cluster = this.clusterHex || this.clusterPolygon;
			this.renderAsOverlapping = renderAsOverlapping;
		}
		public void run() {
			final GISController.GISMode gisMode = GISController.GISMode.DEFAULT;
			// run() executes on the event dispatch thread, so this renames that shared thread for
			// the rest of the process, not just for this run.
			Thread.currentThread().setName("Geospatial Map Generator");
			OraController ora = new OraController(null);
			// The visualizer is built from a matrix that has a dynamic meta network. If there is
			// none, one is created with the matrix's id, and this changes the caller's matrix.
			if(metaMatrix.getDynamicMetaMatrix() == null) {
				metaMatrix.setDynamicMetaMatrix(new DynamicMetaNetwork(metaMatrix.getId()));
			}
			// Both branches build a new visualizer for this matrix. The old one is closed first
			// because the static field would otherwise drop the only reference to it. All runs
			// execute on the single event dispatch thread, so two runs never replace this field at
			// the same time.
			if (gisController == null) {
				gisController = OraGIS.createGISVisualizer(metaMatrix, ora, false, gisMode);
			} else {
				gisController.close();
				gisController = OraGIS.createGISVisualizer(metaMatrix, ora, false, gisMode);
			}
			if (cluster) {
				Map map = new HashMap();
				// One placeholder OrgNode key maps to every node of the "Location" nodeset, so all
				// locations go into the location network as a single group before clustering. This
				// throws if the matrix has no nodeset of type "Location".
				map.put(new OrgNode("", "", null), metaMatrix.getNodesetByType("Location").getNodeList());
				gisController.getLocationNetwork().updateAccordingToMapModel(map);
				// This assumes a four-character extension such as ".png". For example, "out.png"
				// splits into "out" and ".png", so a file name shorter than four characters cannot
				// be split here.
				String subOutputFileName = outputFilename.substring(0, outputFilename.length() - 4);
				String extension = outputFilename.substring(outputFilename.length() - 4, outputFilename.length());
				if (clusterHex) {
					// The renderer mode lives on the shared controller, so it is set before each
					// save. The hex map is written first, then the shape map switches the mode to
					// shape rendering.
					gisController.setRenderAsShape(false);
					String outputFilePath = "";
					if (clusterPolygon) {
						// When both maps are requested, "out.png" becomes "out.hex.png" here and
						// "out.shape.png" below, so the two files do not overwrite each other.
						outputFilePath = subOutputFileName + ".hex" + extension;
					} else {
						outputFilePath = outputFilename;
					}
					try {
						gisController.getFrame().saveMapToPNG(outputFilePath, height, width,Float.MAX_VALUE, 0.0f, 0.0f);
					} catch (IOException e) {
						e.printStackTrace();
						success = false;
					}
				}
				if (clusterPolygon) {
					String outputFilePath = "";
					if (clusterHex) {
						outputFilePath = subOutputFileName + ".shape" + extension;
					} else {
						outputFilePath = outputFilename;
					}
					// This must come before the save below; otherwise the shape file would be
					// rendered in the hex mode left over from the previous save.
					gisController.setRenderAsShape(true);
					try {
						gisController.getFrame().saveMapToPNG(outputFilePath, height, width, Float.MAX_VALUE, 0.0f, 0.0f);
					} catch (IOException e) {
						e.printStackTrace();
						success = false;
					}
				}
			} else {
				try {
					if(renderAsOverlapping) {
						// Overlapping-polygon rendering and the node size settings apply only to
						// the plain map branch and are set before the single save.
						gisController.setRenderAsOverlappingPolygon(true);
						//fixed node size for the overlapping polygons
						gisController.setMaximumNodeSize(10);
						gisController.setMinimumNodeSize(10);
					}
					gisController.getFrame().saveMapToPNG(outputFilename, height, width, Float.MAX_VALUE, 0.0f, 0.0f);
				} catch (IOException e) {
					e.printStackTrace();
					success = false;
				}
			}
		}
		
		public boolean isSuccess() {
			return success;
		}
		public void setSuccess(boolean success) {
			this.success = success;
		}
	}

	public static void main(String args[]) {
		MetaMatrix metaMatrix = new MetaMatrix();
		try {
			MetaMatrix tempMatrix = MetaMatrixFactory.readFile("C:\\Users\\sampleuser\\Desktop\\CTI - Data\\FICTA-E.xml");
			try {
				Graph g = tempMatrix.getGraph("People X Location");
				metaMatrix.createNodeset(g.getSourceNodeClass(), "Agent");
				metaMatrix.createNodeset(g.getTargetNodeClass(), "Location");
				metaMatrix.createGraph(g, null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			int size = 5000;
			// The time in milliseconds is added to the file name so that repeated runs do not
			// overwrite earlier images. Height and width are both 5000 pixels.
			createGeoSpatialOverlappingPolyMap(metaMatrix, size, size, "C:\\Users\\sampleuser\\Documents\\Ora Screenshots\\testgen" + System.currentTimeMillis() + ".png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
