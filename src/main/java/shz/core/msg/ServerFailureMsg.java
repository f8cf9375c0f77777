/*
 * Server-side failure messages with code 500, plus a guard that throws PRException with one.
 */
package shz.core.msg;

import shz.core.Help;
import shz.core.PRException;

/**
 * 服务端失败消息
 */
public interface ServerFailureMsg extends FailureMsg {

    static ServerFailureMsg fail(String format, Object... args) {
        final String msg = Help.format(format, args);
        return new ServerFailureMsg() {
            @Override
            public int code() {return 500;}
            @Override
            public String msg() {return msg;}
        };
    }

    /**
     * 条件为真时抛出异常
     */
    static void requireNon(boolean condition, String format, Object... args) {
        // The format is applied only when the condition holds, so checks that pass do no
        // formatting.
        if (condition) throw PRException.of(fail(format, args));
    }
}
