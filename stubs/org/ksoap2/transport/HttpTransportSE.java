// Stand-in for ksoap2's HTTP transport (com.google.code.ksoap2-android is not served): keeps the address it is given;
// the app makes no call through it.
package org.ksoap2.transport;

public class HttpTransportSE {

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "HttpTransportSE " + url;
    }
}
