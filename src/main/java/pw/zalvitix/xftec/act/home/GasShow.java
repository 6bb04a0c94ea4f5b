/*
 * Holds one row of a gas price-ladder table. Each field is a column whose header and position come
 * from its ColumTitle annotation, ordered 0 to 3.
 */
package pw.zalvitix.xftec.act.home;

import android.text.TextUtils;

import pw.zalvitix.xftec.view.table.ColumTitle;

public class GasShow {

  @ColumTitle(value = "气价阶梯", order = 0) public String gasLadder;
  @ColumTitle(value = "阶梯单价", order = 1) public String price;
  @ColumTitle(value = "阶梯量", order = 2) public String amount;
  @ColumTitle(value = "阶梯金额", order = 3) public String fee;

  /**
   * Leaves every field null.
   */
  public GasShow() {

  }

  /**
   * An empty or null price, amount or fee becomes "0.0" so no number cell is blank. gasLadder is
   * stored as given, even if empty.
   */
  public GasShow(String gasLadder, String price, String amount, String fee) {
    this.gasLadder = gasLadder;
    this.price = TextUtils.isEmpty(price) ? "0.0" : price;
    this.amount = TextUtils.isEmpty(amount) ? "0.0" : amount;
    this.fee = TextUtils.isEmpty(fee) ? "0.0" : fee;
  }
}
