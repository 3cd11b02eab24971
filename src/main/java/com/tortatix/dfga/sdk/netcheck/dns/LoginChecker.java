package com.tortatix.dfga.sdk.netcheck.dns;

import android.content.Context;

import com.tortatix.dfga.sdk.bean.LoginCheckResult;
import com.tortatix.dfga.sdk.netcheck.tools.DnsResolver;
import com.tortatix.dfga.sdk.util.LogUtils;
import com.tortatix.dfga.sdk.util.NetUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Checks that a game server ("host:port", or a URL) resolves and accepts a connection: 9000000
 * when it does, 9000012 when the name does not resolve or the connection fails.
 */
public class LoginChecker extends BaseCheck {
    private static final int DEFAULT_PORT = 80;

    public LoginChecker(Context context) {
        super(context);
    }

    public void check(int taskId, final String sn, final String userName, final LoginCheckCallback callback) {
        this.taskId = String.valueOf(taskId);
        this.name = sn;
        // The check runs on the shared executor, and the result is delivered on the main thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A URL, "host:port" or "[v6]:port" all reduce to the bare host.
                String host = NetUtil.getHost(sn);
                Map<String, Object> resolved = DnsResolver.resolve(host);
                InetAddress[] addresses = (InetAddress[]) resolved.get("remoteInet");
                List<String> ips = new ArrayList<>();
                long connectTime = -1;
                // addresses is null only when the name did not resolve. Then no connection is
                // tried and connectTime stays -1.
                if (addresses != null) {
                    for (InetAddress address : addresses) {
                        ips.add(address.getHostAddress());
                    }
                    // Only the first address is tried. The others are only reported in the ip
                    // list.
                    connectTime = connect(addresses[0], NetUtil.getPort(sn, DEFAULT_PORT));
                }
                // A 0 ms connection still counts as success, and only -1 marks failure.
                final int result = connectTime >= 0 ? 9000000 : 9000012;
                final LoginCheckResult checkResult = new LoginCheckResult(NetUtil.joinList(ips),
                        (String) resolved.get("useTime"), connectTime);
                // Posted so the callback always runs on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(context, LoginChecker.this.taskId, sn, userName, result, checkResult);
                    }
                });
            }
        });
    }

    /**
     * @return the time the connection took in ms, -1 when it failed
     */
    private long connect(InetAddress address, int port) {
        long start = System.currentTimeMillis();
        // try-with-resources closes the socket on success and on failure, since only reachability
        // is measured.
        try (Socket socket = new Socket()) {
            // Gives up after 5000 ms. A timeout is an IOException, so it returns -1.
            socket.connect(new InetSocketAddress(address, port), 5000);
            return System.currentTimeMillis() - start;
        } catch (IOException e) {
            LogUtils.error("login check connect failed: " + e);
            return -1;
        }
    }

    public interface LoginCheckCallback {
        void onResult(Context context, String taskId, String url, String userName, int result, LoginCheckResult checkResult);
    }
}
