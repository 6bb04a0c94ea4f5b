package pw.zalvitix.xftec.bean;

import java.io.Serializable;

// 读卡
public class CardReadInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String CardNo;// 卡号
    public String AccountNo;// 户号
    /**
     * Coded fields hold character codes such as 0X31 as strings, not as numbers.
     */
    public String PriceType;// 价格类型 : 0X31,单价 ; 0X32,阶梯价
    public String ChargeMode;// 购气方式 : 0X31,按金额 ; 0X32,按气量
    public String BuyCount;// 累计购气次数
    public String CardVal;// 卡内剩余金额
    public String MeterState;// 表状态
    /**
     * Check RetCode before using the other fields, because any code other than 0X30 means the card
     * operation failed.
     */
    public String RetCode;// 返回值 : 0X30,操作成功 ; 0X31,密钥错误 ; 0X32,读卡失败 ; 0X33,写卡失败
}
