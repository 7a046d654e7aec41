/*
 * One method that maps a sender address and a message body to text; each implementation decides
 * what to keep.
 */
package cn.com.dormetra.sms;

/**
 * Turns an incoming message (sender address, body) into the text handed to SmsResponseCallback.
 */
public interface SmsFilter {
    String filter(String address, String body);
}
