/*
 * Base data holder that adds a user id and a wedding id to BaseClass, both starting at 0, each
 * with plain getter and setter; the constructor passes the Context up to BaseClass.
 */
package app.milarix.android;

import android.content.Context;

import app.milarix.android.base.BaseClass;

public class WeddingClass extends BaseClass {

   private int id_user = 0;
   private int id_wedding = 0;

    protected WeddingClass(Context context) {
        super(context);
    }

    public int getIdUser() {
        return id_user;
    }

    public void setIdUser(int id_user) {
        this.id_user = id_user;
    }

    public int getIdWedding() {
        return id_wedding;
    }

    public void setIdWedding(int id_wedding) {
        this.id_wedding = id_wedding;
    }
}
