// Stand-in for the Bukkit API's CommandSender (not Bukkit's code).
package org.bukkit.command;

public interface CommandSender {
  void sendMessage(String message);

  String getName();
}
