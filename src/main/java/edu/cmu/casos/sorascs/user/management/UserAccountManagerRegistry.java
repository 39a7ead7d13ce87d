/*
 * Process-wide holder for one IUserAccountManager: callers register an implementation, and later
 * lookups through instance() return it, or null before any registration.
 */
package edu.cmu.casos.sorascs.user.management;

public class UserAccountManagerRegistry {
	private UserAccountManagerRegistry() {

	}

	static UserAccountManagerRegistry instance = new UserAccountManagerRegistry();

	private IUserAccountManager m_uam;

	public void registerUserAccountManager(IUserAccountManager uam) {
		m_uam = uam;
	}

	public IUserAccountManager getUserAccountManager() {
		return m_uam;
	}

	public static UserAccountManagerRegistry instance() {
		return instance;
	}
}
