/*
 * Runs a subclass's consume loop on one lazily created daemon worker thread, restarting it
 * whenever data is pushed. push hands data to the subclass's offer, then accept starts the loop if
 * it is stopped and awaken cuts a finish wait short. Each pass of run holds the lock while it
 * calls acceptable and execute and idles for up to gapMillis. It then asks stoppable and waits
 * finishMillis for an awaken plus a further delay before trying another pass.
 */
package shz.core.accept;

import java.util.Collection;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import shz.core.AccessibleCacheHelp;
import shz.core.ThreadHelp;

/**
 * 数据接收
 * 
 */
public abstract class Acceptor<T> {

	private final String threadName;

	/**
	 * Created on the first accept and reused; its queue holds one task, so at most one run
	 * executes while one more waits.
	 */
	private Executor executor;

	private final Lock lock;
	/**
	 * sleep and delay are only awaited with a timeout and are signaled nowhere in this class;
	 * unlike Thread.sleep, they release the lock while waiting.
	 */
	private final Condition sleep;
	private final Condition finish;
	private final Condition delay;

	/** 线程状态 */
	private volatile boolean stop = true;
	/**
	 * Set by the worker just before its finish callback and cleared when the finish wait ends or
	 * when awaken signals; awaken does nothing while it is false.
	 */
	private volatile boolean wait;

	protected Acceptor(String threadName) {
		this.threadName = threadName;
		this.lock = new ReentrantLock();
		this.sleep = lock.newCondition();
		this.finish = lock.newCondition();
		this.delay = lock.newCondition();
	}

	protected Acceptor() {
		// This name goes to TPConfig.of on the first accept, where a blank name throws
		// IllegalArgumentException.
		this.threadName = AccessibleCacheHelp.identify(this.getClass());
		this.lock = new ReentrantLock();
		this.sleep = lock.newCondition();
		this.finish = lock.newCondition();
		this.delay = lock.newCondition();
	}

	/**
	 * 间隙休息时间,不大于0时空闲即散场.<br>
	 * <br>
	 * ms<br>
	 * 
	 * @return
	 */
	protected long gapMillis() {
		return 0L;
	}

	/**
	 * 间隙休息时长,不大于0时取50,且不超过间隙休息时间.<br>
	 * <br>
	 * ms<br>
	 * 
	 * @return
	 */
	protected long gapSleepMillis() {
		return 50L;
	}

	/** 是否受理 */
	protected abstract boolean acceptable();

	/** 异常日志 */
	protected void log(Throwable cause) {
		cause.printStackTrace();
	}

	/**
	 * 受理
	 */
	protected abstract void execute();

	/**
	 * 下次受理间隔休息时间,为0时不休息,不推荐为0<br>
	 * <br>
	 * 微秒(百万分之一秒)<br>
	 * 
	 * @return
	 */
	protected long sleepMicros() {
		return 0L;
	}

	/**
	 * 退出标志,为true时停止接收
	 * 
	 * @return
	 */
	protected boolean stoppable() {
		return false;
	}

	/** @MayOverride 关于是否散场等待,运行细节请查看源码 */
	/**
	 * 散场等待时间,不大于0时永远等待(非常慎用)<br>
	 * <br>
	 * ms<br>
	 * 
	 * @return
	 */
	protected long finishMillis() {
		return 0L;
	}

	/**
	 * 散场执行回调,多次执行或执行耗时可能会对运行逻辑和性能造成影响<br>
	 */
	protected void finishCallback() {
	}

	/** @MayOverride 关于实际休息时间=延迟-散场等待,运行细节请查看源码 */
	/**
	 * 正常退出时的延迟时长,每次等待都推荐进行{@linkplain Acceptor#finish再次唤醒}<br>
	 * <br>
	 * 微秒(百万分之一秒)<br>
	 * 
	 * @return
	 */
	protected long delayMicros() {
		return 5_000L;
	}

