// Stand-in for org.allcolor.yahp.converter.IHtmlToPdfTransformer (YaHP HTML-to-PDF library, not served):
// the page size its callers pass to CYaHPConverter.convertToPdf.
package org.allcolor.yahp.converter;

public interface IHtmlToPdfTransformer {
	/** A3 portrait. */
	PageSize A3P = new PageSize(com.lowagie.text.PageSize.A3);

	class PageSize {
		final com.lowagie.text.Rectangle rectangle;

		public PageSize(com.lowagie.text.Rectangle rectangle) {
			this.rectangle = rectangle;
		}
	}
}
