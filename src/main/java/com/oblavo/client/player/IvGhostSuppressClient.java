package com.oblavo.client.player;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Snapshot of player UUIDs that should be hidden. */
public final class IvGhostSuppressClient {
    private IvGhostSuppressClient() {}

    private static final Set<UUID> HIDDEN = ConcurrentHashMap.newKeySet();

    /** Replace the hidden set with the provided snapshot. */
    public static void acceptSnapshot(Set<UUID> hidden) {
        // Clear then addAll is not atomic: a concurrent shouldHide may briefly see an empty set
        // and hide no one.
        HIDDEN.clear();
        // A null or empty snapshot leaves the set empty, so no player is hidden.
        if (hidden != null && !hidden.isEmpty()) HIDDEN.addAll(hidden);
    }

    /** Returns true if this player should be hidden (suppressed). */
    public static boolean shouldHide(UUID playerUuid) {
        return playerUuid != null && HIDDEN.contains(playerUuid);
    }
}
