/*
 * Function0 that opens the encrypted shared preferences named kvpn_taina using the store's
 * MasterKey, with keys encrypted by AES256_SIV and values by AES256_GCM. Each invoke call creates
 * the preferences object again. The checked GeneralSecurityException and IOException from creation
 * are rethrown wrapped in RuntimeException.
 */
package app.tasks;

import android.content.Context;

import java.io.IOException;
import java.security.GeneralSecurityException;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;
import app.settings.SettingsStore;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SecurePrefsInit extends Lambda implements Function0 {
    public final Context context;
    public final SettingsStore store;

    public SecurePrefsInit(Context context, SettingsStore store) {
        super(0);
        this.context = context;
        this.store = store;
    }

    @Override
    public final Object invoke() {
        MasterKey key = store.key;
        try {
            return EncryptedSharedPreferences.create(context, "kvpn_taina", key, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (GeneralSecurityException | IOException e) {
            throw new RuntimeException(e);
        }
    }
}
