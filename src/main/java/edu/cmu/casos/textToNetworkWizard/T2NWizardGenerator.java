package edu.cmu.casos.textToNetworkWizard;

import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperRunner;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperSettings;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperSettingsFileCreator;
import edu.cmu.casos.util.WorkQueue;

/**
 * Generates the networks for the given settings: writes the NetMapper settings file, runs the
 * NetMapper executable on it, and reads its file map into the settings' output records.
 */
public class T2NWizardGenerator {

    private final NetMapperSettings settings;

    public T2NWizardGenerator(NetMapperSettings settings) {
        this.settings = settings;
    }

    public boolean generateNetworkHeadless() {
        return generateNetworkHeadless(null);
    }

    public boolean generateNetworkHeadless(WorkQueue workQueue) {
        // If the settings file cannot be written, NetMapper is not run at all.
        if (!new NetMapperSettingsFileCreator(settings).createFile()) {
            return false;
        }
        NetMapperRunner runner = new NetMapperRunner(settings);
        runner.runNetMapper(workQueue);
        // Output is read only after a successful run; the && skips saveNetMapperOutput otherwise.
        return runner.isSuccessfulRun() && runner.saveNetMapperOutput();
    }
}
