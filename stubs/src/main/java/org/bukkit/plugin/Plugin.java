// Stand-in for the game server's Plugin: what the server and the scheduler know of a plugin.
package org.bukkit.plugin;

import java.io.InputStream;

public interface Plugin {
    InputStream getResource(String filename);

    void saveResource(String resourcePath, boolean replace);
}
