/*
 * Base activity for fragment-based screens. onCreate locks the screen to portrait, removes the
 * title bar, records this activity as the app's current activity (again in onResume) and caches
 * the support FragmentManager. The fragment-switching methods use that manager to swap fragments
 * inside R.id.ll_main and share currentViewFr as the fragment now on screen, hiding the previous
 * one before showing, adding or replacing the next. onActivityResult reads a fragment index from
 * the request code and hands the result to that fragment and all its nested children. The
 * openActivity helpers build intents with optional extras, and the dialog helpers wrap
 * CustomDialog.
 */
package com.nortator.jinan.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

import com.nortator.jinan.MyApp;
import com.nortator.jinan.R;
import com.nortator.jinan.view.CustomDialog;

import java.util.List;

public abstract class BaseFragmentActivity extends FragmentActivity {

	private FragmentManager fargmentManager;
	/**
	 * Uses the runtime subclass name, so log lines from each screen carry that screen's own class
	 * name.
	 */
	final String TAG = getClass().getSimpleName();


	TranslateAnimation mShowAction;
	TranslateAnimation mHiddenAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Only MainActivity instances are added to the app-wide activity list; other subclasses
		// are not recorded there.
		if(this instanceof MainActivity) {
			MyApp.getAllActivity().add(this);
		}
		// A window feature must be requested before any content view is set, so subclasses have to
		// call setContentView after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApp.getApp().setCurrentActivity(this);
		// The switching methods rely on this field, so none of them may run before onCreate.
		fargmentManager = getSupportFragmentManager();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	public void Log(String text) {
		Log.e(TAG, text);
	}



	/**
	 * For the back key, only the first ACTION_DOWN (repeat count 0) calls back(); held repeats and
	 * key-up are consumed by returning true without further action, and every other key goes to
	 * the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
				back();
			}
			else if (event.getAction() == KeyEvent.KEYCODE_MENU) {
			}
			result = true;
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}


	/**
	 * Default back-key action; subclasses override it to change what back does.
	 */
	protected void back() {
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApp.getApp().setCurrentActivity(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		FragmentManager fm = getSupportFragmentManager();
		// The support library packs the requesting fragment's index plus one into the upper 16
		// bits. For example, 0x00020005 gives 2, which is decremented to 1, so list position 1
		// receives request code 5. Codes with zero upper bits are not dispatched here.
		int index = requestCode >> 16;
		if (index != 0) {
			index--;
			// A null fragment list or an index outside it logs a warning and drops the result.
			if (fm.getFragments() == null || index < 0
					|| index >= fm.getFragments().size()) {
				Log.w(TAG, "Activity result fragment index out of range: 0x"
						+ Integer.toHexString(requestCode));
				return;
			}
			Fragment frag = fm.getFragments().get(index);
			if (frag == null)
				Log.w(TAG, "Activity result no fragment exists for index: 0x"
						+ Integer.toHexString(requestCode));
			else
				handleResult(frag, requestCode, resultCode, data);

		}
	}

	/**
	 * Passes only the low 16 bits to frag, then recurses depth-first into every non-null child
	 * fragment, so each nested fragment sees the result and must check the code itself.
	 */
	private void handleResult(Fragment frag, int requestCode, int resultCode,
			Intent data) {
		frag.onActivityResult(requestCode & 0xffff, resultCode, data);
		List<Fragment> frags = frag.getChildFragmentManager().getFragments();
		if (frags != null)
			for (Fragment f : frags)
				if (f != null)
					handleResult(f, requestCode, resultCode, data);
	}


	//frame替换
	public Fragment currentViewFr;
	/**
	 * When true, the two-argument replaceViewFragment fades between fragments.
	 */
	public boolean isAnim = false;
	/**
	 * Set and cleared within one synchronous call, so it only blocks a re-entrant call made while
	 * a switch is in progress.
	 */
	boolean isClick = false;

	public void replaceViewFragment(Fragment viewFr, String tag) {
		// Asking for the fragment already shown does nothing.
		if (viewFr != currentViewFr && !isClick) {
			isClick = true;
			Log.e("", "切换fragment " + tag);
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			}
			Fragment tagFragment = fargmentManager.findFragmentByTag(tag);
			FragmentTransaction mFragmentTransaction = fargmentManager.beginTransaction();
			if (isAnim) {
				mFragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
			}
			if (currentViewFr != null) {
				mFragmentTransaction.hide(currentViewFr);
			}
			// An existing fragment with this tag, or an already added viewFr, is only shown again.
			// Otherwise viewFr is added to ll_main under the tag. Hidden fragments stay added,
			// which keeps their state when the user switches back.
			if (tagFragment != null) {
				mFragmentTransaction.show(viewFr);
			} else {
				if (viewFr.isAdded()) {
					mFragmentTransaction.show(viewFr);
				} else {
					mFragmentTransaction.add(R.id.ll_main, viewFr, tag).show(viewFr);
				}
			}

			currentViewFr = viewFr;
			// Plain commit throws if the activity state has already been saved, unlike the other
			// switching methods.
			mFragmentTransaction.commit();
			isClick = false;
		}
	}

