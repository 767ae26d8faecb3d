/*
 * Downloads the APK for a given update as a coroutine body and returns whatever
 * ApkUpdater.download produces. create and invoke build a fresh instance for each run, carrying
 * the same updater and update.
 */
package app.tasks;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import ru.taltara.app.Update;

public final class DownloadUpdateTask extends SuspendLambda implements Function2<Object, Object, Object> {
	public final UpdateManager updater;
	public final Update update;

	public DownloadUpdateTask(UpdateManager updater, Update update, Continuation completion) {
		super(2, completion);
		this.updater = updater;
		this.update = update;
	}

	@Override
	public final Object invokeSuspend(Object result) {
		ResultKt.throwOnFailure(result);
		// NOOP is passed as the callback; it reads any number it is given and returns Unit, so
		// nothing is done with those values.
		return ApkUpdater.download(this.updater.activity, this.update.getUrl(), LineFilter.NOOP);
	}

	@Override
	public final Continuation create(Object scope, Continuation completion) {
		// The new instance for this continuation carries the same updater and update.
		return new DownloadUpdateTask(this.updater, this.update, completion);
	}

	@Override
	public final Object invoke(Object scope, Object completion) {
		return ((DownloadUpdateTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
	}
}
