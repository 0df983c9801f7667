package net.selravex.t3.base;

/**
 * A single action run by calling execute.
 */
interface BaseOsViewAction {
    void execute();
}
