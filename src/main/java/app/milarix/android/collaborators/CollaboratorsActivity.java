/*
 * Lists the current wedding's collaborators and offers the invite dialog and removal. refresh
 * works out whether the user may edit, reloads the shared list from CollaboratorDatabase and
 * notifies the adapter. The adapter reads that list and allowEdit on every bind. The invite dialog
 * shows the wedding's code and a QR made from it, or a synchronize button while there is no code.
 * Removal asks for confirmation, deletes, then refreshes.
 */
package app.milarix.android.collaborators;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.base.BaseNavigationActivity;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.collaborators.collaborator.CollaboratorDatabase;
import app.milarix.android.helpers.Barcode;
import app.milarix.android.helpers.synchronize.Synchronize;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The collaborators of the current wedding with their roles, the invite dialog with the wedding's
 * code and its QR, and removing a collaborator (owner or collaborators "write" access).
 */
public class CollaboratorsActivity extends BaseNavigationActivity {

    /**
     * Size passed to Barcode.generate for the QR bitmap.
     */
    private static final int QR_SIZE = 512;

    private CollaboratorDatabase db_collaborator;
    private UserDatabase db_user;
    /**
     * Final and shared with the adapter; refresh changes its contents in place, so the adapter
     * always reads the same list.
     */
    private final List<Collaborator> collaborators = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView noneView;
    private boolean allowEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collaborators);
        loadAds();
        setTitle(R.string.activity_collaborators_title);

        db_collaborator = new CollaboratorDatabase(this);
        db_user = new UserDatabase(this);

        recyclerView = findViewById(R.id.collaborators_list);
        noneView = findViewById(R.id.collaborators_list_none);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter must be set before refresh runs, because refresh calls
        // getAdapter().notifyDataSetChanged().
        recyclerView.setAdapter(new CollaboratorsAdapter());
        findViewById(R.id.button_add).setOnClickListener(view -> showCollaboratorsDialog());

        refresh();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        configureNavigationBar(getIntent().getStringExtra(ACTIVITY_NAME));

        // savedInstanceState is null only on first creation, so a rotation does not open the
        // dialog a second time.
        if (savedInstanceState == null && getIntent().getBooleanExtra("show_collaborators_dialog", false)) {
            showCollaboratorsDialog();
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        Collaborator collaborator = Settings.getUser(this).getCollaborator();
        // Having no collaborator record means the user is the owner and may edit; a collaborator
        // needs "write" access to collaborators, and "read" is not enough.
        allowEdit = collaborator == null || collaborator.hasAccessCollaborators(Collaborator.ACCESS_WRITE);

        collaborators.clear();
        collaborators.addAll(db_collaborator.getAll());
        // Every row is bound again, so the remove buttons follow the new allowEdit.
        recyclerView.getAdapter().notifyDataSetChanged();
        noneView.setVisibility(collaborators.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The invite dialog: the wedding's code as text and as a QR. The server gives a wedding its
     * code at its first sync; until then the dialog offers to synchronize.
     */
    public void showCollaboratorsDialog() {
        String code = Settings.getWedding(this).getCode();

        View view = getLayoutInflater().inflate(R.layout.dialog_collaborators, null);
        TextView codeView = view.findViewById(R.id.collaborators_dialog_code);
        ImageView qrView = view.findViewById(R.id.collaborators_dialog_qr);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.collaborators_dialog_title)
                .setView(view)
                .setNegativeButton(R.string.collaborators_dialog_button_close, null);
        if (TextUtils.isEmpty(code)) {
            codeView.setText(R.string.collaborators_dialog_code_none);
            qrView.setVisibility(View.GONE);
            // Nothing updates the open dialog after the sync; the code shows only when the dialog
            // is opened again.
            builder.setPositiveButton(R.string.menu_synchronize, (dialog, which) -> Synchronize.synchronizeInForeground(this));
        } else {
            codeView.setText(code);
            // The QR is generated each time the dialog opens.
            qrView.setImageBitmap(Barcode.generate(code, QR_SIZE));
        }
        builder.show();
    }

    private void remove(Collaborator collaborator) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_confirmation)
                .setMessage(R.string.collaborators_remove_message)
                .setNegativeButton(R.string.dialog_button_no, null)
                .setPositiveButton(R.string.dialog_button_yes, (dialog, which) -> {
                    // The delete happens only after yes; refresh then reloads the list and the
                    // empty-list text.
                    db_collaborator.delete(collaborator);
                    refresh();
                })
                .show();
    }

    private class CollaboratorsAdapter extends RecyclerView.Adapter<CollaboratorsAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView name, role, removeButton;

            ViewHolder(View view) {
                super(view);
                name = view.findViewById(R.id.collaborator_card_name);
                role = view.findViewById(R.id.collaborator_card_role);
                removeButton = view.findViewById(R.id.collaborator_card_remove);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.collaborator_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Collaborator collaborator = collaborators.get(position);
            // The joined user's row arrives with the wedding's sync; without it the name stays unknown.
            User user = db_user.getOne(collaborator.getIdCollaborator(), null, null);
            holder.name.setText(user != null ? user.getLocaleName(R.string.user_name_null) : getString(R.string.user_name_null));
            holder.role.setText(collaborator.getRoleWithDefault());
            // The listener is set either way, but a hidden button cannot be tapped.
            holder.removeButton.setVisibility(allowEdit ? View.VISIBLE : View.GONE);
            holder.removeButton.setOnClickListener(view -> remove(collaborator));
        }

        @Override
        public int getItemCount() {
            return collaborators.size();
        }
    }
}
