// Stand-in for the installer host's unnamed.Flexeraaki (installer runtime, not served): plain, named as the host names it; it decodes nothing.
package unnamed;

import com.zerog.ia.installer.InstallPiece;

public class Flexeraaki {
    public Flexeraaki(InstallPiece piece, float f) {
    }
}
