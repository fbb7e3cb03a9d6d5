/*
 * Adds a defense layer to a Bukkit server: it hands out tagged defense-block and bomb items,
 * tracks every placed defense block and gang iron door in one map keyed by Block, and lets bombs
 * damage those blocks while shift-right-clicks buy upgrades through Vault. Gangs are kept in a map
 * keyed by lower-cased name, and a player's gang is found by scanning member lists. Chat commands
 * create and manage gangs, and pending invites and per-player upgrade cooldowns live only in
 * memory. onEnable must find an economy provider before it registers listeners and commands, reads
 * config.yml into per-level maps, and then restores gangs and blocks from data.yml. saveData
 * writes gangs and blocks back on shutdown.
 */
package com.yourname.defencez;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Door;
import org.bukkit.block.data.type.TrapDoor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class for DefenceZ - a Minecraft plugin for combat defense mechanics.
 * Features include defense blocks, gangs, and custom bombs.
 */
public class DefenceZ extends JavaPlugin implements Listener {
    // Economy integration
    private Economy economy = null;

    // Gang system
    private Map<String, Gang> gangs = new HashMap<>();
    /**
     * Each tracked block is keyed by its Block, and gang-protected doors share this map as
     * GangProtectedBlock entries. Entries are added on placement, changed in place by upgrades,
     * removed on any break or when a bomb destroys the block, and written to data.yml.
     */
    private Map<Block, DefenseBlock> defenseBlocks = new HashMap<>();

    // NamespacedKeys for storing persistent item data
    private NamespacedKey defenseKey;
    /**
     * These keys tag item metadata: createDefenseItem writes the level and starting health, and
     * onBlockPlace reads them back when the item is placed.
     */
    private NamespacedKey defenseLevelKey;
    private NamespacedKey defenseHealthKey;
    /**
     * Holds "small", "medium" or "large"; the value is the lookup key into bombDamageByType, and
     * its mere presence is what stops the item being placed.
     */
    private NamespacedKey bombTypeKey;

    // Config values
    private Map<Integer, Integer> defenseHealthByLevel = new HashMap<>();
    /**
     * loadConfig fills levels 1 to 10 for this map and the two beside it, so any level in that
     * range always has an entry.
     */
    private Map<Integer, Material> defenseBlockByLevel = new HashMap<>();
    /**
     * Indexed by the level being upgraded from, so taking a level 3 block to level 4 charges entry
     * 3 (3000.0 by default).
     */
    private Map<Integer, Double> upgradeVaultCostByLevel = new HashMap<>();
    /**
     * Damage is read from here when the bomb is used, not from the item, so config changes apply
     * to bombs already handed out.
     */
    private Map<String, Integer> bombDamageByType = new HashMap<>();

    // Upgrade timer system
    private Map<UUID, Long> upgradeTimers = new HashMap<>();
    /**
     * Compared against upgradeTimers, which records the time of each player's last successful
     * upgrade; one cooldown covers all of that player's blocks.
     */
    private static final long UPGRADE_COOLDOWN = 2000; // 2 seconds in milliseconds

    /**
     * Startup order matters: the item keys are created first, and the economy check comes before
     * anything is registered. Config maps are filled before saved blocks are read back.
     */
    @Override
    public void onEnable() {
        // Save default config if it doesn't exist
        saveDefaultConfig();

        // Initialize NamespacedKeys
        defenseKey = new NamespacedKey(this, "defense");
        // Each key is namespaced to this plugin, so the tags cannot clash with other plugins' item
        // data.
        defenseLevelKey = new NamespacedKey(this, "defense_level");
        defenseHealthKey = new NamespacedKey(this, "defense_health");
        bombTypeKey = new NamespacedKey(this, "bomb_type");

        // Check for Vault dependency
        if (!setupEconomy()) {
            // The early return leaves listeners, commands, config and saved data unloaded, and
            // economy stays null, which onDisable checks.
            getLogger().severe("Disabled due to no Vault dependency found!");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Register event listeners
        getServer().getPluginManager().registerEvents(this, this);

        // Register commands
        getCommand("givedefense").setExecutor(this);
        // All four commands use this same class, so onCommand tells them apart by command name.
        getCommand("givebomb").setExecutor(this);
        getCommand("gang").setExecutor(this);
        getCommand("gangchat").setExecutor(this);

        // Load configuration values
        loadConfig();

        // Load saved data
        loadData();

        // Log success
        getLogger().info("DefenceZ has been enabled!");
    }

    /**
     * The null check ties saving to a successful startup, so a run that stopped for want of Vault
     * does not replace data.yml with empty maps.
     */
    @Override
    public void onDisable() {
        // Save data, unless it was never loaded (disabled for want of Vault)
        if (economy != null) {
            saveData();
        }

        getLogger().info("DefenceZ has been disabled!");
    }

    /**
     * Sets up the economy integration with Vault.
     * @return true if economy setup was successful, false otherwise.
     */
    private boolean setupEconomy() {
        // Setup succeeds only when the Vault plugin is present and a registered Economy service
        // has a non-null provider; that provider is stored in the economy field as a side effect.
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        economy = rsp.getProvider();
        return economy != null;
    }

    /**
     * Loads configuration values from config.yml.
     */
    private void loadConfig() {
        // For each level 1 to 10 the defaults scale with the level: level 4 with nothing
        // configured gets 400 health, an upgrade cost of 4000.0 and STONE.
        FileConfiguration config = getConfig();

        // Load defense block health values (defaults used when unset)
        for (int i = 1; i <= 10; i++) {
            defenseHealthByLevel.put(i, config.getInt("defense.level" + i + ".health", i * 100));
            upgradeVaultCostByLevel.put(i, config.getDouble("defense.level" + i + ".upgrade_cost", i * 1000));

            // Load the block material of this level
            String materialName = config.getString("defense.level" + i + ".material", "STONE");
            // Material.valueOf needs the exact enum constant name and is case-sensitive, so
            // "stone" fails here and falls back to STONE with a warning.
            try {
                Material material = Material.valueOf(materialName);
                defenseBlockByLevel.put(i, material);
            } catch (IllegalArgumentException e) {
                getLogger().warning("Invalid material for level " + i + ": " + materialName);
                defenseBlockByLevel.put(i, Material.STONE); // Default fallback
            }
        }

        // Load bomb damage values (defaults used when unset)
        bombDamageByType.put("small", config.getInt("bombs.small.damage", 50));
        bombDamageByType.put("medium", config.getInt("bombs.medium.damage", 150));
        bombDamageByType.put("large", config.getInt("bombs.large.damage", 300));
    }

    /**
     * Loads the gangs and the placed defense blocks that saveData() wrote to data.yml, if there is one.
     */
    private void loadData() {
        // A missing data.yml loads as an empty configuration, so on first run both sections below
        // are null and nothing is restored.
        YamlConfiguration data = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "data.yml"));

