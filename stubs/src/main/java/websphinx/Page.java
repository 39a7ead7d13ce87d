// Stand-in for websphinx.Page (not served): a fetched page, its URL, content type and bytes.
package websphinx;

import java.net.URL;

public class Page {

	private final URL url;
	private final String contentType;
	private byte[] content;

	public Page(URL url, String contentType, byte[] content) {
		this.url = url;
		this.contentType = contentType;
		this.content = content;
	}

	public URL getURL() {
		return url;
	}

	public String getContentType() {
		return contentType;
	}

	public byte[] getContentBytes() {
		return content;
	}

	public String getContent() {
		return new String(content, java.nio.charset.StandardCharsets.UTF_8);
	}

	public void discardContent() {
		content = new byte[0];
	}
}
