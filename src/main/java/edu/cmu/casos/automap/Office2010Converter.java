package edu.cmu.casos.automap;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.exceptions.OpenXML4JException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xslf.XSLFSlideShow;
import org.apache.poi.xslf.extractor.XSLFPowerPointExtractor;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.xmlbeans.XmlException;

/**
 * Extracts the plain text of .docx, .xlsx and .pptx files into .txt files.
 * Each non-empty Excel sheet is written to its own tab-delimited file.
 */
public class Office2010Converter
{

	/**
	 * Usage: input directory, output directory, extension. Only docx, xlsx and pptx are converted;
	 * any other extension finds its files but writes nothing.
	 */
	public static void main( String[] args)
	{
		// Check for the control line. If none provided, throw a warning
		if (args == null || args.length!=3)
		{
			System.out.println("Usage: <input_directory> <output_directory> <file_extension>");
			System.exit(1);
		}
		
		File in = new File(args[0]);
		File out = new File(args[1]);
		String ext = args[2];
		if (!in.isDirectory())
		{
			System.out.println("Error: Specified input directory \"" + args[0]
					+ "\" is not a valid directory.");
			System.exit(1);
		}
		if (!out.isDirectory())
		{
			// mkdirs returns false when the directory could not be made, so the run ends before
			// any file is read.
			if (!out.mkdirs())
			{
				System.out.println("Error: Cannot create directory \""
						+ args[1] + ".\"");
				System.exit(1);
			}
		}
		// Get the files containing the extension
		File[] files = in.listFiles(new FileExtensionFilter(ext));
		// listFiles returns null when the directory cannot be read; that and an empty result both
		// end the run with status 1.
		if (files == null || files.length == 0)
		{
			System.out.println("Error: Directory \"" + args[0]
					+ "\" contains no files with the ." + ext
					+ " file extension.");
			System.exit(1);
		}
		// Parse each of the files by extension
		for (File file: files)
		{
			// Pass the document onto the extractor, depending on the file type
			if (ext.equalsIgnoreCase("docx"))
			{
				convertWordDoc(file, out);
			}
			else if (ext.equalsIgnoreCase("xlsx"))
			{
				convertExcelDoc(file, out);
			}
			else if (ext.equalsIgnoreCase("pptx"))
			{
				convertPowerPointDoc(file, out);
			}
		}
	}

	/**
	 * Writes all text of the document to one file named by getOutputName, replacing any file of
	 * that name. Only FileNotFoundException ends the run; other IOExceptions are dropped and the
	 * next file goes on.
	 */
	private static void convertWordDoc(File file, File out)
	{
		try
		{
			// Open the stream
			FileInputStream fis = new FileInputStream(file);
			// Open an output stream to the output destination
			BufferedWriter writer = new BufferedWriter(new FileWriter(new File(
					out, getOutputName(file))));
	
			XWPFWordExtractor extractor = new XWPFWordExtractor(new XWPFDocument(
						fis));
	
			// Write the text to the file
			writer.write(extractor.getText());
	
			fis.close();
			writer.close();
		}
		catch (IOException e)
		{
			if (e instanceof FileNotFoundException)
			{
				System.out.println("Error: Cannot find the specified file \""
						+ file.getPath() + ".\"");
				System.exit(1);
			}
		}
	}

