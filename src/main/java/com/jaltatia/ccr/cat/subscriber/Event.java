/*
 * Carries one check result to the subscribers' formatter. The name and optional parcel are fixed
 * at construction, while pass, crucial, description, requirement and component name are set
 * afterwards.
 */
package com.jaltatia.ccr.cat.subscriber;

public class Event {
	private String name;
	/**
	 * Defaults to false, as does crucial, until set.
	 */
	private boolean passed;
	private String desc;
	private String req;
	private boolean crucial;
	private Object parcel;
	private String componentName;

	public Event(String event){
		// Leaves the parcel null.
		this(event, null);
	}

	public Event(String event, Object parcel){
		this.name = event;
		this.parcel = parcel;
	}

	public String getName() {
		return name;
	}
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public boolean isPassed() {
		return passed;
	}
	
	public void setPassed(boolean passed) {
		this.passed = passed;
	}
	
	public boolean isCrucial() {
		return crucial;
	}
	
	public void setCrucial(boolean crucial) {
		this.crucial = crucial;
	}

	public String getReq() {
		return req;
	}

	public void setReq(String req) {
		this.req = req;
	}

	public Object getParcel() {
		return parcel;
	}

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}
	
}
