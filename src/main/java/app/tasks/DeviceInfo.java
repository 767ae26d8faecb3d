/*
 * Immutable value record for one device, with value equality over all ten fields, a matching hash
 * and a readable toString.
 */
package app.tasks;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceInfo {

    public final String id;

    public final String name;

    public final boolean thisDevice;

    public final boolean online;

    public final String uptime;

    public final String lastSeen;

    public final String added;

    public final String version;

    public final String net;

    public final boolean naSvyazi;

    public DeviceInfo(String id, String name, boolean thisDevice, boolean online, String uptime, String lastSeen, String added, String version, String net, boolean naSvyazi) {
        this.id = id;
        this.name = name;
        this.thisDevice = thisDevice;
        this.online = online;
        this.uptime = uptime;
        this.lastSeen = lastSeen;
        this.added = added;
        this.version = version;
        this.net = net;
        this.naSvyazi = naSvyazi;
    }

    /**
     * Two devices are equal only when every field matches. String fields are compared with
     * Intrinsics.areEqual, which treats two nulls as equal.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DeviceInfo)) {
            return false;
        }
        DeviceInfo device = (DeviceInfo) other;
        return Intrinsics.areEqual(this.id, device.id) && Intrinsics.areEqual(this.name, device.name) && this.thisDevice == device.thisDevice && this.online == device.online && Intrinsics.areEqual(this.uptime, device.uptime) && Intrinsics.areEqual(this.lastSeen, device.lastSeen) && Intrinsics.areEqual(this.added, device.added) && Intrinsics.areEqual(this.version, device.version) && Intrinsics.areEqual(this.net, device.net) && this.naSvyazi == device.naSvyazi;
    }

    public final int hashCode() {
        // Gives the same result as h = id.hashCode(), then h = 31 * h + hash(field) for each later
        // field in declared order, with booleans hashed by Boolean.hashCode (1231 for true, 1237
        // for false). For example, with an id hash of 1 and a name hash of 2, the first step gives
        // (1 * 31 + 2) * 31 = 1023 before thisDevice is added. Every String field must be non-null
        // here, because combine calls hashCode on it.
        return Boolean.hashCode(this.naSvyazi) + combine(this.net, combine(this.version, combine(this.added, combine(this.lastSeen, combine(this.uptime, (Boolean.hashCode(this.online) + ((Boolean.hashCode(this.thisDevice) + combine(this.name, this.id.hashCode() * 31, 31)) * 31)) * 31, 31), 31), 31), 31), 31);
    }

    // One data-class hash step: (acc + s.hashCode()) * factor.
    private static int combine(String s, int acc, int factor) {
        return (acc + s.hashCode()) * factor;
    }

    public final String toString() {
        // The output is labelled Device(...) rather than with the class name.
        return "Device(id=" + this.id + ", name=" + this.name + ", thisDevice=" + this.thisDevice + ", online=" + this.online + ", uptime=" + this.uptime + ", lastSeen=" + this.lastSeen + ", added=" + this.added + ", version=" + this.version + ", net=" + this.net + ", naSvyazi=" + this.naSvyazi + ")";
    }
}
