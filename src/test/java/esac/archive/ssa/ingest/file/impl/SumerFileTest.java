/*
 * Checks the SUMER ingest. The .tgz archive is queued, but the header values come from a FITS file
 * of the same base name written beside it. Each test writes both files, ingests them, and checks
 * the stored row or a refusal. The tests cover a full header, a header without PRODLVL, and a
 * sparse header.
 */
package esac.archive.ssa.ingest.file.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import esac.archive.ssa.ingest.IngestServer;
import esac.archive.ssa.ingest.IngestTestCase;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;

public class SumerFileTest extends IngestTestCase {

	/**
	 * Several values have the form "<n> text". The row keeps the text for DETECTOR ("A") and
	 * ORIGIN ("SUMER team"), and the number for CMP_ID (34) and SLIT ("3"). There is no PRODLVL
	 * here, so HEADER alone is refused.
	 */
	private static final Object[] HEADER = { "INSTRUME", "SUMER", "DATE_OBS", "1996-05-05T12:00:00.000",
			"DATE_END", "1996-05-05T12:30:00.000", "DETECTOR", "<1> A", "WAVEMIN", "1200.456",
			"WAVEMAX", "1300", "SCI_OBJ", "Quiet Sun", "OBJECT", "qs", "STUDY_NM", "QS study",
			"STUDY_ID", 12, "CMP_ID", "<34> 34", "SLIT", "<3> 1.0x120", "XCEN", 10.5,
			"YCEN", -20.5, "ANGLE", 0.5, "IXWIDTH", 1, "IYWIDTH", 120, "EXPTIME", 150.0,
			"ORIGIN", "<2> SUMER team", "SCIENTIS", "<1> K. Wilhelm" };

	// The .tgz is queued; its values are read from the .fits beside it
	private static File sumerFiles(Object[] header) throws Exception {
		// The table keys give the row's data_dimensions ("lambda" from TDESC1). They also give the
		// wave_list "1,1238.8,1249.1", which ends with TWAVE1 and TWAVE2.
		writeFits(file("sumer", "sum_19960505.fits"), header, 4, "TDESC1", "lambda", "TCUNIT1",
				"counts", "TDELT1", 0.04, "TWAVE1", 1238.8, "TWAVE2", 1249.1);
		// These three bytes make file_size 3, which shows that the size is taken from the .tgz and
		// not from the FITS.
		Files.write(file("sumer", "sum_19960505.tgz").toPath(), new byte[] { 1, 2, 3 });
		return queue(file("sumer", "sum_19960505.tgz"));
	}

	@Test
	public void sumerArchiveGivesRowWithStudyCampaignAndSlit() throws Exception {
		sumerFiles(concat(HEADER, "PRODLVL", "L1"));
		IngestServer.ingestQueue();

		Map<String, Object> row = row("sum_19960505.tgz");
		assertEquals(3L, row.get("file_size"));
		assertEquals(utc("1996-05-05T12:00:00"), row.get("begin_date"));
		assertEquals(utc("1996-05-05T12:30:00"), row.get("end_date"));
		assertEquals("A", row.get("observing_mode"));
		// WAVEMIN "1200.456" is rounded to two decimals, giving 1200.46, and WAVEMAX "1300" is
		// kept as written.
		assertEquals("1200.46-1300", row.get("wavelength_range"));
		assertEquals("L1", row.get("processing_level"));
		assertEquals(Boolean.TRUE, row.get("calibrated"));
		assertEquals(12, row.get("study_id"));
		assertEquals("QS study", row.get("study_name"));
		assertEquals(34, row.get("study_campaign_number"));
		assertEquals("3", row.get("slit_id"));
		assertEquals("SUMER team", row.get("origin"));
		assertEquals("lambda", row.get("data_dimensions"));
		assertEquals("1,1238.8,1249.1", row.get("wave_list"));
		assertEquals(new BigDecimal("150.0"), row.get("exposure_times"));
	}

	@Test
	public void sumerWithoutProcessingLevelIsRefused() throws Exception {
		assertRefused(sumerFiles(HEADER));
	}

	@Test
	public void sumerWithoutObjectStudyOrWavelengthsGivesRowWithItsCampaign() throws Exception {
		// There are no WAVEMIN/WAVEMAX, OBJECT, SCI_OBJ or study keys. The range becomes "", the
		// object and study become null, and the campaign is stored in campaign_number instead of
		// study_campaign_number.
		sumerFiles(new Object[] { "INSTRUME", "SUMER", "DATE_OBS", "1996-05-05T12:00:00.000",
				"DATE_END", "1996-05-05T12:30:00.000", "DETECTOR", "<1> A", "CMP_ID", "<34> 34",
				"ANGLE", 0.5, "EXPTIME", 150.0, "PRODLVL", "L1" });
		IngestServer.ingestQueue();

		Map<String, Object> row = row("sum_19960505.tgz");
		assertEquals("", row.get("wavelength_range"));
		assertNull(row.get("science_object"));
		assertNull(row.get("study_id"));
		assertEquals(34, row.get("campaign_number"));
	}
}
