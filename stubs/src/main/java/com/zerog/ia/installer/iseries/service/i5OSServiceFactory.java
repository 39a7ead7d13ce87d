// Stand-in for the installer host's com.zerog.ia.installer.iseries.service.i5OSServiceFactory (installer runtime, not served): no IBM i system is reachable here, so the calls that need one fail.
package com.zerog.ia.installer.iseries.service;

public class i5OSServiceFactory {
    public static i5OSService newInstance() throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        return new i5OSServiceImpl();
    }
}
