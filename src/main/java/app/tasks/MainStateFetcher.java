package app.tasks;

import ru.taltara.app.MainActivity;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;

public final class MainStateFetcher extends SuspendLambda implements Function2<Object, Object, Object> {
   public final MainActivity activity;

   public MainStateFetcher(MainActivity activity, Continuation completion) {
      super(2, completion);
      this.activity = activity;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new MainStateFetcher(this.activity, completion);
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      return ((MainStateFetcher) this.create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object $result) {
      ResultKt.throwOnFailure($result);
      return MainActivity.medianSample(this.activity);
   }
}
