/*
 * Swing panel that manages a variable-length set of independent-variable editors, each an
 * IndependentExtractorItem, shown as numbered tabs with Add and Remove buttons below. initialize
 * must run before use so each item knows the meta-network series and the union graph type, and it
 * also ensures there is at least one item. Remove drops the last item and is enabled only while
 * more than one item exists. validateControlState checks each item, and populateExtractors copies
 * one Extractor per item into the shared Extractors.
 */
package edu.cmu.casos.ora.gui.reports.panels.qap;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class IndependentDataSelector extends JPanel {
	final private Window parent;
	final private OraMeasuresModel oraMeasuresModel;
	/**
	 * Null until initialize and again after reset; getNetworkCount dereferences it.
	 */
	private IMetaMatrixSeries series;
	private ExtractorPanel extractorPanel;
	private JButton addButton;
	private JButton removeButton;
	private UnionMetaMatrix.GraphType graphType;

	public IndependentDataSelector(Window parent, OraMeasuresModel model) {
		super(new BorderLayout(5, 5));
		this.parent = parent;
		this.oraMeasuresModel = model;
		// The tabbed variant is the one used here; ListPanel implements the same interface as a
		// vertical form.
		this.extractorPanel = new TabbedPanel();
		this.addButton = new JButton("Add Independent");
		this.removeButton = new JButton("Remove Independent");

		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addItem();
			}
		});

		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Always targets the last item, and the panel ignores the request while only one
				// item exists.
				removeItem(extractorPanel.getExtractorList().size() - 1);
			}
		});

		removeButton.setEnabled(false);

        JScrollPane scroller = new JScrollPane(extractorPanel.getComponent());
        scroller.setBorder(null);
        // TODO lafify
        WindowUtils.setOpaqueRecursive(scroller, false);

        add(scroller, BorderLayout.CENTER);

		// Buttons at the bottom
		final double[][] size = { { 0.5, 0.5 }, { TableLayout.PREFERRED } };
		TableLayout layout = new TableLayout(size);
		layout.setHGap(5);
        JPanel buttonPanel;
        buttonPanel = new JPanel(layout);
        buttonPanel.add(addButton, "0,0");
        buttonPanel.add(removeButton, "1,0");

        add(buttonPanel, BorderLayout.SOUTH);
	}

	public void initialize(IMetaMatrixSeries series,
			UnionMetaMatrix.GraphType graphType) {
		this.series = series;
		this.graphType = graphType;

		// Add a single instance if there are no instances
		if (getExtractorList().isEmpty()) {
			addItem();
		}
		
		for (IndependentExtractorItem item : getExtractorList()) {
			// A failure in one item is printed, and the loop continues with the remaining items.
			try {
				item.initialize(series, graphType);
			} catch (Exception e) {
				// TODO: handle exception
				e.printStackTrace();
			}
		}
	}

	public boolean validateControlState() {
		if(!this.extractorPanel.validateControlState()) {
			return false;
		}
		return true;
	}

	protected void removeItem(int i) {
		extractorPanel.remove(i);
		// Recomputes enablement from the new count so the last remaining item cannot be removed.
		removeButton.setEnabled(getExtractorList().size() > 1);
		revalidate();
		repaint();
	}

	protected void addItem() {
		// Uses the current series and graph type, which are null before initialize. Any exception
		// from initializing is printed, and the item is still added.
		IndependentExtractorItem item =  new IndependentExtractorItem(parent, getMeasuresModel());
		try {
			item.initialize(series, graphType);
		} catch (Exception e) {
			// TODO: handle exception
			e.printStackTrace();
		}
		
		extractorPanel.add(item);
		removeButton.setEnabled(getExtractorList().size() > 1);
		revalidate();
		repaint();
	}

	/**
	 * Counts the meta-networks the independents cover, where an applies-all item counts the whole
	 * series. For example, a series of 4 with one applies-all item and one single item gives 4 + 1
	 * = 5. Needs a non-null series.
	 */
	public int getNetworkCount() {
		final int size = series.size();
		int total = 0;
		for (IndependentExtractorItem item : getExtractorList()) {
			if (item.isAppliesAll()) {
				total += size;
			} else {
				total++;
			}
		}
		return total;
	}

	private List<IndependentExtractorItem> getExtractorList() {
		return extractorPanel.getExtractorList();
	}

	/**
	 * Appends one extractor per item in list order; independents already present in extractors are
	 * kept.
	 */
	public void populateExtractors(Extractors extractors) {
		for (IndependentExtractorItem item : getExtractorList()) {
			final Extractor extractor = item.getExtractor();
			extractors.addIndependent(extractor);
		}
	}

	protected OraMeasuresModel getMeasuresModel() {
		return oraMeasuresModel;
	}

	/**
	 * Clears the series but keeps the graph type. With the tabbed panel, the items stay and are
	 * reset one by one.
	 */
	public void reset() {
		extractorPanel.reset();
		series = null;
	}

	// TODO use JList, delete buttons for each item, duplicate button?
	interface ExtractorPanel {
		void add(IndependentExtractorItem item);
		void remove(int index);
		void reset();
		List<IndependentExtractorItem> getExtractorList();
		JComponent getComponent();
		boolean validateControlState();
	}

	static class ListPanel extends WindowUtils.VerticalFormPanel implements ExtractorPanel {
		private List<IndependentExtractorItem> extractorList;

		ListPanel() {
			super(0, 10, TableLayout.FILL);

			extractorList = new ArrayList<IndependentExtractorItem>();
		}

		@Override
		public void add(IndependentExtractorItem extractor) {
			extractorList.add(extractor);
			extractor.setBorder(BorderFactory.createTitledBorder(""));
			super.addRowFill(extractor);
			revalidate();
			repaint();
		}

		@Override
		public void remove(int index) {
			// Ignores index and removes the last row, removing the list entry with it to keep list
			// and rows aligned; at least one row always remains.
			if (extractorList.size() > 1) {
				final int lastIndex = extractorList.size() - 1;
				deleteRow(lastIndex);
				extractorList.remove(lastIndex);
				revalidate();
				repaint();
			}
		}

		@Override
		public void reset() {
			extractorList.clear();
			super.clearRows();
		}

		@Override
		public JComponent getComponent() {
			return this;
		}

		@Override
		public List<IndependentExtractorItem> getExtractorList() {
			return extractorList;
		}

		@Override
		public boolean validateControlState() {
			return false;
		}
	}

	static class TabbedPanel extends JTabbedPane implements ExtractorPanel {
		private List<IndependentExtractorItem> extractorList;

		TabbedPanel() {
			super();

			extractorList = new ArrayList<IndependentExtractorItem>();
		}

		@Override
		public void add(IndependentExtractorItem extractor) {
            // TODO lafify
            WindowUtils.setOpaqueRecursive(extractor, false);
			extractorList.add(extractor);
			extractor.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			// Titles number tabs by the current tab count, so the third tab added is Variable-3.
			// The new tab is selected so the user sees it.
			super.addTab("Variable-" + (super.getTabCount() + 1), extractor);
			super.setSelectedComponent(extractor);
			revalidate();
			repaint();
		}

		@Override
		public void remove(int index) {
			// The tab and the list entry are removed at the same index to keep them aligned, and a
			// lone item is never removed.
			if (extractorList.size() > 1) {
				super.removeTabAt(index);
				extractorList.remove(index);
				revalidate();
				repaint();
			}
		}

		@Override
		public void reset() {
			// Resets each item's controls but keeps all tabs and list entries.
			for (IndependentExtractorItem item : getExtractorList()) {
				item.reset();
			}
		}

		@Override
		public JComponent getComponent() {
			return this;
		}

		@Override
		public List<IndependentExtractorItem> getExtractorList() {
			return extractorList;
		}

		@Override
		public boolean validateControlState() {
			// Selects the tab of the first failing item so its error is visible, and stops
			// checking there.
			int i = 0;
			for (IndependentExtractorItem item : getExtractorList()) {
				if(!item.validateControlState()) {
					this.setSelectedIndex(i);
					return false;
				}
				i++;
			}
			return true;
		}
	}
}
