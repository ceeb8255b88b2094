/*
 * Keeps a doubly linked list whose nodes, and the element object each node carries, are created in
 * batches and recycled through a free stack rather than allocated per insertion. push_back,
 * push_front and insert hand back the element of a recycled node for the caller to fill. pop,
 * remove and clear return nodes to the free stack, and the elements stay attached for later reuse.
 * Subclasses supply element creation, clearing and final destruction, each given the context
 * object passed at construction. Iterator walks forward and can insert or remove relative to the
 * last returned element; ReverseIterator only reads backward. Both hold plain node references with
 * no check for changes made through other calls.
 */
package com.zenvero.container;

/*
 * Double linked list whose nodes and elements are pooled and reused.
 *
 * Subclasses implement:
 * protected T createElement(Object context)
 * protected void destroyElement(T obj, Object context)
 * protected void clearElement(T obj, Object context)
 */
public abstract class PooledDoubleLinkedList<T>
{
    /**
     * Initial node count and growth step used when the constructor is not given them.
     */
    public static final int DEFAULT_CAPACITY = 10;
    public static final int DEFAULT_ADITIONAL_CAPACITY = 10;

    /**
     * Total nodes created so far, used plus free; it grows by mAditionalCapacity each time the
     * free stack runs empty.
     */
    private int mCapacity;
    private int mAditionalCapacity;
    /**
     * Length of the used chain; kept in step with every link change and relied on by the index
     * lookups.
     */
    private int mSize;
    /**
     * Passed unchanged to every createElement, clearElement and destroyElement call.
     */
    private Object mElementContext;
    private Node<T> mFirstUsedNode;
    private Node<T> mLastUsedNode;
    /**
     * Top of the free stack; free nodes are chained through next, with previous kept pointing
     * back.
     */
    private Node<T> mFirstUnusedNode;

    /**
     * mNextNode is the node the following next() will return, so the node last returned is
     * mNextNode.previous, or the tail once mNextNode is null.
     */
    public final class Iterator
    {
        private Node<T> mNextNode;
        /**
         * -1 before any element has been returned or after the head was removed, 0 right after
         * next() returned an element, 1 after next() ran past the end; insert and remove use it to
         * locate the last returned element.
         */
        private int mPtr;

        public Iterator()
        {
            mPtr = -1;
            mNextNode = mFirstUsedNode;
        }

        /**
         * Only drops the node reference; the list itself is untouched.
         */
        public void destroy()
        {
            mNextNode = null;
        }

        public T first()
        {
            mNextNode = mFirstUsedNode;
            return next();
        }

        public T next()
        {
            T ret;

            // Past the end, next() returns null and sets mPtr to 1, so a following insert appends.
            if (mNextNode == null)
            {
                ret = null;
                mPtr = 1;
            }
            else
            {
                ret = mNextNode.obj;
                mNextNode = mNextNode.next;
                mPtr = 0;
            }

            return ret;
        }

        public T insert()
        {
            // No element has been returned yet, so there is no position to insert before.
            if (mPtr < 0)
            {
                throw new IllegalStateException("PooledDoubleLinkedList.Iterator: Invalid operation");
            }
            else
            if (mPtr > 0)
            {
                // We are at the end of the list. Add at the end of it
                return push_back();
            }
            else
            {
                T ret;

                if (mNextNode == null)
                {
                    // The last returned element is the last node of the list; insert before it
                    if (mLastUsedNode.previous == null)
                    {
                        ret = push_front();
                    }
                    else
                    {
                        // The new node goes between the tail and its predecessor: for a list A, B
                        // with B last returned, the result is A, new, B.
                        Node<T> newNode = getUnusedNode();
                        ret = newNode.obj;
                        newNode.next = mLastUsedNode;
                        newNode.previous = mLastUsedNode.previous;
                        mLastUsedNode.previous = newNode;
                        newNode.previous.next = newNode;
                        mSize++;
                    }
                }
                else
                {
                    // The node just returned is the head when its previous is null, and inserting
                    // before the head is a push_front.
                    if (mNextNode.previous.previous == null)
                    {
                        ret = push_front();
                    }
                    else
                    {
                        // Insert before the last returned node (mNextNode.previous)
                        Node<T> newNode = getUnusedNode();
                        ret = newNode.obj;
                        newNode.next = mNextNode.previous;
                        newNode.previous = mNextNode.previous.previous;
                        mNextNode.previous.previous = newNode;
                        newNode.previous.next = newNode;
                        mSize++;
                    }
                }

                return ret;
            }
        }

