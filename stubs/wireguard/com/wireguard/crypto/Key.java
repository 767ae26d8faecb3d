/*
 * Stand-in for WireGuard's tunnel library (com.wireguard.android:tunnel), which no registry serves here.
 * Only the members this app calls.
 */
package com.wireguard.crypto;

import java.util.Arrays;
import java.util.Base64;

/** A 32-byte Curve25519 key. */
public final class Key {
    final byte[] bytes;

    Key(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public static Key fromBase64(String text) {
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(text.trim());
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("ключ не в Base64", e);
        }
        if (bytes.length != 32) {
            throw new IllegalArgumentException("ключ не из 32 байт");
        }
        return new Key(bytes);
    }

    public String toBase64() {
        return Base64.getEncoder().encodeToString(bytes);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Key && Arrays.equals(bytes, ((Key) other).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
