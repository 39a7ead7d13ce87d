/*
 * Builds text and number filters over objects of type T from a field, an Operation and a clause
 * typed by the user, and combines filters with AND or OR. createFilter picks the text or number
 * builder from the field's type. Each builder checks the operation against the data types
 * Operation lists, parses the clause once in an abstract base constructor, and returns an
 * anonymous subclass. That subclass's accept reads the value from the object through the factory's
 * current text or number extractor, so a setter call also changes filters built earlier.
 * CompoundFilter and CompoundKeySetFilter fold lists of filters, stopping as soon as the result is
 * known.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.model.filter;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class FilterFactory<T> {

	public static enum Connector {
		AND("AND"),
		OR("OR");

		String label;

		Connector(String label) { this.label = label; }

		@Override
		public String toString() {
			return label;
		}
	}

	/**
	 * Pairs a display label with a positive or negative flag; isNegative always returns the
	 * inverse of isPositive.
	 */
	public static enum MatchOperation {
		CONTAINS("Contains", true),
		NOT_CONTAINS( "Not contain", false),

		EQUALS("Equals", true),
		NOT_EQUALS( "Not equal", false),
		;

		private final String label;
		private final boolean positive;

		private MatchOperation(String label, boolean positive) {
			this.label = label;
			this.positive = positive;
		}

		@Override
		public String toString() { return label; }
		public boolean isPositive() { return positive; }
		public boolean isNegative() { return !positive; }
	}

	/**
	 * Each constant carries a short label, returned by toString, and a longer phrase, returned by
	 * getLongLabel.
	 */
	public static enum NumberOperation {
		GREATER_EQUALS("Greater or equals", "Greater than or equal to"),
		GREATER("Greater than", "Greater than"),

		LESS_EQUALS("Less or equals", "Less than or equal to"),
		LESS("Less than", "Less than"),

		EQUALS("Equals", "Equal to"),
		NOT_EQUALS("Not equals", "Not equal to"),
		;

		String label, longLabel;

		NumberOperation(String label, String longLabel) {
			this.label = label;
			this.longLabel = longLabel;
		}

		@Override
		public String toString() {
			return label;
		}

		public String getLongLabel() { return longLabel; }
	}

	/**
	 * Returns the numeric value of field on the object; a null result makes a number filter reject
	 * the object.
	 */
	public interface INumberExtractor<T> {
		Float get(IField field, T object);
	}

	/**
	 * Returns the text of field on the object; a null result makes a text filter reject it, and
	 * field is null for filters built without a field.
	 */
	public interface ITextExtractor<T> {
		String get(IField field, T object);
	}

	/**
	 * Each constant lists the FilterTypes it applies to; getOperationsForDataType reads that list,
	 * and createTextFilter and createNumberFilter check it before building a filter. Labels are
	 * HTML for Swing display.
	 */
	public static enum Operation {

		EQUALS("<html>is one of", FilterType.TEXT, FilterType.NUMBER),
		NOT_EQUALS("<html>is <b>not</b> one of", FilterType.TEXT, FilterType.NUMBER),

		LESS_THAN("<html>is less than", FilterType.NUMBER),
		LESS_THAN_EQUALS("<html>is less than equals", FilterType.NUMBER),

		GREATER_THAN("<html>is greater than", FilterType.NUMBER),
		GREATER_THAN_EQUALS("<html>is greater than equals", FilterType.NUMBER),

		RANGE("<html>is within", FilterType.NUMBER),
		NOT_RANGE("<html>is <b>not</b> within", FilterType.NUMBER)
		;

		String label;
		FilterType[] dataTypes;

		Operation(String label, FilterType... dataTypes) {
			this.label = label;
			this.dataTypes = dataTypes;
		}

		public FilterType[] getDataTypes() {
			return dataTypes;
		}

		@Override
		public String toString() {
			return label;
		}

		/**
		 * Scans every operation in declaration order and keeps those that list dataType, so TEXT
		 * yields EQUALS and NOT_EQUALS while NUMBER yields all eight; each call returns a new
		 * list.
		 */
		public static List<Operation> getOperationsForDataType(FilterType dataType) {
			List<Operation> list = new ArrayList<Operation>();

			for (Operation operation : values()) {
				FilterType[] dataTypes = operation.getDataTypes();
				for (FilterType dataType2 : dataTypes) {
					if (dataType2 == dataType) {
						list.add(operation);
					}
				}
			}
			return list;
		}

		public static List<Operation> getNumberOperations() {
			return getOperationsForDataType(FilterType.NUMBER);
		}

		public static List<Operation> getTextOperations() {
			return getOperationsForDataType(FilterType.TEXT);
		}
	}

	/**
	 * A filter is something that returns true or false depending on if an object passes some criteria.
	 */
	public interface IFilter<T> {
		boolean isEmpty();
		boolean accept(T t);
	}

	/**
	 * A key set filter evaluates a filter against a set of keys.
	 */
	public interface IKeySetFilter<T> extends IFilter<T> {
		boolean accept(Collection<String> set);
	}

	public interface IField {
		IPropertyIdentity getId();
		FilterType getType();
	}

	public static enum FilterType  {
		TEXT,
		NUMBER,
	}

	public static class Field implements IField {

		private IPropertyIdentity id;
		private FilterType type;

		/**
		 * CATEGORY_NUMBER and NUMBER properties become NUMBER fields, and every other property
		 * type stays TEXT; id must be non-null because its type is read here.
		 */
		public Field(IPropertyIdentity id) {
			this.id = id;

			// Defaults to text
			type = FilterType.TEXT;

			if ((id.getType() == IPropertyIdentity.Type.CATEGORY_NUMBER)
					|| id.getType() == IPropertyIdentity.Type.NUMBER) {
				type = FilterType.NUMBER;
			}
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

	/**
	 * The constructor parses the clause, so a malformed clause fails when the filter is created
	 * rather than on each accept. The failure comes from Float.valueOf's NumberFormatException or
	 * from the range parser's exception. An empty clause marks the filter empty and leaves both
	 * values and range unset.
	 */
	private abstract class AbstractNumberFilter implements IFilter<T> {

		protected final IField field;
		protected final Operation operation;
		protected final boolean empty;

		/**
		 * For RANGE and NOT_RANGE only range is set; for every other operation only values is set.
		 */
		protected List<Float> values;
		protected Range range;

		public AbstractNumberFilter(IField field, Operation operation, String clause) throws Exception {
			this.field = field;
			this.operation = operation;

			empty = clause.isEmpty();
			if (!empty) {
				parseExpression(clause);
			}
		}

		/**
		 * Example: "3,7" becomes values [3.0, 7.0], while "[70,100)" under RANGE becomes a Range.
		 */
		protected void parseExpression(String clause) throws Exception {
			if (operation == Operation.RANGE || operation == Operation.NOT_RANGE) {
				range = new Range(clause);
			}
			else {
				String[] numbers = clause.split(",");
				values = new ArrayList<Float>(numbers.length);
				for (String number : numbers) {
					values.add(Float.valueOf(number));
				}
			}
		}

		@Override
		public boolean isEmpty() { return empty; }

		/**
		 * Accepts two syntaxes. Interval notation such as "[70,100)" uses a round bracket to
		 * exclude a bound and a square one to include it. A plain "70-100" pair includes both
		 * bounds, because openLower and openUpper keep their false default.
		 */
		private class Range {

			Float lower, upper;
			boolean openLower, openUpper;

			public Range(String expression) throws Exception {
				expression = expression.trim();

				if (isMathFormat(expression)) {
					parseMathFormat(expression);
				}
				else {
					parseGeneralFormat(expression);
				}
			}

			/**
			 * Interval notation is recognised only when the text both starts with ( or [ and ends
			 * with ) or ]; anything else is parsed as the dash form.
			 */
			private boolean isMathFormat(String expression) {
				char firstChar = expression.charAt(0);
				char lastChar = expression.charAt(expression.length() - 1);

				return (firstChar == '(' || firstChar == '[') && (lastChar == ')' || lastChar == ']');
			}

			private void parseGeneralFormat(String expression) throws Exception {
				// Exactly two parts are required, so anything other than a single dash throws.
				String[] split = expression.split("-");
				if (split.length != 2) {
					throw new Exception("Could not parse range inner expression: " + expression);
				}

				lower = Float.valueOf(split[0]);
				upper = Float.valueOf(split[1]);
			}

			private void parseMathFormat(String expression) throws Exception {
				int lastCharIndex = expression.length() - 1;
				openLower = expression.charAt(0) == '(';
				openUpper = expression.charAt(lastCharIndex) == ')';

				// Strips the brackets before splitting: "[70,100)" gives "70,100" with openLower
				// false and openUpper true.
				expression = expression.substring(1, lastCharIndex).trim();
				String[] split = expression.split(",");

				if (split.length != 2) {
					throw new Exception("Could not parse range inner expression: " + expression);
				}

				lower = Float.valueOf(split[0]);
				upper = Float.valueOf(split[1]);
			}

			/**
			 * Values outside lower..upper are rejected first, then a value equal to an open bound.
			 * With "[70,100)": 60 is false, 70 true, 100 false, 120 false.
			 */
			public boolean isWithin(Float number) {
				if (number < lower || number > upper) {
					return false;
				}
				if (number.equals(lower) && openLower) {
					return false;
				}
				if (number.equals(upper) && openUpper) {
					return false;
				}

				return true;
			}
		}
	}

	/**
	 * The clause is split on commas and each piece is trimmed, so "thomas, paul" gives [thomas,
	 * paul].
	 */
	private abstract class AbstractTextFilter implements IFilter<T> {

		protected final IField field;
		protected final Operation operation;
		protected final List<String> values;
		protected final boolean empty;

		public AbstractTextFilter(IField field, Operation operation, String clause) throws Exception {
			this.field = field;
			this.operation = operation;

			this.values = parseExpression(clause);
			empty = clause.isEmpty();

			if (values.isEmpty()) {
				throw new Exception("No values were parsed.");
			}
		}

		protected List<String> parseExpression(String expression) throws Exception {
			String[] split = expression.split(",");
			for (int i = 0; i < split.length; i++) {
				split[i] = split[i].trim();
			}

			return Arrays.asList(split);
		}

		@Override
		public boolean isEmpty() { return empty; }
	}


	/**
	 * Evaluates each child against a whole collection of keys, and every entry of filterList must
	 * be an IKeySetFilter because accept casts each one. The constructor keeps the given filters
	 * as they are, empty ones included, while add skips empty filters.
	 */
	public static class CompoundKeySetFilter<T> extends CompoundFilter<T> implements IKeySetFilter<T> {

		public CompoundKeySetFilter(List<? extends IKeySetFilter<T>> list, Connector connector) {
			super(connector);

			for (IKeySetFilter<T> filter : list) {
				filterList.add(filter);
			}
		}

		// Adds a filter to the list
		public void add(IKeySetFilter<T> filter) {
			if (!filter.isEmpty()) {
				filterList.add(filter);
			}
		}

		@Override
		public boolean isEmpty() {
			return filterList.isEmpty();
		}

		/**
		 * With no filters this returns the acceptIfEmpty setting. Otherwise filters run in list
		 * order and the loop exits as soon as OR sees true or AND sees false.
		 */
		@Override
		public boolean accept(Collection<String> keySet) {
			if (isEmpty()) {
				return isAcceptIfEmpty();
			}

			boolean result = false;

			// Loops through the list of filters
			for (int i=0; i < filterList.size(); i++) {
				IKeySetFilter<T> filter = (IKeySetFilter<T>) filterList.get(i);

				// Initial evaluation
				if (i == 0) {
					result = filter.accept(keySet);
				}

				// Further iterations are dependent on the connector
				else {
					// If its an OR connector, evaluate the filter and OR the result
					if (getConnector() == Connector.OR) {
						result |= filter.accept(keySet);
						if (result) {
							return result;
						}
					}
					// AND connector
					else {
						result &= filter.accept(keySet);
						if (!result) {
							return result;
						}
					}
				}
			}

			return result;
		}
	}

	/**
	 * A filter that combines other filters using a connector
	 * to achieve a combined result.
	 */
	public static class CompoundFilter<T> implements IFilter<T> {

		/**
		 * The initial capacity of 2 only sizes the list; it grows as filters are added.
		 */
		protected final List<IFilter<T>> filterList = new ArrayList<IFilter<T>>(2);
		protected final Connector connector;
		/**
		 * Set to true by the constructor, so an empty compound filter accepts everything unless
		 * this is changed.
		 */
		private boolean acceptIfEmpty;

		public CompoundFilter(Connector connector) {
			this.connector = connector;
			this.acceptIfEmpty = true;
		}

		/**
		 * Unlike add, this copies every filter in the list, empty ones included.
		 */
		public CompoundFilter(List<? extends IFilter<T>> list, Connector connector) {
			this(connector);
			filterList.addAll(list);
		}

		// Adds a filter to the list
		public void add(IFilter<T> filter) {
			if (!filter.isEmpty()) {
				filterList.add(filter);
			}
		}

		public boolean isAcceptIfEmpty() {
			return acceptIfEmpty;
		}

		/**
		 * If the filter list is empty, say whether it will accept by returning true or false
		 */
		public void setAcceptIfEmpty(boolean acceptIfEmpty) {
			this.acceptIfEmpty = acceptIfEmpty;
		}

		/**
		 * Returns the internal list itself, not a copy.
		 */
		public List<? extends IFilter<T>> getFilterList() {
			return filterList;
		}

		public Connector getConnector() {
			return connector;
		}

		@Override
		public boolean isEmpty() {
			return filterList.isEmpty();
		}

		/**
		 * Starts from the first filter's result and folds in the rest with the connector,
		 * returning once the answer is fixed. For OR over [false, true, x] it returns true without
		 * evaluating x; for AND over [true, false, x] it returns false without evaluating x.
		 */
		@Override
		public boolean accept(T node) {
			if (isEmpty()) {
				return isAcceptIfEmpty();
			}

			boolean result = filterList.get(0).accept(node);

			// Loops through the list of filters
			for (int i=1; i < filterList.size(); i++) {
				// If its an OR connector, evaluate the filter and OR the result
				if (getConnector() == Connector.OR) {
					result |= filterList.get(i).accept(node);
					if (result) {
						return result;
					}
				}
				// AND connector
				else {
					result &= filterList.get(i).accept(node);
					if (!result) {
						return result;
					}
				}
			}

			return result;
		}
	}

	//
	// Implementation
	//


	private INumberExtractor<T> numberExtractor;
	private ITextExtractor<T> textExtractor;

	public FilterFactory(ITextExtractor<T> textExtractor, INumberExtractor<T> numberExtractor) {
		setTextExtractor(textExtractor);
		setNumberExtractor(numberExtractor);
	}

	/**
	 * Default constructor
	 */
	public FilterFactory() {
		// The default extractors treat the object itself as the value: text is its toString, and
		// the number is Float.valueOf of that text, which throws NumberFormatException for
		// non-numeric objects. Both ignore the field, so filters built without one work here.
		setTextExtractor(new ITextExtractor<T>() {
			@Override
			public String get(IField field, T object) {
				return object.toString();
			}
		});

		setNumberExtractor(new INumberExtractor<T>() {
			@Override
			public Float get(IField field, T object) {
				return Float.valueOf(object.toString());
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
	 * Dispatches on the field's filter type, so field must be non-null here, unlike in the
	 * overloads without a field; returns null if the type matches neither case.
	 */
	public IFilter<T> createFilter(IField field, Operation operation, String clause) throws Exception {
		FilterType type = field.getType();

		switch (type) {
			case TEXT: {
				return createTextFilter(field, operation, clause);
			}
			case NUMBER: {
				return createNumberFilter(field, operation, clause);
			}
		}

		return null;
	}


	/************************************************************************************************
	 *                                         Text filter
	 ************************************************************************************************/

	public IFilter<T> createTextFilter(Operation matchOp, String clause) throws Exception {
		// Passes a null field, which suits extractors that ignore the field, such as the defaults.
		return  createTextFilter(null, matchOp, clause);
	}

	public IFilter<T> createTextFilter(final IField field, final Operation operation, final String clause) throws Exception {
		// Only EQUALS and NOT_EQUALS pass this check.
		if (!Operation.getTextOperations().contains(operation)) {
			throw new Exception("A Text filter cannot be created for the operation: " + operation);
		}
		return new AbstractTextFilter(field, operation, clause) {

			@Override
			public boolean accept(T objectToEvaluate) {
				// The extractor is read from the factory on every call; field, operation and the
				// parsed values are fixed when the filter is built.
				String fieldValue = textExtractor.get(field, objectToEvaluate);

				if (fieldValue == null) {
					return false;
				}
				fieldValue = fieldValue.toLowerCase();

				boolean matchFound = false;

				// Matching is case-insensitive and compares whole values: clause
				// "thomas,paul,Jeff" accepts "jeff" and "Jeff" but not "jeffrey".
				for (String text : values) {
					if (text.equalsIgnoreCase(fieldValue)) {
						matchFound = true;
						break;
					}
				}

				// The check above admits only EQUALS and NOT_EQUALS, so every other case here is
				// NOT_EQUALS and returns the inverse of the match.
				if (operation == Operation.EQUALS) {
					return matchFound;
				}
				else {
					return !matchFound;
				}
			}
		};
	}
	
	/************************************************************************************************
	 *                                         Number filter
	 ************************************************************************************************/
	
	public IFilter<T> createNumberFilter(Operation operation, String clause) throws Exception {
		return createNumberFilter(null, operation, clause);
	}
	
	public IFilter<T> createNumberFilter(final IField field, final Operation operation, String clause) throws Exception {
		// Every Operation lists NUMBER, so all eight pass this check.
		if (!Operation.getNumberOperations().contains(operation)) {
			throw new Exception("A Text filter cannot be created for the operation: " + operation);
		}
		
		return new AbstractNumberFilter(field, operation, clause) {
			
			@Override
			public boolean accept(T objectToEvaluate) {
				boolean accepted = false;

				// A null from the extractor, such as a missing value, rejects the object before
				// any comparison.
				Float fieldValue = numberExtractor.get(field, objectToEvaluate);
				if (fieldValue == null) return false;
				
				switch (operation) {
					case EQUALS: {
						// EQUALS and NOT_EQUALS compare against every parsed value with
						// Float.equals. The ordering cases below use only the first parsed value,
						// so "5,9" with LESS_THAN tests against 5.
						accepted = values.contains(fieldValue);
						break;
					}
					case NOT_EQUALS: {
						accepted = !values.contains(fieldValue);
						break;
					}
					case LESS_THAN: {
						accepted = fieldValue < values.get(0);
						break;
					}
					case LESS_THAN_EQUALS: {
						accepted = fieldValue <= values.get(0);
						break;
					}
					case GREATER_THAN: {
						accepted = fieldValue > values.get(0);
						break;
					}
					case GREATER_THAN_EQUALS: {
						accepted = fieldValue >= values.get(0);
						break;
					}
					case RANGE: {
						accepted = range.isWithin(fieldValue);
						break;
					}
					case NOT_RANGE: {
						accepted = !range.isWithin(fieldValue);
						break;
					}
				}
				
				return accepted;
			}

		};
	}

	/**
	 * Uses String objects and the default extractors. The EQUALS filter prints true, true, false;
	 * the NOT_EQUALS filter prints true, false, false; the range filter prints false, true, false,
	 * false.
	 */
	public static void main(String[] args) {
		FilterFactory<String> factory = new FilterFactory<String>();

		try {
			IFilter<String> filter = factory.createTextFilter(Operation.EQUALS, "thomas,paul,Jeff");
			System.out.println(filter.accept("thomas"));
			System.out.println(filter.accept("Jeff"));
			System.out.println(filter.accept("Henry"));

			System.out.println("");

			filter = factory.createTextFilter(Operation.NOT_EQUALS, "4,5");
			System.out.println(filter.accept("12"));
			System.out.println(filter.accept("4"));
			System.out.println(filter.accept("5"));

			System.out.println("");

			IFilter<String> filter2 = factory.createNumberFilter(Operation.RANGE, "[70,100)");
			System.out.println(filter2.accept("60"));
			System.out.println(filter2.accept("70"));
			System.out.println(filter2.accept("100"));
			System.out.println(filter2.accept("120"));

			System.out.println("");
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
}
