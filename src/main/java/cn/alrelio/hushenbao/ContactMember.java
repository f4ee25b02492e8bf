package cn.alrelio.hushenbao;

public class ContactMember {
	public String sortKey;
	public int contact_id;
	public String contact_name; // 联系人姓名
	public String contact_phone; // 电话号码
}
