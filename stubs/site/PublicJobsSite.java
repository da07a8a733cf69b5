// Stand-in for the public jobs site: serves the list and detail pages that PublicJobsDriver reads,
// computed from the postings in postings.tsv beside this file. The driver reaches it through the
// JVM's proxy settings (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT).
package site;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PublicJobsSite {

	/** Usage: PublicJobsSite PORT */
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("public jobs site on 127.0.0.1:" + args[0]);
	}

	/**
	 * Starts the site on 127.0.0.1 and the given port, 0 for a free one. A posting is a line of
	 * postings.tsv: pk, serviceId, stype01, title, agency, registration date, closing date, rank,
	 * related link, attachment file names split by '|', text.
	 */
	public static HttpServer start(int port) throws IOException {
		List<String[]> postings = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get("stubs/site/postings.tsv"), StandardCharsets.UTF_8))
			postings.add(line.split("\t", -1));

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/employ/employ_list.asp", exchange -> send(exchange, list(postings, query(exchange))));
		server.createContext("/employ/employ_view.asp", exchange -> send(exchange, detail(postings, query(exchange))));
		server.start();
		return server;
	}

	/* Items without '=' (the driver writes empty ones between "&&") are skipped. */
	private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String item : (raw == null ? "" : raw).split("&")) {
			int eq = item.indexOf('=');
			if (eq > 0)
				query.put(item.substring(0, eq), URLDecoder.decode(item.substring(eq + 1), "EUC-KR"));
		}
		return query;
	}

	/* sPeriod 1: all, 2: registered in the last three months, 3: from sDate to eDate (empty: open). */
	private static String list(List<String[]> postings, Map<String, String> query) {
		String kind = query.getOrDefault("stype01", "");
		String from = "";
		String to = "";
		if ("2".equals(query.get("sPeriod")))
			from = LocalDate.now().minusMonths(3).toString();
		else if ("3".equals(query.get("sPeriod"))) {
			from = query.getOrDefault("sDate", "");
			to = query.getOrDefault("eDate", "");
		}

		List<String[]> found = new ArrayList<String[]>();
		for (String[] posting : postings)
			if (posting[1].equals(query.get("serviceId")) && (kind.isEmpty() || posting[2].equals(kind))
					&& posting[5].compareTo(from) >= 0 && (to.isEmpty() || posting[5].compareTo(to) <= 0)
					&& posting[3].contains(query.getOrDefault("SearchTEXT", "")))
				found.add(posting);

		int page = Integer.parseInt(query.get("page"));
		String html = "<html><head><title>채용목록</title></head><body><div id=\"naraTable\"><p>전체 <code>"
				+ found.size() + "</code>건, <code>" + page + "</code>쪽</p><table>"
				+ "<tr><th>번호</th><th>제목</th><th>기관명</th><th>등록일</th><th>마감일</th></tr>";
		for (int i = (page - 1) * 10; i < Math.min(found.size(), page * 10); i++) {
			String[] posting = found.get(i);
			html += "<tr><td>" + (i + 1) + "</td><td><a href=\"/employ/employ_view.asp?modeType=read&amp;pk="
					+ posting[0] + "&amp;page=" + page + "\">" + posting[3] + "</a></td><td>" + posting[4]
					+ "</td><td>" + posting[5] + "</td><td>" + posting[6] + "</td></tr>";
		}
		return html + "</table></div></body></html>";
	}

	/*
	 * Attachment file names go into their links with ASCII letters, digits and '.' as they are, other
	 * chars below 0x100 as %XX and the rest as %XXXX. Unknown pk: null.
	 */
	private static String detail(List<String[]> postings, Map<String, String> query) {
		for (String[] posting : postings) {
			if (!posting[0].equals(query.get("pk")))
				continue;
			String files = "";
			for (String name : posting[9].split("\\|")) {
				if (name.isEmpty())
					continue;
				files += "<a href=\"/employ/employ_down.asp?pk=" + posting[0] + "&amp;file=";
				for (char ch : name.toCharArray())
					files += (ch < 0x80 && (Character.isLetterOrDigit(ch) || ch == '.')) ? String.valueOf(ch)
							: String.format(ch < 0x100 ? "%%%02X" : "%%%04X", (int) ch);
				files += "\">" + name + "</a> ";
			}
			return "<html><head><title>" + posting[3] + "</title></head><body><table><thead><tr><td>"
					+ posting[3] + "</td></tr><tr><td headers=\"t01\">" + posting[4] + "</td><td headers=\"t02\">"
					+ posting[5] + "</td><td headers=\"t03\">" + posting[6] + "</td><td headers=\"t05\">" + files
					+ "</td><td headers=\"t06\"><a href=\"" + posting[8] + "\">" + posting[8]
					+ "</a></td><td headers=\"t07\">" + posting[7] + "</td></tr></thead><tbody><tr><td>"
					+ posting[10] + "</td></tr></tbody></table></body></html>";
		}
		return null;
	}

	private static void send(HttpExchange exchange, String html) throws IOException {
		if (html == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			byte[] body = html.getBytes("EUC-KR");
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=euc-kr");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}
}
