/*
 * Runs the profile screen, showing the user's avatar, masked mobile number, identity and face
 * status, coupon count, points and balance, with links to the matching screens. onResume first
 * shows the UserInfo cached in the application, then loadUserInfo fetches fresh data, saves it to
 * the application and binds it again. A "refresh_userinfo" TagEvent triggers the same fetch. The
 * identity and face entries need a bound mobile number; without one they open the binding screen
 * with a source tag. The view is inflated once and reused, and EventBus registration happens only
 * on the first onViewCreated and lasts until onDestroy.
 */
package com.bratetec.smartstore.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bratetec.commons.service.v2.Body;
import com.bratetec.commons.service.v2.Services;
import com.bratetec.commons.service.v2.model.UserInfo;
import com.bratetec.smartstore.R;
import com.bratetec.smartstore.SSApplication;
import com.bratetec.smartstore.activity.BundMobileActivity;
import com.bratetec.smartstore.activity.CouponListActivity;
import com.bratetec.smartstore.activity.FaceSettingActivity;
import com.bratetec.smartstore.activity.IdentityActivity;
import com.bratetec.smartstore.activity.IntegralLogsActivity;
import com.bratetec.smartstore.activity.WalletActivity;
import com.bratetec.smartstore.event.TagEvent;
import com.bratetec.smartstore.helper.PhoneUtils;
import com.bratetec.smartstore.uicomponent.MessageDialog;
import com.bratetec.smartstore.extension.VerifyUserKt;
import com.bratetec.smartstore.widget.MeSettingsItemView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MineFragment extends Fragment {

    private static String TAG = MineFragment.class.getCanonicalName();

    /**
     * Inflated once and reused. bindUserInfo looks up its child views from this field, so it must
     * be set before onResume runs.
     */
    private View rootView = null;
    /**
     * Makes sure EventBus registration and the default avatar load in onViewCreated happen only
     * once, because registering the same subscriber twice makes EventBus throw.
     */
    private boolean initialized = false;

    private ImageView avatarView;
    /**
     * Kept in a field so the dialog's own submit listener can dismiss it. Each tap builds a new
     * dialog.
     */
    private MessageDialog telDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (this.rootView != null) {
            return rootView;
        }
        View rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        this.rootView = rootView;

        rootView.findViewById(R.id.btn_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponListActivity.Companion.start(getContext());
            }
        });

        rootView.findViewById(R.id.btn_integral_logs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntegralLogsActivity.Companion.startActivity(getContext());
            }
        });

        rootView.findViewById(R.id.btn_wallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WalletActivity.Companion.start(getContext());
            }
        });

        rootView.findViewById(R.id.btn_identity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null user matches neither branch, so the tap does nothing. Without a mobile,
                // the binding screen opens with the source "identity_bund".
                UserInfo userInfo = ((SSApplication) getActivity().getApplication()).getUserInfo();
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getMobile())) {
                    IdentityActivity.Companion.start(getContext());
                } else if (userInfo != null && TextUtils.isEmpty(userInfo.getMobile())) {
                    showToast(getString(R.string.str_need_bund_mobile_first));
                    BundMobileActivity.start(getContext(), "identity_bund");
                }
            }
        });

        rootView.findViewById(R.id.btn_face).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo userInfo = ((SSApplication) getActivity().getApplication()).getUserInfo();

                // 移脸需要在绑定手机的情况下才能被调用
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getMobile())) {
                    FaceSettingActivity.Companion.start(getContext());
                } else if (userInfo != null && TextUtils.isEmpty(userInfo.getMobile())) {
                    showToast(getString(R.string.str_face_need_bund_mobile_first));
                    BundMobileActivity.start(getContext(), "face_setting");
                }
            }
        });

        rootView.findViewById(R.id.btn_tel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting dials the number from the tel string resource and then closes the
                // dialog; cancelling only closes it.
                telDialog = new MessageDialog.Builder(getContext())
                        .setTitle("提示")
                        .setMessage("客服电话：" + getString(R.string.tel))
                        .setCancelText("取消")
                        .setSubmitText("拨打")
                        .setSubmitListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PhoneUtils.dialPhone(getContext(), getString(R.string.tel));
                                telDialog.dismiss();
                            }
                        }).build();

                telDialog.show();
            }
        });

        avatarView = rootView.findViewById(R.id.avatar);
        return this.rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (initialized) {
            return;
        }
        initialized = true;

        EventBus.getDefault().register(this);

        // The default logo is loaded once as a circle. bindUserInfo later replaces it with the
        // user's avatar and uses the same logo as placeholder.
        Glide
                .with(this)
                .load(R.drawable.ic_store_logo_default)
                .apply(RequestOptions.circleCropTransform())
                .into(avatarView);
    }


    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
        // Cached data is shown first so the screen is filled at once; loadUserInfo then replaces
        // it if the server answers.
        bindUserInfo(((SSApplication) (getActivity().getApplication())).getUserInfo());
        loadUserInfo();
    }

    private void loadUserInfo() {
        UserInfo userInfo = ((SSApplication) (getActivity().getApplication())).getUserInfo();
        // Nothing is requested with no user or with a user id of null or 0.
        if (userInfo == null) {
            return;
        }
        Integer userId = userInfo.getUserId();
        if (userId == null || userId == 0) {
            return;
        }
        Services
                .api
                .Companion
                .getInstance(getContext())
                .getService()
                .appUserUserInfo(userId, null, null)
                .enqueue(new Callback<Body<UserInfo>>() {
                    @Override
                    public void onResponse(Call<Body<UserInfo>> call, Response<Body<UserInfo>> response) {
                        // A fragment that has left its activity has no screen for the answer.
                        if (getActivity() == null) {
                            return;
                        }
                        // Only an HTTP success with body code 200 and non-null data is applied;
                        // every other answer and onFailure leave the screen as it is.
                        if (response.isSuccessful()) {
                            Body<UserInfo> body = response.body();
                            if (body != null && body.getCode() == 200) {
                                UserInfo userInfo = body.getData();
                                if (userInfo != null) {
                                    ((SSApplication) (getActivity().getApplication())).saveUserInfo(userInfo);
                                    // The user is read back from the application after saving, so
                                    // the screen shows whatever the application stores.
                                    bindUserInfo(((SSApplication) (getActivity().getApplication())).getUserInfo());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Body<UserInfo>> call, Throwable t) {
                    }
                });
    }


    private void bindUserInfo(UserInfo userInfo) {
        // Views are looked up before the null check, but a null user leaves all of them as they
        // are.
        MeSettingsItemView btnIdentity = rootView.findViewById(R.id.btn_identity);
        MeSettingsItemView btnFace = rootView.findViewById(R.id.btn_face);
        TextView name = rootView.findViewById(R.id.name);
        TextView mobile = rootView.findViewById(R.id.mobile);

        if (userInfo == null) {
            return;
        }

        RequestOptions options = new RequestOptions().circleCrop().placeholder(R.drawable.ic_store_logo_default);
        Glide.with(this).load(userInfo.getAvatarUrl()).apply(options).into(avatarView);

        name.setText(userInfo.getNickName());

        String mobileStr = userInfo.getMobile();
        if (!TextUtils.isEmpty(mobileStr)) {
            StringBuilder stringBuilder = new StringBuilder(mobileStr);
            // Replaces the four characters before the last four with "****". For example
            // "12345678901" (length 11) has indexes 3 to 6 replaced, giving "123****8901".
            stringBuilder.replace(mobileStr.length() - 4 - 4, mobileStr.length() - 4, "****");
            mobile.setText(stringBuilder.toString());
        } else {
            mobile.setText("未绑定手机号");
        }

        boolean isIdentityVerified = VerifyUserKt.isIdentityVerified(userInfo);
        btnIdentity.setStatusString(isIdentityVerified ? "已认证" : "未认证");
        btnIdentity.setShowStatusDot(!isIdentityVerified);

        // Only a value of exactly 1 counts as a set face; null or any other value shows "not set"
        // with the status dot.
        boolean isSetFace = Integer.valueOf(1).equals(userInfo.getHasFace());
        btnFace.setStatusString(isSetFace ? "已设置" : "未设置");
        btnFace.setShowStatusDot(!isSetFace);

        TextView couponCount = rootView.findViewById(R.id.coupon_count);
        TextView integral = rootView.findViewById(R.id.integral);
        TextView money = rootView.findViewById(R.id.money);

        couponCount.setText(String.valueOf(userInfo.getCouponCount()));
        integral.setText(String.valueOf(userInfo.getIntegral()));
        money.setText(userInfo.getMoney());
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEventRefresh(TagEvent event) {
        // Only the "refresh_userinfo" tag triggers a fetch; other TagEvents are ignored.
        if (event.getTag().equals("refresh_userinfo")) {
            loadUserInfo();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
