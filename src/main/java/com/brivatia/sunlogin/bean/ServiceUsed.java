/*
 * Holds one service's usage and expiry details: a result code and message, amount and used counts,
 * the service name and id, the expiry date, days and flags, a renewal address, a free limit, a
 * remote flag and a deadline. Each field carries an annotation that names its source key. code and
 * message use XmlStream and the rest use XmlStreamAttr. Getters and setters expose the values.
 */
package com.brivatia.sunlogin.bean;

import com.brivatia.sunlogin.annotation.XmlStream;
import com.brivatia.sunlogin.annotation.XmlStreamAttr;

public class ServiceUsed {
	/**
	 * Tag values do not always match field names, e.g. serviceId carries sysserviceid and
	 * serviceName carries servicename.
	 */
	@XmlStream("code")
	private int code;
	/**
	 * message has no getter or setter in this class.
	 */
	@XmlStream("message")
	private String message;
	@XmlStreamAttr(typeValue = "amount")
	private int amount;
	@XmlStreamAttr(typeValue = "used")
	private int used;
	@XmlStreamAttr(typeValue = "servicename")
	private String serviceName;
	@XmlStreamAttr(typeValue = "sysserviceid")
	private int serviceId;
	@XmlStreamAttr(typeValue = "serviceexpiredate")
	private String serviceexpiredate;
	/**
	 * The flags have different types: isexpired and expirenotify are int, while enableremote and
	 * isdeadline are String, so each one must be compared using its own type.
	 */
	@XmlStreamAttr(typeValue = "isexpired")
	private int isexpired;
	@XmlStreamAttr(typeValue = "expiredays")
	private int expiredays;
	@XmlStreamAttr(typeValue = "expirenotify")
	private int expirenotify;
	@XmlStreamAttr(typeValue = "renewurl")
	private String renewurl;
	@XmlStreamAttr(typeValue = "freelimit")
	private int freelimit;
	@XmlStreamAttr(typeValue = "enableremote")
	private String enableremote;
	@XmlStreamAttr(typeValue = "deadline")
	private String deadline;
	@XmlStreamAttr(typeValue = "isdeadline")
	private String isdeadline;


    /**
     * The accessors for the two deadline fields come first, before code. The int fields default to
     * 0 and the String fields to null until set.
     */
    public String getIsdeadline() {
        return isdeadline;
    }

    public void setIsdeadline(String isdeadline) {
        this.isdeadline = isdeadline;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getUsed() {
		return used;
	}

	public void setUsed(int used) {
		this.used = used;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public int getServiceId() {
		return serviceId;
	}

	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}

	public String getServiceexpiredate() {
		return serviceexpiredate;
	}

	public void setServiceexpiredate(String serviceexpiredate) {
		this.serviceexpiredate = serviceexpiredate;
	}

	public int getIsexpired() {
		return isexpired;
	}

	public void setIsexpired(int isexpired) {
		this.isexpired = isexpired;
	}

	public int getExpiredays() {
		return expiredays;
	}

	public void setExpiredays(int expiredays) {
		this.expiredays = expiredays;
	}

	public int getExpirenotify() {
		return expirenotify;
	}

	public void setExpirenotify(int expirenotify) {
		this.expirenotify = expirenotify;
	}

	public String getRenewurl() {
		return renewurl;
	}

	public void setRenewurl(String renewurl) {
		this.renewurl = renewurl;
	}

	public int getFreelimit() {
		return freelimit;
	}

	public void setFreelimit(int freelimit) {
		this.freelimit = freelimit;
	}

	public String getEnableremote() {
		return enableremote;
	}

	public void setEnableremote(String enableremote) {
		this.enableremote = enableremote;
	}

	/**
	 * message is the only field left out of this text.
	 */
	@Override
	public String toString() {
		return "ServiceUsed{" +
				"code=" + code +
				", amount=" + amount +
				", used=" + used +
				", serviceName='" + serviceName + '\'' +
				", serviceId=" + serviceId +
				", serviceexpiredate='" + serviceexpiredate + '\'' +
				", isexpired=" + isexpired +
				", expiredays=" + expiredays +
				", expirenotify=" + expirenotify +
				", renewurl='" + renewurl + '\'' +
				", freelimit=" + freelimit +
				", enableremote='" + enableremote + '\'' +
				", deadline='" + deadline + '\'' +
				", isdeadline='" + isdeadline + '\'' +
				'}';
	}
}
