/*
 * Carries one punch through Bukkit's event system. The damage listener builds it, calls it, and
 * then reads power, instant mode, broadcast scope and message back, so listeners can change those
 * four or cancel the punch outright. Donor, staff, world and reason have getters only and keep
 * their constructed values.
 */
package com.selnebex.punchstaff.api.events;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class StaffPunchEvent extends Event implements Cancellable {

    /**
     * Bukkit looks up listeners through the static getHandlerList, and getHandlers returns the
     * same shared list for every instance.
     */
    private static final HandlerList HANDLERS_LIST = new HandlerList();

    private Player donor;
    private Player staff;
    private double punchPower;
    private boolean instantPunch;
    /**
     * This is the donor's world when the event was built; non-global broadcasts go to its players.
     */
    private World world;
    private boolean globalBroadcast;
    /**
     * A null message makes the broadcast step send nothing, while sounds still play.
     */
    private String broadcastMessage;
    private Reason reason;
    /**
     * Starts false; once a listener sets it, the punch stops before any cooldown is recorded.
     */
    private boolean cancelled = false;

    public StaffPunchEvent(Player donor, Player staff, double punchPower, boolean instantPunch, World world, boolean globalBroadcast, String broadcastMessage, Reason reason) {
        this.donor = donor;
        this.staff = staff;
        this.punchPower = punchPower;
        this.instantPunch = instantPunch;
        this.world = world;
        this.globalBroadcast = globalBroadcast;
        this.broadcastMessage = broadcastMessage;
        this.reason = reason;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public Player getDonor() {
        return donor;
    }

    public Player getStaff() {
        return staff;
    }

    public double getPunchPower() {
        return punchPower;
    }

    public void setPunchPower(double punchPower) {
        this.punchPower = punchPower;
    }

    public boolean isInstantPunch() {
        return instantPunch;
    }

    public void setInstantPunch(boolean instantPunch) {
        this.instantPunch = instantPunch;
    }

    public World getWorld() {
        return world;
    }

    public boolean isGlobalBroadcast() {
        return globalBroadcast;
    }

    public void setGlobalBroadcast(boolean globalBroadcast) {
        this.globalBroadcast = globalBroadcast;
    }

    public String getBroadcastMessage() {
        return broadcastMessage;
    }

    public void setBroadcastMessage(String broadcastMessage) {
        this.broadcastMessage = broadcastMessage;
    }

    public Reason getReason() {
        return reason;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS_LIST;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS_LIST;
    }

    /**
     * INTERACT marks punches raised by the damage listener.
     */
    public static enum Reason {
        API, INTERACT
    }
}
