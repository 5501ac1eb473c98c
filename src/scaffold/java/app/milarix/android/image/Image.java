// SCAFFOLD shell: replaced by P11
package app.milarix.android.image;

public class Image extends app.milarix.android.base.BaseClass {
    public Image() { super(null); }
}
