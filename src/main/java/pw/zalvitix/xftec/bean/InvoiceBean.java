/*
 * Gson maps the JSON keys TradeNo, Money and OperateDate onto these fields, so the field date is
 * read from OperateDate.
 */
package pw.zalvitix.xftec.bean;

import com.google.gson.annotations.SerializedName;

public class InvoiceBean {
    @SerializedName("TradeNo")
    public String tradeNo;// 交易号
    @SerializedName("Money")
    public String money;// 金额
    @SerializedName("OperateDate")
    public String date;// 操作日期

}
