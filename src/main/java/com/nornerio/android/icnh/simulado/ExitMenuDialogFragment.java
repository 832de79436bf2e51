/*
 * Builds an AlertDialog list from the options, suboptions and active flags kept in its arguments,
 * so the dialog can be rebuilt from the Bundle when it is recreated. Only rows whose flag is true
 * are shown, and a parallel list maps each shown row back to its option number. A tap dismisses
 * the dialog and, when the current activity implements ExitMenuListener, calls its finalizar or
 * continuar method.
 */
package com.nornerio.android.icnh.simulado;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Exit menu of the question screens: lists the active options (0 finalizar, 1 continuar mais
 * tarde, 2 voltar), each with its explanation. The host activity is the listener.
 */
public class ExitMenuDialogFragment extends DialogFragment {

    private static final String ARG_OPTIONS = "options";
    private static final String ARG_SUBOPTIONS = "suboptions";
    private static final String ARG_ACTIVE = "active";

    /**
     * Option numbers are positions in the options array. Any other number, such as 2, only
     * dismisses the dialog.
     */
    private static final int FINALIZAR = 0;
    private static final int CONTINUAR = 1;

    /**
     * suboptions is read at every active position of options, so it must be at least that long.
     */
    static ExitMenuDialogFragment newInstance(String[] options, String[] suboptions, boolean[] active) {
        ExitMenuDialogFragment f = new ExitMenuDialogFragment();
        Bundle args = new Bundle();
        args.putStringArray(ARG_OPTIONS, options);
        args.putStringArray(ARG_SUBOPTIONS, suboptions);
        args.putBooleanArray(ARG_ACTIVE, active);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] options = getArguments().getStringArray(ARG_OPTIONS);
        String[] suboptions = getArguments().getStringArray(ARG_SUBOPTIONS);
        boolean[] active = getArguments().getBooleanArray(ARG_ACTIVE);

        // Rows shown, and the option number of each row.
        List<Map<String, String>> rows = new ArrayList<>();
        // Maps a row to its option number: with active {false, true, true}, row 0 is option 1 and
        // row 1 is option 2.
        final List<Integer> opcoes = new ArrayList<>();
        for (int i = 0; i < options.length; i++) {
            // Positions past the end of active count as inactive.
            if (i < active.length && active[i]) {
                Map<String, String> row = new HashMap<>();
                row.put("option", options[i]);
                row.put("suboption", suboptions[i]);
                rows.add(row);
                opcoes.add(i);
            }
        }

        SimpleAdapter adapter = new SimpleAdapter(getActivity(), rows,
                android.R.layout.simple_list_item_2,
                new String[]{"option", "suboption"},
                new int[]{android.R.id.text1, android.R.id.text2});

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.exit_menu_title)
                .setAdapter(adapter, (dialog, which) -> {
                    // The listener is read at tap time, so after a configuration change it is the
                    // new host activity.
                    ExitMenuListener listener = getActivity() instanceof ExitMenuListener
                            ? (ExitMenuListener) getActivity() : null;
                    int opcao = opcoes.get(which);
                    // The option is read first, and the dialog closes before the host can react,
                    // for example by finishing.
                    dismiss();
                    if (listener == null)
                        return;
                    if (opcao == FINALIZAR)
                        listener.onDialogFinalizarClick(this);
                    else if (opcao == CONTINUAR)
                        listener.onDialogContinuarClick(this);
                })
                .create();
    }

    public interface ExitMenuListener {
        void onDialogFinalizarClick(DialogFragment dialog);

        void onDialogContinuarClick(DialogFragment dialog);
    }
}
