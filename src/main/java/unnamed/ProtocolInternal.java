/*
 * Declares abstract hooks into OkHttp's header building, TLS connection specs and connection pool
 * internals. A subclass supplies the bodies, and callers reach them through the static instance
 * field rather than calling OkHttp internals directly.
 */
package unnamed;

import java.net.Socket;

import javax.net.ssl.SSLSocket;

import okhttp3.Address;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.connection.RouteDatabase;
import okhttp3.internal.connection.StreamAllocation;

public abstract class ProtocolInternal
{
    /**
     * There is no initializer, so this stays null until some implementation is assigned to it.
     */
    public static ProtocolInternal instance;
    public abstract int getResponseCode(Response.Builder responseBuilder);
    
    public abstract void addHeaderLine(Headers.Builder builder, String line);
    
    public abstract void addHeader(Headers.Builder builder, String name, String value);
    
    public abstract void applyConnectionSpec(ConnectionSpec spec, SSLSocket sslSocket, boolean isFallback);
    
    public abstract void addConnection(ConnectionPool pool, RealConnection connection);
    
    public abstract RouteDatabase getRouteDatabase(ConnectionPool pool);
    
    public abstract boolean equalsAddress(Address a, Address b);
    
    public abstract Socket openSocket(ConnectionPool pool, Address address, StreamAllocation streamAllocation);
    
    public abstract RealConnection createConnection(ConnectionPool pool, Address address, StreamAllocation streamAllocation, Route route);
    
    public abstract boolean isReusable(ConnectionPool pool, RealConnection connection);
    
}
