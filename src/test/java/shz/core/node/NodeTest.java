/*
 * Checks building and walking lists of singly and doubly linked int nodes, plain and concurrent.
 * On the concurrent node, poll keeps the node but takes on its successor's value and link, so the
 * head stays the same object while its value changes. The concurrent test then checks that two
 * threads polling the same node lose none of their removals.
 */
package shz.core.node;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class NodeTest {
    static List<Integer> values(ISNode head) {
        List<Integer> values = new ArrayList<>();
        head.forEach(n -> {values.add(n.val);});
        return values;
    }

    static List<Integer> values(DNode<?> head) {
        List<Integer> values = new ArrayList<>();
        // DNode is generic, so the value is read after casting to whichever of the two int node
        // types is at hand.
        for (DNode<?> n = head; n != null; n = n.next()) values.add(n instanceof IDNode ? ((IDNode) n).val : ((ConcurrentIDNode) n).val);
        return values;
    }

    @Test
    void singlyLinkedListsAreBuiltAndWalked() {
        ISNode head = ISNode.of(1);
        ISNode tail = head.addNext(2, 3, 4, 5);
        assertEquals(List.of(1, 2, 3, 4, 5), values(head));
        assertSame(tail, head.next(4));
        assertNull(head.next(5));
        assertEquals(3, head.find(n -> n.val > 2).val);
        assertEquals(2, head.last(4).val);
        assertEquals(5, head.last(1).val);
        assertNull(head.last(5));
        int[] seen = new int[1];
        // forEach stops once the callback returns true, so the count ends at 2.
        head.forEach(n -> ++seen[0] == 2);
        assertEquals(2, seen[0]);

        // reverse keeps the head node with value 1 in front and turns the rest around.
        head.reverse();
        assertEquals(List.of(1, 5, 4, 3, 2), values(head));
        head.addPrev(0);
        head.poll();
        assertEquals(List.of(1, 5, 4, 3, 2), values(head));

        assertNull(head.loopNode());
        ISNode entry = head.next(2);
        // Pointing node 5 back at node 3 makes a loop, which loopNode reports by its entry node.
        head.next(4).next(entry);
        assertSame(entry, head.loopNode());

        ConcurrentISNode c = ConcurrentISNode.of(1);
        c.addNext(3).addNext(4);
        // Inserting 2 before node 3 gives 1, 2, 3, 4, and polling the head then leaves 2, 3, 4.
        c.next().addPrev(2);
        c.poll();
        List<Integer> cs = new ArrayList<>();
        c.forEach(n -> {cs.add(n.val);});
        assertEquals(List.of(2, 3, 4), cs);
    }

    /**
     * 两个线程同时从同一节点各删除1000次,后继全部删完,节点值为最后一个后继的值
     */
    @Test
    void concurrentPollsFromTwoThreadsAllTakeEffect() {
        // Twenty rounds give the race more chances to show.
        for (int round = 0; round < 20; round++) {
            ConcurrentISNode c = ConcurrentISNode.of(0);
            c.addNext(IntStream.rangeClosed(1, 2000).toArray());
            Runnable polls = () -> {for (int i = 0; i < 1000; i++) c.poll();};
            CompletableFuture<Void> other = CompletableFuture.runAsync(polls);
            polls.run();
            other.join();
            assertNull(c.next());
            assertEquals(2000, c.val);
        }
    }

    @Test
    void doublyLinkedListsKeepBothLinks() {
        IDNode head = IDNode.of(2);
        IDNode first = head.addPrev(1);
        head.addNext(3, 4);
        assertEquals(List.of(1, 2, 3, 4), values(first));
        head.poll();
        assertEquals(List.of(1, 3, 4), values(first));
        assertSame(first, first.next().prev());
        assertSame(first.next(), first.next(2).prev());

        ConcurrentIDNode c = ConcurrentIDNode.of(2);
        ConcurrentIDNode cFirst = c.addPrev(1);
        c.addNext(4).addPrev(3);
        assertEquals(List.of(1, 2, 3, 4), values(cFirst));
        c.poll();
        assertEquals(List.of(1, 3, 4), values(cFirst));
        assertSame(cFirst, cFirst.next().prev());
    }
}
