package net.selravex.t3.base;

/**
 * A view that exposes its current value of type T.
 */
public interface BaseOsView<T> {
    T getValue();
}
