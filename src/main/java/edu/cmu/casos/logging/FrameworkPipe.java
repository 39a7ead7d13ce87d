package edu.cmu.casos.logging;

import java.io.PrintStream;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class implements a PrintStream that, for each of the log4j Levels
 * TRACE, DEBUG, INFO, WARN, ERROR and FATAL, allows you to pipe data into a
 * logger. Text written to a pipe is buffered and every complete line is
 * logged with the Level associated with that pipe.<br>
 * <br>
 * Note that a FrameworkPipe cannot be instantiated manually; rather, use
 * the FrameworkPipe#getPipe method to obtain references to pre-defined
 * FrameworkPipe's, each one associated with one particular Level.<br>
 * <br>
 * The behavior of the FrameworkPipe is similar to the PrintStream class, but
 * with the following changes:<br>
 * <br>
 * - All flush, print*, write*, append*, printf* and format* operations
 * produce no operation once the FrameworkPipe has been closed.<br>
 * <br>
 * - Output is passed on line by line as soon as a new line (i.e., '\n') is
 * written; the remaining text is passed on when the pipe is flushed.<br>
 * <br>
 * - There is no 'trouble' flag; no error state is ever recorded.<br>
 * <br>
 */
public final class FrameworkPipe extends PrintStream {
	/**
	 * Both the line terminator for buffering and the suffix of pipeEnder. print logs only once
	 * text contains it.
	 */
	static final String PIPE_ENDER_ENDING_STRING = "\n";

	/**
	 * Maps a FrameworkPipe to a specific Level. No two FrameworkPipe objects
	 * can be assigned to the same Level (the constructor is private anyway),
	 * and only one FrameworkPipe object is created for each Level. To obtain
	 * the FrameworkPipe associated with a specific Level, use the
	 * FrameworkPipe#getPipe(Level) method.<br>
	 * <br>
	 */
	private static final HashMap<Level, FrameworkPipe> levelToPipeMap;
	static {
		// The map must exist before the constructors below run, because each one registers itself
		// in it. The pipes vector declared after this block copies the six values registered here.
		levelToPipeMap = new HashMap<>();

		// A single pipe for each level; each constructor registers itself in
		// levelToPipeMap. Use getPipe to obtain the FrameworkPipe object for a
		// specific level.
		new FrameworkPipe(Level.TRACE);
		// Each level is created exactly once; the constructor throws if a second pipe is created
		// for the same level.
		new FrameworkPipe(Level.DEBUG);
		new FrameworkPipe(Level.INFO);
		new FrameworkPipe(Level.WARN);
		new FrameworkPipe(Level.ERROR);
		new FrameworkPipe(Level.FATAL);
	}

	/**
	 * A vector containing the FrameworkPipe objects (the values from
	 * levelToPipeMap) that can be iterated over, if necessary.<br>
	 * <br>
	 */
	private static final Vector<FrameworkPipe> pipes = new Vector<FrameworkPipe>(levelToPipeMap.values());

	/**
	 * The logger that receives the output of all FrameworkPipe's. It does not
	 * pass messages on to its parent loggers and accepts all levels; the
	 * destinations are the appenders added through addAppender.<br>
	 * <br>
	 */
	private static Logger logger;

	static {
		logger = Logger.getLogger(FrameworkPipe.class);
		// With additivity off, piped text reaches only the appenders added through addAppender,
		// not the root logger. Level.ALL keeps the pipes' own levels from being filtered out here.
		logger.setAdditivity(false);
		logger.setLevel(Level.ALL);
	}

	/**
	 * Obtains the global FrameworkPipe corresponding to the given Level. The
	 * class FrameworkPipe uses NullOutputStream.getInstance() as the underlying
	 * stream; all data written to a pipe is forwarded to the logger instead.<br>
	 * <br>
	 * The name of the FrameworkPipe is determined by the String returned by
	 * LevelToString.toString(Level). This String object is accessible via the
	 * FrameworkPipe#getPipeName method.<br>
	 * <br>
	 * 
	 * @param level
	 * @return
	 */
	public static FrameworkPipe getPipe(Level level) {
		if (level == null) {
			throw new NullPointerException("The given level cannot be null.");
		}

		// Only the six levels registered in the static block have a pipe; any other Level fails
		// here.
		FrameworkPipe pipe = levelToPipeMap.get(level);
		if (pipe == null) {
			throw new IllegalArgumentException("The given level is not valid, "
					+ "since there is no pipe associated with it.");
		}

		return pipe;
	}

