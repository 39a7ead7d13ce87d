// Stand-in for websphinx.Link (not served): a link to a URL.
package websphinx;

import java.net.URL;

public class Link {

	private final URL url;

	public Link(URL url) {
		this.url = url;
	}

	public URL getURL() {
		return url;
	}
}
