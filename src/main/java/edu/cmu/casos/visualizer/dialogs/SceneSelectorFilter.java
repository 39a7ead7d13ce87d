/*
 * Defines the shared base for scene filters: each subclass builds a Swing panel, turns its
 * settings into a filtered MetaMatrix through applyFilter, and is rebound to new data through
 * updateMetaNetwork. The base keeps the network being filtered in currentMeta and, in
 * setParentDialog, wires the subclass's remove button to the owning dialog, so that button must
 * exist first. The static getTitles helpers build title-sorted ComboEntry sets for node pickers.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Template to create a series of JPanel objects that help filter a MetaMatrix
 *
 */
public abstract class SceneSelectorFilter {
	public MetaMatrix currentMeta;
	protected JButton removeFilterButton;
	protected ActionListener listener;

	public SceneSelectorFilter(MetaMatrix meta) {
		this.currentMeta = meta;
	}

	/**
	 * @return Returns a JPanel that can be used in the UI to filter the metanetwork data
	 */
	public abstract JPanel getPanel();
	public abstract MetaMatrix applyFilter(MetaMatrix orig, MetaMatrix currentView);
	public abstract void updateMetaNetwork(MetaMatrix meta);
	public abstract String getFilterString();

	/**
	 * Must register an ActionListener to the removeFilterButton, when pressed,
	 * it should call dlg.removeFilter(this)
	 * @param dlg
	 */
	public void setParentDialog(final SceneSelectorDialog dlg) {
		if (listener == null) {
			listener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					dlg.removeFilter(SceneSelectorFilter.this);
				}
			};
			removeFilterButton.addActionListener(listener);
		} else {
			removeFilterButton.removeActionListener(listener);
			listener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					dlg.removeFilter(SceneSelectorFilter.this);
				}
			};
			removeFilterButton.addActionListener(listener);
		}
	}

	/**
	 * Entries are ordered and deduplicated by title through ComboEntry.compareTo. If two nodes are
	 * both titled "A", they yield one entry, and only the first one added survives.
	 */
	public static TreeSet<ComboEntry> getTitles(Nodeset nodeset) {
		TreeSet<ComboEntry> nodeTitles = new TreeSet<ComboEntry>();
		Iterable<OrgNode> iter = nodeset.getNodes();
		for (OrgNode n: iter) {
			nodeTitles.add(new ComboEntry(n));
		}
		return nodeTitles;
	}

	public static TreeSet<ComboEntry> getTitles(MetaMatrix orig) {
		TreeSet<ComboEntry> nodeTitles = new TreeSet<ComboEntry>();
		Iterable<OrgNode> iter = orig.getAllNodes();
		for (OrgNode n : iter) {
			nodeTitles.add(new ComboEntry(n));
		}
		return nodeTitles;
	}

	public static class ComboEntry implements Comparable {
		public OrgNode node;

		public ComboEntry(OrgNode n) {
			node = n;
		}

		public String toString() {
			return node.toString();
		}

		/**
		 * Compares node titles only; any object that is not a ComboEntry compares as equal (0).
		 */
		public int compareTo(Object o) {
			if (o instanceof ComboEntry) {
				ComboEntry e2 = (ComboEntry) o;
				OrgNode n2 = e2.node;

				return this.node.getTitle().compareTo(n2.getTitle());
			}
			return 0;
		}
	}
}
