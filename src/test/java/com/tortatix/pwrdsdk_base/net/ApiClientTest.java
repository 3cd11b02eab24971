package com.tortatix.pwrdsdk_base.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;
import com.tortatix.pwrdsdk_base.AppContextHolder;
import com.tortatix.pwrdsdk_base.net.bean.StandardBaseResult;
import com.tortatix.pwrdsdk_base.net.exception.ApiException;
import com.tortatix.pwrdsdk_base.net.interceptor.LoggingInterceptor;
import com.tortatix.pwrdsdk_base.net.observer.ResponseObserver;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.http.GET;
import retrofit2.http.POST;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The network rules every SDK request rests on: ApiClient built as SdkInitHelper builds it, a
 * ResponseObserver, and a loopback server answering the SDK's {code, message, messageType, result}.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    interface TestService {
        @GET("/c/api/test")
        Observable<StandardBaseResult<String>> fetch();

        @POST("/c/api/test")
        Observable<StandardBaseResult<String>> send();
    }

    /** Records what reaches the observer. */
    static class RecordingObserver extends ResponseObserver<String> {
        /**
         * Lets asynchronous tests wait for either callback.
         */
        final CountDownLatch done = new CountDownLatch(1);
        String result;
        Integer code;
        String message;

        RecordingObserver(Context context) {
            super(context);
        }

        @Override
        protected void onSuccess(String result) {
            this.result = result;
            done.countDown();
        }

        @Override
        protected void onError(int code, String msg) {
            this.code = code;
            this.message = msg;
            done.countDown();
        }

        @Override
        protected String getTag() {
            // This tag is what ApiClient.cancel("screen-1") matches in the cancel test.
            return "screen-1";
        }
    }

    private final AtomicInteger domainSwitches = new AtomicInteger();
    private Application app;
    private HttpServer server;
    private volatile String reply;
    private volatile String cookie;
    /**
     * Stays at 1 if no request ever reaches the server, which is what the offline test checks.
     */
    private final CountDownLatch requestArrived = new CountDownLatch(1);
    /**
     * A count of 0 answers at once. The cancel test swaps in a count of 1 to hold the reply; the
     * field is volatile because the server thread reads it.
     */
    private volatile CountDownLatch releaseReply = new CountDownLatch(0);

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/c/api/test", exchange -> {
            requestArrived.countDown();
            try {
                // The timeout caps the hold at 5 s even if the test never releases it.
                releaseReply.await(5, TimeUnit.SECONDS);
                byte[] body = reply.getBytes(StandardCharsets.UTF_8);
                if (cookie != null) {
                    exchange.getResponseHeaders().add("Set-Cookie", cookie);
                }
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } catch (Exception e) {
                // Any failure while answering closes the exchange with no response.
                exchange.close();
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private TestService serviceAt(String baseUrl) {
        // LoggingInterceptor is added as SdkInitHelper adds it. The '%' header test depends on it
        // reading the response headers.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().addInterceptor(new LoggingInterceptor());
        // Each call to this callback counts as one switch to the next domain.
        ApiClient.getInstance().init(baseUrl, builder, new ApiException.ErrorCallback() {
            @Override
            public void onError() {
                domainSwitches.incrementAndGet();
            }
        });
        return ApiClient.getInstance().create(TestService.class);
    }

    private String serverUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Test
    public void codeZeroReachesOnSuccessAndOtherCodesOnError() {
        TestService service = serviceAt(serverUrl());

        reply = "{\"code\":0,\"message\":\"\",\"result\":\"token-42\"}";
        RecordingObserver ok = new RecordingObserver(app);
        // No scheduler is given, so the call completes before subscribe returns and the asserts
        // can read the result at once.
        service.fetch().subscribe(ok);
        assertEquals("token-42", ok.result);
        assertEquals(null, ok.code);

        // A non-zero code goes to onError with the server's message and must not switch domain.
        reply = "{\"code\":1003,\"message\":\"token expired\",\"messageType\":\"TOAST\"}";
        RecordingObserver refused = new RecordingObserver(app);
        service.fetch().subscribe(refused);
        assertEquals(Integer.valueOf(1003), refused.code);
        assertEquals("token expired", refused.message);
        assertEquals(0, domainSwitches.get());
    }

    @Test
    public void answerWithAPercentSignInAHeaderStillArrives() {
        TestService service = serviceAt(serverUrl());
        reply = "{\"code\":0,\"message\":\"\",\"result\":\"token-42\"}";
        // A '%' in a response header must be logged as text, not break the request.
        cookie = "offer=50%off";

        RecordingObserver observer = new RecordingObserver(app);
        service.send().subscribe(observer);

        assertEquals("token-42", observer.result);
    }

    @Test
    public void unreachableServerGivesMinusOneAndSwitchesDomain() throws Exception {
        int closedPort;
        // The socket is bound and then closed, which leaves a port with nothing listening, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        TestService service = serviceAt("http://127.0.0.1:" + closedPort + "/");

        RecordingObserver observer = new RecordingObserver(app);
        service.fetch().subscribe(observer);

        assertEquals(Integer.valueOf(-1), observer.code);
        assertEquals(1, domainSwitches.get());
    }

    @Test
    public void offlineDeviceGivesMinusOneWithoutSwitchingDomain() {
        TestService service = serviceAt(serverUrl());
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline. The request is never sent, so requestArrived
        // stays at 1.
        shadowOf(manager).setActiveNetworkInfo(null);

        RecordingObserver observer = new RecordingObserver(app);
        service.fetch().subscribe(observer);

        assertEquals(Integer.valueOf(-1), observer.code);
        assertEquals("network is disabled", observer.message);
        assertEquals(0, domainSwitches.get());
        assertEquals(1, requestArrived.getCount());
    }

    @Test
    public void cancelByTagStopsAPendingCall() throws Exception {
        TestService service = serviceAt(serverUrl());
        reply = "{\"code\":0,\"result\":\"late\"}";
        releaseReply = new CountDownLatch(1);

        RecordingObserver observer = new RecordingObserver(app);
        // On the io scheduler the call runs off the test thread, which stays free to cancel while
        // the server holds the reply.
        service.fetch().subscribeOn(Schedulers.io()).subscribe(observer);
        assertTrue(requestArrived.await(5, TimeUnit.SECONDS));

        // Cancelling by the observer's tag happens before the reply is released, so neither
        // callback may fire.
        ApiClient.getInstance().cancel("screen-1");
        releaseReply.countDown();

        assertFalse(observer.done.await(500, TimeUnit.MILLISECONDS));
        assertEquals(0, domainSwitches.get());
    }
}
