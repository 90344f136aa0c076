package com.google.android.syncadapters.contacts;

import java.util.Comparator;
import java.util.Iterator;

/**
 * Merges two iterators sorted by the same comparator, like a full outer join. Each step yields the
 * smaller head with null on the other side, or both heads when they compare equal. Both inputs
 * must be sorted ascending and hold no null elements, because null marks an exhausted side.
 */
public final class IteratorJoiner<T> implements Iterable<IteratorJoiner<T>.Result> {
    private MyIterator mIterator;
    private final Iterator<T> mIteratorLeft;
    private final Iterator<T> mIteratorRight;
    private final Comparator<T> mComparator;
    private T mItemLeft;
    private T mItemRight;
    /**
     * One Result is reused for every step, so read it before calling next again.
     */
    private final Result mResult;

    public IteratorJoiner(Iterator<T> iteratorLeft, Iterator<T> iteratorRight,
            Comparator<T> comparator) {
        mIteratorLeft = iteratorLeft;
        mIteratorRight = iteratorRight;
        mComparator = comparator;
        mResult = new Result();
        mIterator = new MyIterator();
    }

    /**
     * Always returns the same iterator, so a joiner can be walked only once.
     */
    public Iterator<Result> iterator() {
        return mIterator;
    }

    public class Result {
        private T left;
        private T right;

        public T getLeft() {
            return left;
        }

        public T getRight() {
            return right;
        }
    }

    class MyIterator implements Iterator<Result> {

        private MyIterator() {
            // get the first item from each iterator
            mItemLeft = mIteratorLeft.hasNext() ? mIteratorLeft.next() : null;
            mItemRight = mIteratorRight.hasNext() ? mIteratorRight.next() : null;
        }

        public boolean hasNext() {
            return mItemRight != null || mItemLeft != null;
        }

        public Result next() {
            if (!hasNext()) {
                throw new IllegalStateException(
                    "you must only call next() when hasNext() is true");
            }
            int compare = compareItems(mItemLeft, mItemRight);
            // If left is null or the left element is > right
            // then don't set left, instead just leave mItemLeft alone
            if (compare > 0 || mItemLeft == null) {
                // the element on the "left" iterator is larger, so
                // don't increment it, but return the element from the
                // "right" iterator
                mResult.left = null;
            } else {
                // otherwise, the left element is <= right or right == null,
                // so increment it and set the result from the left
                mResult.left = mItemLeft;
                // advance the left iterator since its item was used
                mItemLeft = mIteratorLeft.hasNext() ? mIteratorLeft.next() : null;
            }

            if (compare < 0 || mItemRight == null) {
                // the element on the "right" iterator is larger, so
                // don't increment it, but return the element from the
                // "left" iterator
                mResult.right = null;
            } else {
                // otherwise, the right element is <= left or left == null,
                // so increment it and set the result from the right
                mResult.right = mItemRight;
                mItemRight = mIteratorRight.hasNext() ? mIteratorRight.next() : null;
            }

            // at least one of mIteratorLeft and mIteratorRight will advance, since
            // either compare <= 0 or compare >= 0

            if (mResult.getLeft() == null && mResult.getRight() == null) {
                throw new IllegalStateException("should never happen");
            }
            return mResult;
        }

        /**
         * An exhausted side compares as larger, so the other side keeps draining. For example,
         * with left empty and right at "b", compare is 1: only right is returned and advanced.
         */
        private int compareItems(T item1, T item2) {
            if (item1 == null && item2 == null) {
                throw new IllegalStateException("these should not both be null");
            } else if (item1 == null) {
                return 1;
            } else if (item2 == null) {
                return -1;
            } else {
                return mComparator.compare(item1, item2);
            }
        }

        public void remove() {
            throw new UnsupportedOperationException("not implemented");
        }
    }
}
