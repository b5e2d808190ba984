// Stand-in (替身) for Paper's HumanEntity: who clicks in and closes an inventory view.
package org.bukkit.entity;

public interface HumanEntity {
}
