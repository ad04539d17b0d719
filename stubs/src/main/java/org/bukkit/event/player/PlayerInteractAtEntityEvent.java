// Stand-in for the Bukkit API's PlayerInteractAtEntityEvent (not Bukkit's code): a right click with one hand.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerInteractAtEntityEvent extends Event {
  private final Player player;
  private final Entity rightClicked;
  private final EquipmentSlot hand;

  public PlayerInteractAtEntityEvent(Player player, Entity rightClicked, EquipmentSlot hand) {
    this.player = player;
    this.rightClicked = rightClicked;
    this.hand = hand;
  }

  public Player getPlayer() {
    return player;
  }

  public Entity getRightClicked() {
    return rightClicked;
  }

  public EquipmentSlot getHand() {
    return hand;
  }
}
