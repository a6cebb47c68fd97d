/*
 * Stand-in for the maker's upload server (http://www.mediaupload.example/sketcheffect/), which can't be had.
 * A small HTTP server on 127.0.0.1: a POST to /sketcheffect/abc.aspx stores each multipart file part under
 * its file name in a folder; a GET of publishFacebook.php or publishFacebookPaid.php answers a plain page
 * naming the imglink picture (posting to Facebook is a sign-in service and is not rebuilt).
 * The emulator reaches it as an HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 * Usage: java UploadServer <port> <folder>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class UploadServer {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Upload server on 127.0.0.1:" + args[0] + ", storing in " + args[1]);
	}

	public static HttpServer start(int port, File folder) throws IOException {
		folder.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/sketcheffect/abc.aspx", ex -> upload(ex, folder));
		server.createContext("/sketcheffect/publishFacebook.php", UploadServer::publish);
		server.createContext("/sketcheffect/publishFacebookPaid.php", UploadServer::publish);
		server.start();
		return server;
	}

	static void upload(HttpExchange ex, File folder) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			answer(ex, 405, "POST only");
			return;
		}
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int at = type.indexOf("boundary=");
		if (!type.startsWith("multipart/form-data") || at < 0) {
			answer(ex, 400, "multipart/form-data expected");
			return;
		}
		byte[] body = ex.getRequestBody().readAllBytes();
		byte[] delimiter = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		StringBuilder stored = new StringBuilder();
		int part = indexOf(body, delimiter, 0);
		while (part >= 0) {
			int start = part + delimiter.length;
			int next = indexOf(body, delimiter, start);
			if (next < 0)
				break;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headersEnd > 0 && headersEnd < next) {
				String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
				String field = parameter(headers, "name=\"");
				String fileName = parameter(headers, "filename=\"");
				if (fileName != null && !fileName.isEmpty()) {
					// content ends with the CRLF before the next delimiter; keep only the name's last part
					byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
					String name = new File(fileName.replace('\\', '/')).getName();
					Files.write(new File(folder, name).toPath(), content);
					stored.append("Stored ").append(field).append('=').append(name).append(" (").append(content.length).append(" bytes)\n");
				}
			}
			part = next;
		}
		answer(ex, 200, stored.length() > 0 ? stored.toString() : "No file part\n");
	}

	static void publish(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String link = query == null ? null : parameter(query + "&", "imglink=");
		answer(ex, 200, "<html><body>Sketch Effect: publish page for picture " + link + "</body></html>\n");
	}

	static String parameter(String text, String key) {
		int at = text.indexOf(key);
		if (at < 0)
			return null;
		int from = at + key.length();
		char end = key.endsWith("\"") ? '"' : '&';
		int to = text.indexOf(end, from);
		return to < 0 ? text.substring(from) : text.substring(from, to);
	}

	static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (data[i + j] != what[j])
					continue outer;
			return i;
		}
		return -1;
	}


	static void answer(HttpExchange ex, int status, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", text.startsWith("<html>") ? "text/html" : "text/plain");
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}
}
