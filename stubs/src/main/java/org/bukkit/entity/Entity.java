// Stand-in for the Bukkit API's Entity (not Bukkit's code): a plain class holding its own state.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Entity implements CommandSender {
  private final String name;
  private final UUID uuid;
  private final Location location = new Location(0, 0);
  private String customName;
  private boolean customNameVisible;

  /** The UUID is derived from the name, so the same entity comes back after a restart. */
  public Entity(String name) {
    this.name = name;
    this.uuid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
  }

  public UUID getUniqueId() {
    return uuid;
  }

  public String getName() {
    return name;
  }

  /** Entities other than players see no messages. */
  public void sendMessage(String message) {
  }

  public String getCustomName() {
    return customName;
  }

  public void setCustomName(String customName) {
    this.customName = customName;
  }

  public boolean isCustomNameVisible() {
    return customNameVisible;
  }

  public void setCustomNameVisible(boolean customNameVisible) {
    this.customNameVisible = customNameVisible;
  }

  /** A copy: changing it moves nothing until the entity is teleported there. */
  public Location getLocation() {
    return new Location(location.getYaw(), location.getPitch());
  }

  /**
   * This always succeeds; Bukkit's teleport can return false.
   */
  public boolean teleport(Location target) {
    location.setYaw(target.getYaw());
    location.setPitch(target.getPitch());
    return true;
  }
}
