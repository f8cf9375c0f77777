/*
 * Client-side failure messages with code 400, built from a printf-style format, plus guards that
 * throw PRException with such a message.
 */
package shz.core.msg;

import shz.core.Help;
import shz.core.NullHelp;
import shz.core.PRException;

/**
 * 客户端失败消息
 */
public interface ClientFailureMsg extends FailureMsg {

    static ClientFailureMsg fail(String format, Object... args) {
        // The text is formatted once here and captured by the returned instance.
        final String msg = Help.format(format, args);
        return new ClientFailureMsg() {
            @Override
            public int code() {return 400;}
            @Override
            public String msg() {return msg;}
        };
    }

    /**
     * 条件为真时抛出异常
     */
    static void requireNon(boolean condition, String msg) {
        // requireNonNull, requireNonEmpty and requireNonBlank all pass through here, each with its
        // own test.
        if (condition) throw PRException.of(fail(msg));
    }

    static void requireNonNull(Object obj, String msg) {
        requireNon(obj == null, msg);
    }

    static void requireNonEmpty(Object obj, String msg) {
        requireNon(NullHelp.isEmpty(obj), msg);
    }

    static void requireNonBlank(Object obj, String msg) {
        requireNon(NullHelp.isBlank(obj), msg);
    }
}
