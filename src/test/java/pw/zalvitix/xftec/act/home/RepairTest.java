/*
 * Exercises the repair-service screens under Robolectric against the test server held by the base
 * class. The flows covered are finding, searching, viewing, favouriting and sharing workers,
 * booking a repair, browsing service and material prices, and keeping addresses. Each test starts
 * from a logged-in main screen and follows the activities it starts through the shared helpers at
 * the bottom. Most helpers wait on a condition, because lists, toasts and results arrive
 * asynchronously. Pickers opened for a result are driven in place and their result is handed back
 * by the test itself. Booking tests first clear the seeded unpaid order, since that order blocks
 * any booking.
 */
package pw.zalvitix.xftec.act.home;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import pw.zalvitix.xftec.AppTestCase;
import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.MainAct;
import pw.zalvitix.xftec.libs.vedio.RecordVedioAct;
import stubserver.Order;

/** The repair service, price lists and addresses (jobs G1-G10, C9). */
public class RepairTest extends AppTestCase {

	/**
	 * Phone under which server.order finds the bookings these tests make.
	 */
	private static final String PHONE = "13800000001";

	@Test
	public void findWorkersBySortCompanyAndArea() {
		// The position must be set before the list opens, so the distance sort and the distance
		// shown in each row have a location to measure from.
		locateAt(36.06, 103.83); // 兰州
		WorkerListAct list = workerList();
		assertWorkers(list, R.id.worker_list_lv, "赵强", "王建国", "刘洋", "李明", "陈伟");

		// Each sort is picked from its popup and the rows must reorder to the exact expected
		// sequence.
		choose(list, R.id.worker_list_ll_sort, "人气排序");
		assertWorkers(list, R.id.worker_list_lv, "赵强", "王建国", "李明", "刘洋", "陈伟");
		choose(list, R.id.worker_list_ll_sort, "距离排序");
		assertWorkers(list, R.id.worker_list_lv, "陈伟", "王建国", "李明", "赵强", "刘洋");
		// In distance order the first row's info shows the worker number, then the distance with
		// two decimals followed by m, so the pattern tolerates any distance value.
		assertTrue(rows(list, R.id.worker_list_lv, R.id.worker_list_item_tv_info).get(0).matches("工号：LZ1001 \\| \\d+\\.\\d\\dm"));

		// Filtering by company keeps only that company's two workers, and the header then shows
		// the chosen company.
		choose(list, R.id.worker_list_ll_gas, "天水市燃气有限公司");
		assertWorkers(list, R.id.worker_list_lv, "王建国", "李明");
		assertEquals("天水市燃气有限公司", text(list, R.id.worker_list_tv_gas_text));

		// The company filter is reset to all before the area is chosen, so only the area filter
		// narrows the list to one worker.
		choose(list, R.id.worker_list_ll_gas, "全部");
		choose(list, R.id.worker_list_ll_area, "平凉");
		assertWorkers(list, R.id.worker_list_lv, "刘洋");
		assertEquals("平凉", text(list, R.id.worker_list_tv_area_text));
	}

	@Test
	public void searchWorkersByKeyword() {
		WorkerListAct list = workerList();
		click(list, R.id.top_rl_right_one);
		WorkerSearchAct search = next(list, WorkerSearchAct.class);
		// the search sends the location, which arrives after the screen opens
		waitFor(() -> ReflectionHelpers.getField(search, "mLatLng") != null);
		// The keyword is sent only after the location has arrived, and it must narrow the list to
		// the single matching worker.
		search(search, "李");
		assertWorkers(search, R.id.worker_search_lv, "李明");

		// The clear button empties the field and brings back the full list in its default order.
		click(search, R.id.ss_search_rl_xx);
		assertEquals("", text(search, R.id.ss_search_et));
		assertWorkers(search, R.id.worker_search_lv, "赵强", "王建国", "刘洋", "李明", "陈伟");
	}

