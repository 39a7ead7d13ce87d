package edu.cmu.casos.draft.model;

	/**
	 * Value types that can be parsed from a string.
	 */
	public enum ValueType {
		BINARY {
			public Object parse(String value) {
				return Boolean.parseBoolean(value);
			}
		},
		DOUBLE {
			public Object parse(String value) {
				return Double.parseDouble(value);
			}
		},
		STRING {
			public Object parse(String value) {
				return value;
			}
		};
		public abstract Object parse(String value);
		
		// clazz only fixes the result type; the cast is unchecked
		@SuppressWarnings("unchecked")
		public static <T> T parseInput(Class<T> clazz,ValueType type, String value) {
			// A mismatched class only fails later, with a ClassCastException where the result is
			// used.
			return (T) type.parse(value);
		}
		
		static ValueType fromString(String value) {
			// toUpperCase follows the default locale, which can change how some letters map.
			String valueUpper = value.toUpperCase();
			for (ValueType vt: ValueType.values()) {
				if (valueUpper.equals(vt.name())) return vt;
			}
			return null;
		}
		
	}
