/*
 * Shows one gas account's details, a panel of payment actions chosen by its pay mode, and its
 * transaction history grouped by month, all inside a pull-to-refresh layout. The account arrives
 * as a fragment argument, is read in onCreate, and is replaced by server data whenever the detail
 * request succeeds; click handlers read the field at click time, so they see the latest copy.
 * History loads page by page: loadDatas fills or extends mTradeInfoList, sortList groups it into
 * mMap with the newest month first, and addPayRecord rebuilds the rows from mMap. The first
 * onResume starts the initial loads, and pull or load-more gestures start later ones. Action
 * handlers store the account in static Config fields before opening the next screen.
 */
package pw.zalvitix.xftec.act.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ccb.companybank.CCBMainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseFmt;
import pw.zalvitix.xftec.base.BaseUtil;
import pw.zalvitix.xftec.base.Config;
import pw.zalvitix.xftec.base.MyApp;
import pw.zalvitix.xftec.bean.GasFeeDetailResult;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.bean.StringResult;
import pw.zalvitix.xftec.bean.TradeInfo;
import pw.zalvitix.xftec.bean.TradeListResult;
import pw.zalvitix.xftec.bean.UserInfo;
import pw.zalvitix.xftec.libs.dialog.CZCountDialog;
import pw.zalvitix.xftec.libs.dialog.CasherDialog;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshLayout;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshListener;

/**
 * 交费界面
 *
 */
@SuppressLint("InflateParams")
public class GasPayFmt extends BaseFmt {

	/**
	 * Assigned by the generated binder in onCreateView and nulled in onDestroyView; code that can
	 * run after the view is gone checks for null first.
	 */
	@Bind(R.id.gas_pay_refresh) MaterialRefreshLayout mMaterialRefreshLayout;
	@Bind(R.id.gas_pay_fmt_ll_type_content) LinearLayout ll_type_content;
	@Bind(R.id.gas_pay_fmt_ll_record_content) LinearLayout ll_record_content;
	@Bind(R.id.gas_pay_ll_content) LinearLayout ll_content;

	@Bind(R.id.gas_pay_rl_info) RelativeLayout gas_pay_rl_info;
	@Bind(R.id.gas_pay_tv_userName) TextView tv_userName;
	@Bind(R.id.gas_pay_tv_accountNo) TextView tv_accountNo;
	@Bind(R.id.gas_pay_tv_supplierName) TextView tv_supplierName;
	@Bind(R.id.gas_pay_tv_address) TextView tv_address;

	/** 代表某户号的信息 */
	private GasFeeInfo mGasFeeInfo = null;
	/** 当前页 */
	public int mCurrentPage = 1;
	/**
	 * Produces the month key used for grouping: year first, then a zero-padded month, so comparing
	 * keys as strings matches comparing months.
	 */
	private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月", Locale.getDefault());
	/**
	 * Formats each record's time for its row without the year, since rows already sit under a
	 * month heading.
	 */
	private SimpleDateFormat sdf3 = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
	/** 当前用户下所有交易记录 */
	private ArrayList<TradeInfo> mTradeInfoList = new ArrayList<TradeInfo>();
	/** key代表年月，value代表该月的交易记录 */
	private TreeMap<String, ArrayList<TradeInfo>> mMap = new TreeMap<String, ArrayList<TradeInfo>>();
	/**
	 * Cleared on the first onResume, so the initial loads run once per fragment instance rather
	 * than on every return to it.
	 */
	private boolean isFirst = true;

