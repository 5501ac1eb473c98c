/*
 * Holds the settings of a wedding's countdown: shape, image and music ids, a phrase and an
 * animation switch. A null id means not chosen, and the WithDefault getters turn null into 1.
 * getImage resolves the image id to the wedding's own photo for 0, or to a bundled asset
 * otherwise.
 */
package app.milarix.android.home.countdown;

import android.content.Context;
import android.graphics.Bitmap;

import app.milarix.android.WeddingClass;
import app.milarix.android.helpers.utils.FileUtils;
import app.milarix.android.helpers.utils.ImageUtils;
import app.milarix.android.settings.Settings;

/**
 * The home countdown of a wedding (row of "countdowns"): shape, image and music (null = the
 * default, 1), an own phrase and the animation switch. Image 0 is the wedding's own photo, music
 * 0 the own file (FileUtils.getFile(Context, Countdown)).
 */
public class Countdown extends WeddingClass {

    private static final int ID_DEFAULT = 1;

    private Integer id_shape;
    private Integer id_image;
    private Integer id_music;
    private String phrase;
    /**
     * True until set, so a new unsaved countdown animates.
     */
    private boolean animation = true;

    public Countdown(Context context) {
        super(context);
    }

    public Integer getIdShape() {
        return id_shape;
    }

    public int getIdShapeWithDefault() {
        // Null becomes 1. A stored 0 stays 0, since 0 has its own meaning.
        return id_shape != null ? id_shape : ID_DEFAULT;
    }

    public void setIdShape(Integer id_shape) {
        this.id_shape = id_shape;
    }

    public Integer getIdImage() {
        return id_image;
    }

    public int getIdImageWithDefault() {
        return id_image != null ? id_image : ID_DEFAULT;
    }

    public void setIdImage(Integer id_image) {
        this.id_image = id_image;
    }

    public Integer getIdMusic() {
        return id_music;
    }

    public int getIdMusicWithDefault() {
        return id_music != null ? id_music : ID_DEFAULT;
    }

    public void setIdMusic(Integer id_music) {
        this.id_music = id_music;
    }

    public String getPhrase() {
        return phrase;
    }

    /**
     * The own phrase (a built-in one in the current language), else the given default text.
     */
    public String getPhrase(int defaultResId) {
        return getStringWithDefault(getLocaleValue(phrase), defaultResId);
    }

    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }

    public boolean getAnimation() {
        return animation;
    }

    public void setAnimation(boolean animation) {
        this.animation = animation;
    }

    /**
     * Image 0 is the wedding's photo, any other one the asset countdown/image/<id>.jpg.
     */
    public Bitmap getImage(Integer sampleSize) {
        // With no image chosen, id is 1, which loads "countdown/image/1.jpg".
        int id = getIdImageWithDefault();
        // Image 0 loads the file that FileUtils gives for the current wedding, with the same
        // sample size.
        if (id == 0) return ImageUtils.getBitmap(FileUtils.getFile(context, Settings.getWedding(context)), sampleSize);
        return ImageUtils.getBitmap(context, "countdown/image/" + id + ".jpg", sampleSize);
    }
}
