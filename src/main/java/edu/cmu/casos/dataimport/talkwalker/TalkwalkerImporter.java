/*
 * Imports a Talkwalker table file into the network's meta-matrix one row at a time, then derives
 * total counts on the "url" nodeset. readInto checks that the header count equals the number of
 * TalkwalkerColumn constants, because every cell is looked up by column ordinal. For each row,
 * createNodes clears and refills nodeset_entry_map with the row's node names under each nodeset
 * id. createNetworks and createAttributes then read that map, so they must run after createNodes
 * for the same row. After reading, createDerivedAttributes adds the like, dislike and view totals
 * in each keyframe.
 */
package edu.cmu.casos.dataimport.talkwalker;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.dataimport.parsers.AbstractGraphImporterTitleBody;
import edu.cmu.casos.dataimport.table.reader.ITableReader;
import edu.cmu.casos.dataimport.table.reader.TableReaderFactory;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MapList;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.largescale.LargeScaleProperty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkwalkerImporter extends AbstractGraphImporterTitleBody {

  public TalkwalkerImporter() {
    super("talkwalker");
  }

  @Override
  protected void readInto(String file_name, DynamicMetaNetwork dym) throws Exception {
    // Holds, for the current row only, nodeset id to the node names found in it; one instance is
    // reused for the whole file.
    MapList<String, String> nodeset_entry_map = new MapList<String, String>();
    try (ITableReader tr = TableReaderFactory.create(file_name);) {
      String[] headers = tr.getHeadersAndAdvanceToFirstDataRow();
      // A different header count would shift every ordinal lookup, so the file is rejected before
      // any row is read.
      if (headers.length != TalkwalkerColumn.values().length) {
        throw new Exception("Talkwalker file has an unexpected number of columns: " + file_name);
      }

      // Cancellation is checked between rows, so rows already read stay in the meta-matrix.
      while (tr.advance() && !this.isCanceled()) {
        String[] row = tr.getRow();
        createNodes(row, dym.getMetaMatrix(), nodeset_entry_map);
        createNetworks(row, dym.getMetaMatrix(), nodeset_entry_map);
        createAttributes(row, dym.getMetaMatrix(), nodeset_entry_map);
      }
    }
  }

  private void createNetworks(String[] row, MetaMatrix mm, MapList<String, String> nodeset_entry_map) {
    // Each call links every value of the first nodeset in this row to every value of the second; a
    // row with one url and three entities adds three url-entity links.
    createNetwork(mm, nodeset_entry_map, "url", "title");
    createNetwork(mm, nodeset_entry_map, "url", "domain_url");
    createNetwork(mm, nodeset_entry_map, "url", "host_url");
    createNetwork(mm, nodeset_entry_map, "url", "entity");
    createNetwork(mm, nodeset_entry_map, "url", "image");
    createNetwork(mm, nodeset_entry_map, "url", "video");
    createNetwork(mm, nodeset_entry_map, "url", "matched_profile");
    createNetwork(mm, nodeset_entry_map, "url", "author");
    createNetwork(mm, nodeset_entry_map, "url", "source");

    createNetwork(mm, nodeset_entry_map, "author", "source");
    createNetwork(mm, nodeset_entry_map, "author", "image");
    createNetwork(mm, nodeset_entry_map, "author", "video");
    createNetwork(mm, nodeset_entry_map, "author", "entity");
    createNetwork(mm, nodeset_entry_map, "author", "matched_profile");

    createNetwork(mm, nodeset_entry_map, "source", "entity");
    createNetwork(mm, nodeset_entry_map, "source", "image");
    createNetwork(mm, nodeset_entry_map, "source", "video");
    createNetwork(mm, nodeset_entry_map, "source", "matched_profile");

    // Country links are made only when the meta-matrix already has a nodeset with id "country";
    // note that author uses the article country column while source uses the source country
    // column.
    Nodeset country_ns = mm.getNodeset("country");
    if (country_ns != null) {
      createCountryNetwork(row, mm, "url", nodeset_entry_map, country_ns, TalkwalkerColumn.EXTRA_ARTICLE_ATTRIBUTES_WORLD_DATA_COUNTRY);
      createCountryNetwork(row, mm, "source", nodeset_entry_map, country_ns, TalkwalkerColumn.EXTRA_SOURCE_ATTRIBUTES_WORLD_DATA_COUNTRY);
      createCountryNetwork(row, mm, "author", nodeset_entry_map, country_ns, TalkwalkerColumn.EXTRA_ARTICLE_ATTRIBUTES_WORLD_DATA_COUNTRY);
    }
  }

  /**
   * Does nothing when either nodeset is absent or the row gave no names for it, so no empty
   * network is created. Weights add up across rows: url U paired with author A in two rows gives a
   * link value of 2.
   */
  private void createNetwork(MetaMatrix mm, MapList<String, String> nodeset_entry_map, String from_id, String to_id) {
    Nodeset from_nodeset = mm.getNodeset(from_id);
    Nodeset to_nodeset = mm.getNodeset(to_id);
    if ((from_nodeset == null) || (to_nodeset == null)) {
      return; // unexpected
    }
    List<String> from_values = nodeset_entry_map.get(from_id);
    List<String> to_values = nodeset_entry_map.get(to_id);
    if ((from_values == null) || from_values.isEmpty() || (to_values == null) || to_values.isEmpty()) {
      return;
    }
    Graph g = mm.getOrCreateNetwork(MetaMatrixUtils.createDefaultGraphId(from_nodeset, to_nodeset), from_nodeset, to_nodeset);
    if (g == null) {
      return;
    }
    for (String from : from_values) {
      for (String to : to_values) {
        // A name listed twice in one row, such as a matched profile cell "a,a", is incremented
        // twice.
        g.incrementLinkValue(from, to, 1f);
      }
    }
  }

  /**
   * The country cell is used untrimmed as the target node name, and the network is created only
   * once there is a country value and at least one source node.
   */
  private void createCountryNetwork(String[] row, MetaMatrix mm, String nodeset_id, MapList<String, String> nodeset_entry_map, Nodeset country_ns, TalkwalkerColumn target_column) {
    List<String> node_list = nodeset_entry_map.get(nodeset_id);
    if (node_list.isEmpty()) {
      return;
    }
    String country = row[target_column.ordinal()];
    if (StringUtils.isNotEmpty(country)) {
      Nodeset from_nodeset = mm.getNodeset(nodeset_id);
      if (from_nodeset == null) {
        return; // unexpected
      }
      Graph g = null;
      for (String node : node_list) {
        if (g == null) {
          g = mm.getOrCreateNetwork(MetaMatrixUtils.createDefaultGraphId(from_nodeset, country_ns), from_nodeset, country_ns);
        }
        g.incrementLinkValue(node, country, 1f);
      }
    }
  }

  /**
   * Only columns flagged as nodeset nodes are read; each yields zero or more names, which are
   * trimmed, and empty ones are dropped. The nodeset is created only when a column has at least
   * one non-empty name. Names are stored under getNodeInfo().id, the same id that createNetwork
   * and createAttributes look up.
   */
  private void createNodes(String[] row, MetaMatrix mm, MapList<String, String> nodeset_entry_map) {
    nodeset_entry_map.clear();
    List<String> node_values = new ArrayList<String>();
    for (TalkwalkerColumn talkwalker_column : TalkwalkerColumn.values()) {
      int column_index = talkwalker_column.ordinal();
      if (talkwalker_column.isNodesetNode()) {
        node_values.clear();
        if (talkwalker_column == TalkwalkerColumn.ENTITY_URLS) {
          // The cell holds a JSON array of objects; each object's "url" field becomes a node
          String cell_value = row[column_index];
          // An empty cell or text that is not a JSON array gives no nodes for this column, and the
          // rest of the row and file still import.
          JSONArray jsonArray;
          try {
            jsonArray = new JSONArray(cell_value);
          } catch (JSONException e) {
            jsonArray = new JSONArray();
          }
          for (int i = 0; i < jsonArray.length(); i++) {
            // Array elements are read as objects; objects without a "url" key add nothing.
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            if (jsonObj.has("url")) {
              node_values.add(jsonObj.getString("url"));
            }
          }
        } else if (talkwalker_column == TalkwalkerColumn.MATCHED_PROFILE) {
          // For example, "a, b,,c" gives "a", " b", "" and "c", which the trim and empty check
          // below turn into nodes a, b and c.
          String[] parts = row[column_index].split(",");
          for (String part : parts) {
            node_values.add(part);
          }
        } else {
          node_values.add(row[talkwalker_column.ordinal()]);
        }
        Nodeset ns = null;
        for (String node_name : node_values) {
          node_name = node_name.trim();
          if (StringUtils.isNotEmpty(node_name)) {
            if (ns == null) {
              ns = talkwalker_column.getNodeInfo().getOrCreate(mm);
            }
            ns.getOrCreateNode(node_name);
            nodeset_entry_map.put(talkwalker_column.getNodeInfo().id, node_name);
          }
        }
      }
    }
  }

  /**
   * For each property column whose target nodeset exists, the cell gives one value or several, and
   * each value is added to every node this row produced in that nodeset. A single-valued column
   * adds the raw cell even when it is empty.
   */
  private void createAttributes(String[] row, MetaMatrix mm, MapList<String, String> nodeset_entry_map) {
    List<String> node_values = new ArrayList<String>();
    for (TalkwalkerColumn talkwalker_column : TalkwalkerColumn.values()) {
      int column_index = talkwalker_column.ordinal();
      if (talkwalker_column.isPropertyValue()) {
        node_values.clear();
        Nodeset nodeset = mm.getNodeset(talkwalker_column.getPropertyNodesetId());
        if (nodeset != null) {
          String propertyValues = row[column_index];
          if (talkwalker_column.getPropertyValueDelimiter() == null) {
            // Single-value
            node_values.add(propertyValues);
          } else {
            // Multi-value
            String[] parts = propertyValues.split(talkwalker_column.getPropertyValueDelimiter());
            for (String part : parts) {
              node_values.add(part);
            }
          }
          // This is null when createNodes found no non-empty name for this nodeset in the row, and
          // then nothing is set.
          List<String> nodes = nodeset_entry_map.get(talkwalker_column.getPropertyNodesetId());
          LargeScaleProperty propertyMatrix = null;
          if (nodes != null) {
            for (String node : nodes) {
              for (String nodeValue : node_values) {
                // Failures are printed and skipped for each value, so one bad value does not stop
                // the row or the file.
                try {
                  if (propertyMatrix == null) {
                    // The property is created once per column per row, before the first value is
                    // added to it.
                    propertyMatrix = nodeset.getOrCreateNodeProperty(talkwalker_column.getPropertyInfo());
                  }
                  nodeset.addNodePropertyValue(node, talkwalker_column.getPropertyInfo().getId(), nodeValue);
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }
          }

        }
      }
    }
  }

  @Override
  protected void createDerivedNetworks(DynamicMetaNetwork mm) {

  }

  @Override
  protected void createDerivedAttributes(DynamicMetaNetwork dym) {
    for (MetaMatrix mm : dym.getKeyframeList()) {
      Nodeset extraNodeset = mm.getMetaMatrix().getNodeset("url");
      if (extraNodeset != null) {
        // Source property names are used exactly as written; any that are missing, multi-valued or
        // non-numeric add nothing to the total.
        createPropertyValueSum(extraNodeset, new PropertyIdentity("total_likes", IPropertyIdentity.Type.NUMBER, true), "Facebook_likes", "printerest_likes", "youtube_likes", "Instagram_likes", "twitter_likes");
        createPropertyValueSum(extraNodeset, new PropertyIdentity("total_dislikes", IPropertyIdentity.Type.NUMBER, true), "youtube_dislikes");
        createPropertyValueSum(extraNodeset, new PropertyIdentity("total_views", IPropertyIdentity.Type.NUMBER, true), "url_views", "youtube_views", "facebook_shares", "twitter_retweets", "printerrest_pins", "printerrest_repins", "twitter_shares");
      }
    }
  }

  /**
   * Sums the qualifying source properties node by node into an array of nodeset.size() entries.
   * For example, a node with Facebook_likes 3 and twitter_likes 2 gets total_likes 5. When no
   * source qualifies, no target property is created and the result is false. The result is also
   * false when writing the target fails, and true otherwise.
   */
  private boolean createPropertyValueSum(Nodeset nodeset, IPropertyIdentity targetIdentity, String... properties) {
    float[] sum = null;
    for (String property : properties) {
      LargeScaleProperty nodeProperty = nodeset.getNodeProperty(property);
      if (nodeProperty != null && nodeProperty.getIdentity().isSingleValued() && nodeProperty.getIdentity().getType().isNumerical()) {
        if (sum == null) {
          sum = new float[nodeset.size()];
        }
        for (int j = 0; j < sum.length; j++) {
          sum[j] += nodeProperty.getNumberValue(j);
        }
      }
    }
    if (sum != null) {
      try {
        LargeScaleProperty propertyMatrix = nodeset.getOrCreateNodeProperty(targetIdentity);
        propertyMatrix.setNumberValues(sum);
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      }
    }
    return (sum != null);
  }

}
