/*
 * Builds a report-dialog page where the user lists inputs for measures that use positive and
 * negative links, each input being either one network with +/- links or a positive network paired
 * with a negative one. The page keeps one list of candidate graphs that every inner control reads
 * when it fills its combo boxes. initialize refills that list in place and asks each existing
 * control to repopulate. Controls exist only after lazyInitialize has built the delete-button
 * panel, and getPositiveNegativeInputs later walks them, keeping the input of each control whose
 * selection is valid.
 */
package edu.cmu.casos.ora.gui.reports.panels.components;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.gui.controls.DeleteButtonPanel;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.ora.gui.reports.DefaultReportStyle;
import edu.cmu.casos.ora.gui.reports.GenerateReportsDialog;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
 * The Positive Negative data page lets the user specify positive and negative networks.
 */
public class PositiveNegativeDataPage extends PageListPanel.Page {
	/**
	 * Placeholder first entry in every combo box. Selections are tested against it by reference,
	 * which works because each choice list inserts this same object.
	 */
	private static String SELECT = "Select...";

	private final GenerateReportsDialog dialog;
	private DeleteButtonPanel<PositiveNegativeControl> deleteButtonPanel;
	/**
	 * Candidate graphs shared by every control on the page. The list is cleared and refilled
	 * rather than replaced, so the inner controls always read the current contents.
	 */
	private final List<Graph> types = new ArrayList();

	public PositiveNegativeDataPage(GenerateReportsDialog dialog) {
		super("Negative Links");

		this.dialog = dialog;
	}

