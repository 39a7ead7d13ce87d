package edu.cmu.casos.gis.wwj;

import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.avlist.AVKey;
import gov.nasa.worldwind.layers.BasicTiledImageLayer;
import gov.nasa.worldwind.layers.TextureTile;
import gov.nasa.worldwind.util.LevelSet;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Tiled image layer whose tiles are drawn by the layer itself instead of being downloaded: a
 * missing tile is drawn by createTileImage and written to the data file store, from where the
 * layer loads it like any cached tile.
 */
public abstract class ProceduralTiledImageLayer extends BasicTiledImageLayer {

    /**
     * The window the layer is shown in; subclasses draw a test pattern while it is null.
     */
    protected WorldWindow wwd;

    public ProceduralTiledImageLayer(LevelSet levelSet) {
        super(levelSet);
    }

    public void setWwd(WorldWindow wwd) {
        this.wwd = wwd;
    }

    /**
     * Removes the tiles drawn so far, so they are drawn again.
     */
    public abstract void clearData();

    /**
     * Draws the tile into the given image, sized to the tile, and returns it.
     */
    protected abstract BufferedImage createTileImage(TextureTile tile, BufferedImage image);

    /**
     * Used in place of a download. The tile is drawn here and written where the layer looks for
     * cached tiles.
     */
    @Override
    protected void retrieveTexture(TextureTile tile, DownloadPostProcessor postProcessor) {
        // ARGB, so a tile can leave parts transparent and let the layers below show.
        BufferedImage image = new BufferedImage(tile.getLevel().getTileWidth(), tile.getLevel().getTileHeight(),
                BufferedImage.TYPE_INT_ARGB);
        image = createTileImage(tile, image);
        File file = WorldWind.getDataFileStore().newFile(tile.getPath());
        // With no image or no place in the file store, nothing is written and no redraw is
        // requested.
        if (image == null || file == null) {
            return;
        }
        try {
            // Always PNG, which keeps the alpha channel.
            ImageIO.write(image, "png", file);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // the layer is redrawn and then loads the tile from the file store
        firePropertyChange(AVKey.LAYER, null, this);
    }
}
