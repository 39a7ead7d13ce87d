/*
 * Reads tab-separated tweet files and turns each one into its own DynamicMetaNetwork. A file
 * starts with a header and rows of tweet information whose column count must equal InfoColumn. The
 * first row with a different count marks the start of the link section, and the row after it is
 * skipped as that section's header. Each row is wrapped by the reused TweetInfo or TweetLink view
 * and passed to the inherited parseTweetInfo or parseTweetLink, which read columns by enum
 * ordinal. Any failure is rethrown with the file line number.
 */
package edu.cmu.casos.metamatrix.parsers;

import au.com.bytecode.opencsv.CSVReader;

import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.NodesetType;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

/**
 * Parse tweet files recorded with Tweet Tracker
 *
 */
public class GraphImporterTwitterTweetTracker extends AbstractGraphImporterTwitter
{
	/**
	 * Pattern for the DATE column that getDateFormat hands out for every row.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );

	/**
	 * Files are parsed one after another, and each result is added separately in argument order.
	 */
	@Override
	public void read( String... fileNames ) throws Exception
	{
		for ( String fileName: fileNames )
			addResult( parse( fileName ) );
	}

	/**
	 * The network is named after the file name without its extension, and finishParsing runs only
	 * after every row has been read.
	 */
	private DynamicMetaNetwork parse( String infoFileName ) throws Exception
	{
		DynamicMetaNetwork result = createDynamicMetaNetwork( FileUtils.getFilenameNoExtension( infoFileName ) );
		parse( result, infoFileName );
		finishParsing( result );

		return result;
	}

	private void parse( DynamicMetaNetwork dmn, String infoFileName ) throws Exception
	{
		int        lineCount = 2;
		CSVReader  reader    = null;

		try
		{
			reader = createCSVReader( new File( infoFileName ) );

			String[] line = reader.readNext();

			// Only the header row is checked against InfoColumn; a link row with fewer than three
			// fields fails on array access and is reported with its line number.
			if ( line.length != InfoColumn.values().length )
				throw new Exception( "The Info file has " + line.length + " columns, but " + InfoColumn.values().length + " were expected." );

			TweetInfo info          = new TweetInfo(); // I reuse the same instance for all rows.
			TweetLink link          = new TweetLink(); // I reuse the same instance for all rows.
			boolean   isParsingInfo = true;

			line = reader.readNext();

			while ( line != null )
			{
				// Once parsing has switched to links, rows are never checked for width again, so
				// the info section cannot resume later in the file.
				if ( isParsingInfo && line.length != InfoColumn.values().length )
				{
					isParsingInfo = false;
					// The skipped row is counted in lineCount, so error positions in the link
					// section match the file line.
					line = reader.readNext(); // Jump over header row
					++lineCount;
					continue;
				}

				if ( isParsingInfo )
				{
					info.setLine( line );
					parseTweetInfo( dmn, info );
				}
				else
				{
					link.setLine( line );
					parseTweetLink( dmn, link );
				}

				line = reader.readNext();
				++lineCount;
			}
		}
		catch ( Exception ex )
		{
			// The message carries the line number, but the original exception's type and stack
			// trace are not kept.
			throw new Exception( "Error parsing Info file at line " + lineCount + ": " + ex.getMessage() );
		}
		finally
		{
			if ( reader != null ) reader.close();
		}
	}

	/**
	 * Keeps at most six digits after the decimal point, e.g. "40.12345678" has its dot at 2 and is
	 * cut to length 9, giving "40.123456"; a value without a dot is returned unchanged.
	 */
	private static String getLatLonString( String val )
	{
		if ( val == null || val.isEmpty() )
			return null;

		int pos = val.indexOf( '.' );

		if ( pos >= 0 )
			val = val.substring( 0, Math.min( val.length(), pos + 7 ) );

		return val;
	}

	/**
	 * The decoder drops malformed or unmappable bytes instead of throwing, so one bad byte in a
	 * tweet does not abort the whole file.
	 */
	private CSVReader createCSVReader( File infoFile ) throws Exception
	{
		Charset        utf8    = StandardCharsets.UTF_8;
		CharsetDecoder decoder = utf8.newDecoder();

		decoder.onMalformedInput( CodingErrorAction.IGNORE );
		decoder.onUnmappableCharacter( CodingErrorAction.IGNORE );

		InputStreamReader inputStreamReader = new InputStreamReader( new FileInputStream( infoFile ), decoder );

		// Fields are split on tabs, and the quote character '\0' means quote marks in tweet text
		// are read as plain characters.
		return new CSVReader( inputStreamReader, '\t', '\0' );
	}



