/*
 * filter ignores the address and returns the body unchanged, mapping null to "" so that it never
 * returns null.
 */
package cn.com.dormetra.sms;

/**
 * Passes the whole body on, from any sender; the callback picks the verification code out of it
 * (LoginStep1Fragment looks for its sender text and the code digits). A missing body gives "".
 */
public class DefaultSmsFilter implements SmsFilter {
    @Override
    public String filter(String address, String body) {
        return body == null ? "" : body;
    }
}
