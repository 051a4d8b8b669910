/*
 * Fragment base that tracks the network requests it sends and a single managed progress dialog.
 * Requests are held by weak reference, so onDestroy can cancel those still alive without keeping
 * finished ones in memory. managedDialogId, managedDialog and dlgProgressTitle together describe
 * at most one dialog at a time, and isDestoryed turns the dialog calls into no-ops once teardown
 * has begun.
 */
package com.elvonia.merchant.common;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elvonia.network.HttpService;
import com.elvonia.network.IRequestListener;
import com.elvonia.network.LKFileUploadRequest;
import com.elvonia.network.LKJsonRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BaseFragment extends Fragment {
    /**
     * Value of managedDialogId while the progress dialog is up; 0 means no managed dialog.
     */
    protected static final int DLG_PROGRESS = 64005;

    protected boolean isDestoryed;
    protected int managedDialogId = 0;
    protected Dialog managedDialog;
    protected String dlgProgressTitle;

    /**
     * Created lazily on the first send; a request already collected just yields null when the list
     * is walked at destroy time.
     */
    protected ArrayList<WeakReference<LKJsonRequest>> listJsonRequest;
    protected ArrayList<WeakReference<LKFileUploadRequest>> listUploadRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDestoryed = false;
    }

    /**
     * Records a weak reference to the request, then hands it to the HttpService singleton; entries
     * are added here and never removed.
     */
    protected void sendJsonRequest(LKJsonRequest request, IRequestListener listener) {
        if (listJsonRequest == null) {
            listJsonRequest = new ArrayList<WeakReference<LKJsonRequest>>();
        }
        WeakReference<LKJsonRequest> ref = new WeakReference<LKJsonRequest>(request);
        listJsonRequest.add(ref);
        HttpService.instance().sendJsonRequest(request, listener);
    }

    protected void sendUploadRequest(LKFileUploadRequest request, IRequestListener listener) {
        if (listUploadRequest == null) {
            listUploadRequest = new ArrayList<WeakReference<LKFileUploadRequest>>();
        }
        WeakReference<LKFileUploadRequest> ref = new WeakReference<LKFileUploadRequest>(request);
        listUploadRequest.add(ref);
        HttpService.instance().sendUploadRequest(request, listener);
    }

    /**
     * Replaces any managed dialog with a new progress dialog: the old one is dismissed first,
     * which clears its state, and the title, id and dialog are then set before show.
     */
    public void showProgressDialog(String title) {
        if (isDestoryed) {
            return;
        }
        dismissDialog();
        dlgProgressTitle = title;
        ProgressDialog dlg = new ProgressDialog(getActivity());
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A cancel from the back key bypasses dismissDialog, so this listener resets the
                // id and title itself.
                if (managedDialogId == DLG_PROGRESS) {
                    managedDialogId = 0;
                }
                dlgProgressTitle = null;
            }
        });
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes only the search key; other keys pass through, so back still cancels the
                // dialog.
                return (keyCode == KeyEvent.KEYCODE_SEARCH) ? true : false;
            }
        });
        // Falls back to a default loading message when no title was given.
        dlg.setMessage(dlgProgressTitle == null ? "载入中..." : dlgProgressTitle);
        managedDialogId = DLG_PROGRESS;
        managedDialog = dlg;
        dlg.show();
    }

    /**
     * Returns early when destroyed or when no managed dialog is recorded; otherwise it dismisses
     * the dialog if it is still showing and clears all three fields.
     */
    public void dismissDialog() {
        if (isDestoryed) {
            return;
        }
        if (managedDialogId == 0) {
            return;
        }
        if (managedDialog != null && managedDialog.isShowing()) {
            managedDialog.dismiss();
        }
        dlgProgressTitle = null;
        managedDialogId = 0;
        managedDialog = null;
    }

    @Override
    public void onDestroy() {
        // An open dialog is dismissed, then the flag is set so dialog calls from callbacks
        // arriving during teardown become no-ops.
        dismissDialog();
        isDestoryed = true;
        // Cancels each request that is still referenced, so its callbacks do not arrive after the
        // fragment is gone.
        if (listJsonRequest != null) {
            for (WeakReference<LKJsonRequest> ref : listJsonRequest) {
                LKJsonRequest req = ref.get();
                if (req != null) {
                    req.cancel();
                }
            }
        }
        if (listUploadRequest != null) {
            for (WeakReference<LKFileUploadRequest> ref : listUploadRequest) {
                LKFileUploadRequest req = ref.get();
                if (req != null) {
                    req.cancel();
                }
            }
        }
        super.onDestroy();
    }
}
