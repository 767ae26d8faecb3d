package app.tasks;

/** Подпись скачанного APK относительно установленного приложения. */
public enum SignatureStatus {
    NEIZVESTNA,
    NASHA,
    CHUZHAYA
}
