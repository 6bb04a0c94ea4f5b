/*
 * Searches a paged list of vendors and their materials and renders them as nested rows. The
 * keyboard's search key or Enter stores the trimmed text and resets to page 1, pull-to-refresh
 * also resets to page 1, and load-more advances the page; all three then call loadDatas. loadDatas
 * posts keyword and page and, on success, replaces or extends mBeans before updateDatas rebuilds
 * the whole content view, with mKeyword and mCurrentPage read at request time.
 */
package pw.zalvitix.xftec.act.home;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.BaseUtil;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.MaterialDetail;
import pw.zalvitix.xftec.bean.MaterialInfo;
import pw.zalvitix.xftec.bean.MaterialListResult;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshLayout;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshListener;

/**
 * 搜索产品
 */
public class MaterialSearchAct extends BaseAct {
	
	@Bind(R.id.service_query_refresh)
	MaterialRefreshLayout mMaterialRefreshLayout;
	
	@Bind(R.id.service_query_ll_content)
	LinearLayout ll_content;
	
	@Bind(R.id.ss_search_et)
	EditText et_search;
	
	
	/**
	 * Pages are 1-based; page 1 means the response replaces the shown list, and any higher page
	 * appends to it.
	 */
	private int mCurrentPage = 1;
    /**
     * Starts empty, so a refresh before any search sends an empty keyword; only the editor action
     * changes it, so refresh and load-more reuse the last searched text.
     */
    private String mKeyword = "";
    
    private ArrayList<MaterialDetail> mBeans = new ArrayList<MaterialDetail>();
	
	
	public static void show(Activity act) {
		Intent intent = new Intent(act, MaterialSearchAct.class);
		act.startActivity(intent);
	}

	
	@Override
	protected void loadLayout() {
		setContentView(R.layout.material_query_act);
		ButterKnife.bind(this);
	}
	
	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft, mTVTopTitle);
	}
	
	@Override
	protected void processLogic() {
		setTopTitle("搜索");
		
		// Enables the pull-up load-more gesture that triggers onRefreshLoadMore.
		mMaterialRefreshLayout.setLoadMore(true);
		mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				mCurrentPage = 1;
                loadDatas();
			}

			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage++;
                loadDatas();
			}
			
		});
		
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_ACTION_SEARCH covers the soft keyboard's search key; the null check is
				// needed because the event is null for IME actions, while a hardware Enter arrives
				// as a key event.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					hideSoftInput(et_search);
					mCurrentPage = 1;
					mKeyword = et_search.getText().toString().trim();
					loadDatas();

					// Returning true consumes the action so the editor does not also apply its
					// default handling.
					return true;
				}
				return false;
			}
		});
		
	}
	
	
	
	public void loadDatas() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("keyword", mKeyword);
		params.put("page", "" + mCurrentPage);
		OkHttpHelper.getInstance().post("http://app.service.example:8080/app-api/api/public/basic/vendor/list",
				params, new LoadingCallback<MaterialListResult>(MaterialSearchAct.this, false, mMaterialRefreshLayout) {
					@Override
					public void success(MaterialListResult result) {
						System.out.println("result="+result);
						// A null result, body or list leaves mBeans and the screen untouched.
						if (result != null && result.body != null && result.body.list != null) {
							
							ArrayList<MaterialDetail> list = result.body.list;
							// Example: page 1 with 10 vendors shows those 10; a following
							// load-more on page 2 returning 5 appends them, and updateDatas
							// redraws all 15.
							if (mCurrentPage == 1) {
								mBeans.clear();
                                mBeans = list;
                                updateDatas();
							} else {
								mBeans.addAll(result.body.list);
								updateDatas();
							}
						}

					}
				});

	}
	
	/**
	 * Rebuilds the content from scratch on every call: one header view per vendor with its
	 * materials numbered from 1, followed by a broad divider. Null entries and vendors with no
	 * materials are skipped entirely, so they add no header.
	 */
	private void updateDatas() {
		ll_content.removeAllViews();
		if (mBeans != null && mBeans.size() > 0) {
			for (MaterialDetail bean : mBeans) {
				if (bean == null) continue;
				View view = View.inflate(this, R.layout.material_item_one, null);
				TextView tvType = (TextView) view.findViewById(R.id.material_item_one_tv_type);
				LinearLayout llContent = (LinearLayout) view.findViewById(R.id.material_item_one_ll_content);
				
				tvType.setText(BaseUtil.getStringValue(bean.vendorName, ""));
				if(bean.materials != null && bean.materials.size() > 0) {
					for(int i = 0; i < bean.materials.size(); i ++) {
						MaterialInfo mInfo = bean.materials.get(i);
						View viewItem = View.inflate(this, R.layout.material_item_two, null);
						TextView tvNo = (TextView) viewItem.findViewById(R.id.material_item_two_tv_no);
						TextView tvName = (TextView) viewItem.findViewById(R.id.material_item_two_tv_name);
						TextView tvPrice = (TextView) viewItem.findViewById(R.id.service_list_item_tv_price);
						
						tvNo.setText((i + 1) + ".");
						tvName.setText(BaseUtil.getStringValue(mInfo.materialName, ""));
						tvPrice.setText("￥" + BaseUtil.getStringValueWithPoint(mInfo.materialCost));
						
						// The row's tag holds its MaterialInfo so the click handler can read the
						// id from the clicked view.
						viewItem.setTag(mInfo);
						viewItem.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								MaterialInfo info = (MaterialInfo)v.getTag();
								ServiceDetailAct.show(MaterialSearchAct.this, null, info.id);
							}
						});
						
						llContent.addView(viewItem);
						llContent.addView(getLineView());
					}
					
					ll_content.addView(view);
					ll_content.addView(getLineBroadView());
				}
			}
			
		}
	}
	
	
	@Override
	protected BaseAct getAct() {
		return MaterialSearchAct.this;
	}

}
