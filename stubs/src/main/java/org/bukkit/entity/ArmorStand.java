// Stand-in for the Bukkit API's ArmorStand (not Bukkit's code).
package org.bukkit.entity;

public class ArmorStand extends LivingEntity {
  public ArmorStand(String name) {
    super(name);
  }
}
