/*
 * Singleton factory whose createViewModel returns a new, unbound member view model on every call.
 * Nothing is cached, so each caller owns its instance and binds a participant through
 * bindParticipant.
 */
package com.telvilix.mhapp.conference.model;

import android.support.annotation.NonNull;

public class MHMemberViewModelFactory {

    private static MHMemberViewModelFactory instance;

    private MHMemberViewModelFactory() {

    }

    public static synchronized MHMemberViewModelFactory getInstance() {
        if (instance == null) instance = new MHMemberViewModelFactory();
        return instance;
    }


    @NonNull
    public MHIMemberViewModel createViewModel() {
        return new MHMemberViewModelImpl();
    }
}