	/**
	 * Allows iteration over all FrameworkPipe objects in use. This call
	 * basically acquires an iterator over 'pipes'.<br>
	 * <br>
	 * 
	 * @return
	 */
	public static Iterator<FrameworkPipe> getPipeIterator() {
		// The vector is filled once during class initialisation and never changed afterwards.
		return pipes.iterator();
	}

	/**
	 * Closes all existing FrameworkPipe's, flushing each one before it is
	 * closed.<br>
	 * <br>
	 */
	public static void closeAllFrameworkPipes() {
		// Each close() flushes its pipe first. Pipes that are already closed are skipped by close
		// itself.
		for (Iterator<FrameworkPipe> pipes = getPipeIterator() ; pipes.hasNext() ;) {
			pipes.next().close();
		}
	}

	/**
	 * Adds an appender to the FrameworkPipe logger. All components that require
	 * output from their FrameworkPipe's can use this method to add appenders.<br>
	 * <br>
	 * 
	 * @param appender
	 */
	public static void addAppender(Appender appender) {
		logger.addAppender(appender);
	}

	/**
	 * Removes an appender from the FrameworkPipe logger. All components that
	 * require output from their FrameworkPipe's can use this method to remove
	 * appenders.<br>
	 * <br>
	 * 
	 * @param appender
	 */
	public static void removeAppender(Appender appender) {
		logger.removeAppender(appender);
	}

	private String pipeName = null;

	private String pipeStarter = null;

	private String pipeEnder = null;

	private Level level = null;

	private boolean isClosed = false;

	private StringQueue stringQueue = new StringQueue();

	private FrameworkPipe(Level level) {
		// Nothing is ever written to the underlying stream; every output method is overridden to
		// go to the logger.
		super(NullOutputStream.getInstance());

		// The level is set before the duplicate check so that a null level fails with a
		// NullPointerException before the map is read.
		this.setLevel(level);

		// This keeps the rule of one pipe per level, which the map and getPipe depend on.
		if (levelToPipeMap.get(level) != null) {
			throw new UnsupportedOperationException("Cannot create another FrameworkPipe for this level: " + level);
		}

		levelToPipeMap.put(level, this);
	}

	/**
	 * Sets the Level of this pipe together with the name, starting tag and
	 * ending tag derived from it.<br>
	 * <br>
	 * 
	 * @param level
	 */
	private void setLevel(Level level) {
		if (level == null) {
			throw new NullPointerException("The given Level cannot be null.");
		}

		this.level = level;
		pipeName = LevelToString.toString(level);

		// For a pipe named X, this gives the starter "<X>" and the ender "</X>" followed by "\n".
		pipeStarter = new StringBuilder("<").append(pipeName).append(">").toString();
		pipeEnder = new StringBuilder("</").append(pipeName).append(">").append(PIPE_ENDER_ENDING_STRING).toString();
	}

	/**
	 * Gives the name associated with this FrameworkPipe. This is the same exact
	 * name given by the LevelToString#toString(Level) method when applied on the
	 * Level associated with this pipe.<br>
	 * <br>
	 * 
	 * @return
	 */
	public String getPipeName() {
		return pipeName;
	}

	/**
	 * Obtains the String that marks the starting tag of the FrameworkPipe. The
	 * format of the beginning tag is:<br>
	 * <br>
	 * &lt;LevelName&gt;<br>
	 * <br>
	 * 
	 * @return
	 */
	public String getPipeStarter() {
		return pipeStarter;
	}

