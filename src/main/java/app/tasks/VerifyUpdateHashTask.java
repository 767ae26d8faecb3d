package app.tasks;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import ru.taltara.app.Update;

public final class VerifyUpdateHashTask extends SuspendLambda implements Function2<Object, Object, Object> {
	public final UpdateManager updater;
	public final Update update;

	public VerifyUpdateHashTask(UpdateManager updater, Update update, Continuation completion) {
		super(2, completion);
		this.updater = updater;
		this.update = update;
	}

	@Override
	public final Object invokeSuspend(Object result) {
		ResultKt.throwOnFailure(result);
		// The update's SHA-256 goes to findDownloadedApk with the updater's activity. Its return
		// value becomes the task result unchanged.
		return ApkUpdater.findDownloadedApk(this.updater.activity, this.update.getSha256());
	}

	@Override
	public final Continuation create(Object scope, Continuation completion) {
		// The new instance for this continuation carries the same updater and update.
		return new VerifyUpdateHashTask(this.updater, this.update, completion);
	}

	@Override
	public final Object invoke(Object scope, Object completion) {
		return ((VerifyUpdateHashTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
	}
}
