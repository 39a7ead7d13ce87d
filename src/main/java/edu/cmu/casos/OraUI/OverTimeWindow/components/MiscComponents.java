package edu.cmu.casos.OraUI.OverTimeWindow.components;

import edu.cmu.casos.Utils.controls.ButtonLabeledComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;

import org.jfree.chart.ChartPanel;

/**
 * Contains several option and chart components.
 * All components should have a "get..." function for accessing state information from other classes.
 */
public class MiscComponents 
{
	/**
	 * types of measures that can be used
	 */
	public enum measureToUse {
		Density,
		CentralityBetweenness,
		CentralityCloseness;
	}
	
	/**
	 * Chart algorithms a caller can ask for. ChangeOptions only ever sets CUSUM, EMWA or Shewhart;
	 * the last three are not reached from that panel.
	 */
	public enum graphType {
		CUSUM,
		EMWA,
		Shewhart,
		MaximumLikelihood,
		MethodOfMoments,
		LeastSquared;
	}
	
	/**
	 * Types of Fourier plots available
	 */
	public enum fourierType {
		FastFourier,
		Dominant,
		Period,
		Filtered,
		PlotAndFiltered,
		Original;
	}
	
	/**
	 * User-settable options for selecting a change detection algorithm.
	 */
	public static class ChangeOptions extends JPanel {
		/**
		 * The combo box order must match the switch in init(): index 0 is CUSUM, 1 is EWMA, 2 is
		 * Shewhart.
		 */
		private JComboBox changeDetectors;
		private String changers[];
		private JPanel deltaPanel;
		/**
		 * Stays null when the no-argument constructor is used, so every repaint call below checks
		 * it first.
		 */
		private JFrame superior;
		private JButton compute;
		private graphType currentType;
		private JSpinner risk;
		private JLabel riskLabel;
		private JSpinner weightParam;
		private JLabel weightLabel;
		private JSpinner inControl;
		private JLabel inControlLabel;
		JSpinner decisionIntervalSpinner;
		JRadioButton decisionIntervalButton;
		JRadioButton probabilityOfFalseAlarmButton;
		JSpinner expectedObservationsSpinner;
		JRadioButton expectedObservationsButton;
		JSpinner standardizedChangeSpinner;
		JLabel standChangeLabel;
		
		/**
		 * Simple constructor, initializes only JPanel variables
		 */
		public ChangeOptions() 
		{
			changeDetectors = new JComboBox();
			// Reordering or adding entries here needs the same change in the switch in init(), or
			// the selection will enable the wrong panel.
			changers = new String[3];
			changers[0] = "CUSUM";
			changers[1] = "EWMA";
			changers[2] = "Shewhart X-Bar";
			
			deltaPanel = new JPanel();
			riskLabel = new JLabel("Risk:");
			weightLabel = new JLabel("Weight:");
			inControlLabel = new JLabel("Networks in control:");
			standChangeLabel = new JLabel("Standardized Change:");
			compute = new JButton("Compute");
			
			init();
		}
		
		/**
		 * Initialize the JPanel, repainting the passed JFrame 
		 * 	whenever the options change.
		 * @param frame instance of JFrame to handle window resizing
		 */
		public ChangeOptions(JFrame frame) 
		{
			changeDetectors = new JComboBox();
			changers = new String[3];
			changers[0] = "CUSUM";
			changers[1] = "EWMA";
			changers[2] = "Shewhart X-Bar";
			
			deltaPanel = new JPanel();
			// Frame repainted after each algorithm switch, since deltaPanel is rebuilt in place.
			superior = frame;
			riskLabel = new JLabel("Risk:");
			weightLabel = new JLabel("Weight:");
			inControlLabel = new JLabel("Networks in control:");
			standChangeLabel = new JLabel("Standardized Change:");
			compute = new JButton("Compute");
			
			init();
		}
		
		/**
		 * Method that can be bound by an ActionListener to the Compute 
		 * 	button.
		 * @return the Compute button of this panel
		 */
		public JButton getComputeButton() { return compute; }
		
		/**
		 * Get the specified risk level.
		 * @return value set in the risk spinner
		 */
		public double getRisk() {
			// The cast holds because the risk model is built from double values; an integer model
			// here would throw ClassCastException.
			Double answer = (Double) risk.getValue();
			return answer.doubleValue();
		}
		
