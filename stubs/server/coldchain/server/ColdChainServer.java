// Stand-in for the cold-chain SOAP 1.1 web service (ColdChainService.asmx) the app talks to.
// JDK only (com.sun.net.httpserver + javax.xml DOM); data from stubs/server/coldchain-data.xml.
// Run: java stubs/server/coldchain/server/ColdChainServer.java 8080 [data.xml]
package coldchain.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ColdChainServer {
	static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String NS = "http://tempuri.org/";
	static final int PAGE_SIZE = 20;
	static final String OFFLINE = "掉线";

	/** Thrown for requests the service rejects with a soap:Client fault. */
	static class ClientFault extends Exception {
		private static final long serialVersionUID = 1L;

		ClientFault(String message) {
			super(message);
		}
	}

	// This instance's own copy of the data: the parsed DOM, indexed by id.
	private final Map<String, Element> users = new HashMap<String, Element>();
	private final Map<String, Element> units = new HashMap<String, Element>();
	private final Map<String, Element> watches = new HashMap<String, Element>();
	private final Map<String, Element> warnings = new HashMap<String, Element>();
	private final List<Element> warningList = new ArrayList<Element>();
	private HttpServer server;

	public static ColdChainServer start(int port) throws IOException {
		return start(port, new File("stubs/server/coldchain-data.xml"));
	}

	public static ColdChainServer start(int port, File data) throws IOException {
		final ColdChainServer s = new ColdChainServer();
		s.load(data);
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.server.createContext("/", ex -> s.handle(ex));
		s.server.start();
		return s;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/ColdChainService.asmx";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		ColdChainServer s = args.length > 1 ? start(port, new File(args[1])) : start(port);
		System.out.println(s.url());
	}

	private void load(File data) throws IOException {
		Element root;
		try {
			root = parse(new java.io.FileInputStream(data)).getDocumentElement();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Bad data file " + data + ": " + e.getMessage(), e);
		}
		index(root, "user", "userno", users);
		index(root, "unit", "id", units);
		index(root, "watch", "id", watches);
		index(root, "warning", "id", warnings);
		NodeList list = root.getElementsByTagName("warning");
		for (int i = 0; i < list.getLength(); i++) warningList.add((Element) list.item(i));
	}

	private static void index(Element root, String tag, String key, Map<String, Element> map) {
		NodeList list = root.getElementsByTagName(tag);
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			map.put(e.getAttribute(key), e);
		}
	}

	private static Document parse(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		try {
			return f.newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String body;
		try {
			if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) throw new ClientFault("Only SOAP 1.1 POST requests are served");
			Document doc;
			try {
				doc = parse(ex.getRequestBody());
			} catch (Exception e) {
				throw new ClientFault("Malformed request: " + e.getMessage());
			}
			Element env = doc.getDocumentElement();
			Element soapBody = isSoap(env, "Envelope") ? firstElement(env, "Body") : null;
			if (soapBody == null || !isSoap(soapBody, "Body")) throw new ClientFault("No SOAP 1.1 envelope with a Body");
			Element call = firstElement(soapBody, null);
			if (call == null) throw new ClientFault("Empty SOAP Body");
			Map<String, String> p = new HashMap<String, String>();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) p.put(n.getLocalName(), n.getTextContent());
			}
			String method = call.getLocalName();
			String result = dispatch(method, p);
			body = "<" + method + "Response xmlns=\"" + NS + "\"><" + method + "Result>" + esc(result)
					+ "</" + method + "Result></" + method + "Response>";
		} catch (ClientFault e) {
			status = 500;
			body = fault("soap:Client", e.getMessage());
		} catch (RuntimeException e) {
			status = 500;
			body = fault("soap:Server", String.valueOf(e));
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP
				+ "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String fault(String code, String message) {
		return "<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + esc(message)
				+ "</faultstring></soap:Fault>";
	}

	private String dispatch(String method, Map<String, String> p) throws ClientFault {
		switch (method) {
		case "equLogin": return login(param(p, "Userno"), param(p, "Password"));
		case "unitDownLoadV2": return childUnits(param(p, "Unitrid"), page(p), false);
		case "watchUnitDownLoadV2": return childUnits(param(p, "Unitrid"), page(p), true);
		case "numsDownLoadV2": return nums(param(p, "Unitrid"));
		case "watchDownLoad": return watchList(param(p, "Unitrid"), page(p));
		case "nowatchDownLoadV2": return nowatchList(param(p, "Unitrid"), page(p));
		case "treatWatch": return treat(p);
		case "watchDataDownLoad": return readings(param(p, "Watchid"), param(p, "Endtime"));
		default: throw new ClientFault("Unknown method: " + method);
		}
	}

	private String login(String userno, String password) {
		Element u = users.get(userno);
		if (u == null || !u.getAttribute("password").equals(password)) return "0";
		Element unit = units.get(u.getAttribute("unit"));
		return "<root>" + tag("personid", u.getAttribute("personid")) + tag("username", u.getAttribute("username"))
				+ tag("unitrid", u.getAttribute("unit")) + tag("unitname", unit == null ? "" : unit.getAttribute("name"))
				+ "</root>";
	}

	/** Child units of unitrid; with warnOnly, only those whose subtree holds open warnings. */
	private String childUnits(String unitrid, int page, boolean warnOnly) {
		List<String> rows = new ArrayList<String>();
		Element unit = units.get(unitrid);
		if (unit != null) {
			for (Element c : children(unit, "unit")) {
				int all = c.getElementsByTagName("watch").getLength();
				int n = warnOnly ? openWarnings(c).size() : offline(c);
				if (warnOnly && n == 0) continue;
				rows.add("<unit>" + tag("unitrid", c.getAttribute("id")) + tag("unitname", c.getAttribute("name"))
						+ tag("ununum", "" + n) + tag("sumununum", "" + all) + "</unit>");
			}
		}
		return page(rows, page, "<root>", "</root>");
	}

	private String nums(String unitrid) {
		Element unit = units.get(unitrid);
		int offline = unit == null ? 0 : offline(unit);
		int open = unit == null ? 0 : openWarnings(unit).size();
		return "<root>" + tag("ununum", "" + offline) + tag("dealnum", "" + open) + "</root>";
	}

	private String watchList(String unitrid, int page) {
		List<String> rows = new ArrayList<String>();
		Element unit = units.get(unitrid);
		if (unit != null) {
			for (Element w : children(unit, "watch")) {
				Element last = null;
				for (Element r : children(w, "reading")) {
					if (last == null || r.getAttribute("time").compareTo(last.getAttribute("time")) > 0) last = r;
				}
				rows.add("<watch>" + tag("watchid", w.getAttribute("id")) + tag("equname", w.getAttribute("equname"))
						+ tag("storagename", w.getAttribute("storagename")) + tag("watchname", w.getAttribute("watchname"))
						+ tag("data", last == null ? "" : last.getAttribute("data"))
						+ tag("tempelower", w.getAttribute("lower")) + tag("tempeupper", w.getAttribute("upper"))
						+ tag("perunit", w.getAttribute("perunit"))
						+ tag("time", last == null ? "" : last.getAttribute("time")) + tag("state", w.getAttribute("state"))
						+ tag("ifstoppower", w.getAttribute("ifstoppower"))
						+ tag("purifuseable", w.getAttribute("purifuseable")) + "</watch>");
			}
		}
		return page(rows, page, "<root><watchs>", "</watchs></root>");
	}

	private String nowatchList(String unitrid, int page) {
		List<String> rows = new ArrayList<String>();
		Element unit = units.get(unitrid);
		if (unit != null) {
			for (Element a : openWarnings(unit)) {
				Element w = watches.get(a.getAttribute("watch"));
				Element u = (Element) w.getParentNode();
				StringBuilder sb = new StringBuilder("<nowatch>");
				sb.append(tag("watchid", w.getAttribute("id"))).append(tag("unitname", u.getAttribute("name")));
				sb.append(tag("equname", w.getAttribute("equname"))).append(tag("storagename", w.getAttribute("storagename")));
				sb.append(tag("watchname", w.getAttribute("watchname"))).append(tag("tempelower", w.getAttribute("lower")));
				sb.append(tag("tempeupper", w.getAttribute("upper"))).append(tag("perunit", w.getAttribute("perunit")));
				for (String f : new String[] { "firsttime", "warntime", "mondata", "proname", "warntype", "notestate",
						"warnperson", "smscontent" }) {
					sb.append(tag(f, a.getAttribute(f)));
				}
				sb.append(tag("warndataid", a.getAttribute("id"))).append(tag("tag", a.getAttribute("tag")));
				rows.add(sb.append("</nowatch>").toString());
			}
		}
		return page(rows, page, "<root>", "</root>");
	}

	private String treat(Map<String, String> p) {
		Element a = warnings.get(param(p, "Warndataid"));
		if (a == null || a.hasAttribute("handled")) return "0";
		a.setAttribute("handled", "1");
		a.setAttribute("treatdate", param(p, "Treatdate"));
		a.setAttribute("warncause", param(p, "Warncause"));
		a.setAttribute("treatstep", param(p, "Treatstep"));
		a.setAttribute("treatuser", param(p, "Userid"));
		return "1";
	}

	private String readings(String watchid, String endtime) {
		Element w = watches.get(watchid);
		if (w == null) return "";
		List<Element> list = new ArrayList<Element>();
		for (Element r : children(w, "reading")) {
			if (r.getAttribute("time").compareTo(endtime) <= 0) list.add(r);
		}
		Collections.sort(list, Comparator.comparing((Element r) -> r.getAttribute("time")));
		StringBuilder sb = new StringBuilder();
		for (Element r : list) {
			sb.append("<watchdata>").append(tag("time", r.getAttribute("time")))
					.append(tag("data", r.getAttribute("data"))).append("</watchdata>");
		}
		return list.isEmpty() ? "" : "<root>" + sb + "</root>";
	}

	/** Watch points in the unit's subtree whose state is offline. */
	private static int offline(Element unit) {
		int n = 0;
		NodeList list = unit.getElementsByTagName("watch");
		for (int i = 0; i < list.getLength(); i++) {
			if (OFFLINE.equals(((Element) list.item(i)).getAttribute("state"))) n++;
		}
		return n;
	}

	/** Unhandled warnings on watch points in the unit's subtree, in data-file order. */
	private List<Element> openWarnings(Element unit) {
		List<Element> open = new ArrayList<Element>();
		for (Element a : warningList) {
			if (a.hasAttribute("handled")) continue;
			for (Node n = watches.get(a.getAttribute("watch")); n != null; n = n.getParentNode()) {
				if (n == unit) {
					open.add(a);
					break;
				}
			}
		}
		return open;
	}

	private static String page(List<String> rows, int from, String head, String tail) {
		if (from >= rows.size()) return "";
		StringBuilder sb = new StringBuilder(head);
		for (String row : rows.subList(from, Math.min(from + PAGE_SIZE, rows.size()))) sb.append(row);
		return sb.append(tail).toString();
	}

	private static int page(Map<String, String> p) throws ClientFault {
		String s = param(p, "Page").trim();
		try {
			return s.isEmpty() ? 0 : Math.max(0, Integer.parseInt(s));
		} catch (NumberFormatException e) {
			throw new ClientFault("Page is not a number: " + s);
		}
	}

	private static String param(Map<String, String> p, String name) {
		String v = p.get(name);
		return v == null ? "" : v;
	}

	private static boolean isSoap(Element e, String localName) {
		return SOAP.equals(e.getNamespaceURI()) && localName.equals(e.getLocalName());
	}

	private static Element firstElement(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) return (Element) n;
		}
		return null;
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getLocalName())) list.add((Element) n);
		}
		return list;
	}

	private static String tag(String name, String value) {
		return "<" + name + ">" + esc(value) + "</" + name + ">";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}
}
