// Stand-in for the Bukkit API's EventPriority (not Bukkit's code).
package org.bukkit.event;

public enum EventPriority {
  /**
   * Bukkit has six.
   */
  NORMAL, MONITOR
}
