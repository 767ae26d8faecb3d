/*
 * Declares an empty abstract base type with no fields or methods.
 */
package app.tasks;

public abstract
class ApiResult2 {}
