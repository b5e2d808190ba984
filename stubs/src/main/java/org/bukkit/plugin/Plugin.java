// Stand-in (替身) for Paper's Plugin.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
