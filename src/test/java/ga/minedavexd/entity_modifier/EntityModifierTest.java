/*
 * Drives the EntityModifier plug-in end to end through StandInServer, feeding it scripted lines
 * and checking both the captured console text and the saved commands.dat. Each run loads the
 * plug-in, calls onEnable, plays the lines, then calls onDisable on "stop" or at the end of input,
 * so the file on disk shows the state after the run. A change set by an /em command waits until
 * the next "hit" on an entity applies it. The server prints the entity's state after every hit or
 * click, and the assertions read that back.
 */
package ga.minedavexd.entity_modifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Each test starts the plug-in in the stand-in server, as the README's start does, and types lines. */
class EntityModifierTest {
  /**
   * JUnit supplies a fresh directory per test, so saved bindings carry over only between runs
   * inside one test.
   */
  @TempDir
  File dir;

  private String run(String... lines) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Autoflush and UTF-8 keep the § colour characters intact, and the joined lines are read back
    // by the server one at a time.
    new StandInServer(new PrintStream(bytes, true, "UTF-8")).run("Steve", dir,
        new BufferedReader(new StringReader(String.join("\n", lines))));
    return bytes.toString("UTF-8");
  }

  /**
   * Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
   * number of non-overlapping matches: "abab" split on "ab" gives three empty pieces, so 2.
   */
  private static int count(String output, String part) {
    return output.split(Pattern.quote(part), -1).length - 1;
  }

  private List<String> commandsDat() throws Exception {
    return Files.readAllLines(new File(dir, "plugins/EntityModifier/commands.dat").toPath());
  }

  @Test
  void startCreatesCommandsDatAndStopWritesIt() throws Exception {
    run("stop");
    // With no binding made, only the header line is written.
    assertEquals(Arrays.asList("#EntityModifier ClickCommand Data"), commandsDat());
  }

  @Test
  void help() throws Exception {
    assertTrue(run("/em help").contains("[Steve] \u00a7e\u00a7l[EntityModifier Help]"));
  }

  @Test
  void pitchIsSetOnAnEntityWithoutAI() throws Exception {
    // The first hit applies the AI change, since pitch is only accepted once AI is off, and the
    // second hit applies the pitch.
    String out = run("/em ai false", "hit zombie", "/em pitch 45", "hit zombie");
    assertTrue(out.contains("zombie\u00a7f's pitch has been set to: \u00a7c45.0"));
    assertTrue(out.endsWith("hit zombie: cancelled=true name=null visible=false ai=false yaw=0.0 pitch=45.0\n"));
  }

  @Test
  void yawIsSetWithTheRelogNote() throws Exception {
    String out = run("/em ai false", "hit zombie", "/entitymodifier yaw 90", "hit zombie");
    assertTrue(out.contains("only be visible after relogging."));
    assertTrue(out.endsWith("hit zombie: cancelled=true name=null visible=false ai=false yaw=90.0 pitch=0.0\n"));
  }

  @Test
  void rotationIsRefusedWhileTheEntityHasAI() throws Exception {
    String out = run("/em pitch 45", "hit zombie", "/em yaw 90", "hit zombie");
    // Both hits are refused, so the entity keeps its AI and zero rotation, and each refusal prints
    // its message once.
    assertEquals(2, count(out, "only works if the entity has no AI."));
    assertEquals(2, count(out, "hit zombie: cancelled=true name=null visible=false ai=true yaw=0.0 pitch=0.0"));
  }

  @Test
  void aiIsSwitched() throws Exception {
    String out = run("/em ai false", "hit zombie");
    assertTrue(out.contains("zombie\u00a7f's AI has been set to: \u00a7cfalse"));
    assertTrue(out.contains("hit zombie: cancelled=true name=null visible=false ai=false"));
  }

  @Test
  void nameIsSetWithColoursAndShown() throws Exception {
    // The &c code becomes §c through ChatColor's translation.
    assertTrue(run("/em name &cBig Bob", "hit zombie").contains("name=\u00a7cBig Bob visible=true"));
  }

  @Test
  void cancelDropsThePendingChange() throws Exception {
    String out = run("/em name Bob", "/em cancel", "hit zombie");
    assertTrue(out.contains("Cancelled entity modification."));
    // The hit is no longer cancelled, which shows that nothing was applied.
    assertTrue(out.contains("hit zombie: cancelled=false name=null"));
  }

  @Test
  void commandAddBindsTheCommandToTheEntity() throws Exception {
    assertTrue(run("/em command add say hi %player%", "hit zombie").contains("has been given the command"));
    // The key is the zombie's UUID, which the server derives from the bytes of its name, so the
    // test can compute it.
    assertEquals(UUID.nameUUIDFromBytes("zombie".getBytes(StandardCharsets.UTF_8)) + "=[say hi %player%]",
        commandsDat().get(1));
  }

  @Test
  void commandRemoveTakesOffThatCommand() throws Exception {
    String out = run("/em command add say a", "hit zombie", "/em command add say b", "hit zombie",
        "/em command remove say a", "hit zombie", "hit zombie");
    // A hit that applies a pending change runs no bound command, so only the last hit runs
    // commands, and by then only "say b" remains.
    assertEquals(0, count(out, "issued server command: /say a"));
    assertEquals(1, count(out, "issued server command: /say b"));
  }

  @Test
  void commandListShowsTheBoundCommandsOrNone() throws Exception {
    String out = run("/em command list", "hit zombie", "/em command add say a", "hit zombie",
        "/em command add say b", "hit zombie", "/em command list", "hit zombie");
    assertTrue(out.contains("zombie \u00a7fhas no commands bound to it."));
    assertTrue(out.contains("zombie \u00a7fhas the following commands: \u00a7c[say a, say b]"));
  }

  @Test
  void commandClearRemovesAllCommands() throws Exception {
    String out = run("/em command add say a", "hit zombie", "/em command clear", "hit zombie", "hit zombie");
    assertTrue(out.contains("have been cleared."));
    assertEquals(0, count(out, "issued server command:"));
    assertTrue(out.endsWith("hit zombie: cancelled=false name=null visible=false ai=true yaw=0.0 pitch=0.0\n"));
  }

  @Test
  void boundCommandRunsOnHitAndOnceOnRightClickWithThePlayerName() throws Exception {
    String out = run("/em command add say hi %player%", "hit zombie", "hit zombie", "click zombie",
        "hit protected_cow", "click protected_cow");
    // protected_cow has no bound command, so the two runs come from the zombie's second hit and
    // its main-hand click. The off-hand click is neither cancelled nor run, and the protected
    // cow's events arrive cancelled and stay so.
    assertEquals(2, count(out, "[Server] CONSOLE issued server command: /say hi Steve"));
    assertTrue(out.contains("hit zombie: cancelled=true"));
    assertTrue(out.contains("click HAND zombie: cancelled=true"));
    assertTrue(out.contains("click OFF_HAND zombie: cancelled=false"));
    assertTrue(out.contains("hit protected_cow: cancelled=true"));
    assertTrue(out.contains("click HAND protected_cow: cancelled=true"));
  }

  @Test
  void bindingsAreKeptAcrossARestart() throws Exception {
    // These commands contain the ", " and "=" that also appear in the saved line format, so
    // reloading must split each line without breaking them.
    run("/em command add say a, b", "hit zombie", "/em command add say b=1", "hit zombie");
    List<String> lines = commandsDat();
    // The empty line after the header must be skipped when the file is read on the next start.
    lines.add(1, "");
    Files.write(new File(dir, "plugins/EntityModifier/commands.dat").toPath(), lines);
    // The second run starts from the file that the first run's onDisable wrote.
    String out = run("hit zombie");
    assertEquals(1, count(out, "issued server command: /say a, b\n"));
    assertEquals(1, count(out, "issued server command: /say b=1\n"));
  }

  @Test
  void armorStandsAreLeftAlone() throws Exception {
    String out = run("/em name Bob", "hit armor_stand", "click armor_stand", "hit cow");
    // The armor stand does not use up the pending name, which the cow's hit then takes.
    assertEquals(1, count(out, "hit armor_stand: cancelled=false name=null"));
    assertEquals(1, count(out, "click HAND armor_stand: cancelled=false name=null"));
    assertTrue(out.contains("hit cow: cancelled=true name=Bob"));
  }

  @Test
  void consoleIsRefused() throws Exception {
    // Without a leading slash, the line is dispatched as the console, which the plug-in turns
    // away.
    assertTrue(run("em help").contains("[CONSOLE] Only players can use this command."));
  }

  @Test
  void invalidUsage() throws Exception {
    String out = run("/em", "/em foo", "/em pitch abc", "/em name", "/em command", "/em command foo");
    // The first four lines get the general message, and the two "command" lines get the
    // command-specific one.
    assertEquals(4, count(out, "[Steve] \u00a7e\u00a7l[EM] \u00a7fInvalid Usage, for help: /entitymodifier help"));
    assertEquals(2, count(out, "[EM] \u00a7fInvalid Usage: /entitymodifier command <add|remove|list|clear> <value>"));
  }
}
