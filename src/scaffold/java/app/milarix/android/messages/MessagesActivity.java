// SCAFFOLD shell: replaced by P19
package app.milarix.android.messages;

public class MessagesActivity extends app.milarix.android.base.BaseActivity {}
