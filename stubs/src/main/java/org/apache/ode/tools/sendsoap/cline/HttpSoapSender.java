// Stand-in for Apache ODE's org.apache.ode.tools.sendsoap.cline.HttpSoapSender (BPEL engine client, not served).
// No workflow server is part of this build: a send always fails.
package org.apache.ode.tools.sendsoap.cline;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class HttpSoapSender {
    public static String doSend(URL u, InputStream is, String proxyServerName, int proxyServerPort,
            String username, String password, String soapAction) throws IOException {
        throw new IOException("No BPEL workflow server available: " + u);
    }
}
