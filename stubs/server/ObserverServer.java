/*
 * A small working replacement for the operator's server, which can't be had here. It answers the
 * app's XML requests over HTTP on localhost from the data in data.xml beside it (accounts, agents,
 * terminals, providers, result codes, payments and cash collections), computing each answer for
 * the account that signs the request. Commands change the terminals in memory; terminal requests
 * (log, process list, Z-report) are recorded and printed. JDK only.
 *
 * Start: java stubs/server/ObserverServer.java [port] [data file]   (defaults 8089, stubs/server/data.xml)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * One instance serves all requests. answer is synchronized because the data document, the stored
 * payment queries and the recorded list are shared, and commands change the data in place. Each
 * request therefore sees the changes made by those before it, until the server is restarted.
 */
public class ObserverServer {

    /**
     * Result codes: 150 when no account matches the auth element; 151 when a terminal is not the
     * account's or a command names none; 152 when a balance target agent is outside the account's
     * tree; 202 for an unknown action, an unknown payment query or any exception, which turns the
     * whole answer into this code.
     */
    static final int RESULT_WRONG_AUTH = 150;
    static final int RESULT_NO_TERMINAL = 151;
    static final int RESULT_NO_AGENT = 152;
    static final int RESULT_BAD_REQUEST = 202;
    /**
     * Parses the request's period bounds and formats every time sent back. xxx writes the offset
     * with a colon and never Z, so UTC shows as +00:00.
     */
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

