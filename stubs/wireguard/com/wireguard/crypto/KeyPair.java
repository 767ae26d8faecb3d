/*
 * Stand-in for WireGuard's tunnel library (com.wireguard.android:tunnel), which no registry serves here.
 * Real X25519 keys, computed by BouncyCastle. Only the members this app calls.
 */
package com.wireguard.crypto;

import org.bouncycastle.math.ec.rfc7748.X25519;

import java.security.SecureRandom;

/** A private X25519 key and the public key derived from it. */
public final class KeyPair {
    private final Key privateKey;
    private final Key publicKey;

    public KeyPair() {
        this(generatePrivate());
    }

    public KeyPair(Key privateKey) {
        this.privateKey = privateKey;
        byte[] pub = new byte[X25519.POINT_SIZE];
        X25519.generatePublicKey(privateKey.bytes, 0, pub, 0);
        this.publicKey = new Key(pub);
    }

    private static Key generatePrivate() {
        byte[] priv = new byte[X25519.SCALAR_SIZE];
        X25519.generatePrivateKey(new SecureRandom(), priv);
        return new Key(priv);
    }

    public Key getPrivateKey() {
        return privateKey;
    }

    public Key getPublicKey() {
        return publicKey;
    }
}
