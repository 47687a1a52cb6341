/*
 * Gives each ingestion test an empty archive, plus helpers that write files under
 * target/ingest/<instrument>, queue them, run the queue and read back observation and queue rows.
 * Database access opens its own JDBC connections with the same soho.ingest.db.* properties as
 * QueryManagerService, so the tests see what the ingestion wrote. The queueing helpers write the
 * file first and queue it last, then return the File so a test can pass it on, e.g. to
 * assertRefused.
 */
package esac.archive.ssa.ingest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import esac.archive.ssa.ingest.err.IngestException;
import esac.archive.ssa.ingest.util.ConfigProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.BinaryTable;
import nom.tam.fits.Fits;
import nom.tam.fits.Header;
import nom.tam.util.FitsFile;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.Before;

/**
 * Base of the tests that queue files under target/ingest and run the queue against ssa_test.
 */
public abstract class IngestTestCase {

	/**
	 * Runs before each test. It clears both tables and the files of the five instrument
	 * directories, creating any that are missing, so rows, queue entries and files from one test
	 * never reach the next.
	 */
	@Before
	public void emptyArchive() throws Exception {
		execute("DELETE FROM observation");
		execute("DELETE FROM ingest_queue");
		for (String instrument : new String[] { "celias", "lasco", "sumer", "virgo", "unknown" }) {
			File directory = new File("target/ingest", instrument);
			directory.mkdirs();
			// Deletes each entry of the directory, one level deep only.
			for (File file : directory.listFiles()) {
				file.delete();
			}
		}
	}

	protected static File file(String instrument, String name) {
		return new File("target/ingest/" + instrument, name);
	}

	/** Puts the file in the ingestion queue */
	protected static File queue(File file) throws Exception {
		// The queue stores the parent directory and the name separately, the same split
		// IngestServer uses to remove the entry.
		execute("INSERT INTO ingest_queue (file_path, file_name) VALUES (?, ?)", file.getParent(),
				file.getName());
		return file;
	}

	protected static File queueResource(String resource, String instrument, String name) throws Exception {
		File file = file(instrument, name);
		// The resource is looked up from the classpath root; REPLACE_EXISTING lets a test write
		// over a file that already exists.
		Files.copy(IngestTestCase.class.getResourceAsStream("/" + resource), file.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		return queue(file);
	}

	protected static File queueText(String instrument, String name, String text) throws Exception {
		File file = file(instrument, name);
		// An empty text gives an empty file, as the CELIAS files in IngestServerTest are.
		Files.write(file.toPath(), text.getBytes(StandardCharsets.US_ASCII));
		return queue(file);
	}

	/** Writes a .tar.gz file holding one entry with the text */
	protected static File queueTarGz(String instrument, String name, String text) throws Exception {
		File file = file(instrument, name);
		byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
		try (TarArchiveOutputStream tar = new TarArchiveOutputStream(
				new GzipCompressorOutputStream(new FileOutputStream(file)))) {
			// The entry is named after the archive without ".tar.gz", e.g. "VIRGO_TSI_daily.dat";
			// it is the only entry, so it is also the first.
			TarArchiveEntry entry = new TarArchiveEntry(name.replace(".tar.gz", ""));
			// The size goes into the entry header, so it is set before putArchiveEntry and must
			// equal the bytes written.
			entry.setSize(bytes.length);
			tar.putArchiveEntry(entry);
			tar.write(bytes);
			tar.closeArchiveEntry();
		}
		return queue(file);
	}

	/**
	 * Writes a FITS image with the primary keys (key, value, key, value, ...); with tableKeys, a
	 * binary table of tableRows rows follows it with those keys.
	 */
	protected static File writeFits(File file, Object[] primaryKeys, int tableRows, Object... tableKeys)
			throws Exception {
		try (Fits fits = new Fits()) {
			// A small 2 x 3 image of shorts carries the primary keys.
			fits.addHDU(addKeys(Fits.makeHDU(new short[2][3]), primaryKeys));
			if (tableKeys.length > 0) {
				BinaryTable table = new BinaryTable();
				// One column of doubles with tableRows rows; 0 gives an empty table that still
				// carries its keys.
				table.addColumn(new double[tableRows]);
				fits.addHDU(addKeys(table.toHDU(), tableKeys));
			}
			// The output file is closed before the Fits object, so the data are on disk by the
			// time writeFits returns.
			try (FitsFile out = new FitsFile(file, "rw")) {
				fits.write(out);
			}
		}
		return file;
	}

	protected static Object[] concat(Object[] keys, Object... moreKeys) {
		// Copies keys with room for moreKeys, then appends them, e.g. {"A", 1} and {"B", 2} give
		// {"A", 1, "B", 2}.
		Object[] all = Arrays.copyOf(keys, keys.length + moreKeys.length);
		System.arraycopy(moreKeys, 0, all, keys.length, moreKeys.length);
		return all;
	}

	private static BasicHDU<?> addKeys(BasicHDU<?> hdu, Object[] keys) throws Exception {
		Header header = hdu.getHeader();
		// The array must hold pairs: keys[i] is a name and keys[i + 1] its value.
		for (int i = 0; i < keys.length; i += 2) {
			// Numbers and strings use different addValue overloads, so a number is written as a
			// numeric value rather than quoted text; any other value type fails the String cast.
			if (keys[i + 1] instanceof Number) {
				header.addValue((String) keys[i], (Number) keys[i + 1], null);
			} else {
				header.addValue((String) keys[i], (String) keys[i + 1], null);
			}
		}
		return hdu;
	}

	/** The observation row of the file, or null */
	protected static Map<String, Object> row(String fileName) throws Exception {
		// Only the first row with this file name is read.
		try (Connection connection = connect();
				PreparedStatement statement = connection
						.prepareStatement("SELECT * FROM observation WHERE file_name = ?")) {
			statement.setString(1, fileName);
			ResultSet result = statement.executeQuery();
			if (!result.next()) {
				return null;
			}
			Map<String, Object> row = new HashMap<String, Object>();
			for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
				Object value = result.getObject(i);
				// Keys are the column names from the result metadata, e.g. observing_mode. A
				// Timestamp becomes a plain Date so a test can compare it with utc(...).
				row.put(result.getMetaData().getColumnName(i),
						value instanceof Timestamp ? new Date(((Timestamp) value).getTime()) : value);
			}
			return row;
		}
	}

