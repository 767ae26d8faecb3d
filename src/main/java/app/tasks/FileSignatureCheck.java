package app.tasks;

import java.io.File;

import ru.taltara.app.Update;

/** Checks a downloaded file against the expected hash and signer; returns an error text or null. */
public final class FileSignatureCheck extends Z0.f_2 implements f1.p_2 {
   public final Update update;
   public final File apkFile;
   public final SignatureStatus signature;

   public FileSignatureCheck(Update update, SignatureStatus signature, File apkFile, X0.d_2 completion) {
      super(completion);
      this.update = update;
      this.signature = signature;
      this.apkFile = apkFile;
   }

   @Override
   public final X0.d_2 h(Object value, X0.d_2 completion) {
      return new FileSignatureCheck(this.update, this.signature, this.apkFile, completion);
   }

   @Override
   public final Object c(Object p1, Object p2) {
      return ((FileSignatureCheck) this.h(p1, (X0.d_2) p2)).j(V0.h_2.a);
   }

   @Override
   public final Object j(Object $result) {
      U.q_2.F($result);
      String otpechatokServera = this.update.getSha256();
      if (otpechatokServera.length() > 0) {
         String otChego = ApkUpdater.sha256Hex(this.apkFile);
         if (!otChego.equalsIgnoreCase(otpechatokServera)) {
            return "отпечаток файла не совпал";
         }
      }

      return this.signature == SignatureStatus.CHUZHAYA ? "файл подписан не нашим ключом" : null;
   }
}
