/*
 * Runs the SynoRio plug-in inside the stub Server and feeds it text lines as the player or the
 * console would. It advances the scheduler tick by tick and checks what was printed. Each test
 * gets a new temporary folder and server from start(); calling start() again inside a test reloads
 * the plug-in over the same folder, which checks what was saved. run() clears the captured output
 * first, so its result holds only that batch, while out itself also keeps what start() printed.
 * editConfig rewrites the saved file between a quit and a restart, or before a reload.
 */
package it.synorio;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives SynoRio on the stand-in server as its player does, one test a job, then the rules. */
class SynoRioTest {
    /**
     * JUnit gives each test its own empty folder; the plug-in's data folder is plugins/SynoRio
     * under it.
     */
    @TempDir
    File folder;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    @BeforeEach
    void start() throws Exception {
        // The stub's constructor loads and enables the plug-in at once, so the enable message
        // lands in out before any run.
        server = new Server(folder, new PrintStream(out, true, UTF_8));
    }

    /** Takes the lines, runs the ticks and gives what was printed, without colours. */
    private String run(int ticks, String... lines) throws Exception {
        // Without the reset, a result would also contain every earlier batch and the enable lines.
        out.reset();
        // All lines are handled before the first tick, so a countdown one of them starts is
        // measured from the current tick.
        for (String line : lines) server.line(line);
        for (int i = 0; i < ticks; i++) server.tick();
        // Colour codes are stripped so assertions match plain text; a check on a colour must read
        // out directly, as menuShowsHomesAndFillersBelowTheLimit does.
        return ChatColor.stripColor(out.toString(UTF_8));
    }

    private void editConfig(String text, String replacement) throws Exception {
        Path config = folder.toPath().resolve("plugins/SynoRio/config.yml");
        // replaceFirst takes text as a regex, so "  home-created: .*\n" removes that whole line,
        // and only the first match changes.
        Files.writeString(config, Files.readString(config).replaceFirst(text, replacement));
    }

    @Test
    void startsAndStops() throws Exception {
        assertTrue(out.toString(UTF_8).contains("[SynoRio] SynoRio enabled successfully!"));
        assertTrue(new File(folder, "plugins/SynoRio/config.yml").isFile());
        assertTrue(run(0, "quit").contains("[SynoRio] SynoRio disabled."));
    }

    @Test
    void setHomeIsSavedAndSurvivesARestart() throws Exception {
        assertTrue(run(0, "/sethome Base").contains("[SynoRio] Home Base created."));
        run(0, "quit");
        start();
        assertTrue(run(0, "/home base").contains("Teleporting in 3 seconds"));
    }

    @Test
    void homeTeleportsOnTheFourthRunAndANewSequenceReplacesTheOld() throws Exception {
        assertTrue(run(0, "/home base").contains("Home base not found."));
        // The home is saved at the start point 0.5 64 0.5 before the move, so the teleport must go
        // there and not to 5 64 5.
        run(0, "/sethome base", "move 5 64 5", "/home base", "/homes base");
        // Three seconds at 20 ticks a second is 60 ticks, so nothing moves the player yet; the
        // teleport comes on the 61st.
        assertFalse(run(60).contains("teleport:"));
        String seen = run(1);
        assertTrue(seen.contains("teleport: world 0.5 64.0 0.5") && seen.contains("Teleported to base."));
        // A single teleport line shows that /homes base replaced the first countdown instead of
        // running a second one.
        assertEquals(seen.indexOf("teleport:"), seen.lastIndexOf("teleport:"));
    }

    @Test
    void menuShowsHomesAndFillersBelowTheLimit() throws Exception {
        String seen = run(0, "move 10.7 65 -3.2", "/sethome base", "/homes");
        // The block coordinates are floored: 10.7 gives 10 and -3.2 gives -4.
        assertTrue(seen.contains("inventory: Your Homes\n  0 PLAYER_HEAD base [World: world, X: 10 Y: 65 Z: -4, "));
        assertTrue(seen.contains("  1 GRAY_STAINED_GLASS_PANE Free slot []"));
        // With the default limit of 2, one home and one filler fill slots 0 and 1 and nothing else
        // is shown.
        assertFalse(seen.contains("  2 "));
        assertTrue(out.toString(UTF_8).contains("\u00a76base"));
    }

    @Test
    void delHomeRemovesTheHome() throws Exception {
        run(0, "/sethome base");
        // BASE finds base, so names match without regard to case, and the reply echoes the name as
        // typed.
        assertTrue(run(0, "/delhome BASE").contains("Home BASE deleted."));
        assertFalse(Files.readString(folder.toPath().resolve("plugins/SynoRio/config.yml")).contains("base:"));
        assertTrue(run(0, "/delhome base").contains("Home base not found."));
    }

    @Test
    void menuClicksTeleportDeleteOrDoNothing() throws Exception {
        run(0, "/sethome a", "/sethome b", "/home");
        // Empty output also means the click was cancelled, since the stub prints "picked up" for a
        // click that is not.
        assertEquals("", run(0, "click 1 SHIFT_RIGHT"));
        String seen = run(0, "click 0 RIGHT");
        assertTrue(seen.contains("Home a deleted.") && seen.contains("  0 PLAYER_HEAD b ") && seen.contains("  1 GRAY"));
        assertEquals("", run(0, "click 1 LEFT", "click 5 LEFT"));
        assertTrue(run(61, "click 0 LEFT").contains("Teleported to b."));
        // After the teleport the menu is no longer open.
        assertEquals("no inventory open\n", run(0, "click 0 LEFT"));
    }

