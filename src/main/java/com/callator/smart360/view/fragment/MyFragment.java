/*
 * Shows a profile page with three clickable rows and an update badge. On each resume it compares
 * the last server app version stored in the "settings" preferences with the running version name,
 * and shows the badge only when the stored version is newer. The edit row opens the user info
 * editor when logged in, and otherwise opens the login screen for a result. The help and about
 * rows always open their own screens.
 */
package com.callator.smart360.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.callator.smart360.Smart360Application;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.view.AboutUsActivity;
import com.callator.smart360.view.EditUserInfoActivity;
import com.callator.smart360.view.HelpActivity;
import com.callator.smart360.view.LoginActivity;
import com.briroto.R;

public class MyFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = "[MyFragment]";

    private RelativeLayout mEditLayout;
    private RelativeLayout mHelpLayout;
    private RelativeLayout mAboutUsLayout;
    private ImageView mUpdateHint;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_fragment, container, false);

        mEditLayout = (RelativeLayout) view.findViewById(R.id.edit_layout);
        mEditLayout.setOnClickListener(this);
        mHelpLayout = (RelativeLayout) view.findViewById(R.id.help_layout);
        mHelpLayout.setOnClickListener(this);
        mAboutUsLayout = (RelativeLayout) view.findViewById(R.id.about_us_layout);
        mAboutUsLayout.setOnClickListener(this);

        mUpdateHint = (ImageView) view.findViewById(R.id.update_hint);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        checkUpdateHint();
    }

    private void checkUpdateHint() {
        SharedPreferences sp = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // With the default "0.0.0" the badge stays hidden, because every parsed part is at least 0
        // and the default can never compare greater.
        String lastServerAppVersion = sp.getString("last_server_app_version", "0.0.0");

        String appVersion = Smart360Application.getInstance().getVersionName();

        Log.i(TAG, "checkUpdateHint() : lastServerAppVersion = " + lastServerAppVersion + ", appVersion = " + appVersion);
        // Dot-separated parts compared as numbers: the badge shows only when the stored version is
        // newer than the running version name.
        if (compareVersion(lastServerAppVersion, appVersion) > 0) {
            //显示角标
            mUpdateHint.setVisibility(View.VISIBLE);
        } else {
            mUpdateHint.setVisibility(View.GONE);
        }
    }

    /**
     * Compares dot-separated versions part by part as numbers and returns the sign of the first
     * part that differs. Missing parts count as 0, so "1.2" equals "1.2.0". For example, "1.10.0"
     * against "1.9.3" is equal at 1 vs 1, then 10 > 9 returns positive. A plain string comparison
     * would wrongly order these two.
     */
    public static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        // Runs to the longer array's length; versionPart pads the shorter one with zeros.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int c = Long.compare(versionPart(pa, i), versionPart(pb, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Returns the numeric value of part i, or 0 when i is past the end, so versions of different
     * lengths still compare.
     */
    private static long versionPart(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        // Keeps only the leading run of digits after trimming. "3-beta" becomes 3, "12ab" becomes
        // 12, and "rc1" yields an empty string, which is read as 0.
        String digits = parts[i].trim().replaceAll("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.edit_layout) {
            // Only the edit row requires a login; help and about open without one.
            if (!UserEntity.getInstance().isLogin()) {
                startLoginActivity();
            } else {
                Intent intent = new Intent(getActivity(), EditUserInfoActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.help_layout) {
            Intent intent = new Intent(getActivity(), HelpActivity.class);
            startActivity(intent);
        } else if (id == R.id.about_us_layout) {
            Intent intent = new Intent(getActivity(), AboutUsActivity.class);
            startActivity(intent);
        }
    }

    private void startLoginActivity() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // Sends login type 3 and request code 3. onActivityResult below only forwards to super, so
        // this fragment takes no action on the returned result.
        intent.putExtra("KEY_TO_LOGIN_TYPE_INT", 3);
        startActivityForResult(intent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
