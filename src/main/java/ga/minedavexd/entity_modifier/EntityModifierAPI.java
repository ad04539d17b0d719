package ga.minedavexd.entity_modifier;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

/**
 * Changes an entity's AI and rotation through the Bukkit API, for EntityModifier and other plug-ins.
 */
public class EntityModifierAPI {
  public static boolean hasAI(LivingEntity entity) {
    return entity.hasAI();
  }

  public static void setAI(LivingEntity entity, boolean ai) {
    entity.setAI(ai);
  }

  /**
   * getLocation returns a copy, so the new pitch reaches the entity only through the teleport.
   */
  public static void setPitch(Entity entity, float pitch) {
    Location location = entity.getLocation();
    location.setPitch(pitch);
    entity.teleport(location);
  }

  /**
   * As with pitch, the position stays and only the yaw changes.
   */
  public static void setYaw(Entity entity, float yaw) {
    Location location = entity.getLocation();
    location.setYaw(yaw);
    entity.teleport(location);
  }
}
