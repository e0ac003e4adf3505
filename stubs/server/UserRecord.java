// Stands in for the app's server (with WeChat's OAuth endpoints and the payment service): one user account
// as the stand-in keeps it in memory. Tests get copies through StubServer.user(id).
package server;

import java.time.LocalDate;

public final class UserRecord {
    public String id;
    public String phone = "";
    public String nickname;
    public String avatar = "";
    public String openid = "";
    public String unionid = "";
    public int sex;
    public String country = "";
    public String province = "";
    public String city = "";
    public String addtime;
    /** Id of the user whose invitation code this user bound, "" when none. */
    public String inviter = "";
    /** Day the inviter was bound, null when none. */
    public LocalDate invitedOn;
    /** Health coins (JKB). */
    public double jkb;
    /** Money in yuan. */
    public double money;
    /** SHA-256 of "id:password", "" until a password is set. */
    public String passwordHash = "";
    public String token = "";

    UserRecord copy() {
        UserRecord c = new UserRecord();
        c.id = id; c.phone = phone; c.nickname = nickname; c.avatar = avatar; c.openid = openid;
        c.unionid = unionid; c.sex = sex; c.country = country; c.province = province; c.city = city;
        c.addtime = addtime; c.inviter = inviter; c.invitedOn = invitedOn; c.jkb = jkb; c.money = money;
        c.passwordHash = passwordHash; c.token = token;
        return c;
    }

    @Override
    public String toString() {
        return "UserRecord{id=" + id + ", phone=" + phone + ", nickname=" + nickname + ", openid=" + openid
                + ", inviter=" + inviter + ", jkb=" + jkb + ", money=" + money + "}";
    }
}
