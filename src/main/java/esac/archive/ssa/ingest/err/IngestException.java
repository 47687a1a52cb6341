package esac.archive.ssa.ingest.err;

/**
 * Thrown when a file cannot be ingested. The first one stops the ingestion run.
 */
public class IngestException extends Exception {

	private static final long serialVersionUID = 1L;

	public IngestException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause, so the log shows its trace.
	 */
	public IngestException(String message, Throwable cause) {
		super(message, cause);
	}
}
