// Stand-in replacement for the app's web service (MobileService.ashx, the upload handlers and the
// file hosts). It is NOT the real server, which cannot be had: a small in-memory JDK HTTP server that
// does the work the app asks for, fed by stubs/seed.txt. Tests start it in-process with start();
// main() runs it on its own. Listens on port 80 of the address that the hosts setting
// (-Djdk.net.hosts.file=stubs/hosts) gives the app's hosts, and serves every host name the same.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    static final long DAY = 86400000L;
    static final String[] WORK_YEARS = {"不限", "1年以下", "1-3年", "3-5年", "5-10年", "10年以上", "应届毕业生"};
    // Same order as the arrays of ResumeEditIntentActivity (the app sends and reads indexes).
    static final String[] JOB_TYPES = {"不限", "全职", "兼职", "临时工", "合同工"};
    static final String[] SALARIES = {"面议", "500以下", "500-1000", "1000-2000", "2000-3000", "3000-5000",
            "5000-8000", "8000-10000", "10000-20000", "20000以上"};
    static final int[] FLAGS = {1, 2, 4, 8, 16};
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneId.systemDefault());
    static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());
    static final Object LOCK = new Object();

    private static HttpServer server;
    private static boolean started;

    // ---- in-memory data; every record is a map of string fields ----
    static final Map<String, String> settings = new HashMap<>();
    static final Map<String, String> cities = new HashMap<>(), posts = new HashMap<>(), companies = new HashMap<>();
    static final Map<String, Map<String, String>> jobs = new LinkedHashMap<>(), users = new LinkedHashMap<>();
    static final List<Map<String, String>> schools = new ArrayList<>(), letters = new ArrayList<>(),
            candidates = new ArrayList<>(), invitations = new ArrayList<>(), applications = new ArrayList<>(),
            collects = new ArrayList<>(), workex = new ArrayList<>(), trains = new ArrayList<>(),
            suggestions = new ArrayList<>(), avatarUploads = new ArrayList<>();
    static final Set<String> friends = new LinkedHashSet<>(); // "a>b", stored in both directions
    static final Map<String, byte[]> files = new HashMap<>();  // lower-case path without leading '/'
    static int seq = 5000;

    public static void main(String[] args) throws Exception {
        start();
        if (server == null) {
            System.err.println("Backend: port 80 is already in use; not started.");
            return;
        }
        System.out.println("Backend (stand-in web service) listening on " + server.getAddress());
        Thread.currentThread().join();
    }

    /** Starts the server once per JVM; returns silently when it already runs (here or in another class loader). */
    public static synchronized void start() {
        if (started) return;
        try {
            synchronized (LOCK) { load(Paths.get(System.getProperty("backend.seed", "stubs/seed.txt"))); }
            HttpServer s;
            try {
                // listen where the hosts setting (jdk.net.hosts.file) points the app's hosts
                s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.jobsite.example"), 80), 50);
            } catch (BindException e) {
                started = true; // another class loader of this JVM (or another process) already serves port 80
                return;
            }
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-http");
                t.setDaemon(true);
                return t;
            }));
            s.createContext("/", Backend::handle);
            // The dispatcher thread inherits the daemon flag from the thread that starts it.
            Thread starter = new Thread(s::start, "backend-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            started = true;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("Backend could not start: " + e, e);
        }
    }

    // ================= seed =================

    static void load(Path seed) throws IOException {
        if (!Files.isRegularFile(seed))
            throw new IOException("seed file not found: " + seed.toAbsolutePath() + " (set -Dbackend.seed)");
        long now = System.currentTimeMillis();
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\\|");
            Map<String, String> r = new LinkedHashMap<>();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                if (eq > 0) r.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
            }
            if (r.containsKey("days")) r.put("time", String.valueOf(now - Long.parseLong(r.get("days")) * DAY));
            if (r.containsKey("minutes")) r.put("time", String.valueOf(now - Long.parseLong(r.get("minutes")) * 60000L));
            switch (parts[0]) {
                case "setting": settings.putAll(r); break;
                case "city": cities.put(r.get("id"), r.get("name")); break;
                case "post": posts.put(r.get("id"), r.get("name")); break;
                case "company": companies.put(r.get("id"), r.get("name")); break;
                case "job": jobs.put(r.get("id"), r); break;
                case "school": schools.add(r); break;
                case "user":
                    r.put("pwd", md5(r.remove("password")));
                    users.put(r.get("id"), r);
                    break;
                case "friend": friends.add(r.get("a") + ">" + r.get("b")); friends.add(r.get("b") + ">" + r.get("a")); break;
                case "letter": letters.add(withId(r)); break;
                case "candidate": candidates.add(r); break;
                case "invitation": invitations.add(withId(r)); break;
                case "application": applications.add(withId(r)); break;
                case "collect": collects.add(withId(r)); break;
                case "workex": workex.add(withId(r)); break;
                case "train": trains.add(withId(r)); break;
                default: throw new IOException("unknown seed record type: " + parts[0]);
            }
        }
        int n = 1;
        for (Map<String, String> u : users.values()) {
            if (!g(u, "Photo").isEmpty()) files.put(("upload/personavatar/" + g(u, "Photo")).toLowerCase(Locale.ROOT), jpeg(n));
            if (!g(u, "VideoName").isEmpty()) files.put(("person/movie/" + g(u, "VideoName")).toLowerCase(Locale.ROOT), bytes(n, 24000));
            n++;
        }
        if (!g(settings, "ApkFile").isEmpty())
            files.put(("upload/apk/" + g(settings, "ApkFile")).toLowerCase(Locale.ROOT), bytes(99, 48 * 1024));
    }

    static Map<String, String> withId(Map<String, String> r) {
        if (g(r, "id").isEmpty()) r.put("id", next());
        return r;
    }

    static String next() { return String.valueOf(++seq); }

    static byte[] bytes(int seed, int len) {
        byte[] b = new byte[len];
        new java.util.Random(seed).nextBytes(b);
        return b;
    }

    /** A small real JPEG (so image decoders accept avatars); plain bytes if imaging is unavailable. */
    static byte[] jpeg(int seed) {
        try {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
            int rgb = new java.util.Random(seed).nextInt(0xffffff);
            for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, (x + y) % 12 < 6 ? rgb : 0xffffff);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (javax.imageio.ImageIO.write(img, "jpg", out)) return out.toByteArray();
        } catch (Throwable ignored) {
            // fall through
        }
        return bytes(seed, 800);
    }

    // ================= HTTP =================

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String lp = path.toLowerCase(Locale.ROOT);
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> q = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), q);
            String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (lp.endsWith("/mobileservice.ashx")) {
                if (!ctype.toLowerCase(Locale.ROOT).startsWith("multipart/")) form(new String(body, StandardCharsets.UTF_8), q);
                String reply;
                synchronized (LOCK) { reply = action(q); }
                send(ex, 200, "text/plain; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            } else if (lp.endsWith("/upfile.ashx") || lp.endsWith("/mobile_uploadhandler.ashx")) {
                Map<String, Part> parts = multipart(ctype, body);
                String reply;
                synchronized (LOCK) { reply = lp.endsWith("/upfile.ashx") ? uploadVideo(q, parts) : uploadAvatar(parts); }
                send(ex, 200, "text/plain; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] data;
                synchronized (LOCK) { data = files.get(lp.substring(1)); }
                if (data == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, fileType(lp), data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "error".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(data); }
    }

    static String fileType(String p) {
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".3gp")) return "video/3gpp";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** key=value&... ; each value URL-decoded once as UTF-8; names kept lower-case (matched ignoring case). */
    static void form(String s, Map<String, String> q) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(decode(k).trim().toLowerCase(Locale.ROOT), decode(v));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // malformed escape: keep as sent
        }
    }

    static final class Part {
        String name;
        byte[] data;
    }

    static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");

    static Map<String, Part> multipart(String ctype, byte[] body) {
        Map<String, Part> parts = new HashMap<>();
        int bi = ctype.toLowerCase(Locale.ROOT).indexOf("boundary=");
        if (bi < 0) return parts;
        String boundary = ctype.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int hdrEnd = indexOf(body, crlf2, start);
            if (hdrEnd < 0) break;
            int nextDelim = indexOf(body, delim, hdrEnd + 4);
            if (nextDelim < 0) break;
            String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
            Part p = new Part();
            Matcher m = NAME.matcher(headers);
            if (m.find()) p.name = m.group(1);
            int end = Math.max(hdrEnd + 4, nextDelim - 2); // drop the CRLF before the delimiter
            p.data = java.util.Arrays.copyOfRange(body, hdrEnd + 4, end);
            if (p.name != null) parts.put(p.name.toLowerCase(Locale.ROOT), p);
            pos = nextDelim;
        }
        return parts;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** POST /UpFile.ashx?UserID=id, part fileData: stores person/movie/<name>.3gp and replies the name. */
    static String uploadVideo(Map<String, String> q, Map<String, Part> parts) {
        Part f = parts.get("filedata");
        if (f == null || f.data.length == 0) return "0";
        String uid = p(q, "UserID").replaceAll("[^A-Za-z0-9]", "");
        String name = (uid.isEmpty() ? "v" : uid) + "_" + next() + ".3gp";
        files.put("person/movie/" + name.toLowerCase(Locale.ROOT), f.data);
        return name;
    }

    /** POST Mobile_UploadHandler.ashx, parts folder (login name) and fileData (JPEG); savephoto links it later. */
    static String uploadAvatar(Map<String, Part> parts) {
        Part f = parts.get("filedata");
        if (f == null || f.data.length == 0) return "0";
        Part folder = parts.get("folder");
        String name = "a" + next() + ".jpg";
        files.put("upload/personavatar/" + name, f.data);
        avatarUploads.add(rec("folder", folder == null ? "" : new String(folder.data, StandardCharsets.US_ASCII).trim(), "name", name));
        return "1";
    }

    // ================= actions =================

    static String action(Map<String, String> q) {
        String a = p(q, "action").trim().toLowerCase(Locale.ROOT);
        switch (a) {
            // ---- accounts ----
            case "logon": {
                Map<String, String> u = byLogin(p(q, "LogonName"));
                if (u == null || !g(u, "pwd").equalsIgnoreCase(p(q, "password").trim())) return "0";
                return obj("PersonId", g(u, "id"), "Photo", g(u, "Photo"), "UserName", g(u, "UserName"), "VideoName", g(u, "VideoName"));
            }
            case "register": {
                String name = p(q, "UserName").trim(), pw = p(q, "PassWord").trim().toLowerCase(Locale.ROOT);
                if (name.isEmpty() || pw.isEmpty()) return "0";
                if (byLogin(name) != null) return "2";
                String id = next();
                users.put(id, rec("id", id, "login", name, "pwd", pw, "UserName", name, "Birthday", "1990-1-1"));
                return "1";
            }
            case "updatepasswd": {
                Map<String, String> u = user(q, "UserId");
                String nw = p(q, "NewPassWord").trim().toLowerCase(Locale.ROOT);
                if (u == null || nw.isEmpty() || !g(u, "pwd").equalsIgnoreCase(p(q, "OldPassWord").trim())) return "0";
                u.put("pwd", nw);
                return "1";
            }
            case "suggestion":
                suggestions.add(rec("UserId", p(q, "UserId"), "Type", p(q, "Type"), "Content", p(q, "Content"), "time", now()));
                return "1";
            case "getversion":
                return obj("VersionCode", g(settings, "VersionCode"), "VersionName", g(settings, "VersionName"),
                        "Url", "http://www.jobsite.example/Upload/apk/" + g(settings, "ApkFile"));
            case "getperson": {
                Map<String, String> u = user(q, "userId");
                if (u == null) u = byLogin(p(q, "logonName"));
                return u == null ? "0" : person(u);
            }
            case "updatepersoninfo": {
                Map<String, String> u = user(q, "UserID");
                if (u == null) u = byLogin(p(q, "LogonName"));
                if (u == null) return "0";
                String[] map = {"UserName", "UserName", "Sex", "Sex", "Birthday", "Birthday", "Hometown", "Hometown",
                        "Liveadd", "LiveAddress", "ident", "Identifier", "nation", "Nation", "zm", "Polity"};
                for (int i = 0; i < map.length; i += 2) if (has(q, map[i])) u.put(map[i + 1], p(q, map[i]).trim());
                u.put("basic", "1");
                return "1";
            }
            case "updatepersoninfoname": return setField(q, "UserName", "UserName");
            case "updatepersoninfoqq": return setField(q, "qq", "QQ");
            case "updateemail": return setField(q, "email", "Email");
            case "updatepersoninfosex": return setField(q, "sex", "Sex");
            case "updatebirthday": return setField(q, "birthday", "Birthday");
            case "updateliveaddress": return setField(q, "LiveAddress", "LiveAddress");
            case "savephoto": {
                Map<String, String> u = user(q, "UserID");
                if (u == null) u = byLogin(p(q, "LogonName"));
                if (u == null) return "0";
                Map<String, String> up = null;
                // the app's StringBody sends the folder (login name) as ASCII: each other character as '?'
                String folder = new String(g(u, "login").getBytes(StandardCharsets.US_ASCII), StandardCharsets.US_ASCII);
                for (int i = avatarUploads.size() - 1; i >= 0 && up == null; i--)
                    if (g(avatarUploads.get(i), "folder").equalsIgnoreCase(folder)) up = avatarUploads.get(i);
                if (up == null) return "0";
                u.put("Photo", up.get("name"));
                return "1";
            }
            // ---- résumé ----
            case "getjobtarget": {
                Map<String, String> u = user(q, "UserId");
                if (u == null || !u.containsKey("PostType")) return "{}";
                String city = g(u, "PostAddress");
                return obj("PostTypeName", pick(JOB_TYPES, g(u, "PostType")), "Reward", pick(SALARIES, g(u, "PostReward")),
                        "PostName", g(posts, g(u, "PostId")), "Address", cities.getOrDefault(city, city),
                        "PostAddress", city, "PostId", g(u, "PostId"), "PostReward", g(u, "PostReward"), "PostType", g(u, "PostType"));
            }
            case "savejobtarget": {
                Map<String, String> u = user(q, "UserId");
                String t = p(q, "JobType").trim(), r = p(q, "Reward").trim();
                if (u == null || pick(JOB_TYPES, t).isEmpty() || pick(SALARIES, r).isEmpty()) return "0";
                u.put("PostType", t);
                u.put("PostReward", r);
                u.put("PostId", p(q, "JobId").trim());
                u.put("PostAddress", p(q, "City").trim());
                return "1";
            }
            case "getworkexbyuserid": {
                List<String> out = new ArrayList<>();
                for (Map<String, String> w : owned(workex, p(q, "UserId")))
                    out.add(obj("TimeBegin", g(w, "TimeBegin"), "TimeEnd", g(w, "TimeEnd"), "CompanyName", g(w, "CompanyName"),
                            "Id", g(w, "id"), "CompanyPost", g(w, "CompanyPost"), "Position", g(w, "Position"), "Description", g(w, "Description")));
                return arr(out);
            }
            case "insertorupdateworkex": {
                Map<String, String> w = record(workex, q, "UserId", "WId");
                if (w == null) return "0";
                w.put("CompanyName", p(q, "ComName").trim());
                w.put("CompanyPost", p(q, "ComPlace").trim());
                w.put("TimeBegin", ymd(p(q, "DateTimeBegin")));
                w.put("TimeEnd", ymd(p(q, "DateTimeEnd")));
                w.put("Position", p(q, "Site").trim());
                w.put("Description", p(q, "Descript").trim());
                return w.get("id");
            }
            case "getgraduateschool": {
                Map<String, String> u = user(q, "UserId");
                String sid = u == null ? "" : g(u, "SchoolId");
                if (sid.isEmpty()) return obj("SchoolId", "0", "SchoolName", "", "GraduateTime", "", "Specialty", "", "EduLevel", "");
                return obj("SchoolId", sid, "SchoolName", schoolName(sid), "GraduateTime", g(u, "GraduateTime"),
                        "Specialty", g(u, "Specialty"), "EduLevel", g(u, "EduLevel"));
            }
            case "updateeditex": {
                Map<String, String> u = user(q, "UserId");
                if (u == null) u = byLogin(p(q, "LogonName"));
                String sid = p(q, "SchoolID").trim();
                if (u == null || sid.isEmpty() || sid.equals("0")) return "0";
                u.put("SchoolId", sid);
                u.put("GraduateTime", ymd(p(q, "GraduateTime")));
                u.put("Specialty", p(q, "Spec").trim());
                u.put("EduLevel", p(q, "ZG").trim());
                return "1";
            }
            case "getschool": {
                List<String> out = new ArrayList<>();
                for (Map<String, String> s : schools)
                    if (g(s, "city").equals(p(q, "CityId").trim())) out.add(obj("SchoolId", g(s, "id"), "SchoolName", g(s, "name")));
                return arr(out);
            }
            case "geteduex": {
                List<String> out = new ArrayList<>();
                for (Map<String, String> t : owned(trains, p(q, "UserId")))
                    out.add(obj("TimeBegin", g(t, "TimeBegin"), "TimeEnd", g(t, "TimeEnd"), "AgencyName", g(t, "AgencyName"),
                            "Id", g(t, "id"), "Description", g(t, "Description")));
                return arr(out);
            }
            case "alledu": {
                Map<String, String> t = record(trains, q, "UserId", "EditID");
                if (t == null) return "0";
                t.put("AgencyName", p(q, "AName").trim());
                t.put("TimeBegin", ymd(p(q, "TimeB")));
                t.put("TimeEnd", ymd(p(q, "TimeE")));
                t.put("Description", p(q, "Desc").trim());
                return t.get("id");
            }
            case "getlanguage": {
                Map<String, String> u = user(q, "UserId");
                return obj("Language", u == null ? "" : g(u, "Language"), "LanguageLevel", u == null ? "" : g(u, "LanguageLevel"));
            }
            case "language": {
                Map<String, String> u = user(q, "UserId");
                if (u == null) return "0";
                u.put("Language", p(q, "LanguageType").trim());
                u.put("LanguageLevel", p(q, "LanguageLevel").trim());
                return "1";
            }
            case "getselfdes": {
                Map<String, String> u = user(q, "UserId");
                return obj("SelfDes", u == null ? "" : g(u, "SelfDes"));
            }
            case "saveselfdes": return setFieldOf(user(q, "UserId"), "SelfDes", p(q, "SelfDes").trim());
            case "getlink": {
                Map<String, String> u = user(q, "UserId");
                if (u == null) u = new HashMap<>();
                return obj("ConAddress", g(u, "ConAddress"), "Coding", g(u, "Coding"), "Telephone", g(u, "Telephone"),
                        "Mobile", g(u, "Mobile"), "QQ", g(u, "QQ"), "Email", g(u, "Email"));
            }
            case "updatelink": {
                Map<String, String> u = user(q, "UserId");
                if (u == null) u = byLogin(p(q, "LogonName"));
                if (u == null) return "0";
                for (String k : new String[]{"ConAddress", "Coding", "Telephone", "Mobile", "QQ", "Email"})
                    if (has(q, k)) u.put(k, p(q, k).trim());
                return "1";
            }
            case "getprivacy": {
                Map<String, String> u = user(q, "UserId");
                if (u == null || !u.containsKey("priv.Resume")) return "{}";
                return obj("Resume", g(u, "priv.Resume"), "Phone", g(u, "priv.Phone"), "Email", g(u, "priv.Email"),
                        "Address", g(u, "priv.Address"), "Code", g(u, "priv.Code"), "QQ", g(u, "priv.QQ"), "ComKeys", g(u, "priv.ComKeys"));
            }
            case "saveprivacy": {
                Map<String, String> u = user(q, "userId");
                if (u == null) return "0";
                for (String k : new String[]{"Resume", "Phone", "Email", "Address", "Code", "QQ"})
                    u.put("priv." + k, p(q, k).trim().equals("0") ? "0" : "1");
                u.put("priv.ComKeys", p(q, "comkeys").trim());
                return "1";
            }
            // ---- jobs ----
            case "search": return search(q);
            case "serchjobbyid": {
                Map<String, String> j = jobs.get(p(q, "JobId").trim());
                return j == null ? "0" : jobDetail(j);
            }
            case "serchjobandsetview": {
                Map<String, String> j = jobs.get(p(q, "JobId").trim());
                for (Map<String, String> i : invitations) if (g(i, "id").equals(p(q, "InviteId").trim())) i.put("viewed", "1");
                return j == null ? "0" : jobDetail(j);
            }
            case "postcollect": {
                String uid = p(q, "Pid").trim(), jid = p(q, "JobId").trim();
                if (!users.containsKey(uid) || !jobs.containsKey(jid)) return "0";
                for (Map<String, String> c : collects) if (g(c, "user").equals(uid) && g(c, "job").equals(jid)) return "2";
                collects.add(rec("id", next(), "user", uid, "job", jid, "time", now()));
                return "1";
            }
            case "addjobcoll": {
                Map<String, String> u = user(q, "userID");
                String jid = p(q, "jobId").trim(), vid = p(q, "VideoId").trim();
                if (u == null || !jobs.containsKey(jid)) return "0";
                // "9" (no résumé data yet) only for a plain application: the app's apply-with-video
                // path takes any reply but "0" as success, so a video application stands on its own
                if (!g(u, "basic").equals("1") && (vid.isEmpty() || vid.equals("0"))) return "9";
                applications.add(rec("id", next(), "user", g(u, "id"), "job", jid, "time", now(), "viewed", "0",
                        "video", vid.isEmpty() ? "0" : vid));
                return "1";
            }
            case "getcollectpost": {
                List<String> out = new ArrayList<>();
                for (Map<String, String> c : newest(owned(collects, p(q, "Pid")))) {
                    Map<String, String> j = jobs.get(g(c, "job"));
                    if (j != null) out.add(obj("JobName", title(j), "ComName", g(companies, g(j, "company")), "JobId", g(j, "id"),
                            "CreateTime", DATETIME.format(Instant.ofEpochMilli(time(c)))));
                }
                return arr(out);
            }
            case "getmanagehistory": {
                Map<String, String> u = user(q, "UserID");
                if (u == null) u = byLogin(p(q, "LogonName"));
                List<String> out = new ArrayList<>();
                if (u != null) for (Map<String, String> r : newest(owned(applications, g(u, "id")))) {
                    Map<String, String> j = jobs.get(g(r, "job"));
                    if (j != null) out.add(obj("JobName", title(j), "ComName", g(companies, g(j, "company")), "JobId", g(j, "id"),
                            "CreateTime", DATETIME.format(Instant.ofEpochMilli(time(r))), "ViewState", g(r, "viewed").equals("1") ? "1" : "0"));
                }
                return arr(out);
            }
            case "getcominvitation": {
                Map<String, String> u = user(q, "UserID");
                if (u == null) u = byLogin(p(q, "LogonName"));
                List<String> out = new ArrayList<>();
                if (u != null) for (Map<String, String> r : newest(owned(invitations, g(u, "id")))) {
                    Map<String, String> j = jobs.get(g(r, "job"));
                    if (j != null) out.add(obj("JobName", title(j), "ComName", g(companies, g(j, "company")), "JobId", g(j, "id"),
                            "InvitationId", g(r, "id"), "CreateTime", DATETIME.format(Instant.ofEpochMilli(time(r))),
                            "ViewState", g(r, "viewed").equals("1") ? "1" : "0"));
                }
                return arr(out);
            }
            // ---- video and interview ----
            case "savevideo": {
                Map<String, String> u = user(q, "UserId");
                if (u == null) u = byLogin(p(q, "LogonName"));
                String name = p(q, "VideoName").trim();
                if (u == null || name.isEmpty() || !files.containsKey("person/movie/" + name.toLowerCase(Locale.ROOT))) return "0";
                String id = next();
                if (p(q, "videoshow").trim().equals("1")) u.put("VideoName", name);
                return id;
            }
            case "candidatelogon": {
                Map<String, String> c = find(candidates, "check", p(q, "checknumber").trim());
                if (c == null) return "-1";
                if (g(c, "submitted").equals("1")) return "0";
                Map<String, String> u = users.get(g(c, "user"));
                return obj("JobId", g(c, "job"), "personid", g(c, "user"), "CandiName", g(c, "name"), "cid", g(c, "cid"),
                        "logonName", u == null ? "" : g(u, "login"));
            }
            case "candidateadd": {
                Map<String, String> c = find(candidates, "cid", p(q, "CandId").trim());
                if (c == null || g(c, "submitted").equals("1") || !g(c, "user").equals(p(q, "PersonId").trim())) return "0";
                c.put("video", p(q, "VideoId").trim());
                c.put("submitted", "1");
                c.put("time", now());
                return "1";
            }
            case "getshowurl": {
                Map<String, String> u = user(q, "UserId");
                if (u == null) return obj("urlName", "", "showPremStr", "");
                int perm = parseInt(g(u, "perm"), 0);
                List<String> set = new ArrayList<>();
                for (int f : FLAGS) if ((perm & f) != 0) set.add(String.valueOf(f));
                return obj("urlName", g(u, "urlName"), "showPremStr", String.join(",", set));
            }
            case "saveshowurl": {
                Map<String, String> u = user(q, "UserId");
                String name = p(q, "UrlName").trim();
                if (u == null || name.isEmpty()) return "-1";
                for (Map<String, String> o : users.values())
                    if (o != u && g(o, "urlName").equalsIgnoreCase(name)) return "-1";
                int perm = 0; // a sum ("9") or, tolerated, a comma list ("1,8")
                for (String s : p(q, "PermStr").split(",")) perm += parseInt(s.trim(), 0);
                u.put("urlName", name);
                u.put("perm", String.valueOf(perm & 31));
                return "1";
            }
            // ---- connections ----
            case "getfriends": {
                String uid = p(q, "UserId").trim();
                List<String> out = new ArrayList<>();
                for (String f : friends) {
                    Map<String, String> o = f.startsWith(uid + ">") ? users.get(f.substring(uid.length() + 1)) : null;
                    if (o != null) out.add(obj("userid", g(o, "id"), "photo", g(o, "Photo"), "logonname", g(o, "login"), "username", g(o, "UserName")));
                }
                return arr(out);
            }
            case "addfriend": {
                String me = p(q, "MyPid").trim(), friend = p(q, "FPid").trim();
                if (!users.containsKey(me) || !users.containsKey(friend) || me.equals(friend)) return "0";
                if (friends.contains(me + ">" + friend)) return "2";
                friends.add(me + ">" + friend);
                friends.add(friend + ">" + me);
                return "1";
            }
            case "delfriend": {
                String me = p(q, "MyPid").trim(), friend = p(q, "FPid").trim();
                boolean had = friends.remove(me + ">" + friend);
                friends.remove(friend + ">" + me);
                return had ? "1" : "0";
            }
            case "sendmessage": {
                String from = p(q, "sendId").trim(), to = p(q, "receiveId").trim(), text = p(q, "content").trim();
                if (!users.containsKey(from) || !users.containsKey(to) || text.isEmpty()) return "0";
                letters.add(rec("id", next(), "from", from, "to", to, "content", text, "time", now()));
                return "1";
            }
            case "getmessages": {
                String uid = p(q, "UserId").trim();
                List<Map<String, String>> mine = new ArrayList<>();
                for (Map<String, String> l : letters) if (g(l, "to").equals(uid)) mine.add(l);
                List<String> out = new ArrayList<>();
                for (Map<String, String> l : newest(mine)) {
                    Map<String, String> s = users.getOrDefault(g(l, "from"), new HashMap<>());
                    String sendName = g(s, "UserName").isEmpty() ? g(s, "login") : g(s, "UserName");
                    out.add(obj("ID", g(l, "id"), "SendId", g(l, "from"), "SendName", sendName, "SendPhoto", g(s, "Photo"),
                            "Content", g(l, "content"), "SendTime", String.valueOf(time(l))));
                }
                return arr(out);
            }
            case "getnear": return near(q);
            default:
                return "0";
        }
    }

    static String search(Map<String, String> q) {
        String city = p(q, "CityId").trim(), post = p(q, "PostId").trim();
        String keys = p(q, "Keys").trim().toLowerCase(Locale.ROOT);
        int range = parseInt(p(q, "DateTime").trim(), 0);
        long[] back = {0, 3 * DAY, 7 * DAY, 30 * DAY, 90 * DAY};
        long since = range > 0 && range < back.length ? System.currentTimeMillis() - back[range] : Long.MIN_VALUE;
        List<Map<String, String>> hits = new ArrayList<>();
        for (Map<String, String> j : jobs.values()) {
            if (!city.isEmpty() && !city.equals("0") && !g(j, "city").equals(city)) continue;
            if (!post.isEmpty() && !post.equals("0") && !g(j, "post").equals(post)) continue;
            if (time(j) < since) continue;
            String text = (title(j) + " " + g(posts, g(j, "post")) + " " + g(companies, g(j, "company"))).toLowerCase(Locale.ROOT);
            if (!keys.isEmpty() && !text.contains(keys)) continue;
            hits.add(j);
        }
        hits = newest(hits);
        int page = Math.max(1, parseInt(p(q, "CurPageIndex").trim(), 1)), size = Math.max(1, parseInt(p(q, "pageSize").trim(), 20));
        List<String> out = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) {
            Map<String, String> j = hits.get(i);
            out.add(obj("Id", g(j, "id"), "ComName", g(companies, g(j, "company")), "PostName", g(posts, g(j, "post")),
                    "PostNameSelf", g(j, "title"), "UpdateTime", DATE.format(Instant.ofEpochMilli(time(j))),
                    "CityName", g(cities, g(j, "city")), "WorkYears", g(j, "years"), "TotalCount", String.valueOf(hits.size())));
        }
        return arr(out);
    }

    static String jobDetail(Map<String, String> j) {
        return obj("Id", g(j, "id"), "JobName", title(j), "PostName", g(posts, g(j, "post")), "JobType", g(j, "type"),
                "UpdateTime", DATE.format(Instant.ofEpochMilli(time(j))), "CityName", g(cities, g(j, "city")),
                "EduLevel", g(j, "edu"), "WorkYears", pick(WORK_YEARS, g(j, "years")), "Salary", g(j, "salary"),
                "Require", g(j, "require"), "ComName", g(companies, g(j, "company")), "VideoDesc", g(j, "questions"));
    }

    static String near(Map<String, String> q) {
        Map<String, String> me = user(q, "UserId");
        if (me == null) return "[]";
        try {
            double lon = Double.parseDouble(p(q, "Longitude").trim()), lat = Double.parseDouble(p(q, "Latitude").trim());
            me.put("lon", String.valueOf(lon));
            me.put("lat", String.valueOf(lat));
        } catch (NumberFormatException ignored) {
            // keep the last known position
        }
        if (g(me, "lon").isEmpty() || g(me, "lat").isEmpty()) return "[]";
        double lon = Double.parseDouble(me.get("lon")), lat = Double.parseDouble(me.get("lat"));
        List<Object[]> found = new ArrayList<>();
        for (Map<String, String> o : users.values()) {
            if (o == me || g(o, "lon").isEmpty() || g(o, "lat").isEmpty()) continue;
            found.add(new Object[]{haversine(lat, lon, Double.parseDouble(o.get("lat")), Double.parseDouble(o.get("lon"))), o});
        }
        found.sort(Comparator.comparingDouble(x -> (Double) x[0]));
        List<String> out = new ArrayList<>();
        for (Object[] f : found) {
            @SuppressWarnings("unchecked") Map<String, String> o = (Map<String, String>) f[1];
            out.add(obj("userid", g(o, "id"), "username", g(o, "UserName"), "logonname", g(o, "login"), "photo", g(o, "Photo"),
                    "distance", String.valueOf(Math.round((Double) f[0]))));
        }
        return arr(out);
    }

    static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static String person(Map<String, String> u) {
        return obj("ID", g(u, "id"), "LogonName", g(u, "login"), "UserName", g(u, "UserName"), "VideoName", g(u, "VideoName"),
                "Birthday", g(u, "Birthday"), "Sex", g(u, "Sex"), "QQ", g(u, "QQ"), "LiveAddress", g(u, "LiveAddress"),
                "Photo", g(u, "Photo"), "Email", g(u, "Email"), "Hometown", g(u, "Hometown"), "Identifier", g(u, "Identifier"),
                "Nation", g(u, "Nation"), "Polity", g(u, "Polity"), "SchoolName", schoolName(g(u, "SchoolId")),
                "Specialty", g(u, "Specialty"), "Mobile", g(u, "Mobile"), "SelfEvaluation", g(u, "SelfDes"));
    }

    // ================= helpers =================

    static String p(Map<String, String> q, String name) {
        String v = q.get(name.toLowerCase(Locale.ROOT));
        return v == null ? "" : v;
    }

    static boolean has(Map<String, String> q, String name) { return q.containsKey(name.toLowerCase(Locale.ROOT)); }

    static String g(Map<String, String> r, String k) {
        String v = r.get(k);
        return v == null ? "" : v;
    }

    static Map<String, String> rec(String... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
        return r;
    }

    static Map<String, String> user(Map<String, String> q, String param) { return users.get(p(q, param).trim()); }

    static Map<String, String> byLogin(String login) {
        String l = login.trim();
        if (l.isEmpty()) return null;
        for (Map<String, String> u : users.values()) if (g(u, "login").equalsIgnoreCase(l)) return u;
        return null;
    }

    static String setField(Map<String, String> q, String param, String field) {
        return setFieldOf(user(q, "userid"), field, p(q, param).trim());
    }

    static String setFieldOf(Map<String, String> u, String field, String value) {
        if (u == null) return "0";
        u.put(field, value);
        return "1";
    }

    /** The record to update (idParam set and not "0") or a new one for the user; null when unknown. */
    static Map<String, String> record(List<Map<String, String>> list, Map<String, String> q, String userParam, String idParam) {
        Map<String, String> u = user(q, userParam);
        if (u == null) return null;
        String id = p(q, idParam).trim();
        if (id.isEmpty() || id.equals("0")) {
            Map<String, String> r = rec("id", next(), "user", g(u, "id"));
            list.add(r);
            return r;
        }
        Map<String, String> r = find(list, "id", id);
        return r != null && g(r, "user").equals(g(u, "id")) ? r : null;
    }

    static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
        if (value.isEmpty()) return null;
        for (Map<String, String> r : list) if (g(r, key).equals(value)) return r;
        return null;
    }

    static List<Map<String, String>> owned(List<Map<String, String>> list, String uid) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : list) if (g(r, "user").equals(uid.trim())) out.add(r);
        return out;
    }

    /** Newest first (by time, then by id). */
    static List<Map<String, String>> newest(List<Map<String, String>> list) {
        List<Map<String, String>> out = new ArrayList<>(list);
        out.sort(Comparator.comparingLong((Map<String, String> r) -> time(r)).thenComparingLong(r -> parseInt(g(r, "id"), 0)));
        Collections.reverse(out);
        return out;
    }

    static long time(Map<String, String> r) {
        try {
            return Long.parseLong(g(r, "time"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String now() { return String.valueOf(System.currentTimeMillis()); }

    static String title(Map<String, String> j) { return g(j, "title").isEmpty() ? g(posts, g(j, "post")) : g(j, "title"); }

    static String schoolName(String id) {
        Map<String, String> s = find(schools, "id", id);
        return s == null ? "" : g(s, "name");
    }

    static String pick(String[] labels, String index) {
        int i = parseInt(index, -1);
        return i >= 0 && i < labels.length ? labels[i] : "";
    }

    static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    /** "2012-7" (as the app's pickers send) becomes "2012-7-1"; anything else is kept. */
    static String ymd(String s) {
        s = s.trim();
        return s.matches("\\d{4}-\\d{1,2}") ? s + "-1" : s;
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- tiny JSON writer: strings only, "" never null ----

    static String obj(String... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) b.append(',');
            b.append(str(kv[i])).append(':').append(str(kv[i + 1]));
        }
        return b.append('}').toString();
    }

    static String arr(List<String> items) { return "[" + String.join(",", items) + "]"; }

    static String str(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : (s == null ? "" : s).toCharArray()) {
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
            }
        }
        return b.append('"').toString();
    }
}
