/*
 * Stand-in for the maker's HTTP server (outside code that can't be had here): its files
 * (product.ini, update.ini, the lesson packs hz_<n>_w.zip), its accounts, stored values and
 * Alipay orders, and the address Alipay calls when an order is paid. Runs on 127.0.0.1 only.
 * Answers in the lines the app splits ("rst: N" then "key: value"); signs nothing for real.
 * Nothing exists until the app or a test's own call makes it: accounts (func 3), values (func 6),
 * orders (func 13, unpaid); an order is paid only when its notify address is called.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import network.CzHttpNetworkUtils;

public class MakerServer {

	static final String PRODUCT_INI = "productname=productname|汉字课程全套\n"
			+ "description=description|第2至6册全部课程\n"
			+ "price=price|30\n"
			+ "remark=remark|一次购买，永久使用\n"
			+ "mipaycode=mipaycode|swkd3mi_all\n"
			+ "oldbuykey=oldbuykey|swkd3_all|swkd2_all\n"
			+ "newbuykey=newbuykey|swkd3mi_all\n";

	private static HttpServer server;
	private static String base;
	private static int updateVersion;
	private static String lastOrder;
	private static int sessionCount;
	private static final Map<String, String> passwords = new HashMap<>(); // account -> md5(password)
	private static final Map<String, String> sessions = new HashMap<>(); // session -> account
	private static final Map<String, String> values = new HashMap<>(); // account + "/" + name -> value
	private static final Map<String, Boolean> orders = new HashMap<>(); // out_trade_no -> paid

	/** Starts on a free port of 127.0.0.1 with nothing stored; returns the base URL ("http://127.0.0.1:N/"). */
	public static synchronized String start() throws IOException {
		stop();
		passwords.clear();
		sessions.clear();
		values.clear();
		orders.clear();
		lastOrder = null;
		updateVersion = 1;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.createContext("/", MakerServer::handle);
		server.start();
		return base;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Test-only: the versioncode update.ini gives (1, the app's own, until set). */
	public static synchronized void setUpdateVersion(int version) {
		updateVersion = version;
	}

	/** Test-only: out_trade_no of the newest order signed (func 13), or null. */
	public static synchronized String lastOrder() {
		return lastOrder;
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start());
	}

	private static synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		Map<String, String> p = params(ex);
		byte[] body;
		if (path.equals("product.ini")) {
			body = PRODUCT_INI.getBytes("UTF-8");
		} else if (path.equals("update.ini")) {
			body = ("versioncode=versioncode|" + updateVersion + "\napkurl=apkurl|" + base + "swkd3mi.apk\n")
					.getBytes("UTF-8");
		} else if (path.matches("hz_\\d+_w\\.zip")) {
			body = zip(path.substring(0, path.length() - 4));
		} else if (path.equals("api.php")) {
			body = api(p).getBytes("UTF-8");
		} else if (path.equals("alinotify.aspx") && orders.containsKey(p.get("out_trade_no"))) {
			// Alipay's call to the notify_url once the order is paid
			orders.put(p.get("out_trade_no"), true);
			body = "success".getBytes("UTF-8");
		} else {
			body = null;
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.sendResponseHeaders(200, body.length); // sets Content-Length
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}

	private static String api(Map<String, String> p) {
		String func = String.valueOf(p.get("func"));
		String account = sessions.get(p.get("se"));
		switch (func) {
		case "1": // log in; ps is md5(password)
			String md5 = passwords.get(p.get("un"));
			if (md5 == null) {
				return "rst: 4\n";
			}
			if (!md5.equals(p.get("ps"))) {
				return "rst: 2\n";
			}
			return "rst: 0\nsession: " + newSession(p.get("un")) + "\n";
		case "3": // register; ps is the password itself
			if (passwords.containsKey(p.get("un"))) {
				return "rst: 5\n";
			}
			passwords.put(p.get("un"), CzHttpNetworkUtils.md5(p.get("ps")));
			return "rst: 0\nsession: " + newSession(p.get("un")) + "\n";
		case "5": // read a value
			if (account == null) {
				return "rst: 3\n";
			}
			String v = values.get(account + "/" + p.get("vn"));
			return "rst: 0\nvalue: " + (v == null ? "" : v) + "\n";
		case "6": // write a value
			if (account == null) {
				return "rst: 3\n";
			}
			values.put(account + "/" + p.get("vn"), p.get("vv"));
			return "rst: 0\n";
		case "13": // sign an order (form POST, st = the unsigned order)
			Matcher m = Pattern.compile("out_trade_no=\"([^\"]*)\"").matcher(String.valueOf(p.get("st")));
			if (!m.find()) {
				return "rst: 1\n";
			}
			lastOrder = m.group(1);
			orders.put(lastOrder, false);
			return "rst: 0\nsign: stand-in-sign-" + lastOrder + "\n";
		case "14": // an order's state
			return "rst: 0\ndone: " + (Boolean.TRUE.equals(orders.get(p.get("od"))) ? 1 : 0) + "\n";
		default:
			return "rst: 1\n";
		}
	}

	private static String newSession(String account) {
		String s = "se" + (++sessionCount);
		sessions.put(s, account);
		return s;
	}

	// query and form-body parameters together
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		String q = ex.getRequestURI().getRawQuery();
		String form = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
		Map<String, String> p = new HashMap<>();
		for (String pair : ((q == null ? "" : q) + "&" + form).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return p;
	}

	// stubs/packs/<name>/ zipped with entries "<name>/<files>", or null when there is no such folder
	private static byte[] zip(String name) throws IOException {
		File dir = new File("stubs/packs/" + name);
		if (!dir.isDirectory()) {
			return null;
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(buf)) {
			addToZip(zip, dir, name + "/");
		}
		return buf.toByteArray();
	}

	private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		java.util.Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				addToZip(zip, f, prefix + f.getName() + "/");
			} else {
				zip.putNextEntry(new ZipEntry(prefix + f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
	}
}