	/**
	 * Obtains the String that marks the ending tag of the FrameworkPipe. The
	 * format of the ending tag is the closing tag followed by a new line:<br>
	 * <br>
	 * &lt;/LevelName&gt;<br>
	 * <br>
	 * 
	 * @return
	 */
	public String getPipeEnder() {
		return pipeEnder;
	}

	/**
	 * Returns the Level associated with this FrameworkPipe.<br>
	 * <br>
	 * 
	 * @return
	 */
	public Level getPipeLevel() {
		return level;
	}

	/**
	 * Flushes this pipe and then marks it as closed. Closing an already closed
	 * pipe has no effect.<br>
	 * <br>
	 */
	@Override
	public void close() {
		if (isClosed) {
			return;
		}

		// The flush must happen before isClosed is set, since flush does nothing once the pipe is
		// closed.
		flush();

		isClosed = true;
	}

	/**
	 * Logs any buffered text that has not been terminated by a new line yet.
	 * If this pipe is closed, no flushing occurs.<br>
	 * <br>
	 */
	@Override
	public void flush() {
		if (isClosed) {
			return;
		}

		// A null result means nothing is buffered, so no empty line is logged.
		String flushedString = stringQueue.dequeueAll();
		if (flushedString == null) {
			return;
		}

		// println adds the terminator, so the leftover partial text is logged as a complete line.
		println(flushedString);
	}

	/**
	 * Prints a boolean to this stream. If this stream is closed, then no
	 * operation occurs.<br>
	 * <br>
	 * 
	 * @param booleanVal
	 */
	@Override
	public void print(boolean booleanVal) {
		if (isClosed) {
			return;
		}

		// All the print variants funnel into print(String), which is the only method that buffers
		// and logs.
		print(String.valueOf(booleanVal));
	}

	/**
	 * Prints an integer to this stream. If this stream is closed, then no
	 * operation occurs.<br>
	 * <br>
	 * 
	 * @param intVal
	 */
	@Override
	public void print(int intVal) {
		if (isClosed) {
			return;
		}

		print(String.valueOf(intVal));
	}

	/**
	 * Prints a long integer to this stream. If this stream is closed, then no
	 * operation occurs.<br>
	 * <br>
	 * 
	 * @param longVal
	 */
	@Override
	public void print(long longVal) {
		if (isClosed) {
			return;
		}

		print(String.valueOf(longVal));
	}

	/**
	 * Prints a floating point number to this stream. If this stream is closed,
	 * then no operation occurs.<br>
	 * <br>
	 * 
	 * @param floatVal
	 */
	@Override
	public void print(float floatVal) {
		if (isClosed) {
			return;
		}

		print(String.valueOf(floatVal));
	}

	/**
	 * Prints a double floating point number to this stream. If this stream is
	 * closed, then no operation occurs.<br>
	 * <br>
	 * 
	 * @param doubleVal
	 */
	@Override
	public void print(double doubleVal) {
		if (isClosed) {
			return;
		}

		print(String.valueOf(doubleVal));
	}

	/**
	 * Prints an Object to this stream; a null value is printed as "null". If
	 * this stream is closed, then no operation occurs.<br>
	 * <br>
	 * 
	 * @param objVal
	 */
	@Override
	public void print(Object objVal) {
		if (isClosed) {
			return;
		}

		// This matches PrintStream, which prints the text "null" for a null object.
		if (objVal == null) {
			print("null");
			return;
		}

		print(objVal.toString());
	}

	/**
	 * Prints a String object to this stream; a null value is printed as
	 * "null". The text is buffered, and all complete lines are logged with the
	 * Level of this pipe. If this stream is closed, then no operation occurs.<br>
	 * <br>
	 * 
	 * @param strVal
	 */
	@Override
	public void print(String strVal) {
		if (isClosed) {
			return;
		}

		String returnVal = null;

		if (strVal == null) {
			strVal = "null";
		}

		// Only complete lines are taken from the queue and logged together in one message. Any
		// text after the last "\n" stays buffered until more text or a flush arrives.
		returnVal = stringQueue.enqueue(strVal).dequeueLines();

		if (returnVal != null) {
			logger.log(level, returnVal);
		}
	}

