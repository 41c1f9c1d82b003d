/*
 * Shows the users a device is shared with, leaving out the logged-in account, and lets the user
 * open sharing or withdraw another user's access. `newInstance` stores the `SubscribeUsers`
 * argument, and `onCreateView` reads it back and calls `getData`. `getData` fetches the share list
 * and binds a `ManageUserAdapter` over `listEntityList`. The adapter's cancel callback goes
 * through `showDeleteDialog` to `deleteShare`, which removes the entry from that same list.
 * `doneClick` and the popup share item start `ShareActivity` for a result, and a result code of 2
 * reloads the list.
 */
package com.nortator.jinan.ui.setting.hostmanage;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nortator.jinan.R;
import com.nortator.jinan.bena.Share;
import com.nortator.jinan.bena.ShareBean;
import com.nortator.jinan.bena.SubscribeUsers;
import com.nortator.jinan.http.HttpManage;
import com.nortator.jinan.manage.HostManage;
import com.nortator.jinan.ui.BaseFragment;
import com.nortator.jinan.ui.adapter.ManageUserAdapter;
import com.nortator.jinan.ui.setting.HostManageActivity;
import com.nortator.jinan.utils.SharedPreferencesUtil;
import com.nortator.jinan.utils.XlinkUtils;
import com.nortator.jinan.view.CustomDialog;
import com.nortator.jinan.view.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AdminFragment extends BaseFragment {
    /**
     * Bundle key that links `newInstance`, which writes the argument, to `onCreateView`, which
     * reads it.
     */
    private static String PARAM_DATA = "param_data";
    private TextView item_admin_name;
    private TextView item_admin_state;
    private ImageView item_admin_email;
    private TextView item_current_user_txt;
    private SubscribeUsers subscribeUsers;
    private PopupWindow mPopupWindow;
    private SwipeListView admin_user_listView;
    private ManageUserAdapter userListAdapter;
    private View view;
    Dialog dialog;
    private Dialog deleteDialog;

    /**
     * Handles only the share item of the popup. The popup is dismissed first, then admins open
     * `ShareActivity` with the device id and anyone else gets a prompt, the same branch as
     * `doneClick`.
     */
    View.OnClickListener popupWinClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_lay:
                    mPopupWindow.dismiss();
                    if(subscribeUsers.isAdmin) {
                        Bundle paramBundle = new Bundle();
                        paramBundle.putInt("device_id", subscribeUsers.deviceId);
                        openActivityForResult(ShareActivity.class, paramBundle, ShareActivity.requestCode);
                    }else{
                        showPromptDiglog(getString(R.string.share_error_tips));
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private List<SubscribeUsers> subscribeUsersList = new ArrayList<>();
    private List<SubscribeUsers.ListEntity> listEntityList = new ArrayList<>();
    private List<Share> shareMeList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so recreating the fragment's view reuses it instead of
        // inflating again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_admin, null);
        }
        // A reused view may still be attached to its previous container, and adding a view that
        // already has a parent throws `IllegalStateException`, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        // The argument is read again on every view creation, and `getData` then reloads the list
        // each time.
        this.subscribeUsers = (SubscribeUsers) getArguments().getSerializable(PARAM_DATA);

        getData();

        return view;
    }

    /**
     * Passes the device record through arguments rather than a constructor, so it is stored in the
     * fragment's argument bundle.
     */
    public static AdminFragment newInstance(SubscribeUsers subscribeUsers) {
        AdminFragment fragment = new AdminFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAM_DATA, subscribeUsers);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        admin_user_listView = (SwipeListView) view.findViewById(R.id.admin_user_listView);

        admin_user_listView.setTouchEnabled(true);
        // 传入滑动出隐藏的view的宽，注意是像素
        admin_user_listView.setRightViewWidth((int) XlinkUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80));

        // 重新设置ListView，使其完全显示所有内容
        XlinkUtils.setListViewHeightBasedOnChildren(admin_user_listView);

        // The header row describes the logged-in account, so its name comes from the stored login
        // name and its state and current-user labels are hidden.
        item_admin_name = (TextView) view.findViewById(R.id.item_admin_name);
        item_admin_state = (TextView) view.findViewById(R.id.item_admin_state);
        item_admin_email = (ImageView) view.findViewById(R.id.item_admin_email);
        item_current_user_txt = (TextView) view.findViewById(R.id.item_current_user_txt);
        item_admin_name.setText(SharedPreferencesUtil.queryValue("login_username"));
        item_admin_state.setVisibility(View.GONE);
        item_admin_email.setImageResource(R.mipmap.admin_img);
        item_current_user_txt.setVisibility(View.GONE);


    }

    /**
     * The position is captured when the dialog is built and indexes `listEntityList`, which holds
     * the filtered users the adapter shows. Confirming sends that entry's share id to
     * `deleteShare`, and cancelling only closes the dialog.
     */
    private void showDeleteDialog(final int position) {

        deleteDialog = CustomDialog.createErrorDialog(getAct(), getString(R.string.prompt_title), getString(R.string.authorization_cancel),
                getString(R.string.cancel_text), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                },
                getString(R.string.definite_text),new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteShare(position,listEntityList.get(position).getShareid());
                        deleteDialog.dismiss();
                    }
                });
        deleteDialog.show();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void doneClick(View v) {

                // Same rule as the popup share item: only an admin of the device may open
                // `ShareActivity`.
                if(subscribeUsers.isAdmin) {
                    Bundle paramBundle = new Bundle();
                    paramBundle.putInt("device_id", subscribeUsers.deviceId);
                    openActivityForResult(ShareActivity.class, paramBundle, ShareActivity.requestCode);
                }else{
                    showPromptDiglog(getString(R.string.share_error_tips));
                }

    }

    /**
     * The popup is built once and reused. Before layout `myview.getWidth()` and `getHeight()` are
     * 0, so the visible size comes from the WRAP_CONTENT layout mode set below.
     */
    private void showPopupWindow(View v) {
        if (mPopupWindow == null) {
            View myview = LayoutInflater.from(getAct()).inflate(R.layout.share_popup, null);
            mPopupWindow = new PopupWindow(myview, myview.getWidth(), myview.getHeight());
            myview.findViewById(R.id.share_lay).setOnClickListener(popupWinClick);
            mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置SelectPicPopupWindow弹出窗体可点击 
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            // 点击其他地方消失
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setTouchable(true);
        }

        mPopupWindow.showAsDropDown(v);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 triggers a reload; any other result leaves the list as it is.
        if (resultCode == 2) {
            getData();
        }
    }

    /**
     * Both lists are cleared before the request. If `HostManage` reports no hosts, no request is
     * made and the list stays empty.
     */
    protected void getData() {
        subscribeUsersList.clear();
        listEntityList.clear();

        if (HostManage.getInstance().getHostSize() > 0) {
            HttpManage.getInstance().getSubscribeUsers(subscribeUsers.mid, subscribeUsers.pid, new HttpManage.ResultCallback<ShareBean>() {

                @Override
                public void onSuccess(int statusCode, ShareBean response) {
                    // Only status 200 fills the list. For example, with three returned users where
                    // one email equals the stored login name, two rows are shown.
                    if (statusCode == 200) {
                        for (int i = 0; i < response.getData().getUserList().size(); i++) {
                            if(!response.getData().getUserList().get(i).getEmail().equals(SharedPreferencesUtil.queryValue("login_username"))){
                                listEntityList.add(response.getData().getUserList().get(i));
                            }
                        }
                        // A new adapter is created on each success over the same list instance, so
                        // `deleteShare` can edit the list and just notify. The list height is
                        // recomputed after binding because the view is sized to its children.
                        userListAdapter = new ManageUserAdapter(getAct(), listEntityList);
                        admin_user_listView.setAdapter(userListAdapter);
                        XlinkUtils.setListViewHeightBasedOnChildren(admin_user_listView);

                        userListAdapter.setCancelAuthListener(new ManageUserAdapter.CancelAuthListener() {
                            @Override
                            public void cancel(int position) {
                                showDeleteDialog(position);
                            }
                        });
                    }
                }

                @Override
                public void onError(Header[] headers, HttpManage.Error error) {
                    // The list was emptied above; the adapter holds the same list.
                    if (userListAdapter != null) userListAdapter.notifyDataSetChanged();
                    // The tip shows the error message followed by its code, separated by a space.
                    XlinkUtils.shortTips(error.getMsg() + " " + error.getCode());
                }
            });
        }

    }

    @Override
    public boolean back() {
        // Switches the host activity back to its host list before the base class handles back.
        getAct().openListHostFg();
        return super.back();
    }

    /**
     * Callers rely on the fragment being hosted by `HostManageActivity`; any other activity makes
     * this cast throw `ClassCastException`.
     */
    private HostManageActivity getAct() {
        return (HostManageActivity) getActivity();
    }

    /**
     * The dialog is kept in a field so its own button listener can dismiss it, and each call
     * replaces the previous reference.
     */
    public void showPromptDiglog(String msg) {
        dialog = CustomDialog.createErrorDialog(getAct(), getString(R.string.prompt_title), msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The share id arrives as `inviteCode`. The entry at `position` is removed only in
     * `onSuccess`, so a failed request leaves the list and adapter unchanged and only shows an
     * error tip.
     */
    private void deleteShare(final int position, String inviteCode) {
        HttpManage.getInstance().cancelShare(inviteCode, new HttpManage.ResultCallback<String>() {
            @Override
            public void onSuccess(int code, String response) {
                XlinkUtils.shortTips(getString(R.string.account_delete_share_ok));
                listEntityList.remove(position);
                userListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Header[] headers, HttpManage.Error error) {
                XlinkUtils.shortTips(getString(R.string.account_delete_share_err));
            }
        });
    }
}
