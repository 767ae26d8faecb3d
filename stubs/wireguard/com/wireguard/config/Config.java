/*
 * Stand-in for WireGuard's tunnel library (com.wireguard.android:tunnel), which no registry serves here.
 * Parses wg-quick text for real and rejects what is not one. Only the members this app calls.
 */
package com.wireguard.config;

import com.wireguard.crypto.Key;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A WireGuard config: one [Interface] section and its [Peer] sections. */
public final class Config {
    private static final List<String> INTERFACE_KEYS = Arrays.asList("PrivateKey", "Address", "DNS", "ListenPort",
            "MTU", "IncludedApplications", "ExcludedApplications");
    private static final List<String> PEER_KEYS = Arrays.asList("PublicKey", "PresharedKey", "AllowedIPs",
            "Endpoint", "PersistentKeepalive");

    private final Map<String, String> iface;
    private final List<Map<String, String>> peers;

    private Config(Map<String, String> iface, List<Map<String, String>> peers) {
        this.iface = iface;
        this.peers = peers;
    }

    public static Config parse(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        Map<String, String> iface = null;
        List<Map<String, String>> peers = new ArrayList<>();
        Map<String, String> section = null;
        List<String> allowed = null;
        String line;
        while ((line = reader.readLine()) != null) {
            int comment = line.indexOf('#');
            line = (comment >= 0 ? line.substring(0, comment) : line).trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.equalsIgnoreCase("[Interface]")) {
                if (iface != null) throw new IOException("второй раздел [Interface]");
                section = iface = new LinkedHashMap<>();
                allowed = INTERFACE_KEYS;
            } else if (line.equalsIgnoreCase("[Peer]")) {
                section = new LinkedHashMap<>();
                peers.add(section);
                allowed = PEER_KEYS;
            } else {
                int eq = line.indexOf('=');
                if (section == null || eq <= 0) throw new IOException("строка вне формата wg-quick: " + line);
                String key = line.substring(0, eq).trim();
                String value = line.substring(eq + 1).trim();
                // Keys must match case for case here, while WireGuard's own parser lower-cases
                // each key before it matches it, so "privatekey" passes there but fails here.
                if (!allowed.contains(key)) throw new IOException("неизвестный ключ " + key);
                // Only the two key fields are ever checked, in checkKey; other values such as
                // Address, Endpoint or ListenPort are stored as raw text, whereas WireGuard parses
                // each value and throws BadConfigException on a bad one.
                section.put(key, value);
            }
        }
        if (iface == null) throw new IOException("нет раздела [Interface]");
        checkKey(iface, "PrivateKey");
        for (Map<String, String> peer : peers) {
            checkKey(peer, "PublicKey");
        }
        return new Config(iface, peers);
    }

    private static void checkKey(Map<String, String> section, String name) throws IOException {
        String value = section.get(name);
        if (value == null) throw new IOException("нет " + name);
        try {
            Key.fromBase64(value);
        } catch (IllegalArgumentException e) {
            throw new IOException("неверный " + name, e);
        }
    }

    public String toWgQuickString() {
        StringBuilder sb = new StringBuilder("[Interface]\n");
        iface.forEach((k, v) -> sb.append(k).append(" = ").append(v).append('\n'));
        for (Map<String, String> peer : peers) {
            sb.append("\n[Peer]\n");
            peer.forEach((k, v) -> sb.append(k).append(" = ").append(v).append('\n'));
        }
        return sb.toString();
    }
}
