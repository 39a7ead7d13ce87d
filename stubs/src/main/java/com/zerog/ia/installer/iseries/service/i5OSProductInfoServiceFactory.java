// Stand-in for the installer host's com.zerog.ia.installer.iseries.service.i5OSProductInfoServiceFactory (installer runtime, not served): no IBM i system is reachable here, so the calls that need one fail.
package com.zerog.ia.installer.iseries.service;

public class i5OSProductInfoServiceFactory {
    public static i5OSProductInfoService newInstance()
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        throw new ClassNotFoundException("no IBM i system");
    }
}
