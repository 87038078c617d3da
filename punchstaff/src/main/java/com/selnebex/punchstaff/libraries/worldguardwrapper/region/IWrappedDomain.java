/*
 * Membership set of player UUIDs and group names, each of which can be read, added to or removed
 * from.
 */
package com.selnebex.punchstaff.libraries.worldguardwrapper.region;

import java.util.Set;
import java.util.UUID;

public interface IWrappedDomain {
    Set<UUID> getPlayers();

    void addPlayer(UUID unique);

    void removePlayer(UUID unique);

    Set<String> getGroups();

    void addGroup(String groupName);

    void removeGroup(String groupName);
}
