package com.fenvabex.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.fenvabex.network.callback.BeanCallback;
import com.fenvabex.network.callback.BitmapCallback;
import com.fenvabex.network.callback.Callback;
import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.model.ApiService;
import com.fenvabex.statistics.v1.reponse.AdRootResponse;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MultipartBody;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    /**
     * The body served for test/bean, trailing newline included; string callbacks receive it
     * unchanged.
     */
    private static final String BEAN = "{\"act\":0,\"message\":\"hello\"}\n";
    private static final StringCallback STRING = new StringCallback() {
        public void onSuccess(String result) { }
        public void onFailure(Throwable t) { }
    };

    @ClassRule
    public static final ExternalResource SERVER = StubServer.classRule();

    @Before
    public void clearRequests() {
        StubServer.clearRequests();
    }

    /** Records what reaches the callback: results, failures, upload progress. */
    private static <T> Callback<T> record(Callback<T> parser, List<Object> seen) {
        return new Callback<T>() {
            public T parseResponse(okhttp3.ResponseBody body) throws Exception { return parser.parseResponse(body); }
            public void onSuccess(T result) { seen.add(result); }
            public void onFailure(Throwable t) { seen.add(t); }
            public void onUpProgress(float up, long total) { seen.add(up + "/" + total); }
        };
    }

    /**
     * Waits until count entries exist and returns the count-th one; count is 1-based, so 0 throws.
     */
    private static Object await(List<Object> seen, int count) {
        StubServer.idleUntil(() -> seen.size() >= count, 5000);
        return seen.get(count - 1);
    }

    /** GET with url params and headers, relative to the default base URL, into bean and string. */
    @Test
    public void getIntoBeanAndString() {
        List<Object> bean = new ArrayList<>();
        // A parameter with a null value is left out of the query, as the expected "page=2" shows.
        HttpRequest request = new HttpRequest.ClientBuilder().addUrlParams("page", "2").addUrlParams("skip", null)
                .addHeaderParams("X-Token", "abc").build();
        HttpUtils.getInstance().get("t", "test/bean", request, new BeanCallback<AdRootResponse>() {
            public void onSuccess(AdRootResponse result) { bean.add(result); }
            public void onFailure(Throwable t) { bean.add(t); }
        });
        AdRootResponse result = (AdRootResponse) await(bean, 1);
        assertEquals("hello", result.getMessage());
        StubServer.Request get = StubServer.awaitRequest("/test/bean", 1000);
        // A relative path is resolved against the default base URL.
        assertEquals("GET api.example/test/bean?page=2", get.toString());
        assertEquals("abc", get.headers.getFirst("X-Token"));

        List<Object> string = new ArrayList<>();
        // An absolute URL is used as given, and a null request is accepted.
        HttpUtils.getInstance().get("t", "http://api.example/test/bean", null, record(STRING, string));
        assertEquals(BEAN, await(string, 1));
    }

    /** POST of a string body, of form fields, of a file part with upload progress, and the service's multipart POST. */
    @Test
    public void postBodies() throws Exception {
        List<Object> seen = new ArrayList<>();
        HttpUtils.getInstance().post("t", "test/bean",
                new HttpRequest.ClientBuilder().addBodyParams("{\"a\":1}").build(), record(STRING, seen));
        StubServer.Request json = StubServer.awaitRequest("/test/bean", 5000);
        assertEquals("{\"a\":1}", json.body);
        // A body param is sent as JSON.
        assertTrue(json.headers.getFirst("Content-Type").startsWith("application/json"));
        StubServer.idleUntil(() -> seen.contains(BEAN), 5000);

        StubServer.clearRequests();
        HttpUtils.getInstance().post("t", "test/bean",
                new HttpRequest.ClientBuilder().addFormParams("name", "a b").build(), record(STRING, new ArrayList<>()));
        // Spaces in form fields are encoded as %20, not "+".
        assertEquals("name=a%20b", StubServer.awaitRequest("/test/bean", 5000).body);

        StubServer.clearRequests();
        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "file content".getBytes());
        List<Object> upload = new ArrayList<>();
        HttpUtils.getInstance().post("t", "test/bean", new HttpRequest.ClientBuilder().addFormParams("name", "x")
                .addFileParams("file", "up.txt", "text/plain", file).build(), record(STRING, upload));
        String body = StubServer.awaitRequest("/test/bean", 5000).body;
        // Adding a file turns the form into multipart, with a Content-Length on each part; "x" is
        // 1 byte.
        assertTrue(body, body.contains("name=\"name\"\r\nContent-Length: 1\r\n\r\nx\r\n"));
        // 12 is the length of "file content".
        assertTrue(body, body.contains("filename=\"up.txt\"\r\nContent-Type: text/plain\r\nContent-Length: 12\r\n\r\nfile content\r\n"));
        StubServer.idleUntil(() -> upload.contains(BEAN), 5000);
        // The last progress before the result reports the whole body, e.g. "300.0/300" for a
        // 300-byte body; this holds only while the body is ASCII, so its chars equal its bytes.
        assertEquals(body.length() + ".0/" + body.length(), upload.get(upload.indexOf(BEAN) - 1));

        StubServer.clearRequests();
        ApiService api = HttpUtils.getInstance().createService(ApiService.class);
        // A service call made by hand still goes through HttpUtils with its tag and callback.
        HttpUtils.getInstance().execute("t", api.postMulti("test/bean", Collections.singletonMap("page", "2"),
                Collections.singletonList(MultipartBody.Part.createFormData("name", "y"))), record(STRING, new ArrayList<>()));
        StubServer.Request multi = StubServer.awaitRequest("/test/bean", 5000);
        assertEquals("page=2", multi.query);
        assertTrue(multi.body, multi.body.contains("name=\"name\"\r\nContent-Length: 1\r\n\r\ny\r\n"));
    }

    /** An image into a BitmapCallback. */
    @Test
    public void bitmap() {
        List<Object> seen = new ArrayList<>();
        HttpUtils.getInstance().get("t", "test/pic.png", null, new BitmapCallback() {
            public void onSuccess(Bitmap result) { seen.add(result); }
            public void onFailure(Throwable t) { seen.add(t); }
        });
        Bitmap bitmap = (Bitmap) await(seen, 1);
        assertEquals(3, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
    }

    /** Requests cancelled by tag never reach their callback; others with another tag do. */
    @Test
    public void cancelByTag() {
        List<Object> cancelled = new ArrayList<>();
        List<Object> kept = new ArrayList<>();
        HttpUtils.getInstance().get("cancel", "test/bean", null, record(STRING, cancelled));
        HttpUtils.getInstance().get("keep", "test/bean", null, record(STRING, kept));
        HttpUtils.getInstance().cancelRequestByTag("cancel");
        assertEquals(BEAN, await(kept, 1));
        // Gives the cancelled call 300 ms more to show up by mistake.
        long end = System.currentTimeMillis() + 300;
        StubServer.idleUntil(() -> System.currentTimeMillis() > end, 1000);
        assertTrue(cancelled.toString(), cancelled.isEmpty());
    }

    /** A refused connection is retried retryCount times, then reaches onFailure as the ConnectException. */
    @Test
    public void connectFailureIsRetriedThenFails() throws Exception {
        // retryCount is read by the shared instance, so the finally block resets it to 0 for the
        // other tests.
        Field retry = HttpUtils.class.getDeclaredField("retryCount");
        retry.setAccessible(true);
        retry.set(HttpUtils.getInstance(), 2);
        try {
            AtomicInteger attempts = new AtomicInteger();
            // Counts every attempt that reaches the network.
            HttpRequest request = new HttpRequest.ClientBuilder().addInterceptor(chain -> {
                attempts.incrementAndGet();
                return chain.proceed(chain.request());
            }).build();
            List<Object> seen = new ArrayList<>();
            // Port 1 refuses the connection.
            HttpUtils.getInstance().get("t", "http://127.0.0.1:1/", request, record(STRING, seen));
            assertTrue(await(seen, 1) instanceof ConnectException);
            // One attempt plus two retries.
            assertEquals(3, attempts.get());
        } finally {
            retry.set(HttpUtils.getInstance(), 0);
        }
    }
}
