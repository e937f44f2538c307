/*
 * Stand-in for the inspection back end, which can't be had here. It serves the tablet pages
 * (/jsp/tablet/NAME.jsp) that the app posts to, from plain data files: one table a file in
 * DATA_DIR, one row a line, fields split by tabs, read again at each request. Uploaded
 * inspections are appended to OUT_DIR/received.txt and their photos kept in OUT_DIR.
 *
 * Run: java stubs/server/StubServer.java PORT DATA_DIR OUT_DIR
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers HTTP on the loopback address: a GET returns a file under the data directory, or 404 for
 * a path outside it or no regular file; a POST has /jsp/tablet/ and .jsp cut from its path and is
 * either a multipart upload, checked and appended as one tab-joined line to received.txt, or a
 * form whose up_string is dispatched by page name. Tables are reread at each request as tab-split
 * lines. Most replies are "100" for success or "200" for failure, a FIELD mark, the body and END;
 * records are joined by RECORD. Any exception yields HTTP 500 with a "200" body.
 */
public class StubServer {

	static final String FIELD = "\u25cf", RECORD = "\u25c8", END = "\u25a3";

	final Path data, out;

	StubServer(Path data, Path out) {
		this.data = data;
		this.out = out;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Path.of(args[1]), Path.of(args[2]));
		System.out.println("Stand-in back end on port " + args[0]);
	}

	/** Starts the server on the loopback address; port 0 takes a free port. */
	public static HttpServer start(int port, Path data, Path out) throws IOException {
		Files.createDirectories(out);
		StubServer stub = new StubServer(data, out);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", stub::handle);
		server.start();
		return server;
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (ex.getRequestMethod().equals("GET")) {
				Path file = data.resolve(path.substring(1)).normalize();
				if (!file.startsWith(data.normalize()) || !Files.isRegularFile(file)) {
					reply(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					reply(ex, 200, Files.readAllBytes(file));
				}
				return;
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			String page = path.replaceFirst("^/jsp/tablet/", "").replaceFirst("\\.jsp$", "");
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			String answer;
			if (type != null && type.startsWith("multipart/form-data")) {
				answer = save(page, query(ex.getRequestURI().getRawQuery()).get("port_cd"), type, body);
			} else {
				answer = page(page, form(new String(body, StandardCharsets.UTF_8)).getOrDefault("up_string", ""));
			}
			reply(ex, 200, answer.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			reply(ex, 500, ("200" + FIELD + e + END).getBytes(StandardCharsets.UTF_8));
		}
	}

	String page(String page, String up) throws IOException {
		switch (page) {
		case "Login":
			return login(up.split(FIELD, -1));
		case "AppUpdateCheck":
			return records(rows("update.tsv"));
		case "CommonDataSync":
			String[] stamps = new String[11];
			Arrays.fill(stamps, "0");
			stamps[0] = stamp("codes.tsv");
			stamps[2] = String.valueOf(Math.max(Long.parseLong(stamp("aged_vin.tsv")), Long.parseLong(stamp("battery_vin.tsv"))));
			stamps[3] = stamp("ports.tsv");
			stamps[9] = stamp("aged_sheet.tsv");
			stamps[10] = stamp("battery_sheet.tsv");
			return ok(String.join(FIELD, stamps));
		case "CommonCodeSync_Def":
			return records(rows("codes.tsv"));
		case "CommonPortSync":
			return records(rows("ports.tsv"));
		case "Audit_AgedVinModelSync":
			return records(columns(rows("aged_vin.tsv"), 8));
		case "Audit_BatteryVinModelSync":
			return records(columns(rows("battery_vin.tsv"), 8));
		case "Audit_AgedMaintSheetSync":
			return records(rows("aged_sheet.tsv"));
		case "Audit_BatteryMaintSheetSync":
			return records(rows("battery_sheet.tsv"));
		case "Audit_AgedMaintModelSearch_Color":
			return modelSearch("aged_vin.tsv", up);
		case "Audit_BatteryMaintModelSearch_Color":
			return modelSearch("battery_vin.tsv", up);
		case "ServerTime":
			return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		default:
			return fail("Unknown page " + page);
		}
	}

	/** up_string: work port, ID, password. A user with a row for that port signs in with it. */
	String login(String[] up) throws IOException {
		String[] found = null;
		if (up.length >= 3) {
			for (String[] user : rows("users.tsv")) {
				if (user[0].equals(up[1]) && user[1].equals(up[2]) && (found == null || user[2].equals(up[0]))) {
					found = user;
				}
			}
		}
		if (found == null) {
			return fail("Sign in fail. Check your ID or Password");
		}
		// flag, USER_CD, CUST_CD, CUST_NM, USER_ID, USER_NM, WORK_PORT, PORT_NM, INSPECTOR, DELETE_DAY
		return ok(String.join(FIELD, "Y", found[3], found[4], found[5], found[0], found[6], found[2], found[7], found[8], found[9]));
	}

	/**
	 * The model whose VIN_MODEL is the longest prefix of the VIN. Each maintenance day is gray
	 * when an inspection of this VIN for that day has been received, else green.
	 */
	String modelSearch(String table, String vin) throws IOException {
		String[] best = null;
		for (String[] row : rows(table)) {
			if (vin.startsWith(row[0]) && (best == null || row[0].length() > best[0].length())) {
				best = row;
			}
		}
		if (best == null) {
			return fail("No model for VIN " + vin);
		}
		List<String> done = new ArrayList<>();
		Path received = out.resolve("received.txt");
		if (Files.exists(received)) {
			for (String line : Files.readAllLines(received, StandardCharsets.UTF_8)) {
				String[] ms = line.split("\t", -1)[2].split(FIELD, -1);
				if (ms[0].equals(vin)) {
					done.add(ms[14]);
				}
			}
		}
		List<String> days = new ArrayList<>();
		for (String day : best[7].split(",")) {
			days.add(day + "||" + (done.contains(day) ? "gray" : "green"));
		}
		// MODEL_ID, MODEL_NM, MODEL_YEAR, SHEET_CD, DEALER, COMP_CD, MODEL_CD, FREE_TEXT, PIO_YN, MAINTENANCE_DAY
		return ok(String.join(FIELD, best[1], best[3], best[8], best[5], best[9], best[4], best[2], best[10], best[6], String.join(",", days)));
	}

	/** An uploaded inspection: multipart ms_string, de_cnt, de_string and photo files. */
	String save(String page, String port, String type, byte[] body) throws IOException {
		Map<String, String> fields = new LinkedHashMap<>();
		List<String> photos = new ArrayList<>();
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		// ISO-8859-1 keeps one char a byte, so file parts are written back unchanged.
		String raw = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : raw.split(Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String value = part.substring(split + 4, part.length() - 2);
			String name = attribute(head, "name");
			String fileName = attribute(head, "filename");
			if (fileName == null) {
				fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			} else {
				Path file = out.resolve(Path.of(fileName).getFileName());
				Files.write(file, value.getBytes(StandardCharsets.ISO_8859_1));
				photos.add(file.getFileName().toString());
			}
		}
		String ms = fields.getOrDefault("ms_string", "");
		if (ms.chars().filter(c -> c == FIELD.charAt(0)).count() < 17) {
			return fail("ms_string has fewer than 17 fields");
		}
		String deCnt = fields.get("de_cnt");
		String de = fields.getOrDefault("de_string", "");
		if (deCnt != null && Integer.parseInt(deCnt) != de.split(RECORD, -1).length) {
			return fail("de_cnt " + deCnt + " does not count de_string's records");
		}
		String line = String.join("\t", page, String.valueOf(port), ms, String.valueOf(deCnt), de, String.join(",", photos)) + "\n";
		Files.writeString(out.resolve("received.txt"), line, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		return ok("Saved");
	}

	List<String[]> rows(String table) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(data.resolve(table), StandardCharsets.UTF_8)) {
			if (!line.isEmpty()) {
				rows.add(line.split("\t", -1));
			}
		}
		return rows;
	}

	static List<String[]> columns(List<String[]> rows, int count) {
		List<String[]> cut = new ArrayList<>();
		for (String[] row : rows) {
			cut.add(Arrays.copyOf(row, count));
		}
		return cut;
	}

	String stamp(String table) throws IOException {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(Files.getLastModifiedTime(data.resolve(table)).toMillis()));
	}

	static String records(List<String[]> rows) {
		if (rows.isEmpty()) {
			return fail("No data");
		}
		List<String> records = new ArrayList<>();
		for (String[] row : rows) {
			records.add(String.join(FIELD, row));
		}
		return ok(String.join(RECORD, records));
	}

	static String ok(String body) {
		return "100" + FIELD + body + END;
	}

	static String fail(String message) {
		return "200" + FIELD + message + END;
	}

	static String attribute(String head, String name) {
		Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static Map<String, String> form(String body) {
		Map<String, String> map = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	static Map<String, String> query(String query) {
		return query == null ? new LinkedHashMap<>() : form(query);
	}

	static void reply(HttpExchange ex, int status, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}
}
