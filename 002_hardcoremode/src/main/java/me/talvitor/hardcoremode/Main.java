package me.talvitor.hardcoremode;

import me.talvitor.hardcoremode.Events.EntityDeath;
import me.talvitor.hardcoremode.Events.PlayerDeath;
import me.talvitor.hardcoremode.Events.PlayerJoin;

/**
 * Starts the plugin: prepares and reads its files, then registers the listeners.
 */
public class Main extends HardcoreModePlugin {

    @Override
    public void onEnable() {
        enable(new EntityDeath(), new PlayerDeath(), new PlayerJoin());
    }
}
