package edu.cmu.casos.orgahead.gui;

import edu.cmu.casos.orgahead.controller.DynadsController;
import edu.cmu.casos.orgahead.controller.OrgAheadController;

/**
 * Extends AbstractDynadsParameterPanel. Handles advanced parameters
 * <p></p>
 * Simulation: default parameter values<br>
 * Transform: configurable by user<br>
 * Overrides: configurable by user<br>
 * 
 */
public class DynadsAdvancedParameterPanel extends AbstractDynadsParameterPanel {

	public DynadsAdvancedParameterPanel(OrgAheadController controller) {
		super(controller);
		// Runs after the super constructor so the fields already exist; only simulation-control
		// parameters get defaults here, so transform and override fields begin empty.
		setDefaultParameterValues();
	}

	/**
	 * Sets the default values for the simulation parameters
	 */
	private void setDefaultParameterValues() {
		for (Parameter parameter : Parameter.values()) {
			if (parameter.type == Type.SIMULATION_CONTROL) {
				setParameter(parameter, parameter.defaultValue);
			}
		}
	}

	@Override
	protected DynadsController.IDynadsParameter[] getParameters() {
		// Declaration order of Parameter sets the order of rows on each tab.
		return Parameter.values();
	}

	@Override
	protected Object[] getParameterTypes() {
		// Declaration order of Type sets the order of the tabs.
		return Type.values();
	}

	/**
	 * Enumerates parameter types
	 */
	public static enum Type {
		
		/**
		 * The label is the tab title shown to the user.
		 */
		SIMULATION_CONTROL("Simulation"), 
		TRANSFORM_PARAMETER_CONTROL("Transform"), 
		PARAMETER_OVERRIDE("Overrides"), ;
		
		String label;

		Type(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	/**
	 * Enumerates the parameters
	 */
	public static enum Parameter implements DynadsController.IDynadsParameter {
		
		/**
		 * Simulation Times
		 */
		SIMULATION_TIMES("Simulation Times", "st", "50", Type.SIMULATION_CONTROL), 
		/**
		 * Random Number Seed
		 */
		RANDOM_NUMBER_SEED("Random Number Seed", "rs", "1", Type.SIMULATION_CONTROL),
		/**
		 * Training Multiplier
		 */
		TRAINING_MULTIPLIER("Training Multiplier", "tp_mult", "", Type.TRANSFORM_PARAMETER_CONTROL),
		/**
		 * Training Offset
		 */
		TRAINING_OFFSET("Training Offset", "tp_offset","", Type.TRANSFORM_PARAMETER_CONTROL), 
		/**
		 * Memory Multiplier
		 */
		MEMORY_MULTPLIER("Memory Multiplier","mc_mult", "", Type.TRANSFORM_PARAMETER_CONTROL), 
		/**
		 * Memory Offset
		 */
		MEMORY_OFFSET("Memory Offset", "mc_offset","", Type.TRANSFORM_PARAMETER_CONTROL), 
		/**
		 * Complexity Multiplier
		 */
		COMPLEXITY_MULTIPLIER("Complexity Multiplier", "tc_mult","", Type.TRANSFORM_PARAMETER_CONTROL),
		/**
		 * Complexity Offset
		 */
		COMPLEXITY_OFFSET("Complexity Offset", "tc_offset", "", Type.TRANSFORM_PARAMETER_CONTROL),
		/**
		 * FTE Multiplier
		 */
		FTE_MULTIPLIER("FTE Multiplier", "fte_mult","0.5", Type.TRANSFORM_PARAMETER_CONTROL),
		/**
		 * Weights on SOP Components
		 */
		WEIGHTS_ON_SOP_COMPONENTS("Weights on SOP Components", "sop_weights","1 1", Type.TRANSFORM_PARAMETER_CONTROL),
		/**
		 * Weights on Memory Covariates
		 */
		WEIGTHS_ON_MEMORY_COVARS("Weights on Memory Covariates", "mc_weights","1 1 1 1 1 1 1", Type.TRANSFORM_PARAMETER_CONTROL),
		/**
		 * Weights on Training Covariates
		 */
		WEIGHTS_ON_TRAINING_COVARS("Weights on Training Covariates", "tp_weights","1 2 1 1 1 1", Type.TRANSFORM_PARAMETER_CONTROL),
		/**
		 * Weights on Complexity Covariates 
		 */
		WEIGHTS_ON_COMPLEXITY_COVARS("Weights on Complexity Covariates", "tc_weights","1 1 2 2 1 1 1 1 1 1", Type.TRANSFORM_PARAMETER_CONTROL),
		/**
		 * Training period
		 */
		TRAINING_PERIOD("Training Period","training_period","", Type.PARAMETER_OVERRIDE),
		/**
		 * Memory cycle
		 */
		MEMORY_CYCLE("Memory Cycle", "memory_cycle","",Type.PARAMETER_OVERRIDE),
		/**
		 * Task Complexity
		 */
		TASK_COMPLEXITY("Task Complexity","task_complexity","",Type.PARAMETER_OVERRIDE),
		/**
		 * Engage the SOP
		 */
		ENGAGE_SOP("Engage SOP","sop_flag","",Type.PARAMETER_OVERRIDE),
		/**
		 * SOP-UC parameter
		 */
		SOP_UC("SOP UC","sop0","",Type.PARAMETER_OVERRIDE),
		/**
		 * SOP-PCT/LPN parameter
		 */
		SOP_PCT_LPN("SOP PCT/LPN","sop1","",Type.PARAMETER_OVERRIDE),
		/**
		 * SOP-RN  parameter
		 */
		SOP_RN("SOP RN","sop2","",Type.PARAMETER_OVERRIDE),
		
		/**
		 * The lone semicolon closes the constant list so entries can be appended above with
		 * trailing commas.
		 */
		;
		
		/**
		 * label of the parameter
		 */
		public String label;
		/**
		 * tag of the parameter
		 */
		public String tag;
		/**
		 * default value of the parameter
		 */
		public String defaultValue;
		/**
		 * type of the parameter
		 */
		public Type type;

		/**
		 * Every value is given as a string, blank meaning none, because it is shown and saved as
		 * text.
		 */
		Parameter(String label, String tag, String defaultValue, Type type){
			this.label = label;
			this.tag = tag;
			this.defaultValue = defaultValue;
			this.type = type;
		}

		@Override
		public String toString(){
			return label;
		}

		@Override
		public String getTag(){
			return tag;
		}

		@Override
		public String getShortDescription() {
			return label;
		}

		@Override
		public Object getType() {
			return type;
		}

		@Override
		public String getLongDescription() {
			// Empty long description means the tooltip holds just the label.
			return "";
		}
	}
}
