// Stand-in for ImageGroupView: a "Tambah Foto" tile picks an image (request code 2005 on the host activity); onParentResult copies it to the cache dir and shows its thumbnail.
package com.loopeer.android.librarys.imagegroupview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImageGroupView extends LinearLayout {
    private static final int KODE_PILIH = 2005;
    private final ArrayList<String> localUrls = new ArrayList<>();

    public ImageGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        Button tambah = new Button(context);
        tambah.setText("Tambah Foto");
        tambah.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), KODE_PILIH);
            }
        });
        addView(tambah);
    }

    /** The picker here is the system's, so it needs no fragment manager. */
    public void setFragmentManager(FragmentManager fragmentManager) {
    }

    public void onParentResult(int requestCode, Intent data) {
        if (requestCode != KODE_PILIH || data == null || data.getData() == null) return;
        Context c = getContext();
        String ekstensi = MimeTypeMap.getSingleton().getExtensionFromMimeType(c.getContentResolver().getType(data.getData()));
        File file = new File(c.getCacheDir(), "foto_" + System.currentTimeMillis() + "." + (ekstensi == null ? "jpg" : ekstensi));
        try {
            InputStream in = c.getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            in.close();
            out.close();
        } catch (IOException e) {
            Toast.makeText(c, "Foto tidak dapat diambil", Toast.LENGTH_SHORT).show();
            return;
        }
        localUrls.add(file.getAbsolutePath());
        int ukuran = (int) (80 * getResources().getDisplayMetrics().density);
        BitmapFactory.Options opsi = new BitmapFactory.Options();
        opsi.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opsi);
        opsi.inSampleSize = Math.max(1, Math.min(opsi.outWidth, opsi.outHeight) / ukuran);
        opsi.inJustDecodeBounds = false;
        ImageView thumbnail = new ImageView(c);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnail.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath(), opsi));
        addView(thumbnail, getChildCount() - 1, new LayoutParams(ukuran, ukuran));
    }

    public ArrayList<String> getLocalUrls() {
        return localUrls;
    }
}
