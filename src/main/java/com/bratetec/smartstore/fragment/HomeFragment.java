/*
 * Runs the home screen, where QR scans start either a payment or a door opening. The pay and
 * open-door buttons take the same path: a camera and storage permission request, then the barcode
 * scanner. onActivityResult then passes the scanned text to handleScanResult, which tries the
 * payment, door and coupon handlers in that order. A door code is kept in pendingParams until
 * requestOpenDoor can send it. That happens straight away when a mobile number is bound, or on a
 * later onResume after the user binds one. The fragment keeps one view for its lifetime and is
 * registered with EventBus from onCreateView until onDestroy.
 */
package com.bratetec.smartstore.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratetec.commons.service.v2.Body;
import com.bratetec.commons.service.v2.Services;
import com.bratetec.commons.service.v2.model.UserInfo;
import com.bratetec.smartstore.R;
import com.bratetec.smartstore.SSApplication;
import com.bratetec.smartstore.activity.BarcodeScannerActivity;
import com.bratetec.smartstore.activity.BundMobileActivity;
import com.bratetec.smartstore.activity.FaceSettingActivity;
import com.bratetec.smartstore.activity.GuideActivity;
import com.bratetec.smartstore.activity.OrderConfirmActivity;
import com.bratetec.smartstore.activity.StorePagesActivity;
import com.bratetec.smartstore.event.BundAllEvent;
import com.bratetec.smartstore.helper.LoadingHud;
import com.bratetec.smartstore.helper.PermissionHelper;
import com.bratetec.smartstore.scheme.CouponUriHandler;
import com.bratetec.smartstore.scheme.DoorUriHandler;
import com.bratetec.smartstore.scheme.PaymentUriHandler;
import com.bratetec.smartstore.scheme.UriHandler;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.youth.banner.listener.OnBannerListener;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment implements OnBannerListener {

    private static final String TAG = HomeFragment.class.getCanonicalName();

    /**
     * Cached on first inflation, so later onCreateView calls return this same view without
     * rebinding listeners or registering with EventBus again.
     */
    private View rootView = null;
    private boolean initialized = false;

    private LinearLayout btnPay;
    private Button btnOpenDoor;
    private TextView tvNickName;
    private ImageView bannerImg;
    /**
     * Door-code parameters waiting to be sent. prepareOpenDoor sets them, and requestOpenDoor
     * reads them and resets them to null. While null, requestOpenDoor does nothing.
     */
    private Map<String, Object> pendingParams;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A fragment recreated from the back stack takes this branch, so the setup below,
        // including EventBus registration, runs once per instance.
        if (this.rootView != null) {
            return rootView;
        }
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        this.rootView = rootView;

        btnPay = rootView.findViewById(R.id.btn_pay);
        btnOpenDoor = rootView.findViewById(R.id.btn_open_door);
        tvNickName = rootView.findViewById(R.id.tv_nickname);
        bannerImg = rootView.findViewById(R.id.bannerImg);

        rootView.findViewById(R.id.btn_find_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StorePagesActivity.Launcher.startStorePages(getContext());
            }
        });

        rootView.findViewById(R.id.btn_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuideActivity.Companion.start(getContext());
            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestScanPermission();
            }
        });

        btnOpenDoor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestScanPermission();
            }
        });

        bannerImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no logged-in user, neither branch matches and the tap does nothing.
                UserInfo userInfo = ((SSApplication) getActivity().getApplication()).getUserInfo();

                // 校验用户是否绑定手机号
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getMobile())) {
                    FaceSettingActivity.Companion.start(getContext());
                } else if (userInfo != null && TextUtils.isEmpty(userInfo.getMobile())) {
                    Toast.makeText(getContext(),  getString(R.string.str_face_need_bund_mobile_first), Toast.LENGTH_SHORT).show();
                    BundMobileActivity.start(getContext(), "face_setting");
                }
            }
        });

        // The nickname shown here is only updated later by a "set_nick_name" BundAllEvent.
        UserInfo userInfo = ((SSApplication) getActivity().getApplication()).getUserInfo();
        if (userInfo != null && userInfo.getNickName() != null) {
            tvNickName.setText(userInfo.getNickName());
        }

        // Registered after the cached-view check so it cannot run twice, because EventBus rejects
        // a second registration of the same subscriber. onDestroy undoes it.
        EventBus.getDefault().register(this);

        return rootView;
    }

    /**
     * Uses request code 2 for camera and storage. If both are granted the scanner opens with this
     * fragment as its result target, so the scan comes back through onActivityResult. If refused,
     * PermissionHelper shows its dialog.
     */
    private void requestScanPermission() {
        PermissionHelper.requestPermissions(
                this,
                2,
                new String[] {
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                }, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        BarcodeScannerActivity.start(HomeFragment.this);
                    }

                    @Override
                    public void onDenied() {
                        PermissionHelper.showPermissionDialog(getContext());
                    }
                });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is set on every view creation; the initialized flag below guards nothing else
        // in this method.
        getActivity().setTitle("示例超市");
        if (initialized) {
            return;
        }
        initialized = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries a door request left pending, for example when the user comes back from the
        // mobile-binding screen that prepareOpenDoor opened.
        requestOpenDoor();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The answer goes to PermissionHelper first, because the callback given in
        // requestScanPermission was registered there.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // ZXing returns null for results that are not from the scanner, and those go to the
        // default handling. A null content means the user left the scanner without reading a code.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if(result != null) {
            if(result.getContents() == null) {
                Log.d(TAG, "Cancelled scan");
                Log.d(TAG, "Cancelled");
            } else {
                Log.d(TAG, "Scanned");
                Log.d(TAG, "Scanned: " + result.getContents());

                handleScanResult(result.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * The first handler that accepts the text wins, and the order is payment, then door, then
     * coupon. For example, "/payment/index/index?order_no=42" opens order confirmation for "42",
     * and "/scenekey/1@abc" becomes a door request with sceneKey "abc".
     */
    private void handleScanResult(String contents) {
        {
            UriHandler handler = new PaymentUriHandler(getContext(), contents);
            if (handler.canHandle()) {
                Map<String, Object> params = handler.getParams();
                String orderNo = (String) params.get("order_no");
                OrderConfirmActivity.Companion.start(getContext(), orderNo);
                return;
            }
        }

        {
            UriHandler handler = new DoorUriHandler(getContext(), contents);
            if (handler.canHandle()) {
                Map<String, Object> params = handler.getParams();
                prepareOpenDoor(params);
                return;
            }
        }

        {
            UriHandler handler = new CouponUriHandler(getContext(), contents);
            if (handler.canHandle()) {
                Map<String, Object> params = handler.getParams();
                // Coupon codes (scene type "4") are recognised but only answered with a toast.
                Toast.makeText(getContext(), "领用代金券功能暂未开启～", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Any text no handler accepts ends here.
        Toast.makeText(getContext(), "扫码主要用于开门或支付！", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void OnBannerClick(int position) {

    }

    private void prepareOpenDoor(Map<String, Object> params) {
        // The params are stored before the mobile check so they survive a trip to the binding
        // screen; onResume then sends them. A null user falls through to requestOpenDoor, which
        // sends nothing and leaves the params pending.
        pendingParams = params;
        UserInfo userInfo = ((SSApplication) getActivity().getApplication()).getUserInfo();
        if (userInfo != null && TextUtils.isEmpty(userInfo.getMobile())) {
            BundMobileActivity.start(getContext(), "open_door");
            return;
        }
        requestOpenDoor();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBundAll(BundAllEvent event) {
        Log.d(TAG, "event: " + event);
        // Assumes getFrom() is non-null, since equals is called on it. A nickname change rereads
        // the user from the application and shows the new name.
        if (event.getFrom().equals("set_nick_name")) {
            UserInfo userInfo = ((SSApplication) getActivity().getApplication()).getUserInfo();
            if (userInfo != null) {
                tvNickName.setText(userInfo.getNickName());
            }
        } else if (event.getFrom().equals("open_door") && event.getStep().equals("mobile") && event.getStepStatus() == -1) {
            Toast.makeText(getContext(), "您取消了绑定手机号，无法开门", Toast.LENGTH_SHORT).show();
            return;
        }
        
    }

    private void requestOpenDoor() {
        // Both early returns keep pendingParams, so the request can be retried from onResume.
        if (pendingParams == null) {
            return;
        }
        UserInfo userInfo = ((SSApplication) getActivity().getApplication()).getUserInfo();
        if (userInfo == null || TextUtils.isEmpty(userInfo.getMobile())) {
            return;
        }

        // This loading HUD is dismissed first in every callback path before any result HUD
        // appears.
        final KProgressHUD hud = LoadingHud.createLoadingHud(getContext());
        
        // The key name matches the one DoorUriHandler.getParams writes; for "/scenekey/1@abc" this
        // is "abc".
        String sceneKey = (String) pendingParams.get("sceneKey");
        Log.d(TAG, "sceneKey:" + sceneKey);

        Integer userId = 0;
        String token = null;
        if (userInfo != null) {
            userId = userInfo.getUserId();
        } else {
            hud.dismiss();
            Toast.makeText(getContext(), "您尚未登录，请先注册登录！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The call is asynchronous. On Android, Retrofit runs these callbacks on the main thread,
        // so they may touch views and HUDs.
        Services
                .api
                .Companion
                .getInstance(getContext())
                .getService()
                .appStoreOpenDoor(userId, token, sceneKey)
                .enqueue(new Callback<Body<Object>>() {
                    @Override
                    public void onResponse(Call<Body<Object>> call, Response<Body<Object>> response) {
                        Log.d(TAG, "onResponse() response: " + response);

                        hud.dismiss();
                        // There are four outcomes. An HTTP error, a missing body, a body code
                        // other than 200 (labelled with the server's message) and code 200
                        // (success icon) each get their own result HUD, which LoadingHud closes
                        // after a delay.
                        if (response.isSuccessful()) {
                            Body<Object> body = response.body();
                            if (body == null) {
                                // Each outcome shows a new HUD; the loading one was dismissed
                                // above.
                                final KProgressHUD resultHud = LoadingHud.createLoadingHud(getContext());
                                resultHud.setLabel("数据异常");

                                ImageView resultIconView = new ImageView(getContext());
                                resultIconView.setBackgroundResource(R.drawable.ic_hud_failure);
                                resultHud.setCustomView(resultIconView);
                                LoadingHud.dismissAfterDelay(resultHud);
                            } else {
                                if (body.getCode() != 200) {
                                    final KProgressHUD resultHud = LoadingHud.createLoadingHud(getContext());
                                    resultHud.setLabel(body.getMsg());

                                    ImageView resultIconView = new ImageView(getContext());
                                    resultIconView.setBackgroundResource(R.drawable.ic_hud_failure);
                                    resultHud.setCustomView(resultIconView);
                                    LoadingHud.dismissAfterDelay(resultHud);
                                } else {
                                    final KProgressHUD resultHud = LoadingHud.createLoadingHud(getContext());
                                    resultHud.setLabel("门已打开");

                                    ImageView resultIconView = new ImageView(getContext());
                                    resultIconView.setBackgroundResource(R.drawable.ic_hud_success);
                                    resultHud.setCustomView(resultIconView);
                                    LoadingHud.dismissAfterDelay(resultHud);
                                }
                            }
                        } else {
                            final KProgressHUD resultHud = LoadingHud.createLoadingHud(getContext());
                            resultHud.setLabel("数据错误");

                            ImageView resultIconView = new ImageView(getContext());
                            resultIconView.setBackgroundResource(R.drawable.ic_hud_failure);
                            resultHud.setCustomView(resultIconView);
                            LoadingHud.dismissAfterDelay(resultHud);
                        }
                    }

                    @Override
                    public void onFailure(Call<Body<Object>> call, Throwable t) {
                        Log.d(TAG, "onFailure() t: " + t);

                        hud.dismiss();
                        final KProgressHUD resultHud = LoadingHud.createLoadingHud(getContext());
                        resultHud.setLabel("请求失败");

                        ImageView resultIconView = new ImageView(getContext());
                        resultIconView.setBackgroundResource(R.drawable.ic_hud_failure);
                        resultHud.setCustomView(resultIconView);
                        LoadingHud.dismissAfterDelay(resultHud);
                    }
                });
        // Cleared right after enqueueing rather than in a callback, so each stored door code is
        // sent at most once, even if onResume fires while the request is in flight.
        pendingParams = null;
    }
}
