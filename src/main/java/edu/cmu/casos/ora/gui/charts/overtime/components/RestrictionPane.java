/*
 * Panel of start, skip and end controls that limits the over-time view to a run of slices and
 * thins it by a skip count. Any change to a combo box or the spinner is sent to the owning window
 * through updateRestrictorParameters, with this pane as the parameter source. initialize refills
 * the combo boxes from a computed measures list with events switched off, so the window hears none
 * of the in-between states. Whether the range is reported as dates or as indexes follows the
 * manager's date setting, read at initialization.
 */
package edu.cmu.casos.ora.gui.charts.overtime.components;

import edu.cmu.casos.gui.controls.labeled.LabeledComponent;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.ora.gui.charts.overtime.OverTimeComputedMeasures;
import edu.cmu.casos.ora.gui.charts.overtime.OverTimeWindow;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeRestrictorParameters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RestrictionPane extends JPanel implements IOverTimeRestrictorParameters {

	private OverTimeWindow parent;
	/**
	 * Decides how combo entries are rendered and which getter pair returns values; the other pair
	 * returns null.
	 */
	private boolean useDates = true;
	private LabeledComponent<JComboBox<OverTimeComputedMeasures.Slice>> startControl;
	private LabeledComponent<JComboBox<OverTimeComputedMeasures.Slice>> endControl;
	private LabeledComponent<JSpinner> skipSpinner;
	/**
	 * Set to false while initialize fills the controls, so fireChange ignores the events raised by
	 * adding and selecting items.
	 */
	private boolean enableEvents = true;

	public RestrictionPane(OverTimeWindow parent) {
		this.parent = parent;

		createControls();
		layoutControls();
	}

	private void createControls() {
		// setup combo boxes (start and end)
		startControl = new LabeledComponent<>(
						"Start:", new JComboBox<>());
		startControl.setToolTipText("Show only meta-networks after this (inclusive)");
		configureSelectorComboBox(startControl.getComponent());

		endControl = new LabeledComponent<>(
						"End:", new JComboBox<>());
		endControl.setToolTipText("Show only meta-networks before this (inclusive)");
		configureSelectorComboBox(endControl.getComponent());

		skipSpinner = new LabeledComponent<>(
						"Skip:", new JSpinner());
		skipSpinner.getComponent().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
				fireChange();
			}
		});
		skipSpinner.setToolTipText("Skip every X meta-networks");
	}

	/**
	 * Every control's listener goes through this check. The window gets this pane and reads the
	 * new range back through its getters.
	 */
	private void fireChange() {
		if (isEnableEvents()) {
			parent.updateRestrictorParameters (this);
		}
	}

	private void layoutControls() {
		setLayout(new BorderLayout());

		setBorder(new EmptyBorder(10, 10, 10, 10));

		Box box = Box.createHorizontalBox();
		box.setBorder(new TitledBorder(""));
		box.add(WindowUtils.alignLeft(startControl));
		box.add(Box.createHorizontalStrut(5));
		box.add(WindowUtils.alignLeft(skipSpinner));
		box.add(Box.createHorizontalStrut(5));
		box.add(WindowUtils.alignLeft(endControl));

		add(box, BorderLayout.NORTH);
	}


	private void configureSelectorComboBox(final JComboBox<OverTimeComputedMeasures.Slice> box) {
		box.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				fireChange();
			}
		});
		// Shows the slice's formatted date when dates are in use and the slice has one, and its
		// label otherwise; a null value keeps the default text.
		box.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList<?> list, Object value, int index,
			                                              boolean isSelected, boolean cellHasFocus) {
				Component component =
								super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value != null) {
					OverTimeComputedMeasures.Slice slice = (OverTimeComputedMeasures.Slice) value;
					((JLabel) component).setText(isUseDates() && slice.getDate() != null ?
									MetaDateUtils.createDateString(slice.getDate()) : slice.getLabel());
				}
				return component;
			}
		});
	}

	/**
	 * Both boxes are cleared before the null check, so a null list leaves them empty. Both get the
	 * same slices, with start on the first and end on the last, which gives the full range. The
	 * skip limit is measureList.size() halved and rounded down; for example, a size of 7 allows
	 * skips from 0 to 3.
	 */
	public void initialize(OverTimeComputedMeasures measureList) {
		JComboBox<OverTimeComputedMeasures.Slice> startBox = startControl.getComponent();
		JComboBox<OverTimeComputedMeasures.Slice> endBox = endControl.getComponent();

		setEnableEvents(false);
		endBox.removeAllItems();
		startBox.removeAllItems();
		if (measureList == null) {
			return;
		}

		useDates = parent.getManager().isUseDates();
		List<OverTimeComputedMeasures.Slice> sliceList = measureList.getSliceList();
		for (OverTimeComputedMeasures.Slice slice : sliceList) {
			startBox.addItem(slice);
			endBox.addItem(slice);
		}

		if (!sliceList.isEmpty()) {
			startBox.setSelectedIndex(0);
			endBox.setSelectedIndex(sliceList.size() - 1);
			int maxSkip = (int) Math.floor((double) measureList.size()/2.0);
			SpinnerNumberModel spinnerModel = new SpinnerNumberModel(0, 0, maxSkip, 1);
			skipSpinner.getComponent().setModel(spinnerModel);
		}
		setEnableEvents(true);
	}

	private boolean isEnableEvents() {
		return enableEvents;
	}

	private void setEnableEvents(boolean enableEvents) {
		this.enableEvents = enableEvents;
	}

	public boolean isUseDates() {
		return useDates;
	}

	/**
	 * Each getter casts the selected slice and reads from it, so a selection must exist. In date
	 * mode the index getters return null, and in index mode the date getters do.
	 */
	public Date getEndDate() {
		return isUseDates() ?
						((OverTimeComputedMeasures.Slice) endControl.getComponent().getSelectedItem()).getDate() : null;
	}

	public Integer getEndIndex() {
		return isUseDates() ? null :
						((OverTimeComputedMeasures.Slice) endControl.getComponent().getSelectedItem()).getIndex();
	}

	public Date getStartDate() {
		return isUseDates() ?
						((OverTimeComputedMeasures.Slice) startControl.getComponent().getSelectedItem()).getDate() : null;
	}

	public Integer getStartIndex() {
		return isUseDates() ? null :
						((OverTimeComputedMeasures.Slice) startControl.getComponent().getSelectedItem()).getIndex();
	}

	/**
	 * Returns the spinner's current value; after initialize it runs from 0 up to the limit set
	 * there, in steps of one.
	 */
	public Integer getSkip() {
		return (Integer) skipSpinner.getComponent().getValue();
	}

}