	/** The number of queued files whose name is like the pattern */
	protected static int queued(String fileNamePattern) throws Exception {
		// A LIKE pattern, so "%" counts the whole queue and a plain name counts only that file.
		try (Connection connection = connect();
				PreparedStatement statement = connection
						.prepareStatement("SELECT count(*) FROM ingest_queue WHERE file_name LIKE ?")) {
			statement.setString(1, fileNamePattern);
			ResultSet result = statement.executeQuery();
			// count(*) always yields exactly one row, so next() is not checked.
			result.next();
			return result.getInt(1);
		}
	}

	/** Runs the queue, which must stop at the file and leave it queued, with no row */
	protected static void assertRefused(File file) throws Exception {
		// The run must throw IngestException. Any other exception passes out of the test and fails
		// it, and a normal return fails it with the file's name.
		try {
			IngestServer.ingestQueue();
			fail(file + " was ingested");
		} catch (IngestException e) {
			// Files queued before it may already be stored; only this file must be left without a
			// row and still queued exactly once.
			assertNull(row(file.getName()));
			assertEquals(1, queued(file.getName()));
		}
	}

	protected static Date utc(String dateTime) {
		// Appends "Z" so the text is read as UTC, e.g. utc("2003-04-30T00:00:00").
		return Date.from(Instant.parse(dateTime + "Z"));
	}

	private static void execute(String sql, Object... values) throws Exception {
		try (Connection connection = connect();
				PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				// Unlike QueryManagerService.prepare, values go to setObject unchanged, with no
				// Date conversion.
				statement.setObject(i + 1, values[i]);
			}
			statement.executeUpdate();
		}
	}

	private static Connection connect() throws Exception {
		// Opens a new connection on every call; callers close it with try-with-resources.
		return DriverManager.getConnection(ConfigProperties.getProperty("soho.ingest.db.url"),
				ConfigProperties.getProperty("soho.ingest.db.user"),
				ConfigProperties.getProperty("soho.ingest.db.password"));
	}
}
