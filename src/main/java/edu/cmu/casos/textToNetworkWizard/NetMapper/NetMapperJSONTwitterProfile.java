/*
 * Holds the settings of a JSON Twitter input profile behind the NetMapperProfile interface. Every
 * value is fixed by the constructor and there are no setters. Collections are kept by reference,
 * so later changes made by the caller still show through the getters. It stores no delimiter.
 */
package edu.cmu.casos.textToNetworkWizard.NetMapper;

import edu.cmu.casos.textToNetworkWizard.gui.T2NProfileField;

import java.io.File;
import java.util.Collection;

public class NetMapperJSONTwitterProfile implements NetMapperProfile {
    private NetMapperProfileType type = null;
    private T2NProfileField origin = null;
    private Collection<T2NProfileField> textFields = null;
    private Collection<T2NProfileField> authorFields = null;
    private Collection<T2NProfileField> dateFields = null;
    private boolean systemProfile = false;
    private File file = null;
    private String name = null;

    /**
     * Takes the same arguments as the CSV profile constructor except for the leading delimiter. No
     * argument is checked for null.
     */
    public NetMapperJSONTwitterProfile(String name, NetMapperProfileType type, T2NProfileField origin,
            Collection<T2NProfileField> textFields, Collection<T2NProfileField> authorFields,
            Collection<T2NProfileField> dateFields, boolean systemProfile, File file) {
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

    /**
     * Always returns null, so any caller that reads the delimiter from a generic NetMapperProfile
     * must handle null for this type.
     */
    @Override
    public String getDelimiter() {
        return null;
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
