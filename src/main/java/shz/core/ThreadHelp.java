/*
 * Looks up live JVM threads and builds executors from a fluent TPConfig. Thread lookups climb to
 * the root thread group, take a snapshot of its threads and filter them with a predicate.
 * getExecutor fills unset TPConfig fields with defaults for the chosen pool type and writes the
 * resolved values back into the same config object. It then builds the pool with a thread factory
 * from getThreadFactory; for the single-thread and scheduled pools it afterwards hands further
 * settings to FieldSetter.copy. The custom factory reads the config each time it makes a thread,
 * so later changes to that config reach later threads.
 */
package shz.core;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

/**
 * @ClassName ThreadHelp
 * @Description 线程
 * 
 */
public final class ThreadHelp {

	private ThreadHelp() {
		// Throwing here also blocks creation through reflection; the class holds only static
		// helpers.
		throw new IllegalStateException();
	}

	/**
	 * 获取所有线程
	 * 
	 * @return
	 */
	public static Thread[] getAllThreads() {
		ThreadGroup root = Thread.currentThread().getThreadGroup();
		// Climbing to the group with no parent lets enumerate reach threads in every group, not
		// only the caller's.
		while (root.getParent() != null) {
			root = root.getParent();
		}
		// activeCount is only an estimate, and enumerate fills at most threads.length slots,
		// dropping threads started in between; the array is trimmed to the count actually written,
		// e.g. 12 slots with 10 filled gives a 10-element array.
		Thread[] threads = new Thread[root.activeCount()];
		int enumerate = root.enumerate(threads);
		if (enumerate < threads.length) {
			threads = Arrays.copyOf(threads, enumerate);
		}
		return threads;
	}

	public static Thread getThread(Predicate<Thread> predicate) {
		// The parallel stream with findAny may return any matching thread, not the first, when
		// several match; it returns null when none match.
		return Arrays.stream(getAllThreads()).parallel().filter(predicate).findAny().orElse(null);
	}

	/**
	 * 根据id获取线程
	 * 
	 * @param id
	 * @return
	 * @MayNull 没有目标线程时
	 */
	public static Thread getThreadById(long id) {
		// Valid thread ids are positive, so a zero or negative id returns null without scanning.
		if (id <= 0L) {
			return null;
		}
		return getThread(t -> t.getId() == id);
	}

	/**
	 * 根据名字获取线程
	 * 
	 * @param name
	 * @return
	 * @MayNull 没有目标线程时
	 */
	public static Thread getThreadByName(String name) {
		if (NullHelp.isBlank(name)) {
			return null;
		}
		// Matching is exact and case-sensitive; with duplicate names any one of the matches is
		// returned.
		return getThread(t -> t.getName().equals(name));
	}

	/**
	 * 线程池类型
	 * 
	 * @className TPType
	 * @description
	 *
	 */
	public static enum TPType {
		/** 固定长度线程池{@link Executors#newFixedThreadPool(int, ThreadFactory)} */
		FIXED_THREAD_POOL,
		/** 单线程执行者{@link Executors#newSingleThreadExecutor(ThreadFactory)} */
		SINGLE_THREAD_EXECUTOR,
		/** 可缓存线程池{@link Executors#newCachedThreadPool(ThreadFactory)} */
		CACHED_THREAD_POOL,
		/** 单线程调度执行者{@link Executors#newSingleThreadScheduledExecutor(ThreadFactory)} */
		SINGLE_THREAD_SCHEDULED_EXECUTOR,
		/** 调度线程池{@link Executors#newScheduledThreadPool(int, ThreadFactory)} */
		SCHEDULED_THREAD_POOL
	}

	/**
	 * 线程工厂类型
	 * 
	 * @className TFType
	 * @description
	 *
	 */
	public static enum TFType {
		/**
		 * 特权线程工厂{@link Executors#privilegedThreadFactory()}<br>
		 * <b>{@link TPConfig}中线程名等线程属性不生效</b><br>
		 */
		PRIVILEGED,
		/** 自定义线程工厂，默认线程名+序号 */
		CUSTOM
	}

	/**
	 * Fluent settings for getExecutor; the fields are package-private so getExecutor and
	 * getThreadFactory read and overwrite them directly. A value of -1 for corePoolSize and
	 * keepAliveTime, and 0 for maximumPoolSize, mark unset values.
	 */
	public final static class TPConfig {

		TPType tpType = TPType.FIXED_THREAD_POOL;
		int corePoolSize = -1;
		int maximumPoolSize;
		long keepAliveTime = -1L;
		TimeUnit unit;
		BlockingQueue<Runnable> workQueue;
		TFType tfType = TFType.CUSTOM;
		RejectedExecutionHandler handler;
		/**
		 * Final, and checked non-blank in of, because each custom-factory thread name is built
		 * from it.
		 */
		final String threadName;
		boolean daemon = false;
		int priority = Thread.NORM_PRIORITY;
		ClassLoader cl;
		Thread.UncaughtExceptionHandler eh;

