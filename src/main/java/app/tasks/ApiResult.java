/*
 * Sealed root of API outcomes; only OkResult and FailResult extend it.
 */
package app.tasks;

public abstract sealed class ApiResult permits OkResult, FailResult {
}
