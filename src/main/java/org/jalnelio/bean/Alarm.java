/*
 * Serializable holder for one watch alarm, with every field kept as text. BeanUtils.getAlarm fills
 * it from a server record, and being Serializable lets it travel in an Intent extra, as the tests
 * read it back through getSerializableExtra.
 */
package org.jalnelio.bean;

import java.io.Serializable;

/**
 * 手表闹钟。name 为 1 到 12 的名称编号，type 为提醒方式（0 振动，1 铃声，2 铃声和振动），
 * status 为开关（0 开启，1 关闭），repeat 为 0 一次、1 每天或 2@星期几@...。
 */
public class Alarm implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String time;
	private String repeat;
	private String type;
	private String status;
	/**
	 * Not set by BeanUtils.getAlarm, so it stays null for alarms built from a server record.
	 */
	private String imei;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRepeat() {
		return repeat;
	}

	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}
}
