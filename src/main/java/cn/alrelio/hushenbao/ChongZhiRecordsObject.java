/*
 * Holds one top-up record as plain strings filled by ChongZhiRecordsService from the
 * fromphonenumber, creattime, jine, tophonenumber and payway tags. No value is parsed or checked,
 * and a field whose tag is absent stays null.
 */
package cn.alrelio.hushenbao;

public class ChongZhiRecordsObject {
	private String chongZhiRen;
	private String creattime;
	private String chongZhiJine_from;
	private String zhifugei;
	private String payway;

	public String getChongZhiRen() {
		return chongZhiRen;
	}

	public void setChongZhiRen(String chongZhiRen) {
		this.chongZhiRen = chongZhiRen;
	}

	public String getCreattime() {
		return creattime;
	}

	public void setCreattime(String creattime) {
		this.creattime = creattime;
	}

	public String getChongZhiJine_from() {
		return chongZhiJine_from;
	}

	public void setChongZhiJine_from(String chongZhiJine_from) {
		this.chongZhiJine_from = chongZhiJine_from;
	}

	public String getZhifugei() {
		return zhifugei;
	}

	public void setZhifugei(String zhifugei) {
		this.zhifugei = zhifugei;
	}

	public String getPayway() {
		return payway;
	}

	public void setPayway(String payway) {
		this.payway = payway;
	}
}
