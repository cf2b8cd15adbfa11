/*
 * Pairs a full User with that user's ESS score and disease history, the shape getUserByToken reads
 * back for each user; ess is 0 when never set.
 */
package lanrinex.web.model.dto;

import lanrinex.web.model.User;

/**
 * 用户以及其ESS值和既往史
 */
public class UserEssAndDHDto {

	private User user;
	private int ess;
	private String diseaseHistory;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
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
