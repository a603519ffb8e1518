package com.mellerix.ercode.komoditas.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.animation.AlphaAnimation;

import com.androidquery.AQuery;
import com.mellerix.ercode.komoditas.helpers.SessionManager;

import okhttp3.OkHttpClient;

/**
 * What BaseActivity gives activities, for fragments: the context, the session, the host activity's HTTP client,
 * AQuery, the click animation and the loading dialog, all ready before onViewCreated.
 */
public class BaseFragment extends Fragment {

    protected AQuery aq;
    protected Context c;
    protected ProgressDialog dialog;
    protected OkHttpClient client;
    protected SessionManager sesi;
    protected AlphaAnimation btnAnimasi = new AlphaAnimation(1F, 0.7F);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        c = context;
        sesi = new SessionManager(c);
        aq = new AQuery(c);
        dialog = new ProgressDialog(c);
        client = ((BaseActivity) context).client;
    }

    public void showLoading() {
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setMessage("Loading...");
        dialog.show();
    }

    public void hideLoading() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
