package shz.core.model;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import shz.core.Help;
import shz.core.NullHelp;
import shz.core.Runner;
import shz.core.ToList;
import shz.core.ToMap;
import shz.core.msg.ClientFailureMsg;
import shz.core.queue.p.ConcurrentMaxPQueue;
import shz.core.queue.p.ConcurrentMinPQueue;
import shz.core.queue.p.ConcurrentRBBSTPQueue;
import shz.core.queue.p.MaxPQueue;
import shz.core.queue.p.MinPQueue;
import shz.core.queue.p.RBBSTPQueue;

/**
 * 分页信息
 *
 */
public class PageInfo<T> {
    private int page = 1;
    private int size = 10;
    private int total;
    private int pages;
    private int min;
    private int max;
    private List<T> data = Collections.emptyList();
    /**
     * Number of the page last loaded; 0 means none, and later pages need it to be at least 1.
     */
    private int current;
    private Object currentFirstId;
    private T currentFirst;
    private Object currentLastId;
    private T currentLast;

    public PageInfo(int page, int size, int current, Object currentFirstId, T currentFirst, Object currentLastId, T currentLast) {
        this.page = page;
        this.size = size;
        this.current = current;
        this.currentFirstId = currentFirstId;
        this.currentFirst = currentFirst;
        this.currentLastId = currentLastId;
        this.currentLast = currentLast;
    }

    public PageInfo() {
    }

    /* static */

    public static <T> PageInfo<T> of(int page, int size) {
        return new PageInfo<>(page, size, 0, null, null, null, null);
    }

    /* setting */

    public final void reset() {
        if (page < 1 || size < 1 || total < 0)
            throw new IllegalArgumentException();
        // For example, total 25 and size 10 give pages 3; page 3 then gives min 20 and max min(30,
        // 25) = 25.
        pages = total % size == 0 ? total / size : total / size + 1;
        min = (page - 1) * size;
        max = Math.min(min + size, total);
    }

    public final boolean hasNext() {
        return max < total;
    }

    /* mapping */

    public final <R> PageInfo<R> map() {
        // Copies every field except data, currentFirst and currentLast, which are of type T; data
        // stays an empty list.
        PageInfo<R> pageInfo = PageInfo.of(page, size);
        pageInfo.total = total;
        pageInfo.pages = pages;
        pageInfo.min = min;
        pageInfo.max = max;
        pageInfo.current = current;
        pageInfo.currentFirstId = currentFirstId;
        pageInfo.currentLastId = currentLastId;
        return pageInfo;
    }

    public final <R> PageInfo<R> map(Function<T, R> mapper) {
        PageInfo<R> pageInfo = map();
        if (NullHelp.nonEmpty(data))
            pageInfo.data = ToList.explicitCollect(data.stream().map(mapper), data.size());
        if (currentFirst != null)
            pageInfo.currentFirst = mapper.apply(currentFirst);
        if (currentLast != null)
            pageInfo.currentLast = mapper.apply(currentLast);
        return pageInfo;
    }

    /* get set */

    public final int getPage() {
        return page;
    }

    public final void setPage(int page) {
        this.page = page;
    }

    public final int getSize() {
        return size;
    }

    public final void setSize(int size) {
        this.size = size;
    }

    public final int getTotal() {
        return total;
    }

    public final void setTotal(int total) {
        this.total = total;
    }

    public final int getPages() {
        return pages;
    }

    public final void setPages(int pages) {
        this.pages = pages;
    }

    public final int getMin() {
        return min;
    }

    public final void setMin(int min) {
        this.min = min;
    }

    public final int getMax() {
        return max;
    }

    public final void setMax(int max) {
        this.max = max;
    }

    public final List<T> getData() {
        return data;
    }

    public final void setData(List<T> data) {
        this.data = data;
    }

    public final int getCurrent() {
        return current;
    }

    public final void setCurrent(int current) {
        this.current = current;
    }

    public final <ID> ID getCurrentFirstId() {
        // The cast is unchecked, so a wrong ID type fails only where the caller assigns the
        // result.
        return (ID) currentFirstId;
    }

    public final <ID> void setCurrentFirstId(ID currentFirstId) {
        this.currentFirstId = currentFirstId;
    }

    public final T getCurrentFirst() {
        return currentFirst;
    }

