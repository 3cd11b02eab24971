// Part of the stand-ins for the servers this program talks to (the SDK account and pay server, the
// pay gateway, the DFGA log server): the loopback HTTP server each of them runs on.
package com.tortatix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public abstract class LoopbackServer {

    private HttpServer server;

    /**
     * Starts on 127.0.0.1; port 0 takes any free port.
     */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * "http://127.0.0.1:PORT/", the domain to give the SDK.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    protected abstract void handle(HttpExchange exchange) throws IOException;
}
