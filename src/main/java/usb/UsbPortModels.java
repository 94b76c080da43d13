package usb;

/** The USB DM port configurations of the supported device models. */
public final class UsbPortModels {

    /** A model's sys.usb.config values that open (enable) and close (disable) the DM port. */
    public static final class Model {
        /**
         * UsbDeployer writes both values verbatim after "setprop sys.usb.config".
         */
        public final String enable;
        public final String disable;

        public Model(String enable, String disable) {
            this.enable = enable;
            this.disable = disable;
        }
    }
}
