/*
 * Adds the login token to the status code and message of Status.
 */
package lanrinex.web.model.dto;

/**
 * 短信登录的结果，带有登录的令牌
 */
public class SMSValidate extends Status {

	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
