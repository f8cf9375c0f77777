/*
 * Fixed server failure messages, each pairing an HTTP status code, 500 or 504, with a text
 * returned through code() and msg().
 */
package shz.core.msg;

/**
 * 服务端失败
 */
public enum ServerFailure implements ServerFailureMsg {
    INTERNAL_ERROR(500, "服务器内部错误"),
    GATEWAY_TIMEOUT(504, "网关超时");

    private final int code;
    private final String msg;

    ServerFailure(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public int code() {return code;}

    @Override
    public String msg() {return msg;}
}
