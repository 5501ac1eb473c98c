/*
 * Shows statistics about the guest list, loaded from the local databases each time the spinner
 * selection changes. The spinner pairs a display title with a type key. The "guest" key, which is
 * always first, shows five line diagrams of guest attributes. The other keys (table, group, menu,
 * place) show how guests are spread over the items of that kind. update() calls getStatistics(),
 * which reloads the guests and the four item lists, adds an "unassigned" entry at the end of each
 * list and tallies every guest. The diagram maps built there are later read by showDetails, which
 * opens a dialog listing the guests behind a tapped view.
 */
package app.milarix.android.guests.analytics;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.base.BaseClass;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.guests.GuestsDialogFragment;
import app.milarix.android.guests.groups.group.Group;
import app.milarix.android.guests.groups.group.GroupDatabase;
import app.milarix.android.guests.groups.menu.Menu;
import app.milarix.android.guests.groups.menu.MenuDatabase;
import app.milarix.android.guests.groups.place.Place;
import app.milarix.android.guests.groups.place.PlaceDatabase;
import app.milarix.android.guests.groups.table.Table;
import app.milarix.android.guests.groups.table.TableDatabase;
import app.milarix.android.guests.guest.Guest;
import app.milarix.android.guests.guest.GuestDatabase;
import app.milarix.android.helpers.diagram.Diagram;
import app.milarix.android.helpers.Helper;
import app.milarix.android.settings.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * State here is rebuilt on each update() call: getStatistics replaces the five lists, and update
 * replaces the two diagram maps that getMap hands to showDetails.
 */
public class AnalyticsActivity extends BaseActivity {
    /**
     * This instance, which getContext returns.
     */
    private AnalyticsActivity context;
    /**
     * Static, so one value is shared by every instance of this activity and outlives any single
     * one. It is null until the spinner listener first stores a selection; update() then falls
     * back to 0.
     */
    private static Integer position;
    /**
     * Parallel to values: the same index gives the spinner title here and the type key there.
     * Index 0 is the guest entry that onCreate inserts.
     */
    private List<String> entries;
    private List<String> values;
    /**
     * Replaced wholesale on every getStatistics call. In each of the four item lists below, the
     * last element is the synthetic unassigned entry added there.
     */
    private List<Guest> guests = new ArrayList<>();
    private List<Table> tables = new ArrayList<>();
    private List<Group> groups = new ArrayList<>();
    private List<Menu> menus = new ArrayList<>();
    private List<Place> places = new ArrayList<>();
    /**
     * Keyed by the fixed category keys from getStatistics ("adult", "male", "invitation_no", ...),
     * while groupMap is keyed by item id as a string. showDetails reads whichever one getMap
     * picks, using a view's tag as the key.
     */
    Map<String, Diagram> guestMap;
    Map<String, Diagram> groupMap;
    Spinner typeField;
    TextView mainTitle;
    LinearLayout guestsBlock, groupsBlock;
    /**
     * drawable is reused as scratch for each tinted legend icon; state is the shared template from
     * which a fresh copy is made for every label.
     */
    Drawable drawable;
    Drawable.ConstantState state;

