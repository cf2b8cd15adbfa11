/*
 * Client for a web backend that posts JSON to fixed endpoints built from one base address. Each
 * public call builds a model object or header map, and most pass through the sendRequest overloads
 * into sendRequestData. sendRequestData does the HTTP POST and returns the body as text, which is
 * then parsed with fastjson into a Status or another result type. Header maps carry either a
 * "token" or a "language" value, and the Chinese language code is added when no headers are given.
 * The file upload takes its own path and writes a multipart body by hand. All endpoint fields are
 * set once in the constructor and never change afterwards.
 */
package lanrinex.web.jason;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import lanrinex.web.model.BreatheReport;
import lanrinex.web.model.SleepReport;
import lanrinex.web.model.SubReport;
import lanrinex.web.model.User;
import lanrinex.web.model.dto.BaseReport;
import lanrinex.web.model.dto.ESSAndDisEaseHistoryDto;
import lanrinex.web.model.dto.SMSDto;
import lanrinex.web.model.dto.SMSValidate;
import lanrinex.web.model.dto.Status;
import lanrinex.web.model.dto.UserDoctorHospitalDto;
import lanrinex.web.model.dto.UserEssAndDHDto;

/**
 * 后台的API
 *
 */
public class WebAPI {

	private Logger logger = Logger.getLogger("logger");

	/**
	 * Header name whose value is a two-letter code from Locale.getLanguage, for example "zh" for
	 * Locale.CHINA; sendRequest(url, json), sendAllReport and uploadRerortFile set it.
	 */
	private static final String LANGUAGE = "language";

	/**
	 * Every endpoint below is this value with a path appended by plain string concatenation, so
	 * the base is expected to have no trailing slash.
	 */
	private final String BASE_URL;
	public final String USER_REGISTER_URL;
	public final String IS_USER_REGISTER_URL;
	public final String SLEEP_REPORT_UPLOAD_URL;
	public final String BREATHE_REPORT_UPLOAD_URL;
	public final String BASE_REPORT_UPLOAD_URL;
	public final String REPORT_FILE_UPLOAD_URL;
	public final String UPLOAD_ESS_AND_DISEASE_HISTORY_URL;

	public final String USER_UPDATE_URL;
	public final String REPORT_ADVICE_UPDATE_URL;

	public final String USER_AND_DOCTOR_REGISTER_URL;

	public final String SMS_LOGIN;
	public final String GET_USER_BY_TOKEN;

	public final String DELETE_USER;

	public final String TOKEN_TEST;

	public static void main(String[] args) throws IOException {

	}

	public static final String DEFAULT_LAN_URL = "http://192.168.11.109/web";

	public static final String DEFAULT_URL = "http://api.example/web";

	/**
	 * Delegates to the one-argument constructor with DEFAULT_URL, so all endpoints are derived
	 * from that address.
	 */
	public WebAPI() {
		this(DEFAULT_URL);
	}

	/**
	 * 以给定的基础地址来构造一个 WebApi
	 * 
	 * @param baseUrl
	 */
	public WebAPI(String baseUrl) {

		this.BASE_URL = baseUrl;
		this.USER_REGISTER_URL = BASE_URL + "/api/user/register";
		this.IS_USER_REGISTER_URL = BASE_URL + "/api/user/isUserRegister";
		this.USER_UPDATE_URL = BASE_URL + "/api/user/update";
		this.SLEEP_REPORT_UPLOAD_URL = BASE_URL + "/api/sleepReport/upload";
		this.BREATHE_REPORT_UPLOAD_URL = BASE_URL + "/api/breatheReport/upload";
		this.BASE_REPORT_UPLOAD_URL = BASE_URL + "/api/baseReport/upload";
		this.REPORT_FILE_UPLOAD_URL = BASE_URL + "/api/report/file/upload";

		this.UPLOAD_ESS_AND_DISEASE_HISTORY_URL = BASE_URL
				+ "/api/user/uploadEssAndDiseaseHistory";
		this.REPORT_ADVICE_UPDATE_URL = BASE_URL + "/api/advice/upload";

		this.USER_AND_DOCTOR_REGISTER_URL = BASE_URL
				+ "/api/user/registerUserWithDoctor";

		this.SMS_LOGIN = BASE_URL + "/api/sms/login";

		this.GET_USER_BY_TOKEN = BASE_URL + "/api/user/getUserByToken";
		
		// Ends with a slash because deleteUser appends the user id as the last path segment, for
		// example this value followed by "42".
		this.DELETE_USER = BASE_URL + "/api/user/deleteUser/";

		this.TOKEN_TEST = BASE_URL + "/api/account/testToken";
	}

	/**
	 * 创建一个默认的太医API，使用默认地址
	 * 
	 * @return
	 */
	public static WebAPI create() {
		return new WebAPI();
	}

