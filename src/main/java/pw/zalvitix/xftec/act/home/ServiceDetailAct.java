/*
 * Shows the title, price, description and images of one service or one material item. show starts
 * the screen with a service id and a material id as string extras. processLogic reads those ids,
 * sets the title, and posts the service id or, failing that, the material id to its detail
 * endpoint. The success callback stores the returned body and calls updateUI, which fills the
 * bound views and rebuilds the image column through addPics. Service data takes precedence over
 * material data whenever both are present.
 */
package pw.zalvitix.xftec.act.home;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.BaseUtil;
import pw.zalvitix.xftec.base.Config;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.MaterialDetailResult;
import pw.zalvitix.xftec.bean.MaterialInfo;
import pw.zalvitix.xftec.bean.MediaInfo;
import pw.zalvitix.xftec.bean.ServiceDetailResult;
import pw.zalvitix.xftec.bean.ServiceInfo;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;

@SuppressWarnings("unused")
public class ServiceDetailAct extends BaseAct {

	/**
	 * These fields are filled by the generated ViewBinder during loadLayout and are null before
	 * ButterKnife.bind runs.
	 */
	@Bind(R.id.detail_tv_title)	 TextView tv_title;
	@Bind(R.id.detail_tv_prise)  TextView tv_prise;
	@Bind(R.id.detail_tv_desc)   TextView tv_desc;
	@Bind(R.id.service_detail_ll_pic_content)   LinearLayout ll_content;
	
	/**
	 * Taken from an optional serialized extra and replaced by the service detail response.
	 * updateUI checks this before mMaterialInfo.
	 */
	private ServiceInfo mServiceInfo;
	private MaterialInfo mMaterialInfo;
	/**
	 * Normalized to the empty string in processLogic, so it is never null afterwards. Empty means
	 * no service id.
	 */
	private String mServiceId = "";
	private String mMaterialId = "";
	
	/**
	 * Either id may be null or empty. The non-empty one decides which detail loads, and if both
	 * are non-empty the service id wins in processLogic.
	 */
	public static void show(Activity act ,String mServiceId , String mMaterialId){
		Intent intent = new Intent(act , ServiceDetailAct.class);
		intent.putExtra("string_one",mServiceId);
		intent.putExtra("string_two",mMaterialId);
		act.startActivity(intent);
	}
	
	@Override
	protected void loadLayout() {
		setContentView(R.layout.service_detail_act);
		ButterKnife.bind(this);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft,mTVTopTitle);
	}

	@Override
	protected BaseAct getAct() {
		return this;
	}
	
	@Override
	protected void processLogic() {
		
		// show puts only the two string extras, so from that entry point both objects stay null
		// until a response arrives.
		mServiceInfo = (ServiceInfo)getIntent().getSerializableExtra("obj_one");
		mMaterialInfo = (MaterialInfo)getIntent().getSerializableExtra("obj_two");
		
		mServiceId = getIntent().getStringExtra("string_one");
		mMaterialId = getIntent().getStringExtra("string_two");
		
		// getStringExtra returns null for an absent extra. Mapping null and empty to empty keeps
		// both fields non-null for the rest of the screen.
		mServiceId = !TextUtils.isEmpty(mServiceId) ? mServiceId : "";
		mMaterialId = !TextUtils.isEmpty(mMaterialId) ? mMaterialId : "";

		// The title is chosen from the service id alone. A non-empty id gives the service-details
		// title, and anything else gives the material-details title.
		setTopTitle(!TextUtils.isEmpty(mServiceId) ? "服务详情" : "材料详情");
		
		// At most one request is sent. With both ids empty, nothing loads and the views keep
		// whatever the layout shows.
		if(!TextUtils.isEmpty(mServiceId)){
			loadServiceDetail();
		}else if(!TextUtils.isEmpty(mMaterialId)){
			loadMaterialDetail();
		}
	}

	/**
	 * Sends the id under the key "id". On success with a non-null body, the body replaces
	 * mServiceInfo and the screen is redrawn. A null result or body leaves the screen unchanged.
	 */
	public void loadServiceDetail(){
		if(TextUtils.isEmpty(mServiceId)){
			return;
		}
		
		Map<String,String> params = new HashMap<>();
		params.put("id", mServiceId);
		OkHttpHelper.getInstance().post("http://app.vendor.example:8080/vendor-api/api/repair/order/service/detail", params , new LoadingCallback<ServiceDetailResult>(this,true,null) {
			@Override
			public void success(ServiceDetailResult result) {
				if(result != null && result.body != null){
					mServiceInfo = result.body;
					updateUI();
				}
			}
		});
		
		
	}
	
	/**
	 * Mirrors loadServiceDetail for materials. Because updateUI checks mServiceInfo first,
	 * material data shows only while mServiceInfo is null.
	 */
	public void loadMaterialDetail(){
		if(TextUtils.isEmpty(mMaterialId)){
			return;
		}
		
		Map<String,String> params = new HashMap<>();
		params.put("id", mMaterialId);
		OkHttpHelper.getInstance().post("http://app.vendor.example:8080/vendor-api/api/repair/order/material/detail", params , new LoadingCallback<MaterialDetailResult>(this,true,null) {
			@Override
			public void success(MaterialDetailResult result) {
				if(result != null && result.body != null){
					mMaterialInfo = result.body;
					updateUI();
				}
			}
		});
	}
	
	/**
	 * Null text fields become empty strings through BaseUtil.getStringValue with "" as the
	 * default. The cost is formatted by getStringValueWithPoint and prefixed with a currency sign.
	 */
	public void updateUI(){
		
		if(mServiceInfo != null){
			tv_title.setText(BaseUtil.getStringValue(mServiceInfo.serviceName,""));
			tv_prise.setText("￥" + BaseUtil.getStringValueWithPoint(mServiceInfo.serviceCost));
			tv_desc.setText(BaseUtil.getStringValue(mServiceInfo.serviceDesc,""));
			addPics(mServiceInfo.medias);
		}else if(mMaterialInfo != null){
			tv_title.setText(BaseUtil.getStringValue(mMaterialInfo.materialName,""));
			tv_prise.setText("￥" + BaseUtil.getStringValueWithPoint(mMaterialInfo.materialCost));
			tv_desc.setText(BaseUtil.getStringValue(mMaterialInfo.materialDesc,""));
			addPics(mMaterialInfo.medias);
		}
		
	}
	
	
	/**
	 * Clears the container first, so repeated calls never stack images, and a null or empty list
	 * leaves it empty. Every image shares one LayoutParams: full width, a height of 120 and a
	 * bottom margin of 10, both passed through dip2px, and a right margin of 9 given directly in
	 * pixels.
	 */
	public void addPics(ArrayList<MediaInfo> pics){
		ll_content.removeAllViews();
		if(pics != null && pics.size() > 0){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(this, 120.0F));
			params.setMargins(0, 0, 9, dip2px(this, 10.0F)); 
	            
			ImageView imageView;
			for(MediaInfo info : pics){
				imageView = new ImageView(this);
				// The view is added before its image arrives. The loader fills it later from the
				// path that Config.getImagePath builds from multimediaOriginal, using the
				// Options160 display options.
				ImageLoader.getInstance().displayImage(Config.getImagePath(info.multimediaOriginal), imageView,Config.Options160);
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);  
				ll_content.addView(imageView);
			}
		}
	}
	
	
}
