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
public final class SignatureStatusCheck extends SuspendLambda implements Function2<Object, Object, Object> {
   public final UpdateManager updater;
   public final File apkFile;

   public SignatureStatusCheck(UpdateManager updater, File apkFile, Continuation completion) {
      super(2, completion);
      this.updater = updater;
      this.apkFile = apkFile;
   }

   @Override
   public final Continuation create(Object scope, Continuation completion) {
      return new SignatureStatusCheck(this.updater, this.apkFile, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((SignatureStatusCheck) this.create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      Object verdict = SignatureStatus.NEIZVESTNA;
      ResultKt.throwOnFailure(result);
      Context context = this.updater.activity;
      File file = this.apkFile;
      Object outcome;
      check: {
         try {
            PackageManager packageManager = context.getPackageManager();
            int flags;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
               flags = PackageManager.GET_SIGNING_CERTIFICATES;
            } else {
               flags = PackageManager.GET_SIGNATURES;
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