		/**
		 * Get the specified weight level.
		 * @return value set in the weight spinner
		 */
		public double getWeight() {
			// The weight model uses doubles (0.2, step 0.05), so its value is a Double.
			Double answer = (Double) weightParam.getValue();
			return answer.doubleValue();
		}
		
		/**
		 * Get the number of networks used to establish in-control behavior.
		 * @return value set in the in-control spinner
		 */
		public int getInControl() {
			// The in-control model is built from ints (default 2, range 1 to 100), so its value is
			// an Integer.
			Integer answer = (Integer) inControl.getValue();
			return answer.intValue();
		}
		
		/**
		 * Get the current algorithm to use in graphing.
		 * @return enumed graphType of the current algorithm
		 */
		public graphType getGraphType() {
			// Null until init() runs; init() sets CUSUM before the constructor returns.
			return currentType;
		}
		
		/**
		 * Generates all the components used internally.
		 */
		private void createComponents() 
		{
			// In-control network count: default 2, range 1 to 100, step 1.
			SpinnerNumberModel model1 = new SpinnerNumberModel(2, 1, 100, 1);
			// Risk is a probability: default 0.01, range 0 to 1, step 0.0005. At 0 the log in
			// computeDecisionIntervalFromAlpha is negative infinity.
			SpinnerNumberModel model2 = new SpinnerNumberModel(0.01, 0.00, 1.00, 0.0005);
			// Weight: default 0.2, range 0 to 100, step 0.05.
			SpinnerNumberModel model3 = new SpinnerNumberModel(0.2, 0.00, 100.0, 0.05);
			
			weightParam = new JSpinner(model3);
			
			risk = new JSpinner(model2);
			// Six decimal places, so small risks such as 0.0005 are not rounded away in the
			// editor.
			risk.setEditor(new JSpinner.NumberEditor(risk, "#.######"));
			
			inControl = new JSpinner(model1);
			
			standardizedChangeSpinner = new JSpinner();
			// The minimum of one step keeps the halved delta above 0, where log(delta) and
			// pow(delta, -0.89) in the decision interval formulas become infinite.
			standardizedChangeSpinner.setModel(new SpinnerNumberModel(1.0, 0.05, 4.0, 0.05));
			standardizedChangeSpinner.setToolTipText("Enter a standardized change to optimize for");
			standChangeLabel.setToolTipText("Enter a standardized change to optimize for");
			inControlLabel.setToolTipText("Number of networks to extablish in-control behavior");
			inControl.setToolTipText("Number of networks to extablish in-control behavior");
			
			decisionIntervalSpinner = new JSpinner(new SpinnerNumberModel(4.0, 1.0, 6.0, .05));
			decisionIntervalButton = new JRadioButton("Decision interval:");
			probabilityOfFalseAlarmButton = new JRadioButton("Risk:");
			probabilityOfFalseAlarmButton.setToolTipText("probability of a false alarm");
			// The expected observations model is built from doubles (4.0 with step 1), so getValue
			// returns a Double and the cast in computeDecisionIntervalFromLambda holds.
			expectedObservationsSpinner = new JSpinner(new SpinnerNumberModel(4.0, 1.0, 1000.0, 1));
			expectedObservationsButton = new JRadioButton("Observations:");
			expectedObservationsButton.setToolTipText("Avg number of observations before false alarm");
			// The three choices are exclusive, so getDecisionInterval takes exactly one path once
			// a button is selected.
			ButtonGroup bg1 = new ButtonGroup();
			bg1.add(probabilityOfFalseAlarmButton);
			bg1.add(expectedObservationsButton);
			bg1.add(decisionIntervalButton);
		}
		
