/*
 * A callback with no arguments, used to signal that a NetMapper run has completed.
 */
package edu.cmu.casos.textToNetworkWizard.NetMapper;

public interface NetMapperCompletedListener {
    public void netMapperCompleted();
}
