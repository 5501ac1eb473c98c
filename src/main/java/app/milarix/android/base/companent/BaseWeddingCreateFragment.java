/*
 * Collects the creator's name, gender and photo, the partner's name, gender and e-mail, and a
 * first wedding's name, date, time, address and budget, then on save updates the stored user and
 * adds one wedding. Subclasses supply the root view, hosting activity, save button, both databases
 * and what happens after a save. A hidden spinner chooses gallery or camera; permission request
 * codes 2 and 0 and activity result codes 6 and 7 lead to copying an image into the user's photo
 * path and redrawing it. Edits to names and genders keep regenerating a default wedding name until
 * the wedding field holds text of the user's own.
 */
package app.milarix.android.base.companent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.base.BaseDialogFragment;
import app.milarix.android.helpers.DecimalDigitsInputFilter;
import app.milarix.android.helpers.pickers.DatePicker;
import app.milarix.android.helpers.pickers.TimePicker;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Permission;
import app.milarix.android.helpers.Validator;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * No layout is inflated here; every view is looked up in getBaseView(), so a subclass must return
 * a root that already contains all the ids used below.
 */
public abstract class BaseWeddingCreateFragment extends BaseDialogFragment {
    /**
     * Loaded once in onCreate and reused by onResume prefill and by the save; the photo and camera
     * paths instead fetch a fresh user from Settings each time.
     */
    private User user;
    private ImageView photoUserField;
    /**
     * Set to false when the fragment is restored, so that exactly one selection callback
     * afterwards is swallowed instead of launching the gallery or camera.
     */
    private boolean callSpinner = true;
    private EditText nameUserField, namePartnerField, emailPartnerField;
    private RadioGroup genderUserField, genderPartnerField;
    private EditText nameWeddingField, addressWeddingField, budgetWeddingField;
    /**
     * The default wedding name last written into the wedding name field; matching it tells
     * setWeddingName that the user has not typed a name of their own.
     */
    private String lastWeddingName = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists; the form fields are filled from this user only later, in
        // onResume.
        user = Settings.getUser(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater and container are unused; all lookups go through getBaseView().
        photoUserField = getBaseView().findViewById(R.id.wedding_edit_user_photo_image);

        nameUserField = getBaseView().findViewById(R.id.invitation_edit_user_name);
        genderUserField = getBaseView().findViewById(R.id.wedding_edit_user_gender);

        namePartnerField = getBaseView().findViewById(R.id.invitation_edit_partner_name);
        genderPartnerField = getBaseView().findViewById(R.id.wedding_edit_partner_gender);
        emailPartnerField = getBaseView().findViewById(R.id.wedding_edit_partner_email);

        nameWeddingField = getBaseView().findViewById(R.id.wedding_edit_wedding_name);
        EditText dateWeddingField = getBaseView().findViewById(R.id.invitation_edit_wedding_date);
        EditText timeWeddingField = getBaseView().findViewById(R.id.invitation_edit_wedding_time);
        addressWeddingField = getBaseView().findViewById(R.id.invitation_edit_wedding_address);
        budgetWeddingField = getBaseView().findViewById(R.id.wedding_edit_wedding_budget);

        /* Фото пользователя */
        Button actionPhotoUpLoad = getBaseView().findViewById(R.id.wedding_edit_user_photo_click);
        Spinner uploadChoice = getBaseView().findViewById(R.id.wedding_edit_user_photo_choice);

        // The list gets one extra blank item after the real entries, but getCount reports only
        // entries.length, so the blank never shows in the dropdown yet can be selected from code.
        // With two entries, the list has three items, the blank sits at index 2 and the dropdown
        // shows two.
        final String[] entries = getResources().getStringArray(R.array.photo_add_choice_entries);
        List<String> entriesAllItemList = new ArrayList<>(Arrays.asList(entries));
        entriesAllItemList.add("");

        ArrayAdapter<String> entriesAllItemAdapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item, entriesAllItemList) {
            @Override
            public int getCount() {
                return entries.length;
            }
        };

        entriesAllItemAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_choice);
        uploadChoice.setAdapter(entriesAllItemAdapter);

        // Selecting the blank index leaves the spinner showing nothing, so no option looks chosen
        // until the user picks one.
        uploadChoice.setSelection(entries.length, false);
        actionPhotoUpLoad.setOnClickListener(v -> {
            Helper.setAnalyticsEvent(getBaseContext(), "button_click", "upload_photo_user");
            // The button only opens the spinner's dropdown; the spinner acts as a choice menu and
            // the button is its visible trigger.
            uploadChoice.performClick();
        });
        uploadChoice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting the hidden blank entry is ignored. Without this, resetting the
                // selection on the next line would call this listener again. The callback caused
                // by a restore reports this entry too, so the flag is reset here as well.
                if (position == entries.length) {
                    callSpinner = true;
                    return;
                }
                // Going back to the blank means choosing the same option twice still counts as a
                // change, because a Spinner reports a selection only when the position changes.
                uploadChoice.setSelection(entries.length, false);
                if (callSpinner) {
                    // Indexed by the same position as the entries array, so the two string arrays
                    // must list their items in the same order. An action runs at once only when
                    // requestPermission returns true; otherwise onRequestPermissionsResult starts
                    // it under the same request code.
                    String[] values = getResources().getStringArray(R.array.photo_add_choice_values);
                    switch (values[position]) {
                        case "gallery":
                            if (Permission.requestPermission(getBaseContext(), Permission.PERMISSIONS_STORAGE, 2))
                                runStorageFunction();
                            break;
                        case "camera":
                            if (Permission.requestPermission(getBaseContext(), Permission.PERMISSIONS_CAMERA, 0))
                                runCameraFunction();
                            break;
                    }
                } else {
                    // The one callback swallowed after a restore; later selections act normally.
                    callSpinner = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Shows the saved photo, if any, as soon as the view is built.
        setUserPhoto();
        /* Фото пользователя */

        nameUserField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit regenerates the default wedding name so it follows the typed names.
                setWeddingName();
            }
        });
        genderUserField.setOnCheckedChangeListener((group, checkedId) -> setWeddingName());
        namePartnerField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setWeddingName();
            }
        });
        genderPartnerField.setOnCheckedChangeListener((group, checkedId) -> setWeddingName());
        emailPartnerField.setOnFocusChangeListener((v, hasFocus) -> {
            // The result is ignored here; the same check runs again on save, where a failure
            // blocks saving.
            if (!hasFocus) Validator.isValidEmail(emailPartnerField);
        });
        // The save reads the static DatePicker.date and TimePicker.time rather than the text of
        // these fields.
        dateWeddingField.setOnClickListener(new DatePicker(getBaseContext(), dateWeddingField, null, false));
        timeWeddingField.setOnClickListener(new TimePicker(getBaseContext(), timeWeddingField, null, false));
        // The budget text is parsed on save, with null as the fallback for text that does not
        // parse.
        budgetWeddingField.setFilters(new InputFilter[]{new DecimalDigitsInputFilter()});

        getSaveButton().setOnClickListener(new SaveButtonListener());
        getSaveButton().setText(R.string.authorization_wedding_button);

        return getBaseView();
    }

    @Override
    public void onResume() {
        // Text fields are filled only while still empty, so typing survives a pause and resume; a
        // stored gender, however, rechecks its button on every resume. A gender value other than
        // the three listed leaves the group unchanged.
        if (user.isSaved()) {
            if (TextUtils.isEmpty(nameUserField.getText()) && !TextUtils.isEmpty(user.getLocaleName()))
                nameUserField.setText(user.getLocaleName());
            if (user.getGender() != null) {
                RadioButton userGenderMale = genderUserField.findViewById(R.id.wedding_edit_user_gender_male),
                        userGenderFemale = genderUserField.findViewById(R.id.wedding_edit_user_gender_female),
                        userGenderOther = genderUserField.findViewById(R.id.wedding_edit_user_gender_other);
                switch (user.getGender()) {
                    case "male":
                        userGenderMale.setChecked(true);
                        break;
                    case "female":
                        userGenderFemale.setChecked(true);
                        break;
                    case "other":
                        userGenderOther.setChecked(true);
                        break;
                }
            }
            if (TextUtils.isEmpty(namePartnerField.getText()) && !TextUtils.isEmpty(user.getLocalePartnerName()))
                namePartnerField.setText(user.getLocalePartnerName());
            if (user.getPartnerGender() != null) {
                RadioButton partnerGenderMale = genderPartnerField.findViewById(R.id.wedding_edit_partner_gender_male),
                        partnerGenderFemale = genderPartnerField.findViewById(R.id.wedding_edit_partner_gender_female),
                        partnerGenderOther = genderPartnerField.findViewById(R.id.wedding_edit_partner_gender_other);
                switch (user.getPartnerGender()) {
                    case "male":
                        partnerGenderMale.setChecked(true);
                        break;
                    case "female":
                        partnerGenderFemale.setChecked(true);
                        break;
                    case "other":
                        partnerGenderOther.setChecked(true);
                        break;
                }
            }
            if (TextUtils.isEmpty(emailPartnerField.getText()) && !TextUtils.isEmpty(user.getPartnerEmail()))
                emailPartnerField.setText(user.getPartnerEmail());
        }
        // Runs even for an unsaved user, so the wedding name field gets a default on every resume
        // while it is empty or still holds the last default.
        setWeddingName();

        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Any non-null saved state marks a restore, so the next spinner callback is ignored.
            callSpinner = false;
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks leave the stored photo untouched and skip the redraw.
        if (resultCode == Activity.RESULT_OK) {
            File file ;
            Uri uri ;
            User user = Settings.getUser(getBaseContext());

            switch (requestCode) {
                case 6:
                    if (data != null) {
                        uri = data.getData();
                    } else {
                        uri = null;
                    }
                    // The user is written to the database first when not yet saved, before a photo
                    // path is generated from it.
                    if (!user.isSaved()) getDbUser().update(user);
                    String file_path = Helper.getRealPathFromUri(getActivity(), uri);
                    // Gallery result: the picked content URI, which may be null, is resolved to a
                    // file path, copied to the user's final photo path and resized there. An empty
                    // path on either side breaks out of the switch only, so the photo view is
                    // still refreshed below.
                    String file_out_path = user.generatePhotoUri(false).getPath();
                    // Проверка путей
                    if (TextUtils.isEmpty(file_path) || TextUtils.isEmpty(file_out_path)) break;
                    // Получаем файл
                    file = new File(file_path);
                    // Конечный файл
                    File file_out = new File(file_out_path);
                    Helper.copyFile(file, file_out);

                    Helper.resizeImageFile(file_out, null);
                    break;
                case 7:
                    // Camera result: the camera wrote into the temporary photo path
                    // (generatePhotoUri(true)); the file is copied to the final path, resized, and
                    // the temporary file deleted. A failed delete is only logged.
                    if (!user.isSaved()) getDbUser().update(user);

                    String file_input = user.generatePhotoUri(true).getPath();
                    String file_output = user.generatePhotoUri(false).getPath();
                    // Проверка путей
                    if (TextUtils.isEmpty(file_input) || TextUtils.isEmpty(file_output)) break;
                    // Временный файл
                    File file_intent = new File(file_input);
                    // Конечный файл
                    File file_intent_out = new File(file_output);
                    Helper.copyFile(file_intent, file_intent_out);

                    Helper.resizeImageFile(file_intent_out, null);
                    if (!file_intent.delete())
                        Log.e("Error", "SecondFragment -> onActivityResult: The temporary file in the external directory has not been deleted");
                    break;
            }
            // Redraws from the final photo path for either request code.
            setUserPhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked. Codes 0 and 2 match the ones passed from the
        // spinner listener; an empty result array, as after an interrupted request, is treated as
        // a denial and shows the toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 0:
                    runCameraFunction();
                    break;
                case 2:
                    runStorageFunction();
                    break;
            }
        } else {
            Toast.makeText(getBaseContext(), R.string.app_permission_deny, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the user if needed, then asks the camera to write into the temporary photo path; the
     * result arrives as request 7.
     */
    private void runCameraFunction() {
        User user = Settings.getUser(getBaseContext());
        if (!user.isSaved()) getDbUser().update(user);
        startActivityForResult(Helper.getIntentImageCapture(getBaseContext(), user.generatePhotoUri(true)), 7);
    }

    /**
     * Opens an image picker under request 6; without any app able to handle it, a toast is shown
     * and the exception logged.
     */
    private void runStorageFunction() {
        try {
            startActivityForResult(Helper.getIntentPickImage(getBaseContext()), 6);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getBaseContext(), R.string.dialog_title_error, Toast.LENGTH_SHORT).show();
            Helper.logException(ex);
        }
    }

    /**
     * Does nothing for an unsaved user or when no bitmap could be loaded, so an earlier image
     * stays in place.
     */
    private void setUserPhoto() {
        User user = Settings.getUser(getBaseContext());
        if (user.isSaved()) {
            Bitmap userPhoto = Helper.getBitmapFromUri(user.generatePhotoUri(false), 8);
            if (userPhoto != null) photoUserField.setImageBitmap(userPhoto);
        }
    }

    /**
     * Builds a throwaway User from the current form values only to compute a default wedding name;
     * nothing is saved. When the typed name equals the locale form of the name, setName(getName())
     * keeps the user's own name value instead of the displayed form. The wedding field is
     * overwritten only while empty or still equal to lastWeddingName: if the last default was "A &
     * B" and the field still reads "A & B", a name change replaces it, but once the user has typed
     * "Our day" it is left alone.
     */
    private void setWeddingName() {
        User creatorUser = new User(getBaseContext());
        String userName = nameUserField.getText().toString().trim();
        if (!TextUtils.isEmpty(creatorUser.getLocaleName()) && creatorUser.getLocaleName().equals(userName))
            creatorUser.setName(creatorUser.getName());
        else
            creatorUser.setName(userName);
        String userGender = null;
        switch (genderUserField.getCheckedRadioButtonId()) {
            case R.id.wedding_edit_user_gender_male:
                userGender = "male";
                break;
            case R.id.wedding_edit_user_gender_female:
                userGender = "female";
                break;
            case R.id.wedding_edit_user_gender_other:
                userGender = "other";
                break;
        }
        creatorUser.setGender(userGender);

        String partnerName = namePartnerField.getText().toString().trim();
        if (!TextUtils.isEmpty(creatorUser.getLocalePartnerName()) && creatorUser.getLocalePartnerName().equals(partnerName))
            creatorUser.setPartnerName(creatorUser.getPartnerName());
        else
            creatorUser.setPartnerName(partnerName);
        String partnerGender = null;
        switch (genderPartnerField.getCheckedRadioButtonId()) {
            case R.id.wedding_edit_partner_gender_male:
                partnerGender = "male";
                break;
            case R.id.wedding_edit_partner_gender_female:
                partnerGender = "female";
                break;
            case R.id.wedding_edit_partner_gender_other:
                partnerGender = "other";
                break;
        }
        creatorUser.setPartnerGender(partnerGender);

        String weddingName = nameWeddingField.getText().toString().trim();
        if (TextUtils.isEmpty(weddingName) || weddingName.equals(lastWeddingName)) {
            Wedding wedding = Settings.getWedding(getBaseContext());
            lastWeddingName = wedding.getDefaultName(creatorUser);
            // The wedding name field has no text watcher, so this write does not call back into
            // setWeddingName.
            nameWeddingField.setText(lastWeddingName);
        }
    }

    /**
     * Reads the form, checks the date and partner e-mail in that order, updates the user, adds one
     * new wedding and then hands control to actionAfterSave.
     */
    private class SaveButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // User variables
            String user_name = nameUserField.getText().toString().trim();
            String user_gender = null;
            switch (genderUserField.getCheckedRadioButtonId()) {
                case R.id.wedding_edit_user_gender_male:
                    user_gender = "male";
                    break;
                case R.id.wedding_edit_user_gender_female:
                    user_gender = "female";
                    break;
                case R.id.wedding_edit_user_gender_other:
                    user_gender = "other";
                    break;
            }
            String user_partner_name = namePartnerField.getText().toString().trim();
            String user_partner_gender = null;
            switch (genderPartnerField.getCheckedRadioButtonId()) {
                case R.id.wedding_edit_partner_gender_male:
                    user_partner_gender = "male";
                    break;
                case R.id.wedding_edit_partner_gender_female:
                    user_partner_gender = "female";
                    break;
                case R.id.wedding_edit_partner_gender_other:
                    user_partner_gender = "other";
                    break;
            }
            String user_partner_email = emailPartnerField.getText().toString().trim();

            // Demo wedding
            String demo_wedding_name = nameWeddingField.getText().toString().trim();
            // Date and time come from static fields set by the pickers, not from the text fields
            // of this form.
            String demo_wedding_date = Helper.getStringFromDate(Helper.FORMAT_DATE_MAIN, DatePicker.date);
            String demo_wedding_time = Helper.getStringFromDate(Helper.FORMAT_TIME_MAIN, TimePicker.time);
            String demo_wedding_address = addressWeddingField.getText().toString().trim();
            // Null when the budget field is empty or does not parse.
            Double demo_wedding_budget = Helper.parseDouble(budgetWeddingField.getText().toString(), null);

            // A time without a date is rejected; a date without a time is accepted.
            if (TextUtils.isEmpty(demo_wedding_date) && !TextUtils.isEmpty(demo_wedding_time)) {
                // Дата свадьбы
                Toast.makeText(getBaseContext(), R.string.authorization_dialog_error_date, Toast.LENGTH_LONG).show();
            } else if (!Validator.isValidEmail(emailPartnerField)) {
                // Проверка E-mail партнера
                Toast.makeText(getBaseContext(), R.string.validator_email, Toast.LENGTH_LONG).show();
            } else {
                // The same locale-name rule as in setWeddingName. Names are always overwritten,
                // even with an empty string, while genders and the partner e-mail are written only
                // when chosen or non-empty, so a blank field never clears a stored value of those.
                if (!TextUtils.isEmpty(user.getLocaleName()) && user.getLocaleName().equals(user_name))
                    user.setName(user.getName());
                else
                    user.setName(user_name);
                if (user_gender != null) user.setGender(user_gender);
                if (!TextUtils.isEmpty(user.getLocalePartnerName()) && user.getLocalePartnerName().equals(user_partner_name))
                    user.setPartnerName(user.getPartnerName());
                else
                    user.setPartnerName(user_partner_name);
                if (user_partner_gender != null) user.setPartnerGender(user_partner_gender);
                if (!TextUtils.isEmpty(user_partner_email)) user.setPartnerEmail(user_partner_email);
                // Saved before the wedding is built, so getDefaultName below sees the updated
                // names and genders.
                getDbUser().update(user);

                // Demo wedding
                Wedding wedding = new Wedding(getBaseContext());
                // A name equal to the default for this user is not stored, so a default left
                // untouched in the field is never saved as a custom name.
                if (!TextUtils.isEmpty(demo_wedding_name) && !wedding.getDefaultName(user).equals(demo_wedding_name))
                    wedding.setName(demo_wedding_name);
                // The time is passed even when empty; only a non-empty date triggers the call.
                if (!TextUtils.isEmpty(demo_wedding_date))
                    wedding.setDate(demo_wedding_date, demo_wedding_time);
                if (!TextUtils.isEmpty(demo_wedding_address))
                    wedding.setAddress(demo_wedding_address);
                // Always called, so an empty or unparsable budget passes null.
                wedding.setBudget(demo_wedding_budget);
                // Each successful save adds a new wedding; existing weddings are not checked or
                // replaced.
                getDbWedding().add(wedding);

                // Reached only when both checks pass; on a failure the dialog stays open with the
                // toast shown.
                actionAfterSave();
            }
        }
    }

    /**
     * Must return the root that already holds every view id looked up in onCreateView.
     */
    protected abstract View getBaseView();

    /**
     * Used for toasts, permission requests, intents, pickers and analytics events, so it must be
     * available from onCreateView onward.
     */
    protected abstract BaseActivity getBaseContext();

    protected abstract Button getSaveButton();

    protected abstract UserDatabase getDbUser();

    protected abstract WeddingDatabase getDbWedding();

    /**
     * Called once after a successful save, after the user update and the wedding insert.
     */
    protected abstract void actionAfterSave();
}
