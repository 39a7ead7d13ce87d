package edu.cmu.casos.textToNetworkWizard.gui;

import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperLanguage;

/**
 * This class wraps the NetMapperLanguage enum and overrides toString
 * to return the language's display text for use as the column header.
 */
public class T2NLanguageTableLanguageItem {

    private NetMapperLanguage lang;

    public T2NLanguageTableLanguageItem(NetMapperLanguage lang) {
        this.lang = lang;
    }

    public NetMapperLanguage getLanguage() {
        return lang;
    }

    @Override
    public String toString() {
        return lang.getText();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        // Subclasses also count as a match, unlike the instanceof check in the file item.
        if (!(T2NLanguageTableLanguageItem.class.isAssignableFrom(obj.getClass())))
                return false;

        T2NLanguageTableLanguageItem lang = (T2NLanguageTableLanguageItem)obj;

        // Two items wrapping a null language are never equal, not even to themselves.
        if ((getLanguage() != null) && lang.getLanguage() != null)
            return getLanguage().equals(lang.getLanguage());

        return false;
    }
}
