// Stand-in for the game server's JavaPlugin: the base of a plugin's main class; its data folder is
// plugins/<name> and its resources are read from its own jar.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Before init runs, the description and loader are null, so the folder and resource calls fail
 * with a NullPointerException; unlike Bukkit, saveResource silently skips a file that already
 * exists instead of logging a warning.
 */
public abstract class JavaPlugin implements Plugin {
    private PluginDescriptionFile description;
    private URLClassLoader loader;

    /** Called by the stand-in server before onEnable. */
    public final void init(PluginDescriptionFile description, URLClassLoader loader) {
        this.description = description;
        this.loader = loader;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public File getDataFolder() {
        return new File("plugins", description.getName());
    }

    public InputStream getResource(String filename) {
        URL url = loader.findResource(filename);
        try {
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    public void saveResource(String resourcePath, boolean replace) {
        File file = new File(getDataFolder(), resourcePath);
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) {
                throw new IllegalArgumentException("The resource " + resourcePath + " is not in the plugin's jar");
            }
            if (replace || !file.exists()) {
                file.getParentFile().mkdirs();
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
