/*
 * Runs a sample session against the backend at the base URL: logs in with phone and SMS code,
 * registers a user named after the phone with the login token, uploads that user's ESS score and
 * disease history, and prints the users the token returns as JSON.
 */
import com.alibaba.fastjson.JSON;

import lanrinex.web.jason.WebAPI;
import lanrinex.web.model.User;
import lanrinex.web.model.dto.ESSAndDisEaseHistoryDto;
import lanrinex.web.model.dto.SMSValidate;

/** args: base URL, phone, SMS code */
public class Example {

	public static void main(String[] args) throws Exception {
		WebAPI api = WebAPI.create(args[0]);
		SMSValidate login = api.checkSMS(args[1], args[2]);
		System.out.println("login: " + login.getStatus() + " " + login.getMessage());
		// Status 0 means success; any other value ends the run before a user is registered.
		if (login.getStatus() != 0) {
			return;
		}
		User user = new User();
		user.setId("user-" + args[1]);
		System.out.println("register: " + api.registerUser(user, login.getToken()).getStatus());
		ESSAndDisEaseHistoryDto ess = new ESSAndDisEaseHistoryDto();
		ess.setUserId(user.getId());
		ess.setEss(12);
		ess.setDiseaseHistory("hypertension");
		System.out.println("ess: " + api.uploadEssAndDiseaseHistory(ess).getStatus());
		System.out.println("users: " + JSON.toJSONString(api.getUserByToken(login.getToken())));
	}
}
