/*
 * Maps node type names and shape names to colors and node shapes for the visualizer. getIndex does
 * a case-insensitive scan of shapeList, and the position it returns drives getColorForType, both
 * getShapeForType overloads and getMShapeKey, so those tables must keep their rows in the same
 * order. getColor reads either a decimal RGB integer or a color name, and getLShapeKey uses its
 * own separate table. Names that match nothing fall back to black, defaultNodeColor, a square
 * shape, "square" or "rectangle".
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.Utils.ColorDistribution.ColorDistribution;
import edu.cmu.casos.visualizer.touchgraph.view.PolarPolygonNodeShape;

import java.awt.Color;
import java.util.List;

/**
 * Default colors and node shapes, looked up by node type or shape name.
 */
public class Defaults {
  /**
   * Fixed per-type colors: darker() is applied twice for agent, knowledge, resource and task, and
   * once for the generic node color.
   */
  public static final Color defaultFOGColor = Color.orange;
  public static final Color defaultAgentColor = Color.red.darker().darker();
  public static final Color defaultKnowledgeColor = Color.blue.darker().darker();
  public static final Color defaultResourceColor = Color.green.darker().darker();
  public static final Color defaultTaskColor = Color.cyan.darker().darker();
  public static final Color defaultNodeColor = Color.magenta.darker();

  /**
   * Name and color pairs that getColor searches in order, ignoring case; purple and violet share
   * the same RGB value.
   */
  private static final Object[][] colorList = {{"black", Color.black},
                                               {"cyan", Color.cyan},
                                               {"dark gray", Color.darkGray},
                                               {"gray", Color.gray},
                                               {"green", Color.green},
                                               {"light gray", Color.lightGray},
                                               {"magenta", Color.magenta},
                                               {"orange", Color.orange},
                                               {"pink", Color.pink},
                                               {"red", Color.red},
                                               {"white", Color.white},
                                               {"yellow", Color.yellow},
                                               {"blue", Color.blue},
                                               {"purple", new Color(160, 32, 240)},
                                               {"violet", new Color(160, 32, 240)},
                                               {"indigo", new Color(75, 0, 130)},
                                               {"brown", new Color(150, 75, 0)}};


  /**
   * Tries the string as a decimal integer first and then as a name, so color must be non-null for
   * the name loop; new Color(int) keeps only the low 24 bits as red, green and blue.
   */
  public static Color getColor(String color) {
    // First try to parse it as direct RGB value.
    try {
      // For example "16711680" gives pure red, while hex text such as "FF0000" fails to parse
      // here, falls through to the name search, matches nothing and ends as black.
      int decoded = Integer.parseInt(color);
      return new Color(decoded);
    } catch (NumberFormatException e) {
      // NOOP
    }

    // Then, look for a color defined by name
    for (int i = 0; i < colorList.length; i++) {
      if (color.equalsIgnoreCase((String) colorList[i][0])) {
        return (Color) colorList[i][1];
      }
    }
    // Any unmatched name ends here, so a misspelled color quietly becomes black.
    return Color.BLACK;
  }

  /**
   * Ten evenly spread colors, indexed by the position a type name has in shapeList. Only the first
   * ten shapeList entries can be looked up here, so a later index such as "circle" (10) is out of
   * range and gets defaultNodeColor.
   */
  private static List<Color> colors = ColorDistribution.distributedColorSpectrum(10);

  /**
   * The color comes from the type's shapeList position: "knowledge" is at 3 and gets
   * colors.get(3), while null or an unknown type gives -1 and gets defaultNodeColor.
   */
  public static Color getColorForType(String type) {
    int index = getIndex(type);
    if (index != -1 && index < colors.size())
      return colors.get(index);
    return defaultNodeColor;
  }

  /**
   * The first ten rows are node type names and the last eight are shape names.
   * getShapeForType(String) hands out these same instances, so every call for a given name returns
   * one shared object.
   */
  private static final Object[][] shapeList = {
          {"agent", new CircleNodeShape(18)},
          {"location", PolarPolygonNodeShape.createHexagon(0, 0, 10)},
          {"action", PolarPolygonNodeShape.createDownTriangle(0, 0, 20)},
          {"knowledge", PolarPolygonNodeShape.createPentagon(0, 0, 12)},
          {"event", PolarPolygonNodeShape.createDiamond(0, 0, 16)},
          {"organization", PolarPolygonNodeShape.createSquare(0, 0, 16)},
          {"resource", PolarPolygonNodeShape.createUpTriangle(0, 0, 20)},
          {"role", PolarPolygonNodeShape.createDownTriangle(0, 0, 20)},
          {"task", PolarPolygonNodeShape.createHexagon(0, 0, 10)},
          {"FOG Groups", PolarPolygonNodeShape.createOctagon(0, 0, 10)},
          {"circle", new CircleNodeShape(18)},
          {"hexagon", PolarPolygonNodeShape.createHexagon(0, 0, 10)},
          {"downtriangle", PolarPolygonNodeShape.createDownTriangle(0, 0, 20)},
          {"pentagon", PolarPolygonNodeShape.createPentagon(0, 0, 12)},
          {"diamond", PolarPolygonNodeShape.createDiamond(0, 0, 16)},
          {"square", PolarPolygonNodeShape.createSquare(0, 0, 16)},
          {"uptriangle", PolarPolygonNodeShape.createUpTriangle(0, 0, 20)},
          {"octagon", PolarPolygonNodeShape.createOctagon(0, 0, 10)},
  };

