package me.talvitor.hardcoremode;

import me.talvitor.hardcoremode.Events.EntityDeath;
import me.talvitor.hardcoremode.Events.PlayerDeath;
import me.talvitor.hardcoremode.Events.PlayerJoin;
import me.talvitor.hardcoremode.Managers.FilesManager;

/**
 * Starts the plugin: prepares and reads its files, then registers the listeners.
 */
public class Main extends HardcoreModePlugin {

    @Override
    public void onEnable() {
        enable(new EntityDeath(), new PlayerDeath(), new PlayerJoin());
        // ban times and lengths by rank
        PlayerDeath.banRankTimeEnable = FilesManager.getConfigYml().getBoolean("ban-rank-time.enable");
        PlayerDeath.banRankTime = Data.loadBanRankTime();
        PlayerDeath.banRankLengthEnable = FilesManager.getConfigYml().getBoolean("ban-rank-length.enable");
        PlayerDeath.banRankLength = Data.loadBanRankLength();
    }
}
