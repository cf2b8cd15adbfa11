package lanrinex.web.model;

/**
 * 呼吸报告
 */
public class BreatheReport extends SubReport {
}
