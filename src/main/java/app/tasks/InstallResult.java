/*
 * Three outcomes of an install attempt: started, permission needed, or failed.
 */
package app.tasks;

public
enum InstallResult {
    STARTED,
    NEED_PERMISSION,
    FAILED;
}
