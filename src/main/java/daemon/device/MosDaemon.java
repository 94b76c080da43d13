package daemon.device;

/** The eMOS engine that the daemons register. */
public final class MosDaemon {

    /** The first engine's port, that eMosInfoActivity reads. */
    public static final int port = 5542;

    /**
     * The services register this as a key, next to the port.
     */
    public static final String socketName = "emos.socket";
}
