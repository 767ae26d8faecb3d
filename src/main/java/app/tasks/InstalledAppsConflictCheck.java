package app.tasks;

import kotlin.ResultKt;
import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.util.Set;

/** Compares the signers of a downloaded APK with the signers of the installed app. */
public final class InstalledAppsConflictCheck extends SuspendLambda implements Function2<Object, Object, Object> {
   public final UpdateManager holder;
   public final File apkFile;

   public InstalledAppsConflictCheck(UpdateManager holder, File apkFile, Continuation completion) {
      super(2, completion);
      this.holder = holder;
      this.apkFile = apkFile;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new InstalledAppsConflictCheck(this.holder, this.apkFile, completion);
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      return ((InstalledAppsConflictCheck) this.create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object $result) {
      Object verdict = SignatureStatus.NEIZVESTNA;
      ResultKt.throwOnFailure($result);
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
            Intrinsics.checkNotNull(installedInfo);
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
            outcome = ResultKt.createFailure(failure);
         }
      }

      if (!(outcome instanceof Result.Failure)) {
         verdict = outcome;
      }

      return (SignatureStatus) verdict;
   }
}
