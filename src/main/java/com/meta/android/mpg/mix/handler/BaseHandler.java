/*
 * Base of a chain of steps: setNext links two steps and returns the next one, so
 * a.setNext(b).setNext(c) builds a, b, c.
 */
package com.meta.android.mpg.mix.handler;

/**
 * One step of the handler chain that runs when the game comes to the foreground with its config.
 */
public abstract class BaseHandler {
    private BaseHandler next;

    public BaseHandler setNext(BaseHandler next) {
        this.next = next;
        return next;
    }

    public abstract void handle(Request request);

    /**
     * This step lets the game go on: the request passes to the next step, if there is one.
     */
    protected void openDialog(Request request) {
        // The last step ends the chain quietly.
        if (next != null) {
            next.handle(request);
        }
    }
}
