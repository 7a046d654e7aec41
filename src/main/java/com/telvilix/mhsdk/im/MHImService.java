/*
 * Singleton entry point for the IM module. Building it initializes the three content classes so
 * their types exist. Credential calls delegate to ImPersistence, and hasLogs counts logs for a
 * target through MHChatLogService.
 */
package com.telvilix.mhsdk.im;

import android.database.Cursor;

import com.telvilix.mhsdk.session.MHChatLogService;

public class MHImService implements IMHImService {

    private static final MHImService INSTANCE = new MHImService();

    public static MHImService getInstance() {
        return INSTANCE;
    }

    /**
     * Each init call forces its class to initialize and build its static type before this service
     * is used.
     */
    private MHImService() {
        ChatContentImText.init();
        ChatContentImAudio.init();
        ChatContentImImage.init();
    }

    @Override
    public void saveCredentials(String username, String password) {
        ImPersistence.checkVersion().saveCredentials(username, password);
    }

    @Override
    public String[] loadCredentials() {
        return ImPersistence.checkVersion().loadCredentials();
    }

    @Override
    public boolean hasLogs(long targetId) {
        // The cursor is closed before the count is compared, so only the row count outlives it;
        // zero rows gives false.
        Cursor cursor = MHChatLogService.getInstance().queryLogs(0, String.valueOf(targetId));
        int count = cursor.getCount();
        cursor.close();
        return (count > 0);
    }
}
