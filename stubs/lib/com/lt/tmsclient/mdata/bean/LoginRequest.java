// Stand-in for the tmsclient market-data client library (not served by any registry): login record.
package com.lt.tmsclient.mdata.bean;

/**
 * Device and app facts sent with a login or logout; the fields go on the wire under these names.
 */
public class LoginRequest {

    private String recordAccessMode;
    private String recordVersion;
    private String recordIP;
    private String recordCarrierOperator;
    private String recordLoginMode;
    private String recordImei;
    private String recordDevice;

    public void setRecordAccessMode(String recordAccessMode) {
        this.recordAccessMode = recordAccessMode;
    }

    public void setRecordVersion(String recordVersion) {
        this.recordVersion = recordVersion;
    }

    public void setRecordIP(String recordIP) {
        this.recordIP = recordIP;
    }

    public void setRecordCarrierOperator(String recordCarrierOperator) {
        this.recordCarrierOperator = recordCarrierOperator;
    }

    public void setRecordLoginMode(String recordLoginMode) {
        this.recordLoginMode = recordLoginMode;
    }

    public void setRecordImei(String recordImei) {
        this.recordImei = recordImei;
    }

    public void setRecordDevice(String recordDevice) {
        this.recordDevice = recordDevice;
    }
}
