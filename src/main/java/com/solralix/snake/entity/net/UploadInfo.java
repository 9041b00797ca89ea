/*
 * Serializable holder for one upload's server address, port, upload ID, network file ID and an
 * integer status. The four string getters turn a null field into an empty string and store it
 * back, so a caller never gets null from them; status is a plain int that starts at 0.
 */
package com.solralix.snake.entity.net;

import java.io.Serializable;

public class UploadInfo implements Serializable{
	
	private static final long serialVersionUID = -9190653597578236310L;
	private String serverIP;  
    private String port; //上传端口
    private String upID;  //为整个上传过程分配的ID
    private String netFID; //网络FID
    private int status ;
	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}
	public String getServerIP() {
		// If the field is null it is replaced by "" here, so later reads return the same empty
		// string.
		if (serverIP == null) {
			serverIP = "";
		}
		return serverIP;
	}
	public void setPort(String port) {
		this.port = port;
	}
	public String getPort() {
		if (port == null) {
			port = "";
		}
		return port;
	}
	public void setUpID(String upID) {
		this.upID = upID;
	}
	public String getUpID() {
		if (upID == null) {
			upID = "";
		}
		return upID;
	}
	public void setNetFID(String netFID) {
		this.netFID = netFID;
	}
	public String getNetFID() {
		if (netFID == null) {
			netFID = "";
		}
		return netFID;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
}
