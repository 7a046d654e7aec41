/*
 * Hosts the login steps as fragments in one container and holds what they share: the country list
 * and the step 0 and step 1 fragments. Step 0 is added without a back stack entry. Step 1 and the
 * country list are layered over it with showOver, so BACK peels them off, and step 2 clears all of
 * them. The fragments call the public go methods and the country helpers, and they report
 * completion through the progress handler, after which postHandle opens the main screen.
 */
package cn.com.dormetra.ui.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Message;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.entity.Country;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.fragment.LoginSelectCountryFragment;
import cn.com.dormetra.ui.fragment.LoginStep0Fragment;
import cn.com.dormetra.ui.fragment.LoginStep1Fragment;
import cn.com.dormetra.ui.fragment.LoginStep2Fragment;
import cn.com.dormetra.util.ImportJSONfromFile;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.login.MHILoginService;
import com.telvilix.mhsdk.util.MxLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Login flow host. Step 0 is the landing screen (region and hidden server settings), step 1 the
 * phone number and SMS code, step 2 completes the profile when the account has no name yet; the
 * country list opens over step 1. Extras: "step" (0 or 1, from the splash) starts at that step;
 * "reason" (a login status code, from the Application) explains a forced logout. The fragments
 * post 10002 on the progress handler once login is complete, and this screen then goes on to
 * MainActivity.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Filled from the raw country file on every initLayout and cleared first, so a repeated load
     * does not duplicate entries. It stays empty when the file cannot be read or parsed.
     */
    private final List<Country> countries = new ArrayList<>();
    private LoginStep0Fragment step0Fragment;
    private LoginStep1Fragment step1Fragment;

    @Override
    public int getResID() {
        return R.layout.activity_login;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        loadCountries();

        // After a recreation the fragment manager has restored the steps already.
        if (getFragmentManager().findFragmentById(R.id.layout_fragment_container) == null) {
            step0Fragment = new LoginStep0Fragment();
            getFragmentManager().beginTransaction()
                    .add(R.id.layout_fragment_container, step0Fragment,
                            LoginStep0Fragment.class.getSimpleName())
                    .commit();
            // The default 0 keeps step 0 as the first page; only 1 moves on to step 1.
            if (getIntent().getIntExtra("step", 0) == 1) {
                // Step 0 must be in place for step 1 to hide it.
                getFragmentManager().executePendingTransactions();
                goStep1(false);
            }
        } else {
            // The tags are the class simple names that showOver and the first add use. Either
            // field may be null when that step was never shown or step 2 replaced the steps.
            step0Fragment = (LoginStep0Fragment) getFragmentManager()
                    .findFragmentByTag(LoginStep0Fragment.class.getSimpleName());
            step1Fragment = (LoginStep1Fragment) getFragmentManager()
                    .findFragmentByTag(LoginStep1Fragment.class.getSimpleName());
        }
        showReason(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls see the newest extras.
        setIntent(intent);
        showReason(intent);
    }

    private void loadCountries() {
        String json = ImportJSONfromFile.readCountryJson(this, R.raw.country_number);
        ArrayList<Country> list = json == null ? null : ImportJSONfromFile.parseCountryList(json);
        countries.clear();
        if (list != null) {
            countries.addAll(list);
        }
    }

    /**
     * Only a logout caused by a login on another device is explained; a plain logout is not.
     */
    private void showReason(Intent intent) {
        // A missing extra gives -1.
        int reason = intent.getIntExtra("reason", -1);
        if (reason == MHILoginService.LoginStatus.LOGGED_ON_OTHER_DEVICE.getCode()) {
            new AlertDialog.Builder(this)
                    .setTitle("下线通知")
                    .setMessage(R.string.login_logged_on_other_device)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * Shows the phone login over step 0, or, when it is already shown, only switches it between
     * login and signup mode.
     */
    public void goStep1(final boolean signup) {
        // Posted to the UI thread because callers may run on another thread; the fragment fields
        // are read and changed only there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Tested with isAdded rather than for null: a step 1 popped by BACK keeps its
                // reference but is no longer added, so a new one is built.
                if (step1Fragment != null && step1Fragment.isAdded()) {
                    step1Fragment.setSignupMode(signup);
                    return;
                }
                step1Fragment = LoginStep1Fragment.newInstance(signup);
                showOver(step1Fragment);
            }
        });
    }

    /**
     * The profile step replaces the earlier steps: the login has been made, so back leaves the
     * screen instead of returning to the phone number.
     */
    public void goStep2() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                FragmentManager fm = getFragmentManager();
                // Pops every back stack entry, so step 1 and the country list are removed before
                // the replace takes out step 0.
                fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fm.beginTransaction()
                        .replace(R.id.layout_fragment_container, LoginStep2Fragment.newInstance())
                        .commitAllowingStateLoss();
                // Cleared so that setCounrtyId and onActivityResult ignore the removed steps, and
                // goStep1 would build a new step 1.
                step0Fragment = null;
                step1Fragment = null;
            }
        });
    }

    public void goSelectCountry() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginSelectCountryFragment fragment = new LoginSelectCountryFragment();
                // A copy: the list adapter sorts the list it is given.
                fragment.setCountries(new ArrayList<>(countries));
                showOver(fragment);
            }
        });
    }

    /**
     * Adds the fragment on the back stack and hides the one shown now; back undoes both.
     */
    private void showOver(Fragment fragment) {
        // No transaction is started once the destroyed flag is set.
        if (destroyed) {
            return;
        }
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment current = fm.findFragmentById(R.id.layout_fragment_container);
        if (current != null) {
            // Hidden rather than removed, so popping the entry shows it again as it was.
            ft.hide(current);
        }
        // The class simple name serves as both the tag and the back stack name, which matches the
        // tag lookups in initLayout.
        ft.add(R.id.layout_fragment_container, fragment, fragment.getClass().getSimpleName());
        ft.addToBackStack(fragment.getClass().getSimpleName());
        ft.commitAllowingStateLoss();
    }

    /**
     * Called by the country list: writes the code into step 1's code field (whose watcher looks
     * the name up again) and shows the chosen name.
     */
    public void setCounrtyId(int code, String name) {
        // Does nothing before step 1 exists or while its views are missing.
        if (step1Fragment == null || step1Fragment.countryIdShow == null) {
            return;
        }
        step1Fragment.countryIdShow.setText(String.valueOf(code));
        step1Fragment.countryChooseShow.setText(name);
    }

    /**
     * @return the name of the country with this calling code, or "" when the list has none
     */
    public String isIntheList(int code) {
        // The first match wins; for example, when no country has code 999 the result is "".
        for (Country country : countries) {
            if (country.getCountryCode() == code) {
                return country.getCountry();
            }
        }
        return "";
    }

    /**
     * The region screen was opened from step 0 (1111 justice, 1112 education). Its choice is
     * read back whatever the result code, because the region screen also saves without
     * RESULT_OK; the hosts come from the chosen app info.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MxLog.info2(requestCode, resultCode);
        // Any other request code is not handled here.
        if (requestCode != 1111 && requestCode != 1112) {
            return;
        }
        // Reloaded before step 0 is touched, so step 0 works with the hosts of the saved region.
        PhoneCallApplication.getInstance().loadHostsConfig();
        // Step 0 may be gone after step 2 or not attached; then only the hosts are reloaded.
        if (step0Fragment != null && step0Fragment.isAdded()) {
            if (MHAppRuntimeInfo.isSifa()) {
                step0Fragment.closeView();
            } else if (MHAppRuntimeInfo.isCommonEducation()) {
                step0Fragment.applyEducationInfo();
            }
        }
    }

    /**
     * 10002: login complete (from step 1 when the account has a name, or from step 2 after the
     * profile is saved).
     */
    @Override
    public void postHandle(Message msg) {
        super.postHandle(msg);
        // finish makes isFinishing true, so a second 10002 does not start the main screen twice.
        if (msg.what == 10002 && !isFinishing()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
