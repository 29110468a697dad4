// Stand-in (card-payment gateway client, not served): the gateway's answer; the screen reads nothing from it.
package com.fenmeria.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MokaJavaLib$ApiResponse3D {

    private String resultCode;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }
}
