/*
 * Stand-in for the app's own backend, which can't be had (a plain stand-in, not a defect): a small
 * program on the JDK's HTTP server. The app reaches it through the http.proxyHost/http.proxyPort
 * settings, so it answers on any host name and matches the path without regard to case. Its
 * records are kept in memory, loaded at start from a JSON data file (data.json beside this file);
 * it stores what the app sends and answers from what it holds.
 * The app and the stand-in share one key pair: replies that the app decrypts are encrypted with its
 * public half, whose private half RSAUtil.decryptByPrivate holds, and the fields that the app
 * encrypts (RSAUtil.encryptData and encrypt hold the public half) are decrypted here before the
 * request is answered. A request is served for the user whose login key it carries. An SMS
 * verification code is written to stdout instead of being sent to a phone.
 *
 * usage: java server.StandInServer <port> <data.json>   (port 0 takes a free port)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;

public final class StandInServer {

    /**
     * The public half of the stand-in's key pair (X.509, Base64).
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCJV+lY/S5EQGaAidZBJkPafxQKk/X5GmsCvbLivWNbfBxwX3teEKbyN4DHgQ6RkF9Nz7OHyzRkN5xv7ITgCW3NIWbjy8QDDkmV7LN8UUSZ3cfeul+cfs2P5X7ty1WJq7csJ/JvWikLG3HbcDDH+yT6h97PwwumlIpss0Rs0DC/XwIDAQAB";

    /**
     * The private half (PKCS#8, Base64), the same as RSAUtil.decryptByPrivate's.
     */
    private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgUGIuAEVGkV9Pf7AwOHLySG8rIbX5l/QWvJ9qyknuW2ngB7O6m3RSHln90NhoZ3nIiVHkBUZ43Cx0yGXTH1jI/orLHQnr8eVgWPhIMCNBBwl6tGUVnpm559M0e+qB/bvt9GHOyxlnfd1g8gREuzklrbVPp1EFmR8r/TO7mMmylgDQtBOB1kCtDDJOEMePO8kl9w18iIxNcH0kes5cwWFeOahdRg5jESfsG6dbcimPYGjNbfRGwlVxuMI/5lCFjea/IP2WCNrR/6LDFkbGJTf50xfg2w/XrE6Xp3E/mpgwtZe9yu5jEuyL+eC/hnYJDdm9feJIsI8RRdLtEL6xYZzbwY7nYIxU+6kRFzigcQQEVNGXG3s02eDE3ZL5heF+4Nv3Qoish3FL/SMVkhT7Jnb7hN3H4Y8Bvn3rAEPDuOLcYjoFtToeZJamiLhrUeybCZIvrXITEQmLr/5ZZWN94CgwWbQFqLY6Wa/VX4z84SzsYil2jWCJLSrt3ofa0buoHtLeoEiZghaJr3dJnQdVYJQLd7QGNmNvLHKpE1DKvRkMrpSQHX6Kst5+ubrgl9QtzRieez5fIbJAN6Uh3gXxvdAFqyMl2peJuv61Eao08ky45imXUOBnP/ClYZdo7+OR6HDG07SyON3IDgpkWeq7f1VNN1I7HxuRdM+pxQC3be8jm+CXmhW4Jncwd2qp+jY3V7TTIwvMJVJkNM0VITMC8YTil9ddEHCzMs4q4/DvyGPAbGkHlbVMQ2Jz7hGfHlqNEB3NyYKdYZ+18tbSiFYKDGcaD84VOCheycvjNQumZ=";

    /**
     * Paths whose replies the app decrypts with RSAUtil.decryptByPrivate.
     */
    private static final Set<String> ENCRYPTED = new HashSet<>(Arrays.asList("/file/filesupload",
            "/message/getcheckmessage", "/message/visitinfo", "/message/visitlist", "/publishs/colllist",
            "/publishs/detail", "/publishs/getsearclist_rsa", "/publishs/lists", "/publishs/personfabu",
            "/user/certifyinfo", "/user/getsms", "/user/judgecertify", "/user/register", "/user/userinfo",
            "/user/userinfo_mob"));

    /**
     * Feature id, its name, and the category (the lists' typeid) it belongs to with that category's name.
     */
    private static final String[][] FEATURES = {{"1", "项目", "1", "项目"}, {"2", "剧本征集", "2", "IP"},
            {"39", "剧本出售", "2", "IP"}, {"40", "人才招募", "4", "人才"}, {"41", "人才求职", "4", "人才"},
            {"42", "其他提供", "8", "其他"}, {"43", "道具出租", "6", "道具"}, {"44", "道具求租", "6", "道具"},
            {"45", "场地出租", "7", "场地"}, {"46", "场地求租", "7", "场地"}, {"47", "其他需求", "8", "其他"},
            {"48", "个人动态", "", "动态"}};

    /**
     * Second-level search filters: feature ids, the parameter (mark), the field of jsonInfoData it
     * matches, the type list (Typeid) its choices come from, and the group's name.
     */
    private static final String[][] FILTERS = {{"1", "xmlx", "TypeID", "1", "项目类型"},
            {"2", "jblx", "TypeID", "7", "剧本类型"}, {"2", "jbtc", "ThemeID", "6", "剧本题材"},
            {"39", "iptc", "ThemeID", "7", "剧本题材"}, {"40 41", "rcjy", "Experience", "3", "经验"},
            {"40 41", "rcxl", "Education", "4", "学历"}, {"43 44", "dj1x", "TypeID", "2", "道具类型"},
            {"45 46", "cdlx", "TypeID", "5", "场地类型"}};

    /**
     * The PNGs of a skin's zip, as MainActivity, MineFragment, ChatFragment, TitleWidget and
     * GuidePopWindow read them. The light ones use the skin's resetColor, the others its color.
     */
    private static final String[] SKIN_PNGS = {"found", "found_hover", "message", "message_hover", "my",
            "my_hover", "video", "video_hover", "guide01", "guide02", "guide03", "guide_release", "chat_bg",
            "title_bg", "bg_header_mine", "ioc_mine_spon", "ioc_mine_involve", "ioc_mine_favorite",
            "ioc_mine_vip", "ioc_mine_opinion"};
    private static final List<String> LIGHT_PNGS = Arrays.asList("found", "message", "my", "video", "chat_bg");
    private static final List<String> WIDE_PNGS = Arrays.asList("chat_bg", "title_bg", "bg_header_mine");

    /**
     * Colours of the generated images, picked by the image's path.
     */
    private static final int[] PALETTE = {0x59c9c2, 0xe57373, 0x64b5f6, 0xffb74d, 0x9575cd, 0x81c784, 0xa1887f};
    private static final Pattern IMAGE = Pattern.compile("\\.(png|jpe?g|gif)$");
    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");

    private final HttpServer http;
    private final Map<String, Object> data;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();
    private String lastSmsCode;

    private StandInServer(Map<String, Object> data, int port) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        http.start();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("[stand-in] listening on 127.0.0.1:" + server.port());
    }

    /**
     * Loads the records from dataFile and listens on 127.0.0.1:port (0 takes a free port).
     */
    @SuppressWarnings("unchecked")
    public static StandInServer start(int port, String dataFile) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        return new StandInServer((Map<String, Object>) Json.parse(text), port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * The records as they stand now (the data file's lists, with what the app sent).
     */
    public Map<String, Object> store() {
        return data;
    }

    /**
     * A file that the app uploaded, by the path the reply gave it.
     */
    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    /**
     * The verification code of the last SMS, which the stand-in logs instead of sending.
     */
    public synchronized String lastSmsCode() {
        return lastSmsCode;
    }

    private void answer(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            // Repeated slashes collapse and case is dropped, so "//User/Login" is served as
            // "/user/login".
            String path = uri.getPath().replaceAll("/+", "/").toLowerCase(Locale.ROOT);
            byte[] body = read(exchange.getRequestBody());
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = read(new GZIPInputStream(new ByteArrayInputStream(body)));
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Object reply;
            // Field parsing, decryption and the reply all run under the server's lock, the same
            // lock that file() and lastSmsCode() take.
            synchronized (this) {
                Map<String, String> params = new HashMap<>();
                List<String> uploads = new ArrayList<>();
                // Query fields go in first, so a body field of the same name replaces one from the
                // query.
                form(uri.getRawQuery(), params);
                if (type != null && type.startsWith("multipart/")) {
                    multipart(body, type.substring(type.indexOf("boundary=") + 9), params, uploads);
                } else {
                    form(new String(body, StandardCharsets.UTF_8), params);
                }
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // Every value is tried as RSA ciphertext, and decrypt gives back anything that
                    // isn't, so plain and encrypted fields can be mixed in one request.
                    param.setValue(decrypt(param.getValue()));
                }
                reply = reply(path, params, uploads);
            }
            if (reply == null) {
                System.out.println("[stand-in] nothing at " + exchange.getRequestMethod() + " " + uri);
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes;
            String contentType;
            if (reply instanceof byte[]) {
                bytes = (byte[]) reply;
                Matcher image = IMAGE.matcher(path);
                // Byte replies are images or the skin zip, told apart by the path's extension;
                // ".jpg" is sent as image/jpeg.
                contentType = image.find() ? "image/" + image.group(1).replace("jpg", "jpeg") : "application/zip";
            } else {
                String text = ENCRYPTED.contains(path) ? encrypt((String) reply) : (String) reply;
                bytes = text.getBytes(StandardCharsets.UTF_8);
                contentType = (text.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8";
            }
            exchange.getResponseHeaders().set("Content-Type", contentType);
            // An empty reply, such as "" for an unknown id, is a 200 with no body, not a 404.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /**
     * The reply to a path: JSON or HTML text, a file's bytes, or null when there is nothing there.
     */
    private Object reply(String path, Map<String, String> p, List<String> uploads) throws IOException {
        // Any image path is answered here, before the login key is read, and image() never gives
        // null, so such paths never 404.
        if (IMAGE.matcher(path).find()) {
            return image(path);
        } else if (path.startsWith("/app/dy/")) {
            return page(find("distributions", "infoId", path.substring(8)), "title", "detailText");
        } else if (path.startsWith("/information/")) {
            return page(find("information", "vid", path.substring(13).replace(".html", "")), "vTitle", "vContent");
        }
        // The screens send the login key as key, Key, Ukey or pid.
        String key = "";
        for (String name : new String[]{"key", "Key", "Ukey", "pid"}) {
            // or keeps what it has once it is non-empty, so the first name in this order that
            // holds a value wins.
            key = or(key, str(p.get(name)));
        }
        Map<String, Object> me = key.isEmpty() ? null : find("users", "Key", key);
        switch (path) {
            case "/share/share_info": {
                Map<String, Object> pub = find("publications", "infoid", p.get("id"));
                return pub == null ? null : page(obj("title", findBean(pub).get("featureName"),
                        "text", escape(String.join("\n", texts(pub.get("jsonInfoData")))).replace("\n", "<br>")), "title", "text");
            }
            case "/basisdata/getts":
                return Json.write(obj("State", "1", "SuccessData", now()));
            case "/basisdata/getbcw":
                return Json.write(data.get("terms"));
            case "/basisdata/getversion":
                return Json.write(data.get("version"));
            case "/basisdata/gettype":
                return Json.write(types(p.get("Typeid")));
            case "/basisdata/prov":
                return Json.write(list("provinces"));
            case "/iapi/adver/getadver":
                return Json.write(list("adverts"));
            case "/iapi/skin/getskins":
                return Json.write(list("skins"));
            case "/iapi/skin/getskinfile":
                return skinZip(find("skins", "ID", p.get("skinid")));

            // accounts
            case "/user/login": {
                Map<String, Object> user = find("users", "mob", p.get("phone"));
                if (user == null) {
                    return Json.write(obj("State", "0", "Msg", "该手机号尚未注册"));
                } else if (!str(user.get("pwd")).equals(p.get("pwd"))) {
                    return Json.write(obj("State", "0", "Msg", "密码错误"));
                }
                // Each login issues a new key, so the key from an earlier login no longer finds
                // the user.
                user.put("Key", newKey());
                return Json.write(obj("State", "1", "SuccessData", user.get("Key")));
            }
            case "/user/register": {
                String phone = str(p.get("Phone"));
                if (phone.isEmpty() || find("users", "mob", phone) != null) {
                    return Json.write(obj("State", "0", "Msg", "该手机号已注册"));
                }
                list("users").add(obj("mob", phone, "pwd", p.get("PassWord"), "Key", newKey(), "time", now()));
                return Json.write(obj("State", "1", "Key", find("users", "mob", phone).get("Key")));
            }
            case "/user/getsms":
                // No request is ever checked against this code; it is logged, sent back in Verify
                // and kept for lastSmsCode().
                return Json.write(obj("State", "1", "SuccessData", "1", "Verify", smsCode(p.get("Phone"))));
            case "/message/getcheckmessage":
                return find("users", "mob", p.get("mob")) == null ? state(false)
                        : Json.write(obj("State", "1", "Verify", smsCode(p.get("mob"))));
            case "/message/forget": {
                Map<String, Object> user = find("users", "mob", p.get("mob"));
                if (user != null) {
                    user.put("pwd", p.get("pwd"));
                }
                return state(user != null);
            }
            case "/user/newpwd": {
                boolean changed = me != null && str(me.get("pwd")).equals(p.get("pwd"));
                if (changed) {
                    me.put("pwd", p.get("npwd"));
                }
                return state(changed);
            }
            case "/user/userinfo":
                // Until perfect has set myName, the user counts as having no profile and gets [].
                return me == null || str(me.get("myName")).isEmpty() ? "[]" : Json.write(Arrays.asList(userInfo(me)));
            case "/user/userinfo_mob": {
                Map<String, Object> user = find("users", "mob", p.get("mob"));
                return user == null ? "[]" : Json.write(Arrays.asList(person(user)));
            }
            case "/user/phonearr": {
                List<Object> people = new ArrayList<>();
                for (String phone : str(p.get("arrs")).split(",")) {
                    Map<String, Object> user = find("users", "mob", phone.replace("'", "").trim());
                    if (user != null) {
                        people.add(person(user));
                    }
                }
                return Json.write(people);
            }
            case "/user/perfect":
                if (me == null) {
                    return state(false);
                }
                me.put("myName", str(p.get("Name")));
                // Only Sex "1" is stored as "true"; Name is looked up in type list "8" by the
                // publi id.
                me.put("sex", "1".equals(p.get("Sex")) ? "true" : "false");
                me.put("punit", str(p.get("unit")));
                me.put("headPhoto", str(p.get("imgUrl")));
                me.put("publishIdentity", str(p.get("publi")));
                me.put("Name", typeName("8", p.get("publi")));
                me.put("cityID", str(p.get("cityid")));
                me.put("cityName", cityName(p.get("cityid")));
                return Json.write(obj("State", "1", "SuccessData", me.get("headPhoto")));
            case "/file/filesupload":
                return uploads.isEmpty() ? state(false) : Json.write(obj("State", "1", "SuccessData", uploads.get(0)));
            case "/user/certification":
                if (me == null) {
                    return state(false);
                }
                me.put("cerType", str(p.get("cerType")));
                // Nothing here moves auditType on to "2", which certifyinfo and authenticationInfo
                // need; that state comes only from the data file or from edits through store().
                me.put("auditType", "1");
                me.put("cert", content(p.get("data")));
                return state(true);
            case "/user/judgecertify":
                return Json.write(obj("State", me == null ? "0" : "1", "Verify", me == null ? "0" : or(me.get("auditType"), "0"),
                        "SuccessData", me == null ? "0" : or(me.get("cerType"), "0")));
            case "/user/certifyinfo":
                return me == null || !"2".equals(me.get("auditType")) || !(me.get("cert") instanceof Map) ? "[]"
                        : Json.write(Arrays.asList(me.get("cert")));
            case "/message/advice": {
                if (str(p.get("infodata")).isEmpty()) {
                    return state(false);
                }
                list("feedback").add(obj("mob", me == null ? "" : me.get("mob"), "infodata", p.get("infodata"),
                        "contact", str(p.get("contact")), "time", now()));
                return state(true);
            }

            // visits
            case "/message/visidadd": {
                // A visittype "2" with an infoid is a visit to a publication, counted for its
                // owner; otherwise it is a visit to the person named by mob. Each visitor, target
                // and publication share one record, whose times counts the repeats.
                String infoid = "2".equals(p.get("visittype")) ? str(p.get("infoid")) : "";
                Map<String, Object> pub = find("publications", "infoid", infoid);
                String target = infoid.isEmpty() ? str(p.get("mob")) : pub == null ? "" : str(pub.get("mob"));
                if (me == null || target.isEmpty() || target.equals(me.get("mob"))) {
                    return state(false);
                }
                Map<String, Object> visit = null;
                for (Map<String, Object> v : list("visits")) {
                    if (me.get("mob").equals(v.get("visitor")) && target.equals(v.get("mob")) && infoid.equals(str(v.get("infoid")))) {
                        visit = v;
                    }
                }
                if (visit == null) {
                    visit = obj("pkid", next("visits", "pkid"), "visitor", me.get("mob"), "mob", target, "infoid", infoid, "times", "0");
                    list("visits").add(visit);
                }
                increase(visit, "times");
                // This time is in milliseconds, unlike the seconds of now(); visit times are only
                // compared with each other.
                visit.put("time", String.valueOf(System.currentTimeMillis()));
                visit.put("read", "0");
                return state(true);
            }
            case "/message/isvisit": {
                int unread = 0;
                for (Map<String, Object> v : visitsTo(me)) {
                    unread += "0".equals(v.get("read")) ? 1 : 0;
                }
                return Json.write(obj("State", "1", "SuccessData", String.valueOf(unread)));
            }
            case "/message/delrecord":
                for (Map<String, Object> v : visitsTo(me)) {
                    v.put("read", "1");
                }
                return state(me != null);
            case "/message/visitlist": {
                List<Object> visitors = new ArrayList<>();
                for (Map<String, Object> v : page(visitsTo(find("users", "mob", p.get("visitid"))), p.get("pagenum"), p.get("pagesize"))) {
                    Map<String, Object> visitor = person(find("users", "mob", str(v.get("visitor"))));
                    visitors.add(obj("ID", v.get("pkid"), "Name", visitor.get("myName"), "JobName", visitor.get("Name"),
                            "Authentication", visitor.get("authenticationInfo"), "Time", v.get("time"),
                            "headPhoto", visitor.get("headPhoto"), "mob", visitor.get("mob")));
                }
                return Json.write(visitors);
            }
            case "/message/visitinfo": {
                List<Map<String, Object>> visits = new ArrayList<>();
                for (Map<String, Object> v : list("visits")) {
                    if (me != null && me.get("mob").equals(v.get("visitor")) && find("publications", "infoid", str(v.get("infoid"))) != null) {
                        visits.add(v);
                    }
                }
                visits.sort(descending("time"));
                List<Object> involved = new ArrayList<>();
                for (Map<String, Object> v : page(visits, p.get("PageNum"), p.get("PageSize"))) {
                    Map<String, Object> bean = findBean(find("publications", "infoid", str(v.get("infoid"))));
                    bean.put("pkid", v.get("pkid"));
                    bean.put("JobName", bean.get("Name"));
                    bean.put("VisitTimes", v.get("times"));
                    involved.add(bean);
                }
                return Json.write(involved);
            }
            case "/message/delvisit":
                return state(list("visits").remove(find("visits", "pkid", p.get("pkid"))));

            // publications
            case "/publishs/getsearclist_rsa":
            case "/iapi/list/getsearclist":
                return Json.write(findBeans(page(publications(p), p.get("pageIndex"), p.get("pagenum"))));
            case "/iapi/list/g":
            case "/publishs/infosearch": {
                List<Object> tags = new ArrayList<>();
                for (String[] feature : FEATURES) {
                    if (feature[2].equals(p.get("typeid"))) {
                        tags.add(obj("name", feature[1], "ID", feature[0]));
                    }
                }
                List<Object> groups = new ArrayList<>();
                for (String[] filter : FILTERS) {
                    if (Arrays.asList(filter[0].split(" ")).contains(p.get("suppid"))) {
                        groups.add(obj("name", filter[4], "mark", filter[1], "item", types(filter[3])));
                    }
                }
                return Json.write(obj("data", findBeans(page(publications(p), p.get("pageIndex"), p.get("PageNum"))), "b", tags, "c", groups));
            }
            case "/publishs/lists":
            case "/publishs/personfabu": {
                // lists shows the caller's own posts in any review state, narrowed by category
                // TypeID. personfabu shows the verified posts of the user named by phone: Type "2"
                // picks personal updates (feature 48), and any other Type picks the rest.
                String owner = path.equals("/publishs/lists") ? (me == null ? "" : str(me.get("mob"))) : str(p.get("phone"));
                List<Map<String, Object>> pubs = new ArrayList<>();
                for (Map<String, Object> pub : list("publications")) {
                    String fid = str(pub.get("supplyDemandFeatureId"));
                    boolean shown = path.equals("/publishs/lists")
                            ? !has(p, "TypeID") || "-1".equals(p.get("TypeID")) || feature(fid)[2].equals(p.get("TypeID"))
                            : "1".equals(pub.get("isVerify")) && "2".equals(p.get("Type")) == fid.equals("48");
                    if (owner.equals(pub.get("mob")) && shown) {
                        pubs.add(pub);
                    }
                }
                pubs.sort(descending("time"));
                return Json.write(findBeans(page(pubs, p.get("PageNum"), p.get("PageSize"))));
            }
            case "/publishs/detail": {
                Map<String, Object> pub = find("publications", "infoid", p.get("id"));
                return pub == null ? "[]" : Json.write(Arrays.asList(findBean(pub)));
            }
            case "/publishs/infovisit": {
                Map<String, Object> pub = find("publications", "infoid", p.get("infoid"));
                if (pub != null) {
                    increase(pub, "visitTimes");
                }
                return state(pub != null);
            }
            case "/publishs/publishinfo":
                if (me == null || str(p.get("pubid")).isEmpty()) {
                    return state(false);
                }
                list("publications").add(obj("infoid", next("publications", "infoid"), "mob", me.get("mob"),
                        "supplyDemandFeatureId", p.get("pubid"), "isVerify", "0", "visitTimes", "0", "time", now(),
                        "images", uploads, "jsonInfoData", content(p.get("data"))));
                return state(true);
            case "/publishs/publishinfo_updata": {
                Map<String, Object> pub = find("publications", "infoid", p.get("infoid"));
                if (me == null || pub == null || !me.get("mob").equals(pub.get("mob"))) {
                    return state(false);
                }
                pub.put("jsonInfoData", content(p.get("data")));
                List<Object> images = new ArrayList<>(pub.get("images") instanceof List ? (List<?>) pub.get("images") : new ArrayList<>());
                // Paths listed in newImgarr are dropped and new uploads appended. isVerify goes
                // back to "0", so the post leaves the public lists; nothing here sets it to "1".
                images.removeAll(Arrays.asList(str(p.get("newImgarr")).split(",")));
                images.addAll(uploads);
                pub.put("images", images);
                pub.put("isVerify", "0");
                return state(true);
            }
            case "/publishs/colljudge":
                return Json.write(obj("State", "1", "SuccessData", collection(me, p.get("id")) != null ? "1" : "0"));
            case "/publishs/colladd": {
                // Collecting twice, a missing post or no login gives SuccessData "0", while State
                // stays "1".
                boolean added = me != null && find("publications", "infoid", p.get("id")) != null && collection(me, p.get("id")) == null;
                if (added) {
                    list("collections").add(obj("mob", me.get("mob"), "infoid", p.get("id"), "time", now()));
                }
                return Json.write(obj("State", "1", "SuccessData", added ? "1" : "0"));
            }
            case "/publishs/colldel":
                return Json.write(obj("State", "1", "SuccessData", list("collections").remove(collection(me, p.get("id"))) ? "1" : "0"));
            case "/publishs/colllist": {
                List<Map<String, Object>> collected = new ArrayList<>();
                for (Map<String, Object> c : list("collections")) {
                    if (me != null && me.get("mob").equals(c.get("mob")) && find("publications", "infoid", str(c.get("infoid"))) != null) {
                        collected.add(c);
                    }
                }
                collected.sort(descending("time"));
                List<Object> favorites = new ArrayList<>();
                for (Map<String, Object> c : collected) {
                    Map<String, Object> bean = findBean(find("publications", "infoid", str(c.get("infoid"))));
                    bean.put("InfoId", c.get("infoid"));
                    bean.put("typeName", feature(str(bean.get("supplyDemandFeatureId")))[3]);
                    bean.put("collecterId", me.get("mob"));
                    bean.put("collectTime", c.get("time"));
                    favorites.add(bean);
                }
                return Json.write(favorites);
            }
            case "/iapi/video/addissue":
                if (str(p.get("name")).isEmpty() || str(p.get("phone")).isEmpty()) {
                    return state(false);
                }
                list("issueRequests").add(obj("name", p.get("name"), "phone", p.get("phone"), "mark", str(p.get("mark")), "time", now()));
                return state(true);

            // distribution
            case "/iapi/apifx/gettradedmres":
            case "/iapi/apifx/getappdmres": {
                List<Map<String, Object>> items = new ArrayList<>();
                for (Map<String, Object> item : list("distributions")) {
                    if (!has(p, "tagID") || "0".equals(p.get("tagID")) || p.get("tagID").equals(str(item.get("tagID")))) {
                        items.add(item);
                    }
                }
                items.sort(descending("screenTime"));
                List<Object> beans = new ArrayList<>();
                for (Map<String, Object> item : page(items, p.get("PageIndex"), p.get("PageNum"))) {
                    beans.add(issueBean(item));
                }
                return Json.write(beans);
            }
            case "/iapi/apifx/getdmresxq": {
                Map<String, Object> item = find("distributions", "infoId", p.get("id"));
                if (item == null) {
                    return "";
                }
                List<Object> related = new ArrayList<>();
                for (Object id : listOf(item.get("related"))) {
                    Map<String, Object> other = find("distributions", "infoId", str(id));
                    if (other != null) {
                        related.add(obj("infoID", other.get("infoId"), "image", other.get("adImage"), "title", other.get("title")));
                    }
                }
                return Json.write(obj("info", issueBean(item), "movieList", listOf(item.get("movies")), "beJoinedList", related,
                        "detailText", str(item.get("detailText")), "movieimgList", listOf(item.get("images"))));
            }
            case "/iapi/apifx/getdmchan": {
                Map<String, Object> item = find("distributions", "infoId", p.get("id"));
                return Json.write(item == null ? new ArrayList<>() : listOf(item.get("channels")));
            }
            case "/iapi/apifx/getdmdyna": {
                Map<String, Object> item = find("distributions", "infoId", p.get("id"));
                if (item == null || listOf(item.get("news")).isEmpty()) {
                    return "";
                }
                StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
                for (Object news : listOf(item.get("news"))) {
                    Map<?, ?> n = (Map<?, ?>) news;
                    html.append("<h4>").append(escape(str(n.get("title")))).append("</h4><p>").append(escape(str(n.get("text")))).append("</p>");
                }
                return html.append("</body></html>").toString();
            }

            // videos and information
            case "/iapi/video/getvideos": {
                List<Object> videos = new ArrayList<>();
                for (Map<String, Object> video : page(list("videos"), p.get("Index"), p.get("count"))) {
                    videos.add(video(video));
                }
                return Json.write(videos);
            }
            case "/iapi/video/getvideo": {
                Map<String, Object> video = find("videos", "vid", p.get("id"));
                // The related information is the first ten items, newest first, whose title or
                // text contains the video's title.
                return video == null ? "" : Json.write(obj("v", video(video), "i", page(information(str(video.get("title"))), "1", "10")));
            }
            case "/iapi/video/setbrowse": {
                Map<String, Object> video = find("videos", "vid", p.get("id"));
                if (video != null) {
                    increase(video, "2".equals(p.get("type")) ? "likenum" : "browsenum");
                }
                return state(video != null);
            }
            case "/iapi/video/iscollet":
                return state(videoCollection(me, p.get("vid")) != null);
            case "/iapi/video/addcollet": {
                boolean added = me != null && find("videos", "vid", p.get("vid")) != null && videoCollection(me, p.get("vid")) == null;
                if (added) {
                    list("videoCollections").add(obj("mob", me.get("mob"), "vid", p.get("vid"), "time", now()));
                }
                return state(added);
            }
            case "/iapi/video/clearcollet":
                return state(list("videoCollections").remove(videoCollection(me, p.get("vid"))));
            case "/iapi/video/allcollet": {
                List<Map<String, Object>> collected = new ArrayList<>();
                for (Map<String, Object> c : list("videoCollections")) {
                    if (me != null && me.get("mob").equals(c.get("mob")) && find("videos", "vid", str(c.get("vid"))) != null) {
                        collected.add(c);
                    }
                }
                collected.sort(descending("time"));
                List<Object> favorites = new ArrayList<>();
                for (Map<String, Object> c : page(collected, p.get("index"), p.get("count"))) {
                    Map<String, Object> bean = video(find("videos", "vid", str(c.get("vid"))));
                    bean.put("collectTime", c.get("time"));
                    favorites.add(bean);
                }
                return Json.write(favorites);
            }
            case "/iapi/infomation/getinfo": {
                List<Object> beans = new ArrayList<>();
                for (Map<String, Object> info : page(information(str(p.get("name"))), p.get("index"), p.get("count"))) {
                    beans.add(info);
                }
                return Json.write(beans);
            }
            case "/iapi/infomation/getinfodetail": {
                Map<String, Object> info = find("information", "vid", p.get("id"));
                return info == null ? "" : Json.write(info(info));
            }
            case "/iapi/infomation/setbrowse": {
                Map<String, Object> info = find("information", "vid", p.get("id"));
                if (info != null) {
                    increase(info, "vBrowseNum");
                }
                return state(info != null);
            }
            default:
                return null;
        }
    }

    // ---- views of the records, in the fields the app's beans read

    /**
     * A user as a FindBean.
     */
    private Map<String, Object> person(Map<String, Object> user) {
        // A missing user gives a bean of empty fields with sex "false", so a visit by a user no
        // longer in the records still lists, blank.
        if (user == null) {
            user = new HashMap<>();
        }
        return obj("mob", str(user.get("mob")), "myName", str(user.get("myName")), "headPhoto", str(user.get("headPhoto")),
                "Name", str(user.get("Name")), "sex", or(user.get("sex"), "false"), "cityName", str(user.get("cityName")),
                "cityname", str(user.get("cityName")), "punit", str(user.get("punit")),
                "publishIdentityname", str(user.get("Name")), "authenticationInfo", "2".equals(user.get("auditType")) ? "1" : "0");
    }

    private Map<String, Object> userInfo(Map<String, Object> user) {
        Map<String, Object> bean = person(user);
        bean.put("cityID", str(user.get("cityID")));
        bean.put("publishIdentity", str(user.get("publishIdentity")));
        bean.put("cerType", or(user.get("cerType"), "0"));
        bean.put("auditType", or(user.get("auditType"), "0"));
        return bean;
    }

    /**
     * A publication with its owner as a FindBean; jsonInfoData and ImagesJson are JSON text,
     * ImagesJson "" when the post holds no images.
     */
    private Map<String, Object> findBean(Map<String, Object> pub) {
        Map<String, Object> bean = person(find("users", "mob", str(pub.get("mob"))));
        String fid = str(pub.get("supplyDemandFeatureId"));
        List<Object> images = listOf(pub.get("images"));
        Object info = pub.get("jsonInfoData");
        bean.put("infoid", str(pub.get("infoid")));
        bean.put("supplyDemandFeatureId", fid);
        bean.put("featureName", feature(fid)[1]);
        // A stored object goes out as JSON text; anything else goes out as its text.
        bean.put("jsonInfoData", info instanceof Map ? Json.write(info) : str(info));
        bean.put("ImagesJson", images.isEmpty() ? "" : Json.write(images));
        bean.put("visitTimes", or(pub.get("visitTimes"), "0"));
        bean.put("isVerify", str(pub.get("isVerify")));
        bean.put("time", str(pub.get("time")));
        return bean;
    }

    private List<Object> findBeans(List<Map<String, Object>> pubs) {
        List<Object> beans = new ArrayList<>();
        for (Map<String, Object> pub : pubs) {
            beans.add(findBean(pub));
        }
        return beans;
    }

    private static Map<String, Object> issueBean(Map<String, Object> item) {
        Map<String, Object> bean = new LinkedHashMap<>();
        for (String field : new String[]{"infoId", "title", "adImage", "tagID", "tagName", "direct", "lead", "screenTime"}) {
            bean.put(field, str(item.get(field)));
        }
        bean.put("dynamic", String.valueOf(listOf(item.get("news")).size()));
        bean.put("channel", String.valueOf(listOf(item.get("channels")).size()));
        return bean;
    }

    private static Map<String, Object> video(Map<String, Object> video) {
        Map<String, Object> bean = new LinkedHashMap<>(video);
        bean.put("id", video.get("vid"));
        bean.put("likeNum", video.get("likenum"));
        return bean;
    }

    private static Map<String, Object> info(Map<String, Object> info) {
        Map<String, Object> bean = new LinkedHashMap<>(info);
        bean.put("vContenturl", "information/" + info.get("vid") + ".html");
        return bean;
    }

    /**
     * Information whose title or text holds the name, newest first.
     */
    private List<Map<String, Object>> information(String name) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> info : list("information")) {
            if (str(info.get("vTitle")).contains(name) || str(info.get("vContent")).contains(name)) {
                found.add(info(info));
            }
        }
        found.sort(descending("vtime"));
        return found;
    }

    /**
     * The verified publications that the list or search parameters ask for, in the order asked.
     */
    private List<Map<String, Object>> publications(Map<String, String> p) {
        long now = System.currentTimeMillis() / 1000;
        String within = p.get("time");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> pub : list("publications")) {
            String fid = str(pub.get("supplyDemandFeatureId"));
            Map<?, ?> info = pub.get("jsonInfoData") instanceof Map ? (Map<?, ?>) pub.get("jsonInfoData") : new HashMap<>();
            long time = number(pub.get("time"));
            // EndTime counts in seconds, like now; a post with no EndTime field never expires.
            boolean expired = info.get("EndTime") != null && number(info.get("EndTime")) < now;
            // over "1" asks for expired posts, and any other value for running ones. code is
            // searched in the owner's name, the feature name and the texts. time "o" means one
            // day, "t" three and anything else seven. etime takes in its whole day, so etime 1000
            // keeps times below 87400.
            boolean shown = "1".equals(pub.get("isVerify"))
                    && (!has(p, "typeid") || "-1".equals(p.get("typeid")) || feature(fid)[2].equals(p.get("typeid")))
                    && (!has(p, "suppid") || fid.equals(p.get("suppid")))
                    && (!has(p, "over") || "1".equals(p.get("over")) == expired)
                    && (!has(p, "code") || (person(find("users", "mob", str(pub.get("mob")))).get("myName") + " "
                    + feature(fid)[1] + " " + String.join(" ", texts(info))).contains(p.get("code")))
                    && (!has(p, "time") || time >= now - 86400L * ("o".equals(within) ? 1 : "t".equals(within) ? 3 : 7))
                    && (!has(p, "stime") || time >= number(p.get("stime")))
                    && (!has(p, "etime") || time < number(p.get("etime")) + 86400);
            for (String[] filter : FILTERS) {
                // && binds before ||. So a filter that is given keeps only posts whose feature is
                // among the filter's ids and whose field equals the value: jblx=3 keeps feature 2
                // posts with TypeID "3".
                shown &= !has(p, filter[1]) || Arrays.asList(filter[0].split(" ")).contains(fid)
                        && p.get(filter[1]).equals(str(info.get(filter[2])));
            }
            if (shown) {
                found.add(pub);
            }
        }
        // order wins over sort. Any other value keeps the records' order, and the stable price
        // sort below keeps that order among equal prices.
        String sort = has(p, "order") ? p.get("order") : str(p.get("sort"));
        if (sort.equals("2") || sort.equals("new")) {
            found.sort(descending("time"));
        } else if (sort.equals("3") || sort.equals("hot")) {
            found.sort(descending("visitTimes"));
        }
        final boolean up = "d".equals(p.get("price"));
        // price "d" puts the lowest price first, and "u" the highest.
        if (up || "u".equals(p.get("price"))) {
            // Publications without a price come last either way.
            found.sort(Comparator.comparingDouble(pub -> price(pub, up)));
        }
        return found;
    }

    /**
     * The first amount in the publication's price field, negated when sorting from high to low.
     */
    private static double price(Map<String, Object> pub, boolean up) {
        if (pub.get("jsonInfoData") instanceof Map) {
            Map<?, ?> info = (Map<?, ?>) pub.get("jsonInfoData");
            for (String field : new String[]{"Money", "PayMoney", "price", "MoneyExPlain"}) {
                // The first field holding a number decides, and only its first number counts:
                // "1,200" gives 1.
                Matcher amount = NUMBER.matcher(str(info.get(field)));
                if (amount.find()) {
                    return up ? Double.parseDouble(amount.group()) : -Double.parseDouble(amount.group());
                }
            }
        }
        return Double.MAX_VALUE;
    }

    private List<Map<String, Object>> visitsTo(Map<String, Object> user) {
        List<Map<String, Object>> visits = new ArrayList<>();
        for (Map<String, Object> v : list("visits")) {
            if (user != null && user.get("mob").equals(v.get("mob"))) {
                visits.add(v);
            }
        }
        visits.sort(descending("time"));
        return visits;
    }

    private Map<String, Object> collection(Map<String, Object> user, String infoid) {
        for (Map<String, Object> c : list("collections")) {
            if (user != null && user.get("mob").equals(c.get("mob")) && str(c.get("infoid")).equals(infoid)) {
                return c;
            }
        }
        return null;
    }

    private Map<String, Object> videoCollection(Map<String, Object> user, String vid) {
        for (Map<String, Object> c : list("videoCollections")) {
            if (user != null && user.get("mob").equals(c.get("mob")) && str(c.get("vid")).equals(vid)) {
                return c;
            }
        }
        return null;
    }

    // ---- records

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String name) {
        // A list missing from the data file is created here and stays in data, so store() shows
        // it.
        if (!(data.get(name) instanceof List)) {
            data.put(name, new ArrayList<Map<String, Object>>());
        }
        return (List<Map<String, Object>>) data.get(name);
    }

    private Map<String, Object> find(String list, String field, String value) {
        for (Map<String, Object> record : list(list)) {
            // Values compare as text, so a Long 12 read from the data file matches "12"; a null
            // value matches nothing.
            if (value != null && value.equals(str(record.get(field)))) {
                return record;
            }
        }
        return null;
    }

    /**
     * The next free id of a list: one above the highest one held.
     */
    private String next(String list, String field) {
        long highest = 0;
        for (Map<String, Object> record : list(list)) {
            highest = Math.max(highest, number(record.get(field)));
        }
        // Ids 3 and 12 give "13"; an empty list gives "1".
        return String.valueOf(highest + 1);
    }

    private List<Object> types(String typeId) {
        Object types = data.get("types") instanceof Map ? ((Map<?, ?>) data.get("types")).get(typeId) : null;
        return listOf(types);
    }

    private String typeName(String typeId, String id) {
        for (Object type : types(typeId)) {
            if (str(((Map<?, ?>) type).get("ID")).equals(id)) {
                return str(((Map<?, ?>) type).get("Name"));
            }
        }
        return "";
    }

    private String cityName(String cityId) {
        for (Map<String, Object> province : list("provinces")) {
            for (Object city : listOf(province.get("citys"))) {
                if (str(((Map<?, ?>) city).get("cityID")).equals(cityId)) {
                    return str(((Map<?, ?>) city).get("cityName"));
                }
            }
        }
        return "";
    }

    private static String[] feature(String id) {
        for (String[] feature : FEATURES) {
            if (feature[0].equals(id)) {
                return feature;
            }
        }
        // An unknown id gets an empty name and category, so no typeid filter can match it.
        return new String[]{id, "", "", ""};
    }

    /**
     * A JSON object is kept as its fields, any other text as it came.
     */
    private static Object content(String text) {
        try {
            Object parsed = Json.parse(str(text));
            if (parsed instanceof Map) {
                return parsed;
            }
        } catch (IllegalArgumentException e) {
            // not JSON: kept as it came
        }
        return str(text);
    }

    private String smsCode(String phone) {
        lastSmsCode = String.format("%06d", random.nextInt(1000000));
        System.out.println("[stand-in] SMS verification code for " + phone + ": " + lastSmsCode);
        return lastSmsCode;
    }

    private String newKey() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    // ---- images, skins and pages

    private byte[] image(String path) throws IOException {
        // A "_<digits>" suffix is dropped first, so "/upload/app/3_200.jpg" returns the upload
        // stored as "/upload/app/3.jpg".
        byte[] stored = files.get(path.replaceFirst("_\\d+(\\.\\w+)$", "$1"));
        if (stored != null) {
            return stored;
        }
        for (Map<String, Object> skin : list("skins")) {
            if (path.equals(str(skin.get("img")).toLowerCase(Locale.ROOT))) {
                return png(120, 120, color(skin.get("color")));
            }
        }
        // Masking off the sign bit keeps the index non-negative, and the same path always gets the
        // same colour.
        return png(200, 150, PALETTE[(path.hashCode() & 0x7fffffff) % PALETTE.length]);
    }

    /**
     * setting.txt with the colours MainActivity reads, and a plain PNG for each image a skin replaces,
     * in one folder as ZipUtil.UnZipFolder unpacks them (the folder's name is in no file's name).
     */
    private static byte[] skinZip(Map<String, Object> skin) throws IOException {
        if (skin == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("skin/"));
        zip.putNextEntry(new ZipEntry("skin/setting.txt"));
        zip.write(Json.write(obj("color", skin.get("color"), "isLargerMenu", or(skin.get("isLargerMenu"), "0"),
                "resetColor", skin.get("resetColor"))).getBytes(StandardCharsets.UTF_8));
        for (String name : SKIN_PNGS) {
            boolean wide = WIDE_PNGS.contains(name);
            zip.putNextEntry(new ZipEntry("skin/" + name + ".png"));
            zip.write(png(wide ? 750 : 120, wide ? 300 : 120, color(skin.get(LIGHT_PNGS.contains(name) ? "resetColor" : "color"))));
        }
        zip.close();
        return out.toByteArray();
    }

    /**
     * A PNG of one solid colour.
     */
    private static byte[] png(int width, int height, int rgb) throws IOException {
        // Each scanline is a leading filter byte left at 0, then R, G and B for each pixel. Every
        // row is the same, so one row is deflated height times.
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
        for (int y = 0; y < height; y++) {
            deflater.write(row);
        }
        deflater.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(content);
        out.write(ByteBuffer.allocate(4).putInt(content.length).array());
        out.write(name);
        out.write(content);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static int color(Object hex) {
        // "#59c9c2" gives 0x59c9c2; a missing colour throws NumberFormatException, which answer()
        // turns into a 500.
        return Integer.parseInt(str(hex).replace("#", ""), 16);
    }

    private static String page(Map<String, Object> record, String title, String text) {
        // The title is escaped, but the text goes in as HTML.
        return record == null ? null : "<html><head><meta charset=\"utf-8\"></head><body><h3>" + escape(str(record.get(title)))
                + "</h3>" + str(record.get(text)) + "</body></html>";
    }

    // ---- requests and replies

    private static String encrypt(String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY))));
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 1024-bit key takes at most 117 bytes a block; each block gives 128.
        for (int i = 0; i < plain.length; i += 117) {
            // A 300-byte reply takes three blocks, which make 384 bytes before Base64.
            byte[] block = cipher.doFinal(plain, i, Math.min(117, plain.length - i));
            out.write(block, 0, block.length);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /**
     * A field that the app encrypted with the stand-in's public key, decrypted; any other value as it
     * came. The app's ciphertext is Base64 of one or more 128-byte blocks.
     */
    private static String decrypt(String value) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(value);
            // Bytes that aren't whole 128-byte blocks give back the value unchanged. So does a
            // value that the decoder or the cipher rejects.
            if (bytes.length == 0 || bytes.length % 128 != 0) {
                return value;
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < bytes.length; i += 128) {
                byte[] block = cipher.doFinal(bytes, i, 128);
                out.write(block, 0, block.length);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return value;
        }
    }

    private static void form(String text, Map<String, String> params) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            // Pairs with no "=" or an empty name are skipped; a repeated name keeps its last
            // value.
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
    }

    /**
     * Fields go to params; each file is stored and its path added to uploads.
     */
    private void multipart(byte[] body, String boundary, Map<String, String> params, List<String> uploads) {
        // ISO-8859-1 maps each byte to one char and back, so file bytes survive the string
        // splitting; text fields are then re-read as UTF-8.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary.replace("\"", "")))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
            if (!name.find()) {
                continue;
            }
            String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            Matcher file = PART_FILE.matcher(part.substring(0, head));
            if (file.find()) {
                String extension = file.group(1).replaceFirst("^.*(\\.[^.]*)$", "$1").toLowerCase(Locale.ROOT);
                // Uploads are numbered from 1 by the count of files held; a name without an image
                // extension is stored as ".jpg".
                String path = "/upload/app/" + (files.size() + 1) + (IMAGE.matcher(extension).find() ? extension : ".jpg");
                files.put(path, content.getBytes(StandardCharsets.ISO_8859_1));
                uploads.add(path);
            } else {
                params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- small helpers

    private static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String state(boolean ok) {
        return Json.write(obj("State", ok ? "1" : "0"));
    }

    private static String str(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static String or(Object value, String fallback) {
        return str(value).isEmpty() ? fallback : str(value);
    }

    /**
     * The time now in seconds, as the app's timestamps are.
     */
    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static boolean has(Map<String, String> params, String name) {
        return params.get(name) != null && !params.get(name).isEmpty();
    }

    private static long number(Object value) {
        Matcher digits = NUMBER.matcher(str(value));
        // This is the first number in the text with its fraction cut, so "12.9 days" gives 12;
        // text with no digits gives 0.
        return digits.find() ? (long) Double.parseDouble(digits.group()) : 0;
    }

    private static void increase(Map<String, Object> record, String field) {
        record.put(field, String.valueOf(number(record.get(field)) + 1));
    }

    private static Comparator<Map<String, Object>> descending(final String field) {
        return new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(number(b.get(field)), number(a.get(field)));
            }
        };
    }

    private static <T> List<T> page(List<T> all, String index, String size) {
        int count = has(size) ? (int) Math.max(1, number(size)) : 10;
        // Pages count from 1, with 10 records per page by default. Index 2 with size 5 gives
        // records 5 to 9 (counting from 0); a page past the end gives an empty list.
        int from = has(index) ? (int) Math.max(0, (number(index) - 1) * count) : 0;
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + count)));
    }

    private static boolean has(String text) {
        return text != null && !text.isEmpty();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> listOf(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }

    /**
     * The texts in a record's fields, leaving out bare numbers (ids, times).
     */
    private static List<String> texts(Object record) {
        List<String> texts = new ArrayList<>();
        if (record instanceof Map) {
            for (Iterator<?> i = ((Map<?, ?>) record).values().iterator(); i.hasNext(); ) {
                Object value = i.next();
                if (value instanceof String && !((String) value).matches("\\d*")) {
                    texts.add((String) value);
                }
            }
        }
        return texts;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