    public final void setCurrentFirst(T currentFirst) {
        this.currentFirst = currentFirst;
    }

    public final <ID> ID getCurrentLastId() {
        return (ID) currentLastId;
    }

    public final <ID> void setCurrentLastId(ID currentLastId) {
        this.currentLastId = currentLastId;
    }

    public final T getCurrentLast() {
        return currentLast;
    }

    public final void setCurrentLast(T currentLast) {
        this.currentLast = currentLast;
    }

    @Override
    public String toString() {
        return "PageInfo{" +
                "page=" + page +
                ", size=" + size +
                ", total=" + total +
                ", pages=" + pages +
                ", min=" + min +
                ", max=" + max +
                ", data=" + data +
                ", current=" + current +
                ", currentFirstId=" + currentFirstId +
                ", currentFirst=" + currentFirst +
                ", currentLastId=" + currentLastId +
                ", currentLast=" + currentLast +
                '}';
    }

    /* paging */

    public final <ID> void page(Consumer<Consumer<T>> runnable,
                                Predicate<T> filter,
                                Function<Predicate<T>, Integer> count,
                                Function<T, ID> idFunc,
                                Function<ID, T> selectByIdFunc,
                                BiFunction<T, T, Integer> comparator,
                                boolean concurrent) {
        // Rejects a page or size below 1 before any item is read.
        ClientFailureMsg.requireNon(page < 1, "页码不能小于1");
        ClientFailureMsg.requireNon(size < 1, "每页大小不能小于1");

        // The offset is the distance from the loaded page; when it is 0, nothing is reloaded even
        // if the items have changed.
        final int offset = page - current;
        if (offset == 0)
            return;
        // Page 1 needs no cursor; when fewer than size items come back, that count is the total,
        // and count is not called. currentFirst and currentFirstId keep their old values.
        if (page == 1) {//取topN
            final List<T> ts = ToList.topN(runnable, size, filter, comparator, concurrent);
            final int realSize = ts.size();
            if (realSize > 0) {
                total = realSize < size ? realSize : count.apply(filter);
                reset();
                data = ts;
                current = page;
                currentLast = data.get(realSize - 1);
                currentLastId = idFunc.apply(currentLast);
            } else {
                // With no items, current, total and pages keep their previous values.
                data = Collections.emptyList();
            }
        } else {
            ClientFailureMsg.requireNon(current < 1, "当前页不能小于1");

            final ID currentId;
            final T currentT;
            // When the needed boundary item is not held, for example on a PageInfo built only from
            // ids, it is fetched by id; otherwise its id is taken from the item.
            if ((offset > 0 && currentLast == null) || (offset < 0 && currentFirst == null)) {
                currentId = offset > 0 ? (ID) currentLastId : (ID) currentFirstId;
                currentT = selectByIdFunc.apply(currentId);
            } else {
                currentT = offset > 0 ? currentLast : currentFirst;
                currentId = idFunc.apply(currentT);
            }

            // Recounting on each move keeps pages current; a page past the end yields empty data
            // and leaves current unchanged.
            total = count.apply(filter);
            reset();

            if (total == 0 || page > pages) {
                data = Collections.emptyList();
                return;
            }

            // The last page does not walk from the cursor; it keeps the n smallest items, with n =
            // total - (pages - 1) × size, e.g. total 25 and size 10 give 5.
            if (page == pages) {
                if (concurrent) {//最后一页，取末页 + 逆向搜索subN
                    final ConcurrentRBBSTPQueue<T> queue = ConcurrentMaxPQueue.of(comparator::apply);
                    final int n = total + size - page * size;
                    runnable.accept(t -> {
                        if (t == null || (filter != null && !filter.test(t)))
                            return;
                        // peek, poll and offer must happen as one step, or two threads could both
                        // replace the same largest item.
                        synchronized (queue) {//比较与替换须一并完成
                            while (queue.size() > n)//保持n个
                                queue.poll();
                            // With the queue full, a new item that is not greater than the largest
                            // kept one evicts it, so the smallest items remain.
                            if (queue.size() == n) {//取小者
                                if (comparator.apply(t, queue.peek()) <= 0) {
                                    queue.poll();
                                    queue.offer(t);
                                }
                            } else {// 未达n直接添加
                                queue.offer(t);
                            }
                        }
                    });
                    final int realSize = queue.size();
                    if (realSize > 0) {
                        data = queue.toList();
                        current = page;
                        currentFirst = data.get(0);
                        currentFirstId = idFunc.apply(currentFirst);
                        currentLast = data.get(realSize - 1);
                        currentLastId = idFunc.apply(currentLast);
                    } else {
                        data = Collections.emptyList();
                    }
                } else {
                    // Same selection as the concurrent branch, without locking, for a
                    // single-threaded feed.
                    final RBBSTPQueue<T> queue = MaxPQueue.of(comparator::apply);
                    final int n = total + size - page * size;
                    runnable.accept(t -> {
                        if (t == null || (filter != null && !filter.test(t)))
                            return;
                        while (queue.size() > n)//保持n个
                            queue.poll();
                        if (queue.size() == n) {//取小者
                            if (comparator.apply(t, queue.peek()) <= 0) {
                                queue.poll();
                                queue.offer(t);
                            }
                        } else {//未达n直接添加
                            queue.offer(t);
                        }
                    });
                    final int realSize = queue.size();
                    if (realSize > 0) {
                        data = queue.toList();
                        current = page;
                        currentFirst = data.get(0);
                        currentFirstId = idFunc.apply(currentFirst);
                        currentLast = data.get(realSize - 1);
                        currentLastId = idFunc.apply(currentLast);
                    } else {
                        data = Collections.emptyList();
                    }
                }
            } else {
                if (concurrent) {
                    // Keeps the n = |offset| × size items nearest the cursor on the requested
                    // side; e.g. moving from page 2 to 4 with size 10 keeps 20, and the far 10
                    // form the page.
                    final ConcurrentRBBSTPQueue<T> queue = offset > 0 ? ConcurrentMinPQueue.of(comparator::apply) : ConcurrentMaxPQueue.of(comparator::apply);
                    final AtomicBoolean mark = new AtomicBoolean();
                    final int n = Math.abs(offset) * size;
                    runnable.accept(t -> {
                        if (t == null || (filter != null && !filter.test(t)))
                            return;
                        // Moving forward keeps items below the cursor and moving back keeps items
                        // above it. Ties are split by stream order: the cursor item itself is
                        // skipped, forward keeps ties seen after it, and backward keeps ties seen
                        // before it.
                        int cmp = comparator.apply(t, currentT);
                        if (cmp > 0) {
                            if (offset > 0)
                                return;
                        } else if (cmp < 0) {
                            if (offset < 0)
                                return;
                        } else if (mark.get()) {
                            if (offset < 0)
                                return;
                        } else {
                            mark.set(Help.equals(currentId, idFunc.apply(t)));
                            if (mark.get())//标记 (跳过后一页/跳过当前)
                                return;
                            if (offset > 0)//跳过前一页
                                return;
                        }
                        synchronized (queue) {//比较与替换须一并完成
                            while (queue.size() > n)//保持n个
                                queue.poll();
                            // The forward min-queue evicts its smallest item for a larger one, and
                            // the backward max-queue evicts its largest for a not-larger one, so
                            // both keep the items nearest the cursor.
                            if (queue.size() == n) {//offset > 0 取大者  offset < 0 取小者
                                cmp = comparator.apply(t, queue.peek());
                                if ((cmp > 0 && offset > 0) || (cmp <= 0 && offset < 0)) {
                                    queue.poll();
                                    queue.offer(t);
                                }
                            } else {//未达n 直接添加
                                queue.offer(t);
                            }
                        }
                    });
                    // A full queue gives exactly size items, and a short one gives the remainder,
                    // e.g. 15 found with n 20 and size 10 gives 5; zero or less means the page is
                    // empty.
                    final int realSize = queue.size() + size - n;
                    if (realSize > 0) {
                        if (offset > 0) {
                            // realSize entries are read from the queue, and the first and last of
                            // them become the cursor for the next move.
                            data = queue.reverse(realSize);//反向取subN
                        } else {
                            data = queue.toList(realSize);//取subN
                        }
                        current = page;
                        currentFirst = data.get(0);
                        currentFirstId = idFunc.apply(currentFirst);
                        currentLast = data.get(realSize - 1);
                        currentLastId = idFunc.apply(currentLast);
                    } else {
                        data = Collections.emptyList();
                    }
                } else {
                    // Same cursor filtering and eviction as the concurrent branch, without
                    // locking.
                    final RBBSTPQueue<T> queue = offset > 0 ? MinPQueue.of(comparator::apply) : MaxPQueue.of(comparator::apply);
                    final AtomicBoolean mark = new AtomicBoolean();
                    final int n = Math.abs(offset) * size;
                    runnable.accept(t -> {
                        if (t == null || (filter != null && !filter.test(t)))
                            return;
                        int cmp = comparator.apply(t, currentT);
                        if (cmp > 0) {
                            if (offset > 0)
                                return;
                        } else if (cmp < 0) {
                            if (offset < 0)
                                return;
                        } else if (mark.get()) {
                            if (offset < 0)
                                return;
                        } else {
                            mark.set(Help.equals(currentId, idFunc.apply(t)));
                            if (mark.get())//标记 (跳过后一页/跳过当前)
                                return;
                            if (offset > 0)//跳过前一页
                                return;
                        }
                        while (queue.size() > n)//保持n个
                            queue.poll();
                        if (queue.size() == n) {//offset > 0 取大者  offset < 0 取小者
                            cmp = comparator.apply(t, queue.peek());
                            if ((cmp > 0 && offset > 0) || (cmp <= 0 && offset < 0)) {
                                queue.poll();
                                queue.offer(t);
                            }
                        } else {//未达n 直接添加
                            queue.offer(t);
                        }
                    });
                    final int realSize = queue.size() + size - n;
                    if (realSize > 0) {
                        if (offset > 0) {
                            data = queue.reverse(realSize);//反向取subN
                        } else {
                            data = queue.toList(realSize);//取subN
                        }
                        current = page;
                        currentFirst = data.get(0);
                        currentFirstId = idFunc.apply(currentFirst);
                        currentLast = data.get(realSize - 1);
                        currentLastId = idFunc.apply(currentLast);
                    } else {
                        data = Collections.emptyList();
                    }
                }
            }
        }
    }

