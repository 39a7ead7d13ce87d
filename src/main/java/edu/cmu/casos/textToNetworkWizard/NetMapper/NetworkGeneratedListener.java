package edu.cmu.casos.textToNetworkWizard.NetMapper;

/**
 * Implementations are notified once network generation has finished.
 */
public interface NetworkGeneratedListener {
    // Called once the network has been generated
    void networkGenerated();
}
