/*
 * Checks that CELIAS files become catalogue rows. Each test queues a file under the celias
 * directory, runs IngestServer.ingestQueue, then looks up the stored row by file name and checks
 * its columns. Mission-long tar.gz files and plasma moment text files get their values from the
 * name, while CDF files get theirs from the contents. The tests also check that ingesting a file
 * again overwrites its row, and that a bad level or bad name is refused.
 */
package esac.archive.ssa.ingest.file.impl;

import static org.junit.Assert.assertEquals;

import esac.archive.ssa.ingest.IngestServer;
import esac.archive.ssa.ingest.IngestTestCase;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;

public class CeliasFileTest extends IngestTestCase {

	/**
	 * Shared by two tests: the CTOF test and the unknown-level test, which queues a different
	 * resource under this same name, so only the file's contents can lead to the refusal.
	 */
	private static final String CTOF_NAME = "SO_CEL_CTOF_FEDENSITIES_L1_V01-200304300000.cdf";

	@Test
	public void missionLongTarGzGivesItsRowByName() throws Exception {
		// The content is empty, so the columns come from the name alone; "5min" becomes 300
		// seconds.
		queueText("celias", "CELIAS_Proton_Monitor_5min.tar.gz", "");
		IngestServer.ingestQueue();

		Map<String, Object> row = row("CELIAS_Proton_Monitor_5min.tar.gz");
		assertEquals("PM", row.get("observing_mode"));
		assertEquals("Solar wind parameters 5mn", row.get("observation_type"));
		assertEquals(new BigDecimal("300"), row.get("temporal_resolution"));
		assertEquals("L2", row.get("processing_level"));
		assertEquals("TAR", row.get("file_format"));
	}

	@Test
	public void cdfGivesItsRow() throws Exception {
		queueResource("celias-ctof.cdf", "celias", CTOF_NAME);
		IngestServer.ingestQueue();

		Map<String, Object> row = row(CTOF_NAME);
		assertEquals(utc("2003-04-30T00:00:00"), row.get("begin_date"));
		assertEquals(utc("2003-04-30T23:55:00"), row.get("end_date"));
		assertEquals("CTOF", row.get("observing_mode"));
		assertEquals("Fe, S, Si densities", row.get("observation_type"));
		assertEquals("L1", row.get("processing_level"));
		assertEquals(Boolean.TRUE, row.get("calibrated"));
		assertEquals(new BigDecimal("300"), row.get("temporal_resolution"));
	}

	@Test
	public void plasmaMomentFileGivesItsRowByName() throws Exception {
		// Day-of-year 120 in 2003 is April 30 (31 + 28 + 31 = 90 days before April, plus 30).
		queueText("celias", "2003_120_0000.pm", "2003 120 00:00 450.2 5.1\n");
		IngestServer.ingestQueue();

		// The expected dates are built in the JVM's default zone, not with utc(). clear() zeroes
		// every field first so no current time leaks into the comparison.
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(2003, Calendar.APRIL, 30);
		Map<String, Object> row = row("2003_120_0000.pm");
		assertEquals(day.getTime(), row.get("begin_date"));
		day.set(Calendar.HOUR_OF_DAY, 23);
		day.set(Calendar.MINUTE, 59);
		assertEquals(day.getTime(), row.get("end_date"));
		assertEquals("Proton speed and density", row.get("observation_type"));
		assertEquals("ASCII", row.get("file_format"));
	}

	@Test
	public void ingestingAFileAgainReplacesItsRow() throws Exception {
		// The first ingest stores an empty file. The second stores "2003 120 00:00 450.2 5.1\n",
		// which is 25 bytes, so a size of 25 shows that the second row replaced the first.
		queueText("celias", "2003_120_0000.pm", "");
		IngestServer.ingestQueue();
		queueText("celias", "2003_120_0000.pm", "2003 120 00:00 450.2 5.1\n");
		IngestServer.ingestQueue();

		assertEquals(25L, row("2003_120_0000.pm").get("file_size"));
	}

	@Test
	public void asciiLevelCdfIsNotCalibrated() throws Exception {
		// The name says L1, but the row gets L0 and is not calibrated, so the level comes from the
		// CDF contents and not from the name.
		queueResource("celias-hstof.cdf", "celias", "SO_CEL_HSTOF_EHA_L1_V01-199602290000.cdf");
		IngestServer.ingestQueue();

		Map<String, Object> row = row("SO_CEL_HSTOF_EHA_L1_V01-199602290000.cdf");
		assertEquals("L0", row.get("processing_level"));
		assertEquals(Boolean.FALSE, row.get("calibrated"));
		assertEquals("HSTOF", row.get("observing_mode"));
		assertEquals(null, row.get("temporal_resolution"));
	}

	@Test
	public void unknownLevelCdfIsRefused() throws Exception {
		assertRefused(queueResource("celias-unknown-level.cdf", "celias", CTOF_NAME));
	}

	@Test
	public void plasmaMomentFileWithBadNameIsRefused() throws Exception {
		// The name has only year and day, without the time part that 2003_120_0000.pm carries.
		assertRefused(queueText("celias", "2003_120.pm", ""));
	}
}
