/*
 * Splits a unit of work into a result-producing step and a step that consumes that result.
 */
package com.torvovio.mockapp.core.actions;

public abstract class Action<RESULT> {

    protected abstract RESULT performActionInBackground();

    protected abstract void processResultInMain(RESULT result);
}
