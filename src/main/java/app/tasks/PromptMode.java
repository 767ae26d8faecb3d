/*
 * Four prompt mode constants, with no fields or methods of their own.
 */
package app.tasks;

public enum PromptMode {
    OBYAZATELNO,
    PREDLOZHIT_VPERVYE,
    PREDLOZHIT,
    NET;

    PromptMode() {
    }
}
