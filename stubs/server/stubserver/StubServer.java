/*
 * Stand-in for the app's own server (URLs.BaseURL): the handlers under pub/, the pages
 * (aboutbase.aspx, pub/page.aspx, pub/time.aspx), the image folder admin/upload/ and the update
 * folder update/. Written from what the app's screens send and parse. Records are kept in memory,
 * seeded from stubs/server/seed.json ("$U" in that file stands for the image folder's URL, "$B"
 * for the base URL).
 *
 * Chat rooms (for the chat screen's two tabs): GET pub/chat.ashx?categoryName=<room 0|1>&page=n replies
 * {"chatinfo":[...]} newest first, 10 a page, in the shape of chat_single.ashx. Messages are sent to
 * pub/upload_chat.ashx as a form or multipart with "param" = {"username","openid","is_pic",
 * "categoryName","p_content"}: with a "file" part it is a picture, otherwise the text p_content.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.concurrent.Executors;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

    static String base, upload, seedText;
    static JsonObject db;
    static final Map<String, byte[]> files = new HashMap<>();
    static final Set<String> likes = new HashSet<>();
    static final long t0 = System.currentTimeMillis();
    static int next = 1000;

    static final String[] ROW = {"id", "name", "avatar", "address", "phone", "intro", "hot", "vip"};
    static final String[] CHAT = {"username", "openid", "p_content", "p_date", "categoryName", "is_pic", "head_img"};
    static final String[] GOODS = {"title", "GoodsID", "avatar", "Count", "MaxCountPerUser", "NowPrice", "OldPrice", "BizID"};
    static final String[] ACT = {"title", "id", "avatar", "bigPic", "desc", "num"};
    static final String[] DEAL = {"id", "BizID", "BizName", "oldPrice", "nowPrice", "Count", "qiangName", "StartDate", "avatar", "status"};
    static final String[] ORDER = {"id", "PerformDate", "status", "name", "cell", "memo", "address", "rate", "p_title", "reply"};
    static final String[] LEVELS = {"注册", "青铜", "白银", "黄金", "钻石"};
    static final int[] LEVEL_AT = {0, 1, 3, 6, 10};

    /** Starts the server once per JVM and returns its base URL, also set as "doudou.server". */
    public static synchronized String start() {
        String url = System.getProperty("doudou.server");
        if (url != null) return url;
        try {
            // Listens only on the loopback address, on a port the system picks afresh on each run,
            // so only callers on this same machine can reach it. The app's own server, by
            // contrast, is reached at URLs.BaseURL.
            HttpServer hs = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            base = "http://127.0.0.1:" + hs.getAddress().getPort() + "/";
            upload = base + "admin/upload/";
            seedText = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), UTF_8);
            db = JsonParser.parseString(seedText.replace("$U", upload).replace("$B", base)).getAsJsonObject();
            hs.createContext("/", StubServer::handle);
            hs.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread w = new Thread(r);
                w.setDaemon(true);
                return w;
            }));
            // Started from a daemon thread so the server's own thread is a daemon too and never
            // keeps the JVM alive.
            Thread t = new Thread(hs::start);
            t.setDaemon(true);
            t.start();
            t.join();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("doudou.server", base);
        return base;
    }

    static void handle(HttpExchange x) throws IOException {
        Object out;
        String path = URLDecoder.decode(x.getRequestURI().getRawPath(), UTF_8);
        try {
            Req q = new Req(x);
            synchronized (StubServer.class) {
                out = route(q, path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = null;
        }
        if (out == null) {
            x.sendResponseHeaders(404, -1);
            x.close();
            return;
        }
        byte[] body = out instanceof byte[] ? (byte[]) out : out.toString().getBytes(UTF_8);
        String type = out instanceof byte[] ? URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(body))
                : out.toString().startsWith("<html>") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
        x.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        x.sendResponseHeaders(200, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    /** One request: query, form and multipart fields in p, uploaded files in files. */
    static class Req {
        final String method;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        Req(HttpExchange x) throws IOException {
            method = x.getRequestMethod();
            form(x.getRequestURI().getRawQuery());
            byte[] body = x.getRequestBody().readAllBytes();
            String ct = x.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/")) multipart(body, ct.substring(ct.indexOf("boundary=") + 9));
            else form(new String(body, UTF_8));
        }

        void form(String s) {
            if (s == null) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }

        void multipart(byte[] body, String boundary) {
            Pattern name = Pattern.compile("name=\"([^\"]*)\"");
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h), data = part.substring(h + 4);
                Matcher m = name.matcher(head);
                if (!m.find()) continue;
                byte[] bytes = (data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data).getBytes(ISO_8859_1);
                if (head.contains("filename=")) files.put(m.group(1), bytes);
                else p.put(m.group(1), new String(bytes, UTF_8));
            }
        }

        String g(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        boolean post() {
            return method.equals("POST");
        }
    }

    static Object route(Req q, String path) {
        if (path.startsWith("/admin/upload/")) return image(path.substring(14));
        if (path.equals("/update/doudou.txt")) return "[" + db.get("version") + "]";
        if (path.equals("/update/doudou.apk") || path.startsWith("/apk/")) return apk();
        if (path.equals("/aboutbase.aspx")) {
            String key = q.p.containsKey("id") ? q.g("id") : q.g("name");
            JsonObject page = db.getAsJsonObject("pages").getAsJsonObject(key);
            return page == null ? null : html(s(page, "title"), s(page, "body"));
        }
        if (!path.startsWith("/pub/")) return null;
        switch (path.substring(5)) {
            case "multinew.ashx": return ja(columnsOf(q.g("id")).stream().map(c -> obj("caption", s(c, "name"), "id", s(c, "id"))));
            case "Category.ashx": return category(q);
            case "search.ashx": return search(q);
            case "MultiCategory.ashx": return multiCategory(q);
            case "GetCategory2.ashx": return ja(columnsOf(q.g("id")).stream().map(c -> pick(c, "id", "name", "image")));
            case "CommonImage.ashx": return image(q.g("id"));
            case "upload.ashx": return q.g("type").equals("3") ? uploadTrade(q) : uploadNews(q);
            case "ItemDetail.ashx": return pick(orEmpty(find("items", "id", q.g("id"))), "content", "address", "phone", "avatar", "pt_x", "pt_y", "vip");
            case "reply.ashx": return ja(page(newest("replies", r -> s(r, "item").equals(q.g("id"))), q.g("page")), "name", "content", "date");
            case "upload_reply.ashx": return uploadReply(q);
            case "hot.ashx": return hot(q);
            case "songhuo_pingjia.ashx": return pingjia(q);
            case "UserNew.ashx": return userNew(q);
            case "UserInfo.ashx": return q.post() ? saveProfile(q) : profile(q.g("id"));
            case "BizTypeDetail_Sliding.ashx": return preferences(q);
            case "coin.ashx": return coin(q);
            case "coin_upload.ashx": return cashOut(q.g("openid"));
            case "upload_result.ashx": return uploadResult(q.g("id"));
            case "Qiang_Result.ashx": return qiangResult(q.g("id"));
            case "upload_chat.ashx": return chatUpload(q);
            case "chat.ashx": return chatList(page(newest("chat", m -> s(m, "categoryName").equals(q.g("categoryName"))), q.g("page")));
            case "chat_single.ashx": return chatList(newest("chat", m -> s(m, "openid").equals(q.g("id")) || s(m, "to").equals(q.g("id"))));
            case "Jiaoyi_Type.ashx": return ja(all("jiaoyiTypes"), "id", "name");
            case "Jiaoyi_List2.ashx": return tradeList(q);
            case "Jiaoyi_search.ashx":
                return ja(newest("jiaoyi", j -> !q.g("key").isEmpty() && (s(j, "title") + s(j, "content")).contains(q.g("key"))), "id", "title", "avatar");
            case "Jiaoyi_detail.ashx":
                return q.post() ? (remove("jiaoyi", find("jiaoyi", "id", q.g("id"))) ? "ok" : "fail")
                        : pick(orEmpty(find("jiaoyi", "id", q.g("id"))), "title", "date", "phone", "place", "price", "username", "content", "avatar");
            case "BizList.ashx":
                return ja(page(all("shops"), q.g("page")), "id", "title", "avatar", "startTime", "endTime", "isClosing", "DeliverArea");
            case "GoodsList.ashx": return goodsList(q);
            case "GoodsListRecommend.ashx": return goods(where("goods", g -> g.get("recommend").getAsBoolean()));
            case "GoodsDetail.ashx": return goodsDetail(q.g("id"));
            case "BizSonghuo_Deliverty.ashx": return pick(orEmpty(find("shops", "id", q.g("id"))), "menkan", "fei");
            case "pay_check.ashx": return payCheck(q);
            case "GoodsOrder.ashx": return order(q, "cod");
            case "pay_zfb.ashx": return order(q, "zfb");
            case "pay_wx.ashx": return order(q, "wx");
            case "pay_result.ashx": return payResult(q);
            case "GoodsOrder_My.ashx": return myOrders(q);
            case "GoodsOrder_Rate.ashx": return rate(q);
            case "page.aspx": return orderPage(find("orders", "id", q.g("orderid")));
            case "time.aspx": return html("服务器时间", "<h2>" + now("yyyy/MM/dd HH:mm:ss") + "</h2>");
            case "MyAddress.ashx": return address(q);
            case "Activity.ashx": return ja(all("activities").stream().map(a -> with(pick(a, ACT), "num", String.valueOf(votes(a)))));
            case "ActivityDetail.ashx": return ja(options(q.g("id")), ACT);
            case "ActivityDetailDetail.ashx": return pick(orEmpty(option(q.g("id"))), "bigPic", "pContent");
            case "ActivityVote.ashx": return vote(q);
            case "cai.ashx": return ja(all("cai"), "title", "id", "avatar");
            case "caidetail.ashx": return q.post() ? answer(q) : pick(orEmpty(find("cai", "id", q.g("id"))), "CoinCount", "desc", "bigPic");
            case "Qiang_List.ashx": return qiangList(q.g("id"));
            case "Qiang.ashx": return q.post() ? grab(q) : deal(find("qiang", "id", q.g("id")));
            case "GameCenter.ashx": return db.get("games");
            case "MapCenter_BizType.ashx": return ja(bizGroups().stream().map(g -> obj("ID", s(g, "id"), "c_name", s(g, "name"))));
            case "mapcenter.ashx": return mapCenter(q);
            case "sliding.ashx": return sliding(q.p.getOrDefault("type", "0"));
            case "splash.ashx": return s(db, "splash");
            case "mainui_img.ashx": return db.get("mainui");
            default: return null;
        }
    }

    // ---- browse, search, details, replies

    static List<JsonObject> columnsOf(String group) {
        JsonObject g = find("groups", "id", group);
        List<JsonObject> l = new ArrayList<>();
        if (g != null) for (JsonElement c : g.getAsJsonArray("columns")) l.add(find("columns", "id", c.getAsString()));
        return l;
    }

    static boolean isBiz(JsonObject item) {
        return s(find("columns", "id", s(item, "col")), "type").equals("biz");
    }

    /** Published items of a column: editor posts for display 0, approved submissions for 1. */
    static List<JsonObject> itemsOf(String col, String display) {
        return where("items", i -> s(i, "col").equals(col) && !s(i, "approved").equals("0")
                && (display == null || s(i, "src").equals("1") == display.equals("1")));
    }

    static Object category(Req q) {
        JsonObject c = orEmpty(find("columns", "id", q.g("id")));
        boolean news = s(c, "type").equals("news");
        String display = news ? q.p.getOrDefault("display", "0") : s(c, "hot");
        List<JsonObject> l = c.size() == 0 ? new ArrayList<>() : itemsOf(s(c, "id"), news ? display : null);
        return obj("name", s(c, "name"), "intro", s(c, "intro"), "display", display, "groups", ja(page(l, q.g("page")), ROW));
    }

    static Object search(Req q) {
        String k = q.g("k");
        List<JsonObject> l = where("items", i -> !k.isEmpty() && isBiz(i) && (s(i, "name") + s(i, "intro") + s(i, "address")).contains(k));
        return obj("name", "搜索：" + k, "intro", "", "display", "0", "groups", ja(page(l, q.g("page")), ROW));
    }

    static Object multiCategory(Req q) {
        JsonObject g = orEmpty(where("groups", x -> s(x, "menu").equals(q.g("id"))).stream().findFirst().orElse(null));
        JsonArray a = ja(columnsOf(s(g, "id")).stream().map(c ->
                obj("id", s(c, "id"), "name", s(c, "name"), "groups", ja(itemsOf(s(c, "id"), null), "id", "name", "avatar"))));
        if (s(g, "trade").equals("true")) a.add(obj("id", "jiaoyi", "name", "珙县信息交易免费平台", "groups",
                ja(newest("jiaoyi", j -> true).stream().map(j -> obj("id", s(j, "id"), "name", s(j, "title"), "avatar", "jiaoyi/" + s(j, "avatar"))))));
        return a;
    }

    static Object uploadNews(Req q) {
        String col = db.getAsJsonArray("uploadColumns").get(Math.min(num(q.g("type")), 4)).getAsString();
        if (banned(q.g("openid"))) return "forbidden";
        if (!q.files.containsKey("file") || col.isEmpty() || q.g("title").isBlank() || q.g("openid").isEmpty()) return "fail";
        String avatar = save("", q.files.get("file"), ".jpg");
        db.getAsJsonArray("items").add(obj("id", id("n"), "col", col, "name", q.g("title"), "avatar", avatar, "content", body(q, ""),
                "src", "1", "approved", "0", "openid", q.g("openid"), "username", q.g("username"), "phone", q.g("phone"),
                "date", now("yyyy-MM-dd HH:mm:ss")));
        return "ok";
    }

    /** The text as HTML, followed by the pictures sent as file0, file1, ... (saved under folder). */
    static String body(Req q, String folder) {
        StringBuilder b = new StringBuilder("<p>" + q.g("content").replace("\n", "<br/>") + "</p>");
        for (int i = 0; q.files.containsKey("file" + i); i++)
            b.append("<p><img src='").append(upload).append(folder).append(save(folder, q.files.get("file" + i), ".jpg")).append("'/></p>");
        return b.toString();
    }

    static Object uploadReply(Req q) {
        if (banned(q.g("openid"))) return "forbidden";
        if (q.g("content").isBlank() || q.g("openid").isEmpty() || find("items", "id", q.g("id")) == null) return "fail";
        db.getAsJsonArray("replies").add(obj("item", q.g("id"), "name", q.g("name"), "content", q.g("content"),
                "date", now("yyyy-MM-dd HH:mm:ss"), "openid", q.g("openid")));
        return "ok";
    }

    static Object hot(Req q) {
        JsonObject biz = find("items", "id", q.g("id"));
        if (biz == null || q.g("qqid").isEmpty()) return "fail";
        if (!likes.add(q.g("qqid") + "|" + q.g("id") + "|" + now("yyyy-MM-dd"))) return "today";
        biz.addProperty("hot", String.valueOf(num(s(biz, "hot")) + 1));
        return "ok";
    }

    static Object pingjia(Req q) {
        List<JsonObject> l = where("orders", o -> s(o, "bizid").equals(q.g("id")) && !s(o, "rate").isEmpty());
        l.sort((a, b) -> s(b, "rateDate").compareTo(s(a, "rateDate")));
        return ja(page(l, q.g("page")).stream().map(o -> obj("name", s(o, "name"), "content", s(o, "reply"), "date", s(o, "rateDate"))));
    }

    // ---- users, coins, preferences

    static Object userNew(Req q) {
        String cell = q.g("cell"), type = q.g("type");
        JsonObject u = find("users", "cell", cell);
        boolean valid = cell.matches("\\d{11}");
        if (!q.post() && type.equals("1"))
            return !valid ? err(1, "请输入11位手机号码") : u != null ? err(1, "该手机号码已经注册") : err(0, "该手机号码可以注册");
        if (!q.post() && type.equals("3"))
            return u == null ? err(1, "该手机号码尚未注册") : err(0, "找回密码申请已受理，客服将致电" + cell + "为您重置密码");
        if (type.equals("1")) {
            if (u != null) return err(1, "该手机号码已经注册");
            if (!valid || q.g("nick").isBlank() || q.g("pwd").isEmpty()) return err(1, "请填写完整的注册信息");
            db.getAsJsonArray("users").add(obj("cell", cell, "pwd", q.g("pwd"), "nick", q.g("nick"), "sex", q.g("sex"), "img", q.g("img")));
            return err(0, "注册成功");
        }
        if (u == null) return err(1, "该手机号码尚未注册");
        if (type.equals("2"))
            return s(u, "pwd").equals(q.g("pwd")) ? with(err(0, "登录成功"), "name", s(u, "nick"), "sex", s(u, "sex"), "cell", cell, "img", s(u, "img"))
                    : err(1, "手机号码或密码错误");
        if (type.equals("3")) {
            if (q.g("nick").isBlank()) return err(1, "请输入昵称");
            with(u, "nick", q.g("nick"), "sex", q.g("sex"), "img", q.g("img"));
            if (!q.g("pwd").isEmpty()) u.addProperty("pwd", q.g("pwd"));
            return err(0, "个人资料已保存");
        }
        if (type.equals("4")) {
            if (!s(u, "pwd").equals(q.g("oldpwd"))) return err(1, "原密码错误");
            if (q.g("pwd").isEmpty()) return err(1, "请输入新密码");
            u.addProperty("pwd", q.g("pwd"));
            return err(0, "密码修改成功");
        }
        return err(1, "未知的操作");
    }

    /** The stored profile, or for a user registered by phone the one given at registration. */
    static JsonObject profileOf(String openid) {
        JsonObject p = find("profiles", "openid", openid);
        JsonObject u = openid.startsWith("dd_") ? find("users", "cell", openid.substring(3)) : null;
        return p != null ? p : u == null ? null : obj("openid", openid, "name", s(u, "nick"), "phone", s(u, "cell"), "qq", "");
    }

    static Object profile(String openid) {
        JsonObject p = profileOf(openid);
        if (p == null) return "0";
        int done = where("orders", o -> s(o, "openid").equals(openid) && s(o, "status").equals("9")).size(), i = 0;
        while (i < 4 && done >= LEVEL_AT[i + 1]) i++;
        return with(pick(p, "qq", "phone", "name"), "level", LEVELS[i], "level_desc", i < 4 ? (LEVEL_AT[i + 1] - done) + "单" : "");
    }

    static Object saveProfile(Req q) {
        String openid = q.g("openid"), phone = q.g("phone");
        if (openid.isEmpty() || q.g("name").isBlank() || phone.isBlank()) return "0";
        JsonObject user = find("users", "cell", phone);
        if (where("profiles", p -> s(p, "phone").equals(phone) && !s(p, "openid").equals(openid)).size() > 0
                || user != null && !openid.equals("dd_" + phone)) return "-1";
        JsonObject p = find("profiles", "openid", openid);
        if (p == null) db.getAsJsonArray("profiles").add(p = obj("openid", openid));
        with(p, "name", q.g("name"), "phone", phone, "qq", q.g("qq"));
        return "1";
    }

    static Object preferences(Req q) {
        JsonObject prefs = db.getAsJsonObject("prefs");
        if (q.post()) {
            JsonArray sel = new JsonArray();
            for (JsonElement e : JsonParser.parseString(q.g("json")).getAsJsonArray())
                if (e.getAsJsonObject().get("sel").getAsBoolean()) sel.add(e.getAsJsonObject().get("id"));
            prefs.add(q.g("openid"), sel);
            return err(0, "您的个人喜好已保存");
        }
        JsonArray mine = prefs.has(q.g("openid")) ? prefs.getAsJsonArray(q.g("openid")) : new JsonArray();
        return ja(bizGroups().stream().map(g -> obj("name", s(g, "name"), "column", ja(columnsOf(s(g, "id")).stream()
                .map(c -> obj("col_id", s(c, "id"), "col_name", s(c, "name"), "sel", mine.contains(c.get("id"))))))));
    }

    static List<JsonObject> bizGroups() {
        return where("groups", g -> columnsOf(s(g, "id")).stream().allMatch(c -> s(c, "type").equals("biz")));
    }

    static Object coin(Req q) {
        JsonObject coins = db.getAsJsonObject("coins");
        if (!q.post()) return String.valueOf(num(s(coins, q.g("id"))));
        coins.addProperty(q.g("id"), num(q.g("client")));
        return obj("count", num(q.g("client")), "max", db.get("coinMax").getAsInt());
    }

    static Object cashOut(String openid) {
        JsonObject coins = db.getAsJsonObject("coins");
        int count = num(s(coins, openid)), max = db.get("coinMax").getAsInt();
        if (openid.isEmpty() || count < max) return "fail";
        coins.addProperty(openid, count - max);
        db.getAsJsonArray("cashouts").add(obj("openid", openid, "coins", max, "date", now("yyyy-MM-dd HH:mm:ss")));
        return "ok";
    }

    static Object uploadResult(String openid) {
        List<JsonObject> l = where("items", i -> s(i, "openid").equals(openid) && s(i, "src").equals("1"));
        return obj("total", String.valueOf(l.size()), "audit", String.valueOf(l.stream().filter(i -> s(i, "approved").equals("1")).count()));
    }

    static Object qiangResult(String openid) {
        List<JsonObject> l = where("grabs", g -> s(g, "openid").equals(openid));
        return obj("total", String.valueOf(l.size()), "unused", String.valueOf(l.stream().filter(g -> !g.get("used").getAsBoolean()).count()));
    }

    // ---- chat

    static Object chatUpload(Req q) {
        JsonObject m = JsonParser.parseString(q.g("param")).getAsJsonObject();
        String openid = s(m, "openid");
        if (banned(openid)) return "forbidden";
        byte[] file = q.files.get("file");
        String content = file == null ? s(m, "p_content") : save("chat/", file, ".jpg");
        if (openid.isEmpty() || content.isBlank()) return "fail";
        JsonObject u = openid.startsWith("dd_") ? find("users", "cell", openid.substring(3)) : null;
        db.getAsJsonArray("chat").add(obj("username", s(m, "username"), "openid", openid, "p_content", content, "p_date", now("yyyy/MM/dd HH:mm:ss"),
                "categoryName", s(m, "categoryName"), "is_pic", file != null ? "True" : "False", "head_img", s(u, "img"), "to", ""));
        return "ok";
    }

    static Object chatList(List<JsonObject> newestFirst) {
        return obj("chatinfo", ja(newestFirst, CHAT));
    }

    // ---- trade board

    static Object uploadTrade(Req q) {
        if (banned(q.g("openid"))) return "forbidden";
        if (find("jiaoyiTypes", "id", q.g("jiaoyi_type")) == null || q.g("title").isBlank() || q.g("openid").isEmpty()) return "fail";
        String avatar = q.files.containsKey("file") ? save("jiaoyi/", q.files.get("file"), ".jpg") : "";
        db.getAsJsonArray("jiaoyi").add(obj("id", id("j"), "type", q.g("jiaoyi_type"), "title", q.g("title"), "date", now("yyyy-MM-dd"),
                "phone", q.g("phone"), "place", q.g("place"), "price", q.g("price"), "username", q.g("username"), "openid", q.g("openid"),
                "content", body(q, "jiaoyi/"), "avatar", avatar));
        return "ok";
    }

    static Object tradeList(Req q) {
        Predicate<JsonObject> f = q.p.containsKey("typeid") ? j -> s(j, "type").equals(q.g("typeid")) : j -> s(j, "openid").equals(q.g("openid"));
        return ja(page(newest("jiaoyi", f), q.g("p")), "id", "title", "avatar");
    }

    // ---- shops, goods, orders

    static Object goodsList(Req q) {
        if (q.p.containsKey("key"))
            return obj("goods", goods(where("goods", g -> !q.g("key").isEmpty() && (s(g, "title") + s(g, "DESC")).contains(q.g("key")))),
                    "types", new JsonArray());
        if (!q.p.containsKey("typeid"))
            return obj("types", ja(where("goodsTypes", t -> s(t, "SMID").equals(q.g("id"))), "id", "SMID", "TypeName", "TypeDesc", "MEMO", "avatar"));
        return obj("goods", goods(where("goods", g -> s(g, "BizID").equals(q.g("id")) && s(g, "type").equals(q.g("typeid"))
                        && (!q.p.containsKey("subtypeid") || s(g, "sub").equals(q.g("subtypeid"))))),
                "types", ja(where("subTypes", t -> s(t, "TypeID").equals(q.g("typeid"))), "id", "TypeID", "SubTypeName"));
    }

    /** Goods rows, each with its shop's name. */
    static JsonArray goods(List<JsonObject> l) {
        return ja(l.stream().map(g -> with(pick(g, GOODS), "BizName", s(orEmpty(find("shops", "id", s(g, "BizID"))), "title"))));
    }

    static Object goodsDetail(String id) {
        JsonObject g = orEmpty(find("goods", "GoodsID", id));
        return with(pick(g, "Count", "MinCount", "DESC", "unit", "NowPrice", "OldPrice", "MEMO", "avatar"), "list",
                ja(where("goods", v -> !s(g, "group").isEmpty() && s(v, "group").equals(s(g, "group"))).stream()
                        .map(v -> obj("GoodsID", s(v, "GoodsID"), "Title", s(v, "title"), "NowPrice", s(v, "NowPrice")))));
    }

    /** The cart lines: the app URL-encodes the JSON before the form encoding, so decode once more. */
    static JsonArray lines(Req q) {
        try {
            return JsonParser.parseString(URLDecoder.decode(q.g("goods"), UTF_8)).getAsJsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    static Object payCheck(Req q) {
        JsonArray lines = lines(q);
        for (JsonElement l : lines) {
            JsonObject g = find("goods", "GoodsID", s(l.getAsJsonObject(), "GoodsID"));
            if (g == null || !g.get("online").getAsBoolean()) return err(1, "购物车中有商品仅支持货到付款");
        }
        return lines.size() == 0 ? err(1, "购物车是空的") : err(0, "可以在线支付");
    }

    /** Checks and prices an order from the stored goods (the client's prices are not used). */
    static Object order(Req q, String pay) {
        String openid = q.g("openid");
        JsonObject shop = find("shops", "id", q.g("bizid")), addr = find("addresses", "id", q.g("address"));
        JsonArray lines = lines(q);
        if (openid.isEmpty()) return err(1, "请先登录");
        if (addr == null || !s(addr, "openid").equals(openid)) return err(1, "请选择您的送货地址");
        if (shop == null || s(shop, "isClosing").equals("1")) return err(1, "该商店暂停营业");
        if (lines.size() == 0) return err(1, "购物车是空的");
        double sum = 0;
        for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject(), g = find("goods", "GoodsID", s(l, "GoodsID"));
            int n = num(s(l, "Count"));
            if (g == null || !s(g, "BizID").equals(s(shop, "id"))) return err(1, "商品不属于该商店");
            int stock = num(s(g, "Count")), min = Math.max(1, num(s(g, "MinCount"))), max = num(s(g, "MaxCountPerUser"));
            if (stock > 0 && n > stock) return err(1, s(g, "title") + " 库存不足");
            if (n < min || max > 0 && n > max) return err(1, s(g, "title") + " 的购买数量不对（最少" + min + (max > 0 ? "，最多" + max : "") + "）");
            double price = Double.parseDouble(s(g, "NowPrice"));
            with(l, "GoodsName", s(g, "title"), "UnitPrice", price, "TotalPrice", price * n);
            sum += price * n;
        }
        for (JsonElement e : lines) {
            JsonObject g = find("goods", "GoodsID", s(e.getAsJsonObject(), "GoodsID"));
            if (num(s(g, "Count")) > 0) g.addProperty("Count", String.valueOf(num(s(g, "Count")) - num(s(e.getAsJsonObject(), "Count"))));
        }
        double fee = sum < num(s(shop, "menkan")) ? num(s(shop, "fei")) : 0;
        String first = s(find("goods", "GoodsID", s(lines.get(0).getAsJsonObject(), "GoodsID")), "title");
        JsonObject o = obj("id", id("D"), "openid", openid, "bizid", s(shop, "id"), "status", "0", "name", s(addr, "name"),
                "cell", s(addr, "cell"), "address", s(addr, "address"), "memo", "", "rate", "", "reply", "",
                "p_title", lines.size() > 1 ? first + "等" + lines.size() + "件商品" : first, "PerformDate", now("yyyy-MM-dd HH:mm:ss"),
                "lines", lines, "fee", fee, "total", sum + fee, "pay", pay, "paid", pay.equals("cod") ? "" : "0", "timeline", new JsonArray());
        step(o, "订单已提交", "共" + money(sum + fee) + "元（含送货费" + money(fee) + "元）" + (pay.equals("cod") ? "，货到付款" : "，等待付款"));
        db.getAsJsonArray("orders").add(o);
        if (pay.equals("cod")) return err(0, "订单提交成功");
        JsonObject aux = pay.equals("zfb")
                ? obj("orderinfo", "out_trade_no=\"" + s(o, "id") + "\"&subject=\"" + s(o, "p_title") + "\"&total_fee=\"" + money(sum + fee) + "\"",
                "sign", "")
                : obj("appid", "", "partnerid", "", "prepayid", s(o, "id"), "noncestr", Long.toHexString(System.nanoTime()),
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay", "sign", "");
        return with(err(0, s(o, "id")), "aux", aux);
    }

    static Object payResult(Req q) {
        JsonObject o = find("orders", "id", q.g("order"));
        if (o == null || !s(o, "paid").equals("0")) return "fail";
        boolean paid = q.g("m").equals("zfb");
        if (paid) o.addProperty("paid", "1");
        step(o, paid ? "支付成功" : "支付已取消", paid ? "在线支付完成" : "订单尚未付款");
        return "ok";
    }

    static void step(JsonObject o, String title, String desc) {
        o.getAsJsonArray("timeline").add(obj("date", now("yyyy-MM-dd"), "time", now("HH:mm:ss"), "title", title, "status", s(o, "status"),
                "desc", desc, "time_addition", ""));
    }

    static Object myOrders(Req q) {
        JsonObject o = find("orders", "id", q.g("orderid"));
        boolean mine = o != null && s(o, "openid").equals(q.g("openid"));
        if (q.post()) {
            if (!mine || !Arrays.asList("9", "-1").contains(s(o, "status"))) return err(1, "只能删除已完成或已取消的订单");
            remove("orders", o);
            return err(0, "订单已删除");
        }
        if (q.p.containsKey("orderid")) {
            JsonArray t = new JsonArray(), steps = mine ? o.getAsJsonArray("timeline") : t;
            for (int i = steps.size() - 1; i >= 0; i--) t.add(steps.get(i));
            return obj("timeline", t, "Status", s(o, "status"), "rate", s(o, "rate"));
        }
        List<String> states = q.g("type").equals("1") ? Arrays.asList("9", "-1") : Arrays.asList("0", "1", "2", "3");
        return ja(newest("orders", x -> s(x, "openid").equals(q.g("openid")) && states.contains(s(x, "status"))), ORDER);
    }

    static Object rate(Req q) {
        JsonObject o = find("orders", "id", q.g("id"));
        if (o == null || !s(o, "status").equals("9")) return err(1, "只能评价已完成的订单");
        if (!s(o, "rate").isEmpty()) return err(1, "该订单已经评价过了");
        with(o, "rate", String.valueOf(num(q.g("rate"))), "reply", q.g("reply"), "rateDate", now("yyyy-MM-dd HH:mm:ss"));
        return err(0, "感谢您的评价");
    }

    static Object orderPage(JsonObject o) {
        if (o == null) return html("订单详情", "<p>没有找到该订单</p>");
        StringBuilder b = new StringBuilder("<p>订单号：" + s(o, "id") + "<br/>下单时间：" + s(o, "PerformDate") + "<br/>状态："
                + s(db.getAsJsonObject("statusNames"), s(o, "status")) + "</p><table>");
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            b.append("<tr><td>").append(s(l, "GoodsName")).append("</td><td>").append(money(l.get("UnitPrice").getAsDouble())).append(" × ")
                    .append(s(l, "Count")).append("</td><td>").append(money(l.get("TotalPrice").getAsDouble())).append("</td></tr>");
        }
        return html("订单详情", b + "</table><p>送货费：" + money(o.get("fee").getAsDouble()) + "<br/>合计：" + money(o.get("total").getAsDouble())
                + "</p><p>" + s(o, "name") + " " + s(o, "cell") + "<br/>" + s(o, "address") + "</p>"
                + (s(o, "memo").isEmpty() ? "" : "<p>" + s(o, "memo") + "</p>"));
    }

    static Object address(Req q) {
        String openid = q.g("id");
        String[] keys = {"id", "name", "phone", "cell", "address", "openid"};
        if (!q.post() && !q.p.containsKey("addressid")) return ja(where("addresses", a -> s(a, "openid").equals(openid)), keys);
        String id = q.p.containsKey("del") ? q.g("del") : q.g("addressid");
        JsonObject a = find("addresses", "id", id);
        if (a != null && !s(a, "openid").equals(openid)) a = null;
        if (!q.post()) return pick(orEmpty(a), keys);
        if (q.p.containsKey("del")) return remove("addresses", a) ? err(0, "地址已删除") : err(1, "没有找到该地址");
        if (openid.isEmpty()) return err(1, "请先登录");
        if (q.g("name").isBlank() || q.g("address").isBlank()) return err(1, "请填写收货人和地址");
        if (!q.g("cell").matches("\\d{11}")) return err(1, "请输入11位手机号码");
        if (a == null) db.getAsJsonArray("addresses").add(a = obj("id", id("a"), "openid", openid));
        with(a, "name", q.g("name"), "cell", q.g("cell"), "phone", q.g("phone"), "address", q.g("address"));
        return err(0, "送货地址已保存");
    }

    // ---- activities, guesses, grab deals

    static List<JsonObject> options(String activity) {
        JsonObject a = find("activities", "id", activity);
        return a == null ? new ArrayList<>() : objects(a.getAsJsonArray("options"));
    }

    static JsonObject option(String id) {
        for (JsonObject a : all("activities")) for (JsonObject o : options(s(a, "id"))) if (s(o, "id").equals(id)) return o;
        return null;
    }

    static int votes(JsonObject a) {
        return options(s(a, "id")).stream().mapToInt(o -> num(s(o, "num"))).sum();
    }

    static Object vote(Req q) {
        JsonObject a = find("activities", "id", q.g("id"));
        JsonObject o = options(q.g("id")).stream().filter(x -> s(x, "id").equals(q.g("voteid"))).findFirst().orElse(null);
        if (q.g("openid").isEmpty()) return err(1, "请先登录");
        if (a == null || o == null) return err(1, "没有找到该选项");
        if (a.get("closed").getAsBoolean()) return err(1, "该活动已经结束");
        if (where("votes", v -> s(v, "activity").equals(q.g("id")) && s(v, "openid").equals(q.g("openid"))).size() > 0) return err(1, "您已经投过票了");
        db.getAsJsonArray("votes").add(obj("activity", q.g("id"), "openid", q.g("openid"), "option", q.g("voteid")));
        o.addProperty("num", String.valueOf(num(s(o, "num")) + 1));
        return err(0, "投票成功");
    }

    static Object answer(Req q) {
        JsonObject c = find("cai", "id", q.g("id"));
        if (q.g("openid").isEmpty()) return err(1, "请先登录");
        if (c == null) return err(1, "没有找到该题目");
        if (where("caiAnswers", a -> s(a, "cai").equals(q.g("id")) && s(a, "openid").equals(q.g("openid"))).size() > 0) return err(1, "您已经回答过这道题了");
        boolean right = s(c, "answer").equalsIgnoreCase(q.g("answer").trim());
        db.getAsJsonArray("caiAnswers").add(obj("cai", q.g("id"), "openid", q.g("openid"), "right", right));
        return right ? err(0, "恭喜您答对了，奖励" + s(c, "CoinCount") + "个金币") : err(1, "很遗憾，答错了");
    }

    static long at(JsonObject deal, String k) {
        // Deal start and end times are kept in the seed as hours counted from when this server
        // started (t0), not as calendar times. Each run therefore begins with the same mix of
        // upcoming, running and ended deals. For example, a start of 0.5 and an end of 2 give a
        // deal that opens half an hour after start-up and closes an hour and a half later.
        return t0 + (long) (deal.get(k).getAsDouble() * 3600_000);
    }

    static String status(JsonObject d) {
        long now = System.currentTimeMillis();
        return now < at(d, "start") ? "未开始" : now > at(d, "end") ? "已结束" : num(s(d, "SaledCount")) >= num(s(d, "Count")) ? "已抢完" : "抢购中";
    }

    static JsonObject dealRow(JsonObject d) {
        JsonObject biz = orEmpty(find("items", "id", s(d, "BizID")));
        String start = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(at(d, "start")));
        return with(pick(d, DEAL), "BizName", s(biz, "name"), "StartDate", start, "status", status(d));
    }

    static Object qiangList(String openid) {
        if (openid.isEmpty()) return ja(all("qiang").stream().map(StubServer::dealRow));
        return ja(where("grabs", g -> s(g, "openid").equals(openid)).stream()
                .map(g -> with(dealRow(find("qiang", "id", s(g, "deal"))), "code", s(g, "code"))));
    }

    static Object deal(JsonObject d) {
        if (d == null) return null;
        JsonObject biz = orEmpty(find("items", "id", s(d, "BizID")));
        return with(pick(biz, "pt_x", "pt_y", "address", "phone"), dealRow(d), pick(d, "SaledCount", "shixian", "yingye", "intro"),
                "dt", now("yyyy/MM/dd HH:mm:ss"));
    }

    static Object grab(Req q) {
        JsonObject d = find("qiang", "id", q.g("id"));
        if (q.g("openid").isEmpty()) return err(1, "请先登录");
        if (d == null) return err(1, "没有找到该活动");
        if (!status(d).equals("抢购中")) return err(1, "现在不能抢购：" + status(d));
        if (where("grabs", g -> s(g, "deal").equals(q.g("id")) && s(g, "openid").equals(q.g("openid"))).size() > 0) return err(1, "您已经抢到过了");
        d.addProperty("SaledCount", String.valueOf(num(s(d, "SaledCount")) + 1));
        String code = "DD" + (next++);
        db.getAsJsonArray("grabs").add(obj("deal", q.g("id"), "openid", q.g("openid"), "code", code, "used", false));
        return err(0, "抢购成功，您的兜码是 " + code);
    }

    // ---- map, banners, pages, files

    static Object mapCenter(Req q) {
        double la0 = dbl(q.g("lat_min")), la1 = dbl(q.g("lat_max")), lo0 = dbl(q.g("lng_min")), lo1 = dbl(q.g("lng_max"));
        List<JsonObject> cols = q.g("cid").isEmpty() ? all("columns") : columnsOf(q.g("cid"));
        return ja(where("items", i -> isBiz(i) && cols.contains(find("columns", "id", s(i, "col")))
                && dbl(s(i, "pt_y")) >= la0 && dbl(s(i, "pt_y")) <= la1 && dbl(s(i, "pt_x")) >= lo0 && dbl(s(i, "pt_x")) <= lo1).stream()
                .map(i -> obj("id", s(i, "id"), "title", s(i, "name"), "ptx", s(i, "pt_x"), "pty", s(i, "pt_y"), "logo", s(i, "avatar"))));
    }

    static Object sliding(String type) {
        List<JsonObject> l = where("sliding", x -> s(x, "type").equals(type));
        if (type.equals("0")) return ja(l, "avatar", "title", "url", "inner", "inner_name");
        return pick(orEmpty(l.isEmpty() ? null : l.get(0)), "avatar", "title", "url", "inner", "inner_name");
    }

    static String html(String title, String body) {
        return "<html><head><meta charset='utf-8'/><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    /** An uploaded file, or a small solid-colour PNG for an image name the seed data uses. */
    static byte[] image(String path) {
        byte[] b = files.get(path);
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (b != null || name.isEmpty() || !seedText.contains(name)) return b;
        BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[64 * 64];
        // The colour is the low 24 bits of the name's hash code. So a given name always yields the
        // same plain 64×64 square rather than an actual picture. A name the seed text does not
        // contain, and that was never uploaded, gives null and so a 404.
        Arrays.fill(px, name.hashCode() & 0xffffff);
        im.setRGB(0, 0, 64, 64, px, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(im, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The package file offered for download: an unsigned archive naming the offered version. */
    static byte[] apk() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The archive holds only version.txt with the offered verName. It has no manifest, no code
        // and no signature, so Android's package installer cannot install it, unlike a real app
        // package.
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("version.txt"));
            z.write(s(db.getAsJsonObject("version"), "verName").getBytes(UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    static String save(String folder, byte[] bytes, String ext) {
        String name = "up" + (next++) + ext;
        files.put(folder + name, bytes);
        return name;
    }

    // ---- records and JSON

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    static List<JsonObject> all(String table) {
        return objects(db.getAsJsonArray(table));
    }

    static List<JsonObject> where(String table, Predicate<JsonObject> f) {
        return all(table).stream().filter(f).collect(Collectors.toList());
    }

    /** Records are stored oldest first; lists are shown newest first. */
    static List<JsonObject> newest(String table, Predicate<JsonObject> f) {
        List<JsonObject> l = where(table, f);
        Collections.reverse(l);
        return l;
    }

    static JsonObject find(String table, String field, String value) {
        return all(table).stream().filter(o -> s(o, field).equals(value)).findFirst().orElse(null);
    }

    static boolean remove(String table, JsonObject o) {
        return o != null && db.getAsJsonArray(table).remove(o);
    }

    static boolean banned(String openid) {
        return db.getAsJsonArray("banned").contains(new JsonPrimitive(openid));
    }

    static <T> List<T> page(List<T> l, String p) {
        int from = Math.min(num(p) * 10, l.size());
        return l.subList(from, Math.min(from + 10, l.size()));
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(String s) {
        try {
            return (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double dbl(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    static String money(double d) {
        return String.format("%.2f", d);
    }

    static String now(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }

    static String id(String prefix) {
        return prefix + (next++);
    }

    static JsonObject orEmpty(JsonObject o) {
        return o == null ? new JsonObject() : o;
    }

    static JsonObject err(int code, String msg) {
        return obj("err", code, "msg", msg);
    }

    /** The given keys of o, each one present ("" when o lacks it). */
    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) r.add(k, o.has(k) ? o.get(k) : new JsonPrimitive(""));
        return r;
    }

    static JsonObject obj(Object... kv) {
        return with(new JsonObject(), kv);
    }

    /** Sets key/value pairs on o; a JsonObject in place of a key merges all its members. */
    static JsonObject with(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i++) {
            if (kv[i] instanceof JsonObject) {
                for (Map.Entry<String, JsonElement> e : ((JsonObject) kv[i]).entrySet()) o.add(e.getKey(), e.getValue());
                continue;
            }
            Object v = kv[++i];
            o.add((String) kv[i - 1], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    static JsonArray ja(Stream<JsonObject> s) {
        JsonArray a = new JsonArray();
        s.forEach(a::add);
        return a;
    }

    static JsonArray ja(List<JsonObject> l, String... keys) {
        return ja(l.stream().map(o -> pick(o, keys)));
    }
}
