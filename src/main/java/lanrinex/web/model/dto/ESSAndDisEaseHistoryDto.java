/*
 * Carries a user id with that user's ESS score and disease history; ess is a primitive int, so an
 * unset score reads as 0, not null.
 */
package lanrinex.web.model.dto;

/**
 * 用户的ESS值和既往史
 */
public class ESSAndDisEaseHistoryDto {

	private String userId;
	private int ess;
	private String diseaseHistory;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getEss() {
		return ess;
	}

	public void setEss(int ess) {
		this.ess = ess;
	}

	public String getDiseaseHistory() {
		return diseaseHistory;
	}

	public void setDiseaseHistory(String diseaseHistory) {
		this.diseaseHistory = diseaseHistory;
	}
}
