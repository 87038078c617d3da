/*
 * Turns one player hitting another into a staff punch. The damage handler filters by world,
 * permissions, visibility, vanish and NPC metadata, loaded data and cooldowns. It then builds a
 * broadcast line and fires a cancellable StaffPunchEvent so other listeners can adjust it.
 * Cooldown timestamps are written only after that event survives, and the launch is either
 * immediate or delayed by a repeating task. Both paths end in broadcastMessage, which plays sounds
 * and sends the event's final message to the whole server or to the donor's world.
 */
package com.selnebex.punchstaff.listeners;

import com.selnebex.punchstaff.PunchStaff;
import com.selnebex.punchstaff.api.events.StaffPunchEvent;
import com.selnebex.punchstaff.others.PlayerData;
import com.selnebex.punchstaff.others.Sounds;
import com.selnebex.punchstaff.utils.LocalUtils;
import com.selnebex.punchstaff.utils.ProtocolLibUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class DamageListener implements Listener {

    private PunchStaff plugin;

    /**
     * Registering here means constructing this object is all it takes to start receiving damage
     * events.
     */
    public DamageListener(PunchStaff plugin) {
        this.plugin = plugin;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        reloadMessages();
    }

    /**
     * Empty reload hook; the constructor and the reload command both call it.
     */
    public void reloadMessages() {

    }

    /**
     * The damaging player is the donor and the damaged one is the staff member. Every failed check
     * returns early, and the damage event itself is never modified.
     */
    @EventHandler
    public void onEntityDamagedByEntity(EntityDamageByEntityEvent e) {
        if (e.getEntity() instanceof Player && e.getDamager() instanceof Player) {
            // An empty world list means every world is enabled; otherwise the victim's world name
            // must be listed.
            if (!plugin.enabledWorlds.isEmpty() && !plugin.enabledWorlds.contains(e.getEntity().getWorld().getName()))
                return;
            final Player donor = (Player) e.getDamager();
            // A null donor permission lets any player punch.
            if (plugin.permissions.donorPermission != null && !donor.hasPermission(plugin.permissions.donorPermission))
                return;
            final Player staff = (Player) e.getEntity();
            // Likewise, a null staff permission makes every hit player count as staff. A victim
            // without the permission produces no feedback at all.
            if (plugin.permissions.staffPermission == null || staff.hasPermission(plugin.permissions.staffPermission)) {
                // Both players need data in the UUID-keyed map; the else branches at the end tell
                // whichever player is missing it.
                if (plugin.getDataMap().containsKey(donor.getUniqueId())) {
                    if (plugin.getDataMap().containsKey(staff.getUniqueId())) {
                        // These three checks return silently, so hidden, vanished or NPC targets
                        // give the donor no message.
                        if (plugin.checkInvisibility && !donor.canSee(staff))
                            return;
                        if (plugin.checkVanishTag && (staff.hasMetadata("vanished") || staff.hasMetadata("vanish")))
                            return;
                        if (plugin.checkNpcTag && staff.hasMetadata("NPC"))
                            return;
                        final PlayerData donorData = plugin.getDataMap().get(donor.getUniqueId());
                        // The cooldown is multiplied by 1000 to compare with millisecond
                        // timestamps, and zero disables it. Example: cooldown 3, last punch at
                        // 10,000 ms and now 11,500 ms gives 13,000 > 11,500, so the punch is
                        // refused and the remaining 1,500 ms is formatted into {TIME}.
                        if (plugin.donorCooldown != 0 && ((donorData.getLastPunch() + (plugin.donorCooldown * 1000)) > System.currentTimeMillis())) {
                            donor.playSound(donor.getLocation(), Sounds.ANVIL_LAND.getSound(), 1.0f, 1.0f);
                            donor.sendMessage(plugin.messages.punchDonorCooldown.replace("{TIME}", LocalUtils.getDuration((donorData.getLastPunch() + (plugin.donorCooldown * 1000)) - System.currentTimeMillis(), true)));
                            return;
                        }
                        final PlayerData staffData = plugin.getDataMap().get(staff.getUniqueId());
                        // Same test on the victim's last-punched time, so several donors share one
                        // staff cooldown; the refusal still goes to the donor.
                        if (plugin.staffCooldown != 0 && ((staffData.getLastPunched() + (plugin.staffCooldown * 1000)) > System.currentTimeMillis())) {
                            donor.playSound(donor.getLocation(), Sounds.ANVIL_LAND.getSound(), 1.0f, 1.0f);
                            donor.sendMessage(plugin.messages.punchStaffCooldown.replace("{TIME}", LocalUtils.getDuration((staffData.getLastPunched() + (plugin.staffCooldown * 1000)) - System.currentTimeMillis(), true)));
                            return;
                        }
                        // This flag is the opt-out that the toggle command flips.
                        if (!staffData.getPunchStatus()) {
                            donor.playSound(donor.getLocation(), Sounds.ANVIL_LAND.getSound(), 1.0f, 1.0f);
                            donor.sendMessage(plugin.messages.punchStaffDisabled);
                            return;
                        }
                        // One template is picked at random; {PUNCHER} and {PUNCHED} are filled
                        // with each player's formatted name before colour codes are applied.
                        String randomMessage = LocalUtils.random(plugin.availableMessages);
                        // With PlaceholderAPI present, each name fragment is resolved against its
                        // own player. The else branch does the same substitution without it.
                        if (plugin.getPluginUtils().isPlaceholderApiSupported()) {
                            String puncher = PlaceholderAPI.setPlaceholders(donor, plugin.messages.punchedPlaceholderPuncher.replace("{PLAYER}", donor.getName()));
                            String punched = PlaceholderAPI.setPlaceholders(staff, plugin.messages.punchedPlaceholderPunched.replace("{PLAYER}", staff.getName()));
                            randomMessage = LocalUtils.colorize(randomMessage.replace("{PUNCHER}",puncher).replace("{PUNCHED}",punched));
                        } else {
                            String puncher = plugin.messages.punchedPlaceholderPuncher.replace("{PLAYER}", donor.getName());
                            String punched = plugin.messages.punchedPlaceholderPunched.replace("{PLAYER}", staff.getName());
                            randomMessage = LocalUtils.colorize(randomMessage.replace("{PUNCHER}",puncher).replace("{PUNCHED}",punched));
                        }
                        // Power, instant mode, scope and message start from plugin settings, but
                        // listeners may rewrite them, so everything below reads them back from the
                        // event.
                        StaffPunchEvent staffPunchEvent = new StaffPunchEvent(donor, staff, plugin.punchPower, plugin.instantPunch, donor.getWorld(), plugin.globalBroadcast, randomMessage, StaffPunchEvent.Reason.INTERACT);

                        plugin.getServer().getPluginManager().callEvent(staffPunchEvent);
                        if(staffPunchEvent.isCancelled())
                            return;

                        // Stamped only after the event survives, so a cancelled punch consumes
                        // neither cooldown.
                        donorData.setLastPunch(System.currentTimeMillis());
                        staffData.setLastPunched(System.currentTimeMillis());

                        // Flight is switched off before the upward velocity is applied, and the
                        // message is broadcast straight away.
                        if (staffPunchEvent.isInstantPunch()) {
                            if (plugin.getPluginUtils().isProtocolLibSupported())
                                ProtocolLibUtils.playExplosion(staff.getLocation(), 5);

                            staff.setFlying(false);
                            staff.setVelocity(new Vector(0, staffPunchEvent.getPunchPower(), 0));
                            broadcastMessage(staffPunchEvent);
                        } else {
                            // Delayed mode runs every 5 ticks starting immediately. Runs with
                            // times 8 down to 1 play small effects, and the ninth run, at tick 40
                            // (two seconds at 20 ticks per second), launches the player.
                            new BukkitRunnable() {
                                int times = 8;

                                @Override
                                public void run() {
                                    // If the target logs off mid-countdown, the launch is skipped
                                    // but the broadcast still goes out and the task stops.
                                    if (!staff.isOnline()) {
                                        broadcastMessage(staffPunchEvent);
                                        cancel();
                                        return;
                                    }
                                    // Countdown finished: the launch matches instant mode, then
                                    // the task cancels itself so the timer stops firing.
                                    if (times <= 0) {
                                        if (plugin.getPluginUtils().isProtocolLibSupported())
                                            ProtocolLibUtils.playExplosion(staff.getLocation(), 5);

                                        staff.setFlying(false);
                                        staff.setVelocity(new Vector(0, staffPunchEvent.getPunchPower(), 0));
                                        broadcastMessage(staffPunchEvent);
                                        cancel();
                                        return;
                                    }
                                    // Warm-up effects use a smaller explosion than the final one,
                                    // plus quiet sounds for whichever player is still online.
                                    if (plugin.getPluginUtils().isProtocolLibSupported())
                                        ProtocolLibUtils.playExplosion(staff.getLocation(), 2);

                                    if (donor.isOnline())
                                        donor.playSound(donor.getLocation(), Sounds.EXPLODE.getSound(), 0.2f, 0.2f);
                                    if (staff.isOnline())
                                        staff.playSound(staff.getLocation(), Sounds.EXPLODE.getSound(), 0.2f, 0.2f);
                                    times--;
                                }
                            }.runTaskTimer(plugin, 0, 5);
                        }
                    } else {
                        // Staff data is not loaded, so both players are told and nothing is
                        // launched.
                        donor.sendMessage(plugin.messages.punchNewStaff);
                        staff.sendMessage(plugin.messages.punchSomeoneTried);
                        donor.playSound(donor.getLocation(), Sounds.ANVIL_LAND.getSound(), 0.5f, 0.5f);
                    }
                } else {
                    // Donor data is not loaded, so only the donor is told.
                    donor.sendMessage(plugin.messages.punchNewDonor);
                    donor.playSound(donor.getLocation(), Sounds.ANVIL_LAND.getSound(), 0.5f, 0.5f);
                }
            }
        }
    }

    /**
     * Reached once per surviving punch, from either launch path or the offline branch. The loud
     * sounds play even when the message is null.
     */
    public void broadcastMessage(StaffPunchEvent staffPunchEvent) {
        if (staffPunchEvent.getDonor().isOnline())
            staffPunchEvent.getDonor().playSound(staffPunchEvent.getDonor().getLocation(), Sounds.EXPLODE.getSound(), 1.0f, 1.0f);
        if (staffPunchEvent.getStaff().isOnline())
            staffPunchEvent.getStaff().playSound(staffPunchEvent.getStaff().getLocation(), Sounds.EXPLODE.getSound(), 1.0f, 1.0f);
        if (staffPunchEvent.getBroadcastMessage() != null) {
            // A global broadcast goes to a copy of every online player. Otherwise it goes only to
            // players in the donor's world, and only while that world is still among the server's
            // loaded worlds; if not, nobody receives it.
            List<Player> players = staffPunchEvent.isGlobalBroadcast() ? new ArrayList<>(plugin.getServer().getOnlinePlayers())
                    : (plugin.getServer().getWorlds().contains(staffPunchEvent.getWorld())) ? staffPunchEvent.getWorld().getPlayers() : Collections.emptyList();

            if (!players.isEmpty()) {
                for (Player player : players) {
                    player.sendMessage(staffPunchEvent.getBroadcastMessage());
                }
            }
        }
    }
}
