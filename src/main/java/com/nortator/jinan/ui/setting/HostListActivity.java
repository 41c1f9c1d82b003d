/*
 * Hosts three fragments, the host list, host details and unbind screen, in one container, creating
 * each on first use and reusing it afterwards. Each open method sets the title, passes its
 * argument to the fragment and swaps it in. Both the title-bar back button and the hardware back
 * key are handed to the back() of the fragment held in currentViewFr, which decides where to go.
 */
package com.nortator.jinan.ui.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.nortator.jinan.R;
import com.nortator.jinan.bena.Host;
import com.nortator.jinan.ui.BaseFragment;
import com.nortator.jinan.ui.BaseFragmentActivity;
import com.nortator.jinan.view.MyTitleBar;

/**
 * 主机列表Fg处理总类
 */
public class HostListActivity extends BaseFragmentActivity {
    private MyTitleBar myTitleBar;
    private HostListFragment hostListFragment;
    private HostInfoFragment hostInfoFragment;
    private UnbindHostFragment unbindHostFragment;
    public static final String PARAMDATA = "PARAM_DATA";
    public static final String CHANGE_HOST = "CHANGE_HOST";
    public static final String UNBIND_HOST = "UNBIND_HOST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xlink_activity_main);
        myTitleBar = (MyTitleBar) findViewById(R.id.title_bar);
        myTitleBar.addBackButton(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((BaseFragment) currentViewFr).back();

            }
        });

        // Only the CHANGE_HOST value opens the list in change mode; any other value, null
        // included, opens it normally.
        String params = getIntent().getExtras().getString(PARAMDATA);

        if (CHANGE_HOST.equals(params)) {
            openHostListFg(true);
        } else {
            openHostListFg(false);
        }
    }

    public BaseFragment openHostListFg(boolean isChangeHost) {
        if (hostListFragment == null) {
            hostListFragment = new HostListFragment();
        }
        myTitleBar.setTitle(R.string.host_list);
        hostListFragment.setIsChangeHost(isChangeHost);
        // The class name serves as the tag, so each fragment type has a single tag.
        replaceViewFragment2(hostListFragment, hostListFragment.getClass().getName());
        return hostListFragment;
    }

    public BaseFragment openHostInfoFg(Host host) {
        if (hostInfoFragment == null) {
            hostInfoFragment = new HostInfoFragment();
        }
        myTitleBar.setTitle(R.string.host_info);
        hostInfoFragment.setHost(host);
        replaceViewFragment2(hostInfoFragment, hostInfoFragment.getClass().getName());
        return hostInfoFragment;
    }

    public BaseFragment openUnbindHostFg(Host host) {
        if (unbindHostFragment == null) {
            unbindHostFragment = new UnbindHostFragment();
        }
        // The unbind screen uses the same title as the host-info screen.
        myTitleBar.setTitle(R.string.host_info);
        unbindHostFragment.setHost(host);
        replaceViewFragment2(unbindHostFragment, unbindHostFragment.getClass().getName());
        return unbindHostFragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key-down goes to the current fragment and the method returns false; other keys
        // and events get the default handling.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            ((BaseFragment) currentViewFr).back();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

}
