/*
 * Provides the shared Swing dialog in which a user picks a node attribute or a node-level measure,
 * and subclasses decide what each pick does to the view. The constructor builds the whole layout
 * at once through a fixed sequence of overridable hooks. populate fills the combo boxes from a
 * MetaMatrix, and itemStateChanged routes each selection to propertiesComboBoxItemChanged or
 * measuresComboBoxItemChanged. The view model is read from the controller on every call rather
 * than held here.
 */
package edu.cmu.casos.draft.views.viewmodel.rules.dialogs;

import edu.cmu.casos.draft.views.IViewModel;
import edu.cmu.casos.draft.views.SimpleViewController;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.visualizer.components.GeodesicMeasureParametersPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Abstract base dialog for measures and attributes
 *
 *
 */
public abstract class AttributeMeasureDialog extends CasosDialog implements ItemListener {
	// String used as prompt
	public static final String SELECT = "<select>";
	/**
	 * Placeholder text for a combo box that has nothing to offer; MeasuresComboBox shows
	 * NO_MEASURES_AVAILABLE when its model lists no node-level measures.
	 */
	public static final String NO_PROPERTIES_AVAILABLE = "<no attributes available>";
	public static final String NO_MEASURES_AVAILABLE = "<no measures available>";

	/**
	 * These are created only when the matching use flag is set and stay null otherwise, which is
	 * why populate checks the flags before touching them.
	 */
	protected PropertiesComboBox propertiesComboBox = null;
	protected MeasuresComboBox measuresComboBox = null;
	protected GeodesicMeasureParametersPanel measuresParametersPanel = null;
	protected JButton closeButton = null;
	/**
	 * Fixed at construction; they decide which control groups initializeControls builds and which
	 * combo boxes populate refreshes.
	 */
	protected boolean useProperties;
	protected boolean useMeasures;
	protected JLabel propertiesLabel;
	protected boolean propertiesVisible = true;
	protected CasosFrame parent;
	protected SimpleViewController controller;
	protected ViewProperty viewProperty;
	/**
	 * southbox holds the close button at the bottom; centerbox sits in the always-scrolling center
	 * pane and is left empty here for subclasses to fill.
	 */
	protected Box southbox;
	protected Box centerbox;
	protected IViewModel getViewModel() {
		return controller.getViewModel();
	}

	/**
	 * Shows both the attribute and the measure controls.
	 */
	public AttributeMeasureDialog(CasosFrame parent, SimpleViewController controller, IViewModel viewModel) {
		this(parent, controller, viewModel, true, true);
	}

	public AttributeMeasureDialog(CasosFrame _parent, SimpleViewController _controller, IViewModel _viewModel,
								  boolean _useProperties, boolean _useMeasures) {
		super(_parent, _controller.getPreferencesModel());
		controller = _controller;
		parent = _parent;
		useProperties = _useProperties;
		useMeasures = _useMeasures;
		// Closing only hides the dialog, so the same instance and its selections can be shown
		// again.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		// Runs inside this constructor, so subclass overrides of the create and initialize hooks
		// execute before the subclass's own field initializers and constructor body.
		initializeControls();
	}

	protected void initializeControls() {
		Box box = new Box(BoxLayout.Y_AXIS);
		box.setBorder(new EmptyBorder(5, 5, 5, 5));
		southbox = new Box(BoxLayout.X_AXIS);
		southbox.setBorder(new EmptyBorder(5, 5, 5, 5));
		centerbox = new Box(BoxLayout.Y_AXIS);
		JScrollPane pane = new JScrollPane(centerbox);
		pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		pane.setBorder(new EmptyBorder(5, 5, 5, 5));

		// The call order fixes the top-to-bottom layout: instructions, before hook, attributes,
		// measures, after hook, then the close button.
		createInstructionControls(box);
		initializeBeforeControls(box);
		if (useProperties) {
			createPropertyControls(box);
			box.add(Box.createVerticalStrut(10));
		}
		if (useMeasures) {
			createMeasureControls(box);
			box.add(Box.createVerticalStrut(5));
		}
		initializeAfterControls(box);
		createCloseButton(box);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(box, BorderLayout.NORTH);
		// The close button lives in southbox, so the bottom strip is added only when
		// createCloseButton actually created one.
		if (closeButton != null) {
			getContentPane().add(WindowUtils.wrapRight(southbox), BorderLayout.SOUTH);
		}
		getContentPane().add(pane, BorderLayout.CENTER);

	}

