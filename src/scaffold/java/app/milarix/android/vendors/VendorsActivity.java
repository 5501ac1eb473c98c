// SCAFFOLD shell: replaced by P6
package app.milarix.android.vendors;

public class VendorsActivity extends app.milarix.android.base.BaseActivity {}
