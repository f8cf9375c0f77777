/*
 * Runs callbacks under the read or write side of one ReentrantReadWriteLock, unlocking in finally
 * so a throwing callback still releases the lock. Many readers may run together, while a writer
 * excludes readers and other writers. Consumers are always passed null. A write call made inside a
 * read callback blocks forever, because this lock cannot upgrade a read lock to a write lock.
 */
package shz.core.lock;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * 读写锁帮助
 *
 */
public class ReadWriteLockHolder {
    protected final Lock readLock, writeLock;

    public ReadWriteLockHolder() {
        final ReadWriteLock lock = new ReentrantReadWriteLock();
        readLock = lock.readLock();
        writeLock = lock.writeLock();
    }

    public final <T> T applyRead(Supplier<T> supplier) {
        readLock.lock();
        try {
            return supplier.get();
        } finally {
            readLock.unlock();
        }
    }

    public final void acceptRead(Consumer<Void> consumer) {
        readLock.lock();
        try {
            consumer.accept(null);
        } finally {
            readLock.unlock();
        }
    }

    public final <T> T applyWrite(Supplier<T> supplier) {
        writeLock.lock();
        try {
            return supplier.get();
        } finally {
            writeLock.unlock();
        }
    }

    public final void acceptWrite(Consumer<Void> consumer) {
        writeLock.lock();
        try {
            consumer.accept(null);
        } finally {
            writeLock.unlock();
        }
    }

}
