/*
 * Editable combo box of sample date-format patterns plus a time-period choice, which turns the
 * selected or typed text into a SimpleDateFormat.
 */
package edu.cmu.casos.Utils.controls;

import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.JComboBox;
import javax.swing.JFrame;

public class DateFormatComboBox extends JComboBox {

	/**
	 * Shows the box in a window above an empty plain JComboBox.
	 */
	public static void main(String[] args) throws Exception {
		JFrame main = new JFrame("");
		main.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		WindowUtils.setNativeLookAndFeel();
		main.setLayout(new BorderLayout());
		main.add(new DateFormatComboBox(), BorderLayout.NORTH);
		main.add(new JComboBox(), BorderLayout.SOUTH);
		main.setSize(300, 200);
		main.setLocationRelativeTo(null);
		main.setVisible(true);
	}

	public DateFormatComboBox() {
		super(SampleFormat.values());
		setEditable(true);
	}
	
	/**
	 * Compares by identity with the enum constant, so typing the same text gives a String and
	 * returns false.
	 */
	public boolean isTimePeriod() {
		return getSelectedItem() == SampleFormat.TIME_PERIOD;		
	}

	public void setTimePeriod() {
		setSelectedItem(SampleFormat.TIME_PERIOD);
	}
	
	public String getFormatString() {
		Object o = getSelectedItem();
		return o == null ? "" : o.toString();
	}

	/**
	 *
	 * @return a DateFormat object if a valid format string has been entered,
	 *         otherwise null
	 */
	public DateFormat getDateFormat() {
		// SimpleDateFormat rejects unknown pattern letters, so TIME_PERIOD's text, starting with
		// 'T', returns null and isValidFormat is false.
		DateFormat dateFormat = null;
		try {
			dateFormat = new SimpleDateFormat(getFormatString());
		} catch (Exception e) {
		}

		return dateFormat;
	}

	public boolean isValidFormat() {
		return getDateFormat() != null;
	}

	enum SampleFormat {
		DYNETML_2("yyyyMMdd'T'HH:mm:ss"),
		DYNETML_2_EX("yyyyMMdd'T'HH:mm:ss.SSSZ"),
		PRETTY("yyyy-MM-dd HH:mm:ss"),
		PRETTY_DATE("yyyy-MM-dd"),
		PRETTY_YEAR_MONTH("yyyy-MM"),
		TIME_PERIOD("Time period string");

		String format;

		SampleFormat(String format) {
			this.format = format;
		}

		@Override
		public String toString() {
			return format;
		}
	}
}
