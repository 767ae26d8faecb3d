/*
 * Checked exception that carries only a message and no cause.
 */
package app.tasks;

public final class AppException extends Exception {
    public AppException(String message) {
        super(message);
    }
}
