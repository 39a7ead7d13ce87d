/*
 * Builds item filters from an operation and a comma-separated expression, and holds the enums,
 * interfaces and compound filters that the keyset filters share. createFilter picks a text or
 * number filter by the field's FilterType. Each filter parses its expression once at construction,
 * then reads a String or Float out of each item through the factory's extractors. Number
 * expressions are either a value list or a range, written as an interval such as [70,100) or as
 * 10-20. CompoundFilter and CompoundKeySetFilter join filters with AND or OR, and their add
 * methods skip empty filters.
 */
package edu.cmu.casos.gui.keyset.filter;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Creates text and number filters from an operation and an expression.
 * @param <T> the type of items to filter.
 */
public class FilterFactory<T> {

    /**
     * The created filters read these fields on every accept call rather than capturing them at
     * creation, so a later setter call changes how existing filters read items.
     */
    private ITextExtractor<T> textExtractor;
    private INumberExtractor<T> numberExtractor;

    public FilterFactory(ITextExtractor<T> textExtractor, INumberExtractor<T> numberExtractor) {
        setTextExtractor(textExtractor);
        setNumberExtractor(numberExtractor);
    }

    /**
     * The default extractors ignore the field and use the item's toString; the number extractor
     * throws NumberFormatException for an item whose text is not a number.
     */
    public FilterFactory() {
        setTextExtractor(new ITextExtractor<T>() {
            @Override
            public String get(IField field, T item) {
                return item.toString();
            }
        });
        setNumberExtractor(new INumberExtractor<T>() {
            @Override
            public Float get(IField field, T item) {
                return Float.valueOf(item.toString());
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
     * Dispatches on the field's type; an operation not allowed for that type makes the chosen
     * builder throw.
     */
    public IFilter<T> createFilter(IField field, Operation operation, String expression) throws Exception {
        switch (field.getType()) {
            case TEXT:
                return createTextFilter(field, operation, expression);
            case NUMBER:
                return createNumberFilter(field, operation, expression);

        }

        return null;
    }

    /**
     * Builds a filter with no field; the default extractors ignore the field, which suits items
     * that are their own values.
     */
    public IFilter<T> createTextFilter(Operation operation, String expression) throws Exception {
        return createTextFilter(null, operation, expression);
    }

    public IFilter<T> createTextFilter(IField field, final Operation operation, String expression) throws Exception {
        //check that operation is a text operation
        if (!Operation.getTextOperations().contains(operation)) {
            throw new Exception("A Text filter cannot be created for the operation: " + operation);
        }

        return new AbstractTextFilter(field, operation, expression) {

            @Override
            public boolean accept(T item) {
                // An item whose text cannot be extracted is rejected under both EQUALS and
                // NOT_EQUALS.
                String text = textExtractor.get(field, item);
                if (text == null) {
                    return false;
                }
                text = text.toLowerCase();
                boolean result = false;
                for (String value : values) {
                    if (value.equalsIgnoreCase(text)) {
                        result = true;
                        break;
                    }
                }

                // EQUALS keeps items found in the list and NOT_EQUALS keeps the rest; for example,
                // with "4,5" the filter keeps "12" and drops "4".
                return (operation == Operation.EQUALS) ? result : !result;
            }
        };
    }

    public IFilter<T> createNumberFilter(Operation operation, String expression) throws Exception {
        return createNumberFilter(null, operation, expression);
    }

    public IFilter<T> createNumberFilter(IField field, final Operation operation, String expression) throws Exception {
        //check that operation is a number operation
        if (!Operation.getNumberOperations().contains(operation)) {
            throw new Exception("A Text filter cannot be created for the operation: " + operation);
        }

        return new AbstractNumberFilter(field, operation, expression) {

            @Override
            public boolean accept(T item) {
                boolean result = false;
                // A null number rejects the item for every operation, NOT_EQUALS and NOT_RANGE
                // included.
                Float number = numberExtractor.get(field, item);
                if (number == null) {
                    return false;
                }

                switch (operation) {
                    case EQUALS:
                        // List membership uses Float.equals, so writing 4 or 4.0 in the expression
                        // matches an item value of 4.0f either way.
                        result = values.contains(number);
                        break;
                    case NOT_EQUALS:
                        result = !values.contains(number);
                        break;
                    case LESS_THAN:
                        // The ordered comparisons read only the first listed value and ignore any
                        // further ones.
                        result = number < values.get(0);
                        break;
                    case LESS_THAN_EQUALS:
                        result = number <= values.get(0);
                        break;
                    case GREATER_THAN:
                        result = number > values.get(0);
                        break;
                    case GREATER_THAN_EQUALS:
                        result = number >= values.get(0);
                        break;

                    case RANGE:
                        result = range.isWithin(number);
                        break;
                    case NOT_RANGE:
                        result = !range.isWithin(number);
                        break;

                }

                return result;
            }
        };
    }

    /**
     * Demonstration: the first block prints true, true, false; the second prints true, false,
     * false; and the range [70,100) prints false, true, false, false for 60, 70, 100 and 120.
     */
    public static void main(String[] args) {
        FilterFactory<String> factory = new FilterFactory<String>();

        try {
            IFilter<String> sf = factory.createTextFilter(Operation.EQUALS, "thomas,paul,Jeff");
            System.out.println(sf.accept("thomas"));
            System.out.println(sf.accept("Jeff"));
            System.out.println(sf.accept("Henry"));

            System.out.println("");
            sf = factory.createTextFilter(Operation.NOT_EQUALS, "4,5");
            System.out.println(sf.accept("12"));
            System.out.println(sf.accept("4"));
            System.out.println(sf.accept("5"));

            System.out.println("");
            IFilter<String> nf = factory.createNumberFilter(Operation.RANGE, "[70,100)");
            System.out.println(nf.accept("60"));
            System.out.println(nf.accept("70"));
            System.out.println(nf.accept("100"));
            System.out.println(nf.accept("120"));
            System.out.println("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Operations offered by the custom number filter; toString gives the short label and
     * getLongLabel the longer wording.
     */
    public enum NumberOperation {

        GREATER_EQUALS("Greater or equals", "Greater than or equal to"), GREATER("Greater than", "Greater than"),
        LESS_EQUALS("Less or equals", "Less than or equal to"), LESS("Less than", "Less than"),
        EQUALS("Equals", "Equal to"), NOT_EQUALS("Not equals", "Not equal to");

        String label;
        String longLabel;

        NumberOperation(String label, String longLabel) {
            this.label = label;
            this.longLabel = longLabel;
        }

        @Override
        public String toString() {
            return label;
        }

        public String getLongLabel() {
            return longLabel;
        }

        /**
         * A null on either side gives false. The ordered cases compare rightNumber against
         * leftNumber, so GREATER with left 3 and right 5 is true because 5 > 3.
         */
        public static boolean accept(NumberOperation operation, Number leftNumber, Number rightNumber) {
            if ((rightNumber == null) || (leftNumber == null)) {
                return false;
            }

            float value = leftNumber.floatValue();
            float targetValue = rightNumber.floatValue();

            boolean result = false;
            switch (operation) {
                case EQUALS:
                    result = value == targetValue;
                    break;
                case GREATER:
                    result = targetValue > value;
                    break;
                case GREATER_EQUALS:
                    result = targetValue >= value;
                    break;
                case LESS:
                    result = targetValue < value;
                    break;
                case LESS_EQUALS:
                    result = targetValue <= value;
                    break;
                case NOT_EQUALS:
                    result = targetValue != value;
                    break;
            }

            return result;
        }

    }

    /**
     * matching operations that can be done on a field
     */
    public enum MatchOperation {
        /**
         * positive marks the operations that keep matches; isNegative is its inverse and is true
         * for NOT_CONTAINS and NOT_EQUALS.
         */
        CONTAINS("Contains", true), NOT_CONTAINS("Not contain", false), EQUALS("Equals", true), NOT_EQUALS("Not equal", false);
        private final String label;
        private final boolean positive;

        MatchOperation(String label, boolean positive) {
            this.label = label;
            this.positive = positive;
        }

        @Override
        public String toString() {
            return label;
        }

        public boolean isPositive() {
            return positive;
        }

        public boolean isNegative() {
            return !positive;
        }

    }

    /**
     * Each operation lists the FilterTypes it applies to, and getOperationsForDataType reads that
     * list, so adding a type here offers the operation for that type.
     */
    public enum Operation {
        EQUALS("<html>is one of", FilterType.TEXT, FilterType.NUMBER),
        NOT_EQUALS("<html>is <b>not</b> one of", FilterType.TEXT, FilterType.NUMBER),
        LESS_THAN("<html>is less than", FilterType.NUMBER),
        LESS_THAN_EQUALS("<html>is less than equals", FilterType.NUMBER),
        GREATER_THAN("<html>is greater than", FilterType.NUMBER),
        GREATER_THAN_EQUALS("<html>is greater than equals", FilterType.NUMBER),
        RANGE("<html>is within", FilterType.NUMBER),
        NOT_RANGE("<html>is <b>not</b> within", FilterType.NUMBER),;

        FilterType[] dataTypes;
        String label;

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
         * Keeps declaration order: TEXT yields EQUALS and NOT_EQUALS, while NUMBER yields all
         * eight operations.
         */
        public static List<Operation> getOperationsForDataType(FilterType dataType) {
            List<Operation> operations = new ArrayList<Operation>();

            Operation[] values = values();

            for (Operation operation : values) {
                FilterType[] types = operation.getDataTypes();
                for (FilterType t : types) {
                    if (t == dataType) {
                        operations.add(operation);
                    }
                }
            }

            return operations;
        }

        public static List<Operation> getNumberOperations() {
            return getOperationsForDataType(FilterType.NUMBER);
        }

        public static List<Operation> getTextOperations() {
            return getOperationsForDataType(FilterType.TEXT);
        }

    }


    /*
    
    Ground rule
    (1) never have numerical ranges in text filters
    (2) In a text type don't have numerical range operation, e.g. is between, is less than, etc
     */
    public enum FilterType {
        TEXT, NUMBER
    }

    public enum Connector {
        AND("And"), OR("Or");
        String label;

        Connector(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Basic filter on items.
     * @param <T>
     */
    public interface IFilter<T> {
        /**
         * If this filter does not contain any values, then it is empty.
         * @return <code>true</code> if filter is empty, <code>false otherwise</code>
         */
        public boolean isEmpty();

        public boolean accept(T item);

    }

    /**
     * Judges an item by the collection of its property values rather than by the item itself.
     */
    public interface IKeySetFilter<T> extends IFilter<T> {
        boolean accept(Collection<String> propertyValues);
    }


    /**
     * The constructor adds every listed filter, empty or not, while add skips empty ones.
     */
    public static class CompoundKeySetFilter<T> extends CompoundFilter<T> implements IKeySetFilter<T> {

        public CompoundKeySetFilter(List<? extends IKeySetFilter<T>> filterList, Connector connector) {
            super(connector);
            for (IKeySetFilter<T> filter : filterList) {
                this.filterList.add(filter);
            }
        }

        public void add(IKeySetFilter<T> filter) {
            if (!filter.isEmpty()) {
                filterList.add(filter);
            }
        }

        @Override
        public boolean isEmpty() {
            return filterList.isEmpty();
        }

        @Override
        public boolean accept(Collection<String> propertyValues) {
            // With no filters, the inherited acceptIfEmpty flag decides; it is true unless it was
            // changed.
            if (isEmpty()) {
                return isAcceptIfEmpty();
            }

            boolean result = false;
            for (int i = 0; i < filterList.size(); i++) {
                IKeySetFilter<T> f = (IKeySetFilter<T>) filterList.get(i);

                // The first filter sets the result, and each later one combines with it. The loop
                // stops once OR reaches true or AND reaches false, so the remaining filters are
                // not called; results false then true under OR give true after two calls.
                if (i == 0) {
                    result = f.accept(propertyValues);
                } else if (getConnector() == Connector.OR) {
                    result |= f.accept(propertyValues);
                    if (result) {
                        break;
                    }
                } else {
                    result &= f.accept(propertyValues);
                    if (!result) {
                        break;
                    }
                }
            }

            return result;
        }
    }


    public static class CompoundFilter<T> implements IFilter<T> {
        protected final List<IFilter<T>> filterList = new ArrayList<IFilter<T>>(2);
        protected final Connector connector;
        /**
         * This is what accept returns when the list holds no filter; by default an empty compound
         * passes everything.
         */
        private boolean acceptIfEmpty = true;

        public CompoundFilter(Connector connector) {
            this.connector = connector;
        }

        /**
         * Copies every listed filter, including empty ones; only add checks isEmpty.
         */
        public CompoundFilter(List<? extends IFilter<T>> filterList, Connector connector) {
            this(connector);
            this.filterList.addAll(filterList);
        }

        public void add(IFilter<T> filter) {
            if (!filter.isEmpty()) {
                filterList.add(filter);
            }
        }

        public boolean isAcceptIfEmpty() {
            return acceptIfEmpty;
        }

        public void setAcceptIfEmpty(boolean acceptIfEmpty) {
            this.acceptIfEmpty = acceptIfEmpty;
        }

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

        @Override
        public boolean accept(T item) {
            if (isEmpty()) {
                return isAcceptIfEmpty();
            }

            // Same short-circuit fold as the key set version: AND over true, false, true stops
            // after the second filter and returns false.
            boolean result = filterList.get(0).accept(item);
            for (int i = 1; i < filterList.size(); i++) {
                if (getConnector() == Connector.OR) {
                    result |= filterList.get(i).accept(item);
                    if (result) {
                        break;
                    }
                } else {
                    result &= filterList.get(i).accept(item);
                    if (!result) {
                        break;
                    }
                }
            }

            return result;
        }
    }

    public static class Field implements IField {

        private IPropertyIdentity id;
        private FilterType type;

        public Field(IPropertyIdentity id) {
            this.id = id;
            this.type = FilterType.TEXT;
            // Only CATEGORY_NUMBER and NUMBER properties become number fields; every other
            // property type is filtered as text.
            if (id.getType() == IPropertyIdentity.Type.CATEGORY_NUMBER || id.getType() == IPropertyIdentity.Type.NUMBER) {
                this.type = FilterType.NUMBER;
            }
        }

        public String toString() {
            return getId().toString();
        }

        @Override
        public FilterType getType() {
            return type;
        }

        @Override
        public IPropertyIdentity getId() {
            return id;
        }

    }

    /**
     * A null return makes text filters reject the item.
     */
    public static interface ITextExtractor<T> {
        public String get(IField field, T item);
    }

    /**
     * A null return makes number filters reject the item, whatever the operation.
     */
    public static interface INumberExtractor<T> {
        public Float get(IField field, T item);
    }

    public interface IField {
        public FilterType getType();

        public IPropertyIdentity getId();
    }

    /**
     * Parses the expression once into a list of trimmed comma-separated values; subclasses supply
     * accept.
     */
    private abstract class AbstractTextFilter implements IFilter<T> {
        protected final IField field;
        protected final Operation operation;
        protected final List<String> values;
        protected final boolean empty;

        public AbstractTextFilter(IField field, Operation operation, String expression) throws Exception {
            this.field = field;
            this.operation = operation;
            values = parseExpression(expression);
            // isEmpty reflects the raw expression text, not the parsed list.
            empty = expression.isEmpty();

            if (values.isEmpty()) {
                throw new Exception("No values were parsed.");
            }
        }

        protected List<String> parseExpression(String expression) throws Exception {
            // For example, "thomas, paul ,Jeff" becomes [thomas, paul, Jeff]; String.split drops
            // trailing empty strings, so "a,b," gives two values.
            String[] split = expression.split(",");
            for (int i = 0; i < split.length; i++) {
                split[i] = split[i].trim();
            }

            // Arrays.asList returns a fixed-size view over the array, so values can be changed in
            // place but not grown or shrunk.
            return Arrays.asList(split);
        }

        @Override
        public boolean isEmpty() {
            return empty;
        }

    }


    /**
     * Holds a value list for list and comparison operations, or a Range for RANGE and NOT_RANGE;
     * the one not used stays null.
     */
    private abstract class AbstractNumberFilter implements IFilter<T> {
        protected final IField field;
        protected final Operation operation;
        protected final boolean empty;

        protected List<Float> values;
        protected Range range;


        public AbstractNumberFilter(IField field, Operation operation, String expression) throws Exception {
            this.field = field;
            this.operation = operation;

            // An empty expression skips parsing, so both values and range stay null.
            empty = expression.isEmpty();

            //is there a value for this operation
            if (!empty) {
                parseExpression(expression);
            }
        }

        protected void parseExpression(String expression) throws Exception {
            //check if this is a range
            if (operation == Operation.RANGE || operation == Operation.NOT_RANGE) {
                range = new Range(expression);
            } else {
                // Float.valueOf tolerates whitespace around each entry, so "1, 2" parses; a
                // non-numeric entry throws NumberFormatException and the filter is not created.
                String[] split = expression.split(",");
                values = new ArrayList<Float>(split.length);
                for (String v : split) {
                    values.add(Float.valueOf(v));
                }
            }
        }

        @Override
        public boolean isEmpty() {
            return empty;
        }

        /**
         * A numeric interval whose open flags default to false, so a bound is inclusive unless a
         * parenthesis marks it open.
         */
        private class Range {
            Float lower;
            boolean openLower; //in a math interval, lower bound is open '(' rather than closed '['
            Float upper;
            boolean openUpper; //in a math interval, upper bound is open ')' rather than closed ']'


            public Range(String expression) throws Exception {
                String rangeInner = expression.trim();
                //check for math set interval notation
                //(), [), (], [], and no braces
                boolean mathFormat = isMathFormat(rangeInner);
                if (mathFormat) {
                    parseMathFormat(rangeInner);
                } else {
                    parseGeneralFormat(rangeInner);
                }
            }

            private boolean isMathFormat(String str) {
                // The trimmed expression must be non-empty, or charAt(0) throws.
                char l = str.charAt(0);
                char r = str.charAt(str.length() - 1);

                return ((l == '(' || l == '[') && (r == ')' || r == ']'));
            }

            private void parseGeneralFormat(String rangeInner) throws Exception {
                // Splits on the hyphen, so "10-20" gives lower 10 and upper 20, both inclusive; a
                // minus sign on a bound produces more than two parts and is refused.
                String[] split = rangeInner.split("-");
                if (split.length != 2) {
                    throw new Exception("Could not parse range inner expression: " + rangeInner);
                }

                lower = Float.valueOf(split[0]);
                upper = Float.valueOf(split[1]);
            }

            private void parseMathFormat(String str) throws Exception {
                int rBracket = str.length() - 1;

                // For example, "[70,100)" gives a closed lower bound of 70 and an open upper bound
                // of 100; the text between the brackets must hold exactly two comma-separated
                // numbers.
                openLower = str.charAt(0) == '(';
                openUpper = str.charAt(rBracket) == ')';
                String rangeInner = str.substring(1, rBracket).trim();
                String[] split = rangeInner.split(",");
                if (split.length != 2) {
                    throw new Exception("Could not parse range inner expression: " + rangeInner);
                }
                lower = Float.valueOf(split[0]);
                upper = Float.valueOf(split[1]);
            }

            /**
             * Values outside lower and upper fail first; a value equal to a bound then fails only
             * if that side is open, so with [70,100) the value 70 passes and 100 fails.
             */
            public boolean isWithin(Float num) {
                if (num < lower) {
                    return false;
                }
                if (num > upper) {
                    return false;
                }
                if (num.equals(lower)) {
                    if (openLower) return false;
                }
                if (num.equals(upper)) {
                    if (openUpper) return false;
                }
                return true;
            }
        }
    }
}
