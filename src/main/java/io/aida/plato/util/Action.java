/*
 * A single callback with no arguments and no result, used by the action helpers.
 */
package io.aida.plato.util;

/**
 * A piece of work handed to ActionRunner or ActionExecutor.
 */
public interface Action {

    void execute();
}
