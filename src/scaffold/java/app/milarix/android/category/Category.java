// SCAFFOLD shell: replaced by P4
package app.milarix.android.category;

public class Category extends app.milarix.android.base.group.BaseGroup {
    public Category(android.content.Context context) { super(context); }
}
