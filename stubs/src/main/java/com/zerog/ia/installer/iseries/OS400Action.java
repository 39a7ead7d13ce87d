// Stand-in for the installer host's com.zerog.ia.installer.iseries.OS400Action (installer runtime, not served): only the members the installer actions call.
package com.zerog.ia.installer.iseries;

public interface OS400Action {
}
