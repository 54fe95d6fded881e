package com.hp.mvisor.misc.admin;

/**
 * The status of a capture destination as its agent reports it: "connected" or "disconnected".
 */
public class DestinationStatusDTO {

    private String status;

    public DestinationStatusDTO(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
