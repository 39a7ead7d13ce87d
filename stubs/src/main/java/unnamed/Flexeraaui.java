// Stand-in for the installer host's unnamed.Flexeraaui (installer runtime, not served): plain, named as the host names it; it decodes nothing.
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class Flexeraaui extends DataInputStream {
    public Flexeraaui(String data) { super(new ByteArrayInputStream(data.getBytes())); }
}
