package app.tasks;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import ru.taltara.app.Update;

public final class ApkHashVerifier extends SuspendLambda implements Function2<Object, Object, Object> {
   public final UpdateManager holder;
   public final Update update;

   public ApkHashVerifier(UpdateManager holder, Update update, Continuation completion) {
      super(2, completion);
      this.holder = holder;
      this.update = update;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new ApkHashVerifier(this.holder, this.update, completion);
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      return ((ApkHashVerifier) this.create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object $result) {
      ResultKt.throwOnFailure($result);
      return ApkUpdater.findDownloadedApk(this.holder.activity, this.update.getSha256());
   }
}
