/*
 * Adds five LASCO text fields to ObservationTO. QueryManagerService.getColumns writes them as the
 * angle_of_fov, file_orig, compression, filter and polarizer columns of the same observation row.
 */
package esac.archive.ssa.common.model.transferobjects;

/**
 * A LASCO observation.
 */
public class LascoObservationTO extends ObservationTO {

	/**
	 * Text here, while SumerObservationTO keeps a BigDecimal, yet both fill the same angle_of_fov
	 * column.
	 */
	private String angleOfFov;
	private String fileOrig;
	private String compression;
	private String filter;
	private String polarizer;

	public String getAngleOfFov() {
		return angleOfFov;
	}

	public void setAngleOfFov(String angleOfFov) {
		this.angleOfFov = angleOfFov;
	}

	public String getFileOrig() {
		return fileOrig;
	}

	public void setFileOrig(String fileOrig) {
		this.fileOrig = fileOrig;
	}

	public String getCompression() {
		return compression;
	}

	public void setCompression(String compression) {
		this.compression = compression;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getPolarizer() {
		return polarizer;
	}

	public void setPolarizer(String polarizer) {
		this.polarizer = polarizer;
	}
}
