/*
 * Bundles a user with a hospital name and a doctor name; all three are set only in the
 * constructor, as the class has no setters.
 */
package lanrinex.web.model.dto;

import lanrinex.web.model.User;

/**
 * 用户与其医院和医生
 */
public class UserDoctorHospitalDto {

	private User user;
	private String hospitalName;
	private String doctorName;

	public UserDoctorHospitalDto(User user, String hospitalName,
			String doctorName) {
		this.user = user;
		this.hospitalName = hospitalName;
		this.doctorName = doctorName;
	}

	public User getUser() {
		return user;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public String getDoctorName() {
		return doctorName;
	}
}
