/*
 * Builds, once at class load, a table that maps each BackendException.Reason ordinal to a small
 * case number, so code can switch on reasons by int.
 */
package app.tasks;

import com.wireguard.android.backend.BackendException;

/** Ordinal lookup table for switches over {@link BackendException.Reason}. */
public abstract class BackendReasonMap {
    public static final int[] $SwitchMap$com$wireguard$android$backend$BackendException$Reason;

    static {
        // The table is sized by the reasons present at runtime. Reasons not listed below keep 0,
        // which matches no case, so a switch on them falls to its default. For example,
        // map[VPN_NOT_AUTHORIZED.ordinal()] is 1 and map[TUN_CREATION_ERROR.ordinal()] is 6.
        int[] map = new int[BackendException.Reason.values().length];
        try {
            // Each entry sits in its own try, so a reason missing at runtime (NoSuchFieldError)
            // skips only that entry and the others still fill.
            map[BackendException.Reason.VPN_NOT_AUTHORIZED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            map[BackendException.Reason.UNKNOWN_KERNEL_MODULE_NAME.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            map[BackendException.Reason.WG_QUICK_CONFIG_ERROR_CODE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            map[BackendException.Reason.TUNNEL_MISSING_CONFIG.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            map[BackendException.Reason.UNABLE_TO_START_VPN.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            map[BackendException.Reason.TUN_CREATION_ERROR.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            map[BackendException.Reason.GO_ACTIVATION_ERROR_CODE.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$com$wireguard$android$backend$BackendException$Reason = map;
    }
}
