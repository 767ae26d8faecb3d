/*
 * Coroutine body that returns MainActivity.medianPing for the held activity. invoke builds a fresh
 * copy through create and runs its body once with Unit as the resume value.
 */
package app.tasks;

import ru.taltara.app.MainActivity;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;

public final class MedianPingJob extends SuspendLambda implements Function2<Object, Object, Object> {
   public final MainActivity activity;

   public MedianPingJob(MainActivity activity, Continuation continuation) {
      super(2, continuation);
      this.activity = activity;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      return new MedianPingJob(this.activity, continuation);
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      // Nothing in the body suspends, so invoke hands back the ping value directly. The scope
      // argument is passed to create uncast and is ignored there.
      return ((MedianPingJob) this.create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // A failed resume value is rethrown before the ping is read.
      ResultKt.throwOnFailure(result);
      return MainActivity.medianPing(this.activity);
   }
}
