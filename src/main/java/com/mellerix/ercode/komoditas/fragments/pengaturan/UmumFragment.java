/*
 * Settings screen where three switches turn message, alert and price notifications on or off, with
 * the choices kept in the inherited sesi object. setupView binds every view once the layout is
 * inflated. Each switch listener stores its new value in sesi and then calls cekNotif, which
 * re-reads all three flags and pushes them back onto the switches, so sesi stays the single source
 * of what is shown. A header row expands or collapses the panel holding the switches, and three
 * text rows open the FAQ, contact and about screens.
 */
package com.mellerix.ercode.komoditas.fragments.pengaturan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.mellerix.ercode.komoditas.FaqActivity;
import com.mellerix.ercode.komoditas.KontakActivity;
import com.mellerix.ercode.komoditas.R;
import com.mellerix.ercode.komoditas.TentangActivity;
import com.mellerix.ercode.komoditas.base.BaseFragment;

public class UmumFragment extends BaseFragment {

    private RelativeLayout relNotif;
    private LinearLayout linearNotif;
    private ImageView ivPanah;
    /**
     * Tracks whether the switch panel is expanded; it starts false and is flipped only by the
     * header click, which also swaps the arrow icon.
     */
    private boolean isShowNotif = false;
    private Switch swPesan, swPeringatan, swHarga;
    private TextView tvFaq, tvKontak, tvTentang;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_umum, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView(view);
    }

    private void setupView(View view) {
        ivPanah = (ImageView) view.findViewById(R.id.ivPanah);
        linearNotif = (LinearLayout) view.findViewById(R.id.linearNotifikasi);

        swPesan = (Switch) view.findViewById(R.id.swPesan);
        // CompoundButton only notifies listeners when the checked state actually changes, so the
        // cekNotif call inside this listener sets values that already match and does not re-enter
        // it.
        swPesan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sesi.setIsNotifPesan(b);
                cekNotif();
            }
        });
        swPeringatan = (Switch) view.findViewById(R.id.swPeringatan);
        swPeringatan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sesi.setIsNotifAlert(b);
                cekNotif();
            }
        });
        swHarga = (Switch) view.findViewById(R.id.swHarga);
        swHarga.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sesi.setIsNotifHarga(b);
                cekNotif();
            }
        });
        relNotif = (RelativeLayout) view.findViewById(R.id.relNotifikasi);
        // Each click flips the panel: a hidden panel becomes VISIBLE with the downward arrow, a
        // shown one becomes GONE with the plain arrow.
        relNotif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(btnAnimasi);
                if(isShowNotif)
                {
                    isShowNotif = false;
                    linearNotif.setVisibility(View.GONE);
                    ivPanah.setImageResource(R.drawable.ic_panah);
                }
                else
                {
                    isShowNotif = true;
                    linearNotif.setVisibility(View.VISIBLE);
                    ivPanah.setImageResource(R.drawable.ic_panah_bawah);
                }
            }
        });
        tvFaq = (TextView) view.findViewById(R.id.tvFaq);
        tvFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same inherited btnAnimasi is played on the tapped view before each screen is
                // opened, here and in the two rows below.
                view.startAnimation(btnAnimasi);
                Intent i = new Intent(c, FaqActivity.class);
                startActivity(i);
            }
        });
        tvKontak = (TextView) view.findViewById(R.id.tvKontak);
        tvKontak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(btnAnimasi);
                Intent i = new Intent(c, KontakActivity.class);
                startActivity(i);
            }
        });
        tvTentang = (TextView) view.findViewById(R.id.tvTentangApp);
        tvTentang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(btnAnimasi);
                Intent i = new Intent(c, TentangActivity.class);
                startActivity(i);
            }
        });

        // Runs after all three listeners are attached, so a switch whose stored flag differs from
        // its layout default fires its listener once, which writes that same value back to sesi.
        cekNotif();

    }

    /**
     * Copies the three stored flags onto the switches; called on setup and after every toggle, so
     * the switches always show what sesi returns rather than what was tapped.
     */
    private void cekNotif()
    {
        if(sesi.getIsNotifPesan())
            swPesan.setChecked(true);
        else
            swPesan.setChecked(false);

        if(sesi.getIsNotifAlert())
            swPeringatan.setChecked(true);
        else
            swPeringatan.setChecked(false);

        if(sesi.getIsNotifHarga())
            swHarga.setChecked(true);
        else
            swHarga.setChecked(false);
    }
}
