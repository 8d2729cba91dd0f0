/*
 * Lets a caller be notified when asynchronous work finishes.
 */
package fr.zenberel.modules.common.callback;

/**
 * Told when a piece of work is done.
 */
public interface Callback {

    void done();
}
