/*
 * Function0 used as a lazy initializer for the activity. kind picks what an invoke builds, and
 * each invoke makes a new object, so any caching is left to the holder.
 */
package app.tasks;

import app.diagnostics.VpnHelpers;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import ru.taltara.app.MainActivity;

import app.settings.SettingsStore;
import util.MainActivityUpdateUi;

// Ленивая фабрика для MainActivity: 0 — UpdateManager, иначе — VpnHelpers.createFor.
public final
class MainLazyFactory
extends Lambda
implements Function0 {
    public final int kind;
    public final MainActivity activity;

    public
    MainLazyFactory(MainActivity activity, int kind) {
        super(0);
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                MainActivity activity = this.activity;
                SettingsStore store = activity.store;
                // store must be set before the UpdateManager is first requested; otherwise the
                // standard uninitialised-property exception is thrown.
                if (store != null)
                    return new UpdateManager(activity, store, new MainActivityUpdateUi(activity));
                Intrinsics.throwUninitializedPropertyAccessException("store");
                throw null;
            }
            default:
                // Every kind other than 0 lands here, not only 1.
                return VpnHelpers.createFor(this.activity);
        }
    }
}
