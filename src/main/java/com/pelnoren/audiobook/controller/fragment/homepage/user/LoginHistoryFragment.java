/*
 * Shows the saved login history as a vertical list and, when a row is tapped inside LoginActivity,
 * logs in again using that row's login type. initView builds an empty adapter and then calls
 * initData to fill it from the history that LoginData stores. A caller can later swap in a new
 * list through updateDate. A stored password is decrypted with AesPassWord only when a username
 * login is started.
 */
package com.pelnoren.audiobook.controller.fragment.homepage.user;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseFragment;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.config.DeviceConfig;
import com.pelnoren.audiobook.app.utils.AESUtil;
import com.pelnoren.audiobook.controller.activity.LoginActivity;
import com.pelnoren.audiobook.controller.adapter.LoginHistoryFragmentAdapter;
import com.pelnoren.audiobook.model.LoginData;
import com.pelnoren.audiobook.model.LoginHistoryFragmentBean;

import java.util.List;

import party.analytics.android.sdk.annotation.TrackTitle;

@TrackTitle(title = "登录-历史登录记录")
public class LoginHistoryFragment extends BaseFragment {

    /**
     * Created in initView; while it is still null, initData and updateDate skip their update.
     */
    private LoginHistoryFragmentAdapter loginHistoryFragmentAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.login_history_fragment;
    }

    @Override
    protected void initView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.login_history_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with no data; rows arrive through setNewInstance in initData or updateDate.
        loginHistoryFragmentAdapter = new LoginHistoryFragmentAdapter(null);
        recyclerView.setAdapter(loginHistoryFragmentAdapter);

        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                //顶部间隔
                outRect.right = 0;
                outRect.left = 0;
                // Only the top is padded, so each row sits 15 pixels below the one above it, and
                // the first row sits 15 pixels below the list's top.
                outRect.top = 15;
                outRect.bottom = 0;
            }
        };
        recyclerView.addItemDecoration(itemDecoration);
        loginHistoryFragmentAdapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            LoginHistoryFragmentBean loginHistoryFragmentBean = ((LoginHistoryFragmentAdapter)baseQuickAdapter).getItem(i);
            FragmentActivity activity = getActivity();
            // The tap does nothing unless the fragment is attached to a LoginActivity, which
            // provides the login calls used below.
            if(activity != null && (activity instanceof LoginActivity)){
                LoginActivity loginActivity = ((LoginActivity) activity);
                // Type 0 skips login with this device's id, type 1 logs in with the stored user id
                // and decrypted password, and type 2 starts Google login; any other type is
                // ignored.
                if(loginHistoryFragmentBean.getLoginType() == 0){
                    loginActivity.loginSkip(DeviceConfig.getId());
                }else if(loginHistoryFragmentBean.getLoginType() == 1){
                    loginActivity.userNameLogin(String.valueOf(loginHistoryFragmentBean.getUserId()),AesPassWord(loginHistoryFragmentBean.getPassword()));
                }else if(loginHistoryFragmentBean.getLoginType() == 2){
                    loginActivity.googleLogin(true);
                }
            }
        });
        initData();
    }

    public void initData() {
        LoginData loginData = new LoginData();
        List<LoginHistoryFragmentBean> loginHistoryFragmentBeans = loginData.getHistoryList();
        // A null or empty history leaves the adapter's current list as it is instead of clearing
        // it; updateDate follows the same rule.
        if (loginHistoryFragmentBeans != null && loginHistoryFragmentBeans.size() > 0) {
            if (loginHistoryFragmentAdapter != null) {
                loginHistoryFragmentAdapter.setNewInstance(loginHistoryFragmentBeans);
            }
        }
    }

    public void updateDate(List<LoginHistoryFragmentBean> date){
        if (date != null && date.size() > 0) {
            if (loginHistoryFragmentAdapter != null) {
                loginHistoryFragmentAdapter.setNewInstance(date);
            }
        }
    }

    /**
     * Base64-decodes and AES-decrypts a stored password with the key from AppConfig, passing the
     * key's first 16 characters as the third argument; the key must be at least 16 characters long
     * or substring throws.
     */
    public String AesPassWord(String password){
        String secretKey = AppConfig.SECRET_KEY();
        String passWord = AESUtil.decryptBase642String(password, secretKey, secretKey.substring(0, 16));
        return passWord;
    }
}
