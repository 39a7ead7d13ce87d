/*
 * Wraps another OutputStream so that each write, flush and close is forwarded while holding this
 * wrapper's own monitor, so calls made through one wrapper never run at the same time. The
 * protected constructor lets same-package code and subclasses wrap a stream they already have. The
 * static factory instead builds the wrapped stream by reflection from a class and the arguments
 * for one of its public constructors.
 */
package edu.cmu.casos.logging;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * The {@link SafeOutputStream} is essentially a synchronized output
 * stream.
 * 
 *
 */
public class SafeOutputStream extends OutputStream
{
	/**
	 * Holds the delegate that receives every call; it is set once and is never null after
	 * construction.
	 */
	private OutputStream outputStream = null;
	
	protected SafeOutputStream(OutputStream outputStream)
	{
		setOutputStream(outputStream);
	}
	
	/**
	 * getConstructor finds only public constructors whose parameter types match exactly, for
	 * example FileOutputStream.class with {String.class} and {"log.txt"}; lookup and instantiation
	 * failures reach the caller as the declared checked exceptions.
	 */
	public static SafeOutputStream createSafeOutputStream(Class<?> outputStreamClass, Class<?>[] constructorParameterTypes, Object[] constructorParameters) throws SecurityException, NoSuchMethodException, IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException
	{
		// Checking the type first turns a wrong class into an IllegalArgumentException before any
		// constructor runs, instead of a ClassCastException at the cast below.
		if (!OutputStream.class.isAssignableFrom(outputStreamClass))
		{
			throw new IllegalArgumentException(outputStreamClass.getName() + " must be a subclass of " + OutputStream.class.getName());
		}
		//Cast must be a result of type checking before, so ignore
		@SuppressWarnings("unchecked")
		Constructor<Object> constructor = (Constructor<Object>)outputStreamClass.getConstructor(constructorParameterTypes);
		// An exception thrown by the target constructor arrives here wrapped in
		// InvocationTargetException.
		Object object = constructor.newInstance(constructorParameters);
		OutputStream outputStream = (OutputStream)object;
		return new SafeOutputStream(outputStream);
	}
	
	private void setOutputStream(OutputStream outputStream)
	{
		if (outputStream == null)
		{
			throw new NullPointerException("The given OutputStream cannot be null.");
		}
		this.outputStream = outputStream;
	}
	
	@Override
	public void close() throws IOException
	{
		// All methods lock the same object, so close cannot run while another thread is partway
		// through a write on this wrapper.
		synchronized (this)
		{
			outputStream.close();
		}
	}

	@Override
	public void flush() throws IOException
	{
		synchronized (this)
		{
			outputStream.flush();
		}
	}
	
	@Override
	public void write(byte[] byteArray) throws IOException
	{
		synchronized (this)
		{
			outputStream.write(byteArray);
		}
	}

	@Override
	public void write(byte[] byteArray, int off, int len) throws IOException
	{
		synchronized (this)
		{
			outputStream.write(byteArray, off, len);
		}
	}

	@Override
	public void write(int oneByte) throws IOException
	{
		synchronized (this)
		{
			outputStream.write(oneByte);
		}
	}
}
