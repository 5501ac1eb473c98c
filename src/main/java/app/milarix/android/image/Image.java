/*
 * Holds one picture record linked to an item by type and id_item. getFile returns a set file, or
 * otherwise the path that FileUtils derives for the image.
 */
package app.milarix.android.image;

import android.content.Context;

import app.milarix.android.WeddingClass;
import app.milarix.android.helpers.utils.FileUtils;

import java.io.File;

/**
 * A picture attached to an item (row of "images"): type is the item's kind ("message"), id_item
 * its _id. The file is filesDir/image/<id_unique>.jpg unless one is set.
 */
public class Image extends WeddingClass {

    private String type;
    /**
     * 0 until an item is set.
     */
    private int id_item = 0;
    private File file;

    public Image(Context context) {
        super(context);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIdItem() {
        return id_item;
    }

    public void setIdItem(int id_item) {
        this.id_item = id_item;
    }

    public File getFile() {
        // The default path is derived again on every call while no file is set.
        return file != null ? file : FileUtils.getFile(context, this);
    }

    public void setFile(File file) {
        this.file = file;
    }
}
