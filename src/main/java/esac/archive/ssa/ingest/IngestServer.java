package esac.archive.ssa.ingest;

import esac.archive.ssa.ingest.err.IngestException;
import esac.archive.ssa.ingest.file.SohoIngestedFile;
import esac.archive.ssa.ingest.helper.QueryManagerService;
import esac.archive.ssa.ingest.helper.ServiceHelper;
import esac.archive.ssa.ingest.util.FileTypesProperties;
import esac.archive.ssa.ingest.util.PortBlockerThread;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Ingests every file of the ingestion queue, each with the reader class that fileTypes.properties
 * names for its directory. The first failing file stops the run and stays queued.
 */
public class IngestServer {

	private static Log log = LogFactory.getLog(IngestServer.class);

	public static void main(String[] args) throws InterruptedException {
		// Only one run may ingest at a time. A held port ends this one with exit code 1 before it
		// touches the queue.
		if (!blockPort()) {
			log.error("Port " + PortBlockerThread.PORT + " is held: another IngestServer is running");
			System.exit(1);
		}
		try {
			ingestQueue();
		} catch (Exception e) {
			log.error("Ingestion stopped", e);
			System.exit(1);
		}
	}

	/**
	 * Starts the PortBlockerThread. Returns false when it has died within a second, as it does when
	 * another copy holds the port.
	 */
	static boolean blockPort() throws InterruptedException {
		PortBlockerThread portBlocker = new PortBlockerThread();
		// A daemon, so the thread holding the port does not keep the JVM alive after the run.
		portBlocker.setDaemon(true);
		portBlocker.start();
		// Waits at most one second; a thread still alive after that holds the port.
		portBlocker.join(1000);
		return portBlocker.isAlive();
	}

	public static void ingestQueue() throws Exception {
		QueryManagerService queryManagerService = ServiceHelper.getQueryManagerService();
		for (File file : queryManagerService.doQueryIngestQueue()) {
			log.info("Ingesting [" + file + "]");
			// The lookup key is the parent directory, so a file's type depends on where it was
			// queued, not on its name.
			String fileType = FileTypesProperties.getFileType(file.getParent());
			if (fileType == null) {
				throw new IngestException("No file type for directory [" + file.getParent() + "]");
			}
			// The named class needs an accessible no-argument constructor and must extend
			// SohoIngestedFile, or this line throws.
			SohoIngestedFile sohoFile =
					(SohoIngestedFile) Class.forName(fileType).getDeclaredConstructor().newInstance();
			sohoFile.setFilesystemFile(file);
			sohoFile.ingestFile();
			sohoFile.storeDatabaseInfo();
			// The file leaves the queue only after its row is stored, so a file that throws stays
			// queued for the next run.
			queryManagerService.doRemoveIngestQueue(file.getParent(), file.getName());
		}
	}
}
