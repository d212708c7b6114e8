package standin.backend;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State of the backend's stand-in (see StandInBackend): the seed data of seed.json beside this
 * class plus whatever requests change, all in memory. Field names are the seed file's keys.
 */
final class Store {

    static final class Category { int id; String name; String pic; int sort; }

    static final class Banner { int id; String pic; int type; int val; String content; }

    static final class Shop {
        int id; int cate_id; String name; String pic; List<String> pics; String deduction;
        String introduction; String details; String tel; String lon; String lat; String address;
        String pro_id; String city_id; String area_id; int is_ali_pay; int is_wx_pay;
    }

    static final class Spec { int id; BigDecimal price; int number; }

    static final class Release { String type; String version_number; String link; String is_force; }

    static final class Agreement { String title; String content; }

    static final class User {
        int uid; String phone; String password; String nickname; String pic; String invite_code;
        int inviter; String pro_id; String city_id; String area_id; String add_time;
        BigDecimal money; BigDecimal mijin; String alipay_is_auth; String alipay_pic; String weixin_pic;
    }

    /** A wallet (account_type 1) or mijin (2) record: type 1 income, 2 spending. */
    static final class Record { int uid; int account_type; int type; BigDecimal money; String explain; String add_time; }

    /** A recharge order; status "1" paid (seed or paidRecharge: no payment completes here), "0" unpaid. */
    static final class Recharge {
        String sn; int uid; int specs_id; BigDecimal money; int number; int pay_type; String status; String add_time;
    }

    static final class ShopOrder { String sn; int uid; int shop_id; BigDecimal total_price; String status; String add_time; }

    static final class Complaint { int uid; String content; String pics; String add_time; }

    static final class Upload { byte[] bytes; String type; }

    String service_charge;
    List<Category> categories;
    List<Banner> banners;
    List<Shop> shops;
    List<Spec> recharge_specs;
    List<Release> releases;
    Map<String, Agreement> agreements;
    List<User> users;
    List<Record> records;
    List<Recharge> recharges;
    // not in the seed
    List<ShopOrder> shopOrders = new ArrayList<>();
    List<Complaint> complaints = new ArrayList<>();
    Map<String, Integer> tokens = new HashMap<>();     // token -> uid
    Map<String, String> codes = new HashMap<>();       // phone + "|" + type -> last SMS code
    Map<String, Upload> uploads = new HashMap<>();     // id -> file

    static Store load() {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, Store.class);
        } catch (Exception e) {
            throw new IllegalStateException("seed.json: " + e, e);
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    User user(int uid) {
        for (User u : users) if (u.uid == uid) return u;
        return null;
    }

    User userByPhone(String phone) {
        for (User u : users) if (u.phone.equals(phone)) return u;
        return null;
    }

    User userByInvite(String code) {
        for (User u : users) if (u.invite_code.equalsIgnoreCase(code)) return u;
        return null;
    }

    Shop shop(String id) {
        for (Shop s : shops) if (String.valueOf(s.id).equals(id.trim())) return s;
        return null;
    }

    /** Users this user invited. */
    List<User> direct(int uid) {
        List<User> list = new ArrayList<>();
        for (User u : users) if (u.inviter == uid && u.uid != uid) list.add(u);
        return list;
    }

    /** The whole team below this user: invited, invited by those, and so on. */
    List<User> team(int uid) {
        List<User> list = new ArrayList<>();
        Deque<Integer> todo = new ArrayDeque<>();
        todo.add(uid);
        while (!todo.isEmpty()) {
            for (User u : direct(todo.poll())) {
                if (!list.contains(u) && u.uid != uid) {
                    list.add(u);
                    todo.add(u.uid);
                }
            }
        }
        return list;
    }

    /** The sum of a user's paid recharges. */
    BigDecimal recharged(int uid) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Recharge r : recharges) if (r.uid == uid && "1".equals(r.status)) sum = sum.add(r.money);
        return sum;
    }
}
