// Stand-in for websphinx.Crawler (web crawler library, not served): the members its subclasses
// use. It fetches nothing by itself (no crawl is started here), so stop has nothing to end.
package websphinx;

public class Crawler {

	public boolean shouldVisit(Link l) {
		return true;
	}

	public void visit(Page p) {
	}

	public void stop() {
	}
}
