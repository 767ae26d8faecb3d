package app.tasks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.util.Set;

/** Compares the signers of a downloaded APK with the signers of the installed app. */
public final class InstalledAppsConflictCheck extends Z0.f_2 implements f1.p_2 {
   public final UpdateManager holder;
   public final File apkFile;

   public InstalledAppsConflictCheck(UpdateManager holder, File apkFile, X0.d_2 completion) {
      super(completion);
      this.holder = holder;
      this.apkFile = apkFile;
   }

   @Override
   public final X0.d_2 h(Object value, X0.d_2 completion) {
      return new InstalledAppsConflictCheck(this.holder, this.apkFile, completion);
   }

   @Override
   public final Object c(Object p1, Object p2) {
      return ((InstalledAppsConflictCheck) this.h(p1, (X0.d_2) p2)).j(V0.h_2.a);
   }

   @Override
   public final Object j(Object $result) {
      Object verdict = SignatureStatus.NEIZVESTNA;
      U.q_2.F($result);
      Context context = this.holder.activity;
      File file = this.apkFile;
      Object outcome;
      check: {
         try {
            PackageManager packageManager = context.getPackageManager();
            int flags;
            if (Build.VERSION.SDK_INT >= 28) {
               // PackageManager.GET_SIGNING_CERTIFICATES
               flags = 134217728;
            } else {
               // PackageManager.GET_SIGNATURES
               flags = 64;
            }

            PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), flags);
            if (archiveInfo == null) {
               return verdict;
            }

            PackageInfo installedInfo = packageManager.getPackageInfo(context.getPackageName(), flags);
            g1.h_2.b(installedInfo);
            Set installedSigners = ApkUpdater.signerDigests(installedInfo);
            Set archiveSigners = ApkUpdater.signerDigests(archiveInfo);
            if (!installedSigners.isEmpty() && !archiveSigners.isEmpty()) {
               for (Object signer : archiveSigners) {
                  if (installedSigners.contains(signer)) {
                     outcome = SignatureStatus.NASHA;
                     break check;
                  }
               }
               outcome = SignatureStatus.CHUZHAYA;
            } else {
               outcome = verdict;
            }
         } catch (Throwable failure) {
            outcome = U.q_2.h(failure);
         }
      }

      if (!(outcome instanceof V0.d_2)) {
         verdict = outcome;
      }

      return (SignatureStatus) verdict;
   }
}
