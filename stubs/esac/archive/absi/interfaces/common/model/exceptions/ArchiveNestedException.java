/*
 * Stand-in for the archive's shared exception library, which no package registry serves. It holds
 * only what this project calls: an Exception built from a message.
 */
package esac.archive.absi.interfaces.common.model.exceptions;

public class ArchiveNestedException extends Exception {

	private static final long serialVersionUID = 1L;

	public ArchiveNestedException(String message) {
		super(message);
	}
}
