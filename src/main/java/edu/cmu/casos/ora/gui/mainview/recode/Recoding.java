/*
 * Keeps rules in two forms: the list gives the order in which intervals are searched, and the map
 * gives each interval's RecodeValue. Lookups return the rule of the first listed interval
 * containing the value, so with overlapping rules the earlier one wins.
 */
package edu.cmu.casos.ora.gui.mainview.recode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Set of rules mapping intervals to RecodeValues.
 */
public class Recoding {

  private final List<Interval> intervalList = new ArrayList<Interval>();
  private final Map<Interval, RecodeValue> intervalValueMap = new HashMap<Interval, RecodeValue>();

  public void addRules(Recoding recoding) {
    addRules(recoding, false);
  }

  public boolean addRules(Recoding recoding, boolean strict) {
    // Stops at the first rule that fails the strict check, leaving the rules before it already
    // added.
    for (Map.Entry<Interval, RecodeValue> entry : recoding.intervalValueMap.entrySet()) {
      if (!addRule(entry.getKey(), entry.getValue(), strict)) {
        return false;
      }
    }
    return true;
  }

  public void addRule(Interval interval, RecodeValue value) {
    addRule(interval, value, false);
  }

  public boolean addRule(Interval interval, RecodeValue value, boolean strict) {
    if (strict && !isDisjoint(interval)) {
      return false;
    }
    // Without strict, overlaps are kept; an interval equal to an existing key replaces its value
    // but is listed again.
    intervalValueMap.put(interval, value);
    intervalList.add(interval);
    return true;
  }

  public RecodeValue getRecodedValue(float value) {
    Interval i = getInterval(value);
    if (i != null) {
      return intervalValueMap.get(i);
    } else {
      return null;
    }
  }

  public Interval getInterval(float value) {
    for (Interval interval : intervalList) {
      if (interval.contains(value)) {
        return interval;
      }
    }
    return null;
  }

  public boolean isDisjoint(Interval interval) {
    for (Interval i : intervalList) {
      if (!i.isDisjoint(interval)) {
        return false;
      }
    }
    return true;
  }

  public boolean validateDisjoint() {
    // Checks each pair once, e.g. three intervals give three comparisons.
    for (int i = 0; i < intervalList.size(); i++) {
      for (int j = i + 1; j < intervalList.size(); j++) {
        if (!intervalList.get(i).isDisjoint(intervalList.get(j))) {
          return false;
        }
      }
    }
    return true;
  }

  public boolean isEmpty() {
    return this.intervalList.isEmpty();
  }

}
