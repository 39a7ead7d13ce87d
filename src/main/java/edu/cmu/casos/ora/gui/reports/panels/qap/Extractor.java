/*
 * Mutable record of one extractor's settings. DependentDataSelector sets its meta-network, then
 * ExtractorControl.populateExtractor fills type, IDs, construction and transform from the form.
 * Any field the chosen type does not touch keeps its default, so a network extractor keeps
 * Construction.NONE. isApplicable matches it against a meta-network and toString gives a one-line
 * summary.
 */
package edu.cmu.casos.ora.gui.reports.panels.qap;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains user-specified information required to identify the output of an extractor:
 *
 * 1) The type of matrix
 * 2) The measure or attribute upon which the matrix is based (if applicable)
 * 3) The graphs(s) or nodeset(s) contained in the matrix
 * 4) The construction of the matrix
 */
public class Extractor {

  // ----------------------------------------------------------------------- //
  /*                              Parameters                                 */
  // ----------------------------------------------------------------------- //

  private DataType type = DataType.NETWORK;

  /** True if this needs to be applied to all meta-networks in an input */
  private boolean isAllMetaNetworks = false;

  /**
   *  If applicable, this indicates the meta-matrix from which the data
   *  should be taken.
   */
  private MetaNetworkIdentifier metaNetworkIdentifier;

  /**
   * populateExtractor sets measureId for measure types and attributeId for attribute types; the
   * other stays null.
   */
  private String measureId;
  private String attributeId;

  /**
   * These lists only grow; populateExtractor adds one graph ID for network and measure types and
   * one nodeset ID for attribute types.
   */
  private final List<String> graphIds = new ArrayList<String>();
  private final List<String> nodesetIds = new ArrayList<String>();

  /**
   * These defaults remain unless populateExtractor sets them; network types set the transform but
   * never the construction.
   */
  private Construction construction = Construction.NONE;
  private Transform transform = Transform.NONE;


  // ----------------------------------------------------------------------- //
  /*                          Initialization                                 */
  // ----------------------------------------------------------------------- //

  public Extractor() {}

  // ----------------------------------------------------------------------- //
  /*                            Methods                                      */
  // ----------------------------------------------------------------------- //

  public DataType getType() {
    return type;
  }

  public void setType(DataType type) {
    this.type = type;
  }

  public boolean isAllMetaNetworks() {
    return isAllMetaNetworks;
  }

  public void setAllMetaNetworks(boolean isAllMetaNetworks) {
    this.isAllMetaNetworks = isAllMetaNetworks;
  }

  public String getMeasureId() {
    return measureId;
  }

  public void setMeasureId(String measureId) {
    this.measureId = measureId;
  }

  public String getAttributeId() {
    return attributeId;
  }

  public void setAttributeId(String attributeId) {
    this.attributeId = attributeId;
  }

  public Construction getConstruction() {
    return construction;
  }

  public void setConstruction(Construction construction) {
    this.construction = construction;
  }

  public Transform getTransform() {
    return transform;
  }

  public void setTransform(Transform transform) {
    this.transform = transform;
  }

  public void setMetaNetworkId(MetaNetworkIdentifier metaNetworkIdentifier) {
    this.metaNetworkIdentifier = metaNetworkIdentifier;
  }

  public MetaNetworkIdentifier getMetaNetworkId() {
    return metaNetworkIdentifier;
  }

  public void addGraphId(String graphId) {
    graphIds.add(graphId);
  }

  /**
   * Returns the live list, so changes made by the caller alter this extractor.
   */
  public List<String> getGraphIds() {
    return graphIds;
  }

  public void addNodesetId(String nodesetId) {
    nodesetIds.add(nodesetId);
  }

  public List<String> getNodesetIds() {
    return nodesetIds;
  }

  /**
   * With isAllMetaNetworks set every identifier matches; otherwise the stored identifier's equals
   * decides, so setMetaNetworkId must have been called first.
   */
  public boolean isApplicable(MetaNetworkIdentifier metaNetworkIdentifier) {
    if (isAllMetaNetworks) {
      return true;
    } else {
      return this.metaNetworkIdentifier.equals(metaNetworkIdentifier);
    }
  }
  
	@Override
	public String toString() {
	  StringBuilder sb = new StringBuilder();

	  // For example MEASURE_VALUE_ROW_REPEATED with measure m1 and graph g1 gives "Measure: m1,
	  // Network: g1, Row repeated"; SELECT_ME matches no case and yields an empty string.
	  switch(getType()) {
    case NETWORK:
      sb.append("Network: ");
      for (String graphId : getGraphIds()) {
        sb.append(graphId);
      }
      break;
    case MEASURE_VALUE_ROW_REPEATED:
    case MEASURE_VALUE_COLUMN_REPEATED:
      sb.append("Measure: " + getMeasureId());
      
      for (String graphId : getGraphIds()) {
        sb.append(", Network: ");
        sb.append(graphId);
      }
      
      sb.append(getType() == DataType.MEASURE_VALUE_ROW_REPEATED ? ", Row repeated" : ", Column repeated");
      
      break;
    case ATTRIBUTE_VALUE_ROW_REPEATED:
    case ATTRIBUTE_VALUE_COLUMN_REPEATED:
      sb.append("Attribute: " + getAttributeId());
      
      for (String nodesetId : getNodesetIds()) {
        sb.append(", Nodeset: ");
        sb.append(nodesetId);
      }
      
      sb.append(getType() == DataType.ATTRIBUTE_VALUE_ROW_REPEATED ? ", Row repeated" : ", Column repeated");
      
      break;
	  }

	  return sb.toString();
	}
}
