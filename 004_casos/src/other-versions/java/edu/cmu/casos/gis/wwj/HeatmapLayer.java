package edu.cmu.casos.gis.wwj;

import com.vividsolutions.jts.geom.Envelope;

import edu.cmu.casos.Utils.ColorDistribution.ColorDistribution;
import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.model.LocationNetwork;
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

/**
 * Abstract class for heatmaps that use what is essentially a convolution function to determine intensity.
 *
 * see {@link UniformWindowsHeatmap} or {@link GaussianIncidenceHeatmap}
 *
 */
public abstract class HeatmapLayer extends ProceduralTiledImageLayer {

    //size of window for parzen windows
    protected double bufferSize = 1.0d;
    //color sensitivity for generating spectrum
    protected double colorSensitivity = 4.0d;

    /**
     * Built once per class; every instance still builds its own LevelSet in the constructor.
     */
    public static final LevelSet PARAMS = makeLevels();
    /**
     * UniformWindowsHeatmap uses the same cache directory, so clearing either layer deletes the
     * other's tiles.
     */
    public static final String DATA_CACHE_DIR = "Tests/ProceduralTests";

    protected LocationNetwork getLocationNetwork() {
        return gisController.getLocationNetwork();
    }

    protected String targetProperty = null;
    protected boolean isMeasure = false;
    protected boolean isProperty = false;
    protected Aggregator.Type aggregatorType = Aggregator.Type.Sum;

    protected GISController gisController;

    public HeatmapLayer(GISController gisController) {
        // makeLevels() is static, since super() must run before any instance fields are set.
        super(HeatmapLayer.makeLevels());
        this.gisController = gisController;

        setValue(AVKey.CONSTRUCTION_PARAMETERS, getConstructionParams());
        setUseTransparentTextures(true);

        // Runs before subclass field initialisers finish, so overridden clearData or getIntensity
        // sees subclass fields at their defaults.
        clearData();
    }

    @Override
    public void clearData() {
        // The layer stays disabled if deleting the cached tiles fails, so stale tiles are not
        // shown.
        setEnabled(false);

        // Remove any existing tiles.
        String dataFileCache = WorldWind.getDataFileStore().getWriteLocation().getAbsolutePath();
        String tilePath = dataFileCache + "/" + DATA_CACHE_DIR;
        File tileFile = new File(tilePath);

        try {
            FileUtils.deleteDirectory(tileFile);
            setEnabled(true);
        } catch(IOException e) {
            e.printStackTrace();
        }

        // used for scaling the heatmap colors
        resetMaxValue();
        System.out.println("new network data bounds: " + getLocationNetwork().getBounds().toString());
    }

    /** Provide the construction parameters for any of the heatmap layers. */
    protected static AVList getConstructionParams()
    {
        AVList params = new AVListImpl();

        params.setValue(AVKey.TILE_WIDTH, 128);
        params.setValue(AVKey.TILE_HEIGHT, 128);
        params.setValue(AVKey.DATA_CACHE_NAME, DATA_CACHE_DIR);
        params.setValue(AVKey.DATASET_NAME, "*");
        params.setValue(AVKey.FORMAT_SUFFIX, ".png");
        params.setValue(AVKey.NUM_LEVELS, 10);
        params.setValue(AVKey.NUM_EMPTY_LEVELS, 0);
        // A 36-degree level-zero tile gives a 10 by 5 grid over the full sphere; each of the 10
        // levels halves the tile size.
        params.setValue(AVKey.LEVEL_ZERO_TILE_DELTA, new LatLon(Angle.fromDegrees(36), Angle.fromDegrees(36)));
        params.setValue(AVKey.SECTOR, Sector.FULL_SPHERE);
        params.setValue(AVKey.SERVICE, "http://worldwind21.arc.nasa.gov/geoserver/wms");

        return params;
    }

    /** Create the LevelSet. */
    protected static LevelSet makeLevels()
    {
        AVList params = HeatmapLayer.getConstructionParams();

        return new LevelSet(params);
    }

    private double maxIntensity = 1.0;
    protected double resetMaxValue() {
        Envelope bounds = getLocationNetwork().getBounds();
        double maxVal = 0;

        // Samples every 0.01 degrees over the network bounds; a 10 by 10 degree box takes
        // 1,000,000 getIntensity calls. Empty or degenerate bounds leave maxVal at 0.
        for(double y = bounds.getMinY(); y < bounds.getMaxY(); y+= .01) {
            for(double x = bounds.getMinX(); x < bounds.getMaxX(); x += .01) {
                double val = getIntensity(x, y);
                maxVal = Math.max(maxVal, val);
            }
        }

        // If the maximum is 0, keep a scale of 1 so pixel intensities below stay finite.
        maxIntensity = maxVal > 0 ? maxVal : 1.0;
        return maxVal;
    }

    @Override
    protected BufferedImage createTileImage(TextureTile tile, BufferedImage image) {
        int width = tile.getLevel().getTileWidth();
        int height = tile.getLevel().getTileHeight();

        Graphics2D g = image.createGraphics();

        // Use X as the current longitude, and Y as the current latitude.
        double x, y;

        if (this.wwd != null)
        {
            wwd.getModel().getGlobe();

            // Compute the change in latitude and longitude between each pixel center
            double dy = tile.getSector().getDeltaLatDegrees() / height;
            double dx = tile.getSector().getDeltaLonDegrees() / width;


            float intensityColor;
            for (int px = 0; px < width; px++)
            {
                // Set the longitude to the center of the pixel but constrain it within the tile's dimensions.
                // We don't want to compute a location longitude that is outside the tile's dimension and therefore
                // not within its Sector.
                x = tile.getSector().getMinLongitude().degrees + px * dx + dx / 2;

                for (int py = 0; py < height; py++)
                {
                    // Set the latitude to the center of the pixel but constrain it within the tile's dimensions as
                    // well.
                    y = tile.getSector().getMaxLatitude().degrees - py * dy - dy / 2;

                    // Compute the amount of red or blue to draw at the location.
                    intensityColor =(float) (getIntensity(x, y) / maxIntensity * colorSensitivity);

                    int rgb = Color.HSBtoRGB(ColorDistribution.getHueFromSpectrum(intensityColor, Color.BLUE, Color.RED), 1, 1);

                    // Draw the intensity value using the color computed above. We use the iteration
                    // indexes to conveniently assign pixels to the image.
                    image.setRGB(px, py, rgb);
                }
            }
        }
        else
        {
            g.setPaint(Color.WHITE);
            g.fillRect(0, 0, width, height);
            g.setPaint(Color.RED);
            g.drawLine(0, 0, width, height);
            g.drawLine(0, height, width, 0);
        }
        assert image != null;
        return image;
    }

    protected abstract double getIntensity(double x, double y);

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

    public String getTargetProperty() { return targetProperty; }

    public void setTargetMeasure(String targetProperty) {
        this.targetProperty = targetProperty;
        isProperty = false;
        isMeasure = true;
    }

    public void setTargetProperty(String targetProperty) {
        this.targetProperty = targetProperty;
        isProperty = true;
        isMeasure = false;
    }

    public void showNodeIntensity() {
        this.targetProperty = null;
    }

    public Aggregator.Type getAggregratorType() { return aggregatorType; }

    public void setAggregratorType(Aggregator.Type aggregatorType) {
        System.out.println("setting aggregator type: " + aggregatorType.name());
        this.aggregatorType = aggregatorType;
    }
}
