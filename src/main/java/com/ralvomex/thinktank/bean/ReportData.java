/*
 * A plain holder for one user-action report record; it has no constructor logic, and callers set
 * its fields directly.
 */
package com.ralvomex.thinktank.bean;

public class ReportData {

	public long recordId;
	
	public String deviceId;
	
	public String clientName;
	
	public String clientOS;
	
	public String page;
	
	public String action;
	
	public String detail;
	
	public long operationTime;
	
}
