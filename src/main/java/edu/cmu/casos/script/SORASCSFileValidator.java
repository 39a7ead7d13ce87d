/*
 * Checks a path string against an optional existence test and a list of file filters, returning
 * false at the first test that fails. The filter list comes from the constructors, setFilters or
 * addFilter, and each isValidInput call reads it.
 */
package edu.cmu.casos.script;

import java.io.File;
import java.io.FileFilter;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class SORASCSFileValidator implements TextValidator<String> {

	private static final Logger						logger			= Logger
			.getLogger(SORASCSFileValidator.class);

	private Vector<SORASCSFileFilter>				filters			= new Vector<SORASCSFileFilter>();

	private boolean									mustExist		= true;

	public SORASCSFileValidator() {
	}

	public SORASCSFileValidator(SORASCSFileFilter filter) {
		addFilter(filter);
	}

	public SORASCSFileValidator(Vector<SORASCSFileFilter> filters) {
		setFilters(filters);
	}

	public void setFilters(Vector<SORASCSFileFilter> filters) {

		if (filters == null) {
			throw new NullPointerException("The filters cannot be null.");
		}

		// The given vector itself is kept, so later changes the caller makes to it alter what
		// isValidInput checks.
		this.filters = filters;

	}

	public void addFilter(SORASCSFileFilter filter) {

		if (filter == null) {
			throw new NullPointerException("The filter cannot be null");
		}

		if (filters == null) {
			filters = new Vector<SORASCSFileFilter>();
		}

		filters.add(filter);

	}

	public void setMustExist(boolean mustExist) {
		this.mustExist = mustExist;
	}

	@Override
	public boolean isValidInput(String input) {

		File inputFile = new File(input);

		// The existence test runs before the filters, and mustExist defaults to true; with it off,
		// a missing path still passes if every filter accepts it.
		if (mustExist && (!inputFile.exists())) {
			return false;
		}

		// With an empty filter list, any path that passes the existence test is valid.
		Iterator iterator = filters.iterator();
		while (iterator.hasNext()) {
			FileFilter filter = (SORASCSFileFilter) iterator.next();

			if (!filter.accept(inputFile)) {
				return false;
			}
		}

		return true;

	}

}
