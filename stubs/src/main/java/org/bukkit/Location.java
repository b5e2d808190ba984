// Stand-in (替身) for Paper's Location: the one place where the player stands.
package org.bukkit;

public class Location {
}
