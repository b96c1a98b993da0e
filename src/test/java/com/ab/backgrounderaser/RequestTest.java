/*
 * Checks three behaviours of Volley's Request class through one anonymous subclass built by
 * request(): the order of a sorted queue, the traffic-stats tag taken from the URL's host, and the
 * debug string. Each test gives its requests a fixed priority and sequence number and compares the
 * results with expected values. No request is ever sent.
 */
package com.ab.backgrounderaser;

import static org.junit.Assert.assertEquals;

import com.android.volley.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    /**
     * Builds a method-0 (GET) request with no error listener and fixes its priority by overriding
     * getPriority. The sequence number is set afterwards; compareTo uses it to break ties between
     * requests of equal priority.
     */
    static Request<String> request(String url, final Request.Priority priority, int sequence) {
        Request<String> request = new Request<String>(0, url, null) {
            @Override
            public Priority getPriority() {
                return priority;
            }
        };
        request.setSequence(sequence);
        return request;
    }

    @Test
    public void higherPriorityFirstThenSequence() {
        Request<String> normalLate = request("https://apps.example/a", Request.Priority.NORMAL, 2);
        Request<String> high = request("https://apps.example/b", Request.Priority.HIGH, 3);
        Request<String> normalEarly = request("https://apps.example/c", Request.Priority.NORMAL, 1);
        Request<String> low = request("https://apps.example/d", Request.Priority.LOW, 0);
        Request<String> immediate = request("https://apps.example/e", Request.Priority.IMMEDIATE, 4);
        List<Request<String>> queue = new ArrayList<>(List.of(normalLate, high, normalEarly, low, immediate));
        // The sort uses Request.compareTo, which puts higher priority first and then the lower
        // sequence first. So the two NORMAL requests come out as sequence 1 before 2, even though
        // they were added as 2 then 1.
        Collections.sort(queue);
        assertEquals(List.of(immediate, high, normalEarly, normalLate, low), queue);
    }

    @Test
    public void trafficTagIsTheHostsHash() {
        // The tag is the hash code of the URL's host. An empty URL and a bare file name have no
        // host, so both give 0.
        assertEquals("apps.example".hashCode(), request("https://apps.example/a", Request.Priority.NORMAL, 1).getTrafficStatsTag());
        assertEquals(0, request("", Request.Priority.NORMAL, 1).getTrafficStatsTag());
        assertEquals(0, request("apps.xml", Request.Priority.NORMAL, 1).getTrafficStatsTag());
    }

    @Test
    public void toStringShowsCancelUrlTagPriorityAndSequence() {
        Request<String> request = request("https://apps.example/a", Request.Priority.HIGH, 7);
        // toString prints the tag in hex with a 0x prefix. The tag sits between the URL and the
        // priority, and the sequence number comes last.
        String tag = "0x" + Integer.toHexString("apps.example".hashCode());
        assertEquals("[ ] https://apps.example/a " + tag + " HIGH 7", request.toString());
        // Cancelling changes only the leading marker, from a blank to X.
        request.cancel();
        assertEquals("[X] https://apps.example/a " + tag + " HIGH 7", request.toString());
    }
}
