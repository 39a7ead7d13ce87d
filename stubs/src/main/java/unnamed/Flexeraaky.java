// Stand-in for the installer host's unnamed.Flexeraaky (installer runtime, not served): plain, named as the host names it; it decodes nothing.
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class Flexeraaky {
    private final String path;

    public Flexeraaky(String path) { this.path = path; }
    public String af() { return path; }
    public void ad(boolean b) {
    }
    public void ag(Flexeraak6 listener) {
    }
    public Flexeraak5 ac(InputStream in) throws Flexeraak4, IOException {
        Files.copy(in, Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
        return new Flexeraak5();
    }
}
