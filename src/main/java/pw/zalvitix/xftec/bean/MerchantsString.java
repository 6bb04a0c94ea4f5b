/*
 * Builds a payment request string of key=value pairs joined by '&' that ends in a MAC field.
 * toString emits the fixed merchant constants and the caller-set public fields in one fixed order.
 * It then appends MAC from toMac, which hashes the same pairs with an extra PUB pair after TYPE
 * and no MAC pair. Callers set ORDERID, PAYMENT and the other public fields first, and each
 * toString call recomputes the MAC from their current values.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;

import pw.zalvitix.xftec.utils.MD5;

public class MerchantsString implements Serializable {

    /**
     * These are fixed constants; only the public fields below change per request.
     */
    private final String MERCHANTID = "YOUR_MERCHANT_ID";
    private final String POSID = "YOUR_POS_ID";
    private final String BRANCHID = "YOUR_BRANCH_ID";
    public String ORDERID = "";
    public String PAYMENT = "";
    private final String CURCODE = "01";
    private final String TXCODE = "520100";
    public String REMARK1 = "";//可选填
    public String REMARK2 = "";//可选填
    private final String TYPE = "1";
    private final String GATEWAY = "0";
    public String CLIENTIP = "";
    public String REGINFO = "";
    public String PROINFO = "";
    private final String REFERER = "";
    private final String THIRDAPPINFO = "YOUR_THIRD_APP_INFO";

    public MerchantsString() {
    }

    @Override
    public String toString() {
        // Values are joined raw, not URL-encoded, so a value holding '&' or '=' adds extra pairs,
        // and a null field prints as null. For example, with ORDERID set to A1 and PAYMENT left at
        // its default, the output contains &ORDERID=A1&PAYMENT=&.
        return "MERCHANTID=" + MERCHANTID +
                "&POSID=" + POSID +
                "&BRANCHID=" + BRANCHID +
                "&ORDERID=" + ORDERID +
                "&PAYMENT=" + PAYMENT +
                "&CURCODE=" + CURCODE +
                "&TXCODE=" + TXCODE +
                "&REMARK1=" + REMARK1 +
                "&REMARK2=" + REMARK2 +
                "&TYPE=" + TYPE +
                "&GATEWAY=" + GATEWAY +
                "&CLIENTIP=" + CLIENTIP +
                "&REGINFO=" + REGINFO +
                "&PROINFO=" + PROINFO +
                "&REFERER=" + REFERER +
                "&THIRDAPPINFO=" + THIRDAPPINFO +
                "&MAC=" + toMac();

    }

    // MD5 over the request fields plus the merchant public key part
    private String toMac() {
        String forMac = "MERCHANTID=" + MERCHANTID +
                "&POSID=" + POSID +
                "&BRANCHID=" + BRANCHID +
                "&ORDERID=" + ORDERID +
                "&PAYMENT=" + PAYMENT +
                "&CURCODE=" + CURCODE +
                "&TXCODE=" + TXCODE +
                "&REMARK1=" + REMARK1 +
                "&REMARK2=" + REMARK2 +
                "&TYPE=" + TYPE +
                "&PUB=YOUR_PUB_KEY" +
                "&GATEWAY=" + GATEWAY +
                "&CLIENTIP=" + CLIENTIP +
                "&REGINFO=" + REGINFO +
                "&PROINFO=" + PROINFO +
                "&REFERER=" + REFERER +
                "&THIRDAPPINFO=" + THIRDAPPINFO;

        // getBytes() uses the platform default charset.
        forMac = MD5.getMessageDigest(forMac.getBytes());
        return forMac;

    }
}
