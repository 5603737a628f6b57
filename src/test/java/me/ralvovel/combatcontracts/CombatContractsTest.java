/*
 * Drives the plug-in end to end through the console-line Server, the way its main does, and checks
 * three things: the printed output, the saved contracts-data.yml and the manager's in-memory
 * progress. Before each test a new Server is built over a fresh temporary folder and the plug-in
 * is enabled. Each test then feeds lines such as join, run, click, kill and tick through run,
 * which returns only what those lines printed. The configure and only helpers rewrite config.yml
 * and reload it through the real command, so settings changes take the same path an admin's would.
 * Later joins then pick up the new contracts.
 */
package me.ralvovel.combatcontracts;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import me.ralvovel.combatcontracts.commands.ContractsCommand;
import me.ralvovel.combatcontracts.config.MessageFormatter;
import me.ralvovel.combatcontracts.model.PlayerContract;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the plug-in on the console stand-in of the server, as its main does, and reads what the
 * players and the console are sent.
 */
final class CombatContractsTest {
    /**
     * JUnit makes a new empty directory for each test, so the default config is written afresh and
     * no data file carries over from another test.
     */
    @TempDir
    File folder;
    /**
     * Everything the server, players and console print lands here; run empties it first so each
     * call returns only its own lines.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;
    private CombatContracts plugin;

    @BeforeEach
    void enable() throws Exception {
        // Autoflush makes each printed line reach the buffer at once. Building a Server also
        // installs it as the static Bukkit server, replacing the previous test's.
        server = new Server(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
        // The cast holds only while plugin.yml on the test classpath names this class as its main
        // class.
        plugin = (CombatContracts) server.enable();
    }

    /** Carries out console lines and returns what they printed. */
    private String run(String... lines) {
        output.reset();
        for (String line : lines) {
            server.line(line);
        }
        // Decoded as UTF-8 to match the charset the PrintStream writes in.
        return output.toString(StandardCharsets.UTF_8);
    }

