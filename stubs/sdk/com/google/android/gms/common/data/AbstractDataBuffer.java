// Stand-in for Google Play services' data buffer: a list of loaded entries that is released after
// reading.
package com.google.android.gms.common.data;

import java.util.List;

public class AbstractDataBuffer<T> {
    private final List<T> entries;

    protected AbstractDataBuffer(List<T> entries) {
        this.entries = entries;
    }

    public int getCount() {
        return entries.size();
    }

    public T get(int index) {
        return entries.get(index);
    }

    public void release() {
        entries.clear();
    }
}
