package lanrinex.web.model;

/**
 * 睡眠报告
 */
public class SleepReport extends SubReport {
}
