/*
 * The single method receives the filtered text, once for each message the handler processes.
 */
package cn.com.dormetra.sms;

/**
 * Receives the text that the SMS filter kept from an incoming message.
 */
public interface SmsResponseCallback {
    void onCallbackSmsContent(String content);
}
