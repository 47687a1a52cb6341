package esac.archive.ssa.ingest.helper;

/**
 * Hands out the services that the ingestion uses.
 */
public class ServiceHelper {

	/**
	 * One shared instance. It holds no connection, since each call opens its own.
	 */
	private static final QueryManagerService queryManagerService = new QueryManagerService();

	public static QueryManagerService getQueryManagerService() {
		return queryManagerService;
	}
}
