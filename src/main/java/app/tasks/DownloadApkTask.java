package app.tasks;

import androidx.appcompat.app.AppCompatActivity;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import update.DownloadProgressCallback;

/** Запускает {@code ApkUpdater.download} для активности {@link UpdateManager} в корутине. */
public final class DownloadApkTask extends SuspendLambda implements Function2<Object, Object, Object> {

    public final UpdateManager updater;
    public final String url;

    public DownloadApkTask(UpdateManager updater, String url, Continuation completion) {
        super(2, completion);
        this.updater = updater;
        this.url = url;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((DownloadApkTask) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation completion) {
        // Each call builds a fresh action with the same updater and url.
        return new DownloadApkTask(this.updater, this.url, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        UpdateManager updater = this.updater;
        AppCompatActivity activity = updater.activity;
        DownloadProgressCallback progressCallback = new DownloadProgressCallback(updater);
        // The download's return value becomes this block's result. url is passed through
        // unchanged.
        return ApkUpdater.download(activity, this.url, progressCallback);
    }
}
