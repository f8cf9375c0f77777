/*
 * Result contract: a success flag, a numeric code and a message text.
 */
package shz.core.msg;

/**
 * 消息
 */
public interface Message {
    boolean isOk();

    int code();

    String msg();
}
