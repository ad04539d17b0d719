// Stand-in for the Bukkit API's EquipmentSlot (not Bukkit's code): the hands, the off hand second.
package org.bukkit.inventory;

public enum EquipmentSlot {
  HAND, OFF_HAND
}
