package edu.cmu.casos.logging;

import java.io.OutputStream;

/**
 * This class is an output stream for null logging.
 * 
 * This class is a singleton class, that is, there is only one output stream
 * per JVM. (Thus, its constructor is private.)
 */
public final class NullOutputStream extends OutputStream {

    /** This data member is the singleton NullOutputStream object. */
    private static final NullOutputStream nullOutputStream = new NullOutputStream();

    /**
     * Private constructor for NullOutputStream.
     */
    private NullOutputStream() {
    }

    /**
     * Returns the singleton NullOutputStream object.
     */
    public static NullOutputStream getInstance() {
        // One shared instance serves all callers. close does nothing and the writes check no
        // arguments, so null or out-of-range arrays never throw and closing never affects other
        // users.
        return NullOutputStream.nullOutputStream;
    }

    /** Does nothing. */
    @Override
	public void close() {
    }

    /** Does nothing. */
    @Override
	public void flush() {
    }

    /** Does nothing. */
    @Override
	public void write(byte[] byteArray) {
    }

    /** Does nothing. */
    @Override
	public void write(byte[] byteArray, int offset, int length) {
    }

    /** Does nothing. */
    @Override
	public void write(int b) {
    }
}
