/*
 * Procedurally paints heatmap tiles for a World Wind tiled image layer. For each pixel, the
 * subclass's getIntensity is asked for a value at the pixel center, which is divided by
 * colorSensitivity and mapped to a blue-to-red hue. The fields bufferSize, targetProperty and
 * aggregatorType are read by subclasses while computing intensity, so setters only affect tiles
 * drawn afterwards. clearData deletes the on-disk tile cache and marks existing tiles expired so
 * they are regenerated.
 */
package edu.cmu.casos.gis.wwj;

import com.vividsolutions.jts.geom.Envelope;

import edu.cmu.casos.Utils.ColorDistribution.ColorDistribution;
import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.model.LocationNetwork;
import edu.cmu.casos.gis.model.MetaLocation;
import edu.cmu.casos.gis.util.Aggregator;

import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.avlist.AVKey;
import gov.nasa.worldwind.avlist.AVList;
import gov.nasa.worldwind.avlist.AVListImpl;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.layers.TextureTile;
import gov.nasa.worldwind.util.LevelSet;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public abstract class HeatmapLayer extends ProceduralTiledImageLayer {

    /**
     * Subclasses use this as the search radius around a sample point.
     */
    protected double bufferSize = 1;
    /**
     * Intensities are divided by this before hue mapping, so an intensity equal to it gives an
     * adjusted value of 1.
     */
    protected double colorSensitivity = 4;
    public static final LevelSet PARAMS = makeLevels();
    public static final String DATA_CACHE_DIR = "Tests/ProceduralTests";

    /**
     * Null or empty makes getNodeValue fall back to node size.
     */
    protected String targetProperty = null;
    protected boolean isMeasure = false;
    protected boolean isProperty = false;
    protected Aggregator.Type aggregatorType = Aggregator.Type.Sum;

    protected GISController gisController;
    private double maxIntensity = 1;

    /**
     * The superclass needs a LevelSet before the instance exists, so it is built by a static
     * helper from the same parameters set just below.
     */
    public HeatmapLayer(GISController gisController) {
        super(makeLevels());
        this.gisController = gisController;
        this.setValue(AVKey.CONSTRUCTION_PARAMETERS, getConstructionParams());
        this.setUseTransparentTextures(true);
        this.clearData();
    }

    protected LocationNetwork getLocationNetwork() {
        return gisController.getLocationNetwork();
    }

    @Override
    public void clearData() {
        // The layer is disabled while the cache directory is deleted. It is re-enabled only if the
        // delete succeeds, so on an IOException it stays disabled.
        this.setEnabled(false);
        //clear wwCache
        String dirname =
                WorldWind.getDataFileStore().getWriteLocation().getAbsolutePath() +
                        "/" + DATA_CACHE_DIR;

        File tiledir = new File(dirname);

        try {
            FileUtils.deleteDirectory(tiledir);
            // Stamping the expiry with the current time marks previously loaded tiles stale.
            this.setExpiryTime(System.currentTimeMillis());
            this.setEnabled(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * These are 128×128 PNG tiles over 10 levels covering the full sphere. Level-zero tiles span
     * 36°, so level zero has 180/36 = 5 rows by 360/36 = 10 columns.
     */
    protected static AVList getConstructionParams() {
        AVList params = new AVListImpl();

        params.setValue(AVKey.TILE_WIDTH, 128);
        params.setValue(AVKey.TILE_HEIGHT, 128);
        params.setValue(AVKey.DATA_CACHE_NAME, DATA_CACHE_DIR);
        params.setValue(AVKey.DATASET_NAME, "*");
        params.setValue(AVKey.FORMAT_SUFFIX, ".png");
        params.setValue(AVKey.NUM_LEVELS, 10);
        params.setValue(AVKey.NUM_EMPTY_LEVELS, 0);
        params.setValue(AVKey.LEVEL_ZERO_TILE_DELTA, new LatLon(Angle.fromDegrees(36d), Angle.fromDegrees(36d)));
        params.setValue(AVKey.SECTOR, Sector.FULL_SPHERE);
        params.setValue(AVKey.SERVICE, "http://worldwind21.arc.nasa.gov/geoserver/wms");

        return params;
    }

    protected static LevelSet makeLevels() {
        return new LevelSet(HeatmapLayer.getConstructionParams());
    }

    /**
     * A non-empty target is read as a node property combined with the current aggregatorType.
     */
    protected double getNodeValue(MetaLocation node, String target) {
        double value = 0;

        if (target == null || target.isEmpty()) {
            value = node.getSize();
        } else {
            value = node.getProperty(target, aggregatorType);
        }

        return value;
    }

    protected double getNodeValue(MetaLocation node) {
        return this.getNodeValue(node, targetProperty);
    }

    /**
     * Every location is scanned. With no locations, the result stays negative infinity and is
     * stored as the maximum.
     */
    public double findMaxValue(String propertyId) {
        double maxValue = Double.NEGATIVE_INFINITY;

        for (MetaLocation node : getLocationNetwork().getLocations()) {
            double value = this.getNodeValue(node, propertyId);
            maxValue = Math.max(maxValue, value);
        }

        maxIntensity = maxValue;
        System.out.println("Max Intensity: " + maxValue);
        return maxValue;
    }

    /**
     * The intensity is sampled on a 0.01° grid across the network bounds. A 1°×1° bounding box
     * costs 100 × 100 = 10,000 getIntensity calls. Since maxValue starts at 0, the result is never
     * negative.
     */
    protected double resetMaxValue() {
        Envelope bounds = getLocationNetwork().getBounds();
        double stepSize = 0.01;
        double maxValue = 0;

        for (double latitude = bounds.getMinY(); latitude < bounds.getMaxY(); latitude += stepSize) {
            for (double longitude = bounds.getMinX(); longitude < bounds.getMaxX(); longitude += stepSize) {
                maxValue = Math.max(maxValue, this.getIntensity(longitude, latitude));
            }
        }

        maxIntensity = maxValue;
        System.out.println("Max Intensity: " + maxValue);
        return maxValue;
    }


    @Override
    protected BufferedImage createTileImage(final TextureTile tile, BufferedImage image) {
        int tileWidth = tile.getLevel().getTileWidth();
        int tileHeight = tile.getLevel().getTileHeight();

        Graphics2D g = image.createGraphics();

        if (this.wwd != null) {
            this.wwd.getModel().getGlobe();

            // These are degrees per pixel. A level-zero tile is 36° / 128 = 0.28125° per pixel.
            double deltaLat = tile.getSector().getDeltaLatDegrees() / tileHeight;
            double deltaLon = tile.getSector().getDeltaLonDegrees() / tileWidth;

            // Sample the intensity at the center of each pixel and map it to a blue-to-red hue
            for (int i = 0; i < tileWidth; i++) {
                // This is the longitude at the center of column i, minLon + deltaLon·(i + 0.5).
                double longitude = tile.getSector().getMinLongitude().degrees + deltaLon * i + deltaLon / 2;

                for (int j = 0; j < tileHeight; j++) {

                    // Rows count down from the tile's top edge, so latitude decreases as j grows.
                    double latitude = tile.getSector().getMaxLatitude().degrees - deltaLat * j - deltaLat / 2;

                    double intensity = getIntensity(longitude, latitude);
                    if (intensity > 0) {
                        System.out.println("intensity: " + intensity + ", adjusted: " + (float) (intensity / colorSensitivity) + ", max: " + maxIntensity + ", sensitivity: " + colorSensitivity);
                    }

                    // For example, an intensity of 2 with a sensitivity of 4 gives 0.5.
                    float adjustedIntensity = (float) (intensity / colorSensitivity);
                    float hue = ColorDistribution.getHueFromSpectrum(adjustedIntensity, Color.BLUE, Color.RED);
                    // Full saturation and brightness are used, and HSBtoRGB sets the alpha byte to
                    // 0xff, so every painted pixel is opaque.
                    int rgba = Color.HSBtoRGB(hue, 1, 1);
                    image.setRGB(i, j, rgba);

                }
            }
        }
        else {
            // Without a window, the tile is drawn white with a red X.
            g.setPaint(Color.WHITE);
            g.fillRect(0, 0, tileWidth, tileHeight);
            g.setPaint(Color.RED);
            g.drawLine(0, 0, tileWidth, tileHeight);
            g.drawLine(0, tileHeight, tileWidth, 0);
        }

        // Return the image.
        assert image != null;
        return image;
    }

    protected abstract double getIntensity(double lon, double lat);

    public double getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(double bufferSize) {
        System.out.println("new buffer size: " + bufferSize);
        this.bufferSize = bufferSize;
    }

    public double getColorSensitivity() {
        return colorSensitivity;
    }

    public void setColorSensitivity(double colorSensitivity) {
        System.out.println("new color sensitiviy: " + colorSensitivity);
        this.colorSensitivity = colorSensitivity;
    }

    public String getTargetProperty() {
        return this.targetProperty;
    }

    /**
     * The measure id is stored in targetProperty, so getNodeValue treats it the same as a
     * property. Only the flags differ.
     */
    public void setTargetMeasure(String measureId) {
        this.targetProperty = measureId;
        isProperty = false;
        isMeasure = true;
    }

    public void setTargetProperty(String propertyId) {
        this.targetProperty = propertyId;
        isProperty = true;
        isMeasure = false;
    }

    /**
     * Clearing the target makes intensities use node sizes.
     */
    public void showNodeIntensity() {
        this.targetProperty = null;
    }

    public Aggregator.Type getAggregratorType() {
        return this.aggregatorType;
    }

    /**
     * This changes how getNodeValue combines property values on subsequent tiles.
     */
    public void setAggregratorType(Aggregator.Type type) {
        System.out.println("setting aggregator type: " + type.name());
        this.aggregatorType = type;
    }

}
