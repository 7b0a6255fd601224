// Stand-in for the vendor SDK's com.ws.up.frame.UniId (not served by any registry): a device's
// unique id. It is a UUID (its toString() is the device-id text the servers store) that also packs
// into a long for Intent extras: the long is the UUID's two halves xor-ed, and the UUIDs seen in
// this process are remembered so that new UniId(id.toLong()) gives back an equal id.
package com.ws.up.frame;

import java.io.Serializable;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class UniId implements Serializable {
    private static final Map<Long, UUID> KNOWN = new ConcurrentHashMap<>();

    private final long value;
    private final UUID uuid;

    public UniId(long value) {
        this.value = value;
        UUID known = KNOWN.get(value);
        // An id never seen as a UUID gets the UUID whose halves xor back to the same long.
        this.uuid = known != null ? known : new UUID(0L, value);
    }

    public UniId(UUID uuid) {
        this.uuid = uuid;
        this.value = uuid.getMostSignificantBits() ^ uuid.getLeastSignificantBits();
        KNOWN.put(value, uuid);
    }

    /** A new id whose long form is not negative (callers take a negative extra for "no id"). */
    public static UniId random() {
        UUID u;
        do {
            u = UUID.randomUUID();
        } while ((u.getMostSignificantBits() ^ u.getLeastSignificantBits()) < 0);
        return new UniId(u);
    }

    /** Parses the toString() form; null if the text is not a UUID. */
    public static UniId parse(String text) {
        try {
            return new UniId(UUID.fromString(text));
        } catch (RuntimeException e) {
            return null;
        }
    }

    public long toLong() {
        return value;
    }

    public UUID toUuid() {
        return uuid;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UniId && ((UniId) o).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return uuid.toString();
    }
}
