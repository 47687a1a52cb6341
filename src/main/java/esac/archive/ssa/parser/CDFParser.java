/*
 * Maps a whole CDF file read-only into memory and keeps the channel open, so getKey and the Epoch
 * readers can be called repeatedly; close() must be called after use. If the file cannot be read
 * as CDF, the constructor closes the channel itself before rethrowing. Keys are read from global
 * attributes, and times come from the first and last records of the variable named Epoch.
 */
package esac.archive.ssa.parser;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Date;

import uk.ac.bristol.star.cdf.AttributeEntry;
import uk.ac.bristol.star.cdf.CdfContent;
import uk.ac.bristol.star.cdf.CdfReader;
import uk.ac.bristol.star.cdf.EpochFormatter;
import uk.ac.bristol.star.cdf.GlobalAttribute;
import uk.ac.bristol.star.cdf.Variable;
import uk.ac.bristol.star.cdf.record.Bufs;

/**
 * Reads the global attributes and the Epoch times of a CDF file.
 */
public class CDFParser {

	private final FileChannel channel;
	private final CdfContent content;

	public CDFParser(String path) throws IOException {
		// Closing this channel also closes the FileInputStream it came from.
		channel = new FileInputStream(path).getChannel();
		try {
			content = new CdfContent(new CdfReader(Bufs.createBuf(
					channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size()), true, true)));
		} catch (IOException | RuntimeException e) {
			// No parser object exists yet for a caller to close, so the channel is released here
			// before rethrowing.
			channel.close();
			throw e;
		}
	}

	/**
	 * Returns the first entry of the global attribute as text, or null when there is none.
	 */
	public String getKey(String name) {
		for (GlobalAttribute attribute : content.getGlobalAttributes()) {
			if (attribute.getName().equals(name)) {
				AttributeEntry[] entries = attribute.getEntries();
				// An attribute with no entries, or with a null first entry, gives null, the same
				// as a missing attribute.
				return entries.length == 0 || entries[0] == null ? null
						: entries[0].getShapedValue().toString();
			}
		}
		return null;
	}

	public Date getBeginTime() throws IOException {
		return getEpochTime(0);
	}

	public Date getEndTime() throws IOException {
		return getEpochTime(getEpoch().getRecordCount() - 1);
	}

	public void close() throws IOException {
		channel.close();
	}

	// CDF_EPOCH values are milliseconds since 0000-01-01 UTC
	private Date getEpochTime(int record) throws IOException {
		Variable epoch = getEpoch();
		Object value = epoch.readShapedRecord(record, true, epoch.createRawValueArray());
		// Math.round turns the double into whole milliseconds. Adding AD0_UNIX_MILLIS, the Unix
		// time of 0000-01-01, shifts the count from year 0 to the Unix epoch that Date uses.
		return new Date(Math.round((Double) value) + EpochFormatter.AD0_UNIX_MILLIS);
	}

	private Variable getEpoch() throws IOException {
		for (Variable variable : content.getVariables()) {
			if (variable.getName().equals("Epoch")) {
				return variable;
			}
		}
		// A file without an Epoch variable fails here, when a begin or end time is asked for, not
		// at construction.
		throw new IOException("No Epoch variable in the CDF file");
	}
}
