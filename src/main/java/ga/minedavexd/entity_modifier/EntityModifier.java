/*
 * A Bukkit plugin that lets a player bind console commands to living entities and edit their
 * pitch, yaw, AI and name. Each /em subcommand only stores a pending action under the player's
 * UUID. The player's next hit or right-click on an entity makes checkForHit apply the first
 * pending action, remove it and cancel the event. If nothing is pending, the entity's bound
 * commands run as the console. The command bindings are loaded from commands.dat in the data
 * folder on enable, then written back on enable and on disable.
 */
package ga.minedavexd.entity_modifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class EntityModifier extends JavaPlugin implements Listener {
  /**
   * Set in onEnable and read through getInstance; it is null until the plugin has been enabled.
   */
  public static EntityModifier instance;

  /**
   * Registers the listener before loading, so hits are handled even if reading the file fails.
   */
  public void onEnable() {
    Bukkit.getPluginManager().registerEvents(this, this);
    instance = this;

    try {
      File file = new File(getDataFolder(), "commands.dat");
      if (!file.exists()) {
        getDataFolder().mkdir();
        file.createNewFile();
      }
      FileReader fileReader = new FileReader(file);
      BufferedReader in = new BufferedReader(fileReader);
      // Reads each line as "uuid=[cmd1, cmd2]". The header line is skipped. A line that fails to
      // parse only prints its own stack trace, so the other lines still load.
      while (in.ready()) {
        String line = in.readLine();
        try {
          if (!line.equals("#EntityModifier ClickCommand Data"))
            onClickCommands.put(UUID.fromString(line.split("=")[0]), toList(line.split("=", 2)[1]));
        } catch (Exception x) {
          x.printStackTrace();
        }
      }
      in.close();
      fileReader.close();
      // Rewriting right after loading means only the entries that parsed, with non-empty lists,
      // are kept in the file.
      save();
    } catch (Exception x) {
      x.printStackTrace();
    }
  }

  public void onDisable() {
    save();
  }

  /**
   * Inverts the list text written by save: the first and last characters (the brackets) are
   * dropped. For example "[say hi, give %player% dirt]" gives ["say hi", "give %player% dirt"]. A
   * string shorter than two characters throws here, and the caller's per-line catch absorbs it.
   */
  private List<String> toList(String s) {
    String t = s.substring(1, s.length() - 1);
    List<String> out = new ArrayList<>();

    if (t.contains(",")) {
      // entries are written with List.toString, which separates them by ", "; save doubles each
      // backslash in an entry and writes the entry's own ", " as ",\ "
      for (String entry : t.split(", "))
        out.add(entry.replace(",\\ ", ", ").replace("\\\\", "\\"));
      return out;
    } else {
      // With no comma there is one entry, so "[]" would yield a list holding one empty string;
      // save never writes an empty list, so this only arises from hand-edited files.
      out.add(t.replace("\\\\", "\\"));
      return out;
    }
  }

  public void save() {
    try {
      File file = new File(getDataFolder(), "commands.dat");
      if (!file.exists()) {
        getDataFolder().mkdir();
        file.createNewFile();
      }

      // PrintStream truncates the file, so every save is a full rewrite of the current map.
      PrintStream stream = new PrintStream(file);
      PrintWriter out = new PrintWriter(stream);

      out.println("#EntityModifier ClickCommand Data");

      for (UUID key : onClickCommands.keySet()) {
        // Skipping empty lists matters because checkForHit stores an empty list for every living
        // entity hit, which would otherwise fill the file.
        if (!onClickCommands.get(key).isEmpty()) {
          List<String> escaped = new ArrayList<>();
          for (String cmd : onClickCommands.get(key))
            escaped.add(cmd.replace("\\", "\\\\").replace(", ", ",\\ "));
          out.println(key + "=" + escaped);
        }
      }

      out.flush();
      out.close();
      stream.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Each map from here to clearCommands holds a pending action keyed by the player's UUID, not the
   * entity's. A player may have several pending at once; checkForHit consumes one per hit in a
   * fixed order.
   */
  private HashMap<UUID, Float> pitch = new HashMap<UUID, Float>();
  private HashMap<UUID, Float> yaw = new HashMap<UUID, Float>();
  private HashMap<UUID, Boolean> ai = new HashMap<UUID, Boolean>();
  private HashMap<UUID, String> addCommand = new HashMap<UUID, String>();
  private HashMap<UUID, String> removeCommand = new HashMap<UUID, String>();
  private HashMap<UUID, String> name = new HashMap<UUID, String>();
  /**
   * Kept as lists with a contains check before adding, so a player appears at most once.
   */
  private ArrayList<UUID> listCommand = new ArrayList<UUID>();
  private ArrayList<UUID> clearCommands = new ArrayList<UUID>();
  /**
   * Keyed by entity UUID. This is the only state that is persisted.
   */
  private HashMap<UUID, List<String>> onClickCommands = new HashMap<UUID, List<String>>();

  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    String invalidUsage = "&e&l[EM] &fInvalid Usage, for help: /entitymodifier help";
    String invalidUsageCommand = "&e&l[EM] &fInvalid Usage: /entitymodifier command <add|remove|list|clear> <value>";
    // Only the command named "em" is handled, and only for players. Any other case falls through
    // to return false, which Bukkit treats as wrong usage.
    if (command.getName().equalsIgnoreCase("em") && sender instanceof Player) {
      UUID uuid = ((Player) sender).getUniqueId();

      // A missing argument (for example "/em" alone, or "/em ai" with no value) throws
      // ArrayIndexOutOfBoundsException. It is caught below and reported as invalid usage.
      try {
        if (args[0].equalsIgnoreCase("help")) {
          sender.sendMessage("");
          sender.sendMessage("");
          sender.sendMessage(
              ChatColor.translateAlternateColorCodes('&', "&e&l[EntityModifier Help]"));
          sender.sendMessage("");
          sender.sendMessage(
              ChatColor.translateAlternateColorCodes('&',
                  "&f&lpitch &8- &f&oSets the pitch of the target entity (head rotation up and down)"));
          sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
              "&f&lyaw &8- &f&oSets the yaw of the target entity (body rotation left and right)"));
          sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
              "&f&lai &8-  &f&oSets the entity AI, needs to be off to edit pitch or yaw"));
          sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
              "&f&lname &8- &f&oSets the entity's name, makes it visible automatically"));
          sender.sendMessage(
              ChatColor.translateAlternateColorCodes('&',
                  "&f&lcancel &8- &f&oCancels the current selection"));
          sender.sendMessage(
              ChatColor.translateAlternateColorCodes('&',
                  "&f&lcommand add &8- &f&oAdds a command to the entity"));
          sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
              "&f&lcommand remove &8- &f&oRemoves a command from the entity, must match exactly"));
          sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
              "&f&lcommand list &8- &f&oLists the commands currently on an entity"));
          sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
              "&f&lcommand clear &8- &f&oRemoves all commmands from an entity"));
          sender.sendMessage("");
          sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
              "&7&o(you can use %player% as a placeholder for the player's name with /entitymodifier command)"));
          sender.sendMessage("");
          sender.sendMessage(
              ChatColor.translateAlternateColorCodes('&',
                  "&o/entitymodifier <pitch|yaw|ai|etc..> <value>"));
          sender
              .sendMessage(ChatColor.translateAlternateColorCodes('&', "&e&l[-------------------]"));
        } else if (args[0].equalsIgnoreCase("pitch") && isDouble(args[1])) {
          sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
              "&e&l[EM] &fHit the entity whose pitch you wish to change to: &c"
                  + Float.parseFloat(args[1]) + "&f."));
          pitch.put(uuid, Float.parseFloat(args[1]));
        } else if (args[0].equalsIgnoreCase("yaw") && isDouble(args[1])) {
          sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
              "&e&l[EM] &fHit the entity whose yaw you wish to change to: &c"
                  + Float.parseFloat(args[1]) + "&f."));
          yaw.put(uuid, Float.parseFloat(args[1]));
        } else if (args[0].equalsIgnoreCase("ai")) {
          sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
              "&e&l[EM] &fHit the entity whose AI you wish to change to: &c"
                  + Boolean.parseBoolean(args[1]) + "&f."));
          ai.put(uuid, Boolean.parseBoolean(args[1]));
        } else if (args[0].equalsIgnoreCase("name")) {
          // Joins args[1..] with a leading space, which substring(1) then drops. "/em name &aBob
          // Smith" stores "&aBob Smith", and the colour codes are translated only when the name is
          // applied. With no words, substring(1) on "" throws and the usage message is shown.
          String name = "";
          int i = 0;
          for (String arg : args) {
            if (i > 0) {
              name = name + " " + arg;
            }
            i++;
          }
          sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
              "&e&l[EM] &fHit the entity whose name you wish to change to: &c" + name.substring(1)
                  + "&f."));
          this.name.put(uuid, name.substring(1));
        } else if (args[0].equalsIgnoreCase("cancel")) {
          pitch.remove(uuid);
          yaw.remove(uuid);
          ai.remove(uuid);
          addCommand.remove(uuid);
          removeCommand.remove(uuid);
          name.remove(uuid);
          listCommand.remove(uuid);
          clearCommands.remove(uuid);
          sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
              "&e&l[EM] &fCancelled entity modification."));
        } else if (args[0].equalsIgnoreCase("command")) {
          // Only add and remove accept a value. With exactly two arguments, list or clear is
          // expected. So "command list x" reaches this branch and is rejected.
          if (args.length > 2) {
            if (args[1].equalsIgnoreCase("add")) {
              // Joins args[2..], so "/em command add say hi %player%" stores "say hi %player%".
              String onClickCommand = "";
              int i = 0;
              for (String arg : args) {
                if (i > 1) {
                  onClickCommand = onClickCommand + " " + arg;
                }
                i++;
              }
              addCommand.put(uuid, onClickCommand.substring(1));
              sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                  "&e&l[EM] &fHit the entity who you want to give the command: &c\""
                      + onClickCommand.substring(1) + "\"&f."));
              return true;
            } else if (args[1].equalsIgnoreCase("remove")) {
              String onClickCommand = "";
              int i = 0;
              for (String arg : args) {
                if (i > 1) {
                  onClickCommand = onClickCommand + " " + arg;
                }
                i++;
              }
              removeCommand.put(uuid, onClickCommand.substring(1));
              sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                  "&e&l[EM] &fHit the entity from who you want to take command: &c\""
                      + onClickCommand.substring(1) + "\"&f."));
              return true;
            } else {
              sender.sendMessage(ChatColor.translateAlternateColorCodes('&', invalidUsageCommand));
            }
          } else if (args.length == 1) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', invalidUsageCommand));
          } else if (args[1].equalsIgnoreCase("list")) {
            if (!listCommand.contains(uuid))
              listCommand.add(uuid);
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                "&e&l[EM] &fHit the entity from whose commands you want to list."));
          } else if (args[1].equalsIgnoreCase("clear")) {
            if (!clearCommands.contains(uuid))
              clearCommands.add(uuid);
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                "&e&l[EM] &fHit the entity from whose commands you want to clear."));
          } else
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', invalidUsageCommand));
        } else
          sender.sendMessage(ChatColor.translateAlternateColorCodes('&', invalidUsage));
        return true;
      } catch (Exception x) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', invalidUsage));
        return false;
      }
    }
    if (!(sender instanceof Player))
      sender.sendMessage("Only players can use this command.");
    return false;
  }

  /**
   * Only direct player melee counts. A projectile's damager is the projectile, not the player.
   */
  @SuppressWarnings("deprecation")
  @EventHandler(priority = EventPriority.MONITOR)
  public void hitEntity(EntityDamageByEntityEvent e) {
    // Cancelling the damage stops a configuration hit or a command trigger from also hurting the
    // entity.
    if (e.getDamager() instanceof Player && checkForHit(e.getEntity(), e.getDamager()))
      e.setCancelled(true);
  }

  @SuppressWarnings("deprecation")
  @EventHandler(priority = EventPriority.MONITOR)
  public void hitEntity(PlayerInteractAtEntityEvent e) {
    // getHand is looked up by reflection so the same code runs on API versions without it. There
    // the exception is ignored and every interaction is handled.
    try {
      Object equipmentSlot = e.getClass().getMethod("getHand").invoke(e);
      int ordinal = (int) equipmentSlot.getClass().getMethod("ordinal").invoke(equipmentSlot);
      // EquipmentSlot has OFF_HAND at ordinal 1. Skipping it keeps one right-click from being
      // handled once per hand.
      if (ordinal == 1)
        return;
    } catch (Exception ex) {

    }
    if (checkForHit(e.getRightClicked(), e.getPlayer()))
      e.setCancelled(true);
  }

  /**
   * Returns true when the interaction was consumed, which tells both handlers to cancel the event.
   */
  private boolean checkForHit(Entity entity, Entity damager) {
    try {
      // A non-living entity throws ClassCastException here. The outer catch returns false, so the
      // event goes through unchanged.
      LivingEntity le = (LivingEntity) entity;

      if (le instanceof ArmorStand)
        return false;

      // Inserting an empty list lets the branches below call get() without a null check.
      if (!onClickCommands.containsKey(entity.getUniqueId())) {
        onClickCommands.put(entity.getUniqueId(), new ArrayList<String>());
      }

      if (pitch.containsKey(damager.getUniqueId())) {
        // With AI on, the rotation is refused but the pending pitch stays. The player can retry on
        // another entity or use cancel.
        if (EntityModifierAPI.hasAI(le)) {
          damager.sendMessage(ChatColor.translateAlternateColorCodes('&',
              "&c&l[EM] &fEditing the rotation of an entity only works if the entity has no AI."));
          return true;
        }
        EntityModifierAPI.setPitch(entity, pitch.get(damager.getUniqueId()));
        damager.sendMessage(ChatColor.translateAlternateColorCodes('&',
            "&e&l[EM] &c" + entity.getName() + "&f's pitch has been set to: &c"
                + pitch.get(damager.getUniqueId()) + "&f."));
        pitch.remove(damager.getUniqueId());
        return true;
      } else if (yaw.containsKey(damager.getUniqueId())) {
        if (EntityModifierAPI.hasAI(le)) {
          damager.sendMessage(ChatColor.translateAlternateColorCodes('&',
              "&c&l[EM] &fEditing the rotation of an entity only works if the entity has no AI."));
          return true;
        }
        EntityModifierAPI.setYaw(entity, yaw.get(damager.getUniqueId()));
        damager.sendMessage(ChatColor.translateAlternateColorCodes('&',
            "&e&l[EM] &c" + entity.getName() + "&f's yaw has been set to: &c"
                + yaw.get(damager.getUniqueId()) + "&f."));
        damager.sendMessage(ChatColor.translateAlternateColorCodes('&',
            "&c&l[EM] &fThe changes to the entity's yaw will only be visible after relogging."));
        yaw.remove(damager.getUniqueId());
        return true;
      } else if (ai.containsKey(damager.getUniqueId())) {
        EntityModifierAPI.setAI(le, ai.get(damager.getUniqueId()));
        damager.sendMessage(ChatColor.translateAlternateColorCodes('&',
            "&e&l[EM] &c" + entity.getName() + "&f's AI has been set to: &c"
                + ai.get(damager.getUniqueId()) + "&f."));
        ai.remove(damager.getUniqueId());
        return true;
      } else if (name.containsKey(damager.getUniqueId())) {
        // The message reads getName before setCustomName, so it shows the entity's previous name.
        damager.sendMessage(ChatColor.translateAlternateColorCodes('&',
            "&e&l[EM] &c" + entity.getName() + "&f's name has been set to: &c"
                + name.get(damager.getUniqueId()) + "&f."));
        entity.setCustomNameVisible(true);
        entity.setCustomName(
            ChatColor.translateAlternateColorCodes('&', name.get(damager.getUniqueId())));
        name.remove(damager.getUniqueId());
        return true;
      } else if (addCommand.containsKey(damager.getUniqueId())) {
        List<String> currentCommands = onClickCommands.get(entity.getUniqueId());
        // Duplicates are allowed, so adding the same command twice makes it run twice per click.
        currentCommands.add(addCommand.get(damager.getUniqueId()));
        onClickCommands.put(entity.getUniqueId(), currentCommands);
        damager.sendMessage(ChatColor.translateAlternateColorCodes('&',
            "&e&l[EM] &c" + entity.getName() + " &fhas been given the command &c"
                + addCommand.get(damager.getUniqueId()) + "&f."));
        addCommand.remove(damager.getUniqueId());
        return true;
      } else if (removeCommand.containsKey(damager.getUniqueId())) {
        List<String> currentCommands = onClickCommands.get(entity.getUniqueId());
        // List.remove(Object) removes only the first exact match. If there is no match, the list
        // is unchanged but the same success message is still sent.
        currentCommands.remove(removeCommand.get(damager.getUniqueId()));
        onClickCommands.put(entity.getUniqueId(), currentCommands);
        damager.sendMessage(ChatColor.translateAlternateColorCodes('&',
            "&e&l[EM] &fThe command &c" + removeCommand.get(damager.getUniqueId())
                + " &fwas taken from &c" + entity.getName() + "&f."));
        removeCommand.remove(damager.getUniqueId());
        return true;
      } else if (listCommand.contains(damager.getUniqueId())) {
        List<String> currentCommands = onClickCommands.get(entity.getUniqueId());
        if (currentCommands.isEmpty()) {
          damager.sendMessage(ChatColor.translateAlternateColorCodes('&',
              "&e&l[EM] &c" + entity.getName() + " &fhas no commands bound to it."));
        } else {
          // Prints the list through List.toString, e.g. "[say hi, kill]".
          damager.sendMessage(ChatColor.translateAlternateColorCodes('&',
              "&e&l[EM] &c" + entity.getName() + " &fhas the following commands: &c"
                  + currentCommands + "&f."));
        }
        listCommand.remove(damager.getUniqueId());
        return true;
      } else if (clearCommands.contains(damager.getUniqueId())) {
        onClickCommands.put(entity.getUniqueId(), new ArrayList<String>());
        damager.sendMessage(ChatColor.translateAlternateColorCodes('&',
            "&e&l[EM] &fThe commands of &c" + entity.getName() + " &fhave been cleared."));
        clearCommands.remove(damager.getUniqueId());
        return true;
      } else if (onClickCommands.containsKey(entity.getUniqueId())) {
        boolean dispatched = false;
        for (String cmd : onClickCommands.get(entity.getUniqueId())) {
          // Commands run as the console with the clicking player's name substituted. Each
          // placeholder is replaced through replaceAll, so the name is used as a regex replacement
          // string.
          Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
              cmd.replaceAll("%player%", damager.getName()));
          dispatched = true;
        }
        return dispatched;
      }
      return false;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * A method to determine if a string can be parsed to a double.
   * 
   * @param value The string to be tested.
   */
  public boolean isDouble(String value) {
    // Double.parseDouble also accepts "NaN", "Infinity" and suffixed forms such as "2f", so these
    // pass as well.
    try {
      Double.parseDouble(value);
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  /**
   * Gives other classes the running plugin.
   */
  public static EntityModifier getInstance() {
    return instance;
  }
}
