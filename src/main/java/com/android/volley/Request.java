/*
 * Base of a queued network request holding a fixed method, URL, error listener and a traffic tag
 * derived from the URL's host, plus a queue, retry policy, sequence number and cancel flag set
 * later. compareTo orders requests higher priority first, then lower sequence first, so equal
 * priorities are served in the order given. The marker log exists only when MarkerLog.ENABLED, and
 * addMarker checks the same flag before using it.
 */
package com.android.volley;

import android.net.Uri;
import android.text.TextUtils;

public abstract class Request<T> implements Comparable {
    /**
     * Null when marker logging is off; addMarker never reaches it in that case.
     */
    private final VolleyLog.MarkerLog eventLog;
    private final int mMethod;
    private final String mUrl;
    private final int mTrafficStatsTag;
    private final Response.ErrorListener mErrorListener;
    private RequestQueue mRequestQueue;
    private RetryPolicy mRetryPolicy;
    private boolean mShouldCache = true;
    private boolean mCanceled = false;
    private boolean mResponseDelivered = false;
    private Cache.Entry mCacheEntry = null;
    /**
     * Set through setSequence and used by compare to break ties between equal priorities.
     */
    private Integer mSequence;

    public Request(int method, String url, Response.ErrorListener listener) {
        VolleyLog.MarkerLog log;
        if (VolleyLog.MarkerLog.ENABLED) {
            log = new VolleyLog.MarkerLog();
        }
        else {
            log = null;
        }
        this.eventLog = log;
        this.mMethod = method;
        this.mUrl = url;
        this.mErrorListener = listener;
        this.setRetryPolicy(new DefaultRetryPolicy());
        this.mTrafficStatsTag = hostHash(url);
    }

    public Priority getPriority() {
        return Priority.NORMAL;
    }

    public int getTrafficStatsTag() {
        return this.mTrafficStatsTag;
    }

    /**
     * Hash of the URL's host, or 0 when the URL is empty or has no host.
     */
    private static int hostHash(final String url) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }

        final Uri parsedUrl = Uri.parse(url);
        if (parsedUrl != null) {
            final String host = parsedUrl.getHost();
            if (host != null) {
                return host.hashCode();
            }
        }

        return 0;
    }

    public Request<?> setRequestQueue(final RequestQueue requestQueue) {
        this.mRequestQueue = requestQueue;
        return this;
    }

    public final Request<?> setSequence(final int sequence) {
        this.mSequence = sequence;
        return this;
    }

    public void addMarker(final String tag) {
        if (VolleyLog.MarkerLog.ENABLED) {
            // Each marker records the id of the thread that added it.
            this.eventLog.add(tag, Thread.currentThread().getId());
        }
    }

    public Request<?> setRetryPolicy(final RetryPolicy retryPolicy) {
        this.mRetryPolicy = retryPolicy;
        return this;
    }

    public String getUrl() {
        return this.mUrl;
    }

    public String getOriginUrl() {
        return this.getUrl();
    }

    public void cancel() {
        this.mCanceled = true;
    }

    public final boolean getShouldCache() {
        return this.mShouldCache;
    }

    @Override
    public int compareTo(Object o) {
        return compare((Request<T>) o);
    }

    public int compare(final Request<T> request) {
        final Priority priority = this.getPriority();
        final Priority otherPriority = request.getPriority();
        if (priority == otherPriority) {
            // Same priority: the lower sequence comes first, e.g. 3 against 5 gives -2.
            return this.mSequence - request.mSequence;
        }
        // Ordinals are reversed so higher priority sorts first, e.g. HIGH (2) against NORMAL (1)
        // gives 1 - 2 = -1.
        return otherPriority.ordinal() - priority.ordinal();
    }

    @Override
    public String toString() {
        final int trafficStatsTag = this.getTrafficStatsTag();
        String s;
        if (this.mCanceled) {
            s = "[X] ";
        }
        else {
            s = "[ ] ";
        }
        // Produces text like "[X] url 0x1a2b NORMAL 4", where [X] marks a cancelled request.
        return s + this.getUrl() + " " + ("0x" + Integer.toHexString(trafficStatsTag)) + " " + this.getPriority() + " " + this.mSequence;
    }


    /**
     * Declaration order sets the ordinals compare relies on, lowest to highest.
     */
    public enum Priority
    {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }
}
