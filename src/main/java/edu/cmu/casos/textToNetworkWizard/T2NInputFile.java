package edu.cmu.casos.textToNetworkWizard;

import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperFileType;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperLanguage;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One input file for NetMapper: the file, its type, the profile that reads its fields, the
 * languages of its text and the root name of its output files.
 */
public class T2NInputFile {

    private final File file;
    /**
     * A new input file is treated as plain text until a type is set.
     */
    private NetMapperFileType fileType = NetMapperFileType.TEXT;
    private NetMapperProfile profile;
    private final List<NetMapperLanguage> languages = new ArrayList<NetMapperLanguage>();
    private String root;

    public T2NInputFile(File file) {
        this.file = file;
        // The output root defaults to the full file name, extension included, e.g. tweets.json.
        this.root = file.getName();
    }

    public File getFile() {
        return file;
    }

    public NetMapperFileType getFileType() {
        return fileType;
    }

    public void setFileType(NetMapperFileType fileType) {
        this.fileType = fileType;
    }

    public NetMapperProfile getProfile() {
        return profile;
    }

    public void setProfile(NetMapperProfile profile) {
        this.profile = profile;
    }

    public List<NetMapperLanguage> getLanguages() {
        // Returns the live list. Changes made through it skip the duplicate check in addLanguage.
        return languages;
    }

    public void addLanguage(NetMapperLanguage language) {
        // Keeps languages unique, in the order they were first added.
        if (!languages.contains(language)) {
            languages.add(language);
        }
    }

    public void removeLanguage(NetMapperLanguage language) {
        languages.remove(language);
    }

    public void removeAllLanguages() {
        languages.clear();
    }

    public boolean hasLanguage(NetMapperLanguage language) {
        return languages.contains(language);
    }

    public String getRoot() {
        return root;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    /** The row of the output files table: the file and its output root. */
    public List<Object> getTableLine() {
        // The list has a fixed size: set works, while add and remove throw.
        return Arrays.<Object>asList(file.getAbsolutePath(), root);
    }

    @Override
    public String toString() {
        // Shown as the absolute path wherever this object is displayed.
        return file.getAbsolutePath();
    }
}
