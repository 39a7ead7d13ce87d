/*
 * Holds the settings of a CSV input profile and exposes them through NetMapperProfile, so callers
 * can treat CSV, JSON Twitter and custom profiles the same way. All values come in through the
 * constructor and there are no setters, so a profile's fields never change after it is built. The
 * three field collections are kept by reference, so changes made to them by the caller remain
 * visible through the getters.
 */
package edu.cmu.casos.textToNetworkWizard.NetMapper;

import edu.cmu.casos.textToNetworkWizard.gui.T2NProfileField;

import java.io.File;
import java.util.Collection;

public class NetMapperCSVProfile implements NetMapperProfile {
    private NetMapperProfileType type = null;
    private T2NProfileField origin = null;
    private Collection<T2NProfileField> textFields = null;
    private Collection<T2NProfileField> authorFields = null;
    private Collection<T2NProfileField> dateFields = null;
    private boolean systemProfile = false;
    private File file = null;
    private String name = null;

    /**
     * The CSV and custom profiles both store a delimiter. The JSON Twitter profile has no such
     * field and returns null.
     */
    private String delimiter = null;

    /**
     * The delimiter comes first, ahead of the name, unlike the JSON Twitter constructor, which
     * takes no delimiter. No argument is checked, so any null passed here is returned unchanged by
     * its getter.
     */
    public NetMapperCSVProfile(String delimiter, String name, NetMapperProfileType type, T2NProfileField origin,
            Collection<T2NProfileField> textFields, Collection<T2NProfileField> authorFields,
            Collection<T2NProfileField> dateFields, boolean systemProfile, File file) {
        this.delimiter = delimiter;
        this.name = name;
        this.type = type;
        this.origin = origin;
        this.textFields = textFields;
        this.authorFields = authorFields;
        this.dateFields = dateFields;
        this.systemProfile = systemProfile;
        this.file = file;
    }

    @Override
    public NetMapperProfileType getType() {
        return type;
    }

    @Override
    public T2NProfileField getOrigin() {
        return origin;
    }

    @Override
    public Collection<T2NProfileField> getTextFields() {
        return textFields;
    }

    @Override
    public boolean getSystemProfile() {
        return systemProfile;
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDelimiter() {
        return delimiter;
    }

    @Override
    public Collection<T2NProfileField> getAuthorFields() {
        return authorFields;
    }

    @Override
    public Collection<T2NProfileField> getDateFields() {
        return dateFields;
    }
}
