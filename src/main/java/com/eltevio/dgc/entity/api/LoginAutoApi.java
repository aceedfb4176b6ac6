/*
 * Reply holding a ret flag together with account and session values: phone_uid, session_id,
 * safe_md5, ibg_kind, user_name, name, phone, img_id, an int pm, and a list of KindIds. Only ret
 * has a setter, so every other value stays as it was when the object was filled.
 */
package com.eltevio.dgc.entity.api;

import com.eltevio.dgc.entity.KindIds;

import java.util.List;

public class LoginAutoApi {

	private boolean ret;
	private String phone_uid;
	private String session_id;
	private String safe_md5;
	private String ibg_kind;
	private String user_name;
	private String name;
	private String phone;
	private String img_id;
	private int pm;
	private List<KindIds> kind_ids;

	public boolean isRet() {
		return ret;
	}

	public void setRet(boolean ret) {
		this.ret = ret;
	}

	public String getPhone_uid() {
		return phone_uid;
	}

	public String getSession_id() {
		return session_id;
	}

	public String getSafe_md5() {
		return safe_md5;
	}

	public String getIbg_kind() {
		return ibg_kind;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getImg_id() {
		return img_id;
	}

	public int getPm() {
		return pm;
	}

	public List<KindIds> getKind_ids() {
		return kind_ids;
	}
}
