/*
 * Holds promotion-page data as six string fields with no logic of their own. Each field starts as
 * null until its setter runs, and values are stored and returned unchanged.
 */
package bean;

/**
 * 推广信息（推广方式页）
 */
public class UserSpreadBean {
	private String status;
	private String message;
	private String href;
	private String sigen;
	private String phone;
	private String integral;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getSigen() {
		return sigen;
	}

	public void setSigen(String sigen) {
		this.sigen = sigen;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}
}