	/**
	 * 使用指定地址创建一个太医API
	 * 
	 * @return
	 */
	public static WebAPI create(String baseUrl) {
		return new WebAPI(baseUrl);
	}

	/**
	 * Header name used to pass the caller's token instead of a language code.
	 */
	private static final String TOKEN = "token";

	/**
	 * Posts an empty body with only the token header; any error caught inside sendRequest comes
	 * back as Status.getFailed() rather than an exception.
	 */
	public Status testToken(String token) throws IOException {
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put(TOKEN, token);
		return sendRequest(TOKEN_TEST, null, maps);
	}

	public Status deleteUser(String token, String userId) throws IOException {
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put(TOKEN, token);
		return sendRequest(DELETE_USER + userId, null, maps);
	}

	/**
	 * 
	 * @param token
	 * @return
	 * @throws IOException
	 */
	public List<UserEssAndDHDto> getUserByToken(String token)
			throws IOException {
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put(TOKEN, token);
		// The response is expected to be a JSON array, and parseArray maps each element to
		// UserEssAndDHDto; unlike sendRequest, I/O errors here reach the caller.
		String result = sendRequestData(GET_USER_BY_TOKEN, null, maps);

		return JSON.parseArray(result, UserEssAndDHDto.class);
	}

	/**
	 * 使用短信登录
	 * 
	 * @param phone
	 *            登录的手机号码
	 * @param code
	 *            验证的验证码
	 * @return 获得的验证
	 */
	public SMSValidate checkSMS(String phone, String code) {
		SMSDto smsDto = new SMSDto();
		smsDto.setCode(code);
		smsDto.setPhone(phone);
		String sendRequestData = "";
		// No headers are sent here; an IOException is turned into an SMSValidate with status -1
		// and the exception message instead of being thrown.
		try {
			sendRequestData = sendRequestData(SMS_LOGIN,
					JSON.toJSONString(smsDto), null);
		} catch (IOException e) {
			SMSValidate smsValidate = new SMSValidate();
			smsValidate.setMessage(e.getMessage());
			smsValidate.setStatus(-1);
			return smsValidate;
		}

		return JSON.parseObject(sendRequestData, SMSValidate.class);
	}

	/**
	 * 通加用户并且选择医院和对应的医生
	 * 
	 * @param user
	 * @param hospitalName
	 * @param doctorName
	 * @return
	 * @throws IOException
	 */
	public Status registerUserWithDoctor(User user, String hospitalName,
			String doctorName) throws IOException {
		// Bundles the user with the hospital and doctor names so the backend receives them as a
		// single JSON object.
		UserDoctorHospitalDto userDoctorHospitalDto = new UserDoctorHospitalDto(
				user, hospitalName, doctorName);
		return sendRequest(USER_AND_DOCTOR_REGISTER_URL, userDoctorHospitalDto);
	}

	/**
	 * 上传报告的建议
	 * 
	 * @param reportId
	 * @param advice
	 * @return
	 * @throws IOException
	 */
	public Status uploadReportAdvice(String reportId, String advice)
			throws IOException {
		// Only the id and advice are set; the other SubReport fields stay unset when serialized.
		SubReport subReport = new SubReport();
		subReport.setId(reportId);
		subReport.setAdvice(advice);
		return sendRequest(REPORT_ADVICE_UPDATE_URL, subReport);
	}

	/**
	 * 更新用户
	 * 
	 * @param user
	 * @return
	 * @throws IOException
	 */
	public Status updateUser(User user) throws IOException {
		return sendRequest(USER_UPDATE_URL, user);
	}

	/**
	 * 上传报告的文件
	 * 
	 * @param reportId
	 *            相关报告的ID
	 * @param file
	 *            相关文件
	 * @param locale
	 *            语言
	 * @return
	 * @throws IOException
	 */
	public Status uploadRerortFile(String reportId, File file, Locale locale)
			throws IOException {

		// The boundary is "===" plus the current milliseconds plus "==="; it separates the parts,
		// so it must not occur inside the report id or the file content.
		String boundary = "===" + System.currentTimeMillis() + "===";
		String LINE_FEED = "\r\n";

		URL url = new URL(REPORT_FILE_UPLOAD_URL);
		HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
		httpConn.setUseCaches(false);
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);

		// The language comes from the caller's locale, unlike the JSON calls that default to
		// Chinese.
		httpConn.setRequestProperty(LANGUAGE, locale.getLanguage());

		httpConn.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=" + boundary);

