/*
 * Five proxy check state constants; no fields or methods.
 */
package app.tasks;

public enum ProxyCheckState {
    NE_PODKLYUCHENO,
    PROVERYAEM,
    ZASHCHISHCHENO,
    BEZ_PROVERKI,
    MIMO;
}
