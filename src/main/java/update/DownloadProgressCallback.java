package update;

import app.tasks.UpdateManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/** Download progress of ApkUpdater.download: shows the percent on the main thread. */
public final class DownloadProgressCallback extends Lambda implements Function1 {
    public final UpdateManager owner;

    public DownloadProgressCallback(UpdateManager updateManager) {
        super(1);
        this.owner = updateManager;
    }

    @Override
    public final Object invoke(Object percent) {
        UpdateManager owner = this.owner;
        // Called on the download thread.
        owner.activity.runOnUiThread(() -> owner.getUi().showProgress("Скачиваю обновление… " + percent + "%"));
        return Unit.INSTANCE;
    }
}