  /**
   * Linear, case-insensitive search that returns the first matching row; null and unknown names
   * both give -1.
   */
  private static int getIndex(String nodeType) {
    if (nodeType == null) return -1;
    for (int i = 0; i < shapeList.length; i++) {
      if (nodeType.equalsIgnoreCase((String) shapeList[i][0])) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Known names return the shared instance from shapeList; an unknown name gets a new size-16
   * square on each call.
   */
  public static MediumNodeShape getShapeForType(String nodeType) {
    MediumNodeShape shape;
    int index = getIndex(nodeType);
    if (index != -1)
      shape = (MediumNodeShape) shapeList[index][1];
    else
      shape = PolarPolygonNodeShape.createSquare(0, 0, 16);
    return shape;
  }

  /**
   * Builds a fresh table on each call, with every size grown by size. With size 4, for example,
   * agent becomes a circle of 22 and location a hexagon of (int)(10 + 2.0) = 12. Knowledge starts
   * from 10 here rather than 12, so at size 0 its pentagon is smaller than the static one.
   */
  public static MediumNodeShape getShapeForType(String nodeType, int size) {
    int diff = size;
    Object aShapeList[][] = {
            {"agent", new CircleNodeShape(18 + diff)},
            {"location", PolarPolygonNodeShape.createHexagon(0, 0, (int) (10 + diff * 0.5))},
            {"action", PolarPolygonNodeShape.createDownTriangle(0, 0, 20 + diff)},
            {"knowledge", PolarPolygonNodeShape.createPentagon(0, 0, (int) (10 + diff * 0.6))},
            {"event", PolarPolygonNodeShape.createDiamond(0, 0, 16 + diff)},
            {"organization", PolarPolygonNodeShape.createSquare(0, 0, 16 + diff)},
            {"resource", PolarPolygonNodeShape.createUpTriangle(0, 0, 20 + diff)},
            {"role", PolarPolygonNodeShape.createDownTriangle(0, 0, 20 + diff)},
            {"task", PolarPolygonNodeShape.createHexagon(0, 0, (int) (10 + diff * 0.5))},
            {"FOG Groups", PolarPolygonNodeShape.createOctagon(0, 0, 10 + diff)},
            {"circle", new CircleNodeShape(18 + diff)},
            {"hexagon", PolarPolygonNodeShape.createHexagon(0, 0, (int) (10 + diff * 0.5))},
            {"downtriangle", PolarPolygonNodeShape.createDownTriangle(0, 0, 20 + diff)},
            {"pentagon", PolarPolygonNodeShape.createPentagon(0, 0, 12 + diff)},
            {"diamond", PolarPolygonNodeShape.createDiamond(0, 0, 16 + diff)},
            {"square", PolarPolygonNodeShape.createSquare(0, 0, 16 + diff)},
            {"uptriangle", PolarPolygonNodeShape.createUpTriangle(0, 0, 20 + diff)},
            {"octagon", PolarPolygonNodeShape.createOctagon(0, 0, 10 + diff)},
    };
    MediumNodeShape shape;
    // The position comes from shapeList, so aShapeList must list the same names in the same order
    // for the index to pick the right row.
    int index = getIndex(nodeType);
    if (index != -1)
      shape = (MediumNodeShape) aShapeList[index][1];
    else
      shape = PolarPolygonNodeShape.createSquare(0, 0, 16 + diff);
    return shape;
  }

  /**
   * Maps a type name to a shape key. Only the first ten shapeList positions have rows here, so a
   * shape name such as "circle" gives index 10, past the end of this table, and gets "square".
   */
  public static String getMShapeKey(String nodeType) {
    // The rows must follow the order of shapeList's first ten entries, because the lookup is by
    // position and not by name.
    String aShapeList[][] = {
            {"agent", "circle"},
            {"location", "hexagon"},
            {"action", "downtriangle"},
            {"knowledge", "pentagon"},
            {"event", "diamond"},
            {"organization", "square"},
            {"resource", "uptriangle"},
            {"role", "downtriangle"},
            {"task", "hexagon"},
            {"FOG Groups", "octagon"},
    };
    String shape;
    int index = getIndex(nodeType);
    if (index != -1 && index < aShapeList.length)
      shape = aShapeList[index][1];
    else
      shape = "square";
    return shape;
  }


  /**
   * Does not use getIndex: it searches its own five-row table, and nodeType must be non-null
   * because it is dereferenced directly. The loop does not stop at a match, so the last match
   * wins, and a type such as "location" gets "rectangle".
   */
  public static String getLShapeKey(String nodeType) {
    String aShapeList[][] = {
            {"agent", "circle"},
            {"knowledge", "rectangle"},
            {"resource", "ellipse"},
            {"task", "hexagon"},
            {"MetaNode", "circle"},
    };
    String shape;
    int index = -1;
    for (int i = 0; i < aShapeList.length; i++) {
      if (nodeType.equalsIgnoreCase(aShapeList[i][0]))
        index = i;
    }
    if (index != -1)
      shape = aShapeList[index][1];
    else
      shape = "rectangle";
    return shape;
  }


}
