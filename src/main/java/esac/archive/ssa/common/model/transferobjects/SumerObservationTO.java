/*
 * Adds SUMER values and three linked objects to ObservationTO. getColumns flattens them into the
 * same observation row, adding the study, campaign and slit columns only when each object is set.
 */
package esac.archive.ssa.common.model.transferobjects;

import java.math.BigDecimal;

/**
 * A SUMER observation, with its study, campaign and slit.
 */
public class SumerObservationTO extends ObservationTO {

	/**
	 * A decimal here, written as plain text into the angle_of_fov column, which LASCO fills with a
	 * string.
	 */
	private BigDecimal angleOfFov;
	private String units;
	private String waveList;
	private String spectralResolution;
	private String observer;
	private StudyTO study;
	/**
	 * The observation's own campaign, stored as campaign_number, apart from the study's campaign.
	 */
	private CampaignTO campaign;
	/**
	 * Only its id is stored, as slit_id.
	 */
	private ScienceSlitTO scienceSlit;

	public BigDecimal getAngleOfFov() {
		return angleOfFov;
	}

	public void setAngleOfFov(BigDecimal angleOfFov) {
		this.angleOfFov = angleOfFov;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public String getWaveList() {
		return waveList;
	}

	public void setWaveList(String waveList) {
		this.waveList = waveList;
	}

	public String getSpectralResolution() {
		return spectralResolution;
	}

	public void setSpectralResolution(String spectralResolution) {
		this.spectralResolution = spectralResolution;
	}

	public String getObserver() {
		return observer;
	}

	public void setObserver(String observer) {
		this.observer = observer;
	}

	public StudyTO getStudy() {
		return study;
	}

	public void setStudy(StudyTO study) {
		this.study = study;
	}

	public CampaignTO getCampaign() {
		return campaign;
	}

	public void setCampaign(CampaignTO campaign) {
		this.campaign = campaign;
	}

	public ScienceSlitTO getScienceSlit() {
		return scienceSlit;
	}

	public void setScienceSlit(ScienceSlitTO scienceSlit) {
		this.scienceSlit = scienceSlit;
	}
}
