/*
 * Parses an HTML table element into per-column settings, an optional header row and body rows of
 * cell data, which the formatter then lays out on slides. Columns come from col elements, the
 * header from the first tr when all its children are th, and the body from the remaining rows. The
 * constructor's call order matters because the body parse asks whether a header was found.
 * isImageLayoutTable recognises one-row tables made only of images.
 */
package edu.cmu.casos.ora.gui.reports.powerpoint;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.htmlparser.jericho.Element;

class TableData {

  public String styleClassName;
  public final List<CellData> headerData = new ArrayList<CellData>();
  public final List<List<CellData>> bodyData = new ArrayList<List<CellData>>();
  /**
   * One entry per col element, in document order; getColCount returns its length, so a table
   * without col elements has zero columns.
   */
  public Column columns[];

  public TableData(Element table) {
      styleClassName = Utils.getStyleClassName(table);
      parseColumns(table);
      // Must run before parseBody, which skips the first row only when headerData is non-empty.
      parseHeader(table);
      parseBody(table);
  }

  private void parseColumns (Element table) {
      List<Element> cols = table.getAllElements("col");
      this.columns = new Column[cols.size()];

      for (int i = 0; i < cols.size(); ++i) {

          Column column = new Column();
          columns[i] = column;

          Element col = cols.get(i);
          String style = Utils.getStyleClassName(col);

          String width = col.getAttributeValue("width");
          // The number is read up to the first 'p', so "120px" gives 120.
          int endIndex = width.indexOf('p');
          column.width = Integer.valueOf(width.substring(0, endIndex));

          Map<String, String> stylemap = Utils.parseStyleAttribute(col);
          column.color = column.parseColorFromStyleClass(style);
          column.bold = "bold".equalsIgnoreCase(stylemap.get("font-weight"));
      }
  }

  private void parseHeader(Element table) {

      // getAllElements searches all descendants, so rows of nested tables are counted as well.
      List<Element> rows  = table.getAllElements("tr");
      if (rows.isEmpty()) {
          return;
      }

      Element firstRow = rows.get(0);
      List<Element> cells = firstRow.getChildElements();

      for (Element cell: cells) {
          CellData data = new CellData(cell);
          // Every child must be a th; one other cell discards the cells already collected, so th,
          // th, td leaves headerData empty and the whole row goes to the body.
          if (data.type != CellType.HEADER_TEXT) {
              headerData.clear();
              break;
          }

          headerData.add(data);
      }

  }

  private void parseBody(Element table) {

      List<Element> rows  = table.getAllElements("tr");
      if (rows.isEmpty()) {
          return;
      }

      // Skipping row 0 only when a header exists keeps each row in exactly one of headerData or
      // bodyData.
      int startRow = hasHeaderRow() ? 1 : 0;

      for (int i = startRow; i < rows.size(); ++i) {
          Element tableRow = rows.get(i);
          List<CellData> rowData = new ArrayList<CellData>();

          List<Element> cells = tableRow.getChildElements();
          for (Element cell : cells) {
              rowData.add(new CellData(cell));
          }

          bodyData.add(rowData);
      }
  }

  public int getBodyRowCount() {
      return bodyData.size();
  }

  public int getColCount() {
      return columns.length;
  }

  public boolean hasHeaderRow() {
      return !headerData.isEmpty();
  }

  /**
   * Requires no header and exactly one body row whose cells are all IMAGE; a first row with no
   * cells also passes.
   */
  public boolean isImageLayoutTable() {

      if (hasHeaderRow()) {
          return false;
      }
      if (getBodyRowCount() != 1) {
          return false;
      }

      for (TableData.CellData d : bodyData.get(0)) {
          if (d.type != TableData.CellType.IMAGE) {
              return false;
          }
      }
      return true;
  }

  static class Column {

      int width;
      Color color;
      boolean bold;

      /*
          Maps the style class of a column to its background color.
          Unknown classes have no background color.
     */
     Color parseColorFromStyleClass (String name) {
          switch (name) {
           case "compare-first":
              return Color.decode("#DCE6F1");

           case "compare-second":
              return Color.decode("#F2DCDB");

           case "multi-odd":
              return null;

           case "multi-even":
              return Color.decode("#EEECE1");

           default:
              return null;
           }
      }
  }

    static class CellData {
        CellType type;
        String text;
        int colspan = 1;

        /**
         * Builds a cell with null text, used for the extra cells a colspan is expanded into before
         * merging.
         */
        CellData(TableData.CellType type, int colspan) {
            this.colspan = colspan;
            this.type = type;
        }

        CellData (Element cell) {
            // A cell holding an img at any depth is treated as the image itself, so its type
            // becomes IMAGE and its text the src value, dropping any surrounding text.
            Element img = cell.getFirstElement("img");
            if (img != null) {
                cell = img;
            }

            type = CellType.parse(cell.getName());

            switch (type) {

                case IMAGE:
                    this.text = cell.getAttributeValue("src");
                    break;

                case TEXT:
                case HEADER_TEXT:
                    this.text = cell.getContent().getTextExtractor().toString();

                    // colspan is read only for text and header cells; image cells keep 1.
                    String colspan = cell.getAttributeValue("colspan");
                    if (colspan != null) {
                        this.colspan = Integer.valueOf(colspan);
                    }

                    break;

                // Unknown cells keep null text and colspan 1.
                case UNKNOWN:
            }
        }
    }


    enum CellType {
        TEXT, HEADER_TEXT, IMAGE, UNKNOWN;

        /**
         * Case-insensitive; null or empty names give UNKNOWN, as does any tag other than td, th or
         * img.
         */
        public static CellType parse(String str) {
            if (str == null || str.isEmpty()) {
                return UNKNOWN;
            }

            if (str.equalsIgnoreCase("td")) {
                return TEXT;
            }
            if (str.equalsIgnoreCase("th")) {
                return HEADER_TEXT;
            }
            if (str.equalsIgnoreCase("img")) {
                return IMAGE;
            }
            return UNKNOWN;

        }
    }
}
