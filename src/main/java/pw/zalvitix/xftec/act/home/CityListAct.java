/*
 * Lets the user pick a city from a list fetched from the server and hands it back to the caller as
 * the "city" result extra. processLogic starts the fetch, and its callback fills mCityItemList and
 * sets the first adapter. Each edit of the keyword box cancels any running SearchListTask and
 * starts a new one, whose onPostExecute puts in either an adapter over the matches or one over the
 * full list. The click handler picks filterList or mCityItemList according to inSearchMode, so
 * that flag and the adapter on screen must change together, as onPostExecute does.
 */
package pw.zalvitix.xftec.act.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.adapter.CityAdapter;
import pw.zalvitix.xftec.act.adapter.CityItem;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.CityListResult;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.libs.widget.ContactItemInterface;
import pw.zalvitix.xftec.libs.widget.ContactListViewImpl;
import pw.zalvitix.xftec.libs.widget.pinyin.PinYin;

public class CityListAct extends BaseAct implements TextWatcher
{
    private final static String TAG = "MainActivity2";

    @Bind(R.id.listview)
    ContactListViewImpl listview;
    @Bind(R.id.city_list_et_keyword)
    EditText et_keyword;

    // true while a keyword filter is active
    boolean inSearchMode = false;

    /**
     * Full city list. A successful fetch replaces it with a new list, so code must read the field
     * each time rather than keep an older reference.
     */
    ArrayList<ContactItemInterface> mCityItemList = new ArrayList<>();

    /**
     * The latest task started by afterTextChanged. An unfinished older task is cancelled first, so
     * only the newest keyword's result reaches the screen.
     */
    private SearchListTask curSearchTask = null;
    private Object searchLock = new Object();
    private Context context_ = this;
    private String searchString;

    // 过滤出来的列表项
    List<ContactItemInterface> filterList;

    public static void show(Activity activity)
    {
        // Opens the picker for a result with request code 1000. The caller gets RESULT_OK and the
        // chosen name under the "city" extra.
        activity.startActivityForResult(new Intent(activity, CityListAct.class), 1000);
    }

    @Override
    protected void loadLayout()
    {
        this.setContentView(R.layout.citylist);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews()
    {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic()
    {
        this.setTopTitle("切换城市");

        // Start with empty lists so that a click or a search before the fetch finishes works on no
        // items rather than on null.
        filterList = new ArrayList<>();
        mCityItemList = new ArrayList<>();

        loadDatas();

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                String _city;

                // Positions refer to the adapter that is currently set: the filtered list while
                // searching and the full list otherwise.
                if (inSearchMode)
                    _city = filterList.get(position).getDisplayInfo();
                else
                    _city = mCityItemList.get(position).getDisplayInfo();

                Intent _data = new Intent();
                _data.putExtra("city", _city);
                setResult(Activity.RESULT_OK, _data);
                finishWithOutAnim();
            }
        });
        et_keyword.addTextChangedListener(this);
    }

    private void loadDatas()
    {

        // Posts with no parameters. The callback here handles only success, and a null body leaves
        // the current list and adapter in place.
        OkHttpHelper.getInstance().post("http://app.example:8080/shop-api/api/customer/supplier/city/list", null, new LoadingCallback<CityListResult>(this, true, null)
        {
            @Override
            public void success(CityListResult result)
            {
                if (result.body == null)
                    return;

                // Builds a fresh list instead of appending, each city paired with its pinyin, so a
                // repeated load does not duplicate entries.
                mCityItemList = new ArrayList<ContactItemInterface>();

                for (String s : result.body)
                {
                    // 填充城市列表
                    mCityItemList.add(new CityItem(s, PinYin.getPinYin(s)));
                }

                // 初始化一个adapter
                CityAdapter adapter = new CityAdapter(CityListAct.this, R.layout.city_item, mCityItemList);

                // 打开 FastScroller
                listview.setFastScrollEnabled(true);

                // 设置adapter
                listview.setAdapter(adapter);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void afterTextChanged(Editable arg0)
    {
        // Normalises the keyword by trimming it and making it upper case, so " ab " becomes "AB".
        // An empty result makes the task bring back the full list.
        searchString = et_keyword.getText().toString().trim().toUpperCase(Locale.getDefault());

        // cancel a running search task
        if (curSearchTask != null && curSearchTask.getStatus() != AsyncTask.Status.FINISHED)
        {
            try
            {
                // Cancelling only asks the old task to stop. Its background loop does not check
                // for cancellation, but a cancelled task never publishes its results.
                curSearchTask.cancel(true);
            }
            catch (Exception e)
            {
                Log.i(TAG, "Fail to cancel running search task");
            }

        }

        // start a new search task
        curSearchTask = new SearchListTask();
        curSearchTask.execute(searchString);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    /**
     * Filters mCityItemList in the background and applies the result on the UI thread. It returns
     * no value: all of its output is kept in foundList and searchMode.
     */
    private class SearchListTask extends AsyncTask<String, Void, String>
    {
        private final List<ContactItemInterface> foundList = new ArrayList<>();
        private boolean searchMode;

        @Override
        protected String doInBackground(String... params)
        {
            // 这个过程在后台搜索数据
            String _keyword = params[0];
            // An empty keyword skips matching, so foundList stays empty and onPostExecute shows
            // the full list.
            searchMode = _keyword.length() > 0;

            if (searchMode)
            {
                // get specific items
                for (ContactItemInterface temp : mCityItemList)
                {
                    ContactItemInterface _item = temp;
                    // The cast holds because loadDatas fills the list only with CityItem objects.
                    CityItem _cityItem = (CityItem) _item;
                    // Full names are made upper case to match the upper-case keyword, so the
                    // keyword "SHA" matches a name containing "sha". The nickname is compared as
                    // it is stored.
                    boolean isNameContain = _cityItem.getFullName().toUpperCase(Locale.US).indexOf(_keyword) > -1;
                    boolean isNickNameContain = _cityItem.getNickName().indexOf(_keyword) > -1;

                    if (isNameContain || isNickNameContain)
                        foundList.add(_item);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            synchronized (searchLock)
            {
                // The flag, the list and the adapter are switched together so that a click maps
                // its position to the same list the adapter shows.
                filterList = foundList;
                inSearchMode = searchMode;
                if (inSearchMode)
                {
                    CityAdapter adapter = new CityAdapter(context_, R.layout.city_item, filterList);
                    adapter.setInSearchMode(true);
                    CityListAct.this.listview.setInSearchMode(true);

                    // update UI, disable the seperator
                    CityListAct.this.listview.setAdapter(adapter);
                }
                else
                {
                    // Goes back to the full list, with search mode turned off in both the adapter
                    // and the list view.
                    CityAdapter adapter = new CityAdapter(context_, R.layout.city_item, mCityItemList);
                    adapter.setInSearchMode(false);
                    CityListAct.this.listview.setInSearchMode(false);

                    CityListAct.this.listview.setAdapter(adapter);
                }
            }
        }

    }


    @Override
    protected BaseAct getAct()
    {
        return this;
    }
}
