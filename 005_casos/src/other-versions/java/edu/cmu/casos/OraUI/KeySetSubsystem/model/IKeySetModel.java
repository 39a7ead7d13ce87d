/*
 * Defines a collection of items that can be selected and made visible, with per-item property
 * values keyed by IPropertyIdentity. Items can be added, removed and listed. Selected and visible
 * items are queried as lists, order is set through a comparator, and IKeySetModelListener
 * instances can be registered and removed.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.model;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.Comparator;
import java.util.List;

public interface IKeySetModel<Item> {
  public List<IPropertyIdentity> getPropertyIdentities();

  public void setItemProperty(Item keySetItem, IPropertyIdentity property, Object data);
  public Object getItemProperty(Item keySetItem, IPropertyIdentity property);

  public boolean addItem(Item item);
  public boolean removeItem(Item item);
  public void removeAllItems();
  public List<Item> getItems();

  public void setSelected(Item item, boolean selected);
  public void setAllSelected(Item item, boolean selected);
  public List<Item> getSelectedItems();

  public void setVisible(Item item, boolean visible);
  public void setAllVisible(boolean visible);
  public List<Item> getVisibleItems();

  public void setComparator(Comparator<Item> comparator);

  public void addListener(IKeySetModelListener listener);
  public void removeListener(IKeySetModelListener listener);
}