	private static void convertExcelDoc(File file, File out)
	{
		try
		{
			// Open the stream
			FileInputStream fis = new FileInputStream(file);
			// Create the workbook, which will extract the sheet data for
			//	us
			Workbook wb = WorkbookFactory.create(fis);
			DataFormatter formatter = new DataFormatter();
			BufferedWriter writer;
			int numSheets = wb.getNumberOfSheets();
	
			// Iterate through each of the sheets in the wb
			for (int i = 0; i < numSheets; i++)
			{
				Sheet sh = wb.getSheetAt(i);
				// Rows expected
				int rows; 
				// Skip sheets with no rows
				rows = sh.getPhysicalNumberOfRows();
				// Sheets with no rows get no file, so sheet numbers in the names can skip, e.g.
				// _Sheet1 and _Sheet3.
				if (rows == 0)
				{
					continue;
				}
				
				// Open an output stream to the output destination,
				// one file per sheet
				writer = new BufferedWriter(new FileWriter(new File(out, insertSheetCount(file, i + 1))));
				Iterator<Row> rowIterator = sh.iterator();
				// Iterate through the rows, each time accessing the cells. Also
				//	note if it is the last iteration so that we may drop the tab delimiter
				while (rowIterator.hasNext())
				{
					Row row = rowIterator.next();
					// Each of the cells in this row
					int lastCell = row.getLastCellNum();
					// getLastCellNum is one past the last cell index and -1 for a row with no
					// cells, so such a row gives only a line break.
					for (int c = 0; c < lastCell; c++)
					{
						Cell cell = row.getCell(c);
						// A missing cell prints as empty, so the tab count keeps each value in its
						// column.
						String value = (cell == null) ? "" : formatter.formatCellValue(cell);
						// A formula cell gives its last computed result, not the formula
						if (cell != null && cell.getCellType() == Cell.CELL_TYPE_FORMULA)
						{
							int type = cell.getCachedFormulaResultType();
							// Only numeric, string and boolean results are printed; an error or
							// other cached type gives an empty value.
							value = (type == Cell.CELL_TYPE_NUMERIC) ? formatter.formatRawCellContents(cell.getNumericCellValue(),
									cell.getCellStyle().getDataFormat(), cell.getCellStyle().getDataFormatString())
								: (type == Cell.CELL_TYPE_STRING) ? cell.getStringCellValue()
								: (type == Cell.CELL_TYPE_BOOLEAN) ? String.valueOf(cell.getBooleanCellValue()) : "";
						}
						// Check if more cells follow in the row 
						if (c + 1 < lastCell)
						{
							// If so, separate with a tab
							writer.write(value+"\t");
						}
						else
						{
							// Write the value as a string
							writer.write(value);
						}
					}
					// Move to a new line
					writer.newLine();
				}
				// Flush the output
				writer.close();
			}
	
			// Close the input stream
			fis.close();
	
		}
		catch (IOException e)
		{
			if (e instanceof FileNotFoundException)
			{
				System.out.println("Error: Cannot find the specified file \""
						+ file.getPath() + ".\"");
				System.exit(1);
			}
		}
		catch (InvalidFormatException e)
		{
			System.out.println("Error: The file \"" + file.getPath()
					+ "\" is an invalid format for Excel Spreadsheet parsing.");
			System.exit(1);
		}

	}
	
	/**
	 * The pptx is opened by path. XmlException and OpenXML4JException skip this file with no
	 * message and no output file.
	 */
	private static void convertPowerPointDoc(File file, File out)
	{
		try
		{
			XSLFSlideShow slideshow;
			XSLFPowerPointExtractor extractor;
			BufferedWriter writer;		
			slideshow =new XSLFSlideShow(file.getPath());
			extractor = new XSLFPowerPointExtractor(slideshow);
			writer = new BufferedWriter(new FileWriter(new File(out, getOutputName(file))));
			writer.write(extractor.getText());
			writer.close();		
		}
		catch (IOException e)
		{
			if (e instanceof FileNotFoundException)
			{
				System.out.println("Error: Cannot find the specified file \""
						+ file.getPath() + ".\"");
				System.exit(1);
			}
		} catch (XmlException e)
		{
			// Silent exception
		}
		catch (OpenXML4JException e)
		{
			// Silent exception
		}
	}
	
	/**
	 * Only the last extension is replaced: "report.v2.docx" gives "report.v2.txt", "README" gives
	 * "README.txt".
	 */
	private static String getOutputName(File file)
	{
		String output;
		
	    int last;
    	
    	// Name of the file to be written
    	output = file.getName();
    	// Check for extension; take the last instance of '.'
    	last = output.lastIndexOf('.');
    	if (last == -1)
    	{
    		// No extension could be found, just append .txt
    		output += ".txt";
    	}
    	else
    	{
    		// Strip the old extension
    		output = output.substring(0, last);
    		// Append .txt
    		output += ".txt";
    	}
    	// Return the value
    	return output;
	}
	
	/**
	 * getOutputName always ends in ".txt", so the last dot is that one: data.xlsx with 2 gives
	 * data_Sheet2.txt.
	 */
	private static String insertSheetCount(File file, int i)
	{
		String output = getOutputName(file);
		// Grab some of the info
		int last = output.lastIndexOf('.');
		// Insert the sheet number
		output = output.substring(0,last) + "_Sheet" + (i) + output.substring(last);
		
		return output;
	}

}
