/*
 * Keeps caller-supplied nodes in a linked binary tree whose sequence order is the in-order
 * traversal, which is used as a walkable business flow. queue() builds that sequence reversed,
 * because middleOrder pushes each node onto the head, so peek, poll and push all act on the last
 * in-order node. The tree is the only shared state: each structural change bumps modCount, and
 * queue() and the iterator compare against it to detect changes made during a read. The mutators
 * are synchronized, but the readers are not. Nodes can only be linked through this class, since
 * Node's link fields are private to the enclosing type.
 */
package com.fenretix.sdk.wepay.kernel.biz;

import com.fenretix.utils.function.Function;

import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Spliterator;
import java.util.function.Consumer;

/**
 * 映射业务处理流程的树。可根根据当前正在执行到的chain-node,
 * step-node进行对应流的生成, 或回退等
 *
 */
public class BusinessBinaryTree<E extends BusinessBinaryTree.Node> implements
                                                                   Iterable<E> {

    /** 根节点*/
    private transient volatile Node rootNode;

    /** 树的数据节点模型 */
    public static class Node {
        /**
         * Each link is written only by the tree's methods, and parent must point back to the node
         * that holds this node as a left or right child.
         */
        private transient Node leftChild;
        private transient Node parent;
        private transient Node rightChild;

        public Node getLeftChild() {
            return leftChild;
        }

        public Node getParent() {
            return parent;
        }

        public Node getRightChild() {
            return rightChild;
        }

    }

    /** 自定义迭代器接口，支持回溯 */
    public interface NextPrevIterator<E> extends Iterator<E> {

        /** @return 是否存在回溯节点(向左) */
        boolean hasPrev();

        /** @return 查阅当前指针 */
        E peek();

        /** @return 查阅下个节点(不改变指针, 没有则返回null) */
        E peekNext();

        /** @return 查阅上个节点(不改变指针, 没有则返回null)  */
        E peekPrev();

        /** @return 返回上一个节点(改变指针后) */
        E prev();

    }

    /** 迭代器实现 */
    public class NextPrevItr implements NextPrevIterator<E> {
        /**
         * cursor starts at -1, before the first element, so the first next() returns array[0];
         * limit comes from a fresh size() call.
         */
        public int cursor;
        public int expectedModCount;
        public final Object[] array;
        public int limit;

        {
            // Instance initializers run in textual order before the constructor body, so cursor,
            // limit and expectedModCount are all set before array is built.
            cursor = -1;
        }

        {
            limit = size();
        }

        {
            expectedModCount = modCount;
        }

        /**
         * Reversing queue() gives the true in-order sequence. For a chain A→B→C built by the
         * LinkedList constructor, queue() is [C,B,A] and array becomes [A,B,C].
         */
        private NextPrevItr() {
            // 将队列翻转后留存为数组
            LinkedList<E> queue = queue(rootNode);
            Collections.reverse(queue);
            array = queue.toArray();
        }

        @Override
        public boolean hasNext() {
            // True while at least one element lies after cursor; at cursor -1 with limit 3 this
            // checks 0 < 3.
            return cursor + 1 < limit;
        }

        @Override
        public boolean hasPrev() {
            // Equivalent to cursor >= 1, so the first element has no previous element.
            return cursor - 1 > -1;
        }

        @Override
        @SuppressWarnings("unchecked")
        public E next() {
            // The cursor is advanced before it is read, and there is no bounds check, so callers
            // must check hasNext() first.
            if (modCount != expectedModCount) throw new ConcurrentModificationException();
            return (E) array[++cursor];
        }

        @Override
        @SuppressWarnings("unchecked")
        public E peek() {
            if (modCount != expectedModCount) throw new ConcurrentModificationException();
            return cursor > -1 && cursor < limit ? (E)array[cursor] : null;
        }

        @Override
        @SuppressWarnings("unchecked")
        public E peekNext() {
            if (modCount != expectedModCount) throw new ConcurrentModificationException();
            return hasNext() ? (E)array[cursor+1] : null;
        }

        @Override
        @SuppressWarnings("unchecked")
        public E peekPrev() {
            if (modCount != expectedModCount) throw new ConcurrentModificationException();
            return hasPrev() ? (E)array[cursor-1] : null;
        }

        @Override
        @SuppressWarnings("unchecked")
        public E prev() {
            if (modCount != expectedModCount) throw new ConcurrentModificationException();
            // Moves the cursor back before reading; callers must check hasPrev() first.
            return (E) array[--cursor];
        }
    }

    /**
     * An empty subtree has height 0 and a single node has height 1; when the sides tie, the right
     * height plus one is returned.
     */
    private int height(Node root) {
        int heightLeft = 0;
        int heightRight = 0;
        if (root == null) {
            return 0;
        }

        if ((heightLeft = height(root.getLeftChild())) >
            (heightRight = height(root.getRightChild()))) {
            return heightLeft + 1;
        }
        return heightRight + 1;
    }

    /**
     * Searches in pre-order (node, left subtree, right subtree) and returns the first node the
     * predicate accepts, so among duplicates the one reached first in that order wins.
     */
    private Node get(Node root, Function<E, Boolean> searchFc) {
        if (root == null) return null;
        if (searchFc == null) return null;
        if (searchFc.apply((E) root)) {
            //如已找到，直接返回
            return root;
        }
        Node f = get(root.getLeftChild(), searchFc);
        if (f != null) {
            return f;
        }
        f = get(root.getRightChild(), searchFc);
        if (f != null) {
            return f;
        }
        return null;
    }

    /**
     * 中序遍历二叉树,存入队列
     */
    private void middleOrder(Node root, LinkedList<E> queue) {
        // Pushing onto the head reverses the order, so the list ends up holding the in-order
        // sequence from last to first.
        if (root == null) {
            return;
        }
        middleOrder(root.getLeftChild(), queue);
        queue.push((E) root);
        middleOrder(root.getRightChild(), queue);
    }

    /**
     * Any existing child on the chosen side is overwritten. Returns false only when parent is
     * null, which push(Node, boolean) relies on for an empty tree.
     */
    private synchronized boolean offer(Node parent, Node node, boolean insertRight) {
        if (parent == null) return false;
        boolean flag = true;
        if (insertRight) {
            parent.rightChild = node;
        } else {
            parent.leftChild = node;
        }
        node.parent = parent;
        modCount++;
        return flag;
    }

    /**
     * Counts nodes recursively, so it takes O(n) time on each call.
     */
    private int size(Node root) {
        return root != null ? size(root.leftChild) + 1 + size(root.rightChild) : 0;
    }

    /**
     * Incremented by every structural change; readers snapshot it to detect concurrent changes.
     */
    public transient int modCount = 0;

    /*                                  Constructors                                         */

    public BusinessBinaryTree(E rootNode) {
        this.rootNode = rootNode;
    }
    /**
     * The collection is copied first because the LinkedList constructor drains the list it is
     * given.
     */
    public BusinessBinaryTree(Collection<E> c) {
        this(new LinkedList<>(c));
    }

    /**
     * The first element becomes the root and each later one becomes the right child of the one
     * before, giving a right-leaning chain in list order. The loop stops at the first null
     * element, and the given list is emptied.
     */
    public BusinessBinaryTree(LinkedList<E> queue) {
        Node lastNode = null;

        while (queue.peekFirst() != null) {

            Node polled = queue.pollFirst();
            if (rootNode == null) {
                rootNode = polled;
                modCount++;
            } else {
                offer(lastNode, polled, true);
            }

            lastNode = polled;
        }

    }
    @Override
    public void forEach(Consumer<? super E> action) {
        // queue() holds the in-order sequence reversed, so it is walked from its tail to visit the
        // nodes in iterator order.
        queue(rootNode).descendingIterator().forEachRemaining(action);
    }

    public E get(Function<E, Boolean> searchFc) {
        return (E) get(rootNode, searchFc);
    }

    /**
     * 获取源节点为右的子树队列 (含源节点) , 直接返回源节点的队列需要使用 queue方法
     */
    public LinkedList<E> getBranchList(Function<E, Boolean> searchFc) {
        // Climbs from the match to the nearest node that is the left child of its parent, or to
        // the root if there is none. For root A with left child B, where C is B's right child, a
        // search for C stops at l = B.
        Node e = (Node) get(searchFc);

        if (e == null) return null;

        Node l;
        do {
            l = e;
            e = e.parent;
        }
        // 当取继承节点若有继承节点的左节点==源节点时，停止遍历
        // 即只取右支的子节点
        while (e != null && e.leftChild != l);

        // The right chain under l is pushed onto the head, so the result lists the deepest right
        // descendant first and l last; the example above yields [C,B].
        LinkedList<E> queue = new LinkedList<>(Collections.singletonList((E) l));
        while (l.rightChild != null) {
            queue.push((E) (l = l.rightChild));
        }
        return queue;
    }

    /**
     * 获取源节点为右的子树队列 (含源节点,但是不含有左支节点) , 直接返回源节点的队列需要使用 queue方法
     */
    public LinkedList<E> getLeftBranchList(Function<E, Boolean> searchFc) {
        // Same climb as getBranchList, but the list is built only when a left-child ancestor
        // exists.
        Node e = (Node) get(searchFc);

        if (e == null) return null;

        Node l;
        do {
            l = e;
            e = e.parent;
        }
        // 当取继承节点若有继承节点的左节点==源节点时，停止遍历
        // 即只取右支的子节点
        while (e != null && e.leftChild != l);

        // e is null when the climb reached the root, meaning the match lies on the root's right
        // spine; an empty list is then returned rather than null.
        if (e != null) {

            LinkedList<E> queue = new LinkedList<>(Collections.singletonList((E) l));
            while (l.rightChild != null) {
                queue.push((E) (l = l.rightChild));
            }
            return queue;
        } else{
            return new LinkedList<>();
        }
    }
    
    public E getWithRoot() {
        return rootNode != null ? (E) rootNode : null;
    }

    /** @return 二叉树高度 */
    public int height() {
        // Walks the whole tree, so it takes O(n) time.
        return height(rootNode);
    }

    /**
     * @param insertRight 是否右插
     * @param node 插入的当前节点
     * @param searchFc 查询继承节点条件
     */
    public synchronized boolean insert(boolean insertRight, Node node,
                                       Function<E, Boolean> searchFc) {

        // Returns false when nothing matches, including when searchFc is null.
        E s = get(searchFc);
        if (s == null) return false;

        if (insertRight) {
            Node r;
            if ((r = s.getRightChild()) == null) {
                ((Node) s).rightChild = node;
                node.parent = s;
                modCount++;
                return true;
            }
            // Splices node between s and its existing right child, which becomes node's right
            // child and replaces any right child node already had.
            r.parent = node;
            node.parent = s;
            node.rightChild = r;
            ((Node) s).rightChild = node;
        } else {
            Node l;
            if ((l = s.getLeftChild()) == null) {
                ((Node) s).leftChild = node;
                node.parent = s;
                modCount++;
                return true;
            }
            l.parent = node;
            node.parent = s;
            node.leftChild = l;
            ((Node) s).leftChild = node;
        }

        modCount++;
        return true;
    }

    /** 插入到根, 接管原根的子节点 */
    public synchronized boolean insertToRoot(Node node) {
        // The new root takes over both children of the old root. The old root is not attached
        // under it; only its parent field is pointed at the new node.
        if (rootNode == null) {
            rootNode = node;
        } else {
            node.leftChild = rootNode.leftChild;
            node.rightChild = rootNode.rightChild;
            if (node.leftChild != null) node.leftChild.parent = node;
            if (node.rightChild != null) node.rightChild.parent = node;
            rootNode.parent = node;
            rootNode =  node;
        }
        modCount++;
        return true;
    }

    /**
     * 查询源节点是否为左支
     */
    public boolean isLeftBranch(Node root) {
        // Walks upward, so a node counts as a left branch if it or any ancestor is the left child
        // of its parent.
        if (root == null) return false;
        Node pc;
        do {
            pc = root;
            root = root.parent;
        } while (root != null && root.leftChild != pc);

        // Reaching past the root without finding such a link means the node lies on the root's
        // right spine.
        return root != null;
    }

    /**
     * 查询该节点是否为左支的根
     */
    public boolean isLeftBranchRoot(Node root) {
        if (root == null) return false;
        Node pc;
        pc = root.parent;
        // Unlike isLeftBranch, only the node's own link to its parent is checked.
        return pc != null && pc.leftChild == root;
    }

    /** @return 返回一个伪双向的迭代器（实现了回溯接口） */
    @Override
    public NextPrevIterator<E> iterator() {
        // Each call takes a snapshot of the current in-order sequence; later tree changes make
        // that iterator throw on its next read.
        return new NextPrevItr();
    }

    /** @return 返回首节点，但不从队列中移除 */
    public E peek() {
        // Returns the last node in in-order order, which is the rightmost node, or null when the
        // tree is empty; the full traversal is rebuilt on each call.
        return queue(rootNode).peek();
    }

    /** @return 返回首节点，并且剪断该首节点 */
    public synchronized E poll() {
        // The rightmost node has no right child but may have a left subtree, which is detached
        // together with it.
        E n = peek();
        if (n != null) {
            Node p = n.getParent();
            if (p == null) {
                rootNode = null;
            } else if (p.leftChild == n) {
                p.leftChild = null;
            } else {
                p.rightChild = null;
            }
            modCount++;
        }
        return n;
    }

    /** @return 推入单个节点 */
    public synchronized boolean push(Node node, boolean insertRight) {
        // Attaches node under the current last node. Right insertion never overwrites anything,
        // because that node has no right child. Returns false on an empty tree.
        return offer(peek(), node, insertRight);
    }

    /**
     * @param appendedNodes 推入队列的节点
     * @param insertRight 是否右插(首节点)
     * @param searchFc 查询继承节点条件
     */
    public synchronized boolean push(Collection<E> appendedNodes, boolean insertRight,
                                     Function<E, Boolean> searchFc) {
        // Copies the collection so the caller's collection is not drained.
        return push(new LinkedList<>(appendedNodes), insertRight, searchFc);
    }

    /**
     * 推入队列
     * @param appendedNodes 即将推入的队列结构
     * @param insertRight 是否右插(首节点)
     * @param searchFc 查询继承节点条件
     */
    public synchronized boolean push(LinkedList<E> appendedNodes, boolean insertRight,
                                     Function<E, Boolean> searchFc) {

        // Falls back to the last in-order node when the search finds nothing, or when searchFc is
        // null.
        Node itor = get(searchFc);
        if (itor == null) itor = peek();

        boolean isRight = insertRight;

        // Only the first node uses insertRight; each later node becomes the right child of the one
        // before it. Into an empty tree, the first node becomes the root. The list is emptied, and
        // the result is always true.
        while (appendedNodes.peekFirst() != null) {
            Node firstNode = appendedNodes.pollFirst();
            if (itor == null) {
                rootNode = firstNode;
                modCount++;
            } else {
                offer(itor, firstNode, isRight);
            }

            itor = firstNode;
            isRight = true;
        }
        return true;
    }

    /** @return 中序遍历的队列 */
    public LinkedList<E> queue(Node root) {
        // Throws if modCount changes while the traversal runs.
        int expectedModCount = modCount;
        LinkedList<E> queue = new LinkedList<>();
        middleOrder(root, queue);
        if (modCount != expectedModCount) {
            throw new ConcurrentModificationException();
        }
        return queue;
    }

    /**
     * @return 如已检索到该节点，则移除后返回
     */
    public synchronized E remove(Function<E, Boolean> searchFc) {

        // The match is detached together with its whole subtree, and it keeps its own parent
        // field.
        E n = get(searchFc);
        if (n == null) {
            return null;
        }

        Node p = ((Node) n).parent;
        if (p == null) {
            rootNode = null;
        } else if (p.leftChild == n) {
            p.leftChild = null;
        } else {
            p.rightChild = null;
        }

        modCount++;
        return n;
    }

    /**
     * 移除整个树的节点， 但不移除引用
     */
    public synchronized void removeAll() {
        // Only the root's links are cleared; descendants keep their links to each other. modCount
        // is bumped even when the tree is already empty.
        if (rootNode != null) {
            rootNode.parent = null;
            rootNode.leftChild = null;
            rootNode.rightChild = null;
            rootNode = null;
        }
        modCount++;
    }

    /**
     * 移除源节点的左支
     */
    public synchronized E removeLeftBranch(Function<E, Boolean> searchFc) {

        // Climbs to the nearest node, the match itself or an ancestor, that is a left child, then
        // cuts that node and its subtree from its parent.
        Node e = (Node) get(searchFc);
        if (e == null) {
            return null;
        }
        Node pc;
        do {
            pc = e;
            e = e.parent;
        }
        // 当取继承节点若有继承节点的左节点==源节点时，停止遍历
        // 即只取左支的根
        while (e != null && e.leftChild != pc);

        // A null e means no such node exists, so nothing is changed and null is returned.
        if (e != null) {
            E n = (E) e.leftChild;
            e.leftChild = null;
            modCount++;
            return n;
        }
        return null;
    }

    /**
     * 替换指定节点，且继承原节点所有线
     * 
     * @param node 新的节点
     * @return 原节点
     */
    public synchronized E replace(Node node, Function<E, Boolean> searchFc) {
        // The new node takes the old node's position and both children; the returned node keeps
        // its own link fields.
        E s = get(searchFc);
        if (s == null) return null;
        Node p = ((Node) s).parent;
        if (p == null) {
            rootNode = node;
        } else if (p.leftChild == s) {
            p.leftChild = node;
        } else
            p.rightChild = node;

        // node's own previous children are dropped and replaced by those of the old node.
        node.parent = p;
        node.leftChild = ((Node) s).leftChild;
        node.rightChild = ((Node) s).rightChild;
        if (node.leftChild != null) node.leftChild.parent = node;
        if (node.rightChild != null) node.rightChild.parent = node;
        modCount++;
        return s;
    }

    /** @return 树的长度(节点总数) */
    public int size() {
        // Counts every node reachable from the root.
        return size(rootNode);
    }

    @Override
    public Spliterator<E> spliterator() {
        // Any caller that needs a Spliterator, such as a stream built from this Iterable, gets
        // this exception; forEach is overridden and does not use it.
        throw new RuntimeException("This feature is not yet available.");
    }


}