	/**
	 * 创建并返回一个交费界面
	 * @param gasFeeInfo 用来处理逻辑的数据集
	 * @return
	 */
	public static GasPayFmt show(GasFeeInfo gasFeeInfo) {
		// The account is stored as a Serializable argument under "obj_one", the key onCreate reads
		// back; arguments survive fragment recreation, unlike constructor parameters.
		GasPayFmt fmt = new GasPayFmt();
		Bundle b = new Bundle();
		b.putSerializable("obj_one", gasFeeInfo);
		fmt.setArguments(b);
		return fmt;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("测试", "onCreate: ");
		// Must run before onViewCreated, which dereferences mGasFeeInfo and its supplier without
		// checks.
		mGasFeeInfo = (GasFeeInfo) getArguments().getSerializable("obj_one");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout parameters are not resolved against the
		// container; the fragment manager attaches the view itself.
		View view = inflater.inflate(R.layout.gas_pay_fmt, null);
		// Binding here fills every @Bind field before onViewCreated uses them.
		ButterKnife.bind(this, view);
		Log.e("测试", "onCreateView: ");
		return view;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

		// 根据供应商的类型设置背景图
		if (!TextUtils.isEmpty(mGasFeeInfo.supplier.orgNo)) {
			ll_content.setBackground(getResources().getDrawable(R.drawable.huarun));
		} else if (!TextUtils.isEmpty(mGasFeeInfo.supplier.channelId)) {
			ll_content.setBackground(getResources().getDrawable(R.drawable.ganghua));
		}

		// Builds the action panel once from the payMode known now; a later detail refresh rewrites
		// the header texts but does not rebuild this panel.
		addTypeItem();
		mMaterialRefreshLayout.setLoadMore(true);
		// Both gestures reload history and details together; the two replies arrive independently
		// and touch different views.
		mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				// Resetting to page 1 makes the success handler replace the record list instead of
				// appending to it.
				mCurrentPage = 1;
				// 重新刷新交易记录
				loadDatas();
				// 重新刷新燃气费信息
				getLastestInfo(false);
			}
			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
				//加载更多
				mCurrentPage++;
				// The incremented page is read when the request is built; if that page comes back
				// empty, the toast is shown and mCurrentPage stays incremented.
				loadDatas();
				getLastestInfo(false);
			}
		});
		// Fills the header texts from the argument data right away, before any server reply.
		updateUI();
	}

	private void updateUI() {
		// Guards against calls from a network callback after the views were unbound, or before the
		// account is known.
		if (mGasFeeInfo == null || tv_userName == null) return;
		// 初始化用户已经确定的户号信息
		tv_userName.setText(mGasFeeInfo.userName);
		tv_accountNo.setText(mGasFeeInfo.accountNo);
		// supplier may be null at this point, so its name falls back to an empty string.
		tv_supplierName.setText(mGasFeeInfo.supplier != null ? mGasFeeInfo.supplier.name : "");
		tv_address.setText(mGasFeeInfo.address);
	}

	/**
	 * 点击控件
	 * @param view
	 */
	@OnClick({R.id.gas_pay_rl_info})
	public void clickView(View view) {
		// Only the info row is routed here; any exception while opening the account screen is
		// caught and ignored.
		switch (view.getId()) {
		case R.id.gas_pay_rl_info:
			try {
				AccountManagerAct.show(getActivity(), mGasFeeInfo);
			} catch (Exception e) { }
			break;
		}
	}

	/**
	 * 获取最新的燃气费信息
	 * @param queryYE 查询余额标志
	 */
	public void getLastestInfo(boolean queryYE) {
		// The request is sent only when the supplier has neither channelId nor orgNo; otherwise
		// this method does nothing, so a balance tap for such a supplier opens no screen.
		if (TextUtils.isEmpty(mGasFeeInfo.supplier.channelId)
				&& TextUtils.isEmpty(mGasFeeInfo.supplier.orgNo)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("supplierId", mGasFeeInfo.supplierId);
			map.put("accountNo", mGasFeeInfo.accountNo);
			// queryYE is passed to the callback as its second argument and also decides the branch
			// on success.
			OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/app-api/api/customer/gasfee/detail", map, new LoadingCallback<GasFeeDetailResult>(getActivity(), queryYE, null) {
				@Override
				public void success(GasFeeDetailResult obj) {
					if (obj == null || obj.body == null) return;
					// The server copy replaces the account wholesale, so every later click handler
					// and request uses the refreshed values.
					mGasFeeInfo = obj.body;
					// A balance query opens the balance screen with the fresh data, while a
					// background refresh only rewrites the header texts.
					if (queryYE) {
						GasYueAct.show(getActivity(), mGasFeeInfo);
					} else {
						//设置余额等信息
						updateUI();
					}
				}
			});
		}
	}
	/**
	 * 获取交易记录
	 */
	protected void loadDatas() {
		// Posts supplierId, accountNo and the current page as a decimal string, for example "3"
		// after two load-more pulls from page 1.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("supplierId", mGasFeeInfo.supplierId);
		map.put("accountNo", mGasFeeInfo.accountNo);
		map.put("page", "" + mCurrentPage);
		// The refresh layout is handed to this callback, whereas the detail request passes null in
		// that position.
		OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/app-api/api/customer/gasfee/pay/list", map, new LoadingCallback<TradeListResult>(getActivity(), false, mMaterialRefreshLayout) {
			@Override
			public void success(TradeListResult obj) {
				// A missing body or list leaves the current records and the screen unchanged.
				if (obj.body == null) {
					return;
				} else if (obj.body.list == null) {
					return;
				}
				ArrayList<TradeInfo> list = obj.body.list;
				// Page 1 drops the previous records and adopts the returned list as the backing
				// list, so later pages append to that list object.
				if (mCurrentPage == 1) {
					mTradeInfoList.clear();
					mTradeInfoList = list;
				} else {
					// An empty later page shows a toast and keeps what is on screen, yet the
					// grouping and redraw below still run.
					if (list.size() == 0) {
						toast(R.string.no_more_data);
					} else {
						mTradeInfoList.addAll(list);
					}
				}
				// Grouping and redrawing follow each successful page that carried a list, so the
				// screen reflects the whole accumulated list.
				sortList();
				addPayRecord();
			}
		});
	}
	/**
	 * 按月份对交易记录分组
	 */
	public void sortList() {
		// The map is rebuilt from scratch from the whole list on each call, so records added by
		// load-more land in their month groups.
		mMap.clear();
		for (TradeInfo info : mTradeInfoList) {
			// Records keep their list order inside each month; a record with no createTime gets
			// the empty key from switchTime.
			if (null != mMap.get(switchTime(info.createTime))) {
				mMap.get(switchTime(info.createTime)).add(info);
			} else {
				ArrayList<TradeInfo> list = new ArrayList<TradeInfo>();
				list.add(info);
				mMap.put(switchTime(info.createTime), list);
			}
		}
		// The map filled above sorts keys in ascending order; this replaces it with a descending
		// copy, so for two keys in the same year with months 11 and 05, 11 comes first and the
		// empty key comes last.
		mMap = sortMapByKey(mMap);
	}
	/**
	 * 按key值从大到小排列
	 * @param map 待排序的集合
	 * @return 已排序的TreeMap集合
	 */
	private TreeMap<String, ArrayList<TradeInfo>> sortMapByKey(Map<String, ArrayList<TradeInfo>> map) {
		// Empty or null input yields a fresh map with natural ordering; addPayRecord returns early
		// on an empty map anyway.
		if (map == null || map.isEmpty()) {
			return new TreeMap<String, ArrayList<TradeInfo>>();
		}
		TreeMap<String, ArrayList<TradeInfo>> sortMap = new TreeMap<String, ArrayList<TradeInfo>>(
				new Comparator<String>() {
					@Override
					public int compare(String str1, String str2) {
						// Swapping the arguments reverses natural string order, giving the newest
						// month first.
						return str2.compareTo(str1);
					}
				});
		// putAll copies the entries, but the month lists themselves are the same objects as in the
		// source map.
		sortMap.putAll(map);
		return sortMap;
	}

	/**
	 * 根据缴费方式添加功能选项
	 */
	private void addTypeItem() {
		// Clears any earlier panel so that a second call does not stack panels.
		ll_type_content.removeAllViews();
		View view = null;
		// payMode picks which panel builder runs; builders 3 and 4 can return a reduced one-button
		// panel depending on supplier fields.
		switch (mGasFeeInfo.payMode) {
		case 1:
			view = getViewType1();
			break;
		case 2:
			view = getViewType2();
			break;
		case 3:
			view = getViewType3();
			break;
		case 4:
			view = getViewType4();
			break;
		case 5: //提示信息，账单查询
			view = getViewType5();
			break;
		case 6:
			view = getViewType6();
			break;
		case 7:
			view = getViewType7();
			break;
		}
		ll_type_content.addView(view);
	}
	/**
	 * 处理类型1页面的控件及事件
	 * @return 首页功能选项对象
	 */
	private View getViewType1() {
		// The type 1 panel has a records button, a charge button and a balance button.
		View view = View.inflate(getActivity(), R.layout.gas_pay_type1, null);
		RelativeLayout rlCz = (RelativeLayout) view.findViewById(R.id.gas_pay_type1_rl_cz);
		RelativeLayout rlYy = (RelativeLayout) view.findViewById(R.id.gas_pay_type1_rl_yy);
		RelativeLayout rlYY1 = (RelativeLayout) view.findViewById(R.id.gas_pay_type1_rl_yy1);
		// Stores the account in the static Config field before opening the records screen, so
		// other screens can read it from there.
		rlYY1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				//记录当前的户号信息
				Config.GASFEEINFO = mGasFeeInfo;
				RecordAct.show(getActivity(), mGasFeeInfo, "PAYMENT", "充值记录");
			}
		});
		rlCz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Charging requires meterState 1 and, when currdayChargeCount is known, fewer than
				// 3 charges today; a null count passes. For example, a count of 2 opens the charge
				// screen and a count of 3 shows the limit dialog.
				if (mGasFeeInfo.meterState == 1) {  //表具正常
					if (mGasFeeInfo.currdayChargeCount != null && mGasFeeInfo.currdayChargeCount >= 3) { //当日已充值三次，不可以再充值
						new CZCountDialog(getActivity()).builder()
								.setMsg("对不起！该户号今天已充值三次，请明天再继续充值！")
								.setPositiveButton("我知道了", null)
								.show();
					} else {
						//记录当前的户号信息
						Config.GASFEEINFO = mGasFeeInfo;
						// The third argument, 1, is passed through to the charge screen; the type
						// 2 panel passes 3 in the same position.
						CongZiAct.show(getActivity(), mGasFeeInfo, 1);
					}
				} else { //表具不正常
					new CZCountDialog(getActivity()).builder()
							.setMsg("对不起！该户号表具已暂停无法充值！")
							.setPositiveButton("我知道了", null)
							.show();
				}
			}
		});
		// The balance button fetches fresh details with queryYE true, so the balance screen opens
		// only after a successful reply.
		rlYy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				//查询余额
				getLastestInfo(true);
			}
		});
		return view;
	}
	/**
	 * 处理类型2页面的控件及事件
	 * @return 首页功能选项对象
	 */
	private View getViewType2() {
		// The type 2 panel offers charging, payment records, deduction records and a cashier
		// action.
		View view = View.inflate(getActivity(), R.layout.gas_pay_type2, null);
		RelativeLayout rlCz = (RelativeLayout) view.findViewById(R.id.gas_pay_type2_rl_cz);
		RelativeLayout rlYy = (RelativeLayout) view.findViewById(R.id.gas_pay_type2_rl_yy);
		RelativeLayout rlBill = (RelativeLayout) view.findViewById(R.id.gas_pay_type2_rl_bill);
		RelativeLayout rlCasher = (RelativeLayout) view.findViewById(R.id.gas_pay_type2_rl_casher);
		//充值
		rlCz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mGasFeeInfo.meterState == 1) {  //表具正常
					Config.GASFEEINFO = mGasFeeInfo; //记录当前的户号信息
					// This charge path has no daily count check, unlike the ordinary charge paths
					// of types 1, 6 and 7.
					CongZiAct.show(getActivity(), mGasFeeInfo, 3);
				} else { //表具不正常
					new CZCountDialog(getActivity()).builder()
							.setMsg("对不起！该户号表具已暂停无法充值！")
							.setPositiveButton("我知道了", null)
							.show();
				}
			}
		});
		rlYy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				//记录当前的户号信息
				Config.GASFEEINFO = mGasFeeInfo;
				//跳转到充值缴费记录
				RecordAct.show(getActivity(), mGasFeeInfo, "PAYMENT", "充值记录");
			}
		});
		// Opens the same records screen as the payment button, but with the "DEDUCT" type and a
		// different title.
		rlBill.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				//记录当前的户号信息
				Config.GASFEEINFO = mGasFeeInfo;
				//跳转到扣费记录
				RecordAct.show(getActivity(), mGasFeeInfo, "DEDUCT", "历史账单");
			}
		});
		rlCasher.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cashier action requires bankpayUseState to equal the fixed tag, ignoring
				// case; otherwise a dialog says the activity is not open in the user's area.
				if("PINGAN".equalsIgnoreCase(mGasFeeInfo.supplier.bankpayUseState)){
					// A missing id card number or name leads to a confirmation dialog whose
					// continue button opens another screen with the account; with both present,
					// the cashier address is fetched at once.
					if(TextUtils.isEmpty(MyApp.mUser.idcard)||
							TextUtils.isEmpty(MyApp.mUser.idcardName)){
						new CasherDialog(getActivity()).builder()
								.setMsg("参加此活动需补全身份证信息,是否继续补全？")
								.setPositiveButton("继续", new OnClickListener() {
									@Override
									public void onClick(View v) {
										PingAnCasherAct.show(getActivity(), mGasFeeInfo);
									}
								}).setNegativeButton("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						}).show();
					}else{
						redirectCasherUrl();
					}
				}else{
					new CZCountDialog(getActivity()).builder()
							.setMsg("对不起，您所在地区未开放此活动！")
							.setPositiveButton("我知道了", null)
							.show();
				}
			}
		});
		return view;
	}
	/**
	 * 处理类型3页面的控件及事件
	 * @return 首页功能选项对象
	 */
	private View getViewType3() {
		// 如果是华润的客户，只留下充值按钮
		if (!TextUtils.isEmpty(mGasFeeInfo.supplier.orgNo)) {
			// Suppliers with an orgNo get a single-button panel that opens the card charge screen,
			// the same layout type 4 uses for suppliers with a channelId or orgNo.
			View view = View.inflate(getActivity(), R.layout.gas_pay_vcc_type4, null);
			RelativeLayout rlCz = (RelativeLayout) view.findViewById(R.id.gas_pay_type4_rl_cz);
			rlCz.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// 华润VCC卡充值页面
					CongZiBTVCCCardAct.show(getActivity(), mGasFeeInfo);
				}
			});
			
			return view;
		}
		
		// The standard type 3 panel offers charging, records, a cashier action and an insurance
		// button.
		View view = View.inflate(getActivity(), R.layout.gas_pay_type3, null);
		RelativeLayout rlCz = (RelativeLayout) view.findViewById(R.id.gas_pay_type3_rl_cz);
		RelativeLayout rlCz1 = (RelativeLayout) view.findViewById(R.id.gas_pay_type3_rl_cz_1);
		RelativeLayout rlCzCasher=(RelativeLayout)view.findViewById(R.id.gas_pay_type2_rl_cz_casher);
		
		RelativeLayout rlBx = (RelativeLayout) view.findViewById(R.id.gas_pay_type3_rl_bx);
		LinearLayout ll2 = (LinearLayout) view.findViewById(R.id.ll2);
		// Insurance shows only for one fixed supplierId; INVISIBLE keeps its space in the row so
		// the other buttons do not shift.
		if (mGasFeeInfo.supplierId.equalsIgnoreCase("000001")) {
			rlBx.setVisibility(View.VISIBLE);
			rlBx.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					InsuranceAct.show(getActivity(), mGasFeeInfo);
				}
			});
		} else {
			rlBx.setVisibility(View.INVISIBLE);
		}
		
		rlCz1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				//记录当前的户号信息
				Config.GASFEEINFO = mGasFeeInfo;
				RecordAct.show(getActivity(), mGasFeeInfo, "PAYMENT", "充值记录");
			}
		});
		rlCz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Checks run in order: meter state, then cardType length, then its two-character
				// prefix.
				if (mGasFeeInfo.meterState == 1) {  //表具正常
					//记录当前的户号信息
					Config.GASFEEINFO = mGasFeeInfo;
					// A cardType shorter than two characters cannot hold a prefix, so it gets the
					// ordinary-card refusal before substring would throw.
					if(mGasFeeInfo.cardType.length() < 2){
						new CZCountDialog(getActivity()).builder()
								.setMsg("对不起！您是普通卡用户,无法使用手机充值！")
								.setPositiveButton("我知道了", null)
								.show();
						return;
					}
					// Only the first two characters choose the path; for example, "0315" gives
					// "03". A prefix other than 01, 02 or 03 opens nothing.
					String cardtype = mGasFeeInfo.cardType.substring(0, 2);
					if(cardtype.equals("01")){ //普通卡
						new CZCountDialog(getActivity()).builder()
								.setMsg("对不起！您是普通卡用户,无法使用手机充值！")
								.setPositiveButton("我知道了", null)
								.show();
					}else if(cardtype.equals("02")){ //B,T卡
						CongZiBTCardAct_BXD.show(getActivity(), mGasFeeInfo);
					}else if(cardtype.equals("03")){ //4442卡
						// For prefix 03, a non-zero prepayCount opens one card screen and zero
						// opens another.
						if(mGasFeeInfo.prepayCount != 0){
							CongZiNFCCardQuanCunAct_4442_BXD.show(getActivity(), mGasFeeInfo);
						}else{
							CongZiNFCCardMoneyAct_4442_BXD.show(getActivity(), mGasFeeInfo);
						}
					}
				} else { //表具不正常
					new CZCountDialog(getActivity()).builder()
							.setMsg("对不起！该户号表具已暂停无法充值！")
							.setPositiveButton("我知道了", null)
							.show();
				}
			}
		});
		rlCzCasher.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if("PINGAN".equalsIgnoreCase(mGasFeeInfo.supplier.bankpayUseState)){
					if(TextUtils.isEmpty(MyApp.mUser.idcard)||
							TextUtils.isEmpty(MyApp.mUser.idcardName)){
						new CasherDialog(getActivity()).builder()
								.setMsg("参加此活动需补全身份证信息,是否继续补全？")
								.setPositiveButton("继续", new OnClickListener() {
									@Override
									public void onClick(View v) {
										PingAnCasherAct.show(getActivity(), mGasFeeInfo);
									}
								}).setNegativeButton("取消",null).show();
					}else{
						redirectCasherUrl();
					}
				}else{
					new CZCountDialog(getActivity()).builder()
							.setMsg("对不起，您所在地区未开放此活动！")
							.setPositiveButton("我知道了", null)
							.show();
				}
			}
		});
		return view;
	}
	/**
	 * 处理类型4页面的控件及事件
	 * @return 首页功能选项对象
	 */
	private View getViewType4() {
		// The full panel is used only when the supplier has neither channelId nor orgNo, the same
		// condition that gates getLastestInfo.
		if (TextUtils.isEmpty(mGasFeeInfo.supplier.channelId)
				&& TextUtils.isEmpty(mGasFeeInfo.supplier.orgNo)) {
			View view = View.inflate(getActivity(), R.layout.gas_pay_type4, null);
			RelativeLayout rlCz = (RelativeLayout) view.findViewById(R.id.gas_pay_type4_rl_cz);
			RelativeLayout rlCz1 = (RelativeLayout) view.findViewById(R.id.gas_pay_type4_rl_cz_1);
			RelativeLayout rlCasher=(RelativeLayout)view.findViewById(R.id.gas_pay_type4_rl_casher);
			
			RelativeLayout rlBx = (RelativeLayout) view.findViewById(R.id.gas_pay_type4_rl_bx);
			// The insurance button shows for one fixed supplierId and otherwise stays hidden but
			// keeps its space.
			if (mGasFeeInfo.supplierId.equalsIgnoreCase("000001")) {
				rlBx.setVisibility(View.VISIBLE);
				rlBx.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						InsuranceAct.show(getActivity(), mGasFeeInfo);
					}
				});
			} else {
				rlBx.setVisibility(View.INVISIBLE);
			}
			
			LinearLayout ll4 = (LinearLayout)view.findViewById(R.id.ll4);
			// A second row with an invoice button is made visible only for another fixed
			// supplierId; for others, the row stays as the layout defines it.
			if (mGasFeeInfo.supplierId.equalsIgnoreCase("051001")) {
				ll4.setVisibility(View.VISIBLE);
				RelativeLayout rlCz4 = (RelativeLayout) view.findViewById(R.id.gas_pay_type4_rl_cz_4);
				rlCz4.setVisibility(View.VISIBLE);
				rlCz4.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						InvoiceAct.show(getActivity(), mGasFeeInfo.supplierId,
								mGasFeeInfo.accountNo);
						
					}
				});
			}
			
			rlCz1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					//记录当前的户号信息
					Config.GASFEEINFO = mGasFeeInfo;
					RecordAct.show(getActivity(), mGasFeeInfo, "PAYMENT", "充值记录");
				}
			});
			// Setting a listener again replaces the one set just above, so the records button runs
			// this handler.
			rlCz1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					//记录当前的户号信息
					Config.GASFEEINFO = mGasFeeInfo;
					RecordAct.show(getActivity(), mGasFeeInfo, "PAYMENT", "充值记录");
				}
			});
			
			rlCz.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					
					// 该燃气供应商月底不能充值
					if (mGasFeeInfo.supplierId.equalsIgnoreCase("287001") && Config.getDayMonth()) {
						new CZCountDialog(getActivity()).builder()
								.setMsg("月末燃气公司轧账，无法充值！")
								.setPositiveButton("我知道了", null)
								.show();
						return;
					}
					
					if (mGasFeeInfo.meterState == 1) {  //表具正常
						Config.GASFEEINFO = mGasFeeInfo;
						if(mGasFeeInfo.cardType.length() < 2){
							new CZCountDialog(getActivity()).builder()
									.setMsg("对不起！您是普通卡用户,无法使用手机充值！")
									.setPositiveButton("我知道了", null)
									.show();
							return;
						}
						String cardtype = mGasFeeInfo.cardType.substring(0, 2);
						if(cardtype.equals("01")){  //普通卡，不让充值
							new CZCountDialog(getActivity()).builder()
									.setMsg("对不起！您是普通卡用户,无法使用手机充值！")
									.setPositiveButton("我知道了", null)
									.show();
						}else if(cardtype.equals("02")){ //B,T卡
							CongZiBTCardAct_BXD.show(getActivity(), mGasFeeInfo);
						}else if(cardtype.equals("03")){ //4442卡
							// Prefix handling matches type 3, except that a prepayCount of 0 opens
							// a different card screen class here.
							if(mGasFeeInfo.prepayCount != 0){
								CongZiNFCCardQuanCunAct_4442_BXD.show(getActivity(), mGasFeeInfo);
							}else{
								CongZiNFCCardGasAct_4442_BXD.show(getActivity(), mGasFeeInfo);
							}
						}
					} else { //表具不正常
						new CZCountDialog(getActivity()).builder()
								.setMsg("对不起！该户号表具已暂停无法充值！")
								.setPositiveButton("我知道了", null)
								.show();
					}
				}
			});
			
			rlCasher.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if("PINGAN".equalsIgnoreCase(mGasFeeInfo.supplier.bankpayUseState)){
						if(TextUtils.isEmpty(MyApp.mUser.idcard)||
								TextUtils.isEmpty(MyApp.mUser.idcardName)){
							new CasherDialog(getActivity()).builder()
									.setMsg("参加此活动需补全身份证信息,是否继续补全？")
									.setPositiveButton("继续", new OnClickListener() {
										@Override
										public void onClick(View v) {
											PingAnCasherAct.show(getActivity(), mGasFeeInfo);
										}
									}).setNegativeButton("取消", null).show();
						}else{
							redirectCasherUrl();
						}
					}else{
						new CZCountDialog(getActivity()).builder()
								.setMsg("对不起，您所在地区未开放此活动！")
								.setPositiveButton("我知道了", null)
								.show();
					}
				}
			});
			
			return view;
		}
		
		// Suppliers with a channelId or orgNo get the single-button card charge panel instead.
		View view = View.inflate(getActivity(), R.layout.gas_pay_vcc_type4, null);
		RelativeLayout rlCz = (RelativeLayout) view.findViewById(R.id.gas_pay_type4_rl_cz);
		rlCz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// 华润VCC卡充值页面
				CongZiBTVCCCardAct.show(getActivity(), mGasFeeInfo);
			}
		});
		
		return view;
	}
	/**
	 * 处理类型5页面的控件及事件
	 * @return 首页功能选项对象
	 */
	private View getViewType5() {
		// Type 5 is one tappable item showing a fixed label and the account number; tapping it
		// opens the bill list.
		View view = View.inflate(getActivity(), R.layout.gas_pay_type5, null);
		TextView tv1 = (TextView) view.findViewById(R.id.home_list_item_tv1);
		TextView tv2 = (TextView) view.findViewById(R.id.home_list_item_tv2);
		tv1.setText("燃气费");
		tv2.setText("户号：" + mGasFeeInfo.accountNo);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				//记录当前的户号信息
				Config.GASFEEINFO = mGasFeeInfo;
				BillListAct.show(getActivity(), mGasFeeInfo);
			}
		});
		return view;
	}
	/**
	 * 处理类型6页面的控件及事件
	 * @return 首页功能选项对象
	 */
	private View getViewType6() {
		View view = View.inflate(getActivity(), R.layout.gas_pay_type6, null);
		RelativeLayout rlCz1 = (RelativeLayout) view.findViewById(R.id.gas_pay_type6_rl_cz_1); //正常充值
		RelativeLayout rlCz2 = (RelativeLayout) view.findViewById(R.id.gas_pay_type6_rl_cz_2); //手机充值
		RelativeLayout rlCz3 = (RelativeLayout) view.findViewById(R.id.gas_pay_type6_rl_cz_3); //缴纳保险
		RelativeLayout rlCz = (RelativeLayout) view.findViewById(R.id.gas_pay_type6_rl_cz); //充值记录
		RelativeLayout rlYy = (RelativeLayout) view.findViewById(R.id.gas_pay_type6_rl_yy); //查询余额
		RelativeLayout rlCasher=(RelativeLayout)view.findViewById(R.id.gas_pay_type6_rl_casher);
		LinearLayout ll2 = (LinearLayout) view.findViewById(R.id.ll2);
		
		//指定燃气供应商可缴纳保险
		if (mGasFeeInfo.supplierId.equalsIgnoreCase("000001")) {
			// The insurance row is made visible only for one fixed supplierId.
			ll2.setVisibility(View.VISIBLE);
			rlCz3.setVisibility(View.VISIBLE);
			rlCz3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					InsuranceAct.show(getActivity(), mGasFeeInfo);
				}
			});
		} else {
			// Otherwise, the row collapses with GONE unless the layout already shows it, while the
			// button itself stays invisible but keeps its space.
			if (ll2.getVisibility() != View.VISIBLE) {
				ll2.setVisibility(View.GONE);
			}
			rlCz3.setVisibility(View.INVISIBLE);
		}
		
		//充值记录
		rlCz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				//记录当前的户号信息
				Config.GASFEEINFO = mGasFeeInfo;
				RecordAct.show(getActivity(), mGasFeeInfo, "PAYMENT", "充值记录");
			}
		});
		//正常燃气充值
		rlCz1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mGasFeeInfo.meterState == 1) {  //表具正常
					if (mGasFeeInfo.currdayChargeCount != null && mGasFeeInfo.currdayChargeCount >= 3) { //当日已充值三次，不可以再充值
						new CZCountDialog(getActivity()).builder()
								.setMsg("对不起！该户号今天已充值三次，请明天再继续充值！")
								.setPositiveButton("我知道了", null)
								.show();
					} else {
						//记录当前的户号信息
						Config.GASFEEINFO = mGasFeeInfo;
						// ICORBACKGROUND is a static flag set before each charge launch: 0 on this
						// ordinary path and 1 on the card paths below, so whichever path ran last
						// decides its value.
						Config.ICORBACKGROUND = 0;
						CongZiAct.show(getActivity(), mGasFeeInfo, 1);
					}
				} else { //表具不正常
					new CZCountDialog(getActivity()).builder()
							.setMsg("对不起！该户号表具已暂停无法充值！")
							.setPositiveButton("我知道了", null)
							.show();
				}
			}
		});
		//手机IC卡充值
		rlCz2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mGasFeeInfo.meterState == 1) {  //表具正常
					Config.GASFEEINFO = mGasFeeInfo; //记录当前的户号信息
					// The card path skips the daily count check used by the ordinary path.
					if(mGasFeeInfo.cardType.length() < 2){
						new CZCountDialog(getActivity()).builder()
								.setMsg("对不起！您是普通卡用户,无法使用手机充值！")
								.setPositiveButton("我知道了", null)
								.show();
						return;
					}
					String cardtype = mGasFeeInfo.cardType.substring(0, 2);
					if(cardtype.equals("01")){   //普通卡  不让充值
						new CZCountDialog(getActivity()).builder()
								.setMsg("对不起！您是普通卡用户,无法使用手机充值！")
								.setPositiveButton("我知道了", null)
								.show();
					}else if(cardtype.equals("02")){ //B,T卡
						Config.ICORBACKGROUND = 1;
						CongZiBTCardAct_BXD.show(getActivity(), mGasFeeInfo);
					}else if(cardtype.equals("03")){ //4442卡
						Config.ICORBACKGROUND = 1;
						// Here prefix 03 opens the money screen whatever prepayCount is.
						CongZiNFCCardMoneyAct_4442_BXD.show(getActivity(), mGasFeeInfo);
					}
				} else { //表具不正常
					new CZCountDialog(getActivity()).builder()
							.setMsg("对不起！该户号表具已暂停无法充值！")
							.setPositiveButton("我知道了", null)
							.show();
				}
			}
		});
		rlYy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				//查询余额
				getLastestInfo(true);
			}
		});
		rlCasher.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if("PINGAN".equalsIgnoreCase(mGasFeeInfo.supplier.bankpayUseState)){
					if(TextUtils.isEmpty(MyApp.mUser.idcard)||
							TextUtils.isEmpty(MyApp.mUser.idcardName)){
						new CasherDialog(getActivity()).builder()
								.setMsg("参加此活动需补全身份证信息,是否继续补全？")
								.setPositiveButton("继续", new OnClickListener() {
									@Override
									public void onClick(View v) {
										PingAnCasherAct.show(getActivity(), mGasFeeInfo);
									}
								}).setNegativeButton("取消", null).show();
					}else{
						redirectCasherUrl();
					}
				}else{
					new CZCountDialog(getActivity()).builder()
							.setMsg("对不起，您所在地区未开放此活动！")
							.setPositiveButton("我知道了", null)
							.show();
				}
			}
		});
		
		return view;
	}
	/**
	 * 处理类型7页面的控件及事件
	 * @return 首页功能选项对象
	 */
	private View getViewType7() {
		// Type 7 has no balance or cashier button, and its ordinary charge opens a different
		// charge screen from type 6.
		View view = View.inflate(getActivity(), R.layout.gas_pay_type7, null);
		RelativeLayout rlCz1 = (RelativeLayout) view.findViewById(R.id.gas_pay_type7_rl_cz_1); //正常充值
		RelativeLayout rlCz2 = (RelativeLayout) view.findViewById(R.id.gas_pay_type7_rl_cz_2); //手机充值
		RelativeLayout rlCz3 = (RelativeLayout) view.findViewById(R.id.gas_pay_type7_rl_cz_3); //缴纳保险
		RelativeLayout rlCz = (RelativeLayout) view.findViewById(R.id.gas_pay_type7_rl_cz); //充值记录
		if (mGasFeeInfo.supplierId.equalsIgnoreCase("000001")) {
			rlCz3.setVisibility(View.VISIBLE);
			rlCz3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					InsuranceAct.show(getActivity(), mGasFeeInfo);
				}
			});
		} else {
			rlCz3.setVisibility(View.INVISIBLE);
		}
		//充值记录
		rlCz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				//记录当前的户号信息
				Config.GASFEEINFO = mGasFeeInfo;
				RecordAct.show(getActivity(), mGasFeeInfo, "PAYMENT", "充值记录");
			}
		});
		//正常燃气充值
		rlCz1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mGasFeeInfo.meterState == 1) {  //表具正常
					if (mGasFeeInfo.currdayChargeCount != null && mGasFeeInfo.currdayChargeCount >= 3) { //当日已充值三次，不可以再充值
						new CZCountDialog(getActivity()).builder()
								.setMsg("对不起！该户号今天已充值三次，请明天再继续充值！")
								.setPositiveButton("我知道了", null)
								.show();
					} else {
						//记录当前的户号信息
						Config.GASFEEINFO = mGasFeeInfo;
						Config.ICORBACKGROUND = 0;
						GasCongZiAct.show(getActivity(), mGasFeeInfo);
					}
				} else { //表具不正常
					new CZCountDialog(getActivity()).builder()
							.setMsg("对不起！该户号表具已暂停无法充值！")
							.setPositiveButton("我知道了", null)
							.show();
				}
			}
		});
		//手机IC卡充值
		rlCz2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mGasFeeInfo.meterState == 1) {  //表具正常
					Config.GASFEEINFO = mGasFeeInfo; //记录当前的户号信息
					if(mGasFeeInfo.cardType.length() < 2){
						new CZCountDialog(getActivity()).builder()
								.setMsg("对不起！您是普通卡用户,无法使用手机充值！")
								.setPositiveButton("我知道了", null)
								.show();
						return;
					}
					String cardtype = mGasFeeInfo.cardType.substring(0, 2);
					if(cardtype.equals("01")){ //普通卡
						new CZCountDialog(getActivity()).builder()
								.setMsg("对不起！您是普通卡用户,无法使用手机充值！")
								.setPositiveButton("我知道了", null)
								.show();
					}else if(cardtype.equals("02")){ //B,T卡
						Config.ICORBACKGROUND = 1;
						CongZiBTCardAct_BXD.show(getActivity(), mGasFeeInfo);
					}else if(cardtype.equals("03")){ //4442卡
						Config.ICORBACKGROUND = 1;
						// Here prefix 03 opens the gas card screen whatever prepayCount is.
						CongZiNFCCardGasAct_4442_BXD.show(getActivity(), mGasFeeInfo);
					}
				} else { //表具不正常
					new CZCountDialog(getActivity()).builder()
							.setMsg("对不起！该户号表具已暂停无法充值！")
							.setPositiveButton("我知道了", null)
							.show();
				}
			}
		});
		return view;
	}
	/**
	 * 获取平安收银台地址并跳转
	 */
	private void redirectCasherUrl() {
		// Posts supplierId and accountNo and expects a URL-encoded address as the response body.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("supplierId", mGasFeeInfo.supplierId);
		map.put("accountNo", mGasFeeInfo.accountNo);
		OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/app-api/api/pingan/deposit/queryNewUserFlag", map,
				new LoadingCallback<StringResult>(getActivity(), true,	null) {
			@Override
			public void success(StringResult obj) {
				try {
					// The body is URL-decoded as UTF-8 before the web screen opens; every Java
					// platform must support UTF-8, so the checked exception cannot arise here.
					String url = URLDecoder.decode(obj.body, "UTF-8");
					PingAnBankAct.show(getActivity(),url);
				} catch (UnsupportedEncodingException e) {
				}
			}
		});
	}
	//取建行的网址
		private void getCCBUrl(){
			// Posts the signed-in user's phone number and opens the returned body in another
			// activity.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("phone", MyApp.mUser.phone);
			OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/app-api/api/ccbank/url", map,
					new LoadingCallback<StringResult>(getActivity(), true,	null) {
				@Override
				public void success(StringResult obj) {
					CCBMainActivity.show(getActivity(),obj.body);
				}
			});
		}
	/**
	 * 获取交易类型
	 * @param info 交易记录
	 * @return
	 */
	public String getTypeStr(TradeInfo info) {
		// Maps state codes 11–12, 21–22, 31–35, 41–43 and 51–54 to five category labels; any other
		// code, including 13 and 23, gives an empty string.
		String str = "";
		if (info == null) return str;
		// state is a boxed Integer, so null is rejected before the comparisons below unbox it.
		if (info.state == null) return str;
		if (info.state == 11 || info.state == 12) {
			str = "缴费";
		}
		if (info.state == 21 || info.state == 22) {
			str = "充值";
		}
		if (info.state == 31 || info.state == 32 || info.state == 33
				|| info.state == 34 || info.state == 35) {
			str = "IC充值";
		}
		if (info.state == 41 || info.state == 42 || info.state == 43) {
			str = "消费";
		}
		if (info.state == 51 || info.state == 52 || info.state == 53
				|| info.state == 54) {
			str = "圈存";
		}
		return str;
	}
	/**
	 * 获取交易状态
	 * @param info 交易记录
	 * @return
	 */
	public String getStatusStr(TradeInfo info) {
		String str = "";
		if (info == null) return str;
		if (info.state == null) return str;
		// Each known code gets its own text, with 13, 23, 33, 35, 43 and 53 describing failures;
		// unknown codes fall through to the default label.
		switch (info.state) {
		case 11:
			str = "未付款";
			break;
		case 12:
			str = "已付款";
			break;
		case 13:
			str = "付款失败";
			break;
			
		case 21:
			str = "充值中";
			break;
		case 22:
			str = "充值完成";
			break;
		case 23:
			str = "充值失败";
			break;
			
		case 31:
			str = "IC充值中";
			break;
		case 32:
			str = "IC充值完成,未写卡";
			break;
		case 33:
			str = "IC充值失败";
			break;
		case 34:
			str = "IC充值完成,写卡完成";
			break;
		case 35:
			str = "IC充值完成,写卡失败";
			break;
			
		case 41:
			str = "消费完成,未写卡";
			break;
		case 42:
			str = "消费完成,写卡完成";
			break;
		case 43:
			str = "消费完成,写卡失败";
			break;
			
		case 51:
			str = "待圈存";
			break;
		case 52:
			str = "圈存成功";
			break;
		case 53:
			str = "圈存失败";
			break;
		case 54:
			str = "圈存成功,结果上报失败";
			break;
		default:
			str = "未知";
			break;
		}
		return str;
	}
	/**
	 * 添加交易记录
	 */
	private void addPayRecord() {
		// Skips the redraw when the views were unbound before a late network reply arrived.
		if (ll_record_content == null) return;
		ll_record_content.removeAllViews();
		// Removal runs first, so an empty map clears the list on screen.
		if (mMap == null || mMap.isEmpty()) return;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Keys iterate in the map's descending order, newest month first.
		for (String key : mMap.keySet()) {
			View view = inflater.inflate(R.layout.gas_pay_record_title, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.gas_pay_record_tv_title);
			LinearLayout llList = (LinearLayout) view.findViewById(R.id.gas_pay_record_ll_list);
			ArrayList<TradeInfo> list = mMap.get(key);
			// The heading appends only the type of the month's first record; list.get(0) is safe
			// because sortList creates each group with one record.
			tvTitle.setText(key + getTypeStr(list.get(0)));
			for (TradeInfo info : list) {
				View recordView = View.inflate(getActivity(), R.layout.gas_pay_record_list, null);
				TextView tvTime = (TextView) recordView.findViewById(R.id.gas_pay_record_list_tv_time);
				TextView tvDesc = (TextView) recordView.findViewById(R.id.gas_pay_record_list_tv_desc);
				TextView tvMoney = (TextView) recordView.findViewById(R.id.gas_pay_record_list_tv_money);
				TextView tvStatus = (TextView) recordView.findViewById(R.id.gas_pay_record_list_tv_status);
				tvTime.setText(sdf3.format(info.createTime));
				tvDesc.setText(getDesc(info.tradeDesc));
				// The amount is shown with a leading plus sign whatever the record's type.
				tvMoney.setText("+"+BaseUtil.formatDouble(info.tradeAmount));
				tvStatus.setText(getStatusStr(info));
				llList.addView(recordView);
				// A divider follows each record, including the last one in a month.
				llList.addView(getLineView(getActivity()));
			}
			ll_record_content.addView(view);
		}
	}
	/**
	 * 获取消费描述
	 * @param desc 服务器返回的描述
	 * @return
	 */
	private String getDesc(String desc) {
		// Keeps the text before the first "("; for example, "Gas(online)" becomes "Gas". Null or
		// empty input yields "".
		if (!TextUtils.isEmpty(desc)) {
			if (desc.contains("(")) {
				desc = desc.substring(0, desc.indexOf("("));
			}
		} else {
			desc = "";
		}
		return desc;
	}
	@Override
	public void onResume() {
		super.onResume();
		// The loads run on the first resume rather than in onViewCreated; later resumes rely on
		// pull-to-refresh.
		if (isFirst) { 
			isFirst = false;
			// History and details are requested together; each reply updates its own views.
			loadDatas();
			getLastestInfo(false);
		}
	}
	/**
	 * 时间格式转换
	 * @param time
	 * @return
	 */
	public String switchTime(Long time) {
		String timeStr = "";
		// A null time yields the empty key, which sorts last in the descending map.
		if (time != null) {
			final Calendar c = Calendar.getInstance();
	        // Both the Calendar and the formatter use the device's default time zone, so the month
	        // key follows that zone.
	        c.setTimeInMillis(time);
	        timeStr = sdf1.format(c.getTime());
		}
		return timeStr;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulls the bound fields after the view is torn down; updateUI and addPayRecord check for
		// that null.
		ButterKnife.unbind(this);
	}
	/**
	 * The base class's visibility hooks do nothing in this fragment.
	 */
	@Override public void onHide() { }
	@Override public void onShow() { }
	
}