		private TPConfig(String threadName) {
			super();
			this.threadName = threadName;
		}

		/**
		 * The only way to build a config; a null, empty or blank name throws
		 * IllegalArgumentException.
		 */
		public static TPConfig of(String threadName) {
			if (NullHelp.isBlank(threadName)) {
				throw new IllegalArgumentException();
			}
			return new TPConfig(threadName);
		}

		/**
		 * 线程池类型
		 * 
		 * @param tpType
		 * @return
		 */
		public TPConfig tpType(TPType tpType) {
			this.tpType = tpType;
			return this;
		}

		/**
		 * 核心线程数量
		 * 
		 * @param corePoolSize
		 * @return
		 */
		public TPConfig corePoolSize(int corePoolSize) {
			this.corePoolSize = corePoolSize;
			return this;
		}

		/**
		 * 最大线程数量
		 * 
		 * @param maximumPoolSize
		 * @return
		 */
		public TPConfig maximumPoolSize(int maximumPoolSize) {
			this.maximumPoolSize = maximumPoolSize;
			return this;
		}

		/**
		 * 核心线程以外的线程存活时间,为0时不推荐使用无界阻塞队列
		 * 
		 * @param keepAliveTime
		 * @return
		 */
		public TPConfig keepAliveTime(long keepAliveTime) {
			this.keepAliveTime = keepAliveTime;
			return this;
		}

		/**
		 * 单位
		 * 
		 * @param unit
		 * @return
		 */
		public TPConfig unit(TimeUnit unit) {
			this.unit = unit;
			return this;
		}

		/**
		 * 阻塞队列
		 * 
		 * @param workQueue
		 * @return
		 */
		public TPConfig workQueue(BlockingQueue<Runnable> workQueue) {
			this.workQueue = workQueue;
			return this;
		}

		/**
		 * 线程工厂类型,非{@link TFType#CUSTOM}时不生效
		 * 
		 * @param tfType
		 * @return
		 */
		public TPConfig tfType(TFType tfType) {
			this.tfType = tfType;
			return this;
		}

		/**
		 * 拒绝策略,不指定会根据使用的线程池构造器决定
		 * 
		 * @param handler
		 * @return
		 */
		public TPConfig handler(RejectedExecutionHandler handler) {
			this.handler = handler;
			return this;
		}

		/* === auxiliary === */

		public TPConfig daemon(boolean daemon) {
			this.daemon = daemon;
			return this;
		}

		/**
		 * The custom factory applies this through Thread.setPriority, which throws
		 * IllegalArgumentException when a thread is made if the value lies outside
		 * MIN_PRIORITY..MAX_PRIORITY.
		 */
		public TPConfig priority(int priority) {
			this.priority = priority;
			return this;
		}

		public TPConfig cl(ClassLoader cl) {
			this.cl = cl;
			return this;
		}

		public TPConfig eh(Thread.UncaughtExceptionHandler eh) {
			this.eh = eh;
			return this;
		}

	}

