/* Stand-in for the Tengtren payment SDK's order: what the game hands to PayApi.toPay. */
package com.tengtren.api.dto;

public class ReqParams {
    public String payData;
    public String payType;
    public String orderNo;
    public String payChannel;
}
