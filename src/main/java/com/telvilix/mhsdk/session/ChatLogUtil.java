/*
 * Gives the chat log table name and, from DbColumn4ChatLog.idColumn, its id column name.
 */
package com.telvilix.mhsdk.session;

public class ChatLogUtil {
    public static String getTableName() {
        return "TBL_CHAT_LOG";
    }
    public static String getIdColumnName() {
        return DbColumn4ChatLog.idColumn.getName();
    }
}
