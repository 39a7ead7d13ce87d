package edu.cmu.casos.gis.wwj;

import com.jogamp.opengl.util.awt.AWTGLReadBufferUtil;

import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.event.RenderingEvent;
import gov.nasa.worldwind.event.RenderingListener;
import gov.nasa.worldwind.util.WWIO;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.media.opengl.GLAutoDrawable;

/**
 * Saves the next frame the WorldWind window draws to a file named by the caller, without asking
 * for one as the WorldWind screenshot action does.
 */
public class ScreenshotCustomAction implements RenderingListener {

    private final WorldWindow wwd;
    private File snapFile;

    public ScreenshotCustomAction(WorldWindow wwd) {
        this.wwd = wwd;
    }

    /**
     * Names the image file and asks for a redraw; the frame is written once it is drawn. The
     * suffix of the file name gives the image format.
     */
    public void setFile(String filename) throws IOException {
        File file = new File(filename);
        // Creating the file here makes a bad path fail in setFile, with an exception to the
        // caller. Failures inside the rendering callback are only printed.
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("Cannot create " + filename);
        }
        this.snapFile = file;
        // Removing first keeps a single registration when setFile is called again before a frame
        // is drawn.
        this.wwd.removeRenderingListener(this);
        this.wwd.addRenderingListener(this);
        this.wwd.redraw();
    }

    public void stageChanged(RenderingEvent event) {
        // Acts only after the buffer swap, when the frame is complete. It also acts only while a
        // file is pending.
        if (event.getSource() instanceof GLAutoDrawable && event.getStage().equals(RenderingEvent.AFTER_BUFFER_SWAP)
                && this.snapFile != null) {
            try {
                GLAutoDrawable glad = (GLAutoDrawable) event.getSource();
                AWTGLReadBufferUtil readBufferUtil = new AWTGLReadBufferUtil(glad.getGLProfile(), false);
                // true flips the rows into AWT order, top row first.
                BufferedImage image = readBufferUtil.readPixelsToBufferedImage(glad.getGL(), true);
                ImageIO.write(image, WWIO.getSuffix(this.snapFile.getPath()), this.snapFile);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on failure too, so one request writes at most one frame, and the listener
                // is removed.
                this.snapFile = null;
                this.wwd.removeRenderingListener(this);
            }
        }
    }
}
