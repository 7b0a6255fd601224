package com.callator.smart360.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.exception.BaseException;
import com.callator.smart360.model.service.ServiceProviderCardListPkg;
import com.callator.smart360.model.service.ServiceProviderCardPkg;
import com.callator.smart360.model.service.ServiceQuery;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.callator.smart360.view.adapter.ServiceDetailItemAdapter;
import com.callator.smart360.view.customview.XListView;
import com.briroto.R;

import java.io.InputStream;
import java.util.ArrayList;

public class ServiceDetailActivity extends BaseActivity implements XListView.IXListViewListener{

    private static final String LOGTAG = "[ServiceDetailActivity]";

    private ArrayList<ServiceProviderCardPkg> mServiceDetailItems;
    private int mMainServiceId = -1;
    private LinearLayout mServiceMainLayout;
    private XListView mServiceDetailListView;

    private ServiceDetailItemAdapter mServiceDetailItemAdapter;
    private Bitmap mainBgBitmap;
    private LogMgr mLogMgr = LogMgr.getInstance();

    private String mClickItemCardID;
    private String mClickItemCardName;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_service_detail);
        initTitle("返回","");
        getIntentData();
        setupView();
        addListeners();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mServiceMainLayout.setBackgroundColor(this.getResources().getColor(R.color.white_f7));
        try {
            mainBgBitmap.recycle();
        }
        catch (Exception e) {

        }
    }

    private void getIntentData(){
        mMainServiceId = this.getIntent().getIntExtra("EXTRA_KEY_SERVICE_ID_INT", -1);
    }
    private void initData(){
        showProgressDialogCanCancel(R.string.common_update_data);
        String address = UserEntity.getInstance().getCurrentCity();
        ServiceQuery.getInstance().queryServiceCardList(address, mMainServiceId, new ServiceQuery.ISrvQueryNotifyCallbk() {
            @Override
            public void onEvent(int type, Object param) {
                dismissProgressDialog();
                switch (type){
                    case QUERY_CARD_LIST_RESULT:
                        if (param != null){

                            ServiceProviderCardListPkg cardlistpkg = (ServiceProviderCardListPkg) param;

                            initTitle(
                                    "返回"
                                    ,(TextUtils.isEmpty(cardlistpkg.getServiceProviderName()))
                                            ?"":cardlistpkg.getServiceProviderName());

                            mLogMgr.i(LOGTAG,"==>ServiceDetailActivity::initData()::get data:"+new Gson().toJson(cardlistpkg));
                            mServiceDetailItems = cardlistpkg.getData();
                            mServiceDetailItemAdapter.changeData(mServiceDetailItems);
                            if (!(mServiceDetailItems != null && !mServiceDetailItems.isEmpty()))
                                ToastUtils.show(context,"当前城市未提供服务");
                        }
                        break;
                    case QUERY_CARD_LIST_CACHE_RESULT:
                        {
                            ServiceProviderCardListPkg cardlistpkg = (ServiceProviderCardListPkg) param;
                            initTitle(
                                    "返回"
                                    ,(TextUtils.isEmpty(cardlistpkg.getServiceProviderName()))
                                            ?"":cardlistpkg.getServiceProviderName());

                            mLogMgr.i(LOGTAG,"==>ServiceDetailActivity::initData()::get history data:"+new Gson().toJson(cardlistpkg));
                            mServiceDetailItems = cardlistpkg.getData();
                            mServiceDetailItemAdapter.changeData(mServiceDetailItems);
                        }
                        break;
                    case QUERY_CARD_LIST_EXCEPTION:
                        String msg = ServiceDetailActivity.this.getString(R.string.common_network_exception);
                        Exception e = (Exception) param;
                        if (e instanceof BaseException){
                            msg = "数据获取失败";
                        }
                        ToastUtils.show(getApplicationContext(), msg);
                        break;
                }
            }
        });
    }

    private void setupView(){
        mServiceMainLayout = (LinearLayout) findViewById(R.id.service_detail_main_layout);
        mServiceDetailListView = (XListView) this.findViewById(R.id.service_detail_listview);
        mServiceDetailListView.setSelector(new ColorDrawable(0));
        mServiceDetailListView.setXListViewListener(this);
        mServiceDetailListView.setPullLoadEnable(false);
        mServiceDetailListView.setPullRefreshEnable(false);
        mServiceDetailItemAdapter = new ServiceDetailItemAdapter(this,null);
        mServiceDetailListView.setAdapter(mServiceDetailItemAdapter);
        InputStream is = null;
        try {
            is = this.getResources().openRawResource(R.raw.housekeeping_bg);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 2;
            mainBgBitmap = BitmapFactory.decodeStream(is,null,opts);
            mServiceMainLayout.setBackgroundDrawable(new BitmapDrawable(getResources(),mainBgBitmap));
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void addListeners(){
        mServiceDetailItemAdapter.setCustomItemClickListener(new OnServiceDetailClickListener() {

            @Override
            public void onClick(int position) {

                mClickItemCardID = mServiceDetailItems.get(position).getCardId();
                mClickItemCardName = mServiceDetailItems.get(position).getCardName();

                if (mClickItemCardID == null || mClickItemCardName == null)
                    return;
                handleItemClick();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 4 &&
                resultCode == 4){

            if (mClickItemCardID == null || mClickItemCardName == null)
                return;
            handleItemClick();
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.title_left_btn:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    private void handleItemClick(){
        if (!UserEntity.getInstance().isLogin()){
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            intent.putExtra("KEY_TO_LOGIN_TYPE_INT", 4);
            startActivityForResult(intent, 4);
        }
    }

    public interface OnServiceDetailClickListener{
        void onClick(int position);
    }
}
