package com.nornerio.android.icnh.simulado;

import android.content.Context;
import android.content.Intent;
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

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * One tab of PlacaListActivity: the placas of the group given in "ARG_GRUPO". Tapping a placa
 * opens PlacaDetailActivity on it.
 */
public class PlacaListFragment extends Fragment {

    private static final String ARG_GRUPO = "ARG_GRUPO";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_placa_list, container, false);

        int grupo = getArguments() != null ? getArguments().getInt(ARG_GRUPO) : 0;

        List<Placa> placasDoGrupo = new ArrayList<>();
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
     * Reads the placa database from assets. Errors are printed and give null.
     */
    private static Placas PrepareData(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open("database_placas.json"))) {
            return new Gson().fromJson(reader, Placas.class);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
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
            holder.imgPlaca.setImageResource(getResources().getIdentifier(
                    placa.getCodigo().toLowerCase(), "drawable", requireContext().getPackageName()));
            holder.itemView.setOnClickListener(v -> openPlacaDetail(placa));
        }

        @Override
        public int getItemCount() {
            return placas.size();
        }
    }
}
