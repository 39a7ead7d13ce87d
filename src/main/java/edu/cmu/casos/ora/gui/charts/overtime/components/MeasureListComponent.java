/*
 * Checkbox list of MeasureItem entries whose tooltips show each measure's help text, wrapped into
 * HTML lines, followed by the graph ids the measure takes as inputs.
 */
package edu.cmu.casos.ora.gui.charts.overtime.components;

import edu.cmu.casos.gui.controls.filtered.FilteredCheckboxList;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;

import java.awt.event.MouseEvent;

public class MeasureListComponent extends FilteredCheckboxList<MeasureItem> {
	

	public MeasureListComponent(final OraMeasuresModel oraMeasuresModel) {
        super ();
    }

    @Override
	public String getToolTipText(MouseEvent e) {
		int index = getJList().locationToIndex(e.getPoint());
		// Guards against positions outside the list, where locationToIndex may return -1; no
		// tooltip text is given then.
		if (index < 0 || index >= getJList().getModel().getSize()) {
			return "";
		}
		Object o = getJList().getModel().getElementAt(index);

		if (o instanceof MeasureItem) {
			return getHtmlHelp((MeasureItem) o);
		}
		return o.toString();
	}

	public static String getHtmlToolTip(String help) {
			StringBuilder buf = null;

			final int MAXINDEX = 10; // words per line

			// Splits on single spaces and puts a <br> before every tenth word (indexes 10, 20, and
			// so on) and a space before each other word, so the result starts with "<html> ".
			String[] words = help.split(" ");
			buf = new StringBuilder("<html>");
			for (int i = 0; i < words.length; i++) {
				if (i > 0 && (i % MAXINDEX == 0)) {
					buf.append("<br>");
				} else {
					buf.append(" ");
				}
				buf.append(words[i]);
			}
			return buf.toString();
	}

	private String getHtmlHelp(MeasureItem measure) {
		String help = getHtmlToolTip(measure.getHelp());

		help += "<br><b>Inputs:</b>";
		for (String input : measure.getMeasureKey().graphIds) {
			help += "<br>" + input;
		}
		return help;
	}

	public void clear() {
		super.clear();
	}
}
