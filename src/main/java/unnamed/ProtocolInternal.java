package unnamed;

import java.net.Socket;

import javax.net.ssl.SSLSocket;

import okhttp3.Address;
import okhttp3.Connection;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.Response;

public abstract class ProtocolInternal
{
    /**
     * This field is null until assigned, and every call through it fails with a
     * NullPointerException until then.
     */
    public static ProtocolInternal instance;
    public abstract int getResponseCode(Response.Builder p0);
    
    public abstract void addHeaderLine(Headers.Builder p0, String p1);
    
    public abstract void addHeader(Headers.Builder p0, String p1, String p2);
    
    public abstract void applyConnectionSpec(ConnectionSpec p0, SSLSocket p1, boolean p2);
    
    public abstract void addConnection(Address p0, Connection p1);
    
    public abstract ConnectionPool getConnectionPool(Address p0);
    
    public abstract boolean equalsAddress(HostAddress p0, HostAddress p1);
    
    public abstract Socket openSocket(Address arguments, HostAddress p1, RouteRequest p2);
    
    public abstract Connection createConnection(Address p0, HostAddress p1, RouteRequest p2, CallOptions p3);
    
    public abstract boolean isReusable(Address p0, Connection p1);
    
}
