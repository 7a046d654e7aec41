/*
 * Stores remote devices in an XML file in the app cache directory, each with an id, a name and an
 * expiry time in epoch milliseconds. Every call reads or rewrites the whole file. getValidRemotes
 * reads the file and drops expired entries. saveRemote builds on that list, replaces any entry
 * that has the same id and writes it back, so each save also purges expired entries from the file.
 */
package cn.com.dormetra.util;

import android.util.Xml;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.ui.entity.RemoteBeen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class RemoteManager {

    private static RemoteManager instance = null;
    private static String remoteFileName = "RemoteDevices.xml";

    public static RemoteManager getInstance() {
        if (instance == null) {
            instance = new RemoteManager();
        }
        return instance;
    }

    /**
     * 获取有效的远程终端列表
     */
    public List<RemoteBeen> getValidRemotes() {
        // readRemotes returns null when the file cannot be parsed, and that null is passed
        // straight through.
        List<RemoteBeen> remoteBeens = readRemotes();
        if (remoteBeens != null) {
            // Iterating a copy lets entries be removed from the original list without a
            // ConcurrentModificationException. With now at 2000, an entry expiring at 1999 is
            // removed and one expiring at 2000 is kept.
            List<RemoteBeen> deleteBeens = new ArrayList<>(remoteBeens);
            long currentTime = System.currentTimeMillis();
            for (RemoteBeen remoteBeen : deleteBeens) {
                if (remoteBeen.getExpiryTime() < currentTime) {
                    //已过期，移除
                    remoteBeens.remove(remoteBeen);
                }
            }
        }
        return remoteBeens;
    }

    /**
     * 保存 remote device, 如果已经存在同一个id的，则更新掉
     */
    public void saveRemote(RemoteBeen remoteBeen) {
        // A null list from an unreadable file is treated like an empty one, so the file is
        // rewritten holding only the new entry.
        List<RemoteBeen> remoteBeens = getValidRemotes();
        if (remoteBeens == null || remoteBeens.size() == 0) {
            remoteBeens = new ArrayList<>();
        } else {
            List<RemoteBeen> deleteBeens = new ArrayList<>(remoteBeens);
            for (RemoteBeen beenOld : deleteBeens) {
                // Ids are compared with equals, so every stored entry with the new entry's id is
                // removed; the new entry is then appended at the end.
                if (beenOld.getId().equals(remoteBeen.getId())) {
                    remoteBeens.remove(beenOld);
                }
            }
        }
        remoteBeens.add(remoteBeen);
        writeRemotes(remoteBeens);
    }

    public void writeRemotes(List<RemoteBeen> remoteBeens) {
        XmlSerializer serializer = Xml.newSerializer();
        FileOutputStream out = null;
        File file = new File(PhoneCallApplication.getInstance().getCacheDir().getAbsolutePath(), remoteFileName);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // An empty or null list deletes the file instead of writing an empty document, and
            // readRemotes then returns an empty list for the missing file.
            if (remoteBeens == null || remoteBeens.size() == 0) {
                file.delete();
                return;
            }
            out = new FileOutputStream(file);
            serializer.setOutput(out, "utf-8");
            serializer.startDocument("utf-8", true);
            // The layout is a remotes root with one remote element per entry, the id as its
            // attribute and name and expiryTime as child text, which is the shape readRemotes
            // parses.
            serializer.startTag(null, "remotes");
            for (RemoteBeen beenTemp : remoteBeens) {
                serializer.startTag(null, "remote");
                serializer.attribute(null, "id", beenTemp.getId());// 属性
                serializer.startTag(null, "name");
                serializer.text(beenTemp.getName());
                serializer.endTag(null, "name");
                serializer.startTag(null, "expiryTime");
                serializer.text(String.valueOf(beenTemp.getExpiryTime()));
                serializer.endTag(null, "expiryTime");
                serializer.endTag(null, "remote");
            }
            serializer.endTag(null, "remotes");
            serializer.endDocument();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public List<RemoteBeen> readRemotes() {
        List<RemoteBeen> remoteBeens = new ArrayList<>();
        FileInputStream fis = null;
        try {
            File file = new File(PhoneCallApplication.getInstance().getCacheDir().getAbsolutePath(), remoteFileName);
            // A missing file means no saved devices and yields an empty list, unlike a parse
            // failure, which yields null.
            if (!file.exists()) {
                return remoteBeens;
            }
            fis = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(fis, "utf-8");
            int eventType = parser.getEventType();
            RemoteBeen remoteBeen = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("remotes".equals(parser.getName())) {//解析的节点
                            remoteBeens = new ArrayList<>();
                        } else if ("remote".equals(parser.getName())) {
                            remoteBeen = new RemoteBeen();
                            // The id is taken from the remote element's first attribute, by index
                            // rather than by name.
                            remoteBeen.setId(parser.getAttributeValue(0));
                        } else if ("name".equals(parser.getName())) {
                            // name and expiryTime write into the current remoteBeen, so such a tag
                            // outside a remote element, or a non-numeric expiryTime, throws, and
                            // the whole read returns null.
                            remoteBeen.setName(parser.nextText());
                        } else if ("expiryTime".equals(parser.getName())) {
                            remoteBeen.setExpiryTime(Long.valueOf(parser.nextText()));
                        }
                        break;
                    case XmlPullParser.END_TAG: {
                        if ("remote".equals(parser.getName())) {
                            remoteBeens.add(remoteBeen);
                            remoteBeen = null;
                        }
                        break;
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return remoteBeens;
    }

}
