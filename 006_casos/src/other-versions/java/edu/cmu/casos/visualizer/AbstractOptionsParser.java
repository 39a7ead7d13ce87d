package edu.cmu.casos.visualizer;

import edu.cmu.casos.util.MapListList;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses supply the default option table and the required-option check; parsing runs in the
 * constructor, so both must work before subclass fields are set.
 */
public abstract class AbstractOptionsParser {

	private List<String> argvList;
	
	// keyed by options, e.g. -o. Valued by any parameter that follows. 
	// e.g., in the example of java foo -o bar, it'd be -o : bar. 
	// there can be more than one parameter after an option
	private Map optionMap = new MapListList();
	
	// this HashMap is used to add all the possible options for a
	// given class.
	private final Map validOptionMap = new HashMap();
	
	/**
	 * Each row is {option, default value}; only the first two columns are read, and every option
	 * listed here counts as valid.
	 */
	abstract public String[][] getDefaultOptionValues();
	
	public Map getValidOptions(){
		return validOptionMap;
	}
	
	public Map getCurrentOptions(){
		return optionMap;
	}
	
	/**
	 * True only when the required options are present and every given option is one of the known
	 * ones.
	 */
	public boolean areValid(){
		if (!checkOptions()){
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Check to see if the current options contain any invalid options.
	 */
	
	protected boolean checkOptions(){
		
		Set optionKeys = getCurrentOptions().keySet();
		
		// check for the required options
		if (!checkRequiredOptions(optionKeys)){
			return false;
		}
		
		// check for any extraneous options
		for (final Object optionKey : optionKeys) {
			// Any option not listed in the default table makes the whole set invalid.
			if (!this.getValidOptions().containsKey(optionKey)){
				return false;
			}
		}
		
		return true;
	}
	
	abstract protected boolean checkRequiredOptions(Set newOptions);
	
	
	public AbstractOptionsParser(final String[] args) {
		
		// for the purposes of the parsing, convert the arg array to a list
		this.argvList = Arrays.asList(args);
		
		// Called from the constructor, so the subclass override runs before the subclass's own
		// field initialisers have run.
		updateDefaultOptionMap();
		
		// process any args
		processArgs();
		
	}
	
	private void updateDefaultOptionMap() {
		
		String[][] defOpts = getDefaultOptionValues();
		
		for (int i=0; i<defOpts.length; i++) {
			// A repeated option name keeps the last default listed.
			validOptionMap.put(defOpts[i][0], defOpts[i][1]);
		}
	}
	
	public AbstractOptionsParser(final String argLine) {
		// Splits on single spaces only, so two spaces in a row give an empty argument, and quoted
		// values are not kept together.
		this(argLine.split(" "));
	}
	
	private void processArgs() {
		
		// look for all options
		findOptions();
		
	}

	
	private void findOptions() {
		
		for (int i = 0; i < argvList.size(); i++){
			// Every argument starting with "-" is taken as an option, including negative numbers
			// given as values.
			if (argvList.get(i).startsWith("-")){
				addOption(i);
			}
		
		}
		
	}
	
	/**
	 * Pairs the option at i with the argument right after it, even when that argument is itself
	 * another option.
	 */
	private void addOption(int i){
		
		try {
			final Object key = argvList.get(i);
			// List.get past the end throws IndexOutOfBoundsException, not the array variant caught
			// below, so a trailing option with no value escapes this catch.
			final Object value = argvList.get(i + 1);
			
			optionMap.put(key, value);
		} catch (ArrayIndexOutOfBoundsException ex) {
			// do nothing -- ie, when there's no value after the last option
		}
           
		
	}
	
	public int getOptionCount() {
		return optionMap.size();
	}
	

	public List getArgvList() {
		return argvList;
	}
	
	/**
	 * Falls back to the default only when the option was never given; otherwise returns the first
	 * value given for it.
	 */
	protected String getOptionValue(final String option) {
		final List values = (List) optionMap.get(option);
		if (values == null) {
			return getDefaultValue(option);
		} else {
			return (String) values.get(0);
		}
	}
	
	/**
	 * Returns null when the option was not given; defaults are not consulted.
	 */
	protected List getOptionList(String option) {
		return (List) optionMap.get(option);
	}
	
	private String getDefaultValue(final String option) {
		return (String) validOptionMap.get(option);
	}
	
	public abstract OptionsParameters getImageParameters() ;
	
	
	public static class OptionsParameters {
	}
	
	
}
