/*
 * Builds a new CallIncomingModelImpl for the conference id on every call; nothing is cached or
 * shared.
 */
package cn.com.dormetra.ui.model;

/**
 * Creates the model of the incoming-conference screen; the implementation stays package-private.
 */
public class CallIncomingModelFactory {

    public static CallIncomingModel getModel(String conferenceId) {
        return new CallIncomingModelImpl(conferenceId);
    }
}
