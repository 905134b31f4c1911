package com.bmob.test;

/** What a listener was answered: a value, or an error code and message. */
public final class Reply {

    /**
     * Set on a callback thread and polled by await. Fields written before it are visible once it
     * reads true.
     */
    public volatile boolean done;
    public Object value;
    public int code;
    public String message;

    public void ok(Object result) {
        value = result;
        done = true;
    }

    public void fail(int errorCode, String errorMessage) {
        code = errorCode;
        message = errorMessage;
        done = true;
    }

    public Reply await() {
        TestSupport.await(() -> done);
        return this;
    }
}
