package pw.zalvitix.xftec.bean;

import java.io.Serializable;

/**
 * 匹配的用户信息
 *
 */
public class GasFeeInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The two show flags decide whether the meter block and the price block are shown.
     */
    public boolean showMeterInfo;
    public boolean showPriceInfo;
    public String priceInfoUpdateTime;// 信息更新时间
    public String priceStartDatetime;// 开始执行时间
    public String priceVer;// 单价号
    public String priceCycle;// 执行周期
    public String curPrice;
    /**
     * Ladder prices and volumes go in pairs by index: laddPrice1 applies up to laddValue1, and so
     * on through tier 3.
     */
    public String laddPrice1;// 阶梯价格一档
    public String laddValue1;// 阶梯气量一档
    public String laddPrice2;
    public String laddValue2;
    public String laddPrice3;
    public String laddValue3;
    /**
     * Coded states are Integer, not int, so a missing key stays null; unbox only after a null
     * check.
     */
    public Integer priceInfoState;// 信息状态 : 1,准备执行 ; 3,执行中
    public Integer meterInfoState;// 表信息查询状态 : 0,查询中 ; 1,有结果
    public String meterInfoUpdateTime; // 信息更新时间
    /**
     * Only 0 means the meter is working normally.
     */
    public Integer meterState;// 表的状态 : 0,表正常 ; 1,表使用完； 2,表序测试 ; 3,已拔表 ; 4,已退表
    // 5,未开通 ; 6,表停用 ; 7,客户端数据错乱 ; 8,服务开通 ; 9,信息未同步 ; 10,气量内表开通
    public Integer valveState;// 阀状态 : 1,开 ; 2,关
    public String meterType;// 燃气表型号
    public Integer currdayChargeCount;// 当天购气次数
    public String city;
    public String address;
    public String surplusMoney;
    public String accountNo;
    public String userName;
    public String sumUseAmount;
    public String sumUseMoney;
    public String ladderUseAmount;
    public String cardNo;
    public String tag;
    public String supplierId;
    public String customerUserId;
    public String cardType;
    /**
     * payMode must be null-checked before unboxing, since it is an Integer.
     */
    public Integer payMode;// 1气量表，0价格 1阶梯
    public Integer continueWriteFlag;// 判定普通金额表 走哪条流程
    public String meterName;// 气量表型号
    public Integer prepayCount;// 累计购气次数
    /**
     * createTime is a Long, unlike the string timestamps elsewhere in this class.
     */
    public Long createTime;
    public String cycleStartDatetime;// 周期开始时间 : 阶梯价周期计算的起始时间
    public Integer clearFlag;// 是否已记过算 : 0,否 ; 1,是
    public SupplierInfo supplier;
}