	private void run() {
		// tryLock does not block, so the run ends if another thread holds the lock at that moment.
		while (!stop && lock.tryLock()) {
			try {
				/** time */
				long idleMillis = 0L;
				long gapMillis = gapMillis();
				long gapSleepMillis = gapSleepMillis();
				if (gapMillis > 0L) {
					// For example, gapMillis 200 with gapSleepMillis 0 gives 50 ms naps, so four
					// naps (idle 50, 100, 150, 200) pass before the break; a gapMillis of 0 or
					// less breaks at the first idle check.
					gapSleepMillis = Math.min(gapMillis, gapSleepMillis <= 0L ? 50L : gapSleepMillis);
				} else {
					gapSleepMillis = 0L;
				}
				while (!stop) {
					/** acceptable */
					boolean acceptable = false;
					try {
						acceptable = acceptable();
					} catch (Throwable e) {
						log(e);
					}
					if (acceptable) {
						idleMillis = 0L;
						try {
							execute();
						} catch (Throwable e) {
							log(e);
						}
						/** 受理下次间隔休息 */
						try {
							long time = sleepMicros();
							if (time > 0L) {
								sleep.await(time, TimeUnit.MICROSECONDS);
							}
						} catch (Throwable e) {
							log(e);
						}
					} else if (gapSleepMillis != 0L && idleMillis < gapMillis) {
						/** 空闲休息 */
						try {
							// This nap keeps the lock held and ignores interruption.
							TimeUnit.MILLISECONDS.sleep(gapSleepMillis);
						} catch (InterruptedException e) {
						}
						idleMillis += gapSleepMillis;
					} else {
						break;
					}
				}
				if (!stop) {
					try {
						// Asked only after the inner loop has gone idle, not after each item.
						stop = stoppable();
					} catch (Throwable e) {
						log(e);
					}
				}
				if (!stop) {
					// Set before the callback: an awaken made by the callback on this same thread
					// re-enters the reentrant lock and clears wait, which skips the finish wait.
					wait = true;
					/** 延迟关闭 */
					if (!stop) {
						long finishMillis = 100L;
						long curMillis = System.currentTimeMillis();
						try {
							finishMillis = finishMillis();
							finishCallback();
						} catch (Throwable e) {
							log(e);
						}
						if (finishMillis > 0L) {
							// Callback time is subtracted, e.g. finishMillis 1000 with a 300 ms
							// callback leaves 700. An overrunning callback leaves a negative
							// value, which skips the wait and shortens the delay; exactly 0
							// becomes 100.
							long delta = finishMillis + curMillis - System.currentTimeMillis();
							finishMillis = delta != 0L ? delta : 100L;
						} else {
							finishMillis = 0L;
						}
						/** 等待新的受理到来 */
						if (wait) {
							try {
								if (finishMillis > 0L) {
									finish.await(finishMillis, TimeUnit.MILLISECONDS);
								} else if (finishMillis == 0L) {
									// Unbounded: only an awaken signal, from a push or from stop,
									// ends it.
									finish.await();
								}
							} catch (InterruptedException e) {
								log(e);
							}
							wait = false;
						}
						/** 再次延迟 */
						long delayMicros = 0L;
						try {
							delayMicros = delayMicros();
						} catch (Throwable e) {
							log(e);
						}
						if (delayMicros > 0L && finishMillis < 0L) {
							// For example, a delay of 5000 µs after a 3 ms overrun gives 2000 µs;
							// a 10 ms overrun gives a negative sum and falls back to 100 µs.
							long delta = delayMicros + finishMillis * 1000L;
							delayMicros = delta > 0L ? delta : 100L;
						}
						try {
							if (delayMicros > 0L) {
								delay.await(delayMicros, TimeUnit.MICROSECONDS);
							}
						} catch (InterruptedException e) {
							log(e);
						}
					}
				}
			} finally {
				lock.unlock();
			}
		}
	}

	/**
	 * 重启接收.<br>
	 * 有数据推入后会自动重启,有数据未及时处理也可手动调用
	 */
	protected final void accept() {
		if (stop) {
			// 停止中的旧线程可能仍持有锁,等其释放,否则推入的数据无人受理
			lock.lock();
			try {
				if (!stop) {
					return;
				}
				stop = false;
				// Created under the lock, so concurrent accepts build only one executor.
				if (executor == null) {
					executor = ThreadHelp.getExecutor(ThreadHelp.TPConfig.of(threadName).tpType(ThreadHelp.TPType.SINGLE_THREAD_EXECUTOR).daemon(true).workQueue(new LinkedBlockingQueue<>(1)).eh(eh()));
				}
			} finally {
				lock.unlock();
			}
			try {
				executor.execute(this::run);
			} catch (RejectedExecutionException e) {
				// 已有排队的接收任务,由其接续
			}
		}
	}

	protected Thread.UncaughtExceptionHandler eh() {
		return null;
	}

	/**
	 * 唤醒受理.<br>
	 * 受理中或受理者未进入睡眠时忽略effect
	 */
	protected final void awaken() {
		// tryLock keeps pushers from blocking; if the worker holds the lock, e.g. while executing,
		// the signal is skipped and wait stays true.
		if (wait && lock.tryLock()) {
			try {
				if (!wait) {
					return;
				}
				wait = false;
				finish.signal();
			} catch (Throwable t) {
				log(t);
			} finally {
				lock.unlock();
			}
		}
	}

	/** 是否停止接收 */
	public final boolean isStop() {
		return stop;
	}

	/**
	 * 停止接收<br>
	 * 有未处理的数据可调用{@link Acceptor#acceptable()}查看
	 */
	public final synchronized void stop() {
		// Calling awaken ends a pending finish wait, so the worker sees stop without waiting out
		// finishMillis.
		if (!stop) {
			stop = true;
			awaken();
		}
	}

	/**
	 * 数据入队列
	 * 
	 * @param t
	 */
	public final void push(T t) {
		if (offer(t)) {
			accept();
			/** 有接收休息时唤醒 */
			awaken();
		}
	}

	/**
	 * 数据入队列
	 * 
	 * @param t
	 */
	protected abstract boolean offer(T t);

	/**
	 * 数据入队列
	 * 
	 * @param dataset
	 */
	public final void push(Collection<T> dataset) {
		if (offer(dataset)) {
			accept();
			/** 有接收休息时唤醒 */
			awaken();
		}
	}

	/**
	 * 数据入队列
	 * 
	 * @param dataset
	 */
	protected boolean offer(Collection<T> dataset) {
		// Every element is offered even after one succeeds, and the result is true if any was
		// accepted, e.g. false, true, false gives true; an empty collection gives false and starts
		// nothing.
		boolean flag = false;
		for (T t : dataset) {
			boolean offer = offer(t);
			if (!flag) {
				flag = offer;
			}
		}
		return flag;
	}

}
