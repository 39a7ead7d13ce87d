/*
 * Pairs each of two log4j levels and names with a PrintStream that wraps the console stream that
 * was current when this enum was initialized. The static block builds level and name lookup maps,
 * and it fails enum initialization if a level has no FrameworkPipe or if a level or name is used
 * twice. replaceStandardOutputs reads STDOUT and STDERR, which initializes the enum before
 * System.setOut and System.setErr run. The stored PrintStreams therefore still reach the original
 * console after the replacement.
 */
package edu.cmu.casos.logging;

import java.io.PrintStream;
import java.util.HashMap;

import org.apache.log4j.Level;

/**
 * This enum manages the System.out and System.err {@link PrintStream}s.
 * 
 *
 */
public enum StandardOutputManager
{
	/**
	 * Each PrintStream wraps System.out or System.err as it is when the enum class initializes.
	 */
	STDOUT(Level.INFO,"System.out", new PrintStream(new SafeOutputStream(System.out))),
	STDERR(Level.ERROR,"System.err", new PrintStream(new SafeOutputStream(System.err)));
	
	/**
	 * The maps are filled in the static block, not in the constructor, because enum constants are
	 * built before static initializers run and the maps would still be null there.
	 */
	private static HashMap<Level, StandardOutputManager> levelToEnumMap = null;
	private static HashMap<String, StandardOutputManager> stringToEnumMap = null;
	static
	{
		levelToEnumMap = new HashMap<Level, StandardOutputManager>();
		stringToEnumMap = new HashMap<String, StandardOutputManager>();
		for (StandardOutputManager standardOutputManager : StandardOutputManager.values())
		{
			// If any check throws here, the enum class fails to initialize and every later use of
			// it fails.
			checkValidLevel(standardOutputManager.getLevel());
			// The duplicate checks run before put because HashMap.put would otherwise silently
			// replace an earlier mapping; if both constants used Level.INFO, the second one would
			// throw here.
			checkAlreadyMapped(standardOutputManager.getLevel());
			checkAlreadyMapped(standardOutputManager.getName());
			levelToEnumMap.put(standardOutputManager.getLevel(),standardOutputManager);
			stringToEnumMap.put(standardOutputManager.getName(), standardOutputManager);
		}
	}
	
	private static void checkAlreadyMapped(Level standardLevel)
	{
		if (standardLevel == null)
		{
			throw new NullPointerException("The given object cannot be null.");
		}
		if (levelToEnumMap.get(standardLevel) != null)
		{
			throw new IllegalArgumentException("Cannot create a " + StandardOutputManager.class.getName() + " that is already mapped to the following " + standardLevel.getClass().getName() + ": " + standardLevel);
		}
	}
	
	/**
	 * No null check is needed here because the constructor already rejects a null name.
	 */
	private static void checkAlreadyMapped(String standardName)
	{
		if (stringToEnumMap.get(standardName) != null)
		{
			throw new IllegalArgumentException("Cannot create a " + StandardOutputManager.class.getName() + " that is already mapped to the following " + standardName.getClass().getName() + ": " + standardName);
		}
	}
	
	private static void checkValidLevel(Level standardLevel)
	{
		if (FrameworkPipe.getPipe(standardLevel) == null)
		{
			throw new IllegalArgumentException("The provided level must also be associated with a " + FrameworkPipe.class.getName() + ".");
		}
	}
	
	private Level standardLevel = null;
	private String standardName = null;
	private PrintStream standardOutputStream = null;
	
	/**
	 * Each setter rejects null, so every constant has a level, a name and a stream.
	 */
	private StandardOutputManager(Level standardLevel, String standardName,PrintStream standardOutputStream)
	{
		setStandardLevel(standardLevel);
		setStandardName(standardName);
		setStandardOutputStream(standardOutputStream);
	}
	
	private void setStandardLevel(Level standardLevel)
	{
		if (standardLevel == null)
		{
			throw new NullPointerException("The given level cannot be null.");
		}
		this.standardLevel = standardLevel;
	}
	
	private void setStandardName(String standardName)
	{
		if (standardName == null)
		{
			throw new NullPointerException("The given name cannot be null.");
		}
		this.standardName = standardName;
	}
	
	private void setStandardOutputStream(PrintStream standardOutputStream)
	{
		if (standardOutputStream == null)
		{
			throw new NullPointerException("The given standardOutputStream cannot be null.");
		}
		this.standardOutputStream = standardOutputStream;
	}
	
	public Level getLevel()
	{
		return standardLevel;
	}
	
	public String getName()
	{
		return standardName;
	}
	
	public PrintStream getStandardOutputStream()
	{
		return standardOutputStream;
	}
	
	/**
	 * For example, Level.ERROR returns STDERR, while a level with no constant, such as Level.WARN,
	 * throws IllegalArgumentException instead of returning null.
	 */
	public static StandardOutputManager getEnum(Level standardLevel)
	{
		if (standardLevel == null)
		{
			throw new NullPointerException("The given Level cannot be null.");
		}
		StandardOutputManager mappedManager = levelToEnumMap.get(standardLevel);
		if (mappedManager == null)
		{
			throw new IllegalArgumentException("The provided level is not associated with any " + StandardOutputManager.class.getName() + ": " + standardLevel);
		}
		else
		{	
			return mappedManager;
		}
	}
	
	/**
	 * Matching is exact and case-sensitive, so "System.out" returns STDOUT and "system.out"
	 * throws.
	 */
	public static StandardOutputManager getEnum(String standardName)
	{
		if (standardName == null)
		{
			throw new NullPointerException("The given String cannot be null.");
		}
		StandardOutputManager mappedManager = stringToEnumMap.get(standardName);
		if (mappedManager == null)
		{
			throw new IllegalArgumentException("The provided name is not associated with any " + StandardOutputManager.class.getName() + ": " + standardName);
		}
		else
		{	
			return mappedManager;
		}
	}
	
	/**
	 * Redirects System.out and System.err to the {@link FrameworkPipe}s
	 * associated with their levels.
	 */
	public static void replaceStandardOutputs()
	{
		// The pipe is looked up again here, and the static block has already confirmed that it
		// exists for both levels.
		System.setOut(FrameworkPipe.getPipe(STDOUT.getLevel()));
		System.setErr(FrameworkPipe.getPipe(STDERR.getLevel()));
	}
}
