package esac.archive.ssa.common.model.transferobjects;

/**
 * The object an observation looks at.
 */
public class ScienceObjectTO {

	/**
	 * Separate from ObservationTO.scienceObject, which is stored as a plain String.
	 */
	private String objectId;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
}
