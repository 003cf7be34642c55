/*
 * Keeps build-specific settings in one shared object: demo device and default group lists, plus
 * identifiers and on/off options held as the strings "true" and "false". instance() creates the
 * object on first use and returns that same object afterwards. A value set through any setter is
 * therefore what every later caller of instance() reads. Setters store whatever string or list
 * they are given without checking it.
 */
package com.mm.android.direct.gdmssphone;

import com.mm.data.ChannelGroup;
import com.mm.data.DeviceInfo;

import java.util.List;

public class OEMConfig {

	private static OEMConfig m_instance = null; // 单例模式

	private List<DeviceInfo> m_demoDevices = null; //设备列表

	private List<ChannelGroup> m_defaultGroup = null; //组列表

	private String oemString = "none";

	/**
	 * Options such as this one are text, so a check needs a string comparison like
	 * "true".equals(getIsSkipCheckPirate()) rather than a boolean test.
	 */
	private String isSkipCheckPirate = "true";

	private String replace = "false";

	private String sender_ID ="YOUR_GCM_SENDER_ID";

	private String apiKey = "";

	private String identifier = "DH";
	private String isIdentifier = "true";

	private String enableVTO = "false";

	private String isOSVersion = "false";

	private String enableFlurry = "false";

	private String flurryKey = "YOUR_FLURRY_API_KEY";

	private String hideVendorDdns = "false";

	private String channelNamePrefix = "Channel";
	
	public static OEMConfig instance() {

		if (m_instance == null) {

			m_instance = new OEMConfig();
		}

		return m_instance;
	}


	public void setDemoDevices(List<DeviceInfo> devices){
		m_demoDevices = devices;
	}

	/**
	 * Returns the stored list itself, which stays null until setDemoDevices is called; changes
	 * made to that list show up for every other caller.
	 */
	public List<DeviceInfo> getDemoDevices(){
		return m_demoDevices;
	}

	public List<ChannelGroup> getDefaultGroup() {
		return m_defaultGroup;
	}

	public void setDefaultGroup(List<ChannelGroup> m_defaultGroup) {
		this.m_defaultGroup = m_defaultGroup;
	}


	public String getOemString() {
		return oemString;
	}

	public void setOemString(String oemString) {
		this.oemString = oemString;
	}

	public String getIsSkipCheckPirate() {
		return isSkipCheckPirate;
	}

	public void setIsSkipCheckPirate(String isSkipCheckPirate) {
		this.isSkipCheckPirate = isSkipCheckPirate;
	}

	public String getReplace() {
		return replace;
	}

	public void setReplace(String replace) {
		this.replace = replace;
	}

	public String getSender_ID() {
		return sender_ID;
	}

	public void setSender_ID(String sender_ID) {
		this.sender_ID = sender_ID;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getIsIdentifier() {
		return isIdentifier;
	}

	public void setIsIdentifier(String isIdentifier) {
		this.isIdentifier = isIdentifier;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getEnableVTO() {
		return enableVTO;
	}

	public void setEnableVTO(String enableVTO) {
		this.enableVTO = enableVTO;
	}

	/**
	 * This field and channelNamePrefix have no setter, so getHideVendorDdns always returns "false"
	 * and getChannelNamePrefix always returns "Channel".
	 */
	public String getHideVendorDdns() {
		return hideVendorDdns;
	}

	public String getChannelNamePrefix() {
		return channelNamePrefix;
	}

	public String getIsOSVersion() {
		return isOSVersion;
	}

	public void setIsOSVersion(String isOSVersion) {
		this.isOSVersion = isOSVersion;
	}



}
