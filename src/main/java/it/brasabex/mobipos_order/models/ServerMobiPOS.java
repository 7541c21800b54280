package it.brasabex.mobipos_order.models;

/**
 * A POS server found on the network: its host name and its address.
 */
public class ServerMobiPOS {

    private String hostName;
    private String hostAddress;

    public ServerMobiPOS(String hostName, String hostAddress) {
        this.hostName = hostName;
        this.hostAddress = hostAddress;
    }

    public String getHostName() {
        return hostName;
    }

    public String getHostAddress() {
        return hostAddress;
    }
}
