/*
 * Holds static Apache HTTP client connection settings and a socket factory whose two createSocket
 * overloads both hand off to the socket factory of its sslContext field.
 */
package cn.com.dormetra.util;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;

public class HttpsUtil {
    static ClientConnectionManager cm = null;
    static HttpParams params = null;

    static class MySSLSocketFactory extends SSLSocketFactory {
        /**
         * Both overrides dereference this field, so it must be set before any socket is made.
         */
        SSLContext sslContext;

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port,
                                   boolean autoClose) throws IOException, UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host,
                    port, autoClose);
        }

        protected MySSLSocketFactory() {
            // The cast selects the superclass constructor that takes a
            // javax.net.ssl.SSLSocketFactory.
            super((javax.net.ssl.SSLSocketFactory) null);
        }
    }

}
