/*
 * Runs the ingestion queue end to end against the test database: a good run stores every queued
 * file and empties the queue, and a directory without a file type stops the run.
 */
package esac.archive.ssa.ingest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IngestServerTest extends IngestTestCase {

	@Test
	public void oneRunIngestsTheQueueAndASecondCopyIsRefused() throws Exception {
		queueText("celias", "2003_120_0000.pm", "");
		queueTarGz("virgo", "VIRGO_TSI_daily.dat.tar.gz", "DETECTOR: PMO6V\n");
		assertTrue(IngestServer.blockPort());

		IngestServer.ingestQueue();

		assertNotNull(row("2003_120_0000.pm"));
		assertEquals("PMO6V", row("VIRGO_TSI_daily.dat.tar.gz").get("observing_mode"));
		assertEquals(0, queued("%"));
		// The thread from the first blockPort still runs and holds the port, so this second
		// attempt returns false.
		assertFalse(IngestServer.blockPort());
	}

	@Test
	public void fileOfDirectoryWithoutFileTypeStopsTheRun() throws Exception {
		queueText("celias", "2003_120_0000.pm", "");
		// "0001.dat" sorts before "2003_120_0000.pm", so the run reaches it first.
		assertRefused(queueText("unknown", "0001.dat", ""));
		// The run stopped before the file queued after it
		assertNull(row("2003_120_0000.pm"));
	}
}
