/*
 * Holds a report's id and the doctor's advice; sleep and breathing reports add nothing to it.
 */
package lanrinex.web.model;

/**
 * 子报告，带有医生的建议
 */
public class SubReport {

	private String id;
	private String advice;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAdvice() {
		return advice;
	}

	public void setAdvice(String advice) {
		this.advice = advice;
	}
}
