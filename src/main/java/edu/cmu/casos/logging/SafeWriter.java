/*
 * Decorates a Writer so that every append, write, flush and close is forwarded while holding this
 * wrapper's monitor. The delegate is fixed by the protected constructor and cannot be null. The
 * append methods return the delegate's own result, not this wrapper, so calls chained onto that
 * result go straight to the delegate.
 */
package edu.cmu.casos.logging;

import java.io.IOException;
import java.io.Writer;

/**
 * The {@link SafeWriter} is a {@link Writer} that guarantees write
 * synchronization.
 * 
 */
public class SafeWriter extends Writer
{
	/**
	 * Holds the delegate; it is assigned only through setWriter and is never null afterwards.
	 */
	private Writer writer = null;

	protected SafeWriter(Writer writer)
	{
		this.setWriter(writer);
	}

	private void setWriter(Writer writer)
	{
		if (writer == null)
		{
			throw new NullPointerException("The given writer cannot be null");
		}
		this.writer = writer;
	}

	/**
	 * Returns the value from the delegate's append, not this wrapper.
	 */
	public Writer append(char character) throws IOException
	{
		synchronized (this)
		{
			return writer.append(character);
		}
	}

	public Writer append(CharSequence charSequence) throws IOException
	{
		synchronized (this)
		{
			return writer.append(charSequence);
		}
	}

	public Writer append(CharSequence charSequence, int start, int end) throws IOException
	{
		synchronized (this)
		{
			return writer.append(charSequence, start, end);
		}
	}

	public void close() throws IOException
	{
		// Closing takes the same lock as writing, so it waits for any write that is already in
		// progress to finish.
		synchronized (this)
		{
			writer.close();
		}
	}

	public void flush() throws IOException
	{
		synchronized (this)
		{
			writer.flush();
		}
	}

	public void write(char[] cbuf) throws IOException
	{
		synchronized (this)
		{
			writer.write(cbuf);
		}
	}

	public void write(char[] cbuf, int off, int len) throws IOException
	{
		synchronized (this)
		{
			writer.write(cbuf, off, len);
		}
	}

	public void write(int c) throws IOException
	{
		synchronized (this)
		{
			writer.write(c);
		}
	}

	public void write(String str) throws IOException
	{
		synchronized (this)
		{
			writer.write(str);
		}
	}

	public void write(String str, int off, int len) throws IOException
	{
		synchronized (this)
		{
			writer.write(str, off, len);
		}
	}
}
