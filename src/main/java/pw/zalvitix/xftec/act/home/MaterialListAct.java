/*
 * Shows a paged list of vendors, each with its numbered materials and prices, and opens a
 * material's detail on tap. processLogic sets up the title bar and pull-to-refresh, then loadDatas
 * posts the current page number. Results replace or extend mBeans, and updateDatas rebuilds the
 * whole content view from it. Refresh goes back to page 1; load-more moves the page forward before
 * requesting. The top-right search icon opens the search screen.
 */
package pw.zalvitix.xftec.act.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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
 * Description:材料列表
 */
public class MaterialListAct extends BaseAct {

	public static final int TYPE_SERVICE = 1;
	public static final int TYPE_MATERIAL = 2;
	public int mType = TYPE_SERVICE;
	
	/**
	 * Page number for the next request: 1 means a fresh list, and anything higher appends.
	 */
	private int mCurrentPage = 1;
	private ArrayList<MaterialDetail> mBeans = new ArrayList<>();
	
	@Bind(R.id.material_list_refresh) MaterialRefreshLayout mMaterialRefreshLayout;
    @Bind(R.id.material_list_ll_content) LinearLayout ll_content;
	
	public static void show(Activity mContext){
		mContext.startActivity(new Intent(mContext,MaterialListAct.class));
	}
	
	@Override
	protected void loadLayout() {
		setContentView(R.layout.material_list_act);
		ButterKnife.bind(this);
	}
	
	@Override
	protected BaseAct getAct() {
		return this;
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft,mTVTopTitle,mRLTopRightOne);
	}
	
	@Override
	protected void processLogic() {
		setTopTitle("材料列表");
    	setTopRightIv(R.drawable.icon_top_search);
    	
    	mMaterialRefreshLayout.setLoadMore(true);
    	
    	mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(MaterialRefreshLayout mMaterialRefreshLayout) {
				mCurrentPage = 1;
				loadDatas();
			}
			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout mMaterialRefreshLayout) {
				// The counter moves before the request, so the first load-more asks for page 2.
				mCurrentPage++;
				loadDatas();
			}
        });
    	
    	loadDatas();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the top-right slot opens search; other clicks go to BaseAct.onClick.
		if(v.getId()==R.id.top_rl_right_one){//搜索
			MaterialSearchAct.show(this);
		}
	}
	
	public void loadDatas(){
		Map<String,String> map=new HashMap<>();
		map.put("keyword", "");
		// keyword is always sent empty here, and page is sent as text.
		map.put("page", mCurrentPage+"");
		OkHttpHelper.getInstance().post("http://app.api-host.example:8080/app-api/api/public/basic/vendor/list", map, new LoadingCallback<MaterialListResult>(this,false,mMaterialRefreshLayout) {
			@Override
			public void success(MaterialListResult mResult) {
				System.out.println("result=" + mResult);
				// On a null result, body or list, nothing is redrawn and mCurrentPage keeps the
				// value the listener gave it.
				if(mResult!=null&&mResult.body!=null&&mResult.body.list!=null){
					ArrayList<MaterialDetail> listDatas=mResult.body.list;
					if(mCurrentPage==1){//刷新
						mBeans.clear();
						// The returned list replaces mBeans, so later load-more results are
						// appended to it.
						mBeans=listDatas;
						updateDatas();
					}else{//加载更多
						mBeans.addAll(mResult.body.list);
						updateDatas();
					}
				}
			}
        });
	}
	
	private void updateDatas() {
		// Each update clears and re-inflates every row, not only the new page.
		ll_content.removeAllViews();
		if(mBeans!=null&&mBeans.size()>0){
			for(MaterialDetail mDetail:mBeans){
				if(mDetail==null)continue;
				View mView=View.inflate(this, R.layout.material_item_one, null);
				TextView tvtype=(TextView) mView.findViewById(R.id.material_item_one_tv_type);
				LinearLayout ll=(LinearLayout) mView.findViewById(R.id.material_item_one_ll_content);
				tvtype.setText(BaseUtil.getStringValue(mDetail.vendorName, ""));
				if(mDetail.materials!=null&&mDetail.materials.size()>0){
					// Numbering restarts for each vendor: vendors with 3 and 1 materials show 1.,
					// 2., 3. and then 1.
					for(int i=0;i<mDetail.materials.size();i++){
						MaterialInfo mInfo=mDetail.materials.get(i);
						View mView2=View.inflate(this, R.layout.material_item_two, null);
						TextView tvno=(TextView) mView2.findViewById(R.id.material_item_two_tv_no);
						TextView tvname=(TextView) mView2.findViewById(R.id.material_item_two_tv_name);
						TextView tvprice=(TextView) mView2.findViewById(R.id.service_list_item_tv_price);
						tvno.setText((i+1)+".");
						tvname.setText(BaseUtil.getStringValue(mInfo.materialName, ""));
						tvprice.setText("￥"+BaseUtil.getStringValueWithPoint(mInfo.materialCost));
						// The tag carries the MaterialInfo, so the click handler reads the id from
						// the clicked view.
						mView2.setTag(mInfo);
						mView2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MaterialInfo mInfo=(MaterialInfo) v.getTag();
								ServiceDetailAct.show(MaterialListAct.this,null,mInfo.id);
							}
						});
						ll.addView(mView2);
						// A thin line follows each material row, and a broader one follows each
						// vendor block.
						ll.addView(getLineView());
					}
				}
				ll_content.addView(mView);
				ll_content.addView(getLineBroadView());
			}
		}
	}
}