	protected void initializeBeforeControls(Box box) {

	}

	protected void initializeAfterControls(Box box) {

	}

	/**
	 * Reloads the choices for a new MetaMatrix; until this runs, each combo box holds only the
	 * prompt item.
	 */
	public void populate(MetaMatrix metaMatrix) {
		if (useProperties) {
			propertiesComboBox.refreshProperties(metaMatrix);
		}
		if (useMeasures) {
			measuresComboBox.refreshMeasures(metaMatrix);
		}
	}

	protected void createInstructionControls(Box box) {
		box.add(new JLabel("<html><instructions>"));
	}

	protected void createPropertyControls(Box box) {
		box.add(Box.createVerticalStrut(10));
		propertiesLabel = new JLabel("<html>Select an attribute: ");
		box.add(propertiesLabel);
		propertiesComboBox = new PropertiesComboBox();
		propertiesComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		propertiesComboBox.setMaximumRowCount(20);
		// The prompt is index 0, which propertiesComboBoxItemChanged treats as no selection.
		propertiesComboBox.addItem(SELECT);
		propertiesComboBox.addItemListener(this);
		box.add(propertiesComboBox);
	}

	protected void createMeasureControls(Box box) {
		// measures
		box.add(new JLabel("<html>Select a measure: "));
		measuresComboBox = new MeasuresComboBox(controller.getMeasuresModel());
		measuresComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		measuresComboBox.setMaximumRowCount(20);
		measuresComboBox.addItem(SELECT);
		measuresComboBox.addItemListener(this);
		measuresParametersPanel = new GeodesicMeasureParametersPanel();
		// Any parameter edit reruns the measure handler, so the selected measure is recomputed
		// with the new parameters.
		measuresParametersPanel.addParameterChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				measuresComboBoxItemChanged();
			}
		});
		box.add(measuresComboBox);
		box.add(measuresParametersPanel);
	}

	protected void createCloseButton(Box box) {
		closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				AttributeMeasureDialog.this.setVisible(false);
			}
		});
		southbox.add(closeButton);
	}

	/**
	 * Default handling acts only on the prompt at index 0 and clears the rules through
	 * restoreDefaults; subclasses override this to act on real choices.
	 */
	protected void propertiesComboBoxItemChanged() {
		if (propertiesComboBox.getSelectedIndex() == 0) {
			restoreDefaults();
		}
	}

	/**
	 * Restore defaults not implemented by default
	 */
	abstract protected void restoreDefaults();

	protected void measuresComboBoxItemChanged() {
		if (measuresComboBox.getSelectedIndex() == 0) {
			restoreDefaults();
		}
	}

	@Override
	protected void setDefaultBounds() {
		setBounds(0, 0, 300, 400);
	}

	/**
	 * A combo box change fires DESELECTED for the old item and SELECTED for the new one; acting
	 * only on SELECTED handles each change once.
	 */
	@Override
	public void itemStateChanged(ItemEvent event) {
		if (event.getStateChange() == ItemEvent.SELECTED) {
			JComboBox source = (JComboBox) event.getSource();
			if (source != null) {
				if (source == propertiesComboBox) {
					propertiesComboBoxItemChanged();
				} else if (source == measuresComboBox) {
					measuresComboBoxItemChanged();
				}
			}
		}
	}

	/**
	 * Reads the current parameter strings from the panel, which exists only when useMeasures was
	 * set at construction.
	 */
	protected String[] getMeasureParameters() {
		return measuresParametersPanel.getMeasureParameters();
	}
}
