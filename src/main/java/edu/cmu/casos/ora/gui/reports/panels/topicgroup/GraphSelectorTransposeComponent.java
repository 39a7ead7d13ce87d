/*
 * Presents a list of graphs, each row a checkbox labelled with the graph id plus a combo box
 * choosing whether that graph's links are used directly or transposed. ItemSelector manages the
 * rows and asks createItemComponent for each one. The row component turns its checkbox text and
 * combo choice back into a GraphSelectorTransposeItem. getSelectedItemsAsPairs reduces the
 * selected rows to (graph id, transposed) pairs for callers.
 */
package edu.cmu.casos.ora.gui.reports.panels.topicgroup;

import edu.cmu.casos.gui.controls.itemselector.ItemSelector;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.IToolTipProvider;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.util.Pair;

import info.clearthought.layout.TableLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class GraphSelectorTransposeComponent extends ItemSelector<GraphSelectorTransposeItem> {

	public GraphSelectorTransposeComponent(String orientation) {
		super(orientation);
	}

	@Override
	public ItemComponent<GraphSelectorTransposeItem> createItemComponent(GraphSelectorTransposeItem item) {
		return new GraphTransposeItemComponent(item);
	}

	/**
	 * Initialize a graph selector with a set of graphs but have them all unselected.
	 *
	 * @param graphList
	 */
	public void initializeFalse(Collection<Graph> graphList) {
		// Every item starts with transposed set to false, so each row shows Use links directly;
		// the row component also creates its checkbox unchecked.
		List<GraphSelectorTransposeItem> items = new ArrayList<GraphSelectorTransposeItem>();

		for (Graph graph: graphList) {
			items.add(new GraphSelectorTransposeItem(graph.getId(), Boolean.FALSE));
		}

		super.initialize(items);
	}

	static class GraphTransposeItemComponent extends JPanel implements ItemComponent<GraphSelectorTransposeItem> {
		JCheckBox checkbox;
		JComboBox<Option> transposeControl;

		GraphTransposeItemComponent(GraphSelectorTransposeItem item) {
			checkbox = new JCheckBox("", false);
			transposeControl = ComboBoxUtils.createToolTipComboBox(Option.values());

			// The combo box is only enabled when the user checks the checkbox (since they are associated with
			// a selected graph only anyway.
			ButtonTriggerEnable.Create(checkbox, transposeControl);

			setItem(item);

			// Two columns of equal width, each taking half, and one row of preferred height: the
			// checkbox on the left and the combo on the right.
			setLayout(new TableLayout(new double[] {0.5, 0.5}, new double[] {TableLayout.PREFERRED}));
			add(checkbox, "0,0");
			add(transposeControl, "1,0");
		}

		public GraphSelectorTransposeItem getItem() {
			// The graph id is recovered from the checkbox label, so setItem must have run first;
			// transposed is true only when TRANSPOSE is selected, and a null selection gives
			// false.
			return new GraphSelectorTransposeItem(checkbox.getText(), transposeControl.getSelectedItem() == Option.TRANSPOSE);
		}

		public void setItem(GraphSelectorTransposeItem item) {
			checkbox.setText(item.id);
			transposeControl.setSelectedItem(item.transposed ? Option.TRANSPOSE : Option.DIRECT);
		}

		public JComponent getComponent() {
			return this;
		}

		public void setSelected(boolean flag) {
			checkbox.setSelected(flag);
		}

		public boolean isSelected() {
			return checkbox.isSelected();
		}

		/**
		 * Enables or disables both child controls and the panel itself; isEnabled reports the
		 * panel's own flag.
		 */
		public void setEnabled(boolean flag) {
			checkbox.setEnabled(flag);
			transposeControl.setEnabled(flag);
			super.setEnabled(flag);
		}

		@Override
		public boolean isEnabled() {
			return super.isEnabled();
		}

		public void addSelectionListener(SelectionListener<GraphSelectorTransposeItem> listener) {
		}

		public void removeSelectionListener(SelectionListener<GraphSelectorTransposeItem> listener) {
		}
	}

	public List<Pair<String, Boolean>> getSelectedItemsAsPairs() {
		List<Pair<String, Boolean>> pairs = new ArrayList<Pair<String, Boolean>>();
		// Example: a selected row for graph "A" with Transpose links chosen yields the pair ("A",
		// true); only rows returned by getSelectedItems contribute.
		for (GraphSelectorTransposeItem item: super.getSelectedItems()) {
			pairs.add(new Pair<String, Boolean>(item.id, item.transposed));
		}
		return pairs;
	}

	public void setSelected(GraphSelectorTransposeItem itemToSelect, boolean flag) {
		// After checking or unchecking the row, setItem also applies the given item's label and
		// transposed choice to it; nothing happens when no row is found.
		ItemComponent<GraphSelectorTransposeItem> itemComponent = super.getItemComponent(itemToSelect);
		if (itemComponent != null) {
			itemComponent.setSelected(flag);
			itemComponent.setItem(itemToSelect);
		}
	}

	enum Option implements IToolTipProvider {
		DIRECT("Use links directly", "<html>Network links can be used directly because a link (A,B)<b>already means that node A increases the importance of node B."),
		TRANSPOSE("Transpose links", "<html>Network links will be transposed (changed in direction) so that link (A,B)<b>will mean that node A increases the importance of node B."),
		;

		final String label;
		final String tooltip;

		Option(String label, String tooltip) {
			this.label = label;
			this.tooltip = tooltip;
		}

		/**
		 * Returns the label, which is the text a combo box shows by default.
		 */
		@Override
		public String toString() { return label; }

		@Override
		public String getToolTipText() {
			return tooltip;
		}
	}

}
