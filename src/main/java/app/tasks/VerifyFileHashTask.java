/*
 * Checks a downloaded update file as a coroutine body. It returns true only if
 * ApkUpdater.matchesInstalledSignature passes and, when the update carries a hash, the file's
 * SHA-256 matches that hash. create and invoke make a fresh instance for each run with the same
 * update, updater and file.
 */
package app.tasks;

import androidx.appcompat.app.AppCompatActivity;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import java.io.File;

import ru.taltara.app.Update;

public final class VerifyFileHashTask extends SuspendLambda implements Function2<Object, Object, Object> {
	public final Update update;
	public final UpdateManager updater;
	public final File file;

	public VerifyFileHashTask(Update update, UpdateManager updater, File file, Continuation completion) {
		super(2, completion);
		this.update = update;
		this.updater = updater;
		this.file = file;
	}

	@Override
	public final Object invokeSuspend(Object result) {
		ResultKt.throwOnFailure(result);
		// getSha256 must not return null, since its length is read. The digest comparison ignores
		// case, so an uppercase server hash still matches a lowercase digest.
		String expectedHash = this.update.getSha256();
		AppCompatActivity activity = this.updater.activity;
		File file = this.file;
		// The signature check runs first and on every call, even when the hash check would fail.
		boolean signatureMatches = ApkUpdater.matchesInstalledSignature(activity, file);
		// An empty server hash skips the digest comparison
		return (expectedHash.length() == 0 || ApkUpdater.sha256Hex(file).equalsIgnoreCase(expectedHash)) && signatureMatches;
	}

	@Override
	public final Continuation create(Object scope, Continuation completion) {
		// The new instance for this continuation keeps the same update, updater and file.
		return new VerifyFileHashTask(this.update, this.updater, this.file, completion);
	}

	@Override
	public final Object invoke(Object scope, Object completion) {
		return ((VerifyFileHashTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
	}
}
