package app.tasks;

import android.content.Context;

import app.storage.SettingsStore;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Deferred builder that opens preferences under a fixed file name, using the key held by the
 * store.
 */
public final class SecurePrefsInit extends Lambda implements Function0 {
    public final Context context;
    public final SettingsStore store;

    public SecurePrefsInit(Context context, SettingsStore settingsStore) {
        super(0);
        this.context = context;
        store = settingsStore;
    }

    @Override
    public final Object invoke() {
        // The store's key must be a U.s_2; any other type fails this cast.
        U.s_2 key = (U.s_2) store.key;
        // The file name is fixed, so every invocation opens the same preferences file.
        return i0.b_2.a(context, "kvpn_taina", key);
    }
}
