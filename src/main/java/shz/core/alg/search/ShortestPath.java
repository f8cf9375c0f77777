/*
 * Finds the cheapest route between two vertices of a non-negative adjacency matrix with Dijkstra's
 * method. It returns the total cost followed by the vertex indices from start to destination, or
 * null when the destination is never reached. A priority queue ordered by cost drives the search,
 * and nodes holds the best node found so far for each vertex. Each node links to its predecessor,
 * so the path can be rebuilt at the end.
 */
package shz.core.alg.search;

import java.util.Comparator;
import java.util.PriorityQueue;

import shz.core.stack.a.IArrayStack;

/** <p> 最短路径算法 <p> 狄克斯拉(dijkstra)算法 */
public final class ShortestPath {

    private ShortestPath() { throw new IllegalStateException(); }
    
    static class Node {
        public int idx;
        public int cost;
        public Node prev;
        public Node(int idx) { this.idx = idx; }
    }

    /**
     * 狄克斯拉(dijkstra)算法。注意: <p> - 输入和计算的都是非负数; <p>
     * - 矩阵中取值0表示不连通
     * @param from 从
     * @param to 到
     * @param graph 矩阵
     * @return 花费, from-node-to; 不可达时返回null
     */
    public static int[] dijkstra(int from, int to, int[][] graph) {
        int n = graph.length;
        Node[] nodes = new Node[n];
        nodes[from] = new Node(from);
        boolean[] book = new boolean[n];
        PriorityQueue<Node> queue = new PriorityQueue<>(Comparator.comparingInt(node -> node.cost));
        queue.offer(nodes[from]);
        while (!queue.isEmpty()) {
            Node node = queue.poll();
            if (book[node.idx]) continue;//已被更低花费的节点取代
            book[node.idx] = true;
            for (int i = 0; i < n; i++) {
                if (graph[node.idx][i] == 0 || book[i]) continue;//已出队的花费已定
                if (nodes[i] == null || node.cost + graph[node.idx][i] < nodes[i].cost) {
                    // A PriorityQueue does not reorder an element whose cost changes, so a fresh
                    // Node is offered instead; the stale one is later skipped by the book check.
                    nodes[i] = new Node(i);//以新节点入队,不改动队列中节点的花费
                    nodes[i].cost = node.cost + graph[node.idx][i];
                    nodes[i].prev = node;
                    queue.offer(nodes[i]);
                }
            }
        }
        if (nodes[to] == null) return null;
        // 处理结果，from-node-to
        IArrayStack stack = IArrayStack.of();
        // Following the prev links walks from the destination back to the start, and popping the
        // stack reverses that order. For example, the chain 3→1→0 gives {cost, 0, 1, 3}; when from
        // equals to, the result is {0, from}.
        for (Node node = nodes[to]; node != null; node = node.prev) stack.push(node.idx);
        int[] result = new int[1 + stack.size()];
        result[0] = nodes[to].cost;
        for (int i = 1; i < result.length; i++) result[i] = stack.pop();
        return result;
    }

}
