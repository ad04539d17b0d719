// Stand-in for the Bukkit API's ChatColor (not Bukkit's code): only the colour code translation.
package org.bukkit;

public final class ChatColor {
  public static final char COLOR_CHAR = '\u00A7';

  /** Turns altColorChar into the colour char wherever a colour or format code follows it. */
  public static String translateAlternateColorCodes(char altColorChar, String text) {
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length - 1; i++) {
      // Bukkit also lowercases the code.
      if (chars[i] == altColorChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRr".indexOf(chars[i + 1]) >= 0)
        chars[i] = COLOR_CHAR;
    }
    return new String(chars);
  }
}
