/*
 * A dialog that lists default, rename, copy and delete actions for one resume. newInstance puts
 * the resume id and attachment flag into the fragment arguments, and onCreate reads them back.
 * onCreateView hides the copy action when an attachment exists. Each click dismisses the dialog
 * and passes the id to the listener given through setListener. The listener lives only in a field,
 * so after the dialog is recreated it is null until it is set again.
 */
package com.taldatix.shixi.fragment.resume;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatix.shixi.R;

public class ResumeActionDialog extends DialogFragment implements View.OnClickListener {

    private int             resumeId;
    private boolean         hasAttachment;
    private ResumeActionListener listener;

    /**
     * Arguments, unlike fields, are restored when the system recreates the fragment, which is why
     * onCreate reads both values from them.
     */
    static ResumeActionDialog newInstance(int resumeId, boolean hasAttachment) {
        ResumeActionDialog f = new ResumeActionDialog();
        Bundle args = new Bundle();
        args.putInt("resume", resumeId);
        args.putBoolean("attachment", hasAttachment);
        f.setArguments(args);
        return f;
    }

    public void setListener(ResumeActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, a click neither dismisses the dialog nor reports anything.
        if (listener != null) {
            dismiss();
            switch (v.getId()) {
                case R.id.text_action_default:
                    listener.onDefault(resumeId);
                    break;
                case R.id.text_action_rename:
                    listener.onRename(resumeId);
                    break;
                case R.id.text_action_copy:
                    listener.onCopy(resumeId);
                    break;
                case R.id.text_action_delete:
                    listener.onDelete(resumeId);
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resumeId = getArguments().getInt("resume");
        // A missing key defaults to true, which hides the copy action.
        hasAttachment = getArguments().getBoolean("attachment", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_resume_action, container, false);
        if (hasAttachment)
            view.findViewById(R.id.text_action_copy).setVisibility(View.GONE);
        view.findViewById(R.id.text_action_default).setOnClickListener(this);
        view.findViewById(R.id.text_action_rename).setOnClickListener(this);
        view.findViewById(R.id.text_action_copy).setOnClickListener(this);
        view.findViewById(R.id.text_action_delete).setOnClickListener(this);
        return view;
    }

    public interface ResumeActionListener {
        void onDefault(int resumeId);

        void onDelete(int resumeId);

        void onCopy(int resumeId);

        void onRename(int resumeId);
    }
}