	@Test
	public void viewAWorkerWithCommentsAndPhotos() {
		WorkerDetailAct detail = workerPage("赵强");
		// The info line packs the worker number and order count with fixed spacing, so any change
		// to the format breaks this equality.
		assertEquals("工号：TS2001     接单：203次", text(detail, R.id.worker_detail_tv_info));
		assertEquals(asList("4分", "5分", "5分"), asList(text(detail, R.id.worker_detail_tv_zy),
				text(detail, R.id.worker_detail_tv_gt), text(detail, R.id.worker_detail_tv_ss)));
		assertEquals("维修工介绍：燃气灶具、燃气表维修，十年经验。", text(detail, R.id.worker_detail_tv_desc));
		assertEquals("顾客评论(2)", text(detail, R.id.worker_detail_tv_comment_count));
		View comments = detail.findViewById(R.id.worker_detail_ll_content);
		// Comment rows are expected newest first, judging by the order asserted here.
		assertEquals(asList("李四", "张三"), texts(comments, R.id.comment_item_tv_phone));
		assertEquals(asList("态度好，动作麻利。", "非常满意，还讲解了安全用气知识。"), texts(comments, R.id.comment_item_tv_desc));

		// Photos are read from the third child of the comments container; tapping the second photo
		// must open the browser at 2 of 2.
		ViewGroup photos = (ViewGroup) ((ViewGroup) comments).getChildAt(2).findViewById(R.id.comment_item_fl_content);
		assertEquals(2, photos.getChildCount());
		photos.getChildAt(1).performClick();
		ImageBroseAct brose = next(detail, ImageBroseAct.class);
		assertEquals("2 / 2", text(brose, R.id.image_brose_tv));
	}

