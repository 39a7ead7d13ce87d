/*
 * Wraps a computed-measures result and turns it into a list of slices, one per meta-network, each
 * pairing the network's position with its date and id. Slice order follows the result's lists, so
 * the date and label lists line up index for index with the computed values.
 */
package edu.cmu.casos.ora.gui.charts.overtime;

import edu.cmu.casos.dll.Measures;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OverTimeComputedMeasures {
  private final Measures.ComputeMeasuresResult data;
  final List<Slice> sliceList = new ArrayList<Slice>();

  public OverTimeComputedMeasures(Measures.ComputeMeasuresResult data) {
    this.data = data;

    // The date list sets the count. The id list must have at least as many entries, and each date
    // entry must be a Date or null, or the cast fails.
    for (int i = 0; i < data.getMetaNetworkDates().size(); ++i) {
      String id = data.getMetaNetworkIds().get(i);
      Date date = (Date) data.getMetaNetworkDates().get(i);
      sliceList.add(new Slice(i, date, id));
    }
  }

  public Measures.ComputeMeasuresResult getData() {
    return data;
  }

  public int size() {
    return sliceList.size();
  }

  public Slice getSlice(int i) {
    return sliceList.get(i);
  }

  public List<Slice> getSliceList() {
    return sliceList;
  }

  /**
   * Builds a new list on every call, in slice order.
   */
  public List<Date> getDateList() {
    List list = new ArrayList<Date>();
    for (Slice slice : sliceList) {
      list.add(slice.getDate());
    }
    return list;
  }

  public List<String> getLabelList() {
    List list = new ArrayList<String>();
    for (Slice slice : sliceList) {
      list.add(slice.getLabel());
    }
    return list;
  }

  /**
   * Immutable record of one meta-network; its label is the id taken from the result.
   */
  public static class Slice {
    private Integer index;
    private Date date;
    private String label;

    private Slice(Integer index, Date date, String label) {
      this.date = date;
      this.index = index;
      this.label = label;
    }

    /**
     * Copies the field references, so the copy shares the same Date object.
     */
    public Slice(Slice slice) {
      this(slice.index, slice.date, slice.label);
    }

    public Integer getIndex() {
      return index;
    }

    public Date getDate() {
      return date;
    }

    public String getLabel() {
      return label;
    }
  }
}
