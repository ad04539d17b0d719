// Stand-in for a Minecraft server (not a server's code): loads the plug-in named by plugin.yml on the
// class path, then plays one line of standard input at a time as one player and the console.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer implements Server {
  private final PrintStream out;
  private final PluginManager pluginManager = new PluginManager();
  private final Map<String, LivingEntity> entities = new HashMap<>();
  private final List<String> labels = new ArrayList<>();
  private final CommandSender console = new CommandSender() {
    public void sendMessage(String message) {
      out.println("[CONSOLE] " + message);
    }

    public String getName() {
      return "CONSOLE";
    }
  };
  private JavaPlugin plugin;
  private Command command;

  public StandInServer(PrintStream out) {
    this.out = out;
    Bukkit.setServer(this);
  }

  /** Arguments: the player's name (Steve when none). Plays standard input in the working directory. */
  public static void main(String[] args) throws Exception {
    new StandInServer(System.out).run(args.length > 0 ? args[0] : "Steve", new File("."),
        new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
  }

  /**
   * Starts the plug-in in workDir and plays each line: "/label args" typed by the player, "hit NAME",
   * "click NAME", "stop" (or the end of input) to stop, anything else a console command.
   */
  public void run(String playerName, File workDir, BufferedReader in) throws Exception {
    load(workDir);
    plugin.onEnable();
    out.println("[Server] Done. Type /em help, hit <entity>, click <entity>, a console command or stop.");
    Player player = new Player(playerName, out);
    for (String line = in.readLine(); line != null && !(line = line.trim()).equals("stop"); line = in.readLine()) {
      String[] words = line.split(" ", 2);
      if (line.startsWith("/")) {
        if (!toPlugin(player, line.substring(1)))
          player.sendMessage("Unknown command. Type \"/help\" for help.");
      } else if (words[0].matches("hit|click") && words.length == 2) {
        LivingEntity entity = entities.computeIfAbsent(words[1],
            name -> name.startsWith("armor_stand") ? new ArmorStand(name) : new LivingEntity(name));
        if (words[0].equals("hit"))
          fire("hit", new EntityDamageByEntityEvent(player, entity), entity);
        else
          for (EquipmentSlot hand : EquipmentSlot.values())
            fire("click " + hand, new PlayerInteractAtEntityEvent(player, entity, hand), entity);
      } else if (!line.isEmpty()) {
        dispatchCommand(console, line);
      }
    }
    plugin.onDisable();
  }

  /** Reads plugin.yml's name, main, command and aliases, and makes the plug-in with its data folder. */
  private void load(File workDir) throws Exception {
    String name = null;
    String main = null;
    try (BufferedReader yml = new BufferedReader(new InputStreamReader(
        getClass().getClassLoader().getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8))) {
      for (String line = yml.readLine(); line != null; line = yml.readLine()) {
        String value = line.substring(line.indexOf(':') + 1).trim();
        if (line.startsWith("name:")) {
          name = value;
        } else if (line.startsWith("main:")) {
          main = value;
        } else if (line.matches("  \\S+:\\s*")) {
          command = new Command(line.trim().replace(":", ""));
          labels.add(command.getName().toLowerCase());
        } else if (line.trim().startsWith("aliases:")) {
          for (String alias : value.replaceAll("[\\[\\] ]", "").split(","))
            labels.add(alias.toLowerCase());
        }
      }
    }
    new File(workDir, "plugins").mkdirs();
    plugin = (JavaPlugin) Class.forName(main).getDeclaredConstructor().newInstance();
    plugin.init(new File(workDir, "plugins/" + name));
  }

  /** Hands the command line to the plug-in when it starts with its command or an alias. */
  private boolean toPlugin(CommandSender sender, String commandLine) {
    String[] words = commandLine.split(" ");
    if (!labels.contains(words[0].toLowerCase()))
      return false;
    plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    return true;
  }

  /** An entity whose name starts with "protected" stands in a protected area: its events come cancelled. */
  private void fire(String action, Event event, LivingEntity entity) {
    event.setCancelled(entity.getName().startsWith("protected"));
    pluginManager.callEvent(event);
    Location location = entity.getLocation();
    out.println("[Server] " + action + " " + entity.getName() + ": cancelled=" + event.isCancelled()
        + " name=" + entity.getCustomName() + " visible=" + entity.isCustomNameVisible() + " ai="
        + entity.hasAI() + " yaw=" + location.getYaw() + " pitch=" + location.getPitch());
  }

  public PluginManager getPluginManager() {
    return pluginManager;
  }

  /** The plug-in's command goes to the plug-in; any other stands for a vanilla one and is logged. */
  public boolean dispatchCommand(CommandSender sender, String commandLine) {
    if (!toPlugin(sender, commandLine))
      out.println("[Server] " + sender.getName() + " issued server command: /" + commandLine);
    return true;
  }

  public CommandSender getConsoleSender() {
    return console;
  }
}
