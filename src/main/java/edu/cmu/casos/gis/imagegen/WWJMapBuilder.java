/*
 * Produces a PNG screenshot of the location nodes from the latest snapshot of a dynamic
 * meta-network, drawn on a World Wind globe in a window. createGeoSpatialMap3D builds a matrix for
 * the last date and keeps only its location nodesets. It then queues setupWorldWind and
 * loadMetaNetwork on the Swing event thread. A separate thread waits 20 seconds, calls
 * takeScreenshot, waits 5 more seconds and calls killWorldWind. The canvas and frame fields are
 * shared by both threads and only setupWorldWind assigns them, so every later call relies on setup
 * having run first.
 */
package edu.cmu.casos.gis.imagegen;

import com.vividsolutions.jts.geom.Geometry;

import edu.cmu.casos.gis.util.GeometryUtilities;
import edu.cmu.casos.gis.wwj.ScreenshotCustomAction;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;

import gov.nasa.worldwind.BasicModel;
import gov.nasa.worldwind.View;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.IconRenderer;
import gov.nasa.worldwind.render.UserFacingIcon;
import gov.nasa.worldwind.render.WWIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Screenshot map builder. Launches a World Wind Java instance (JOGL), loads a layer of location nodes, and captures
 * a flat image of it.
 * <p>
 * This starts a GUI Java instance, so cannot be run in headless mode.
 */
public class WWJMapBuilder {
  private DynamicMetaNetwork dynamo; // DynamicMetaNetwork to use for generating map
  private int height; // Height of screenshot
  private int width; // Width of screenshot
  private String outputFolder; // Folder for storing output files
  /**
   * Initial eye position: latitude and longitude in degrees and altitude as a World Wind
   * elevation, all passed unchanged into a Position.
   */
  private double latitude;
  private double longitude;
  private double altitude;
  private WorldWindowGLCanvas wwjCanvas;
  private JFrame wwjFrame;

  public WWJMapBuilder(DynamicMetaNetwork dynamo, int width, int height, String outputFolder,
      double latitude, double longitude, double altitude) {
    this.dynamo = dynamo;
    this.height = height;
    this.width = width;
    this.outputFolder = outputFolder;
    this.altitude = altitude;
    this.longitude = longitude;
    this.latitude = latitude;
  }

  /**
   * Must run on the Swing event thread before takeScreenshot, killWorldWind or loadMetaNetwork,
   * because it creates the canvas and frame they use. If setting the eye position throws, the
   * error is printed and the view keeps its default position.
   */
  private void setupWorldWind() {
    wwjCanvas = new WorldWindowGLCanvas();
    wwjCanvas.setModel(new BasicModel());
    wwjFrame = new JFrame("World Wind");
    wwjFrame.setLayout(new BorderLayout());
    wwjFrame.add(wwjCanvas, BorderLayout.CENTER);
    wwjFrame.setVisible(true);
    wwjCanvas.setPreferredSize(new Dimension(width, height));
    wwjFrame.setSize(width, height);

    View view = this.wwjCanvas.getView();

    try {
      Position original = new Position(Angle.fromDegrees(this.latitude), Angle.fromDegrees(this.longitude),
          this.altitude);
      view.setEyePosition(original);
    } catch (Exception e) {
      e.printStackTrace();
    }

    this.wwjCanvas.setView(view);
    this.wwjCanvas.redraw();
  }

  /**
   * The path is the output folder, a separator, the given name, a dash, the current epoch
   * milliseconds and .png. For example, folder out and name m give out/m-<millis>.png, so repeated
   * runs for the same matrix id get different names.
   */
  private void takeScreenshot(String filename) {
    ScreenshotCustomAction screenshot = new ScreenshotCustomAction(this.wwjCanvas);
    try {
      screenshot.setFile(outputFolder + File.separator + filename + "-" + System.currentTimeMillis() + ".png");
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Requires setupWorldWind to have run. The canvas is shut down before it is removed from the
   * frame and the frame is disposed.
   */
  private void killWorldWind() {
    this.wwjCanvas.shutdown();
    this.wwjFrame.getContentPane().remove(this.wwjCanvas);
    this.wwjFrame.dispose();
  }

  /**
   * The layer builds all its icons in its constructor, so the snapshot is read once here; later
   * changes to it are not shown.
   */
  private void loadMetaNetwork(MetaMatrix snapshot) {
    WWJNetworkLayer netLayer = new WWJNetworkLayer(snapshot);
    this.wwjCanvas.getModel().getLayers().add(netLayer);
  }

  /**
   * Matches the type "location" in any letter case and leaves out any nodeset that isTempNodeset
   * flags.
   */
  private static Set<String> getLocationNodesets(MetaMatrix matrix) {
    Set<String> setIds = new HashSet<String>();
    for (Nodeset nodeset : matrix.getNodesets()) {
      if (nodeset.getType().equalsIgnoreCase("location")) {
        if (!isTempNodeset(nodeset)) {
          setIds.add(nodeset.getId());
        }
      }
    }

    return setIds;
  }

  /**
   * Only a nodeset whose id is exactly Region counts; the match is case-sensitive.
   */
  public static boolean isTempNodeset(Nodeset ns) {
    if (ns.getId().equals("Region")) { // Skip the "Region" nodeset
      return true;
    }
    return false;
  }

  /**
   * Builds a new matrix with the same id that holds copies of the Location-typed nodesets only. A
   * duplicate nodeset id is printed and that copy is skipped. The new matrix is then wrapped in
   * its own DynamicMetaNetwork.
   */
  private static MetaMatrix cleanMatrix(MetaMatrix oldMx) {
    MetaMatrix cleanMx = new MetaMatrix(oldMx.getId());

    for (Nodeset oldNs : oldMx.getNodesets()) {
      if (!(oldNs.getType().equalsIgnoreCase("Location"))) {
        continue;
      }
      try {
        cleanMx.copyNodeset(oldNs, oldNs.getId());
      } catch (DuplicateNodesetException e) {
        e.printStackTrace();
      }
    }
    cleanMx.setDynamicMetaMatrix(new DynamicMetaNetwork(cleanMx));
    return cleanMx;

  }

  /**
   * The returned true only means the work was scheduled. The method returns right after starting
   * the timer thread, before the window exists or any screenshot is taken.
   */
  public static boolean createGeoSpatialMap3D(DynamicMetaNetwork dynamo, int width, int height,
      String path, double latitude, double longitude, double altitude) {
    MetaMatrix mx = dynamo.createMetaMatrix(dynamo.getLastDate());
    final MetaMatrix clean = cleanMatrix(mx);
    final WWJMapBuilder map =
        new WWJMapBuilder(dynamo, width, height, path,
            latitude, longitude, altitude);

    // Launch World Wind
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        map.setupWorldWind();
        map.loadMetaNetwork(clean);
      }
    });

