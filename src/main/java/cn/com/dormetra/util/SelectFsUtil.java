/*
 * Chooses and applies the FS server used for SIP calls. mergeServers makes sure the media server,
 * or else the intranet server, is in the list and flagged isFs. pickServer then returns that
 * flagged server or makes a random choice weighted by score, and applyFsServer points the SIP
 * account at the result. The lists passed in are changed in place.
 */
package cn.com.dormetra.util;

import cn.com.dormetra.entity.FsServer;

import com.telvilix.mhsdk.util.MxLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.linphone.Config;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneUtils;
import org.linphone.core.LinphoneCore;

public class SelectFsUtil {

    /**
     * 用于分配分数选取FS
     *
     * @param servers 为空表示不处理; 不活动的进行删除
     */
    public static FsServer pickServer(List<FsServer> servers) {
        // Removes inactive servers from the caller's list. If an active isFs server is met, it is
        // returned at once, and later inactive entries stay in the list. Otherwise each server
        // gets a range from the running score total: scores 3 and 5 give [0,3) and [3,8), so a
        // random 5 out of 0–7 selects the second. A non-empty list needs a positive total score,
        // since nextInt(0) throws; a null or emptied list returns null.
        FsServer selectedServer = null;
        if (servers != null) {
            int totalScore = 0;

            // 删去不活动的服务器,统计总分数
            Iterator<FsServer> serverIterator = servers.iterator();
            while (serverIterator.hasNext()) {
                FsServer server =  serverIterator.next();
                if (!server.isActive) {
                    serverIterator.remove();
                } else if(server.isFs){// 正在使用的FS,返回.
                    return server;
                } else {
                    server.minScoreRange = totalScore;
                    totalScore += server.score;
                }
            }

            // 选取服务器
            if(servers.size()!=0){
                Random random = new Random();
                int selectPoint = random.nextInt(totalScore);
                Iterator<FsServer> iterator = servers.iterator();
                while (iterator.hasNext()) {
                    FsServer server =  iterator.next();
                    int minScoreRange = server.minScoreRange;
                    int maxScoreRange = server.minScoreRange
                            + server.score;
                    if (selectPoint >= minScoreRange
                            && selectPoint < maxScoreRange) {
                        selectedServer = server;
                        break;
                    }
                }
            }

        }
        return selectedServer;
    }


    /**
     * 应用fs配置
     */
    public static boolean applyFsServer(FsServer server) {

        boolean result = false;
        LinphoneCore linphoneCore = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (linphoneCore != null && linphoneCore.getDefaultProxyConfig() != null){
            linphoneCore.getDefaultProxyConfig().getState();
            linphoneCore.getDefaultProxyConfig().isRegistered();
        }
        if (server == null) {
            MxLog.info2("FS为空，跳出");
        } else {
            String host = server.host;
            // A port of zero or less falls back to 6650 for SIP or 443 for TLS, and a stored
            // preference then overrides that default. For example, sipPort 0 with no stored port
            // and no encryption gives host:6650.
            int sipPort = server.sipPort > 0 ? server.sipPort : 6650;
            int sipTlsPort = server.sipTlsPort > 0 ? server.sipTlsPort : 443;
            int realSipPort = sipPort;
            if (Config.isEncrytSip()) {
                realSipPort = MHAppPreference.getInstance().sipTlsPort.getValueOr(sipTlsPort);
            } else {
                realSipPort = MHAppPreference.getInstance().sipPort.getValueOr(sipPort);
            }
            String theSipHost = host + ":" + realSipPort;
            MxLog.info2("theSipHost1 ", theSipHost);
            // Account credentials come from the static FsServer fields; the server is recorded as
            // runtimeServer only after the account is updated.
            LinphoneUtils.updateSipAccount(FsServer.mFsUser, theSipHost,
                    FsServer.mFsPassword);
            FsServer.runtimeServer = server;
            result = true;
        }
        return result;
    }

    /**
     * 合并FS和内网FS
     */
    public static List mergeServers(List<FsServer> servers, String mediaServer, String intralan){

        // Trimming and mapping the literal "null" to null must come first, so that the host
        // comparisons and validity checks below see clean values.
        mediaServer = apple(mediaServer);
        intralan = apple(intralan);
        boolean isMedia = isValidServer(mediaServer);
        boolean isIntra = isValidServer(intralan);
        // With no list, a one-entry list is returned holding the media server, or else the
        // intranet server. If neither is valid, processing continues with an empty list, which is
        // returned empty.
        if (servers == null) {
            servers = new ArrayList<FsServer>();
            if (isMedia) {
                FsServer fsServer = new FsServer();
                fsServer.host = mediaServer;
                fsServer.isFs = true;
                servers.add(fsServer);
                return servers;
            } else if (isIntra) {
                FsServer fsServer = new FsServer();
                fsServer.host = intralan;
                fsServer.isFs = true;
                servers.add(fsServer);
                return servers;
            }
        }
        FsServer mediaFs = null;
        FsServer mediaIntra = null;
        for (int i = 0; i < servers.size(); i++){
            FsServer fsServer = servers.get(i);
            // The intranet host is matched only when the media host is null. The first server
            // whose host matches is flagged isFs, and the loop stops there.
            if (mediaServer != null){
                if (mediaServer.equals(fsServer.host)){
                    mediaFs = fsServer;
                    fsServer.isFs = true;
                    break;
                }
            }else if (intralan != null){// 只有在mediaServer 为空时才处理
                if (intralan.equals(fsServer.host)){
                    mediaIntra = fsServer;
                    fsServer.isFs = true;
                    break;
                }
            }
        }
        // Appends a new flagged entry when a valid host was not found in the list. For example,
        // [A, B] with media " C " gains an entry for C, while media "B" only flags the existing B.
        if (isMedia && mediaFs == null){
            FsServer fsServer1 = new FsServer();
            fsServer1.host = mediaServer;
            fsServer1.isFs = true;
            servers.add(fsServer1);
        }else if(isIntra && mediaIntra == null && mediaFs == null){
            FsServer fsServer1 = new FsServer();
            fsServer1.host = intralan;
            fsServer1.isFs = true;
            servers.add(fsServer1);
        }
        return servers;
    }

    private static boolean isValidServer(String ip){
        // Accepts any non-null, non-empty string that is not the literal "null" and does not start
        // with a space.
        return ip !=null && !ip.equals("null") && ip.length() > 0 && ip !=null && !ip.startsWith(" ");
    }

    /**
     * Trims the value and turns the literal "null" into null; a null input stays null.
     */
    private static String apple(String agent){
        if (agent !=null){
            agent = agent.trim();
            if (agent.equals("null")){
                agent = null;
            }
        }
        return agent;
    }
}