		// The writer and the raw file copy share this one stream, so the writer must be flushed
		// before raw bytes are written, or the part headers could arrive after the file data.
		OutputStream outputStream = httpConn.getOutputStream();
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(
				outputStream, Charset.forName("UTF-8")), true);

		// First part: the report id as a plain-text form field.
		writer.append("--" + boundary).append(LINE_FEED);
		writer.append("Content-Disposition: form-data; name=\"reportId\"")
				.append(LINE_FEED);
		writer.append("Content-Type: text/plain; charset=UTF-8").append(
				LINE_FEED);
		writer.append(LINE_FEED);
		writer.append(reportId).append(LINE_FEED);

		// Second part: the file field, whose content type is guessed from the file name's
		// extension.
		String fileName = file.getName();
		writer.append("--" + boundary).append(LINE_FEED);
		writer.append(
				"Content-Disposition: form-data; name=\"file\"; filename=\""
						+ fileName + "\"").append(LINE_FEED);
		writer.append(
				"Content-Type: "
						+ URLConnection.guessContentTypeFromName(fileName))
				.append(LINE_FEED);
		writer.append(LINE_FEED);
		writer.flush();

		FileInputStream inputStream = new FileInputStream(file);
		try {
			// Copies the file in chunks of up to 4096 bytes straight to the connection stream,
			// bypassing the writer.
			byte[] buffer = new byte[4096];
			int bytesRead = -1;
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
			}
			outputStream.flush();
		} finally {
			inputStream.close();
		}

		// The line feed ends the file part, and the boundary with a trailing "--" closes the
		// multipart body; closing the writer closes the underlying stream.
		writer.append(LINE_FEED);
		writer.flush();

		writer.append("--" + boundary + "--").append(LINE_FEED);
		writer.close();

		// Only HTTP 200 has its body parsed into a Status; any other code returns Status.FAILED
		// without reading the response.
		int status = httpConn.getResponseCode();
		if (status == HttpURLConnection.HTTP_OK) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					httpConn.getInputStream(), Charset.forName("UTF-8")));
			StringBuilder response = new StringBuilder();
			String line = null;
			// readLine drops line breaks, so a multi-line JSON reply is joined into one string
			// before parsing.
			while ((line = reader.readLine()) != null) {
				response.append(line);
			}
			reader.close();
			httpConn.disconnect();

			return JSON.parseObject(response.toString(), Status.class);
		} else {
			return Status.FAILED;
		}
	}

	/**
	 * 发送一个json的请求，参数是默认编码的请求
	 * 
	 * @param url
	 * @param jsonString
	 * @return
	 * @throws IOException
	 */
	public Status sendRequest(String url, String jsonString) throws IOException {
		// Default header: the Chinese language code, so calls without explicit headers always send
		// "language".
		HashMap<String, String> maps = new HashMap<>();
		maps.put(LANGUAGE, Locale.CHINA.getLanguage());
		return sendRequest(url, jsonString, maps);
	}

	/**
	 * 发送一个json的请求
	 * 
	 * @param url
	 * @param jsonString
	 * @param headers
	 *            请求头
	 * @return
	 * @throws IOException
	 */
	public Status sendRequest(String url, String jsonString,
			Map<String, String> headers) throws IOException {
		// Every exception is caught, including parse errors and the null body that sendRequestData
		// returns on a non-200 reply, so this overload reports failure only through
		// Status.getFailed().
		try {
			String sendRequestData = sendRequestData(url, jsonString, headers);
			return JSON.parseObject(sendRequestData.toString(), Status.class);

		} catch (Exception e) {
			return Status.getFailed();
		}

	}

	public String sendRequestData(String url, String jsonString,
			Map<String, String> headers) throws IOException {
		// Sends every call as a POST with a JSON content type, a 10-second connect timeout and a
		// 2-second read timeout.
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		conn.setRequestProperty("Content-Type", "application/json");
		conn.setRequestMethod("POST");
		conn.setConnectTimeout(10 * 1000);// 10s
		conn.setReadTimeout(2 * 1000);
		conn.setDoOutput(true); // 使用 URL 连接进行输出
		conn.setDoInput(true); // 使用 URL 连接进行输入

		// Caller headers are applied after the defaults, so a "Content-Type" entry in the map
		// replaces the JSON one.
		if (headers != null) {
			for (String key : headers.keySet()) {
				conn.setRequestProperty(key, headers.get(key));
			}
		}
		// POST请求
		OutputStream os = conn.getOutputStream();
		// A null body still opens and closes the output stream, producing a POST with a
		// zero-length body.
		if (jsonString != null)
			os.write(jsonString.getBytes("UTF-8"));
		os.close();
		// 读取服务器端返回的内容
		InputStream is = conn.getInputStream();
		// The body is read only for HTTP 200, and any other code gives null. HttpURLConnection's
		// getInputStream already throws for error codes, so callers may see either an IOException
		// or null.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			BufferedReader br = new BufferedReader(new InputStreamReader(is,
					Charset.forName("UTF-8")));

			String temp = null;
			StringBuilder sb = new StringBuilder();
			while (null != (temp = br.readLine())) {
				sb.append(temp);
			}
			br.close();
			conn.disconnect();
			return sb.toString();
		} else {
			return null;
		}

	}

	/**
	 * 发送一个基于临时值的Json请求
	 * 
	 * @param url
	 * @param object
	 * @return
	 * @throws IOException
	 */
	public Status sendRequest(String url, Object object) throws IOException {
		// Serializes the object with fastjson and goes through the overload that adds the default
		// Chinese language header.
		String params = JSON.toJSONString(object);
		return sendRequest(url, params);
	}

	/**
	 * 发送一个基于临时值的Json请求
	 * 
	 * @param url
	 * @param object
	 * @param headers
	 *            请求的头
	 * @return
	 * @throws IOException
	 */
	public Status sendRequest(String url, Object object,
			Map<String, String> headers) throws IOException {
		// Serializes the object, but the caller's map fully replaces the default headers, so no
		// language header is added unless the map has one.
		String params = JSON.toJSONString(object);
		return sendRequest(url, params, headers);
	}

	/**
	 * The language header follows the given locale instead of the Chinese default.
	 */
	public Status sendAllReport(BaseReport baseReport, Locale locale)
			throws IOException {
		HashMap<String, String> maps = new HashMap<>();
		maps.put(LANGUAGE, locale.getLanguage());
		return sendRequest(BASE_REPORT_UPLOAD_URL, baseReport, maps);
	}

	/**
	 * 注册用户
	 * 
	 * @param user
	 * @param token
	 * @return
	 * @throws IOException
	 */
	public Status registerUser(User user, String token) throws IOException {
		// Sends only the token header, with no language header.
		HashMap<String, String> maps = new HashMap<>();
		maps.put(TOKEN, token);
		return sendRequest(USER_REGISTER_URL, user, maps);
	}

	/**
	 * 检查用户是否注册
	 * 
	 * @param user
	 * @return
	 * @throws IOException
	 */
	public Status isUserRegister(User user) throws IOException {
		return sendRequest(IS_USER_REGISTER_URL, user);
	}
	
	/**
	 * Wraps the id in an otherwise empty User so the same endpoint and body format are used as for
	 * a full user.
	 */
	public Status isUserRegister(String userId) throws IOException{
		User user = new User();
		user.setId(userId);
		return isUserRegister(user);
	}

	/**
	 * 上传既往史和ESS的值
	 * 
	 * @param eSSAndDisEaseHistoryDto
	 * @return
	 * @throws IOException
	 */
	public Status uploadEssAndDiseaseHistory(
			ESSAndDisEaseHistoryDto eSSAndDisEaseHistoryDto) throws IOException {
		return sendRequest(UPLOAD_ESS_AND_DISEASE_HISTORY_URL,
				eSSAndDisEaseHistoryDto);
	}

	/* ====================旧方法======================= */

	@Deprecated
	public Status uploadSleepReport(SleepReport sleepReport) throws IOException {
		// Logs a warning naming this class, then posts with only the default Chinese language
		// header.
		logger.warning("你正在使用一个过期的方法 : " + this.getClass().getName());
		return sendRequest(SLEEP_REPORT_UPLOAD_URL, sleepReport);
	}

	@Deprecated
	public Status uploadBreatheReport(BreatheReport breatheReport)
			throws IOException {
		// Same pattern as above: a warning, then a post with the default headers.
		logger.warning("你正在使用一个过期的方法 : " + this.getClass().getName());
		return sendRequest(BREATHE_REPORT_UPLOAD_URL, breatheReport);
	}

	@Deprecated
	public Status uploadBaseReport(BaseReport baseReport) throws IOException {
		// Posts to the same endpoint as sendAllReport but always with the Chinese language header.
		logger.warning("你正在使用一个过期的方法 : " + this.getClass().getName());
		return sendRequest(BASE_REPORT_UPLOAD_URL, baseReport);
	}

	@Deprecated
	public Status registerUser(User user) throws IOException {
		// Unlike the token overload, this sends no token, only the default language header.
		logger.warning("你正在使用一个过期的方法 : " + this.getClass().getName());
		return sendRequest(USER_REGISTER_URL, user);
	}

	@Deprecated
	public Status sendAllReport(BaseReport baseReport) throws IOException {
		logger.warning("你正在使用一个过期的方法 : " + this.getClass().getName());
		// Behaves the same as uploadBaseReport: a warning, then a post with the default language.
		return sendRequest(BASE_REPORT_UPLOAD_URL, baseReport);
	}

	@Deprecated
	public Status uploadRerortFile(String reportId, File file)
			throws IOException {
		logger.warning("你正在使用一个过期的方法 : " + this.getClass().getName());
		// Delegates to the three-argument upload with Locale.CHINA, so the language header is
		// "zh".
		return uploadRerortFile(reportId, file, Locale.CHINA);
	}

}
