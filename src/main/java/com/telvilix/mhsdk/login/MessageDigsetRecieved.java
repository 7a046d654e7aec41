package com.telvilix.mhsdk.login;

/**
 * Posted when the login digest step has an answer: a challenge (LoginDigestHandler.digestValid
 * true) or a reply that is not one (digestValid false).
 */
public class MessageDigsetRecieved {
}
