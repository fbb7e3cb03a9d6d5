// Stand-in of a Minecraft (Bukkit) server, for running DefenceZ here; not part of the plugin. It loads the plugin
// jar as a server does, provides Vault's economy, and turns typed lines into what players do (see the README).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.stream.IntStream;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Openable;
import org.bukkit.block.data.type.Door;
import org.bukkit.block.data.type.TrapDoor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Runs one plugin jar as a small server driven by typed lines. The constructor reads world.txt,
 * loads the class named by plugin.yml's main, maps each command and alias to a PluginCommand, and
 * enables the plugin. type then turns each line into a console command, a player action or an
 * event passed through call. On stop it disables the plugin and writes the known players and every
 * non-AIR block back to world.txt.
 */
public class StandInServer implements Server, PluginManager, ServicesManager {
    private final PrintStream out;
    private final Map<String, Plugin> plugins = new HashMap<>();
    private final List<Plugin> enabled = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Map.Entry<Method, Listener>> handlers = new ArrayList<>();
    private final Map<String, Person> players = new HashMap<>();
    private final Bank bank = new Bank();
    private final Land world = new Land();
    private final JavaPlugin plugin;
    private final File worldFile;
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            out.println("[console] " + message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    /**
     * Loads the world that the last stop saved in folder, then the plugin from its jar or classes folder, gives it
     * the data folder folder/plugins/<name>, and enables it. With vault, a plugin named Vault and its economy are
     * there first.
     */
    public StandInServer(PrintStream out, File pluginFile, File folder, boolean vault) throws Exception {
        this.out = out;
        Bukkit.setServer(this);
        worldFile = new File(folder, "world.txt");
        for (String line : worldFile.exists() ? Files.readAllLines(worldFile.toPath()) : List.<String>of()) {
            String[] words = line.split(" ");
            if (words[0].equals("player")) {
                player(words[1]);
            } else {
                Spot block = (Spot) block(words, 1);
                block.type = Material.valueOf(words[4]);
                block.open = Boolean.parseBoolean(words[5]);
            }
        }
        URLClassLoader loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, getClass().getClassLoader());
        Map<?, ?> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        if (vault) {
            plugins.put("Vault", new JavaPlugin() { });
        }
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        String name = (String) description.get("name");
        plugin.init(this, name, new File(folder, "plugins/" + name));
        plugin.getLogger().setUseParentHandlers(false);
        plugin.getLogger().addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        plugins.put(name, plugin);
        ((Map<?, ?>) description.get("commands")).forEach((command, properties) -> {
            PluginCommand pluginCommand = new PluginCommand((String) command, plugin);
            commands.put((String) command, pluginCommand);
            Object aliases = properties instanceof Map ? ((Map<?, ?>) properties).get("aliases") : null;
            for (Object alias : aliases instanceof List ? (List<?>) aliases : aliases == null ? List.of() : List.of(aliases)) {
                commands.put((String) alias, pluginCommand);
            }
        });
        enabled.add(plugin);
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(out, new File(args[0]), new File("."), true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        do {
            line = in.readLine();
        } while (server.type(line == null ? "stop" : line));
    }

    /**
     * Carries out one typed line.
     * @return false once the line was stop.
     */
    public boolean type(String line) throws IOException {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "stop" -> {
                    disablePlugin(plugin);
                    List<String> lines = new ArrayList<>();
                    players.values().forEach(player -> lines.add("player " + player.name));
                    world.blocks.values().stream().filter(block -> block.type != Material.AIR).forEach(block -> lines.add(
                        "block " + block.x + " " + block.y + " " + block.z + " " + block.type + " " + block.open));
                    Files.write(worldFile.toPath(), lines);
                    return false;
                }
                case "give" -> player(words[1]).inventory.addItem(
                    new ItemStack(Material.valueOf(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1));
                case "money" -> {
                    UUID id = player(words[1]).getUniqueId();
                    if (words.length > 2) {
                        bank.balances.merge(id, Double.parseDouble(words[2]), Double::sum);
                    }
                    out.println("[money] " + words[1] + ": " + bank.balances.getOrDefault(id, 0.0));
                }
                case "block" -> {
                    Block block = block(words, 1);
                    BlockData data = block.getBlockData();
                    out.println("[block] " + block.getType() + (data instanceof Openable
                        ? ((Openable) data).isOpen() ? " open" : " closed" : ""));
                }
                default -> {
                    if (words[0].startsWith("/")) {
                        command(console, words, 0);
                    } else {
                        act(player(words[0]), words);
                    }
                }
            }
        } catch (RuntimeException e) {
            out.println("[error] " + e);
        }
        return true;
    }

