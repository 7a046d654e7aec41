package com.telvilix.mhsdk.session;

import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;

public class SessionUtil {
    public static MHISessionService getSessionService(){
        return MHSessionService.getInstance();
    }

    public static String getTableName() {
        // This fixed table name must match the name used wherever the session table is created.
        return "TBL_SESSION";
    }

    public static String getIdColumnName() {
        return DbColumn4MHSession.idColumn.getName();
    }

    public static MHISession getSessionById(int id) {
        return MHSessionService.getInstance().findSessionById(id);
    }

    public static MHISession getSessionByGroup(MHIGroup group){
        // This getter and findSessionByGroup call different service methods. This one goes through
        // getGroupSession, while the find variant looks up only an existing session.
        return MHSessionService.getInstance().getSession(group);
    }

    public static MHISession findSessionByGroup(MHIGroup group){
        return MHSessionService.getInstance().findSessionByGroup(group);
    }

    public static MHISession getSessionByContact(MHIContact contact){
        return MHSessionService.getInstance().getSession(contact);
    }
}