        ConfigurationSection gangSection = data.getConfigurationSection("gangs");
        if (gangSection != null) {
            for (String key : gangSection.getKeys(false)) {
                ConfigurationSection section = gangSection.getConfigurationSection(key);
                // The constructor already adds the owner to the member list, and addMember skips
                // duplicates, so the saved list, which includes the owner, does not store the
                // owner twice.
                Gang gang = new Gang(section.getString("name"), UUID.fromString(section.getString("owner")));
                for (String member : section.getStringList("members")) {
                    gang.addMember(UUID.fromString(member));
                }
                // Gangs are re-keyed by lower-cased name, the same key handleGangCreate uses, so
                // name lookups and clash checks match before and after a restart.
                gangs.put(gang.getName().toLowerCase(), gang);
            }
        }

        ConfigurationSection blockSection = data.getConfigurationSection("blocks");
        if (blockSection != null) {
            for (String key : blockSection.getKeys(false)) {
                ConfigurationSection section = blockSection.getConfigurationSection(key);
                // The Block is rebuilt from the saved world name and coordinates that saveData
                // wrote.
                Block block = Bukkit.getWorld(section.getString("world"))
                    .getBlockAt(section.getInt("x"), section.getInt("y"), section.getInt("z"));
                UUID owner = UUID.fromString(section.getString("owner"));
                // A "gang" entry exists only for gang-protected doors, so its presence decides the
                // subtype; for those, the saved level is ignored because the constructor fixes it
                // at 1.
                String gangName = section.getString("gang");

                DefenseBlock defenseBlock = gangName != null
                    ? new GangProtectedBlock(block, gangName, owner, section.getInt("max_health"))
                    : new DefenseBlock(block, section.getInt("level"), section.getInt("max_health"), owner);
                // The constructors start at full health, so damaged health has to be restored
                // after construction; doing it first would be overwritten.
                defenseBlock.setCurrentHealth(section.getInt("health"));
                defenseBlocks.put(block, defenseBlock);
            }
        }
    }

    /**
     * Saves the gangs and the placed defense blocks (with gang-protected doors) to data.yml.
     * Gang invites and upgrade cooldowns are not saved.
     */
    private void saveData() {
        // A fresh configuration is built each time, so data.yml is fully replaced and holds no
        // gangs or blocks that have since been removed.
        YamlConfiguration data = new YamlConfiguration();

        int i = 0;
        for (Gang gang : gangs.values()) {
            // Entries are numbered 0, 1, 2… in map iteration order; loadData ignores these keys
            // and reads only the fields beneath them.
            String path = "gangs." + i++ + ".";
            data.set(path + "name", gang.getName());
            data.set(path + "owner", gang.getOwner().toString());
            List<String> members = new ArrayList<>();
            for (UUID memberUUID : gang.getMembers()) {
                members.add(memberUUID.toString());
            }
            data.set(path + "members", members);
        }

        // The counter restarts for the blocks section, which has its own numbering.
        i = 0;
        for (DefenseBlock defenseBlock : defenseBlocks.values()) {
            String path = "blocks." + i++ + ".";
            Block block = defenseBlock.getBlock();
            data.set(path + "world", block.getWorld().getName());
            data.set(path + "x", block.getX());
            data.set(path + "y", block.getY());
            data.set(path + "z", block.getZ());
            data.set(path + "level", defenseBlock.getLevel());
            data.set(path + "max_health", defenseBlock.getMaxHealth());
            data.set(path + "health", defenseBlock.getCurrentHealth());
            data.set(path + "owner", defenseBlock.getOwner().toString());
            // The gang name is written only for gang doors; loadData uses its presence to rebuild
            // the right subtype.
            if (defenseBlock instanceof GangProtectedBlock) {
                data.set(path + "gang", ((GangProtectedBlock) defenseBlock).getGangName());
            }
        }

        // A failed write is logged and not thrown, so shutdown continues, but that session's
        // changes are lost.
        try {
            data.save(new File(getDataFolder(), "data.yml"));
        } catch (IOException e) {
            getLogger().severe("Could not save data: " + e.getMessage());
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every command here acts on the sender's inventory, gang or UUID, so non-player senders
        // are turned away before any branch runs.
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cThis command can only be used by players.");
            return true;
        }

        Player player = (Player) sender;

        // Branches compare the registered command name, so any alias declared for a command
        // reaches the same branch.
        if (command.getName().equalsIgnoreCase("givedefense")) {
            if (args.length < 1) {
                player.sendMessage("§cUsage: /givedefense <level>");
                return true;
            }

            try {
                // The 1 to 10 range matches the levels loadConfig fills, so createDefenseItem
                // always finds health and cost entries.
                int level = Integer.parseInt(args[0]);
                if (level < 1 || level > 10) {
                    player.sendMessage("§cLevel must be between 1 and 10.");
                    return true;
                }

                ItemStack defenseItem = createDefenseItem(level);
                player.getInventory().addItem(defenseItem);
                player.sendMessage("§aYou have been given a Level " + level + " Defense Block.");
                return true;
            } catch (NumberFormatException e) {
                player.sendMessage("§cInvalid level. Please use a number between 1 and 10.");
                return true;
            }
        }

        if (command.getName().equalsIgnoreCase("givebomb")) {
            if (args.length < 1) {
                player.sendMessage("§cUsage: /givebomb <small|medium|large>");
                return true;
            }

            // The type is lower-cased before the check, so "LARGE" is accepted and stored as
            // "large", which matches the keys in bombDamageByType.
            String type = args[0].toLowerCase();
            if (!type.equals("small") && !type.equals("medium") && !type.equals("large")) {
                player.sendMessage("§cInvalid bomb type. Use: small, medium, or large.");
                return true;
            }

            ItemStack bombItem = createBombItem(type);
            player.getInventory().addItem(bombItem);
            // The first letter is capitalised for the message, so "medium" is shown as "Medium".
            player.sendMessage("§aYou have been given a " + type.substring(0, 1).toUpperCase() + type.substring(1) + " Bomb.");
            return true;
        }

        // With no subcommand, the command prints a help panel and stops.
        if (command.getName().equalsIgnoreCase("gang")) {
            if (args.length < 1) {
                player.sendMessage("\u00a78\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550 \u00a76\u00a7lGANG COMMANDS \u00a78\u00a7l\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
                player.sendMessage("\u00a78\u00a7l\u2551 \u00a7e/gang create <name> \u00a77- Create a new gang     \u00a78\u00a7l\u2551");
                player.sendMessage("\u00a78\u00a7l\u2551 \u00a7b/gang invite <player> \u00a77- Invite a player     \u00a78\u00a7l\u2551");
                player.sendMessage("\u00a78\u00a7l\u2551 \u00a7a/gang accept \u00a77- Accept a gang invitation     \u00a78\u00a7l\u2551");
                player.sendMessage("\u00a78\u00a7l\u2551 \u00a7c/gang leave \u00a77- Leave your current gang       \u00a78\u00a7l\u2551");
                player.sendMessage("\u00a78\u00a7l\u2551 \u00a7d/gang kick <player> \u00a77- Kick a player         \u00a78\u00a7l\u2551");
                player.sendMessage("\u00a78\u00a7l\u2551 \u00a79/gang list \u00a77- List all gangs                 \u00a78\u00a7l\u2551");
                player.sendMessage("\u00a78\u00a7l\u2551 \u00a76/gang info \u00a77- View your gang's info          \u00a78\u00a7l\u2551");
                player.sendMessage("\u00a78\u00a7l\u2551 \u00a74/gang disband \u00a77- Disband your gang           \u00a78\u00a7l\u2551");
                player.sendMessage("\u00a78\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");
                return true;
            }

            // Only the subcommand is lower-cased; the name argument keeps its case, so a gang's
            // display name is shown exactly as typed.
            String subCommand = args[0].toLowerCase();

            if (subCommand.equals("create")) {
                if (args.length < 2) {
                    player.sendMessage("§cUsage: /gang create <name>");
                    return true;
                }

                String gangName = args[1];
                return handleGangCreate(player, gangName);
            }

            if (subCommand.equals("invite")) {
                if (args.length < 2) {
                    player.sendMessage("§cUsage: /gang invite <player>");
                    return true;
                }

                String targetName = args[1];
                return handleGangInvite(player, targetName);
            }

            if (subCommand.equals("accept")) {
                return handleGangAccept(player);
            }

            if (subCommand.equals("leave")) {
                return handleGangLeave(player);
            }

            if (subCommand.equals("kick")) {
                if (args.length < 2) {
                    player.sendMessage("§cUsage: /gang kick <player>");
                    return true;
                }

                String targetName = args[1];
                return handleGangKick(player, targetName);
            }

            if (subCommand.equals("list")) {
                return handleGangList(player);
            }

            if (subCommand.equals("info")) {
                return handleGangInfo(player);
            }

            if (subCommand.equals("disband")) {
                return handleGangDisband(player);
            }

            player.sendMessage("§cUnknown gang command. Use: create, invite, accept, leave, kick, list, info, disband");
            return true;
        }

        // The arguments are joined with single spaces and trimmed, so ["hi", "all"] becomes "hi
        // all " and then "hi all"; runs of spaces in the typed text are collapsed.
        if (command.getName().equalsIgnoreCase("gangchat") || command.getName().equalsIgnoreCase("gc")) {
            if (args.length < 1) {
                player.sendMessage("§cUsage: /gc <message>");
                return true;
            }

            StringBuilder message = new StringBuilder();
            for (String arg : args) {
                message.append(arg).append(" ");
            }

            return handleGangChat(player, message.toString().trim());
        }

        // Returning false makes Bukkit show the command's usage text from plugin.yml.
        return false;
    }

    /**
     * Creates a defense block item of the specified level.
     * @param level The level of the defense block (1-10).
     * @return The created ItemStack.
     */
    private ItemStack createDefenseItem(int level) {
        // The fallback only matters for a level outside 1 to 10, because loadConfig fills every
        // level in that range.
        Material material = defenseBlockByLevel.get(level);
        if (material == null) {
            material = Material.STONE; // Fallback
        }

        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName("§6Level " + level + " Defense Block");

        List<String> lore = new ArrayList<>();
        // The health shown is the configured value at the time the item is made; the cost line is
        // the price of upgrading from this level, and level 10 items have no cost line.
        lore.add("§7Health: §a" + defenseHealthByLevel.get(level));
        lore.add("§7Level: §b" + level);
        if (level < 10) {
            lore.add("§7Shift-click to upgrade (Cost: §e" + upgradeVaultCostByLevel.get(level) + "§7)");
        }
        // This lore marker is what isDefenseItem checks, while placement relies on the data tags
        // below.
        lore.add("§8DefenceZ-Defense");
        meta.setLore(lore);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        // The "defense" tag marks the item as a defense block. The level and starting health are
        // stored on the item because onBlockPlace reads them from there and not from config.
        container.set(defenseKey, PersistentDataType.STRING, "defense");
        container.set(defenseLevelKey, PersistentDataType.INTEGER, level);
        container.set(defenseHealthKey, PersistentDataType.INTEGER, defenseHealthByLevel.get(level));

        item.setItemMeta(meta);
        return item;
    }

    /**
     * Creates a bomb item of the specified type.
     * @param type The type of bomb (small, medium, large).
     * @return The created ItemStack.
     */
    private ItemStack createBombItem(String type) {
        // Every bomb is TNT, so only the display name and the stored type tell bombs apart. The
        // default branch is not reached from onCommand, which validates the type first.
        Material material;
        String displayName;

        switch (type) {
            case "small":
                material = Material.TNT;
                displayName = "§cSmall Bomb";
                break;
            case "medium":
                material = Material.TNT;
                displayName = "§6Medium Bomb";
                break;
            case "large":
                material = Material.TNT;
                displayName = "§4Large Bomb";
                break;
            default:
                material = Material.TNT;
                displayName = "§cSmall Bomb";
        }

        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(displayName);

        List<String> lore = new ArrayList<>();
        // The damage in the lore is a snapshot taken when the item is made; the damage actually
        // dealt is looked up again by type when the bomb is used.
        lore.add("§7Damage: §c" + bombDamageByType.get(type));
        lore.add("§7Right-click on a defense block to damage it.");
        lore.add("§8DefenceZ-Bomb");
        meta.setLore(lore);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        // The stored type string is the only bomb data on the item; onPlayerInteract reads it back
        // to look up the damage.
        container.set(bombTypeKey, PersistentDataType.STRING, type);

        item.setItemMeta(meta);
        return item;
    }

    /**
     * Event handler for block placement.
     */
    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        // A normal block placement passes through untouched unless the item carries this plugin's
        // tags or is an iron door or trapdoor.
        ItemStack item = event.getItemInHand();
        ItemMeta meta = item.getItemMeta();

        // Items with no metadata cannot carry the tags, so they are ignored.
        if (meta == null) return;

        PersistentDataContainer container = meta.getPersistentDataContainer();

        // Prevent placing bombs
        if (container.has(bombTypeKey, PersistentDataType.STRING)) {
            // Bombs are TNT items, so cancelling keeps them from being placed as ordinary TNT
            // blocks and saves them for right-click use.
            event.setCancelled(true);
            return;
        }

        // Handle defense block placement
        if (container.has(defenseKey, PersistentDataType.STRING)) {
            // These values are unboxed directly; items made by createDefenseItem always carry both
            // tags alongside the defense tag.
            int level = container.get(defenseLevelKey, PersistentDataType.INTEGER);
            int health = container.get(defenseHealthKey, PersistentDataType.INTEGER);

            // Register the defense block
            DefenseBlock defenseBlock = new DefenseBlock(event.getBlock(), level, health, event.getPlayer().getUniqueId());
            // Placing at a location replaces any earlier entry for the same Block.
            defenseBlocks.put(event.getBlock(), defenseBlock);

            event.getPlayer().sendMessage("§aDefense block placed! (Level: " + level + ", Health: " + health + ")");
        }

        // Handle gang-protected door placement
        if (item.getType() == Material.IRON_DOOR || item.getType() == Material.IRON_TRAPDOOR) {
            UUID playerUUID = event.getPlayer().getUniqueId();
            Gang playerGang = getPlayerGang(playerUUID);

            if (playerGang != null) {
                // Mark this door as gang-protected
                GangProtectedBlock gangProtectedBlock = new GangProtectedBlock(
                    event.getBlock(),
                    playerGang.getName(),
                    event.getPlayer().getUniqueId(),
                    getConfig().getInt("gangDoor.health", 500)
                );

                // Gang doors get their health from gangDoor.health (500 by default) and are fixed
                // at level 1, so bombs can damage them like any defense block.
                defenseBlocks.put(event.getBlock(), gangProtectedBlock);
                event.getPlayer().sendMessage("§aGang-protected " +
                    item.getType().toString().toLowerCase().replace("_", " ") + " placed!");
            }
        }
    }

    /**
     * Event handler for block breaking.
     * A broken defense block or gang door is no longer registered.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        // Any break by anyone unregisters the block; if the block was not tracked, the removal
        // does nothing.
        defenseBlocks.remove(event.getBlock());
    }

    /**
     * Event handler for player interaction with blocks.
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Only right-clicks on a block matter; air clicks and left-clicks pass through unchanged.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }

        Block block = event.getClickedBlock();
        if (block == null) {
            return;
        }

        // Handle bomb damage to defense blocks
        if (defenseBlocks.containsKey(block)) {
            // Bombs only work on tracked blocks; right-clicking anything else with a bomb falls
            // through to the checks below.
            ItemStack itemInHand = event.getItem();

            if (itemInHand != null && itemInHand.hasItemMeta()) {
                ItemMeta meta = itemInHand.getItemMeta();
                PersistentDataContainer container = meta.getPersistentDataContainer();

                if (container.has(bombTypeKey, PersistentDataType.STRING)) {
                    String bombType = container.get(bombTypeKey, PersistentDataType.STRING);
                    int damage = bombDamageByType.get(bombType);

                    DefenseBlock defenseBlock = defenseBlocks.get(block);
                    // damage() subtracts without a floor. For example, a level 2 block at 200
                    // health hit by a medium bomb (150) is left at 50; a second medium bomb takes
                    // it to -100, which counts as destroyed.
                    int remainingHealth = defenseBlock.damage(damage);

                    if (remainingHealth <= 0) {
                        // Destroy the block
                        block.setType(Material.AIR);
                        defenseBlocks.remove(block);
                        event.getPlayer().sendMessage("§cDefense block destroyed!");
                    } else {
                        event.getPlayer().sendMessage("§eDefense block damaged! Remaining health: " + remainingHealth);
                    }

                    // Consume the bomb
                    if (itemInHand.getAmount() > 1) {
                        itemInHand.setAmount(itemInHand.getAmount() - 1);
                    } else {
                        event.getPlayer().getInventory().setItem(event.getHand(), null);
                    }

                    // Cancelling and returning keeps the same click from also toggling a gang door
                    // or upgrading the block.
                    event.setCancelled(true);
                    return;
                }
            }
        }

        // Handle gang-protected door interaction
        if (block.getType() == Material.IRON_DOOR || block.getType() == Material.IRON_TRAPDOOR) {
            DefenseBlock defenseBlock = defenseBlocks.get(block);

            // Only registered gang doors take this path, and the gang name must match exactly,
            // case included. For anyone else the event is left alone.
            if (defenseBlock instanceof GangProtectedBlock) {
                GangProtectedBlock gangBlock = (GangProtectedBlock) defenseBlock;
                UUID playerUUID = event.getPlayer().getUniqueId();
                Gang playerGang = getPlayerGang(playerUUID);

                if (playerGang != null && playerGang.getName().equals(gangBlock.getGangName())) {
                    // Allow the player to open/close the door
                    event.setCancelled(true);
                    if (block.getType() == Material.IRON_DOOR) {
                        toggleIronDoor(block);
                    } else if (block.getType() == Material.IRON_TRAPDOOR) {
                        toggleIronTrapdoor(block);
                    }
                }
            }
        }

        // Handle defense block upgrade
        if (event.getPlayer().isSneaking() && defenseBlocks.containsKey(block)) {
            Player player = event.getPlayer();
            UUID playerUUID = player.getUniqueId();
            long currentTime = System.currentTimeMillis();

            // Check cooldown
            if (upgradeTimers.containsKey(playerUUID)) {
                long lastUpgradeTime = upgradeTimers.get(playerUUID);
                // The cooldown is per player: after an upgrade at 10000 ms, an attempt at 11500 ms
                // gives 1500 < 2000 and is refused.
                if (currentTime - lastUpgradeTime < UPGRADE_COOLDOWN) {
                    player.sendMessage("§cPlease wait before upgrading again!");
                    event.setCancelled(true);
                    return;
                }
            }

            DefenseBlock defenseBlock = defenseBlocks.get(block);

            // This return does not cancel the event, so the click goes on to normal interaction.
            if (defenseBlock instanceof GangProtectedBlock) {
                // Gang blocks cannot be upgraded directly
                return;
            }

            int currentLevel = defenseBlock.getLevel();
            if (currentLevel < 10) {
                // The cost comes from the current level's entry, not the next one's.
                double upgradeCost = upgradeVaultCostByLevel.get(currentLevel);
                if (economy.has(player, upgradeCost)) {
                    // Set the upgrade timer
                    upgradeTimers.put(playerUUID, currentTime);

                    // Deduct the cost
                    economy.withdrawPlayer(player, upgradeCost);

                    // Upgrade the block
                    int newLevel = currentLevel + 1;
                    // newLevel is at most 10 here, so both maps have an entry for it.
                    Material newMaterial = defenseBlockByLevel.get(newLevel);
                    int newHealth = defenseHealthByLevel.get(newLevel);

                    // Update the block type and level
                    block.setType(newMaterial);
                    defenseBlock.setLevel(newLevel);
                    defenseBlock.setMaxHealth(newHealth);
                    // An upgrade resets health to the new level's full value, so it also repairs
                    // any earlier bomb damage.
                    defenseBlock.setCurrentHealth(newHealth); // Heal to full health on upgrade

                    player.sendMessage("§aDefense block upgraded to level " + newLevel + "!");
                    event.setCancelled(true);
                } else {
                    player.sendMessage("§cYou don't have enough money to upgrade this defense block! You need: " + upgradeCost);
                    event.setCancelled(true);
                }
            } else {
                player.sendMessage("§cThis defense block is already at maximum level!");
                event.setCancelled(true);
            }
        }
    }

    /**
     * Event handler for anvil preparation.
     * Prevents using defense blocks or bombs in an anvil.
     */
    @EventHandler
    public void onPrepareAnvil(PrepareAnvilEvent event) {
        // Slots 0 and 1 are the two anvil inputs; if either holds a tagged item, the result slot
        // is cleared.
        ItemStack firstItem = event.getInventory().getItem(0);
        ItemStack secondItem = event.getInventory().getItem(1);

        // Check if any of the items are defense blocks or bombs
        if (firstItem != null && isDefenseItem(firstItem)) {
            event.setResult(null);
        }

        if (secondItem != null && isDefenseItem(secondItem)) {
            event.setResult(null);
        }
    }

    /**
     * Checks if an item is a defense block or bomb.
     * @param item The ItemStack to check.
     * @return true if the item is a defense block or bomb, false otherwise.
     */
    private boolean isDefenseItem(ItemStack item) {
        // This check goes by lore text, not data tags, so any item whose lore contains either
        // marker string counts as a plugin item.
        if (item.hasItemMeta()) {
            ItemMeta meta = item.getItemMeta();
            List<String> lore = meta.getLore();

            if (lore != null) {
                for (String line : lore) {
                    if (line.contains("DefenceZ-Defense") || line.contains("DefenceZ-Bomb")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Toggles the state of an iron door.
     * @param block The iron door block.
     */
    private void toggleIronDoor(Block block) {
        // The block data is read, its open flag is flipped and it is written back. Changing the
        // data object alone would not update the block in the world.
        BlockData blockData = block.getBlockData();
        if (blockData instanceof Door) {
            Door door = (Door) blockData;
            door.setOpen(!door.isOpen());
            block.setBlockData(door);
            block.getWorld().playSound(block.getLocation(), Sound.BLOCK_IRON_DOOR_OPEN, 1.0f, 1.0f);
        }
    }

    /**
     * Toggles the state of an iron trapdoor.
     * @param block The iron trapdoor block.
     */
    private void toggleIronTrapdoor(Block block) {
        // Same pattern as toggleIronDoor, using the trapdoor data type and sound.
        BlockData blockData = block.getBlockData();
        if (blockData instanceof TrapDoor) {
            TrapDoor trapdoor = (TrapDoor) blockData;
            trapdoor.setOpen(!trapdoor.isOpen());
            block.setBlockData(trapdoor);
            block.getWorld().playSound(block.getLocation(), Sound.BLOCK_IRON_TRAPDOOR_OPEN, 1.0f, 1.0f);
        }
    }

    // Map to track gang invites (player UUID -> gang name)
    private Map<UUID, String> gangInvites = new HashMap<>();

    /**
     * Handles the creation of a new gang.
     */
    private boolean handleGangCreate(Player player, String gangName) {
        // Members, owners included, cannot start a second gang. Names clash regardless of case, so
        // "Reds" blocks "reds", but the stored display name keeps the typed case.
        if (getPlayerGang(player.getUniqueId()) != null) {
            player.sendMessage("§cYou are already in a gang!");
            return true;
        }

        if (gangs.containsKey(gangName.toLowerCase())) {
            player.sendMessage("§cA gang with that name already exists!");
            return true;
        }

        Gang gang = new Gang(gangName, player.getUniqueId());
        gangs.put(gangName.toLowerCase(), gang);

        player.sendMessage("§aYou have created the gang: " + gangName);
        return true;
    }

    /**
     * Handles inviting a player to a gang.
     */
    private boolean handleGangInvite(Player player, String targetName) {
        // Only the owner can invite, and getPlayer finds only online players, so offline players
        // cannot be invited.
        Gang playerGang = getPlayerGang(player.getUniqueId());
        if (playerGang == null) {
            player.sendMessage("§cYou are not in a gang!");
            return true;
        }

        if (!playerGang.getOwner().equals(player.getUniqueId())) {
            player.sendMessage("§cOnly the gang owner can invite new members!");
            return true;
        }

        Player target = Bukkit.getPlayer(targetName);
        if (target == null) {
            player.sendMessage("§cPlayer not found!");
            return true;
        }

        // Each player holds at most one pending invite, keyed by their UUID and holding the
        // lower-cased gang name, so a newer invite replaces an older one.
        if (getPlayerGang(target.getUniqueId()) != null) {
            player.sendMessage("§cThat player is already in a gang!");
            return true;
        }

        // Store the invite
        gangInvites.put(target.getUniqueId(), playerGang.getName().toLowerCase());

        player.sendMessage("§aYou have invited " + target.getName() + " to join your gang!");
        target.sendMessage("§aYou have been invited to join the gang: " + playerGang.getName());
        target.sendMessage("§aType /gang accept to join!");
        return true;
    }

    /**
     * Handles accepting a gang invitation.
     */
    private boolean handleGangAccept(Player player) {
        // The stored lower-cased name is used directly as the gangs map key.
        String gangName = gangInvites.get(player.getUniqueId());
        if (gangName == null) {
            player.sendMessage("§cYou don't have any gang invites!");
            return true;
        }

        Gang gang = gangs.get(gangName);
        // If the gang was disbanded after the invite, the stale invite is dropped so it is not
        // found again.
        if (gang == null) {
            player.sendMessage("§cThe gang no longer exists!");
            gangInvites.remove(player.getUniqueId());
            return true;
        }

        // addMember ignores a UUID that is already present, so accepting twice cannot add a
        // duplicate entry.
        gang.addMember(player.getUniqueId());
        gangInvites.remove(player.getUniqueId());

        player.sendMessage("§aYou have joined the gang: " + gang.getName());

        // Notify other gang members
        for (UUID memberUUID : gang.getMembers()) {
            Player member = Bukkit.getPlayer(memberUUID);
            if (member != null && !member.equals(player)) {
                member.sendMessage("§a" + player.getName() + " has joined your gang!");
            }
        }
        return true;
    }

    /**
     * Handles a player leaving their gang.
     */
    private boolean handleGangLeave(Player player) {
        // Owners are blocked from leaving, so a gang always keeps its owner in the member list.
        Gang playerGang = getPlayerGang(player.getUniqueId());
        if (playerGang == null) {
            player.sendMessage("§cYou are not in a gang!");
            return true;
        }

        // If player is the owner, they can't leave - they must disband
        if (playerGang.getOwner().equals(player.getUniqueId())) {
            player.sendMessage("§cYou are the gang owner! You must disband the gang or transfer ownership first!");
            return true;
        }

        playerGang.removeMember(player.getUniqueId());
        player.sendMessage("§aYou have left the gang: " + playerGang.getName());

        // Notify other gang members
        for (UUID memberUUID : playerGang.getMembers()) {
            Player member = Bukkit.getPlayer(memberUUID);
            if (member != null) {
                member.sendMessage("§c" + player.getName() + " has left your gang!");
            }
        }
        return true;
    }

    /**
     * Handles kicking a player from a gang.
     */
    private boolean handleGangKick(Player player, String targetName) {
        Gang playerGang = getPlayerGang(player.getUniqueId());
        if (playerGang == null) {
            player.sendMessage("§cYou are not in a gang!");
            return true;
        }

        if (!playerGang.getOwner().equals(player.getUniqueId())) {
            player.sendMessage("§cOnly the gang owner can kick members!");
            return true;
        }

        // An online player is matched only if they are in this gang; otherwise the members' last
        // known names are searched without regard to case, which also finds offline members.
        Player targetPlayer = Bukkit.getPlayer(targetName);
        UUID targetUUID = null;

        if (targetPlayer != null && playerGang.getMembers().contains(targetPlayer.getUniqueId())) {
            targetUUID = targetPlayer.getUniqueId();
        } else {
            // Try to find offline player by name
            for (UUID memberUUID : playerGang.getMembers()) {
                String memberName = Bukkit.getOfflinePlayer(memberUUID).getName();
                if (memberName != null && memberName.equalsIgnoreCase(targetName)) {
                    targetUUID = memberUUID;
                    break;
                }
            }
        }

        if (targetUUID == null) {
            player.sendMessage("§cPlayer not found in your gang!");
            return true;
        }

        // The owner is a member too, so the name search can find them; this guard stops the owner
        // from removing themselves.
        if (targetUUID.equals(player.getUniqueId())) {
            player.sendMessage("§cYou cannot kick yourself! Use /gang disband instead.");
            return true;
        }

        playerGang.removeMember(targetUUID);
        player.sendMessage("§aYou have kicked " + targetName + " from your gang!");

        // Notify the kicked player if they're online
        if (targetPlayer != null) {
            targetPlayer.sendMessage("§cYou have been kicked from the gang: " + playerGang.getName());
        }

        // Notify other gang members
        for (UUID memberUUID : playerGang.getMembers()) {
            Player member = Bukkit.getPlayer(memberUUID);
            if (member != null && !member.equals(player)) {
                member.sendMessage("§c" + targetName + " has been kicked from your gang!");
            }
        }
        return true;
    }

    /**
     * Handles listing all gangs.
     */
    private boolean handleGangList(Player player) {
        // Every gang is listed in map iteration order, so the order is not fixed.
        if (gangs.isEmpty()) {
            player.sendMessage("§c§lThere are no gangs yet!");
            return true;
        }

        player.sendMessage("\u00a78\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550 \u00a76\u00a7lGANGS \u00a78\u00a7l\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");

        int i = 0;
        for (Gang gang : gangs.values()) {
            String ownerName = Bukkit.getOfflinePlayer(gang.getOwner()).getName();
            // Rows alternate between two colour codes on even and odd positions.
            String color = i % 2 == 0 ? "§a" : "§b"; // Alternate colors
            player.sendMessage("§8§l║ " + color + gang.getName() + " §7- §fOwner: §e" +
                ownerName + " §7- §fMembers: §e" + gang.getMembers().size());
            i++;
        }

        player.sendMessage("\u00a78\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");
        return true;
    }

    /**
     * Handles viewing gang info.
     */
    private boolean handleGangInfo(Player player) {
        // The info panel is for the caller's own gang only; there is no lookup by name.
        Gang playerGang = getPlayerGang(player.getUniqueId());
        if (playerGang == null) {
            player.sendMessage("§c§lYou are not in a gang!");
            return true;
        }

        player.sendMessage("\u00a78\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550 \u00a76\u00a7lGANG INFO \u00a78\u00a7l\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
        player.sendMessage("§8§l║ §e§lName: §f" + playerGang.getName());
        String ownerName = Bukkit.getOfflinePlayer(playerGang.getOwner()).getName();
        player.sendMessage("§8§l║ §c§lOwner: §f" + ownerName);
        player.sendMessage("§8§l║ §a§lMembers: §f" + playerGang.getMembers().size());

        int i = 0;
        // The member count above includes the owner, who also appears in this list with an owner
        // tag.
        for (UUID memberUUID : playerGang.getMembers()) {
            String memberName = Bukkit.getOfflinePlayer(memberUUID).getName();
            String prefix = i % 2 == 0 ? "§b➤ " : "§d➤ "; // Alternate colors

            if (memberUUID.equals(playerGang.getOwner())) {
                player.sendMessage("§8§l║ " + prefix + memberName + " §4§l(Owner)");
            } else {
                player.sendMessage("§8§l║ " + prefix + memberName);
            }
            i++;
        }

        player.sendMessage("\u00a78\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");
        return true;
    }

    /**
     * Handles disbanding a gang.
     */
    private boolean handleGangDisband(Player player) {
        // Only the owner can disband. Removing the map entry is enough to free every member,
        // because getPlayerGang looks only through the gangs map.
        Gang playerGang = getPlayerGang(player.getUniqueId());
        if (playerGang == null) {
            player.sendMessage("§cYou are not in a gang!");
            return true;
        }

        if (!playerGang.getOwner().equals(player.getUniqueId())) {
            player.sendMessage("§cOnly the gang owner can disband the gang!");
            return true;
        }

        String gangName = playerGang.getName();
        gangs.remove(gangName.toLowerCase());

        player.sendMessage("§aYou have disbanded your gang: " + gangName);

        // Notify all members
        for (UUID memberUUID : playerGang.getMembers()) {
            if (!memberUUID.equals(player.getUniqueId())) {
                Player member = Bukkit.getPlayer(memberUUID);
                if (member != null) {
                    member.sendMessage("§cYour gang has been disbanded by the owner!");
                }
            }
        }
        return true;
    }

    /**
     * Handles gang chat.
     */
    private boolean handleGangChat(Player player, String message) {
        // The message goes to every online member, sender included, so the sender sees their own
        // line.
        Gang playerGang = getPlayerGang(player.getUniqueId());
        if (playerGang == null) {
            player.sendMessage("§cYou are not in a gang!");
            return true;
        }

        String formattedMessage = "§8[§aGang§8] §f" + player.getName() + "§8: §f" + message;

        // Send message to all gang members
        for (UUID memberUUID : playerGang.getMembers()) {
            Player member = Bukkit.getPlayer(memberUUID);
            if (member != null) {
                member.sendMessage(formattedMessage);
            }
        }
        return true;
    }

    /**
     * Gets the gang a player belongs to.
     * @param playerUUID The player's UUID.
     * @return The player's gang, or null if they're not in a gang.
     */
    private Gang getPlayerGang(UUID playerUUID) {
        // Membership is found by a linear scan over all gangs, returning the first gang in
        // iteration order whose member list contains the UUID.
        for (Gang gang : gangs.values()) {
            if (gang.getMembers().contains(playerUUID)) {
                return gang;
            }
        }
        return null;
    }

    /**
     * Represents a defense block in the game.
     */
    public class DefenseBlock {
        /**
         * The Block is the identity used as the key in defenseBlocks. Level and health change on
         * upgrade and damage, and the owner is kept for saving.
         */
        private Block block;
        private int level;
        private int maxHealth;
        private int currentHealth;
        private UUID owner;

        /**
         * A new block starts at full health; loadData overrides this afterwards to restore saved
         * damage.
         */
        public DefenseBlock(Block block, int level, int maxHealth, UUID owner) {
            this.block = block;
            this.level = level;
            this.maxHealth = maxHealth;
            this.currentHealth = maxHealth;
            this.owner = owner;
        }

        public Block getBlock() {
            return block;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getMaxHealth() {
            return maxHealth;
        }

        public void setMaxHealth(int maxHealth) {
            this.maxHealth = maxHealth;
        }

        public int getCurrentHealth() {
            return currentHealth;
        }

        public void setCurrentHealth(int currentHealth) {
            this.currentHealth = currentHealth;
        }

        public UUID getOwner() {
            return owner;
        }

        /**
         * Damages the defense block.
         * @param damage The amount of damage to apply.
         * @return The remaining health after damage is applied.
         */
        public int damage(int damage) {
            // Health is not clamped and can go below zero; callers treat any result of 0 or less
            // as destroyed.
            this.currentHealth -= damage;
            return currentHealth;
        }
    }

    /**
     * Represents a gang-protected block.
     */
    public class GangProtectedBlock extends DefenseBlock {
        private String gangName;

        public GangProtectedBlock(Block block, String gangName, UUID owner, int health) {
            // Gang doors are always level 1, and the health passed in becomes both their maximum
            // and starting health.
            super(block, 1, health, owner);
            this.gangName = gangName;
        }

        public String getGangName() {
            return gangName;
        }
    }

    /**
     * Represents a gang in the game.
     */
    public class Gang {
        /**
         * The name keeps its display case, while the gangs map is keyed by its lower-cased form.
         */
        private String name;
        private UUID owner;
        private List<UUID> members;

        public Gang(String name, UUID owner) {
            this.name = name;
            this.owner = owner;
            this.members = new ArrayList<>();
            // The owner is added as the first member, so membership checks, counts and chat all
            // include the owner.
            this.members.add(owner);
        }

        public String getName() {
            return name;
        }

        public UUID getOwner() {
            return owner;
        }

        public void setOwner(UUID owner) {
            this.owner = owner;
        }

        /**
         * The live list is returned, so callers that iterate it see changes made by addMember and
         * removeMember.
         */
        public List<UUID> getMembers() {
            return members;
        }

        public void addMember(UUID uuid) {
            // The contains check keeps each UUID in the list at most once.
            if (!members.contains(uuid)) {
                members.add(uuid);
            }
        }

        public void removeMember(UUID uuid) {
            // A UUID argument selects List.remove(Object), which removes the first matching entry;
            // nothing happens if it is absent.
            members.remove(uuid);
        }
    }
}