        public T remove()
        {
            // Removal needs an element just returned by next(); before any call, or after running
            // past the end, it throws.
            if (mPtr != 0)
            {
                throw new IllegalStateException("PooledDoubleLinkedList.Iterator: Invalid operation");
            }
            else
            {
                T obj;

                // A null mNextNode with mPtr 0 means the tail was last returned, so removing it is
                // a pop_back. mPtr stays 0, so a further remove takes the new tail.
                if (mNextNode == null)
                {
                    obj = pop_back();
                    if (mSize == 0) // List empty. Update pointer
                        mPtr = -1;
                }
                else
                {
                    // Removing the head resets mPtr to -1, so next() must be called before another
                    // insert or remove.
                    if (mNextNode.previous.previous == null)
                    {
                        mPtr = -1;
                        // The last returned node is the list beginning
                        obj = pop_front();
                    }
                    else
                    {
                        // mPtr stays 0 after this unlink, so a following remove or insert acts on
                        // the node now before mNextNode, which is the one that preceded the
                        // removed element.
                        Node<T> oldNode = mNextNode.previous;
                        obj = oldNode.obj;
                        // Unlink the last returned node; the next node stays the same
                        mNextNode.previous.previous.next = mNextNode;
                        mNextNode.previous = mNextNode.previous.previous;
                        mSize--;
                        // The removed element is returned, but its node goes back to the pool, so
                        // a later push hands out the same object again.
                        addUnusedNode(oldNode);
                    }
                }

                return obj;
            }

        }
    }

    /**
     * Read-only backward cursor starting at the tail; next() returns null once it passes the head.
     */
    public final class ReverseIterator
    {
        private Node<T> mCurrentNode;

        public ReverseIterator()
        {
            mCurrentNode = mLastUsedNode;
        }

        public void destroy()
        {
            mCurrentNode = null;
        }

        public T first()
        {
            mCurrentNode = mLastUsedNode;
            return next();
        }

        public T next()
        {
            T ret;

            if (mCurrentNode == null)
            {
                ret = null;
            }
            else
            {
                ret = mCurrentNode.obj;
                mCurrentNode = mCurrentNode.previous;
            }

            return ret;
        }
    }

    /**
     * Starts with 10 pooled nodes and grows 10 at a time.
     */
    protected PooledDoubleLinkedList(Object context)
    {
        init(DEFAULT_CAPACITY, DEFAULT_ADITIONAL_CAPACITY, context);
    }

    protected PooledDoubleLinkedList(final int capacity, final int additionalCapacity, Object context)
    {
        // A zero or negative initial capacity is rejected here; additionalCapacity is not checked
        // until the pool runs out.
        if (capacity <= 0)
        {
            throw new IllegalArgumentException("PooledDoubleLinkedList: Invalid capacity argument");
        }
        init(capacity, additionalCapacity, context);
    }

    /**
     * Destroys the elements of both free and used nodes and unlinks them all; mSize and mCapacity
     * keep their old values.
     */
    public void destroy()
    {
        Node<T> curr = mFirstUnusedNode;
        while(curr != null)
        {
            destroyElement(curr.obj, mElementContext);
            curr.obj = null;
            curr.previous = null;
            Node<T> tmp = curr.next;
            curr.next = null;
            curr = tmp;
        }
        mFirstUnusedNode = null;

        curr = mFirstUsedNode;
        while(curr != null)
        {
            destroyElement(curr.obj, mElementContext);
            curr.obj = null;
            curr.previous = null;
            Node<T> tmp = curr.next;
            curr.next = null;
            curr = tmp;
        }
        mFirstUsedNode = null;
        mLastUsedNode = null;
        mElementContext = null;
    }

    /**
     * Returns the recycled element of the new tail for the caller to fill; it still holds whatever
     * state it had when its node was last freed, unless clear reset it.
     */
    public T push_back()
    {
        Node<T> newNode = getUnusedNode();
        newNode.next = null;
        newNode.previous = mLastUsedNode;
        // On an empty list the new node becomes both head and tail.
        if (mLastUsedNode != null)
        {
            mLastUsedNode.next = newNode;
        }
        mLastUsedNode = newNode;
        if (mFirstUsedNode == null)
        {
            mFirstUsedNode = newNode;
        }
        mSize++;
        return newNode.obj;
    }

