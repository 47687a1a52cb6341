package esac.archive.ssa.common.model.transferobjects;

/**
 * The SUMER slit an observation used.
 */
public class ScienceSlitTO {

	/**
	 * Written to slit_id when a SUMER observation has a slit.
	 */
	private String slitId;

	public String getSlitId() {
		return slitId;
	}

	public void setSlitId(String slitId) {
		this.slitId = slitId;
	}
}
