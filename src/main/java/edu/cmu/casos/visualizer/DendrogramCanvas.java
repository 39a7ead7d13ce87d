/*
 * Draws a dendrogram: node titles down the left in position order, then for each merge a vertical
 * line that joins the two merging groups at that step's column. Horizontal lines run to that
 * vertical line from the column where each group last merged. The canvas takes its ordered nodes
 * and value-keyed edges from a DendrogramController and replays the controller's step() sequence
 * while drawing. Each paint calls init again, which builds a fresh controller so the replay starts
 * at time 0. getImage paints into a BufferedImage for export.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JPanel;

/**
 * Utility class that encapsulates the process for rendering a Dendrogram.
 */
public class DendrogramCanvas extends JPanel {
  /**
   * Layout in pixels: X_PADDING is the left margin for names and the right margin, X_INCREMENT is
   * the width of one merge-step column, and Y_INCREMENT is the height of one node row.
   */
  private static final int X_PADDING = 20;
  private static final int X_INCREMENT = 10;
  private static final int Y_INCREMENT = 15;
  /**
   * Cached by getXOffset, where 0 means it has not been computed yet.
   */
  private int x_offset = 0;

  private MetaMatrix metaMatrix;
  private List<OrgNode> orderedNodeList;
  /**
   * A TreeMap, so drawLines visits edges in ascending value order.
   */
  private Map<Integer,Edge> edgeList = new TreeMap();
  private Map<OrgNode, Point> centerPointMap = new HashMap();
  private Map<OrgNode,Set<OrgNode>> groupMap = new HashMap<OrgNode,Set<OrgNode>>();
  private DendrogramController controller;
  /**
   * Holds the y center of each merged group at index group - 1; 0 means unset, and getCenter then
   * works the center out from the member rows.
   */
  float[] centerArray;
  private Font font;
  private FontMetrics fontMetrics;


  /**
   * Width is the name column plus one column per edge plus padding, and height is one row per node
   * plus one. For example, 5 nodes, 4 edges and a longest title of 60 px give 25 + 60 + 40 + 20 =
   * 145 by 90.
   */
  public DendrogramCanvas(MetaMatrix metaMatrix, boolean embedded) {
    this.metaMatrix = metaMatrix;
    init();
    int x = orderedNodeList.size();
    int y = edgeList.size();

    setSize(getXOffset() + y * X_INCREMENT + X_PADDING, Y_INCREMENT * x + Y_INCREMENT);

    // A canvas that is not embedded is made visible and displayable here so that getImage can
    // paint it without a window.
    if (!embedded) {
      setVisible(true);
      setEnabled(true);
      addNotify();
    }

  }

  /**
   * Each call makes a new controller, so group numbers, times and step count start over, and
   * centerArray is reset to zeros.
   */
  private void init() {
    font = new Font("San Serif", Font.PLAIN, 12);
    fontMetrics = getFontMetrics(font);
    controller = new DendrogramController(metaMatrix);
    orderedNodeList = controller.getNodeList(metaMatrix);
    edgeList = controller.getEdgeList(metaMatrix);
    centerArray = new float[orderedNodeList.size()];    
  }


  /**
   * The order matters: background first, then a reset so the step replay begins at time 0, then
   * names, then lines.
   */
  public void paint(Graphics g) {
    fillBackground(g);

    // Rebuild the controller so drawing starts again from the first step
    init();

    drawNames(g);
    drawLines(g);
  }

