/*
 * Shared startup helpers: console banners, detection of the server fork and Minecraft version, a
 * probe of what each plugin instance can use, and a periodic update checker. The static fields
 * serverType and serverVersion are computed once, when the class initializes, and PluginUtils
 * copies them into its own fields. Bukkit must therefore already answer getBukkitVersion() before
 * this class is first touched. PluginUtils picks an action-bar route (the BungeeCord chat API
 * first, ProtocolLib second) and records which optional plugins are loaded. Updater runs a daily
 * async check, stores an UpdateFound when the remote version differs, and its join listener reads
 * it to notify players.
 */
package com.selnebex.punchstaff.utils;

import com.selnebex.punchstaff.PunchStaff;
import com.selnebex.punchstaff.others.FileManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.annotation.Nullable;
import javax.net.ssl.HttpsURLConnection;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class AlonsoUtils {

    public static final String PLUGIN = "PunchStaff";
    public static final boolean DEBUG = true;
    /**
     * Mutable colour codes used by every banner below. PREFIX reads second only once, at class
     * init, so changing second later does not change PREFIX.
     */
    public static String first = "&c";
    public static String second = "&4";
    /**
     * Must stay declared after second, because static initializers run in text order. Moved above
     * it, second would still be null and PREFIX would become "null[PunchStaff] &7".
     */
    public static final String PREFIX = second+"["+PLUGIN+"] &7";
    /**
     * Carries no colour codes, so the format strings that use it can put their own colour in
     * front, as in "&c[PunchStaff] Plugin has been disabled!".
     */
    public static final String PREFIXC = "["+PLUGIN+"] ";
    /**
     * Both values are resolved once, during class initialization. getServerType probes classes and
     * getServerVersion reads Bukkit.getBukkitVersion().
     */
    public static ServerType serverType = getServerType();
    public static ServerVersion serverVersion = getServerVersion();
    public static final String DEVELOPER_TEXTURE = "ewogICJ0aW1lc3RhbXAiIDogMTU5NDQ0NjkyMDI5NiwKICAicHJvZmlsZUlkIiA6ICJlMWMxYTE5NDdlODY0MTRmODZiYjQyZDgyYTIxY2ZiOCIsCiAgInByb2ZpbGVOYW1lIiA6ICJBbG9uc29BbGlhZ2EiLAogICJ0ZXh0dXJlcyIgOiB7CiAgICAiU0tJTiIgOiB7CiAgICAgICJ1cmwiIDogImh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTY4YWE3NGNjODg1NzgwNjBkMGZlM2JkOTA4YjM0ZjY5ZjEyZTA3ZjFmODljNWRkYzE1ZTZiZjYwZjA0Y2NjNiIKICAgIH0KICB9Cn0=";

    /**
     * Logs the ASCII logo, then the name and version from the plugin description and the server
     * name and version reported by Bukkit.
     */
    public static void sendEnableText(JavaPlugin plugin) {
        LocalUtils.log (first+"  ___              _       _         __  __ ");
        LocalUtils.log (first+" | _ \\_  _ _ _  __| |_  __| |_ __ _ / _|/ _|");
        LocalUtils.log (first+" |  _/ || | ' \\/ _| ' \\(_-<  _/ _` |  _|  _|");
        LocalUtils.log (second+" |_|  \\_,_|_||_\\__|_||_/__/\\__\\__,_|_| |_|  ");
        LocalUtils.log (second+"");
        LocalUtils.log(first+"   Running plugin "+second
                +plugin.getDescription().getName()+" v"
                +plugin.getDescription().getVersion());
        LocalUtils.log(first+"   Server running "+second
                +Bukkit.getServer().getName()+first+" version "+second+Bukkit.getVersion());
        LocalUtils.log(first+"   (Implementing API version "+second
                +Bukkit.getVersion()+first+")");
        LocalUtils.log(first+"   (Developed by "+second
                +" Plugin Author"+first+" - Thanks for using my plugin "+second+"\u2764"+first+")");
        LocalUtils.log(first+"   (If you loved the plugin consider leaving a review"
                +" and mentioning your server IP in it!");
        LocalUtils.log("");
    }

    // Detects the server implementation by probing for fork-specific classes
    private static ServerType getServerType() {
        try {
            // Any Throwable from this probe, such as a class that cannot be found, drops to the
            // Spigot tier. A success returns PAPER at once, so the Spigot probe never runs.
            LocalUtils.findClasses("com.destroystokyo.paper.event.player.PlayerJumpEvent",
                    "com.destroystokyo.paper.event.block.BeaconEffectEvent",
                    "com.destroystokyo.paper.PaperConfig",
                    "org.github.paperspigot.event.block.BeaconEffectEvent",
                    "org.github.paperspigot.PaperSpigotConfig",
                    "org.github.paperspigot.exception.ServerException");
            return ServerType.PAPER;
        } catch (Throwable ignored1) {
            try {
                LocalUtils.findClasses("org.spigotmc.event.entity.EntityDismountEvent",
                        "org.spigotmc.event.entity.EntityMountEvent");
                return ServerType.SPIGOT;
            } catch (Throwable ignored2) {
                // Reached only when both probes throw.
                return ServerType.CRAFTBUKKIT;
            }
        }
    }

    /**
     * Logs the warning banner that matches serverType. Every branch ends at return true, so the
     * result does not tell the types apart; only the logged text differs.
     */
    public static boolean isSupported() {
        if(serverType == ServerType.PAPER) {
            LocalUtils.log("&c===================================================================================");
            LocalUtils.log("&c["+PLUGIN+"] You are using a Paper fork ("+Bukkit.getName()+"). Plugin might have errors");
            LocalUtils.log("&c["+PLUGIN+"] and not work properly. Consider using SPIGOT!");
            LocalUtils.log("&c["+PLUGIN+"] This is not an error! This is just a warning to let you know that this");
            LocalUtils.log("&c["+PLUGIN+"] plugin has not been tested on paper forks. This plugin was made for spigot");
            LocalUtils.log("&c["+PLUGIN+"] and has been tested on spigot only. If you have issues report them to the");
            LocalUtils.log("&c["+PLUGIN+"] developer instead of reviewing 1 star. Thanks in advanced!");
            LocalUtils.log("&c["+PLUGIN+"] Join our official support server on support.example/discord");
            LocalUtils.log("&c===================================================================================");
            LocalUtils.log("");
        } else if(serverType == ServerType.SPIGOT) {
            //spigot or spigot fork
            LocalUtils.log(second+"===================================================================================");
            LocalUtils.log(first+"["+PLUGIN+"] "+"You are using a Spigot or a Spigot fork ("+Bukkit.getName()+"), plugin");
            LocalUtils.log(first+"["+PLUGIN+"] "+"should work fine. If you have any issue report them to the developer.");
            LocalUtils.log(first+"["+PLUGIN+"] "+"Join our official support server on support.example/discord");
            LocalUtils.log(second+"===================================================================================");
            LocalUtils.log("");
        } else {
            //weird craftbukkit forks
            LocalUtils.log("&c=====================================================================================");
            LocalUtils.log("&c["+PLUGIN+"] You are using an unknown fork ("+Bukkit.getName()+"). Plugin might have");
            LocalUtils.log("&c["+PLUGIN+"] errors and not work properly. Consider using SPIGOT!");
            LocalUtils.log("&c["+PLUGIN+"] This is not an error! This is just a warning to let you know that this");
            LocalUtils.log("&c["+PLUGIN+"] plugin has not been tested on this fork. This plugin was made for spigot");
            LocalUtils.log("&c["+PLUGIN+"] and has been tested on spigot only. If you have issues report them to the");
            LocalUtils.log("&c["+PLUGIN+"] developer instead of reviewing 1 star. Thanks in advanced!");
            LocalUtils.log("&c["+PLUGIN+"] Only spigot, paper and forks are supported! Consider using SPIGOT!");
            LocalUtils.log("&c["+PLUGIN+"] Join our official support server on support.example/discord");
            LocalUtils.log("&c=====================================================================================");
            LocalUtils.log("");
        }
        return true;
    }

    /**
     * Prefix checks (as in "1.8.8-R0.1-SNAPSHOT") run in this order and the first match wins. A
     * string matching none of them maps to v2_0, which makes v2_0 the catch-all for newer versions.
     */
    public static ServerVersion getServerVersion() {
        // Trimming lets a padded string still match the prefixes. Example: "1.16.5-R0.1-SNAPSHOT"
        // fails every earlier check and stops at the "1.16" test, giving v1_16.
        String version = Bukkit.getBukkitVersion().trim();
        if(version.startsWith("1.7")) return ServerVersion.v1_7;
        if(version.startsWith("1.8")) return ServerVersion.v1_8;
        if(version.startsWith("1.9")) return ServerVersion.v1_9;
        if(version.startsWith("1.10")) return ServerVersion.v1_10;
        if(version.startsWith("1.11")) return ServerVersion.v1_11;
        if(version.startsWith("1.12")) return ServerVersion.v1_12;
        if(version.startsWith("1.13")) return ServerVersion.v1_13;
        if(version.startsWith("1.14")) return ServerVersion.v1_14;
        if(version.startsWith("1.15")) return ServerVersion.v1_15;
        if(version.startsWith("1.16")) return ServerVersion.v1_16;
        if(version.startsWith("1.17")) return ServerVersion.v1_17;
        if(version.startsWith("1.18")) return ServerVersion.v1_18;
        if(version.startsWith("1.19")) return ServerVersion.v1_19;
        // Example: "1.20.1-R0.1-SNAPSHOT" matches no prefix above and lands here.
        return ServerVersion.v2_0;
    }

    public enum ServerType {CRAFTBUKKIT,SPIGOT,PAPER}
    /**
     * Weights run 0 to 13 in declaration order, and every comparison helper compares weights. A
     * new version therefore needs its own weight, and the constants after it must be renumbered to
     * keep the order.
     */
    public enum ServerVersion {
        v1_7(0),
        v1_8(1),
        v1_9(2),
        v1_10(3),
        v1_11(4),
        v1_12(5),
        v1_13(6),
        v1_14(7),
        v1_15(8),
        v1_16(9),
        v1_17(10),
        v1_18(11),
        v1_19(12),
        v2_0(13);
        int weight;

        ServerVersion(int weight) {
            this.weight = weight;
        }
        public int getWeight() {
            return weight;
        }
        /**
         * Example: v1_8.isOlderEqualThan(v1_12) compares 1 <= 5 and returns true.
         */
        public boolean isOlderEqualThan(ServerVersion version) {
            return getWeight() <= version.getWeight();
        }
        public boolean isOlderThan(ServerVersion version) {
            return getWeight() < version.getWeight();
        }
        public boolean isNewerEqualThan(ServerVersion version) {
            return getWeight() >= version.getWeight();
        }
        public boolean isNewerThan(ServerVersion version) {
            return getWeight() > version.getWeight();
        }
        public boolean isEqualThan(ServerVersion version) {
            return getWeight() == version.getWeight();
        }
        public boolean isV1_8() {
            return this == v1_8;
        }
        /**
         * Legacy means weight 5 or less, so v1_7 through v1_12.
         */
        public boolean isLegacy() {
            return getWeight() <= v1_12.getWeight();
        }
        public boolean isNewerEqualThanV1_13() {
            return getWeight() >= v1_13.getWeight();
        }
        public boolean isNewerThanV1_13() {
            return getWeight() > v1_13.getWeight();
        }
        public boolean isNewerThanV1_12() {
            return getWeight() > v1_12.getWeight();
        }
        public boolean isNewerEqualThanV1_11() {
            return getWeight() >= v1_11.getWeight();
        }
        public boolean isNewerEqualThanV1_16() {
            return getWeight() >= v1_16.getWeight();
        }
        public boolean isNewerThanV1_16() {
            return getWeight() > v1_16.getWeight();
        }
        public boolean isNewerThanV1_17() {
            return getWeight() > v1_17.getWeight();
        }
        public boolean isNewerThanV2_0() {
            return getWeight() > v2_0.getWeight();
        }
        public boolean isNewerEqualThanV2_0() {
            return getWeight() >= v2_0.getWeight();
        }
    }

    /**
     * BUNGEE means Player.Spigot's sendMessage(ChatMessageType, BaseComponent) exists. PROTOCOL
     * means ProtocolLib reported a usable method index. UNSUPPORTED means neither was found.
     */
    public enum ActionBarType {
        PROTOCOL, BUNGEE, UNSUPPORTED
    }

    public static class PluginUtils {

        private JavaPlugin plugin;
        private ActionBarType actionBarType;
        private ServerType serverType;
        private ServerVersion serverVersion;
        private boolean protocolLibSupport;
        private boolean customModelSupport;
        /**
         * -1 means no ProtocolLib action-bar method. Only ProtocolLibUtils sets any other value,
         * in load().
         */
        private int actionBarProtocolMethod;
        private boolean betterHeadsSupported;
        /**
         * Static copy, evaluated once when PluginUtils is initialized. betterHeadsSupported is
         * probed again in load(), so the two can differ if the plugin list changes between those
         * moments; the same holds for the NBTAPI and PlaceholderAPI pairs.
         */
        private static boolean betterHeadsSupport = Bukkit.getServer().getPluginManager().getPlugin("BetterHeads") != null;
        private boolean nbtApiSupported;
        private static boolean nbtApiSupport = Bukkit.getServer().getPluginManager().getPlugin("NBTAPI") != null;
        private boolean placeholderApiSupported;
        private static boolean placeholderApiSupport = Bukkit.getServer().getPluginManager().getPlugin("PlaceholderAPI") != null;

        /**
         * load() runs straight away, so every field reflects the plugins that are loaded at
         * construction time.
         */
        public PluginUtils(JavaPlugin plugin) {
            this.plugin = plugin;
            load();
        }

        private void load() {
            // Defaults are set first, so each probe below can only move a value away from its
            // default.
            actionBarType = ActionBarType.UNSUPPORTED;
            serverType = AlonsoUtils.serverType;
            serverVersion = AlonsoUtils.serverVersion;
            protocolLibSupport = false;
            // v1_14 has weight 7, so custom models count as supported from v1_14 up to v2_0.
            customModelSupport = serverVersion.getWeight() >= ServerVersion.v1_14.getWeight();
            betterHeadsSupported = Bukkit.getServer().getPluginManager().getPlugin("BetterHeads") != null;
            nbtApiSupported = Bukkit.getServer().getPluginManager().getPlugin("NBTAPI") != null;
            placeholderApiSupported = Bukkit.getServer().getPluginManager().getPlugin("PlaceholderAPI") != null;
            actionBarProtocolMethod = -1;
            try {
                // Both classes and the sendMessage overload declared on Player.Spigot must all
                // resolve. Any Throwable leaves actionBarType at UNSUPPORTED.
                Class<?> CLASS_CHAT_MESSAGE_TYPE = Class.forName("net.md_5.bungee.api.ChatMessageType");
                Class<?> CLASS_BASE_COMPONENT = Class.forName("net.md_5.bungee.api.chat.BaseComponent");
                Player.Spigot.class.getDeclaredMethod("sendMessage", CLASS_CHAT_MESSAGE_TYPE, CLASS_BASE_COMPONENT);
                LocalUtils.logp("BungeeCord action bar available. Hooking..");
                actionBarType = ActionBarType.BUNGEE;
            } catch (Throwable ignored) {
                LocalUtils.logp("BungeeCord action bar not available for your server type/version! Skipping..");
            }
            // protocolLibSupport is set whenever ProtocolLib is present, whatever the action-bar
            // outcome.
            if(plugin.getServer().getPluginManager().getPlugin("ProtocolLib") != null) {
                LocalUtils.logp("ProtocolLib found! Checking..");
                protocolLibSupport = true;
                // BungeeCord takes precedence, so ProtocolLib is asked for a method index only
                // when the BungeeCord probe failed. Otherwise actionBarProtocolMethod stays -1.
                if(actionBarType != ActionBarType.BUNGEE) {
                    actionBarProtocolMethod = ProtocolLibUtils.getProtocolActionBarMethod();
                    // A -1 reply leaves actionBarType at UNSUPPORTED.
                    if(actionBarProtocolMethod != -1) {
                        actionBarType = ActionBarType.PROTOCOL;
                    }
                }
            } else {
                LocalUtils.logp("ProtocolLib not found! Skipping..");
            }
        }

        public ServerType getServerType() {
            return serverType;
        }

        public ServerVersion getServerVersion() {
            return serverVersion;
        }

        public ActionBarType getActionBarType() {
            return actionBarType;
        }

        public boolean isProtocolLibSupported() {
            return protocolLibSupport;
        }

        public boolean isCustomModelSupported() {
            return customModelSupport;
        }

        /**
         * Same test as serverVersion.isV1_8(), on the copy taken in load().
         */
        public boolean isV1_8() {
            return serverVersion == ServerVersion.v1_8;
        }

        public int getActionBarProtocolMethod() {
            return actionBarProtocolMethod;
        }

        public boolean isBetterHeadsSupported() {
            return betterHeadsSupported;
        }

        public static boolean hasBetterHeadsSupport() {
            return betterHeadsSupport;
        }

        public boolean isNbtApiSupported() {
            return nbtApiSupported;
        }

        public static boolean hasNbtApiSupport() {
            return nbtApiSupport;
        }

        public boolean isPlaceholderApiSupported() {
            return placeholderApiSupported;
        }

        public static boolean hasPlaceholderApiSupport() {
            return placeholderApiSupport;
        }
    }

    public static class Updater {

        private String resourceID;
        private JavaPlugin plugin;
        /**
         * Incremented after every check, whether it succeeds or fails. It only throttles the
         * "up-to-date" log line.
         */
        private int updateCheckCounter = 0;
        /**
         * Stays null until a check reads a differing version. The async timer task writes it and
         * the join listener reads it.
         */
        private UpdateFound updateFound = null;
        private String notificationMessage = null;

        public Updater(JavaPlugin plugin, @Nullable String resourceID, boolean notify,
                       @Nullable String notifyPermission, String notificationMessage) {
            this.plugin = plugin;
            this.resourceID = resourceID;
            // Both early returns happen before the timer starts and before the listener is
            // registered, and they leave notificationMessage null.
            if(!plugin.isEnabled()) return;
            if(resourceID == null || resourceID.isEmpty()) return;
            startChecking();
            if(notify) {
                new UpdateJoinListener(plugin, notifyPermission);
            }
            // The default text puts PREFIX in front and has a {LINK} placeholder. Colour codes are
            // translated once here; the placeholders are filled in on each join.
            this.notificationMessage = LocalUtils.colorize(notificationMessage == null
                    ? String.format("%s&eA new update has been found! Download it here &c{LINK}", PREFIX)
                    : notificationMessage);
        }

        private void checkUpdate() {
            if(resourceID == null || resourceID.isEmpty()) return;
            HttpsURLConnection connection = null;
            try {
                LocalUtils.logp("Checking for updates...");
                connection = (HttpsURLConnection) new URL(
                        String.format("https://api.spigotmc.org/legacy/update.php?resource=%s", resourceID))
                        .openConnection();
                // Connecting and reading each give up after 1250 ms, so a stalled endpoint fails
                // this check quickly instead of holding the async worker.
                final int timed_out = 1250;
                connection.setConnectTimeout(timed_out);
                connection.setReadTimeout(timed_out);
                String localPluginVersion = plugin.getDescription().getVersion();
                // Only the first line of the response body is read and treated as the remote
                // version.
                String spigotPluginVersion = new BufferedReader(new InputStreamReader(connection.getInputStream()))
                        .readLine();
                // Plain string inequality, with no version ordering. Remote "1.2.0" against local
                // "1.2.0-dev" counts as an update, and so does a remote version that is older.
                if(!spigotPluginVersion.equals(localPluginVersion)) {
                    // Each daily check that finds a difference replaces the earlier UpdateFound.
                    updateFound = new UpdateFound(spigotPluginVersion, resourceID);
                    LocalUtils.logp(String.format("&aNew version available: %s", spigotPluginVersion));
                    LocalUtils.logp("&aPlease download the latest version to get support!");
                    LocalUtils.logp(String.format("&aDownload: https://www.spigotmc.org/resources/%s/", resourceID));
                } else {
                    // The counter reads 0, 3, 6 and so on, so the line appears on the first check
                    // and then on every third one, about every three days at one check a day.
                    if(updateCheckCounter%3 == 0) {
                        LocalUtils.logp(String.format("&ePlugin up-to-date! You have the latest version!"));
                    }
                }
                connection.disconnect();
                updateCheckCounter++;
            } catch (Throwable ignored) {
                LocalUtils.log(String.format("&c%sFailed to check for an update on SpigotMC.org!", PREFIXC));
                updateCheckCounter++;
                try {
                    // connection is still null if the failure came before openConnection returned.
                    if(connection != null) connection.disconnect();
                } catch (Throwable ignored1) {}
            }
        }

        private void startChecking() {
            // Starts with no delay, so the first check runs at once. It then repeats every
            // 24*60*60*20 = 1,728,000 ticks, which is one day at 20 ticks per second, off the main
            // thread.
            new BukkitRunnable() {
                @Override
                public void run() {
                    // Cancels the timer once the plugin is disabled, so no check runs after that.
                    if(!plugin.isEnabled()) {
                        cancel();
                        return;
                    }
                    checkUpdate();
                }
            }.runTaskTimerAsynchronously(plugin,0,24*60*60*20);
        }

        /**
         * Declared as an inner class, so it reads the enclosing Updater's updateFound and
         * notificationMessage directly.
         */
        public class UpdateJoinListener implements Listener {

            private JavaPlugin plugin;
            private String notifyPermission;

            public UpdateJoinListener(JavaPlugin plugin, @Nullable String notifyPermission) {
                this.plugin = plugin;
                // A null value or "none" in any case turns off the permission route. Operators are
                // still notified.
                this.notifyPermission = notifyPermission != null && !notifyPermission.equalsIgnoreCase("none")
                        ? notifyPermission : null;
                // Registers itself here, so constructing the listener is enough to activate it.
                plugin.getServer().getPluginManager().registerEvents(this, plugin);
            }

            @EventHandler
            public void onJoinUpdate(PlayerJoinEvent e) {
                // Nothing is sent until some check has stored a differing version.
                if(updateFound != null) {
                    if(e.getPlayer().isOp()
                            || (notifyPermission != null
                            && e.getPlayer().hasPermission(notifyPermission))) {
                        // {NEWLINE} becomes a line break. {CURRENT} is the local version, {NEW} is
                        // the remote version and {LINK} is the history page.
                        e.getPlayer().sendMessage(notificationMessage
                                .replace("{NEWLINE}", "\n")
                                .replace("{CURRENT}", plugin.getDescription().getVersion())
                                .replace("{NEW}", updateFound.getNewVersion())
                                .replace("{LINK}", updateFound.getDownloadLink()));
                    }
                }
            }

        }

        /**
         * Holds the remote version string and the resource id from which the download address is
         * built.
         */
        public class UpdateFound {

            private String newVersion, resourceID;

            public UpdateFound(String newVersion, String resourceID) {
                this.newVersion = newVersion;
                this.resourceID = resourceID;
            }

            public String getNewVersion() {
                return newVersion;
            }

            public String getDownloadLink() {
                // Builds the address of the resource's version-history page on SpigotMC from
                // resourceID.
                return String.format("https://www.spigotmc.org/resources/%s/history", resourceID);
            }

        }

    }

    /**
     * Contract for the main plugin class, giving access to its PluginUtils, FileManager,
     * JavaPlugin and PunchStaff instance.
     */
    public interface AlonsoPlugin {

        PluginUtils getPluginUtils();
        FileManager getFiles();
        JavaPlugin getPlugin();
        PunchStaff getMain();

    }

    /**
     * Logs the shutdown notice, padded by blank lines, using the uncoloured PREFIXC with a red
     * code in front.
     */
    public static void sendDisableText() {
        LocalUtils.log(" ");
        LocalUtils.log(String.format("&c%sPlugin has been disabled!",PREFIXC));
        LocalUtils.log(String.format("&c%sThank you for using my plugin!",PREFIXC));
        LocalUtils.log(" ");
    }

}
