/*
 * Renders a global heat map as procedurally generated tile images for a WorldWind tiled image
 * layer, coloring each pixel from an intensity that subclasses compute for a longitude and
 * latitude. Tile geometry and the cache location come from one shared parameter set. clearData
 * wipes that on-disk cache and expires the tiles so they are regenerated. Node values come from
 * the controller's location network, as either each location's size or an aggregated property
 * chosen through the target setters.
 */
package edu.cmu.casos.gis.wwj;

import com.vividsolutions.jts.geom.Envelope;

import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.model.LocationNetwork;
import edu.cmu.casos.gis.model.MetaLocation;
import edu.cmu.casos.gis.util.Aggregator;
import edu.cmu.casos.gui.controls.color.ColorDistribution;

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

    protected double bufferSize = 1.0;
    /**
     * Divisor applied to intensity before it is mapped to a hue; with the default 4.0, an
     * intensity of 2 gives a spectrum position of 0.5.
     */
    protected double colorSensitivity = 4.0;
    public final static LevelSet PARAMS = makeLevels();
    public final static String DATA_CACHE_DIR = "Tests/ProceduralTests";
    protected String targetProperty = null;
    protected boolean isMeasure = false;
    protected boolean isProperty = false;
    protected Aggregator.Type aggregatorType = Aggregator.Type.Sum;
    protected GISController gisController;
    /**
     * Updated by findMaxValue and resetMaxValue, and printed while tiles are drawn.
     */
    private double maxIntensity = 1;

    public HeatmapLayer(GISController gisController) {
        super(makeLevels());
        this.gisController = gisController;

        this.setValue(AVKey.CONSTRUCTION_PARAMETERS, getConstructionParams());
        this.setUseTransparentTextures(true);

        // Every instance uses the same cache name, so constructing one also deletes tiles cached
        // by any other heat map layer.
        this.clearData();
    }

    protected LocationNetwork getLocationNetwork() {
        return this.gisController.getLocationNetwork();
    }

    /**
     * Clears all relevant data
     */
    @Override
    public void clearData() {
        // The layer is disabled while its cache directory is deleted. It is re-enabled only after
        // the delete succeeds and the expiry time is moved to now, which marks existing tiles
        // stale; if the delete throws, the layer stays disabled.
        setEnabled(false);

        String cacheRoot = WorldWind.getDataFileStore().
                getWriteLocation().getAbsolutePath();
        String cacheName = cacheRoot + "/" + DATA_CACHE_DIR;
        File cache = new File(cacheName);
        try {
            FileUtils.deleteDirectory(cache);
            setExpiryTime(System.currentTimeMillis());
            setEnabled(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    protected static AVList getConstructionParams()
    {
        AVList params = new AVListImpl();

        params.setValue(AVKey.TILE_WIDTH, 128);
        params.setValue(AVKey.TILE_HEIGHT, 128);
        // This cache name matches the directory that clearData deletes, which is how it reaches
        // the generated tiles.
        params.setValue(AVKey.DATA_CACHE_NAME, HeatmapLayer.DATA_CACHE_DIR);
        params.setValue(AVKey.DATASET_NAME, "*");
        params.setValue(AVKey.FORMAT_SUFFIX, ".png");
        params.setValue(AVKey.NUM_LEVELS, 10);
        params.setValue(AVKey.NUM_EMPTY_LEVELS, 0);
        // Level-zero tiles span 36 degrees each way, so the full sphere starts as 5 rows by 10
        // columns of 128-pixel tiles.
        params.setValue(AVKey.LEVEL_ZERO_TILE_DELTA, new LatLon(Angle.fromDegrees(36), Angle.fromDegrees(36)));
        params.setValue(AVKey.SECTOR, Sector.FULL_SPHERE);
        params.setValue(AVKey.SERVICE, "http://worldwind21.arc.nasa.gov/geoserver/wms");

        return params;
    }

    protected static LevelSet makeLevels()
    {
        // Builds the levels from the same parameters the constructor stores, so tile layout and
        // cache settings agree.
        AVList params = getConstructionParams();
        return new LevelSet(params);
    }

    protected double getNodeValue(MetaLocation location, String targetProperty) {
        double value;
        // A null or empty property falls back to the location's size; otherwise the property is
        // aggregated with the current aggregatorType, which is Sum by default.
        if (targetProperty == null || targetProperty.isEmpty())
            value = location.getSize();
        else
            value = location.getProperty(targetProperty, aggregatorType);
        return value;
    }

    protected double getNodeValue(MetaLocation location) {
        return getNodeValue(location, this.targetProperty);

    }

    public double findMaxValue(String targetProperty) {
        // Starting from negative infinity lets an all-negative maximum be found, but with no
        // locations the stored maximum is negative infinity.
        double maxValue = Double.NEGATIVE_INFINITY;
        for (MetaLocation location : this.getLocationNetwork().getLocations()) {
            double value = getNodeValue(location, targetProperty);
            maxValue = Math.max(maxValue, value);
        }

        this.maxIntensity = maxValue;
        System.out.println("Max Intensity: " + maxValue);
        return maxValue;
    }
    // Samples the intensity over the network bounds in 0.01 degree steps, which is expensive
    protected double resetMaxValue() {
        Envelope bounds = this.getLocationNetwork().getBounds();

        double maxValue = 0.0;
        // Go through the bounds in order to find the max value of the intensity
        for (double lat=bounds.getMinY(); lat < bounds.getMaxY(); lat+=0.01) {
            for (double lon=bounds.getMinX(); lon < bounds.getMaxX(); lon+=0.01) {
                double value = getIntensity(lon, lat);
                maxValue = Math.max(maxValue, value);
            }
        }
        this.maxIntensity = maxValue;
        System.out.println("Max Intensity: " + maxValue);
        return maxValue;
    }

    @Override
    protected BufferedImage createTileImage(TextureTile tile, BufferedImage image) {
        int levelWidth = tile.getLevel().getTileWidth();
        int levelHeight = tile.getLevel().getTileHeight();

        Graphics2D g = image.createGraphics();

        // If there is a reference to a globe then tile the texture, otherwise just test it
        if (this.wwd != null)
        {
            this.wwd.getModel().getGlobe();

            // Gives the pixel size in degrees: a 36 degree level-zero tile over 128 pixels gives
            // 0.28125 degrees per pixel.
            double deltaLat = tile.getSector().getDeltaLatDegrees() / levelHeight;
            double deltaLon = tile.getSector().getDeltaLonDegrees() / levelWidth;

            for (int col = 0; col < levelWidth; col++) {

                // Each sample is taken at the pixel center, half a step in from the edge; for
                // column 0 of a level-zero tile that is the minimum longitude plus 0.140625
                // degrees.
                double lon = tile.getSector().getMinLongitude().getDegrees() + col * deltaLon + deltaLon / 2;
                for (int row = 0; row < levelHeight; row++) {

                    // Rows count down from the sector's maximum latitude because image row 0 is
                    // the top of the tile.
                    double lat = tile.getSector().getMaxLatitude().getDegrees() - row * deltaLat - deltaLat / 2;

                    double intensity = getIntensity(lon, lat);

                    if (intensity > 0) {
                        System.out.println("intensity: " + intensity + ", adjusted: " +
                                (float)(intensity / this.colorSensitivity) +
                                ", max: " + this.maxIntensity + ", sensitivity: " + this.colorSensitivity);
                    }

                    // Intensity divided by colorSensitivity picks a hue between blue and red,
                    // drawn at full saturation and brightness, so a zero-intensity pixel is still
                    // colored.
                    image.setRGB(col, row,
                            Color.HSBtoRGB(ColorDistribution.getHueFromSpectrum(
                                    (float)(intensity / this.colorSensitivity), Color.BLUE, Color.RED),
                                    1.0f, 1.0f));

                }
            }
        }
        else
        {
            g.setPaint(Color.WHITE);
            g.fillRect(0, 0, levelWidth, levelHeight);

            g.setPaint(Color.RED);
            g.drawLine(0, 0, levelWidth, levelHeight);
            g.drawLine(0, levelHeight, levelWidth, 0);
        }

        assert(image !=null);
        return image;
    }
    /**
     * Calculates the intensity
     * @param lon longitude
     * @param lat latitude
     * @return the intensity at a latitude longitude position
     */
    protected abstract double getIntensity(double lon, double lat);

    /* Getters and Setters */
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
        return  targetProperty;
    }

    public void setTargetMeasure(String measure) {
        // Measures and properties share targetProperty, so getNodeValue looks both up the same
        // way; the two flags record which kind was chosen.
        this.targetProperty = measure;
        this.isProperty = false;
        this.isMeasure = true;
    }

    public void setTargetProperty(String property) {
        this.targetProperty = property;
        this.isProperty = true;
        this.isMeasure = false;
    }

    public void showNodeIntensity() {
        // Clearing the target makes getNodeValue fall back to each location's size.
        this.targetProperty = null;
    }

    public Aggregator.Type getAggregratorType() {
        return this.aggregatorType;
    }

    /**
     * Sets the aggregator type used for property values
     * @param type - the aggregator type to use
     */
    public void setAggregratorType(Aggregator.Type type) {
        System.out.println("setting aggregator type: " + type.name());
        this.aggregatorType = type;
    }
}
