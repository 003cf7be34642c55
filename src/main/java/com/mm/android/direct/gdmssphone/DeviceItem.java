/*
 * Holds the data for one row of a device tree list. The constructor fixes most fields. Afterwards,
 * setters change only the level, the expansion, the select state and the channel type. The
 * remaining fields are read through getters.
 */
package com.mm.android.direct.gdmssphone;

/**
 * One row of DeviceListActivity's tree: a section header, a parent (device or favorite group) or a
 * channel. listType 0 is the device section, 1 the favorite section.
 */
public class DeviceItem {

	/**
	 * A three-way tick state for a row. HALF_SELECTED is the value between all and none.
	 */
	public enum SelectState {
		ALL_SELECTED, HALF_SELECTED, NO_SELECTED
	}

	private int id;
	private int num;
	private String name;
	private boolean channel;
	private boolean parent;
	private int parentId;
	private String deviceName;
	private int level;
	private boolean expanded;
	private int state;
	private int listType;
	private int groupId;
	/**
	 * The select state is not a constructor argument, so every new row starts as NO_SELECTED until
	 * setSelectState is called.
	 */
	private SelectState selectState = SelectState.NO_SELECTED;

	/** -1 for a plain channel, else the channel's type (e.g. the multi-play channel). */
	public int channelType = -1;

	/**
	 * Stores all twelve values exactly as given, with no checks. The adjacent booleans channel and
	 * parent follow field order, so swapping those two arguments would still compile.
	 */
	public DeviceItem(int id, int num, String name, boolean channel, boolean parent, int parentId,
			String deviceName, int level, boolean expanded, int state, int listType, int groupId) {
		this.id = id;
		this.num = num;
		this.name = name;
		this.channel = channel;
		this.parent = parent;
		this.parentId = parentId;
		this.deviceName = deviceName;
		this.level = level;
		this.expanded = expanded;
		this.state = state;
		this.listType = listType;
		this.groupId = groupId;
	}

	public int getId() {
		return id;
	}

	public int getNum() {
		return num;
	}

	public String getName() {
		return name;
	}

	public boolean isChannel() {
		return channel;
	}

	public boolean isParent() {
		return parent;
	}

	public int getParentId() {
		return parentId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public int getListType() {
		return listType;
	}

	public SelectState getSelectState() {
		return selectState;
	}

	public void setSelectState(SelectState selectState) {
		this.selectState = selectState;
	}

	public void setChannelType(int channelType) {
		this.channelType = channelType;
	}
}
