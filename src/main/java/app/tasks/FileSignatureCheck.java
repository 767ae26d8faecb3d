/*
 * Validates a downloaded APK in one suspend step and reports the first problem as a text, or null
 * when the file passes. The hash check runs first and returns early, so a hash mismatch hides the
 * signature result.
 */
package app.tasks;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import java.io.File;

import ru.taltara.app.Update;

/** Checks a downloaded file against the expected hash and signer; returns an error text or null. */
public final class FileSignatureCheck extends SuspendLambda implements Function2<Object, Object, Object> {
   public final Update update;
   public final File apkFile;
   public final SignatureStatus signature;

   public FileSignatureCheck(Update update, SignatureStatus signature, File apkFile, Continuation completion) {
      super(2, completion);
      this.update = update;
      this.signature = signature;
      this.apkFile = apkFile;
   }

   @Override
   public final Continuation create(Object scope, Continuation completion) {
      return new FileSignatureCheck(this.update, this.signature, this.apkFile, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((FileSignatureCheck) this.create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);
      String otpechatokServera = this.update.getSha256();
      // An empty server hash skips hashing the file entirely, leaving only the signature check;
      // e.g. sha256 "" with an accepted signer gives null.
      if (otpechatokServera.length() > 0) {
         String otChego = ApkUpdater.sha256Hex(this.apkFile);
         // The comparison ignores case, so hex digests that differ only in letter case count as
         // equal.
         if (!otChego.equalsIgnoreCase(otpechatokServera)) {
            return "отпечаток файла не совпал";
         }
      }

      // Only the CHUZHAYA status is rejected; any other status, null included, passes.
      return this.signature == SignatureStatus.CHUZHAYA ? "файл подписан не нашим ключом" : null;
   }
}
