/*
 * Defines the attributes imported for GitHub user and repo nodes, each pairing its nodeset with a
 * PropertyIdentity built once per constant, which the interface getters read back.
 */
package edu.cmu.casos.dataimport.github;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

/**
 * GitHub node attributes
 *
 */
public enum GitHubAttribute implements EnumUtility.IEnumAttribute {

    USER_GENDER(GitHubNodeset.USER, "gender", IPropertyIdentity.Type.CATEGORY_TEXT, true),
    USER_LANGUAGE(GitHubNodeset.USER, "language", IPropertyIdentity.Type.CATEGORY_TEXT, true),
    USER_COMPANY(GitHubNodeset.USER, "company", IPropertyIdentity.Type.CATEGORY_TEXT, true ),
    USER_COUNTRY_CODE(GitHubNodeset.USER, "country_code", IPropertyIdentity.Type.CATEGORY_TEXT, true),
    REPO_FORKS_COUNT(GitHubNodeset.REPO, "forks_count", IPropertyIdentity.Type.NUMBER, true),
    /**
     * The final argument is false here, so this is the only attribute not marked single-valued.
     */
    REPO_OWNER_ID(GitHubNodeset.REPO, "owner_login_h", IPropertyIdentity.Type.TEXT, false);

    final EnumUtility.IEnumNodeset nodeset;
    final IPropertyIdentity identity;

    GitHubAttribute(EnumUtility.IEnumNodeset nodeset, String id, IPropertyIdentity.Type type, boolean singleValued) {
        this.nodeset = nodeset;
        // The id, type and flag live only in this identity, so the getters below delegate to it.
        this.identity = new PropertyIdentity(id, type, singleValued);
    }

    @Override
    public EnumUtility.IEnumNodeset getNodeset() {
        return nodeset;
    }

    @Override
    public IPropertyIdentity.Type getType() {
        return identity.getType();
    }

    @Override
    public String getPropertyId() {
        return identity.getId();
    }

    @Override
    public boolean isSingleValued() {
        return identity.isSingleValued();
    }


    /**
     * Returns the same identity instance the delegating getters read from.
     */
    public IPropertyIdentity getIdentity() {
        return identity;
    }
}
