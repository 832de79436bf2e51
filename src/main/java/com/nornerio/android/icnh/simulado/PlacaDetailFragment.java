/*
 * Shows a single placa entry's code, description, meaning and image. onCreate loads its own copy
 * of the list from the JSON asset and picks the entry whose code matches the "item_id" argument,
 * or the first entry when there is none. It also sets the host toolbar's title to that entry's
 * description. onCreateView then fills the detail layout from the chosen entry.
 */
package com.nornerio.android.icnh.simulado;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.nornerio.android.icnh.simulado.model.Placa;
import com.nornerio.android.icnh.simulado.model.Placas;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

/**
 * A fragment representing a single Item detail screen.
 */
public class PlacaDetailFragment extends Fragment {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";
    /**
     * The placa this fragment is presenting.
     */
    private Placa mItem;
    /**
     * A per-fragment copy filled by PrepareData, separate from PlacaDetailActivity.mPlacas.
     */
    private Placas placas;

    public PlacaDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the lookups below, because they read placas.
        PrepareData(getContext());

        // A missing argument and an unmatched code both end up selecting the entry at index 0.
        if (getArguments() != null && getArguments().containsKey(ARG_ITEM_ID)) {
            String placaCode = getArguments().getString(ARG_ITEM_ID);
            mItem = placas.getPlacas().get(getIndex(placaCode));
        } else {
            mItem = placas.getPlacas().get(0);
        }

        Activity activity = this.getActivity();
        Toolbar appBarLayout = null;
        if(activity != null) {
            // The toolbar is found only when the host activity's layout contains R.id.toolbar.
            // Otherwise the title is left as it is.
            appBarLayout = activity.findViewById(R.id.toolbar);
        }

        if (appBarLayout != null) {
            appBarLayout.setTitle(mItem != null ? mItem.getDescricao() : "");
        }
    }

    /**
     * Compares both codes lowercased, so "R_1" matches "r_1". It returns 0 when nothing matches.
     */
    private int getIndex(String placaCode) {
        int count = 0;
        for (Placa p : placas.getPlacas()) {
            if (p.getCodigo().toLowerCase().equals(placaCode.toLowerCase())) {
                return count;
            }
            count++;
        }
        return 0;
    }

    /**
     * Returns the drawable id whose field name equals resourceName, or -1 when there is none.
     */
    private int getResId(String resourceName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(resourceName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the detail layout.
        View rootView = inflater.inflate(R.layout.placa_detail, container, false);

        // Show the placa details.
        if (mItem != null) {
            ((TextView) rootView.findViewById(R.id.txtCodigo)).setText(mItem.getCodigo().replace("_", "-"));
            ((TextView) rootView.findViewById(R.id.txtDescricao)).setText(mItem.getDescricao());
            ((TextView) rootView.findViewById(R.id.txtSignificado)).setText(mItem.getSignificado());
            ((ImageView) rootView.findViewById(R.id.imgPlacaDetalhe)).setImageResource(getResId(mItem.getCodigo().toLowerCase(), R.drawable.class));
        }

        // When mItem is null, the layout is returned with the views as they were inflated.
        return rootView;
    }

    /**
     * The same asset load as in PlacaDetailActivity, but stored in this fragment's placas.
     * Exceptions are printed and swallowed, and the reader is closed in finally.
     */
    private void PrepareData(Context context) {
        Gson gson = new Gson();
        BufferedReader _bufferedReader = null;
        try {
            AssetManager am = context.getAssets();
            _bufferedReader = new BufferedReader(new InputStreamReader(am.open("database_placas.json")));
            placas = gson.fromJson(_bufferedReader, Placas.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (_bufferedReader != null) {
                try {
                    _bufferedReader.close();
                } catch (IOException ex2) {
                    ex2.printStackTrace();
                }
            }
        }
    }
}
