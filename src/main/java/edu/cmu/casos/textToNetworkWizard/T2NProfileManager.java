/*
 * Loads the profile files from the two system directories named by the settings. Each file is
 * parsed with T2NProfileParser as a system profile and sorted into a Twitter JSON list or a list
 * for every other type. loadSystemProfiles clears and refills both lists, and the getters return
 * them directly, so a reload shows up in lists that callers already hold.
 */
package edu.cmu.casos.textToNetworkWizard;

import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperProfile;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperProfileType;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The system input profiles shipped under NetMapper/profiles (Twitter JSON and CSV), split by the
 * kind of file they read.
 */
public class T2NProfileManager {

    private final NetMapperSettings settings;
    private final List<NetMapperProfile> jsonTwitterProfiles = new ArrayList<NetMapperProfile>();
    private final List<NetMapperProfile> csvProfiles = new ArrayList<NetMapperProfile>();

    public T2NProfileManager(NetMapperSettings settings) {
        this.settings = settings;
    }

    public void loadSystemProfiles() {
        jsonTwitterProfiles.clear();
        csvProfiles.clear();
        loadProfiles(new File(settings.getSystemTwitterJSONProfilesDir()));
        // Both directories go through the same split, so a profile is filed by its parsed type,
        // not by the folder it came from.
        loadProfiles(new File(settings.getSystemCSVJSONProfilesDir()));
    }

    private void loadProfiles(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing or unreadable directory, and that case is treated as
        // holding no profiles.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subdirectories are skipped. Files the parser cannot read come back as null and are
            // skipped as well.
            NetMapperProfile profile = file.isFile() ? new T2NProfileParser().ParseProfile(file, true) : null;
            if (profile == null) {
                continue;
            }
            if (profile.getType() == NetMapperProfileType.JSON_TWITTER) {
                jsonTwitterProfiles.add(profile);
            } else {
                csvProfiles.add(profile);
            }
        }
    }

    public List<NetMapperProfile> getJSONTwitterProfiles() {
        return jsonTwitterProfiles;
    }

    public List<NetMapperProfile> getCSVProfiles() {
        return csvProfiles;
    }
}
