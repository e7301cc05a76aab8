/*
 * Holds an ordered list of name/value string pairs that callers read by position, plus hooks that
 * subclasses can override for interaction, extra actions and dismissal. Subclasses fill the list
 * in loadProperties, which the base constructor calls. They can also append later through
 * addProperties, which notifies the one registered listener.
 */
package com.mivavan.explorercore.util;

import android.content.Context;

import java.util.ArrayList;

public abstract class PropertiesProvider {
    public interface PropertiesListener{
        void onChanged();
    }

    protected PropertiesListener mListener;
    protected ArrayList<NameValuePair.StringNameValuePair> mProperties = new ArrayList<NameValuePair.StringNameValuePair>();
    public abstract void loadProperties();

    /**
     * loadProperties runs from the base constructor before any subclass field initializers, so an
     * override cannot rely on its own subclass fields yet; mProperties is already created at this
     * point.
     */
    public PropertiesProvider(){
        loadProperties();
    }
    public int getCount() {
        return mProperties.size();
    }

    public String getPropertyName(int pos) {
        return mProperties.get(pos).getName();
    }

    public String getPropertyValue(int pos) {
        return mProperties.get(pos).getValue();
    }

    public void setPropertiesListener(PropertiesListener listener) {
        mListener = listener;
    }

    public void performExtra() {
    }

    public boolean interactiveAble(int pos) {
        return false;
    }

    public void performProperties(Context c, int pos) {
    }

    public void onDismiss() {
    }

    /**
     * The listener is told after every addition; with no listener set, the pair is still added
     * without notice.
     */
    public void addProperties(NameValuePair.StringNameValuePair properties) {
        mProperties.add(properties);
        if (mListener != null){
            mListener.onChanged();
        }
    }

    public static class SimplePropertiesProvider extends PropertiesProvider{

        public SimplePropertiesProvider(ArrayList<NameValuePair.StringNameValuePair> properties){
            // Replaces the list the base class created, so the caller's list object is used
            // directly and later addProperties calls grow it.
            mProperties = properties;
        }
        @Override
        public void loadProperties() {
            // do nothing
        }
    }
}
