package esac.archive.ssa.ingest.file;

import esac.archive.ssa.parser.Parser;

import java.io.File;

/**
 * Base of the file readers: holds the file being ingested.
 */
public abstract class SohoIngestedFile implements SohoFile {

	/** Ingesting a file again replaces its stored observation */
	protected static final boolean OVERWRITE_DATA = true;

	private File filesystemFile;

	public File getFilesystemFile() {
		return filesystemFile;
	}

	public void setFilesystemFile(File filesystemFile) {
		this.filesystemFile = filesystemFile;
	}

	/**
	 * File.length() gives 0 for a file that does not exist; it does not throw.
	 */
	public Long getFileSize() {
		return filesystemFile.length();
	}

	/**
	 * Joins the values of keyword1, keyword2, ... with "," up to the first missing index. Gives ""
	 * when keyword1 is missing.
	 */
	protected String concatenateKeywordsFromFitsFile(String keyword, Parser parser) {
		StringBuilder values = new StringBuilder();
		String value;
		// Stops at the first missing index. Example: K1="a", K2="b" and no K3 give "a,b". A gap at
		// K2 hides K3 and every later index.
		for (int i = 1; (value = parser.getKey(keyword + i)) != null; i++) {
			if (i > 1) {
				values.append(",");
			}
			values.append(value);
		}
		return values.toString();
	}
}