    public final <ID> void page(Consumer<Consumer<T>> runnable,
                                Predicate<T> filter,
                                Function<Predicate<T>, Integer> count,
                                Function<T, ID> idFunc,
                                Function<ID, T> selectByIdFunc,
                                BiFunction<T, T, Integer> comparator) {
        // Defaults to a single-threaded feed.
        page(runnable, filter, count, idFunc, selectByIdFunc, comparator, false);
    }

    public final <ID> void page(Supplier<T> supplier,
                                Predicate<T> filter,
                                Function<Predicate<T>, Integer> count,
                                Function<T, ID> idFunc,
                                Function<ID, T> selectByIdFunc,
                                BiFunction<T, T, Integer> comparator,
                                boolean concurrent) {
        // Turns the supplier into the item-feeding consumer through Runner.runnableNoNull before
        // paging.
        page(Runner.runnableNoNull(supplier), filter, count, idFunc, selectByIdFunc, comparator, concurrent);
    }

    public final <ID> void page(Supplier<T> supplier,
                                Predicate<T> filter,
                                Function<Predicate<T>, Integer> count,
                                Function<T, ID> idFunc,
                                Function<ID, T> selectByIdFunc,
                                BiFunction<T, T, Integer> comparator) {
        page(supplier, filter, count, idFunc, selectByIdFunc, comparator, false);
    }

    public final <ID> void page(Collection<T> dataset,
                                Predicate<T> filter,
                                Function<T, ID> idFunc,
                                BiFunction<T, T, Integer> comparator) {
        // Indexing by id makes the cursor lookup a map get. The count streams the collection again
        // with the filter, and Math.toIntExact throws if that count exceeds the int range.
        final Map<ID, T> idMap = ToMap.explicitCollect(dataset.stream(), idFunc, Function.identity(), dataset.size());
        page(Runner.runnable(dataset), filter, predicate -> filter == null ? dataset.size() : Math.toIntExact(dataset.stream().filter(filter).count()), idFunc, idMap::get, comparator, false);
    }

    public final <ID> void page(Collection<T> collection, Predicate<T> filter, Function<T, ID> idFunc) {
        // With a comparator that always returns 0, every item ties with the cursor, so pages
        // follow stream order split at the cursor's id.
        page(collection, filter, idFunc, (a, b) -> 0);
    }
}
