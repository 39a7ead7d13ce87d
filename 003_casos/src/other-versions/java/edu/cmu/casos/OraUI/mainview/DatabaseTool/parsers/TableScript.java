/*
 * Stores a script as nested objects with public, mutable fields that callers fill in directly. A
 * TableScript keeps an ordered list of MetaMatrixScript entries. Each entry lists nodesets and
 * graphs to create and queries to run. Each Query maps its result columns to graph links,
 * multi-graph links, attributes and an optional date column. Column names a result column by
 * index, by label, or by lists of either.
 */
package edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.List;

public class TableScript
{
  /**
   * Keeps entries in insertion order; getMetaMatrixScripts hands out this same list rather than a
   * copy, so changes through it show up here.
   */
  private List<MetaMatrixScript> metaMatrixScripts = new ArrayList<MetaMatrixScript>();

  public void addMetaMatrixScript(MetaMatrixScript metaMatrixScript)
  {
    metaMatrixScripts.add(metaMatrixScript);
  }

  public List<MetaMatrixScript> getMetaMatrixScripts()
  {
    return metaMatrixScripts;
  }

  /**
   * New instances start with createNewNodes true and createDeltas false, and with three empty
   * lists that are never null.
   */
  public static class MetaMatrixScript
  {
    public String id;
    public boolean createNewNodes = true;
    public boolean createDeltas = false;

    public List<CreateNodeset> createNodesets = new ArrayList<CreateNodeset>();
    public List<CreateGraph> createGraphs = new ArrayList<CreateGraph>();
    public List<Query> queries = new ArrayList<Query>();
  }

  /**
   * One query string together with every output it feeds; all four output lists start empty, while
   * dateColumn stays null until it is assigned.
   */
  public static class Query
  {
    public String queryString;
    public DateColumn dateColumn;
    public List<ParsedGraph> outputGraphs = new ArrayList<ParsedGraph>();
    public List<ParsedMultiGraph> outputMultiGraphs = new ArrayList<ParsedMultiGraph>();
    public List<ParsedAttribute> outputAttributes = new ArrayList<ParsedAttribute>();
    public List<ParsedMultiAttribute> outputMultiAttributes = new ArrayList<ParsedMultiAttribute>();
  }

  //nodesetType,nodesetId,nodeId,attributeName,attributeValue,attributeType
  public static class ParsedMultiAttribute
  {
    /**
     * Each part of a row is read from its own column, so every field here is a Column rather than
     * a fixed value.
     */
    public Column nodesetTypeColumn;
    public Column nodesetIdColumn;
    public Column nodeIdColumn;
    public Column attributeNameColumn;
    public Column attributeTypeColumn;
    public Column attributeValueColumn;
  }

  public static class ParsedAttribute
  {
    public String name;
    public String nodesetId;
    public Column nodeColumn;
    public Column valueColumn;
    /**
     * Unless changed, an attribute's value is typed as TEXT.
     */
    public IPropertyIdentity.Type valueType = IPropertyIdentity.Type.TEXT;
  }

  /**
   * Inherits id, fromColumn, toColumn and weightColumn from ParsedGraph and adds columns for the
   * graph id and for the nodeset type and id on each side.
   */
  public static class ParsedMultiGraph extends ParsedGraph
  {
    public Column idColumn;
    public Column fromNodesetTypeColumn;
    public Column fromNodesetColumn;
    public Column toNodesetTypeColumn;
    public Column toNodesetColumn;
  }

  public static class ParsedGraph
  {
    public String id;
    public Column fromColumn;
    public Column toColumn;
    public Column weightColumn;
  }

  public static class DateColumn
  {
    public Column column;
    public boolean isTimePeriod;
    public String format;
  }

  public static class Column
  {
    /**
     * Sentinel index meaning no numeric position was given; a label can still make the column
     * valid.
     */
    final static int INVALID_COLUMN = -1;
    public int index;
    public String label;
    /**
     * Both lists stay null until the first addIndex or addLabel call, so readers must check for
     * null before use.
     */
    public List<Integer> indexList = null;
    public List<String> labelList = null;
    public boolean makeUnique = false;

    public Column()
    {
      index = INVALID_COLUMN;
    }

    public Column(int index)
    {
      this.index = index;
    }

    public Column(String label)
    {
      this.label = label;
      this.index = INVALID_COLUMN;
    }

    /**
     * A column is valid when it has a real index or a non-null label. For example, new Column(5)
     * is valid, while new Column() and new Column((String) null) are not, because their index is
     * -1 and label is null.
     */
    public boolean isValid()
    {
      return index != INVALID_COLUMN || label != null;
    }

    public void addIndex(int index)
    {
      // Creates the list lazily on the first call, so an unused column keeps indexList as null.
      if (indexList == null)
        indexList = new ArrayList<Integer>();

      indexList.add(new Integer(index));
    }

    public void addLabel(String label)
    {
      if (labelList == null)
        labelList = new ArrayList<String>();
      labelList.add(label);
    }
  }

  public static class CreateGraph
  {
    public String id;
    public String sourceNodesetId;
    public String targetNodesetId;

  }

  public static class CreateNodeset
  {
    public String id;
    public String type;
  }
}