	/**
	 * Puts a description at the top and a scrolling panel of removable input controls in the
	 * center. Each New Input click appends a PositiveNegativeControl, whose forms fill their
	 * combos from the current graph list when they are built.
	 */
	public void lazyInitialize() {
		super.lazyInitialize();

		setLayout(new BorderLayout());
		deleteButtonPanel = new DeleteButtonPanel(true);
		JButton newInput = new JButton("New Input");
		newInput.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteButtonPanel.addUserComponent(new PositiveNegativeControl());
			}
		});
		deleteButtonPanel.addButton(newInput);

		WindowUtils.VerticalBoxPanel description = new WindowUtils.VerticalBoxPanel();
		description.alignLeft("<html><b>Negative/Positive data:</b> select the input to " +
																	"use for measures that take positive and " +
																	"negative links. Select either a single " +
																	"network that has +/- links, or two networks " +
																	"with positive-valued links with one network to be " +
																	"treated as negative links.");
		description.strut(10);
		add(description, BorderLayout.NORTH);

		JScrollPane sp = new JScrollPane(deleteButtonPanel);
		sp.setBorder(null);
		add(sp, BorderLayout.CENTER);
		WindowUtils.setOpaqueRecursive(sp, false);
	}

  /**
   * Copies the given graphs into the shared list, then refreshes every existing control. Before
   * lazyInitialize the panel is null, so only the list changes, and controls created later read it
   * when they are constructed. Exceptions are printed and not passed on.
   */
  public void initialize(List<Graph> positiveNegativeGraphs) {
		try {
			types.clear();
			types.addAll(positiveNegativeGraphs);

			if (deleteButtonPanel != null) {
				for (IPositiveNegativeControl control : deleteButtonPanel.getUserComponentList()) {
					control.initialize();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Return the positive/negative input data specified by the user in the dialog.
	 * @return the positive/negative input
	 */
	public Collection<DefaultReportStyle.PositiveNegativeGraphIds> getPositiveNegativeInputs() {
		// Controls that fail validateControlState are skipped, so the result can be empty. It is
		// also empty when the page was never lazily initialized.
		List<DefaultReportStyle.PositiveNegativeGraphIds> inputs = new ArrayList();
		if (deleteButtonPanel != null) {
			for (IPositiveNegativeControl control : deleteButtonPanel.getUserComponentList()) {
				if (control.validateControlState()) {
					inputs.add(control.getInput());
				}
			}
		}
		return inputs;
	}

	public boolean validateUserInput() {
		return true;
	}

	public void updatePanel() {
		// The candidates are the graphs the dialog is set to analyze.
		initialize(dialog.getGraphsToAnalyze());
	}

	public void release() {
		if (deleteButtonPanel != null) {
			deleteButtonPanel.clearUserComponents();
		}
	}

	/**
	 * Class to hold GUI components for specifying data for positive/negative inputs.
	 */
	class TwoGraphControl extends WindowUtils.VerticalFormPanel {
		/**
		 * The positive and negative combos filter each other. Choosing a graph in one while the
		 * other is still at SELECT narrows the other to SELECT plus the graphs whose type matches
		 * the choice.
		 */
		JComboBox positive = new JComboBox();
		JComboBox negative = new JComboBox();
		ItemListener itemListener;

		TwoGraphControl() {
			super(3, 3, 0.5, 0.5);
			// Runs before itemListener is assigned, so this first population triggers no
			// synchronizing.
			initialize();

			addRow("Positive:","Negative:");
			addRow(positive, negative);

			itemListener = new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED)
						synchronizePositiveNegative();
				}
			};
			synchronizePositiveNegative();
		}

		protected void synchronizePositiveNegative() {
			// The listener is detached while the combos are repopulated, because populating can
			// fire selection events that would call this method again. It is attached again at the
			// end.
			positive.removeItemListener(itemListener);
			negative.removeItemListener(itemListener);
			if (types != null) {
				Object posObject = positive.getSelectedItem();
				Object negObject = negative.getSelectedItem();
				// Example: with negative set to graph G and positive at SELECT, positive becomes
				// SELECT followed by each graph in types that G's GraphType matches. Once both
				// sides are set, nothing is repopulated, and putting both back to SELECT restores
				// the full lists.
				if (posObject == SELECT && negObject == SELECT) {
					// reset everything.
					initialize();
				}
				else if (posObject == SELECT) {
					// fill in positive according to negative.
					ComboBoxUtils.populate(positive, getGraphsThatMatch((Graph)negObject));
				}
				else if (negObject == SELECT) {
					// fill in negative according to positive.
					ComboBoxUtils.populate(negative, getGraphsThatMatch((Graph)posObject));
				}
			}
			positive.addItemListener(itemListener);
			negative.addItemListener(itemListener);
		}

		private List<Object> getGraphsThatMatch(Graph baseGraph) {
			// A null base graph means no filter, so the result is SELECT followed by every graph
			// in types, in list order.
			UnionMetaMatrix.GraphType baseType = baseGraph == null ? null : new UnionMetaMatrix.GraphType(baseGraph);
			List<Object> choices = new ArrayList();
			choices.add(SELECT);
			for (Graph type : types) {
				if (baseType == null || baseType.matches(type)) {
					choices.add(type);
				}
			}
			return choices;
		}
		
    public void initialize() {
			List<Object> choices = getGraphsThatMatch(null);
      ComboBoxUtils.populateAndReselect(positive, choices);
			ComboBoxUtils.populateAndReselect(negative, choices);
    }

		public boolean validateControlState() {
			// TODO: signal user when not valid.
			Object pos = positive.getSelectedItem();
			Object neg = negative.getSelectedItem();
			// Valid when at least one side is chosen, so a control with only a positive or only a
			// negative graph still counts.
			return pos != SELECT || neg != SELECT;
		}
		
		public DefaultReportStyle.PositiveNegativeGraphIds getInput() {
			DefaultReportStyle.PositiveNegativeGraphIds input = new DefaultReportStyle.PositiveNegativeGraphIds();
			// Each id is the chosen graph's toString. A side left at SELECT leaves its field
			// unset.
			if (positive.getSelectedItem() != SELECT) {
				input.positiveId = positive.getSelectedItem().toString();
			}
			if (negative.getSelectedItem() != SELECT) {
				input.negativeId = negative.getSelectedItem().toString();
			}
			return input;
		}
	}

	/**
	 * Control to specify positive/negative input from a single graph with +/- as data.
	 */
	class OneGraphControl extends WindowUtils.VerticalFormPanel implements IPositiveNegativeControl {
		JComboBox positiveNegative = new JComboBox();

		OneGraphControl() {
			super(3, 3, TableLayout.FILL);
			initialize();

			addRow(positiveNegative);
		}

    /**
     * Offers SELECT plus every candidate graph, with no type filtering.
     */
    public void initialize() {
			List<Object> choices = new ArrayList();
			choices.add(SELECT);
			choices.addAll(types);
      ComboBoxUtils.populateAndReselect(positiveNegative, choices);
    }

		/**
		 * Valid only when a real graph is chosen. getPositiveNegativeInputs calls getInput, which
		 * reads the selection's toString, only after this returns true.
		 */
		public boolean validateControlState() {
			// TODO: signal user when not valid.
			return positiveNegative.getSelectedItem() != SELECT;
		}

		public DefaultReportStyle.PositiveNegativeGraphIds getInput() {
			DefaultReportStyle.PositiveNegativeGraphIds input = new DefaultReportStyle.PositiveNegativeGraphIds();
			input.posNegId = positiveNegative.getSelectedItem().toString();
			return input;
		}
	}

	/**
	 * Shared contract of the page's controls: initialize refreshes choices from the shared graph
	 * list, validateControlState tells whether a usable selection exists, and getInput builds the
	 * ids from that selection.
	 */
	interface IPositiveNegativeControl {
		void initialize();
		boolean validateControlState();
		DefaultReportStyle.PositiveNegativeGraphIds getInput();
	}

	/**
	 * Holds both input forms and shows one at a time, chosen by the option combo. Both forms are
	 * built eagerly and keep their selections while hidden.
	 */
	class PositiveNegativeControl extends JPanel implements IPositiveNegativeControl {
		JComboBox optionControl = new JComboBox(Option.values());
		OneGraphControl oneGraphControl = new OneGraphControl();
		TwoGraphControl twoGraphControl = new TwoGraphControl();

		PositiveNegativeControl() {
			// Two columns (the option combo, then the active form filling the rest) and two rows,
			// the second holding a separator that spans both columns.
			double layoutTable[][] = {{TableLayout.PREFERRED, TableLayout.FILL},
					{TableLayout.PREFERRED, TableLayout.PREFERRED}};

			TableLayout layout = new TableLayout(layoutTable);
			layout.setHGap(5);
			layout.setVGap(5);
			setLayout(layout);

			add(optionControl, "0, 0, l, b");
			// Called before the listener is attached. A JComboBox built from an array starts on
			// its first item, so the ONE_GRAPH form is shown first.
			updateOptionControl();
			optionControl.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent event) {
					// we only care about the "selected" event.
					if (event.getStateChange() == ItemEvent.SELECTED) {
						updateOptionControl();
					}
				}
			});

			add(new JPopupMenu.Separator(), "0, 1, 1, 1");
		}
		private void updateOptionControl() {
			// Both forms are removed before one is added back at cell 1,0, so the cell never holds
			// two. revalidate and repaint make the swap visible on a panel that is already
			// displayed.
			remove(oneGraphControl);
			remove(twoGraphControl);
			if (optionControl.getSelectedItem() == Option.ONE_GRAPH) {
				add(oneGraphControl, "1,0");
			} else  {
				add(twoGraphControl, "1,0");
			}
			revalidate();
			repaint();
		}
		Option getOption() {
			return (Option)optionControl.getSelectedItem();
		}
		/**
		 * Refreshes the hidden form too, so switching options later shows the current graphs.
		 */
		public void initialize() {
			oneGraphControl.initialize();
			twoGraphControl.initialize();
		}
		public boolean validateControlState() {
			if (getOption() == Option.ONE_GRAPH) {
				return oneGraphControl.validateControlState();
			}
			return twoGraphControl.validateControlState();
		}
		public DefaultReportStyle.PositiveNegativeGraphIds getInput() {
			if (getOption() == Option.ONE_GRAPH) {
				return oneGraphControl.getInput();
			}
			return twoGraphControl.getInput();
		}
	}

	/**
	 * toString returns the label, which is the text the option combo displays.
	 */
	enum Option {
		ONE_GRAPH("Single network with +/- links:"),
		TWO_GRAPH("Combine network links:");

		String label;

		Option(String label) {
			this.label = label;
		}
		public String toString() {
			return label;
		}
	}
}
