/*
 * Pairs one sleep report with one breathing report so both travel as one object; neither is
 * created by default, so either stays null until set.
 */
package lanrinex.web.model.dto;

import lanrinex.web.model.BreatheReport;
import lanrinex.web.model.SleepReport;

/**
 * 睡眠报告与呼吸报告的合集
 */
public class BaseReport {

	private SleepReport sleepReport;
	private BreatheReport breatheReport;

	public SleepReport getSleepReport() {
		return sleepReport;
	}

	public void setSleepReport(SleepReport sleepReport) {
		this.sleepReport = sleepReport;
	}

	public BreatheReport getBreatheReport() {
		return breatheReport;
	}

	public void setBreatheReport(BreatheReport breatheReport) {
		this.breatheReport = breatheReport;
	}
}
