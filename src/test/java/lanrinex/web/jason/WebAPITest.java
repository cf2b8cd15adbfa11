/*
 * Tests WebAPI end to end against a BackendStub on a local port, checking status codes (0 success,
 * 1 refused, -1 when no server answers) and the data read back. One stub and one client are shared
 * by every test, and the stub keeps its users, reports and files between them, so each test uses
 * its own user and report ids. Phones matter too: users read back by a token are those registered
 * under that token's phone. Small helpers build users, paired reports, ESS data and temporary
 * files.
 */
package lanrinex.web.jason;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import lanrinex.web.model.BreatheReport;
import lanrinex.web.model.SleepReport;
import lanrinex.web.model.User;
import lanrinex.web.model.dto.BaseReport;
import lanrinex.web.model.dto.ESSAndDisEaseHistoryDto;
import lanrinex.web.model.dto.SMSValidate;
import lanrinex.web.model.dto.Status;
import lanrinex.web.model.dto.UserEssAndDHDto;
import lanrinex.web.stub.BackendStub;

import org.junit.BeforeClass;
import org.junit.Test;

public class WebAPITest {

	/**
	 * The code the stub is started with, so a login with it succeeds and any other code, such as
	 * 000000, gets status 1.
	 */
	private static final String CODE = "246810";
	/**
	 * Shared by all tests; its files map is read directly to check uploaded bytes.
	 */
	private static BackendStub stub;
	private static WebAPI api;

	@BeforeClass
	public static void start() throws IOException {
		// Port 0 lets the system pick a free port, which getPort reads back; the stub handles only
		// paths under /web/api/.
		stub = new BackendStub(0, CODE);
		api = WebAPI.create("http://127.0.0.1:" + stub.getPort() + "/web");
	}

	/**
	 * Every call makes a new token mapped to the same phone, and tokens from one phone share that
	 * phone's users, so the phone chosen decides what getUserByToken returns later.
	 */
	private static String login(String phone) {
		return api.checkSMS(phone, CODE).getToken();
	}

	private static User user(String id) {
		User user = new User();
		user.setId(id);
		return user;
	}

	/** 睡眠报告ID为 id-sleep，呼吸报告ID为 id-breathe */
	private static BaseReport report(String id) {
		BaseReport report = new BaseReport();
		report.setSleepReport(new SleepReport());
		report.getSleepReport().setId(id + "-sleep");
		report.setBreatheReport(new BreatheReport());
		report.getBreatheReport().setId(id + "-breathe");
		return report;
	}

	private static ESSAndDisEaseHistoryDto ess(String userId) {
		ESSAndDisEaseHistoryDto ess = new ESSAndDisEaseHistoryDto();
		ess.setUserId(userId);
		ess.setEss(12);
		ess.setDiseaseHistory("hypertension");
		return ess;
	}

	private static File file(byte[] bytes) throws IOException {
		// The file is removed when the JVM exits; Files.write returns the same path, so the File
		// returned is the one written.
		File file = File.createTempFile("report", ".pdf");
		file.deleteOnExit();
		return Files.write(file.toPath(), bytes).toFile();
	}

	@Test
	public void smsLoginThenTestToken() throws IOException {
		SMSValidate login = api.checkSMS("13800000001", CODE);
		assertEquals(0, login.getStatus());
		assertEquals(0, api.testToken(login.getToken()).getStatus());
	}

	@Test
	public void smsLoginRefused() throws IOException {
		SMSValidate wrongCode = api.checkSMS("13800000001", "000000");
		assertEquals(1, wrongCode.getStatus());
		assertNull(wrongCode.getToken());

		// Binding port 0 and closing it at once leaves a port with no listener, so the request
		// cannot connect; -1 is the same code Status.getFailed sets.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		SMSValidate closed = WebAPI.create("http://127.0.0.1:" + socket.getLocalPort() + "/web")
				.checkSMS("13800000001", CODE);
		assertEquals(-1, closed.getStatus());
		assertNotNull(closed.getMessage());
	}

	@Test
	public void registerUserThenIsUserRegister() throws IOException {
		// isUserRegister is checked through both its User and its id overloads; an id never
		// registered, u-nobody, gives 1.
		assertEquals(0, api.registerUser(user("u-register"), login("13800000002")).getStatus());
		assertEquals(0, api.isUserRegister(user("u-register")).getStatus());
		assertEquals(0, api.isUserRegister("u-register").getStatus());
		assertEquals(1, api.isUserRegister("u-nobody").getStatus());
	}