		/**
		 * Generates an initial layout for this custom panel.
		 */
		public void init() 
		{
			// generate GUI components for this panel
			createComponents();
			
			// add items to the algorithm selector box
			populateComboBox(changeDetectors, changers);
			// action listener to change parameters based on which 
			//	change detection algorithm the user selects
			changeDetectors.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Only indices 0 to 2 exist; an index of -1 (no selection) falls through and
					// leaves the panel unchanged.
					switch (((JComboBox)e.getSource()).getSelectedIndex()) {
						case 0: enableCusum();   break;
						case 1: enableEmwa();    break;
						case 2: enableShewhart(); break;
					}
				}});
			// default to CUSUM
			enableCusum();
			// build GUI layout
			layoutPane();
		}
		
		public double getStandardizedChange()
		{
			// The model is set with double values, so the cast to Double holds.
			Double answer = (Double) standardizedChangeSpinner.getValue();
			return answer.doubleValue();
		}
		
		/**
		 * Gets the decision interval, either set directly or computed from 
		 * 	the risk or the expected number of observations.
		 */
		public Float getDecisionInterval()
		{
			// Stays 0 if no button in the group is selected, though every enable method selects
			// the risk button.
			Float answer = 0.0F;
			if (decisionIntervalButton.isSelected()){
			Double intervalValue = (Double) decisionIntervalSpinner.getValue();
			answer = intervalValue.floatValue();
			}
			else if (probabilityOfFalseAlarmButton.isSelected()){
				answer = (float) computeDecisionIntervalFromAlpha();				
			}
			else if (expectedObservationsButton.isSelected()){
				answer = (float) computeDecisionIntervalFromLambda();
			}
			return answer;
		}
		
		double computeDecisionIntervalFromAlpha(){
			// Half the standardized change. For example, a spinner value of 1.0 gives delta 0.5.
			double delta = ((Double) standardizedChangeSpinner.getValue())/2.0;
			double alpha = ((Double) risk.getValue());
			// With delta 0.5 and alpha 0.01: 1/(5*0.5*0.631)*ln 0.5 is about -0.439; -(0.53*ln
			// 0.01 + 0.314) is about 2.127; times 0.5^-0.89 (about 1.853) gives about 3.94. So the
			// result is about 3.50.
			return 1.0/(5*delta*Math.pow( alpha, 0.1))*Math.log(delta)-(0.53*Math.log(alpha)+0.3141592653589793)
			*Math.pow(delta, -.89);
		}
		
		double computeDecisionIntervalFromLambda(){
			double delta = ((Double) standardizedChangeSpinner.getValue())/2.0;
			// Average run length before a false alarm; it is read from the spinner as a Double.
			double lambda = ((Double) expectedObservationsSpinner.getValue());
			// With delta 0.5 and lambda 4: 4^0.1/2.5*ln 0.5 is about -0.318; (0.53*ln 4 -
			// 0.314)*1.853 is about 0.779. So the result is about 0.46.
			return Math.pow(lambda,0.1)/(5*delta)*Math.log(delta)+(0.53*Math.log(lambda)-0.3141592653589793)
			*Math.pow(delta, -.89);
		}
		
		/**
		 * Put all the GUI elements together and update the GUI in-place.
		 */
		private void layoutPane() 
		{
			SpringLayout layout = new SpringLayout();
			this.setLayout(layout);
			
			// Order matters: deltaPanel is anchored below the combo box and stretched to the
			// bottom edge, so it takes all the remaining height.
			this.add(changeDetectors);
			this.add(deltaPanel);
			
			layout.putConstraint(SpringLayout.WEST, changeDetectors, 5, SpringLayout.WEST, this);
			layout.putConstraint(SpringLayout.NORTH, changeDetectors, 5, SpringLayout.NORTH, this);
			layout.putConstraint(SpringLayout.EAST, changeDetectors, -5, SpringLayout.EAST, this);
			
			layout.putConstraint(SpringLayout.WEST, deltaPanel, 5, SpringLayout.WEST, this);
			layout.putConstraint(SpringLayout.NORTH, deltaPanel, 5, SpringLayout.SOUTH, changeDetectors);
			layout.putConstraint(SpringLayout.EAST, deltaPanel, -5, SpringLayout.EAST, this);
			layout.putConstraint(SpringLayout.SOUTH, deltaPanel, -5, SpringLayout.SOUTH, this);
		}
		
		/**
		 * Enables the internal deltaPanel for CUSUM.
		 */
		private void enableCusum() 
		{
			// algo options default to false alarm chance
			probabilityOfFalseAlarmButton.setSelected(true);
			
			currentType = graphType.CUSUM;
			
			// update internal panel
			deltaPanel.removeAll();
			SpringLayout secondLayout = new SpringLayout();
			deltaPanel.setLayout(secondLayout);
			final int spring = 2; // spring len inserted between option groups
			
			// label for option group
			JLabel orLabel = new JLabel("Set sensitivity to false alarm:");
			// put radio button and the label/spinner in a box
			ButtonLabeledComponent<JRadioButton, JSpinner> blc2 = new ButtonLabeledComponent<JRadioButton, JSpinner>(
					decisionIntervalButton,
					decisionIntervalSpinner,
					spring);
			ButtonLabeledComponent<JRadioButton, JSpinner> blc3 = new ButtonLabeledComponent<JRadioButton, JSpinner>(
					probabilityOfFalseAlarmButton,
					risk,
					spring);
			ButtonLabeledComponent<JRadioButton, JSpinner> blc4 = new ButtonLabeledComponent<JRadioButton, JSpinner>(
					expectedObservationsButton,
					expectedObservationsSpinner,
					spring);
			
			//add components	
			deltaPanel.add(inControl);
			deltaPanel.add(inControlLabel);
			deltaPanel.add(standardizedChangeSpinner);
			deltaPanel.add(standChangeLabel);
			deltaPanel.add(orLabel);
			deltaPanel.add(blc2);
			deltaPanel.add(blc3);
			deltaPanel.add(blc4);
			deltaPanel.add(compute); 
			
			secondLayout.putConstraint(SpringLayout.EAST, inControl, -5, SpringLayout.EAST, deltaPanel);
			secondLayout.putConstraint(SpringLayout.NORTH, inControl, 5, SpringLayout.NORTH, deltaPanel);
			// A WEST edge tied to its own EAST edge gives the spinner a fixed width of 50 pixels.
			secondLayout.putConstraint(SpringLayout.WEST, inControl, -50, SpringLayout.EAST, inControl);
			secondLayout.putConstraint(SpringLayout.EAST, standardizedChangeSpinner, -5, SpringLayout.EAST, deltaPanel);
			secondLayout.putConstraint(SpringLayout.WEST, standardizedChangeSpinner, -50, SpringLayout.EAST, standardizedChangeSpinner);
			secondLayout.putConstraint(SpringLayout.NORTH, standardizedChangeSpinner, 15, SpringLayout.SOUTH, inControl);
			
			secondLayout.putConstraint(SpringLayout.NORTH, inControlLabel, 0, SpringLayout.NORTH, inControl);
			secondLayout.putConstraint(SpringLayout.WEST, inControlLabel, 5, SpringLayout.WEST, deltaPanel);
			secondLayout.putConstraint(SpringLayout.NORTH, standChangeLabel, 0, SpringLayout.NORTH, standardizedChangeSpinner);
			secondLayout.putConstraint(SpringLayout.WEST, standChangeLabel, 5, SpringLayout.WEST, deltaPanel);
			
			secondLayout.putConstraint(SpringLayout.WEST, orLabel, 5, SpringLayout.WEST, deltaPanel);
			secondLayout.putConstraint(SpringLayout.NORTH, orLabel, 15, SpringLayout.SOUTH, standardizedChangeSpinner);
			
			secondLayout.putConstraint(SpringLayout.WEST, blc2, 5, SpringLayout.WEST, deltaPanel);
			secondLayout.putConstraint(SpringLayout.EAST, blc2, -5, SpringLayout.EAST, deltaPanel);
			secondLayout.putConstraint(SpringLayout.NORTH, blc2, 3, SpringLayout.SOUTH, orLabel);
			
			secondLayout.putConstraint(SpringLayout.WEST, blc3, 5, SpringLayout.WEST, deltaPanel);
			secondLayout.putConstraint(SpringLayout.NORTH, blc3, 3, SpringLayout.SOUTH, blc2);
			secondLayout.putConstraint(SpringLayout.EAST, blc3, -5, SpringLayout.EAST, deltaPanel);
			
			secondLayout.putConstraint(SpringLayout.WEST, blc4, 5, SpringLayout.WEST, deltaPanel);
			secondLayout.putConstraint(SpringLayout.NORTH, blc4, 3, SpringLayout.SOUTH, blc3);
			secondLayout.putConstraint(SpringLayout.EAST, blc4, -5, SpringLayout.EAST, deltaPanel);
			
			secondLayout.putConstraint(SpringLayout.EAST, compute, -5, SpringLayout.EAST, deltaPanel);
			secondLayout.putConstraint(SpringLayout.SOUTH, compute, -5, SpringLayout.SOUTH, deltaPanel);
			secondLayout.putConstraint(SpringLayout.WEST, compute, 5, SpringLayout.WEST, deltaPanel);
			// A fixed height of 30 pixels, pinned to the bottom of deltaPanel.
			secondLayout.putConstraint(SpringLayout.NORTH, compute, -30, SpringLayout.SOUTH, compute);
			
			deltaPanel.revalidate();
			// call repaint to ensure the window refreshes properly
			if (superior != null) {
				// Without a repaint the frame can keep showing the old option widgets until it is
				// next resized.
				superior.repaint();
			}
		}
		
		/**
		 * Enables the internal deltaPanel for EMWA.
		 */
		private void enableEmwa() 
		{
			// algo options default to false alarm chance
			probabilityOfFalseAlarmButton.setSelected(true);
			
			currentType = graphType.EMWA;
			
			// update internal panel
			deltaPanel.removeAll();
			SpringLayout secondLayout = new SpringLayout();
			deltaPanel.setLayout(secondLayout);
			
			deltaPanel.add(inControl);
			deltaPanel.add(inControlLabel);
			
			// risk was placed inside a ButtonLabeledComponent under CUSUM; adding it here moves it
			// to this panel.
			deltaPanel.add(risk);
			deltaPanel.add(riskLabel);
			
			deltaPanel.add(weightParam);
			deltaPanel.add(weightLabel);
			
			deltaPanel.add(compute);  
			
			secondLayout.putConstraint(SpringLayout.EAST, inControl, -5, SpringLayout.EAST, deltaPanel);
			secondLayout.putConstraint(SpringLayout.NORTH, inControl, 5, SpringLayout.NORTH, deltaPanel);
			secondLayout.putConstraint(SpringLayout.WEST, inControl, -50, SpringLayout.EAST, inControl);
			secondLayout.putConstraint(SpringLayout.NORTH, inControlLabel, 0, SpringLayout.NORTH, inControl);
			secondLayout.putConstraint(SpringLayout.WEST, inControlLabel, 5, SpringLayout.WEST, deltaPanel);
			
			secondLayout.putConstraint(SpringLayout.EAST, risk, -5, SpringLayout.EAST, deltaPanel);
			secondLayout.putConstraint(SpringLayout.NORTH, risk, 5, SpringLayout.SOUTH, inControl);
			secondLayout.putConstraint(SpringLayout.WEST, risk, -50, SpringLayout.EAST, risk);
			secondLayout.putConstraint(SpringLayout.NORTH, riskLabel, 0, SpringLayout.NORTH, risk);
			secondLayout.putConstraint(SpringLayout.WEST, riskLabel, 5, SpringLayout.WEST, deltaPanel);
			
			secondLayout.putConstraint(SpringLayout.EAST, weightParam, -5, SpringLayout.EAST, deltaPanel);
			secondLayout.putConstraint(SpringLayout.NORTH, weightParam, 5, SpringLayout.SOUTH, risk);
			secondLayout.putConstraint(SpringLayout.WEST, weightParam, -50, SpringLayout.EAST, weightParam);
			secondLayout.putConstraint(SpringLayout.NORTH, weightLabel, 0, SpringLayout.NORTH, weightParam);
			secondLayout.putConstraint(SpringLayout.WEST, weightLabel, 5, SpringLayout.WEST, deltaPanel);
			
			secondLayout.putConstraint(SpringLayout.EAST, compute, -5, SpringLayout.EAST, deltaPanel);
			secondLayout.putConstraint(SpringLayout.SOUTH, compute, -5, SpringLayout.SOUTH, deltaPanel);
			secondLayout.putConstraint(SpringLayout.WEST, compute, 5, SpringLayout.WEST, deltaPanel);
			secondLayout.putConstraint(SpringLayout.NORTH, compute, -30, SpringLayout.SOUTH, compute);
			
			deltaPanel.revalidate();
			// call repaint to ensure the window refreshes properly
			if (superior != null) {
				superior.repaint();
			}
		}
		
		/**
		 * Enables the internal deltaPanel for Shewhart.
		 */
		private void enableShewhart() 
		{
			// algo options default to false alarm chance
			probabilityOfFalseAlarmButton.setSelected(true);
			
			currentType = graphType.Shewhart;
			
			deltaPanel.removeAll();
			SpringLayout secondLayout = new SpringLayout();
			deltaPanel.setLayout(secondLayout);
			
			deltaPanel.add(inControl);
			deltaPanel.add(inControlLabel);
			
			deltaPanel.add(risk);
			deltaPanel.add(riskLabel);
			
			deltaPanel.add(compute);
			
			secondLayout.putConstraint(SpringLayout.EAST, inControl, -5, SpringLayout.EAST, deltaPanel);
			secondLayout.putConstraint(SpringLayout.NORTH, inControl, 5, SpringLayout.NORTH, deltaPanel);
			secondLayout.putConstraint(SpringLayout.WEST, inControl, -50, SpringLayout.EAST, inControl);
			
			secondLayout.putConstraint(SpringLayout.EAST, risk, -5, SpringLayout.EAST, deltaPanel);
			secondLayout.putConstraint(SpringLayout.NORTH, risk, 5, SpringLayout.SOUTH, inControl);
			secondLayout.putConstraint(SpringLayout.WEST, risk, -50, SpringLayout.EAST, risk);
			secondLayout.putConstraint(SpringLayout.NORTH, riskLabel, 0, SpringLayout.NORTH, risk);
			secondLayout.putConstraint(SpringLayout.WEST, riskLabel, 5, SpringLayout.WEST, deltaPanel);
			
			secondLayout.putConstraint(SpringLayout.NORTH, inControlLabel, 0, SpringLayout.NORTH, inControl);
			secondLayout.putConstraint(SpringLayout.WEST, inControlLabel, 5, SpringLayout.WEST, deltaPanel);
			
			secondLayout.putConstraint(SpringLayout.EAST, compute, -5, SpringLayout.EAST, deltaPanel);
			secondLayout.putConstraint(SpringLayout.SOUTH, compute, -5, SpringLayout.SOUTH, deltaPanel);
			secondLayout.putConstraint(SpringLayout.WEST, compute, 5, SpringLayout.WEST, deltaPanel);
			secondLayout.putConstraint(SpringLayout.NORTH, compute, -30, SpringLayout.SOUTH, compute);
			
			deltaPanel.revalidate();
			// call repaint to ensure the window refreshes properly
			if (superior != null) {
				superior.repaint();
			}
		}
		
		/**
		 * Fills a JComboBox with the specified Strings and clears it of old 
		 * 	items.
		 * @param dropdown JComboBox to fill
		 * @param items Strings to add as items to the JComboBox
		 */
		private void populateComboBox(JComboBox dropdown, String[] items) 
		{
			// remove old items
			dropdown.removeAllItems();
			
			// add the components to the dropdown
			for (int i = 0; i < items.length; i++) {
				dropdown.addItem(items[i]);
			}
		}
	}
	
	/**
	 * User-settable options for selecting a statistical model.
	 */
	public static class StatOptions extends JPanel 
	{
		private JComboBox changeDetectors;
		private String changers[];
		private JPanel deltaPanel;
		private JFrame superior;
		
		/**
		 * Simple constructor, initializes only JPanel variables
		 */
		public StatOptions() 
		{
			changeDetectors = new JComboBox();
			changers = new String[3];
			changers[0] = "Maximum Likelihood Estimation";
			changers[1] = "Method of Moments";
			changers[2] = "Least Squared Solution";
			
			deltaPanel = new JPanel();
			init();
		}
		
		/**
		 * Initialize the JPanel, repainting the passed JFrame 
		 * 	whenever the options change.
		 * @param frame instance of JFrame to handle window resizing
		 */
		public StatOptions(JFrame frame) 
		{
			changeDetectors = new JComboBox();
			changers = new String[3];
			changers[0] = "Maximum Likelihood Estimation";
			changers[1] = "Method of Moments";
			changers[2] = "Least Squared Solution";
			
			deltaPanel = new JPanel();
			superior = frame;
			init();
		}
		
		/**
		 * Generates an initial layout for this custom panel.
		 */
		public void init() 
		{
			populateComboBox(changeDetectors, changers);
			
			changeDetectors.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Index 0 is Maximum Likelihood, 1 is Method of Moments, 2 is Least Squared,
					// matching the changers order.
					switch (((JComboBox)e.getSource()).getSelectedIndex()) {
						case 0: enableMaximum();   break;
						case 1: enableMethod();    break;
						case 2: enableLeast();     break;
					}
				}
			});
			
			// default to maximum likelihood
			enableMaximum();
			
			layoutPane();
		}
		
		/**
		 * Put all the GUI elements together and update the GUI in-place.
		 */
		private void layoutPane() 
		{
			SpringLayout layout = new SpringLayout();
			this.setLayout(layout);
			
			this.add(changeDetectors);
			this.add(deltaPanel);
			
			layout.putConstraint(SpringLayout.WEST, changeDetectors, 5, SpringLayout.WEST, this);
			layout.putConstraint(SpringLayout.NORTH, changeDetectors, 5, SpringLayout.NORTH, this);
			layout.putConstraint(SpringLayout.EAST, changeDetectors, -5, SpringLayout.EAST, this);
			
			layout.putConstraint(SpringLayout.WEST, deltaPanel, 5, SpringLayout.WEST, this);
			layout.putConstraint(SpringLayout.NORTH, deltaPanel, 5, SpringLayout.SOUTH, changeDetectors);
			layout.putConstraint(SpringLayout.EAST, deltaPanel, -5, SpringLayout.EAST, this);
			layout.putConstraint(SpringLayout.SOUTH, deltaPanel, -5, SpringLayout.SOUTH, this);
		}
		
		/**
		 * Enables the internal deltaPanel for maximum likelihood estimation.
		 */
		private void enableMaximum() 
		{
			// Each option has only a placeholder label; no settings are read from this panel.
			deltaPanel.removeAll();
			deltaPanel.add(new JLabel("Maximum"));
			// call repaint to ensure the window refreshes properly
			if (superior != null) {
				superior.repaint();
			}
		}
		
		/**
		 * Enables the internal deltaPanel for the method of moments.
		 */
		private void enableMethod() 
		{
			deltaPanel.removeAll();
			deltaPanel.add(new JLabel("Method"));
			// call repaint to ensure the window refreshes properly
			if (superior != null) {
				superior.repaint();
			}
		}
		
		/**
		 * Enables the internal deltaPanel for the Least Squared Solution.
		 */
		private void enableLeast() 
		{
			deltaPanel.removeAll();
			deltaPanel.add(new JLabel("least"));
			// call repaint to ensure the window refreshes properly
			if (superior != null) {
				superior.repaint();
			}
		}
		
		/**
		 * Fills a JComboBox with the specified Strings and clears it of old 
		 * 	items.
		 * @param dropdown JComboBox to fill
		 * @param items Strings to add as items to the JComboBox
		 */
		private void populateComboBox(JComboBox dropdown, String[] items) 
		{
			// remove old items
			dropdown.removeAllItems();
			
			// add the components to the dropdown
			for (int i = 0; i < items.length; i++) {
				dropdown.addItem(items[i]);
			}
		}
	}
	
	/**
	 * User-settable options to detect periodic time events.
	 */
	public static class FourierOptions extends JPanel {
		
		private JRadioButton fastFourierCheck;
		private JRadioButton dominantCheck;
		private JRadioButton originalCheck;
		private JRadioButton periodCheck;
		private JRadioButton filteredCheck;
		private JRadioButton originalAndFilteredCheck;
		
		/**
		 * Simple constructor, initializes only JPanel variables
		 */
		public FourierOptions() 
		{
			fastFourierCheck = new JRadioButton("Fast Fourier Transform");
			dominantCheck = new JRadioButton("Dominant Frequencies");
			originalCheck = new JRadioButton("Original Plot");
			periodCheck = new JRadioButton("Period Plot");
			filteredCheck = new JRadioButton("Filtered Plot");
			originalAndFilteredCheck = new JRadioButton("Original and Filtered");
			init();
		}
		
		/**
		 * Creates the group of the radio buttons.
		 */
		private void init() 
		{
			ButtonGroup bg4 = new ButtonGroup();
			bg4.add(fastFourierCheck);
			bg4.add(dominantCheck);
			bg4.add(originalCheck);
			bg4.add(periodCheck);
			bg4.add(filteredCheck);
			bg4.add(originalAndFilteredCheck);
			// Keeps exactly one button selected, which getFourierType relies on.
			fastFourierCheck.setSelected(true);
			
			layoutPanel();
		}
		
		/**
		 * Add an ActionListener to each button. 
		 * @param al ActionListener to assign
		 */
		public void addRadioActionListener(ActionListener al) 
		{
			fastFourierCheck.addActionListener(al);
			dominantCheck.addActionListener(al);
			originalCheck.addActionListener(al);
			periodCheck.addActionListener(al);
			filteredCheck.addActionListener(al);
			originalAndFilteredCheck.addActionListener(al);
		}
		
		/**
		 * Gets the current Fourier transform type.
		 * @return a value of the fourierType enum representing the 
		 * 	corresponding transform type
		 */
		public fourierType getFourierType() 
		{
			if (fastFourierCheck.isSelected()) {
				return fourierType.FastFourier;
			} else if(dominantCheck.isSelected()) {
				return fourierType.Dominant;
			} else if(originalCheck.isSelected()) {
				return fourierType.Original;
			} else if(periodCheck.isSelected()) {
				return fourierType.Period;
			} else if(filteredCheck.isSelected()) {
				return fourierType.Filtered;
			} else { // originalAndFilteredCheck.isSelected()
				// Reached only when none of the earlier five buttons is selected.
				return fourierType.PlotAndFiltered;
			}
		}
		
		/**
		 * Generates an initial layout for this custom panel
		 */
		private void layoutPanel() 
		{
			SpringLayout layout = new SpringLayout();
			this.setLayout(layout);
			
			this.add(fastFourierCheck);
			this.add(dominantCheck);
			this.add(originalCheck);
			this.add(periodCheck);
			this.add(filteredCheck);
			this.add(originalAndFilteredCheck);
			
			layout.putConstraint(SpringLayout.WEST, fastFourierCheck, 5, SpringLayout.WEST, this);
			layout.putConstraint(SpringLayout.NORTH, fastFourierCheck, 5, SpringLayout.NORTH, this);
			
			layout.putConstraint(SpringLayout.WEST, dominantCheck, 5, SpringLayout.WEST, this);
			layout.putConstraint(SpringLayout.NORTH, dominantCheck, 5, SpringLayout.SOUTH, fastFourierCheck);
			
			layout.putConstraint(SpringLayout.WEST, originalCheck, 5, SpringLayout.WEST, this);
			// The larger gap separates the two transform views from the four plot views.
			layout.putConstraint(SpringLayout.NORTH, originalCheck, 15, SpringLayout.SOUTH, dominantCheck);
			
			layout.putConstraint(SpringLayout.WEST, periodCheck, 5, SpringLayout.WEST, this);
			layout.putConstraint(SpringLayout.NORTH, periodCheck, 5, SpringLayout.SOUTH, originalCheck);
			
			layout.putConstraint(SpringLayout.WEST, filteredCheck, 5, SpringLayout.WEST, this);
			layout.putConstraint(SpringLayout.NORTH, filteredCheck, 5, SpringLayout.SOUTH, periodCheck);
			
			layout.putConstraint(SpringLayout.WEST, originalAndFilteredCheck, 5, SpringLayout.WEST, this);
			layout.putConstraint(SpringLayout.NORTH, originalAndFilteredCheck, 5, SpringLayout.SOUTH, filteredCheck);
		}
	}
	
	/**
	 * Contains a ChartPanel and a JPanel of options shown beside it.
	 */
	public static class OptionedChartPanel extends JPanel {
		
		ChartPanel chartPane;
		JPanel optionsPane;
		private int optionsWidth;
		
		/**
		 * Basic constructor setting the ChartPanel and creating a 
		 * 	blank JPanel.
		 */
		public OptionedChartPanel(ChartPanel c) {
			optionsWidth = 200;
			chartPane = c;
			optionsPane = new JPanel();
			layoutPane();
		}
		
		/**
		 * Defines the ChartPanel and the JPanel shown beside it.
		 * @param cp default ChartPanel to render
		 * @param p default JPanel to show beside ChartPanel
		 */
		public OptionedChartPanel(ChartPanel cp, JPanel p) {
			optionsWidth = 200;
			chartPane = cp;
			optionsPane = p;
			layoutPane();
		}
		
		/**
		 * Generates an layout for this custom panel, 
		 * 	makes the JPanel automatically fit 
		 * 	vertically and use a constant 
		 * 	visual width.
		 */
		private void layoutPane() {
			SpringLayout layout = new SpringLayout();
			this.setLayout(layout);
			
			this.add(optionsPane);
			this.add(chartPane);
			
			layout.putConstraint(SpringLayout.WEST, optionsPane, 5, SpringLayout.WEST, this);
			layout.putConstraint(SpringLayout.NORTH, optionsPane, 5, SpringLayout.NORTH, this);
			layout.putConstraint(SpringLayout.SOUTH, optionsPane, -5, SpringLayout.SOUTH, this);
			// Options pane width is fixed at optionsWidth (200) pixels from its west edge; the
			// chart takes the remaining width.
			layout.putConstraint(SpringLayout.EAST, optionsPane, optionsWidth, SpringLayout.WEST, optionsPane);
			
			layout.putConstraint(SpringLayout.WEST, chartPane, 5, SpringLayout.EAST, optionsPane);
			layout.putConstraint(SpringLayout.NORTH, chartPane, 5, SpringLayout.NORTH, this);
			layout.putConstraint(SpringLayout.SOUTH, chartPane, -5, SpringLayout.SOUTH, this);
			layout.putConstraint(SpringLayout.EAST, chartPane, -5, SpringLayout.EAST, this);
		}
	}
}
