/*
 * Builds per-field predicates from an operation and an expression typed by the user, and combines
 * them. createFilter uses the field's type to pick createTextFilter or createNumberFilter. Each
 * builder checks the operation against the types listed in Operation, then returns an anonymous
 * subclass of a parsing base class whose accept pulls a value from the object through the
 * factory's current text or number extractor. The extractors are read on every accept call, so
 * replacing one through a setter also changes filters already built. CompoundFilter joins any
 * IFilter instances with AND or OR, and Field maps a property identity onto TEXT or NUMBER.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.model.filter;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterFactory<T> 
{
	/**
	 * Strategies that turn an object, and optionally a field, into the text or number a filter
	 * compares; the anonymous filters below read these fields each time they test an object.
	 */
	private ITextExtractor<T> textExtractor;
	private INumberExtractor<T> numberExtractor;
	
	public FilterFactory(ITextExtractor<T> extractor, INumberExtractor<T> numberExtractor) 
	{
		setTextExtractor(extractor);
		setNumberExtractor(numberExtractor);
	}
	
	/**
	 * The default extractors ignore the field and use the object's toString; the number extractor
	 * then parses that text with Float.valueOf, so a non-numeric object makes accept throw
	 * NumberFormatException.
	 */
	public FilterFactory() 
	{
		setTextExtractor(new ITextExtractor<T>() {
			@Override
			public String get(IField field, T obj) {
				return obj.toString();
			}		
		});
		
		setNumberExtractor(new INumberExtractor<T>() {
			@Override
			public Float get(IField field, T obj) {
				return Float.valueOf(obj.toString());
			}
		});
	}
		
	public void setTextExtractor(ITextExtractor<T> textExtractor) {
		this.textExtractor = textExtractor;
	}
	
	public void setNumberExtractor(INumberExtractor<T> numberExtractor) {
		this.numberExtractor = numberExtractor;
	}
	
	/**
	 * Needs a non-null field, because its type decides which builder parses the expression; the
	 * overloads without a field pass null and go to a builder directly.
	 */
	public IFilter<T> createFilter(IField field, Operation op, String expression) throws Exception 
	{
		IFilter<T> filter = null;
		
		switch(field.getType()) 
		{
			case TEXT:
				filter = createTextFilter(field, op, expression);
				break;
			
			case NUMBER:
				filter = createNumberFilter(field, op, expression);
				break;
		}

		return filter;
	}
	
	public IFilter<T> createTextFilter(Operation op, String expression) throws Exception {
		return createTextFilter(null, op, expression);
	}
	
	public IFilter<T> createTextFilter(final IField field, final Operation operation, String expression) throws Exception 
	{
		// Only EQUALS and NOT_EQUALS list TEXT among their types, so any other operation is
		// rejected here before the expression is parsed.
		if ( !Operation.getTextOperations().contains(operation) )
			throw new Exception("A Text filter cannot be created for the operation: " + operation);

		return new AbstractTextFilter(field, operation, expression) 
		{
			@Override
			public boolean accept(T obj) 
			{
				// A null extracted text never matches, not even for NOT_EQUALS.
				String text = textExtractor.get(field, obj);
				
				if ( text == null )
					return false;
				
				text = text.toLowerCase();
				
				boolean matched = false;
				
				// A case-insensitive match against any parsed value; with values [thomas, paul,
				// Jeff] the input Jeff is lowercased to jeff and still equals Jeff, so matched is
				// true.
				for (String text2 : values) {
					if (text2.equalsIgnoreCase(text)) {
						matched = true;
						break;
					} 
				}
				
				// Only EQUALS and NOT_EQUALS get this far, so every other case inverts the match:
				// with values 4,5, NOT_EQUALS accepts 12 and rejects 4.
				return operation == Operation.EQUALS ? matched : !matched;
			}			
		};
	}
	
	public IFilter<T> createNumberFilter(Operation op, String expression) throws Exception {
		return createNumberFilter(null, op, expression);
	}
	
	public IFilter<T> createNumberFilter(final IField field, final Operation operation, String expression) throws Exception 
	{
		// Every Operation constant lists NUMBER, so only a null operation fails this check.
		if ( !Operation.getNumberOperations().contains(operation) )
			throw new Exception("A Text filter cannot be created for the operation: " + operation);
			
		return new AbstractNumberFilter(field, operation, expression) 
		{
			@Override
			public boolean accept(T obj) 
			{
			    boolean matched = false;
			    
				Float value = numberExtractor.get(field, obj);
				
				// Tested before the empty case, so even a filter with an empty expression rejects
				// an object that has no number.
				if ( value == null )
					return false;
				
				// An empty expression sets neither values nor range, so it places no constraint.
				if ( empty )
					return true;
				
				switch(operation) 
				{
					// values is filled only for non-range operations and range only for RANGE and
					// NOT_RANGE, which matches the field each case reads; contains compares with
					// Float.equals.
					case EQUALS:
						matched = values.contains(value);
						break;
					
					case NOT_EQUALS:
						matched = !values.contains(value);
						break;
					
					// The comparison operations use only the first parsed number; for the
					// expression 5,9, LESS_THAN compares against 5 alone, so 6 is rejected.
					case LESS_THAN:
						matched = value < values.get(0);
						break;
					
					case LESS_THAN_EQUALS:
						matched = value <= values.get(0);
						break;
					
					case GREATER_THAN:
						matched = value > values.get(0);
						break;
					
					case GREATER_THAN_EQUALS:
						matched = value >= values.get(0);
						break;
					
					case RANGE:
						matched = range.isWithin(value);
						break;
						
					case NOT_RANGE:
						matched = !range.isWithin(value);
						break;
				}
				
				return matched;
			}
		};
	}
	
	/**
	 * Prints true, true, false, then true, false, false, then false, true, false, false, using the
	 * default toString and Float.valueOf extractors.
	 */
	public static void main(String[] args) 
	{
		// Test
		FilterFactory<String> factory = new FilterFactory<String>();
		try {
			IFilter<String> filter = factory.createTextFilter(Operation.EQUALS, "thomas,paul,Jeff");
			System.out.println(filter.accept("thomas"));
			System.out.println(filter.accept("Jeff"));
			System.out.println(filter.accept("Henry"));
			System.out.println("");
			
			IFilter<String> filter2 = factory.createTextFilter(Operation.NOT_EQUALS, "4,5");
			System.out.println(filter2.accept("12"));
			System.out.println(filter2.accept("4"));
			System.out.println(filter2.accept("5"));
			System.out.println("");
			
			IFilter<String> filter3 = factory.createNumberFilter(Operation.RANGE, "[70,100)");
			System.out.println(filter3.accept("60"));
			System.out.println(filter3.accept("70"));
			System.out.println(filter3.accept("100"));
			System.out.println(filter3.accept("120"));
			System.out.println("");
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Enums
	//////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Filter connectors for combining filters
	 */
 	public static enum Connector {AND, OR}
 	
 	/**
 	 * Data types a filter can work on
 	 */
	public static enum FilterType {TEXT, NUMBER};
	
	/**
	 * Enumeration of the operations available
	 */
	public static enum Operation 
	{
		/**
		 * Each constant carries an HTML label, which toString returns for display, and the data
		 * types it applies to; declaration order sets the order of the lists built below.
		 */
		EQUALS("<html>is one of", FilterType.TEXT, FilterType.NUMBER),
		NOT_EQUALS("<html>is <b>not</b> one of", FilterType.TEXT, FilterType.NUMBER), 
		LESS_THAN("<html>is less than", FilterType.NUMBER),
		LESS_THAN_EQUALS("<html>is less than equals", FilterType.NUMBER),
		GREATER_THAN("<html>is greater than", FilterType.NUMBER),
		GREATER_THAN_EQUALS("<html>is greater than equals", FilterType.NUMBER),
		RANGE("<html>is within", FilterType.NUMBER), 
		NOT_RANGE("<html>is <b>not</b> within", FilterType.NUMBER);
		 
		FilterType[] dataTypes;
		String label;
		
		Operation(String label, FilterType...types) 
		{
			this.label = label;
			this.dataTypes = types;
		}
		
		public FilterType[] getDataTypes() {
			return dataTypes;
		}
		
		public String toString()  {
			return label;
		}
		
		/**
		 * Get the supported operations for a given data type.
		 */
		public static List<Operation> getOperationsForDataType(FilterType type) 
		{
			// Scans the constants in declaration order, so TEXT yields EQUALS and NOT_EQUALS, and
			// NUMBER yields all eight.
			List<Operation> list = new ArrayList<Operation>();
			
			// Collect the matching operations
			for (Operation op : Operation.values()) {
				FilterType[] otype = op.getDataTypes();
				for (FilterType t : otype) {
					if (t == type) {
						list.add(op);
					}
				}
			}
			
			return list;
		}
		
		/**
		 * Get the operations that can be used with Numbers
		 */
		public static List<Operation> getNumberOperations() {
			return getOperationsForDataType(FilterType.NUMBER);	
		}
		
		/**
		 * Get the operations that can be used with text
		 */
		public static List<Operation> getTextOperations() {
			return getOperationsForDataType(FilterType.TEXT);	
		}

		
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Inner Classes
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Contains the value extraction strategies.
	 */
	public static interface ITextExtractor<T> {
		public String get(IField field, T obj);
	}
	
	/**
	 * Contains the number extraction strategies.
	 */
	public static interface INumberExtractor<T> {
		public Float get(IField field, T obj);
	}
	
	/**
	 * the basic filter interface 
	 */
	public static interface IFilter<T> 
	{
		public boolean isEmpty();
		public boolean accept(T t);
	}
	
	/**
	 * The optional field to filter by
	 */
	public static interface IField {
		public IPropertyIdentity getId();
		FilterType getType();
	}
	
	/**
	 * An inner class rather than a static one, because it implements IFilter with the factory's
	 * own type parameter T.
	 */
	private abstract class AbstractTextFilter implements IFilter<T> 
	{
		protected final IField field;
		protected final Operation operation;
		protected final List<String> values;
		protected final boolean empty;
		
		public AbstractTextFilter(IField field, Operation operation, String expression) throws Exception
		{
			this.field = field;
			this.operation = operation;
			// An expression made only of commas splits into no tokens and is rejected below; an
			// empty expression splits into one empty token and passes.
			this.values = parseExpression(expression);
			this.empty = expression.isEmpty();
			
			if ( values.isEmpty() ) {
				throw new Exception("No values were parsed.");
			}
		}

		protected List<String> parseExpression(String expression) throws Exception 
		{
			// Parse by comma and trim the values
			String[] values = expression.split(",");
			for (int i=0; i < values.length; i++) {
				values[i] = values[i].trim();
			}
			
			// Arrays.asList returns a fixed-size list backed by the array, so values cannot grow
			// or shrink.
			return Arrays.asList(values);
		}
		
		public boolean isEmpty() {
			return empty;
		}

	}
	
	private abstract class AbstractNumberFilter implements IFilter<T> 
	{
		protected final IField field;
		protected final Operation operation;
		protected final boolean empty;
		
		// Special parsing for these values
		protected List<Float> values;  
		protected Range range;
		
		public AbstractNumberFilter(IField field, Operation operation, String expression) throws Exception
		{
			this.field = field;
			this.operation = operation;
			// An empty expression skips parsing and leaves values and range null; accept returns
			// true before it reads either one.
			this.empty = expression.isEmpty();
			if (!empty) {
				parseExpression(expression);
			}
		}

		protected void parseExpression(String expression) throws Exception 
		{
			// Range processing is special
			if (operation == Operation.RANGE || operation == Operation.NOT_RANGE ) {
				this.range = new Range(expression);
			} else {
				// Non-range operations take a comma-separated list of numbers; a token that
				// Float.valueOf cannot parse throws NumberFormatException out of the constructor.
				String[] tokens = expression.split(",");
				
				// Parse the numbers
				values = new ArrayList<Float>(tokens.length);
				for (String token : tokens) {
					values.add(Float.valueOf(token));
				}
			}
		}
		
		public boolean isEmpty() {
			return empty;
		}
		
		/**
		 * An interval whose ends may be open; openLower and openUpper default to false, so the
		 * start-end form is closed on both sides, and 5-20 accepts both 5 and 20.
		 */
		private class Range 
		{
			Float lower;
			boolean openLower;
			
			Float upper;
			boolean openUpper;
			
			// Parse the range expression 
			public Range(String expression) throws Exception 
			{
				expression = expression.trim();
				
				if (isMathFormat(expression))
					parseMathFormat(expression);
				else
					parseGeneralFormat(expression);
				
			}
			
			/**
			 * It looks like a mathematical form with braces
			 */
			private boolean isMathFormat(String bounds) {
				// Only the first and last characters decide the format, so [5-20] counts as
				// bracketed and then fails the comma split.
				char lower = bounds.charAt(0);
				char upper = bounds.charAt(bounds.length()-1);
				return (lower == '(' || lower == '[') && (upper == ')' || upper == ']');
			}
			
			/**
			 * It is in General Form: start-end (e.g. "5-20")
			 */
			private void parseGeneralFormat(String bounds) throws Exception 
			{
				// It looks like: start-end
				String[] tokens = bounds.split("-");
				// A bound written with a minus sign adds tokens: -5-20 splits into an empty token,
				// 5 and 20, and is rejected here.
				if (tokens.length != 2) {
					throw new Exception("Could not parse range inner expression: " + bounds);	
				}
				
				// Parse the range bounds.
				this.lower = Float.valueOf(tokens[0]);
				this.upper = Float.valueOf(tokens[1]);
			}
			
			/**
			 * The bounds are in a mathematical form: (5,20) or [0, 20]
			 */
			private void parseMathFormat(String bounds) throws Exception 
			{				
				// For [70,100): openLower is false, openUpper is true, inner is 70,100, lower is
				// 70 and upper is 100.
				int last = bounds.length()-1;
				
				// Parentheses mark open bounds
				openLower = bounds.charAt(0) == '(';
				openUpper = bounds.charAt(last) == ')';
					
				// Strip off the first and last bracket
				String inner = bounds.substring(1, last).trim();
				
				String[] tokens = inner.split(",");
				if (tokens.length != 2) {
					throw new Exception("Could not parse range inner expression: " + inner);	
				}
				
				// Parse the range bounds.  Keep boolean to identify open/closed interval.
				this.lower = Float.valueOf(tokens[0]);
				this.upper = Float.valueOf(tokens[1]);		
			}
			
			/**
			 * Checks the closed bounds first, then excludes an exact hit on an open end; with
			 * [70,100), 70 passes, 100 fails the open upper end, and 60 and 120 fail the bound
			 * checks.
			 */
			public boolean isWithin(Float value) 
			{
				// Check the lower bound
				if ( value < this.lower)
					return false;
				
				// Check the upper bound
				if ( value > this.upper)
					return false;
				
				// Check if on an open bound
				if ( value.equals(this.lower) && openLower)
					return false;
				
				if ( value.equals(this.upper) && openUpper)
					return false;
				
				return true;
			}
		}
	}

	/**
	 * Builds a Filter from a group of filters using the connector
	 * to combine the filters.
	 */
	public static class CompoundFilter<T> implements IFilter<T>
	{
		/**
		 * Filters passed to the list constructor are kept even when empty, while add skips empty
		 * ones.
		 */
		private final List<IFilter<T>> filterList = new ArrayList<IFilter<T>>(2);
		private final Connector connector;
		/**
		 * The result of accept when the list holds no filters; it is true by default, so an empty
		 * compound accepts everything.
		 */
		private boolean acceptIfEmpty = true;
		
		public CompoundFilter(Connector connector) {
			this.connector = connector;
		}
		
		public CompoundFilter(List<? extends IFilter<T>> filterList, Connector connector) 
		{
			this(connector);
			for (IFilter<T> filter : filterList) {
				this.filterList.add(filter);
			}
		}
		
		public void add(IFilter<T> filter) {
			if (!filter.isEmpty())
				filterList.add(filter);
		}
		
		public boolean isAcceptIfEmpty() 
		{
			return acceptIfEmpty;
		}

		public void setAcceptIfEmpty(boolean acceptIfEmpty) 
		{
			this.acceptIfEmpty = acceptIfEmpty;
		}
		
		public List<? extends IFilter<T>> getFilterList() 
		{
			return filterList;
		}
		
		public Connector getConnector() 
		{
			return connector;
		}		
		
		public boolean isEmpty() {
			return filterList.isEmpty();
		}
		
		/**
		 * Evaluates the filters in list order and stops once the result is settled: OR stops at
		 * the first true and AND at the first false, so AND with results true, false never calls
		 * any later filter.
		 */
		public boolean accept(T t) 
		{
			if (isEmpty()) {
				return isAcceptIfEmpty();
			}
			
			// Start with the first filter's result
			boolean value = filterList.get(0).accept(t);
			
			// Accept short circuit
			for (int i=1; i < filterList.size(); i++) 
			{
				if (getConnector() == Connector.OR) 
				{
					value |= filterList.get(i).accept(t);
					
					// Short circuit
					if ( value )
						break;
				} 
				else 
				{
					value &= filterList.get(i).accept(t);
					
					// Short circuit
					if ( !value )
						break;
				}
			}
			
			return value;
		}
	}
	
	/**
	 * A field for applying a filter.  
	 */
	public static class Field implements IField
	{
		private IPropertyIdentity id;
		private FilterType type;
		
		public Field(IPropertyIdentity id) 
		{
			this.id = id;
			type = FilterType.TEXT; 
			
			// Only the two numeric property types give NUMBER; every other type is filtered as
			// TEXT.
			if (id.getType() == IPropertyIdentity.Type.CATEGORY_NUMBER || id.getType() == IPropertyIdentity.Type.NUMBER)
				type = FilterType.NUMBER;
		}
		
		public String toString() {
			return getId().toString();
		}
		
		public FilterType getType() {
			return type;
		}
		
		public IPropertyIdentity getId() {
			return id;
		}
	}
}
