package edu.cmu.casos.script;

import java.io.File;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Unions networks over time: the networks of the input folder are grouped into periods of
 * timeInterval days from startDate to endDate, by the date of their files, and each group is
 * unioned into one network of the output folder named after the period's first day.
 */
public class TimeUtilities {
	private static final Logger logger = Logger.getLogger(TimeUtilities.class);
	private static final long DAY = 24L * 60 * 60 * 1000;

	/** Reads a date in one of the script's date input formats. */
	private static Date parseDate(String date) {
		for (String format : GlobalEventManager.dateInputFormats) {
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat(format);
				// Strict parsing rejects dates that would only fit by rolling over, so the next
				// format is tried.
				dateFormat.setLenient(false);
				return dateFormat.parse(date.trim());
			} catch (ParseException e) {
				// try the next format
			}
		}
		// Reached only when no format fits.
		throw new IllegalArgumentException("Not a date: " + date);
	}

	public void createTimeUnion(String inputDirectory, String startDate, String endDate, String timeInterval, String outputDirectory, String unionType) {
		long start = parseDate(startDate).getTime();
		// One day is added so files from the whole end date are included.
		long end = parseDate(endDate).getTime() + DAY;
		// Example: "7" gives 7 × 86,400,000 ms. Periods then start at startDate, startDate + 7
		// days, and so on.
		long interval = Integer.parseInt(timeInterval.trim()) * DAY;
		File[] files = new File(inputDirectory).listFiles();
		if (files == null || interval <= 0) {
			logger.error("TimeUnion needs an input directory and a positive time interval.");
			return;
		}
		SimpleDateFormat outputFormat = new SimpleDateFormat(GlobalEventManager.dateOutputFormat[0]);
		PostProcessingUtilities pspu = new PostProcessingUtilities();
		for (long from = start; from < end; from += interval) {
			// Each period gets a fresh temporary folder, kept apart by nanoTime.
			File period = new File(GlobalEventManager.tempWorkSpace, "TimeUnion" + System.nanoTime());
			period.mkdirs();
			int count = 0;
			for (File file : files) {
				// A file belongs to [from, min(from + interval, end)) by its modification time, so
				// the last period is cut at end.
				if (file.isFile() && file.lastModified() >= from && file.lastModified() < Math.min(from + interval, end)) {
					try {
						Files.copy(file.toPath(), new File(period, file.getName()).toPath());
						count++;
					} catch (Exception e) {
						logger.error("Could not copy " + file, e);
					}
				}
			}
			// Periods with no files produce no union file.
			if (count > 0) {
				pspu.union(period.getPath(), outputDirectory, "union_" + outputFormat.format(new Date(from)) + ".xml", unionType);
			}
		}
	}
}
