/*
 * Lets the user choose what a map heatmap layer is driven by (no heatmap, node intensity, a node
 * property or a node measure), plus an aggregation technique, a smoothing amount and a color
 * sensitivity, and pushes those choices to the layer. Picking a type button, or changing the
 * property or measure while its button is selected, shows the layer at once and rescales the color
 * slider around that data's maximum. The target, smoothing, sensitivity and aggregation reach the
 * layer only when apply runs. Each of these handlers reassigns the shared heatmap field from the
 * map manager's showHeatmap, and meta-network change events refresh both combo boxes.
 */
package edu.cmu.casos.gis.dialogs;

import edu.cmu.casos.draft.model.MetaNetworkChangeEvent;
import edu.cmu.casos.draft.model.MetaNetworkChangeListener;
import edu.cmu.casos.draft.views.viewmodel.rules.dialogs.JCoordinatedSliderText;
import edu.cmu.casos.draft.views.viewmodel.rules.dialogs.MeasureComboBoxItem;
import edu.cmu.casos.draft.views.viewmodel.rules.dialogs.MeasuresComboBox;
import edu.cmu.casos.draft.views.viewmodel.rules.dialogs.PropertiesComboBox;
import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.GISMapManager;
import edu.cmu.casos.gis.util.Aggregator;
import edu.cmu.casos.gis.wwj.HeatmapLayer;
import edu.cmu.casos.gis.wwj.WWJMapManager;
import edu.cmu.casos.gui.dialogs.CasosDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;

/**
 * A dialog that displays heatmap configuration parameters.
 */
public class HeatmapDialog extends CasosDialog implements ItemListener, MetaNetworkChangeListener {
	/**
	 * Source of the frame, preferences, measures model, meta-network and map manager, and the
	 * object that computes measures on request.
	 */
	private final GISController controller;
	/**
	 * Layer returned by the latest showHeatmap call. apply resets it to null first, so it stays
	 * null after apply when the heatmap is disabled or the map manager is not a WWJMapManager.
	 */
	private HeatmapLayer heatmap = null;

	/**
	 * Create dialog.
	 * 
	 * @param controller application controller
	 */
	public HeatmapDialog(final GISController controller) {
		// The dialog takes its owner frame and preferences model from the controller before the
		// controller field is assigned.
		super(controller.getFrame(), false, controller.getPreferencesModel());
		this.controller = controller;
		setTitle("Heatmap Options");
		// Registers for meta-network changes so metaNetworkChanged can keep the property and
		// measure lists current.
		controller.addNetworkChangeListener(this);
		initComponents();
	}

	/**
	 * Re-centres the color slider on the data's maximum. The slider always spans 0 to 4000 with
	 * the knob at 2000, and the scale is maxValue / 2000, so position 2000 times the scale equals
	 * maxValue. For example, maxValue 50 gives scale 0.025 and a top position worth 100. A
	 * maxValue of 0 gives scale 0.
	 */
	private void rescaleColorSlider(double maxValue) {
		final double midpoint = 2000.0;
		// Setting the maximum to 0 first collapses the slider model before it is widened again.
		// Under JSlider's range rules the value and minimum are pulled down to at most 0, so the
		// range starts from 0 to 4000.
		colorSlider.slider.setMaximum(0);
		colorSlider.slider.setMaximum((int) (2 * midpoint));
		colorSlider.setScale(maxValue / midpoint);
		// The knob is placed at the midpoint after the range is set, so it is not clamped by the
		// old maximum.
		colorSlider.slider.setValue((int) midpoint);
	}

