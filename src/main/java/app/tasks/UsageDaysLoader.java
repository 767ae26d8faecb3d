package app.tasks;

import ru.taltara.app.MainActivity;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;

/** Loads the usage days for a token; null when the call fails. */
public final class UsageDaysLoader extends SuspendLambda implements Function2<Object, Object, Object> {
   public Object savedState;
   public final MainActivity activity;
   public final String token;

   public UsageDaysLoader(MainActivity activity, String token, Continuation completion) {
      super(2, completion);
      this.activity = activity;
      this.token = token;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      UsageDaysLoader loader = new UsageDaysLoader(this.activity, this.token, completion);
      loader.savedState = value;
      return loader;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((UsageDaysLoader) this.create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);

      Object usage;
      try {
         usage = this.activity.api.getUsageDays(this.token);
      } catch (Throwable failure) {
         usage = ResultKt.createFailure(failure);
      }

      return usage instanceof kotlin.Result.Failure ? null : usage;
   }
}
