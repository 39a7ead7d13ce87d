package edu.cmu.casos.datafiles;

/**
 * Factory class to create basic {@link ILineFilter} instances for single-criteria filters.
 */
public class LineFilterFactory
{
	public enum Criteria
	{
		EQUALS,
		NOT_EQUALS,
		CONTAINS,
		LESS_THAN,
		LESS_THAN_EQUALS,
		GREATER_THAN,
		GREATER_THAN_EQUALS
	}

	/**
	 * Factory method to create a filter for the given column and criteria for acceptance.
	 * <p>
	 * If the column does not compare successfully with the given value, the criteria is not satisfied and the line is ignored.
	 */
	public static ILineFilter createAcceptFilter(final int columnIndex, final Criteria how, final String value)
	{
		// EQUALS and NOT_EQUALS ignore case, while CONTAINS is case-sensitive. Numeric criteria
		// parse value once, so a non-numeric value throws NumberFormatException here.
		switch (how)
		{
			case EQUALS:
				return new ILineFilter()
				{
					@Override
					public boolean accept(final String[] values)
					{
						// A null cell fails EQUALS and passes NOT_EQUALS.
						return value.equalsIgnoreCase(values[columnIndex]);
					}
				};

			case NOT_EQUALS:
				return new ILineFilter()
				{
					@Override
					public boolean accept(final String[] values)
					{
						return !value.equalsIgnoreCase(values[columnIndex]);
					}
				};

			case LESS_THAN:
				return new ILineFilter()
				{
					final float criteriaValue = Float.valueOf(value);

					@Override
					public boolean accept(final String[] values)
					{
						// Cells are parsed on every call. A non-numeric cell throws
						// NumberFormatException, and within forEachDataLine that ends the scan. A
						// NaN cell fails every comparison.
						return Float.valueOf(values[columnIndex]) < criteriaValue;
					}
				};

			case LESS_THAN_EQUALS:
				return new ILineFilter()
				{
					final float criteriaValue = Float.valueOf(value);

					@Override
					public boolean accept(final String[] values)
					{
						return Float.valueOf(values[columnIndex]) <= criteriaValue;
					}
				};

			case GREATER_THAN:
				return new ILineFilter()
				{
					final float criteriaValue = Float.valueOf(value);

					@Override
					public boolean accept(final String[] values)
					{
						return Float.valueOf(values[columnIndex]) > criteriaValue;
					}
				};

			case GREATER_THAN_EQUALS:
				return new ILineFilter()
				{
					final float criteriaValue = Float.valueOf(value);

					@Override
					public boolean accept(final String[] values)
					{
						return Float.valueOf(values[columnIndex]) >= criteriaValue;
					}
				};

			case CONTAINS:
				return new ILineFilter()
				{
					@Override
					public boolean accept(final String[] values)
					{
						return values[columnIndex].contains(value);
					}
				};
		}

		return null;
	}
}
