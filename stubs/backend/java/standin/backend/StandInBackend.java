/*
 * A loopback HTTP server on the JDK's HttpServer, with a daemon thread pool. handle() sorts
 * requests by path, and read() collects query and form or multipart fields into a Req. For API
 * paths, act() runs while holding Store's monitor and dispatches to one method per action, and the
 * returned value, Reply or thrown Refused is wrapped into the JSON envelope. The test hooks and
 * the page and upload lookups use the same monitor. Any other exception becomes a 500 carrying the
 * exception text.
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * A stand-in for the app's backend, which can't be had here. It answers
 * form POSTs to any host path ending in /api.php/&lt;Controller&gt;/&lt;action&gt; with JSON
 * {"code","msg","data","other"} (code "1" success, "2" a uid/token pair that is no login, "0" a
 * refusal), working from the request on in-memory state seeded from seed.json beside Store. It also
 * serves placeholder PNGs (GET /img/&lt;name&gt;.png), uploaded files (GET /upload/&lt;id&gt;) and tiny
 * pages for the payment/authorisation/download links it hands out. The SMS gateway's stand-in
 * prints each code to stdout; tests read it with smsCode(). Payments are never completed: Alipay
 * and WeChat Pay are outside services; tests add paid recharges with paidRecharge(). Run alone:
 * java standin.backend.StandInBackend [port].
 */
public final class StandInBackend {

    private static final Pattern API = Pattern.compile(".*/api\\.php/([A-Za-z]+)/([A-Za-z]+)/?");
    private static final String SIGN_KEY = "stand-in-signing-key";

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Store store = Store.load();
    private final Random random = new Random();
    private final Map<String, byte[]> pngs = new HashMap<>();
    private final HttpServer server;
    private final ExecutorService pool;