	public static ThreadFactory getThreadFactory(TPConfig config) {
		Objects.requireNonNull(config);
		// A null tfType makes this switch throw NullPointerException.
		switch (config.tfType) {
		case PRIVILEGED:
			return Executors.privilegedThreadFactory();
		case CUSTOM:
			return new ThreadFactory() {

				// The counter belongs to each factory, so every getExecutor call numbers its
				// threads from 1 again.
				final AtomicInteger sn = new AtomicInteger();

				@Override
				public Thread newThread(final Runnable r) {
					final SecurityManager sm = System.getSecurityManager();
					// With a security manager installed, its group is used; otherwise the new
					// thread joins the group of whichever thread triggered its creation.
					final ThreadGroup group = (sm != null) ? sm.getThreadGroup() : Thread.currentThread().getThreadGroup();
					final Thread t = new Thread(group, r);
					// Names read like "worker - 1", "worker - 2" for threadName "worker".
					t.setName(config.threadName + " - " + sn.incrementAndGet());
					t.setDaemon(config.daemon);
					t.setPriority(config.priority);
					if (config.cl != null) {
						t.setContextClassLoader(config.cl);
					}
					if (config.eh != null) {
						t.setUncaughtExceptionHandler(config.eh);
					}
					return t;
				}

			};
		default:
			return Executors.defaultThreadFactory();
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends Executor> T getExecutor(TPConfig config) {
		Objects.requireNonNull(config);
		T executor = null;
		switch (config.tpType) {
		case FIXED_THREAD_POOL:
			// An unset core size becomes twice the processor count, e.g. 8 processors give 16. The
			// maximum is kept only when it is positive and not below core, so maximumPoolSize 4
			// with core 16 becomes 16.
			config.corePoolSize = config.corePoolSize < 0 ? Runtime.getRuntime().availableProcessors() << 1 : config.corePoolSize;
			config.maximumPoolSize = config.maximumPoolSize > 0 && config.maximumPoolSize >= config.corePoolSize ? config.maximumPoolSize : config.corePoolSize;
			config.keepAliveTime = Math.max(config.keepAliveTime, 0L);
			config.unit = config.unit == null ? TimeUnit.MILLISECONDS : config.unit;
			// The default queue capacity is maximumPoolSize times 1024, e.g. 16 gives 16384. A
			// maximum of 2097152 or more overflows the shift to a non-positive capacity, which
			// LinkedBlockingQueue rejects with IllegalArgumentException.
			config.workQueue = config.workQueue == null ? new LinkedBlockingQueue<>(config.maximumPoolSize << 10) : config.workQueue;
			// With AbortPolicy, a submission that finds the queue full throws
			// RejectedExecutionException.
			config.handler = config.handler == null ? new ThreadPoolExecutor.AbortPolicy() : config.handler;
			executor = (T) new ThreadPoolExecutor(config.corePoolSize, config.maximumPoolSize, config.keepAliveTime, config.unit, config.workQueue, getThreadFactory(config), config.handler);
			break;
		case CACHED_THREAD_POOL:
			// The unset core of -1 becomes 0, so threads exist only while work arrives.
			config.corePoolSize = Math.max(config.corePoolSize, 0);
			// The maximum defaults to twice the processor count and is raised to the core size if
			// it falls below it.
			config.maximumPoolSize = Math.max(config.maximumPoolSize <= 0 ? Runtime.getRuntime().availableProcessors() << 1 : config.maximumPoolSize, config.corePoolSize);
			config.keepAliveTime = config.keepAliveTime < 0L ? 60L : config.keepAliveTime;
			config.unit = config.unit == null ? TimeUnit.SECONDS : config.unit;
			// A SynchronousQueue holds no tasks, so once maximumPoolSize threads are busy the next
			// submission goes to the handler, e.g. the ninth concurrent task with a maximum of 8.
			config.workQueue = config.workQueue == null ? new SynchronousQueue<>() : config.workQueue;
			config.handler = config.handler == null ? new ThreadPoolExecutor.AbortPolicy() : config.handler;
			executor = (T) new ThreadPoolExecutor(config.corePoolSize, config.maximumPoolSize, config.keepAliveTime, config.unit, config.workQueue, getThreadFactory(config), config.handler);
			break;
		case SINGLE_THREAD_EXECUTOR: {
			// Defaults to a queue of 1024 slots; core size, maximum size and keep-alive from the
			// config are not used in this case.
			config.workQueue = config.workQueue == null ? new LinkedBlockingQueue<>(1 << 10) : config.workQueue;
			executor = (T) Executors.newSingleThreadExecutor(getThreadFactory(config));
			// The handler entry is added only when one was configured.
			Map<String, Object> ste = ToMap.get(2).put("workQueue", config.workQueue).build();
			if (config.handler != null) {
				ste.put("handler", config.handler);
			}
			// 设置到被包装的内部执行者上
			FieldSetter.copy(ste, AccessibleHelp.getField(executor, f -> "e".equals(f.getName())));
			break;
		}
		case SINGLE_THREAD_SCHEDULED_EXECUTOR: {
			// Only maximumPoolSize and handler from the config are passed on here; core size,
			// keep-alive, unit and queue are ignored.
			config.maximumPoolSize = config.maximumPoolSize <= 0 ? Runtime.getRuntime().availableProcessors() << 1 : config.maximumPoolSize;
			executor = (T) Executors.newSingleThreadScheduledExecutor(getThreadFactory(config));
			Map<String, Object> stse = ToMap.get(2).put("maximumPoolSize", config.maximumPoolSize).build();
			if (config.handler != null) {
				stse.put("handler", config.handler);
			}
			FieldSetter.copy(stse, AccessibleHelp.getField(executor, f -> "e".equals(f.getName())));
			break;
		}
		case SCHEDULED_THREAD_POOL: {
			config.corePoolSize = config.corePoolSize < 0 ? Runtime.getRuntime().availableProcessors() << 1 : config.corePoolSize;
			config.maximumPoolSize = config.maximumPoolSize > 0 && config.maximumPoolSize >= config.corePoolSize ? config.maximumPoolSize : config.corePoolSize;
			config.keepAliveTime = Math.max(config.keepAliveTime, 0L);
			// The config's workQueue is not used for this pool; keepAliveTime has already been
			// clamped to 0 or more.
			config.unit = config.unit == null ? TimeUnit.NANOSECONDS : config.unit;
			executor = (T) Executors.newScheduledThreadPool(config.corePoolSize, getThreadFactory(config));
			Map<String, Object> stp = ToMap.get(4).put("maximumPoolSize", config.maximumPoolSize).put("keepAliveTime", config.keepAliveTime).put("unit", config.unit).build();
			if (config.handler != null) {
				stp.put("handler", config.handler);
			}
			// The map goes with the executor itself rather than with its field e, as it does in
			// the two single-thread cases.
			FieldSetter.copy(stp, executor);
			break;
		}
		default:
			break;
		}
		return executor;
	}

}
