/*
 * An ArrayList of name/value pairs that also records an integer action for each position, kept in
 * a sparse map keyed by list index.
 */
package com.mivavan.explorercore.util;

import android.util.SparseIntArray;

import java.util.ArrayList;

public class PropertiesSet extends ArrayList<NameValuePair.StringNameValuePair> {

    private static final long serialVersionUID = 1L;
    private SparseIntArray mActionMap = new SparseIntArray();

    public void addProperties(NameValuePair.StringNameValuePair property, int action) {
        super.add(property);
        // The new pair sits at the last position; e.g. adding to a list of size 2 stores the
        // action under index 2.
        int index = this.size() - 1;
        mActionMap.put(index, action);
    }

    /**
     * get action defined in this class
     */
    public int getAction(int index) {
        // Indices with no recorded action, such as pairs added through plain add, yield the
        // SparseIntArray default of 0.
        return mActionMap.get(index);
    }

}
