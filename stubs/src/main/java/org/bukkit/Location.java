// Stand-in for the Bukkit API's Location (not Bukkit's code): only the rotation is kept.
package org.bukkit;

public class Location {
  private float yaw;
  private float pitch;

  public Location(float yaw, float pitch) {
    this.yaw = yaw;
    this.pitch = pitch;
  }

  public float getYaw() {
    return yaw;
  }

  public void setYaw(float yaw) {
    this.yaw = yaw;
  }

  public float getPitch() {
    return pitch;
  }

  public void setPitch(float pitch) {
    this.pitch = pitch;
  }
}
