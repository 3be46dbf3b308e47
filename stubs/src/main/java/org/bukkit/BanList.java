// Stand-in for the game server's ban list: name bans that lift themselves at their expiry.
package org.bukkit;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BanList {
    public enum Type {
        NAME
    }

    private final Map<String, String> reasons = new HashMap<>();
    private final Map<String, Date> expiries = new HashMap<>();

    public void addBan(String target, String reason, Date expires, String source) {
        reasons.put(target.toLowerCase(), reason);
        expiries.put(target.toLowerCase(), expires);
    }

    /** The reason of a ban in force on this name, else null. */
    String reasonOf(String name) {
        Date expires = expiries.get(name.toLowerCase());
        if (!reasons.containsKey(name.toLowerCase()) || (expires != null && !expires.after(new Date()))) {
            return null;
        }
        return reasons.get(name.toLowerCase());
    }
}
