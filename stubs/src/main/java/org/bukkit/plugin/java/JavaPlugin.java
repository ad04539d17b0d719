// Stand-in for the Bukkit API's JavaPlugin (not Bukkit's code): the server gives it its data folder.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public abstract class JavaPlugin {
  private File dataFolder;

  public final void init(File dataFolder) {
    this.dataFolder = dataFolder;
  }

  public File getDataFolder() {
    return dataFolder;
  }

  public void onEnable() {
  }

  public void onDisable() {
  }

  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    return false;
  }
}
