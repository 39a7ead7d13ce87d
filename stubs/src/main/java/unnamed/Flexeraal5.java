// Stand-in for the installer host's unnamed.Flexeraal5 (installer runtime, not served): plain, named as the host names it; it decodes nothing.
package unnamed;

import com.zerog.ia.installer.InstallPiece;
import com.zerog.util.zip.ZipCreator;
import java.util.Vector;

public class Flexeraal5 {
    public static void ac(ZipCreator creator, InstallPiece piece, Vector dependencies) {
    }
}