	@Test
	public void favouriteThenUnfavouriteAWorker() {
		WorkerDetailAct detail = workerPage("王建国");
		// The heart icon is compared by the resource it was created from: the first icon means not
		// favourited, the second means favourited.
		assertEquals(R.drawable.icon_love_1, heart(detail));
		click(detail, R.id.worker_detail_rl_soucang);
		waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Reopening reads the state back from the server, so a heart that only changed locally
		// would not pass.
		assertEquals(R.drawable.icon_love_2, heart(reopen(detail)));

		click(detail, R.id.worker_detail_rl_soucang);
		waitFor(() -> "取消收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.icon_love_1, heart(reopen(detail)));
	}

	@Test
	public void shareTheAppFromAWorkerPage() {
		WorkerDetailAct detail = workerPage("王建国");
		click(detail, R.id.worker_detail_rl_share);
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("下载燃气充值APP", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// Only the ending of the shared text is checked: a newline followed by the download
		// address.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttp://www.gas-app.example/"));
	}

	@Test
	public void bookARepairWithAPhoto() throws IOException {
		// Without this the booking screen never opens, as the next test shows.
		settleUnpaidOrders();
		OrdainRepairAct ordain = booking(workerPage("王建国"));
		// When a worker is already chosen, the phone row stays hidden.
		assertEquals(View.GONE, ordain.findViewById(R.id.ordain_repair_ll_phone).getVisibility());
		Calendar at = pickTime(ordain);
		pickAddress(ordain, "兰州", "兰州市城关区庆阳路1号");
		pickGas(ordain, "天水市燃气有限公司");
		type(ordain, R.id.latent_add_et_desc, "燃气灶打不着火");
		byte[] photo = takePhoto(ordain);

		click(ordain, R.id.ordain_repair_btn_ordain);
		// The booking is expected as order 7, the next id after the seeded orders.
		waitFor(() -> server.order(PHONE, 7) != null);
		Order booked = server.order(PHONE, 7);
		// The order must carry the chosen worker's user id and the supplier id of the picked
		// company as the server seeded them.
		assertEquals(Long.valueOf(1), booked.workerUserId);
		assertEquals("287001", booked.supplierId);
		assertEquals("兰州市城关区庆阳路1号", booked.orderCustomerAddress);
		assertEquals("燃气灶打不着火", booked.orderCustomerDesc);
		// Equality to the millisecond holds because pickTime zeroes the seconds and milliseconds.
		assertEquals(at.getTimeInMillis(), booked.serviceTime);
		assertEquals(1, booked.customerMedias.size());
		// The photo is fetched back from the server and must match the bytes taken, byte for byte.
		assertArrayEquals(photo, download(booked.customerMedias.get(0)));
		// A success dialog appears first; only then does the booking screen finish.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && find(dialogView(), "预约成功") != null);
		waitFor(ordain::isFinishing);
	}

	@Test
	public void bookingIsStoppedByAnUnpaidOrderAndRefusedWithoutAddressOrDescription() {
		WorkerDetailAct detail = workerPage("王建国");
		click(detail, R.id.worker_detail_btn_ordain);
		// With an unpaid order the app only shows a toast and starts no activity.
		waitFor(() -> "您还有未付款的订单，请前往结清！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(detail).peekNextStartedActivity());

		settleUnpaidOrders();
		OrdainRepairAct ordain = booking(detail);
		pickTime(ordain);
		click(ordain, R.id.ordain_repair_btn_ordain);
		// The address is checked before the description, so with neither present the address
		// message wins.
		assertEquals("请选择服务地址！", ShadowToast.getTextOfLatestToast());
		pickAddress(ordain, "兰州", "兰州市城关区庆阳路1号");
		pickGas(ordain, "天水市燃气有限公司");
		// A description of only spaces counts as empty.
		type(ordain, R.id.latent_add_et_desc, "  ");
		click(ordain, R.id.ordain_repair_btn_ordain);
		assertEquals("请输入问题内容！", ShadowToast.getTextOfLatestToast());
		// Neither refused attempt may create an order on the server.
		assertNull(server.order(PHONE, 7));
	}

	@Test
	public void seeServicePricesAndMaterialPrices() {
		ServicePriceAct prices = prices();
		// The price screen lists exactly two rows: services, then materials.
		assertRows(prices, R.id.service_price_listview, R.id.service_price_item_tv, "服务", "材料");

		// Row 0 opens the service list and row 1 opens the material list.
		ServiceListAct services = openPrices(prices, 0, ServiceListAct.class);
		assertRows(services, R.id.service_list_listview, R.id.material_item_two_tv_name,
				"燃气灶安装", "燃气热水器安装", "壁挂炉安装", "燃气泄漏检修", "燃气灶维修", "燃气热水器维修");
		assertEquals(asList("￥60.00", "￥120.00", "￥200.00", "￥80.00", "￥50.00", "￥90.00"),
				rows(services, R.id.service_list_listview, R.id.service_list_item_tv_price));

		MaterialListAct materials = openPrices(prices, 1, MaterialListAct.class);
		View groups = materials.findViewById(R.id.material_list_ll_content);
		// Material groups fill in after loading, so the test waits until any brand header exists.
		waitFor(() -> !texts(groups, R.id.material_item_one_tv_type).isEmpty());
		// Brand headers and item names are read across all groups in layout order; prices are read
		// from the same row layout as the service list.
		assertEquals(asList("金卡智能", "华帝", "埃美柯"), texts(groups, R.id.material_item_one_tv_type));
		assertEquals(asList("燃气表电池", "家用燃气报警器", "燃气灶熄火保护针", "燃气专用不锈钢波纹管(1.5米)", "燃气专用球阀",
				"管道燃气自闭阀"), texts(groups, R.id.material_item_two_tv_name));
		assertEquals(asList("￥10.00", "￥168.00", "￥15.00", "￥45.00", "￥35.00", "￥98.00"),
				texts(groups, R.id.service_list_item_tv_price));
	}

	@Test
	public void searchServicesAndMaterials() {
		ServicePriceAct prices = prices();
		ServiceListAct serviceList = openPrices(prices, 0, ServiceListAct.class);
		click(serviceList, R.id.top_rl_right_one);
		ServiceSearchAct services = next(serviceList, ServiceSearchAct.class);
		search(services, "热水器");
		// The keyword must match the two water-heater entries and nothing else.
		assertRows(services, R.id.service_query_listview, R.id.material_item_two_tv_name, "燃气热水器安装", "燃气热水器维修");

		MaterialListAct materialList = openPrices(prices, 1, MaterialListAct.class);
		click(materialList, R.id.top_rl_right_one);
		MaterialSearchAct materials = next(materialList, MaterialSearchAct.class);
		search(materials, "阀");
		View found = materials.findViewById(R.id.service_query_ll_content);
		waitFor(() -> !texts(found, R.id.material_item_two_tv_name).isEmpty());
		// Only one brand group holds matching items, so exactly one header remains.
		assertEquals(asList("埃美柯"), texts(found, R.id.material_item_one_tv_type));
		assertEquals(asList("燃气专用球阀", "管道燃气自闭阀"), texts(found, R.id.material_item_two_tv_name));
	}

	@Test
	public void seeAServiceAndAMaterialInDetail() {
		ServicePriceAct prices = prices();
		ServiceListAct services = openPrices(prices, 0, ServiceListAct.class);
		tapRow(services, R.id.service_list_listview, R.id.material_item_two_tv_name, "燃气灶安装");
		assertDetail(next(services, ServiceDetailAct.class), "服务详情", "燃气灶安装", "￥60.00", "台式或嵌入式燃气灶安装，含气密性检测。");

		MaterialListAct materials = openPrices(prices, 1, MaterialListAct.class);
		View groups = materials.findViewById(R.id.material_list_ll_content);
		// The clickable row is the parent of the name text, so the click goes to that parent.
		waitFor(() -> find(groups, "家用燃气报警器") != null);
		((View) find(groups, "家用燃气报警器").getParent()).performClick();
		// Materials open the same detail screen as services, told apart only by the title.
		assertDetail(next(materials, ServiceDetailAct.class), "材料详情", "家用燃气报警器", "￥168.00", "可燃气体探测报警，联动切断。");
	}

	@Test
	public void addEditAndDeleteMyAddresses() {
		MainAct main = startLoggedIn();
		// In viewer mode the list is titled as common addresses; pickAddress checks the picker
		// title instead.
		AddressListAct.show(main, AddressListAct.OPEN_TYPE_VIEWER, null);
		AddressListAct list = next(main, AddressListAct.class);
		assertEquals("常用地址", text(list, R.id.top_tv_title));
		addAddress(list, "兰州", "兰州市城关区庆阳路1号");
		assertRows(list, R.id.address_list_listview, R.id.address_list_item_tv_address, "兰州市城关区庆阳路1号");

		AddressModifyAct edit = editAddress(list);
		assertEquals("兰州", text(edit, R.id.address_modify_tv_city));
		// Saving with an emptied address is refused with a toast and the screen stays open.
		type(edit, R.id.address_modify_et_address, "");
		click(edit, R.id.top_right_tv);
		assertEquals("请输入详细地址！", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.address_modify_et_address, "兰州市城关区庆阳路2号");
		confirm(edit, R.id.top_right_tv, "保存成功！");
		// The list reloads only when resumed, so returnTo is needed before the updated row shows.
		returnTo(list);
		assertRows(list, R.id.address_list_listview, R.id.address_list_item_tv_address, "兰州市城关区庆阳路2号");

		confirm(editAddress(list), R.id.address_modify_ll_delete, "删除成功！");
		returnTo(list);
		// No expected texts means the list must become empty after the delete.
		assertRows(list, R.id.address_list_listview, R.id.address_list_item_tv_address);
	}

	// ---- shared steps ----

	/** Gives the device a last known position (and the app the permission to read it). */
	private static void locateAt(double lat, double lng) {
		Application app = RuntimeEnvironment.getApplication();
		// The permissions are granted first, otherwise the app may not read the position set
		// below.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		here.setTime(System.currentTimeMillis());
		// The fix is registered for the GPS provider only.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** 售后维修 on the home grid, once the first page of workers shows. */
	private static WorkerListAct workerList() {
		MainAct main = startLoggedIn();
		WorkerListAct.show(main);
		WorkerListAct list = next(main, WorkerListAct.class);
		// Returns only once the adapter holds at least one worker, so callers can read rows right
		// away.
		waitFor(() -> ((ListView) list.findViewById(R.id.worker_list_lv)).getAdapter().getCount() > 0);
		return list;
	}

	/** The page of the worker tapped in the list, once it has loaded. */
	private static WorkerDetailAct workerPage(String name) {
		WorkerListAct list = workerList();
		// tapRow waits until the named worker is listed before tapping.
		tapRow(list, R.id.worker_list_lv, R.id.worker_list_item_tv_name, name);
		WorkerDetailAct detail = next(list, WorkerDetailAct.class);
		// The page counts as loaded once its title shows the tapped name.
		waitFor(() -> name.equals(text(detail, R.id.worker_detail_tv_title)));
		return detail;
	}

	/** The same worker's page opened afresh, as the server now has it. */
	private static WorkerDetailAct reopen(WorkerDetailAct detail) {
		// A new activity built from the same intent fetches the worker again, while the old page's
		// views keep their state.
		WorkerDetailAct again = Robolectric.buildActivity(WorkerDetailAct.class, detail.getIntent()).setup().get();
		waitFor(() -> !text(again, R.id.worker_detail_tv_title).isEmpty());
		return again;
	}

	private static int heart(WorkerDetailAct detail) {
		// Returns the resource id the heart drawable was created from, for comparing against the
		// two heart icons.
		return shadowOf(((ImageView) detail.findViewById(R.id.worker_detail_iv_soucang)).getDrawable()).getCreatedFromResId();
	}

	/** Opens a filter of the worker list and picks an entry (the company and area lists load in the background). */
	private static void choose(WorkerListAct list, int header, String entry) {
		// Each try opens the header's popup; if the entry has not loaded yet, the popup is
		// dismissed so the next try opens a fresh one with the latest list.
		waitFor(() -> {
			click(list, header);
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			View item = find(popup.getContentView(), entry);
			if (item == null) {
				popup.dismiss();
				return false;
			}
			item.performClick();
			return true;
		});
		// Choosing an entry must close the popup.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	/** The seed's unpaid order (4) is paid meanwhile; bookings get the next id, 7. */
	private void settleUnpaidOrders() {
		// Setting the seeded order 4 to not-evaluated removes it from the unpaid ones, so booking
		// is allowed and the new booking gets id 7.
		server.order(PHONE, 4).orderStatus = Order.NOT_EVALUATED;
	}

	/** A stored file as the server hands it out. */
	private byte[] download(String path) throws IOException {
		// Downloads go to the loopback address on the port the server reports.
		try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/api/public/download/" + path).openStream()) {
			return in.readAllBytes();
		}
	}

	/** 预约 on a worker's page, once the booking screen shows that worker. */
	private static OrdainRepairAct booking(WorkerDetailAct detail) {
		// The name is read before the click so the booking screen can be checked against it.
		String name = text(detail, R.id.worker_detail_tv_title);
		click(detail, R.id.worker_detail_btn_ordain);
		OrdainRepairAct ordain = awaitNext(detail, OrdainRepairAct.class);
		// The booking screen shows the worker with the same row layout as the worker list.
		waitFor(() -> name.equals(text(ordain, R.id.worker_list_item_tv_name)));
		assertEquals(View.VISIBLE, ordain.findViewById(R.id.ordain_repair_ll_worker).getVisibility());
		return ordain;
	}

	/** Picks tomorrow 09:30 in the date-time picker; returns it. */
	private static Calendar pickTime(OrdainRepairAct ordain) {
		// Tomorrow is added before the time is set, so a month end rolls over: for example, the
		// 31st plus one day becomes the 1st of the next month at 09:30.
		Calendar at = Calendar.getInstance();
		at.add(Calendar.DAY_OF_MONTH, 1);
		at.set(Calendar.HOUR_OF_DAY, 9);
		at.set(Calendar.MINUTE, 30);
		// Seconds and milliseconds are zeroed because the picker only sets hour and minute, and
		// the booked time is compared to the millisecond.
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		click(ordain, R.id.ordain_repair_rl_fwsj);
		View picker = dialogView();
		DatePicker date = first(picker, DatePicker.class);
		date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
		TimePicker time = first(picker, TimePicker.class);
		time.setCurrentHour(9);
		time.setCurrentMinute(30);
		find(picker, "确定").performClick();
		// The chosen moment must appear in year-month-day hour:minute form in the default locale.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(at.getTime()),
				text(ordain, R.id.ordain_repair_tv_fwsj));
		return at;
	}

	/** 服务地址: in the address picker, adds the address, then picks it. */
	private static void pickAddress(OrdainRepairAct ordain, String city, String address) {
		// The picker is expected to start empty, since it waits for exactly one row after adding.
		pickFrom(ordain, R.id.ordain_repair_rl_address, AddressListAct.class, picker -> {
			assertEquals("选择地址", text(picker, R.id.top_tv_title));
			addAddress(picker, city, address);
			ListView lv = picker.findViewById(R.id.address_list_listview);
			waitFor(() -> lv.getAdapter().getCount() == 1);
			// A row view built by the adapter is used, and tapping its address area selects the
			// address and closes the picker.
			lv.getAdapter().getView(0, null, lv).findViewById(R.id.address_list_ll_address).performClick();
		});
		assertEquals(address, text(ordain, R.id.ordain_repair_tv_address));
	}

	/** 燃气公司: picked from the suppliers' list. */
	private static void pickGas(OrdainRepairAct ordain, String company) {
		pickFrom(ordain, R.id.ordain_repair_rl_gas, GasCompanyListAct.class, companies -> tapRow(companies,
				R.id.gas_company_list_listview, R.id.gas_company_list_item_tv_name, company));
		assertEquals(company, text(ordain, R.id.ordain_repair_tv_gas));
	}

	/** 拍照: the camera screen opens in photo mode and hands back the picture it took; returns its bytes. */
	private static byte[] takePhoto(OrdainRepairAct ordain) throws IOException {
		ViewGroup photos = ordain.findViewById(R.id.ordain_repair_ll_content);
		// The last child of the photo container is the add tile; after one photo the container
		// holds two children.
		photos.getChildAt(photos.getChildCount() - 1).performClick();
		find(dialogView(), "拍照").performClick();
		Intent started = shadowOf(ordain).peekNextStartedActivityForResult().intent;
		// The camera request must ask for mode 1.
		assertEquals(1, started.getIntExtra("type", 0));
		// Taking the started camera activity here keeps it from being picked up by a later next
		// call.
		next(ordain, RecordVedioAct.class);

		File shot = new File(ordain.getCacheDir(), "shot.png");
		// The launcher icon provides real image bytes; the app receives the path of a copy in its
		// cache directory.
		byte[] png = Files.readAllBytes(new File("src/main/res/drawable/ic_launcher.png").toPath());
		Files.write(shot.toPath(), png);
		shadowOf(ordain).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("path", shot.getPath()));
		assertEquals(2, photos.getChildCount());
		return png;
	}

	/** 添加新地址 on the address list: the city from the city list, then the detailed address, saved. */
	private static void addAddress(AddressListAct list, String city, String address) {
		// Adding means: open the edit screen in add mode, pick the city through the city list,
		// type the address, then save and confirm.
		click(list, R.id.address_list_ll_add);
		AddressModifyAct add = next(list, AddressModifyAct.class);
		assertEquals("添加新地址", text(add, R.id.top_tv_title));
		pickFrom(add, R.id.address_modify_rl_select_city, CityListAct.class, cities -> tapRow(cities, R.id.listview, R.id.cityName, city));
		assertEquals(city, text(add, R.id.address_modify_tv_city));
		type(add, R.id.address_modify_et_address, address);
		confirm(add, R.id.top_right_tv, "保存成功！");
		// The list is resumed so it reloads and shows the new address.
		returnTo(list);
	}

	/** The edit screen of the list's first address. */
	private static AddressModifyAct editAddress(AddressListAct list) {
		ListView lv = list.findViewById(R.id.address_list_listview);
		// The edit icon of a freshly built first row is tapped, so the list must hold at least one
		// address.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.address_list_item_iv_edit).performClick();
		AddressModifyAct edit = next(list, AddressModifyAct.class);
		assertEquals("修改地址", text(edit, R.id.top_tv_title));
		return edit;
	}

	/** Taps the view, answers 是 in the confirmation, and waits for the screen to close with the toast. */
	private static void confirm(Activity act, int id, String toast) {
		// After the confirmation the screen must finish, and the latest toast must then be the
		// given text.
		click(act, id);
		find(dialogView(), "是").performClick();
		waitFor(act::isFinishing);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static ServicePriceAct prices() {
		MainAct main = startLoggedIn();
		ServicePriceAct.show(main);
		return next(main, ServicePriceAct.class);
	}

	/** Taps row 服务 (0) or 材料 (1) of 服务价格. */
	private static <T extends Activity> T openPrices(ServicePriceAct prices, int row, Class<T> type) {
		ListView lv = prices.findViewById(R.id.service_price_listview);
		// The row index also serves as the item id.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		return next(prices, type);
	}

	private static void assertDetail(ServiceDetailAct detail, String title, String name, String price, String desc) {
		assertEquals(title, text(detail, R.id.top_tv_title));
		// The name arrives after loading, so the test waits on it before checking price,
		// description and the single picture.
		waitFor(() -> name.equals(text(detail, R.id.detail_tv_title)));
		assertEquals(price, text(detail, R.id.detail_tv_prise));
		assertEquals(desc, text(detail, R.id.detail_tv_desc));
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.service_detail_ll_pic_content)).getChildCount());
	}

