/*
 * Holds response listener interfaces; both are empty here.
 */
package com.android.volley;

public class Response<T> {
    public interface ErrorListener {
    }

    public interface Listener<T> {
    }
}
