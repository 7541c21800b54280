/*
 * Mutable holder for a server address, an auth token and an endpoint, all supplied together at
 * construction. Each setter replaces one value on its own, and nothing is checked or combined.
 */
package it.brasabex.mobipos_order.models;

public class ActivationObject {

    private String serverAddress, authToken, endPoint;

    /**
     * Stores the three strings exactly as given, including null.
     */
    public ActivationObject(String serverAddress, String authToken, String endPoint) {
        this.serverAddress = serverAddress;
        this.authToken = authToken;
        this.endPoint = endPoint;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

}