	/** Types a keyword and presses the keyboard's search key. */
	private static void search(Activity act, String keyword) {
		// Typing alone does not search; the editor action triggers it.
		type(act, R.id.ss_search_et, keyword);
		((TextView) act.findViewById(R.id.ss_search_et)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/**
	 * Taps the view that opens a picker for a result, lets pick choose in it, and hands its result back, as
	 * Android does when the picker closes.
	 */
	private static <T extends Activity> void pickFrom(Activity from, int id, Class<T> type, Consumer<T> pick) {
		// The start intent is peeked before next runs, so that the same request can be answered
		// once the picker closes.
		click(from, id);
		Intent started = shadowOf(from).peekNextStartedActivityForResult().intent;
		T picker = next(from, type);
		pick.accept(picker);
		waitFor(picker::isFinishing);
		// The picker's own result code and data are delivered to the caller, as if the picker had
		// returned.
		shadowOf(from).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Comes back to a screen after the one it started has closed (pause, then resume). */
	private static void returnTo(Activity act) {
		// Pause then resume runs the caller's resume handling, where lists reload.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(act);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(act);
	}

	/** Taps the row of the list whose view textId shows text, once it is listed. */
	private static void tapRow(Activity act, int listId, int textId, String text) {
		ListView lv = act.findViewById(listId);
		// Waits until the text is listed; with duplicates, the first matching row is tapped.
		waitFor(() -> rows(act, listId, textId).contains(text));
		int row = rows(act, listId, textId).indexOf(text);
		// The item id comes from the adapter, so listeners that read it get the real id.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, lv.getItemIdAtPosition(row));
	}

	private static void assertWorkers(Activity act, int listId, String... names) {
		assertRows(act, listId, R.id.worker_list_item_tv_name, names);
	}

	/** Waits until the list shows these texts in its views textId, in this order. */
	private static void assertRows(Activity act, int listId, int textId, String... expected) {
		// waitFor is retried until the rows match; if it times out, the rows are compared once
		// more so the failure shows both lists.
		try {
			waitFor(() -> asList(expected).equals(rows(act, listId, textId)));
		} catch (AssertionError e) {
			assertEquals(asList(expected), rows(act, listId, textId));
		}
	}

	/** What each row of the list shows in its view textId. */
	private static List<String> rows(Activity act, int listId, int textId) {
		// A list with no adapter yet yields an empty list.
		ListView lv = act.findViewById(listId);
		List<String> out = new ArrayList<>();
		if (lv.getAdapter() != null) {
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				// Each row is built fresh through getView with no recycled view, so rows outside
				// the screen are read as well.
				out.add(text(lv.getAdapter().getView(i, null, lv), textId));
			}
		}
		return out;
	}

	/** The texts of all views with this id under root, in layout order. */
	private static List<String> texts(View root, int id) {
		// Walks the tree depth first, root first, so the texts come in layout order.
		List<String> out = new ArrayList<>();
		if (root.getId() == id && root instanceof TextView) {
			out.add(((TextView) root).getText().toString());
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return out;
	}

	/** The TextView under root that shows exactly text, or null. */
	private static TextView find(View root, String text) {
		// Returns the first exact match in depth-first order; a partial match does not count.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View dialogView() {
		// Fails with a message when no dialog has been shown.
		assertNotNull("no dialog", ShadowDialog.getLatestDialog());
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

}
