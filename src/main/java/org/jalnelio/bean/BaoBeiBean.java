/*
 * Plain holder for one watch, filled from a server record by BeanUtils.getBaoBei and read by the
 * left menu.
 */
package org.jalnelio.bean;

/** 宝贝的手表：IMEI、名字和头像地址 */
public class BaoBeiBean {
	private String imei;
	private String name;
	private String photo;

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
