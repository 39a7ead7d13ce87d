// Stand-in for the installer host's com.zerog.ia.installer.iseries.service.i5OSProductInfoService (installer runtime, not served): no IBM i system is reachable here, so the calls that need one fail.
package com.zerog.ia.installer.iseries.service;

public interface i5OSProductInfoService {
    void setProductID(String id);
    void setRelease(String release);
    void setPTFID(String id);
    void setFileName(String name);
    void setLibName(String name);
    String getFileName();
    String getLibName();
    void retrievePTFInfo();
    void retrieveGenInfo();
    boolean isLoaded();
    boolean SavfExists();
    boolean CanbeApplied();
    boolean CanbeRemoved();
    boolean LogPTF();
}
