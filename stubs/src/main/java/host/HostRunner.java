// Stand-in host: does Forge's and Minecraft's part in starting a mod, then plays it by typed commands.
package host;

import cy.jdkdigital.productivebees.ProductiveBees;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.library.runtime.JeiRuntime;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.FluidUtil;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.registries.RegisterEvent;

import com.mojang.authlib.GameProfile;

import javax.imageio.ImageIO;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * Starts a mod as Forge would (construct, register, configs, client setup, JEI plugins), then
 * makes one world with one player and runs player commands, one a line, printing what happened.
 * <pre>java host.HostRunner MOD_CLASS [--data DIR]... [--without-productivebees] [COMMAND_FILE]</pre>
 */
public final class HostRunner {
    private static Class<?> modClass;
    private static final List<String> loadLog = new ArrayList<>();

    private final List<Path> dataDirs;
    public final ServerLevel level;
    public final ClientLevel clientLevel;
    public final ServerPlayer player;
    public final JeiRuntime jei = new JeiRuntime();
    private final Map<BlockPos, CompoundTag> saved = new LinkedHashMap<>();

    // ------------------------------------------------------------------ loading

    /** Loads the mod once per JVM: FML context, construction, registration, configs, client setup. */
    public static synchronized List<String> loadMod(String modClassName, boolean withProductiveBees, Path workDir) throws Exception {
        if (modClass != null) return loadLog;
        Bootstrap.bootStrap();
        EventBus pbBus = new EventBus();
        if (withProductiveBees) {
            ModList.get().getMods().add("productivebees");
            ProductiveBees.register(pbBus);
        }
        ModList.get().getMods().add("jei");
        Class<?> cls = Class.forName(modClassName);
        String modId = cls.getAnnotation(Mod.class).value();
        ModList.get().getMods().add(modId);
        EventBus modBus = new EventBus();
        FMLJavaModLoadingContext.setCurrent(new FMLJavaModLoadingContext(modBus));
        ModLoadingContext.get().setActiveModId(modId);
        cls.getConstructor().newInstance();
        for (MappedRegistry<?> registry : BuiltInRegistries.ORDER) {
            RegisterEvent event = new RegisterEvent(registry);
            pbBus.post(event);
            modBus.post(event);
        }
        loadLog.addAll(loadConfigs(workDir));
        // Only client setup is posted here; Forge also fires FMLCommonSetupEvent before it and
        // FMLLoadCompleteEvent after it, and this host posts neither, so listeners for those
        // events never run.
        FMLClientSetupEvent setup = new FMLClientSetupEvent();
        modBus.post(setup);
        setup.runQueuedWork();
        modClass = cls;
        loadLog.add("loaded " + modId + " (" + cls.getName() + ")");
        return loadLog;
    }

