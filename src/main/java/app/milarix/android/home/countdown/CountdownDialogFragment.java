/*
 * Shows a dialog where the user edits the wedding name, date and time and the countdown settings:
 * phrase, animation, music flag, and the chosen shape, image and music. onCreate loads the user,
 * the wedding and the stored countdown, or a new one. onCreateView builds the fields and the three
 * radio lists, and onActivityCreated then attaches the date and time pickers to fields that
 * onCreateView has already found. The image and music buttons pass through a permission request,
 * then a picker, then onActivityResult, which copies the picked file and rebuilds the matching
 * list. SaveButtonListener checks the date, writes the wedding and the countdown rows and
 * preferences, shifts item dates, refreshes the activity and closes the dialog.
 */
package app.milarix.android.home.countdown;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.milarix.android.R;
import app.milarix.android.base.BaseClass;
import app.milarix.android.base.dialog.BaseDialogFragment;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.NestedRadioGroup;
import app.milarix.android.helpers.Permission;
import app.milarix.android.helpers.TextInputEditText;
import app.milarix.android.helpers.pickers.DatePicker;
import app.milarix.android.helpers.pickers.TimePicker;
import app.milarix.android.helpers.utils.FileUtils;
import app.milarix.android.helpers.utils.ImageUtils;
import app.milarix.android.home.HomeActivity;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.user.User;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * Диалог обратного отсчета
 */
public class CountdownDialogFragment extends BaseDialogFragment<BaseClass> {

    private HomeActivity activity;
    /**
     * Taken from CountdownDatabase.getOne(), or a new Countdown when none is stored; a new one may
     * not be saved yet, which the music result handles before copying a file.
     */
    private Countdown countdown;
    private User user;
    private Wedding wedding;
    private CountdownDatabase db_countdown;
    private WeddingDatabase db_wedding;

    private LinearLayout musicBlock;
    private LinearLayout imageBlock;
    private LinearLayout shapeBlock;
    /**
     * These groups are final fields, not views, so a non-null getId() from an earlier selection is
     * reused when onCreateView runs again on the same fragment instance.
     */
    private final NestedRadioGroup shapeGroup = new NestedRadioGroup();
    private final NestedRadioGroup imageGroup = new NestedRadioGroup();
    private final NestedRadioGroup musicGroup = new NestedRadioGroup();

    private View timeListener;
    private View dateListener;
    /**
     * Kept across onActivityCreated calls so that a new picker starts from the previous picker's
     * date or time rather than the wedding's.
     */
    private TimePicker timePicker;
    private DatePicker datePicker;

    private TextInputEditText nameField;
    private TextInputEditText dateField;
    private TextInputEditText timeField;
    private TextInputEditText phraseField;
    private CheckBox animationField;
    private CheckBox musicField;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        activity = (HomeActivity) context;

        db_wedding = new WeddingDatabase(context);
        db_countdown = new CountdownDatabase(context);

        user = Settings.getUser(context);
        wedding = Settings.getWedding(context);

        // A null result means no countdown row exists yet.
        countdown = db_countdown.getOne();
        if (countdown == null) {
            countdown = new Countdown(context);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_countdown, container, false);

        View nameBlock = view.findViewById(R.id.countdown_name_block);
        View dateBlock = view.findViewById(R.id.countdown_date_block);
        shapeBlock = view.findViewById(R.id.countdown_shape_block);
        imageBlock = view.findViewById(R.id.countdown_image_block);
        musicBlock = view.findViewById(R.id.countdown_music_block);

        nameField = view.findViewById(R.id.countdown_edit_name);
        dateField = view.findViewById(R.id.countdown_edit_date);
        dateListener = view.findViewById(R.id.countdown_edit_date_listener);
        timeField = view.findViewById(R.id.countdown_edit_time);
        timeListener = view.findViewById(R.id.countdown_edit_time_listener);
        phraseField = view.findViewById(R.id.countdown_edit_phrase);
        View phraseDisable = view.findViewById(R.id.countdown_phrase_disable);
        animationField = view.findViewById(R.id.countdown_edit_animation);
        musicField = view.findViewById(R.id.countdown_edit_music);
        ImageView imageAdd = view.findViewById(R.id.countdown_edit_image_add);
        ImageView musicAdd = view.findViewById(R.id.countdown_edit_music_add);

