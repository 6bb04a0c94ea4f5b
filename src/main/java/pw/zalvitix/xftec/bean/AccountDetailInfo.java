package pw.zalvitix.xftec.bean;

import java.io.Serializable;

public class AccountDetailInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * All fields are public so a JSON mapper can fill them by name; type holds the sign of the
     * entry.
     */
    public String balanceId;// 主键
    public String customerUserId;// 用户ID
    public String createTime;// 发生时间
    public String tradeType;// 交易类型：1123 充值
    public String tradeDesc;// 交易描述 : 充值
    public String state;// 状态 : 1,成功；2失败(比如退款等就会有失败的情况出现)
    public Integer type;// 增正减负
    public String amount;// 金额
}