  /**
   * For each edge, it takes the groups and times from before the step and the groups from after
   * it. The edge drawn is the one being iterated, while the controller steps by the time value, so
   * the two match when edge values run 1, 2, 3 and so on.
   */
  private void drawLines(Graphics g) {
    int[] groupArray = controller.getGroupArray();
    int[] timeArray = controller.getTimeArray();
    controller.step();
    for(Edge edge : edgeList.values()) {
      int[] newGroupArray = controller.getGroupArray();
      int time = controller.getTime();
      OrgNode source = edge.getSourceNode();
      OrgNode target = edge.getTargetNode();
      int p = getPosition(source);
      int q = getPosition(target);
      // Positions are 1-based, but the arrays are 0-based.
      p--;
      q--;
      int newSourceGroup = newGroupArray[p];
      int newTargetGroup = newGroupArray[q];
      int oldSourceGroup = groupArray[p];
      int oldTargetGroup = groupArray[q];

      // Draw Vertical Connector
      float y1 = getCenter(oldSourceGroup, groupArray),
            y2 = getCenter(oldTargetGroup, groupArray);
      // For example, with an offset of 85, step 3 draws its vertical line at x = 115.
      int x = getXOffset() + X_INCREMENT * time;


      // Draw Vertical Connector -- at centerpoints
      g.drawLine(x, (int)y1, x, (int)y2);

      // Draw Horizontal Connectors
      int oldSourceTime = timeArray[p];
      // A node that has not merged yet has time 0, so its horizontal line starts right after the
      // name column.
      int oldTargetTime = timeArray[q];

      // Draw Horizontal Connector @ source node @ ~centerpoint
      g.drawLine(getXOffset() + oldSourceTime * X_INCREMENT, (int) y1, x, (int) y1);

      // Draw Horizontal Connector @ target node @ ~centerpoint
      g.drawLine(getXOffset() + oldTargetTime * X_INCREMENT, (int) y2, x, (int) y2);

      // Both groups now carry the same merged number, so both writes store the midpoint: y1 = 30
      // and y2 = 60 give 45.
      centerArray[newSourceGroup-1] = (y1+y2)/2;
      centerArray[newTargetGroup-1] = (y1+y2)/2;

      // Takes the snapshot for the next edge before stepping again.
      groupArray = controller.getGroupArray();
      timeArray = controller.getTimeArray();
      controller.step();
    }
  }

  /**
   * Returns the stored center if one exists; otherwise it averages the first and last row of the
   * group as floats. Rows 2 and 3 give 2.5 * 15 + 7 + 3.0 = 47.5, where Y_INCREMENT/2 is integer
   * division and equals 7.
   */
  private float getCenter(int groupName, int[] groupArray) {
    if(centerArray[groupName-1] != 0)
      return centerArray[groupName-1];

      float min = Float.MAX_VALUE;
      float max = 0;

      for(int i = 0; i < groupArray.length; i++) {
        if(groupArray[i] == groupName) {
          min = Math.min(i, min);
          max = Math.max(i, max);
        }
    }
      return (min+max)/2*Y_INCREMENT + Y_INCREMENT/2 + .20f*Y_INCREMENT;
  }

  /**
   * Draws row k's baseline at Y_INCREMENT * (k + 1), so getCenter's offset places lines near the
   * middle of the text.
   */
  private void drawNames(Graphics g) {
    g.setColor(Color.black);
    g.setFont(font);
    int y = Y_INCREMENT;
    for(OrgNode node : orderedNodeList) {
      g.drawString(node.getTitle(), X_PADDING, y);
      y += Y_INCREMENT;
    }
  }

  /**
   * 25 px plus the widest title, measured with the fontMetrics that init sets up, so init must run
   * before the first call.
   */
  private int getXOffset() {
    if(x_offset == 0)
      x_offset = 25 /* left padding */ + getLongestNameLength();
    return x_offset;
  }

  private int getLongestNameLength() {
    int longest = 0;
    for(OrgNode node : orderedNodeList) {
      longest = Math.max(longest, fontMetrics.stringWidth(node.getTitle()));
    }
    return longest;
  }

  private void fillBackground(Graphics g) {
    int width = getWidth();
    int height = getHeight();
    g.setColor(Color.white);
    g.fillRect(0,0, width, height);
  }

  /**
   * Reads the node's "position" property as a decimal integer; callers treat it as 1-based.
   */
  public static Integer getPosition(OrgNode node) {
    return Integer.parseInt(node.getProperty("position").getValue());
  }


  /**
   * Paints the whole canvas into an RGB image sized to the current width and height, which the
   * constructor set.
   */
  public BufferedImage getImage() {
    int w = this.getWidth();
    int h = this.getHeight();
    BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics2D graphics = image.createGraphics();
    graphics.setClip(0, 0, w, h);

    this.paint(graphics);
    return image;
  }
}
