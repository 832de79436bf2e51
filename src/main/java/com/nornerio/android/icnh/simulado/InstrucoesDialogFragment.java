/*
 * Shows an instructions dialog from a layout whose close button dismisses it, and reports every
 * dismissal to a listener set through newInstance. The listener is held in a static field, so all
 * instances share it and the last newInstance call wins.
 */
package com.nornerio.android.icnh.simulado;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

public class InstrucoesDialogFragment extends DialogFragment {

    /**
     * Static, so it outlives any one fragment instance, including one the system recreates, and it
     * holds the listener until newInstance replaces it.
     */
    private static InstrucoesListener mInstrucoesListener;

    static InstrucoesDialogFragment newInstance(InstrucoesListener listener) {
        InstrucoesDialogFragment f = new InstrucoesDialogFragment();
        mInstrucoesListener = listener;

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_instrucoes_dialog, container, false);
        AppCompatButton fechar = v.findViewById(R.id.btnFechar);
        // dismiss reaches onDismiss, which notifies the listener.
        fechar.setOnClickListener(v1 -> dismiss());
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Nothing is notified when no listener has been set.
        if (mInstrucoesListener != null)
            mInstrucoesListener.onClose();
    }

    public interface InstrucoesListener {
        void onClose();
    }
}
