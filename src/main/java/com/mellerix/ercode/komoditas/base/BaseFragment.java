package com.mellerix.ercode.komoditas.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.animation.AlphaAnimation;

import com.androidquery.AQuery;
import com.mellerix.ercode.komoditas.helpers.SessionManager;

import okhttp3.OkHttpClient;

/**
 * What BaseActivity gives activities, for fragments: the context, and the host activity's session, HTTP client,
 * AQuery and loading dialog, all ready before onViewCreated; and the click animation.
 */
public class BaseFragment extends Fragment {

    protected AQuery aq;
    protected Context c;
    protected OkHttpClient client;
    protected SessionManager sesi;
    protected AlphaAnimation btnAnimasi = new AlphaAnimation(1F, 0.7F);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        c = context;
        sesi = ((BaseActivity) context).sesi;
        aq = ((BaseActivity) context).aq;
        client = ((BaseActivity) context).client;
    }

    public void showLoading() {
        ((BaseActivity) c).showLoading();
    }

    public void hideLoading() {
        ((BaseActivity) c).hideLoading();
    }
}
