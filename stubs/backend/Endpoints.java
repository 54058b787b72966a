// Stand-in for the app's backend (the server behind net/ApiService.kt): the answer to each API call
// the app makes, grouped as login, wallet and withdrawal, earning tasks, content and reports, plus the
// small H5 pages that index/appurl points at. Answers are maps that BackendServer writes as JSON under
// the field names of cn.calnolor.walkday.bean.*; status 200 is success, 201 a refusal with its reason in
// msg, 303 "log in again".
package backend;

import backend.Ledger.Entry;
import backend.Ledger.Group;
import backend.Ledger.Item;
import backend.Ledger.Msg;
import backend.Ledger.User;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Endpoints {
    private static final Map<String, String> TITLES = Map.ofEntries(
            Map.entry("main_flzx", "福利中心"), Map.entry("inbiaosai", "锦标赛"), Map.entry("jixianjin", "集现金"),
            Map.entry("main_zdlq", "整点领取"), Map.entry("main_hsdk", "喝水打卡"), Map.entry("main_qiandao", "签到"),
            Map.entry("main_qiandao_url", "签到"), Map.entry("tx_txxy", "提现协议"),
            Map.entry("user_agreement", "用户注册协议"), Map.entry("privacy_agreement", "隐私政策"),
            Map.entry("dzp", "幸运大转盘"), Map.entry("ggk", "刮刮卡"), Map.entry("sleep", "睡觉打卡"));
    /** The home activity list (api/used/useicon): name shown, page served. */
    private static final String[][] ACTIVITIES = {
            {"幸运大转盘", "dzp"}, {"喝水打卡", "main_hsdk"}, {"刮刮卡", "ggk"}, {"睡觉打卡", "sleep"}, {"红包群", "hbq"}};
    private static final String[] NICKNAMES = {"晨跑小王", "暴走阿姨", "一万步", "遛弯大叔", "快乐走"};
    private static final String[] WORDS = {"今天走了八千步", "刚领了红包", "大家早上好", "走路真能赚钱", "手慢无啊"};

    private final BackendServer.Settings s;
    private final Ledger ledger;
    private final String base;
    private final Random rnd = new Random();

    /** Thrown where the app expects a logged-in user and the token names none. */
    private static final class Relogin extends RuntimeException {
    }

    Endpoints(BackendServer.Settings settings, Ledger ledger, String baseUrl) {
        s = settings;
        this.ledger = ledger;
        base = baseUrl;
        String[] names = {"步数红包群", "福利红包群", "新人红包群"};
        for (int i = 0; i < names.length; i++) {
            Group g = new Group(i + 1, names[i]);
            for (String type : new String[]{"msg", "red", "msg", "pro"}) addRow(g, type);
            ledger.groups.add(g);
        }
    }

    /** The answer for an API path ("api/..."), or null when there is no such endpoint. */
    Map<String, Object> answer(String path, Map<String, String> p, String token) {
        User u = ledger.user(token);
        try {
            switch (path) {
                // login and the user
                case "api/mem/sendcode2": return sendCode(q(p, "phone"));
                case "api/mem/yzmphone": return login(p, q(p, "code"));
                case "api/mem/bind": return login(p, q(p, "mecode"));
                case "api/mem/getinfo":
                    need(u);
                    return ok("data", m("id", String.valueOf(u.id), "phone", u.phone, "headimgurl", ""));
                case "api/mem/activeLogout":
                    ledger.remove(need(u));
                    return m("status", 200, "msg", "注销成功");
                // wallet and withdrawal
                // the home tab shows the wallet and syncs steps for guests too
                case "api/assets/mine": return u == null ? ok("data", m("balance", 0, "cashBalance", 0, "withdraw", 0)) : wallet(u);
                case "api/assets/hisdetails": return coinRecords(need(u));
                case "api/cashRed/redhis": return cashRecords(need(u));
                case "api/assets/hisout": return withdrawals(need(u));
                case "api/assets/opf": return tiers(need(u));
                case "api/assets/bindAlipay": return bindAlipay(need(u), q(p, "alipayName"), q(p, "alipayAccount"));
                case "api/assets/out": return withdraw(need(u), q(p, "opid"), q(p, "out_type"));
                // earning
                case "api/index/collect": return collectSteps(need(u), q(p, "gold"));
                case "api/synStep/step":
                    if (u != null) u.daily.put("steps:" + today(), (long) num(q(p, "synSteps")));
                    return report(path, p);
                case "api/suspensionGold/s2gold": return floatingGold(u, q(p, "param"), q(p, "id"));
                case "api/coolingRed/red": return coolingRed(u, q(p, "param"), q(p, "id"));
                case "api/goGateRed/gate": return gate(u, q(p, "param"), q(p, "double"), q(p, "id"));
                case "api/signRed/red": return ok("lst", signRows(need(u)));
                case "api/ac/asday": return ok("days", streak(need(u)), "isSign", LocalDate.now().equals(u.lastSign) ? 1 : 0);
                case "api/Ac/sign": return signIn(need(u));
                case "api/new5_88/info": return newcomer(u, q(p, "type"), "new5", "新人红包", s.new5Cash, 0);
                case "api/new288/info": return newcomer(u, q(p, "type"), "new288", "新人现金红包", s.new288Cash, 2);
                case "api/redBell/interval": return ok("data", bellInfo(u, null));
                case "api/redBell/bell": return redBell(u, q(p, "type"), q(p, "bid"));
                case "api/redGroup/groupLst": return groups();
                case "api/redGroup/msgLst": return messages(u, q(p, "group_id"));
                case "api/redGroup/getRed": return groupRed(need(u), q(p, "redKey"));
                // config and content
                case "api/ad/info": return ok("data", m("status", s.adSwitch));
                case "api/index/appurl": return h5Rows();
                case "api/used/useicon": return activities();
                case "api/index/weimg": return ok();
                case "api/own/lst": return ownProducts();
                case "api/product/publst": return partnerProducts();
                // reports
                case "api/used/censusuv": case "api/own/ownuv": case "api/member/addpubuv":
                case "api/new5_88/pvuv": case "api/goGateRed/pvuv": case "api/suspensionGold/pvuv":
                case "api/Ac/spvuv": case "api/redBell/bellPvuv":
                    return report(path, p);
                default: return null;
            }
        } catch (Relogin e) {
            return m("status", 303, "msg", "请先登录");
        }
    }

    // ---- login

    private Map<String, Object> sendCode(String phone) {
        if (!phone.matches("1\\d{10}")) return no("请输入正确的手机号");
        String code = String.format("%06d", rnd.nextInt(1_000_000));
        String key = Integer.toHexString(rnd.nextInt()) + Long.toHexString(System.nanoTime());
        ledger.codes.put(key, new Ledger.Code(phone, code, System.currentTimeMillis() + s.codeTtlMs));
        ledger.lastCode.put(phone, code);
        System.out.println("[backend] SMS to " + phone + ": your verification code is " + code);
        return ok("data", m("requestId", String.valueOf(++ledger.seq), "result", 0, "verification_key", key,
                "smsMsg", "验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(7)));
    }

    private Map<String, Object> login(Map<String, String> p, String code) {
        String key = q(p, "verification_key"), phone = q(p, "phone");
        Ledger.Code c = ledger.codes.get(key);
        if (c == null || !c.phone.equals(phone) || c.expires < System.currentTimeMillis()) return no("验证码已失效，请重新获取");
        if (!c.code.equals(code)) return no("验证码错误");
        ledger.codes.remove(key);
        User u = ledger.login(phone);
        if (!q(p, "unionid").isEmpty()) u.unionid = q(p, "unionid");
        return m("status", 200, "msg", "登录成功", "token", u.token);
    }

    // ---- wallet and withdrawal

    private Map<String, Object> wallet(User u) {
        long balance = u.coins(), today = 0, total = 0;
        for (Entry e : u.coins) {
            if (e.amount <= 0) continue;
            total += (long) e.amount;
            if (day(e.at).equals(today())) today += (long) e.amount;
        }
        return ok("data", m("balance", balance, "cashBalance", round2(balance / (double) s.coinsPerYuan),
                "withdraw", u.cash(), "tgold", today, "total", total));
    }

    private Map<String, Object> coinRecords(User u) {
        List<Object> rows = new ArrayList<>();
        for (int i = u.coins.size() - 1; i >= 0; i--) {
            Entry e = u.coins.get(i);
            rows.add(m("lid", i + 1, "fname", e.title, "gname", (e.amount > 0 ? "+" : "") + (long) e.amount + "金币",
                    "convert_time", time(e.at, "yyyy-MM-dd HH:mm:ss")));
        }
        return ok("data", rows);
    }

    private Map<String, Object> cashRecords(User u) {
        List<Object> rows = new ArrayList<>();
        for (int i = u.cash.size() - 1; i >= 0; i--) {
            Entry e = u.cash.get(i);
            rows.add(m("gname", e.title, "time", time(e.at, "yyyy-MM-dd HH:mm:ss"), "cash", e.amount));
        }
        return ok("data", rows);
    }

    private Map<String, Object> withdrawals(User u) {
        List<Object> rows = new ArrayList<>();
        for (int i = u.outs.size() - 1; i >= 0; i--) {
            Entry e = u.outs.get(i);
            rows.add(m("amount", text(e.amount), "time", time(e.at, "yyyy-MM-dd HH:mm:ss")));
        }
        return ok("data", rows);
    }

    /** The tiers; days carries the user's sign-in streak, which WithdrawalActivity compares with 4 and 8. */
    private Map<String, Object> tiers(User u) {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < s.tierAmounts.length; i++) {
            rows.add(m("id", i + 1, "amount", s.tierAmounts[i], "days", streak(u), "gold", tierGold(i)));
        }
        return ok("data", rows);
    }

    /** With an account: binds it. Without: asks whether one is bound ("未绑定" when not). */
    private Map<String, Object> bindAlipay(User u, String name, String account) {
        if (account.isEmpty()) {
            if (u.alipayAccount == null) return no("未绑定支付宝");
            return ok("data", m("alipay_name", u.alipayName, "alipay_account", u.alipayAccount));
        }
        if (name.isEmpty()) return no("请填写支付宝姓名");
        u.alipayName = name;
        u.alipayAccount = account;
        return m("status", 200, "msg", "绑定成功", "data", m("alipay_name", name, "alipay_account", account));
    }

    private Map<String, Object> withdraw(User u, String opid, String outType) {
        int i = (int) num(opid) - 1;
        if (i < 0 || i >= s.tierAmounts.length) return no("提现档位不存在");
        if (u.alipayAccount == null) return no("请先绑定支付宝");
        if (streak(u) < s.tierDays[i]) return no("需要连续签到" + s.tierDays[i] + "天才能提现");
        long gold = tierGold(i);
        if (u.coins() < gold) return no("金币余额不足");
        u.coins.add(new Entry("提现" + s.tierAmounts[i] + "元", -gold));
        u.outs.add(new Entry(outType, num(s.tierAmounts[i])));
        return m("status", 200, "msg", "提现成功");
    }

    private long tierGold(int i) {
        return Math.round(num(s.tierAmounts[i]) * s.coinsPerYuan);
    }

    // ---- earning

    /** Step coins that the app worked out from the day's steps, up to the daily cap. */
    private Map<String, Object> collectSteps(User u, String gold) {
        long n = (long) num(gold), paid = u.daily.getOrDefault("collect:" + today(), 0L);
        if (n <= 0) return no("金币数不对");
        if (paid + n > s.stepCoinsPerDay) return no("今日步数金币已领完");
        u.daily.put("collect:" + today(), paid + n);
        u.coins.add(new Entry("走路赚金币", n));
        return ok();
    }

    /** param gen1/gen2 shows the slot's bubble (201 while it cools down); get and double claim it by id. */
    private Map<String, Object> floatingGold(User u, String param, String id) {
        if (param.startsWith("gen")) {
            String slot = param.equals("gen2") ? "gold2" : "gold1";
            if (u == null) return ok("data", bubble(new Item(0, slot, 1, s.goldValue)));
            Item b = u.bubbles.get(slot);
            if (b == null || b.got && due(b.nextAt)) {
                b = new Item(++ledger.seq, slot, b == null ? 1 : b.round + 1, s.goldValue);
                u.bubbles.put(slot, b);
            }
            if (b.got) return m("status", 201, "msg", "金币冷却中", "data", m("gtype", slot));
            return ok("data", bubble(b));
        }
        need(u);
        Item b = null;
        for (Item it : u.bubbles.values()) if (String.valueOf(it.id).equals(id)) b = it;
        if (b == null) return no("金币不存在");
        String key = "gold:" + b.id, prize = String.valueOf(b.value);
        if (param.equals("double")) return claimDouble(u, key, "悬浮金币", prize);
        Map<String, Object> r = claim(u, key, "悬浮金币", prize);
        if (paid(r)) {
            b.got = true;
            b.nextAt = System.currentTimeMillis() + s.goldCooldownMs;
        }
        return r;
    }

    private Map<String, Object> bubble(Item b) {
        return m("id", String.valueOf(b.id), "gtype", b.gtype, "sort", b.gtype.substring(4), "round", String.valueOf(b.round),
                "value", (double) b.value);
    }

    /** The day's gift row; one gift per cool-down, each once a day. */
    private Map<String, Object> coolingRed(User u, String param, String id) {
        if (param.equals("gen")) return ok("lst", giftRows(u));
        need(u);
        int i = (int) num(id);
        if (i < 1 || i > s.chbGifts.length) return no("红包不存在");
        String key = "chb:" + today() + ":" + i, prize = String.valueOf(s.chbGifts[i - 1]);
        Map<String, Object> r;
        if (param.equals("double")) {
            r = claimDouble(u, key, "冷却红包", prize);
        } else if (!due(u.chbNextAt)) {
            r = no("红包冷却中");
        } else {
            r = claim(u, key, "冷却红包", prize);
            if (paid(r)) u.chbNextAt = System.currentTimeMillis() + s.chbCooldownMs;
        }
        r.put("lst", giftRows(u));
        return r;
    }

    private List<Object> giftRows(User u) {
        List<Object> rows = new ArrayList<>();
        for (int i = 1; i <= s.chbGifts.length; i++) {
            boolean got = u != null && u.claims.contains("chb:" + today() + ":" + i);
            String next = !got && u != null && !due(u.chbNextAt) ? time(u.chbNextAt, "yyyy-MM-dd HH:mm") : "0";
            rows.add(m("id", i, "ID", i, "uid", u == null ? 0 : u.id, "GIFT", s.chbGifts[i - 1], "NEXTTIME", next,
                    "status", got ? 1 : 0));
        }
        return rows;
    }

    /** param gen lists the day's gates; get claims gate id (double "d": its double) in order. */
    private Map<String, Object> gate(User u, String param, String dbl, String id) {
        if (!param.equals("get")) return ok("data", gates(u));
        need(u);
        int g = (int) num(id);
        if (g < 1 || g > s.gatePrizes.length) return no("关卡不存在");
        String key = "gate:" + today() + ":" + g;
        Map<String, Object> r;
        if (dbl.equals("d")) r = claimDouble(u, key, "闯关奖励", s.gatePrizes[g - 1]);
        else if (g > 1 && !u.claims.contains("gate:" + today() + ":" + (g - 1))) r = no("请先通过前面的关卡");
        else r = claim(u, key, "闯关奖励", s.gatePrizes[g - 1]);
        r.put("data", gates(u));
        return r;
    }

    private List<Object> gates(User u) {
        List<Object> rows = new ArrayList<>();
        boolean prevPassed = true;
        for (int g = 1; g <= s.gatePrizes.length; g++) {
            String key = "gate:" + today() + ":" + g, prize = s.gatePrizes[g - 1];
            boolean passed = u != null && u.claims.contains(key);
            rows.add(m("id", g, "uid", u == null ? "" : String.valueOf(u.id), "date", today(), "gate", g,
                    "pass", passed ? "已通关" : "", "get_prize", label(prize), "prize", num(prize),
                    "prize_type", isCash(prize) ? "cash" : "gold", "status", passed ? 1 : prevPassed ? 2 : 0,
                    "double", u != null && u.claims.contains(key + ":double") ? 1 : 0));
            prevPassed = passed;
        }
        return rows;
    }

    /** Consecutive sign-in days as of today (0 once a day is missed). */
    private static int streak(User u) {
        LocalDate t = LocalDate.now();
        return u.lastSign != null && !u.lastSign.isBefore(t.minusDays(1)) ? u.streak : 0;
    }

    /** Days signed in the current 7-day round. */
    private static int roundDone(User u) {
        int n = streak(u);
        if (n == 0) return 0;
        return u.lastSign.equals(LocalDate.now()) ? (n - 1) % 7 + 1 : n % 7;
    }

    private List<Object> signRows(User u) {
        List<Object> rows = new ArrayList<>();
        int done = roundDone(u);
        for (int i = 1; i <= 7; i++) {
            String prize = s.signPrizes[i - 1];
            rows.add(m("id", i, "sort", String.valueOf(i), "is_sign", i <= done ? 1 : 0,
                    "signDate", i <= done ? u.lastSign.minusDays(done - i).format(DateTimeFormatter.BASIC_ISO_DATE) : "",
                    "envelop_money", text(num(prize)), "note", isCash(prize) ? "红包" : "金币", "dayGift", label(prize)));
        }
        return rows;
    }

    /** Pays the next day of the round. Success is status 0, which is what QdUtils checks. */
    private Map<String, Object> signIn(User u) {
        if (LocalDate.now().equals(u.lastSign)) return no("今日已签到");
        int done = roundDone(u);
        u.streak = streak(u) + 1;
        u.lastSign = LocalDate.now();
        pay(u, "签到奖励", s.signPrizes[done]);
        return m("status", 0, "msg", "签到成功", "days", u.streak);
    }

    /** check answers is_get (1 when claimed, else unclaimed) and cash; get pays the cash once. */
    private Map<String, Object> newcomer(User u, String type, String key, String title, double cash, int unclaimed) {
        if (type.equals("get")) {
            Map<String, Object> r = claim(need(u), key, title, text(cash) + "元");
            r.put("cash", cash);
            return r;
        }
        return ok("is_get", u != null && u.claims.contains(key) ? 1 : unclaimed, "cash", cash);
    }

    /** type bellRand draws the prize once the interval has passed; get and double claim it by bid. */
    private Map<String, Object> redBell(User u, String type, String bid) {
        need(u);
        if (type.equals("bellRand")) {
            if (!due(u.bellNextAt)) return no("红包铃冷却中");
            if (u.bell == null || u.bell.got) {
                long prize = s.bellMin + (long) (rnd.nextDouble() * (s.bellMax - s.bellMin + 1));
                u.bell = new Item(++ledger.seq, "gold", 0, prize);
            }
            return ok("data", bellInfo(u, u.bell));
        }
        Item b = u.bell;
        if (b == null || !String.valueOf(b.id).equals(bid)) return no("红包不存在");
        String key = "bell:" + b.id, prize = String.valueOf(b.value);
        if (type.equals("double")) return claimDouble(u, key, "红包铃", prize);
        Map<String, Object> r = claim(u, key, "红包铃", prize);
        if (paid(r)) {
            b.got = true;
            u.bellNextAt = System.currentTimeMillis() + s.bellIntervalMs;
        }
        return r;
    }

    private Map<String, Object> bellInfo(User u, Item b) {
        long now = System.currentTimeMillis(), next = u == null || u.bellNextAt == 0 ? now : u.bellNextAt;
        Map<String, Object> d = m("now", time(now, "yyyy-MM-dd HH:mm"), "nextTime", time(next, "yyyy-MM-dd HH:mm"),
                "interval", String.valueOf(s.bellIntervalMs / 1000));
        if (b != null) d.putAll(m("bid", String.valueOf(b.id), "prize", b.value + "个金币", "type", b.gtype));
        return d;
    }

    // ---- red-packet groups: rows arrive over time, as in a chat

    private Map<String, Object> groups() {
        List<Object> rows = new ArrayList<>();
        for (Group g : ledger.groups) {
            advance(g);
            Msg last = g.rows.get(g.rows.size() - 1);
            String thumb = last.type.equals("msg") ? last.content : last.type.equals("red") ? "[红包]" : "[推荐]";
            rows.add(m("id", g.id, "group_name", g.name, "group_icon", "", "group_thumb_msg", last.nickname + ": " + thumb,
                    "group_status", 1, "msgTotalCount", g.total));
        }
        return ok("groupNum", ledger.groups.size(), "data", rows);
    }

    private Map<String, Object> messages(User u, String groupId) {
        Group g = null;
        for (Group x : ledger.groups) if (String.valueOf(x.id).equals(groupId)) g = x;
        if (g == null) return no("群不存在");
        advance(g);
        List<Object> rows = new ArrayList<>();
        for (Msg r : g.rows) {
            boolean red = r.type.equals("red");
            rows.add(m("id", r.id, "group_id", g.id, "type", r.type, "chat_position", "L", "nickname", r.nickname,
                    "portrait", "", "content", r.content, "redCash", r.cash, "redInfo", r.redKey, "red_cover", "",
                    "isGet", !red ? 0 : u != null && u.claims.contains("red:" + r.redKey) ? 1 : 2, "sort", r.id));
        }
        return ok("data", rows, "groupNum", ledger.groups.size());
    }

    private Map<String, Object> groupRed(User u, String redKey) {
        Msg r = ledger.reds.get(redKey);
        if (r == null) return no("红包不存在");
        return claim(u, "red:" + redKey, r.group + "红包", text(r.cash) + "元");
    }

    /** Adds the rows due since the group's last one, one per chatEveryMs (at most 10 at a time). */
    private void advance(Group g) {
        long now = System.currentTimeMillis();
        if (s.chatEveryMs <= 0) return;
        for (int n = 0; g.lastAt + s.chatEveryMs <= now; n++) {
            if (n == 10) {
                g.lastAt = now;
                break;
            }
            g.lastAt += s.chatEveryMs;
            int r = rnd.nextInt(10);
            addRow(g, r < 6 ? "msg" : r < 9 ? "red" : "pro");
        }
    }

    private void addRow(Group g, String type) {
        String nick = NICKNAMES[rnd.nextInt(NICKNAMES.length)];
        Msg m;
        if (type.equals("red")) {
            double cash = round2(s.groupRedMin + rnd.nextDouble() * (s.groupRedMax - s.groupRedMin));
            m = new Msg(++ledger.seq, type, nick, "恭喜发财，大吉大利", cash, "r" + ledger.seq, g.name);
            ledger.reds.put(m.redKey, m);
        } else {
            m = new Msg(++ledger.seq, type, nick, type.equals("msg") ? WORDS[rnd.nextInt(WORDS.length)] : "", 0, "", g.name);
        }
        g.rows.add(m);
        g.total++;
        if (g.rows.size() > 50) g.rows.remove(0);
    }

    // ---- config and content

    private Map<String, Object> h5Rows() {
        List<Object> rows = new ArrayList<>();
        for (String name : s.h5Names) {
            // main_qiandao is the sign-in switch, the others are pages
            String url = name.equals("main_qiandao") ? "1" : base + "h5/" + name;
            rows.add(m("id", rows.size() + 1, "activity_name", name, "h5_url", url, "img_src", "",
                    "status", 1, "uv", "0"));
        }
        return ok("data", rows);
    }

    private Map<String, Object> activities() {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < ACTIVITIES.length; i++) {
            rows.add(m("id", i + 1, "activity_name", ACTIVITIES[i][0], "h5_url", base + "h5/" + ACTIVITIES[i][1],
                    "img_src", "", "status", 1, "uv", String.valueOf(ledger.reports.getOrDefault("used/censusuv#" + (i + 1), 0))));
        }
        return ok("data", rows);
    }

    private Map<String, Object> ownProducts() {
        List<Object> rows = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            rows.add(m("id", i, "title", "今日特卖" + i, "introduce", "限时特价，先到先得", "img", "",
                    "url", base + "h5/product" + i));
        }
        return ok("data", rows);
    }

    private Map<String, Object> partnerProducts() {
        List<Object> rows = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            rows.add(m("id", 100 + i, "name", "合作产品" + i, "icon", "", "link", base + "h5/partner" + i,
                    "slogan", "最高可借" + 5000 * i + "元", "tags", List.of("额度高", "放款快"), "max_amount", 5000.0 * i,
                    "min_amount", 500.0, "rate", 0.02 + 0.01 * i, "perid", "12期", "is_lock", i % 2, "qr_code", ""));
        }
        return ok("data", rows);
    }

    /** Counts the report under its path after "api/", with "#id" when it names an item. */
    private Map<String, Object> report(String path, Map<String, String> p) {
        String id = q(p, "lid") + q(p, "oid") + q(p, "id");
        ledger.reports.merge(path.substring(4) + (id.isEmpty() ? "" : "#" + id), 1, Integer::sum);
        return ok();
    }

    /** A plain page for each H5 address this server hands out. */
    String page(String name) {
        String title = TITLES.getOrDefault(name, name);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1>"
                // the app's `android` bridge plays a reward video; on return the app calls getStatus('n')
                + "<button onclick=\"android.startReward()\">看视频</button><p id=\"status\"></p><script>"
                + "function getStatus(s){document.getElementById('status').textContent='视频结果 '+s}</script></body></html>";
    }

    // ---- claims and the ledger

    /** Pays prize once under key; a second claim of the same key is refused. */
    private static Map<String, Object> claim(User u, String key, String title, String prize) {
        if (!u.claims.add(key)) return no("已经领取过了");
        pay(u, title, prize);
        return ok();
    }

    /** The double of a claimed item pays its prize once more (twice in all), once. */
    private static Map<String, Object> claimDouble(User u, String key, String title, String prize) {
        if (!u.claims.contains(key)) return no("请先领取奖励");
        return claim(u, key + ":double", title + "(翻倍)", prize);
    }

    /** A prize is coins ("50") or cash in yuan ("0.3元"). */
    private static void pay(User u, String title, String prize) {
        if (isCash(prize)) u.cash.add(new Entry(title, num(prize)));
        else u.coins.add(new Entry(title, Math.round(num(prize))));
    }

    private static boolean paid(Map<String, Object> r) {
        return Integer.valueOf(200).equals(r.get("status"));
    }

    private static boolean isCash(String prize) {
        return prize.endsWith("元");
    }

    private static String label(String prize) {
        return isCash(prize) ? prize : text(num(prize)) + "金币";
    }

    private static User need(User u) {
        if (u == null) throw new Relogin();
        return u;
    }

    /** Whether a cool-down ending at t is over, to the minute the app is shown ("yyyy-MM-dd HH:mm"). */
    private static boolean due(long t) {
        return System.currentTimeMillis() >= t - t % 60_000;
    }

    // ---- small helpers

    static double round2(double x) {
        return Math.round(x * 100) / 100.0;
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.replace("元", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String text(double x) {
        return x == Math.rint(x) ? String.valueOf((long) x) : String.valueOf(x);
    }

    private static String q(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private static String day(long ms) {
        return time(ms, "yyyy-MM-dd");
    }

    private static String time(long ms, String pattern) {
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern(pattern));
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> map = m("status", 200, "msg", "ok");
        map.putAll(m(kv));
        return map;
    }

    private static Map<String, Object> no(String msg) {
        return m("status", 201, "msg", msg);
    }
}
