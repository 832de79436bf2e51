package com.nornerio.android.icnh.simulado;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.nornerio.android.icnh.simulado.model.Placa;
import com.nornerio.android.icnh.simulado.model.Placas;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * One tab of PlacaListActivity: the placas of the group given in "ARG_GRUPO". Tapping a placa
 * opens PlacaDetailActivity on it.
 */
public class PlacaListFragment extends Fragment {

    private static final String ARG_GRUPO = "ARG_GRUPO";

    private final List<Placa> placasDoGrupo = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_placa_list, container, false);

        int grupo = getArguments() != null ? getArguments().getInt(ARG_GRUPO) : 0;

        placasDoGrupo.clear();
        Placas placas = PrepareData(inflater.getContext());
        if (placas != null && placas.getPlacas() != null) {
            // The grupo is stored as text in the data, e.g. "1" for REGULAMENTACAO.
            String codigoGrupo = String.valueOf(grupo);
            for (Placa placa : placas.getPlacas()) {
                if (codigoGrupo.equals(placa.getGrupo())) {
                    placasDoGrupo.add(placa);
                }
            }
        }

        // The LayoutManager is given in the layout.
        RecyclerView recyclerView = view.findViewById(R.id.recyclerPlacas);
        recyclerView.setAdapter(new AdapterPlacas(placasDoGrupo));

        return view;
    }

    private void openPlacaDetail(Placa placa) {
        Intent intent = new Intent(getActivity(), PlacaDetailActivity.class);
        // PlacaDetailActivity matches the code exactly, so it is passed as written in the data.
        intent.putExtra("item_id", placa.getCodigo());
        startActivity(intent);
    }

    /**
     * Returns the static int field of c named resourseName, or -1 when there is none.
     */
    private static int getResId(String resourseName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(resourseName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Reads the placa database from assets. Errors are printed and give null.
     */
    private Placas PrepareData(Context context) {
        Gson gson = new Gson();
        BufferedReader _bufferedReader = null;
        Placas placas = null;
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
        return placas;
    }

    private static class PlacaViewHolder extends RecyclerView.ViewHolder {

        final ImageView imgPlaca;
        final TextView txtCodigo;

        PlacaViewHolder(View view) {
            super(view);
            imgPlaca = view.findViewById(R.id.imgPlaca);
            txtCodigo = view.findViewById(R.id.txtCodigoPlaca);
        }
    }

    private class AdapterPlacas extends RecyclerView.Adapter<PlacaViewHolder> {

        private final List<Placa> placas;

        AdapterPlacas(List<Placa> placas) {
            this.placas = placas;
        }

        @NonNull
        @Override
        public PlacaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PlacaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.placa_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PlacaViewHolder holder, int position) {
            Placa placa = placas.get(position);
            // As on the detail screen: "R_1" is shown as "R-1" and its image is R.drawable.r_1.
            holder.txtCodigo.setText(placa.getCodigo().replace("_", "-"));
            holder.imgPlaca.setImageResource(getResId(placa.getCodigo().toLowerCase(), R.drawable.class));
            holder.itemView.setOnClickListener(v -> openPlacaDetail(placa));
        }

        @Override
        public int getItemCount() {
            return placas.size();
        }
    }
}
