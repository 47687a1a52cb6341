/*
 * Carries one campaign number, stored in a SUMER observation row's campaign columns.
 */
package esac.archive.ssa.common.model.transferobjects;

/**
 * An observing campaign.
 */
public class CampaignTO {

	private Integer number;

	public Integer getNumber() {
		return number;
	}

	public void setNumber(Integer number) {
		this.number = number;
	}
}
