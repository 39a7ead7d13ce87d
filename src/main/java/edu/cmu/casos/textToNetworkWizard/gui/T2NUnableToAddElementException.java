/*
 * Checked exception that carries only a message.
 */
package edu.cmu.casos.textToNetworkWizard.gui;

public class T2NUnableToAddElementException extends Exception {
    private static final long serialVersionUID = 1L;

    public T2NUnableToAddElementException(String message) {
        super(message);
    }
}
