/*
 * Reacts to system time, date and time zone broadcasts, and to an intent whose action equals the
 * app's package name, by measuring in whole seconds how far the clock moved against a saved
 * baseline. It shifts stored timestamps by that amount: two date strings in the default
 * SharedPreferences, the time fields in the user database, and the last-modified times of user and
 * wedding photo files. Time zone changes use the zone-aware Helper pair and leave photo files
 * untouched. Afterwards, system broadcasts refresh the baseline through
 * Helper.setBootTimeDifference, so the next broadcast measures from this point.
 */
package app.milarix.android.helpers.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import app.milarix.android.helpers.Helper;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import java.io.File;
import java.util.Date;

public class TimeChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Call", "TimeChangedReceiver -> onReceive");
        String action = intent.getAction();
        String packageName = context.getPackageName();

        // compare tz, time, date with 'packagename' ( not system action)
        if(action != null && (action.equals(context.getPackageName()) ||
                action.equals(Intent.ACTION_TIME_CHANGED) ||
                action.equals(Intent.ACTION_TIMEZONE_CHANGED) ||
                action.equals(Intent.ACTION_DATE_CHANGED)
        )){
            long oldDate = 0;
            long newDate = 0;
            // For the package-name action neither branch runs, so both values stay 0 and diff_s
            // ends up 0. Stored dates are then only passed through Helper.getSmallestDate against
            // the current date, without any shift.
            if(action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                oldDate = Helper.getBootTimeDifferenceWithTimeZone(context);
                newDate = Helper.getCurrentTimeDifferenceWithTimeZone();
            }
            else if(!action.equals(packageName)) {
                oldDate = Helper.getBootTimeDifference(context);
                newDate = Helper.getCurrentTimeDifference();
            }

            // Rounds the millisecond gap to seconds; a gap of 3600400 ms becomes 3600.4 and rounds
            // to 3600 seconds.
            long diff_s = Math.round((((double)newDate - (double)oldDate) / 1000f)); // <0 - decrease, >0 - increase
            // System jumps of 9 seconds or less either way are ignored as drift. The package-name
            // action always continues past this check.
            if(diff_s > -10 && diff_s < 10 && !action.equals(packageName)) return;
            // time can't be changed for more than +- 1 500 000 000 seconds
            if(diff_s < -1500000000 || diff_s > 1500000000) return;

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            Date currentDate;

            // TIME_CHANGED for synchronization

            currentDate = Helper.getDateFromString(sharedPreferences.getString("time_synchronize", null));
            if(currentDate != null){
                // diff_s is a long and is capped at 1.5e9 seconds above, so diff_s * 1000 stays
                // within about 1.5e12 ms and cannot overflow.
                Date temp = new Date(currentDate.getTime() + diff_s * 1000);
                // в случае возврата времени назад - оставляем в настройках максимально возможное (текущее время или ранее)
                temp = Helper.getSmallestDate(temp, Helper.getCurrentDate());
                sharedPreferences.edit().putString("time_synchronize", Helper.getStringFromDate(temp)).apply();
            }

            // TIME_CHANGED premium discount
            currentDate = Helper.getDateFromString(sharedPreferences.getString("premium_discount_time", null));
            if(currentDate != null){
                Date temp = new Date(currentDate.getTime() + diff_s * 1000);
                // в случае возврата времени назад - оставляем в настройках максимально возможное (текущее время или ранее)
                temp = Helper.getSmallestDate(temp, Helper.getCurrentDate());
                if(temp != null)
                    sharedPreferences.edit().putString("premium_discount_time", Helper.getStringFromDate(temp)).apply();
            }

            // TIME_CHANGED in all user (time) fields
            UserDatabase userDatabase = new UserDatabase(context);
            WeddingDatabase weddingDatabase = new WeddingDatabase(context);

            // update all (time) fields in local database
            userDatabase.changeTime(diff_s);
            // update all time in local photo files
            if(!action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                // photo for all users
                for (User user : userDatabase.getAll()) {
                    String photoPath = User.generatePhotoUri(context, user.getId(), false).getPath();
                    if (!TextUtils.isEmpty(photoPath)) {
                        File photoFile = new File(photoPath);
                        if (photoFile.exists()) {
                            Date lastModifiedDate = new Date(photoFile.lastModified() + diff_s * 1000);
                            lastModifiedDate = Helper.getSmallestDate(lastModifiedDate, Helper.getCurrentDate());
                            // If the shifted time is missing or not positive, the file is stamped
                            // with the current date instead.
                            if (lastModifiedDate == null || lastModifiedDate.getTime() <= 0)
                                lastModifiedDate = Helper.getCurrentDate();
                            photoFile.setLastModified(lastModifiedDate.getTime());
                        }
                    }
                }
                // photo for all weddings
                for (Wedding wedding : weddingDatabase.getAll()) {
                    String photoPath = Wedding.generatePhotoUri(context, wedding.getId(), false).getPath();
                    if (!TextUtils.isEmpty(photoPath)) {
                        File photoFile = new File(photoPath);
                        if (photoFile.exists()) {
                            Date lastModifiedDate = new Date(photoFile.lastModified() + diff_s * 1000);
                            lastModifiedDate = Helper.getSmallestDate(lastModifiedDate, Helper.getCurrentDate());
                            if (lastModifiedDate == null || lastModifiedDate.getTime() <= 0)
                                lastModifiedDate = Helper.getCurrentDate();
                            photoFile.setLastModified(lastModifiedDate.getTime());
                        }
                    }
                }
            }

            // save new system time
            if(!action.equals(packageName)) {
                // save difference between system current time and boot time
                Helper.setBootTimeDifference(context);
            }

        }
    }

}
