// Stand-in for the Bukkit API's Player (not Bukkit's code): what it is sent goes to the server's output.
package org.bukkit.entity;

import java.io.PrintStream;

public class Player extends LivingEntity {
  private final PrintStream out;

  public Player(String name, PrintStream out) {
    super(name);
    this.out = out;
  }

  @Override
  public void sendMessage(String message) {
    out.println("[" + getName() + "] " + message);
  }
}
