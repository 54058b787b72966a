// Stand-in for the app's backend (the server behind net/ApiService.kt): the in-memory state that
// BackendServer works on. Users keyed by phone and by login token, pending SMS codes, each user's ledger
// (coin and cash entries, withdrawals), the claims they made and their task state, the report counters
// and the red-packet groups' chat.
package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Ledger {
    /** One coin or cash movement, or one withdrawal. */
    static final class Entry {
        final String title;
        final double amount;
        final long at = System.currentTimeMillis();

        Entry(String title, double amount) {
            this.title = title;
            this.amount = amount;
        }
    }

    /** A floating-gold bubble or a red-bell prize: made by the server, then claimed by its id. */
    static final class Item {
        final int id;
        final String gtype;
        final int round;
        final long value;
        boolean got;
        long nextAt;

        Item(int id, String gtype, int round, long value) {
            this.id = id;
            this.gtype = gtype;
            this.round = round;
            this.value = value;
        }
    }

    static final class Code {
        final String phone, code;
        final long expires;

        Code(String phone, String code, long expires) {
            this.phone = phone;
            this.code = code;
            this.expires = expires;
        }
    }

    /** A chat row of a red-packet group; type is msg, red or pro. */
    static final class Msg {
        final int id;
        final String type, nickname, content, redKey, group;
        final double cash;

        Msg(int id, String type, String nickname, String content, double cash, String redKey, String group) {
            this.id = id;
            this.type = type;
            this.nickname = nickname;
            this.content = content;
            this.cash = cash;
            this.redKey = redKey;
            this.group = group;
        }
    }

    static final class Group {
        final int id;
        final String name;
        final List<Msg> rows = new ArrayList<>();
        long lastAt = System.currentTimeMillis();
        int total;

        Group(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static final class User {
        final int id;
        final String phone;
        String token, unionid, alipayName, alipayAccount;
        final List<Entry> coins = new ArrayList<>(), cash = new ArrayList<>(), outs = new ArrayList<>();
        /** Keys of the rewards already paid, e.g. "gate:2024-05-01:3" and "gate:2024-05-01:3:double". */
        final Set<String> claims = new HashSet<>();
        /** Per-day counters, e.g. "collect:2024-05-01" (step coins paid) and "steps:2024-05-01". */
        final Map<String, Long> daily = new HashMap<>();
        /** The current floating-gold bubble of each slot (gold1, gold2). */
        final Map<String, Item> bubbles = new HashMap<>();
        Item bell;
        long bellNextAt, chbNextAt;
        int streak;
        LocalDate lastSign;

        User(int id, String phone) {
            this.id = id;
            this.phone = phone;
        }

        long coins() {
            return Math.round(coins.stream().mapToDouble(e -> e.amount).sum());
        }

        double cash() {
            return Endpoints.round2(cash.stream().mapToDouble(e -> e.amount).sum());
        }
    }

    final Map<String, User> byToken = new HashMap<>(), byPhone = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    final Map<String, String> lastCode = new HashMap<>();
    final Map<String, Integer> reports = new HashMap<>();
    final List<Group> groups = new ArrayList<>();
    final Map<String, Msg> reds = new HashMap<>();
    int seq;
    private int nextUserId = 10001;

    User user(String token) {
        return token == null || token.isEmpty() ? null : byToken.get(token);
    }

    /** Finds or creates the phone's user and gives it a fresh token; an older token stops working. */
    User login(String phone) {
        User u = byPhone.computeIfAbsent(phone, p -> new User(nextUserId++, p));
        if (u.token != null) byToken.remove(u.token);
        u.token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(u.token, u);
        return u;
    }

    void remove(User u) {
        byToken.remove(u.token);
        byPhone.remove(u.phone);
    }
}
