/*
 * Drives the plugin end to end by starting a StandInServer over a per-test temporary folder,
 * typing command and action lines as named players, and comparing what the server prints with
 * exact or partial expected text. start builds a new server whose log goes into the shared output
 * buffer. type clears that buffer before each batch, so each assertion sees only the output of its
 * own batch. Several tests type stop and then call start again on the same folder, so the second
 * run sees the config, gangs and blocks the first one left. Starting with vault false shows the
 * plugin without its economy dependency.
 */
package com.yourname.defencez;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Each job of the plugin, driven through the stand-in server as a player drives it: typed lines in, what the
 * plugin sends and leaves out.
 */
class DefenceZTest {
    /**
     * The small bomb's lore as an inventory line prints it, in the list's toString form and with
     * the default damage of 50; it is reused wherever a default bomb is checked.
     */
    private static final String BOMB_LORE = "[§7Damage: §c50, §7Right-click on a defense block to damage it., §8DefenceZ-Bomb]";

    /**
     * JUnit gives each test method a new empty directory, so every test starts with no saved
     * config, gangs or blocks, while restarts within one test reuse it.
     */
    @TempDir
    File folder;

    /**
     * One buffer holds everything the server prints; start and type reset it, so its text covers
     * only the latest call.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private StandInServer server;

    private String start(boolean vault) throws Exception {
        output.reset();
        // Autoflush and UTF-8 keep the § colour codes intact for exact comparison. The returned
        // text is only what start-up printed, such as the enable line or the missing-Vault error.
        server = new StandInServer(new PrintStream(output, true, StandardCharsets.UTF_8), new File("target/classes"), folder, vault);
        return output.toString(StandardCharsets.UTF_8);
    }

    private String type(String... lines) throws Exception {
        output.reset();
        for (String line : lines) {
            // Lines run in order, so a later line sees the state that earlier ones left, such as a
            // placed block, a held slot or a pending invite.
            server.type(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    private static String lines(String... lines) {
        // Each printed line ends in a newline, so lines("x", "y") gives "x\ny\n" to match the
        // buffer.
        return String.join("\n", lines) + "\n";
    }

    @Test
    void enableSavesTheConfigAndUsesIt() throws Exception {
        assertEquals(lines("[INFO] [DefenceZ] DefenceZ has been enabled!"), start(true));
        // With the defaults, level 3 comes out as STONE_BRICKS with 300 health.
        assertTrue(type("alice /givedefense 3", "alice inv").contains("[inv] 0: STONE_BRICKS x1 §6Level 3 Defense Block [§7Health: §a300,"));
        type("stop");

        // The saved config is overwritten between runs: level1 gets new health, cost and material,
        // level2 gets a material name that is not in the Material enum, and the small bomb's
        // damage drops to 7.
        Files.writeString(new File(folder, "plugins/DefenceZ/config.yml").toPath(),
            "defense: {level1: {health: 123, upgrade_cost: 1500, material: BRICKS}, level2: {material: NOPE}}\nbombs: {small: {damage: 7}}\n");
        // The bad material only produces a warning at start and does not stop the load.
        assertTrue(start(true).contains("[WARNING] [DefenceZ] Invalid material for level 2: NOPE\n"));
        type("bob /givedefense 1", "bob /givedefense 2", "bob /givebomb small");
        // Level 2 comes out as STONE, not the COBBLESTONE that level 2 places in
        // placingRegistersDefenseBlocksAndNoBombs, while its 200 health and 2000.0 cost stay at
        // their defaults. Level 1 uses all three overridden values.
        assertEquals(lines(
            "[inv] 0: BRICKS x1 §6Level 1 Defense Block [§7Health: §a123, §7Level: §b1, §7Shift-click to upgrade (Cost: §e1500.0§7), §8DefenceZ-Defense]",
            "[inv] 1: STONE x1 §6Level 2 Defense Block [§7Health: §a200, §7Level: §b2, §7Shift-click to upgrade (Cost: §e2000.0§7), §8DefenceZ-Defense]",
            "[inv] 2: TNT x1 §cSmall Bomb [§7Damage: §c7, §7Right-click on a defense block to damage it., §8DefenceZ-Bomb]"),
            type("bob inv"));
    }

    @Test
    void withoutVaultThePluginIsDisabled() throws Exception {
        start(true);
        // A gang is made while Vault is present, and stop ends that run.
        type("alice /gang create Wolves", "stop");
        String log = start(false);
        assertTrue(log.contains("[SEVERE] [DefenceZ] Disabled due to no Vault dependency found!\n"));
        assertTrue(log.contains("[INFO] [DefenceZ] DefenceZ has been disabled!\n"));
        // Once the plugin is disabled, the server treats its commands as unknown.
        assertEquals(lines("[alice] Unknown command. Type \"/help\" for help."), type("alice /givedefense 1"));
        start(true);
        // Starting with Vault again shows that the disabled run did not lose the gang.
        assertTrue(type("alice /gang info").contains("Wolves"));
    }

    @Test
    void giveDefenseGivesTheLevelsBlock() throws Exception {
        start(true);
        // A missing argument gives usage, 0 and 11 give the range message, text gives the parse
        // message, and the console is refused. The level 10 lore has no upgrade line, unlike
        // levels 1 to 3.
        assertEquals(lines(
            "[alice] §cUsage: /givedefense <level>",
            "[alice] §cLevel must be between 1 and 10.",
            "[alice] §cLevel must be between 1 and 10.",
            "[alice] §cInvalid level. Please use a number between 1 and 10.",
            "[console] §cThis command can only be used by players.",
            "[alice] §aYou have been given a Level 10 Defense Block.",
            "[inv] 0: NETHERITE_BLOCK x1 §6Level 10 Defense Block [§7Health: §a1000, §7Level: §b10, §8DefenceZ-Defense]"),
            type("alice /givedefense", "alice /givedefense 0", "alice /givedefense 11", "alice /givedefense abc", "/givedefense 1",
                "alice /givedefense 10", "alice inv"));
    }

    @Test
    void giveBombGivesTheBomb() throws Exception {
        start(true);
        // The bomb type is matched without case, so SMALL works, while an unknown type gives the
        // list of types and no item.
        assertEquals(lines(
            "[alice] §aYou have been given a Small Bomb.",
            "[alice] §cInvalid bomb type. Use: small, medium, or large.",
            "[inv] 0: TNT x1 §cSmall Bomb " + BOMB_LORE),
            type("alice /givebomb SMALL", "alice /givebomb huge", "alice inv"));
    }

    @Test
    void placingRegistersDefenseBlocksAndNoBombs() throws Exception {
        start(true);
        type("alice /givedefense 2", "alice /givebomb small");
        // Placing the level 2 item announces its level and health and puts COBBLESTONE down.
        assertEquals(lines("[alice] §aDefense block placed! (Level: 2, Health: 200)", "[block] COBBLESTONE"),
            type("alice place 0 64 0", "block 0 64 0"));
        // The bomb is TNT, but placing it leaves AIR and keeps the bomb in slot 1, so bomb
        // placement is blocked.
        assertEquals(lines("[block] AIR", "[inv] 1: TNT x1 §cSmall Bomb " + BOMB_LORE),
            type("alice hold 1", "alice place 1 64 0", "block 1 64 0", "alice inv"));
        // Breaking the block and placing plain STONE at the same spot makes the later bomb click
        // do nothing, so the break dropped the old block's record.
        type("alice break 0 64 0", "give alice STONE", "alice hold 0", "alice place 0 64 0", "alice hold 1");
        assertEquals(lines("[block] STONE"), type("alice click 0 64 0", "block 0 64 0"));
    }

    @Test
    void bombsDamageAndDestroyDefenseBlocks() throws Exception {
        start(true);
        // A level 1 block against two small bombs of 50 damage each.
        type("alice /givedefense 1", "alice place 0 64 0", "alice /givebomb small", "alice /givebomb small");
        // 100 - 50 = 50 health left, and one bomb is still held.
        assertEquals(lines("[alice] §eDefense block damaged! Remaining health: 50", "[inv] 0: TNT x1 §cSmall Bomb " + BOMB_LORE),
            type("alice click 0 64 0", "alice inv"));
        // The second hit takes 50 to 0, which removes the block, and inv prints nothing, so that
        // bomb is used up too.
        assertEquals(lines("[alice] §cDefense block destroyed!", "[block] AIR"), type("alice click 0 64 0", "block 0 64 0", "alice inv"));
        type("alice /givebomb small", "give alice STONE", "alice hold 1", "alice place 0 64 0", "alice hold 0");
        // A bomb clicked on a plain STONE block changes nothing and is kept.
        assertEquals(lines("[inv] 0: TNT x1 §cSmall Bomb " + BOMB_LORE), type("alice click 0 64 0", "alice inv"));
        type("alice swap", "alice /givedefense 1", "alice place 3 64 0", "give alice STONE");
        // After swap the hit still damages the new level 1 block by 50, and inv then lists only
        // the STONE given afterwards.
        assertEquals(lines("[alice] §eDefense block damaged! Remaining health: 50", "[inv] 0: STONE x1"), type("alice click 3 64 0", "alice inv"));
    }

    @Test
    void sneakClickUpgradesForMoney() throws Exception {
        start(true);
        // alice sneaks at a level 1 block and has no money; bob sneaks at a level 10 block.
        type("alice /givedefense 1", "alice place 0 64 0", "alice sneak on", "bob /givedefense 10", "bob place 5 64 0", "bob sneak on");
        // Upgrading from level 1 costs 1000.0 by default.
        assertEquals(lines("[alice] §cYou don't have enough money to upgrade this defense block! You need: 1000.0"), type("alice click 0 64 0"));
        // With 1500 alice pays 1000 and keeps 500.0, and the block becomes level 2's COBBLESTONE.
        // An immediate second try gets the wait message, and level 10 cannot go higher.
        assertEquals(lines(
            "[money] alice: 1500.0",
            "[alice] §aDefense block upgraded to level 2!",
            "[block] COBBLESTONE",
            "[money] alice: 500.0",
            "[alice] §cPlease wait before upgrading again!",
            "[bob] §cThis defense block is already at maximum level!"),
            type("money alice 1500", "alice click 0 64 0", "block 0 64 0", "money alice", "alice click 0 64 0", "bob click 5 64 0"));
        type("alice sneak off", "alice /givebomb small");
        // Without sneaking, the bomb hits the upgraded block: 200 - 50 = 150, so the upgrade also
        // raised its health.
        assertEquals(lines("[alice] §eDefense block damaged! Remaining health: 150"), type("alice click 0 64 0"));
        type("carol /givedefense 1", "carol place 9 64 0", "carol /givebomb small", "money carol 1000", "carol sneak on");
        // carol sneaks while holding a bomb and has enough money, yet the bomb damages the block
        // and her 1000.0 is untouched, so the bomb is handled before the sneak upgrade.
        assertEquals(lines("[carol] §eDefense block damaged! Remaining health: 50", "[money] carol: 1000.0"), type("carol click 9 64 0", "money carol"));
    }

    @Test
    void gangCommands() throws Exception {
        start(true);
        String help = type("alice /gang");
        // Bare /gang prints the help as ten lines, counted by splitting on newline.
        assertTrue(help.contains("GANG COMMANDS") && help.contains("/gang disband") && help.split("\n").length == 10);
        // Gang names clash without case, so wolves is refused. Accept without an invite fails, and
        // an invite messages both players. Only the owner invites or disbands, the owner cannot
        // leave, and carol, who is in another gang, is not found for a kick.
        assertEquals(lines(
            "[alice] §aYou have created the gang: Wolves",
            "[carol] §cA gang with that name already exists!",
            "[carol] §aYou have created the gang: Cats",
            "[bob] §cYou don't have any gang invites!",
            "[alice] §aYou have invited bob to join your gang!",
            "[bob] §aYou have been invited to join the gang: Wolves",
            "[bob] §aType /gang accept to join!",
            "[bob] §aYou have joined the gang: Wolves",
            "[alice] §abob has joined your gang!",
            "[bob] §cOnly the gang owner can invite new members!",
            "[alice] §cThat player is already in a gang!",
            "[alice] §cYou are the gang owner! You must disband the gang or transfer ownership first!",
            "[bob] §cOnly the gang owner can disband the gang!",
            "[alice] §cPlayer not found in your gang!",
            "[alice] §aYou have kicked bob from your gang!",
            "[bob] §cYou have been kicked from the gang: Wolves"),
            type("alice /gang create Wolves", "carol /gang create wolves", "carol /gang create Cats", "bob /gang accept",
                "alice /gang invite bob", "bob /gang accept", "bob /gang invite dave", "alice /gang invite carol", "alice /gang leave",
                "bob /gang disband", "alice /gang kick carol", "alice /gang kick bob"));
        // bob rejoins, then dave joins and quits, so he is offline when he is kicked.
        type("alice /gang invite bob", "bob /gang accept", "dave inv", "alice /gang invite dave", "dave /gang accept", "dave quit");
        // The kick of the offline dave is announced to bob, who is online. The notice to alice
        // that bob left is cut out with replace before comparing.
        assertEquals(lines(
            "[alice] §aYou have kicked dave from your gang!",
            "[bob] §cdave has been kicked from your gang!",
            "[bob] §aYou have left the gang: Wolves"),
            type("alice /gang kick dave", "bob /gang leave").replace("[alice] §cbob has left your gang!\n", ""));
        String info = type("alice /gang info");
        // With both others gone, alice is the one member and is shown as owner.
        assertTrue(info.contains("§a§lMembers: §f1\n") && info.contains("§b➤ alice §4§l(Owner)\n"));
        String list = type("bob /gang list");
        // The != works as an exclusive or, requiring exactly one of the two colourings of Wolves
        // in bob's list, and Cats shows carol as owner.
        assertTrue(list.contains("[bob] §8§l║ §aWolves") != list.contains("[bob] §8§l║ §bWolves") && list.contains("Cats §7- §fOwner: §ecarol"));
        // After disbanding, carol's info reports no gang, so the gang is gone.
        assertEquals(lines("[carol] §aYou have disbanded your gang: Cats", "[carol] §c§lYou are not in a gang!"),
            type("carol /gang disband", "carol /gang info"));
    }

    @Test
    void gangChatReachesOnlineMembersOnly() throws Exception {
        start(true);
        // bob and carol act once first, and alice makes Wolves with bob in it.
        type("bob inv", "carol inv", "alice /gang create Wolves", "alice /gang invite bob", "bob /gang accept");
        // Both members see bob's first message. After alice quits only bob gets the second, which
        // /gangchat sends like /gc, and carol, who has no gang, is refused.
        assertEquals(lines(
            "[alice] §8[§aGang§8] §fbob§8: §fhello there",
            "[bob] §8[§aGang§8] §fbob§8: §fhello there",
            "[bob] §8[§aGang§8] §fbob§8: §fstill here",
            "[carol] §cYou are not in a gang!"),
            type("bob /gc hello there", "alice quit", "bob /gangchat still here", "carol /gc hi"));
    }

    @Test
    void gangDoorsOpenForMembersOnly() throws Exception {
        start(true);
        type("bob inv", "alice /gang create Wolves", "alice /gang invite bob", "bob /gang accept", "give alice IRON_DOOR", "give alice IRON_TRAPDOOR",
            "give carol IRON_DOOR");
        // Only alice's two placements announce protection; carol's door, placed with no gang,
        // prints nothing.
        assertEquals(lines("[alice] §aGang-protected iron door placed!", "[alice] §aGang-protected iron trapdoor placed!"),
            type("alice place 0 64 0", "alice hold 1", "alice place 1 64 0", "carol place 2 64 0"));
        // bob, a member, opens the door with a sound. carol's click leaves it open and silent.
        // alice's click closes it with the same open sound, and the trapdoor has its own sound.
        assertEquals(lines(
            "[sound] BLOCK_IRON_DOOR_OPEN at 0 64 0",
            "[block] IRON_DOOR open",
            "[block] IRON_DOOR open",
            "[sound] BLOCK_IRON_DOOR_OPEN at 0 64 0",
            "[block] IRON_DOOR closed",
            "[sound] BLOCK_IRON_TRAPDOOR_OPEN at 1 64 0",
            "[block] IRON_TRAPDOOR open"),
            type("bob click 0 64 0", "block 0 64 0", "carol click 0 64 0", "block 0 64 0", "alice click 0 64 0", "block 0 64 0",
                "bob click 1 64 0", "block 1 64 0"));
        type("carol /givebomb large");
        // carol's large bomb damages alice's protected door, so the door is also tracked as a
        // defense block.
        assertEquals(lines("[carol] §eDefense block damaged! Remaining health: 200"), type("carol click 0 64 0"));
    }

    @Test
    void anvilGivesNoResultForDefenseItems() throws Exception {
        start(true);
        type("alice /givedefense 1", "alice /givebomb small", "give alice STONE");
        // Slot 0 holds the defense block, slot 1 the bomb and slot 2 plain STONE. Any anvil line
        // that names slot 0 or slot 1 gives no result, while STONE alone gives one.
        assertEquals(lines("[anvil] result: none", "[anvil] result: none", "[anvil] result: STONE x1"),
            type("alice anvil 0", "alice anvil 2 1", "alice anvil 2"));
    }

    @Test
    void gangsAndBlocksOutlastARestart() throws Exception {
        start(true);
        // Before stop the run has the gang with bob, a level 2 block hit once from 200 to 150, and
        // a gang door.
        type("bob inv", "alice /gang create Wolves", "alice /gang invite bob", "bob /gang accept", "alice /givedefense 2", "alice place 0 64 0",
            "give alice IRON_DOOR", "alice place 1 64 0", "alice /givebomb small", "alice click 0 64 0", "stop");
        start(true);
        // After the restart both members are still listed in order.
        assertTrue(type("alice /gang info").contains("[alice] §8§l║ §a§lMembers: §f2\n[alice] §8§l║ §b➤ alice §4§l(Owner)\n[alice] §8§l║ §d➤ bob\n"));
        type("alice /givebomb small");
        // Block health is kept: 150 - 50 = 100. carol's click leaves the restored door closed
        // while bob's opens it, so its protection came back too.
        assertEquals(lines("[alice] §eDefense block damaged! Remaining health: 100", "[block] IRON_DOOR closed",
            "[sound] BLOCK_IRON_DOOR_OPEN at 1 64 0", "[block] IRON_DOOR open"),
            type("alice click 0 64 0", "carol click 1 64 0", "block 1 64 0", "bob click 1 64 0", "block 1 64 0"));
    }
}