	/**
	 * Prints a char to this stream. If this stream is closed, then no
	 * operation occurs.<br>
	 * <br>
	 * 
	 * @param charVal
	 */
	@Override
	public void print(char charVal) {
		if (isClosed) {
			return;
		}

		print(String.valueOf(charVal));
	}

	/**
	 * Prints a char array to this stream. If this stream is closed, then no
	 * operation occurs.<br>
	 * <br>
	 * 
	 * @param charArray
	 */
	@Override
	public void print(char[] charArray) {
		if (isClosed) {
			return;
		}

		print(String.valueOf(charArray));
	}

	/**
	 * Prints a line separator to this stream. If this stream is closed, then
	 * no operation occurs.<br>
	 * <br>
	 */
	@Override
	public void println() {
		if (isClosed) {
			return;
		}

		// This outputs "\n" rather than the platform line separator, because the buffering only
		// splits on "\n".
		print(PIPE_ENDER_ENDING_STRING);
	}

	/**
	 * Prints a boolean to this stream, and marks the end with a line separator.
	 * If this stream is closed, then no operation occurs.<br>
	 * <br>
	 * 
	 * @param booleanVal
	 */
	@Override
	public void println(boolean booleanVal) {
		if (isClosed) {
			return;
		}

		// The value and its terminator are combined into one string, so a single print call both
		// adds and completes the line.
		synchronized (this) {
			print(String.valueOf(booleanVal) + PIPE_ENDER_ENDING_STRING);
		}
	}

	/**
	 * Prints an integer to this stream, and marks the end with a line
	 * separator. If this stream is closed, then no operation occurs.<br>
	 * <br>
	 * 
	 * @param intVal
	 */
	@Override
	public void println(int intVal) {
		if (isClosed) {
			return;
		}

		synchronized (this) {
			print(String.valueOf(intVal) + PIPE_ENDER_ENDING_STRING);
		}
	}

	/**
	 * Prints a long integer to this stream, and marks the end with a line
	 * separator. If this stream is closed, then no operation occurs.<br>
	 * <br>
	 * 
	 * @param longVal
	 */
	@Override
	public void println(long longVal) {
		if (isClosed) {
			return;
		}

		synchronized (this) {
			print(String.valueOf(longVal) + PIPE_ENDER_ENDING_STRING);
		}
	}

	/**
	 * Prints a floating point number to this stream, and marks the end with a
	 * line separator. If this stream is closed, then no operation occurs.<br>
	 * <br>
	 * 
	 * @param floatVal
	 */
	@Override
	public void println(float floatVal) {
		if (isClosed) {
			return;
		}

		synchronized (this) {
			print(String.valueOf(floatVal) + PIPE_ENDER_ENDING_STRING);
		}
	}

	/**
	 * Prints a double floating point number to this stream, and marks the end
	 * with a line separator. If this stream is closed, then no operation
	 * occurs.<br>
	 * <br>
	 * 
	 * @param doubleVal
	 */
	@Override
	public void println(double doubleVal) {
		if (isClosed) {
			return;
		}

		synchronized (this) {
			print(String.valueOf(doubleVal) + PIPE_ENDER_ENDING_STRING);
		}
	}

	/**
	 * Prints an Object to this stream, and marks the end with a line separator.
	 * A null value is printed as "null". If this stream is closed, then no
	 * operation occurs.<br>
	 * <br>
	 * 
	 * @param objVal
	 */
	@Override
	public void println(Object objVal) {
		if (isClosed) {
			return;
		}

		synchronized (this) {
			// String.valueOf turns a null object into the text "null", which matches
			// print(Object).
			print(String.valueOf(objVal) + PIPE_ENDER_ENDING_STRING);
		}
	}

	/**
	 * Prints a String to this stream, and marks the end with a line separator.
	 * If this stream is closed, then no operation occurs.<br>
	 * <br>
	 * 
	 * @param strVal
	 */
	@Override
	public void println(String strVal) {
		if (isClosed) {
			return;
		}

		synchronized (this) {
			// String concatenation turns a null string into the text "null", so the line is still
			// terminated.
			print(strVal + PIPE_ENDER_ENDING_STRING);
		}
	}

