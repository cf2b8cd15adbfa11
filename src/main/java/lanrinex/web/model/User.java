/*
 * Holds only a user's id, with a getter and setter.
 */
package lanrinex.web.model;

/**
 * 用户
 */
public class User {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
