package com.fenretix.sdk.wepay.kernel.biz

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.function.Consumer

/** The pay SDK's business-flow tree walks its nodes in order. */
class BusinessBinaryTreeTest {

    /** forEach visits the nodes in the same order as the tree's iterator. */
    @Test
    fun forEachVisitsNodesInIteratorOrder() {
        val nodes = listOf(BusinessBinaryTree.Node(), BusinessBinaryTree.Node(), BusinessBinaryTree.Node())
        val tree = BusinessBinaryTree(nodes)
        val visited = mutableListOf<BusinessBinaryTree.Node>()

        tree.forEach(Consumer { visited.add(it) })

        assertEquals(nodes, visited)
        assertEquals(tree.toList(), visited)
    }
}
