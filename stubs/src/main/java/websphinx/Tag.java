// Stand-in for websphinx.Tag (not served): tag names, interned so they compare by reference.
package websphinx;

public class Tag {
	public static final String SCRIPT = "script";
	public static final String STYLE = "style";
}
