package com.nornerio.android.icnh.simulado;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * The last tab of PlacaListActivity ("outras placas"): a plain page of text about the signs that
 * are not listed in the other tabs.
 */
public class PropagandaFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_propaganda, container, false);
    }
}
