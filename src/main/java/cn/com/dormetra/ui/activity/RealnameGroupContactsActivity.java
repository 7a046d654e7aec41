package cn.com.dormetra.ui.activity;

/**
 * Members of a real-name team (extra "groupid"), opened from the contact list.
 */
public class RealnameGroupContactsActivity extends GroupContactsActivity {
}