    /** Sets values in the server folder's config.yml and reloads it, as an admin would. */
    private void configure(Object... pathsAndValues) throws IOException {
        File file = new File(plugin.getDataFolder(), "config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        // Arguments must come in path/value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException on the last path, and a non-String path throws
        // ClassCastException.
        for (int i = 0; i < pathsAndValues.length; i += 2) {
            config.set((String) pathsAndValues[i], pathsAndValues[i + 1]);
        }
        config.save(file);
        // Reloading through the command also checks that reload rereads the saved file.
        run("run console contracts reload");
    }

    /** Gives Alice, Bob and Carol one contract "c" (name C), with no farming window. */
    private void only(String type, int target, Object... fields) throws IOException {
        // Map.of is immutable, so the defaults are copied into a HashMap that the extra fields can
        // add to or override, for example weapon-keywords or max-health.
        Map<String, Object> contract = new HashMap<>(Map.of("name", "C", "type", type, "target", target,
                "rewards", Map.of("commands", List.of("give {player} diamond 1"))));
        for (int i = 0; i < fields.length; i += 2) {
            contract.put((String) fields[i], fields[i + 1]);
        }
        // Setting a window of 0 lets repeat kills of the same victim count. The whole contracts
        // section is replaced, so c is the only contract left.
        configure("settings.prevent-same-victim-farming-seconds", 0, "contracts", Map.of("c", contract));
        // The joins come after the reload, so the three players are assigned from the new contract
        // list.
        run("join Alice", "join Bob", "join Carol");
    }

    private int progress(String player, String id) {
        // orElseThrow fails the test when the player holds no contract with that id.
        return plugin.contractManager().contracts(server.getPlayerExact(player)).stream()
                .filter(contract -> contract.id().equals(id)).findFirst().orElseThrow().progress();
    }

    private File dataFile() {
        return new File(plugin.getDataFolder(), "contracts-data.yml");
    }

    private YamlConfiguration data() {
        return YamlConfiguration.loadConfiguration(dataFile());
    }

    private String uuid(String player) {
        return server.getPlayerExact(player).getUniqueId().toString();
    }

    @Test
    void enableSavesTheDefaultConfigAndLoadsItsContracts() {
        // The data folder sits at plugins/ plus the plug-in's name under the server folder.
        assertTrue(new File(folder, "plugins/CombatContracts/config.yml").isFile());
        assertEquals(6, plugin.contractManager().contractIds().size());
        assertEquals("[Contracts] You have new contracts. Open them with /contracts.",
                PlainTextComponentSerializer.plainText().serialize(plugin.contractManager().message("assigned", Map.of())));
        assertInstanceOf(ContractsCommand.class, plugin.getCommand("contracts").getExecutor());
    }

    @Test
    void joinAssignsContractsUnlessAutoAssignIsOff() throws IOException {
        assertTrue(run("join Alice").contains("[Alice] [Contracts] You have new contracts."));
        // The count is read back from the data file, so this also shows that assignment on join is
        // saved straight away.
        assertEquals(3, data().getConfigurationSection("players." + uuid("Alice") + ".contracts").getKeys(false).size());
        configure("settings.auto-assign-on-join", false);
        // An empty string means the join sent nobody any message.
        assertEquals("", run("join Bob"));
    }

    @Test
    void contractsOpensTheMenuForPlayersOnly() {
        String menu = run("join Alice", "run Alice contracts", "menu Alice");
        // The dump starts with the menu title, followed by the filler pane in slot 0.
        assertTrue(menu.contains("Combat Contracts\n0 BLACK_STAINED_GLASS_PANE"));
        for (String slot : List.of("20", "22", "24")) {
            assertTrue(menu.contains("\n" + slot + " WRITABLE_BOOK "), slot);
        }
        assertTrue(menu.contains("\n40 SUNFLOWER Refresh Contracts"));
        assertTrue(menu.contains("\n44 BLACK_STAINED_GLASS_PANE"));
        // The console reaches the player-only reply instead of a menu.
        assertEquals("[Console] [Contracts] Only players can open the contracts menu.\n", run("run console contracts"));
    }

    @Test
    void clickingABookTogglesItsClaim() throws IOException {
        run("join Alice", "run Alice contracts");
        // Assigned contracts start claimed, so the first click on a book unclaims it, and the
        // listener cancels the click either way.
        String click = run("click Alice 20", "menu Alice");
        assertTrue(click.contains("[Alice] [Contracts] Contract unclaimed."));
        assertTrue(click.contains("[Server] Click cancelled"));
        assertTrue(click.contains("Status  Unclaimed"));
        assertTrue(run("click Alice 20").contains("Contract claimed."));
        // A filler slot only cancels the click and sends no message.
        assertEquals("[Server] Click cancelled\n", run("click Alice 0"));
        // The open menu still shows three books after the list shrinks to one.
        configure("settings.contracts-per-player", 1);
        run("run console contracts reset Alice");
        assertEquals("[Server] Click cancelled\n", run("click Alice 24"));
    }

    @Test
    void refreshKeepsToTheCooldownExceptForAdmins() {
        run("join Alice", "join Root admin", "run Alice contracts", "run Root contracts");
        assertTrue(run("click Alice 40").contains("Your contracts were refreshed."));
        // A Supplier rereads Alice's ids on each call, so the two get calls can be compared.
        Supplier<List<String>> ids = () -> plugin.contractManager().contracts(server.getPlayerExact("Alice")).stream().map(PlayerContract::id).toList();
        List<String> contracts = ids.get();
        // (?s) lets .* span lines. Both times are accepted because a second may pass between the
        // refresh and the second click.
        assertTrue(run("click Alice 40").matches("(?s).*You can refresh your contracts again in (4m 59s|5m 0s)\\..*"));
        assertEquals(contracts, ids.get());
        // Splitting on "refreshed" gives 3 pieces only if the word appears twice, so both admin
        // clicks refreshed despite the cooldown. The text after the second match is never empty,
        // so split keeps the third piece.
        assertEquals(3, run("click Root 40", "click Root 40").split("refreshed").length);
        // An admin refresh still records its time in the data file.
        assertTrue(data().getLong("players." + uuid("Root") + ".last-reroll") > 0);
    }

    @Test
    void killsProgressAContractAndRewardAfterTheDelay() throws IOException {
        only("KILL_PLAYERS", 2);
        // With a target of 2, the first kill reports 1/2 to Alice alone.
        assertEquals("[Alice] [Contracts] C: 1/2\n", run("kill Alice Bob"));
        String completed = run("kill Alice Bob");
        assertTrue(completed.contains("[Alice] [Contracts] C: 2/2\n[Alice] [Contracts] Contract complete: C!"));
        // The completion notice is broadcast, so Bob and the console see it too.
        assertTrue(completed.contains("[Bob] [Contracts] Alice completed the contract C."));
        assertTrue(completed.contains("[Console] [Contracts] Alice completed the contract C."));
        assertFalse(completed.contains("ran"));
        // The reward has not run after four ticks.
        assertEquals("", run("tick 4"));
        // The reward runs on the fifth tick, as the console. The give line is printed by the
        // stub's dispatchCommand, which only echoes commands the plug-in does not declare.
        assertEquals("[Server] CONSOLE ran /give Alice diamond 1\n", run("tick 1"));
    }

    @Test
    void reloadIsForAdmins() throws IOException {
        only("KILL_PLAYERS", 1);
        assertEquals("[Console] [Contracts] Reloaded 1 contracts.\n", run("run console contracts reload"));
        assertEquals("[Alice] [Contracts] You do not have permission to do that.\n", run("run Alice contracts reload"));
        // A misspelled type skips that contract alone.
        configure("contracts", Map.of("a", Map.of("type", "KILL_PLAYERS"), "b", Map.of("type", "KILL_WITH_WEPON")));
        // The reload still reports 1, because only b is dropped.
        assertEquals("[Console] [Contracts] Reloaded 1 contracts.\n", run("run console contracts reload"));
    }

    @Test
    void resetGivesNewContractsAndEndsTheStreak() {
        run("join Alice", "join Bob", "kill Alice Bob");
        // One kill with no death since leaves Alice's streak at 1.
        assertEquals(1, data().getInt("players." + uuid("Alice") + ".streak"));
        assertEquals("[Alice] [Contracts] You have new contracts. Open them with /contracts.\n"
                + "[Console] [Contracts] Reset the contracts of Alice.\n", run("run console contracts reset Alice"));
        // Reset ends the streak as well as replacing the contracts.
        assertEquals(0, data().getInt("players." + uuid("Alice") + ".streak"));
        assertEquals("[Console] [Contracts] No player named Nobody is online.\n", run("run console contracts reset Nobody"));
    }

    @Test
    void tabCompletesSubcommandsAndOnlineNames() {
        run("join Alice");
        // The trailing space gives one empty argument, which every option starts with, so both
        // subcommands are listed.
        assertEquals("[reload, reset]\n", run("tab console contracts "));
        // The match ignores case, so the prefix A lists Alice.
        assertEquals("[Alice]\n", run("tab console contracts reset A"));
        // A player without the admin permission gets an empty list.
        assertEquals("[]\n", run("tab Alice contracts "));
    }

    @Test
    void playerDataSurvivesARestart() throws Exception {
        configure("contracts", Map.of("a", Map.of("type", "KILL_PLAYERS", "target", 5), "b", Map.of("type", "KILL_PLAYERS", "target", 5)));
        // Alice refreshes, then unclaims her first book. Bob kills Alice, which makes Bob her last
        // killer. Alice then kills Bob, which gives her a streak of 1 and 1 progress on the
        // contract still claimed.
        run("join Alice", "join Bob", "run Alice contracts", "click Alice 40", "click Alice 20", "kill Bob Alice", "kill Alice Bob");
        // Disabling writes the data file that the assertions read.
        server.disable();
        String saved = Files.readString(dataFile().toPath());
        assertTrue(saved.contains("last-killed-by: ") && saved.contains("streak: 1") && saved.contains("claimed: false") && saved.contains("progress: 1"));
        assertTrue(data().getLong("players." + uuid("Alice") + ".last-reroll") > 0);
        // Calling enable directly builds a new Server and plug-in over the same folder, so the
        // saved data is loaded again.
        enable();
        server.disable();
        // A byte-for-byte match shows that a load followed by a save loses nothing from the file.
        assertEquals(saved, Files.readString(dataFile().toPath()));
    }

    @Test
    void messageFormatterColoursTheTextAfterEachHexToken() {
        // Text before any token is white. The name placeholder is filled inside the red run.
        // #123456 is followed straight away by another token, so it adds no component. Green
        // colours the "!".
        assertEquals(Component.empty()
                        .append(Component.text("Hi ", TextColor.color(0xFFFFFF)))
                        .append(Component.text("Bob", TextColor.color(0xFF0000)))
                        .append(Component.text("!", TextColor.color(0x00FF00))),
                MessageFormatter.format("Hi #FF0000{name}#123456#00FF00!", Map.of("name", "Bob")));
    }

    @Test
    void weaponContractsNeedAKeywordInTheHeldItem() throws IOException {
        only("KILL_WITH_WEAPON", 5, "weapon-keywords", List.of("sword"));
        // Only the IRON_SWORD kill counts, so the lower-case keyword sword matches the upper-case
        // material name while BOW does not.
        run("hold Alice BOW", "kill Alice Bob", "hold Alice IRON_SWORD", "kill Alice Carol");
        assertEquals(1, progress("Alice", "c"));
    }

    @Test
    void lowHealthContractsNeedHealthAtOrUnderTheMaximum() throws IOException {
        only("KILL_WHILE_LOW_HEALTH", 5, "max-health", 8.0);
        // The kill at the starting health does not count. The kill at exactly 8 does, because the
        // check is at or under the maximum.
        run("kill Alice Bob", "health Alice 8", "kill Alice Carol");
        assertEquals(1, progress("Alice", "c"));
    }

    @Test
    void streakContractsNeedTheStreakAndDeathEndsIt() throws IOException {
        only("KILL_STREAK", 2);
        // The streak goes 1, then 0 after the fall, then 1, then 0 when Bob kills Alice, then 1,
        // so it never reaches 2.
        run("kill Alice Bob", "die Alice", "kill Alice Carol", "kill Bob Alice", "kill Alice Carol");
        assertEquals(0, progress("Alice", "c"));
        // The next kill makes the streak 2, and progress shows 2/2 at once, following the streak
        // rather than adding one per kill.
        assertTrue(run("kill Alice Bob").contains("[Alice] [Contracts] C: 2/2"));
    }

    @Test
    void revengeCountsOnlyTheLastPlayerToKillTheKiller() throws IOException {
        only("REVENGE_KILL", 5);
        // Nobody has killed Bob yet, so his kill is not a revenge.
        run("kill Bob Alice");
        assertEquals(0, progress("Bob", "c"));
        // Bob was the last player to kill Alice, so her kill of him counts.
        run("kill Alice Bob");
        assertEquals(1, progress("Alice", "c"));
    }

    @Test
    void projectileContractsNeedAProjectileAsTheLastDamage() throws IOException {
        only("PROJECTILE_KILL", 5);
        // Only the kill whose last damage cause is PROJECTILE counts. The plain kill uses
        // ENTITY_ATTACK.
        run("kill Alice Bob", "kill Alice Carol PROJECTILE");
        assertEquals(1, progress("Alice", "c"));
    }

    @Test
    void unclaimedCompletedAndSuicideKillsCountNothing() throws IOException {
        only("KILL_PLAYERS", 1);
        // Slot 20 is Bob's only book, so his single contract becomes unclaimed.
        run("run Bob contracts", "click Bob 20");
        // Bob's kill on an unclaimed contract and Alice killing herself both print nothing.
        assertEquals("", run("kill Bob Carol", "kill Alice Alice"));
        run("kill Alice Bob");
        // Alice's first kill completed the target of 1, so a further kill prints nothing.
        assertEquals("", run("kill Alice Carol"));
    }

    @Test
    void aRepeatKillInTheFarmingWindowCountsForNothing() throws IOException {
        only("KILL_PLAYERS", 5);
        configure("settings.prevent-same-victim-farming-seconds", 300, "settings.reset-progress-on-death", true);
        // Alice's second kill of Bob falls inside the 300-second window and counts nothing. Her
        // progress stays 1.
        run("kill Alice Bob", "kill Bob Carol", "kill Alice Bob");
        assertEquals(1, progress("Alice", "c"));
        // Bob's progress also stays 1, so the refused kill did not reset the victim even with
        // reset-on-death on.
        assertEquals(1, progress("Bob", "c"));
    }

    @Test
    void resetProgressOnDeathZeroesOnlyUnfinishedContracts() throws IOException {
        configure("settings.prevent-same-victim-farming-seconds", 0, "settings.reset-progress-on-death", true,
                "contracts", Map.of("one", Map.of("type", "KILL_PLAYERS", "target", 1), "five", Map.of("type", "KILL_PLAYERS", "target", 5)));
        // Bob kills Carol, which gives him 1/1 on one and 1/5 on five. Alice then kills Bob.
        run("join Alice", "join Bob", "join Carol", "kill Bob Carol", "kill Alice Bob");
        assertEquals(1, progress("Bob", "one"));
        // Bob's death zeroed only the unfinished contract, five. The completed one keeps its 1.
        assertEquals(0, progress("Bob", "five"));
    }
}