	/**
	 * Prints a char to this stream, and marks the end with a line separator.
	 * If this stream is closed, then no operation occurs.<br>
	 * <br>
	 * 
	 * @param charVal
	 */
	@Override
	public void println(char charVal) {
		if (isClosed) {
			return;
		}

		synchronized (this) {
			print(String.valueOf(charVal) + PIPE_ENDER_ENDING_STRING);
		}
	}

	/**
	 * Prints a char array to this stream, and marks the end with a line
	 * separator. If this stream is closed, then no operation occurs.<br>
	 * <br>
	 * 
	 * @param charArray
	 */
	@Override
	public void println(char[] charArray) {
		if (isClosed) {
			return;
		}

		synchronized (this) {
			print(String.valueOf(charArray) + PIPE_ENDER_ENDING_STRING);
		}
	}

	/**
	 * Writes the array of bytes to this stream, decoded with the platform's
	 * default charset. If this stream is closed, then no operation occurs.<br>
	 * <br>
	 * 
	 * @param buf
	 */
	@Override
	public void write(byte[] buf) {
		if (isClosed) {
			return;
		}

		// The bytes are decoded with the default charset on each call. A multi-byte character
		// split across separate writes is therefore decoded in two separate pieces.
		print(new String(buf));
	}

	/**
	 * Writes the byte to this stream. Only the lowest 8 bits of the value are
	 * used. If this stream is closed, then no operation occurs.<br>
	 * <br>
	 * 
	 * @param value
	 */
	@Override
	public void write(int value) {
		if (isClosed) {
			return;
		}

		// Only the low 8 bits are kept; for example, 0x141 is written as the byte 0x41.
		print(new String(new byte[] { (byte) (0xFF & value) }));
	}

	/**
	 * Writes 'length' bytes of the given array, starting at 'offset', to this
	 * stream, decoded with the platform's default charset. If this stream is
	 * closed, then no operation occurs.<br>
	 * <br>
	 * 
	 * @param buffer
	 * @param offset
	 * @param length
	 */
	@Override
	public void write(byte[] buffer, int offset, int length) {
		if (isClosed) {
			return;
		}

		// new String throws IndexOutOfBoundsException when offset and length fall outside the
		// buffer.
		print(new String(buffer, offset, length));
	}

	/**
	 * Follows PrintStream: appending a char prints it and returns this stream for chaining.
	 */
	@Override
	public PrintStream append(char charVal) {
		if (isClosed) {
			return this;
		}

		print(charVal);

		return this;
	}

	@Override
	public PrintStream append(CharSequence charseq) {
		if (isClosed) {
			return this;
		}

		// This resolves to print(Object), so a null sequence prints "null" and is not thrown.
		print(charseq);

		return this;
	}

	@Override
	public PrintStream append(CharSequence charseq, int start, int end) {
		if (isClosed) {
			return this;
		}

		if (charseq == null) {
			print("null");

			return this;
		}

		// subSequence throws IndexOutOfBoundsException for a start or end outside the sequence.
		print(charseq.subSequence(start, end));

		return this;
	}

	@Override
	public PrintStream printf(String formattedString, Object... args) {
		if (isClosed) {
			return this;
		}

		// printf is identical to format, as in PrintStream.
		return format(formattedString, args);
	}

	@Override
	public PrintStream printf(Locale locale, String formattedString, Object... args) {
		if (isClosed) {
			return this;
		}

		return format(locale, formattedString, args);
	}

	@Override
	public PrintStream format(String formattedString, Object... args) {
		if (isClosed) {
			return this;
		}

		// Without a locale, the default locale of the JVM is used.
		return format(Locale.getDefault(), formattedString, args);
	}

	@Override
	public PrintStream format(Locale locale, String formattedString, Object... args) {
		if (isClosed) {
			return this;
		}

		// The Formatter writes back into this pipe through append, so formatted text is buffered
		// and logged line by line like any other print.
		Formatter formatter = new Formatter(this, locale);
		formatter.format(formattedString, args);

		return this;
	}
}