    /** Reads each registered config from config/<file> under the working folder; defaults where there is none. */
    public static List<String> loadConfigs(Path workDir) throws IOException {
        List<String> log = new ArrayList<>();
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            config.spec().reset();
            // Every config, server configs included, is read from config/ under the working
            // folder, whereas Forge reads server configs from the world's serverconfig folder.
            Path file = workDir.resolve("config").resolve(config.getFileName());
            if (!Files.exists(file)) continue;
            for (String bad : config.spec().load(file)) log.add("config " + file + ": " + bad + " is not valid, default kept");
            log.add("config " + file + " loaded");
        }
        return log;
    }

    /** A fresh world (level, client view, player) with the class path's data and the given datapack folders. */
    public HostRunner(List<Path> dataDirs) throws Exception {
        this.dataDirs = dataDirs;
        MultiPackResourceManager data = new MultiPackResourceManager("data", dataDirs);
        MinecraftServer server = new MinecraftServer(data);
        level = new ServerLevel(server, 0L);
        clientLevel = new ClientLevel(level);
        // Offline Minecraft hashes "OfflinePlayer:" followed by the name to get a player's UUID;
        // this hashes only "Player", so the result is not the offline UUID of a player named
        // Player.
        player = new ServerPlayer(level, new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes()), "Player"));
        Minecraft mc = Minecraft.m_91087_();
        mc.closeScreen();
        mc.f_91073_ = clientLevel;
        mc.player = new LocalPlayer(clientLevel, player.m_150109_());
        // Only these four IModPlugin hooks are called; JEI also calls others, such as
        // registerItemSubtypes, registerIngredients, registerRecipeTransferHandlers and
        // onRuntimeAvailable, and those are skipped here.
        for (IModPlugin plugin : jeiPlugins()) {
            plugin.registerCategories(jei);
            plugin.registerRecipes(jei);
            plugin.registerRecipeCatalysts(jei);
            plugin.registerGuiHandlers(jei);
        }
    }

    /** Every class of the mod's jar or folder that carries @JeiPlugin. */
    private static List<IModPlugin> jeiPlugins() throws IOException, URISyntaxException, ReflectiveOperationException {
        // Only the loaded mod's own jar or folder is scanned, while JEI collects @JeiPlugin
        // classes from every loaded mod.
        Path root = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<IModPlugin> plugins = new ArrayList<>();
        Path base = Files.isDirectory(root) ? root : java.nio.file.FileSystems.newFileSystem(root).getPath("/");
        try (Stream<Path> files = Files.walk(base)) {
            for (Path p : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                String name = base.relativize(p).toString().replace('/', '.').replace('\\', '.');
                Class<?> c = Class.forName(name.substring(0, name.length() - 6), false, modClass.getClassLoader());
                if (c.isAnnotationPresent(JeiPlugin.class)) plugins.add((IModPlugin) c.getConstructor().newInstance());
            }
        }
        return plugins;
    }

    // ------------------------------------------------------------------ commands

    /** Runs one command line and returns what it printed. */
    public List<String> run(String line) {
        List<String> out = new ArrayList<>();
        String[] a = line.trim().split("\\s+");
        if (a[0].isEmpty() || a[0].startsWith("#")) return out;
        try {
            switch (a[0]) {
                case "give" -> give(a, out);
                case "place" -> place(a, out);
                case "use" -> use(a, out);
                case "click" -> click(a, ClickType.PICKUP, out);
                case "quick" -> click(a, ClickType.QUICK_MOVE, out);
                case "close" -> close(out);
                case "pipe" -> pipe(a, out);
                case "tick" -> tick(a, out);
                case "time" -> time(a, out);
                case "weather" -> weather(a, out);
                case "break" -> breakBlock(a, out);
                case "look" -> look(a, out);
                case "tooltip" -> tooltip(a, out);
                case "craft" -> craft(a, out);
                case "save" -> save(out);
                case "reload" -> reload(out);
                case "tab" -> tab(out);
                case "jei" -> jei(out);
                case "hover" -> hover(a, out);
                case "screen" -> screen(a, out);
                case "help" -> out.add("commands: give place use click quick close pipe tick time weather break look tooltip craft save reload tab jei hover screen");
                default -> out.add("unknown command '" + a[0] + "' (try help)");
            }
        } catch (HostError e) {
            out.add("error: " + e.getMessage());
        }
        // The server menu is copied onto the client menu after every command, where the game would
        // send slot changes in packets.
        if (player.containerMenu != null && mc().player.containerMenu != null) player.containerMenu.syncTo(mc().player.containerMenu);
        for (String drop : level.takeDrops()) out.add("dropped " + drop);
        return out;
    }

    private static final class HostError extends RuntimeException {
        HostError(String message) { super(message); }
    }

    private static Minecraft mc() { return Minecraft.m_91087_(); }

    private static void need(String[] a, int n, String usage) {
        if (a.length < n) throw new HostError("usage: " + usage);
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new HostError("not a number: " + s);
        }
    }

    private static BlockPos pos(String[] a, int i) { return new BlockPos(num(a[i]), num(a[i + 1]), num(a[i + 2])); }

    private static Item item(String id) {
        Item item = BuiltInRegistries.f_257033_.getValue(rl(id));
        if (item == null) throw new HostError("unknown item " + id);
        return item;
    }

    private static ResourceLocation rl(String id) {
        try {
            return new ResourceLocation(id);
        } catch (IllegalArgumentException e) {
            throw new HostError(e.getMessage());
        }
    }

    private static ItemStack stack(String id, int count, String[] a, int snbtFrom) {
        ItemStack stack = new ItemStack(item(id), count);
        if (a.length > snbtFrom) {
            String snbt = String.join(" ", List.of(a).subList(snbtFrom, a.length));
            try {
                stack.m_41751_(TagParser.m_129359_(snbt));
            } catch (IllegalArgumentException e) {
                throw new HostError(e.getMessage());
            }
        }
        return stack;
    }

    private ItemStack held() { return player.m_21120_(InteractionHand.MAIN_HAND); }

    /** give ID [COUNT] [SNBT]: the stack goes into the hand; what was held moves into the inventory. */
    private void give(String[] a, List<String> out) {
        need(a, 2, "give ID [COUNT] [SNBT]");
        int count = a.length > 2 && a[2].matches("\\d+") ? num(a[2]) : 1;
        ItemStack stack = stack(a[1], count, a, a.length > 2 && a[2].matches("\\d+") ? 3 : 2);
        ItemStack old = held();
        // Vanilla /give adds the stack to the inventory and drops what does not fit; here the
        // stack goes straight into the main hand, and the stack held before moves to the inventory
        // or is dropped.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        if (!old.m_41619_() && !player.m_150109_().m_36054_(old)) player.m_36176_(old, false);
        out.add("holding " + stack);
    }

    private UseOnContext context(BlockPos pos, ItemStack stack) {
        player.setPos(pos.m_121945_(Direction.SOUTH));
        return new UseOnContext(level, player, InteractionHand.MAIN_HAND, stack,
                new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5), Direction.UP, pos));
    }

    /** place X Y Z [BLOCK_ID]: a block by id, or the held block item (with its BlockEntityTag). */
    private void place(String[] a, List<String> out) {
        need(a, 4, "place X Y Z [BLOCK_ID]");
        BlockPos pos = pos(a, 1);
        ItemStack stack = a.length > 4 ? new ItemStack(item(a[4])) : held();
        if (!(stack.m_41720_() instanceof BlockItem)) throw new HostError((stack.m_41619_() ? "nothing held" : stack.m_41720_() + " is not a block"));
        InteractionResult result = stack.m_41720_().m_6225_(context(pos, stack));
        out.add(result.consumesAction() ? "placed " + level.m_8055_(pos) : "could not place at " + pos + " (" + level.m_8055_(pos) + ")");
    }

    /** use X Y Z: the held item's useOn, then, if that did nothing, the block's use. */
    private void use(String[] a, List<String> out) {
        need(a, 4, "use X Y Z");
        BlockPos pos = pos(a, 1);
        ItemStack stack = held();
        UseOnContext ctx = context(pos, stack);
        // A vanilla right-click on a block tries the block's use first and the item's useOn only
        // if that passes, unless the player sneaks while holding an item. Here the item goes
        // first, so an item whose useOn consumes the action keeps the block's use from running.
        InteractionResult result = stack.m_41619_() ? InteractionResult.PASS : stack.m_41720_().m_6225_(ctx);
        if (!result.consumesAction()) {
            BlockState state = level.m_8055_(pos);
            result = state.m_60734_().m_6227_(state, level, pos, player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5), Direction.UP, pos));
        }
        out.add("use: " + result + ", holding " + held());
        Screen screen = mc().screen;
        if (screen != null) out.add("screen open: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\" over "
                + mc().player.containerMenu.getClass().getSimpleName() + " (" + mc().player.containerMenu.f_38839_.size() + " slots)");
    }

    private AbstractContainerMenu menu() {
        if (player.containerMenu == null) throw new HostError("no menu open");
        return player.containerMenu;
    }

    /** click SLOT [BUTTON] / quick SLOT: a click in the open menu (SLOT -999 is outside). */
    private void click(String[] a, ClickType type, List<String> out) {
        need(a, 2, a[0] + " SLOT" + (type == ClickType.PICKUP ? " [BUTTON]" : ""));
        AbstractContainerMenu menu = menu();
        int slot = num(a[1]);
        if (slot != -999 && (slot < 0 || slot >= menu.f_38839_.size())) throw new HostError("no slot " + slot);
        menu.m_150399_(slot, a.length > 2 ? num(a[2]) : 0, type, player);
        if (slot != -999) out.add("slot " + slot + ": " + menu.f_38839_.get(slot).m_7993_());
        out.add("carried: " + menu.m_142621_());
    }

    private void close(List<String> out) {
        menu();
        ItemStack carried = player.containerMenu.m_142621_();
        if (!carried.m_41619_() && !player.m_150109_().m_36054_(carried)) player.m_36176_(carried, false);
        player.containerMenu = null;
        mc().closeScreen();
        out.add("closed");
    }

    /** pipe X Y Z: the held stack goes in through the block's item (or, for a filled container, fluid) handler. */
    private void pipe(String[] a, List<String> out) {
        need(a, 4, "pipe X Y Z");
        BlockPos pos = pos(a, 1);
        BlockEntity be = level.m_7702_(pos);
        if (be == null) throw new HostError("no block entity at " + pos);
        ItemStack stack = held();
        Optional<FluidStack> fluid = FluidUtil.getFluidContained(stack).filter(f -> !f.isEmpty());
        if (fluid.isPresent()) {
            IFluidHandler tanks = be.getCapability(ForgeCapabilities.FLUID_HANDLER, Direction.UP).resolve()
                    .orElseThrow(() -> new HostError("no fluid handler at " + pos));
            int filled = tanks.fill(fluid.get(), IFluidHandler.FluidAction.SIMULATE);
            if (filled == fluid.get().getAmount()) {
                tanks.fill(fluid.get(), IFluidHandler.FluidAction.EXECUTE);
                player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(net.minecraft.world.item.Items.f_42446_));
            }
            out.add("piped " + filled + " mB of " + fluid.get().getFluid() + (filled == fluid.get().getAmount() ? "" : ", refused") + "; holding " + held());
            return;
        }
        IItemHandler handler = be.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).resolve()
                .orElseThrow(() -> new HostError("no item handler at " + pos));
        int before = stack.m_41613_();
        ItemStack rest = stack;
        // A hopper moves one item per transfer, with an eight-tick cooldown between transfers;
        // here the whole held stack is offered at once and no game time passes.
        for (int i = 0; i < handler.getSlots() && !rest.m_41619_(); i++) {
            ItemStack left = handler.insertItem(i, rest, false);
            // A handler that took something is offered the rest again, as a hopper does on its next transfer.
            if (left.m_41613_() < rest.m_41613_()) i--;
            rest = left;
        }
        player.setItemInHand(InteractionHand.MAIN_HAND, rest.m_41619_() ? ItemStack.f_41583_ : rest);
        out.add("piped " + (before - rest.m_41613_()) + ", holding " + held());
    }

    private void tick(String[] a, List<String> out) {
        int n = a.length > 1 ? num(a[1]) : 1;
        for (int i = 0; i < n; i++) level.tick();
        out.add("ticked " + n + " (game time " + level.m_46467_() + ")");
    }

    private void time(String[] a, List<String> out) {
        need(a, 2, "time day|night");
        switch (a[1]) {
            case "day" -> level.setDayTime(1000);
            case "night" -> level.setDayTime(13000);
            default -> throw new HostError("usage: time day|night");
        }
        out.add("time " + a[1] + " (day: " + level.m_46461_() + ")");
    }

    private void weather(String[] a, List<String> out) {
        need(a, 2, "weather clear|rain|thunder");
        switch (a[1]) {
            case "clear" -> level.setWeather(false, false);
            case "rain" -> level.setWeather(true, false);
            case "thunder" -> level.setWeather(true, true);
            default -> throw new HostError("usage: weather clear|rain|thunder");
        }
        out.add("weather " + a[1]);
    }

    /** break X Y Z: the block's drops (with its block entity in the loot params) go to the player. */
    private void breakBlock(String[] a, List<String> out) {
        need(a, 4, "break X Y Z");
        BlockPos pos = pos(a, 1);
        BlockState state = level.m_8055_(pos);
        if (state.isAir()) throw new HostError("nothing at " + pos);
        // The loot params carry only the block entity. Vanilla breaking also supplies the origin,
        // the tool and the breaking entity, so loot conditions that depend on those see nothing
        // here.
        LootParams.Builder params = new LootParams.Builder(level).m_287289_(LootContextParams.f_81462_, level.m_7702_(pos));
        List<ItemStack> drops = state.m_60734_().m_49635_(state, params);
        level.m_7731_(pos, net.minecraft.world.level.block.Blocks.AIR.m_49966_(), 3);
        out.add("broke " + state);
        // Drops go straight into the inventory, or are dropped if they do not fit, instead of
        // landing in the world as item entities.
        for (ItemStack drop : drops) {
            out.add("picked up " + drop);
            if (!player.m_150109_().m_36054_(drop)) player.m_36176_(drop, false);
        }
    }

    /** look X Y Z: the block state, its block entity's saved tag and its comparator level. */
    private void look(String[] a, List<String> out) {
        need(a, 4, "look X Y Z");
        BlockPos pos = pos(a, 1);
        out.add("state: " + level.m_8055_(pos));
        BlockEntity be = level.m_7702_(pos);
        if (be != null) out.add("data: " + be.m_187482_());
        out.add("comparator: " + level.getAnalogOutput(pos));
    }

    /** tooltip [ID [SNBT]]: the tooltip of the held item, or of a new stack. */
    private void tooltip(String[] a, List<String> out) {
        ItemStack stack = a.length > 1 ? stack(a[1], 1, a, 2) : held();
        for (Component line : Screen.m_280152_(mc(), stack)) out.add(line.getString());
    }

    /** craft ID...: the items (taken from the inventory) in grid order; assembles the matching crafting recipe. */
    private void craft(String[] a, List<String> out) {
        need(a, 2, "craft ID...");
        if (a.length > 10) throw new HostError("at most 9 ingredients");
        TransientCraftingContainer grid = new TransientCraftingContainer(3, 3);
        Inventory inv = player.m_150109_();
        List<Integer> used = new ArrayList<>();
        for (int i = 1; i < a.length; i++) {
            Item want = item(a[i]);
            int slot = -1;
            for (int s = 0; s < inv.m_6643_() && slot < 0; s++) {
                ItemStack have = inv.m_8020_(s);
                int index = s;
                long taken = used.stream().filter(u -> u == index).count();
                if (have.m_41720_() == want && have.m_41613_() > taken) slot = s;
            }
            if (slot < 0) throw new HostError("no " + a[i] + " in the inventory");
            used.add(slot);
            grid.setItem(i - 1, inv.m_8020_(slot).m_255036_(1));
        }
        Optional<CraftingRecipe> recipe = level.m_7465_().m_44015_(RecipeType.CRAFTING, grid, level);
        if (recipe.isEmpty()) throw new HostError("no recipe matches");
        ItemStack result = recipe.get().m_5874_(grid, RegistryAccess.f_243945_);
        // Each used slot is only shrunk by one. Vanilla crafting also hands back the recipe's
        // remaining items, such as the empty bucket left from a milk bucket, and those are not
        // given here.
        for (int slot : used) inv.m_8020_(slot).m_41774_(1);
        out.add("crafted " + result + " (" + recipe.get().m_6423_() + ")");
        if (!inv.m_36054_(result)) player.m_36176_(result, false);
    }

    /** save: every block entity's saved form, as a chunk keeps it. */
    private void save(List<String> out) {
        saved.clear();
        level.getBlockEntities().forEach((pos, be) -> saved.put(pos, be.saveWithFullMetadata()));
        out.add("saved " + saved.size() + " block entities");
    }

    /** reload: the block entities are dropped and built again from what save kept. */
    private void reload(List<String> out) {
        if (player.containerMenu != null) close(new ArrayList<>());
        for (BlockPos pos : List.copyOf(level.getBlockEntities().keySet())) level.removeBlockEntity(pos);
        saved.forEach((pos, tag) -> {
            BlockEntityType<?> type = BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(new ResourceLocation(tag.m_128461_("id")));
            BlockEntity be = type.create(pos, level.m_8055_(pos));
            be.m_142466_(tag);
            level.addBlockEntity(be);
        });
        out.add("reloaded " + saved.size() + " block entities");
    }

    private void tab(List<String> out) {
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            out.add("tab " + BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab) + " \"" + tab.getDisplayName().getString() + "\" icon " + tab.getIconItem());
            int i = 0;
            for (ItemStack s : tab.buildContents()) out.add("  " + i++ + " " + s.m_41720_());
        }
    }

    private void jei(List<String> out) { out.addAll(jei.describe()); }

    private void hover(String[] a, List<String> out) {
        need(a, 3, "hover X Y");
        if (mc().screen == null) throw new HostError("no screen open");
        out.add(jei.getClickableIngredient(mc().screen, num(a[1]), num(a[2]))
                .map(c -> "ingredient " + c.getTypedIngredient().getIngredient() + " at " + c.getArea())
                .orElse("no ingredient"));
    }

    /** screen FILE.png [X Y] [shift]: renders the open screen with the mouse at X,Y and lists the strings drawn. */
    private void screen(String[] a, List<String> out) {
        need(a, 2, "screen FILE.png [X Y] [shift]");
        Screen screen = mc().screen;
        if (screen == null) throw new HostError("no screen open");
        int x = a.length > 3 ? num(a[2]) : -1;
        int y = a.length > 3 ? num(a[3]) : -1;
        // Minecraft's Screen.hasShiftDown reads the real keyboard; here shift is forced on for
        // this one render and reset right after it.
        Screen.setShiftDown(a[a.length - 1].equals("shift"));
        GuiGraphics gfx = new GuiGraphics(mc().width, mc().height);
        screen.m_88315_(gfx, x, y, 0f);
        Screen.setShiftDown(false);
        try {
            ImageIO.write(gfx.getImage(), "png", Path.of(a[1]).toFile());
        } catch (IOException e) {
            throw new HostError("cannot write " + a[1] + ": " + e.getMessage());
        }
        out.add("wrote " + a[1]);
        for (String s : gfx.getDrawnStrings()) out.add("text: " + s);
    }

    // ------------------------------------------------------------------ main

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        List<Path> dataDirs = new ArrayList<>();
        String modClassName = null;
        Path commands = null;
        boolean withPb = true;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--data" -> dataDirs.add(Path.of(args[++i]));
                case "--without-productivebees" -> withPb = false;
                default -> {
                    if (modClassName == null) modClassName = args[i];
                    else commands = Path.of(args[i]);
                }
            }
        }
        if (modClassName == null) {
            System.err.println("usage: HostRunner MOD_CLASS [--data DIR]... [--without-productivebees] [COMMAND_FILE]");
            System.exit(2);
        }
        PrintStream out = System.out;
        loadMod(modClassName, withPb, Path.of("")).forEach(out::println);
        HostRunner host = new HostRunner(dataDirs);
        out.println("ready: one world, one player; type help");
        try (Reader r = commands != null ? Files.newBufferedReader(commands) : new InputStreamReader(System.in, StandardCharsets.UTF_8);
             BufferedReader in = new BufferedReader(r)) {
            for (String line; (line = in.readLine()) != null; ) {
                if (commands != null && !line.isBlank()) out.println("> " + line);
                if (line.trim().equals("quit")) break;
                try {
                    host.run(line).forEach(out::println);
                } catch (RuntimeException e) {
                    out.println("error: " + e);
                    e.printStackTrace();
                }
            }
        }
    }
}