	// <editor-fold defaultstate="collapsed"
	// desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		heatmapPanel = new JPanel();
		heatmapTypeLabel = new JLabel();
		disableHeatmapButton = new JRadioButton();
		nodeIntensityButton = new JRadioButton();
		nodeAttributePanel = new JPanel();
		nodeAttributeButton = new JRadioButton();
		nodeAttributeComboBox = new PropertiesComboBox();
		nodeMeasurePanel = new JPanel();
		nodeMeasureButton = new JRadioButton();
		nodeMeasureComboBox = new MeasuresComboBox(controller.getMeasuresModel());
		aggregationTypePanel = new JPanel();
		aggregationTypeLabel = new JLabel();
		aggregationTypeComboBox = new JComboBox(Aggregator.Type.values());
		heatmapParameterPanel = new JPanel();
		smoothingLabel = new JLabel();
		smoothingPanel = new JPanel();
		preciseLabel = new JLabel();
		smoothingSlider = new JCoordinatedSliderText(0);
		smoothLabel = new JLabel();
		colorLabel = new JLabel();
		colorPanel = new JPanel();
		insensitiveLabel = new JLabel();
		colorSlider = new JCoordinatedSliderText(0);
		sensitiveLabel = new JLabel();
		buttonPanel = new JPanel();
		closeButton = new JButton();
		applyButton = new JButton();
		mainPanel = new JPanel();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setName("Form"); // NOI18N

		heatmapPanel.setBorder(new LineBorder(new Color(0, 0, 0), 2, true));
		heatmapPanel.setName("heatmapPanel"); // NOI18N
		// One column with as many rows as components are added, so the title, the four type rows
		// and the aggregation row stack vertically.
		heatmapPanel.setLayout(new GridLayout(0, 1));

		heatmapTypeLabel.setFont(heatmapTypeLabel.getFont().deriveFont(java.awt.Font.BOLD));
		heatmapTypeLabel.setHorizontalAlignment(SwingConstants.CENTER);
		heatmapTypeLabel.setText("Set Heatmap Type");
		heatmapTypeLabel.setName("heamapTypeLabel"); // NOI18N
		heatmapPanel.add(heatmapTypeLabel);

