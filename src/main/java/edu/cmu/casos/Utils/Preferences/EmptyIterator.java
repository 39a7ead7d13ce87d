/*
 * A single shared iterator over no elements, handed out by instance(); hasNext always answers
 * false.
 */
package edu.cmu.casos.Utils.Preferences;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class EmptyIterator implements Iterator {
	private static Iterator singleton = new EmptyIterator();
	
	/**
	 * Private, so instance() is the only way to get one.
	 */
	private EmptyIterator()
	{
	}
	
	public static Iterator instance() 
	{
		return singleton;
	}
	
	public boolean hasNext() 
	{
		return false;
	}
	
	public Object next() 
	{
	  throw new NoSuchElementException( "empty iterator" );
	}
	
	public void remove() 
	{
		throw new IllegalStateException( "empty iterator" );
	}
}