        // Соучастнику без права записи запрещаем менять имя, дату и файлы
        Collaborator collaborator = user.getCollaborator();
        // A user without a collaborator object keeps every block; only a collaborator lacking
        // ACCESS_WRITE loses the name and date blocks and both add buttons.
        if (collaborator != null) {
            if (!collaborator.hasAccessSettings(Collaborator.ACCESS_WRITE)) {

                nameBlock.setVisibility(View.GONE);
                dateBlock.setVisibility(View.GONE);
                imageAdd.setVisibility(View.GONE);
                musicAdd.setVisibility(View.GONE);
            }
        }

        // Время до свадьбы (в миллисекундах)
        long millisToWedding = 1;
        // Without a wedding date the value stays 1, which is positive, so the "before" phrase is
        // chosen. A wedding one day in the past gives about -86400000 and the "after" phrase.
        if (wedding.getDate() != null) {
            Calendar today = Calendar.getInstance();
            Calendar weddingDate = Calendar.getInstance();
            weddingDate.setTime(wedding.getDate());
            millisToWedding = weddingDate.getTimeInMillis() - today.getTimeInMillis();
        }

        // The locale name is shown when set; otherwise the default name fills the field, which the
        // save step compares against before renaming.
        nameField.setText(TextUtils.isEmpty(wedding.getLocaleName()) ? wedding.getDefaultName() : wedding.getLocaleName());

        // The owner of the wedding, matched by user id, gets owner wording; anyone else gets
        // collaborator wording, both before and after the date.
        int phrase_before = (wedding.getIdUser() == user.getId())
                ? R.string.countdown_phrase_owner_before : R.string.countdown_phrase_collaborator_before;
        int phrase_after = (wedding.getIdUser() == user.getId())
                ? R.string.countdown_phrase_owner_after : R.string.countdown_phrase_collaborator_after;
        phraseField.setText(countdown.getPhrase(millisToWedding < 0 ? phrase_after : phrase_before));

        // Если фича недоступна
        if (!wedding.isPremium()) {
            // Enabled, focusable and clickable are all turned off, and the overlay on top catches
            // taps and opens the premium prompt with the "access" reason.
            phraseField.setEnabled(false);
            phraseField.setFocusable(false);
            phraseField.setClickable(false);
            phraseDisable.setVisibility(View.VISIBLE);
            phraseDisable.setOnClickListener(view1 -> activity.premiumGeneral("access"));
        }

