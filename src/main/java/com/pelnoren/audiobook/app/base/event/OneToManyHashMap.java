package com.pelnoren.audiobook.app.base.event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <em> 一对多的hash表 </em><br>
 * 提供关联关系管理：
 * <ul>
 * <li>key-value 一对多</li>
 * </ul>
 *
 */
public class OneToManyHashMap<K, V> {

    /**
     * Not synchronized; EventObservable guards every call with its lock.
     */
    private HashMap<K, ArrayList<V>> mMap;

    public OneToManyHashMap() {
        mMap = new HashMap<>(8);
    }

    /**
     * 存值
     *
     * @param k
     * @param v
     */
    public void put(K k, V v) {
        ArrayList<V> list = mMap.get(k);
        if (list == null) {
            list = new ArrayList<>();
            mMap.put(k, list);
        }
        // Duplicates are dropped by equals, using a linear scan of the key's list.
        if (!list.contains(v)) {
            list.add(v);
        }
    }

    /**
     * 是否包含指定的key
     *
     * @param k      指定的key
     * @return
     */
    public boolean containsKey(K k) {
        return mMap.containsKey(k);
    }

    /**
     * 获取指定key的值
     *
     * @param k      指定的key
     * @return
     */
    public ArrayList<V> get(K k) {
        // Returns the stored list itself, not a copy, so changing it changes the map. Returns null
        // for unknown keys.
        return mMap.get(k);
    }

    /**
     * 是否包含指定的value
     *
     * @param v      指定的value
     * @return
     */
    public boolean containsValue(V v) {
        Collection<ArrayList<V>> collection = mMap.values();
        Iterator<ArrayList<V>> it = collection.iterator();
        while (it.hasNext()) {
            ArrayList<V> a = it.next();
            if (a.contains(v)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 存储对象大小
     *
     * @return
     */
    public int size() {
        // Counts keys, not values. Keys whose lists became empty still count.
        return mMap.size();
    }

    /**
     * 是否存储对象为空
     *
     * @return
     */
    public boolean isEmpty() {
        return mMap.isEmpty();
    }

    /**
     * 清空对象
     */
    public void clear() {
        mMap.clear();
    }

    /**
     * 删除key对应的k-v对象
     *
     * @param k      指定的key
     * @return
     */
    public ArrayList<V> remove(K k) {
        return mMap.remove(k);
    }

    /**
     * 从对应key的Value移出对应的某个Value
     *
     * @param k      指定的key
     * @param v      指定的需要移除的value
     */
    public void remove(K k, V v) {
        ArrayList<V> list = mMap.get(k);
        if (list != null) {
            // Removes one occurrence, which is all of them because put never stores duplicates.
            // The key stays even when its list ends up empty.
            list.remove(v);
        }
    }

    /**
     * 从所有key的Value中移出对应的某个Value
     *
     * @param v      指定的需要移除的value
     */
    public void removeValue(V v) {
        Collection<ArrayList<V>> collection = mMap.values();
        Iterator<ArrayList<V>> it = collection.iterator();
        while (it.hasNext()) {
            ArrayList<V> a = it.next();
            // Lists emptied here are left in the map.
            a.remove(v);
        }
    }

    /**
     * 获取所有key的集合
     *
     * @return
     */
    public Set<K> keySet() {
        return mMap.keySet();
    }

    /**
     * 获取所有values
     * @return
     */
    public Collection<ArrayList<V>> values() {
        return mMap.values();
    }

    /**
     * 获取所有entrySet,相当于mMap的entrySet方法
     * @return
     */
    public Set<Map.Entry<K, ArrayList<V>>>  entrySet() {
        return mMap.entrySet();
    }

}
