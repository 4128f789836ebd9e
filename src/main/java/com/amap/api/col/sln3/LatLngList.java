/*
 * Keeps a list of map points that never grows by a point equal to its current last one, so
 * consecutive repeats are dropped as points are added. Elements are cast to LatLng, so only LatLng
 * values may be stored. add checks the single new point, and both addAll overloads check only the
 * first point of the incoming collection.
 */
package com.amap.api.col.sln3;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 功能     :LatLng列表
 */
public final class LatLngList<T> extends ArrayList<T> {

    /**
     * 单个元素添加判重
     *
     * @param object 需添加的元素
     * @return 添加结果
     */
    @Override
    public final boolean add(T object) {
        if (object == null) {
            return false;
        } else {
            LatLng tail = null;
            if (size() > 0) {
                tail = (LatLng)this.get(size() - 1);
            }
            if (tail == null) {
                return super.add(object);
            } else {
                if (tail.longitude != ((LatLng)object).longitude ||
                        tail.latitude != ((LatLng)object).latitude) {
                    return super.add(object);
                }
                return false;
            }
        }
    }
    /**
     * 列表添加操作判重
     *
     * @param collection 需添加的列表集合
     * @return 始终返回true
     */
    @Override
    public final boolean addAll(Collection<? extends T> collection) {
        // Returns true even when the collection was empty or nothing was appended.
        addAllWithoutDuplicate(collection);
        return true;
    }

    /**
     * 列表添加元素，与当前末尾元素重复的首元素被跳过
     * @param collection 需添加的列表集合
     * @return 始终返回false
     */
    private boolean addAllWithoutDuplicate(Collection<? extends T> collection) {
        // The collection is cast to List, so it must be one. Null or empty input changes nothing.
        // Example: with a tail of (1,2), adding [(1,2),(1,2),(3,4)] drops only the first point and
        // appends [(1,2),(3,4)].
        if (collection != null && collection.size() > 0) {
            LatLng tailBefore = null;
            if (size() > 0){
                tailBefore = (LatLng)this.get(size() - 1);
            }
            LatLng headAfter = null;
            if (collection.size() > 0) {
                headAfter =  (LatLng)((List)collection).get(0);
            }
            if (tailBefore == null) {
                super.addAll(collection);
            } else {
                if (tailBefore.longitude != headAfter.longitude ||
                        tailBefore.latitude != headAfter.latitude) {
                    super.addAll(collection);
                } else {
                    super.addAll(((List)collection).subList(1, collection.size()));
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * 列表添加操作判重
     *
     * @param collection 需添加的列表集合
     * @return 始终返回true
     */
    public final boolean addAll(LatLngList<T> collection){
        // This overload is chosen at compile time when the argument's static type is LatLngList,
        // and it behaves the same as addAll(Collection).
        addAllWithoutDuplicate(collection);
        return true;
    }
}
