package shz.core.id;

/**
 * id生成器
 *
 * @param <T> id类型
 * @param <R> 解析结果类型
 */
public interface IdProducer<T, R> {
    T next();

    R analyze(T id);
}
