// Stand-in for the game server's ban list: name bans that lift themselves at their expiry, kept in
// banned-players.yml in the server folder so that they outlast a restart.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.bukkit.configuration.file.YamlConfiguration;

public class BanList {
    public enum Type {
        NAME
    }

    private final File file = new File("banned-players.yml");
    private final YamlConfiguration bans = YamlConfiguration.loadConfiguration(file);

    public void addBan(String target, String reason, Date expires, String source) {
        bans.set(target.toLowerCase() + ".reason", reason);
        bans.set(target.toLowerCase() + ".expires", expires == null ? null : expires.getTime());
        try {
            bans.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The reason of a ban in force on this name, else null. */
    String reasonOf(String name) {
        Object expires = bans.get(name.toLowerCase() + ".expires");
        if (expires instanceof Number end && end.longValue() <= System.currentTimeMillis()) {
            return null;
        }
        return bans.getString(name.toLowerCase() + ".reason");
    }
}