    @Test
    void renameByChatOnTheNextTick() throws Exception {
        assertTrue(run(0, "/sethome a", "/home", "click 0 SHIFT_LEFT").contains("Type the new name of a in chat"));
        // The chat line is cancelled and not printed; the rename reply only comes on the next
        // tick.
        assertEquals("", run(0, "b"));
        assertTrue(run(1).contains("Home renamed to b."));
        assertTrue(run(0, "/homes").contains("  0 PLAYER_HEAD b [World: world"));
    }

    @Test
    void synorioShowsTheVersionAndReloadsTheFile() throws Exception {
        assertTrue(run(0, "perm synorio.admin", "/sethome a", "/synorio").contains("SynoRio v1.0.0"));
        // With the line gone, the reload leaves home-created with no text, and the plug-in reports
        // it as missing.
        editConfig("  home-created: .*\n", "");
        assertTrue(run(0, "/synorio reload").contains("Configuration reloaded."));
        assertTrue(run(0, "/sethome b").contains("message: [SynoRio] Missing message: home-created"));
    }

    @Test
    void quittingDropsThePendingRenameAndTheCountdown() throws Exception {
        run(0, "/sethome a", "/home a", "/home", "click 0 SHIFT_LEFT");
        // The same player, by UUID, leaves and comes back.
        server.getPluginManager().callEvent(new PlayerQuitEvent(new Player("Steve", null, null)));
        String seen = run(61, "b");
        assertTrue(seen.contains("chat: <Steve> b"));
        assertFalse(seen.contains("teleport:"));
    }

    @Test
    void consoleGetsOnlyPlayers() throws Exception {
        assertTrue(run(0, "console home").contains("console: [SynoRio] Only players can use this command."));
    }

    @Test
    void limitsFollowTheRankAndOverwritingIsAllowed() throws Exception {
        // The default limit is 2, so the third home is refused.
        assertTrue(run(0, "/sethome a", "/sethome b", "/sethome c").contains("limit of 2 homes"));
        // A overwrites a, so the count stays at 2 and no limit applies.
        assertTrue(run(0, "/sethome A").contains("Home A created."));
        // With vip the limit is 4: c and d make four, so e is refused; perm toggles, so vip is
        // still held below.
        assertTrue(run(0, "perm synorio.limit.vip", "/sethome c", "/sethome d", "/sethome e").contains("limit of 4 homes"));
        assertTrue(run(0, "perm synorio.limit.staff", "/sethome e", "/sethome f").contains("limit of 5 homes"));
    }

    @Test
    void missingAndOverLongNames() throws Exception {
        assertTrue(run(0, "/sethome").contains("Invalid home name."));
        // A dot is refused; the config uses dots to separate the keys of a path.
        assertTrue(run(0, "/sethome a.b").contains("Invalid home name."));
        assertTrue(run(0, "/delhome").contains("Invalid home name."));
        // Seventeen letters are refused, and the sixteen on the next line are accepted.
        assertTrue(run(0, "/sethome abcdefghijklmnopq").contains("at most 16 characters"));
        assertTrue(run(0, "/sethome abcdefghijklmnop").contains("created"));
    }

    @Test
    void movingCancelsTheCountdownButAdminsGoAtOnce() throws Exception {
        run(0, "/sethome base", "/home base");
        // A 0.2-block shift on z leaves the countdown running; the shift to z 0.8 below cancels
        // it.
        assertFalse(run(21, "move 0.5 64 0.7").contains("cancelled"));
        String seen = run(61, "move 0.5 64 0.8");
        assertTrue(seen.contains("Teleport cancelled") && !seen.contains("teleport:"));
        // The admin permission skips the countdown, so the teleport shows with no ticks run.
        assertTrue(run(0, "perm synorio.admin", "/home base").contains("teleport: world 0.5 64.0 0.5"));
    }

    @Test
    void menuLeavesOutUnloadedWorldsAndFallsBackOnUnknownMaterials() throws Exception {
        run(0, "/sethome a", "/sethome b", "quit");
        // Only the first world entry, home a's, moves to nether, which the stub Bukkit.getWorld
        // does not know.
        editConfig("world: world", "world: nether");
        editConfig("PLAYER_HEAD", "NO_SUCH_ITEM");
        start();
        String seen = run(0, "/homes");
        // Home a is left out, and b still shows a PLAYER_HEAD although the material in the file is
        // unknown.
        assertTrue(seen.contains("  0 PLAYER_HEAD b ") && seen.contains("  1 GRAY"));
    }

    @Test
    void renameRefusesCancelWordsBadNamesAndTakenNames() throws Exception {
        run(0, "/sethome a", "/sethome b");
        for (String name : new String[] {"cancel", "annulla", "x y", "x.y"}) {
            // The cancel words count as invalid names, as do a space and a dot, and each attempt
            // ends the rename.
            assertTrue(run(1, "/home", "click 0 SHIFT_LEFT", name).endsWith("Invalid home name.\n"), name);
        }
        // No rename is pending any more, so c is plain chat.
        assertTrue(run(0, "c").contains("chat: <Steve> c"));
        assertTrue(run(1, "/home", "click 0 SHIFT_LEFT", "abcdefghijklmnopq").endsWith("at most 16 characters.\n"));
        // B is taken because b exists under a different case.
        assertTrue(run(1, "/home", "click 0 SHIFT_LEFT", "B").endsWith("You already have a home named B.\n"));
    }

    @Test
    void commandsNeedTheirPermission() throws Exception {
        // Each perm line toggles, so these take away the three permissions the player held by
        // default, and the admin node is never given.
        String seen = run(0, "perm synorio.use", "perm synorio.sethome", "perm synorio.delhome", "/home", "/sethome a", "/delhome a", "/synorio");
        assertEquals(4, seen.split("You do not have permission.").length - 1);
    }
}