    private StandInBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1 at this port (0 = a free one). */
    public static StandInBackend start(int port) {
        try {
            return new StandInBackend(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to this phone for this type (1 register, 2 reset), or null. */
    public String smsCode(String phone, int type) {
        synchronized (store) {
            return store.codes.get(phone + "|" + type);
        }
    }

    /** The province, city and district codes (pro_id, city_id, area_id) kept for this phone's user, or null. */
    public String[] userArea(String phone) {
        synchronized (store) {
            Store.User u = store.userByPhone(phone);
            return u == null ? null : new String[]{u.pro_id, u.city_id, u.area_id};
        }
    }

    /** Records a paid recharge of this phone's user, now, as a completed payment would. */
    public void paidRecharge(String phone, String money) {
        synchronized (store) {
            Store.Recharge r = new Store.Recharge();
            r.sn = sn("CZ");
            r.uid = store.userByPhone(phone).uid;
            r.money = new BigDecimal(money);
            r.status = "1";
            r.add_time = Store.now();
            store.recharges.add(r);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StandInBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(backend.baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** One request: its fields (form or multipart text parts), an uploaded file, its own address. */
    private static final class Req {
        final Map<String, String> f = new HashMap<>();
        String base;
        byte[] file;
        String fileName;
        String fileType;

        String s(String k) {
            String v = f.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        double d(String k) {
            try {
                return Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** A reply with "other" (or another msg) besides data. */
    private static final class Reply {
        String msg = "成功";
        Object data;
        Object other;

        Reply(String msg, Object data, Object other) {
            this.msg = msg;
            this.data = data;
            this.other = other;
        }
    }

    /** A refusal: code "2" for a uid/token pair that is no login, "0" otherwise. */
    private static final class Refused extends RuntimeException {
        final String code;

        Refused(String code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    private static Refused no(String msg) {
        return new Refused("0", msg);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host == null || host.isEmpty() ? baseUrl() : "http://" + host;
            Matcher m = API.matcher(path);
            if (m.matches()) {
                Req q = read(ex);
                q.base = base;
                Map<String, Object> out = new LinkedHashMap<>();
                synchronized (store) {
                    try {
                        Object r = act(m.group(1) + "/" + m.group(2), q);
                        Reply reply = r instanceof Reply ? (Reply) r : new Reply("成功", r, null);
                        out.put("code", "1");
                        out.put("msg", reply.msg);
                        out.put("data", reply.data);
                        out.put("other", reply.other);
                    } catch (Refused e) {
                        out.put("code", e.code);
                        out.put("msg", e.getMessage());
                        out.put("data", null);
                        out.put("other", null);
                    }
                }
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/img/[A-Za-z0-9_-]+\\.png")) {
                send(ex, 200, "image/png", png(path.substring(5, path.length() - 4)));
            } else if (path.startsWith("/upload/")) {
                Store.Upload up;
                synchronized (store) {
                    up = store.uploads.get(path.substring(8));
                }
                if (up == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, up.type, up.bytes);
            } else if (path.startsWith("/auth/") || path.startsWith("/pay/") || path.startsWith("/download/")) {
                send(ex, 200, "text/html; charset=utf-8", page(path, read(ex)).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    /** Query and body fields; a multipart body gives its text parts and its "file" part. */
    private static Req read(HttpExchange ex) throws IOException {
        Req q = new Req();
        form(ex.getRequestURI().getRawQuery(), q);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) multipart(body, type, q);
        else form(new String(body, StandardCharsets.UTF_8), q);
        return q;
    }

    private static void form(String s, Req q) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.f.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String type, Req q) {
        Matcher bm = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            start += 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
            if (end < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
            String name = header(head, "(?:^|[;\\s])name=\"([^\"]*)\"");
            if ("file".equals(name)) {
                q.file = content;
                q.fileName = header(head, "filename=\"([^\"]*)\"");
                q.fileType = header(head, "(?im)^content-type:\\s*(\\S+)");
            } else if (name != null) {
                q.f.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
    }

    private static String header(String head, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE).matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A solid-colour PNG, the colour taken from the name. */
    private byte[] png(String name) throws IOException {
        synchronized (pngs) {
            byte[] cached = pngs.get(name);
            if (cached != null) return cached;
            int h = name.hashCode() * 0x9E3779B1;
            int r = 70 + ((h >>> 24) % 150), g = 70 + ((h >>> 12 & 0xfff) % 150), b = 70 + ((h & 0xfff) % 150);
            int w = 160, ht = 160;
            byte[] raw = new byte[ht * (1 + w * 3)];
            for (int y = 0; y < ht; y++) {
                for (int x = 0; x < w; x++) {
                    int o = y * (1 + w * 3) + 1 + x * 3;
                    raw[o] = (byte) r;
                    raw[o + 1] = (byte) g;
                    raw[o + 2] = (byte) b;
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                d.write(raw);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(ht).put((byte) 8).put((byte) 2).array());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            pngs.put(name, out.toByteArray());
            return out.toByteArray();
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** The pages behind the links handed out; opening the Alipay authorisation link authorises. */
    private String page(String path, Req q) {
        String text;
        synchronized (store) {
            if (path.startsWith("/auth/alipay")) {
                Store.User u = store.user(q.i("uid", -1));
                if (u != null) u.alipay_is_auth = "1";
                text = u == null ? "用户不存在" : "支付宝授权成功（演示）";
            } else if (path.startsWith("/pay/alipay")) {
                Store.ShopOrder o = shopOrder(q.s("sn"), -1);
                text = o == null ? "订单不存在" : "订单 " + o.sn + "，金额 " + m(o.total_price) + " 元：支付宝支付页（演示，不会完成支付）";
            } else {
                text = "新版本下载（演示）";
            }
        }
        return "<html><head><meta charset=\"utf-8\"></head><body><p>" + text + "</p></body></html>";
    }

    // ---------------------------------------------------------------- actions

    private Object act(String action, Req q) {
        switch (action) {
            case "Index/index": return index(q);
            case "Index/shop": return shops(q);
            case "Index/shopDetails": return shopDetails(q);
            case "Public/getVersion": return version(q);
            case "Public/customerDemandParameter": return map("with_service_charge", store.service_charge);
            case "Public/agreement": return agreement(q);
            case "Public/upload": return upload(q);
            case "Logreg/sendCode": return sendCode(q);
            case "Logreg/register": return register(q);
            case "Logreg/login": return login(q);
            case "Logreg/forgetPassword": return forgetPassword(q);
            case "User/info": return info(q);
            case "User/myWallet": return myWallet(q);
            case "User/paymentInfo": return paymentInfo(q);
            case "User/withdrawal": return withdrawal(q);
            case "User/rechargeSpecs": return rechargeSpecs(q);
            case "User/recharge": return recharge(q);
            case "User/myTeam": return myTeam(q);
            case "User/agentMember": return agentMember(q);
            case "User/agentRecharge": return agentRecharge(q);
            case "User/teamInfo": return teamInfo(q);
            case "User/modifyInfo": return modifyInfo(q);
            case "User/modifyPassword": return modifyPassword(q);
            case "User/complaint": return complaint(q);
            case "Pay/aliRechargePay": return aliRechargePay(q);
            case "Pay/wxRechargePay": return wxRechargePay(q);
            case "Pay/alipayShop": return alipayShop(q);
            case "Pay/wxpayShop": return wxpayShop(q);
            case "Shop/info": return shopInfo(q);
            case "Shop/aliAuth": return map("url", q.base + "/auth/alipay?uid=" + user(q).uid);
            case "Shop/createOrder": return createOrder(q);
            default: throw no("接口不存在：" + action);
        }
    }

    // ---- shops

    private Object index(Req q) {
        List<Object> cate = new ArrayList<>();
        for (Store.Category c : store.categories) {
            cate.add(map("id", c.id, "name", c.name, "pic", url(q, c.pic), "sort", c.sort));
        }
        List<Object> bannber = new ArrayList<>();
        for (Store.Banner b : store.banners) {
            bannber.add(map("id", b.id, "pic", url(q, b.pic), "type", b.type, "val", b.val, "content", b.content));
        }
        return map("cate", cate, "bannber", bannber);
    }

    private Object shops(Req q) {
        String cate = q.s("cate_id"), keyword = q.s("keyword").toLowerCase(), city = q.s("city_id");
        Map<Store.Shop, Double> dist = new HashMap<>();
        List<Store.Shop> list = new ArrayList<>();
        for (Store.Shop s : store.shops) {
            if ((cate.isEmpty() || cate.equals("0") || cate.equals(String.valueOf(s.cate_id)))
                    && (keyword.isEmpty() || s.name.toLowerCase().contains(keyword))
                    && (city.isEmpty() || city.equals(s.city_id))) {
                list.add(s);
                dist.put(s, distance(s, q));
            }
        }
        Comparator<Store.Shop> order = null;
        for (String clause : q.s("order").split(",")) {
            String[] p = clause.trim().split("\\s+");
            if (p[0].isEmpty()) continue;
            Comparator<Store.Shop> c;
            if (p[0].equals("distance")) c = Comparator.comparingDouble(dist::get);
            else if (p[0].equals("deduction")) c = Comparator.comparingDouble(s -> Double.parseDouble(s.deduction));
            else throw no("排序参数错误");
            if (p.length > 1 && p[1].equalsIgnoreCase("desc")) c = c.reversed();
            order = order == null ? c : order.thenComparing(c);
        }
        Comparator<Store.Shop> byId = Comparator.comparingInt(s -> s.id);
        list.sort(order == null ? byId : order.thenComparing(byId));
        List<Object> rows = new ArrayList<>();
        for (Store.Shop s : page(list, q)) rows.add(shopRow(s, dist.get(s), q));
        return rows;
    }

    private Object shopRow(Store.Shop s, double distance, Req q) {
        return map("id", s.id, "name", s.name, "deduction", s.deduction, "distance", distance, "pic", url(q, s.pic));
    }

    /** Haversine distance in km from the caller's lon/lat, rounded to 2 decimals. */
    private static double distance(Store.Shop s, Req q) {
        double lat1 = Math.toRadians(q.d("lat")), lat2 = Math.toRadians(Double.parseDouble(s.lat));
        double dLat = lat2 - lat1, dLon = Math.toRadians(Double.parseDouble(s.lon) - q.d("lon"));
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double km = 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return Math.round(km * 100) / 100.0;
    }

    private Object shopDetails(Req q) {
        Store.Shop s = store.shop(q.s("id"));
        if (s == null) throw no("商家不存在");
        List<Store.Shop> same = new ArrayList<>();
        for (Store.Shop o : store.shops) if (o.cate_id == s.cate_id && o.id != s.id) same.add(o);
        same.sort(Comparator.comparingDouble((Store.Shop o) -> distance(o, q)).thenComparingInt(o -> o.id));
        List<Object> recommend = new ArrayList<>();
        for (Store.Shop o : same) recommend.add(shopRow(o, distance(o, q), q));
        List<String> pics = new ArrayList<>();
        for (String p : s.pics) pics.add(url(q, p));
        return map("id", s.id, "name", s.name, "introduction", s.introduction, "details", s.details,
                "tel", s.tel, "lat", s.lat, "lon", s.lon, "address", s.address, "deduction", s.deduction,
                "pic", url(q, s.pic), "pics", pics, "recommend", recommend);
    }

    private Object shopInfo(Req q) {
        user(q);
        Store.Shop s = store.shop(q.s("shop_id"));
        if (s == null) throw no("商家不存在");
        return map("id", s.id, "pic", url(q, s.pic), "name", s.name, "deduction", s.deduction,
                "is_ali_pay", s.is_ali_pay, "is_wx_pay", s.is_wx_pay);
    }

    // ---- public

    private Object version(Req q) {
        String type = q.s("type").isEmpty() ? "1" : q.s("type");
        Store.Release latest = null;
        for (Store.Release r : store.releases) {
            if (r.type.equals(type) && (latest == null
                    || Double.parseDouble(r.version_number) > Double.parseDouble(latest.version_number))) latest = r;
        }
        if (latest == null) return new ArrayList<>();
        return map("version_number", latest.version_number, "link", url(q, latest.link), "is_force", latest.is_force);
    }

    private Object agreement(Req q) {
        Store.Agreement a = store.agreements.get(q.s("mark"));
        if (a == null) throw no("协议不存在");
        return map("title", a.title, "content", a.content);
    }

    private Object upload(Req q) {
        if (q.file == null || q.file.length == 0) throw no("请选择要上传的文件");
        String name = q.fileName == null ? "" : q.fileName;
        String ext = name.matches(".*\\.[A-Za-z0-9]{1,5}") ? name.substring(name.lastIndexOf('.')).toLowerCase() : "";
        String id = (store.uploads.size() + 1) + ext;
        Store.Upload up = new Store.Upload();
        up.bytes = q.file;
        up.type = q.fileType != null && !q.fileType.equals("application/octet-stream") ? q.fileType
                : URLConnection.guessContentTypeFromName(name) != null ? URLConnection.guessContentTypeFromName(name)
                : "application/octet-stream";
        store.uploads.put(id, up);
        return new Reply("上传成功", map("url", q.base + "/upload/" + id), null);
    }

    // ---- login

    private Object sendCode(Req q) {
        String phone = q.s("phone"), type = q.s("type");
        if (!phone.matches("1\\d{10}")) throw no("请输入正确的手机号");
        if (type.equals("1")) {
            if (store.userByPhone(phone) != null) throw no("该手机号已注册");
        } else if (type.equals("2")) {
            if (store.userByPhone(phone) == null) throw no("该手机号未注册");
        } else {
            throw no("参数错误");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        store.codes.put(phone + "|" + type, code);
        System.out.println("[stand-in SMS] phone=" + phone + " type=" + type + " code=" + code);
        return new Reply("发送成功", null, null);
    }

    private void checkCode(String phone, int type, Req q) {
        String code = store.codes.get(phone + "|" + type);
        if (code == null || !code.equals(q.s("code"))) throw no("验证码错误");
    }

    private Object register(Req q) {
        String phone = q.s("phone"), password = q.s("password"), invite = q.s("invite_code");
        if (!phone.matches("1\\d{10}")) throw no("请输入正确的手机号");
        if (store.userByPhone(phone) != null) throw no("该手机号已注册");
        checkCode(phone, 1, q);
        if (password.isEmpty()) throw no("请输入密码");
        Store.User inviter = null;
        if (!invite.isEmpty()) {
            inviter = store.userByInvite(invite);
            if (inviter == null) throw no("邀请码不存在");
        }
        Store.User u = new Store.User();
        for (Store.User o : store.users) u.uid = Math.max(u.uid, o.uid);
        u.uid++;
        u.phone = phone;
        u.password = password;
        u.nickname = "";
        u.pic = "/img/avatar.png";
        u.invite_code = "U" + (100000 + u.uid);
        u.inviter = inviter == null ? 0 : inviter.uid;
        u.pro_id = q.s("pro_id");
        u.city_id = q.s("city_id");
        u.area_id = q.s("area_id");
        u.add_time = Store.now();
        u.money = BigDecimal.ZERO;
        u.mijin = BigDecimal.ZERO;
        u.alipay_is_auth = "0";
        u.alipay_pic = "";
        u.weixin_pic = "";
        store.users.add(u);
        store.codes.remove(phone + "|1");
        return new Reply("注册成功", null, null);
    }

    private Object login(Req q) {
        Store.User u = store.userByPhone(q.s("phone"));
        if (q.s("phone").isEmpty()) throw no("请输入手机号");
        if (u == null) throw no("该手机号未注册");
        if (!u.password.equals(q.s("password"))) throw no("密码错误");
        String token = hex(random.nextLong()) + hex(random.nextLong());
        store.tokens.put(token, u.uid);
        return new Reply("登录成功", map("token", token, "uid", u.uid), null);
    }

    private Object forgetPassword(Req q) {
        String phone = q.s("phone"), password = q.s("password");
        Store.User u = store.userByPhone(phone);
        if (u == null) throw no("该手机号未注册");
        checkCode(phone, 2, q);
        if (password.isEmpty()) throw no("请输入新密码");
        if (!password.equals(q.s("password_two"))) throw no("两次密码不一致");
        u.password = password;
        store.codes.remove(phone + "|2");
        return new Reply("密码已重置", null, null);
    }

    /** The user of this uid/token pair, or code "2". */
    private Store.User user(Req q) {
        Integer uid = store.tokens.get(q.s("token"));
        if (uid == null || !String.valueOf(uid).equals(q.s("uid"))) throw new Refused("2", "请先登录");
        return store.user(uid);
    }

    // ---- user

    private Object info(Req q) {
        Store.User u = user(q);
        return map("uid", u.uid, "nickname", u.nickname, "phone", u.phone, "pic", url(q, u.pic),
                "mijin", m(u.mijin), "money", m(u.money), "is_agent", store.direct(u.uid).isEmpty() ? "0" : "1",
                "alipay_is_auth", u.alipay_is_auth, "invite_code", u.invite_code);
    }

    private Object myWallet(Req q) {
        Store.User u = user(q);
        int accountType = q.i("account_type", 0), type = q.i("type", 0);
        if (accountType != 1 && accountType != 2 || type != 1 && type != 2) throw no("参数错误");
        List<Store.Record> list = new ArrayList<>();
        for (Store.Record r : store.records) {
            if (r.uid == u.uid && r.account_type == accountType && r.type == type) list.add(r);
        }
        list.sort(Comparator.comparing((Store.Record r) -> r.add_time).reversed());
        List<Object> rows = new ArrayList<>();
        for (Store.Record r : page(list, q)) {
            rows.add(map("explain", r.explain, "add_time", r.add_time, "type", r.type, "money", m(r.money)));
        }
        return new Reply("成功", rows, map("money", m(accountType == 1 ? u.money : u.mijin)));
    }

    private Object paymentInfo(Req q) {
        Store.User u = user(q);
        if (q.s("is_modify").equals("1")) {
            if (q.s("alipay_pic").isEmpty() && q.s("weixin_pic").isEmpty()) throw no("请上传收款码");
            if (q.f.containsKey("alipay_pic")) u.alipay_pic = q.s("alipay_pic");
            if (q.f.containsKey("weixin_pic")) u.weixin_pic = q.s("weixin_pic");
        }
        return new Reply(q.s("is_modify").equals("1") ? "保存成功" : "成功",
                map("alipay_pic", url(q, u.alipay_pic), "weixin_pic", url(q, u.weixin_pic)), null);
    }

    private Object withdrawal(Req q) {
        Store.User u = user(q);
        BigDecimal money;
        try {
            money = new BigDecimal(q.s("money"));
        } catch (NumberFormatException e) {
            throw no("请输入正确的提现金额");
        }
        if (money.signum() <= 0) throw no("请输入正确的提现金额");
        if (money.compareTo(u.money) > 0) throw no("余额不足");
        String to = q.s("account_type").equals("1") ? "支付宝" : q.s("account_type").equals("2") ? "微信" : null;
        if (to == null) throw no("请选择提现方式");
        u.money = u.money.subtract(money);
        addRecord(u.uid, 1, 2, money, "提现到" + to);
        return new Reply("提现申请已提交", null, null);
    }

    private void addRecord(int uid, int accountType, int type, BigDecimal money, String explain) {
        Store.Record r = new Store.Record();
        r.uid = uid;
        r.account_type = accountType;
        r.type = type;
        r.money = money;
        r.explain = explain;
        r.add_time = Store.now();
        store.records.add(r);
    }

    private Object modifyInfo(Req q) {
        Store.User u = user(q);
        if (q.s("nickname").isEmpty() && q.s("pic").isEmpty()) throw no("请填写要修改的内容");
        if (!q.s("nickname").isEmpty()) u.nickname = q.s("nickname");
        if (!q.s("pic").isEmpty()) u.pic = q.s("pic");
        return new Reply("修改成功", null, null);
    }

    private Object modifyPassword(Req q) {
        Store.User u = user(q);
        if (!u.password.equals(q.s("old_password"))) throw no("原密码错误");
        if (q.s("password").isEmpty()) throw no("请输入新密码");
        if (!q.s("password").equals(q.s("password_two"))) throw no("两次密码不一致");
        u.password = q.s("password");
        return new Reply("修改成功", null, null);
    }

    private Object complaint(Req q) {
        Store.User u = user(q);
        if (q.s("content").isEmpty()) throw no("请输入投诉内容");
        Store.Complaint c = new Store.Complaint();
        c.uid = u.uid;
        c.content = q.s("content");
        c.pics = q.s("pics");
        c.add_time = Store.now();
        store.complaints.add(c);
        return new Reply("提交成功", null, null);
    }

    // ---- recharge and payments

    private Object rechargeSpecs(Req q) {
        user(q);
        List<Object> rows = new ArrayList<>();
        for (Store.Spec s : store.recharge_specs) rows.add(map("id", s.id, "price", m(s.price), "number", s.number));
        return rows;
    }

    private Object recharge(Req q) {
        Store.User u = user(q);
        Store.Spec spec = null;
        for (Store.Spec s : store.recharge_specs) if (String.valueOf(s.id).equals(q.s("specs_id"))) spec = s;
        if (spec == null) throw no("请选择充值金额");
        int payType = q.i("pay_type", 0);
        if (payType != 1 && payType != 2) throw no("请选择支付方式");
        Store.Recharge r = new Store.Recharge();
        r.sn = sn("CZ");
        r.uid = u.uid;
        r.specs_id = spec.id;
        r.money = spec.price;
        r.number = spec.number;
        r.pay_type = payType;
        r.status = "0";
        r.add_time = Store.now();
        store.recharges.add(r);
        return map("sn", r.sn);
    }

    private Store.Recharge unpaidRecharge(Req q, Store.User u) {
        for (Store.Recharge r : store.recharges) {
            if (r.sn.equals(q.s("sn")) && r.uid == u.uid) {
                if (!"0".equals(r.status)) throw no("订单已支付");
                return r;
            }
        }
        throw no("订单不存在");
    }

    private Object aliRechargePay(Req q) {
        Store.Recharge r = unpaidRecharge(q, user(q));
        return map("response", aliOrder(q, r.sn, r.money, "米金充值"));
    }

    private Object wxRechargePay(Req q) {
        Store.Recharge r = unpaidRecharge(q, user(q));
        return wxOrder(r.sn, false);
    }

    private Object createOrder(Req q) {
        Store.User u = user(q);
        Store.Shop s = store.shop(q.s("shop_id"));
        if (s == null) throw no("商家不存在");
        BigDecimal price;
        try {
            price = new BigDecimal(q.s("total_price"));
        } catch (NumberFormatException e) {
            throw no("请输入支付金额");
        }
        if (price.compareTo(BigDecimal.ONE) < 0) throw no("支付金额不能小于1元");
        Store.ShopOrder o = new Store.ShopOrder();
        o.sn = sn("SP");
        o.uid = u.uid;
        o.shop_id = s.id;
        o.total_price = price;
        o.status = "0";
        o.add_time = Store.now();
        store.shopOrders.add(o);
        return map("sn", o.sn);
    }

    private Store.ShopOrder shopOrder(String sn, int uid) {
        for (Store.ShopOrder o : store.shopOrders) if (o.sn.equals(sn) && (uid < 0 || o.uid == uid)) return o;
        return null;
    }

    private Object alipayShop(Req q) {
        Store.User u = user(q);
        Store.ShopOrder o = shopOrder(q.s("sn"), u.uid);
        if (o == null) throw no("订单不存在");
        if (store.shop(String.valueOf(o.shop_id)).is_ali_pay != 1) throw no("该商家不支持支付宝支付");
        if (!"1".equals(u.alipay_is_auth)) throw no("请先授权支付宝");
        return map("url", q.base + "/pay/alipay?sn=" + o.sn);
    }

    private Object wxpayShop(Req q) {
        Store.User u = user(q);
        Store.ShopOrder o = shopOrder(q.s("sn"), u.uid);
        if (o == null) throw no("订单不存在");
        if (store.shop(String.valueOf(o.shop_id)).is_wx_pay != 1) throw no("该商家不支持微信支付");
        return wxOrder(o.sn, true);
    }

    /** The order string the Alipay SDK takes; the stand-in signs it with SHA-256 over a local key. */
    private String aliOrder(Req q, String sn, BigDecimal money, String subject) {
        Map<String, String> f = new TreeMap<>();
        f.put("app_id", "2021000000000000");
        f.put("biz_content", gson.toJson(map("out_trade_no", sn, "total_amount", m(money),
                "subject", subject, "product_code", "QUICK_MSECURITY_PAY")));
        f.put("charset", "utf-8");
        f.put("format", "JSON");
        f.put("method", "alipay.trade.app.pay");
        f.put("notify_url", q.base + "/notify/alipay");
        f.put("sign_type", "RSA2");
        f.put("timestamp", Store.now());
        f.put("version", "1.0");
        StringBuilder plain = new StringBuilder(), encoded = new StringBuilder();
        for (Map.Entry<String, String> e : f.entrySet()) {
            plain.append(plain.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            encoded.append(encoded.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        return encoded + "&sign=" + sha256(plain + "&key=" + SIGN_KEY);
    }

    /** WeChat Pay's app fields for an order, signed over the others (package included). */
    private Object wxOrder(String sn, boolean withPackage) {
        Map<String, Object> f = new TreeMap<>();
        f.put("appid", "wx0000000000000000");
        f.put("partnerid", "1900000109");
        f.put("prepayid", "wx" + sha256(sn).substring(0, 30));
        f.put("noncestr", hex(random.nextLong()) + hex(random.nextLong()));
        f.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        f.put("package", "Sign=WXPay");
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, Object> e : f.entrySet()) plain.append(e.getKey()).append('=').append(e.getValue()).append('&');
        Map<String, Object> out = new LinkedHashMap<>(f);
        if (!withPackage) out.remove("package");
        // The sign is a plain SHA-256 hex digest of the sorted fields plus the key, upper-cased,
        // whereas WeChat Pay signs app payments with MD5 or HMAC-SHA256 keyed by the merchant key.
        out.put("sign", sha256(plain + "key=" + SIGN_KEY).toUpperCase());
        return out;
    }

    // ---- team

    private Object myTeam(Req q) {
        Store.User u = user(q);
        List<Store.User> list;
        if (q.s("type").equals("1")) list = store.direct(u.uid);
        else if (q.s("type").equals("2")) list = store.team(u.uid);
        else throw no("参数错误");
        list.sort(Comparator.comparing((Store.User o) -> o.add_time).reversed());
        List<Object> rows = new ArrayList<>();
        for (Store.User o : page(list, q)) {
            rows.add(map("uid", o.uid, "nickname", o.nickname, "phone", o.phone, "add_time", o.add_time,
                    "total_money", m(store.recharged(o.uid)), "pic", url(q, o.pic)));
        }
        return rows;
    }

    private Object agentMember(Req q) {
        List<Store.User> list = store.team(user(q).uid);
        list.sort(Comparator.comparing((Store.User o) -> o.add_time).reversed());
        List<Object> rows = new ArrayList<>();
        for (Store.User o : page(list, q)) {
            rows.add(map("uid", o.uid, "nickname", o.nickname, "phone", o.phone, "add_time", o.add_time, "pic", url(q, o.pic)));
        }
        return rows;
    }

    private Object agentRecharge(Req q) {
        Store.User u = user(q);
        String start = q.s("start_time"), end = q.s("end_time");
        for (String d : new String[]{start, end}) {
            if (!d.isEmpty() && !d.matches("\\d{4}-\\d{2}-\\d{2}")) throw no("日期格式错误");
        }
        Set<Integer> team = new HashSet<>();
        for (Store.User o : store.team(u.uid)) team.add(o.uid);
        List<Store.Recharge> list = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (Store.Recharge r : store.recharges) {
            String day = r.add_time.substring(0, 10);
            if (team.contains(r.uid) && "1".equals(r.status)
                    && (start.isEmpty() || day.compareTo(start) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0)) {
                list.add(r);
                total = total.add(r.money);
            }
        }
        list.sort(Comparator.comparing((Store.Recharge r) -> r.add_time).reversed());
        List<Object> rows = new ArrayList<>();
        for (Store.Recharge r : page(list, q)) {
            Store.User o = store.user(r.uid);
            rows.add(map("sn", r.sn, "uid", o.uid, "nickname", o.nickname, "phone", o.phone, "pic", url(q, o.pic),
                    "money", m(r.money), "number", r.number, "add_time", r.add_time));
        }
        return new Reply("成功", rows, map("total_money", m(total)));
    }

    private Object teamInfo(Req q) {
        Store.User u = user(q);
        return map("push_number", store.direct(u.uid).size(), "team_number", store.team(u.uid).size());
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** page (1-based) of number items (10 when not given). */
    private static <T> List<T> page(List<T> list, Req q) {
        int page = Math.max(1, q.i("page", 1)), number = q.i("number", 10);
        if (number <= 0) number = 10;
        int from = Math.min(list.size(), (page - 1) * number);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + number)));
    }

    /** A stored picture as a full URL on this server ("" stays ""; full URLs stay as they are). */
    private static String url(Req q, String pic) {
        if (pic == null || pic.isEmpty() || pic.startsWith("http://") || pic.startsWith("https://")) {
            return pic == null ? "" : pic;
        }
        return q.base + pic;
    }

    private static String m(BigDecimal money) {
        return money.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private String sn(String prefix) {
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        while (true) {
            String sn = prefix + stamp + String.format("%04d", random.nextInt(10000));
            boolean taken = false;
            for (Store.Recharge r : store.recharges) taken |= r.sn.equals(sn);
            for (Store.ShopOrder o : store.shopOrders) taken |= o.sn.equals(sn);
            if (!taken) return sn;
        }
    }

    private static String hex(long v) {
        return String.format("%016x", v);
    }

    private static String sha256(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