		disableHeatmapButton.setText("Disable Heatmap");
		disableHeatmapButton.setName("disableHeatmapButton"); // NOI18N
		// Only disables the sliders. The layer is not hidden until apply sees this button
		// selected.
		disableHeatmapButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				smoothingSlider.setEnabled(false);
				colorSlider.setEnabled(false);
			}
		});
		disableHeatmapButton.setEnabled(true);
		heatmapPanel.add(disableHeatmapButton);

		nodeIntensityButton.setText("Node Intensity");
		nodeIntensityButton.setName("nodeIntensityButton"); // NOI18N
		nodeIntensityButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				// The cast assumes the map manager is a WWJMapManager, unlike apply, which checks
				// with instanceof first.
				heatmap = ((WWJMapManager) controller.getMapManager()).showHeatmap();
				// Node intensity names no property, so the maximum is looked up with an empty key.
				rescaleColorSlider(heatmap.findMaxValue(""));
				smoothingSlider.setEnabled(true);
				colorSlider.setEnabled(true);

			}
		});
		heatmapPanel.add(nodeIntensityButton);

		nodeAttributePanel.setName("nodeAttributePanel"); // NOI18N

		nodeAttributeButton.setText("Node Attribute:");
		nodeAttributeButton.setName("nodeAttributeButton"); // NOI18N
		nodeAttributeButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				heatmap = ((WWJMapManager) controller.getMapManager()).showHeatmap();
				// Uses the property currently showing in the combo box, so the slider is scaled to
				// that property's values even before apply sets it as the layer's target.
				rescaleColorSlider(heatmap.findMaxValue(nodeAttributeComboBox.getSelectedItem().toString()));
				smoothingSlider.setEnabled(true);
				colorSlider.setEnabled(true);
			}
		});

		nodeAttributeComboBox.refreshProperties(controller.getMetaNetwork());
		nodeAttributeComboBox.setName("nodeAttributeComboBox"); // NOI18N
		nodeAttributeComboBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				// Changing the property only touches the layer when the attribute type is the
				// active choice; otherwise the new selection is simply remembered for later.
				if (nodeAttributeButton.isSelected()) {
					heatmap = ((WWJMapManager) controller.getMapManager()).showHeatmap();
					rescaleColorSlider(heatmap.findMaxValue(nodeAttributeComboBox.getSelectedItem().toString()));
					smoothingSlider.setEnabled(true);
					colorSlider.setEnabled(true);
				}
			}
		});

		final GroupLayout nodeAttributeLayout = new GroupLayout(nodeAttributePanel);
		nodeAttributePanel.setLayout(nodeAttributeLayout);
		nodeAttributeLayout.setHorizontalGroup(
				nodeAttributeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(nodeAttributeLayout.createSequentialGroup()
				.addComponent(nodeAttributeButton)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(nodeAttributeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap(202, Short.MAX_VALUE))
				);
		nodeAttributeLayout.setVerticalGroup(
				nodeAttributeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, nodeAttributeLayout.createSequentialGroup()
				.addContainerGap(16, Short.MAX_VALUE)
				.addGroup(nodeAttributeLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(nodeAttributeButton)
				.addComponent(nodeAttributeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addContainerGap())
				);

		heatmapPanel.add(nodeAttributePanel);

		nodeMeasurePanel.setName("nodeMeasurePanel"); // NOI18N

		nodeMeasureButton.setText("Node Measure:");
		nodeMeasureButton.setName("nodeMeasureButton"); // NOI18N
		nodeMeasureButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				heatmap = ((WWJMapManager) controller.getMapManager()).showHeatmap();
				final String measureId = ((MeasureComboBoxItem) nodeMeasureComboBox.getSelectedItem()).measureId;
				// The measure is computed before its maximum is looked up, so the slider scale
				// reflects this measure's values.
				controller.computeMeasure(measureId, null, false);
				rescaleColorSlider(heatmap.findMaxValue(measureId));
				smoothingSlider.setEnabled(true);
				colorSlider.setEnabled(true);
			}
		});

		nodeMeasureComboBox.refreshMeasures(controller.getMetaNetwork());
		nodeMeasureComboBox.setName("nodeMeasureComboBox"); // NOI18N
		nodeMeasureComboBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				// Same guard as the attribute combo: a new measure only rescales the slider while
				// the measure type is selected.
				if (nodeMeasureButton.isSelected()) {
					heatmap = ((WWJMapManager) controller.getMapManager()).showHeatmap();
					final String measureId = ((MeasureComboBoxItem) nodeMeasureComboBox.getSelectedItem()).measureId;
					controller.computeMeasure(measureId, null, false);
					rescaleColorSlider(heatmap.findMaxValue(measureId));
					smoothingSlider.setEnabled(true);
					colorSlider.setEnabled(true);
				}
			}
		});

		final GroupLayout nodeMeasureLayout = new GroupLayout(nodeMeasurePanel);
		nodeMeasurePanel.setLayout(nodeMeasureLayout);
		nodeMeasureLayout.setHorizontalGroup(
				nodeMeasureLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(nodeMeasureLayout.createSequentialGroup()
				.addComponent(nodeMeasureButton)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(nodeMeasureComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap(202, Short.MAX_VALUE))
				);
		nodeMeasureLayout.setVerticalGroup(
				nodeMeasureLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(nodeMeasureLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(nodeMeasureLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(nodeMeasureButton, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
				.addComponent(nodeMeasureComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);

		heatmapPanel.add(nodeMeasurePanel);

		aggregationTypePanel.setName("aggregationTypePanel"); // NOI18N

		// Sum is the default technique; apply reads whatever is selected here each time it runs.
		aggregationTypeComboBox.setSelectedItem(Aggregator.Type.Sum);

		aggregationTypeLabel.setText("Technique for aggregating values:");

		final GroupLayout aggregationTypeLayout = new GroupLayout(aggregationTypePanel);
		aggregationTypePanel.setLayout(aggregationTypeLayout);
		aggregationTypeLayout.setHorizontalGroup(
				aggregationTypeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(aggregationTypeLayout.createSequentialGroup()
				.addComponent(aggregationTypeLabel)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(aggregationTypeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap(202, Short.MAX_VALUE))
				);
		aggregationTypeLayout.setVerticalGroup(
				aggregationTypeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(aggregationTypeLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(aggregationTypeLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(aggregationTypeLabel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
				.addComponent(aggregationTypeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);

		heatmapPanel.add(aggregationTypePanel);

		// The group keeps the four type buttons mutually exclusive, so apply's chain of isSelected
		// checks sees at most one of them true.
		heatmapTypes = new ButtonGroup();
		heatmapTypes.add(disableHeatmapButton);
		heatmapTypes.add(nodeIntensityButton);
		heatmapTypes.add(nodeAttributeButton);
		heatmapTypes.add(nodeMeasureButton);
		// Disable starts selected, so applying without any change hides the heatmap.
		disableHeatmapButton.setSelected(true);

		heatmapParameterPanel.setBorder(new LineBorder(new Color(0, 0, 0), 2, true));
		heatmapParameterPanel.setName("heatmapParameterPanel"); // NOI18N
		heatmapParameterPanel.setLayout(new GridLayout(0, 1));

		smoothingLabel.setFont(smoothingLabel.getFont().deriveFont(java.awt.Font.BOLD));
		smoothingLabel.setHorizontalAlignment(SwingConstants.CENTER);
		smoothingLabel.setText("Heatmap Smoothing/Precision");
		smoothingLabel.setName("smoothingLabel"); // NOI18N
		heatmapParameterPanel.add(smoothingLabel);

		smoothingPanel.setName("smoothingPanel"); // NOI18N

		preciseLabel.setText("Precise");
		preciseLabel.setMaximumSize(new Dimension(44, 16));
		preciseLabel.setMinimumSize(new Dimension(44, 16));
		preciseLabel.setName("preciseLabel"); // NOI18N
		preciseLabel.setPreferredSize(new Dimension(44, 16));
		smoothingPanel.add(preciseLabel);

		smoothingSlider.setName("smoothingSlider"); // NOI18N
		// With scale 0.005 over positions 0 to 1000, the start position 100 corresponds to 0.5 and
		// the top position to 5.0.
		smoothingSlider.setScale(0.005);
		smoothingSlider.slider.setMinimum(0);
		smoothingSlider.slider.setMaximum(1000);
		smoothingSlider.slider.setValue(100);
		smoothingPanel.add(smoothingSlider);

		smoothLabel.setText("Smooth");
		smoothLabel.setName("smoothLabel"); // NOI18N
		smoothingPanel.add(smoothLabel);

		heatmapParameterPanel.add(smoothingPanel);

		colorLabel.setHorizontalAlignment(SwingConstants.CENTER);
		colorLabel.setText("Color Sensitiviy");
		colorLabel.setName("colorLabel"); // NOI18N
		heatmapParameterPanel.add(colorLabel);

		colorPanel.setName("colorPanel"); // NOI18N

		insensitiveLabel.setText("Not Sensitive");
		insensitiveLabel.setName("insensitiveLabel"); // NOI18N
		colorPanel.add(insensitiveLabel);

		colorSlider.setName("colorSlider"); // NOI18N
		// With scale 0.01 over positions 0 to 250, the start position 100 corresponds to 1.0.
		// rescaleColorSlider replaces this range once a heatmap type is chosen.
		colorSlider.setScale(0.01);
		colorSlider.slider.setMinimum(0);
		colorSlider.slider.setMaximum(250);
		colorSlider.slider.setValue(100);
		colorPanel.add(colorSlider);

		sensitiveLabel.setText("Sensitive");
		sensitiveLabel.setMaximumSize(new Dimension(74, 16));
		sensitiveLabel.setMinimumSize(new Dimension(74, 16));
		sensitiveLabel.setName("sensitiveLabel"); // NOI18N
		sensitiveLabel.setPreferredSize(new Dimension(74, 16));
		colorPanel.add(sensitiveLabel);

		heatmapParameterPanel.add(colorPanel);

		buttonPanel.setName("buttonPanel"); // NOI18N

		closeButton.setText("Close");
		closeButton.setName("closeButton"); // NOI18N
		closeButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				// Closing goes through the dialog's toggle rather than dispose, so the same
				// instance and its listeners remain in use.
				toggle(false);
			}
		});

		applyButton.setText("Apply");
		applyButton.setName("applyButton"); // NOI18N
		applyButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				apply();
			}
		});

		final GroupLayout buttonLayout = new GroupLayout(buttonPanel);
		buttonPanel.setLayout(buttonLayout);
		buttonLayout.setHorizontalGroup(
				buttonLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, buttonLayout.createSequentialGroup()
				.addGap(45, 45, 45)
				.addComponent(applyButton)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 188, Short.MAX_VALUE)
				.addComponent(closeButton)
				.addGap(39, 39, 39))
				);
		buttonLayout.setVerticalGroup(
				buttonLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(buttonLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(buttonLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(closeButton)
				.addComponent(applyButton))
				.addContainerGap(28, Short.MAX_VALUE))
				);

		final GroupLayout mainLayout = new GroupLayout(mainPanel);
		// The parameter panel is indented 12 pixels more than the type panel, inside an outer
		// 12-pixel left gap.
		mainLayout.setHorizontalGroup(
				mainLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(mainLayout.createSequentialGroup()
				.addGap(12, 12, 12)
				.addGroup(mainLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(heatmapPanel)
				.addGroup(mainLayout.createSequentialGroup()
				.addGap(12, 12, 12)
				.addGroup(mainLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(heatmapParameterPanel))))
				.addContainerGap())
				);
		mainLayout.setVerticalGroup(
				mainLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(mainLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(heatmapPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(heatmapParameterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addGap(18, 18, 18))
				);

		// The layout is installed only after both axes are defined.
		mainPanel.setLayout(mainLayout);

		setLayout(new BorderLayout());

		add(mainPanel, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);

		// pack sizes the window from the preferred sizes of the panels built above.
		pack();
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Handles only SELECTED transitions, ignoring the paired DESELECTED event, and dispatches by
	 * comparing the source with each combo box by identity.
	 */
	public void itemStateChanged(ItemEvent evt) {
		if (evt.getStateChange() == ItemEvent.SELECTED) {
			final JComboBox comboBox = (JComboBox) evt.getSource();
			if (comboBox != null) {
				if (comboBox == nodeAttributeComboBox) {
					propertiesComboBoxItemChanged();
				} else if (comboBox == nodeMeasureComboBox) {
					measuresComboBoxItemChanged();
				}
			}
		}
	}

	protected void propertiesComboBoxItemChanged() {
		if (nodeAttributeComboBox.getSelectedIndex() != 0) {
			final String selectedItem = (String) nodeAttributeComboBox.getSelectedItem();
		}
	}

	protected void measuresComboBoxItemChanged() {
		if (nodeMeasureComboBox.getSelectedIndex() != 0) {
			final String measureId = ((MeasureComboBoxItem) nodeMeasureComboBox.getSelectedItem()).measureId;
		}
	}

	/**
	 * Writes the dialog's settings to the heatmap layer. It does nothing unless the map manager is
	 * a WWJMapManager. The disable choice hides the layer and stops there, and a null layer from
	 * showHeatmap also stops early. Otherwise the target is set first, then smoothing, sensitivity
	 * and aggregation, and finally cached data is cleared.
	 */
	protected void apply() {
		heatmap = null;
		final GISMapManager mapManager = controller.getMapManager();
		if (mapManager instanceof WWJMapManager) {
			if (disableHeatmapButton.isSelected()) {
				((WWJMapManager) mapManager).hideHeatmap();
				return;
			}
			heatmap = ((WWJMapManager) mapManager).showHeatmap();
			// showHeatmap can return null, in which case no setting is applied.
			if (heatmap == null) {
				return;
			}
			// set the target property or target measure...
			if (nodeIntensityButton.isSelected()) {
				heatmap.showNodeIntensity();
			} else if (nodeAttributeButton.isSelected()) {
				heatmap.setTargetProperty((String) nodeAttributeComboBox.getSelectedItem());
			} else if (nodeMeasureButton.isSelected()) {
				// The selected combo item is cast to MeasureComboBoxItem to get the measure id,
				// which is computed and then set as the target.
				final String measureId = ((MeasureComboBoxItem) nodeMeasureComboBox.getSelectedItem()).measureId;
				controller.computeMeasure(measureId, null, false);
				heatmap.setTargetMeasure(measureId);
			}

			// The smoothing slider's value becomes the layer's buffer size; for example, position
			// 100 at scale 0.005 would give 0.5 if the value is the position times the scale.
			heatmap.setBufferSize(smoothingSlider.getValue());
			heatmap.setColorSensitivity(colorSlider.getValue());
			heatmap.setAggregratorType((Aggregator.Type) aggregationTypeComboBox.getSelectedItem());
			// Clearing comes after all setters so that data computed under the old target or
			// parameters is discarded.
			heatmap.clearData();
		}
	}

	@Override
	protected void setDefaultBounds() {
		// Places the dialog at the screen origin with a 400 by 600 size.
		this.setBounds(0, 0, 400, 600);
	}

	/**
	 * refresher to update the selections in measure and attribute combos
	 * 
	 * @param event Event representing a change to the meta-network.
	 */
	public void metaNetworkChanged(MetaNetworkChangeEvent event) {
		// Both lists are rebuilt from the controller's current meta-network, so measures and
		// properties added or removed elsewhere appear here without reopening the dialog.
		nodeMeasureComboBox.refreshMeasures(controller.getMetaNetwork());
		nodeAttributeComboBox.refreshProperties(controller.getMetaNetwork());
	}
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private ButtonGroup heatmapTypes;
	private JButton closeButton;
	private JButton applyButton;
	/**
	 * Its selected item's string form is the property name used by the attribute type.
	 */
	private PropertiesComboBox nodeAttributeComboBox;
	/**
	 * Its items are MeasureComboBoxItem objects whose measureId is passed to computeMeasure and to
	 * the layer.
	 */
	private MeasuresComboBox nodeMeasureComboBox;
	/**
	 * Holds the Aggregator.Type values; apply casts the selection back to that type.
	 */
	private JComboBox aggregationTypeComboBox;
	private JLabel colorLabel;
	private JLabel smoothingLabel;
	private JLabel preciseLabel;
	private JLabel smoothLabel;
	private JLabel insensitiveLabel;
	private JLabel sensitiveLabel;
	private JLabel heatmapTypeLabel;
	private JLabel aggregationTypeLabel;
	private JPanel heatmapPanel;
	private JPanel heatmapParameterPanel;
	private JPanel buttonPanel;
	private JPanel smoothingPanel;
	private JPanel colorPanel;
	private JPanel nodeAttributePanel;
	private JPanel nodeMeasurePanel;
	private JPanel aggregationTypePanel;
	private JRadioButton disableHeatmapButton;
	private JRadioButton nodeIntensityButton;
	private JRadioButton nodeAttributeButton;
	private JRadioButton nodeMeasureButton;
	/**
	 * Read by apply as the layer's buffer size; enabled when a heatmap type is chosen and disabled
	 * by the disable button.
	 */
	private JCoordinatedSliderText smoothingSlider;
	/**
	 * Read by apply as the color sensitivity; its range and scale are reset by rescaleColorSlider
	 * whenever a type or its data changes.
	 */
	private JCoordinatedSliderText colorSlider;
	private JPanel mainPanel;
	// End of variables declaration//GEN-END:variables
}
