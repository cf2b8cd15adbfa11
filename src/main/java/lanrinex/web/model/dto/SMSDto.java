/*
 * Carries the phone number and SMS code of a login request, both as plain strings.
 */
package lanrinex.web.model.dto;

/**
 * 短信登录的请求
 */
public class SMSDto {

	private String phone;
	private String code;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
