// Stand-in for the Bukkit server API, written from the plug-in's calls.
package org.bukkit;

public final class ChatColor {
    /**
     * GOLD is a String here; in Bukkit, ChatColor is an enum.
     */
    public static final String GOLD = "\u00a76";

    public static String translateAlternateColorCodes(char code, String text) {
        return text.replaceAll(java.util.regex.Pattern.quote(String.valueOf(code)) + "(?=[0-9a-fk-orA-FK-OR])", "\u00a7");
    }

    public static String stripColor(String text) {
        return text.replaceAll("\u00a7[0-9a-fk-orA-FK-OR]", "");
    }
}
