package edu.cmu.casos.gis.wwj;

import edu.cmu.casos.gis.model.LocationNetwork;
import edu.cmu.casos.gis.model.MetaLocation;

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
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

/**
 * A Layer with procedurally-generated imagery that represents a simple little software
 * example.
 */
public class UniformWindowsHeatmap extends ProceduralTiledImageLayer
{

    String targetAttribute = null;
    LocationNetwork locationNetwork;

    /**
     * Declared as a float literal but stored as a double; the value is exactly 1.0.
     */
    public static final double WINDOW_SIZE = 1.0f;

    public UniformWindowsHeatmap(LocationNetwork locationNetwork) {
        super(UniformWindowsHeatmap.makeLevels());

        this.locationNetwork = locationNetwork;

        setUseTransparentTextures(true);

        // Deletes the tile directory shared with HeatmapLayer.
        clearData();
    }

    /** Shared level set. */
    public static final LevelSet PARAMS = makeLevels();

    /** Name of the data cache directory. */
    public static final String DATA_CACHE_DIR = "Tests/ProceduralTests";

    /** Create the LevelSet. */
    private static LevelSet makeLevels()
    {
        // Reuses the shared set once PARAMS has been assigned, so later instances share one
        // LevelSet.
        if (PARAMS != null) return PARAMS;

        AVList params = new AVListImpl();

        params.setValue(AVKey.TILE_WIDTH, 128);
        params.setValue(AVKey.TILE_HEIGHT, 128);
        params.setValue(AVKey.DATA_CACHE_NAME, DATA_CACHE_DIR);
        params.setValue(AVKey.SERVICE, "*");
        params.setValue(AVKey.DATASET_NAME, "*");
        params.setValue(AVKey.FORMAT_SUFFIX, ".png");
        params.setValue(AVKey.NUM_LEVELS, 10);
        params.setValue(AVKey.NUM_EMPTY_LEVELS, 0);
        params.setValue(AVKey.LEVEL_ZERO_TILE_DELTA, new LatLon(Angle.fromDegrees(36), Angle.fromDegrees(36)));
        params.setValue(AVKey.SECTOR, Sector.FULL_SPHERE);

        return new LevelSet(params);
    }

    @Override
    public void clearData() {
        // Remove any existing tiles.

        String dataFileCache = WorldWind.getDataFileStore().getWriteLocation().getAbsolutePath();
        String tilePath = dataFileCache + "/" + DATA_CACHE_DIR;
        File tileFile = new File(tilePath);

        System.out.println(tilePath + " exists? " + tileFile.exists());

        // try deleteing file/dir contents
        try {
            FileUtils.deleteDirectory(tileFile);
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected BufferedImage createTileImage(TextureTile tile, BufferedImage image) {
        int width = tile.getLevel().getTileWidth();
        int height = tile.getLevel().getTileHeight();

        Graphics2D g = image.createGraphics();

        // Use X as the current longitude, and Y as the current latitude.
        double x, y;

        if (wwd != null)
        {
            wwd.getModel().getGlobe();

            // Compute the change in latitude and longitude between each pixel center
            double dy = tile.getSector().getDeltaLatDegrees() / height;
            double dx = tile.getSector().getDeltaLonDegrees() / width;

            double windowBufferSize = WINDOW_SIZE;

            for (int px = 0; px < width; px++) {

                // Set the longitude to the center of the pixel but constrain it within the tile's dimensions.
                // We don't want to compute a location longitude that is outside the tile's dimension and therefore
                // not within its Sector.
                x = tile.getSector().getMinLongitude().degrees + px * dx + dx / 2;

                for (int py = 0; py < height; py++) {

                    // Set the latitude to the center of the pixel but constrain it within the tile's dimensions as
                    // well.
                    y = tile.getSector().getMaxLatitude().degrees - py * dy - dy / 2;

                    // Compute the value at x, y.
                    //get locations within some simple distance of point
                    ArrayList<MetaLocation> locations = locationNetwork.getLocationsContainedBy(x, y, windowBufferSize);
                    if(locations.size() > 0) {
                        System.out.println(px + ", " + py + ", value: " + locations.size());
                    }
                    // Hue is count / 4 wrapped by % 1, so counts 0 and 4 give the same colour; for
                    // example, 1 location gives hue 0.25.
                    int rgb = Color.HSBtoRGB(1f * (float) (locations.size() / (windowBufferSize * 2 * 2)) % 1f , 1, 1);

                    // Draw the value using the color computed above. We use the iteration
                    // indexes to conveniently assign pixels to the image.
                    image.setRGB(px, py, rgb);
                }
            }
            System.out.println("created image");
        }
        else
        {
            g.setPaint(Color.WHITE);
            g.fillRect(0, 0, width, height);
            g.setPaint(Color.RED);
            g.drawLine(0, 0, width, height);
            g.drawLine(0, height, width, 0);
        }
        return image;
    }

    @Override
    public String toString()
    {
        return "Procedural Test Layer";
    }
}
