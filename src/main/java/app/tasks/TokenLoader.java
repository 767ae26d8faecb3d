package app.tasks;

import ru.taltara.app.MainActivity;

/** Loads the usage days for a token; null when the call fails. */
public final class TokenLoader extends Z0.f_2 implements f1.p_2 {
   public Object savedState;
   public final MainActivity activity;
   public final String token;

   public TokenLoader(MainActivity activity, String token, X0.d_2 completion) {
      super(completion);
      this.activity = activity;
      this.token = token;
   }

   @Override
   public final X0.d_2 h(Object value, X0.d_2 completion) {
      TokenLoader loader = new TokenLoader(this.activity, this.token, completion);
      loader.savedState = value;
      return loader;
   }

   @Override
   public final Object c(Object p1, Object p2) {
      return ((TokenLoader) this.h(p1, (X0.d_2) p2)).j(V0.h_2.a);
   }

   @Override
   public final Object j(Object $result) {
      U.q_2.F($result);
      MainActivity activity = this.activity;
      String token = this.token;

      Object usage;
      try {
         usage = activity.helper.getUsageDays(token);
      } catch (Throwable failure) {
         usage = U.q_2.h(failure);
      }

      return usage instanceof V0.d_2 ? null : usage;
   }
}
