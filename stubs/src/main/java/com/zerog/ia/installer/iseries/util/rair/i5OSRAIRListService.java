// Stand-in for the installer host's com.zerog.ia.installer.iseries.util.rair.i5OSRAIRListService (installer runtime, not served): no IBM i system is reachable here, so the calls that need one fail.
package com.zerog.ia.installer.iseries.util.rair;

import com.zerog.ia.installer.iseries.service.i5OSService;
import java.util.Vector;

public class i5OSRAIRListService {
    public i5OSRAIRListService(i5OSService service) {
    }
    public void setComponentProperties(String product, String productVersion, String component, String feature,
            String a, String b, String c) {
    }
    public Vector invokeAndParse() { throw new IllegalStateException("no IBM i system"); }
}
