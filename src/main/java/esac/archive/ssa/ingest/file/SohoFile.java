package esac.archive.ssa.ingest.file;

import esac.archive.ssa.ingest.err.IngestException;

/**
 * A SOHO instrument file: ingestFile() reads its values, storeDatabaseInfo() then stores them.
 */
public interface SohoFile {

	void ingestFile() throws IngestException;

	/**
	 * Needs the values that ingestFile() read; IngestServer always calls the two in that order.
	 */
	void storeDatabaseInfo() throws IngestException;
}
