// Stand-in for the building-automation supervisor's web server. The real server commands other
// machines, so this is a plain stand-in: it serves the CGI paths the LaJout applet calls, the images
// and icons, the JNLP page and the jar. Every reply is computed from the request and from the state
// folder (device values, layouts, images, schedule file); the commands received go to commands.log.
// Usage: java stubs/StubServer.java <port> <stateDir> [jarFile]   (binds 127.0.0.1; port 0 = any)
import com.sun.net.httpserver.*;
import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.stream.*;

/**
 * Runs a loopback HTTP server that first copies any missing seed files from the data folder beside
 * the source into the state folder, then passes each request to handle, which parses the query,
 * logs the request and calls route under the class lock, so handlers that rewrite state files
 * never overlap. route picks a handler by path and often by the first body line; a null result
 * becomes 404 and an exception becomes 500. Device replies read values.txt through st, and r5
 * packs the bits through reg as hex registers. r6 and command match devices against params files,
 * and ON or OFF commands rewrite the ON flag.
 */
public class StubServer {
    static final Charset B = StandardCharsets.ISO_8859_1, U = StandardCharsets.UTF_8; // B keeps bytes as they came
    static Path stubs, state, images, jar;
    static int port;

    public static void main(String[] a) throws Exception {
        if (a.length < 2) { System.err.println("usage: java stubs/StubServer.java <port> <stateDir> [jarFile]"); System.exit(2); }
        stubs = Path.of(System.getProperty("jdk.launcher.sourcefile", "stubs/StubServer.java")).toAbsolutePath().getParent();
        state = Path.of(a[1]).toAbsolutePath(); images = state.resolve("images");
        jar = a.length > 2 ? Path.of(a[2]).toAbsolutePath() : null;
        Files.createDirectories(state);
        if (!Files.exists(images)) {
            Files.createDirectories(images);
            try (Stream<Path> s = Files.list(stubs.resolve("data/images"))) {
                for (Path f : s.collect(Collectors.toList())) Files.copy(f, images.resolve(f.getFileName()));
            }
        }
        for (String f : List.of("values.txt", "syssc.prn"))
            if (!Files.exists(state.resolve(f))) Files.copy(stubs.resolve("data/" + f), state.resolve(f));
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), Integer.parseInt(a[0])), 0);
        s.createContext("/", StubServer::handle);
        s.setExecutor(Executors.newCachedThreadPool());
        s.start();
        port = s.getAddress().getPort();
        System.out.println("StubServer listening on 127.0.0.1:" + port + " state " + state);
    }

    static void handle(HttpExchange x) {
        try {
            String m = x.getRequestMethod(), p = x.getRequestURI().getPath();
            String body = new String(x.getRequestBody().readAllBytes(), B);
            Map<String, String> q = new LinkedHashMap<>();
            if (x.getRequestURI().getRawQuery() != null)
                for (String kv : x.getRequestURI().getRawQuery().split("&")) {
                    int e = kv.indexOf('=');
                    if (e > 0) q.put(URLDecoder.decode(kv.substring(0, e), U), URLDecoder.decode(kv.substring(e + 1), U));
                }
            System.err.println(m + " " + x.getRequestURI() + (body.isEmpty() ? "" : " | " + cut(body)));
            byte[] r;
            int code = 200;
            try {
                synchronized (StubServer.class) { r = route(x, m, p, body, q); }
            } catch (Exception e) {
                System.err.println("  failed: " + e);
                r = ("ERROR " + e + "\n").getBytes(B); code = 500;
            }
            if (r == null) {
                System.err.println("  UNKNOWN request, answered 404: " + m + " " + x.getRequestURI() + " body: " + cut(body));
                r = "404 Not Found\n".getBytes(B); code = 404;
                x.getResponseHeaders().set("Content-Type", "text/plain");
            }
            if (m.equals("HEAD")) { x.getResponseHeaders().set("Content-Length", "" + r.length); x.sendResponseHeaders(code, -1); }
            else {
                x.sendResponseHeaders(code, r.length == 0 ? -1 : r.length);
                x.getResponseBody().write(r);
            }
        } catch (Exception e) {
            System.err.println("  connection error: " + e);
        } finally {
            x.close();
        }
    }

    static String cut(String s) {
        s = new String(s.getBytes(B), U).replace("\r", "\\r").replace("\n", "\\n");
        return s.length() > 200 ? s.substring(0, 200) + "..." : s;
    }

    static byte[] route(HttpExchange x, String m, String p, String body, Map<String, String> q) throws IOException {
        List<String> L = body.lines().collect(Collectors.toList());
        String first = L.isEmpty() ? "" : L.get(0), r = null;
        x.getResponseHeaders().set("Content-Type", "text/plain");
        switch (p) {
            case "/cgi-bin/runtime.cgi":
                if (m.equals("GET") && q.containsKey("FSMON")) r = fsm();
                else if (m.equals("GET") && "2".equals(q.get("pg"))) r = alarms(q.get("UID"));
                else if (m.equals("POST") && first.startsWith("DEVLST=")) r = r5(first);
                else if (m.equals("POST") && first.startsWith("NDVC=")) r = r6(first);
                break;
            case "/cgi-bin/devalarm.cgi": r = alarms(q.get("UID")); break;
            case "/cgi-bin/getlang.cgi": return lang(first);
            case "/cgi-bin/sched_load.cgi": if (first.trim().equals("syssc.prn")) r = read("syssc.prn"); break;
            case "/cgi-bin/sched_print.cgi": r = print(L); break;
            case "/cgi-bin/sched_utils.cgi":
                if (first.equals("ACTION=1") && L.size() > 1 && L.get(1).trim().equals("syssc.prn")) r = read("syssc.prn");
                else if (first.equals("ACTION=2")) r = print(L.subList(1, L.size()));
                break;
            case "/cgi-bin/lo_images_dir.cgi": r = imageList(); break;
            case "/cgi-bin/lo_load.cgi": r = load(L); break;
            case "/cgi-bin/lo_save.cgi": r = save(L); break;
            case "/cgi-bin/lo_images_up.cgi": r = upload(L); break;
            case "/cgi-bin/lo_images_del.cgi": r = delete(L); break;
            case "/cgi-bin/lo_utils.cgi": {
                List<String> R = L.isEmpty() ? L : L.subList(1, L.size());
                switch (first) {
                    case "ACTION=1": r = load(R); break;
                    case "ACTION=2": r = save(R); break;
                    case "ACTION=3": r = imageList(); break;
                    case "ACTION=4": r = upload(R); break;
                    case "ACTION=5": r = delete(R); break;
                }
                break;
            }
            case "/cgi-bin/cmd_send.cgi": r = commands(L); break;
            case "/cgi-bin/aux_send.cgi": {
                log("AUX " + first.replaceFirst("^AUX=", ""));
                r = first.matches("AUX=[01]\\|[01]") ? "OK\n" : "ERROR\n";
                break;
            }
            case "/lajout.jnlp": x.getResponseHeaders().set("Content-Type", "application/x-java-jnlp-file"); return jnlp(q);
            case "/lajout.jar": return jar == null ? null : file(x, jar);
            default:
                if (p.startsWith("/Datashow/Layout/images/")) return file(x, safe(images, p.substring(24)));
                if (!p.startsWith("/cgi-bin/")) return file(x, safe(stubs.resolve("www"), p.substring(1)));
        }
        return r == null ? null : r.getBytes(B);
    }

    // ---- files ----
    static Path safe(Path dir, String rel) {
        Path f = dir.resolve(rel).normalize();
        return f.startsWith(dir) ? f : null;
    }

    static byte[] file(HttpExchange x, Path f) throws IOException {
        if (f == null || !Files.isRegularFile(f)) return null;
        String n = f.getFileName().toString().toLowerCase(), t = "application/octet-stream";
        if (n.endsWith(".gif")) t = "image/gif";
        else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) t = "image/jpeg";
        else if (n.endsWith(".png")) t = "image/png";
        else if (n.endsWith(".html")) t = "text/html";
        else if (n.endsWith(".jar")) t = "application/java-archive";
        x.getResponseHeaders().set("Content-Type", t);
        x.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
                Files.getLastModifiedTime(f).toInstant().atZone(ZoneOffset.UTC)));
        return Files.readAllBytes(f);
    }

    static String read(String name) throws IOException {
        Path f = state.resolve(name);
        return Files.exists(f) ? new String(Files.readAllBytes(f), B) : "";
    }

    static void log(String line) throws IOException {
        Files.writeString(state.resolve("commands.log"), line + "\n", B, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    static List<String> tok(String s) { // like StringTokenizer(s,"|"): empty fields are skipped
        List<String> l = new ArrayList<>();
        if (s != null) for (String t : s.split("\\|")) if (!t.isEmpty()) l.add(t);
        return l;
    }

    static List<String> csv(String s) {
        List<String> l = new ArrayList<>();
        if (s != null) for (String t : s.split(",")) if (!t.trim().isEmpty()) l.add(t.trim());
        return l;
    }

    // ---- data set: applet parameters and device state ----
    static Map<String, String> params(String model) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        for (String l : Files.readAllLines(stubs.resolve("data/params-" + model + ".txt"), U)) {
            int e = l.indexOf('=');
            if (!l.startsWith("#") && e > 0) m.put(l.substring(0, e).trim(), l.substring(e + 1));
        }
        return m;
    }

    static int dev(Map<String, String> P, String key, String id) { // device index whose key-n equals id, or -1
        for (int n = 0; P.containsKey("UIDDISP-" + n); n++) if (id.trim().equals(P.get(key + "-" + n))) return n;
        return -1;
    }

    // values.txt line: <uid> AN=4.5,-18.2 ON=1 IN=0,5 OUT=0,1 NOLINK=0 ALARM=text|start;text|start
    static Map<String, String> st(String uid) throws IOException {
        if (uid == null) return null;
        for (String l : Files.readAllLines(state.resolve("values.txt"), B)) {
            l = l.trim();
            if (l.isEmpty() || l.startsWith("#")) continue;
            int a = l.indexOf(" ALARM=");
            String[] t = (a < 0 ? l : l.substring(0, a)).trim().split("\\s+");
            if (!t[0].equals(uid.trim())) continue;
            Map<String, String> m = new HashMap<>();
            m.put("ALARM", a < 0 ? "" : l.substring(a + 7).trim());
            for (int i = 1; i < t.length; i++) {
                int e = t[i].indexOf('=');
                if (e > 0) m.put(t[i].substring(0, e), t[i].substring(e + 1));
            }
            return m;
        }
        return null;
    }

    static boolean is(Map<String, String> m, String k) { return "1".equals(m.get(k)); }

    static void setOn(String uid, boolean on) throws IOException {
        Path f = state.resolve("values.txt");
        List<String> ls = new ArrayList<>(Files.readAllLines(f, B));
        for (int i = 0; i < ls.size(); i++) {
            String l = ls.get(i);
            if (!l.trim().startsWith(uid + " ")) continue;
            ls.set(i, l.contains(" ON=") ? l.replaceFirst(" ON=\\S*", " ON=" + (on ? 1 : 0)) : l.replaceFirst(uid, uid + " ON=" + (on ? 1 : 0)));
        }
        Files.write(f, ls, B);
    }

    static String reg(Collection<Integer> bits) { // 128-bit register as 32 hex digits, bit 0 in the last digit
        BigInteger z = BigInteger.ZERO;
        for (int b : bits) z = z.setBit(b);
        String h = z.toString(16);
        return "0".repeat(Math.max(0, 32 - h.length())) + h;
    }

    static List<Integer> bits(String s) { return csv(s).stream().map(Integer::parseInt).collect(Collectors.toList()); }

    // ---- existing calls ----
    static String fsm() throws IOException { return "1".equals(read("fsm").trim()) ? "1\n" : "0\n"; }

    static String alarms(String uid) throws IOException {
        Map<String, String> m = st(uid);
        StringBuilder r = new StringBuilder();
        if (m != null) for (String a : m.get("ALARM").split(";")) if (!a.trim().isEmpty()) r.append(a.trim()).append('\n');
        return r.toString();
    }

    static String r5(String line) throws IOException { // DEVLST=0|uid|uid...
        StringBuilder r = new StringBuilder();
        List<String> t = tok(line.substring(7));
        for (String uid : t.subList(Math.min(1, t.size()), t.size())) {
            Map<String, String> m = st(uid);
            if (m == null) { r.append("-123\n"); continue; }
            List<String> o = new ArrayList<>(csv(m.get("AN")));
            o.add(reg(is(m, "ON") ? List.of(0) : List.of()));
            o.add(reg(bits(m.get("IN"))));
            o.add(reg(bits(m.get("OUT"))));
            List<Integer> al = new ArrayList<>();
            if (!m.get("ALARM").isEmpty()) al.add(0);
            if (is(m, "NOLINK")) al.add(127);
            o.add(reg(al));
            r.append(String.join("|", o)).append('\n');
        }
        return r.toString();
    }

    static String r6(String line) throws IOException { // NDVC=n&DEV_0=1|adr|an_idx..|dig_bit..|in_bit..&DEV_1=...
        Map<String, String> P = params("500");
        StringBuilder r = new StringBuilder();
        for (String g : line.split("&")) {
            if (!g.startsWith("DEV_")) continue;
            List<String> t = tok(g.substring(g.indexOf('=') + 1));
            int n = t.size() < 2 ? -1 : dev(P, "ADRDISP", t.get(1));
            Map<String, String> m = n < 0 ? null : st(P.get("UIDDISP-" + n));
            if (m == null) { r.append("-123\n"); continue; }
            List<String> ids = tok(P.get("AN-IDS-" + n)), an = csv(m.get("AN")), in = csv(m.get("IN")), out = csv(m.get("OUT"));
            int na = ids.size(), nd = tok(P.get("DIG-VALS-OE-" + n)).size() / 2, ni = tok(P.get("DIG-VALS-I-" + n)).size();
            if (t.size() != 2 + na + nd + ni) { r.append("ERROR\n"); continue; }
            // on/off field: "1" for a device that is on, as in the notes' example (the applet reads values then)
            List<String> o = new ArrayList<>(List.of(t.get(1), is(m, "ON") ? "1" : "0", is(m, "NOLINK") ? "1" : "0"));
            for (int i = 0; i < na; i++) {
                int k = ids.indexOf(t.get(2 + i));
                o.add(k >= 0 && k < an.size() ? an.get(k) : "0");
            }
            for (int i = 0; i < nd; i++) o.add(out.contains(t.get(2 + na + i)) ? "1" : "0");
            for (int i = 0; i < ni; i++) o.add(in.contains(t.get(2 + na + nd + i)) ? "1" : "0");
            o.add(m.get("ALARM").isEmpty() ? "0" : "1");
            r.append(String.join("|", o)).append('\n');
        }
        return r.toString();
    }

    static byte[] lang(String line) throws IOException { // LANGTEXT=en|applet-layout|KEY|KEY|...|
        Map<String, String> tr = new HashMap<>();
        for (String l : Files.readAllLines(stubs.resolve("data/lang.txt"), U)) {
            int e = l.indexOf('=');
            if (e > 0) tr.put(l.substring(0, e), l.substring(e + 1));
        }
        StringBuilder r = new StringBuilder();
        String[] t = line.split("\\|");
        for (int i = 2; i < t.length; i++) r.append(tr.getOrDefault(t[i], t[i])).append('\n');
        return r.toString().getBytes(U);
    }

    static String imageList() throws IOException {
        try (Stream<Path> s = Files.list(images)) {
            return s.filter(Files::isRegularFile).map(f -> f.getFileName() + "\n").sorted().collect(Collectors.joining());
        }
    }

    // ---- new calls ----
    static String context(List<String> L) {
        return !L.isEmpty() && L.get(0).matches("CONTEXT=\\d+") ? "layout-" + L.get(0).substring(8) + ".txt" : null;
    }

    static String load(List<String> L) throws IOException {
        String f = context(L);
        return f == null ? null : read(f);
    }

    static String save(List<String> L) throws IOException {
        String f = context(L);
        if (f == null) return "ERROR\n";
        Files.write(state.resolve(f), L.subList(1, L.size()), B);
        return "OK\n";
    }

    static boolean badName(String n) { return n.isEmpty() || n.contains("/") || n.contains("\\") || n.equals(".") || n.equals(".."); }

    static String upload(List<String> L) throws IOException { // NAME=..  SIZE=..  base64 lines
        if (L.size() < 2 || !L.get(0).startsWith("NAME=") || !L.get(1).matches("SIZE=\\d+")) return "ERROR\n";
        String n = L.get(0).substring(5);
        if (badName(n)) return "ERROR\n";
        if (n.length() > 32) return "TOOLONG\n";
        byte[] d;
        try { d = Base64.getMimeDecoder().decode(String.join("", L.subList(2, L.size()))); }
        catch (IllegalArgumentException e) { return "ERROR\n"; }
        if (d.length != Long.parseLong(L.get(1).substring(5))) return "ERROR\n";
        Path f = images.resolve(n);
        long used = 0, quota = Files.exists(state.resolve("quota")) ? Long.parseLong(read("quota").trim()) : 2000000;
        try (Stream<Path> s = Files.list(images)) {
            for (Path o : s.collect(Collectors.toList())) if (!o.equals(f) && Files.isRegularFile(o)) used += Files.size(o);
        }
        if (used + d.length > quota) return "NOSPACE\n";
        try { Files.write(f, d); } catch (IOException e) { System.err.println("  upload: " + e); return "DISKFULL\n"; }
        return "OK\n";
    }

    static String delete(List<String> L) throws IOException {
        if (L.isEmpty() || !L.get(0).startsWith("NAME=")) return "ERROR\n";
        String n = L.get(0).substring(5);
        if (badName(n) || !Files.isRegularFile(images.resolve(n))) return "ERROR\n";
        Files.delete(images.resolve(n));
        return "OK\n";
    }

    static String print(List<String> L) throws IOException {
        String e = L.isEmpty() ? "" : L.get(0);
        log("PRINT " + e);
        for (String l : read("syssc.prn").lines().collect(Collectors.toList()))
            if (l.startsWith("GIORN") && l.contains("="))
                for (String s : l.substring(l.indexOf('=') + 1).split(","))
                    if (s.split("/").length >= 2 && s.equals(e)) return "OK\n";
        return "ERROR\n";
    }

    // 3000: CMD=realuid|cmd|rx|dv  SP=realuid|sp_index|rx|dv|value
    // 500:  CMD=adr|cmd|id_500|show_lcd  SP=adr|sp_index|value
    // The model is told by the device: a UIDDISP of the 3000 data set, else an ADRDISP of the 500 one.
    static String commands(List<String> L) throws IOException {
        Map<String, String> p3 = params("3000"), p5 = params("500");
        StringBuilder r = new StringBuilder();
        for (String l : L) {
            log(l.replaceFirst("=", " "));
            r.append(command(l, p3, p5)).append('\n');
        }
        return r.toString();
    }

    static String command(String l, Map<String, String> p3, Map<String, String> p5) throws IOException {
        boolean sp = l.startsWith("SP=");
        if (!sp && !l.startsWith("CMD=")) return "ERR";
        String[] f = l.substring(l.indexOf('=') + 1).split("\\|", -1);
        for (String s : f) if (s.trim().isEmpty()) return "ERR";
        if (f.length != (sp ? 5 : 4) && !(sp && f.length == 3)) return "ERR";
        int n = dev(p3, "UIDDISP", f[0]);
        boolean m3 = n >= 0;
        Map<String, String> P = m3 ? p3 : p5;
        if (!m3) n = dev(p5, "ADRDISP", f[0]);
        if (n < 0) return "UNR";
        if (sp && f.length != (m3 ? 5 : 3)) return "ERR";
        String uid = P.get("UIDDISP-" + n);
        Map<String, String> m = st(uid);
        if (m == null || is(m, "NOLINK")) return "UNR";
        if (sp) {
            try { Double.parseDouble(f[f.length - 1]); } catch (NumberFormatException e) { return "ERR"; }
            List<String> v = tok(P.get("SP-VALS-" + n));
            for (int i = 1; i < v.size(); i += m3 ? 4 : 2) if (v.get(i).equals(f[1])) return "OK";
            return "UNK";
        }
        for (String k : tok(P.get("CMDDISP-" + n))) {
            List<String> c = tok(P.get("CMD-" + k));
            boolean ok = m3 ? c.size() > 2 && c.get(0).equals(f[1]) && c.get(1).equals(f[2]) && c.get(2).equals(f[3])
                            : c.size() > 2 && c.get(0).equals(f[1]) && c.get(2).equals(f[2]);
            if (ok) {
                if (f[1].equals("ON") || f[1].equals("OFF")) setOn(uid, f[1].equals("ON"));
                return "OK";
            }
        }
        return "UNK";
    }

    // ---- JNLP: the applet page for IcedTea-Web's javaws ----
    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static byte[] jnlp(Map<String, String> q) throws IOException {
        Map<String, String> P = params("500".equals(q.get("XWEB")) ? "500" : "3000");
        q.forEach((k, v) -> { if (!k.equals("XWEB")) P.put(k, v); });
        String qs = q.entrySet().stream().map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), U)).collect(Collectors.joining("&"));
        StringBuilder r = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        r.append("<jnlp spec=\"1.0+\" codebase=\"http://127.0.0.1:").append(port).append("/\" href=\"")
         .append(esc("lajout.jnlp" + (qs.isEmpty() ? "" : "?" + qs))).append("\">\n");
        r.append("<information><title>LaJout</title><vendor>LaJout stand-in server</vendor></information>\n");
        r.append("<security><all-permissions/></security>\n");
        r.append("<resources><j2se version=\"1.7+\"/><jar href=\"lajout.jar\" main=\"true\"/></resources>\n");
        r.append("<applet-desc main-class=\"LaJout\" name=\"LaJout\" width=\"300\" height=\"200\">\n");
        P.forEach((k, v) -> r.append("<param name=\"").append(esc(k)).append("\" value=\"").append(esc(v)).append("\"/>\n"));
        r.append("</applet-desc>\n</jnlp>\n");
        return r.toString().getBytes(U);
    }
}
