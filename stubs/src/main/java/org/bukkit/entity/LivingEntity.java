// Stand-in for the Bukkit API's LivingEntity (not Bukkit's code): a mob, with AI on when made.
package org.bukkit.entity;

public class LivingEntity extends Entity {
  private boolean ai = true;

  public LivingEntity(String name) {
    super(name);
  }

  public boolean hasAI() {
    return ai;
  }

  public void setAI(boolean ai) {
    this.ai = ai;
  }
}
