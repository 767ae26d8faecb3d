package app.tasks;

import ru.taltara.app.MainActivity;

public final class MainStateFetcher extends Z0.f_2 implements f1.p_2 {
   public final MainActivity activity;

   public MainStateFetcher(MainActivity activity, X0.d_2 completion) {
      super(completion);
      this.activity = activity;
   }

   @Override
   public final X0.d_2 h(Object value, X0.d_2 completion) {
      return new MainStateFetcher(this.activity, completion);
   }

   @Override
   public final Object c(Object p1, Object p2) {
      return ((MainStateFetcher) this.h(p1, (X0.d_2) p2)).j(V0.h_2.a);
   }

   @Override
   public final Object j(Object $result) {
      U.q_2.F($result);
      return MainActivity.medianSample(this.activity);
   }
}
