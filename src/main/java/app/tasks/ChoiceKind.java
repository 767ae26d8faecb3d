/*
 * Four choice values whose ordinals follow declaration order, from CHESTNO at 0 to MOLCHIT at 3.
 */
package app.tasks;

public enum ChoiceKind {
    CHESTNO,
    PODMENA,
    MIMO,
    MOLCHIT
}
