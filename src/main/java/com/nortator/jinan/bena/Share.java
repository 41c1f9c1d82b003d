package com.nortator.jinan.bena;

import java.io.Serializable;

/**
 * A host shared with this account (/share/list): status 0 = offered, 1 = accepted, 2 = denied.
 */
public class Share implements Serializable {
    private String id;
    private int status;
    private String fromemail;
    private String email;

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getFromemail() {
        return fromemail;
    }

    public String getEmail() {
        return email;
    }
}
