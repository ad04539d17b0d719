// Stand-in for the Bukkit API's Bukkit (not Bukkit's code): static calls handed on to the running server.
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
  private static Server server;

  /**
   * Overwrites it; Bukkit throws if already set.
   */
  public static void setServer(Server server) {
    Bukkit.server = server;
  }

  public static PluginManager getPluginManager() {
    return server.getPluginManager();
  }

  public static boolean dispatchCommand(CommandSender sender, String commandLine) {
    return server.dispatchCommand(sender, commandLine);
  }

  public static CommandSender getConsoleSender() {
    return server.getConsoleSender();
  }
}
