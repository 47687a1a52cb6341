/*
 * Carries a study's id, name and campaign. getColumns writes them to study_id, study_name and
 * study_campaign_number, the campaign only when it is set.
 */
package esac.archive.ssa.common.model.transferobjects;

/**
 * A SUMER study, with the campaign it belongs to.
 */
public class StudyTO {

	private Integer id;
	private String name;
	private CampaignTO campaign;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public CampaignTO getCampaign() {
		return campaign;
	}

	public void setCampaign(CampaignTO campaign) {
		this.campaign = campaign;
	}
}
