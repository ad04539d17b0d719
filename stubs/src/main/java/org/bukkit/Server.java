// Stand-in for the Bukkit API's Server (not Bukkit's code): what Bukkit hands its calls on to.
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;

public interface Server {
  PluginManager getPluginManager();

  boolean dispatchCommand(CommandSender sender, String commandLine);

  CommandSender getConsoleSender();
}
