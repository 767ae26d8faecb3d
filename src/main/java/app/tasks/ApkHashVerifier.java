package app.tasks;

import ru.taltara.app.Update;

public final class ApkHashVerifier extends Z0.f_2 implements f1.p_2 {
   public final UpdateManager holder;
   public final Update update;

   public ApkHashVerifier(UpdateManager holder, Update update, X0.d_2 completion) {
      super(completion);
      this.holder = holder;
      this.update = update;
   }

   @Override
   public final X0.d_2 h(Object value, X0.d_2 completion) {
      return new ApkHashVerifier(this.holder, this.update, completion);
   }

   @Override
   public final Object c(Object p1, Object p2) {
      return ((ApkHashVerifier) this.h(p1, (X0.d_2) p2)).j(V0.h_2.a);
   }

   @Override
   public final Object j(Object $result) {
      U.q_2.F($result);
      return ApkUpdater.findDownloadedApk(this.holder.activity, this.update.getSha256());
   }
}
