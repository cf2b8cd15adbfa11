/*
 * Holds a backend status code and message, where 0 is success; getFailed builds a new status of -1
 * with no message, and FAILED keeps one shared instance of it.
 */
package lanrinex.web.model.dto;

/**
 * 后台返回的状态，0 为成功
 */
public class Status {

	public static final Status FAILED = getFailed();

	private int status;
	private String message;

	public static Status getFailed() {
		Status failed = new Status();
		failed.setStatus(-1);
		return failed;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