    private void act(Person player, String[] words) {
        player.online = true;
        String action = words.length > 1 ? words[1] : "";
        Inventory inventory = player.inventory;
        if (action.startsWith("/")) {
            command(player, words, 1);
        } else if (action.equals("hold")) {
            inventory.held = Integer.parseInt(words[2]);
        } else if (action.equals("swap")) {
            ItemStack held = inventory.getItemInMainHand();
            inventory.setItemInMainHand(inventory.offHand);
            inventory.offHand = held;
        } else if (action.equals("sneak")) {
            player.sneaking = words[2].equals("on");
        } else if (action.equals("quit")) {
            player.online = false;
        } else if (action.equals("place")) {
            ItemStack item = inventory.getItemInMainHand();
            if (item == null) {
                throw new IllegalStateException("nothing in the main hand");
            }
            Block block = block(words, 2);
            BlockPlaceEvent event = new BlockPlaceEvent(block, item, player);
            call(event);
            if (!event.isCancelled()) {
                block.setType(item.getType());
                item.setAmount(item.getAmount() - 1);
                if (item.getAmount() <= 0) {
                    inventory.setItemInMainHand(null);
                }
            }
        } else if (action.equals("break")) {
            Block block = block(words, 2);
            // Unlike Bukkit, the block turns to AIR even when a handler cancels the break.
            call(new BlockBreakEvent(block));
            block.setType(Material.AIR);
        } else if (action.equals("click")) {
            for (EquipmentSlot hand : EquipmentSlot.values()) {
                PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, inventory.getItem(hand), block(words, 2), hand);
                call(event);
                if (event.isCancelled()) {
                    break;
                }
            }
        } else if (action.equals("anvil")) {
            Inventory anvil = new Inventory(3);
            anvil.setItem(0, inventory.getItem(Integer.parseInt(words[2])));
            anvil.setItem(1, words.length > 3 ? inventory.getItem(Integer.parseInt(words[3])) : null);
            PrepareAnvilEvent event = new PrepareAnvilEvent(anvil, anvil.getItem(0) == null ? null : anvil.getItem(0).clone());
            call(event);
            out.println("[anvil] result: " + (event.getResult() == null ? "none" : describe(event.getResult())));
        } else if (action.equals("inv")) {
            for (int slot = 0; slot < inventory.items.length; slot++) {
                if (inventory.items[slot] != null) {
                    out.println("[inv] " + slot + ": " + describe(inventory.items[slot]));
                }
            }
            if (inventory.offHand != null) {
                out.println("[inv] off hand: " + describe(inventory.offHand));
            }
        } else {
            out.println("[error] unknown line");
        }
    }

    private void command(CommandSender sender, String[] words, int at) {
        String label = words[at].substring(1);
        PluginCommand command = commands.get(label.toLowerCase());
        if (command == null || !enabled.contains(plugin)) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else {
            command.execute(sender, label, Arrays.copyOfRange(words, at + 1, words.length));
        }
    }

    private Block block(String[] words, int at) {
        return world.getBlockAt(Integer.parseInt(words[at]), Integer.parseInt(words[at + 1]), Integer.parseInt(words[at + 2]));
    }

    private static String describe(ItemStack item) {
        String text = item.getType() + " x" + item.getAmount();
        return item.hasItemMeta() ? text + " " + item.getItemMeta().getDisplayName() + " " + item.getItemMeta().getLore() : text;
    }

    /**
     * Unlike Bukkit, handlers run in registration order with no priority or ignoreCancelled
     * handling. An exception from a handler also stops the dispatch and reaches type as an error
     * line, where Bukkit would log it.
     */
    private void call(Object event) {
        for (Map.Entry<Method, Listener> handler : handlers) {
            if (handler.getKey().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.getKey().invoke(handler.getValue(), event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName() + ": " + e.getCause(), e);
                }
            }
        }
    }

    /** The player of that name, known from the first use on; the UUID is an offline-mode server's. */
    private Person player(String name) {
        return players.computeIfAbsent(name.toLowerCase(), key -> new Person(name));
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    @Override
    public Player getPlayer(String name) {
        // Unlike Bukkit, which also accepts a name prefix, only an exact, case-insensitive name
        // matches here.
        Person player = players.get(name.toLowerCase());
        return player != null && player.online ? player : null;
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.online && player.id.equals(id)).findFirst().orElse(null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Person player = players.values().stream().filter(known -> known.id.equals(id)).findFirst().orElse(null);
        return player != null ? player : new OfflinePlayer() {
            @Override
            public String getName() {
                return null;
            }

            @Override
            public UUID getUniqueId() {
                return id;
            }
        };
    }

    @Override
    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        // Unlike Bukkit, the plugin's listeners stay registered after it is disabled.
        if (enabled.remove(plugin)) {
            plugin.onDisable();
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // The plugin argument is ignored, so there is no enabled check as in Bukkit. Only public
        // handler methods are found, because getMethods is used; Bukkit also registers non-public
        // ones declared on the listener class.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(Map.entry(method, listener));
            }
        }
    }

    @Override
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        // There is no registration step as in Bukkit's services manager. The built-in bank is
        // returned for any service it implements, once a plugin named Vault is in the plugin map.
        return plugins.containsKey("Vault") && service.isInstance(bank) ? new RegisteredServiceProvider<>(service.cast(bank)) : null;
    }

    private final class Person implements Player {
        private final String name;
        private final UUID id;
        private final Inventory inventory = new Inventory(36);
        private boolean online;
        private boolean sneaking;

        Person(String name) {
            this.name = name;
            this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public UUID getUniqueId() {
            return id;
        }

        @Override
        public void sendMessage(String message) {
            out.println("[" + name + "] " + message);
        }

        @Override
        public PlayerInventory getInventory() {
            return inventory;
        }

        @Override
        public boolean isSneaking() {
            return sneaking;
        }
    }

    private static final class Inventory implements PlayerInventory, AnvilInventory {
        private final ItemStack[] items;
        private int held;
        private ItemStack offHand;

        Inventory(int size) {
            items = new ItemStack[size];
        }

        @Override
        public ItemStack getItem(int index) {
            return items[index];
        }

        @Override
        public void setItem(int index, ItemStack item) {
            items[index] = item;
        }

        /** Each item joins a similar stack, else the first empty slot; what finds no room is handed back. */
        @Override
        public HashMap<Integer, ItemStack> addItem(ItemStack... added) {
            HashMap<Integer, ItemStack> left = new HashMap<>();
            for (int i = 0; i < added.length; i++) {
                ItemStack item = added[i];
                int slot = IntStream.range(0, items.length).filter(s -> item.isSimilar(items[s])).findFirst()
                    .orElse(Arrays.asList(items).indexOf(null));
                if (slot < 0) {
                    left.put(i, item);
                } else if (items[slot] == null) {
                    items[slot] = item.clone();
                } else {
                    // Unlike Bukkit, a stack grows past its maximum stack size, so here an item
                    // never spills into another slot.
                    items[slot].setAmount(items[slot].getAmount() + item.getAmount());
                }
            }
            return left;
        }

        @Override
        public ItemStack getItemInMainHand() {
            return items[held];
        }

        @Override
        public void setItemInMainHand(ItemStack item) {
            items[held] = item;
        }

        @Override
        public ItemStack getItem(EquipmentSlot slot) {
            return slot == EquipmentSlot.HAND ? getItemInMainHand() : offHand;
        }

        @Override
        public void setItem(EquipmentSlot slot, ItemStack item) {
            if (slot == EquipmentSlot.HAND) {
                setItemInMainHand(item);
            } else {
                offHand = item;
            }
        }
    }

    /** Vault's economy as an economy plugin provides it: balances in memory, starting at 0. */
    private static final class Bank implements Economy {
        private final Map<UUID, Double> balances = new HashMap<>();

        @Override
        public boolean has(OfflinePlayer player, double amount) {
            return balances.getOrDefault(player.getUniqueId(), 0.0) >= amount;
        }

        @Override
        public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            if (!has(player, amount)) {
                return new EconomyResponse(0, balances.getOrDefault(player.getUniqueId(), 0.0),
                    EconomyResponse.ResponseType.FAILURE, "Insufficient funds");
            }
            double balance = balances.merge(player.getUniqueId(), -amount, Double::sum);
            return new EconomyResponse(amount, balance, EconomyResponse.ResponseType.SUCCESS, null);
        }
    }

    /** The one world, "world": a block is AIR until set, and one Block stands for each x, y, z. */
    private final class Land implements World {
        private final Map<List<Integer>, Spot> blocks = new HashMap<>();

        @Override
        public String getName() {
            return "world";
        }

        @Override
        public Block getBlockAt(int x, int y, int z) {
            return blocks.computeIfAbsent(List.of(x, y, z), key -> new Spot(x, y, z));
        }

        @Override
        public void playSound(Location location, Sound sound, float volume, float pitch) {
            // Prints the sound instead of playing it.
            out.println("[sound] " + sound + " at " + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ());
        }
    }

    private final class Spot implements Block {
        private final int x;
        private final int y;
        private final int z;
        private Material type = Material.AIR;
        private boolean open;

        Spot(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public Material getType() {
            return type;
        }

        @Override
        public void setType(Material type) {
            this.type = type;
            this.open = false;
        }

        /** A copy of the block's state: changes count once it is set back with setBlockData. */
        @Override
        public BlockData getBlockData() {
            if (type == Material.IRON_DOOR) {
                return new DoorData(open);
            }
            return type == Material.IRON_TRAPDOOR ? new TrapDoorData(open) : new BlockData() { };
        }

        @Override
        public void setBlockData(BlockData data) {
            open = data instanceof Openable && ((Openable) data).isOpen();
        }

        @Override
        public World getWorld() {
            return world;
        }

        @Override
        public Location getLocation() {
            return new Location(world, x, y, z);
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getY() {
            return y;
        }

        @Override
        public int getZ() {
            return z;
        }
    }

    private static class Hinge implements Openable {
        private boolean open;

        Hinge(boolean open) {
            this.open = open;
        }

        @Override
        public boolean isOpen() {
            return open;
        }

        @Override
        public void setOpen(boolean open) {
            this.open = open;
        }
    }

    private static final class DoorData extends Hinge implements Door {
        DoorData(boolean open) {
            super(open);
        }
    }

    private static final class TrapDoorData extends Hinge implements TrapDoor {
        TrapDoorData(boolean open) {
            super(open);
        }
    }
}
