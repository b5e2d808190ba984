// Stand-in (替身) for Paper's Listener.
package org.bukkit.event;

public interface Listener {
}
