/*
 * Keeps a per-contact list of at most three recently used remote devices in an XML file in the app
 * cache directory. getInstance returns one shared instance but recomputes the static fileName from
 * the current contact's id on every call. Each operation therefore touches the file of whichever
 * contact was current at the latest getInstance. addRecord and removeRecord read the whole list
 * through loadList, edit it in memory and rewrite it through saveList. An empty list deletes the
 * file instead.
 */
package cn.com.dormetra.util;

import android.util.Xml;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.ui.entity.RemoteBeen;

import com.telvilix.mhsdk.contact.ContactUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 智能设备记忆文件管理类
 * 使用xml存储
 */
public class DevicesLastManager {

    private static String fileName;
    private static DevicesLastManager instance = null;

    public static DevicesLastManager getInstance() {
        if (instance == null) {
            instance = new DevicesLastManager();
        }
        // Reassigned on every call, not only when the instance is created.
        fileName = ContactUtil.currentContact().getId() + ":DevicesLastTime.xml";
        return instance;
    }

    /**
     * 添加
     */
    public void addRecord(RemoteBeen remoteBean) {
        List<RemoteBeen> list = loadList();
        // loadList returns null after a parse failure, so both null and empty start a fresh list.
        if (list != null && list.size() != 0) {
            // Iterates over a copy so that removing from list does not disturb the loop; only the
            // first entry with a matching id is removed.
            List<RemoteBeen> newList = new ArrayList<>(list);
            for (RemoteBeen location : newList) {
                if (remoteBean.getId().equals(location.getId())) {
                    list.remove(location);
                    break;
                }
            }
            // After any duplicate is gone, a full list drops its last entry. Adding D to [A, B, C]
            // gives [D, A, B], while re-adding B gives [B, A, C].
            if (list.size() >= 3) {
                list.remove(list.size() - 1);  //只保留3条数据
            }
        } else {
            list = new ArrayList<>();
        }
        list.add(0, remoteBean);  //重复的数据会被删除,新加的放在最前面
        saveList(list);
    }

    /**
     * 删除
     */
    public void removeRecord(String id) {
        List<RemoteBeen> list = loadList();
        // With nothing to remove, the file is left as it is.
        if (list == null || list.size() == 0) {
            return;
        }
        List<RemoteBeen> newList = new ArrayList<>(list);
        for (RemoteBeen location : newList) {
            if (id.equals(location.getId())) {
                list.remove(location);
                break;
            }
        }
        saveList(list);
    }

    public void saveList(List<RemoteBeen> list) {
        FileOutputStream fos = null;
        XmlSerializer serializer = Xml.newSerializer();
        File fullName = new File(PhoneCallApplication.getInstance().getCacheDir().getAbsolutePath(), fileName);
        try {
            if (!fullName.exists()) fullName.createNewFile();
            // A null or empty list deletes the file, and loadList then reads the missing file as
            // an empty list.
            if (list == null || list.size() == 0) {
                fullName.delete();
                return;
            }
            fos = new FileOutputStream(fullName);
            serializer.setOutput(fos, "utf-8"); //封装流
            serializer.startDocument("utf-8", true); //编码、standalone表示是否包含dtd和schema约束
            // Layout is a lastTimeBoxs root holding one lastTimeBox per record, with an id
            // attribute and name, lastUseTime and expiryTime children. loadList reads back exactly
            // this shape.
            serializer.startTag(null, "lastTimeBoxs"); //开始标签
            for (RemoteBeen locationBeen : list) {  //循环遍历数据
                serializer.startTag(null, "lastTimeBox");  //开始标签
                serializer.attribute(null, "id", locationBeen.getId());
                serializer.startTag(null, "name");
                serializer.text(locationBeen.getName());
                serializer.endTag(null, "name");
                serializer.startTag(null, "lastUseTime"); //lastUseTime开始标签
                serializer.text(String.valueOf(locationBeen.getLastUseTime()));  //写入内容
                serializer.endTag(null, "lastUseTime");  //结束标签
                serializer.startTag(null, "expiryTime"); //expiryTime开始标签
                serializer.text(String.valueOf(locationBeen.getExpiryTime()));  //写入内容
                serializer.endTag(null, "expiryTime");  //结束标签
                serializer.endTag(null, "lastTimeBox");
            }
            serializer.endTag(null, "lastTimeBoxs");
            // endDocument flushes the serializer before the stream is closed in finally.
            serializer.endDocument();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public List<RemoteBeen> loadList() {
        List<RemoteBeen> list = new ArrayList<>();
        FileInputStream fis = null;
        try {
            File file = new File(PhoneCallApplication.getInstance().getCacheDir().getAbsolutePath(), fileName);
            // A missing file gives an empty list, not null.
            if (!file.exists()) {
                return list;
            }
            fis = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();  // 得到pull解析器
            parser.setInput(fis, "utf-8");  // setInput,关联要解析的文件,且指定文字编码
            int type = parser.getEventType();  // 得到当前的事件类型
            RemoteBeen scene = null;
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if ("lastTimeBoxs".equals(parser.getName())) {  //判断标签
                            list = new ArrayList<>();
                        } else if ("lastTimeBox".equals(parser.getName())) {
                            scene = new RemoteBeen();
                            // The id is read by position as the first attribute, matching
                            // saveList, which writes id as the only attribute.
                            scene.setId(parser.getAttributeValue(0));
                        } else if ("name".equals(parser.getName())) {
                            scene.setName(parser.nextText()); //parser将标签内的内容返回来
                        } else if ("lastUseTime".equals(parser.getName())) {
                            // nextText consumes the element's text and its end tag. Non-numeric
                            // text throws, and the catch turns that into a null result.
                            scene.setLastUseTime(Long.valueOf(parser.nextText()));
                        } else if ("expiryTime".equals(parser.getName())) {
                            scene.setExpiryTime(Long.valueOf(parser.nextText()));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("lastTimeBox".equals(parser.getName())) {
                            // A record joins the list only when its closing lastTimeBox tag is
                            // reached.
                            list.add(scene);
                            scene = null;
                        }
                        break;
                }
                type = parser.next(); // 获取下一个事件类型
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Null, unlike the empty list for a missing file, signals a read or parse failure.
            list = null;
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