    @Override
    protected void onCreate(Bundle instance) {
        // Stored before super.onCreate, so getContext already returns this instance while the
        // base class sets up.
        context = this;
        super.onCreate(instance);

        // Устанавливаем заголовок
        setTitle(R.string.activity_guests_analytics_title);
        // Подключаем дизайн страницы
        setContentView(R.layout.activity_guests_analytics);
        // Устанавливаем анимацию
        overridePendingTransition(R.anim.create_slide_in, R.anim.create_slide_out);
        // Загружаем и показываем рекламу
        loadAndShowAds();
        // Находим элементы в XML
        mainTitle = findViewById(R.id.guests_analytics_main_title);
        typeField = findViewById(R.id.guests_analytics_main_type);
        guestsBlock = findViewById(R.id.guests_analytics_guests_block);
        groupsBlock = findViewById(R.id.guests_analytics_groups_block);
        // Загружаем иконку для подписей диаграмм
        drawable = ContextCompat.getDrawable(this, R.drawable.ic_circle);
        // getDrawable can return null. In that case state stays null, and every tinting block in
        // update() is skipped, so the labels get no icon.
        if (drawable != null) {
            state = drawable.getConstantState();
        }

        // Устанавливаем значения для разбиение по выбору
        entries = new ArrayList<>(Arrays.asList(
                getResources().getStringArray(R.array.group_type_entries)));
        // This array must line up one-to-one with group_type_entries. Otherwise a spinner position
        // would pair a title with the wrong type key, or values.get would run past the end.
        values = new ArrayList<>(Arrays.asList(
                getResources().getStringArray(R.array.group_type_values)));
        // Добавляем категорию гость и компаньен в начало списка
        entries.add(0, getString(R.string.guests_analytics_group_guests_entry));
        // Inserted at index 0 in both lists so they stay aligned. update() checks for "guest" to
        // show the guest block, and getMap treats position 0 as the guest view.
        values.add(0, "guest");
        // Заполняем список значений
        ArrayAdapter adapter = new ArrayAdapter<>(
                this, R.layout.spinner_item, entries);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_other);
        typeField.setAdapter(adapter);
        // Each reported selection recomputes everything through update(). Nothing is cached
        // between selections.
        typeField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Written to the static field before update() runs, because update() and later
                // getMap read the position from there, not from the listener argument.
                AnalyticsActivity.position = position;
                update();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Устанавливаем кнопку возврата на предыдущий экран
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Возобновление активности
     */
    @Override
    public void onResume() {
        super.onResume();
        // Обрабатываем меню на панели действий
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Подключаем меню на панели действий
        getMenuInflater().inflate(R.menu.guests_analytics_action_menu, menu);
        // Menu group 0 is shown when the user has no collaborator record, or when the collaborator
        // has write access to settings. For read-only collaborators it is hidden.
        Collaborator collaborator = Settings.getUser(this).getCollaborator();
        if (collaborator == null || collaborator.hasAccessSettings(Collaborator.ACCESS_WRITE)) {
            menu.setGroupVisible(0, true);
        } else {
            menu.setGroupVisible(0, false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Обрабатываем нажатие кнопки
        switch (item.getItemId()) {
            // The home arrow goes through onBackPressed, so the up button gets the same back
            // animation as the system back key.
            case android.R.id.home:
                // Нажатие кнопки возврата на предыдущий экран
                this.onBackPressed();
                return true;
            case R.id.menu_action_setting:
                // Looking the fragment up by class-name tag first means a second tap while the
                // dialog is open does not stack another copy.
                String tag = GuestsDialogFragment.class.getSimpleName();
                // Ищем среди фрагментов по тегу
                GuestsDialogFragment dialogFragment =
                        (GuestsDialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
                // Фрагмент не активен
                if (dialogFragment == null) {
                    // Создаем и активируем фрагмент
                    dialogFragment = new GuestsDialogFragment();
                    dialogFragment.show(getSupportFragmentManager(), tag);
                }
                return true;
        }

        // Items not handled above fall through to the base activity.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Переход на предыдущий экран
     */
    @Override
    public void onBackPressed() {
        // Переходим на предыдущий экран
        super.onBackPressed();
        // Устанавливаем анимацию
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
    }

    /**
     * Обновляем информацию о гостях
     */
    public void update() {
        // Проверяем, передан ли параметр
        if (position == null || position > entries.size()) {
            // Задаем значение по умолчанию
            position = 0;
        }
        // Получаем тип группы
        String title = entries.get(position);
        // Both come from the same index. title labels the group section, and type picks the branch
        // below.
        String type = values.get(position);

        // The databases are re-read here on every refresh, even for group types. The same pass
        // also fills the table, group, menu and place lists with their guests, which the group
        // branch relies on.
        guestMap = getStatistics();
        // A null type is treated like "guest", so the guest block is shown and the group block
        // hidden.
        if (type == null || type.equals("guest")) {
            guestsBlock.setVisibility(View.VISIBLE);
            groupsBlock.setVisibility(View.GONE);

            ImageView ageImage = findViewById(R.id.guests_analytics_guest_age);
            TextView adultText = findViewById(R.id.guests_analytics_guest_age_adult);
            TextView childText = findViewById(R.id.guests_analytics_guest_age_child);
            TextView babyText = findViewById(R.id.guests_analytics_guest_age_baby);

            ImageView genderImage = findViewById(R.id.guests_analytics_guest_gender);
            TextView genderNullText = findViewById(R.id.guests_analytics_guests_gender_null);
            TextView genderMaleText = findViewById(R.id.guests_analytics_guest_gender_male);
            TextView genderFemaleText = findViewById(R.id.guests_analytics_guest_gender_female);
            TextView genderOtherText = findViewById(R.id.guests_analytics_guest_gender_other);

            ImageView typeImage = findViewById(R.id.guests_analytics_guest_type);
            TextView typeGuestText = findViewById(R.id.guests_analytics_guest_type_guest);
            TextView typeCompanionText = findViewById(R.id.guests_analytics_guest_type_companion);

            ImageView statusImage = findViewById(R.id.guests_analytics_guest_status);
            TextView statusConfirmedText = findViewById(R.id.guests_analytics_guest_status_confirmed);
            TextView statusPendingText = findViewById(R.id.guests_analytics_guest_status_pending);
            TextView statusCanceledText = findViewById(R.id.guests_analytics_guest_status_canceled);

            ImageView invitationImage = findViewById(R.id.guests_analytics_guest_invitation);
            TextView invitationYesText = findViewById(R.id.guests_analytics_guest_invitation_yes);
            TextView invitationNoText = findViewById(R.id.guests_analytics_guest_invitation_no);

            // The heading shows the total number of guests loaded from the database.
            mainTitle.setText(getString(R.string.guests_analytics_type_guests_title, String.valueOf(guests.size())));

            // LinkedHashMap keeps insertion order, so the segments are passed as adult, child,
            // baby. The HashMap from getStatistics has no defined order.
            Map<String, Diagram> map = new LinkedHashMap<>();
            map.put("adult", guestMap.get("adult"));
            map.put("child", guestMap.get("child"));
            map.put("baby", guestMap.get("baby"));
            Helper.createLineDiagram(ageImage, map);
            // getDiagram is used for the labels, so a missing key gives a count from an empty
            // black diagram instead of a NullPointerException.
            adultText.setText(getDiagram(guestMap, "adult").getCountAsString());
            childText.setText(getDiagram(guestMap, "child").getCountAsString());
            babyText.setText(getDiagram(guestMap, "baby").getCountAsString());
            // A label whose count is zero has its background removed (resource 0). Labels with
            // guests keep theirs.
            if (getDiagram(guestMap, "adult").getCount() == 0) {
                adultText.setBackgroundResource(0);
            }
            if (getDiagram(guestMap, "child").getCount() == 0) {
                childText.setBackgroundResource(0);

            }
            if (getDiagram(guestMap, "baby").getCount() == 0) {
                babyText.setBackgroundResource(0);
            }
            // Изменим цвет иконки
            if (state != null) {
                // newDrawable().mutate() gives each label its own drawable instance, so tinting
                // one icon does not recolor the others sharing the same constant state. Each icon
                // takes the color of its diagram segment, so it works as a legend.
                drawable = state.newDrawable().mutate();
                DrawableCompat.setTint(drawable, getDiagram(guestMap, "adult").getColor());
                adultText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                drawable = state.newDrawable().mutate();
                DrawableCompat.setTint(drawable, getDiagram(guestMap, "child").getColor());
                childText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                drawable = state.newDrawable().mutate();
                DrawableCompat.setTint(drawable, getDiagram(guestMap, "baby").getColor());
                babyText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }

            map = new LinkedHashMap<>();
            // The "null" key holds guests whose gender is null, as tallied in getStatistics.
            map.put("null", guestMap.get("null"));
            map.put("male", guestMap.get("male"));
            map.put("female", guestMap.get("female"));
            map.put("other", guestMap.get("other"));
            Helper.createLineDiagram(genderImage, map);
            genderNullText.setText(getDiagram(guestMap, "null").getCountAsString());
            genderMaleText.setText(getDiagram(guestMap, "male").getCountAsString());
            genderFemaleText.setText(getDiagram(guestMap, "female").getCountAsString());
            genderOtherText.setText(getDiagram(guestMap, "other").getCountAsString());
            if (getDiagram(guestMap, "null").getCount() == 0) {
                genderNullText.setBackgroundResource(0);
            }
            if (getDiagram(guestMap, "male").getCount() == 0) {
                genderMaleText.setBackgroundResource(0);
            }
            if (getDiagram(guestMap, "female").getCount() == 0) {
                genderFemaleText.setBackgroundResource(0);
            }
            if (getDiagram(guestMap, "other").getCount() == 0) {
                genderOtherText.setBackgroundResource(0);
            }
            // Изменим цвет иконки
            if (state != null) {
                drawable = state.newDrawable().mutate();
                DrawableCompat.setTint(drawable, getDiagram(guestMap, "null").getColor());
                genderNullText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                drawable = state.newDrawable().mutate();
                DrawableCompat.setTint(drawable, getDiagram(guestMap, "male").getColor());
                genderMaleText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                drawable = state.newDrawable().mutate();
                DrawableCompat.setTint(drawable, getDiagram(guestMap, "female").getColor());
                genderFemaleText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                drawable = state.newDrawable().mutate();
                DrawableCompat.setTint(drawable, getDiagram(guestMap, "other").getColor());
                genderOtherText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }

            // Guest versus companion split. In getStatistics every guest falls into exactly one of
            // these two.
            map = new LinkedHashMap<>();
            map.put("guest", guestMap.get("guest"));
            map.put("companion", guestMap.get("companion"));
            Helper.createLineDiagram(typeImage, map);
            typeGuestText.setText(getDiagram(guestMap, "guest").getCountAsString());
            typeCompanionText.setText(getDiagram(guestMap, "companion").getCountAsString());
            if (getDiagram(guestMap, "guest").getCount() == 0) {
                typeGuestText.setBackgroundResource(0);
            }
            if (getDiagram(guestMap, "companion").getCount() == 0) {
                typeCompanionText.setBackgroundResource(0);

            }
            // Изменим цвет иконки
            if (state != null) {
                drawable = state.newDrawable().mutate();
                DrawableCompat.setTint(drawable, getDiagram(guestMap, "guest").getColor());
                typeGuestText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                drawable = state.newDrawable().mutate();
                DrawableCompat.setTint(drawable, getDiagram(guestMap, "companion").getColor());
                typeCompanionText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }

            // Status split. Guests with a null status were counted as confirmed in getStatistics.
            map = new LinkedHashMap<>();
            map.put("confirmed", guestMap.get("confirmed"));
            map.put("pending", guestMap.get("pending"));
            map.put("cancelled", guestMap.get("cancelled"));
            Helper.createLineDiagram(statusImage, map);
            statusConfirmedText.setText(getDiagram(guestMap, "confirmed").getCountAsString());
            statusPendingText.setText(getDiagram(guestMap, "pending").getCountAsString());
            statusCanceledText.setText(getDiagram(guestMap, "cancelled").getCountAsString());
            if (getDiagram(guestMap, "confirmed").getCount() == 0) {
                statusConfirmedText.setBackgroundResource(0);
            }
            if (getDiagram(guestMap, "pending").getCount() == 0) {
                statusPendingText.setBackgroundResource(0);
            }
            if (getDiagram(guestMap, "cancelled").getCount() == 0) {
                statusCanceledText.setBackgroundResource(0);
            }
            // Изменим цвет иконки
            if (state != null) {
                drawable = state.newDrawable().mutate();
                DrawableCompat.setTint(drawable, getDiagram(guestMap, "confirmed").getColor());
                statusConfirmedText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                drawable = state.newDrawable().mutate();
                DrawableCompat.setTint(drawable, getDiagram(guestMap, "pending").getColor());
                statusPendingText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                drawable = state.newDrawable().mutate();
                DrawableCompat.setTint(drawable, getDiagram(guestMap, "cancelled").getColor());
                statusCanceledText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }

            // Invitation split. Guests with a null invitation flag were counted under
            // invitation_yes.
            map = new LinkedHashMap<>();
            map.put("invitation_yes", guestMap.get("invitation_yes"));
            map.put("invitation_no", guestMap.get("invitation_no"));
            Helper.createLineDiagram(invitationImage, map);
            invitationYesText.setText(getDiagram(guestMap, "invitation_yes").getCountAsString());
            invitationNoText.setText(getDiagram(guestMap, "invitation_no").getCountAsString());
            if (getDiagram(guestMap, "invitation_yes").getCount() == 0) {
                invitationYesText.setBackgroundResource(0);
            }
            if (getDiagram(guestMap, "invitation_no").getCount() == 0) {
                invitationNoText.setBackgroundResource(0);
            }
            // Изменим цвет иконки
            if (state != null) {
                drawable = state.newDrawable().mutate();
                DrawableCompat.setTint(drawable, getDiagram(guestMap, "invitation_yes").getColor());
                invitationYesText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                drawable = state.newDrawable().mutate();
                DrawableCompat.setTint(drawable, getDiagram(guestMap, "invitation_no").getColor());
                invitationNoText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        } else {
            // Group view: guest block hidden, group block shown, then filled for the chosen item
            // type.
            guestsBlock.setVisibility(View.GONE);
            groupsBlock.setVisibility(View.VISIBLE);
            ImageView groupsImage = findViewById(R.id.guests_analytics_groups);
            TextView typeText = findViewById(R.id.guests_analytics_groups_title);
            int id = 0;

            // The availability block exists only for tables. It is hidden here and re-shown only
            // in the "table" case.
            LinearLayout tablesBlock = findViewById(R.id.guests_analytics_tables_block);
            tablesBlock.setVisibility(View.GONE);

            List list = null;
            switch (type) {
                case "table":
                    list = tables;

                    tablesBlock.setVisibility(View.VISIBLE);
                    ImageView tablesImage = findViewById(R.id.guests_analytics_tables_available);
                    TextView processText = findViewById(R.id.guests_analytics_tables_available_process);
                    TextView fullText = findViewById(R.id.guests_analytics_tables_available_full);
                    TextView emptyText = findViewById(R.id.guests_analytics_tables_available_empty);

                    Map<String, Diagram> map = new LinkedHashMap<>();
                    // Colors are random, so they change on each refresh. The icons below are
                    // tinted from the same diagrams, so legend and bar still match.
                    map.put("process", new Diagram(Helper.getRandomColor()));
                    map.put("full", new Diagram(Helper.getRandomColor()));
                    map.put("empty", new Diagram(Helper.getRandomColor()));
                    // Executed tables are skipped, which includes the synthetic unassigned entry
                    // at the end of the list. Example with 8 seats: 0 guests counts as empty, 8 or
                    // more as full, 3 as in process.
                    for (Table item : tables) {
                        if (item.isExecuted()) {
                            continue;
                        }
                        if (item.getItemCount() == 0) {
                            getDiagram(map, "empty").increment();
                        } else if (item.getItemCount() >= item.getSeats()) {
                            getDiagram(map, "full").increment();
                        } else {
                            getDiagram(map, "process").increment();
                        }
                    }
                    Helper.createLineDiagram(tablesImage, map);

                    processText.setText(getDiagram(map, "process").getCountAsString());
                    fullText.setText(getDiagram(map, "full").getCountAsString());
                    emptyText.setText(getDiagram(map, "empty").getCountAsString());

                    // Изменим цвет иконки
                    if (state != null) {
                        drawable = state.newDrawable().mutate();
                        DrawableCompat.setTint(drawable, getDiagram(map, "process").getColor());
                        processText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        drawable = state.newDrawable().mutate();
                        DrawableCompat.setTint(drawable, getDiagram(map, "full").getColor());
                        fullText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        drawable = state.newDrawable().mutate();
                        DrawableCompat.setTint(drawable, getDiagram(map, "empty").getColor());
                        emptyText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    }
                    id = R.string.guests_analytics_type_tables_title;
                    break;
                case "group":
                    list = groups;
                    id = R.string.guests_analytics_type_groups_title;
                    break;
                case "menu":
                    list = menus;
                    id = R.string.guests_analytics_type_menus_title;
                    break;
                case "place":
                    list = places;
                    id = R.string.guests_analytics_type_places_title;
                    break;
                // An unknown type returns here with the group block already visible, so it keeps
                // whatever the previous refresh put into it.
                default:
                    return;
            }

            // Последний элемент списка - группа для гостей без назначения
            mainTitle.setText(getString(id, String.valueOf(list.size() - 1)));

            typeText.setText(title);

            // A working copy of all guests. Each guest matched to a real item is removed, so what
            // remains when the unassigned entry is reached are the guests with no match.
            List<Guest> newList = new ArrayList<>(guests);

            groupMap = new LinkedHashMap<>();

            for (Object object : list) {
                // Each list is treated through this common type from the groups package, which
                // differs from the imported Group. The cast needs every element of the chosen list
                // to be an instance of it.
                app.milarix.android.guests.groups.Group group = (app.milarix.android.guests.groups.Group) object;

                int color;
                // Executed items, which include the unassigned entry, get the fixed border color;
                // others get a random color.
                if (group.isExecuted()) {
                    color = ContextCompat.getColor(this, R.color.colorBorder);
                } else {
                    color = Helper.getRandomColor();
                }

                // Built from the item's count, which getStatistics already set, together with the
                // chosen color.
                Diagram<Guest> diagram = new Diagram(group.getItemCount(), color);

                for (Guest item : guests) {
                    switch (type) {
                        case "table":
                            // A guest with a null id never matches a real item here, so it stays
                            // in newList.
                            if (item.getIdTable() != null && item.getIdTable() == group.getId()) {
                                diagram.addItem(item);
                                // Removal is by equality, so each matched guest leaves the copy
                                // once and cannot reach the unassigned entry later.
                                newList.remove(item);
                            }
                            break;
                        case "group":
                            if (item.getIdGroup() != null && item.getIdGroup() == group.getId()) {
                                diagram.addItem(item);
                                newList.remove(item);
                            }
                            break;
                        case "menu":
                            if (item.getIdMenu() != null && item.getIdMenu() == group.getId()) {
                                diagram.addItem(item);
                                newList.remove(item);
                            }
                            break;
                        case "place":
                            if (item.getIdPlace() != null && item.getIdPlace() == group.getId()) {
                                diagram.addItem(item);
                                newList.remove(item);
                            }
                            break;
                    }
                }

                // Группа для гостей без назначения получает всех оставшихся гостей
                if (group.isExecuted()) {
                    for (Guest item : newList) {
                        diagram.addItem(item);
                    }
                }

                // showDetails looks this map up with a view's tag, so the tags on the group rows
                // must match this id-string format.
                groupMap.put(Integer.toString(group.getId()), diagram);
            }

            // One bar for the chosen kind, with one segment per item, built from groupMap in list
            // order.
            Helper.createLineDiagram(groupsImage, groupMap);

            RecyclerView groupsList = findViewById(R.id.guests_analytics_groups_list);
            groupsList.setHasFixedSize(true);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            groupsList.setLayoutManager(manager);
            // A new adapter is created on every refresh, over the list just rebuilt by
            // getStatistics.
            GroupRecyclerAdapter adapter = new GroupRecyclerAdapter(this, list);
            groupsList.setAdapter(adapter);
        }
    }

    /**
     * Получаем статистику о гостях
     */
    private Map<String, Diagram> getStatistics() {
        // Подключаем локальную базу данных
        GuestDatabase db = new GuestDatabase(this);
        // Получаем из локальной базы данных все элементы
        guests = db.getAll();

        // Подключаем локальную базу данных
        TableDatabase tableDb = new TableDatabase(this);
        // Получаем из локальной базы данных все элементы
        tables = tableDb.getAll();

        // A synthetic table flagged as executed stands for guests with no valid table. It is added
        // at the end of the list: the index fallback below and the loop in update() both rely on
        // it being last. The group, menu and place lists get the same treatment.
        Table table = new Table(this);
        table.setExecuted(true);
        table.setName(R.string.guest_view_table_unassigned);
        tables.add(tables.size(), table);
        // Подключаем локальную базу данных
        GroupDatabase groupDb = new GroupDatabase(this);
        // Получаем из локальной базы данных все элементы
        groups = groupDb.getAll();

        Group group = new Group(this);
        group.setExecuted(true);
        group.setName(R.string.guest_view_group_unassigned);
        groups.add(groups.size(), group);

        // Подключаем локальную базу данных
        MenuDatabase menuDb = new MenuDatabase(this);
        // Получаем из локальной базы данных все элементы
        menus = menuDb.getAll();

        Menu menu = new Menu(this);
        menu.setExecuted(true);
        menu.setName(R.string.guest_view_menu_unassigned);
        menus.add(menus.size(), menu);

        // Подключаем локальную базу данных
        PlaceDatabase placeDb = new PlaceDatabase(this);
        // Получаем из локальной базы данных все элементы
        places = placeDb.getAll();

        Place place = new Place(this);
        place.setExecuted(true);
        place.setName(R.string.guest_view_place_unassigned);
        places.add(places.size(), place);

        // Fourteen fixed category keys, each with its own random color. Order does not matter here
        // because update() copies the entries it needs into LinkedHashMaps.
        Map<String, Diagram> map = new HashMap<>();
        map.put("adult", new Diagram(Helper.getRandomColor()));
        map.put("child", new Diagram(Helper.getRandomColor()));
        map.put("baby", new Diagram(Helper.getRandomColor()));
        map.put("null", new Diagram(Helper.getRandomColor()));
        map.put("male", new Diagram(Helper.getRandomColor()));
        map.put("female", new Diagram(Helper.getRandomColor()));
        map.put("other", new Diagram(Helper.getRandomColor()));
        map.put("guest", new Diagram(Helper.getRandomColor()));
        map.put("companion", new Diagram(Helper.getRandomColor()));
        map.put("confirmed", new Diagram(Helper.getRandomColor()));
        map.put("pending", new Diagram(Helper.getRandomColor()));
        map.put("cancelled", new Diagram(Helper.getRandomColor()));
        map.put("invitation_yes", new Diagram(Helper.getRandomColor()));
        map.put("invitation_no", new Diagram(Helper.getRandomColor()));

        for (Guest item : guests) {
            // Only the three known ages are tallied. Any other age value adds the guest to no age
            // diagram.
            switch (item.getAge()) {
                case "adult":
                case "child":
                case "baby":
                    getDiagram(map, item.getAge()).addItem(item);
                    break;
            }

            // A null gender goes to "null". A gender other than the three known values is counted
            // nowhere.
            if (item.getGender() != null) {
                switch (item.getGender()) {
                    case "male":
                    case "female":
                    case "other":
                        getDiagram(map, item.getGender()).addItem(item);
                        break;
                }
            } else {
                getDiagram(map, "null").addItem(item);
            }

            // Every guest lands in exactly one of companion or guest, so those two counts add up
            // to guests.size().
            if (item.isCompanion()) {
                getDiagram(map, "companion").addItem(item);
            } else {
                getDiagram(map, "guest").addItem(item);
            }

            // A null status is counted as confirmed, and unknown status strings are skipped.
            if (item.getStatus() != null) {
                switch (item.getStatus()) {
                    case "confirmed":
                    case "pending":
                    case "cancelled":
                        getDiagram(map, item.getStatus()).addItem(item);
                        break;
                }
            } else {
                getDiagram(map, "confirmed").addItem(item);
            }

            // A null invitation flag is counted as invitation_yes, the same as true.
            if (item.getInvitation() != null) {
                if (item.getInvitation()) {
                    getDiagram(map, "invitation_yes").addItem(item);
                } else {
                    getDiagram(map, "invitation_no").addItem(item);
                }
            } else {
                getDiagram(map, "invitation_yes").addItem(item);
            }

            // findIndexInListById yields null when no element has that id, and the guest then goes
            // to the last element, the unassigned entry. Each guest is therefore added to exactly
            // one element of each of the four lists. Example: a guest with a table id missing from
            // the database is added to tables.get(tables.size() - 1).
            Integer index = BaseClass.findIndexInListById(tables, item.getIdTable());
            if (index == null) {
                index = tables.size() - 1;
            }
            tables.get(index).addItem(item);

            index = BaseClass.findIndexInListById(groups, item.getIdGroup());
            if (index == null) {
                index = groups.size() - 1;
            }
            groups.get(index).addItem(item);

            index = BaseClass.findIndexInListById(menus, item.getIdMenu());
            if (index == null) {
                index = menus.size() - 1;
            }
            menus.get(index).addItem(item);

            index = BaseClass.findIndexInListById(places, item.getIdPlace());
            if (index == null) {
                index = places.size() - 1;
            }
            places.get(index).addItem(item);
        }

        // Only the attribute map is returned. The four item lists are left filled in the fields
        // for update() to read.
        return map;
    }

    /**
     * Never returns null: a missing key gives a new empty black diagram. That diagram is not
     * stored, so each miss creates a fresh one.
     */
    Diagram getDiagram(Map<String, Diagram> map, String key) {
        Diagram diagram = map.get(key);
        if (diagram == null) {
            diagram = new Diagram(Color.BLACK);
        }
        return diagram;
    }

    /**
     * Получаем диаграммы для выбранного типа
     */
    Map<String, Diagram> getMap() {
        // Position 0 is always the guest entry inserted in onCreate. Every other position reads
        // the group map built by the last update().
        if (position == 0) {
            return guestMap;
        }
        return groupMap;
    }

    /**
     * Получаем сохраненный экземпляр активности
     */
    public AnalyticsActivity getContext() {
        // This is the field assigned at the start of onCreate.
        return context;
    }

    public void showDetails(View view) {
        // The tapped view's tag, turned into a string, selects the diagram in the map that matches
        // the current spinner position.
        List<Guest> list = getDiagram(getMap(), String.valueOf(view.getTag())).getList();
        // Nothing opens for a category with no guests.
        if (list.isEmpty()) {
            return;
        }
        // The tag lookup keeps a second tap from opening another dialog while one is already
        // shown. The guest list is handed over through newInstance.
        String tag = GuestsAnalyticsDialogFragment.class.getSimpleName();
        // Ищем среди фрагментов по тегу
        GuestsAnalyticsDialogFragment dialogFragment =
                (GuestsAnalyticsDialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
        // Фрагмент не активен
        if (dialogFragment == null) {
            // Передаем параметры во фрагмент
            dialogFragment = GuestsAnalyticsDialogFragment.newInstance(list);
            // Создаем и активируем фрагмент
            dialogFragment.show(getSupportFragmentManager(), tag);
        }
    }
}
