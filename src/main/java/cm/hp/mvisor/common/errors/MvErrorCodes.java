package cm.hp.mvisor.common.errors;

/**
 * Error and status codes of the capture sessions, each with the message shown to the user.
 */
public enum MvErrorCodes {
    LICENSE_ERROR("License is not valid for this operation"),
    MONITOR_ACTIVATE_PARTIAL("Capture session is partially activated"),
    MONITOR_ACTIVATE_FAILED("Capture session activation failed"),
    FLOW_INSTALLED("Flow installed"),
    FLOW_REMOVED("Flow removed");

    private final String friendlyMsg;

    MvErrorCodes(String friendlyMsg) {
        this.friendlyMsg = friendlyMsg;
    }

    public String getFriendlyMsg() {
        return friendlyMsg;
    }
}
