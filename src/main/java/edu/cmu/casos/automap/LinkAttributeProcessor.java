/*
 * Attaches a text attribute from a CSV file to the edges of every network in a directory of
 * meta-matrix XML files. The CSV's first row supplies the attribute name from its third column.
 * Each later row with exactly three non-blank cells becomes a source, target and value entry in
 * the static aeSet. main fills aeSet before calling addAttribute, which reads it, so that order
 * matters. Each input file is read, updated and written under the same name in the output
 * directory.
 */
package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVReader;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.List;

public class LinkAttributeProcessor {

  /**
   * Equality is object identity, so repeated CSV rows stay separate entries and are applied
   * repeatedly.
   */
  static class AttributeEntry {
    String source, target, attributeValue;
  }

  static HashSet<AttributeEntry> aeSet;
  static String networkID;

  public static void main(String[] args) {
    if (args.length != 4) {
      System.out.println("usage: <input directory> <output directory> <attribute file> <id of agent x agent network");
      System.exit(1);
    }

    String inputDir = args[0];
    String outputDir = args[1];
    String attributeFile = args[2];
    String aaID = args[3];

    aeSet = new HashSet<AttributeEntry>();
    String attrName = null;
    String[] files = Utils.getFileList(inputDir, new FileExtensionFilter("xml"));

    try {
      // Read the CSV file
      CSVReader csvReader = new CSVReader(new InputStreamReader(new FileInputStream(attributeFile), "utf-8"));
      String[] lines;

      // Intentionally read one line
      lines=csvReader.readNext();
      // A first row with fewer than three cells, or an empty file, throws here and is reported by
      // the catch below.
      if (lines[2] != null && !lines[2].trim().isEmpty()) {
        attrName = lines[2];
      }
      else {
        System.out.println("Attribute file is not in valid format! Please ensure column 3 has a valid name " +
                           "for the attribute.");
        System.exit(1);
      }

      while ((lines=csvReader.readNext()) != null) {
        // Cell values are stored untrimmed; only the blank check trims.
        if (lines.length != 3 || lines[0] == null || lines[0].trim().isEmpty() ||
                lines[1] == null || lines[1].trim().isEmpty() || lines[2] == null || lines[2].trim().isEmpty())
            continue;

        AttributeEntry ae = new AttributeEntry();

        ae.source = lines[0];
        ae.target = lines[1];
        ae.attributeValue = lines[2];
        aeSet.add(ae);
      }

      for (String file: files) {
        MetaMatrix mm = MetaMatrixFactory.readFile(inputDir + File.separator + file);
        mm = addAttribute(mm, attrName);
        mm.writeToFile(new File(outputDir, file));
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  // Add an attribute to the given metamatrix object
  private static MetaMatrix addAttribute(MetaMatrix mm, String attrName) {
    for(Graph g: (List<Graph>) (List) mm.getGraphs()) {
      for (AttributeEntry ae : aeSet) {
        // Both directions are looked up: for an entry (A,B), A→B and B→A each get the value if
        // present, and an entry matching neither edge is ignored.
        Edge l = g.getLink(ae.source, ae.target);
        Edge revL = g.getLink(ae.target, ae.source);

        if (l != null && revL != null) {
          // Add the one attribute to the property identity
          PropertyIdentity myID = new PropertyIdentity(attrName, IPropertyIdentity.Type.TEXT, false);
          l.addProperty(myID, ae.attributeValue);
          revL.addProperty(myID, ae.attributeValue);
        }
        else if (revL != null) {
          PropertyIdentity id = new PropertyIdentity(attrName, IPropertyIdentity.Type.TEXT, false);
          revL.addProperty(id, ae.attributeValue);
        }
        else if (l != null) {
          PropertyIdentity id = new PropertyIdentity(attrName, IPropertyIdentity.Type.TEXT, false);
          l.addProperty(id, ae.attributeValue);
        }

        // TODO: else perhaps check if the network ID to see if it is a nodelist instead.
      }
    }
    // Returns the same object it was given, modified in place.
    return mm;
  }
}
