/*
 * Treats a string as valid input when the wrapped FileFilter accepts a File made from it. The
 * filter is never null, because the constructor goes through setFileFilter, which rejects null.
 */
package edu.cmu.casos.script;

import java.io.File;
import java.io.FileFilter;

import org.apache.log4j.Logger;

public class FileValidator implements TextValidator<String> {
	private static final Logger logger = Logger.getLogger(FileValidator.class);
	private FileFilter filter = null;

	FileValidator(FileFilter filter)
	{
		super();
		setFileFilter(filter);
	}

	public void setFileFilter(FileFilter filter)
	{
		if (filter == null) {
			throw new NullPointerException("The file filter cannot be null.");
		}
		this.filter = filter;
	}

	public FileFilter getFileFilter()
	{
		return this.filter;
	}

	@Override
	public boolean isValidInput(String input)
	{
		// new File throws NullPointerException for a null input.
		return filter.accept(new File(input));
	}
}
