/*
 * A panel with two geodesic-measure options: invert link weights, and limit the computation to a
 * radius set in a spinner. The constructor builds the controls and then lays them out. Any change
 * to either checkbox or to the spinner notifies every listener registered through
 * addParameterChangeListener. getMeasureParameters turns the current choices into a flat
 * name/value string array.
 */
package edu.cmu.casos.visualizer.components;

import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GeodesicMeasureParametersPanel extends WindowUtils.VerticalBoxPanel {
  private JCheckBox invertLinksCheckBox;
  private JSpinner kvalueSpinner;
  private JCheckBox kvalueCheckBox;

  public GeodesicMeasureParametersPanel() {
      createControls();
      layoutControls();
  }

  protected void createControls() {

    invertLinksCheckBox = new JCheckBox("Invert links for geodesic measures", false);
    invertLinksCheckBox.setToolTipText("<html>Click if link weights mean similarity.<br>" + "Geodesic measures assume they mean dissimilarity.");
    invertLinksCheckBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent ie) {
		  fireParameterChangeEvent();
      }
    });

	// The radius is an integer from 1 to 1000 that starts at 1 and moves in steps of 1.
	kvalueSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 1000, 1));
	kvalueCheckBox = new JCheckBox("Geodesic measure radius:", false);
	kvalueCheckBox.setToolTipText("<html>" + "Click to compute geodesic measures using only nodes<br>" + "within this many links from each node.");
	ButtonTriggerEnable.Create(kvalueCheckBox, kvalueSpinner);
	kvalueCheckBox.addItemListener(new ItemListener() {
	  public void itemStateChanged(ItemEvent ie) {
		fireParameterChangeEvent();
	  }
	});
	// Spinner changes fire even while the radius checkbox is unchecked, so listeners can be
	// notified without the returned parameters changing.
	kvalueSpinner.addChangeListener(new ChangeListener() {
	  public void stateChanged(ChangeEvent e) {
		fireParameterChangeEvent();
	  }
	});
  }

  protected void layoutControls() {
	alignLeft(invertLinksCheckBox);
    strut(3);
    alignLeft(kvalueCheckBox, kvalueSpinner);
  }

  public void addParameterChangeListener(ChangeListener l) {
	// Listeners are stored in the inherited listenerList under the ChangeListener key that
	// fireParameterChangeEvent looks up.
	listenerList.add(ChangeListener.class, l);
  }

  public void removeParameterChangeListener(ChangeListener l) {
	listenerList.remove(ChangeListener.class, l);
  } 

  private void fireParameterChangeEvent() {
    // Each notification carries this panel as its source, so listeners can query it back.
    ChangeEvent event = new ChangeEvent(this);
    ChangeListener[] ls = listenerList.getListeners(ChangeListener.class);
    for (ChangeListener l : ls) {
      l.stateChanged(event);
    }
  }

  /**
   * Returns name/value pairs in a fixed order. With both boxes checked and radius 3 it returns
   * "inverted", "1", "radius", "3"; with neither checked it returns null rather than an empty
   * array.
   */
  public String[] getMeasureParameters() {
    List<String> a = new ArrayList<String>();
    if (invertLinksCheckBox.isSelected()) {
      a.add("inverted");
      a.add("1");
    }
    if (kvalueCheckBox.isSelected()) {
      a.add("radius");
      // The spinner model holds Integer values, so the cast matches what SpinnerNumberModel was
      // built with.
      a.add(String.valueOf(((Integer)kvalueSpinner.getValue()).intValue()));
    }
    return a.isEmpty() ? null : a.toArray(new String[a.size()]);
  }

  public boolean isInvertLinks() {
    return invertLinksCheckBox.isSelected();
  }
}