	/**
	 * Column positions follow declaration order through ordinal(), so reordering these constants
	 * changes which column each getter reads and the expected column count.
	 */
	private enum InfoColumn
	{
		TWEET_ID,
		RETWEET_ID,
		DATE,
		LATITUDE,
		LONGITUDE,
		TWEET_TEXT,
		SENDER_ID,
		SENDER_IS_VERIFIED,
		SENDER_FOLLOWER_COUNT;
	}



	/**
	 * Class to extract tweet information from a line of text.
	 */
	private class TweetInfo implements ITweetInfo
	{
		/**
		 * The array of whichever row setLine was last given; getters read it directly and are only
		 * valid until the next setLine.
		 */
		String[] line;

		void setLine( String[] line )
		{
			this.line = line;
		}

		@Override
		public String getTweetId()
		{
			return line[ InfoColumn.TWEET_ID.ordinal() ];
		}

		@Override
		public SimpleDateFormat getDateFormat()
		{
			return DATE_FORMAT;
		}

		@Override
		public String getDateString()
		{
			return line[ InfoColumn.DATE.ordinal() ];
		}

		@Override
		public String getSenderId()
		{
			return line[ InfoColumn.SENDER_ID.ordinal() ];
		}

		@Override
		public String getSenderTitle()
		{
			return null;
		}

		@Override
		public boolean isSenderVerified()
		{
			// parseBoolean is true only for "true" in any case, so "1", "yes" or an empty field
			// mean not verified.
			String verified = line[ InfoColumn.SENDER_IS_VERIFIED.ordinal() ];
			return verified != null && Boolean.parseBoolean( verified );
		}

		@Override
		public int getSenderFollowerCount()
		{
			// A present but empty or non-numeric field throws NumberFormatException, which aborts
			// the file through the catch in parse.
			String num = line[ InfoColumn.SENDER_FOLLOWER_COUNT.ordinal() ];
			return num == null ? 0 : Integer.valueOf( num );
		}

		@Override
		public int getRetweetCount()
		{
			return 0;
		}

		@Override
		public boolean isRetweet()
		{
			// Any non-empty RETWEET_ID marks the row as a retweet, whatever its content.
			String retweetId = line[ InfoColumn.RETWEET_ID.ordinal() ];
			return retweetId != null && !retweetId.isEmpty();
		}

		@Override
		public String getRetweetId()
		{
			return line[ InfoColumn.RETWEET_ID.ordinal() ];
		}

		@Override
		public String getTweetMessage()
		{
			return line[ InfoColumn.TWEET_TEXT.ordinal() ];
		}

		@Override
		public String getLatitudeString()
		{
			return getLatLonString( line[ InfoColumn.LATITUDE.ordinal() ] );
		}

		@Override
		public String getLongitudeString()
		{
			return getLatLonString( line[ InfoColumn.LONGITUDE.ordinal() ] );
		}

		@Override
		public String getLocationTitle()
		{
			return null;
		}
	}



	/**
	 * Link rows are read by ordinal, the same way as InfoColumn: tweet id first, then the target's
	 * class, then its id.
	 */
	private enum LinkColumn
	{
		TWEET_ID,
		TARGET_CLASS,
		TARGET_ID;
	}



	/**
	 * Class to extract link information from a line of text.
	 */
	class TweetLink implements ITweetLink
	{
		String[] line;

		void setLine( String[] line )
		{
			this.line = line;
		}

		@Override
		public String getTweetId()
		{
			return line[ LinkColumn.TWEET_ID.ordinal() ];
		}

		@Override
		public NodesetType getTargetType()
		{
			// The class column is converted by NodesetType.parse, so its spelling must match what
			// that method accepts.
			return NodesetType.parse( line[ LinkColumn.TARGET_CLASS.ordinal() ] );
		}

		@Override
		public String getTargetId()
		{
			return line[ LinkColumn.TARGET_ID.ordinal() ];
		}
	}
}
