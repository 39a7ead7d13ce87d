/*
 * A vertical box of buttons that share one ButtonGroup, each paired by list position with an
 * optional data value. The panel listens to every button it adds and passes each click on to its
 * change listeners. Buttons are found by text, ignoring case, or by identity, and that index links
 * a button to its data.
 */
package edu.cmu.casos.Utils.controls;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A vertical panel of grouped buttons, each with optional data, that notifies
 * change listeners whenever a button is clicked.
 */
public class ButtonPanel<DataType> extends Box implements ActionListener {
  /**
   * buttons and dataList grow together in addButton, so index i in one matches index i in the
   * other.
   */
  List<AbstractButton> buttons = new ArrayList<AbstractButton>();
  List<DataType> dataList = new ArrayList<DataType>();
  ButtonGroup buttonGroup = new ButtonGroup();
  List<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

  public ButtonPanel() { super(BoxLayout.Y_AXIS); }

  public void addChangeListener(ChangeListener listener) {
    changeListeners.add(listener);
  }
  public void removeChangeListener(ChangeListener listener) {
    changeListeners.remove(listener);
  }

  public void addButton(AbstractButton button) {
    // Stores null as this button's data.
    addButton(button, null);
  }

  public void addButton(AbstractButton button, DataType data) {
    button.addActionListener(this);
    buttons.add(button);
    buttonGroup.add(button);
    add(button);
    dataList.add(data);
  }

  //
  // Returns null if it can't find it..
  //
  AbstractButton getButtonByText(String text) {
    AbstractButton result = null;
    for (AbstractButton button: buttons) {
      // The first match wins when several buttons share the same text.
      if (button.getText().equalsIgnoreCase(text)) {
        result = button;
        break;
      }
    }
    return result;
  }
  public int getButtonIndex(AbstractButton btn) {
    int index = -1;
    for (int i=0; i<buttons.size();i++) {
      // Compares by identity, so only the exact button object that was added matches; the result
      // is -1 if it was never added.
      if (buttons.get(i) == btn) {
        index = i;
        break;
      }
    }

    return index;
  }

  public DataType getButtonData(AbstractButton btn) {
    // An unknown button gives index -1, and dataList.get(-1) throws IndexOutOfBoundsException.
    return getButtonData(getButtonIndex(btn));
  }
  public DataType getButtonData(int index) { return dataList.get(index); }

  // Null if none are selected.
  public AbstractButton getSelected() {
    AbstractButton selected = null;
    for (AbstractButton button: buttons) {
      if (button.isSelected()) {
        selected = button;
        break;
      }
    }
    return selected;
  }

  public void setSelected(String buttonText) {
    AbstractButton button = getButtonByText(buttonText);
    // Unknown text leaves the selection unchanged. setSelected fires no action event, so listeners
    // are not told of this change.
    if (button != null)
      button.setSelected(true);
  }

  public void actionPerformed(ActionEvent ae) {
    // Each listener gets its own ChangeEvent whose source is this panel, not the clicked button;
    // getSelected tells which one was clicked.
    for (ChangeListener listener: changeListeners)
      listener.stateChanged(new ChangeEvent(this));
  }
}
