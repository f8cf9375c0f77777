/*
 * Runtime exception that carries a FailureMsg, whose text becomes the exception message; its
 * factories wrap either a message or another throwable.
 */
package shz.core;

import shz.core.msg.FailureMsg;

/**
 * 携带失败消息的运行时异常
 */
public class PRException extends RuntimeException {
    private final FailureMsg msg;

    protected PRException(FailureMsg msg, Throwable cause) {
        // msg must not be null, because its text is read here.
        super(msg.msg(), cause);
        this.msg = msg;
    }

    public static PRException of(FailureMsg msg) {
        return new PRException(msg, null);
    }

    /**
     * 已是PRException时原样返回
     */
    public static PRException of(Throwable cause) {
        // This avoids double wrapping, so repeated of(e) calls up a call stack keep the first
        // FailureMsg.
        return cause instanceof PRException ? (PRException) cause : new PRException(FailureMsg.fail(cause), cause);
    }

    public final FailureMsg msg() {
        return msg;
    }
}