    public T push_front()
    {
        Node<T> newNode = getUnusedNode();
        newNode.next = mFirstUsedNode;
        newNode.previous = null;
        if (mFirstUsedNode != null)
        {
            mFirstUsedNode.previous = newNode;
        }
        mFirstUsedNode = newNode;
        if (mLastUsedNode == null)
        {
            mLastUsedNode = newNode;
        }
        mSize++;
        return newNode.obj;
    }

    /**
     * Returns null on an empty list.
     */
    public T pop_back()
    {
        T obj = null;

        if (mLastUsedNode != null)
        {
            Node<T> oldNode = mLastUsedNode;
            if (mLastUsedNode.previous != null)
            {
                mLastUsedNode.previous.next = null;
            }
            else
            {
                mFirstUsedNode = null;
            }
            mLastUsedNode = mLastUsedNode.previous;
            mSize--;
            addUnusedNode(oldNode);
            // The returned object still belongs to the pooled node and is handed out again by the
            // next push that takes this node.
            obj = oldNode.obj;
        }

        return obj;
    }

    public T pop_front()
    {
        T obj = null;

        if (mFirstUsedNode != null)
        {
            Node<T> oldNode = mFirstUsedNode;
            if (mFirstUsedNode.next != null)
            {
                mFirstUsedNode.next.previous = null;
            }
            else
            {
                mLastUsedNode = null;
            }
            mFirstUsedNode = mFirstUsedNode.next;
            mSize--;
            addUnusedNode(oldNode);
            obj = oldNode.obj;
        }

        return obj;
    }

    public T front()
    {
        T ret = null;

        if (mFirstUsedNode != null)
        {
            ret = mFirstUsedNode.obj;
        }

        return ret;
    }

    public T back()
    {
        T ret = null;

        if (mLastUsedNode != null)
        {
            ret = mLastUsedNode.obj;
        }

        return ret;
    }

    /**
     * Matches by reference identity, not equals.
     */
    public boolean contains(T obj)
    {
        boolean found = false;

        Node<T> curr = mFirstUsedNode;
        while (curr != null)
        {
            if (curr.obj == obj)
            {
                found = true;
                break;
            }
            curr = curr.next;
        }

        return found;
    }

    /**
     * Counts positions from the head and returns the first match, or -1 when absent; lastIndexOf
     * counts back from mSize-1 to find the last one.
     */
    public int firstIndexOf(T obj)
    {
        int index = 0;
        boolean found = false;

        Node<T> curr = mFirstUsedNode;
        while (curr != null)
        {
            if (curr.obj == obj)
            {
                found = true;
                break;
            }
            index++;
            curr = curr.next;
        }

        if (!found)
        {
            index = -1;
        }

        return index;
    }

    public int lastIndexOf(T obj)
    {
        int index = mSize - 1;
        boolean found = false;

        Node<T> curr = mLastUsedNode;
        while (curr != null)
        {
            if (curr.obj == obj)
            {
                found = true;
                break;
            }
            index--;
            curr = curr.previous;
        }

        if (!found)
        {
            index = -1;
        }

        return index;
    }

    /**
     * Walks from whichever end is nearer: with mSize 10, index 6 exceeds 5, so the walk starts at
     * the tail with curIndex 9 and stops after three steps.
     */
    public T elementAt(final int index)
    {
        boolean found = false;
        T value = null;
        if (index > (mSize >> 1))
        {
            int curIndex = mSize - 1;
            Node<T> curr = mLastUsedNode;
            while (curr != null)
            {
                if (curIndex == index)
                {
                    found = true;
                    value = curr.obj;
                    break;
                }
                curIndex--;
                curr = curr.previous;
            }
        }
        else
        {
            int curIndex = 0;
            Node<T> curr = mFirstUsedNode;
            while (curr != null)
            {
                if (curIndex == index)
                {
                    found = true;
                    value = curr.obj;
                    break;
                }
                curIndex++;
                curr = curr.next;
            }
        }
        // A negative index, or one at or beyond mSize, never matches and ends up here.
        if (!found)
        {
            throw new IndexOutOfBoundsException("PooledDoubleLinkedList: Invalid index argument");
        }

        return value;
    }

