package edu.cmu.casos.textToNetworkWizard;

/**
 * Told when the input files of the NetMapper settings change and when the wizard's settings are
 * finished.
 */
public interface T2NSettingsEventListener {
    void updateInputFiles();

    void finishedSettings();
}
