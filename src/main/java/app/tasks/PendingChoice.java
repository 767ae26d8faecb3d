/*
 * Declares three constants, NICHEGO, ZAPOMNIT and PRIMENIT, with no fields or behaviour.
 */
package app.tasks;

public enum PendingChoice { NICHEGO, ZAPOMNIT, PRIMENIT }
