/*
 * Static helpers that treat null and empty alike for collections, maps, SparseArrays and arrays.
 * They also convert an untyped object into a typed list. SparseArraySafety is a SparseArray whose
 * methods declared here all run under one ReentrantLock.
 */
package com.pelnoren.audiobook.widget;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Description: 集合类工具类
 * <p>
 */
public class CollectionUtils {

    /**
     * Each isEmpty overload returns true for null as well as for a size or length of zero, so
     * callers need no separate null check. For example, isEmpty((int[]) null) and isEmpty(new
     * int[0]) both return true.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.size() == 0;
    }

    public static boolean isEmpty(SparseArray<?> collection) {
        return collection == null || collection.size() == 0;
    }

    public static boolean isEmpty(Map<?, ?> collection) {
        return collection == null || collection.size() == 0;
    }

    public static boolean isEmpty(Object collection[]) {
        return collection == null || collection.length == 0;
    }

    public static boolean isEmpty(int collection[]) {
        return collection == null || collection.length == 0;
    }

    public static boolean isEmpty(byte collection[]) {
        return collection == null || collection.length == 0;
    }

    public static boolean isEmpty(long collection[]) {
        return collection == null || collection.length == 0;
    }

    /**
     * Returns null if either argument is null, and an empty list if listObj is not a List.
     * Otherwise it returns a new list with every element passed through clazz.cast, leaving the
     * source list unchanged. An element of the wrong type throws ClassCastException at that point,
     * while null elements pass through as null.
     */
    public static <T> List<T> castList(Object listObj, Class<T> clazz) {
        if (listObj == null || clazz == null) {
            return null;
        }
        List<T> result = new ArrayList<>();
        if (listObj instanceof List<?>) {
            for (Object o : (List<?>) listObj) {
                result.add(clazz.cast(o));
            }
        }
        return result;
    }

    /**
     * Description: 线程安全的form{@link SparseArray}
     * <p>
     */
    public static class SparseArraySafety<E> extends SparseArray<E> {

        /**
         * One lock guards every method declared here. Because it is reentrant, remove calling
         * delete, or a base method reaching an overridden one on the same thread, cannot deadlock.
         * Each call locks on its own, so a loop over size() and keyAt() is not atomic and can see
         * changes made between calls.
         */
        final ReentrantLock locker = new ReentrantLock();

        /**
         * Creates a new SparseArray containing no mappings, with an
         * initial capacity of 10.
         */
        public SparseArraySafety() {
            this(10);
        }

        /**
         * Creates a new SparseArray containing no mappings that will not
         * require any additional memory allocation to store the specified
         * number of mappings.  If you supply an initial capacity of 0, the
         * sparse array will be initialized with a light-weight representation
         * not requiring any additional array allocations.
         *
         * @param initialCapacity
         */
        public SparseArraySafety(int initialCapacity) {
            super(initialCapacity);
        }

        @Override
        public SparseArray<E> clone() {
            // Holding the lock while copying means the copy never reflects a put or delete that
            // another thread has only half finished.
            locker.lock();
            try {
                return super.clone();
            } finally {
                locker.unlock();
            }
        }

        @Override
        public E get(int key) {
            // Reads take the lock too, so a lookup cannot run while another thread is shifting
            // entries in put, delete or removeAt.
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
            // Takes no lock itself; delete acquires it, so remove is guarded in the same way.
            delete(key);
        }

        public void removeAt(int index) {
            locker.lock();
            try {
                super.removeAt(index);
            } finally {
                locker.unlock();
            }
        }

        /**
         * Removes size entries starting at index under a single lock hold. Other threads therefore
         * see either none or all of them removed.
         */
        public void removeAtRange(int index, int size) {
            locker.lock();
            try {
                super.removeAtRange(index, size);
            } finally {
                locker.unlock();
            }
        }

        public void put(int key, E value) {
            locker.lock();
            try {
                super.put(key, value);
            } finally {
                locker.unlock();
            }
        }

        public int size() {
            locker.lock();
            try {
                return super.size();
            } finally {
                locker.unlock();
            }
        }

        public int keyAt(int index) {
            locker.lock();
            try {
                return super.keyAt(index);
            } finally {
                locker.unlock();
            }
        }

        public E valueAt(int index) {
            locker.lock();
            try {
                return super.valueAt(index);
            } finally {
                locker.unlock();
            }
        }

        public void setValueAt(int index, E value) {
            locker.lock();
            try {
                super.setValueAt(index, value);
            } finally {
                locker.unlock();
            }
        }

        public int indexOfKey(int key) {
            locker.lock();
            try {
                return super.indexOfKey(key);
            } finally {
                locker.unlock();
            }
        }

        public int indexOfValue(E value) {
            locker.lock();
            try {
                return super.indexOfValue(value);
            } finally {
                locker.unlock();
            }
        }

        public void clear() {
            locker.lock();
            try {
                super.clear();
            } finally {
                locker.unlock();
            }
        }

        /**
         * If the base append hands off to put for a key that is not above the last key, the
         * overridden put takes the same lock again. The reentrant lock allows this.
         */
        public void append(int key, E value) {
            locker.lock();
            try {
                super.append(key, value);
            } finally {
                locker.unlock();
            }
        }

        /**
         * toString visits every entry, and the lock is held for the whole walk so the text
         * reflects one consistent state.
         */
        public String toString() {
            locker.lock();
            try {
                return super.toString();
            } finally {
                locker.unlock();
            }
        }
    }
}
