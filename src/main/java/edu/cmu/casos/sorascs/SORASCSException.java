/*
 * A checked exception published to web-service clients as a fault named sException, which keeps
 * its own copy of the message text.
 */
package edu.cmu.casos.sorascs;

import javax.xml.ws.WebFault;

@WebFault(name = "sException")
public class SORASCSException extends Exception {
	
	private String message;
	private static final long serialVersionUID = -6803499005391407673L;

    public SORASCSException(String message) {
    	super(message);
    	setMessage(message);
    }

    public SORASCSException(String message, Throwable ex) {
		super(message, ex);
    }
	
	/**
	 * Returns the field set by the one-argument constructor or setMessage, not the text held by
	 * Throwable.
	 */
	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
