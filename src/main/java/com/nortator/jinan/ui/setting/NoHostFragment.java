/*
 * Shows the screen used when no device is bound: its button opens the code scanner for a result,
 * and a successful scan opens the add-device screen with the scanned text.
 */
package com.nortator.jinan.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nortator.jinan.R;
import com.nortator.jinan.ui.BaseFragment;

/**
 * 未绑定热点
 */
public class NoHostFragment extends BaseFragment {
    private Button btAddHost;
    /**
     * Request code matched in onActivityResult to recognise the scanner's reply.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.addhost_notfound_fragment, container, false);
        return view;
    }

    @Override
    protected void initView(View view) {
        btAddHost = (Button) view.findViewById(R.id.bt_add_host);
        btAddHost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCaptureActivity();
            }
        });
    }

    @Override
    protected void initData() {

    }

    private void openCaptureActivity() {
        Intent openCameraIntent = new Intent();
        openCameraIntent.setClass(getActivity(), CaptureActivity.class);
        // If a scanner screen is already in the task, the screens above it are closed and it is
        // brought forward instead of a new one being stacked.
        openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(openCameraIntent, SCANNIN_GREQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                // Only a RESULT_OK reply is used, so a cancelled scan does nothing; the scanner's
                // "result" extra is passed on unchanged under the MAC_PID_STR key.
                if (resultCode == getActivity().RESULT_OK) {
                    String resultString = data.getStringExtra("result");
                    Bundle paramBundle = new Bundle();
                    paramBundle.putString("MAC_PID_STR", resultString);
                    openActivity(AddHostActivity.class, paramBundle);
                }
                break;
        }

    }
}
