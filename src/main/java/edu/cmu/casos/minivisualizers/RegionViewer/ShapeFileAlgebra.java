package edu.cmu.casos.minivisualizers.RegionViewer;

import com.bbn.openmap.omGraphics.DrawingAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.plugin.esri.EsriLayer;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import edu.cmu.casos.gis.util.GeometryUtilities;
import edu.cmu.casos.util.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import org.geotools.data.DataUtilities;
import org.geotools.data.DefaultTransaction;
import org.geotools.data.FeatureStore;
import org.geotools.data.FileDataStoreFactorySpi;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.indexed.IndexedShapefileDataStoreFactory;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureType;
import org.geotools.feature.IllegalAttributeException;

/**
 * Extraction and spatial manipulations of shapefiles.
 * 
 *
 */
public class ShapeFileAlgebra {

	
	
	/**
	 * Merges the geometries of several shapefiles into one new indexed shapefile named exportURI
	 * plus ".shp"; each feature carries the path of its source file as its label. Returns true once
	 * the features are committed; a failed add or commit is rolled back and false is returned.
	 */
	public static boolean saveAsSingleShapefile(String[] shapefilePaths, String exportURI) throws Exception {
		boolean result = false;
		
		FileDataStoreFactorySpi factory = new IndexedShapefileDataStoreFactory();
		 ShapefileDataStore newDataStore = null;

		 //create new datastore
		 newDataStore = (ShapefileDataStore) factory.createNewDataStore( Collections.singletonMap( "shapefile url", new URL(exportURI + ".shp") ) );
		 //create the schema for the new shape file
		 FeatureType featureType = DataUtilities.createType( exportURI, "*geom:Geometry,Label:String,");
		 // The schema must exist before the type name can be read back from the store and features
		 // added to it.
		 newDataStore.createSchema(featureType);		
		 FeatureCollection featureCollection = 
          exportShapefilePolygonFeatures(shapefilePaths, featureType);
		//get feature source from the new datastore
		 String typeName = newDataStore.getTypeNames()[0];
		 DefaultTransaction transaction = new DefaultTransaction();
		 FeatureStore featureSource = null;
		 
		 featureSource = (FeatureStore)newDataStore.getFeatureSource(typeName);
		 // All features go through one transaction, so either the whole collection is committed or
		 // it is rolled back.
		 featureSource.setTransaction(transaction);
		 
		 try {

			featureSource.addFeatures(featureCollection);
			transaction.commit();
			transaction.close();
			result = true;

			} catch (Exception problem) {
			   try {
				transaction.rollback();
				transaction.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		
		return result;
	}
	
	// collects the geometries of all shapefiles, each labelled with its source path
	private static FeatureCollection exportShapefilePolygonFeatures(String[] shapefilePaths, FeatureType type) throws Exception {
		FeatureCollection collection = FeatureCollections.newCollection();
        try {

			GeometryFactory g = new GeometryFactory(); 			
			String shpName;				
			ArrayList<Geometry> features;
			for (String shapefilePath : shapefilePaths) {
			      
            shpName = shapefilePath;
            
            // construct absolute path
            URL urlSHP = new File(shpName).toURI().toURL();

            // extract shapefile geometries
            features = GeometryUtilities.createGeometryListFromShapefile(urlSHP);
            
            // add each geometry as a feature labelled with its shapefile path
            for (Geometry feature : features) {
			   // Values follow the schema order: geometry first, then the label string.
			   Object[] attribValSet = {feature, shapefilePath};
			   collection.add(type.create(attribValSet));
            }
			}
            return collection;
			} catch (IllegalAttributeException e) {
				e.printStackTrace();
				// A null return here reaches addFeatures in the caller, where the resulting
				// exception is caught and rolled back.
				return null;
			}		
			
	}	

	/**
	 * Get all map layers of a directory.
	 * 
	 * @param directory
	 * @return
	 */
	public static CustomEsriLayer[] loadShapefiles(String directory) {
		
		// list returns null when the directory does not exist or cannot be read, so the length
		// read below would throw.
		String[] fileList = new File(directory).list( 
			     new FilenameFilter() {
			        public boolean accept(File dir, String name) {
			        	return name.endsWith(".shp");}});
		
		CustomEsriLayer[] result = new CustomEsriLayer[fileList.length];
		System.out.println(fileList.length);
		for (int i=0; i< fileList.length; i++){
			try {
				String fileName = fileList[i];
				// Strips the four-character ".shp" suffix, e.g. "roads.shp" gives "roads"; the
				// layer adds its own extensions back.
				String fileNameShort = fileList[i].substring(0,fileName.length()-4);
				String filePath = directory + System.getProperty("file.separator") + fileNameShort;
				result[i] = new CustomEsriLayer(filePath);
			} catch (MalformedURLException e) {
				// A failed layer leaves a null slot in the result, so the array always has one
				// entry per ".shp" file.
				e.printStackTrace();
			}
		}
		return result;
	}
		/**
		 * Get the paths, without extension, of all shapefiles of a directory.
		 * 
		 * @param directory
		 * @return
		 */
		public static String[] getShapefilesURI(String directory) {
		String[] fileList = new File(directory).list( 
			     new FilenameFilter() {
			        public boolean accept(File dir, String name) {
			        	return name.endsWith(".shp");}});
		
		String[] result = new String[fileList.length];
		for (int i=0; i< fileList.length; i++){
				String fileName = fileList[i];
				// Same ".shp" stripping as in loadShapefiles; the returned paths have no
				// extension.
				String fileNameShort = fileList[i].substring(0,fileName.length()-4);
				String filePath = directory + System.getProperty("file.separator") + fileNameShort;
				result[i] = filePath;
			}
		return result;
	}
	/**
	 * Simple test demo
	 * 
	 * @param argv
	 */
	public static void main(String argv[]) {
		String dir = "C:\\Users\\exampleuser\\Desktop\\CTI - Projects\\FAA\\atc_sector_shapefiles\\Low";
		String[] layers = getShapefilesURI(dir);
		System.out.println("Loaded " + layers.length + " layers.");
		try {
			saveAsSingleShapefile(layers,
			"file://C:\\Users\\exampleuser\\Desktop\\CTI - Projects\\FAA\\atc_sector_shapefiles\\lowComposite");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
private static class CustomEsriLayer extends EsriLayer {

	private static final long serialVersionUID = -7187453469032526426L;

	public CustomEsriLayer(String shapefileName) throws MalformedURLException {
		// String nameString, String dbfName, String shapeName, String shxName, DrawingAttributes da
		
		
		super("name", FileUtils.getPathNoExtension(shapefileName)+".dbf", FileUtils.getPathNoExtension(shapefileName)+".shp", FileUtils.getPathNoExtension(shapefileName)+".shx", DrawingAttributes.DEFAULT);
		
		
	}
	

	@Override
	public String getToolTipTextFor(OMGraphic marker) {
		// Separator placed after both the column name and the value; its length of three is what
		// the final substring cuts off.
		String concatLabel = ";';";

		// get marker index in markers list by reference
		int graphicListIndex = this.getList().indexOf(marker);

		int attributeCount = _model.getColumnCount();
		String toolTipText = "";

		// create two-column label
		 String subLabel;
		 for (int i=0; i<attributeCount; i++){
			 subLabel = _model.getColumnName(i); 
			 if (graphicListIndex<0) {
					System.out.println("asfasdf");
				}

			 // Empty or blank fields are skipped, so only columns with a value appear in the
			 // tooltip.
			 String fieldTxt = _model.getValueAt(graphicListIndex, i).toString().trim();
			 if (fieldTxt==null || fieldTxt.equalsIgnoreCase("")) continue;
			 toolTipText = toolTipText.concat(subLabel+concatLabel+fieldTxt+concatLabel);
		 }
		if (toolTipText.isEmpty()) return toolTipText;
		// Drops the trailing three-character separator left after the last value.
		return toolTipText.substring(0, toolTipText.length()-3);
	}
	}

	
}
