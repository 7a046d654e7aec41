/*
 * Collects a phone number and an SMS captcha, requests the captcha, and logs in through the SDK,
 * moving to another server host when a request fails. initViews loads the host config, fills the
 * last login user and the saved "code/name" country pair (default 86/中国), applies signup mode from
 * the arguments, and stores the current socket host. setupListeners then wires the buttons and the
 * country text watcher, and registers an SMS observer that onDestroy unregisters. closeView copies
 * the inputs into mobileNumber and captchaCode; the captcha request and the login click both call
 * it first, so those fields hold the current text. On error codes -1 or -2, both the captcha and
 * the login path advance MHServerHosts and save the new index, and login retries up to three
 * attempts in total.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.sms.SmsObserver;
import cn.com.dormetra.sms.SmsResponseCallback;
import cn.com.dormetra.ui.activity.LoginActivity;
import cn.com.dormetra.util.CaptchaClickListener;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.Assert;

import org.json.JSONObject;

public class LoginStep1Fragment extends BaseFragment implements SmsResponseCallback
{
    private EditText mobileInput = null;
    private EditText captchaInput = null;
    private Button loginButton = null;
    private Button captchaButton = null;

    private String mobileNumber;
    private String captchaCode;
    /**
     * Set through setSignupMode. It changes the button label, the 404 handling for captcha
     * requests, and the failure message shown after login.
     */
    private boolean signupMode = false;

    LoginActivity loginActivity;
    public TextView countryChooseShow;
    public EditText countryIdShow;
    private String countryCode;
    private SmsObserver smsObserver;

    /**
     * Acts only on messages that contain a fixed signature text. The first run of 4 to 8 digits
     * fills the captcha field; it is greedy, so a run such as "1234567890" yields "12345678".
     */
    @Override
    public void onCallbackSmsContent(String content)
    {
        if(content.contains("明心科技")){
            Pattern p = Pattern.compile("(\\d{4,8})");
            Matcher m = p.matcher(content);
            if(m.find()){
                captchaInput.setText(m.group(0));
            }
        }
    }

    /**
     * The flag is stored under "signup" and read back in initViews. A fragment with no arguments
     * starts in login mode.
     */
    public static final LoginStep1Fragment newInstance(boolean isSignup)
    {
        LoginStep1Fragment f = new LoginStep1Fragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("signup", isSignup);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_login;
    }

    @Override
    public void initViews(View rootView)
    {
        // Loaded first, ahead of the getCurrentHost call at the end of this method.
        PhoneCallApplication.getInstance().loadHostsConfig();
        loginActivity = (LoginActivity) getActivity();

        mobileInput = (EditText)rootView.findViewById(R.id.edt_mobile);
        captchaInput = (EditText)rootView.findViewById(R.id.edt_captcha);
        loginButton = (Button)rootView.findViewById(R.id.btn_login);
        captchaButton = (Button)rootView.findViewById(R.id.btn_get_captcha);

        String defAccount = SharePreferenceUtil.getLastLoginUser("", (Boolean) null);
        mobileInput.setText(defAccount);
        captchaInput.setText("");

        countryIdShow = (EditText)rootView.findViewById(R.id.country_id_show);
        countryChooseShow = (TextView)rootView.findViewById(R.id.country_choose_show);
        // Stored as "code/name" and split on "/", so "86/中国" fills both views. A value without a
        // slash fills only the code and leaves the name view as the layout set it.
        String defConAndNum = SharePreferenceUtil.getDefaultConAndNum("");
        if(defConAndNum.equals("")){
            defConAndNum = "86/中国";
        }
        String[] splits = defConAndNum.split("/");
        countryIdShow.setText(splits[0]);
        if(splits.length == 2){
            countryChooseShow.setText(splits[1]);
        }

        Bundle bundle = getArguments();
        // Runs after loginButton is looked up, so setSignupMode can set the matching label.
        setSignupMode(bundle == null ? false : bundle.getBoolean("signup", false));

        SharePreferenceUtil.setPgmHost(MHServerHosts.getCurrentHost().getSocketHost());
    }

    /**
     * Safe to call before the views exist. The label is applied only once loginButton is set.
     */
    public void setSignupMode(boolean signupModeA) {
        signupMode = signupModeA;
        if (loginButton != null) {
            loginButton.setText(signupMode ? R.string.login_btn_signup : R.string.login_btn_login);
        }
    }

    @Override
    public void setupListeners(Activity activity, View rootView)
    {
        loginButton.setOnClickListener(loginClickListener);
        captchaButton.setOnClickListener(captchaListener);
        rootView.findViewById(R.id.login_layout_country).setOnClickListener(countrySelectListener);

        countryIdShow.addTextChangedListener(countryTextWatcher);

        // The observer reports back through onCallbackSmsContent. It is unregistered in onDestroy.
        smsObserver = new SmsObserver(getActivity(), this);
        smsObserver.register();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(smsObserver != null){
            smsObserver.unregister();
        }
    }


    /**
     * Despite its name, this reads and saves input rather than closing anything. An invalid
     * account id returns early, before the last user or the country settings are saved. The
     * country code goes to MHSDKPreference without the "00" prefix. The "code/name" pair is saved
     * only when both parts are non-blank.
     */
    private void closeView()
    {
        this.mobileNumber = WidgetUtil.getText(mobileInput, true);
        this.captchaCode = WidgetUtil.getText(captchaInput, true);

        if (!SundryUtil.isAccountId(this.mobileNumber)) {
            return;
        }

        SharePreferenceUtil.setLastLoginUser(this.mobileNumber);
        MHSDKPreference.getInstance().countryCode.setValue(buildCountryCode(false));
        String number = countryIdShow.getText().toString();
        String country = countryChooseShow.getText().toString();
        if (number.trim().equals("") || country.trim().equals("")) {
            return;
        }
        SharePreferenceUtil.setDefaultConAndNum(number + "/" + country);
    }

    /**
     * CaptchaClickListener pulls the activity, button, number and region from these callbacks.
     * onRequestStart refreshes mobileNumber through closeView, and getPhoneNumber returns that
     * field.
     */
    private CaptchaClickListener captchaListener = new CaptchaClickListener(new CaptchaClickListener.ListenerCallback()
    {
        @Override
        public Activity getActivity() {
            return LoginStep1Fragment.this.getActivity();
        }

        @Override
        public Button getCaptchaButton() {
            return LoginStep1Fragment.this.captchaButton;
        }

        @Override
        public String getPhoneNumber() {
            return LoginStep1Fragment.this.mobileNumber;
        }

        @Override
        public void onRequestStart() {
            closeView();
        }

        @Override
        public void onCaptchaSuccess(JSONObject jsonObject) {
        }

        @Override
        public void onCaptchaError(int errCode, JSONObject jsonObject) {
            // A 404 in login mode posts the not-signed-up message and calls goStep1(true). In
            // signup mode, a 404 falls through to the generic failure below.
            if (errCode == 404 && !LoginStep1Fragment.this.signupMode) {
                // 用户尚未注册，转到注册
                loginActivity.getProgressHandler().postMessage(10004, R.string.login_login_failed_not_signup);
                loginActivity.goStep1(true);
            }
            else {
                // The advanced index is persisted in serverHostIndex. Any other code posts only
                // the failure message.
                if(errCode == -1 || errCode == -2) {
                    // 请求失败时切换到下一个主机
                    int index = MHServerHosts.advanceHostIndex();
                    MHAppPreference.getInstance().serverHostIndex.setValue(index);
                }
                loginActivity.getProgressHandler().postMessage(10004, R.string.login_get_captcha_failed); }
        }

        @Override
        public boolean isSignUp() {
            return LoginStep1Fragment.this.signupMode;
        }

        @Override
        public String getRegionCode() {return buildCountryCode(true);}
    });

    private View.OnClickListener loginClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            LoginStep1Fragment.this.closeView();

            // Checks run in order: account id, then an all-digit captcha, then the mode, so only
            // the first problem is reported.
            if (!SundryUtil.isAccountId(LoginStep1Fragment.this.mobileNumber)) {
                WidgetUtil.showToastById(R.string.error_invalid_mobile);
            } else if (!SundryUtil.isDigits(LoginStep1Fragment.this.captchaCode)) {
                WidgetUtil.showToastById(R.string.error_invalid_captcha);
            } else if (signupMode) {
                loginActivity.getProgressHandler().showProgress(R.string.requesting_signup_message);
                assertUnreachable();
            } else {
                loginActivity.getProgressHandler().showProgress(R.string.requesting_login_message);
                // Three means three attempts in total, counting the first.
                loginWithRetry(3);
            }
        }
    };

    private TextWatcher countryTextWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        // Strips one leading "+" and parses the rest, so "+44" gives 44. An empty field or a bare
        // "+" gives 0. The number is looked up through LoginActivity.isIntheList, and the result
        // becomes the country name.
        @Override
        public void afterTextChanged(Editable s)
        {
            int number = 0;
            if (s != null) {
                String str = s.toString();
                char[] charArray = str.toCharArray();
                int length = charArray.length;
                if (str.startsWith("+")){
                    if (length > 1) {
                        char[] dest = new char[length - 1];
                        for (int i = 0; i < length - 1; i++) {
                            char temp = charArray[i + 1];
                            dest[i] = temp;
                        }
                        String str2 = new String(dest);
                        number = Integer.parseInt(str2);
                    }
                    else {
                        number = Integer.parseInt("0");
                    }
                }
                else {
                    number = (str.equals("")?0:Integer.parseInt(str));
                }

            }

            // Skipped while the fragment is detached or hosted by another activity.
            if(getActivity() != null && getActivity() instanceof LoginActivity){
                LoginActivity loginActivity = (LoginActivity) getActivity();
                String result = loginActivity.isIntheList(number);
                countryChooseShow.setText(result);
            }
        }
    };

    private View.OnClickListener countrySelectListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            loginActivity.goSelectCountry();
        }
    };

    /**
     * Also overwrites the countryCode field. "+44" becomes "44", a bare "+" falls back to "86",
     * and "44" stays "44". needPrefix adds "00", as the login and captcha requests use.
     */
    private String buildCountryCode(boolean needPrefix)
    {
        countryCode = null;
        String trim = WidgetUtil.getText(countryIdShow, true);
        if (!trim.startsWith("+")) {
            countryCode = trim;
        }
        else {
            char[] charArray = trim.toCharArray();
            int length = charArray.length;
            if (length > 1) {
                char[] dest = new char[length - 1];
                for (int i = 0; i < length - 1; i++) {
                    char temp = charArray[i + 1];
                    dest[i] = temp;
                }
                String str2 = new String(dest);
                countryCode = str2;
            }
            else {
                countryCode = "86";
            }
        }
        return (needPrefix ? "00": "") + countryCode;
    }


    private void assertUnreachable() {
        Assert.assertTrue(false);
    }

    /**
     * count is the number of attempts left. The phone is built as the prefixed code plus the
     * number, so "0086" and "1234567890" give "00861234567890".
     */
    private void loginWithRetry(final int count){
        if (count < 1) {
            return;
        }
        String phone = buildCountryCode(true) + this.mobileNumber;
        MHCore.getInstance().getLoginService().login(phone, this.captchaCode, "phone",
                new MHOperationCallback.SimpleCallback(){
                    @Override
                    public void onDone()
                    {
                        super.onDone();
                        MxLog.debug("login server ok");
                        loginActivity.getProgressHandler().dismissProgress();
                        // A contact with an empty nickname is sent to step 2 to complete the
                        // profile. Otherwise the login-complete event 10002 is posted.
                        if(ContactUtil.currentContact().getNickname().length()>0){
                            loginActivity.getProgressHandler().postMessage(10002, null);
                        }else{
                            loginActivity.goStep2();
                        }
                    }

                    @Override
                    public void onError(int errorCode)
                    {
                        super.onError(errorCode);
                        // Only codes -1 and -2 retry, and only while more than one attempt
                        // remains. The host advances and is persisted, then the next attempt runs
                        // five seconds later on the service thread with count minus one. Starting
                        // from 3, the attempts run at counts 3, 2 and 1, and a failure at count 1
                        // ends the sequence.
                        if (count > 1 && (errorCode == -1 || errorCode == -2)) {
                            WidgetUtil.showToast("登录重试。。。 " + MHServerHosts.getCurrentHost().getSocketHost());



                            int index = MHServerHosts.advanceHostIndex();
                            MHAppPreference.getInstance().serverHostIndex.setValue(index);
                            ThreadUtil.runOnServiceThreadDelayed(5000, new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    loginWithRetry(count - 1);
                                }
                            });   // 5秒后再次尝试登录
                        }
                        else {
                            // Any other error, or a failure on the last attempt, dismisses the
                            // progress with a failure message that depends on the mode.
                            loginActivity.getProgressHandler().dismissProgress(signupMode ? R.string.login_signup_failed : R.string.login_login_failed);
                        }
                    }
                });
    }
}