    // The waits are fixed times, not tied to rendering finishing. An interrupted sleep is printed
    // and the sequence continues at once.
    Thread killer = new Thread() {
      @Override
      public void run() {
        try {
          sleep(20000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        map.takeScreenshot(clean.getId());
        try {
          sleep(5000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        map.killWorldWind();
      }
    };
    killer.start();

    return true;

  }
  
  /**
   * If reading the DyNetML file fails, the blank network is used. The map is 3000 by 3000 pixels,
   * with the eye at latitude -1.58, longitude 118.7822 and altitude 5822000.
   */
  public static void main(String[] args) {
    DynamicMetaNetwork dnet = new DynamicMetaNetwork("Blank");
    try {
      dnet =
          DynetmlImporter.readFile("C:\\Users\\user1\\Downloads\\files_2014022423.tar\\files_2014030323.xml");
    } catch (Exception e) {
      e.printStackTrace();
    }

    WWJMapBuilder.createGeoSpatialMap3D(dnet, 3000, 3000, "C:\\Users\\user1\\Documents\\Ora Screenshots", -1.58,
        118.7822, 5822000);
    
    
  }

  /**
   * This is an inner class, so it can call the outer class's static getLocationNodesets. It draws
   * one icon per map entry each frame.
   */
  public class WWJNetworkLayer extends RenderableLayer {
    private MetaMatrix matrix;
    /**
     * The map is keyed by node. A node that appears in two location nodesets keeps only the icon
     * generated last.
     */
    Map<OrgNode, WWIcon> nodeIcons = new HashMap<OrgNode, WWIcon>();
    private IconRenderer iconRenderer = new IconRenderer();

    public WWJNetworkLayer(MetaMatrix matrix) {
      this.matrix = matrix;
      this.prepareLayer();
    }

    private void prepareLayer() {
      for (String id : getLocationNodesets(matrix)) {
        Nodeset ns = matrix.getNodeset(id);
        for (OrgNode node : ns.getNodes()) {
          nodeIcons.put(node, generateIcon(node));
        }
      }
      // Extra marker icon at a fixed position
      BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
      image.setRGB(0, 0, Color.ORANGE.getRGB());
      WWIcon icon = new UserFacingIcon(image, Position.fromDegrees(5, 10, 0));
      if (icon != null) {
        icon.setImageSource(image);
        icon.setSize(new Dimension(4, 4));
      }
      nodeIcons.put(new OrgNode("Ign", "Location", null), icon);
    }

    /**
     * The JTS centroid stores longitude as x and latitude as y. They are swapped into
     * Position.fromDegrees, which takes latitude first. The single-pixel image is drawn at 2 by 2.
     */
    protected WWIcon generateIcon(OrgNode node) {
      Geometry orgNodeLocation = GeometryUtilities.getOrgNodeLocation(node);
      BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
      image.setRGB(0, 0, Color.ORANGE.brighter().getRGB());

      WWIcon icon = new UserFacingIcon(image, Position.fromDegrees(orgNodeLocation.getCentroid().getY(),
          orgNodeLocation.getCentroid().getX(), 0));
      if (icon != null) {
        icon.setImageSource(image);
        icon.setSize(new Dimension(2, 2));
      }

      return icon;
    }

    /**
     * The icons are drawn first, then the base layer renders any renderables added to it directly.
     */
    @Override
    protected void doRender(DrawContext dc) {
      iconRenderer.render(dc, nodeIcons.values());
      super.doRender(dc);
    }

  }
}