    /**
     * Root of the data file; find and children scan only its direct children.
     */
    private final Element data;
    private final HttpServer http;
    /**
     * Payment lists computed by a first getPayments are kept under their query id until a second
     * getPayments fetches and removes them, so each id answers once.
     */
    private final Map<Long, List<Element>> queries = new HashMap<>();
    /**
     * Query id counter; incrementAndGet makes the first id 101.
     */
    private final AtomicLong quids = new AtomicLong(100);
    /** The terminal requests received, one line each, as printed to the log. */
    public final List<String> recorded = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        // Port 0 works too, since the bound port is printed from the server's address.
        ObserverServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                args.length > 1 ? args[1] : "stubs/server/data.xml");
        System.out.println("ObserverServer listening on http://localhost:" + s.http.getAddress().getPort() + "/xml");
    }

    public static ObserverServer start(int port, String dataFile) throws Exception {
        return new ObserverServer(port, dataFile);
    }

    private ObserverServer(int port, String dataFile) throws Exception {
        data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dataFile)).getDocumentElement();
        // Binds to the loopback address only, with the system's default backlog. The context on /
        // answers every path, not only /xml.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        // Every answer goes out with HTTP status 200. A failure shows only in the response's
        // result attribute, and its stack trace goes to standard error.
        byte[] body = ex.getRequestBody().readAllBytes();
        String answer;
        try {
            answer = answer(body);
        } catch (Exception e) {
            e.printStackTrace();
            answer = "<response result=\"" + RESULT_BAD_REQUEST + "\"/>";
        }
        byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The whole answer to one request: each action element of each group, in order. */
    synchronized String answer(byte[] body) throws Exception {
        // A request holds an auth element, an optional client element and groups of actions. For
        // example, a group terminals holding getTerminals gives <response
        // result="0"><terminals><getTerminals result="0">, then one row per terminal and the
        // closing tags.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
        Element request = doc.getDocumentElement();
        Element auth = child(request, "auth");
        Element client = child(request, "client");
        Element account = null;
        // The login must match exactly, and the sign must equal the account's password attribute
        // ignoring case. With several matches the last one is used; a missing auth element gives
        // 150.
        for (Element a : children(data, "account"))
            if (auth != null && a.getAttribute("login").equals(auth.getAttribute("login"))
                    && a.getAttribute("password").equalsIgnoreCase(auth.getAttribute("sign")))
                account = a;
        if (account == null)
            return "<response result=\"" + RESULT_WRONG_AUTH + "\"/>";
        // The session's zone comes from client@timezone; with no client element, the empty string
        // falls back to UTC.
        Session s = new Session(account, zone(client == null ? "" : client.getAttribute("timezone")));
        StringBuilder sb = new StringBuilder();
        // Group tags are echoed as they come, and every child element of a group is handled as one
        // action, in order. A failing action aborts the whole request into 202 through handle.
        for (Element group : children(request, null)) {
            if (group.getTagName().equals("client") || group.getTagName().equals("auth")) continue;
            sb.append('<').append(group.getTagName()).append('>');
            for (Element action : children(group, null))
                s.action(action, sb);
            sb.append("</").append(group.getTagName()).append('>');
        }
        // The response's own result stays 0 unless a terminal command named no terminal of the
        // account.
        return "<response result=\"" + s.result + "\">" + sb + "</response>";
    }

    /** "GMT+03:00" as sent in client@timezone; anything else is UTC. */
    static ZoneOffset zone(String tz) {
        try {
            // For example, GMT+05:00 becomes +05:00. An empty or malformed value makes
            // ZoneOffset.of throw and gives UTC.
            return ZoneOffset.of(tz.replace("GMT", ""));
        } catch (Exception e) {
            return ZoneOffset.UTC;
        }
    }

    /** One request of one account. */
    private class Session {
        final Element account;
        final ZoneOffset zone;
        final List<String> agents = new ArrayList<>();
        int result = 0;

        Session(Element account, ZoneOffset zone) {
            this.account = account;
            this.zone = zone;
            // Collects the account's agent and all agents below it, breadth first: the list grows
            // while the index walks it, and the contains check keeps out duplicates and loops. For
            // example, own agent A, B with parent A and C with parent B give [A, B, C].
            agents.add(account.getAttribute("agent"));
            for (int i = 0; i < agents.size(); i++)
                for (Element a : children(data, "agent"))
                    if (a.getAttribute("parent").equals(agents.get(i)) && !agents.contains(a.getAttribute("id")))
                        agents.add(a.getAttribute("id"));
        }

        String time(long minutesAgo) {
            // Data times are minutes before now. For example, 90 with zone +03:00 gives the moment
            // an hour and a half ago, written in +03:00.
            return OffsetDateTime.ofInstant(Instant.now().minusSeconds(minutesAgo * 60), zone).format(ISO);
        }

        /** The account's terminals, or the target terminal alone; null when the target is not its. */
        List<Element> terminals(Element action) {
            // Computed for every action but used only by the terminal actions and commands. With
            // no target and no terminals, it is an empty list, not null.
            List<Element> res = new ArrayList<>();
            String target = text(action, "target-terminal");
            for (Element t : children(data, "terminal"))
                if (agents.contains(t.getAttribute("agent")) && (target == null || target.equals(t.getAttribute("id"))))
                    res.add(t);
            return target != null && res.isEmpty() ? null : res;
        }

        void action(Element action, StringBuilder sb) throws Exception {
            String name = action.getTagName();
            StringBuilder rows = new StringBuilder();
            int code = 0;
            String extra = "";
            List<Element> trms = terminals(action);
            switch (name) {
                case "getBalance": {
                    String target = text(action, "target-agent");
                    // No target means the account's own agent. A target outside the account's
                    // tree, or an agent element that is absent, gives 152.
                    Element agent = target == null ? find("agent", account.getAttribute("agent")) : agents.contains(target) ? find("agent", target) : null;
                    if (agent == null) code = RESULT_NO_AGENT;
                    else rows.append("<balance>").append(agent.getAttribute("balance")).append("</balance><overdraft>")
                            .append(agent.getAttribute("overdraft")).append("</overdraft><agent-id>").append(agent.getAttribute("id")).append("</agent-id>");
                    break;
                }
                case "getPersonInfo":
                    rows.append("<person").append(attrs("agent", account.getAttribute("agent"), "enabled", "true", "id", account.getAttribute("person"),
                            "login", account.getAttribute("login"), "name", account.getAttribute("name"))).append('>');
                    // Roles are comma-separated numbers; role 3 becomes right_id 10003. An empty
                    // roles attribute splits to one empty string, whose parse fails and turns the
                    // request into 202.
                    for (String role : account.getAttribute("roles").split(","))
                        rows.append("<role right_id=\"").append(10000 + Integer.parseInt(role)).append("\">").append(role).append("</role>");
                    rows.append("</person>");
                    break;
                case "getAgentInfo": {
                    // find returns null for a missing agent, and the next line then throws, giving
                    // 202.
                    Element agent = find("agent", account.getAttribute("agent"));
                    rows.append("<agent").append(attrs("id", agent.getAttribute("id"), "name", agent.getAttribute("name"))).append("/>");
                    break;
                }
                case "getAgents":
                    // Lists the account's own agent too; its parent is taken from the data even if
                    // that parent is outside the tree.
                    for (String id : agents) {
                        Element a = find("agent", id);
                        rows.append("<row").append(attrs("agt_id", id, "agt_distributor_id", a.getAttribute("parent"), "agt_name", a.getAttribute("name"))).append("/>");
                    }
                    break;
                case "getResultCodes":
                    for (Element r : children(data, "result"))
                        rows.append("<row").append(attrs("err_id", r.getAttribute("id"), "err_text", r.getAttribute("text"))).append("/>");
                    break;
                case "getProviders":
                    for (Element p : children(data, "provider"))
                        rows.append("<row").append(attrs("prv-id", p.getAttribute("id"), "short-name", p.getAttribute("name"))).append("/>");
                    break;
                case "getTerminalsStatus":
                case "getTerminals":
                case "getTerminalInfo":
                case "getTerminalsSettings":
                case "getTerminalsStatisticalData":
                case "getTerminalsCash":
                    if (trms == null) code = RESULT_NO_TERMINAL;
                    else for (Element t : trms) terminal(name, t, rows);
                    break;
                case "getPayments":
                    // Payments are fetched in two steps. Without a quid, the matching payments are
                    // stored under a new id and only status 1 with that id is sent; a second
                    // request with that quid gets status 3 and the rows. An unknown quid gives 202
                    // for this action only, while a non-numeric one throws and fails the whole
                    // request.
                    if (!action.getAttribute("quid").isEmpty()) {
                        List<Element> found = queries.remove(Long.valueOf(action.getAttribute("quid")));
                        if (found == null) code = RESULT_BAD_REQUEST;
                        else {
                            extra = attrs("status", "3", "quid", action.getAttribute("quid"));
                            for (Element p : found) payment(p, rows);
                        }
                    } else {
                        long quid = quids.incrementAndGet();
                        queries.put(quid, payments(action));
                        extra = attrs("status", "1", "quid", String.valueOf(quid));
                    }
                    break;
                case "getCashouts":
                    cashouts(action, rows);
                    break;
                case "restartClientSoftware":
                case "rebootTerminal":
                case "disableTerminal":
                case "requestZReport":
                case "requestProcessList":
                case "requestLog":
                    // Commands need an explicit target terminal. Without one, trms holds all the
                    // account's terminals, so the text check is needed. Only this case also sets
                    // the response's overall result.
                    if (trms == null || text(action, "target-terminal") == null) {
                        code = RESULT_NO_TERMINAL;
                        result = code;
                    } else command(name, action, trms.get(0));
                    break;
                // An unknown action gives 202 in its own element while the other actions still
                // run.
                default:
                    code = RESULT_BAD_REQUEST;
            }
            // Without rows, the action is written as an empty element carrying only its result and
            // extra attributes.
            sb.append('<').append(name).append(attrs("result", String.valueOf(code))).append(extra);
            if (rows.length() == 0) sb.append("/>");
            else sb.append('>').append(rows).append("</").append(name).append('>');
        }

        /**
         * Writes one row per terminal in the shape each action expects. getTerminalsCash reaches
         * the default branch, the only other action passed here.
         */
        void terminal(String action, Element t, StringBuilder rows) {
            String id = t.getAttribute("id"), agent = t.getAttribute("agent");
            switch (action) {
                case "getTerminalsStatus":
                    rows.append("<row").append(attrs("trmId", id, "agtId", agent,
                            "lastActivityTime", time(Long.parseLong(t.getAttribute("activity"))),
                            "lastPaymentTime", time(Long.parseLong(t.getAttribute("payment"))),
                            "machineStatus", t.getAttribute("machineStatus"), "noteErrorId", t.getAttribute("noteError"),
                            "printerErrorId", t.getAttribute("printerError"), "signalLevel", t.getAttribute("signal"),
                            "simSerial", t.getAttribute("simSerial"), "simProviderBalance", t.getAttribute("simBalance"),
                            "wdtDoorAlarmCount", "0", "wdtDoorOpenCount", "0", "wdtEvent", "0", "wdtEventText", "",
                            "CardReaderStatus", t.getAttribute("cardReader"))).append("/>");
                    break;
                case "getTerminals":
                    rows.append("<row").append(attrs("trm_id", id, "agt_id", agent, "ttp_id", t.getAttribute("type"),
                            "trm_display", t.getAttribute("display"), "address", t.getAttribute("address"),
                            "trm_info", t.getAttribute("info"), "union_code", t.getAttribute("union"))).append("/>");
                    break;
                case "getTerminalInfo":
                    rows.append("<terminal").append(attrs("id", id, "agent", agent, "agent-name", find("agent", agent).getAttribute("name"),
                            "address", t.getAttribute("address"), "info", t.getAttribute("info"), "phone", t.getAttribute("phone"),
                            "receipt-address", t.getAttribute("address"), "region_id", t.getAttribute("region"),
                            "region_name", t.getAttribute("regionName"), "type", t.getAttribute("type"), "configuration", "1")).append("/>");
                    break;
                case "getTerminalsSettings":
                    // Every attribute of the terminal's settings child is copied into the row. A
                    // terminal without that child makes attrs throw, and the request answers 202;
                    // the same holds for stat below.
                    rows.append("<row").append(attrs("trmId", id, "agtId", agent, "lastPaymentTime", time(Long.parseLong(t.getAttribute("payment")))))
                            .append(attrs(child(t, "settings"))).append("/>");
                    break;
                case "getTerminalsStatisticalData":
                    rows.append("<row").append(attrs("trmId", id, "agtId", agent)).append(attrs(child(t, "stat"))).append("/>");
                    break;
                default:
                    rows.append("<terminal").append(attrs("id", id, "agent", agent)).append('>');
                    // A terminal with no cash child gives an empty terminal element, since
                    // children of null is empty.
                    for (Element c : children(child(t, "cash"), "currency")) currency(c, rows);
                    rows.append("</terminal>");
            }
        }

        /** The account's payments within the request's period and filters. */
        List<Element> payments(Element action) {
            // Both bounds are required, and a missing date makes the parse throw. A payment counts
            // when its time lies in the period, both ends included, its terminal belongs to the
            // account's agents, and each filter present equals its value exactly.
            Instant from = OffsetDateTime.parse(text(action, "date-from"), ISO).toInstant();
            Instant to = OffsetDateTime.parse(text(action, "date-to"), ISO).toInstant();
            List<Element> res = new ArrayList<>();
            for (Element p : children(data, "payment")) {
                Instant at = Instant.now().minusSeconds(Long.parseLong(p.getAttribute("minutes")) * 60);
                if (at.isBefore(from) || at.isAfter(to) || !agents.contains(find("terminal", p.getAttribute("terminal")).getAttribute("agent"))
                        || !matches(action, "terminal", p.getAttribute("terminal")) || !matches(action, "account-number", p.getAttribute("account"))
                        || !matches(action, "provider", p.getAttribute("provider")) || !matches(action, "trm-txn-id", p.getAttribute("txn")))
                    continue;
                res.add(p);
            }
            return res;
        }

        void payment(Element p, StringBuilder rows) {
            // All four dates of a row are the same time. An empty error becomes 0, an empty
            // toAgent becomes the terminal's agent, and both currencies are written as 643. The
            // payment's terminal and provider must exist in the data, or the request fails with
            // 202.
            String t = time(Long.parseLong(p.getAttribute("minutes")));
            Element trm = find("terminal", p.getAttribute("terminal"));
            rows.append("<row").append(attrs("id", p.getAttribute("id"), "trm-id", p.getAttribute("terminal"), "txn-type", p.getAttribute("type"),
                    "status", p.getAttribute("status"), "error-code", p.getAttribute("error").isEmpty() ? "0" : p.getAttribute("error"),
                    "from-account", "", "from-agt-id", trm.getAttribute("agent"), "from-amount", p.getAttribute("amount"), "from-curr", "643",
                    "from-prv-id", "-1", "to-account", p.getAttribute("account"),
                    "to-agt-id", p.getAttribute("toAgent").isEmpty() ? trm.getAttribute("agent") : p.getAttribute("toAgent"),
                    "to-amount", p.getAttribute("toAmount"), "to-curr", "643", "to-prv-id", p.getAttribute("provider"),
                    "to-prv-short-name", find("provider", p.getAttribute("provider")).getAttribute("name"), "operator-id", account.getAttribute("person"),
                    "pay-id", p.getAttribute("txn"), "receipt-id", p.getAttribute("txn"), "serial", "", "uid", p.getAttribute("id"), "cancel-uid", "0",
                    "comment", p.getAttribute("comment"), "txn-date", t, "booking-date", t, "payment-date", t, "receipt-date", t)).append("/>");
        }

        void cashouts(Element action, StringBuilder rows) {
            Instant from = OffsetDateTime.parse(text(action, "date-from"), ISO).toInstant();
            Instant to = OffsetDateTime.parse(text(action, "date-to"), ISO).toInstant();
            // Same period and ownership rules as payments, but the terminal filter element is
            // named terminal-id here.
            for (Element c : children(data, "cashout")) {
                Instant at = Instant.now().minusSeconds(Long.parseLong(c.getAttribute("minutes")) * 60);
                if (at.isBefore(from) || at.isAfter(to) || !agents.contains(find("terminal", c.getAttribute("terminal")).getAttribute("agent"))
                        || !matches(action, "terminal-id", c.getAttribute("terminal")))
                    continue;
                rows.append("<cashout").append(attrs("id", c.getAttribute("id"), "date", time(Long.parseLong(c.getAttribute("minutes"))),
                        "status", c.getAttribute("status"), "terminal", c.getAttribute("terminal"))).append('>');
                for (Element cur : children(c, "currency")) currency(cur, rows);
                rows.append("</cashout>");
            }
        }

        void command(String name, Element action, Element t) {
            String id = t.getAttribute("id");
            switch (name) {
                case "restartClientSoftware":
                case "rebootTerminal":
                    // The terminal comes back at once and signals.
                    t.setAttribute("activity", "0");
                    break;
                case "disableTerminal": {
                    // Disabled terminals show the "stopped: interface settings" bit.
                    StringBuilder ms = new StringBuilder(t.getAttribute("machineStatus"));
                    // Sets the second character; for example, 0000 becomes 0100. A status shorter
                    // than two characters throws, and the request answers 202.
                    ms.setCharAt(1, '1');
                    t.setAttribute("machineStatus", ms.toString());
                    break;
                }
                default:
                    // A missing e-mail element is written as null, and id and the period are added
                    // only when present. For example, requestLog for terminal 7 with no e-mail, id
                    // or period gives requestLog terminal=7 e-mail=null.
                    String line = name + " terminal=" + id + " e-mail=" + text(action, "e-mail")
                            + (text(action, "id") != null ? " id=" + text(action, "id") : "")
                            + (text(action, "date-from") != null ? " from=" + text(action, "date-from") + " to=" + text(action, "date-to") : "");
                    recorded.add(line);
                    System.out.println("ObserverServer: " + line);
                    // Returns early so the status line below is printed only for the commands that
                    // change the terminal.
                    return;
            }
            System.out.println("ObserverServer: " + name + " terminal=" + id + " machineStatus=" + t.getAttribute("machineStatus"));
        }
    }

    /** A currency with its notes and coins by nominal; sums are computed from the nominals. */
    static void currency(Element c, StringBuilder sb) {
        // For example, notes 100 × 3 and 50 × 1 with no coins give notes count 4 sum 350.00, coins
        // count 0 sum 0.00 and currency sum 350.00. setScale(2) has no rounding mode, so a value
        // with more than two decimals throws and the request answers 202.
        StringBuilder inner = new StringBuilder();
        BigDecimal total = BigDecimal.ZERO;
        for (String kind : new String[] { "note", "coin" }) {
            BigDecimal sum = BigDecimal.ZERO;
            int count = 0;
            StringBuilder nominals = new StringBuilder();
            for (Element n : children(c, kind)) {
                int k = Integer.parseInt(n.getAttribute("count"));
                count += k;
                sum = sum.add(new BigDecimal(n.getAttribute("value")).multiply(BigDecimal.valueOf(k)));
                nominals.append("<nominal").append(attrs("value", n.getAttribute("value"), "count", String.valueOf(k))).append("/>");
            }
            total = total.add(sum);
            inner.append('<').append(kind).append('s').append(attrs("count", String.valueOf(count), "sum", sum.setScale(2).toPlainString()))
                    .append('>').append(nominals).append("</").append(kind).append("s>");
        }
        sb.append("<currency").append(attrs("id", c.getAttribute("id"), "sum", total.setScale(2).toPlainString())).append('>')
                .append(inner).append("</currency>");
    }

    static boolean matches(Element action, String filter, String value) {
        // A filter the action leaves out accepts any value.
        String f = text(action, filter);
        return f == null || f.equals(value);
    }

    Element find(String tag, String id) {
        // Linear scan of the data root's direct children; the first element with that id wins, and
        // the result is null when none does.
        for (Element e : children(data, tag))
            if (e.getAttribute("id").equals(id)) return e;
        return null;
    }

    static List<Element> children(Element parent, String tag) {
        List<Element> res = new ArrayList<>();
        // Direct children only, with text nodes skipped; a null parent gives an empty list, and a
        // null tag takes every element.
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag)))
                res.add((Element) n);
        return res;
    }

    static Element child(Element parent, String tag) {
        List<Element> c = children(parent, tag);
        return c.isEmpty() ? null : c.get(0);
    }

    static String text(Element parent, String tag) {
        Element c = child(parent, tag);
        // Trimmed text of the first such child: an empty string for an empty element, and null
        // when there is none.
        return c == null ? null : c.getTextContent().trim();
    }

    static String attrs(String... nameValues) {
        StringBuilder sb = new StringBuilder();
        // Takes name and value pairs, and an odd count throws. Values are escaped while names are
        // written as given; a null value throws in escape.
        for (int i = 0; i < nameValues.length; i += 2)
            sb.append(' ').append(nameValues[i]).append("=\"").append(escape(nameValues[i + 1])).append('"');
        return sb.toString();
    }

    static String attrs(Element e) {
        StringBuilder sb = new StringBuilder();
        NamedNodeMap m = e.getAttributes();
        for (int i = 0; i < m.getLength(); i++)
            sb.append(attrs(m.item(i).getNodeName(), m.item(i).getNodeValue()));
        return sb.toString();
    }

    /**
     * & is replaced first so the entities added next are not escaped again. Single quotes stay, as
     * every attribute is written in double quotes.
     */
    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
