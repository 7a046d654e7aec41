/*
 * Exposes one process-wide MHCore holding the SDK's login, contact, group, session, conference,
 * push, IM and boss services. init fetches all of them from their util factories. A shared
 * EventBus is built when the class loads. The getters return the stored references, which stay
 * null until init has run, so callers must run init before any service getter.
 */
package com.telvilix.mhsdk;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.boss.BossUtil;
import com.telvilix.mhsdk.boss.MHBossService;
import com.telvilix.mhsdk.conf.ConfUtil;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContactService;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroupService;
import com.telvilix.mhsdk.im.IMHImService;
import com.telvilix.mhsdk.im.ImUtil;
import com.telvilix.mhsdk.login.LoginUtil;
import com.telvilix.mhsdk.login.MHILoginService;
import com.telvilix.mhsdk.newtork.push.IMHPushService;
import com.telvilix.mhsdk.newtork.push.PushUtil;
import com.telvilix.mhsdk.persistence.MHPersistence;
import com.telvilix.mhsdk.session.MHISessionService;
import com.telvilix.mhsdk.session.SessionUtil;

import org.greenrobot.eventbus.EventBus;

public class MHCore {
    private static MHCore instance = new MHCore();
    /**
     * Built with its own builder, so it is a separate bus from EventBus.getDefault(); posters and
     * subscribers must both go through getEventBus to reach each other.
     */
    private static EventBus eventBus = EventBus.builder().build();

    public static MHCore getInstance() {
        return instance;
    }

    private MHCore() {

    }

    private MHILoginService loginService;
    private MHIContactService contactService;
    private MHIGroupService groupService;
    private MHISessionService sessionService;
    private IMHConferenceService conferenceService;
    private IMHPushService pushService;
    private IMHImService imService;
    private MHBossService bossService;

    /**
     * Each call replaces every reference with whatever the factories return at that moment;
     * MHSDKManager.init calls it before any service is used.
     */
    public void init() {
        loginService = LoginUtil.getLoginService();
        contactService = ContactUtil.getContactService();
        groupService = GroupUtil.getGroupService();
        sessionService = SessionUtil.getSessionService();
        conferenceService = ConfUtil.getService();
        pushService = PushUtil.getPushService();
        imService = ImUtil.getImService();
        bossService = BossUtil.getBossService();
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    @NonNull
    public MHILoginService getLoginService() {
        return loginService;
    }


    @NonNull
    public MHIContactService getContactService() {
        return contactService;
    }

    @NonNull
    public MHIGroupService getGroupService() {
        return groupService;
    }

    @NonNull
    public MHISessionService getSessionService() {
        return sessionService;
    }

    @NonNull
    public IMHConferenceService getConferenceService() {
        return conferenceService;
    }

    @NonNull
    public IMHPushService getPushService() {
        return pushService;
    }

    @NonNull
    public IMHImService getImService() {
        return imService;
    }

    /**
     * Returns the database name reported by MHPersistence; no path is built here.
     */
    public String getPersistencePath() {
        return MHPersistence.getDatabaseName();
    }
}
