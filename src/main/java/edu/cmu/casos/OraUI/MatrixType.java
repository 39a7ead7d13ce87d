package edu.cmu.casos.OraUI;

import edu.cmu.casos.metamatrix.Nodeset;

import org.jdom.Element;

/**
 * Stores information about the type of a specific matrix.
 * 
 * The information includes the type of the row nodesets, the type of the
 * column node sets, and whether it is a "any" meta-matrix which allows any type.
 * 
 * There is also a label, data type and id which can be specified for information purposes.
 *
 */
public class MatrixType {
  
  /**
   * Whether this type is unrestricted, i.e., it can contain any type
   */
  private boolean unrestricted;
  
  /**
   * Whether this type is "square", i.e., the row and column node sets are identical
   */
  private boolean square;
  
  /**
   * Row nodeset type
   */
  private String sourceType;
  
  /**
   * Column nodeset type
   */
  private String targetType;
  
  /**
   * The label for the matrix
   */
  private final String label;

  /**
   * The id for the matrix
   */
  private final String id;

  /**
   * The data type of the matrix
   * 
   * If the data type is "real" then it will be treated as weighted
   */
  private final String dataType;
  
  /**
   * Create a new MatrixType from the xml configuration.
   */
  public MatrixType(Element e) {
      // A missing sourceType or targetType attribute leaves the field null until setType may
      // overwrite it from "type"; for "square" or an absent type it stays whatever the XML gave.
      sourceType = e.getAttributeValue("sourceType");
      targetType = e.getAttributeValue("targetType");
      // The type attribute is applied after the explicit source and target attributes, so a
      // two-letter type such as "AT" overrides them.
      setType(e.getAttributeValue("type"));
      dataType = e.getAttributeValue("dataType");
      id = e.getAttributeValue("id");
      label = e.getAttributeValue("label");
  }
  
  @Override
  public String toString() {
      return getAbbreviateType();
  }
  
  /**
   * Whether or not the matrix is the same type of the provided nodesets.
   * 
   * When the source and target types are the same, both nodesets must also be equal.
   */
  public boolean isMatchingType(Nodeset sourceNodeset, Nodeset targetNodeset) {
      // Comparison is case-insensitive, so "Agent" and "agent" count as one nodeset type. Both
      // fields must be non-null here or this throws NullPointerException, which is the case for
      // square and unrestricted types set only through the type attribute.
      boolean useOneNodeset = sourceType.equalsIgnoreCase(targetType);
      boolean nodesetsCoincide = (sourceType.equalsIgnoreCase(sourceNodeset.getType()) &&
                                  targetType.equalsIgnoreCase(targetNodeset.getType()));
      if (!nodesetsCoincide) {
          return false;
      } 
      // For a same-type matrix such as agent x agent, two different agent nodesets do not match;
      // the same nodeset must be passed for both sides.
      if (useOneNodeset) { 
          //Since we are comparing two instances of a nodeset, they must be equal
          return sourceNodeset.equals(targetNodeset);
      }
      return true;
  }
  
  public String getAbbreviateType() {
      // Square is checked before unrestricted, so a type flagged as both reports as unimodal.
      if (isSquare())
          return "Unimodal network";
      if (isUnrestricted())
          return "Any network";
      // Builds a two-letter code from the first letters, e.g. "agent" and "task" give "AT". An
      // empty source or target type makes substring throw.
      return new String(sourceType.substring(0, 1).toUpperCase() + targetType.substring(0, 1).toUpperCase()); 
  }
  
  public String getLongType() {
      if (isSquare())
          return "Unimodal network";
      if (isUnrestricted())
          return "Any network";      
      return sourceType + " x " + targetType;
  }
  
  /**
   * Whether the type is "square", -- ie, it is not dependent on any particular nodeset
   */
  public boolean isSquare() {
      return square;
  }
   
  /**
   * Whether or not type is unrestricted, i.e., a network of any type can be
   * loaded into it.  Typically this is for generic "unimodal" or "NxM" type networks
   */
  public boolean isUnrestricted() {
      return unrestricted;
  }
  
  public String getSourceType() {
      return sourceType;
  }
  
  public String getTargetType() {
      return targetType;
  }

    /**
     * Sets the type of this matrix from the string.
     * 
     * Typically this is coming from the meta-matrix xml configuration file.
     * 
     * Types are either of the format "NxM", -- ie, (A)gent, (T)ask, (R)esource, (O)rganization, or (K)nowledge
     * or else "square"
     * 
     * @param sourceType the new type of the matrix
     */
    public void setType(String sourceType) { 
        // A null type means the matrix accepts any network. An empty string sets no flag at all,
        // leaving the type neither square nor unrestricted.
        if (sourceType == null) {
            unrestricted = true;
        } else if (sourceType.equalsIgnoreCase("square")) { 
            this.square = true;
        } else if (!sourceType.isEmpty()) {
            // Only the first two characters are read, so "ATX" is taken as "AT"; a one-character
            // type makes substring(1, 2) throw StringIndexOutOfBoundsException, which is not
            // caught below.
            String row = sourceType.substring(0, 1);
            String col = sourceType.substring(1, 2);
            try {
                this.sourceType = convertType(row);
                this.targetType = convertType(col);
            } catch (IllegalArgumentException e) {
                // Rethrown with the whole type string so the message names the full value, e.g.
                // "Unknown type AZ" instead of just "Z".
                throw new IllegalArgumentException("Unknown type " + sourceType);
            }
        }

    }    

  /**
  * Converts the one-letter representation of the type
  * into its full name
  **/
    private String convertType(String type) { 
      if (type.equalsIgnoreCase("A"))
         return "agent";
      if (type.equalsIgnoreCase("T"))
         return "task";
      if (type.equalsIgnoreCase("R"))
         return "resource";
      if (type.equalsIgnoreCase("O"))
         return "organization";
      if (type.equalsIgnoreCase("K"))
         return "knowledge";
      throw new IllegalArgumentException("Unknown type " + type);
  }

  public String getId() {
      return id;
  }
  
  public String getLabel() {
      return label;
  }
  
  /**
   * Whether the type uses weighted data.
   * 
   * Currently this is signalled by having a dataType of "real"
   */
  public boolean usesWeightedData() {
      // A missing dataType attribute means unweighted.
      if (dataType == null) {
          return false;
      }
      return dataType.equalsIgnoreCase("real");
  }
}
