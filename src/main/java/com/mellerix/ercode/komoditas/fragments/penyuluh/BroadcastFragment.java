/*
 * Loads the broadcast messages addressed to the logged-in user and shows them in a pull-to-refresh
 * RecyclerView, with an empty-state label when there are none. onViewCreated wires the views and
 * starts the first load, and each swipe calls getData again. getData clears the shared static
 * list, sends an OkHttp request whose callbacks run on a worker thread, then switches to the UI
 * thread to parse the JSON into Broadcast objects and attach a fresh CustomAdapter. The adapter
 * reads directly from the static list, so that list must only be changed on the UI thread. Tapping
 * a row opens the broadcast detail screen with the id and sender name.
 */
package com.mellerix.ercode.komoditas.fragments.penyuluh;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellerix.ercode.komoditas.R;
import com.mellerix.ercode.komoditas.activities.broadcast.BroadcastDetailActivity;
import com.mellerix.ercode.komoditas.base.BaseFragment;
import com.mellerix.ercode.komoditas.helpers.Constant;
import com.mellerix.ercode.komoditas.helpers.RbHelper;
import com.mellerix.ercode.komoditas.models.Broadcast;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastFragment extends BaseFragment {
    private TextView tvKosong;
    private RecyclerView rvData;
    private SwipeRefreshLayout swRefresh;
    /**
     * Static, so it is shared by every instance of this fragment and survives the view; setupView
     * replaces it with a new empty list on each view creation, and getData refills it.
     */
    public static ArrayList<Broadcast> data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_broadcast, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView(view);
        getData();
    }

    private void setupView(View v)
    {
        rvData = (RecyclerView) v.findViewById(R.id.rvData);
        rvData.setLayoutManager(new LinearLayoutManager(getActivity()));
        swRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefresh);
        swRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the swipe spinner; getData immediately posts setRefreshing(true) again,
                // so the indicator keeps spinning until the response arrives.
                swRefresh.setRefreshing(false);
                getData();
            }
        });
        tvKosong = (TextView) v.findViewById(R.id.tvKosong);
        tvKosong.setVisibility(View.GONE);
        // Must be created before getData, which clears it on its first line.
        data = new ArrayList<>();
    }

    private void getData() {
        // Clears the list and notifies any attached adapter first, so the old rows disappear
        // during the request and the adapter never indexes past the emptied list.
        data.clear();
        if (rvData.getAdapter() != null) rvData.getAdapter().notifyDataSetChanged();
        tvKosong.setVisibility(View.GONE);
        rvData.setVisibility(View.VISIBLE);

        // The user id and token come from the session and the device id from RbHelper.getUID; the
        // server is expected to return only this user's broadcasts.
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Broadcast/get_broadcast?username="+sesi.getIDUser()+"&token="+sesi.getToken()+"&device="+RbHelper.getUID(c);

        Request request = new Request.Builder()
                .url(url)
                .build();
        RbHelper.pre("url : " + url);

        // Posted to the view's message queue instead of being called directly, so it runs after
        // the current work on the UI thread.
        swRefresh.post(new Runnable() {
            @Override
            public void run() {
                swRefresh.setRefreshing(true);
            }
        });
        // Callbacks arrive on OkHttp's worker thread, which is why each one wraps its view work in
        // runOnUiThread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // A null activity means the fragment has been detached; the result is dropped and
                // no view is touched.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            swRefresh.post(new Runnable() {
                                @Override
                                public void run() {
                                    swRefresh.setRefreshing(false);
                                }
                            });
                        }catch (Exception ee){
                            ee.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status is closed to release the connection and routed to onFailure,
                // which only stops the spinner and leaves the list empty.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                // string() performs blocking I/O and can be read only once, so it is called here
                // on the worker thread and the string is passed to the UI thread.
                final String responseData = response.body().string();
                RbHelper.pre("response : " + responseData);
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            swRefresh.post(new Runnable() {
                                @Override
                                public void run() {
                                    swRefresh.setRefreshing(false);
                                }
                            });
                            JSONObject json = new JSONObject(responseData);
                            // A missing "success" or "data" key throws JSONException and shows the
                            // parsing-error message; success false or an empty array shows the
                            // empty label instead.
                            if(json.getBoolean("success"))
                            {
                                JSONArray jArray = json.getJSONArray("data");
                                if(jArray.length() > 0)
                                {
                                    tvKosong.setVisibility(View.GONE);
                                    rvData.setVisibility(View.VISIBLE);
                                    // Each item needs all four keys; a missing one aborts the
                                    // loop, keeps the items already added, and skips attaching the
                                    // new adapter.
                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONObject jObj = jArray.getJSONObject(i);
                                        Broadcast x = new Broadcast();

                                        x.setIdBroadcast(jObj.getString("id_broadcast"));
                                        x.setBroadcastJudul(jObj.getString("judul"));
                                        x.setBroadcastTanggal(jObj.getString("tanggal"));
                                        x.setBroadcastFullname(jObj.getString("full_name"));

                                        data.add(x);
                                    }
                                }
                                else
                                {
                                    tvKosong.setVisibility(View.VISIBLE);
                                    rvData.setVisibility(View.GONE);
                                }
                            }
                            else
                            {
                                tvKosong.setVisibility(View.VISIBLE);
                                rvData.setVisibility(View.GONE);
                            }
                            // A new adapter is attached after every completed parse, even when the
                            // list is empty.
                            CustomAdapter adapter = new CustomAdapter();
                            rvData.setAdapter(adapter);
                        }catch (JSONException e){
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error parsing data, please try again.");
                        }catch (Exception e){
                            e.printStackTrace();
                            RbHelper.pesan(c, "error get data.");
                        }
                    }
                });
            }
        });
    }

    /**
     * Binds the static data list to item_broadcast rows without copying it, so the rows always
     * reflect the list's current contents.
     */
    class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;

        public CustomAdapter() {
            LinearLayoutManager layoutManager = (LinearLayoutManager) rvData.getLayoutManager();
        }

        @Override
        public int getItemViewType(int position) {
            // Only non-null Broadcast objects are ever added, so every row resolves to type 0.
            return data.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(c).inflate(R.layout.item_broadcast, parent, false);
            return new UserViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Broadcast x = data.get(position);
            final UserViewHolder mHolder = (UserViewHolder) holder;
            mHolder.tvJudul.setText(x.getBroadcastJudul());
            // Unlike the alert list, the date formatting is not wrapped in a try, so any exception
            // from RbHelper.tglJamToInd propagates out of binding.
            mHolder.tvTanggal.setText(RbHelper.tglJamToInd(x.getBroadcastTanggal()));
            mHolder.tvSender.setText("Pengirim: "+x.getBroadcastFullname());

            // Listener handle action when item clicked
            mHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(btnAnimasi);
                    Intent i = new Intent(c, BroadcastDetailActivity.class);
                    i.putExtra("id", x.getIdBroadcast());
                    // The sender's full name travels with the id under "sender", alongside "id",
                    // so the detail screen receives both values.
                    i.putExtra("sender", x.getBroadcastFullname());
                    startActivity(i);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the live size of the static list, so changes appear once the adapter is
            // notified or replaced.
            return data == null ? 0 : data.size();
        }

        // Custom user view holder class, contains view variable/object on each list item
        class UserViewHolder extends RecyclerView.ViewHolder {
            public TextView tvJudul, tvTanggal, tvSender;
            public RelativeLayout container;

            /**
             * Finds the row's views once per holder so binding only has to set text and the click
             * listener.
             */
            public UserViewHolder(View v) {
                super(v);
                tvJudul = (TextView) v.findViewById(R.id.tvJudul);
                tvTanggal = (TextView) v.findViewById(R.id.tvTanggal);
                tvSender = (TextView) v.findViewById(R.id.tvSender);
                container = (RelativeLayout) v.findViewById(R.id.container);
            }
        }
    }
}