	@Test
	public void updateUser() throws IOException {
		// The registration result is ignored; the update only needs the id to exist already.
		api.registerUser(user("u-update"), login("13800000002"));
		assertEquals(0, api.updateUser(user("u-update")).getStatus());
	}

	@Test
	public void registerUserWithDoctor() throws IOException {
		// No token is given here, yet the id must count as registered afterwards.
		assertEquals(0, api.registerUserWithDoctor(user("u-doctor"), "People's Hospital", "Dr. Li").getStatus());
		assertEquals(0, api.isUserRegister("u-doctor").getStatus());
	}

	@Test
	public void uploadEssThenGetUserByToken() throws IOException {
		// No other test uses phone 13800000003, so exactly one user, u-ess, belongs to it, which
		// the size check of 1 depends on.
		String token = login("13800000003");
		api.registerUser(user("u-ess"), token);
		assertEquals(0, api.uploadEssAndDiseaseHistory(ess("u-ess")).getStatus());
		List<UserEssAndDHDto> users = api.getUserByToken(token);
		assertEquals(1, users.size());
		assertEquals("u-ess", users.get(0).getUser().getId());
		assertEquals(12, users.get(0).getEss());
		assertEquals("hypertension", users.get(0).getDiseaseHistory());
	}

	@Test
	public void deleteUserThenIsUserRegisterRefused() throws IOException {
		String token = login("13800000004");
		api.registerUser(user("u-delete"), token);
		// Deleting needs a token; afterwards the same id checks as not registered, status 1.
		assertEquals(0, api.deleteUser(token, "u-delete").getStatus());
		assertEquals(1, api.isUserRegister("u-delete").getStatus());
	}

	@Test
	public void sendAllReportInEnglishThenAdvice() throws IOException {
		// Locale.ENGLISH is expected to give the English message done; the send also stores
		// r-all-sleep, which the advice upload needs to succeed.
		Status status = api.sendAllReport(report("r-all"), Locale.ENGLISH);
		assertEquals(0, status.getStatus());
		assertEquals("done", status.getMessage());
		assertEquals(0, api.uploadReportAdvice("r-all-sleep", "sleep on your side").getStatus());
	}

	@Test
	@SuppressWarnings("deprecation")
	public void deprecatedUploadsAndRegister() throws IOException {
		BaseReport report = report("r-old");
		assertEquals(0, api.uploadSleepReport(report.getSleepReport()).getStatus());
		assertEquals(0, api.uploadBreatheReport(report.getBreatheReport()).getStatus());
		assertEquals(0, api.uploadBaseReport(report).getStatus());
		assertEquals(0, api.sendAllReport(report).getStatus());
		assertEquals(0, api.registerUser(user("u-old")).getStatus());
	}

	@Test
	public void uploadRerortFileKeepsExactBytes() throws IOException {
		// The report is sent first so that r-file-sleep exists; a file for an unknown report id
		// gets status 1.
		api.sendAllReport(report("r-file"), Locale.CHINA);
		// CR LF, a NUL, 0xff and a trailing -- look like multipart line breaks and delimiter
		// pieces or break text decoding, so byte-for-byte equality shows the file part was neither
		// trimmed nor re-encoded.
		byte[] bytes = { 'a', '\r', '\n', 0, (byte) 0xff, '-', '-' };
		assertEquals(0, api.uploadRerortFile("r-file-sleep", file(bytes), Locale.CHINA).getStatus());
		assertArrayEquals(bytes, stub.files.get("r-file-sleep"));
	}

	@Test(expected = IOException.class)
	public void unknownTokenRefused() throws IOException {
		// testToken must return -1 for an unknown token rather than throw; getUserByToken is then
		// expected to throw IOException, the stub answering 401 with an empty body.
		assertEquals(-1, api.testToken("not-a-token").getStatus());
		api.getUserByToken("not-a-token");
	}

	@Test
	public void unknownIdsRefused() throws IOException {
		// None of these ids was ever registered or sent as a report, so each call must give status
		// 1; phone 13800000005 serves only to get a valid token.
		assertEquals(1, api.updateUser(user("u-unknown")).getStatus());
		assertEquals(1, api.uploadEssAndDiseaseHistory(ess("u-unknown")).getStatus());
		assertEquals(1, api.deleteUser(login("13800000005"), "u-unknown").getStatus());
		assertEquals(1, api.uploadReportAdvice("r-unknown", "none").getStatus());
		assertEquals(1, api.uploadRerortFile("r-unknown", file(new byte[] { 1 }), Locale.CHINA).getStatus());
	}
}
