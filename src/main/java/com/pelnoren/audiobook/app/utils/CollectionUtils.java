/*
 * Provides null-or-empty checks for collections, maps, SparseArrays and primitive or object
 * arrays, each treating null the same as size zero. SparseArraySafety is a SparseArray whose
 * overridden reads and writes each run while holding one per-instance ReentrantLock. The lock
 * covers only the single call, so a sequence such as size() followed by keyAt(i) is not atomic as
 * a whole.
 */
package com.pelnoren.audiobook.app.utils;

import android.util.SparseArray;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class CollectionUtils {

    /**
     * 集合是否为空
     *
     * @param coll 集合对象
     * @return
     */
    public static boolean isEmpty(Collection<?> coll) {
        // The null test runs first, so size() is never called on a null reference; the overloads
        // below follow the same order.
        return coll == null || coll.size() == 0;
    }

    /**
     * 集合是否为空
     *
     * @param sparseArray 集合对象
     * @return
     */
    public static boolean isEmpty(SparseArray<?> sparseArray) {
        return sparseArray == null || sparseArray.size() == 0;
    }

    /**
     * 集合是否为空
     *
     * @param map 集合对象
     * @return
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.size() == 0;
    }

    /**
     * 集合是否为空
     *
     * @param arr 集合对象
     * @return
     */
    public static boolean isEmpty(Object[] arr) {
        return arr == null || arr.length == 0;
    }

    /**
     * 集合是否为空
     *
     * @param arr 集合对象
     * @return
     */
    public static boolean isEmpty(int[] arr) {
        return arr == null || arr.length == 0;
    }

    /**
     * 集合是否为空
     *
     * @param arr 集合对象
     * @return
     */
    public static boolean isEmpty(long[] arr) {
        return arr == null || arr.length == 0;
    }

    /**
     * Each overridden method takes locker only for its own work. A caller that needs several calls
     * to see one consistent state can hold the same package-visible locker around them, which the
     * reentrant lock allows.
     */
    public static class SparseArraySafety<E> extends SparseArray<E> {

        /**
         * There is one lock per instance, and every overridden method uses it. Because it is
         * reentrant, a thread that already holds it can take it again without blocking.
         */
        final ReentrantLock locker = new ReentrantLock();

        public SparseArraySafety() {
            // 10 is passed to SparseArray as the starting capacity of its key and value storage.
            this(10);
        }

        public SparseArraySafety(int capacity) {
            super(capacity);
        }

        @Override
        public SparseArray<E> clone() {
            locker.lock();
            try {
                // The copy is taken under the lock, so no put or delete can change the contents
                // while they are being duplicated.
                return super.clone();
            } finally {
                locker.unlock();
            }
        }

        @Override
        public E get(int key) {
            locker.lock();
            try {
                return super.get(key);
            } finally {
                locker.unlock();
            }
        }

        @Override
        public E get(int key, E valueIfKeyNotFound) {
            locker.lock();
            try {
                return super.get(key, valueIfKeyNotFound);
            } finally {
                locker.unlock();
            }
        }

        @Override
        public void delete(int key) {
            locker.lock();
            try {
                super.delete(key);
            } finally {
                locker.unlock();
            }
        }

        @Override
        public void remove(int key) {
            // This delegates to delete, which takes the lock, so remove and delete always behave
            // the same.
            delete(key);
        }

        @Override
        public void removeAt(int index) {
            locker.lock();
            try {
                super.removeAt(index);
            } finally {
                locker.unlock();
            }
        }

        @Override
        public void removeAtRange(int index, int size) {
            locker.lock();
            try {
                // The whole range is removed under one lock acquisition, so other locked calls
                // never see a partly removed range.
                super.removeAtRange(index, size);
            } finally {
                locker.unlock();
            }
        }

        @Override
        public void put(int key, E value) {
            locker.lock();
            try {
                // put may insert into or grow the storage, which is why it shares the lock with
                // the reads.
                super.put(key, value);
            } finally {
                locker.unlock();
            }
        }

        @Override
        public int size() {
            locker.lock();
            try {
                return super.size();
            } finally {
                locker.unlock();
            }
        }

        @Override
        public int keyAt(int index) {
            locker.lock();
            try {
                // index is a position in key order from 0 to size()-1. The lock is released
                // between calls, so an index taken from an earlier size() can be out of date if
                // another thread removed entries in between.
                return super.keyAt(index);
            } finally {
                locker.unlock();
            }
        }

        @Override
        public E valueAt(int index) {
            locker.lock();
            try {
                return super.valueAt(index);
            } finally {
                locker.unlock();
            }
        }

        @Override
        public void setValueAt(int index, E value) {
            locker.lock();
            try {
                super.setValueAt(index, value);
            } finally {
                locker.unlock();
            }
        }

        @Override
        public int indexOfKey(int key) {
            locker.lock();
            try {
                return super.indexOfKey(key);
            } finally {
                locker.unlock();
            }
        }

        @Override
        public int indexOfValue(E value) {
            locker.lock();
            try {
                return super.indexOfValue(value);
            } finally {
                locker.unlock();
            }
        }

        @Override
        public void clear() {
            locker.lock();
            try {
                super.clear();
            } finally {
                locker.unlock();
            }
        }

        @Override
        public void append(int key, E value) {
            locker.lock();
            try {
                super.append(key, value);
            } finally {
                locker.unlock();
            }
        }

        @Override
        public String toString() {
            locker.lock();
            try {
                // toString walks every entry, so holding the lock keeps the output from mixing
                // states across concurrent writes.
                return super.toString();
            } finally {
                locker.unlock();
            }
        }

    }
}
