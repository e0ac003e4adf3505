// Stands in for the app's server (with WeChat's OAuth endpoints and the payment service): the small records
// the stand-in keeps in memory besides users.
package server;

import java.time.LocalDate;
import java.util.LinkedHashSet;
import java.util.Set;

final class Records {
    private Records() {
    }

    /** One money movement of a user (a MoneyDesc row); price is negative for outgoing money. */
    static final class Wallet {
        final String uid; final double price; final int type; final String addtime; final String description;

        Wallet(String uid, double price, int type, String addtime, String description) {
            this.uid = uid; this.price = price; this.type = type; this.addtime = addtime; this.description = description;
        }
    }

    /** A withdrawal order. */
    static final class Withdrawal {
        final int seq; final String orderId; final String uid; final double amount; final LocalDate day;

        Withdrawal(int seq, String orderId, String uid, double amount, LocalDate day) {
            this.seq = seq; this.orderId = orderId; this.uid = uid; this.amount = amount; this.day = day;
        }
    }

    /** A commission paid to an inviter (team "A": direct invitee, "B": invitee of an invitee). */
    static final class Commission {
        final String beneficiary; final String from; final String team; final double amount; final LocalDate day;

        Commission(String beneficiary, String from, String team, double amount, LocalDate day) {
            this.beneficiary = beneficiary; this.from = from; this.team = team; this.amount = amount; this.day = day;
        }
    }

    /** The luck bag (fun run) of one day. */
    static final class Bag {
        final int lid; final LocalDate day; final String addtime;
        final Set<String> signed = new LinkedHashSet<>();
        boolean settled;
        double share;

        Bag(int lid, LocalDate day, String addtime) {
            this.lid = lid; this.day = day; this.addtime = addtime;
        }
    }

    /** One fun-run log entry (a FunRunBarInfo). */
    static final class RunLog {
        final String uid; final String nickname; final double price; final int type; final String addtime;
        final String description;

        RunLog(String uid, String nickname, double price, int type, String addtime, String description) {
            this.uid = uid; this.nickname = nickname; this.price = price; this.type = type; this.addtime = addtime;
            this.description = description;
        }
    }

    /** One customer-service chat message (a ChatEntity); uid "0" is the service. */
    static final class Comment {
        final int id; final String fromUid; final String toUid; final String content; final long dataTime;
        int readed;

        Comment(int id, String fromUid, String toUid, String content, long dataTime) {
            this.id = id; this.fromUid = fromUid; this.toUid = toUid; this.content = content; this.dataTime = dataTime;
        }
    }
}
