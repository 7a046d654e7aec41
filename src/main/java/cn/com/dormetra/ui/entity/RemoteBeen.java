/*
 * Serializable record of a remote entry: an id, a name, an expiry time in milliseconds and a
 * last-use time.
 */
package cn.com.dormetra.ui.entity;

import java.io.Serializable;

public class RemoteBeen implements Serializable{
    /**
     * A fixed serialVersionUID keeps stored instances readable while the value stays unchanged.
     */
    private static final long serialVersionUID = -1902429072458223894L;
    
    private String id;
    private String name;
    private long expiryTime;
    private long lastUseTime;
    

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getExpiryTime() {
        return expiryTime;
    }
    
    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public RemoteBeen(){
    	
    }
    
    /**
     * Uses the code as id and sets expiry to now plus 86400000 ms, which is 24 hours; name and
     * last-use time keep their defaults.
     */
    public RemoteBeen(String digitCode){
    	setId(digitCode);
    	// 默认一天后过期
    	setExpiryTime(System.currentTimeMillis()+86400000L);
    }
	
	public long getLastUseTime() {
		return lastUseTime;
	}

	public void setLastUseTime(long lastUseTime) {
		this.lastUseTime = lastUseTime;
	}
}