	/**
	 * replace removes whatever ll_main holds, so the previous fragment is not kept hidden; tag is
	 * unused.
	 */
	public void replaceViewFragment2(Fragment viewFr, String tag) {
		if (viewFr != currentViewFr) {
			fargmentManager.beginTransaction().replace(R.id.ll_main, viewFr).commitAllowingStateLoss();
			currentViewFr = viewFr;
		}
	}

	public void removeFragment(Fragment fragment){
		FragmentTransaction mFragmentTransaction = fargmentManager.beginTransaction();
		mFragmentTransaction.remove(fragment);
		mFragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * With isClear true, an already added fragment is just shown. Otherwise replace runs, which
	 * removes every fragment in ll_main, including the one just hidden.
	 */
	public void replaceViewFragment(Fragment viewFr, String tag, boolean isClear) {
		Log.e("", "切换fragment " + tag);
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
		if (viewFr != currentViewFr) {
			FragmentTransaction mFragmentTransaction = fargmentManager.beginTransaction();
			mFragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
			if (currentViewFr != null) {
				mFragmentTransaction.hide(currentViewFr);
			}
			if (viewFr.isAdded() && isClear) {
				mFragmentTransaction.show(viewFr);
			} else {
				mFragmentTransaction.replace(R.id.ll_main, viewFr, tag);
			}
			currentViewFr = viewFr;
			mFragmentTransaction.commitAllowingStateLoss();
		}
	}


	/**
	 * Only a fragment not yet added is replaced and put on the back stack. Popping that stack does
	 * not update currentViewFr.
	 */
	public void replaceViewFragmentToBackStack(Fragment viewFr, String tag) {
		Log.e("", "切换fragment " + tag);
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
		FragmentTransaction mFragmentTransaction = fargmentManager.beginTransaction();
		mFragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		if (currentViewFr != null) {
			mFragmentTransaction.hide(currentViewFr);
		}
		if (viewFr.isAdded()) {
			mFragmentTransaction.show(viewFr);
		} else {
			mFragmentTransaction.replace(R.id.ll_main, viewFr, tag).addToBackStack(null);
		}
		currentViewFr = viewFr;
		mFragmentTransaction.commitAllowingStateLoss();
	}

	protected void openActivity(Class<?> paramClass) {
		android.util.Log.i(getClass().getSimpleName(), "openActivity：："+paramClass.getSimpleName());
		openActivity(paramClass, null);
	}

	protected void openActivity(Class<?> paramClass, Bundle paramBundle)
	{
		Intent localIntent = new Intent(this, paramClass);
		if (paramBundle != null) {
			localIntent.putExtras(paramBundle);
		}
		startActivity(localIntent);
	}

	protected void openActivityForResult(Class<?> paramClass, Bundle paramBundle, int requestCode)
	{
		Intent localIntent = new Intent(this, paramClass);
		if (paramBundle != null) {
			localIntent.putExtras(paramBundle);
		}
		startActivityForResult(localIntent, requestCode);
	}

	protected void openActivityForResult(Class<?> paramClass, int requestCode) {
		android.util.Log.e(getClass().getSimpleName(), "openActivity：："+paramClass.getSimpleName());
		openActivityForResult(paramClass, null, requestCode);
	}

	protected void openActivity(String paramString) {
		openActivity(paramString, null);
	}

	/**
	 * Builds an implicit intent from an action string, which the system resolves to a matching
	 * activity.
	 */
	public void openActivity(String paramString, Bundle paramBundle) {
		Intent localIntent = new Intent(paramString);
		if (paramBundle != null) {
			localIntent.putExtras(paramBundle);
		}
		startActivity(localIntent);
	}

	/**
	 * Uses the app's recorded current activity as the dialog context rather than this activity.
	 * Being non-cancelable, the dialog is not dismissed by back or outside taps.
	 */
	public Dialog createProgressDialog(String title, String tips) {
		Dialog progressDialog = CustomDialog.createProgressDialog(MyApp.getApp()
				.getCurrentActivity(), title, tips);
		progressDialog.setCancelable(false);
		return progressDialog;
	}

	/**
	 * The dialog is already showing when it is returned.
	 */
	public CustomDialog createTipsDialog(String title, String tips) {
		CustomDialog dialog = CustomDialog.createErrorDialog(MyApp
				.getApp(), title, tips, null);
		dialog.show();
		return dialog;
	}
}
