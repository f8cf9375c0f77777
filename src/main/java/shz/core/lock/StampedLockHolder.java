/*
 * Runs callbacks under one StampedLock: reads through applyRead first try an optimistic stamp and
 * retry under a read lock, other reads take the read lock, and writes take the exclusive write
 * lock. Every lock is released in finally. StampedLock is not reentrant, so calling a write method
 * from inside any callback here blocks forever.
 */
package shz.core.lock;

import java.util.concurrent.locks.StampedLock;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * StampedLock 可以简单的认为是读写锁的改进。读写锁允许多个线程同时读并发效率高，
 * 但是只有读锁完成后，才能获得写锁. 也就是读是悲观的, 在高并发进行中，读还是会阻塞写
 * <p>
 * StampedLock的功能类似读写锁,但是还引入了乐观锁,乐观锁不会阻塞写锁、对读多写少的情况优化
 * 调用 tryOptimisticRead 获得Stamp, 调用 validate 检查Stamp是否还可用，判定版本号是否变化过
 * 不可用时进行读锁获取 readLock, 释放锁 unlockRead
 *
 */
public class StampedLockHolder {
    protected final StampedLock sl = new StampedLock();

    public final <T> T applyRead(Supplier<T> supplier) {
        // 不加锁读取,读后校验
        long stamp = sl.tryOptimisticRead();
        // The supplier may run twice, and the first run can see state a writer is changing; its
        // result is discarded if the stamp is invalid, so the supplier must have no side effects.
        T t = supplier.get();
        if (sl.validate(stamp))
            return t;
        // 乐观锁被写锁修改，使用读锁
        stamp = sl.readLock();
        try {
            return supplier.get();
        } finally {
            sl.unlockRead(stamp);
        }
    }

    public final void acceptRead(Consumer<Void> consumer) {
        // 消费的作用无法在校验失败后撤回,使用读锁
        long stamp = sl.readLock();
        try {
            consumer.accept(null);
        } finally {
            sl.unlockRead(stamp);
        }
    }

    public final <T> T applyWrite(Supplier<T> supplier) {
        // 写锁
        long stamp = sl.writeLock();
        try {
            return supplier.get();
        } finally {
            sl.unlockWrite(stamp);
        }
    }

    public final void acceptWrite(Consumer<Void> consumer) {
        long stamp = sl.writeLock();
        try {
            consumer.accept(null);
        } finally {
            sl.unlockWrite(stamp);
        }
    }

}
