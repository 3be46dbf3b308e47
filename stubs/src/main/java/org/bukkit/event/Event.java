// Stand-in for the game server's Event: what the stand-in PluginManager hands to listeners.
package org.bukkit.event;

public abstract class Event {
}
