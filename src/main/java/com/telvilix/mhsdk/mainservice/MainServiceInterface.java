/*
 * One query: is the main device already in conference confId?
 */
package com.telvilix.mhsdk.mainservice;

/**
 * The service of the main device, as a deputy device sees it: a deputy joins a conference only
 * once its main device is in it.
 */
public interface MainServiceInterface {

    boolean isMainInConf(String confId);
}
