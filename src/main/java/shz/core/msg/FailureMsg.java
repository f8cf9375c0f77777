/*
 * Failure side of Message: isOk is fixed to false. Factories build a failure from a code and text,
 * or map a Throwable to a failure message. Default assertion methods throw a PRException carrying
 * this message when their check fails.
 */
package shz.core.msg;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import shz.core.NullHelp;
import shz.core.PRException;

/**
 * 失败消息
 */
public interface FailureMsg extends Message {

    @Override
    default boolean isOk() {return false;}

    @SuppressWarnings("ClassCanBeRecord")
    static FailureMsg fail(int code, String msg) {
        // The anonymous instance returns the captured code and msg unchanged on every call.
        return new FailureMsg() {
            @Override
            public int code() {return code;}
            @Override
            public String msg() {return msg;}
        };
    }

    static FailureMsg fail(Throwable cause) {
        // A null cause maps to the generic internal-error constant.
        if (cause == null) return ServerFailure.INTERNAL_ERROR;
        // Exceptions thrown through reflection arrive wrapped; unwrapping once lets the checks
        // below see the real cause, so a wrapped PRException keeps its own message.
        if (cause instanceof InvocationTargetException) cause = ((InvocationTargetException) cause).getTargetException();
        // PRException already carries a failure message, which is reused as-is.
        if (cause instanceof PRException) return ((PRException) cause).msg();
        if (cause instanceof TimeoutException) return ServerFailure.GATEWAY_TIMEOUT;
        // Prefers the exception's own text; when it is blank, the stack frames joined by newlines
        // are used instead, so a message-less exception still reports where it was thrown.
        if (NullHelp.nonBlank(cause.getMessage())) return ServerFailureMsg.fail(cause.getMessage());
        return ServerFailureMsg.fail(Arrays.stream(cause.getStackTrace()).map(Object::toString).collect(Collectors.joining("\n")));
    }

    /**
     * 断言为假，否则抛出异常
     *
     * @param condition 断言
     */
    default void requireNon(boolean condition) {
        // Inverted check: throws when the condition is true.
        if (condition) throw PRException.of(this);
    }

    /**
     * 断言不为null，否则抛出异常
     *
     * @param obj 断言
     */
    default void requireNonNull(Object obj) {
        if(obj == null) throw PRException.of(this);
    }

    /**
     * 断言非空，否则抛出异常
     *
     * @param obj 断言
     */
    default void requireNonEmpty(Object obj) {
        if(NullHelp.isEmpty(obj)) throw PRException.of(this);
    }

    /**
     * 断言非空白，否则抛出异常
     *
     * @param obj 断言
     */
    default void requireNonBlank(Object obj) {
        if(NullHelp.isBlank(obj)) throw PRException.of(this);
    }

    /**
     * 断言非为0，否则抛出异常
     *
     * @param obj 断言
     */
    @SuppressWarnings("unused")
    default void requireNonZero(Object obj) {
        if(NullHelp.isZero(obj)) throw PRException.of(this);
    }
}