    /**
     * Uses the same nearest-end search as elementAt, then unlinks the node and moves the head or
     * tail when the node was at an end.
     */
    public T removeAt(final int index)
    {
        boolean found = false;
        Node<T> node = null;
        if (index > (mSize >> 1))
        {
            int curIndex = mSize - 1;
            Node<T> curr = mLastUsedNode;
            while (curr != null)
            {
                if (curIndex == index)
                {
                    found = true;
                    node = curr;
                    break;
                }
                curIndex--;
                curr = curr.previous;
            }
        }
        else
        {
            int curIndex = 0;
            Node<T> curr = mFirstUsedNode;
            while (curr != null)
            {
                if (curIndex == index)
                {
                    found = true;
                    node = curr;
                    break;
                }
                curIndex++;
                curr = curr.next;
            }
        }
        if (!found)
        {
            throw new IndexOutOfBoundsException("PooledDoubleLinkedList: Invalid index argument");
        }

        if (node.next != null)
        {
            node.next.previous = node.previous;
        }
        else
        {
            // Deleting last element
            mLastUsedNode = node.previous;
        }

        if (node.previous != null)
        {
            node.previous.next = node.next;
        }
        else
        {
            // Deleting first element
            mFirstUsedNode = node.next;
        }

        T retval = node.obj;

        mSize--;
        addUnusedNode(node);

        return retval;
    }

    public int size()
    {
        return mSize;
    }

    public int capacity()
    {
        return mCapacity;
    }

    public void clear()
    {
        Node<T> curr = mFirstUsedNode;
        while (curr != null)
        {
            // curr is advanced before addUnusedNode overwrites tmp.next with the free stack top;
            // otherwise the walk would continue into the pool.
            Node<T> tmp = curr;
            curr = curr.next;
            addUnusedNode(tmp);
            // clearElement runs on each element put back here, unlike pop and remove, which leave
            // elements as they were.
            clearElement(tmp.obj, mElementContext);
        }
        mFirstUsedNode = null;
        mLastUsedNode = null;
        mSize = 0;
    }

    abstract protected T createElement(Object context);

    abstract protected void destroyElement(T obj, Object context);

    abstract protected void clearElement(T obj, Object context);

    private void init(final int capacity, final int additionalCapacity, Object context)
    {
        mElementContext = context;
        mCapacity = capacity;
        mAditionalCapacity = additionalCapacity;
        mSize = 0;
        mFirstUsedNode = null;
        mLastUsedNode = null;
        mFirstUnusedNode = null;

        allocateAditionalNodes(mCapacity);
    }

    /**
     * A non-positive count, such as an additional capacity of 0 when the pool is empty, stops
     * growth with this exception.
     */
    private void allocateAditionalNodes(final int nodes)
    {
        if (nodes <= 0)
        {
            throw new IndexOutOfBoundsException("PooledDoubleLinkedList: No more elements can be stored in the list");
        }
        for (int a=0; a<nodes; a++)
        {
            Node<T> node = new Node<T>();
            // Each element is created once, here, and stays with its node for the node's whole
            // life.
            node.obj = createElement(mElementContext);
            addUnusedNode(node);
        }
    }

    /**
     * Pops the top of the free stack, first growing the pool by mAditionalCapacity nodes if it is
     * empty. The node's next still points into the free stack, so every caller overwrites both
     * links.
     */
    private Node<T> getUnusedNode()
    {
        if (mFirstUnusedNode == null)
        {
            allocateAditionalNodes(mAditionalCapacity);
            mCapacity += mAditionalCapacity;
        }

        Node<T> node = mFirstUnusedNode;
        if (mFirstUnusedNode.next != null)
        {
            mFirstUnusedNode.next.previous = null;
        }
        mFirstUnusedNode = mFirstUnusedNode.next;

        return node;
    }

    /**
     * Pushes the node onto the free stack; its next is overwritten here, which is why callers read
     * it first.
     */
    private void addUnusedNode(Node<T> n)
    {
        n.previous = null;
        n.next = mFirstUnusedNode;
        if (mFirstUnusedNode != null)
        {
            mFirstUnusedNode.previous = n;
        }
        mFirstUnusedNode = n;
    }

    //**********************************************************************************************
    // Helper Classes
    //**********************************************************************************************
    private static final class Node<T>
    {
        public T obj;
        public Node<T> next;
        public Node<T> previous;
    }
}
