/*
 * Looks for an already downloaded APK whose SHA-256 matches the update, as a Kotlin suspend
 * lambda. create builds a fresh copy bound to a new continuation, invoke calls create and then
 * invokeSuspend, and invokeSuspend finishes in one step with no suspension point.
 */
package app.tasks;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import ru.taltara.app.Update;

public final class ApkHashVerifier extends SuspendLambda implements Function2<Object, Object, Object> {
   public final UpdateManager updater;
   public final Update update;

   public ApkHashVerifier(UpdateManager updater, Update update, Continuation completion) {
      super(2, completion);
      this.updater = updater;
      this.update = update;
   }

   @Override
   public final Continuation create(Object scope, Continuation completion) {
      return new ApkHashVerifier(this.updater, this.update, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((ApkHashVerifier) this.create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);
      // First rethrows any failure handed in on resume, then returns whatever
      // ApkUpdater.findDownloadedApk gives for the updater's activity and the update hash,
      // unchanged, as the coroutine's result.
      return ApkUpdater.findDownloadedApk(this.updater.activity, this.update.getSha256());
   }
}
