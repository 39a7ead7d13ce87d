/*
 * Defines the shared base for scene-selector filters: each subclass builds its own Swing panel,
 * reduces a MetaMatrix through applyFilter, refreshes itself when the meta-network changes and
 * describes itself in a one-line string. setParentDialog wires the subclass's delete button to the
 * owning dialog. The static getTitles helpers turn nodes into title-sorted combo entries for the
 * subclasses' node pickers.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JPanel;

public abstract class SceneSelectorFilter {
    /**
     * Subclasses build their pickers from this network, and their updateMetaNetwork replaces it.
     */
    public MetaMatrix currentMeta;
    protected JButton removeFilterButton;
    protected ActionListener listener;

    public SceneSelectorFilter(MetaMatrix currentMeta) {
        this.currentMeta = currentMeta;
    }

    public abstract JPanel getPanel();

    public abstract MetaMatrix applyFilter(MetaMatrix affectedMeta, MetaMatrix withRespectToMeta);

	public abstract void updateMetaNetwork(MetaMatrix currentMeta);

    public abstract String getFilterString();

    /**
     * Requires removeFilterButton to exist already, since both branches register on it. On a
     * repeat call the old listener is removed before the new one is added, so a click notifies
     * only the latest dialog instead of every dialog ever set.
     */
    public void setParentDialog(final SceneSelectorDialog dlg) {
        if (listener==null) {
            listener = new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    dlg.removeFilter(SceneSelectorFilter.this);
                }
            };

            removeFilterButton.addActionListener(listener);
        } else {
            removeFilterButton.removeActionListener(listener);

            listener = new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    dlg.removeFilter(SceneSelectorFilter.this);
                }
            };

            removeFilterButton.addActionListener(listener);
        }
    }

    /**
     * Because entries compare by title, nodes with equal titles collapse into one entry, and the
     * TreeSet keeps the first one added.
     */
    public static TreeSet<ComboEntry> getTitles(Nodeset nodeToGetItemsFor){
        TreeSet<ComboEntry> titles = new TreeSet<ComboEntry>();

        List<OrgNode> nodeList = nodeToGetItemsFor.getNodeList();
        for(OrgNode node : nodeList){
            titles.add(new ComboEntry(node));
        }

        return titles;
    }

    public static TreeSet<ComboEntry> getTitles(MetaMatrix metaToGetItemFor){
        TreeSet<ComboEntry> titles = new TreeSet<ComboEntry>();

        List<OrgNode> nodeList = metaToGetItemFor.getAllNodesList();
        for(OrgNode node : nodeList){
            titles.add(new ComboEntry(node));
        }

        return titles;
    }

    public static class ComboEntry implements Comparable{
        public OrgNode node;

        public ComboEntry(OrgNode node){
            this.node = node;
        }

        public String toString(){
            return this.node.toString();
        }

        /**
         * Orders entries by node title using String.compareTo, so uppercase titles sort before
         * lowercase ones; an object that is not a ComboEntry compares as equal (0).
         */
        public int compareTo(Object o) {
            if(o instanceof ComboEntry){
                ComboEntry other = (ComboEntry)o;
                OrgNode otherNode = other.node;

                return this.node.getTitle().compareTo(otherNode.getTitle());
            }

            return 0;
        }
    }
}
