package com.evdatra.server;

// Stands in for the app's own HTTP server (the one Constant.URL_PREFIX points at), which can't be had:
// a small working server written from what the client sends and what its parsers read. JDK HttpServer,
// state in memory, uploads kept and served back, QR codes drawn by zxing, the server-side data no client
// call creates read from data.json beside this file.

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ReplacementServer {

	/** One endpoint: returns the answer's "data" or throws {@link Fail}. */
	interface Api {
		Object call(Req r) throws Exception;
	}

	/** A refusal: answered with status 1 and the text as error_message. */
	static class Fail extends RuntimeException {
		Fail(String message) {
			super(message);
		}
	}

	/** An uploaded file part. */
	static class Part {
		String name, filename, type;
		byte[] bytes;
	}

	final Map<String, Api> routes = new HashMap<String, Api>();
	final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	final Map<String, String> fileTypes = new ConcurrentHashMap<String, String>();
	final Store store;
	private HttpServer http;
	private ExecutorService pool;
	private String prefix;
	private int uploads;

	public ReplacementServer() {
		store = new Store(this);
		UserApi.register(this);
		CalendarApi.register(this);
		InfoApi.register(this);
	}

	/** Starts listening on this machine's loopback interface; port 0 takes a free port. */
	public ReplacementServer start(int port) throws IOException {
		InetAddress lo = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(lo, port), 0);
		http.createContext("/", this::serve);
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "replacement-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.start();
		prefix = "http://" + lo.getHostName() + ":" + http.getAddress().getPort() + "/";
		store.loaded();
		return this;
	}

	public void stop() {
		if (http != null) http.stop(0);
		if (pool != null) pool.shutdownNow();
	}

	/** The value for Constant.URL_PREFIX: "http://localhost:PORT/", endpoints follow it ("user/profile"). */
	public String urlPrefix() {
		return prefix;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** An absolute URL on this server for a path like "files/up1.png". */
	String url(String path) {
		return prefix + path;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		ReplacementServer s = new ReplacementServer().start(port);
		System.out.println("replacement server at " + s.urlPrefix());
		Thread.currentThread().join();
	}

	// ---- HTTP -------------------------------------------------------------------------------

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			if (path.startsWith("files/")) {
				String name = path.substring(6);
				byte[] b = files.get(name);
				if (b == null) send(ex, 404, "text/plain", "no such file".getBytes());
				else send(ex, 200, fileTypes.get(name), b);
			} else if (path.startsWith("art/")) {
				send(ex, 200, "image/png", art(path.substring(4).replace(".png", "")));
			} else if (path.startsWith("qr/")) {
				String key = path.substring(3).replace(".png", "");
				send(ex, 200, "image/png", qr(url(key.charAt(0) + "/" + key.substring(1))));
			} else if (path.matches("[cuen]/\\d+")) {
				String html;
				synchronized (store) {
					html = store.page(path.charAt(0), Integer.parseInt(path.substring(2)));
				}
				send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
						(html == null ? "not found" : html).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=utf-8", answer(path, ex).toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The answer envelope: status, server_time, then data (success) or error_message (refusal). */
	private JSONObject answer(String path, HttpExchange ex) throws Exception {
		JSONObject out = new JSONObject();
		Api api = routes.get(path);
		try {
			if (api == null) throw new Fail("接口不存在: " + path);
			Req r = new Req(this, ex);
			Object data;
			synchronized (store) {
				r.me = store.userByToken(r.token);
				data = api.call(r);
			}
			out.put("status", 0);
			out.put("server_time", System.currentTimeMillis() / 1000);
			out.put("data", data == null ? JSONObject.NULL : data);
		} catch (Fail f) {
			out.put("status", 1);
			out.put("server_time", System.currentTimeMillis() / 1000);
			out.put("error_message", f.getMessage());
		}
		return out;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** Keeps an uploaded file and returns the URL that serves it. */
	String saveUpload(Part p) {
		boolean jpeg = p.bytes.length > 1 && (p.bytes[0] & 0xff) == 0xff && (p.bytes[1] & 0xff) == 0xd8;
		String name;
		synchronized (this) {
			name = "up" + (++uploads) + (jpeg ? ".jpg" : ".png");
		}
		files.put(name, p.bytes);
		fileTypes.put(name, jpeg ? "image/jpeg" : "image/png");
		return url("files/" + name);
	}

	/** A stand-in package for the app-version answer's URL: a zip naming the version. */
	void putPackage(String name, String version) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(bo)) {
			z.putNextEntry(new ZipEntry("version.txt"));
			z.write(version.getBytes(StandardCharsets.UTF_8));
			z.closeEntry();
		}
		files.put(name, bo.toByteArray());
		fileTypes.put(name, "application/vnd.android.package-archive");
	}

	/** A real QR code of the link, as PNG. */
	static byte[] qr(String link) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 300, 300);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
		return png(img);
	}

	/** A placeholder picture for the data file's art: one solid colour, "RRGGBB-WxH". */
	static byte[] art(String spec) throws Exception {
		String[] a = spec.split("[-x]");
		int w = a.length > 2 ? Integer.parseInt(a[1]) : 160, h = a.length > 2 ? Integer.parseInt(a[2]) : 160;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = Integer.parseInt(a[0], 16);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, rgb);
		return png(img);
	}

	private static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bo);
		return bo.toByteArray();
	}

	// ---- requests ---------------------------------------------------------------------------

	/** One request: parameters from the query, a urlencoded body or multipart fields alike. */
	static class Req {
		final ReplacementServer server;
		final String method;
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final List<Part> files = new ArrayList<Part>();
		final String token;
		Store.User me;

		Req(ReplacementServer server, HttpExchange ex) throws IOException {
			this.server = server;
			method = ex.getRequestMethod().toUpperCase();
			form(ex.getRequestURI().getRawQuery());
			byte[] body;
			try (InputStream in = ex.getRequestBody()) {
				body = in.readAllBytes();
			}
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/")) {
				Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
				if (m.find()) multipart(body, m.group(1));
			} else if (body.length > 0) {
				form(new String(body, StandardCharsets.UTF_8));
			}
			String t = p("token");
			if (t == null) t = ex.getRequestHeaders().getFirst("token");
			token = t;
		}

		private void form(String s) {
			if (s == null || s.isEmpty()) return;
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
				params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}

		private void multipart(byte[] body, String boundary) {
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
				start += 2;
				int next = indexOf(body, delim, start);
				if (next < 0) break;
				int hdr = indexOf(body, crlf2, start);
				if (hdr < 0 || hdr > next) break;
				String headers = new String(body, start, hdr - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, hdr + 4, Math.max(hdr + 4, next - 2));
				String name = attr(headers, "(?<![a-z])name"), filename = attr(headers, "filename");
				if (filename != null) {
					Part p = new Part();
					p.name = name;
					p.filename = filename;
					p.bytes = content;
					files.add(p);
				} else if (name != null) {
					params.put(name, new String(content, StandardCharsets.UTF_8));
				}
				pos = next;
			}
		}

		private static String attr(String headers, String key) {
			Matcher m = Pattern.compile("(?i)" + key + "=\"([^\"]*)\"").matcher(headers);
			return m.find() ? m.group(1) : null;
		}

		private static int indexOf(byte[] a, byte[] b, int from) {
			outer: for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
				for (int j = 0; j < b.length; j++)
					if (a[i + j] != b[j]) continue outer;
				return i;
			}
			return -1;
		}

		/** A parameter, or null when missing, empty or the text "null" (all mean "not given"). */
		String p(String k) {
			String v = params.get(k);
			return v == null || v.trim().isEmpty() || v.equals("null") ? null : v.trim();
		}

		String s(String k, String def) {
			String v = p(k);
			return v == null ? def : v;
		}

		int i(String k, int def) {
			try {
				String v = p(k);
				return v == null ? def : (int) Double.parseDouble(v);
			} catch (NumberFormatException e) {
				return def;
			}
		}

		boolean has(String k) {
			return params.containsKey(k);
		}

		/** The caller, or a refusal when no valid token came. */
		Store.User need() {
			if (me == null) throw new Fail("请先登录");
			return me;
		}

		/** The first file part with that name, or (name null) the first file part whatever its name. */
		Part file(String name) {
			for (Part f : files)
				if (name == null || name.equals(f.name)) return f;
			return null;
		}

		/** Items [offset, offset+limit) of a stable order. */
		<T> List<T> page(List<T> all) {
			int off = Math.max(0, i("offset", 0)), lim = i("limit", 20);
			if (lim <= 0) lim = 20;
			if (off >= all.size()) return new ArrayList<T>();
			return new ArrayList<T>(all.subList(off, Math.min(all.size(), off + lim)));
		}
	}
}