        // Реакция на очистку поля времени
        timeField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Clearing the time field calls setError on the date field, not on the time field.
                if (TextUtils.isEmpty(s)) {
                    dateField.setError();
                }
            }
        });

        // Автоматически нажимаем на флажки и очищаем фокус
        LinearLayout animationListener = view.findViewById(R.id.countdown_edit_animation_listener);
        // When the row gains focus it toggles the checkbox as a tap would, and focus is then
        // cleared in every case so the next focus change can toggle again.
        animationListener.setOnFocusChangeListener((view1, focus) -> {

            if (view1.hasFocus()) {
                animationField.toggle();
            }

            animationField.clearFocus();
        });
        animationListener.setOnClickListener(v -> animationField.toggle());

        LinearLayout musicListener = view.findViewById(R.id.countdown_edit_music_listener);
        // Here focus is cleared only inside the branch, after the toggle.
        musicListener.setOnFocusChangeListener((view1, focus) -> {

            if (view1.hasFocus()) {
                musicField.toggle();
                musicField.clearFocus();
            }
        });
        musicListener.setOnClickListener(v -> musicField.toggle());

        animationField.setChecked(countdown.getAnimation());
        // The music flag is not part of the countdown row; it lives in preferences under
        // "countdown_music", the same key the save step writes.
        musicField.setChecked(activity.getPreferences().getBoolean("countdown_music", false));

        // Вывод различных типов элементов
        refreshShapes(shapeGroup.getId() != null ? shapeGroup.getId() : countdown.getIdShapeWithDefault());
        // The group id is non-null only after an earlier build, so a pending choice wins over the
        // stored id or its default.
        refreshImages(imageGroup.getId() != null ? imageGroup.getId() : countdown.getIdImageWithDefault());
        refreshMusic(musicGroup.getId() != null ? musicGroup.getId() : countdown.getIdMusicWithDefault());

        // Кнопка добавления изображения
        imageAdd.setOnClickListener(view1 -> {

            DialogInterface.OnClickListener onClickListener = (dialog, which) -> {

                // The item index follows the order of R.array.image_add_options: 0 for the camera,
                // 1 for the gallery.
                switch (which) {

                    case 0:

                        // Request code 0 means camera; when the call returns false,
                        // onRequestPermissionsResult opens the camera once the user grants it.
                        if (Permission.requestPermission(context, Permission.PERMISSIONS_CAMERA, 0)) {
                            showCameraPicker();
                        }
                        break;

                    case 1:

                        // Set before the request because request code 2 is shared with music, and
                        // onRequestPermissionsResult reads this field to choose the picker.
                        Permission.type = Helper.RESULT_GALLERY;
                        // From Android 13 (TIRAMISU) on, the media images permission is requested;
                        // older versions use the storage permission.
                        String[] permissions = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                                ? Permission.PERMISSIONS_IMAGES : Permission.PERMISSIONS_STORAGE;

                        if (Permission.requestPermission(context, permissions, 2)) {
                            showGalleryPicker();
                        }
                        break;
                }

                dialog.dismiss();
            };

            new AlertDialog.Builder(context)
                    .setItems(R.array.image_add_options, onClickListener)
                    .show();
        });

        // Кнопка добавления музыки
        musicAdd.setOnClickListener(view1 -> {

            // Marks the shared request code 2 as a music request for onRequestPermissionsResult.
            Permission.type = Helper.RESULT_MUSIC;

            // As with images, Android 13 and later use the audio permission and older versions the
            // storage permission.
            String[] permissions = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    ? Permission.PERMISSIONS_AUDIO : Permission.PERMISSIONS_STORAGE;

            if (Permission.requestPermission(context, permissions, 2)) {
                showMusicPicker();
            }
        });

        // Кнопка сохранения изменений
        ImageButton saveButton = view.findViewById(R.id.toolbar_save);
        saveButton.setOnClickListener(new SaveButtonListener());

        // Заголовок
        TextView title = view.findViewById(R.id.toolbar_title);
        title.setText(R.string.countdown_dialog_title);

        // Скрытие клавиатуры по нажатию мимо
        Helper.hideKeyboardWhenLostFocus(context, view);

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Pickers are made here, after onCreateView, because they need dateField and timeField;
        // the wedding date they fall back to may be null.
        activity = (HomeActivity) context;

        // Календарь
        datePicker = new DatePicker(context, dateField, datePicker != null ? datePicker.getDate() : wedding.getDate(), false);
        // A tap on the overlay view opens the date picker, which writes into dateField.
        dateListener.setOnClickListener(datePicker);

        // Время
        timePicker = new TimePicker(context, timeField, timePicker != null ? timePicker.getTime() : wedding.getDate(), true);
        timeListener.setOnClickListener(timePicker);
    }


    /**
     * Builds nine shape rows from the drawables countdown_shape_image_1 through
     * countdown_shape_image_9, tagged 1 to 9. The group id is set before any button is added, and
     * without premium only shape 1 stays selectable.
     */
    private void refreshShapes(int current) {

        shapeBlock.removeAllViews();
        shapeGroup.removeAll();
        shapeGroup.setId(current);

        for (int i = 1; i <= 9; i++) {

            String shape = "countdown_shape_image_" + i;
            // Resources.getIdentifier returns 0 when no drawable has that name.
            int imageId = context.getResources().getIdentifier(shape, "drawable", context.getPackageName());
            Bitmap image = ImageUtils.getBitmap(context, imageId);

            // Просматриваемый объект
            View view = View.inflate(context, R.layout.dialog_countdown_item, null);

            // Найденные значения
            View disable = view.findViewById(R.id.countdown_dialog_item_disable);
            ImageView imageView = view.findViewById(R.id.countdown_dialog_item_image);
            RadioButton radio = view.findViewById(R.id.countdown_dialog_item_radio);

            // Если фича недоступна
            if (i != 1 && !wedding.isPremium()) {
                disable.setVisibility(View.VISIBLE);
                radio.setEnabled(false);
                radio.setClickable(false);
                disable.setOnClickListener(view1 -> activity.premiumGeneral("access"));
            }

            // Значения
            imageView.setImageBitmap(image);
            radio.setTag(i);
            shapeGroup.addRadioButton(radio);
            shapeBlock.addView(view);
        }
    }

    /**
     * Builds the image list: entry 0 is the wedding's own image file, entries 1 to 10 are bundled
     * assets countdown/image/N.jpg, each tagged with its index.
     */
    private void refreshImages(int current) {

        // Without premium only image 1 is selectable, so a stored or requested 0 becomes 1; for
        // example, after a camera shot refreshImages(0) selects 1 for a free wedding.
        current = !wedding.isPremium() && current == 0 ? 1 : current;

        imageBlock.removeAllViews();
        imageGroup.removeAll();
        imageGroup.setId(current);

        for (int i = 0; i <= 10; i++) {

            Bitmap image;
            File source = FileUtils.getFile(context, wedding);

            if (i == 0) {

                // The custom entry is skipped when no file exists, so the list then has 10 rows
                // instead of 11.
                if (source == null || !source.exists()) {
                    continue;
                }

                image = ImageUtils.getBitmap(source, 8);

            } else {

                String path = "countdown/image/" + i + ".jpg";
                image = ImageUtils.getBitmap(context, path, 8);
            }

            // Просматриваемый объект
            View view = View.inflate(context, R.layout.dialog_countdown_item, null);

            // Найденные значения
            View disable = view.findViewById(R.id.countdown_dialog_item_disable);
            ImageView imageView = view.findViewById(R.id.countdown_dialog_item_image);
            RadioButton radio = view.findViewById(R.id.countdown_dialog_item_radio);

            // Если фича недоступна
            if (i != 1 && !wedding.isPremium()) {
                disable.setVisibility(View.VISIBLE);
                radio.setEnabled(false);
                radio.setClickable(false);
                disable.setOnClickListener(view1 -> activity.premiumGeneral("access"));
            }

            // Значения
            imageView.setImageBitmap(image);
            radio.setTag(i);
            imageGroup.addRadioButton(radio);
            imageBlock.addView(view);
        }
    }

    /**
     * Builds the music list: entry 0 is the countdown's own file, entries 1 to 3 are built in. The
     * rows show only a radio button, and the same premium rules as for images apply, including 0
     * becoming 1.
     */
    private void refreshMusic(int current) {

        current = !wedding.isPremium() && current == 0 ? 1 : current;

        musicBlock.removeAllViews();
        musicGroup.removeAll();
        musicGroup.setId(current);

        for (int i = 0; i <= 3; i++) {

            // Пропускаем отсутствующую музыку
            File file = FileUtils.getFile(context, countdown);
            // The file belongs to the countdown, not to the wedding, and is only needed to decide
            // whether entry 0 appears.
            if (i == 0 && (file == null || !file.exists())) {
                continue;
            }

            // Просматриваемый объект
            View view = View.inflate(context, R.layout.dialog_countdown_item, null);

            // Найденные значения
            View disable = view.findViewById(R.id.countdown_dialog_item_disable);
            RadioButton radio = view.findViewById(R.id.countdown_dialog_item_radio);

            // Если фича недоступна
            if (i != 1 && !wedding.isPremium()) {
                disable.setVisibility(View.VISIBLE);
                radio.setEnabled(false);
                radio.setClickable(false);
                disable.setOnClickListener(view1 -> activity.premiumGeneral("access"));
            }

            // Значения
            radio.setTag(i);
            musicGroup.addRadioButton(radio);
            musicBlock.addView(view);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled picker leaves the images, the music and the saved rows as they were.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {

            // Снимок камеры или изображение из галереи
            case Helper.RESULT_CAMERA:
            // Camera and gallery results both end up in the wedding's image file, which is then
            // selected as image 0. Without premium, refreshImages turns 0 into 1.
            case Helper.RESULT_GALLERY: {

                // A null intent gives a null Uri; the camera case writes its picture to the
                // wedding file URI passed in showCameraPicker.
                Uri dataUri = intent != null ? intent.getData() : null;
                File file = FileUtils.getFile(context, wedding);
                FileUtils.copyFile(context, dataUri, file);
                // The file is resized in place before the list is rebuilt, and the wedding row is
                // updated after the rebuild.
                ImageUtils.resizeImage(file);

                refreshImages(0);
                db_wedding.update(wedding);
                break;
            }

            // Выбранная музыка
            case Helper.RESULT_MUSIC: {

                // The countdown is passed to update first when it has not been saved, so its row
                // exists before a music file is copied for it.
                if (!countdown.isSaved()) {
                    db_countdown.update(countdown);
                }

                Uri dataUri = intent != null ? intent.getData() : null;
                File destination = FileUtils.getFile(context, countdown);
                FileUtils.copyFile(context, dataUri, destination);

                // Selects the custom track, which refreshMusic turns into 1 for a free wedding.
                refreshMusic(0);
                break;
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked. An empty array, as when the request is
        // interrupted, falls to the denial toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            switch (requestCode) {

                // Codes match the requests made in onCreateView: 0 for the camera, 2 for both
                // gallery and music.
                case 0:

                    showCameraPicker();
                    break;

                case 2:

                    // The gallery option sets RESULT_GALLERY, the music button RESULT_MUSIC.
                    if (Permission.type == Helper.RESULT_GALLERY) {
                        showGalleryPicker();
                    } else if (Permission.type == Helper.RESULT_MUSIC) {
                        showMusicPicker();
                    }

                    break;
            }

        } else {

            Helper.showToast(context, R.string.app_permission_deny, Toast.LENGTH_LONG);
        }
    }


    private void showCameraPicker() {

        // The camera saves to the URI of the same wedding file that onActivityResult later reads
        // for RESULT_CAMERA.
        Uri image_uri = FileUtils.getUri(context, wedding);
        Intent intent = Helper.getIntentImageCapture(context, image_uri);
        // The camera result is handled with the gallery result in onActivityResult.
        startActivityForResult(intent, Helper.RESULT_CAMERA);
    }

    private void showGalleryPicker() {

        // When no app can pick an image, an error toast is shown and the exception is logged
        // instead of the dialog crashing.
        try {
            Intent intent = Helper.getIntentPickImage(context);
            startActivityForResult(intent, Helper.RESULT_GALLERY);

        } catch (ActivityNotFoundException e) {

            Helper.showToast(context, R.string.dialog_title_error, Toast.LENGTH_SHORT);
            Helper.logException(e);
        }
    }

    private void showMusicPicker() {

        // Any app that can return audio content may answer, and its result comes back under
        // RESULT_MUSIC.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        startActivityForResult(intent, Helper.RESULT_MUSIC);
    }


    /**
     * Нажатие на кнопку сохранения
     */
    private class SaveButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Обновляем контекст свадьбы
            wedding.setContext(context);

            // Введенные данные
            String name = nameField.getTextAsString();
            String date = Helper.getStringFromDate(datePicker.getDate(), Helper.FORMAT_DATE_MAIN);
            String time = Helper.getStringFromDate(timePicker.getTime(), Helper.FORMAT_TIME_MAIN);
            String phrase = phraseField.getTextAsString();
            boolean animation = animationField.isChecked();
            boolean music = musicField.isChecked();
            Integer idShape = shapeGroup.getId();
            Integer idImage = imageGroup.getId();
            Integer idMusic = musicGroup.getId();

            // Существующие данные
            Date dateExist = wedding.getDate();
            String dateOldString = wedding.getDateAsString();

            // Соучастник без права записи дату не меняет, поэтому она не проверяется
            Collaborator collaborator = user.getCollaborator();
            // && binds tighter than ||, so saving proceeds for a collaborator without
            // ACCESS_WRITE, whose date block is hidden, or for anyone with a non-empty date. An
            // owner with an empty date reaches the else branch and gets the error.
            if (collaborator != null && !collaborator.hasAccessSettings(Collaborator.ACCESS_WRITE) || !TextUtils.isEmpty(date)) {

                // Имя и дата свадьбы меняются только при наличии права записи
                if (collaborator == null || collaborator.hasAccessSettings(Collaborator.ACCESS_WRITE)) {

                    // Свадьба
                    if (TextUtils.isEmpty(wedding.getLocaleName()) && !TextUtils.isEmpty(name)
                            && !wedding.getDefaultName().equals(name)
                            || !TextUtils.isEmpty(wedding.getLocaleName()) && !wedding.getLocaleName().equals(name)) {

                        wedding.setName(name);

                    } else {

                        // Otherwise the current name is set again unchanged before the date is
                        // written.
                        wedding.setName(wedding.getName());
                    }

                    wedding.setDate(date, time);
                    db_wedding.update(wedding);
                    // The date string from before this save is kept under
                    // "ceremony_date_previous".
                    activity.getPreferences().edit().putString("ceremony_date_previous", dateOldString).apply();
                }

                // These id refreshes run for every save that passes the check, including read-only
                // collaborators.
                db_wedding.refreshIds();
                db_countdown.refreshIds();

                // Обновляем обратный отсчет
                if (wedding.isPremium()) {

                    int phrase_before = (wedding.getIdUser() == user.getId())
                            ? R.string.countdown_phrase_owner_before : R.string.countdown_phrase_collaborator_before;
                    int phrase_after = (wedding.getIdUser() == user.getId())
                            ? R.string.countdown_phrase_owner_after : R.string.countdown_phrase_collaborator_after;

                    // The phrase is stored when the countdown has none and the text is non-empty
                    // and matches neither default wording, or when a stored phrase was changed.
                    // Leaving the default text in place keeps the stored phrase empty.
                    if (TextUtils.isEmpty(countdown.getPhrase()) && !TextUtils.isEmpty(phrase)
                            && (!countdown.getPhrase(phrase_before).equals(phrase) && !countdown.getPhrase(phrase_after).equals(phrase))
                            || !TextUtils.isEmpty(countdown.getPhrase()) && !countdown.getPhrase().equals(phrase)) {

                        countdown.setPhrase(phrase);
                    }

                    countdown.setIdShape(idShape);
                    countdown.setIdImage(idImage);
                    countdown.setIdMusic(idMusic);

                }  else {

                    // Without premium the phrase and all three choices are cleared to null, so the
                    // WithDefault getters fall back the next time the dialog opens.
                    countdown.setPhrase(null);
                    countdown.setIdShape(null);
                    countdown.setIdImage(null);
                    countdown.setIdMusic(null);
                }

                // Animation is saved with or without premium, and the music flag goes to
                // preferences, not to the row.
                countdown.setAnimation(animation);
                db_countdown.update(countdown);
                activity.getPreferences().edit().putBoolean("countdown_music", music).apply();

                // Обновление дат
                activity.shiftDateInItems(dateExist);

                // The counter starts at 0, so the advice appears on the 1st, 6th, 11th and later
                // saves, since it is checked before being incremented.
                int counter = activity.getPreferences().getInt("countdown_edit",  0);

                // Выводим подсказку по счетчику
                if (counter % 5 == 0) {

                    new AlertDialog.Builder(context)
                            .setTitle(R.string.dialog_title_advice)
                            .setMessage(R.string.countdown_dialog_advice)
                            .show();
                }

                // Увеличиваем счетчик установки
                activity.getPreferences().edit().putInt("countdown_edit", ++counter).apply();

                // Завершаем работу
                activity.refresh();
                dismissAllowingStateLoss();

            } else {

                // The error is shown on the date field, the only field this check depends on.
                dateField.setError(R.string.countdown_dialog_error, false);
            }
        }
    }
}
