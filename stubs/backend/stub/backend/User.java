// Part of the back end stand-in (see BackendServer): a registered user. The auth records (real
// name, bank card) live in the Store's tables "realauth" and "bank", keyed by uid.
package stub.backend;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class User {
    public final String uid;
    public final long regTime;
    public String username;
    public String passwordMd5;
    public String email = "", phone = "", qq = "", pic = "", gPic = "", wPic = "";
    public String province = "", city = "", area = "", provinceId = "", cityId = "", areaId = "", address = "";
    /** Phone verified through the phone-binding screen (auth_mobile). */
    public boolean phoneBound;
    /** MD5 of the withdrawal security code, "" while none is set. */
    public String securityCodeMd5 = "";
    /** Push filter: 0 all, 1 personal only, 2 system only, 3 none. */
    public int pushFilter;
    public BigDecimal balance = new BigDecimal("0.00");
    /** Bought VIP level (level_id) and its name and period, epoch seconds. */
    public String vipLevel = "0", vipName = "";
    public long vipStart, vipEnd;
    public String shopId = "0", enterpriseId = "0";
    /** Register role (4 student, 5 other) and the student fields. */
    public String role = "", school = "", graduationTime = "", professional = "", degrees = "";
    /** Other areas' per-user values. */
    public final Map<String, String> more = new HashMap<String, String>();

    User(String uid, long regTime) {
        this.uid = uid;
        this.regTime = regTime;
    }

    public boolean isVip(long now) {
        return vipEnd > now;
    }

    /** The VIP level in force ("0" for none). */
    public String vipId(long now) {
        return isVip(now) ? vipLevel : "0";
    }

    public String vipName(long now) {
        return isVip(now) ? vipName : Seed.NORMAL_VIP_NAME;
    }
}
