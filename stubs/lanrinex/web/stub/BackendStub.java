/*
 * Stand-in for the sleep-report backend that WebAPI talks to, which can't be had here:
 * the JDK's HttpServer with fastjson, serving WebAPI's paths under /web, all state in memory.
 * Login is a sign-in stand-in: no SMS is sent, the code it was started with is the valid one.
 */
package lanrinex.web.stub;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class BackendStub implements HttpHandler {

	private static final String API = "/web/api/";
	private static final String TOKEN = "token";
	private static final String OWNER = "owner";

	private final String smsCode;
	private final HttpServer server;
	private final Map<String, String> phoneByToken = new HashMap<>();
	private final Map<String, JSONObject> users = new HashMap<>();
	private final Map<String, JSONObject> reports = new HashMap<>();
	/** 报告ID对应的上传文件 */
	public final Map<String, byte[]> files = new HashMap<>();

	public BackendStub(int port, String smsCode) throws IOException {
		this.smsCode = smsCode;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(API, this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** args: port, SMS code */
	public static void main(String[] args) throws IOException {
		BackendStub stub = new BackendStub(Integer.parseInt(args[0]), args[1]);
		System.out.println("serving http://127.0.0.1:" + stub.getPort() + "/web");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Headers headers = exchange.getRequestHeaders();
		String token = headers.getFirst(TOKEN);
		String phone = phoneByToken.get(token);
		if (token != null && phone == null) {
			send(exchange, 401, "");
			return;
		}
		String path = exchange.getRequestURI().getPath().substring(API.length());
		byte[] body = readAll(exchange.getRequestBody());
		JSONObject out = new JSONObject();
		boolean done;
		if (path.equals("user/getUserByToken")) {
			JSONArray list = new JSONArray();
			for (JSONObject user : users.values()) {
				if (phone != null && phone.equals(user.get(OWNER))) {
					list.add(user);
				}
			}
			send(exchange, 200, list.toJSONString());
			return;
		} else if (path.equals("report/file/upload")) {
			done = keepFile(headers.getFirst("Content-Type"), new String(body, ISO_8859_1));
		} else {
			JSONObject in = JSON.parseObject(new String(body, UTF_8));
			done = answer(path, in == null ? new JSONObject() : in, phone, out);
		}
		boolean english = "en".equals(headers.getFirst("language"));
		out.put("status", done ? 0 : 1);
		out.put("message", english ? (done ? "done" : "refused") : (done ? "完成" : "拒绝"));
		send(exchange, 200, out.toJSONString());
	}

	private boolean answer(String path, JSONObject in, String phone, JSONObject out) {
		JSONObject user = users.get(in.getString("id"));
		switch (path) {
		case "sms/login":
			String from = in.getString("phone");
			if (!smsCode.equals(in.getString("code")) || from == null || from.isEmpty()) {
				return false;
			}
			String token = UUID.randomUUID().toString();
			phoneByToken.put(token, from);
			out.put(TOKEN, token);
			return true;
		case "account/testToken":
			return phone != null;
		case "user/register":
			return register(in, phone) != null;
		case "user/isUserRegister":
			return user != null;
		case "user/update":
			if (user == null) {
				return false;
			}
			user.put("user", in);
			return true;
		case "user/registerUserWithDoctor":
			String hospital = in.getString("hospitalName"), doctor = in.getString("doctorName");
			user = hospital == null || doctor == null ? null : register(in.getJSONObject("user"), phone);
			if (user == null) {
				return false;
			}
			user.put("hospitalName", hospital);
			user.put("doctorName", doctor);
			return true;
		case "user/uploadEssAndDiseaseHistory":
			user = users.get(in.getString("userId"));
			if (user == null) {
				return false;
			}
			user.put("ess", in.getIntValue("ess"));
			user.put("diseaseHistory", in.getString("diseaseHistory"));
			return true;
		case "sleepReport/upload":
		case "breatheReport/upload":
			return keepReport(in);
		case "baseReport/upload":
			boolean sleep = keepReport(in.getJSONObject("sleepReport"));
			return keepReport(in.getJSONObject("breatheReport")) || sleep;
		case "advice/upload":
			JSONObject report = reports.get(in.getString("id"));
			if (report == null) {
				return false;
			}
			report.put("advice", in.getString("advice"));
			return true;
		default:
			String deleted = path.replaceFirst("^user/deleteUser/", "");
			return !deleted.equals(path) && users.remove(deleted) != null;
		}
	}

	/** 注册用户，没有ID或已注册时返回 null */
	private JSONObject register(JSONObject user, String phone) {
		String id = user == null ? null : user.getString("id");
		if (id == null || users.containsKey(id)) {
			return null;
		}
		JSONObject record = new JSONObject();
		record.put("user", user);
		record.put(OWNER, phone);
		users.put(id, record);
		return record;
	}

	private boolean keepReport(JSONObject report) {
		if (report == null || report.getString("id") == null) {
			return false;
		}
		reports.put(report.getString("id"), report);
		return true;
	}

	/** multipart/form-data: 每个分隔符前的 CRLF 属于分隔符 (RFC 2046) */
	private boolean keepFile(String contentType, String body) {
		String delimiter = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		String reportId = null;
		byte[] file = null;
		for (String part : ("\r\n" + body).split(Pattern.quote(delimiter))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			byte[] content = part.substring(split + 4).getBytes(ISO_8859_1);
			if (head.contains("name=\"reportId\"")) {
				reportId = new String(content, UTF_8);
			} else if (head.contains("name=\"file\"")) {
				file = content;
			}
		}
		if (file == null || !reports.containsKey(reportId)) {
			return false;
		}
		files.put(reportId, file);
		return true;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int read; (read = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, read);
		}
		return bytes.toByteArray();
	}

	private static void send(HttpExchange exchange, int code, String text) throws IOException {
		byte[] bytes = text.getBytes(UTF_8);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
