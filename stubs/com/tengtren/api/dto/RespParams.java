/* Stand-in for the Tengtren payment SDK's answer to an order. */
package com.tengtren.api.dto;

public class RespParams {
    public String payStatus;
    public String errorCode;
    public String errorMsg;
}
