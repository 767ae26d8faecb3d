package app.tasks;

import kotlin.jvm.internal.Intrinsics;

/**
 * Value type for one device. Equality, hash and text all cover the ten fields.
 */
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

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceInfo)) {
            return false;
        }
        DeviceInfo deviceInfo = (DeviceInfo) obj;
        // Strings are compared with null-tolerant areEqual, and booleans with ==.
        return Intrinsics.areEqual(this.id, deviceInfo.id) && Intrinsics.areEqual(this.name, deviceInfo.name) && this.thisDevice == deviceInfo.thisDevice && this.online == deviceInfo.online && Intrinsics.areEqual(this.uptime, deviceInfo.uptime) && Intrinsics.areEqual(this.lastSeen, deviceInfo.lastSeen) && Intrinsics.areEqual(this.added, deviceInfo.added) && Intrinsics.areEqual(this.version, deviceInfo.version) && Intrinsics.areEqual(this.net, deviceInfo.net) && this.naSvyazi == deviceInfo.naSvyazi;
    }

    public final int hashCode() {
        // Folds the fields in declaration order with factor 31. The id must not be null here,
        // because its hashCode is called directly.
        return Boolean.hashCode(this.naSvyazi) + combine(this.net, combine(this.version, combine(this.added, combine(this.lastSeen, combine(this.uptime, (Boolean.hashCode(this.online) + ((Boolean.hashCode(this.thisDevice) + combine(this.name, this.id.hashCode() * 31, 31)) * 31)) * 31, 31), 31), 31), 31), 31);
    }

    // One data-class hash step: (acc + s.hashCode()) * factor.
    private static int combine(String s, int acc, int factor) {
        return (acc + s.hashCode()) * factor;
    }

    public final String toString() {
        // The text labels the type "Device", not DeviceInfo.
        return "Device(id=" + this.id + ", name=" + this.name + ", thisDevice=" + this.thisDevice + ", online=" + this.online + ", uptime=" + this.uptime + ", lastSeen=" + this.lastSeen + ", added=" + this.added + ", version=" + this.version + ", net=" + this.net + ", naSvyazi=" + this.naSvyazi + ")";
    }
}
