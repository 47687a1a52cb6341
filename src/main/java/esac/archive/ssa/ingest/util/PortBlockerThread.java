package esac.archive.ssa.ingest.util;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Thread to block execution at SOHO  IngestServer startup.
 * It just opens a port defined in the property soho.ingest.blockedport
 * (configuration file) so that no other instances of the application
 * can run at the same time. This is in consequence of the SOHO Ingest
 * Server using single directories for storing the uncompressed files
 * during Ingest.
 *
 */
public class PortBlockerThread extends Thread {
	private static Log log = LogFactory.getLog(PortBlockerThread.class);

	/**
	 * Parsed once at class load. A missing or non-numeric property throws NumberFormatException
	 * during class initialisation.
	 */
	public static final int PORT = Integer.parseInt(ConfigProperties.getProperty("soho.ingest.blockedport"));

	ServerSocket serverSocket = null;
	Socket clientSocket = null;

	@Override
	public void run() {
		try {
			// The backlog is 1. If another instance already holds the port, binding throws, the
			// error is logged and this thread ends with no other signal.
			serverSocket = new ServerSocket(PORT, 1);
			while (true) {
				// Connections are closed at once; the only job is to keep the port held while the
				// loop runs.
				clientSocket = serverSocket.accept();
				clientSocket.close();
			}
		} catch (IOException ioe) {
			log.error("Exception in PortBlockerThread.run()", ioe);
		}
	}
}
