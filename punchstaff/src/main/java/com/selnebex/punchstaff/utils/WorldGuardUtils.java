/*
 * Registers the WorldGuard state flag "punchstaff-can-punch", allowed by default, through
 * whichever registry API the installed WorldGuard offers. If registration fails, it turns off the
 * plugin's WorldGuard support.
 */
package com.selnebex.punchstaff.utils;

import com.selnebex.punchstaff.PunchStaff;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;

public class WorldGuardUtils {

    public static void registerFlags(PunchStaff plugin) {
        boolean v7 = false;
        try {
            // Reflection probe only: if the registry from WorldGuard.getInstance() has
            // register(Flag), the newer API is used. Any Throwable, including a missing class,
            // selects the WorldGuardPlugin.inst() path.
            WorldGuard.getInstance().getFlagRegistry().getClass().getMethod("register", Flag.class);
            LocalUtils.logp("WorldGuard v7.x or newer detected. Using new methods..");
            v7 = true;
        } catch (Throwable e) {
            LocalUtils.logp("WorldGuard v6.x detected. Using old methods..");
        }
        try {
            if(v7) {
                WorldGuard.getInstance().getFlagRegistry().register(new StateFlag("punchstaff-can-punch", true));
            } else {
                WorldGuardPlugin.inst().getFlagRegistry().register(new StateFlag("punchstaff-can-punch", true));
            }
            LocalUtils.logp("[WorldGuard] Successfully registered 'punchstaff-can-punch' flag!");
        } catch (Throwable e) {
            LocalUtils.logp("[WorldGuard] Error registering 'punchstaff-can-punch' flag!");
            LocalUtils.logp("[WorldGuard] WorldGuard support will be disabled! Send the following error to the developer.");
            e.printStackTrace();
            LocalUtils.logp("[WorldGuard] Plugin should still work fine. Only WorldGuard support will be disabled!");
            // The stack trace is printed first, and then worldGuardSupport is cleared so the rest
            // of the plugin can skip WorldGuard features.
            plugin.worldGuardSupport = false;
        }
    }

}
